/*
 * Holds one pushed chat entry. It has tip counters keyed by sender and receiver IDs, the latest
 * message's ID, type, creation time and text, and the sender's display name and photo. Every field
 * is independent and is read and written through its own getter and setter with no validation.
 * JSChatPushResult carries a list of these as its rows.
 */
package com.evnevo.parent.model;

public class ChatPushList {

	private int iTipID;
	private int iSenderID;
	private int iReceiverID;
	private int iTipCount;
	private int iMessageID;//消息内容自增 ID
	private int iType;//消息类型
	/**
	 * The creation time is kept as a String, not a date type, so ordering or comparing entries
	 * needs the caller to parse it first.
	 */
	private String dCreationDt;//消息创建时间
	private String cMessage;//消息内容
	
	/**
	 * Display name, photo URL and photo file name are separate fields, and none of them is built
	 * from another here.
	 */
	private String cUserChiName;
	private String cPhotoUrl; // 头像URL
	private String cPhotoFileName; // 头像文件名称
	
	
		
	public int getiTipID() {
		return iTipID;
	}
	public void setiTipID(int iTipID) {
		this.iTipID = iTipID;
	}
	public int getiSenderID() {
		return iSenderID;
	}
	public void setiSenderID(int iSenderID) {
		this.iSenderID = iSenderID;
	}
	public int getiReceiverID() {
		return iReceiverID;
	}
	public void setiReceiverID(int iReceiverID) {
		this.iReceiverID = iReceiverID;
	}
	public int getiTipCount() {
		return iTipCount;
	}
	public void setiTipCount(int iTipCount) {
		this.iTipCount = iTipCount;
	}
	public int getiMessageID() {
		return iMessageID;
	}
	public void setiMessageID(int iMessageID) {
		this.iMessageID = iMessageID;
	}
	public int getiType() {
		return iType;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public String getdCreationDt() {
		return dCreationDt;
	}
	public void setdCreationDt(String dCreationDt) {
		this.dCreationDt = dCreationDt;
	}
	public String getcMessage() {
		return cMessage;
	}
	public void setcMessage(String cMessage) {
		this.cMessage = cMessage;
	}
	public String getcUserChiName() {
		return cUserChiName;
	}
	public void setcUserChiName(String cUserChiName) {
		this.cUserChiName = cUserChiName;
	}
	public String getcPhotoUrl() {
		return cPhotoUrl;
	}
	public void setcPhotoUrl(String cPhotoUrl) {
		this.cPhotoUrl = cPhotoUrl;
	}
	public String getcPhotoFileName() {
		return cPhotoFileName;
	}
	public void setcPhotoFileName(String cPhotoFileName) {
		this.cPhotoFileName = cPhotoFileName;
	}

}
