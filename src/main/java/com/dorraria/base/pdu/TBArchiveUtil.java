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

/**
 * Turns one received buffer into a typed PDU. The type is read from the common header, and the
 * matching subclass reads the rest from the same archive object.
 */
public class TBArchiveUtil {
	public static TBPduBase getPduArchive(byte[] data, int user_off , int user_len)
	{
		// Buffers shorter than 3 bytes are dropped before any parsing. A null result means the
		// data was dropped.
		if (data == null || user_len < 3)
		{
			Log.w("TBArchive", "data length wrong, drop data:" + data);
			return null;
		}
		
		TBPduBase pdu = new TBPduBase();
		CTBArchive archive = new CTBArchive();
		// A range the archive rejects is dropped without a log line, unlike the two other drop
		// paths.
		if (!archive.setData(data, user_off, user_len))
		{
			return null;
		}
		
		// read the common header first to get the pdu type
		pdu.serializeFromArchive(archive);
		
		short pdu_type = pdu.getType();
		// These type codes must stay in step with the ones ConferenceClient and QueueManager
		// switch on.
		switch (pdu_type)
		{
		case 100: // join
			return new TBPduMobileJoin().serializeFromArchive(archive);
			
    	case 101: // left
    		return new TBPduMobileLeft().serializeFromArchive(archive);
    		
    	case 102: // kick off
    		return new TBPduMobileKickOff().serializeFromArchive(archive);
    		
    	case 150: // user add
    		return new TBPduMobileUserAdd().serializeFromArchive(archive);
    		
    	case 151: // user update
    		return new TBPduMobileUserUpdate().serializeFromArchive(archive);
    		
    	case 152: // user del
    		return new TBPduMobileUserDel().serializeFromArchive(archive);
    		
    	case 153: // user join ok
    		return new TBPduMobileUserJoinOK().serializeFromArchive(archive);
    		
    	case 170: // DS
    		return new TBPduMobileDS().serializeFromArchive(archive);
    		
    	case 171: // AS
    		return new TBPduMobileAS().serializeFromArchive(archive);
    		
    	case 172: // WB
    		return new TBPduMobileWB().serializeFromArchive(archive);
    		
    	case 173: // SD type
    		return new TBPduMobileSDType().serializeFromArchive(archive);
    		
    	case 200: // video
    		return new TBPduMobileVideo().serializeFromArchive(archive);
    		
    	case 201: // video flag
    		return new TBPduMobileVideoFlag().serializeFromArchive(archive);
    		
    	case 210: // audio
    		return new TBPduMobileAudio().serializeFromArchive(archive);
    		
    	case 211: // audio flag
    		return new TBPduMobileAudioFlag().serializeFromArchive(archive);
    		
    	case 300: // modify user rights
    		return new TBPduMobileModifyUserRights().serializeFromArchive(archive);
			
    	// Unknown types fall through to the null return, so callers treat them the same as
    	// malformed data.
    	default:
    		Log.w("TBArchive", "unknown pdu type:" + pdu_type + ",drop data:" + data);
    		break;
		}
		
		return null;
	}
}
