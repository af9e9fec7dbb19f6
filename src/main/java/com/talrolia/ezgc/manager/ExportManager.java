/*
 * Copies employee records into the device's Android contacts and checks them against existing
 * entries. The lookup helpers form a chain through the Contacts provider: a phone number gives a
 * display name, the name gives a contact ID, and that ID gives the organization text and a raw
 * contact ID. SearchEmpFormContent walks this chain to decide whether to skip an employee, leave
 * the entry alone, or add an organization row through refershContactInfo. InsertIntoContent
 * creates new contacts in four batched writes. The class keeps no state, and every call needs a
 * Context to reach the ContentResolver.
 */
package com.talrolia.ezgc.manager;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExportManager {
	
	/**
	 * Finds a contact whose display name exactly equals the given text and returns the ID from the
	 * first matching row, or an empty string when no contact has that name.
	 */
	public String selectContactid(Context mContext,String parentandname)
	{
		String rawCntactId="";
		Cursor rawContactIdCursor=null;
		try {
			String[] projcet={ContactsContract.Contacts._ID};
			rawContactIdCursor=mContext.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, 
					projcet,
					ContactsContract.PhoneLookup.DISPLAY_NAME +" = ?", 
					new String[]{String.valueOf(parentandname)}, null);
			 if(rawContactIdCursor != null && rawContactIdCursor.moveToFirst()) {   
				 rawCntactId = rawContactIdCursor.getString(rawContactIdCursor.getColumnIndex(ContactsContract.Contacts._ID)); 
			 }
		}
		finally {
			if (rawContactIdCursor != null) {
				rawContactIdCursor.close();
			}
		}

		return rawCntactId;
	}
	
	/**
	 * Maps an aggregate contact ID to a raw contact ID by taking the first raw contact linked to
	 * it, or an empty string if there is none; refershContactInfo needs this raw ID to attach new
	 * data rows.
	 */
	private String selectRawContactId(Context mContext, String contact_id)
	{
		String rawId = "";
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
					new String[]{RawContacts._ID},
					RawContacts.CONTACT_ID + " = ?",
					new String[]{String.valueOf(contact_id)}, null);
			if (c != null && c.moveToFirst()) {
				rawId = c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rawId;
	}
	
	/**
	 * Reads DATA1 from the contact's organization rows; for organization rows this column holds
	 * the company.
	 */
	public String getContactsPosition(Context mContext,String contact_id)
	{
		Cursor positionCursor=null;
		String position="";
		try {

	        String []projection = {ContactsContract.Data.DATA1};

	       positionCursor= mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,  
	        		projection,  
	               ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Organization.MIMETYPE  
	                       + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
	               new String[]{String.valueOf(contact_id)}, null);
	        // Each row overwrites the previous value, so a contact with several organization rows
	        // returns the last one read, and an empty string when there are none.
	        if (positionCursor.moveToFirst()) {  
	           do{
	        	   position = positionCursor.getString(positionCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));  
	           }while(positionCursor.moveToNext());

	        }
		}finally {
			positionCursor.close();
		}
		return position;
	}
	/**
	 * 查找手机通讯录中名字
	 * @param mContext
	 * @param extNumber
	 * @return
	 */
	public String getContactsName(Context mContext, String extNumber){
    	String contacts = null;
    	Cursor cursor = null;
    	try{
    	String[] projection = {
    			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
    	};
    	cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
    			ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{String.valueOf(extNumber)}, null);
        if(cursor==null) {
            return contacts;    
        }
        if(cursor.moveToNext()) {    
        	contacts = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        return contacts;  
    	}finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
	}
	
	/**
	 * 更新属性（分机号、邮箱、公司）
	 * @param mContext
	 * @param contact_id 
	 * @param ExtNumber
	 * @param email
	 * @param company
	 */
	
	public void refershContactInfo(Context mContext, String contact_id,
			String ExtNumber, String email, String company) {
		try {
			ContentValues values = new ContentValues();
			if (StringUtil.isNotEmpty(ExtNumber)) {
				// The same ContentValues is reused, so clearing it keeps fields from one insert
				// out of the next.
				values.clear();
				values.put(Data.RAW_CONTACT_ID, contact_id);
				values.put(Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, ExtNumber);
				values.put(
						Phone.TYPE,
						Phone.TYPE_MOBILE);
				mContext.getContentResolver()
						.insert(Data.CONTENT_URI, values);
			}
			if (StringUtil.isNotEmpty(email)) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, contact_id);
				values.put(Data.MIMETYPE,
						Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, email);
				values.put(Email.TYPE, Email.TYPE_WORK);
				mContext.getContentResolver()
						.insert(Data.CONTENT_URI, values);
			}
			if (StringUtil.isNotEmpty(company)
					&& !"null".equals(company)) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, contact_id);
				values.put(Data.MIMETYPE,
						Organization.CONTENT_ITEM_TYPE);
				values.put(Organization.COMPANY, company);
				mContext.getContentResolver()
						.insert(Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Splits the employees into four maps by iteration order and writes each map as its own batch,
	 * so a failing batch loses only its quarter. With 10 employees, size/4 is 2: entries 1–2 go to
	 * the first map, 3–4 to the second, 5–6 to the third, and 7–10 to the fourth. With fewer than
	 * 4 employees, size/4 is 0, so all of them go to the fourth map.
	 */
	public void InsertIntoContent(Context mContext,Map<String, EmployeesInfo> mEmployees){
		Map<String, EmployeesInfo> EmpInfo1=new HashMap<String, EmployeesInfo>();
		Map<String, EmployeesInfo> EmpInfo2=new HashMap<String, EmployeesInfo>();
		Map<String, EmployeesInfo> EmpInfo3=new HashMap<String, EmployeesInfo>();
		Map<String, EmployeesInfo> EmpInfo4=new HashMap<String, EmployeesInfo>();
		
		int count=0;
			Iterator<String> it=mEmployees.keySet().iterator();
			while(it.hasNext()){
				count++;
				String empId=it.next();
				if(count<=mEmployees.size()/4) 
					EmpInfo1.put(empId, mEmployees.get(empId));
                else if(count<=(mEmployees.size()/4)*2) 
                	EmpInfo2.put(empId, mEmployees.get(empId)); 
                else if(count<=(mEmployees.size()/4)*3)
                	EmpInfo3.put(empId, mEmployees.get(empId));
                else if(count<=mEmployees.size()) 
                	EmpInfo4.put(empId, mEmployees.get(empId));

			}
			Insert(mContext,EmpInfo1);
			Insert(mContext,EmpInfo2);
			Insert(mContext,EmpInfo3);
			Insert(mContext,EmpInfo4);
	
	}
	
	private void Insert(Context mContext,Map<String, EmployeesInfo> mEmployees){

		try {
			ArrayList<ContentProviderOperation> ops=new ArrayList<ContentProviderOperation>();
			Iterator<String> it=mEmployees.keySet().iterator();
			while(it.hasNext()){
				String empId=it.next();
				EmployeesInfo mEmployeesInfo=mEmployees.get(empId);
				//获取公司分机的名称和其字段
				String Name=mEmployeesInfo.getName(),Company=mEmployeesInfo.getParentName();
				// A fixed prefix is put in front of every extension before it is stored as the
				// phone number.
				String ExtNumber="951651"+mEmployeesInfo.getExtNumber();
				String email=mEmployeesInfo.getEmail(),position=mEmployeesInfo.getPosition();	
				// Recorded before the raw contact is added, so this is the index of the
				// raw-contact insert. The data rows below back-reference it to get the new raw
				// contact's ID. For example, if the first employee adds rows at indexes 0–3, the
				// next raw contact is at index 4.
				int rawContactInsertIndex = ops.size(); 
				// A null account type and name create a device-local raw contact. Yielding is
				// allowed at each step so that a large batch does not hold the provider the whole
				// time.
				ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)  
					.withValue(RawContacts.ACCOUNT_TYPE, null)  
					.withValue(RawContacts.ACCOUNT_NAME, null) 
					.withYieldAllowed(true)  
					.build());
				//添加姓名  
				if(StringUtil.isNotEmpty(Name)){
			      ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
			         .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)  
			         .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)  
			         .withValue(StructuredName.GIVEN_NAME, Name)  
			         .withYieldAllowed(true)  
			         .build()); 
				}
				//添加分机号  
				if(StringUtil.isNotEmpty(ExtNumber)){
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
			         .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)  
			         .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)  
			         .withValue(Phone.NUMBER, ExtNumber)
			         .withValue(Phone.TYPE, Phone.TYPE_MOBILE)	
			         .withYieldAllowed(true)  
			         .build());
				}
				//添加公司集合
				if(StringUtil.isNotEmpty(Company)){
					ops.add(ContentProviderOperation
					         .newInsert(Data.CONTENT_URI)  
					         .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)  
					         .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)  
					         .withValue(Organization.COMPANY, Company)
					         .withYieldAllowed(true)  
					         .build());
				}
				
				
			}
			 // This is the Contacts provider authority. Any failure drops the whole batch
			 // and is logged.
			 mContext.getContentResolver().applyBatch("com.android.contacts", ops);

		}catch (Exception e) {
			Log.e("ExportManager", "applyBatch failed", e);
		}
	
	}
	/**
	 * 根据Name,ExtNumber,email,company搜索通讯录中是否有这个人
	 * @param mContext
	 * @param Name
	 * @param ExtNumber
	 * @param Email
	 * @param Company
	 * @return 0代表跳过，1完成任务，2代表更新整条记录，4插入
	 */
	public int SearchEmpFormContent(Context mContext,String Name,String ExtNumber, String Email, String Company)
	{
		// Result codes: 4 means the extension is set but no contact with this name owns that
		// number; 0 means there is no extension; 1 means the stored organization already equals
		// Company; 2 means a company row was added.
		int i=4;
		if(StringUtil.isNotEmpty(ExtNumber)){
			String name=getContactsName(mContext,ExtNumber);
			// The name found by number must equal Name exactly. The same Name is then used to look
			// up the contact ID, so everything that follows works on the contact found by name.
			if(StringUtil.isNotEmpty(name)&&name.equals(Name)){
				String contact_id = selectContactid(mContext, Name);
				String position=getContactsPosition(mContext, contact_id);
				String raw_contact_id = selectRawContactId(mContext, contact_id);
				if(StringUtil.isEmpty(position))
				{
					// Null is passed for the extension and the email, so only the company is given
					// for insertion.
					refershContactInfo(mContext,raw_contact_id,null,null,Company);
					 i=2;
				}else if(position.equals(Company))
				{
					i=1;
				}else 
				{
					refershContactInfo(mContext,raw_contact_id,null,null,Company);
					 i=2;
				}
			}
		}else {
			Log.i("===return0=====","分机号为空，不做操作");
			i=0;
		}
		return i;
	}
}
