/*
 * Shows a set of league tables as swipeable pages under a tab strip, with a refresh action in the
 * options menu. The initial tables arrive as a JSON argument that Gson parses in onCreate, and
 * onCreateView builds a LeagueTablePagerAdapter from them. Tapping refresh starts a spinning
 * action view and asks MainActivity to fetch the tables. New data comes back through
 * onLeagueTablesReceived, which stops the spinner and passes the tables and the current page to
 * the adapter. The refresh state can only change after onCreateOptionsMenu has stored the menu
 * item.
 */
package com.mironor.quinielacaliente.leaguetable;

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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.CenteringTabLayout;
import com.mironor.quinielacaliente.data.LeagueTables;
import com.mironor.quinielacaliente.services.WebServices;

/**
 * \file LeagueTableFragment.java
 * \brief Class to handle the league table fragment.
 *
 * File name: LeagueTableFragment.java
 * Description: Class to handle the league table fragment.
 */

public class LeagueTableFragment extends Fragment

        implements WebServices.OnGetLeagueTablesListener {
    /**
     * Bundle key for the JSON form of the league tables.
     */
    private static final String ARG_LEAGUE_TABLES = "league_tables";

    // Extra fields.
    private LeagueTables mLeagueTables;

    // View pager.
    private ViewPager mViewPager;

    // Pager adapter.
    private LeagueTablePagerAdapter mLeagueTablePagerAdapter;

    private CenteringTabLayout mTabLayout;
    private int mCurrentItem = 0;
    private MenuItem mRefreshItem;

    /**
     * The tables travel as a JSON string in the arguments, so the framework keeps them when it
     * recreates the fragment.
     */
    public static LeagueTableFragment newInstance(String leagueTables) {
        LeagueTableFragment fragment = new LeagueTableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEAGUE_TABLES, leagueTables);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this empty public constructor to recreate the fragment; all data comes
     * from the arguments.
     */
    public LeagueTableFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tables are parsed again from the arguments on every creation. After recreation the
        // pages therefore start from the argument data, not from tables received later.
        if (getArguments() != null) {
            // League tables object.
            String leagueTablesData = getArguments().getString(ARG_LEAGUE_TABLES);
            Gson gson = new Gson();
            mLeagueTables = gson.fromJson(leagueTablesData, LeagueTables.class);
        }

        // Fragment has an Options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout.
        View v = inflater.inflate(R.layout.fragment_league_table, container, false);

        mViewPager = ((ViewPager) v.findViewById(R.id.pager));
        mTabLayout = ((CenteringTabLayout) v.findViewById(R.id.tab_layout));

        // League tables pager adapter.
        mLeagueTablePagerAdapter =
                new LeagueTablePagerAdapter(getChildFragmentManager(), mLeagueTables);
        // The adapter must be attached before the tab layout is linked to the pager.
        mViewPager.setAdapter(mLeagueTablePagerAdapter);

        // Tab layout.
        mTabLayout.setupWithViewPager(mViewPager);
        // Runs after the pager is linked. LeagueTablePagerAdapter.setLeagueTables calls it again
        // after a refresh.
        mTabLayout.setTabCustomViews();

        return v;
    }

    /**
     * Callback for the tables requested by the refresh action.
     */
    @Override
    public void onLeagueTablesReceived(LeagueTables leagueTables) {
        mLeagueTables = leagueTables;
        // The spinner stops before the views update, so the refresh item is usable again even if
        // no adapter exists yet.
        setRefreshActionButtonState(false);

        // Update views.
        if (mLeagueTablePagerAdapter != null)
            mLeagueTablePagerAdapter.setLeagueTables(mViewPager.getCurrentItem(),
                    leagueTables, mTabLayout);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh item is kept so setRefreshActionButtonState can swap its view and enabled
        // state later.
        inflater.inflate(R.menu.table, menu);

        // Refresh item.
        mRefreshItem = menu.findItem(R.id.action_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The spinner is shown first, then the request goes through the host. The cast
            // requires the host activity to be MainActivity.
            case R.id.action_refresh:
                // Show the refreshing state and request the league tables.
                setRefreshActionButtonState(true);
                (((MainActivity) getActivity())).getLeagueTablesFromServer();
                // Returning true marks the refresh tap as handled.
                return true;
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Change the refresh state of the refresh button.
     * @param refreshing Refresh boolean value.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        // Does nothing before onCreateOptionsMenu has stored the item.
        if (mRefreshItem != null) {
            // Any earlier spinner view is removed first. A new spinner then replaces it instead of
            // stacking, and when not refreshing the plain icon comes back.
            if (mRefreshItem.getActionView() != null)
                mRefreshItem.setActionView(null);
            if (refreshing) {
                // One full turn around the view's own centre (0.5 of its width and height). It
                // repeats forever at a constant speed, 800 ms per turn.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(800);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setFillBefore(true);
                LinearLayout itemContainer = new LinearLayout(getActivity());
                itemContainer.setLayoutParams(new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                // Converts 8 dp to pixels for the current screen, for example 16 px at a density
                // of 2.0.
                @SuppressWarnings("ResourceType")
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getActivity().getResources().getDisplayMetrics());

                itemContainer.setPadding(padding, 0, padding, 0);
                ImageView ivRefresh = new ImageView(getActivity());
                ivRefresh.setLayoutParams(new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                                .MATCH_PARENT));
                ivRefresh.setImageResource(R.drawable.ic_action_refresh);
                ivRefresh.setAnimation(rotateAnimation);
                itemContainer.addView(ivRefresh);
                // The custom view replaces the icon while loading. Disabling the item stops
                // repeated taps from sending more requests.
                mRefreshItem.setActionView(itemContainer);
                mRefreshItem.setEnabled(false);
            } else {
                // Only re-enables the item, because the spinner view was already cleared above.
                mRefreshItem.setEnabled(true);
            }
        }
    }
}
