/*
 * Holds one shop record as a mutable bean: identity, contact, area and superior, location, route,
 * visit and approval fields, plus lists of guides and samples. Callers fill it through setters and
 * may then call toXmlString, which reads the fields at that moment and writes a flat run of XML
 * elements with no root or declaration. Only part of the state is serialized: route, visit,
 * approval, shop code and the separate display names stay on the object. Of the text fields, the
 * shop name, address and remark pass through escapeXml before being written.
 */
package com.talrolia.fmcg.model;

import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

/**
 *  门店信息
 *
 *
 */
public class ShopInfo{
    /**
     * Starts at 0 and is only read back through getErrType; toXmlString does not emit it.
     */
    private int errType = 0;        //错误类型
    /**
     * Zero means no id has been set, and toXmlString then leaves out the cusId element entirely.
     */
    private long shopInfoId;        //
    private String shopName;            //门店名称
    private String telephoneNum;        //联系电话
    private String fax;                //传真
    private String shopAddress;        //门店地址
    private String addTime;            //添加时间
    private String modifyDate;        //
    private long companyId;            //门店所属公司
    private long cusVasId;
    private long clientId;            //联系人id
    private String linkManName;        //联系人姓名
    private String mobileNum;           //移动电话
    private String email;            //电子邮件
    private String shopCode;            //门店编号
    private String belongSuperior;    //上级客户
    private String belongSuperiorName;    //上级客户名称
    /**
     * Written unchanged as cusRegionId; the matching belongAreaName is never serialized.
     */
    private String belongArea;        //所属区域 ，值为regionId
    private String belongAreaName;    //所属区域名称
    private String shopType;            //门店类别
    private String shoplevel;        //门店等级
    private long belongPersonId;    //所属业务员id
    private String comment;            //备注
    private String focusOn;            //关注点
    private String photoPath;        //照片
    private String locateWay;        //定位方式
    /**
     * Latitude is emitted as the y element and longitude as the x element; both default to 0.0, so
     * an unset position is written as 0.0 rather than omitted.
     */
    private double latitude;            //纬度y
    private double longitude;            //经度x
    private long routeId;            //关联的线路id
    private String routeName;        //关联的线路名称
    private long employeeId;        //员工id
    private long cusUserId;            //客户id
    private long visitRocordId;    //拜访记录id
    private String linkManPosition;    //联系人职务
    private String visitStatus;        //访问状态
    private String visitTime;        //访问时间
    private String approveStatus;    //审批状态
    private String approveTime;    //审批时间
    private int recordSum;        //提交次数
    /**
     * Stored by reference: setSampleInfoList keeps the caller's list, so later edits to that list
     * change what toXmlString writes. Null and empty are treated alike, both giving a prosCount of
     * 0.
     */
    private List<SampleInfo> sampleInfoList;    //关联的样品
    /**
     * Same handling as the sample list: kept by reference, and null or empty gives a buysCount of
     * 0 with no buys wrapper.
     */
    private List<GuideInfo> guideInfoList;    //关联的导购员
    private String localPhotoPaths;//本地照片路径

    /**
     * 错误类型
     *
     * @return
     */
    public int getErrType() {
        return errType;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }

    public List<GuideInfo> getGuideInfoList() {
        return guideInfoList;
    }

    public void setGuideInfoList(List<GuideInfo> guideInfoList) {
        this.guideInfoList = guideInfoList;
    }

    public List<SampleInfo> getSampleInfoList() {
        return sampleInfoList;
    }

    public void setSampleInfoList(List<SampleInfo> sampleInfoList) {
        this.sampleInfoList = sampleInfoList;
    }

    public String getBelongAreaName() {
        return belongAreaName;
    }

    public void setBelongAreaName(String belongAreaName) {
        this.belongAreaName = belongAreaName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Declared after its accessors but an ordinary field; unlike comment, this is the note
     * toXmlString serializes, escaped, as the remark element.
     */
    private String remark;    //备注
    public ShopInfo() {
    }

    /**
     * Sets only name and address; every other field keeps its default (0, 0.0 or null), so
     * toXmlString on such an object writes 0 for companyId and employeeId, omits cusId and gives
     * buysCount and prosCount of 0.
     */
    public ShopInfo(String shopName, String address) {
        this.shopName = shopName;
        shopAddress = address;
    }

    //获取上级客户name
    public String getBelongSuperiorName() {
        return belongSuperiorName;
    }

    public void setBelongSuperiorName(String belongSuperiorName) {
        this.belongSuperiorName = belongSuperiorName;
    }

    //生成门店信息的xml片段，含导购员和样品
    @SuppressWarnings("boxing")
    public String toXmlString() {
        // Appends elements in a fixed order: ids, basic shop data, contact, ownership, location,
        // then the guide block and the sample block. Null strings become empty elements rather
        // than being skipped, and a clientId of 0 is also written as an empty element, so the same
        // element names appear whatever is set. 512 is only the builder's starting capacity; it
        // grows as needed.
        StringBuilder sb = new StringBuilder(512);
        // companyId and employeeId are written unconditionally, including a value of 0.
        sb.append("<companyId>").append(companyId).append("</companyId>");
        sb.append("<employeeId>").append(employeeId).append("</employeeId>");
        //基本信息
        if (shopInfoId != 0)
            sb.append("<cusId>").append(shopInfoId).append("</cusId>");        //shopInfoId不为0时才加这个id
        // Example: a shop name of A&B becomes <cusName>A&amp;B</cusName>, and a null name gives
        // <cusName></cusName>.
        sb.append("<cusName>").append((shopName == null) ? "" : escapeXml(shopName)).append("</cusName>");    //门店名称
        sb.append("<cusStoreType>").append((shopType == null) ? "" : shopType).append("</cusStoreType>");    //门店类别
        sb.append("<cusGrade>").append((shoplevel == null) ? "" : shoplevel).append("</cusGrade>");    //门店等级

        sb.append("<clientPosition>").append((linkManPosition == null) ? "" : linkManPosition).append("</clientPosition>");  //联系人职务
        sb.append("<cusAddress>").append(shopAddress == null ? "" : escapeXml(shopAddress)).append("</cusAddress>");        //门店地址

        //联系人信息
        sb.append("<clientId>").append(clientId == 0 ? "" : clientId).append("</clientId>");            //联系人id
        sb.append("<clientName>").append(linkManName == null ? "" : linkManName).append("</clientName>");    //联系人
        sb.append("<clientMobile>").append(mobileNum == null ? "" : mobileNum).append("</clientMobile>");    //联系人电话
        sb.append("<cusPhone>").append(telephoneNum == null ? "" : telephoneNum).append("</cusPhone>");        //固定电话

        sb.append("<clientEmail>").append(email == null ? "" : email).append("</clientEmail>");            //联系人邮箱
        sb.append("<cusFax>").append(fax == null ? "" : fax).append("</cusFax>");                    //传真

        //所属信息
        sb.append("<cusRegionId>").append((belongArea == null) ? "" : belongArea).append("</cusRegionId>");// 所属区域id
        // The remark field, not comment, is what goes out here, escaped like the name and address.
        sb.append("<remark>").append((remark == null) ? "" : escapeXml(remark)).append("</remark>");

        // Only the superior's code is sent; belongSuperiorName stays on the object.
        sb.append("<cusParent>").append((belongSuperior == null) ? "" : belongSuperior).append("</cusParent>");        //上级客户编号

        //其他信息
        sb.append("<photoPath>").append((photoPath == null) ? "" : photoPath).append("</photoPath>");    //照片路径
        sb.append("<gpsType>").append((locateWay == null) ? "" : locateWay).append("</gpsType>");                    //定位方式
        // Example: longitude 116.4 and latitude 39.9 give <x>116.4</x><y>39.9</y>; Java's double
        // formatting is used as is.
        sb.append("<x>").append(longitude).append("</x>");                        //x轴
        sb.append("<y>").append(latitude).append("</y>");                            //y轴

        // A null or empty list writes only <buysCount>0</buysCount>; otherwise the count equals
        // the list size, null entries included.
        if (guideInfoList != null && guideInfoList.size() > 0) {
            sb.append("<buysCount>").append(guideInfoList.size()).append("</buysCount>");
            sb.append("<buys>");
            for (int i = 0; i < guideInfoList.size(); i++) {
                // Tag names carry a 1-based index, so the first guide is wrapped in buy1 and the
                // third in buy3; a reader has to match on the numbered name.
                sb.append("<buy").append(i + 1).append(">");
                // Empty defaults let a null entry still produce a buyN element with empty name,
                // mobile and buyType, keeping the number of buyN elements equal to buysCount.
                String guideName = "";
                String guideMobile = "";
                String guideProdType = "";
                if (guideInfoList.get(i) != null) {
                    guideName = guideInfoList.get(i).getGuideName();        //获取导购
                    guideMobile = guideInfoList.get(i).getGuideMobile();    //获取导购手机
                    guideProdType = guideInfoList.get(i).getGuideProdType();    //产品类型
                }
                // Any value that StringUtil.isEmpty reports as empty is written as empty text
                // between the tags.
                sb.append("<name>").append((StringUtil.isEmpty(guideName)) ? "" : guideName).append("</name>");
                sb.append("<mobile>").append((StringUtil.isEmpty(guideMobile)) ? "" : guideMobile).append("</mobile>");
                sb.append("<buyType>").append((StringUtil.isEmpty(guideProdType)) ? "" : guideProdType).append("</buyType>");
                sb.append("</buy").append(i + 1).append(">");
            }
            sb.append("</buys>");
        } else {
            sb.append("<buysCount>").append(0).append("</buysCount>");
        }

        // Mirrors the guide block with prosCount, pros and numbered proN elements holding proType,
        // myCount and jCount; for example two samples give prosCount 2 followed by pro1 and pro2.
        if (sampleInfoList != null && sampleInfoList.size() > 0) {
            sb.append("<prosCount>").append(sampleInfoList.size()).append("</prosCount>");
            sb.append("<pros>");
            for (int i = 0; i < sampleInfoList.size(); i++) {
                String sampleProdType = "";
                String sampleMycompsum = "";
                String sampleOthercompsum = "";
                // A null entry leaves all three values empty, so every index still yields a proN
                // element.
                if (sampleInfoList.get(i) != null) {
                    sampleProdType = sampleInfoList.get(i).getSampleProdType();            //样品类型
                    sampleMycompsum = sampleInfoList.get(i).getSampleMycompsum();
                    sampleOthercompsum = sampleInfoList.get(i).getSampleOthercompsum();
                }
                sb.append("<pro").append(i + 1).append(">");
                sb.append("<proType>").append((StringUtil.isEmpty(sampleProdType)) ? "" : sampleProdType).append("</proType>");
                sb.append("<myCount>").append((StringUtil.isEmpty(sampleMycompsum)) ? "" : sampleMycompsum).append("</myCount>");
                sb.append("<jCount>").append((StringUtil.isEmpty(sampleOthercompsum)) ? "" : sampleOthercompsum).append("</jCount>");
                sb.append("</pro").append(i + 1).append(">");
            }
            sb.append("</pros>");
        } else {
            sb.append("<prosCount>").append(0).append("</prosCount>");
        }
        // The result is a sequence of sibling elements, not a document; to parse it as XML it
        // needs an enclosing root element.
        return sb.toString();
    }

    /**
     * Replaces & first so the & inside the &lt; and &gt; produced afterwards is not escaped again;
     * for example a<b&c becomes a&lt;b&amp;c. Expects a non-null string, which toXmlString ensures
     * by checking for null before each call.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    //id
    public long getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(long shopInfoId) {
        this.shopInfoId = shopInfoId;
    }

    //门店名称
    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    //门店固话
    public String getTelephoneNum() {
        return telephoneNum;
    }

    public void setTelephoneNum(String telephoneNum) {
        this.telephoneNum = telephoneNum;
    }

    //传真
    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    //门店地址
    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    //添加时间
    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Like addTime, only stored and returned; toXmlString ignores it.
     */
    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    //所属公司
    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getCusVasId() {
        return cusVasId;
    }

    public void setCusVasId(long cusVasId) {
        this.cusVasId = cusVasId;
    }

    //联系人id
    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    //联系人姓名
    public String getLinkManName() {
        return linkManName;
    }

    public void setLinkManName(String linkManName) {
        this.linkManName = linkManName;
    }

    //联系人移动电话
    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    //电邮
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    //门店编号
    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    //上级客户
    public String getBelongSuperior() {
        return belongSuperior;
    }

    public void setBelongSuperior(String belongSuperior) {
        this.belongSuperior = belongSuperior;
    }

    //所属的业务区域id
    public String getBelongArea() {
        return belongArea;
    }

    public void setBelongArea(String belongArea) {
        this.belongArea = belongArea;
    }

    //门店类型
    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    //门店等级
    public String getShoplevel() {
        return shoplevel;
    }

    public void setShoplevel(String shoplevel) {
        this.shoplevel = shoplevel;
    }

    //所属业务员id
    public long getBelongPersonId() {
        return belongPersonId;
    }

    public void setBelongPersonId(long belongPersonId) {
        this.belongPersonId = belongPersonId;
    }

    //备注
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    //关注点
    public String getFocusOn() {
        return focusOn;
    }

    public void setFocusOn(String focusOn) {
        this.focusOn = focusOn;
    }

    //门店照片地址
    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    //定位方式
    public String getLocateWay() {
        return locateWay;
    }

    public void setLocateWay(String locateWay) {
        this.locateWay = locateWay;
    }

    //纬度
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    //经度
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    //门店所属线路
    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    //门店所属线路名称
    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    //联系人职务
    public String getLinkManPosition() {
        return linkManPosition;
    }

    public void setLinkManPosition(String linkManPosition) {
        this.linkManPosition = linkManPosition;
    }

    //拜访状态
    public String getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(String visitStatus) {
        this.visitStatus = visitStatus;
    }

    //拜访时间
    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    //审核状态
    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    //审核时间
    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    /**
     * A plain value with no bounds or increment logic here; callers set it directly.
     */
    public int getRecordSum() {
        return recordSum;
    }

    public void setRecordSum(int recordSum) {
        this.recordSum = recordSum;
    }

    public long getCusUserId() {
        return cusUserId;
    }

    public void setCusUserId(long cusUserId) {
        this.cusUserId = cusUserId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getVisitRocordId() {
        return visitRocordId;
    }

    public void setVisitRocordId(long visitRocordId) {
        this.visitRocordId = visitRocordId;
    }

    public String getLocalPhotoPaths() {
        return localPhotoPaths;
    }

    /**
     * The string is stored as given without being split, and toXmlString does not use it.
     */
    public void setLocalPhotoPaths(String pathStr) {
        this.localPhotoPaths = pathStr;

    }
}
