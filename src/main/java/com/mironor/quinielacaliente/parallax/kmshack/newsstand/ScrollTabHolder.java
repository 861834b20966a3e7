/*
 * Callback contract: implementers receive list scroll events tagged with a page position, and
 * scroll-offset adjustments.
 */
package com.mironor.quinielacaliente.parallax.kmshack.newsstand;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    void adjustScroll(int offset);
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
