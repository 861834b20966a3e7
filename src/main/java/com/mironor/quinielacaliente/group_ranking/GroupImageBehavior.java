/*
 * Moves and scales the group image whenever the app bar it depends on changes. The ratio of the
 * bar's visible height to its full height drives the scale, the horizontal position and the
 * vertical centring.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;

public class GroupImageBehavior extends CoordinatorLayout.Behavior<RoundedImageView> {

	private int imagePaddingStart;

	public GroupImageBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 26 dp start inset, converted to pixels for this screen.
		imagePaddingStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				26, context.getResources().getDisplayMetrics());
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, RoundedImageView child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, RoundedImageView child, int layoutDirection) {
		return super.onLayoutChild(parent, child, layoutDirection);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, RoundedImageView child, View dependency) {
		AppBarLayout appBarLayout = (AppBarLayout) dependency;
		int appbarHeight = appBarLayout.getBottom();
		int noDependencyTranslationXMax = appBarLayout.getMeasuredWidth();
		// Despite the name, this is the fraction still shown: it is 1 when fully expanded and
		// falls as the bar collapses.
		float percentCollapsed = (float) appbarHeight / appBarLayout.getMeasuredHeight();

		// At or below a quarter, the image keeps its last scale instead of shrinking further.
		if (percentCollapsed > 0.25f) {
			child.setScaleX(percentCollapsed);
			child.setScaleY(percentCollapsed);
		}

		float currentImageStartTranslation = imagePaddingStart * (1.0f - percentCollapsed);
		float currentImageMidTranslation = noDependencyTranslationXMax * percentCollapsed;
		// At a fraction of 1, this centres the image across the bar width; at 0.5 with a 1080 px
		// bar, it centres the image in the first 540 px and adds half the start inset.
		float translationX = (currentImageMidTranslation - child.getWidth()) / 2.0f + currentImageStartTranslation;
		int translationY = (appbarHeight - child.getHeight()) / 2;

		child.setY(translationY);
		child.setX(translationX);

		return false;
	}
}
