/*
 * Posts work to one Handler so that queued PDUs and integer events are dispatched on the thread
 * whose Looper backed that Handler when the singleton was first built. sendMsg signals that data
 * has arrived. Each such message makes dataHandle pop at most one PDU from QueueManager's queue
 * and pass it to the IDataHandle registered for its type, or to CMobileApplication when no handler
 * is registered. SendEvent posts a type and an argument that are routed the same way through the
 * event map.
 */
package com.dorraria.base.pdu;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.conference.client.QueueManager;

import java.util.HashMap;

public class CDataManager
{
	private final static int DATA_PUSH_SUCCESS = 0x01;
	private final static int DATA_EVENT_SUCCESS = 0x02;
	Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DATA_PUSH_SUCCESS:// 这里接收发送消息的提示消息
					dataHandle();
					break;
				case DATA_EVENT_SUCCESS:
					if(m_events.containsKey(msg.arg1))
					{
						m_events.get(msg.arg1).handleEvent(msg.arg1, msg.arg2);
					}else {
						CMobileApplication.getInstance().handleEvent(msg.arg1, msg.arg2);
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};
	HashMap<Short, IDataHandle> m_handles = new HashMap<Short, IDataHandle>();
	HashMap<Integer, IDataHandle> m_events = new HashMap<Integer, IDataHandle>();
	private static class SingletonHolder 
	{
	    public static final CDataManager m_dataManager = new CDataManager();
	}
	public static CDataManager getInstance()
	{
		return SingletonHolder.m_dataManager;
	}
	/**
	 * 发送消息，可以放在线程中，提醒有消息到来，然后进行消息处理
	 */
	public void sendMsg()
	{
		if (m_handler != null)
		{
			m_handler.sendEmptyMessage(DATA_PUSH_SUCCESS);
		}
	}
	/**
	 * Registering a second handler for the same type replaces the first; types with no entry fall
	 * through to CMobileApplication.
	 */
	public void SetPduHandler(short type, IDataHandle h)
	{
		m_handles.put(type, h);
	}
	public void SetEventHandler(int type, IDataHandle h)
	{
		m_events.put(type, h);
	}
	void dataHandle()
	{
		Log.e("mobile", "Queue.size" + QueueManager.getInstants().getQueue().getCount());
		TBPduBase pdu = QueueManager.getInstants().getQueue().pop();
		if (pdu != null)
		{
			Log.e("Data", "pdu.type" + pdu.getType());
			if(m_handles.containsKey(pdu.getType()))
			{
				m_handles.get(pdu.getType()).handle(pdu);
			}else {
				CMobileApplication.getInstance().handle(pdu);
			}
		}
	}
	public void SendEvent(int type)
	{
		SendEvent(type, 0);
	}
	public void SendEvent(int type, int arg)
	{
		if (m_handler != null)
		{
			m_handler.sendMessage(Message.obtain(m_handler, DATA_EVENT_SUCCESS, type, arg));
		}
	}
}
