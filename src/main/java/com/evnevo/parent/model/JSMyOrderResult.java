/*
 * Carries an order-list reply: a DcCode status, a DcMessage text, a total count and a list of
 * MyOrderList rows. Each row holds order, product, amount, trade, creator, organisation, user and
 * payment fields. Every value passes through plain getters and setters, with no derivation between
 * fields and no checks.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSMyOrderResult {
	/**
	 * Status code and message for the whole reply; an unset DcCode reads as 0 and an unset
	 * DcMessage as null.
	 */
	private int DcCode;
	private String DcMessage;
	/**
	 * Set on its own and never taken from rows.size(), so it may differ from the number of rows
	 * held.
	 */
	private int total;
	/**
	 * Null until setRows is called; setRows keeps the given reference, so later changes to that
	 * list show through getRows.
	 */
	private List<MyOrderList> rows;

	/**
	 * Non-static inner class, so outside code must create it through an enclosing JSMyOrderResult
	 * instance; its int and float fields read as 0 until set.
	 */
	public class MyOrderList {
		private int iID;
		private int iUserID;
		private String cTitle;
		private int iProductID;
		private int iProductType;
		private int iParamID;
		/**
		 * fMoney, iLength and fTotalMoney are each set separately; nothing here computes
		 * fTotalMoney from the other two, so whoever fills them keeps them consistent.
		 */
		private float fMoney;
		private int iLength;
		private float fTotalMoney;
		private int iTotalScore;
		private String cAddress;
		private String cBak;
		/**
		 * iStatus is an int and cTradeStatus a separate string; the class never syncs one with the
		 * other.
		 */
		private int iStatus;
		private int iRefType;
		private int iRefObject;
		/**
		 * dCreateTime and dTradeTime are stored as raw strings; no parsing or ordering check is
		 * done.
		 */
		private String dCreateTime;
		private String cOutTradeNo;
		private String cTradeNo;
		private String cTradeStatus;
		private String dTradeTime;
		/**
		 * Each id sits beside its name string, as with iCreater and cCreaterName or iOrgID and
		 * cOrgName, but nothing looks one up from the other, so a setter changes only its own
		 * field.
		 */
		private int iCreater;
		private String cCreaterName;
		private int iOrgID;
		private String cOrgName;
		private String cLoginName;
		private String cUserChiName;
		private int iPayType;
		private String cPrepayId;
		/**
		 * Two general string slots with no meaning fixed by this class.
		 */
		private String cParam1;
		private String cParam2;

		public int getiID() {
			return iID;
		}

		public void setiID(int iID) {
			this.iID = iID;
		}

		public int getiUserID() {
			return iUserID;
		}

		public void setiUserID(int iUserID) {
			this.iUserID = iUserID;
		}

		public String getcTitle() {
			return cTitle;
		}

		public void setcTitle(String cTitle) {
			this.cTitle = cTitle;
		}

		public int getiProductID() {
			return iProductID;
		}

		public void setiProductID(int iProductID) {
			this.iProductID = iProductID;
		}

		public int getiProductType() {
			return iProductType;
		}

		public void setiProductType(int iProductType) {
			this.iProductType = iProductType;
		}

		public int getiParamID() {
			return iParamID;
		}

		public void setiParamID(int iParamID) {
			this.iParamID = iParamID;
		}

		public float getfMoney() {
			return fMoney;
		}

		public void setfMoney(float fMoney) {
			this.fMoney = fMoney;
		}

		public int getiLength() {
			return iLength;
		}

		public void setiLength(int iLength) {
			this.iLength = iLength;
		}

		public float getfTotalMoney() {
			return fTotalMoney;
		}

		public void setfTotalMoney(float fTotalMoney) {
			this.fTotalMoney = fTotalMoney;
		}

		public int getiTotalScore() {
			return iTotalScore;
		}

		public void setiTotalScore(int iTotalScore) {
			this.iTotalScore = iTotalScore;
		}

		public String getcAddress() {
			return cAddress;
		}

		public void setcAddress(String cAddress) {
			this.cAddress = cAddress;
		}

		public String getcBak() {
			return cBak;
		}

		public void setcBak(String cBak) {
			this.cBak = cBak;
		}

		public int getiStatus() {
			return iStatus;
		}

		public void setiStatus(int iStatus) {
			this.iStatus = iStatus;
		}

		public int getiRefType() {
			return iRefType;
		}

		public void setiRefType(int iRefType) {
			this.iRefType = iRefType;
		}

		public int getiRefObject() {
			return iRefObject;
		}

		public void setiRefObject(int iRefObject) {
			this.iRefObject = iRefObject;
		}

		public String getdCreateTime() {
			return dCreateTime;
		}

		public void setdCreateTime(String dCreateTime) {
			this.dCreateTime = dCreateTime;
		}

		public String getcOutTradeNo() {
			return cOutTradeNo;
		}

		public void setcOutTradeNo(String cOutTradeNo) {
			this.cOutTradeNo = cOutTradeNo;
		}

		public String getcTradeNo() {
			return cTradeNo;
		}

		public void setcTradeNo(String cTradeNo) {
			this.cTradeNo = cTradeNo;
		}

		public String getcTradeStatus() {
			return cTradeStatus;
		}

		public void setcTradeStatus(String cTradeStatus) {
			this.cTradeStatus = cTradeStatus;
		}

		public String getdTradeTime() {
			return dTradeTime;
		}

		public void setdTradeTime(String dTradeTime) {
			this.dTradeTime = dTradeTime;
		}

		public int getiCreater() {
			return iCreater;
		}

		public void setiCreater(int iCreater) {
			this.iCreater = iCreater;
		}

		public String getcCreaterName() {
			return cCreaterName;
		}

		public void setcCreaterName(String cCreaterName) {
			this.cCreaterName = cCreaterName;
		}

		public int getiOrgID() {
			return iOrgID;
		}

		public void setiOrgID(int iOrgID) {
			this.iOrgID = iOrgID;
		}

		public String getcOrgName() {
			return cOrgName;
		}

		public void setcOrgName(String cOrgName) {
			this.cOrgName = cOrgName;
		}

		public String getcLoginName() {
			return cLoginName;
		}

		public void setcLoginName(String cLoginName) {
			this.cLoginName = cLoginName;
		}

		public String getcUserChiName() {
			return cUserChiName;
		}

		public void setcUserChiName(String cUserChiName) {
			this.cUserChiName = cUserChiName;
		}

		public int getiPayType() {
			return iPayType;
		}

		public void setiPayType(int iPayType) {
			this.iPayType = iPayType;
		}

		public String getcPrepayId() {
			return cPrepayId;
		}

		public void setcPrepayId(String cPrepayId) {
			this.cPrepayId = cPrepayId;
		}

		public String getcParam1() {
			return cParam1;
		}

		public void setcParam1(String cParam1) {
			this.cParam1 = cParam1;
		}

		public String getcParam2() {
			return cParam2;
		}

		public void setcParam2(String cParam2) {
			this.cParam2 = cParam2;
		}
	}

	public int getDcCode() {
		return DcCode;
	}

	/**
	 * The parameter is lowercase dcCode while the field is DcCode, so the plain assignment reaches
	 * the field without this; setDcMessage works the same way.
	 */
	public void setDcCode(int dcCode) {
		DcCode = dcCode;
	}

	public String getDcMessage() {
		return DcMessage;
	}

	public void setDcMessage(String dcMessage) {
		DcMessage = dcMessage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<MyOrderList> getRows() {
		return rows;
	}

	public void setRows(List<MyOrderList> rows) {
		this.rows = rows;
	}
}
