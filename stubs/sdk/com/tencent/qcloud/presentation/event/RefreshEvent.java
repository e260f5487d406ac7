// Stand-in for the Tencent IM demo's RefreshEvent: the refresh event hub; with no server no event
// arrives, so it adds no listener to the config.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class RefreshEvent {
    private static final RefreshEvent instance = new RefreshEvent();

    public static RefreshEvent getInstance() {
        return instance;
    }

    /** Returns the config to use from now on. */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
