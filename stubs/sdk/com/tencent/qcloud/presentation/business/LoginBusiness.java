// Stand-in for the Tencent IM demo's LoginBusiness: IM login succeeds for any identifier and
// signature, reported on the main thread.
package com.tencent.qcloud.presentation.business;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;

public class LoginBusiness {
    public static void loginIm(String identifier, String userSig, final TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
