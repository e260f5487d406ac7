// Stand-in for the ViewFlow library's CircleFlowIndicator: one circle per page of a ViewFlow,
// the current page's circle filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {
    private final float mRadius;
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mPosition;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    /**
     * Any style attributes in attrs are not read: this stub fixes both circles to white and the
     * radius to 4 dp, while the library's indicator takes its colours and radius from those
     * attributes.
     */
    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
        mActivePaint.setColor(Color.WHITE);
        mActivePaint.setStyle(Paint.Style.FILL);
        mInactivePaint.setColor(Color.WHITE);
        mInactivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint.setStrokeWidth(mRadius / 4);
    }

    @Override
    public void onSwitched(int position, int count) {
        mPosition = position;
        mCount = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spacing = (int) (mRadius * 3);
        int width = getPaddingLeft() + getPaddingRight() + mCount * spacing;
        int height = getPaddingTop() + getPaddingBottom() + (int) (mRadius * 2 + mRadius / 2) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = mRadius * 3;
        float left = (getWidth() - mCount * spacing) / 2 + spacing / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, i == mPosition ? mActivePaint : mInactivePaint);
        }
    }
}
