// Stand-in for the ViewFlow library's ViewFlow: a horizontally swipeable flow of an Adapter's
// views, built on the support ViewPager.
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class ViewFlow extends ViewPager {
    private Adapter mAdapter;
    private FlowIndicator mIndicator;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** Shows the adapter's views, starting at initialPosition. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        mAdapter = adapter;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mAdapter.getView(position, null, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setCurrentItem(initialPosition, false);
        updateIndicator();
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        updateIndicator();
    }

    /**
     * Public so the hosting activity can forward its configuration changes. ViewPager re-aligns
     * the current page itself when its size changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void updateIndicator() {
        if (mIndicator != null && mAdapter != null) {
            mIndicator.onSwitched(getCurrentItem(), mAdapter.getCount());
        }
    }
}
