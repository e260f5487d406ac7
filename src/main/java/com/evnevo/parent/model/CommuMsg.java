/*
 * Holds one chat message: its ID, text, type, sender and receiver IDs and creation time. It also
 * holds local display state: direction, a waiting flag, voice path and length, temporary, local
 * and thumbnail paths, the send outcome and a position. The nine-argument constructor fills the
 * message fields through their setters and sets the direction flag directly. All other fields keep
 * their initial values until set. IDs and the time are Strings, and the type is a nullable
 * Integer.
 */
package com.evnevo.parent.model;

public class CommuMsg {

    private String iMessageID;
    private String cMessage;
    /**
     * This is a boxed Integer, so it can be null. Unboxing getiType() into an int on a message
     * whose type was never set throws NullPointerException.
     */
    private Integer iType;
    private String iUserID;
    private String iReceiver;
    private String dCreationDt;


    /**
     * Starts true, so a message built with the no-argument constructor counts as received until
     * setComMsg(false) is called.
     */
    private boolean isComMsg = true;// 是否收到消息
    private boolean showWait = false;// 是否显示等待
    private String voicePath;// 录音文件路径
    private int voiceTimes;// 录音时间

    private String tempUrl;// 临时地址

    /**
     * Starts true, so a new message reads as sent successfully until setSendSucc(false) records a
     * failure.
     */
    private boolean sendSucc = true;// 消息发送成功失败，根据sendSucc判断
    private String cFileUrl;//云端路径
    private String localUrl;//本地路径
    private String thumbUrl;//缩略图
    /**
     * A plain int position that defaults to 0; only setIndex changes it in this class.
     */
    private int index;

    private String sender;//发送者

    private String cFileName;

    public CommuMsg() {
    }

    /**
     * sendId goes to iUserID, receiveId to iReceiver, fileName to cFileName, and isCome to
     * isComMsg. The constructor leaves showWait, voicePath, voiceTimes, tempUrl, localUrl,
     * thumbUrl, index and sender untouched.
     */
    public CommuMsg(String msgID, String msg, Integer type, String sendId, String receiveId, String time,
            String fileUrl, String fileName, boolean isCome) {
        setiMessageID(msgID);
        setcMessage(msg);
        setiType(type);
        setiUserID(sendId);
        setiReceiver(receiveId);
        setdCreationDt(time);
        setcFileUrl(fileUrl);
        setcFileName(fileName);
        isComMsg = isCome;
    }

    public boolean isComMsg() {
        return isComMsg;
    }

    public void setComMsg(boolean isComMsg) {
        this.isComMsg = isComMsg;
    }

    public boolean isShowWait() {
        return showWait;
    }

    public void setShowWait(boolean showWait) {
        this.showWait = showWait;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getVoiceTimes() {
        return voiceTimes;
    }

    public void setVoiceTimes(int voiceTimes) {
        this.voiceTimes = voiceTimes;
    }

    public String getTempUrl() {
        return tempUrl;
    }

    public void setTempUrl(String tempUrl) {
        this.tempUrl = tempUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public boolean isSendSucc() {
        return sendSucc;
    }

    public void setSendSucc(boolean sendSucc) {
        this.sendSucc = sendSucc;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getiMessageID() {
        return iMessageID;
    }

    public void setiMessageID(String iMessageID) {
        this.iMessageID = iMessageID;
    }

    public String getcMessage() {
        return cMessage;
    }

    public void setcMessage(String cMessage) {
        this.cMessage = cMessage;
    }

    public Integer getiType() {
        return iType;
    }

    public void setiType(Integer iType) {
        this.iType = iType;
    }

    public String getiUserID() {
        return iUserID;
    }

    public void setiUserID(String iUserID) {
        this.iUserID = iUserID;
    }

    public String getiReceiver() {
        return iReceiver;
    }

    public void setiReceiver(String iReceiver) {
        this.iReceiver = iReceiver;
    }

    public String getdCreationDt() {
        return dCreationDt;
    }

    public void setdCreationDt(String dCreationDt) {
        this.dCreationDt = dCreationDt;
    }

    public String getcFileUrl() {
        return cFileUrl;
    }

    public void setcFileUrl(String cFileUrl) {
        this.cFileUrl = cFileUrl;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getcFileName() {
        return cFileName;
    }

    public void setcFileName(String cFileName) {
        this.cFileName = cFileName;
    }


}
