// Stand-in for the Tencent IM SDK's TIMMessage: one IM message (no content is read by the app).
package com.tencent.imsdk;

public class TIMMessage {
}
