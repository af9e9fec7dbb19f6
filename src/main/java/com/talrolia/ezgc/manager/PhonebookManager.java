/*
 * Reads the device's system contacts through a ContentResolver and turns them into DialInfo
 * entries that carry each contact's numbers, labels and pinyin spellings.
 * loadContact(ContentResolver) first gathers every phone row in one query, grouped by contact id,
 * and then walks the contacts table. loadContact() instead issues a separate phone query for each
 * contact. Both keep only contacts with at least one number and tag them with type 6. The
 * remaining helpers fetch one contact's emails or photo blob, or search a list by number or name.
 */
package com.talrolia.ezgc.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmailInfo;
import com.talrolia.ezgc.model.PhoneInfo;
import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:系统通讯录管理器<br>
 * 
 */
public class PhonebookManager {
	/**
	 * Supplies the resources for the type labels, the PinyinUtil instance and, in loadContact(),
	 * the ContentResolver.
	 */
	private Context mContext;

	public PhonebookManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Makes one pass over the whole Phone table, grouping rows by CONTACT_ID into lists in row
	 * order. Numbers are trimmed and have every space removed, so " 12 34 " is stored as "1234"; a
	 * null number stays null.
	 */
	public Map<Long, List<PhoneInfo>> queryAllPhones(ContentResolver cr) {
		Map<Long, List<PhoneInfo>> phonesMap = new HashMap<Long, List<PhoneInfo>>();
		// 获得所有的电话号码
		Cursor phoneCursor = cr.query(Phone.CONTENT_URI, null, null, null, null);
		// 循环遍历
		while (phoneCursor.moveToNext()) {
			long contactId = phoneCursor.getLong(phoneCursor
					.getColumnIndex(Phone.CONTACT_ID));
			// 得到手机号码
			String strPhoneNumber = phoneCursor.getString(phoneCursor
					.getColumnIndex(Phone.NUMBER));
			// 得到 自定义 标签
			String strPhoneLabel = phoneCursor.getString(phoneCursor
					.getColumnIndex(Phone.LABEL));
			// 得到标签类型
			int strPhoneType = phoneCursor.getInt(phoneCursor
					.getColumnIndex(Phone.TYPE));

			// getTypeLabel turns the numeric type into a display label and uses the LABEL column
			// for custom types; a null label becomes "" through dealNull.
			strPhoneLabel = StringUtil.dealNull(Phone.getTypeLabel(
					mContext.getResources(), strPhoneType, strPhoneLabel), "")
					.toString();

			PhoneInfo phone = new PhoneInfo();
			if (strPhoneNumber != null) {
				strPhoneNumber = strPhoneNumber.trim().replaceAll(" ", "");
			}
			phone.setPhoneNumber(strPhoneNumber);
			phone.setLabel(strPhoneLabel);

			// The contains-then-get step keeps all numbers of one contact in a single list.
			if (phonesMap.containsKey(contactId)) {
				phonesMap.get(contactId).add(phone);
			} else {
				ArrayList<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
				phoneList.add(phone);
				phonesMap.put(contactId, phoneList);
			}
		}
		phoneCursor.close();
		return phonesMap;
	}

	public List<DialInfo> loadContact(ContentResolver cr) {
		List<DialInfo> contacts = new ArrayList<DialInfo>();
		Map<Long, List<PhoneInfo>> phonesMap = queryAllPhones(cr);

		// 查询所有联系人
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {
			// 得到联系人名称
			String contactName = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			long contactId = cursor.getLong(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			// Contacts with no entry in the phone map are skipped, so the result holds only
			// contacts that have numbers.
			if (phonesMap.get(contactId) != null) {
				DialInfo info = new DialInfo();
				info.setName(contactName);
				info.setId(contactId);
				info.setPhones(phonesMap.get(contactId));
				info.setType((byte) 6);
				// getPinyins is read at index 0 for the last-name pinyin and at index 1 for the
				// full spelling, so it must return at least two entries.
				String[] pinyins = PinyinUtil.getInstance(mContext)
						.getPinyins(info.getName());
				info.setLastNamePy(pinyins[0]);
				info.setSpell(pinyins[1]);
				contacts.add(info);
			}
		}
		cursor.close();
		return contacts;
	}

	/**
	 * Produces the same kind of list as loadContact(ContentResolver), but it queries phones once
	 * per contact and stores the numbers as returned, without removing spaces.
	 */
	public List<DialInfo> loadContact() {
		List<DialInfo> contacts = new ArrayList<DialInfo>();

		ContentResolver cr = mContext.getContentResolver();
		// 查询所有联系人
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {
			// 得到联系人名称
			String contactName = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			long contactId = cursor.getLong(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			List<PhoneInfo> phones = queryPhones(cr, contactId);
			if (phones.size() != 0) {
				DialInfo info = new DialInfo();
				info.setName(contactName);
				info.setId(contactId);
				info.setPhones(phones);
				info.setType((byte) 6);
				String[] pinyins = PinyinUtil.getInstance(mContext)
						.getPinyins(info.getName());
				info.setLastNamePy(pinyins[0]);
				info.setSpell(pinyins[1]);
				contacts.add(info);
			}
		}

		cursor.close();
		return contacts;
	}

	/**
	 * The selection is built by concatenating the numeric id. The method returns null when the
	 * query yields no cursor, and an empty list when the contact has no numbers.
	 */
	private List<PhoneInfo> queryPhones(ContentResolver cr, long contactId) {
		List<PhoneInfo> phones = new ArrayList<PhoneInfo>();
		// 获取该联系人电话
		Cursor phoneCursor = cr.query(Phone.CONTENT_URI, null, "contact_id = "
				+ contactId, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String strPhoneNumber = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.NUMBER));

				// 得到 自定义 标签
				String strPhoneLabel = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.LABEL));

				// 得到标签类型
				int strPhoneType = phoneCursor.getInt(phoneCursor
						.getColumnIndex(Phone.TYPE));

				strPhoneLabel = StringUtil.dealNull(Phone.getTypeLabel(
						mContext.getResources(), strPhoneType, strPhoneLabel),
						"").toString();

				PhoneInfo phone = new PhoneInfo();
				phone.setPhoneNumber(strPhoneNumber);
				phone.setLabel(strPhoneLabel);
				phones.add(phone);

			}
			phoneCursor.close();
		} else {
			return null;
		}
		return phones;
	}

	/**
	 * Follows the same pattern for email rows: DATA1 holds the address, and the label goes through
	 * getTypeLabel and dealNull. A null cursor gives null, and a contact with no email rows gives
	 * an empty list.
	 */
	public List<EmailInfo> queryEmails(ContentResolver cr, long contactId) {
		List<EmailInfo> emails = new ArrayList<EmailInfo>();
		// 获取该联系人邮箱
		Cursor emailCursor = cr.query(Email.CONTENT_URI, null, "contact_id = "
				+ contactId, null, null);

		if (emailCursor != null) {
			while (emailCursor.moveToNext()) {
				// 得到邮箱地址
				String emailAddress = emailCursor.getString(emailCursor
						.getColumnIndex(Email.DATA1));
				// 得到 标签名
				String emailLabel = emailCursor.getString(emailCursor
						.getColumnIndex(Email.LABEL));

				// 得到标签类型
				int emailType = emailCursor.getInt(emailCursor
						.getColumnIndex(Email.TYPE));

				emailLabel = StringUtil.dealNull(Email.getTypeLabel(
						mContext.getResources(), emailType, emailLabel), "")
						.toString();

				EmailInfo info = new EmailInfo();
				info.setAddress(emailAddress);
				info.setLabel(emailLabel);
				emails.add(info);
			}
			emailCursor.close();
		} else {
			return null;
		}

		return emails;
	}

	/**
	 * Takes the PHOTO blob from the first photo-mimetype data row for the contact, or returns null
	 * when there is none.
	 */
	private byte[] queryPhoto(ContentResolver cr, long contactId) {
		byte[] image = null;
		Cursor cursor = cr.query(Data.CONTENT_URI, null, "contact_id = "
				+ contactId
				+ " and mimetype = 'vnd.android.cursor.item/photo'", null, null);
		if (cursor.moveToNext()) {
			image = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
		}
		cursor.close();
		return image;
	}

	/**
	 * Compares against each stored number with exact string equality, so formatting differences
	 * such as spaces make two numbers count as different; phone must not be null.
	 */
	private boolean isPhoneExist(String phone, List<PhoneInfo> phones) {
		for (PhoneInfo info : phones) {
			if (phone.equals(info.getPhoneNumber())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first entry whose name equals name, or -1 when none match or the
	 * list is empty.
	 */
	private int isExist(String name, ArrayList<DialInfo> result) {
		int i = -1;
		for (i = 0; i < result.size(); i++) {
			if (name.equals(result.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}
}
