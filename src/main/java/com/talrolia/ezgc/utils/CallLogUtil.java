/*
 * Helpers that match a dialed number to a DialInfo, derive from the match a call-source byte and
 * the number to dial, record the call in the database, and prune call-log lists;
 * CommonUtil.makeCall chains getMatchInfoByDial, getCallNumberByDial and getCallFromByDial, then
 * calls addCallLog2Db.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.CallLogInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.BaseActivity;

import java.util.Iterator;
import java.util.List;

public class CallLogUtil {

	/**
	 * Edits the caller's list in place through the iterator and returns that same list; every
	 * entry whose number is "-1" is removed.
	 */
	public static List<CallLogInfo> callLogFilter(List<CallLogInfo> callList) {
		Iterator<CallLogInfo> iter = callList.iterator();
		boolean delete = false;
		while (iter.hasNext()) {
			CallLogInfo c = iter.next();
			if(c.getNumber().equals("951656001")){
				// keep the first entry of this number, drop the rest
				if(!delete){
					delete = true;
				}else{
					iter.remove();
				}
			}else if(c.getNumber().equals("-1")){
				iter.remove();
			}else if(c.getNumber().contains("-")){
				c.getNumber().replace("-", "");
			}
		}
		return callList;
	}
	
	/**
	 * The context must be a BaseActivity. Source byte to log type: 1 gives 2, 3 and 4 give 3, 5
	 * gives 6, 6 gives 8; any other value logs nothing.
	 */
	public static void addCallLog2Db(Context context,String number,byte callFrom) {
		DBUtils dbUtils = ((BaseActivity)context).getEngine().getDB();
		switch (callFrom) {
		case 1:
			dbUtils.addCallOutLog(number, 2);
			break;
		case 3:
		case 4:
			dbUtils.addCallOutLog(number, 3);
			break;
		case 5:
			dbUtils.addCallOutLog(number, 6);
			break;
		case 6:
			dbUtils.addCallOutLog(number, 8);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Returns the first entry whose main, second or third number equals number exactly, or null.
	 */
	public static DialInfo getMatchInfoByDial(List<DialInfo> mDials,String number) {
		DialInfo matchDialInfo = null;
		if(mDials != null && number != null){
			for (DialInfo dialInfo :mDials ) {
				if(dialInfo.getMainNumber().equals(number) || dialInfo.getSencondNumber().equals(number) || dialInfo.getThirdNumber().equals(number)){
					matchDialInfo = dialInfo;
					break;
				}
			}
		}
		return matchDialInfo;
	}

	/**
	 * The break ends only the inner loop, so later groups are compared against the already
	 * prefixed number.
	 */
	public static String getMatchInfoByEmp(List<List<EmployeesInfo>> mChild,String number) {
		for (List<EmployeesInfo> employees : mChild) {
			for (EmployeesInfo employeesInfo : employees) {
				if(number.equals(employeesInfo.getExtNumber())){
					number = "951651" + number;
					break;
				}
			}
		}
		return number;
	}
	
	/**
	 * No match, or a type other than 2, 3 or 6, gives 6.
	 */
	public static byte getCallFromByDial(DialInfo matchDialInfo) {
		if(matchDialInfo != null){
			byte type = matchDialInfo.getType();
			switch (type) {
			case 2:
				return 1;
			case 3:
				boolean clientOtherNumber = matchDialInfo.isClientOtherNumber();
				if(clientOtherNumber){
					return 4;
				}else{
					return 3;
				}
			case 6:
				return 5;
			default:
				break;
			}
		}
		return 6;
	}

	/**
	 * For example, a type-3 match that is not a client's other number and has id 42 returns "42",
	 * unless callType is CALL_95_DIRECT.
	 */
	public static String getCallNumberByDial(DialInfo matchDialInfo,String number,byte callType) {
		if(matchDialInfo != null && callType != Constants.CALL_95_DIRECT){
			if(matchDialInfo.getType() == 3){
				boolean clientOtherNumber = matchDialInfo.isClientOtherNumber();
				if(!clientOtherNumber){
					return String.valueOf(matchDialInfo.getId());
				}
			}
		}
		return number;
	}
}
