// Stand-in for the Tencent TLS login library's TlsBusiness: set-up of the account service;
// without a server there is nothing to set up.
package com.tencent.qcloud.tlslibrary.service;

import android.content.Context;

public class TlsBusiness {
    public static void init(Context context) {
    }
}
