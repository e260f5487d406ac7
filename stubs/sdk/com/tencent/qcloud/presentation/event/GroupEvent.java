// Stand-in for the Tencent IM demo's GroupEvent: the group event hub; with no server no event
// arrives, so it adds no listener to the config.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class GroupEvent {
    private static final GroupEvent instance = new GroupEvent();

    public static GroupEvent getInstance() {
        return instance;
    }

    /** Returns the config to use from now on. */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
