/*
 * Wraps one IM SDK message so subclasses can reach it through the protected field.
 */
package com.evnevo.parent.im.model;

import com.tencent.imsdk.TIMMessage;

/**
 * 聊天消息
 */
public class Message {
	protected TIMMessage message;

	public Message(TIMMessage message) {
		this.message = message;
	}
}
