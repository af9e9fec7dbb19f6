/*
 * While started, this service subscribes five listeners to the XMPP connection held by
 * XMPPManager. Each listener is paired with a filter that lets through one packet class. Each
 * listener passes its packet to the TalkEngine singleton, and all but the message-record listener
 * may then broadcast an intent naming what changed. onStartCommand adds the listeners and starts
 * SilkTalkService; onDestroy removes them while a connection remains. A STOP_PACKETSERVICE_ACTION
 * broadcast disconnects and stops the service, and showNotification posts a message alert that
 * opens MainActivity.
 */
package com.talrolia.ezgc.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.GroupInfoIQ;
import com.talrolia.ezgc.model.MessageInfoIQ;
import com.talrolia.ezgc.model.RecentInfoIQ;
import com.talrolia.ezgc.model.SummaryInfoIQ;
import com.talrolia.ezgc.ui.MainActivity;
import com.talrolia.ezgc.utils.CommonUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class PacketService extends Service
{
    private final String TAG = PacketService.class.getSimpleName( );

    /**
     * Set in onCreate and used by every listener, so listeners must not be added before onCreate
     * has run.
     */
    private TalkEngine mEngine;

    @Override
    public IBinder onBind( Intent intent )
    {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate( );
        Log.i( TAG, "--> onCreate" );
 
        mEngine = TalkEngine.getInstance( this );
        // Paired with the unregisterReceiver in onDestroy; dropping either side leaves the
        // receiver registered or makes the unregister throw.
        registerReceiver(mReceiver, new IntentFilter("STOP_PACKETSERVICE_ACTION"));
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        try
        {
        	// The flag is cleared first so it stays false if adding a listener throws, because the
        	// catch skips the line that sets it true.
        	TalkEngine.isPacketServiceCreated = false;
        	Log.d("PacketService.oncreate()","online_state_code = "+Constants.onLine_states_code);
               
        	 
            XMPPManager.getInstance( ).addPacketListener( presenceListener, presencePacketFilter);
            
            
            XMPPManager.getInstance( ).addPacketListener( groupUpdateListener, groupUpdateFilter );
            XMPPManager.getInstance( ).addPacketListener( recentSyncListener, recentSyncFilter );
            XMPPManager.getInstance( ).addPacketListener( summaryListener, summaryFilter );
            XMPPManager.getInstance( ).addPacketListener( recordMsgListener, recordMsgFilter );          
            
            // SilkTalkService is started only after every listener is in place, so packets
            // arriving from then on are already handled.
            this.startService(new Intent(this, SilkTalkService.class));
                        
        	Log.d("PacketService.oncreate()end","online_state_code = "+Constants.onLine_states_code);
            TalkEngine.isPacketServiceCreated = true;
        	
        	
        }
        catch( XMPPException e )
        {
            e.printStackTrace( );
        }
   

        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy( );
        // The receiver was registered in onCreate, so it is unregistered here on every destroy,
        // connected or not.
        unregisterReceiver(mReceiver);
        // The connection outlives this service: the listeners that onStartCommand added are taken off it.
        if ( XMPPManager.isConnected( ) )
        {
            try
            {
                // The listener fields are the same instances that onStartCommand added, which is
                // what lets each removal match.
                XMPPConnection connection = XMPPManager.getInstance( ).getConnection( );
                connection.removePacketListener( presenceListener );
                connection.removePacketListener( groupUpdateListener );
                connection.removePacketListener( recentSyncListener );
                connection.removePacketListener( summaryListener );
                connection.removePacketListener( recordMsgListener );
            }
            catch( XMPPException e )
            {
                e.printStackTrace( );
            }
        }
        Log.v( TAG, "--> onDestroy" );
    }
    
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d(TAG, "onReceive");
			try
			{
				// Every exception is caught so that stopSelf below runs even when the disconnect
				// fails.
				XMPPManager.getInstance().disconnect();
			}
			catch ( XMPPException e )
			{
				e.printStackTrace();
			}
			catch (Exception e )
			{
				e.printStackTrace();
			}
			// stopSelf leads to onDestroy, which removes the listeners only if XMPPManager still
			// reports a connection.
			PacketService.this.stopSelf();
		}
	};

    PacketListener presenceListener = new PacketListener( )
    {
        @Override
        public void processPacket( Packet packet )
        {
            
            Presence presence = ( Presence )packet;
            
            if(Constants.onLine_states_code!=3){//在线状态码为3时不处理出席信息
            	
            String from = presence.getFrom( );
            // The type is sent as its enum position in Presence.Type, so receivers compare plain
            // ints; the same holds for mode.
            int type = presence.getType( ).ordinal( );
            // A presence without a mode is reported with mode 0.
            int mode = 0;
            if ( presence.getMode() != null )
                mode = presence.getMode( ).ordinal( );
            
            EmployeesInfo emp = mEngine.setEmployeeOnlineInfo( from, type, mode );
            // No employee has that address, e.g. a group room's answer to joining it.
            if ( emp == null )
                return;
            emp.setUserJId( from );
            
            // parseName keeps the part before '@', so "user@host/res" gives "user".
            String userMarkId = StringUtils.parseName(from);
            
            //更新雇员的在线状态
            mEngine.setEmployeeOnLine(userMarkId, type, mode);
            
            // Runs after the online state is updated, so the list is built from the new state.
            mEngine.managerOnlineList( emp );
            
            Intent intent = new Intent( );
            intent.setAction("com.talrolia.silktalk.PRESENCE");
            intent.putExtra( "type", type );
            // "from" carries the employee's display name, not the address; the address goes out
            // only as its local part in userMarkId.
            intent.putExtra( "from", emp.getName( ) );
            intent.putExtra( "userMarkId", userMarkId );
            intent.putExtra( "mode", mode );
            sendBroadcast( intent );
            Log.d("presenceListener:","type="+type+",from="+from+",userMarkId="+userMarkId+",mode="+mode);
            }
        }
    };

    PacketListener groupUpdateListener = new PacketListener( )
    {
        @Override
        public void processPacket( Packet packet )
        {
            // The cast holds because groupUpdateFilter passes only GroupInfoIQ packets; the other
            // listeners depend on their filters in the same way.
            GroupInfoIQ groupInfoIQ = ( GroupInfoIQ )packet;
            
            String type = groupInfoIQ.getName();
            String from = groupInfoIQ.getFrom();
            Log.d("tag","tyep="+type+",from="+from);
            Log.d( "tag", "calo:" + groupInfoIQ.getCatalogs( ) );
            // The engine applies the notice before the broadcast, so receivers already see the
            // updated group state.
            mEngine.getGroupChatManager( ).dealGroupNotice2( groupInfoIQ );
            
            Intent intent = new Intent( );
            intent.setAction( "com.talrolia.silktalk.GROUP_NOTICE" );
            intent.putExtra( "sucess", groupInfoIQ.isSucess( ) );
            intent.putExtra( "catalogs", groupInfoIQ.getCatalogs( ) );
            intent.putExtra( "type", groupInfoIQ.getName( ) );       
            // When the notice has no group, groupID is -1L; it is a long in both branches, so
            // receivers must read it as a long.
            if ( CommonUtil.isNotEmpty( groupInfoIQ.getGroup( ) ) )
                intent.putExtra( "groupID", groupInfoIQ.getGroup( ).getId( ) );
            else
                intent.putExtra( "groupID", -1L );
            intent.putExtra( "from", groupInfoIQ.getFrom( ) );
            intent.putExtra( "groupName", groupInfoIQ.getGroupName( ) );
            
            // Ordered, so receivers get the intent one at a time by priority, and any of them may
            // stop it going further.
            sendOrderedBroadcast( intent, null );
        }
    };
    
    PacketListener recentSyncListener = new PacketListener( )
    {
        @Override
        public void processPacket( Packet packet )
        {
            System.out.println("******processPacket*****");
            
            RecentInfoIQ recentInfo = ( RecentInfoIQ )packet;
            // Only reType 100 carries a recent list to merge and announce; any other reply just
            // sets Constants.currentLoginTime from its end time.
            if(recentInfo.getReType()==100){
                                                    
                mEngine.dealSynRecentList( recentInfo );
                Intent intent = new Intent();
                intent.setAction("com.talrolia.silktalk.RECENT_SYNC");
                // Sent after the list is stored, and with no extras, so receivers read the result
                // from the engine.
                sendOrderedBroadcast(intent, null);
            }
            else Constants.currentLoginTime = recentInfo.getEndTime();

        }
    };    
    
    PacketListener summaryListener = new PacketListener( )
    {
        @Override
        public void processPacket( Packet packet )
        {
            System.out.println("<<<<<<<<<<processPacket&&&&&&&&&");
            SummaryInfoIQ summary = ( SummaryInfoIQ )packet;
            // The counts are stored before RECORD_COUNT is sent, and that intent has no extras, so
            // receivers must read the counts from the engine.
            mEngine.setHisMessageCount( summary.getMsgCountList( ) );
                        
            Intent intent = new Intent( );
            intent.setAction( "com.talrolia.silktalk.RECORD_COUNT" );
            sendBroadcast( intent );
        }
    };
    
    PacketListener recordMsgListener = new PacketListener( )
    {
        @Override
        public void processPacket( Packet packet )
        {
            System.out.println("************processPacket&&&&&&&&&");
            MessageInfoIQ messageInfo = ( MessageInfoIQ )packet;
            messageInfo.getMsgType();
            // No broadcast follows; what happens with the records is left to the engine.
            mEngine.dealRecordMsgList( messageInfo );
        }
    };
    
    //----------Packet Filter-------------//
    PacketFilter presencePacketFilter = new PacketFilter( )
    {
        
        @Override
        public boolean accept( Packet packet )
        {
            // The filters only test the packet class, so each packet reaches the one listener
            // whose cast matches it.
            return packet instanceof Presence;
        }
    };
    
    PacketFilter groupUpdateFilter = new PacketFilter( )
    {
        
        @Override
        public boolean accept( Packet packet )
        {
            return packet instanceof GroupInfoIQ;
        }
    };
    
    PacketFilter recentSyncFilter = new PacketFilter( )
    {
        @Override
        public boolean accept( Packet packet )
        {
            return packet instanceof RecentInfoIQ ;
        }
    }; 
    
    PacketFilter summaryFilter = new PacketFilter( )
    {
        @Override
        public boolean accept( Packet packet )
        {
            return packet instanceof SummaryInfoIQ ;
        }
    };
    
    PacketFilter recordMsgFilter = new PacketFilter( )
    {
        @Override
        public boolean accept( Packet packet )
        {
            return packet instanceof MessageInfoIQ;
        }
    };
    
    public void showNotification( int icon, String tickerText, String title, String content )
    {
        // One id for every call: a new notification replaces the one already shown, and as the
        // PendingIntent request code with FLAG_UPDATE_CURRENT it refreshes the earlier intent's
        // extras.
        int mNotificationId = Constants.MESSAGE_NOTIFICATION;

    	/*发送通知消息*/	
        Notification notification = new Notification( icon, tickerText, System.currentTimeMillis( ) );
  
        Intent intent = new Intent( this, MainActivity.class );
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one;
        // NEW_TASK is needed because a service starts it.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets MainActivity tell that it was opened from this notification.
        intent.putExtra( "notification", 1 );
 
        PendingIntent contentIntent = PendingIntent.getActivity( this, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        notification.setLatestEventInfo( PacketService.this, title, content, contentIntent );
        // The notification is dismissed when tapped; ONLY_ALERT_ONCE stops a repost under the same
        // id from sounding or vibrating again while it is still shown.
        notification.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONLY_ALERT_ONCE;        
              
        // The first value is the delay before vibrating and the second is how long it vibrates, so
        // it waits 100 ms and then vibrates for 100 ms.
        long[] pattern = new long[] { 100L,100L };
        notification.vibrate = pattern;
        
        TalkEngine.getInstance( this ).getNM( ).notify( mNotificationId, notification );
        
    }

    
}
