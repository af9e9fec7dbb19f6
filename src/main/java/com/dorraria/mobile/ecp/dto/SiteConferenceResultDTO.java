/*
 * Holds a site's meeting-list reply and builds it from XML. formatFromXml swaps each "&amp;" for a
 * placeholder before parsing, and the handler turns the placeholder back into "&" in every text
 * value. The handler creates a new ConfernceListInfoDTO at each meetingId start tag, writes that
 * meeting's fields into it as their text arrives, and appends it to the list when its mserverIp
 * text arrives. The result, error, isUser and userDisplayName values go to the enclosing object
 * instead. FindByMeetingId then searches the list that was built.
 */
package com.dorraria.mobile.ecp.dto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 站点会议列表返回结果
 */
public class SiteConferenceResultDTO extends BaseResultDTO
{
    private static final long serialVersionUID = -2592797653763845683L;
	private static final String USERDISPLAYNAME_TAG = "userDisplayName";

    private static final String MEETINGLIST_TAG = "meetingList";
    
    private static final String MEETINGITEM_TAG = "meeting";
    
    /**
     * Escaped ampersand matched in the raw reply; together with INSTEAD_TAG and AND_TAG_RESULT it
     * gives a round trip: "Q&amp;A" becomes "Q^@^A" before parsing and "Q&A" in the parsed value.
     */
    private static final String AND_TAG = "&amp;";
    
    private static final String AND_TAG_RESULT = "&";
    
    /**
     * Any "^@^" already present in the reply text also comes out as "&", because the restore step
     * cannot tell it apart from a replaced "&amp;".
     */
    private static final String INSTEAD_TAG = "^@^";
    
    /**
     * Java literal for backslash plus apostrophe; in meeting topics it is replaced by a plain
     * apostrophe, so "Bob\'s" is stored as "Bob's".
     */
    private static final String DOT_TAG_RESULT = "\\'";
    
    private static final String DOT_TAG_REPALCE_RESULT = "'";
    
    private static final String MEETINGID_TAG = "meetingId";
    
    private static final String MEETINGPWD_TAG = "meetingPwd";
    
    private static final String MEETINGTOPIC_TAG = "meetingTopic";
    
    private static final String MEETINGSTARTTIME_TAG = "meetingStartTime";
    
    private static final String HOSTDISPLAYNAME_TAG = "hostDisplayName";
    
    private static final String MEETINGSTATE_TAG = "meetingState";
    
    private static final String MEETINGREMARK_TAG = "meetingRemark";
    
    private static final String MEETINGDURATION_TAG = "meetingDuration";
    
    private static final String MEETINGTIMEZONE_TAG = "MeetingTimeZone";
    
    private static final String MEETINGOPENFLAG_TAG = "meetingOpenFlag";
    
    private static final String ISVOIP_TAG = "isVoip";
    
    private static final String MSERVERIP_TAG = "mserverIp";
    
    private static final String ISUSER_TAG = "isUser";
    
    private int isUser;
    
	/**
	 * Filled from the userDisplayName element, which is read at list level rather than per
	 * meeting.
	 */
	private String userDisplayerName;
    /**
     * @return isUser
     */
    public int getIsSiteUser()
    {
        return isUser;
    }




    
    /**
     * @param isUser 要设置的 isUser
     */
    public void setIsSiteUser(int isUser)
    {
        this.isUser = isUser;
    }




    
    /**
     * @return userDisplayerName
     */
    public String getUserDisplayerName()
    {
        return userDisplayerName;
    }




    
    /**
     * @param userDisplayerName 要设置的 userDisplayerName
     */
    public void setUserDisplayerName(String userDisplayerName)
    {
        this.userDisplayerName = userDisplayerName;
    }



    /**
     * @param result 
     * @param error 
     */
    public SiteConferenceResultDTO(int result, String error)
    {
        super.setResult(result);
        super.setError(error);
    }
    
    /**
     * Stays null until the first addConfernce call, so getConfernceList returns null, not an empty
     * list, when the reply holds no meetings.
     */
    private List<ConfernceListInfoDTO> confernceList;

    /**
     * 根据会议号查询会议
     * @param meetingId
     * @return
     */
    public ConfernceListInfoDTO FindByMeetingId(String meetingId)
    {
        // Null or empty list means no match, the same as a search that finds nothing.
        if (confernceList == null || confernceList.isEmpty())
        {
            return null;
        }
        
        for (ConfernceListInfoDTO info : confernceList)
        {
            // Null-aware equality: a null argument matches an entry whose meetingId is also null;
            // otherwise String.equals is used. The first match in list order wins.
            if (meetingId == null ? info.getMeetingId() == null : meetingId.equals(info.getMeetingId()))
            {
                return info;
            }
        }
        
        return null;
    }
    /**
     * @return confernceList
     */
    public List<ConfernceListInfoDTO> getConfernceList()
    {
        return confernceList;
    }
    
    /**
     * @param confernceList 要设置的 confernceList
     */
    public void setConfernceList(List<ConfernceListInfoDTO> confernceList)
    {
        this.confernceList = confernceList;
    }
    
    /**
     * 添加会议
     * @param listItem
     */
    public void addConfernce(ConfernceListInfoDTO listItem)
    {
        // Lazily creates the list; duplicates are not checked, so the same meeting object can be
        // added more than once.
        if (confernceList == null)
        {
            confernceList = new ArrayList<ConfernceListInfoDTO>();
        }
        
        confernceList.add(listItem);
    }
    
    /**
     * 从XML转换
     * @param result
     * @return
     */
    public SiteConferenceResultDTO formatFromXml(String result)
    {
        ResultContentHandler resultContentHandler = new ResultContentHandler();
        // Null input skips the replacement and goes to parse unchanged.
        if (result !=null)
            result = result.replace(AND_TAG, INSTEAD_TAG);
        boolean parseResult = resultContentHandler.parse(result);
        if (!parseResult)
        {
            this.setResult(-9999);
            super.setError("解析接口返回xml失败");
        }
        
        return this;
    }
    
    /**
     * <默认构造函数>
     */
    public SiteConferenceResultDTO()
    {
        super();
    }
    
    private class ResultContentHandler extends XMLBaseHandler
    {
        /**
         * Current meeting, shared across callbacks; each per-meeting field writes into it, so
         * within a meeting the meetingId element has to come before the other fields.
         */
        ConfernceListInfoDTO infoDTO = null;
        
        @Override
        public void characters(char[] ch, int start, int length)
            throws SAXException
        {
            String value = new String(ch, start, length).trim();
            
            if (value != null)
            {
                // Restores ampersands before the empty check, so a value that was only "&amp;"
                // still counts as non-empty and is stored as "&".
                value = value.replace(INSTEAD_TAG, AND_TAG_RESULT);
            }
            
            if (value != null && value.length() > 0)
            {
                if ("result".equals(super.getTagName()))
                {
                    SiteConferenceResultDTO.this.setResult(Integer.parseInt(value));
                }
                else if ("error".equals(super.getTagName()))
                {
                    SiteConferenceResultDTO.this.setError(value);
                }
                else if (ISUSER_TAG.equals(super.getTagName()))
                {
                    SiteConferenceResultDTO.this.setIsSiteUser(Integer.parseInt(value));
                }
                else if (MEETINGID_TAG.equals(super.getTagName()))
                {
                    // Meeting ids are kept as strings, which is why FindByMeetingId compares with
                    // equals.
                    infoDTO.setMeetingId(value);
                }
                else if (MEETINGPWD_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMeetingPwd(value);
                }
                else if (MEETINGTOPIC_TAG.equals(super.getTagName()))
                {
                    // Only the topic gets the apostrophe unescaping; other fields keep any
                    // backslash-apostrophe as it is.
                    value = value.replace(DOT_TAG_RESULT, DOT_TAG_REPALCE_RESULT);
                    infoDTO.setMeetingTopic(value);
                }
                else if (MEETINGSTARTTIME_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMeetingStartTime(value);
                }
                else if (HOSTDISPLAYNAME_TAG.equals(super.getTagName()))
                {
                    infoDTO.setHostDisplayName(value);
                }
                else if (MEETINGSTATE_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMeetingState(value);
                }
                else if (MEETINGREMARK_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMeetingRemark(value);
                }
                else if (MEETINGDURATION_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMeetingDuration(value);
                }
                else if (MEETINGTIMEZONE_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMeetingTimeZone(value);
                }
                else if (MEETINGOPENFLAG_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMeetingOpenFlag(value);
                }
                else if (ISVOIP_TAG.equals(super.getTagName()))
                {
                    infoDTO.setIsVoip(value);
                }
                else if (MSERVERIP_TAG.equals(super.getTagName()))
                {
                    infoDTO.setMserverIp(value);
                    // Appending happens here, so a meeting with no non-blank mserverIp is never
                    // added. Fields that come after mserverIp still reach the list because the
                    // appended object is the same instance.
                    addConfernce(infoDTO);
                }
                else if (USERDISPLAYNAME_TAG.equals(super.getTagName()))
                {
                    SiteConferenceResultDTO.this.setUserDisplayerName(value);
                }
            }
        }
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
        {
            // The base handler's startElement runs before the tag-name check. At each meetingId
            // start tag a new meeting object replaces the old one, which stays only if it was
            // already appended.
            super.startElement(uri, localName, qName, attributes);
            if (MEETINGID_TAG.equals(super.getTagName()))
            {
                infoDTO = new ConfernceListInfoDTO();
            }
        }
    }
}
