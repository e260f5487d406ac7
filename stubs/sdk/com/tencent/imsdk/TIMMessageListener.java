// Stand-in for the Tencent IM SDK's TIMMessageListener: receives new IM messages.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to stop passing the messages on to further listeners. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
