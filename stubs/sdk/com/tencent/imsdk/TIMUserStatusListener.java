// Stand-in for the Tencent IM SDK's TIMUserStatusListener: events about the logged-in user.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    /** The same account logged in elsewhere. */
    void onForceOffline();

    void onUserSigExpired();
}
