// Stand-in for MPAndroidChart 2.x (served by no registry used here): BarChart, a plain View.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws one slot per x label, each entry's bar in the slot of its x index, scaled to the largest
 * value, with its formatted value above it and the x labels below. Zoom, animation, grid,
 * shadow, description and legend are not drawn.
 */
public class BarChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private BarData mData;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * This is ignored here. MPAndroidChart, when enabled, draws a shaded full-height bar behind
     * each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * This is ignored: onDraw always puts values above the bars. MPAndroidChart draws them inside
     * the bar tops when this is false.
     */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * This does nothing here, so bars appear at once on the next draw. MPAndroidChart animates
     * them rising over the duration.
     */
    public void animateY(int durationMillis) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getXVals().isEmpty()) {
            return;
        }
        List<String> xVals = mData.getXVals();
        float density = getResources().getDisplayMetrics().density;
        float slot = (float) getWidth() / xVals.size();
        float bottom = getHeight();
        if (mXAxis.isDrawLabelsEnabled()) {
            mPaint.setTextSize(mXAxis.getTextSize() * density);
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTypeface(mXAxis.getTypeface());
            bottom -= mPaint.getFontSpacing();
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), slot * (i + 0.5f), getHeight() - mPaint.descent(), mPaint);
            }
        }
        float max = 0;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        for (BarDataSet set : mData.getDataSets()) {
            mPaint.setTextSize(set.getValueTextSize() * density);
            mPaint.setTypeface(set.getValueTypeface());
            float height = bottom - mPaint.getFontSpacing();
            for (BarEntry entry : set.getYVals()) {
                int x = entry.getXIndex();
                if (x < 0 || x >= xVals.size()) {
                    continue;
                }
                float top = max > 0 ? bottom - height * entry.getVal() / max : bottom;
                mPaint.setColor(set.getColor());
                canvas.drawRect(slot * (x + 0.15f), top, slot * (x + 0.85f), bottom, mPaint);
                mPaint.setColor(set.getValueTextColor());
                canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getVal()),
                        slot * (x + 0.5f), top - mPaint.descent(), mPaint);
            }
        }
    }
}
