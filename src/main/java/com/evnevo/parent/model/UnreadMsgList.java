package com.evnevo.parent.model;

/**
 * Unread chat message from the local unreadmsg table. iTipCount is the number of messages the
 * entry stands for: 1 per message, or a sender's total with his latest message.
 */
public class UnreadMsgList {
	private int iSenderID;
	private String cUserChiName;
	private String cMessage;
	private int iType;
	private int iTipCount;

	public UnreadMsgList(int iSenderID, String cUserChiName, String cMessage, int iType, int iTipCount) {
		this.iSenderID = iSenderID;
		this.cUserChiName = cUserChiName;
		this.cMessage = cMessage;
		this.iType = iType;
		this.iTipCount = iTipCount;
	}

	public int getiSenderID() {
		return iSenderID;
	}

	public String getcUserChiName() {
		return cUserChiName;
	}

	public String getcMessage() {
		return cMessage;
	}

	public int getiType() {
		return iType;
	}

	public int getiTipCount() {
		return iTipCount;
	}
}
