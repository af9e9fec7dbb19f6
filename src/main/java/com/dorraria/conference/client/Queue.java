/*
 * FIFO of PDUs over a CopyOnWriteArrayList, with synchronized methods. pop returns null when the
 * queue is empty, and push refuses null.
 */
package com.dorraria.conference.client;

import android.util.Log;

import com.dorraria.base.pdu.TBPduBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Queue
{
	private List list = new CopyOnWriteArrayList();
	/**
	 * Exposes the backing list itself, so changes made through it skip this class's locking.
	 */
	public List getList() {
		return list;
	}

	/**
	 * A null PDU is refused and false is returned.
	 */
	public synchronized boolean push(TBPduBase tbpdu) {
		if (tbpdu == null) {
			return false;
		}
		return getList().add(tbpdu);
	}
    
	public synchronized TBPduBase pop() {
	    // 如果list为空，返回null
		if (this.getCount() == 0)
		{
			return null;
		}
		else
		{
		// 得到TBPduBase并返回
		TBPduBase tbpdu = (TBPduBase) this.getList().remove(0);
		// Null can appear only if it was added through getList.
		if (tbpdu == null)
		{
			Log.w("mobile", "pdu is null");
		}
		
		return tbpdu;
		}
	}
	
	public synchronized int getCount()
	{
		return getList().size();
	}
	
	public synchronized void clean()
	{
		this.list.clear();
		Log.d("mobile", "clean list");
	}
}
