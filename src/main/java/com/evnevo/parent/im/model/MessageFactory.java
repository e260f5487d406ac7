/*
 * Turns an IM SDK message into a plain Message wrapper, returning null for a null input.
 */
package com.evnevo.parent.im.model;

import com.tencent.imsdk.TIMMessage;

/**
 * 消息工厂
 */
public class MessageFactory {

	public static Message getMessage(TIMMessage message) {
		if (message == null) {
			return null;
		}
		return new Message(message);
	}
}
