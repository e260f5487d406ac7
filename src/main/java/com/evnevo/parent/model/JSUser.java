/*
 * Holds the class contact book reply as a two-level tree: the reply's rows are groups, and each
 * group's rows are users with id, name and photo location. Both levels carry a check flag that the
 * pick lists toggle through setCheck. Nothing here ties a group's flag to its users' flags.
 */
package com.evnevo.parent.model;

import java.util.List;

/**
 * The class contact book: groups of users. check is the selection state of the pick lists and
 * is not sent by the server.
 */
public class JSUser {
	private int result;
	private String msg;
	private List<Group> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<Group> getRows() {
		return rows;
	}

	/**
	 * Non-static inner class, so each Group belongs to an enclosing JSUser instance.
	 */
	public class Group {
		private String groupName;
		private List<User> rows;
		/**
		 * Starts false until setCheck is called.
		 */
		private boolean check;

		public String getGroupName() {
			return groupName;
		}

		public List<User> getRows() {
			return rows;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}

		/**
		 * Nested non-static again, so each User belongs to an enclosing Group.
		 */
		public class User {
			private int iUserID;
			private String cUserChiName;
			private String cPhotoUrl;
			private String cPhotoFileName;
			private boolean check;

			public int getiUserID() {
				return iUserID;
			}

			public String getcUserChiName() {
				return cUserChiName;
			}

			public String getcPhotoUrl() {
				return cPhotoUrl;
			}

			public String getcPhotoFileName() {
				return cPhotoFileName;
			}

			public boolean isCheck() {
				return check;
			}

			public void setCheck(boolean check) {
				this.check = check;
			}
		}
	}
}
