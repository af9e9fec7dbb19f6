/*
 * Logs group member status changes: the "type" extra is parsed as one of the byte codes 1 to 15
 * and written to the log, followed by the "participant" extra when the code is joined (1) or left
 * (2).
 */
package com.talrolia.ezgc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GroupUserStatusChangedReceived extends BroadcastReceiver {

	public final static String Tag = GroupUserStatusChangedReceived.class
			.getSimpleName();

	// 群成员状态变化类型
	public static final byte joined = 1;
	public static final byte left = 2;
	public static final byte kicked = 3;
	public static final byte voiceGranted = 4;
	public static final byte voiceRevoked = 5;
	public static final byte banned = 6;
	public static final byte membershipGranted = 7;
	public static final byte membershipRevoked = 8;
	public static final byte moderatorGranted = 9;
	public static final byte moderatorRevoked = 10;
	public static final byte ownershipGranted = 11;
	public static final byte ownershipRevoked = 12;
	public static final byte adminGranted = 13;
	public static final byte adminRevoked = 14;
	public static final byte nicknameChanged = 15;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("tag", "群变化");
		String type = intent.getStringExtra("type");
		// A missing or non-numeric "type" extra makes Byte.parseByte throw NumberFormatException.
		byte typeInt = Byte.parseByte(type);
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(
				type);
		// No separator is added, so type "1" with participant "x" logs "1x".
		switch (typeInt) {
		case joined:
			String participant = intent.getStringExtra("participant");
			strBuff.append(participant);
			break;
		// Falls through into default, which only breaks, so the outcome matches joined.
		case left:
			String participant2 = intent.getStringExtra("participant");
			strBuff.append(participant2);
		default:
			break;
		}
		Log.d(Tag, strBuff.toString());

	}

}
