/*
 * Holds a result code, a message and a list of RecordList rows, where each row has a date string
 * and fields for four slots named AM in, AM out, PM in and PM out. Each slot can carry a clock
 * time, a parent name, a photo URL and a photo file name, and the AM-in and PM-out slots also
 * carry a temperature, a parent photo and a second clock-time string. No member computes anything:
 * every getter returns its field and every setter overwrites it.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSRecordResult {
	private int result;
	private String msg;
	/**
	 * Null until setRows is called, and the given list is kept by reference, so a caller that
	 * edits it afterwards changes what getRows returns.
	 */
	private List<RecordList> rows;
	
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

	public List<RecordList> getRows() {
		return rows;
	}

	public void setRows(List<RecordList> rows) {
		this.rows = rows;
	}

	/**
	 * A non-static inner class: constructing one takes an enclosing JSRecordResult, as in
	 * record.new RecordList(); its fields are all private and reached only through the accessors
	 * below.
	 */
	public class RecordList {
		/**
		 * Kept as a String with no parsing, so its format is whatever the setter was given.
		 */
		private String cDate;
		private String cAMInClockTime;
		/**
		 * A float, as body temperatures carry a fraction. An unset temperature reads as 0.
		 */
		private float fAMInTemp;
		private String cAMInParentName;
		private String cPMOutClockTime;
		/**
		 * Same float type and unset value as fAMInTemp, for the PM-out slot.
		 */
		private float fPMOutTemp;
		private String cPMOutParentName;
		/**
		 * Spelled cAMinParentPhoto with a lowercase i, and its accessors keep that spelling,
		 * getcAMinParentPhoto and setcAMinParentPhoto; renaming it to match cAMInParentName
		 * changes the bean property name.
		 */
		private String cAMinParentPhoto;
		private String cPMOutParentPhoto;
		private String cAMInPhotoUrl;
		private String cAMInPhotoFileName;
		private String cPMOutPhotoUrl;
		private String cPMOutPhotoFileName;
		/**
		 * A separate String from cAMInClockTime; the two are set independently and nothing here
		 * keeps them in step.
		 */
		private String dAMInClockTime;
		/**
		 * Likewise independent of cPMOutClockTime.
		 */
		private String dPMOutClockTime;
		/**
		 * The PM-in slot, and the AM-out slot below, have clock time, parent name, photo URL and
		 * file name but no temperature or parent photo field.
		 */
		private String cPMInClockTime;
		private String cPMInParentName;
		private String cPMInPhotoUrl;
		private String cPMInPhotoFileName;
		private String cAMOutClockTime;
		private String cAMOutParentName;
		private String cAMOutPhotoUrl;
		private String cAMOutPhotoFileName;

		public String getcDate() {
			return cDate;
		}

		public void setcDate(String cDate) {
			this.cDate = cDate;
		}

		public String getcAMInClockTime() {
			return cAMInClockTime;
		}

		public void setcAMInClockTime(String cAMInClockTime) {
			this.cAMInClockTime = cAMInClockTime;
		}

		public float getfAMInTemp() {
			return fAMInTemp;
		}

		public void setfAMInTemp(float fAMInTemp) {
			this.fAMInTemp = fAMInTemp;
		}

		public String getcAMInParentName() {
			return cAMInParentName;
		}

		public void setcAMInParentName(String cAMInParentName) {
			this.cAMInParentName = cAMInParentName;
		}

		public String getcPMOutClockTime() {
			return cPMOutClockTime;
		}

		public void setcPMOutClockTime(String cPMOutClockTime) {
			this.cPMOutClockTime = cPMOutClockTime;
		}

		public float getfPMOutTemp() {
			return fPMOutTemp;
		}

		public void setfPMOutTemp(float fPMOutTemp) {
			this.fPMOutTemp = fPMOutTemp;
		}

		public String getcPMOutParentName() {
			return cPMOutParentName;
		}

		public void setcPMOutParentName(String cPMOutParentName) {
			this.cPMOutParentName = cPMOutParentName;
		}

		public String getcAMinParentPhoto() {
			return cAMinParentPhoto;
		}

		public void setcAMinParentPhoto(String cAMinParentPhoto) {
			this.cAMinParentPhoto = cAMinParentPhoto;
		}

		public String getcPMOutParentPhoto() {
			return cPMOutParentPhoto;
		}

		public void setcPMOutParentPhoto(String cPMOutParentPhoto) {
			this.cPMOutParentPhoto = cPMOutParentPhoto;
		}

		public String getcAMInPhotoUrl() {
			return cAMInPhotoUrl;
		}

		public void setcAMInPhotoUrl(String cAMInPhotoUrl) {
			this.cAMInPhotoUrl = cAMInPhotoUrl;
		}

		public String getcAMInPhotoFileName() {
			return cAMInPhotoFileName;
		}

		public void setcAMInPhotoFileName(String cAMInPhotoFileName) {
			this.cAMInPhotoFileName = cAMInPhotoFileName;
		}

		public String getcPMOutPhotoUrl() {
			return cPMOutPhotoUrl;
		}

		public void setcPMOutPhotoUrl(String cPMOutPhotoUrl) {
			this.cPMOutPhotoUrl = cPMOutPhotoUrl;
		}

		public String getcPMOutPhotoFileName() {
			return cPMOutPhotoFileName;
		}

		public void setcPMOutPhotoFileName(String cPMOutPhotoFileName) {
			this.cPMOutPhotoFileName = cPMOutPhotoFileName;
		}

		/**
		 * Returns the raw string; no conversion to a date or time happens here.
		 */
		public String getdAMInClockTime() {
			return dAMInClockTime;
		}

		public void setdAMInClockTime(String dAMInClockTime) {
			this.dAMInClockTime = dAMInClockTime;
		}

		public String getdPMOutClockTime() {
			return dPMOutClockTime;
		}

		public void setdPMOutClockTime(String dPMOutClockTime) {
			this.dPMOutClockTime = dPMOutClockTime;
		}

		public String getcPMInClockTime() {
			return cPMInClockTime;
		}

		public void setcPMInClockTime(String cPMInClockTime) {
			this.cPMInClockTime = cPMInClockTime;
		}

		public String getcPMInParentName() {
			return cPMInParentName;
		}

		public void setcPMInParentName(String cPMInParentName) {
			this.cPMInParentName = cPMInParentName;
		}

		public String getcPMInPhotoUrl() {
			return cPMInPhotoUrl;
		}

		public void setcPMInPhotoUrl(String cPMInPhotoUrl) {
			this.cPMInPhotoUrl = cPMInPhotoUrl;
		}

		public String getcPMInPhotoFileName() {
			return cPMInPhotoFileName;
		}

		public void setcPMInPhotoFileName(String cPMInPhotoFileName) {
			this.cPMInPhotoFileName = cPMInPhotoFileName;
		}

		public String getcAMOutClockTime() {
			return cAMOutClockTime;
		}

		public void setcAMOutClockTime(String cAMOutClockTime) {
			this.cAMOutClockTime = cAMOutClockTime;
		}

		public String getcAMOutParentName() {
			return cAMOutParentName;
		}

		public void setcAMOutParentName(String cAMOutParentName) {
			this.cAMOutParentName = cAMOutParentName;
		}

		public String getcAMOutPhotoUrl() {
			return cAMOutPhotoUrl;
		}

		public void setcAMOutPhotoUrl(String cAMOutPhotoUrl) {
			this.cAMOutPhotoUrl = cAMOutPhotoUrl;
		}

		public String getcAMOutPhotoFileName() {
			return cAMOutPhotoFileName;
		}

		public void setcAMOutPhotoFileName(String cAMOutPhotoFileName) {
			this.cAMOutPhotoFileName = cAMOutPhotoFileName;
		}
	}
}
