package com.talrolia.ezgc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talrolia.ezgc.BaseApplication;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.NetUtil;
import com.talrolia.ezgc.utils.NotificationUtil;

import java.util.concurrent.ExecutorService;

/**
 * Runs four sync tasks on the shared application executor and stops itself once all four have
 * reported ON_END.
 */
public class SyncService extends Service
{
	private static final int ON_START = 0x100;
	private static final int ON_FAIL = ON_START + 1;
	private static final int ON_END = ON_FAIL + 1;

	TalkEngine mEngine;
	Context mContext;
	ExecutorService mExecutor;

	int syncCount = 0;
	int openFireCount = 0;
	int mTotleUpdateCount = 0;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = this;
		mEngine = TalkEngine.getInstance(mContext);
		mExecutor = ((BaseApplication) getApplication()).getExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// 复位同步状态
		syncCount = 0;
		openFireCount = 0;
		mTotleUpdateCount = 0;
		// Set true even on the no-network path below; onDestroy is the only place that clears it.
		Constants.sIsBackgroudSync = true;

		if (!NetUtil.isNetConnected(mContext))
		{
			stopSelf();
			return Service.START_NOT_STICKY;
		}

		NotificationUtil.showSyncNotification(this.getApplicationContext(), getString(R.string.toast_syncing));

		mExecutor.submit(new SynDepTask());
		
		mExecutor.submit(new SynClientsTask());
		
		
		mExecutor.submit(new SynClientsCompanyTask());

		return Service.START_NOT_STICKY;
	}

	/**
	 * Built on the main thread, so syncCount and mTotleUpdateCount are changed only there; worker
	 * tasks report by message, ON_END with the count of their sync in arg1.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case ON_START:
				break;
			case ON_FAIL:
				break;
			case ON_END:
				syncCount++;
				mTotleUpdateCount += msg.arg1;
				// Must equal the number of sync tasks (the colleague one started by SynDepTask); adding a task
				// without raising it stops the service early.
				if (syncCount == 4)
				{
					// 完成同步工作
					NotificationUtil.showSyncNotification(getApplicationContext(), getString(R.string.toast_sync_end).replace("%", "" + mTotleUpdateCount));
					
					SyncService.this.sendBroadcast(new Intent("com.talrolia.silktalk.sync_finish"));
					
					stopSelf();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Constants.sIsBackgroudSync = false;
	}

	/**
	 * 同步客户
	 */
	private class SynClientsTask implements Runnable
	{
		@Override
		public void run()
		{
			mHandler.sendMessage(Message.obtain(mHandler, ON_END, mEngine.synClients(), 0));
		}
	}

	/**
	 * 同步部门信息数据
	 */
	private class SynDepTask implements Runnable
	{
		@Override
		public void run()
		{
			mHandler.sendMessage(Message.obtain(mHandler, ON_END, mEngine.synDepData(), 0));
			// the colleagues are filed under the departments, so their sync starts once these are in
			mExecutor.submit(new SynEmpTask());
		}
	}

	/**
	 * 同步雇员data.
	 */
	private class SynEmpTask implements Runnable
	{
		@Override
		public void run()
		{
			mHandler.sendMessage(Message.obtain(mHandler, ON_END, mEngine.synEmployees(), 0));
		}
	}

	/**
	 * 同步雇员客户公司data.
	 */
	private class SynClientsCompanyTask implements Runnable
	{
		@Override
		public void run()
		{
			mHandler.sendMessage(Message.obtain(mHandler, ON_END, mEngine.synClientCompany(0), 0));
		}
	}
	
}
