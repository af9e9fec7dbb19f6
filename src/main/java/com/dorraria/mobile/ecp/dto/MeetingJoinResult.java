/*
 * Holds the reply to a join-meeting request and fills itself from that reply's XML. formatFromXml
 * rewrites ampersands, then hands the text to an inner handler whose characters callback sends
 * each non-blank text value, chosen by the current element name, to a setter on the enclosing
 * object. It returns the same object, so parsing and reading can be chained. When parsing fails,
 * the result becomes -9999 with a fixed error message, and any fields filled before the failure
 * stay as they are.
 */
package com.dorraria.mobile.ecp.dto;

import org.xml.sax.SAXException;

/**
 * 加入会议返回对像
 */
public class MeetingJoinResult extends BaseResultDTO
{
    /**
     * Fixed serialization id, so serialized instances stay compatible while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 7650164696782127816L;
    
    private int meetingId;
    
    private int userSequenceId;
    
    /**
     * Stored as a short; the parser reads it with Short.parseShort, so text outside -32768..32767,
     * such as 40000, throws NumberFormatException instead of being stored.
     */
    private short userId;
    
    private String joinKey;
    
    private String userDisplayName;
    
    private String activeXUrl;
    
    private String msIp;
    
    private int msPort;
    
    /**
     * Kept as the raw integer from the isUserHost element, not converted to a boolean.
     */
    private int isUserHost;
    
    private static final String MEETINGID_TAG = "meetingId";
    
    private static final String ACTIVEXURL_TAG = "activeXUrl";
    
    private static final String USERID_TAG = "userId";
    
    private static final String USERSEQUENCEID_TAG = "userSequenceId";
    
    private static final String JOINKEY_TAG = "joinKey";
    
    private static final String USERDISPLAYNAME_TAG = "userDisplayName";
    
    private static final String MSIP_TAG = "msIp";
    
    private static final String MSPORT_TAG = "msPort";
    
    private static final String ISUSERHOST_TAG = "isUserHost";
    
    
    
    public int getMsPort()
    {
        return msPort;
    }



    
    public void setMsPort(int msPort)
    {
        this.msPort = msPort;
    }



    
    public String getMsIp()
    {
        return msIp;
    }



    
    public void setMsIp(String msIp)
    {
        this.msIp = msIp;
    }



    
    public String getUserDisplayName()
    {
        return userDisplayName;
    }



    
    public void setUserDisplayName(String userDisplayName)
    {
        this.userDisplayName = userDisplayName;
    }



    
    public int getIsUserHost()
    {
        return isUserHost;
    }



    
    public void setIsUserHost(int isUserHost)
    {
        this.isUserHost = isUserHost;
    }



    
    public int getMeetingId()
    {
        return meetingId;
    }



    
    public void setMeetingId(int meetingId)
    {
        this.meetingId = meetingId;
    }



    
    public void setUserSequenceId(int userSequenceId)
    {
        this.userSequenceId = userSequenceId;
    }



    
    public short getUserId()
    {
        return userId;
    }



    
    public void setUserId(short userId)
    {
        this.userId = userId;
    }



    
    public String getJoinKey()
    {
        return joinKey;
    }



    
    public void setJoinKey(String joinKey)
    {
        this.joinKey = joinKey;
    }



    
    public int getUserSequenceId()
    {
        return userSequenceId;
    }

    
    
    public String getActiveXUrl()
    {
        return activeXUrl;
    }



    
    public void setActiveXUrl(String activeXUrl)
    {
        this.activeXUrl = activeXUrl;
    }



    /**
     * <默认构造函数>
     */
    public MeetingJoinResult()
    {
        super();
    }
    
    /**
     * 构造函数
     * @param result 
     * @param error
     */
    public MeetingJoinResult(int result, String error)
    {
        // Sets the error before the result, the reverse of the other DTO's constructor; neither
        // value depends on the other.
        super.setError(error);
        super.setResult(result);
    }
    
    /**
     * 从XML转换
     * @param result
     * @return
     */
    public MeetingJoinResult formatFromXml(String result)
    {
        // The handler is an inner, non-static class, so its callbacks write straight into this
        // instance rather than into a separate result.
        ResultContentHandler resultContentHandler = new ResultContentHandler();
        if (result.contains("&"))
        {
            // Every '&' becomes '*' before parsing, so a bare ampersand cannot break the XML.
            // Values that held '&', including entities such as "&amp;", come back with '*': "A&B"
            // is stored as "A*B".
            result = result.replaceAll("&", "*");
        }
        // The success flag comes from the base handler's parse; fields set during a failed parse
        // are not cleared.
        boolean parseResult = resultContentHandler.parse(result);
        if (!parseResult)
        {
            // -9999 marks a local parse failure, kept apart from result codes read from the reply
            // itself.
            this.setResult(-9999);
            super.setError("解析接口返回xml失败");
        }
        return this;
    }
    
    /**
     * Maps text content to fields by element name only, so the same tag name at any depth sets the
     * same field, and a later occurrence overwrites an earlier one.
     */
    private class ResultContentHandler extends XMLBaseHandler
    {
        
        @Override
        public void characters(char[] ch, int start, int length)
            throws SAXException
        {
            // Trimming drops the whitespace between elements, and the length check below then
            // ignores it, so indentation in the reply never reaches a setter.
            String value = new String(ch, start, length).trim();
            
            if (value != null && value.length() > 0)
            {
                if ("result".equals(super.getTagName()))
                {
                    // A non-numeric result value throws NumberFormatException from this callback
                    // rather than setting a code.
                    MeetingJoinResult.this.setResult(Integer.parseInt(value));
                }
                else if ("error".equals(super.getTagName()))
                {
                    MeetingJoinResult.this.setError(value);
                }
                else if (MEETINGID_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setMeetingId(Integer.parseInt(value));
                }
                else if (USERID_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setUserId(Short.parseShort(value));
                }
                else if (USERSEQUENCEID_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setUserSequenceId(Integer.parseInt(value));
                }
                else if (JOINKEY_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setJoinKey(value);
                }
                else if (ACTIVEXURL_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setActiveXUrl(value);
                }
                else if (ISUSERHOST_TAG.equals(super.getTagName()))
                {
                    
                    // Numeric tags (meetingId, userSequenceId, isUserHost, msPort) all use
                    // Integer.parseInt on the trimmed text, so "  42 " is stored as 42.
                    MeetingJoinResult.this.setIsUserHost(Integer.parseInt(value));
                }
                else if (USERDISPLAYNAME_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setUserDisplayName(value);
                }
			else if (MSIP_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setMsIp(value);
                }
			else if (MSPORT_TAG.equals(super.getTagName()))
                {
                    
                    MeetingJoinResult.this.setMsPort(Integer.parseInt(value));
                }
            }
        }
    }
    
}
