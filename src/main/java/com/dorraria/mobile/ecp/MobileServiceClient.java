/*
 * Singleton client for three mobile-side web-service calls: listing a site's conferences, joining
 * a conference from a mobile device and looking up the AIO server for a site. Each call rejects a
 * null DTO with WEBSERVICE_CONNECT_FAILURE, fills a SoapObject with IECPMacro names, sends it
 * through callWebservice and parses the XML with the result type's formatFromXml. A missing
 * response instead yields a result with a fixed numeric code and a short message. That code
 * differs from the null-input code.
 */
package com.dorraria.mobile.ecp;

import android.util.Log;

import com.dorraria.mobile.ecp.dto.GetAIOServerDTO;
import com.dorraria.mobile.ecp.dto.GetAioServerResultDTO;
import com.dorraria.mobile.ecp.dto.JoinConferenceDTO;
import com.dorraria.mobile.ecp.dto.JoinConferenceResultDTO;
import com.dorraria.mobile.ecp.dto.SiteConferenceDTO;
import com.dorraria.mobile.ecp.dto.SiteConferenceResultDTO;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;

public class MobileServiceClient extends BaseWebserviceCaller implements
		IECPMacro {
	/**
	 * Same values as in ECPServiceClient but declared separately, so changing one class's codes
	 * leaves the other's unchanged.
	 */
	public static final int SUCCESS = 0;
	public static final int PDU_NULL = -100;
	public static final int WEBSERVICE_CONNECT_FAILURE = -9999;
	public static final int WEBSERVICE_CALL_NO_RESULT = -9000;

	public static MobileServiceClient client = null;

	private MobileServiceClient() {
	}

	/**
	 * Get instant
	 * 
	 * @return
	 */
	public static MobileServiceClient getInstants() {

		// Same double-checked lazy creation as ECPServiceClient, guarded by this class's own lock.
		if (null == client) {
			synchronized (MobileServiceClient.class) {
				if (null == client) {
					client = new MobileServiceClient();
				}
			}
		}
		return client;
	}

	public SiteConferenceResultDTO getSiteConferencegList(
			SiteConferenceDTO infoDTO) {
		if (null == infoDTO) {
			String errorMsg = "input param is null";
			Log.w("webservice", errorMsg);
			return new SiteConferenceResultDTO(WEBSERVICE_CONNECT_FAILURE,
					"接口调用错误:获取会议信息接口输入参数为空");
		}

		SoapObject soapObject = new SoapObject(NAMESPACE,
				METHOD_NAME_GETSITECONFERENCEGLIST);
		// The key is siteUrl, but the value sent is the DTO's site name.
		soapObject.addProperty(GETSITECONFERENCEGLIT_PARAM_1_SITEURL,
				infoDTO.getSiteName());
		soapObject.addProperty(GETSITECONFERENCEGLIT_PARAM_2_USERNAME,
				infoDTO.getUserName());
		soapObject.addProperty(GETSITECONFERENCEGLIT_PARAM_3_OPTION,
				infoDTO.getOption());
		// The whole request, including user name and option, is printed to standard output.
		System.out.println("soap:" + soapObject.toString());
		String resultXml = null;
		try {
			resultXml = super.callWebservice(infoDTO, soapObject);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Prints the raw response, null included, before it is checked.
		System.out.println("Get meeting info return xml:" + resultXml);

		SiteConferenceResultDTO infoResult = null;
		if (null == resultXml) {
			String errorMsg = "接口调用错误:获取会议信息接口返回值为null";
			Log.w("webservice", errorMsg);
			// The no-response code is a literal that getAIOServer also uses; joinMoblieConference
			// uses a different literal.
			infoResult = new SiteConferenceResultDTO(17825800, "访问失败！");
		} else {
			infoResult = new SiteConferenceResultDTO();
			// The parser's return value replaces the freshly built instance.
			infoResult = infoResult.formatFromXml(resultXml);
		}

		return infoResult;
	}

	public JoinConferenceResultDTO joinMoblieConference(
			JoinConferenceDTO infoDTO) {
		if (null == infoDTO) {
			String errorMsg = "input param is null";
			Log.w("webservice", errorMsg);
			return new JoinConferenceResultDTO(WEBSERVICE_CONNECT_FAILURE,
					"接口调用错误:获取会议信息接口输入参数为空");
		}

		SoapObject soapObject = new SoapObject(NAMESPACE,
				METHOD_NAME_JOINMOBLIECONFERENCE);
		soapObject.addProperty(JOINMOBLIECONFERENCE_PARAM_1_SITEURL,
				infoDTO.getJoinSiteUrl());
		soapObject.addProperty(JOINMOBLIECONFERENCE_PARAM_2_USERNAME,
				infoDTO.getUserName());
		soapObject.addProperty(JOINMOBLIECONFERENCE_PARAM_3_MEETINGID,
				infoDTO.getMeetingId());
		soapObject.addProperty(JOINMOBLIECONFERENCE_PARAM_4_MEETINGPWD,
				infoDTO.getMeetingPwd());
		soapObject.addProperty(JOINMOBLIECONFERENCE_PARAM_5_USERDISPLAYNAME,
				infoDTO.getUserDisplayName());
		// Six properties in numbered order, among them the meeting password.
		soapObject.addProperty(JOINMOBLIECONFERENCE_PARAM_6_OPTION,
				infoDTO.getOption());
		// The request carries the meeting password, so only its name is printed
		System.out.println("soap:" + soapObject.getName());
		String resultXml = null;
		try {
			resultXml = super.callWebservice(infoDTO, soapObject);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Unlike the other two calls, this one does not print the response XML.
		JoinConferenceResultDTO infoResult = null;
		if (null == resultXml) {
			String errorMsg = "接口调用错误:获取会议信息接口返回值为null";
			Log.w("webservice", errorMsg);
			// Its own literal code, distinct from the one used by the site-list and AIO-server
			// calls.
			infoResult = new JoinConferenceResultDTO(17825801, "访问失败！");
		} else {
			infoResult = new JoinConferenceResultDTO();
			infoResult = infoResult.formatFromXml(resultXml);
		}

		return infoResult;
	}

	/**
	 * 获取AIO服务器
	 * 
	 * @param infoDTO
	 * @return
	 */
	public GetAioServerResultDTO getAIOServer(GetAIOServerDTO infoDTO) {
		if (null == infoDTO) {
			String errorMsg = "input param is null";
			Log.w("webservice", errorMsg);
			return new GetAioServerResultDTO(WEBSERVICE_CONNECT_FAILURE,
					"接口调用错误:获取会议信息接口输入参数为空");
		}

		SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME_GETAIOSERVER);
		soapObject.addProperty(GETAILSERVER_PARAM_1_SITENAME,
				infoDTO.getSiteName());
		// Only two properties are sent: the DTO's site name and option.
		soapObject.addProperty(GETAILSERVER_PARAM_2_OPTION, infoDTO.getOption());
		System.out.println("soap:" + soapObject.toString());
		String resultXml = null;
		try {
			resultXml = super.callWebservice(infoDTO, soapObject);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("Get meeting info return xml:" + resultXml);

		GetAioServerResultDTO infoResult = null;
		if (null == resultXml) {
			String errorMsg = "接口调用错误:获取会议信息接口返回值为null";
			Log.w("webservice", errorMsg);
			// Same literal code as the site-list failure, with a message about failing to reach
			// the site.
			infoResult = new GetAioServerResultDTO(17825800, "访问站点失败！");
		} else {
			infoResult = new GetAioServerResultDTO();
			infoResult = infoResult.formatFromXml(resultXml);
		}

		return infoResult;
	}
}
