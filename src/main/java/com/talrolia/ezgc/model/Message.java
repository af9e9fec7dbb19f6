/*
 * Represents one chat item (single chat, group chat, SMS or system), identified by a type byte
 * that the is* predicates sort into direction, send or receive, and content kind, text, picture or
 * sound. The three short constructors stamp chatday, senttime and millisecond from DateUtil at
 * creation, while the nine-argument one takes all of them from the caller. Beyond stored data it
 * holds transient send state: the Bitmap or File to upload, upload percent, playing flag and a
 * send status that starts as not sent. Picture and sound URLs pass through LookUpAddress on every
 * read.
 */
package com.talrolia.ezgc.model;

import android.graphics.Bitmap;

import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.LookUpAddress;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;

/**
 * <p>消息实体.
 */
public class Message {

    /**
     * Codes 0x01, 0x03, 0x06, 0x08 and 0x0A count as sent and 0x02, 0x04, 0x07, 0x09 and 0x0B as
     * received; 0x05 is in neither group.
     */
    public static final byte MSG_TYPE_RECIEVE = 0x02; // 单聊-接收的文本消息
    public static final byte MSG_TYPE_SEND = 0x01; // 单聊-发送的文本消息
    public static final byte MSG_TYPE_PHOTO_AND_TEXT_RECEIVE = 0x09; // 单聊-接收的图文并茂
    public static final byte MSG_TYPE_PHOTO_AND_TEXT_SEND = 0x08; // 单聊-发送的图文并茂
    public static final byte MSG_TYPE_SOUND_RECEIVE = 0x0B; // 单聊-接收的语音
    public static final byte MSG_TYPE_SOUND_SEND = 0x0A; // 单聊-发送的语音
    public static final byte MSG_TYPE_GROUP_SEND = 0x03; // 群聊-发送的文本消息
    public static final byte MSG_TYPE_GROUP_RECIEVE = 0x04; // 群聊-接收的文本消息
    public static final byte MSG_TYPE_SYSTEM = 0x05; // 系统消息
    public static final byte MSG_TYPE_SMS_SEND = 0x06; // 短信-发送的文本消息
    public static final byte MSG_TYPE_SMS_RECEIVE = 0X07; // 短信-接收的文本消息

    /**
     * Status codes for the status field, read and written through getMsgStatus and setMsgStatus;
     * they don't overlap the type codes above, which stop at 0x0B.
     */
    public static final byte STATUS_NOT_SENDED = 0x11; // 未发送
    public static final byte STATUS_READY_TO_SEND = 0x12; // 准备发送
    public static final byte STATUS_SENDING = 0x13; // 正在发送
    public static final byte STATUS_SEND_SUCCESS = 0x14; // 发送成功
    public static final byte STATUS_SEND_FAILED = 0x15; // 发送失败

    private long id; //sqlite中的主键id

    /* 发送方 */
    private String from;
    /* 接收方 */
    private String to;

    /* 聊天日期 */
    private String chatday;
    /* 发送时间 */
    private String senttime;
    /* 时间戳 */
    private long millisecond;
    /* 类型 */
    private byte type;
    /* 内容 */
    private String content;
    /* 音频url */
    private String soundURL;
    /* 图片url */
    private String pictureURL;
    /* 音频时长,秒 */
    private int soundLength;
    private int convertStatus;
    // 文件名
    private String fileName;

    /* 显示用的 */
    private String name;
    private String fromUrl;
    /**
     * Transient UI and upload flags; no constructor sets them, so each starts at the value given
     * here, with isSuccess the only one starting true.
     */
    private boolean isImgSendSuccess = false;
    private boolean isImgSended = false;
    private boolean isSoundSended = false;
    private boolean isSuccess = true;
    private boolean isPlaying = false;

    /* 发送状态 */
    private byte status = Message.STATUS_NOT_SENDED; // 默认消息未发送
    /**
     * Held only until sent; release() recycles this Bitmap.
     */
    private Bitmap imgToSend;
    private File soundToSend;
    private int imgUploadPercent;
    private boolean needShowImgUploadPercent = false;
    /* 短信发送报错原因信息 */
    private String smsErrorCause;

    /**
     * Stamps date, time and milliseconds from DateUtil at construction, so the message carries the
     * moment it was built, not the moment it was sent.
     */
    public Message(String from, String to, byte type, String content) {
        this.from = from;
        this.to = to;
        this.chatday = DateUtil.getDate();
        this.senttime = DateUtil.getTime();
        this.millisecond = DateUtil.getMillisecond();
        this.type = type;
        this.content = content;
    }

    /**
     * Same as the four-argument constructor but leaves content null; payload fields are filled
     * through setters.
     */
    public Message(String from, String to, byte type) {
        this.from = from;
        this.to = to;
        this.chatday = DateUtil.getDate();
        this.senttime = DateUtil.getTime();
        this.millisecond = DateUtil.getMillisecond();
        this.type = type;
    }

    /**
     * Stores the first argument as fromUrl, leaving from null; the clock fields are stamped as in
     * the other short constructors.
     */
    public Message(String fromUrl, String to, byte type, String content, String needLookUp) {
        this.fromUrl = fromUrl;
        this.to = to;
        this.chatday = DateUtil.getDate();
        this.senttime = DateUtil.getTime();
        this.millisecond = DateUtil.getMillisecond();
        this.type = type;
        this.content = content;
    }

    /**
     * Takes chatday, senttime and millisecond from the caller; no DateUtil call is made, so the
     * three time fields are only as consistent as the values passed in.
     */
    public Message(String from, String to, String chatday, String senttime,
            long millisecond, byte type, String content, String soundURL,
            int soundLength) {
        this.from = from;
        this.to = to;
        this.chatday = chatday;
        this.senttime = senttime;
        this.millisecond = millisecond;
        this.type = type;
        this.content = content;
        this.soundURL = soundURL;
        this.soundLength = soundLength;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True only for the two group text types, never for SMS or system messages.
     */
    public boolean isGroupMsg() {
        return type == Message.MSG_TYPE_GROUP_SEND
                || type == Message.MSG_TYPE_GROUP_RECIEVE;
    }

    public String getChatday() {
        return this.chatday;
    }

    public void setChatday(String chatday) {
        this.chatday = chatday;
    }

    public String getSenttime() {
        return this.senttime;
    }

    public void setSenttime(String senttime) {
        this.senttime = senttime;
    }

    public byte getType() {
        return this.type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return this.to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMillisecond() {
        return this.millisecond;
    }

    public void setMillisecond(long millisecond) {
        this.millisecond = millisecond;
    }

    public boolean isSMS() {
        return type == MSG_TYPE_SMS_SEND || type == MSG_TYPE_SMS_RECEIVE;
    }

    /**
     * True for the five send codes; a 0x05 system message returns false here and in isReceive.
     */
    public boolean isSend() {
        return type == MSG_TYPE_SEND || type == MSG_TYPE_GROUP_SEND || type == MSG_TYPE_SMS_SEND || type == MSG_TYPE_PHOTO_AND_TEXT_SEND
                || type == Message.MSG_TYPE_SOUND_SEND;
    }

    public boolean isReceive() {
        return type == MSG_TYPE_RECIEVE || type == MSG_TYPE_GROUP_RECIEVE || type == MSG_TYPE_SMS_RECEIVE || type == MSG_TYPE_PHOTO_AND_TEXT_RECEIVE
                || type == Message.MSG_TYPE_SOUND_RECEIVE;
    }

    public boolean isPictureMsg() {
        return type == MSG_TYPE_PHOTO_AND_TEXT_RECEIVE || type == MSG_TYPE_PHOTO_AND_TEXT_SEND;
    }

    public boolean isSoundMsg() {
        return type == Message.MSG_TYPE_SOUND_RECEIVE || type == Message.MSG_TYPE_SOUND_SEND;
    }

    /**
     * Covers the text types of single, group and SMS chat in both directions; picture, sound and
     * system types return false.
     */
    public boolean isTxtMsg() {
        return type == Message.MSG_TYPE_RECIEVE || type == Message.MSG_TYPE_GROUP_RECIEVE || type == Message.MSG_TYPE_SMS_RECEIVE || type == Message.MSG_TYPE_SEND
                || type == Message.MSG_TYPE_GROUP_SEND || type == Message.MSG_TYPE_SMS_SEND;
    }

    /**
     * A stored URL that StringUtil.isNotEmpty accepts is passed through
     * LookUpAddress.getNewFileUrl2Download on every call and that result is returned instead of
     * the stored string; any other value comes back as stored.
     */
    public String getSoundURL() {
        return StringUtil.isNotEmpty(soundURL) ? LookUpAddress.getNewFileUrl2Download(soundURL)
                : soundURL;
    }

    public void setSoundURL(String soundURL) {
        this.soundURL = soundURL;
    }

    public int getSoundLength() {
        return soundLength;
    }

    public void setSoundLength(int soundLength) {
        this.soundLength = soundLength;
    }

    public Bitmap getImgToSend() {
        return imgToSend;
    }

    public void setImgToSend(Bitmap imgToSend) {
        this.imgToSend = imgToSend;
    }

    public boolean isImgSendSuccess() {
        return isImgSendSuccess;
    }

    public void setImgSendSuccess(boolean isImgSendSuccess) {
        this.isImgSendSuccess = isImgSendSuccess;
    }

    public boolean isImgSended() {
        return isImgSended;
    }

    public void setImgSended(boolean isImgSended) {
        this.isImgSended = isImgSended;
    }

    /**
     * Same rule as getSoundURL: values accepted by isNotEmpty go through LookUpAddress, others
     * come back as stored.
     */
    public String getPictureURL() {
        return StringUtil.isNotEmpty(pictureURL) ? LookUpAddress.getNewFileUrl2Download(pictureURL)
                : pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public boolean isSoundSended() {
        return isSoundSended;
    }

    public void setSoundSended(boolean isSoundSended) {
        this.isSoundSended = isSoundSended;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public File getSoundToSend() {
        return soundToSend;
    }

    public void setSoundToSend(File soundToSend) {
        this.soundToSend = soundToSend;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Named getMsgStatus but backed by the status field, which starts at STATUS_NOT_SENDED.
     */
    public byte getMsgStatus() {
        return status;
    }

    public void setMsgStatus(byte msgStatus) {
        this.status = msgStatus;
    }

    public int getImgUploadPercent() {
        return imgUploadPercent;
    }

    public void setImgUploadPercent(int imgUploadPercent) {
        this.imgUploadPercent = imgUploadPercent;
    }

    public boolean isNeedShowImgUploadPercent() {
        return needShowImgUploadPercent;
    }

    public void setNeedShowImgUploadPercent(boolean needShowImgUploadPercent) {
        this.needShowImgUploadPercent = needShowImgUploadPercent;
    }

    /**
     * Recycles the pending image and drops the reference, so a second call does nothing and
     * getImgToSend then returns null.
     */
    public void release() {
        if (imgToSend != null) {
            imgToSend.recycle();
            imgToSend = null;
        }
    }

    public int getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSmsErrorCause() {
        return smsErrorCause;
    }

    public void setSmsErrorCause(String smsErrorCause) {
        this.smsErrorCause = smsErrorCause;
    }
}
