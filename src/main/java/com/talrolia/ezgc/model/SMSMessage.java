/*
 * Builds a Smack chat message that carries an SMS request. The constructor stores the customer
 * flag, sender, recipient and content, then sets a fixed subject marker, an XML body built from
 * those fields, the sender as the from address and the normal message type.
 */
package com.talrolia.ezgc.model;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class SMSMessage extends Message {

	public static final String SMS_SUBJECT = "<properties sms=\"true\"/>";
	private boolean isToCustomer;
	private String sender;
	private String recipient;
	private String content;

	public SMSMessage(boolean isToCustomer, String sender, String recipient,
			String content) {
		super();
		this.isToCustomer = isToCustomer;
		this.sender = sender;
		this.recipient = recipient;
		this.content = content;
		this.setSubject(SMS_SUBJECT);
		// createBody reads the fields, so it must run after they are assigned.
		this.setBody(createBody());
		this.setFrom(sender);
		this.setType(Message.Type.normal);
	}

	private String createBody() {
		StringBuffer buffer = new StringBuffer();
		// The result is an sms element holding customer, sender, recipient and content in that
		// order. The boolean is appended as true or false, and the three strings are escaped with
		// escapeForXML.
		buffer.append(createTag("sms"));
		buffer.append(createTag("customer")).append(isToCustomer)
				.append(createTag("/customer"));
		buffer.append(createTag("sender"))
				.append(StringUtils.escapeForXML(sender))
				.append(createTag("/sender"));
		buffer.append(createTag("recipient"))
				.append(StringUtils.escapeForXML(recipient))
				.append(createTag("/recipient"));
		buffer.append(createTag("content"))
				.append(StringUtils.escapeForXML(content))
				.append(createTag("/content"));
		buffer.append(createTag("/sms"));
		return buffer.toString();
	}

	private String createTag(String tagName) {
		return "<" + tagName + ">";
	}
}
