// Stand-in for the Huawei push SDK's PushManager: the token request does nothing (no push
// service).
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }
}
