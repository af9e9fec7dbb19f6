/*
 * Orders call log entries by millisecond value, largest first: comparing 2000 with 1000 returns
 * -1, so the 2000 entry comes first.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.CallLogInfo;

import java.util.Comparator;

public class CallLogSort implements Comparator<CallLogInfo>{

	@Override
	public int compare(CallLogInfo arg0, CallLogInfo arg1) {
		long millisecond0 = arg0.getMillisecond();
		long millisecond1 = arg1.getMillisecond();
		return millisecond0 > millisecond1 ? -1 : (millisecond0 < millisecond1 ? 1 : 0);
	}
		
}
