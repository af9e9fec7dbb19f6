/*
 * Client for three conference web-service operations (create, join, query info), exposed as a
 * lazily created singleton. Each method rejects a null DTO and copies the DTO's fields into a
 * SoapObject under the names from IECPMacro. It sends that through callWebservice and parses the
 * returned XML into the matching result type via formatFromXml. A null DTO and a missing response
 * both produce a result carrying WEBSERVICE_CONNECT_FAILURE and a message, so in those cases
 * callers get an error result instead of an exception.
 */
package com.dorraria.mobile.ecp;

import android.util.Log;

import com.dorraria.mobile.ecp.dto.MeetingCreateDTO;
import com.dorraria.mobile.ecp.dto.MeetingCreateResult;
import com.dorraria.mobile.ecp.dto.MeetingInfoDTO;
import com.dorraria.mobile.ecp.dto.MeetingInfoResult;
import com.dorraria.mobile.ecp.dto.MeetingJoinDTO;
import com.dorraria.mobile.ecp.dto.MeetingJoinResult;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;

public class ECPServiceClient extends BaseWebserviceCaller implements
		IECPServiceClient, IECPMacro {
	/**
	 * Status codes carried by result objects; WEBSERVICE_CONNECT_FAILURE is the code these methods
	 * set for both null input and no response.
	 */
	public static final int SUCCESS = 0;
	public static final int PDU_NULL = -100;
	public static final int WEBSERVICE_CONNECT_FAILURE = -9999;
	public static final int WEBSERVICE_CALL_NO_RESULT = -9000;

	/**
	 * Holds the single instance created by getInstants.
	 */
	public static ECPServiceClient client = null;

	/**
	 * Private so that instances come only from getInstants.
	 */
	private ECPServiceClient() {
	}

	/**
	 * Get instant
	 * 
	 * @return
	 */
	public static ECPServiceClient getInstants() {

		// Double-checked creation: the outer test skips locking once the instance exists, and the
		// inner test under the lock keeps two threads that both saw null from each creating one.
		if (null == client) {
			synchronized (ECPServiceClient.class) {
				if (null == client) {
					client = new ECPServiceClient();
				}
			}
		}
		return client;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorraria.mobile.ecp.IECPServiceClient#createMeeting(com.dorraria
	 * .mobile.ecp.dto.MeetingCreateDTO)
	 */
	@Override
	public MeetingCreateResult createMeeting(MeetingCreateDTO meetingCreParam) {
		/**
		 * 判断输入参数
		 */
		if (null == meetingCreParam) {
			// Null input reuses the connect-failure code, so only the message tells it apart from
			// a network failure.
			String errorMsg = "input param is null";
			Log.w("webservice", errorMsg);
			return new MeetingCreateResult(WEBSERVICE_CONNECT_FAILURE,
					"接口调用错误:创建会议接口输入参数为空");
		}

		/**
		 * 创建会议
		 */
		SoapObject soapObject = new SoapObject(NAMESPACE,
				METHOD_NAME_CREATECONFERENCE);
		// Properties are added in the order of the numbered constants; the DTO's user id travels
		// under the name userName.
		soapObject.addProperty(CREATECONFERENCE_PARAM_1_SITEKEY,
				meetingCreParam.getSiteKey());
		soapObject.addProperty(CREATECONFERENCE_PARAM_2_SITEPWD,
				meetingCreParam.getSitePassword());
		soapObject.addProperty(CREATECONFERENCE_PARAM_3_USERNAME,
				meetingCreParam.getUserId());
		soapObject.addProperty(CREATECONFERENCE_PARAM_4_USERDISPLAYNAME,
				meetingCreParam.getUserDisplayName());
		soapObject.addProperty(CREATECONFERENCE_PARAM_5_MEETINGTOPIC,
				meetingCreParam.getMeetingTopic());
		soapObject.addProperty(CREATECONFERENCE_PARAM_6_MEETINGPWD,
				meetingCreParam.getMeetingPwd());

		String resultXml = null;
		try
		{
		    // Transport exceptions are already caught inside callWebservice and come back as null;
		    // these handlers only print and leave resultXml null.
		    resultXml = super.callWebservice(meetingCreParam, soapObject);
		}
		catch (SocketTimeoutException e) 
		{
		    e.printStackTrace();
		}
		catch (IOException e) 
		{
		    e.printStackTrace();
		}
		
		// The raw response is logged at debug level before the null check, so a failed call logs
		// "null".
		Log.d("webservice",
				"create meeting return xml:" + resultXml);

		if (null == resultXml) {
			String errorMsg = "接口调用错误:创建会议接口返回值为null";
			return new MeetingCreateResult(WEBSERVICE_CONNECT_FAILURE, errorMsg);
		}

		/**
		 * create meeting reuslt
		 */
		return new MeetingCreateResult().formatFromXml(resultXml);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorraria.mobile.ecp.IECPServiceClient#joinMeeting(com.dorraria
	 * .mobile.ecp.dto.MeetingJoinDTO)
	 */
	@Override
	public MeetingJoinResult joinMeeting(MeetingJoinDTO meetingJoinParam) {
		/**
		 * 判断输入参数
		 */
		if (null == meetingJoinParam) {
			String errorMsg = "input param is null";
			Log.w("webservice", errorMsg);
			return new MeetingJoinResult(WEBSERVICE_CONNECT_FAILURE,
					"接口调用错误:加入会议接口输入参数为空");
		}

		/**
		 * 调用接口
		 */
		SoapObject soapObject = new SoapObject(NAMESPACE,
				METHOD_NAME_JOINCONFERENCE);
		// All seven join parameters are sent as the DTO returns them, including both the meeting
		// id and the meeting key.
		soapObject.addProperty(JOINCONFERENCE_PARAM_1_SITEKEY,
				meetingJoinParam.getSiteKey());
		soapObject.addProperty(JOINCONFERENCE_PARAM_2_SITEPWD,
				meetingJoinParam.getSitePassword());
		soapObject.addProperty(JOINCONFERENCE_PARAM_3_MEETINGID,
				meetingJoinParam.getMeetingId());
		soapObject.addProperty(JOINCONFERENCE_PARAM_4_MEETINGKEY,
				meetingJoinParam.getMeetingKey());
		soapObject.addProperty(JOINCONFERENCE_PARAM_5_MEETINGPWD,
				meetingJoinParam.getMeetingPwd());
		soapObject.addProperty(JOINCONFERENCE_PARAM_6_USERNAME,
				meetingJoinParam.getUserId());
		soapObject.addProperty(JOINCONFERENCE_PARAM_7_USERDISPLAYNAME,
				meetingJoinParam.getUserDisplayName());

		String resultXml = null;
		try 
		{
		    // As in createMeeting, a failed call leaves resultXml null and is handled by the check
		    // below.
		    resultXml = super.callWebservice(meetingJoinParam, soapObject);
		} 
		catch (SocketTimeoutException e) 
		{
		    e.printStackTrace();
		}
		catch (IOException e) 
		{
		    e.printStackTrace();
		}
		
		Log.d("webservice",
				"join meeting return xml:" + resultXml);

		if (null == resultXml) {
			String errorMsg = "接口调用错误:加入会议接口返回值为null";
			return new MeetingJoinResult(WEBSERVICE_CONNECT_FAILURE, errorMsg);
		}

		/**
		 * join meeting result
		 */
		return new MeetingJoinResult().formatFromXml(resultXml);
	}

	/**
	 * As with create and join, a missing response is reported with the connect-failure code; the
	 * result still carries the requested meeting id.
	 */
	@Override
	public MeetingInfoResult getMeetingInfo(MeetingInfoDTO infoDTO) {
		if (null == infoDTO) {
			String errorMsg = "input param is null";
			Log.w("webservice", errorMsg);
			return new MeetingInfoResult(WEBSERVICE_CONNECT_FAILURE,
					"接口调用错误:获取会议信息接口输入参数为空");
		}

		SoapObject soapObject = new SoapObject(NAMESPACE,
				METHOD_NAME_GETMEETINGINFO);
		soapObject.addProperty(GETMEETINGINFO_PARAM_1_SITEKEY,
				infoDTO.getSiteKey());
		soapObject.addProperty(GETMEETINGINFO_PARAM_2_SITEPWD,
				infoDTO.getSitePassword());
		// The meeting id is sent as the DTO returns it; the failure path below turns it into text
		// with String.valueOf.
		soapObject.addProperty(GETMEETINGINFO_PARAM_3_MEETINGID,
				infoDTO.getMeetingId());
		soapObject.addProperty(GETMEETINGINFO_PARAM_4_OPTION,
				infoDTO.getOption());

		String resultXml = null;
		try 
		{
		    resultXml = super.callWebservice(infoDTO, soapObject);
		} 
		catch (SocketTimeoutException e) 
		{
		    e.printStackTrace();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		
		Log.d("webservice", "get meeting info return xml:"
				+ resultXml);

		MeetingInfoResult infoResult = null;
		if (null == resultXml) {
			String errorMsg = "接口调用错误:获取会议信息接口返回值为null";
			Log.w("webservice", errorMsg);
			infoResult = new MeetingInfoResult(WEBSERVICE_CONNECT_FAILURE, errorMsg);
			infoResult.setMeetingId(String.valueOf(infoDTO.getMeetingId()));
		} else {
			infoResult = new MeetingInfoResult();
			// The value returned by formatFromXml replaces the freshly built instance, so
			// infoResult is whatever the parser returns.
			infoResult = infoResult.formatFromXml(resultXml);
		}

		return infoResult;
	}

}
