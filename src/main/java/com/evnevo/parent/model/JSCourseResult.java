/*
 * Carries a reply of an int result, a msg string and a list of CourseList rows, each holding a
 * date, name, time, index, teacher id and name and a remark, through plain getters and setters
 * with no checks.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSCourseResult {
	private int result;
	private String msg;
	private List<CourseList> rows;

	/**
	 * Non-static inner class, so outside code must create it through an enclosing JSCourseResult
	 * instance.
	 */
	public class CourseList {
        private int iCurriculumListID;
		/**
		 * The date stays a plain string as given; no parsing or format check happens here.
		 */
		private String dDate;
		private String cName;
		/**
		 * iTime and iIndex are ints that read as 0 until set, so an unset value and a real 0 look
		 * the same.
		 */
		private int iTime;
		private int iIndex;
		private int iTeacherID;
		private String cRemark;
		private String cTeacher;

		public int getiCurriculumListID() {
			return iCurriculumListID;
		}
		public void setiCurriculumListID(int iCurriculumListID) {
			this.iCurriculumListID = iCurriculumListID;
		}
		public String getdDate() {
			return dDate;
		}
		public void setdDate(String dDate) {
			this.dDate = dDate;
		}
		public String getcName() {
			return cName;
		}
		public void setcName(String cName) {
			this.cName = cName;
		}
		public int getiTime() {
			return iTime;
		}
		public void setiTime(int iTime) {
			this.iTime = iTime;
		}
		public int getiIndex() {
			return iIndex;
		}
		public void setiIndex(int iIndex) {
			this.iIndex = iIndex;
		}
		public int getiTeacherID() {
			return iTeacherID;
		}
		public void setiTeacherID(int iTeacherID) {
			this.iTeacherID = iTeacherID;
		}
		public String getcRemark() {
			return cRemark;
		}
		public void setcRemark(String cRemark) {
			this.cRemark = cRemark;
		}
		public String getcTeacher() {
			return cTeacher;
		}
		public void setcTeacher(String cTeacher) {
			this.cTeacher = cTeacher;
		}
	}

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
	public List<CourseList> getRows() {
		return rows;
	}
	public void setRows(List<CourseList> rows) {
		this.rows = rows;
	}
}
