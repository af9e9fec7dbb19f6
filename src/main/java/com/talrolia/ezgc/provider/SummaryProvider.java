/*
 * Turns the XML child of a summary IQ into a SummaryInfoIQ holding one MessageCount per
 * <message_count> element. parseIQ walks pull-parser events from the current position: each
 * <message_count> start tag contributes its username and date attributes and its text, and the
 * </summary> end tag stores the list and ends the loop. Any exception is printed and null is
 * returned instead of a partial result.
 */
package com.talrolia.ezgc.provider;

import com.talrolia.ezgc.model.SummaryInfoIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * IQ数据提供者，解析服务器端返回的消息数量汇总IQ数据包
 * 
 */
public class SummaryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        try {
            SummaryInfoIQ summaryInfoIQ = new SummaryInfoIQ();
            int eventType = parser.getEventType();
            String username = null;
            String messageCount = null;
            String lat_date = null;
            // Stays empty, and is still set on the result, when <summary> has no <message_count>
            // children.
            List<SummaryInfoIQ.MessageCount> curMsgCountList = new ArrayList<SummaryInfoIQ.MessageCount>();
            SummaryInfoIQ.MessageCount cur_msgCnt = null;
            boolean done = false;
            while (!done) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if ("message_count".equals(tag)) {
                        username = parser.getAttributeValue(null, "username");
                        lat_date = parser.getAttributeValue(null, "date");
                        // nextText() leaves the parser on </message_count>, so the loop's next()
                        // moves past this element; e.g. <message_count username="a"
                        // date="d">5</message_count> yields MessageCount("a", "d", "5").
                        messageCount = parser.nextText();
                        cur_msgCnt = new SummaryInfoIQ.MessageCount(username, lat_date,
                                messageCount);
                        curMsgCountList.add(cur_msgCnt);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if ("summary".equals(tag)) {
                        done = true;
                        summaryInfoIQ.setMsgCountList(curMsgCountList);
                    }
                    break;
                default:
                    break;
                }
                // Stops without advancing so the parser is left on </summary>, the end of the IQ
                // child element.
                if (!done)
                    eventType = parser.next();
            }
            return summaryInfoIQ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
