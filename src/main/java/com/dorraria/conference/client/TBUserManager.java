/*
 * Keeps one shared registry of conference participants, keyed by the decimal string of each user's
 * short uid, together with the local user and the latest known host, presenter and main-video
 * user. updateUser and delUser take incoming user PDUs, change the map while holding the map's own
 * lock and broadcast events through CDataManager so that screens can refresh. The uid of
 * currentUser decides the route: an update for that uid also replaces the local user, and a delete
 * for that uid sends the conference-close event instead of a departure toast. Role slots are only
 * ever overwritten by a user who carries the role and are never cleared here.
 */
package com.dorraria.conference.client;

import android.util.Log;
import android.widget.Toast;

import com.dorraria.base.api.TBConfig;
import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.CDataManager;
import com.dorraria.base.pdu.IDataHandle;
import com.dorraria.conference.pdu.TBPduMobileUser;
import com.dorraria.conference.pdu.TBPduMobileUserDel;

import java.util.HashMap;
import java.util.Map;

public class TBUserManager
{
	static final String TBUserManagerTag="TBUserManager";
	private Map<String, TBPduMobileUser> userMap;
	private TBPduMobileUser currentUser;
	private TBPduMobileUser mMainVideoUser;
	private TBPduMobileUser mHostUser;
	private TBPduMobileUser mPresenter;
	
	public TBPduMobileUser GetHost()
	{
		return mHostUser;
	}
	
	/**
	 * A user without the host flag leaves the previous host in place, so after a role change the
	 * old holder stays until a new host arrives.
	 */
	public void SetHost(TBPduMobileUser user)
	{
		if(user.IsHost())
		{
			mHostUser=user;
		}
	}
	
	public void SetMainVideoUser(TBPduMobileUser user)
	{
		if(user.isMainVideo())
		{
			mMainVideoUser=user;
		}
	}
	public TBPduMobileUser GetMainVideoUser()
	{
		return mMainVideoUser;
	}
	
	public TBPduMobileUser GetPresenter()
	{
		return mPresenter;
	}
	
	public void SetPresenter(TBPduMobileUser user)
	{
		if(user.IsPresenter())
		{
			mPresenter=user;
		}
	}
	
	/**
	 * Both null checks always pass at construction, so the map starts empty and currentUser starts
	 * as a default user; this keeps the uid comparisons in updateUser and delUser from meeting a
	 * null current user.
	 */
	private TBUserManager()
	{
		if (null == userMap) 
		{
			userMap = new HashMap<String, TBPduMobileUser>();
		}
		
		if (null == currentUser) 
		{
			currentUser = new TBPduMobileUser();
		}
	}
	
	static private TBUserManager manager;
	/**
	 * Lazily builds the single instance; the second null check inside the class lock stops two
	 * threads that both saw null from each creating a manager.
	 */
	static public TBUserManager getInstants()
	{
		if (manager == null)
		{
			synchronized (TBUserManager.class)
			{
				if (manager == null)
				{
					manager = new TBUserManager();
				}
			}
		}
		return manager;
	}
	
	public void nodifyUserListChange()
	{
		CDataManager.getInstance().SendEvent(IDataHandle.EVENT_USERLIST_UPDATE);
	
	}
	
	/**
	 * 添加用户
	 */
	public boolean updateUser(TBPduMobileUser user)
	{
		boolean result = false;		
		// Negative uids are rejected and the method returns false; map keys are decimal strings,
		// so uid 7 is stored under "7".
		if (user != null && user.getUid() >= 0)
		{
			String uid = Short.toString(user.getUid());
			// An update for the local uid also replaces currentUser and fires the current-user
			// event with join flag 0.
			if (user.getUid() == currentUser.getUid())
			{
				Log.d("UserManager", "update current user");
				addCurrentUser(user, false);
			}
			else
			{
				Log.d("UserManager", "update user list:" + user.getUid());
			}
			
			CMobileApplication.getInstance().mDialogManager.ShowToastDebug("用户("+user.getUsername()+")更新\n权限"+user.getPermission()+"状态"+user.getStatus()); 
			SetHost(user);
			SetPresenter(user);
			SetMainVideoUser(user);
			synchronized (userMap)
			{
				// put overwrites any entry with the same uid, so a repeated update replaces the
				// earlier user object instead of adding a second one.
				userMap.put(uid, user);
				Log.d("UserManager", "user list size:"+userMap.size());
				result = true;
				nodifyUserListChange();
				
				// Event 15 is sent only for a user flagged as main video, after the list-change
				// event.
				if(user.isMainVideo())
				{
					_notifyHostStatusChange();
				}				
			}
		}
		return result;
	}

	private void _notifyHostStatusChange() 
	{
		CDataManager.getInstance().SendEvent(15);
	}
	public void nodifyLeftMeeting()
	{
		Log.d("tbusermanger--nodifyLeftMeeting", "EVENT_CONFERENCE_CLOSE");
		CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_CLOSE);
	}
	
	
	/**
	 * 删除用户
	 */
	public boolean delUser(TBPduMobileUserDel pdu)
	{
		boolean result = false;
		if (pdu != null && pdu.getUid() >= 0)
		{
			String uid = Short.toString(pdu.getUid());
			Log.e("kz", "delete user"+uid);
			// Even when the local user is deleted, the code goes on and removes that uid from the
			// map below.
			if (pdu.getUid() == currentUser.getUid())
			{
				Log.e("kz","delete current user, left meeting");
				nodifyLeftMeeting();
			}
			else
			{
				Log.e("kz","delete user:" + pdu.getUid());
				// In p2p mode, any other user leaving makes this client exit the conference as
				// well.
				if(TBConfig.getInstance().getP2p())
				{
					//推流分享模式下对方退出，则自己默认退出 
					CMobileApplication.getInstance().mDialogManager.ShowToast("对方已关闭！", Toast.LENGTH_LONG);
					Log.e("exitconference", "TBUserManager--delUser--一个用户先离开");
					CMobileApplication.getInstance().mApiConference.ExitConference(true,true);
				}
				else
				{
					// The name is read from the map before the removal below, so the toast can
					// still show it.
					if(userMap.containsKey(uid))
					{
						CMobileApplication.getInstance().mDialogManager.ShowToastDebug("用户("+userMap.get(uid).getUsername()+")已退出" ); 
					}
					else
					{
						CMobileApplication.getInstance().mDialogManager.ShowToastDebug("用户(uid:"+uid+")已退出" ); 
					}
									
				}
			}
			synchronized (userMap)
			{
				if (userMap.containsKey(uid))
				{
					userMap.remove(uid);
					Log.d("UserManager", "user list size:"+userMap.size());
					nodifyUserListChange();
				}
				// The result is true even when the uid was not in the map; only null or
				// negative-uid input returns false.
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 获取用户列表
	 */
	public synchronized Map<String, TBPduMobileUser> getUserList()
	{
		// Returns the live map, not a copy. This method locks the manager, while updateUser and
		// delUser lock the map itself.
		return userMap;
	}
	
	/**
	 * 获取当前用户
	 */
	public TBPduMobileUser getCurrentUser()
	{
		return currentUser;
	}
	
	/**
	 * 添加当前用户
	 */
	public void addCurrentUser(TBPduMobileUser user, boolean IsJoinOk)
	{
		synchronized (currentUser)
		{
			currentUser = user;
			SetHost(user);
			SetPresenter(user);
			SetMainVideoUser(user);
		}
		Log.d("TBUserManager", "TBUserManager----addCurrentUser更新用户状态--JoinOk--"+IsJoinOk);
		// The join flag travels as event data, 1 for true and 0 for false.
		CDataManager.getInstance().SendEvent(IDataHandle.EVENT_CONFERENCE_CURRENTUSER_UPDATE,
				IsJoinOk ? 1:0);
	}

}
