/*
 * Holds one advertisement record as ten private fields, each read and written through its own
 * getter and setter with no checks or conversions. Int fields read 0 and String fields read null
 * until a setter runs, so an unset value looks the same as a real 0. JSADResult.ADList has the
 * same ten fields and accessors but is a separate type, so values must be copied one field at a
 * time to move between them.
 */
package com.evnevo.parent.model;

public class Advertisement {

	private String cCardCode; // 卡编号
	private int iADID; // 广告ID
	private String cName; // 广告名称
	private int iADType; // 广告类型
	/**
	 * Duration is a bare int, and this class fixes no unit for it.
	 */
	private int iDuration; // 广告播放时长
	private String cValue; // 广告内容
	private String cUrl; // 外链
	private String cFileName; // 文件名称
	private String cFileUrl; // 文件URL
	private int iCurrShow; // 广告状态
	

	public String getcCardCode() {
		return cCardCode;
	}

	public void setcCardCode(String cCardCode) {
		this.cCardCode = cCardCode;
	}

	public int getiADID() {
		return iADID;
	}

	public void setiADID(int iADID) {
		this.iADID = iADID;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public int getiADType() {
		return iADType;
	}

	public void setiADType(int iADType) {
		this.iADType = iADType;
	}

	public int getiDuration() {
		return iDuration;
	}

	public void setiDuration(int iDuration) {
		this.iDuration = iDuration;
	}

	public String getcValue() {
		return cValue;
	}

	public void setcValue(String cValue) {
		this.cValue = cValue;
	}

	public String getcUrl() {
		return cUrl;
	}

	public void setcUrl(String cUrl) {
		this.cUrl = cUrl;
	}

	public String getcFileName() {
		return cFileName;
	}

	public void setcFileName(String cFileName) {
		this.cFileName = cFileName;
	}

	public String getcFileUrl() {
		return cFileUrl;
	}

	public void setcFileUrl(String cFileUrl) {
		this.cFileUrl = cFileUrl;
	}

	public int getiCurrShow() {
		return iCurrShow;
	}

	public void setiCurrShow(int iCurrShow) {
		this.iCurrShow = iCurrShow;
	}

}
