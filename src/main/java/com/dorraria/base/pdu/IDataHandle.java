/*
 * Callback contract that CDataManager dispatches to: handle receives PDUs registered by type,
 * handleEvent receives codes posted with SendEvent, and the constants are those event codes.
 */
package com.dorraria.base.pdu;

public interface IDataHandle {
    int EVENT_USERLIST_UPDATE = 0x0001;
    int EVENT_SERVICE_CREATE = 0x0002;
    int EVENT_CONFERENCE_JOIN_OK = 0x0003;
    int EVENT_CONFERENCE_EXIT = 0x0004;
    int EVENT_CONFERENCE_CLOSE = 0x0005;
    int EVENT_CONFERENCE_ERROR = 0x0006;
    int EVENT_CONFERENCE_CONFIRM = 0x0007;
    int EVENT_CONFERENCE_CURRENTUSER_UPDATE = 0x0008;
    int EVENT_CONFERENCE_KICKOFF = 0x09;
    int EVENT_USERLIST_VIDEO_UPDATE = 0x0F;
    /**
     * Short-typed codes widen to int when passed as an event type.
     */
    short EVENT_CONFERENCE_SHOW_REMOTE_VIDEO = 0x11;
    short EVENT_CONFERENCE_USERLIST_UPDATE = 0x12;
    int EVENT_CONFERENCE_CONNECT_FAIL = 0x10;
    short EVENT_IM_UPDATE_USER_LIST = 0x15;
    short EVENT_IM_CONNECT_ERROR_TO_LOGIN = 0x16;

    void handle(TBPduBase pdu);
    void handleEvent(int type, int arg);
}
