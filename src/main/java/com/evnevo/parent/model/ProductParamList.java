/*
 * Holds one entry's pay type, score, calculation type and value, name, organization, stock, begin
 * and end times and a money amount, each only stored and returned by its accessors with no checks
 * on range or consistency.
 */
package com.evnevo.parent.model;

public class ProductParamList {
	private int iID;
	private int iPayType;
	/**
	 * The pay type is stored as the int iPayType plus the text fields cPayTypeDesc and
	 * cPayTypeUnit; the three are set separately and nothing here keeps them consistent.
	 */
	private String cPayTypeDesc;
	private String cPayTypeUnit;
	private int iScore;
	private int iCalType;
	private int iCalValue;
	private String cName;
	private int iOrgID;
	private String cOrgName;
	private int iStock;
	/**
	 * Both times are plain Strings, so nothing here parses them or checks that dBeginTm comes
	 * before dEndTm.
	 */
	private String dBeginTm;
	private String dEndTm;
	/**
	 * A primitive float that reads 0.0 when unset; JSPayOrderResult keeps its total as a
	 * BigDecimal instead.
	 */
	private float fMoney;
	
	public int getiID() {
		return iID;
	}
	public void setiID(int iID) {
		this.iID = iID;
	}
	public int getiPayType() {
		return iPayType;
	}
	public void setiPayType(int iPayType) {
		this.iPayType = iPayType;
	}
	public String getcPayTypeDesc() {
		return cPayTypeDesc;
	}
	public void setcPayTypeDesc(String cPayTypeDesc) {
		this.cPayTypeDesc = cPayTypeDesc;
	}
	public String getcPayTypeUnit() {
		return cPayTypeUnit;
	}
	public void setcPayTypeUnit(String cPayTypeUnit) {
		this.cPayTypeUnit = cPayTypeUnit;
	}
	public int getiScore() {
		return iScore;
	}
	public void setiScore(int iScore) {
		this.iScore = iScore;
	}
	public int getiCalType() {
		return iCalType;
	}
	public void setiCalType(int iCalType) {
		this.iCalType = iCalType;
	}
	public int getiCalValue() {
		return iCalValue;
	}
	public void setiCalValue(int iCalValue) {
		this.iCalValue = iCalValue;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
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
	public int getiStock() {
		return iStock;
	}
	public void setiStock(int iStock) {
		this.iStock = iStock;
	}
	public String getdBeginTm() {
		return dBeginTm;
	}
	public void setdBeginTm(String dBeginTm) {
		this.dBeginTm = dBeginTm;
	}
	public String getdEndTm() {
		return dEndTm;
	}
	public void setdEndTm(String dEndTm) {
		this.dEndTm = dEndTm;
	}
	public float getfMoney() {
		return fMoney;
	}
	public void setfMoney(float fMoney) {
		this.fMoney = fMoney;
	}
}
