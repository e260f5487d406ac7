// Stand-in for the Tencent IM SDK's TIMFriendshipManager: profile changes succeed at once,
// reported on the main thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static class ModifyUserProfileParam {
        private String faceUrl;
        private String nickname;

        public ModifyUserProfileParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }

        public ModifyUserProfileParam setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * param is ignored and cb always succeeds, whereas the Tencent SDK updates the profile on its
     * server and can fail.
     */
    public void modifyProfile(ModifyUserProfileParam param, final TIMCallBack cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }
}
