package com.evnevo.parent.util;

import java.util.Date;

public class SyncTime {
	
	/**
	 * SyncUserLogin reports -998 for an unparsable server time, -999 for an exception, and
	 * otherwise the HTTP error code.
	 */
	public interface OnSyncTime{
		/**
		 * 成功获得同步
		 * @param date
		 */
		void onSyncSuccess(Date date);
		
		/**
		 * 同步失败
		 * @param errorCode
		 */
		void onSyncError(int errorCode, Exception ex);
	}
}
