package com.dorraria.mobile.ecp.dto;

/**
 * Request of the AIO server address of a site; the reply is GetAioServerResultDTO.
 */
public class GetAIOServerDTO extends MeetingBaseDTO {

	private static final long serialVersionUID = 1L;

	private String siteName;

	public GetAIOServerDTO(String siteUrl, String siteName, String option) {
		super.setSiteUrl(siteUrl);
		this.siteName = siteName;
		super.setOption(option);
	}

	public String getSiteName() {
		return siteName;
	}
}
