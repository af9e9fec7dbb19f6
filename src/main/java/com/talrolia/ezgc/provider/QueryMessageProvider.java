/*
 * Smack IQ provider whose parseIQ returns null and reads nothing from the parser.
 */
package com.talrolia.ezgc.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryMessageProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return null;
	}

}
