/*
 * Collects the numeric codes shared by the PDU layer: operation codes, bit flags for user status,
 * permission, operation and data type, byte weights, mobile PDU type numbers and a protocol
 * version. The constants hold no state and carry no behavior. Flag groups use one bit per value so
 * they can be combined, while code groups use consecutive values that are compared whole.
 */
package com.dorraria.base.pdu;

public interface ITBPduMacro
{
    /**
     * These codes are consecutive values, not single bits, so they must be compared for equality:
     * OR-ing REMOTE_AUDIO_ALLOW (1) and REMOTE_AUDIO_FORBID (2) gives 3, which is
     * REMOTE_VIDEO_ALLOW.
     */
    public static final int SWSTP_UNKOWN = 0x0000;
    public static final int SWSTP_REMOTE_AUDIO_ALLOW = 0x0001;  //允许主讲，启动远端声音同步
    public static final int SWSTP_REMOTE_AUDIO_FORBID = 0x0002; //禁止主讲，关闭远端声音同步
    public static final int SWSTP_REMOTE_VIDEO_ALLOW = 0x0003;  //允许主讲，启动远端视频同步
    public static final int SWSTP_REMOTE_VIDEO_FORBID = 0x0004; //禁止主讲，关闭远端视频同步
    public static final int SWSTP_REMOTE_FILETRANS_ALLOW = 0x0005; //允许主讲，启动远端传文件同步
    public static final int SWSTP_REMOTE_FILETRANS_FORBID = 0x0006;   //禁止主讲，关闭远端传文件同步
    public static final int SWSTP_REMOTE_IMSEND_ALLOW = 0x0007;  //允许主讲，启动远端IM同步
    public static final int SWSTP_REMOTE_IMSEND_FORBID = 0x0008; //禁止主讲，关闭远端IM同步
    public static final int SWSTP_REMOTE_MTGRECORD_ALLOW = 0x0009;  //允许主讲，启动远端会议录制同步
    public static final int SWSTP_REMOTE_MTGRECORD_FORBID = 0x000A; //禁止主讲，关闭远端会议录制同步

    public static final int SWSTP_REQ_AUDIO_ALLOW = 0x000B;  //允许发言
    public static final int SWSTP_REQ_AUDIO_FORBID = 0x000C;  //禁止发言
    public static final int SWSTP_REQ_VIDEO_ALLOW = 0x000D;  //允许视频
    public static final int SWSTP_REQ_VIDEO_FORBID = 0x000E;  //禁止视频
    public static final int SWSTP_ASSIGN_HOST = 0x000F;  //指定主持人
    public static final int SWSTP_ASSIGN_PRESENTER = 0x0010;  //指定主讲人

    public static final int SWSTP_HOSTCTRLVIDEO_SUBSCRIBE = 0x0011;  //订阅视频流
    public static final int SWSTP_HOSTCTRLVIDEO_UNSUBSCRIBE = 0x0012;  //取消订阅
    public static final int SWSTP_KICKOUT = 0x0013;  //踢出会议
    public static final int SWSTP_HOST_HANDCLAP = 0x0014;  //主持人同意举手
    public static final int SWSTP_FILE_TRANSFER_ADD = 0x0015;  //新增的下载文件桌面

    public static final int SWSTP_FILE_TRANSFER_DEL = 0x0016;  //删除的下载文件桌面
    public static final int SWSTP_ECP_PSTN_STATE_CHANGE = 0x0017;  //PSTN 状态改变


    ////////////////////////////////////////////
    //user status
    public static final int TB_USER_STATUS_HOST					= 0x00000001;
    public static final int TB_USER_STATUS_PRESENTER			= 0x00000002;
    public static final int TB_USER_STATUS_HANDUP				= 0x00000004;
    public static final int TB_USER_STATUS_PSTN					= 0x00000008;
    public static final int TB_USER_STATUS_HAS_AUDIO			= 0x00000010;
    public static final int TB_USER_STATUS_HAS_VIDEO			= 0x00000020;
    public static final int TB_USER_STATUS_HAS_VIDEO_CARD		= 0x00000040;
    public static final int TB_USER_STATUS_AUDIO_REQ			= 0x00000080;
    public static final int TB_USER_STATUS_AUDIO_ENABLED		= 0x00000100;
    public static final int TB_USER_STATUS_VIDEO_REQ			= 0x00000200;
    public static final int TB_USER_STATUS_VIDEO_ENABLED		= 0x00000400;
    public static final int TB_USER_STATUS_VIDEO_SUBSCRIBE		= 0x00000800;
    public static final int TB_USER_STATUS_ECP_PHONEUSER		= 0x00001000;
    public static final int TB_USER_STATUS_VIDEO_FOR_MOBILE		= 0x00100000;
	
	//user weight
    public static final byte USER_WEIGHT_PUB_HOST           = 0x64;
    public static final byte USER_WEIGHT_PUB_PRESENTER      = 0x50;
    public static final byte USER_WEIGHT_PUB_HANDUP         = 0x0A;
    public static final byte USER_WEIGHT_PUB_HAS_AUDIO      = (byte)0x00;
    public static final byte USER_WEIGHT_PUB_AUDIO_ENABLED	= 0x05;
    public static final byte USER_WEIGHT_PUB_HAS_VIDEO      = (byte)0x00;
    public static final byte USER_WEIGHT_PUB_VIDEO_ENABLED	= 0x05;
    public static final byte USER_WEIGHT_PUB_PERMISSION_V   = (byte)0x00;
    public static final byte USER_WEIGHT_PUB_PERMISSION_A   = (byte)0x00;
	
	//user permission
    public static final int TB_USER_PERMISSION_SENDAUDIO		= 0x00000001;
    public static final int TB_USER_PERMISSION_SENDVIDEO		= 0x00000002;
    public static final int TB_USER_PERMISSION_ANNOTATION		= 0x00000004;
    public static final int TB_USER_PERMISSION_SENDIM_BROADCAST	= 0x00000008;
    public static final int TB_USER_PERMISSION_SENDIM_P2P		= 0x00000010;
    public static final int TB_USER_PERMISSION_FILETRANSFER	= 0x00000020;
    public static final int TB_USER_PERMISSION_RECORD_CLIENT	= 0x00000040;
    public static final int TB_USER_PERMISSION_INIT_MUTE	    = 0x00000080;//上线先静音
    public static final int TB_USER_PERMISSION_INIT_BLIND	    = 0x00000100;//上线先单视

    //user operation
    public static final int TB_USER_OPERATION_AUDIO_ENABLED		= 0x00000020;
    public static final int TB_USER_OPERATION_VIDEO_ENABLED		= 0x00000040;
    
    //user data type
    public static final int TB_USER_DATA_NULL						= 0x00000000;
    public static final int TB_USER_DATA_LOCAL_VIDEO				= 0x00000001;
    public static final int TB_USER_DATA_REMOTE_VIDEO		= 0x00000002;
    public static final int TB_USER_DATA_WHITEBOARD			= 0x00000004;
    public static final int TB_USER_DATA_DOCSHARE				= 0x00000008;
	public static final int TB_USER_DATA_DESKSHARE	    		= 0x00000010;
    public static final int TB_USER_DATA_ALL						= 0x00000100;
    
    //mobile客户端定义操作类型
    public static final short TB_PDU_MOBILE_JOIN_MEETING = 100;//加入会议                 
    public static final short TB_PDU_MOBILE_LEFT_MEETING = 101;//离开会议 
    public static final short TB_PDU_MOBILE_KICKOFF = 102;       //踢出会议  
    
    public static final short TB_PDU_MOBILE_USER_ADD = 150;      //添加一个成员          
    public static final short TB_PDU_MOBILE_USER_UPDATE = 151;   //修改某个成员(状态）   
    public static final short TB_PDU_MOBILE_USER_DELETE = 152;   //删除某个成员          
    public static final short TB_PDU_MOBILE_USER_JOIN_OK = 153;  //某个成员加入会议,共享用户数据
    
    public static final short TB_PDU_MOBILE_MODIFY_USER_RIGHTS = 300;  // 修改用户权限 
    
    public static final short TB_PDU_MOBILE_DS_SUMMARY_DATA = 170;  //桌面共享
    public static final short TB_PDU_MOBILE_AS_SUMMARY_DATA = 171;
    public static final short TB_PDU_MOBILE_WB_SUMMARY_DATA = 172;
	public static final short TB_PDU_MOBILE_SHARE_DATA_TYPE = 173; //定义了是否已经有共享了
	
    public static final short TB_PDU_MOBILE_SHARE_IMAGE_DATA = 180; 

	public static final short TB_PDU_MOBILE_VIDEO_DATA_TYPE = 200; //流开启，关闭
	public static final short TB_PDU_MOBILE_VIDEO_FLAG_TYPE = 201;  //通知远程点视频开启，控制远程点显示视频

	public static final short TB_PDU_MOBILE_AUDIO_DATA_TYPE = 210;
	public static final short TB_PDU_MOBILE_AUDIO_FLAG_TYPE = 211; //远程的声音流开启，关闭                    

    public static final short TB_PDU_TYPE_BASE = 20;              //pdu类型的基准值      
    
    public static final byte TB_PDU_VERSION = 0x01;
    

    
}
