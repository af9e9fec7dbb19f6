/*
 * Collects message-history entries from an IQ into a MessageInfoIQ, one MsgHistory per message
 * element, and returns when a messages or last_message element closes, tagging the result type 2
 * or 1 respectively; any exception is printed and yields null.
 */
package com.talrolia.ezgc.provider;

import android.util.Log;

import com.talrolia.ezgc.model.MessageInfoIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RecordMsgProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			Log.d("RecordMsgProvider", "RecordMsgProvider  parseIQ");
			
			MessageInfoIQ messageInfoIQ = new MessageInfoIQ();
		
			int eventType = parser.getEventType();
			List<MessageInfoIQ.MsgHistory>msgHistoryList = new ArrayList<MessageInfoIQ.MsgHistory>();
			boolean done = false;
			while (!done) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					if ("message".equals(startTag)) {
						String time = parser.getAttributeValue(null, "time");
						String fromUser = parser.getAttributeValue(null, "from");
						String toUser = parser.getAttributeValue(null, "to");
						// The attributes are read before nextText, which takes the element's text
						// as the content and leaves the parser on its end tag.
						String content = parser.nextText();
						MessageInfoIQ.MsgHistory msgHistory = new MessageInfoIQ.MsgHistory(time, fromUser, toUser, content);
						msgHistoryList.add(msgHistory);
					}
					break;

				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					if ("messages".equals(endTag)) {
						messageInfoIQ.setMsgType(2);
						messageInfoIQ.setMsgHistoryList(msgHistoryList);
						return messageInfoIQ;
					}
					// Both end tags return the same list; only the type number tells a full
					// history (2) from a last-message reply (1).
					if ("last_message".equals(endTag)) {
						messageInfoIQ.setMsgType(1);
						messageInfoIQ.setMsgHistoryList(msgHistoryList);
						return messageInfoIQ;
					}
					break;
				}
				eventType = parser.next();
			}
			return messageInfoIQ;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
