// Stand-in for the Tencent IM SDK's TIMManager: holds the user config; there is no server, so the
// connection always counts as up and no message ever arrives. forceOffline() plays the server's
// "logged in elsewhere" event.
package com.tencent.imsdk;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private TIMUserConfig userConfig;

    public static TIMManager getInstance() {
        return instance;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMNetworkStatus getNetworkStatus() {
        return TIMNetworkStatus.TIM_NETWORK_STATUS_CONNECTED;
    }

    // No server, so nothing is ever delivered to the listener.
    public void addMessageListener(TIMMessageListener listener) {
    }

    /** 0 = the production environment. */
    public int getEnv() {
        return 0;
    }

    /** The server's forced-offline event: tells the configured user status listener, if any. */
    public void forceOffline() {
        if (userConfig != null && userConfig.getUserStatusListener() != null) {
            userConfig.getUserStatusListener().onForceOffline();
        }
    }
}
