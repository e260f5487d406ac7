// Stand-in for the Tencent IM SDK's TIMNetworkStatus: the state of the IM connection.
package com.tencent.imsdk;

public enum TIMNetworkStatus {
    TIM_NETWORK_STATUS_CONNECTED
}
