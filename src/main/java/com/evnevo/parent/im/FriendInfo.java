/*
 * Holds an IM friend's user id, nickname and logo URL, each written through its own setter.
 */
package com.evnevo.parent.im;

/**
 * IM好友资料
 */
public class FriendInfo {
	private String userId;
	private String nickName;
	private String logoUrl;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
