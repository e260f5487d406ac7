/*
 * Holds the result returned for a user. It has a result code and message, the user's profile
 * fields, organisation and class names, lists of StudentList and MenuList entries, and integer
 * province, city, district and class IDs. Each field is set and read through its own getter and
 * setter with no checks. Both lists are stored and returned exactly as given, without a copy.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSAuthResult {

	// 用户登录结果

	private int result;
	private String msg;
	/**
	 * The user ID is a String here, while the area and class IDs further down are ints.
	 */
	private String iUserID; // 家长ID
	private String cUserChiName; // 家长姓名
	private String cPhotoUrl; // 家长头像
	private String cOrgName; // 机构名称
	private String cClassName; // 班级名称
	/**
	 * The fields StudentList and MenuList share their names with their element types. Inside this
	 * class, a bare name resolves to the field where an expression is expected and to the type
	 * where a type is expected.
	 */
	private List<StudentList> StudentList;
	private String cSex; // 性别
	private String cAddr;
	private String cBirth;
	private String cMobile;
	private String cCode;
	private List<MenuList> MenuList;
	
	/**
	 * These IDs are bare ints that read 0 until set, so a missing ID cannot be told apart from an
	 * ID of 0.
	 */
	private int iProvinceID;//省
	private int iCityID;//市
	private int iDistrictID;//区/县
	private int iClassID;//班级
	

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getiUserID() {
		return iUserID;
	}

	public void setiUserID(String iUserID) {
		this.iUserID = iUserID;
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

	public String getcOrgName() {
		return cOrgName;
	}

	public void setcOrgName(String cOrgName) {
		this.cOrgName = cOrgName;
	}

	public String getcClassName() {
		return cClassName;
	}

	public void setcClassName(String cClassName) {
		this.cClassName = cClassName;
	}

	public List<StudentList> getStudentList() {
		return StudentList;
	}

	public void setStudentList(List<StudentList> studentList) {
		StudentList = studentList;
	}

	public String getcSex() {
		return cSex;
	}

	public void setcSex(String cSex) {
		this.cSex = cSex;
	}

	public String getcAddr() {
		return cAddr;
	}

	public void setcAddr(String cAddr) {
		this.cAddr = cAddr;
	}

	public String getcBirth() {
		return cBirth;
	}

	public void setcBirth(String cBirth) {
		this.cBirth = cBirth;
	}

	public String getcMobile() {
		return cMobile;
	}

	public void setcMobile(String cMobile) {
		this.cMobile = cMobile;
	}

	public String getcCode() {
		return cCode;
	}

	public void setcCode(String cCode) {
		this.cCode = cCode;
	}

	public List<MenuList> getMenuList() {
		return MenuList;
	}

	public void setMenuList(List<MenuList> menuList) {
		MenuList = menuList;
	}

	public int getiProvinceID() {
		return iProvinceID;
	}

	public void setiProvinceID(int iProvinceID) {
		this.iProvinceID = iProvinceID;
	}

	public int getiCityID() {
		return iCityID;
	}

	public void setiCityID(int iCityID) {
		this.iCityID = iCityID;
	}

	public int getiDistrictID() {
		return iDistrictID;
	}

	public void setiDistrictID(int iDistrictID) {
		this.iDistrictID = iDistrictID;
	}

	public int getiClassID() {
		return iClassID;
	}

	public void setiClassID(int iClassID) {
		this.iClassID = iClassID;
	}

}
