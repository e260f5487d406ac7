// Stand-in for the Tencent IM demo's FriendshipEvent: the friendship event hub; with no server no event
// arrives, so it adds no listener to the config.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class FriendshipEvent {
    private static final FriendshipEvent instance = new FriendshipEvent();

    public static FriendshipEvent getInstance() {
        return instance;
    }

    /** Returns the config to use from now on. */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
