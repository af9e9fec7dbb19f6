/*
 * Drives BaseManager's reply parsing with hand-built EServer replies in the message, user,
 * command, body form. analytic fills mResult, mRespCmd, mRespBody, the result and the cause, and a
 * null reply clears them and sets Constants.STATE. validAndWaitRespStr hands back a reply only
 * when its command is the one awaited. No manager here reaches a server: its network answers every
 * call with a fixed string.
 */
package com.talrolia.ezgc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandReq;
import com.talrolia.ezgc.net.EServerNetStatic.ESCommandResp;
import com.talrolia.ezgc.net.EServerNetwork;

/** Reply analysis of BaseManager: status fields from an EServer reply, and the reply-command check. */
@RunWith(RobolectricTestRunner.class)
public class BaseManagerTest {

	/**
	 * Wraps the command in user and the given body text in body, the envelope that analytic splits
	 * apart.
	 */
	private static String reply(String command, String body) {
		return "<message>\n<user>\n<command>" + command + "</command>\n</user>\n<body>\n" + body + "</body>\n</message>";
	}

	/** A manager whose EServer connection answers every request with the given text. */
	private static BaseManager manager(final String answer) {
		// The host property is set only while the EServerNetwork is built and is cleared right
		// after, so later tests start without it.
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		final EServerNetwork network = new EServerNetwork() {
			@Override
			public String callService(Map<String, Object> params) {
				return answer;
			}
		};
		System.clearProperty(Constants.SERVER_HOST_PROPERTY);
		return new BaseManager(RuntimeEnvironment.getApplication()) {
			@Override
			public EServerNetwork getEServerNetwork() {
				return network;
			}
		};
	}

	@Test
	public void analyticReadsCommandBodyResultAndCause() {
		// A null answer is enough here, since analytic is fed its replies directly and the network
		// is never called.
		BaseManager m = manager(null);
		m.analytic(reply("OAViewDocResp", "<result>1</result><cause></cause><title>T</title>"));
		assertTrue(m.mResult);
		assertEquals("OAViewDocResp", m.mRespCmd);
		assertTrue(m.mRespBody.contains("<title>T</title>") && !m.mRespBody.contains("<command>"));

		// A second reply on the same manager overwrites the first one's fields: result 0 turns
		// mResult false, and the cause text comes back unchanged.
		m.analytic(reply("OACRMBizDelResp", "<result>0</result><cause>E12:name exists</cause><type>3</type>"));
		assertFalse(m.mResult);
		assertEquals("0", m.getResult());
		assertEquals("E12:name exists", m.getCause());

		// STATE is set to -1 first, so the 2004 asserted below can only come from analytic(null).
		Constants.STATE = -1;
		m.analytic(null);
		assertFalse(m.mResult);
		assertNull(m.getResult());
		assertEquals(2004, Constants.STATE);
	}

	@Test
	public void validAndWaitRespStrKeepsOnlyTheAwaitedReply() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, ESCommandReq.XNUCValidateActionReq);
		String other = reply("XNMTNewPreResp", "<result>1</result>");
		// The reply names another command than the awaited XNUCValidateActionResp, so null comes
		// back even though its result is 1.
		assertNull(manager(other).validAndWaitRespStr(params, ESCommandResp.XNUCValidateActionResp));

		String awaited = reply("XNUCValidateActionResp", "<result>11</result>");
		assertEquals(awaited, manager(awaited).validAndWaitRespStr(params, ESCommandResp.XNUCValidateActionResp));
	}
}
