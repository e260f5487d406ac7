/*
 * Holds permission name strings as constants in a nested class: three under one messaging
 * namespace and one ending in this package name.
 */
package com.evnevo.parent;

public final class Manifest {
 	public static final class permission {
		public static final String parent= "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.evnevo.parent";
		public static final String C2D_MESSAGE = "com.tencent.qcloud.timchat.permission.C2D_MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.tencent.qcloud.timchat.permission.MIPUSH_RECEIVE";
		public static final String MESSAGE = "com.tencent.qcloud.timchat.push.permission.MESSAGE";
	}
}
