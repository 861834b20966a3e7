/*
 * Shows group rankings as tabs of a ViewPager whose adapter holds the fragment's ranking list.
 * Rankings are fetched from the web service on every resume and on the refresh menu action. On
 * success, the list is refilled in place, and the adapter, tab views and progress bar are then
 * updated only if the fragment is visible. A manual refresh swaps the refresh item for a spinning
 * icon and disables it until the request finishes.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.CenteringTabLayout;
import com.mironor.quinielacaliente.data.GroupRanking;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

import java.util.ArrayList;

public class GroupRankingFragment extends Fragment {

	private ProgressBar mProgressBar;
	private MenuItem mRefreshItem;
	private CenteringTabLayout mTabLayout;
	private ViewPager mGroupRankingViewPager;
	private RankingsPagerAdapter mGroupPagerAdapter;
	private ArrayList<GroupRanking> mGroupRankings;

	public static GroupRankingFragment newInstance() {
		return new GroupRankingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Created once here and handed to the pager adapter in onCreateView, so later updates must
		// change this list's contents rather than replace it.
		mGroupRankings = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_ranking, container, false);
		mTabLayout = (CenteringTabLayout) v.findViewById(R.id.tab_layout);
		mGroupRankingViewPager = (ViewPager) v.findViewById(R.id.group_ranking_view_pager);
		mGroupPagerAdapter = new RankingsPagerAdapter(getChildFragmentManager(), mGroupRankings);
		mProgressBar = (ProgressBar) v.findViewById(R.id.pb_loading);

		mGroupRankingViewPager.setAdapter(mGroupPagerAdapter);
		mTabLayout.setupWithViewPager(mGroupRankingViewPager);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches on resume run without the refresh animation; only the menu action passes true.
		getGroupRankings(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.pool, menu);
		// Kept so that setRefreshActionButtonState can change the item; it stays null until the
		// menu is built, and that method checks for this.
		mRefreshItem = menu.findItem(R.id.action_refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		if (item.getItemId() == R.id.action_refresh) {
			getGroupRankings(true);
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	public void setRefreshActionButtonState(final boolean refreshing) {
		if (mRefreshItem != null) {
			// Clears any spinner view left by an earlier refresh, so passing false restores the
			// plain menu icon.
			if (mRefreshItem.getActionView() != null) {
				mRefreshItem.setActionView(null);
			}
			if (refreshing) {
				// One full turn around the icon's centre every 800 ms, repeating until the action
				// view is removed.
				RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
						RotateAnimation.RELATIVE_TO_SELF, .5f,
						RotateAnimation.RELATIVE_TO_SELF, .5f);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
				rotateAnimation.setDuration(800);
				rotateAnimation.setFillAfter(true);
				rotateAnimation.setFillBefore(true);

				LinearLayout itemContainer = new LinearLayout(getActivity());
				itemContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				// 8 dp of horizontal padding, in pixels, on each side of the spinning icon.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						getActivity().getResources().getDisplayMetrics());
				itemContainer.setPadding(padding, 0, padding, 0);

				ImageView ivRefresh = new ImageView(getActivity());
				ivRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				ivRefresh.setImageResource(R.drawable.ic_action_refresh);
				ivRefresh.setAnimation(rotateAnimation);

				itemContainer.addView(ivRefresh);
				mRefreshItem.setActionView(itemContainer);
				// Disabled while refreshing, so the item cannot be tapped again until the request
				// reports back.
				mRefreshItem.setEnabled(false);
			} else {
				mRefreshItem.setEnabled(true);
			}
		}
	}

	private void getGroupRankings(final boolean refreshing) {
		if (refreshing) {
			setRefreshActionButtonState(true);
		}
		WebServices.getGroupRankings(MemoryServices.getUserID(getActivity()), new WebServices.OnGroupRankingsListener() {
			@Override
			public void onGroupRankingsSuccessful(ArrayList<GroupRanking> groupRankings) {
				// Clears and refills the list instead of assigning a new one, which keeps the
				// pager adapter's reference current.
				mGroupRankings.clear();
				mGroupRankings.addAll(groupRankings);
				// View updates are skipped when the fragment is not visible, but the new rankings
				// are already stored in the list.
				if (isVisible()) {
					if (refreshing) {
						setRefreshActionButtonState(false);
					}
					mGroupPagerAdapter.notifyDataSetChanged();
					mTabLayout.setTabCustomViews();
					mProgressBar.setVisibility(ProgressBar.GONE);
				}
			}

			@Override
			public void onGroupRankingsError(String message) {
				if (refreshing) {
					if (isVisible()) {
						setRefreshActionButtonState(false);
					}
				}
				mProgressBar.setVisibility(ProgressBar.GONE);
			}
		});
	}
}
