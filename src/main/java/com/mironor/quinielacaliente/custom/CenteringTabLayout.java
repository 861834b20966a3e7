package com.mironor.quinielacaliente.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mironor.quinielacaliente.R;

/**
 * Tab bar whose tabs are centred when they all fit and scroll when they do not, for example a
 * few league groups against one tab per matchday.
 */
public class CenteringTabLayout extends TabLayout {

    public CenteringTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the mode before measuring: fixed and centred when every tab can be as wide as the
     * widest one within the width less TabLayout's 16dp gutters, scrollable otherwise. With the
     * same test as TabLayout's own, it never falls back to filling the width by itself.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        int widestTab = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            widestTab = Math.max(widestTab, tab.getMeasuredWidth());
        }
        int gutters = 2 * Math.round(16 * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - gutters;
        boolean fits = widestTab * tabStrip.getChildCount() <= width;
        if (fits && (getTabMode() != MODE_FIXED || getTabGravity() != GRAVITY_CENTER)) {
            setTabMode(MODE_FIXED);
            setTabGravity(GRAVITY_CENTER);
        } else if (!fits && getTabMode() != MODE_SCROLLABLE) {
            setTabMode(MODE_SCROLLABLE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Gives every tab the bold group_ranking_tab view, marks the selected tab and hides the
     * divider after the last one. Call it again whenever the tabs are rebuilt from the adapter.
     */
    public void setTabCustomViews() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < getTabCount(); i++) {
            View tabView = inflater.inflate(R.layout.group_ranking_tab, this, false);
            ((TextView) tabView.findViewById(android.R.id.text1)).setTypeface(font);
            tabView.setSelected(i == getSelectedTabPosition());
            if (i == getTabCount() - 1) {
                tabView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            getTabAt(i).setCustomView(tabView);
        }
    }
}
