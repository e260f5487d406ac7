// Stand-in for the Tencent IM demo's MessageEvent: the message event hub; with no server no event
// arrives, so it adds no listener to the config.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class MessageEvent {
    private static final MessageEvent instance = new MessageEvent();

    public static MessageEvent getInstance() {
        return instance;
    }

    /** Returns the config to use from now on. */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
