/*
 * Wraps an IM message together with a Type tag, whose only value is TYPING, that callers read
 * through getType.
 */
package com.evnevo.parent.im.model;

import com.tencent.imsdk.TIMMessage;

/**
 * 自定义消息（如正在输入）
 */
public class CustomMessage extends Message {

	public enum Type {
		TYPING
	}

	private Type type;

	public CustomMessage(TIMMessage message, Type type) {
		super(message);
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
