/*
 * Turns a map of conference users into display rows. getlistitem walks each user and picks an icon
 * key and a permission tag from the user's role and media flags. It then appends a row holding the
 * icon, the tag and the username. The icon itself is looked up in the parameter map reached
 * through the CMobileApplication given to the constructor. Rows pile up in one shared list that is
 * returned by reference, so clearUserList must run before a rebuild or earlier rows stay.
 */
package com.dorraria.conference.userlist;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.conference.pdu.TBPduMobileUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserListMange {
	/**
	 * Rows built so far; each map has the keys ItemImage, permission and ItemTitle.
	 */
	private ArrayList<HashMap<String, Object>> mArrList;
	/**
	 * After getlistitem this holds the status of the last user iterated, which depends on the
	 * map's iteration order.
	 */
	private int m_status;

	private CMobileApplication mApp;

	public UserListMange(CMobileApplication app) {
		mArrList = new ArrayList<HashMap<String, Object>>();
		mApp = app;
	}

	/**
	 * Appends one row per entry and returns the same list object, not a copy. Example: a presenter
	 * with enabled audio gets the presenter icon and "presenter", because the role branches are
	 * tested first; a non-host, non-presenter with audio and video enabled gets ic_list_state_mv
	 * and "has_audio_and_video".
	 */
	public ArrayList<HashMap<String, Object>> getlistitem(
			Map<String, TBPduMobileUser> mapUserList) {
		Iterator<Map.Entry<String, TBPduMobileUser>> entries = mapUserList
				.entrySet().iterator();
		HashMap<String, Object> Manmap;
		while (entries.hasNext()) {
			Map.Entry<String, TBPduMobileUser> entry = entries.next();

			TBPduMobileUser tempuserobj = entry.getValue();

			Manmap = new HashMap<String, Object>();
			m_status = tempuserobj.getStatus();
			// Host wins over presenter and media state.
			if (tempuserobj.IsHost()) {
				Manmap.put("ItemImage", mApp.mApiConference.getParm().get(
						"ic_list_state_host"));
				Manmap.put("permission", "host");
			} else if (tempuserobj.IsPresenter()) {
				Manmap.put("ItemImage", mApp.mApiConference.getParm().get(
						"ic_list_state_presenter"));
				Manmap.put("permission", "presenter");
			} else if (tempuserobj.HasAudio() && tempuserobj.EnabledAudio()) {
				if (tempuserobj.HasVideo() && tempuserobj.EnabledVideo()) {
					Manmap.put("ItemImage", mApp.mApiConference.getParm().get(
							"ic_list_state_mv"));
					Manmap.put("permission", "has_audio_and_video");

				} else {
					Manmap.put("ItemImage", mApp.mApiConference.getParm().get(
							"ic_list_state_microphone"));
					Manmap.put("permission", "has_audio_or_video");
				}
			} else if (tempuserobj.HasVideo() && tempuserobj.EnabledVideo()) {
				if (tempuserobj.HasAudio() && tempuserobj.EnabledAudio()) {
					Manmap.put("ItemImage", mApp.mApiConference.getParm().get(
							"ic_list_state_mv"));
					Manmap.put("permission", "has_audio_and_video");

				} else {
					Manmap.put("ItemImage", mApp.mApiConference.getParm().get(
							"ic_list_state_video"));
					Manmap.put("permission", "has_audio_or_video");
				}

			} else {
				// Users without active media get no icon, so display code must accept a null
				// image.
				Manmap.put("ItemImage", null);
				Manmap.put("permission", "no_audio_or_video");
			}

			Manmap.put("ItemTitle", tempuserobj.getUsername());
			mArrList.add(Manmap);

		}
		return mArrList;

	}

	/**
	 * Empties the list in place, so a list returned earlier by getlistitem is emptied too.
	 */
	public void clearUserList() {
		if (mArrList != null) {
			mArrList.clear();
		}
	}

	public int getM_status() {
		return m_status;
	}

	public void setM_status(int m_status) {
		this.m_status = m_status;
	}
}
