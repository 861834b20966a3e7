/*
 * Draws a row of dots, one for each page of a ViewPager. The dot of the selected page is a filled,
 * slightly larger oval, and the others are outlined rings. setUpWithViewPager stores the pager,
 * registers this view as its page-change listener and builds the dots from the adapter's page
 * count. On each page selection the previously filled dot, tracked by index, turns back into a
 * ring and the current page's dot is filled with a short grow animation. Page events are then
 * passed on to an optional second listener.
 */
package com.mironor.quinielacaliente.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.mironor.quinielacaliente.R;

import java.util.ArrayList;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ArrayList<View> mIndicators;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled dot. It starts at 0, so init fills the first dot.
     */
    private int mCurrentIndicator = 0;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs mViewPager set and an adapter attached to it, because the page count comes from
     * getAdapter(). The count is read only here, so the number of dots does not follow later
     * changes to the adapter.
     */
    private void init() {
        mIndicators = new ArrayList<>();

        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            View indicator = getIndicatorView((i == mCurrentIndicator));
            addView(indicator);
            mIndicators.add(indicator);
        }
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // From here on the pager calls this view's three OnPageChangeListener methods.
        mViewPager.addOnPageChangeListener(this);
        init();
    }

    /**
     * Only one extra listener is kept. A new call replaces it, and null stops the forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private View getIndicatorView(boolean selected) {
        View v = new View(getContext());
        setIndicatorState(v, selected);
        return v;
    }

    /**
     * Sets the size, margins and background, and for the selected state also an animation.
     * Selected gives a 14 dp filled oval with 2 dp margins on each side. Unselected gives a 12 dp
     * oval ring with a 2 dp stroke, a transparent fill and 4 dp margins.
     */
    private void setIndicatorState(View view, boolean selected) {
        int size, margin;
        Drawable drawable;

        if (selected) {
            size = toPx(14);
            margin = toPx(2);

            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(
                    ContextCompat.getColor(getContext(), R.color.dark_primary_color)
            );
            drawable = shapeDrawable;

            // Grows from 80% to full size around its centre over 150 ms. fillAfter keeps the final
            // size once it ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(150);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setFillBefore(true);
            view.startAnimation(scaleAnimation);
        } else {
            size = toPx(12);
            margin = toPx(4);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setStroke(
                    toPx(2), ContextCompat.getColor(getContext(), R.color.dark_primary_color)
            );
            gradientDrawable.setColor(
                    ContextCompat.getColor(getContext(), android.R.color.transparent)
            );
            drawable = gradientDrawable;
        }

        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
        // setBackground only exists from API 16, so API 15 and lower use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Converts dp to pixels for the display density and truncates toward zero. For example, 14 dp
     * at density 1.75 gives 24.5, which is returned as 24.
     */
    private int toPx(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // mCurrentIndicator tracks the filled dot so it can be reset before the new page's dot is
        // filled.
        setIndicatorState(mIndicators.get(mCurrentIndicator), false);
        // The new dot is found from the pager's current item rather than from the position
        // argument. The extra listener is told only after both dots are updated.
        setIndicatorState(mIndicators.get(mViewPager.getCurrentItem()), true);
        mCurrentIndicator = mViewPager.getCurrentItem();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
