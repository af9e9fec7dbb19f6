/*
 * Checks that several conference PDUs survive a round trip. Each PDU is serialized with
 * serializeToArchive, its bytes are handed to TBArchiveUtil.getPduArchive, and the returned
 * object's type code and fields are compared with what was written. A separate test expects
 * getPduArchive to return null instead of a PDU for buffers it cannot read.
 */
package com.dorraria.base.pdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dorraria.conference.pdu.TBPduMobileAudioFlag;
import com.dorraria.conference.pdu.TBPduMobileJoin;
import com.dorraria.conference.pdu.TBPduMobileLeft;
import com.dorraria.conference.pdu.TBPduMobileSDType;
import com.dorraria.conference.pdu.TBPduMobileUserJoinOK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PDUs written by serializeToArchive and read back by TBArchiveUtil, as the transport does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PduArchiveTest {

	/**
	 * Parses the whole serialized buffer from offset 0; the caller casts the result, so a wrong
	 * type code fails with a ClassCastException before any assertion runs.
	 */
	private static TBPduBase roundTrip(TBPduBase pdu) {
		byte[] data = pdu.serializeToArchive().getData();
		return TBArchiveUtil.getPduArchive(data, 0, data.length);
	}

	@Test
	public void joinAndUserRecordsRoundTrip() {
		// The meeting id 4294967297 is 2^32 + 1, too large for 32 bits, so this checks that it
		// comes back unchanged as a string.
		TBPduMobileJoin join = (TBPduMobileJoin) roundTrip(new TBPduMobileJoin((short) 0, 7, "张伟", "pw",
				"4294967297", 0, 10, "sitename", "key"));
		assertEquals(100, join.getType());
		assertEquals(7, join.getUserId());
		assertEquals("张伟", join.getUserName());
		assertEquals("pw", join.getPassword());
		assertEquals("4294967297", join.getMeetingId());
		assertEquals(10, join.getSiteId());
		assertEquals("key", join.getMeetingKey());

		// Arguments map to uid 3, status 0x30 and permission 3, and the getters must return them
		// in that order.
		TBPduMobileUserJoinOK ok = (TBPduMobileUserJoinOK) roundTrip(new TBPduMobileUserJoinOK((short) 3,
				(byte) 0, 0x30, 3, "李娜"));
		assertEquals(153, ok.getType());
		assertEquals(3, ok.getUid());
		assertEquals(0x30, ok.getStatus());
		assertEquals(3, ok.getPermission());
		assertEquals("李娜", ok.getUsername());
	}

	/** Left's string lengths, AudioFlag's body and SDType's type read back as written. */
	@Test
	public void leftAudioFlagAndShareTypeReadBack() {
		TBPduMobileLeft left = (TBPduMobileLeft) roundTrip(new TBPduMobileLeft((short) 5, 0, "王强", "1001"));
		assertEquals(5, left.getUid());
		assertEquals("王强", left.getUsername());
		assertEquals("1001", left.getMeetingId());

		TBPduMobileAudioFlag flag = (TBPduMobileAudioFlag) roundTrip(new TBPduMobileAudioFlag((short) 2));
		assertEquals(211, flag.getType());
		assertEquals(2, flag.getDwFlag());

		TBPduMobileSDType sd = (TBPduMobileSDType) roundTrip(new TBPduMobileSDType((byte) 3));
		assertEquals(173, sd.getType());
		assertEquals(3, sd.getSDType());
	}

	@Test
	public void shortAndUnknownBuffersAreDropped() {
		// The 2-byte buffer must yield null, and so must the 7-byte one whose first byte, 180, is
		// none of the type codes read back above.
		assertNull(TBArchiveUtil.getPduArchive(new byte[] { 100, 0 }, 0, 2));
		assertNull(TBArchiveUtil.getPduArchive(new byte[] { (byte) 180, 0, 1, 0, 0, 0, 0 }, 0, 7));
	}
}
