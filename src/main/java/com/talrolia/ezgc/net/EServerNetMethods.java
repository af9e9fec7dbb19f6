/*
 * Builds the XML request text sent for each command: createDataBag reads the command from the
 * parameter map, gets a user header from userMessage and a body from one builder chosen per
 * command, and wraps both in a message element. Body builders remove the command entry from the
 * caller's map and write every remaining entry as an element named by its key, in the map's own
 * iteration order. A few typed values (Visit, ShopInfo, WorkReport, address and sound lists) are
 * written by their own XML methods or special layouts instead. Text values go through escapeXml,
 * while header values are written as given.
 */
package com.talrolia.ezgc.net;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.AddressInfo;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ShopInfo;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class EServerNetMethods {

    /**
     * Written after almost every element, so each element of the request starts on its own line.
     */
    public static final String LINE_SIGN = "\n";

    /**
     * START and END wrap every request body, so the body always sits inside a single body element.
     */
    public static final String START = "<body>";
    public static final String END = "</body>";

    public static int startIndex = 0;
    public static int endIndex = 0;


    public static String createDataBag(Map<String, Object> map) {
        StringBuffer dataBag = new StringBuffer();
        // Must be read here, before any body builder removes this entry from the map. If the entry
        // is missing, reqCmd is null and the switch in userMessage throws a NullPointerException
        // before any body is built.
        EServerNetStatic.ESCommandReq reqCmd = (EServerNetStatic.ESCommandReq) map.get(Constants.cmdId);

        // The company number goes into the mobilePhone parameter, so it becomes the mobilecode
        // element of the header.
        String bagHead = userMessage(Constants.COMPANY_NUMBER,
                reqCmd);
        String bagBody = "";
        switch (reqCmd) {

            // Falls through, so adding and editing a plan produce the same body.
            case OACRMPlanAddReq:

            case OACRMPlanEditReq:
                bagBody = dealVisitAddPlanReq(map);
                break;

            case OACRMRecordAddReq:
                bagBody = dealVisitAddRecordReq(map);
                break;
            case PhoneVersionReq:
                // The only body that ignores the map, so for this command the command entry stays
                // in the caller's map.
                bagBody = vasGetPhoneServiceSend();
                break;
            case CRMcustemSaveReq:
                bagBody = dealAddCustomerReq(map);
                break;
            // Every case listed here ends in packageParams, the same as the default branch, so
            // removing one of these cases leaves its output unchanged.
            case OACRMBizQueryReq: // 查询机会
            case OaInsPermissionReq:
            case OACRMPlanQueryReq: // 查询拜访计划
            case OACRMRecordQueryReq: // 查询拜访记录
            case OACRMPlanViewReq: // 预览拜访计划
            case OACRMRecordViewReq: // 预览拜访记录
            case OACRMBizViewReq: // 预览销售机会
            case OACRMBizSelectListReq: // 获取输单理由，丢单理由，竞争对手等
            case OACRMLinkmanQueryReq:// 获取联系人等
            case OACRMBizAdd:
            case OACRMEnterpriseSelect:
            case OACRMPlanBizQueryReq: // 查询商机名称
            case OAAddGPSReq:
            case XNQueryEmployeePwdReq:
            case OACRMBizAddReq:
            case OACustomerSynchronizedReq:
            case OATryUseReq:
            case OALoginRecordReq:
            case OAIntegralQueryNewReq:
            case GPSreportCommentAddReq:
            case OAQueryCommentReq:
                bagBody = packageParams(map);
                break;
            case OAOperateWorkReportReq:
                bagBody = dealOperateWorkReportReq(map);
                break;
            case OAAddCommentReq:
                bagBody = noticeAddFeedbackReq(map);
                break;
            case OAEmideaCustomerSaveReq:
            case OAEmideaCustomerCheckinReq:
                bagBody = dealShopInfoReq(map);
                break;
            case OACRMRecordEditReq:
                bagBody = dealVisitEditRecordReq(map);
                break;
            default:

                bagBody = packageParams(map);
                break;
        }

        // The header comes before the body. The closing message tag gets no trailing line break,
        // unlike the elements inside it.
        dataBag.append("<message>");
        dataBag.append(LINE_SIGN);

        dataBag.append(bagHead);

        dataBag.append(bagBody);

        dataBag.append("</message>");

        return dataBag.toString();
    }


    /***
     * 拜访计划信息添加封装。封装成通信中心要求的xml格式。
     *
     * @param map
     * @return String
     */
    private static String dealVisitAddPlanReq(Map<String, Object> map) {

        // The Visit value is written by getVisitPlanXml with no element named after its key. All
        // other entries become simple key elements. Example: {"planId": 7} yields
        // "<planId>7</planId>" followed by a line break.
        StringBuffer buffer = new StringBuffer();
        buffer.append(START);
        buffer.append(LINE_SIGN);

        // The map belongs to the caller and is changed here. Without this removal, the command
        // would also be written as a body element.
        map.remove(Constants.cmdId);
        Visit report;
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            if (entry.getValue() instanceof Visit) {

                report = (Visit) entry.getValue();
                buffer.append(report.getVisitPlanXml());
                buffer.append(LINE_SIGN);
            } else {

                buffer.append("<" + entry.getKey() + ">");
                buffer.append(escapeXml(entry.getValue()));
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);
            }
        }

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();
    }

    /***
     *
     * 易快报监控新建客户 封装成通信中心要求的xml格式。
     *
     * @param map
     * @return String
     */
    private static String dealShopInfoReq(Map<String, Object> map) {

        // Same layout as the visit builders, but a ShopInfo value is written through its
        // toXmlString method.
        StringBuilder buffer = new StringBuilder();
        buffer.append(START);
        buffer.append(LINE_SIGN);
        map.remove(Constants.cmdId);
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            if (entry.getValue() instanceof ShopInfo) {

                buffer.append(((ShopInfo) entry.getValue()).toXmlString());
                buffer.append(LINE_SIGN);
            } else {

                buffer.append("<" + entry.getKey() + ">");
                buffer.append(escapeXml(entry.getValue()));
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);
            }
        }

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();
    }

    /***
     * 拜访记录信息添加封装。封装成通信中心要求的xml格式。
     *
     * @param map
     * @return String
     */
    private static String dealVisitAddRecordReq(Map<String, Object> map) {

        // Differs from dealVisitAddPlanReq only in writing the Visit through getVisitRecordXml.
        StringBuffer buffer = new StringBuffer();
        buffer.append(START);
        buffer.append(LINE_SIGN);

        map.remove(Constants.cmdId);
        Visit report;
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            if (entry.getValue() instanceof Visit) {

                report = (Visit) entry.getValue();
                buffer.append(report.getVisitRecordXml());
                buffer.append(LINE_SIGN);
            } else {

                buffer.append("<" + entry.getKey() + ">");
                buffer.append(escapeXml(entry.getValue()));
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);
            }
        }

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();

    }

    /***
     * 拜访记录信息编辑封装。封装成通信中心要求的xml格式。
     *
     * @param map
     * @return String
     */
    private static String dealVisitEditRecordReq(Map<String, Object> map) {

        // Writes the Visit through getEditVisitRecordXml, so an edited record can have a layout
        // different from an added one.
        StringBuffer buffer = new StringBuffer();
        buffer.append(START);
        buffer.append(LINE_SIGN);

        map.remove(Constants.cmdId);
        Visit report;
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            if (entry.getValue() instanceof Visit) {

                report = (Visit) entry.getValue();
                buffer.append(report.getEditVisitRecordXml());
                buffer.append(LINE_SIGN);
            } else {

                buffer.append("<" + entry.getKey() + ">");
                buffer.append(escapeXml(entry.getValue()));
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);
            }
        }

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();
    }

    // 写日报 周报 封装报文
    private static String dealOperateWorkReportReq(Map<String, Object> map) {

        // A WorkReport value is written by its toXML method, and every other entry becomes a key
        // element.
        StringBuffer buffer = new StringBuffer();
        buffer.append(START);
        buffer.append(LINE_SIGN);

        map.remove(Constants.cmdId);
        WorkReport info;
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            if (entry.getValue() instanceof WorkReport) {

                info = (WorkReport) entry.getValue();
                buffer.append(info.toXML());
                buffer.append(LINE_SIGN);
            } else {

                buffer.append("<" + entry.getKey() + ">");
                buffer.append(escapeXml(entry.getValue()));
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);
            }
        }

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();

    }

    /**
     * 1024 is only the starting capacity, and the builder grows if the body is longer. The command
     * entry is removed only from this top-level map, not from nested maps.
     */
    private static String packageParams(Map<String, Object> map) {
        StringBuilder buffer = new StringBuilder(1024);
        buffer.append(START);
        buffer.append(LINE_SIGN);

        map.remove(Constants.cmdId);
        packageParams(buffer, map);

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();
    }

    /**
     * Recurses into nested maps, so a nested structure becomes nested elements. Example: {"a":
     * {"b": 1}} yields "<a><b>1</b>\n</a>\n", with no line break after the opening tag. Nested
     * maps must have String keys, because the cast is unchecked.
     */
    private static void packageParams(StringBuilder buffer, Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // A null value is not a Map, so it falls to the plain branch and escapeXml writes it
            // as the text "null".
            if (entry.getValue() instanceof Map) { // map
                buffer.append("<" + entry.getKey() + ">");
                packageParams(buffer, (Map<String, Object>) entry.getValue());
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);
            } else { // common

                buffer.append("<" + entry.getKey() + ">");
                buffer.append(escapeXml(entry.getValue()));
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);
            }
        }
    }

    /***
     * 请求包的登录信息和相关标识。封装成通信中心要求的xml格式。
     *
     * @param mobilePhone 手机号码
     * @param cmdReq
     * @return String
     */
    public static String userMessage(String mobilePhone, EServerNetStatic.ESCommandReq cmdReq) {

        StringBuffer buffer = new StringBuffer();

        String type = EServerNetStatic.type;
        String business;

        // A new Random is made on every call, so serialid is an arbitrary int that can be negative
        // and is not guaranteed to be unique across requests.
        Random rand = new Random();

        // Picks the business and type header values for each command. Commands without their own
        // case keep EServerNetStatic.type and EServerNetStatic.business.
        switch (cmdReq) {

            case XNMTNewPreReq:
            case XNSendSmsReq:
            case XNMTNewPreMember1Req:
            case XNMTStartPreMeetingReq:

                business = "XNMT";
                // For these four commands mobilecode becomes the passed number, a dash, then
                // Constants.USER_NAME_VALUE.
                mobilePhone = mobilePhone + "-" + Constants.USER_NAME_VALUE;
                type = "consoleandroid";
                break;

            case XNEmployeeCallOutReq:

                // Unlike the case above, mobilecode stays unchanged here and only business and
                // type change.
                business = "XNMT";
                type = "ezgdialandroid";
                break;

            case VasGetServiceReq:

                // Only the business value changes here; type keeps its default.
                business = "public";
                break;

            case WFDayOffApplyReq:
                type = "ezgapplemeet";
                business = EServerNetStatic.business;
                break;
            case WFQueryPreActivityReq:
            case WFNextStepsReq:
            case WFAskApplyReq:
            case WFDoAskReq:
            case WFCommonHRReq:
                //写死SilkTalk
                type = "SilkTalk";
                business = EServerNetStatic.business;
                break;
            case OAstepReturnReq:

                type = "web";
                business = EServerNetStatic.business;
                break;
            default:

                business = EServerNetStatic.business;
                break;
        }

        buffer.append("<user>");
        buffer.append(LINE_SIGN);

        buffer.append("<serialid>");
        buffer.append(rand.nextInt());
        buffer.append("</serialid>");
        buffer.append(LINE_SIGN);
        buffer.append("<mobilecode>");
        buffer.append(mobilePhone);
        buffer.append("</mobilecode>");
        buffer.append(LINE_SIGN);

        buffer.append("<type>");
        buffer.append(type);
        buffer.append("</type>");
        buffer.append(LINE_SIGN);

        buffer.append("<command>");
        buffer.append(cmdReq.toString());
        buffer.append("</command>");
        buffer.append(LINE_SIGN);

        buffer.append("<business>");
        buffer.append(business);
        buffer.append("</business>");
        buffer.append(LINE_SIGN);

        // Only these two commands add a version element to the header. It uses the same literal as
        // product_version in vasGetPhoneServiceSend.
        switch (cmdReq) {

            case OACRMBizViewReq:
            case OACRMBizAddReq:

                buffer.append("<version>");
                buffer.append("5.2.7");
                buffer.append("</version>");
                buffer.append(LINE_SIGN);
                break;
            default:
                break;
        }
        buffer.append("</user>");
        buffer.append(LINE_SIGN);

        return buffer.toString();
    }

    public static String vasGetPhoneServiceSend() {

        // A fixed body: every element value is a literal, so each call returns the same text.
        StringBuffer buffer = new StringBuffer();

        buffer.append(START);
        buffer.append(LINE_SIGN);

        buffer.append("<product_name>");
        buffer.append("ezg");
        buffer.append("</product_name>");
        buffer.append(LINE_SIGN);

        buffer.append("<phone_type>");
        buffer.append("android");
        buffer.append("</phone_type>");
        buffer.append(LINE_SIGN);

        buffer.append("<product_version>");
        buffer.append("5.2.7");
        buffer.append("</product_version>");
        buffer.append(LINE_SIGN);

        // The element name is part of the request format and is written exactly as spelled here.
        buffer.append("<update_tiems>");
        buffer.append("0");
        buffer.append("</update_tiems>");
        buffer.append(LINE_SIGN);

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();
    }

    /***
     * 通知新建商务动态。封装成通信中心要求的xml格式。
     *
     * @param map
     * @return String
     */
    private static String noticeAddFeedbackReq(Map<String, Object> map) {

        // A Visit value is written through getVisitRecordXml, the same as in
        // dealVisitAddRecordReq. The keys "img" and "sound" become attachment elements, and every
        // other entry becomes a key element.
        StringBuffer buffer = new StringBuffer();
        buffer.append(START);
        buffer.append(LINE_SIGN);

        map.remove(Constants.cmdId);
        Visit report;
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            if (entry.getValue() instanceof Visit) {

                report = (Visit) entry.getValue();
                buffer.append(report.getVisitRecordXml());
                buffer.append(LINE_SIGN);
            } else {
                // An "img" value becomes a single attachment named img, with the escaped value as
                // its path, a fixed size of 100 and type 3.
                if ("img".equals(entry.getKey())) {
                    buffer.append("< file>");
                    buffer.append("<attName>");
                    buffer.append("img");
                    buffer.append("</attName>");
                    buffer.append(LINE_SIGN);
                    buffer.append("<attPath>");
                    buffer.append(escapeXml(entry.getValue()));
                    buffer.append("</attPath>");
                    buffer.append(LINE_SIGN);
                    buffer.append("<attSize>");
                    buffer.append("100");
                    buffer.append("</attSize>");
                    buffer.append(LINE_SIGN);
                    buffer.append("<attType>");
                    buffer.append("3");
                    buffer.append("</attType>");
                    buffer.append("< /file>");
                    buffer.append(LINE_SIGN);
                } else if ("sound".equals(entry.getKey())) {
                    // The "sound" value must be a List of SpeechReport; any other type throws a
                    // ClassCastException here.
                    List<SpeechReport> list = (List<SpeechReport>) entry.getValue();
                    // Each recording becomes one attachment named by its position, so three
                    // recordings become sound0, sound1 and sound2. Each has type 2, and its
                    // duration goes in attSize.
                    for (int i = 0; i < list.size(); i++) {
                        buffer.append("< file>");
                        buffer.append("<attName>");
                        buffer.append("sound" + i);
                        buffer.append("</attName>");
                        buffer.append(LINE_SIGN);
                        buffer.append("<attPath>");
                        buffer.append(escapeXml(list.get(i).getPath()));
                        buffer.append("</attPath>");
                        buffer.append(LINE_SIGN);
                        buffer.append("<attSize>");
                        buffer.append(list.get(i).getDuringTime());
                        buffer.append("</attSize>");
                        buffer.append(LINE_SIGN);
                        buffer.append("<attType>");
                        buffer.append("2");
                        buffer.append("</attType>");
                        buffer.append("< /file>");
                        buffer.append(LINE_SIGN);
                    }
                } else {
                    buffer.append("<" + entry.getKey() + ">");
                    buffer.append(escapeXml(entry.getValue()));
                    buffer.append("</" + entry.getKey() + ">");
                    buffer.append(LINE_SIGN);
                }
            }
        }

        buffer.append(END);
        buffer.append(LINE_SIGN);

        return buffer.toString();
    }

    /***
     * 新建客户信息。封装成通信中心要求的xml格式。
     *
     * @param map
     * @return String
     */
    private static String dealAddCustomerReq(Map<String, Object> map) {

        // The "addresses" key becomes an items block, and every other key becomes a plain element.
        StringBuffer buffer = new StringBuffer();
        buffer.append(START);
        buffer.append(LINE_SIGN);

        map.remove(Constants.cmdId);
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            // The value must be a List of AddressInfo. A null or empty list writes nothing at all
            // for this key, not even an empty items element.
            if ("addresses".equals(entry.getKey())) {
                List<AddressInfo> list = (List<AddressInfo>) entry.getValue();
                if (list != null && list.size() > 0) {
                    buffer.append("<items>");
                    buffer.append(LINE_SIGN);

                    // itemCount gives how many numbered item elements follow. Example: two
                    // addresses give itemCount 2, then item0 and item1.
                    buffer.append("<itemCount>");
                    buffer.append(list.size());
                    buffer.append("</itemCount>");
                    buffer.append(LINE_SIGN);

                    for (int i = 0; i < list.size(); i++) {
                        AddressInfo info = list.get(i);
                        buffer.append("<item" + i + ">");
                        buffer.append("<locId>");
                        // When StringUtil.isNotEmpty rejects the id, the locId element is still
                        // written but stays empty.
                        if (StringUtil.isNotEmpty(info.getLocId()))
                            buffer.append(escapeXml(info.getLocId()));
                        buffer.append("</locId>");
                        buffer.append("<cusAddress>");
                        buffer.append(escapeXml(info.getAddress()));
                        buffer.append("</cusAddress>");
                        // The latitude goes in x and the longitude in y. The getter results are
                        // appended as they are, without escaping.
                        buffer.append("<x>");
                        buffer.append(info.getLat());
                        buffer.append("</x>");
                        buffer.append("<y>");
                        buffer.append(info.getLon());
                        buffer.append("</y>");
                        buffer.append("</item" + i + ">");
                        buffer.append(LINE_SIGN);
                    }
                    buffer.append("</items>");
                    buffer.append(LINE_SIGN);

                }


            } else {

                buffer.append("<" + entry.getKey() + ">");
                buffer.append(escapeXml(entry.getValue()));
                buffer.append("</" + entry.getKey() + ">");
                buffer.append(LINE_SIGN);

            }
        }

        buffer.append(END);
        buffer.append(LINE_SIGN);
        return buffer.toString();
    }

    /**
     * Escapes only the characters that would break element text: &, < and >. Quotes pass through
     * because values never go into attributes. The scan is one character at a time, so an "&"
     * already added is never escaped again: "a<b&c" becomes "a&lt;b&amp;c". A null value becomes
     * the text "null" through String.valueOf.
     */
    public static String escapeXml(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }


}
