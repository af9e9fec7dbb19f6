/*
 * Checks dialing rights and places calls through an inner MEGManager bound to the engine of this
 * context. The result code and cause therefore come from that manager, not from this object's own
 * fields.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;

import com.talrolia.ezgc.TalkEngine;

/**
 * 拨号：先校验权限再由服务器回拨，命令同 MEGManager
 */
public class DialManager extends BaseManager {

	private final MEGManager mMEGManager;

	public DialManager(Context context) {
		super(context);
		mMEGManager = new MEGManager(context);
		mMEGManager.setmEngine(TalkEngine.getInstance(context));
	}

	/**
	 * 校验权限，返回服务器的结果码（"11" 为有权限）
	 */
	public String validDateAction(int employeeFunc, String date) throws Exception {
		mMEGManager.validDateAction(employeeFunc, date);
		return mMEGManager.getResult();
	}

	/**
	 * 呼叫号码，callType 为呼叫方式
	 */
	public boolean startCall(Byte callType, String phoneNumber) throws Exception {
		return mMEGManager.startCall((byte) 1, callType, phoneNumber);
	}

	@Override
	public String getCause() {
		return mMEGManager.getCause();
	}
}
