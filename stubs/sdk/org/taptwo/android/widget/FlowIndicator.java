// Stand-in for the ViewFlow library's FlowIndicator: what a ViewFlow tells its indicator.
package org.taptwo.android.widget;

public interface FlowIndicator {
    /** The flow now shows page position of count pages. */
    void onSwitched(int position, int count);
}
