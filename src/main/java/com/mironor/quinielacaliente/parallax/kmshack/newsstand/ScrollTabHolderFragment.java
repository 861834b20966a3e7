package com.mironor.quinielacaliente.parallax.kmshack.newsstand;

import android.app.Fragment;
import android.widget.AbsListView;

/**
 * A pager page that passes its list scroll on to the holder set here, so the host can move its
 * header. It is a framework fragment because its pager adapter is a support-v13 one.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // nothing
    }
}
