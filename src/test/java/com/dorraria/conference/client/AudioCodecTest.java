/*
 * Exercises ConferenceClient's G.711 A-law path: EncodePcm turns 16-bit PCM into an RTP packet
 * passed to OnEncodePcm, and DecodePcm turns an audio PDU back into PCM passed to OnDecodePcm.
 * TbConfNative's per-sample conversions are checked on fixed code words.
 */
package com.dorraria.conference.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorraria.conference.pdu.TBPduMobileAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G.711 A-law in RTP, through ConferenceClient's EncodePcm and DecodePcm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioCodecTest {

	/**
	 * Keeps the last buffer each callback received so the test can read it after the call.
	 */
	private static class Client extends ConferenceClient {
		byte[] encoded;
		byte[] decoded;

		@Override
		public void OnEncodePcm(byte[] audio_data) {
			encoded = audio_data;
		}

		@Override
		public void OnDecodePcm(byte[] audio_data) {
			decoded = audio_data;
		}
	}

	@Test
	public void fortyMillisecondsEncodeAndDecode() {
		Client client = new Client();
		client.StartConnect();
		// 320 little-endian 16-bit samples of a sine peaking near 12000, which is 40 ms at G.711's
		// 8000 samples a second.
		byte[] pcm = new byte[640];
		for (int i = 0; i < 320; i++) {
			short s = (short) (Math.sin(i / 5.0) * 12000);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		client.EncodePcm(pcm, pcm.length, (short) 9);
		// A 16-byte header, the 12-byte RTP header plus a 4-byte extension header, followed by one
		// A-law byte per sample.
		assertEquals(16 + 320, client.encoded.length);
		assertEquals((byte) 0x90, client.encoded[0]); // RTP version 2 with the header extension
		assertEquals(8, client.encoded[1]); // PCMA
		assertEquals(9, client.encoded[11]); // SSRC = uid

		client.DecodePcm(new TBPduMobileAudio(9, client.encoded));
		assertEquals(640, client.decoded.length);
		for (int i = 0; i < 320; i++) {
			short in = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			short out = (short) ((client.decoded[2 * i] & 0xFF) | (client.decoded[2 * i + 1] << 8));
			// The allowed error is the larger of 16 and a sixteenth of the input, for example 750
			// for a sample of 12000.
			assertTrue(i + ": " + in + " -> " + out, Math.abs(in - out) <= Math.max(16, Math.abs(in) / 16));
		}
	}

	@Test
	public void aLawCodeWords() {
		// Zero encodes to 0xD5 but decodes to 8, and Short.MAX_VALUE maps to 0xAA, which decodes
		// to 32256, 511 below the input.
		assertEquals((byte) 0xD5, TbConfNative.linear2alaw((short) 0));
		assertEquals(8, TbConfNative.alaw2linear((byte) 0xD5));
		assertEquals((byte) 0x55, TbConfNative.linear2alaw((short) -8));
		assertEquals((byte) 0xAA, TbConfNative.linear2alaw(Short.MAX_VALUE));
		assertEquals((byte) 0x2A, TbConfNative.linear2alaw(Short.MIN_VALUE));
		assertEquals(32256, TbConfNative.alaw2linear((byte) 0xAA));
	}
}
