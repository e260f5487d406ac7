// Stand-in for the Tencent IM demo's InitBusiness: SDK start-up; without a server there is
// nothing to start.
package com.tencent.qcloud.presentation.business;

import android.content.Context;

public class InitBusiness {
    public static void start(Context context, int logLevel) {
    }
}
