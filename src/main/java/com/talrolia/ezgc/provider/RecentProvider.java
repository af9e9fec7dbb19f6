/*
 * Turns a recent-contacts IQ into a RecentInfoIQ: member elements are collected with their jid,
 * time and message attributes, and either a sync_time element returns early with type 101 and its
 * time, or the closing recent_list returns type 100 with the members; parser errors propagate to
 * the caller.
 */
package com.talrolia.ezgc.provider;

import com.talrolia.ezgc.model.RecentInfoIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RecentProvider implements IQProvider{
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		System.out.println("******parseIQ*****");
		RecentInfoIQ recentInfoIQ = new RecentInfoIQ();
		List<RecentInfoIQ.MemberInfo>lsMemberInfos = new ArrayList<RecentInfoIQ.MemberInfo>();
		int eventType = parser.getEventType();
		boolean done = false;
		while (!done) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String startTag = parser.getName();
				if ("member".equals(startTag)) {
					String jid = parser.getAttributeValue(null, "jid");
					String time = parser.getAttributeValue(null, "time");
					String message = parser.getAttributeValue(null, "message");
					
					RecentInfoIQ.MemberInfo memberInfo = new RecentInfoIQ.MemberInfo(jid,time,message);

					lsMemberInfos.add(memberInfo);
				}
				if ("sync_time".equals(startTag)) {
					// The sync time is read by position as the first attribute, and members
					// gathered before this tag are not attached to this result.
					String sync_time = parser.getAttributeValue(0);
					recentInfoIQ.setReType( 101);
					recentInfoIQ.setEndTime(sync_time);
					return recentInfoIQ;
				}
				break;

			case XmlPullParser.END_TAG:
				String endTag = parser.getName();
				if ("recent_list".equals(endTag)) {
					recentInfoIQ.setReType(100);
					recentInfoIQ.setMembers(lsMemberInfos);
					return recentInfoIQ;
				}
				break;
			}
			eventType = parser.next();
		}
		return recentInfoIQ;
	}
	
	

}
