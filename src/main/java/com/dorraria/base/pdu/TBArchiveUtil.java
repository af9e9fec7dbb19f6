/*
 * Turns a received byte range into a typed conference PDU. It first reads the common header into a
 * plain TBPduBase to learn the type code. It then builds the matching PDU class and hands it the
 * same CTBArchive to read from. Bad input and unknown types give null, so callers must check for
 * null before using the result.
 */
package com.dorraria.base.pdu;

import android.util.Log;

import com.dorraria.conference.pdu.TBPduMobileAS;
import com.dorraria.conference.pdu.TBPduMobileAudio;
import com.dorraria.conference.pdu.TBPduMobileAudioFlag;
import com.dorraria.conference.pdu.TBPduMobileDS;
import com.dorraria.conference.pdu.TBPduMobileJoin;
import com.dorraria.conference.pdu.TBPduMobileKickOff;
import com.dorraria.conference.pdu.TBPduMobileLeft;
import com.dorraria.conference.pdu.TBPduMobileModifyUserRights;
import com.dorraria.conference.pdu.TBPduMobileSDType;
import com.dorraria.conference.pdu.TBPduMobileUserAdd;
import com.dorraria.conference.pdu.TBPduMobileUserDel;
import com.dorraria.conference.pdu.TBPduMobileUserJoinOK;
import com.dorraria.conference.pdu.TBPduMobileUserUpdate;
import com.dorraria.conference.pdu.TBPduMobileVideo;
import com.dorraria.conference.pdu.TBPduMobileVideoFlag;
import com.dorraria.conference.pdu.TBPduMobileWB;

public class TBArchiveUtil {
	/**
	 * Reads only data[user_off, user_off + user_len). The result is whatever the chosen subclass's
	 * serializeFromArchive returns.
	 */
	public static TBPduBase getPduArchive(byte[] data, int user_off , int user_len)
	{
		// Fewer than 3 bytes, or a null array, is rejected before any archive is built.
		if (data == null || user_len < 3)
		{
			Log.w("TBArchive", "data length wrong, drop data:" + data);
			return null;
		}
		
		TBPduBase pdu = new TBPduBase();
		CTBArchive archive = new CTBArchive();
		// If the archive does not accept the range, the method returns null without logging.
		if (!archive.setData(data, user_off, user_len))
		{
			return null;
		}
		
		// read the common header first to get the pdu type
		pdu.serializeFromArchive(archive);
		
		// The header PDU is used only to supply this type code. It is never returned itself.
		short pdu_type = pdu.getType();
		switch (pdu_type)
		{
		// Each case makes a fresh instance, so no PDU object is shared between calls. Adding a new
		// PDU type needs a case here, or that type falls into the default branch and is lost.
		case ITBPduMacro.TB_PDU_MOBILE_JOIN_MEETING: // join
			return new TBPduMobileJoin().serializeFromArchive(archive);
			
    	case ITBPduMacro.TB_PDU_MOBILE_LEFT_MEETING: // left
    		return new TBPduMobileLeft().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_KICKOFF: // kick off
    		return new TBPduMobileKickOff().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_USER_ADD: // user add
    		return new TBPduMobileUserAdd().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_USER_UPDATE: // user update
    		return new TBPduMobileUserUpdate().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_USER_DELETE: // user del
    		return new TBPduMobileUserDel().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_USER_JOIN_OK: // user join ok
    		return new TBPduMobileUserJoinOK().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_DS_SUMMARY_DATA: // DS
    		return new TBPduMobileDS().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_AS_SUMMARY_DATA: // AS
    		return new TBPduMobileAS().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_WB_SUMMARY_DATA: // WB
    		return new TBPduMobileWB().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_SHARE_DATA_TYPE: // SD type
    		return new TBPduMobileSDType().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_VIDEO_DATA_TYPE: // video
    		return new TBPduMobileVideo().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_VIDEO_FLAG_TYPE: // video flag
    		return new TBPduMobileVideoFlag().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_AUDIO_DATA_TYPE: // audio
    		return new TBPduMobileAudio().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_AUDIO_FLAG_TYPE: // audio flag
    		return new TBPduMobileAudioFlag().serializeFromArchive(archive);
    		
    	case ITBPduMacro.TB_PDU_MOBILE_MODIFY_USER_RIGHTS: // modify user rights
    		return new TBPduMobileModifyUserRights().serializeFromArchive(archive);
			
    	// An unrecognised type is logged and the packet dropped, which ends in the null return
    	// below rather than an exception.
    	default:
    		Log.w("TBArchive", "unknown pdu type:" + pdu_type + ",drop data:" + data);
    		break;
		}
		
		return null;
	}
}
