/*
 * Contract for the conference create, join and meeting-info calls, each taking a request DTO and
 * returning a result object; ECPServiceClient implements it.
 */
package com.dorraria.mobile.ecp;

import com.dorraria.mobile.ecp.dto.MeetingCreateDTO;
import com.dorraria.mobile.ecp.dto.MeetingCreateResult;
import com.dorraria.mobile.ecp.dto.MeetingInfoDTO;
import com.dorraria.mobile.ecp.dto.MeetingInfoResult;
import com.dorraria.mobile.ecp.dto.MeetingJoinDTO;
import com.dorraria.mobile.ecp.dto.MeetingJoinResult;

/**
 * The implementation returns an error result, not null, when it is given a null argument.
 */
public interface IECPServiceClient {
	
	/**
	 * 创建会议
	 * @param  meetingCreParam
	 * @return 创建会议结果
	 */
	public MeetingCreateResult createMeeting(MeetingCreateDTO meetingCreParam);
	
	/**
	 * 加入会议
	 * @param  meetingJoinParam
	 * @return 加入会议结果
	 */
	public MeetingJoinResult joinMeeting(MeetingJoinDTO meetingJoinParam);
	
	/**
	 * 获取会议信息
	 * @param  infoDTO
	 * @return
	 */
	public MeetingInfoResult getMeetingInfo(MeetingInfoDTO infoDTO);
}
