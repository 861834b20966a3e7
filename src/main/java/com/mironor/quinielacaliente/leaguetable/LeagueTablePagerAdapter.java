package com.mironor.quinielacaliente.leaguetable;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.custom.CenteringTabLayout;
import com.mironor.quinielacaliente.data.LeagueTable;
import com.mironor.quinielacaliente.data.LeagueTables;

import java.util.HashMap;

/**
 * \file LeagueTablePagerAdapter.java
 * \brief Class to handle the league table pager adapter.
 *
 * File name: LeagueTablePagerAdapter.java
 * Description: Class to handle the league table pager adapter.
 */

public class LeagueTablePagerAdapter
        extends FragmentStatePagerAdapter {

    // Fields.
    private LeagueTables mLeagueTables;
    /**
     * Maps each position to the last fragment the pager instantiated for it, whether getItem
     * created it or it was restored from saved state. Entries are never removed.
     */
    private HashMap<Integer, LeagueTablePagerFragment> mPageReferenceMap =
            new HashMap<>();

    public LeagueTablePagerAdapter(FragmentManager fm, LeagueTables leagueTables) {
        super(fm);

        // League table.
        mLeagueTables = leagueTables;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each tab title is the name of the table at that position.
        return mLeagueTables.getPosTables().get(position).getName();
    }

    @Override
    public int getCount() {
        return mLeagueTables.getPosTables().size();
    }

    /**
     * Every call creates a new fragment from a JSON copy of the table, so the fragment never
     * shares the table object with this adapter.
     */
    @Override
    public Fragment getItem(int position) {
        // League table at current position.
        LeagueTable leagueTable = mLeagueTables.getPosTables().get(position);

        // Stringify league table.
        Gson gson = new Gson();
        String leagueTableString = gson.toJson(leagueTable);

        // Get the fragment.
        LeagueTablePagerFragment leagueTableFragment =
                LeagueTablePagerFragment.newInstance(leagueTableString);

        // Store fragment in hashmap.
        mPageReferenceMap.put(position, leagueTableFragment);

        return leagueTableFragment;
    }

    /**
     * The fragment the pager holds for the position, created or restored from saved state.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LeagueTablePagerFragment leagueTableFragment =
                (LeagueTablePagerFragment) super.instantiateItem(container, position);

        // Store fragment in hashmap.
        mPageReferenceMap.put(position, leagueTableFragment);

        return leagueTableFragment;
    }

    /**
     * Returns null when no page has yet been instantiated for the position.
     */
    public LeagueTablePagerFragment getFragment(int position) {
        return mPageReferenceMap.get(position);
    }

    /**
     * Update and notify data set changes.
     *
     * @param index Current tab index.
     * @param leagueTables League tables to be set on the views.
     * @param centeringTabLayout Tab layout whose tab views are refreshed.
     */
    public void setLeagueTables(final int index,
                                final LeagueTables leagueTables,
                                final CenteringTabLayout centeringTabLayout) {
        // Must run on a thread with a Looper, such as the main thread, because new Handler() binds
        // to the calling thread.
        mLeagueTables = leagueTables;

        // Delay the view update in order to redraw the content.
        (new Handler()).postDelayed(new Runnable() {

            // Runs 200 ms later and reads mLeagueTables at that moment. Only the current page and
            // its two neighbours are updated. With four tables, index 0 updates pages 0 and 1, and
            // index 3 updates pages 2 and 3.
            @Override
            public void run() {
                // These bounds checks keep the first and last pages from reaching outside the
                // table list.
                if (index - 1 >= 0) {
                    LeagueTablePagerFragment leagueTableFragment = (getFragment(index - 1));

                    // Just in case the fragment was already instantiated.
                    if (leagueTableFragment != null) {
                        leagueTableFragment
                                .setLeagueTable(mLeagueTables.getPosTables().get(index - 1));
                    }
                }

                // Set current page.
                LeagueTablePagerFragment currLeagueTableFragment = (getFragment(index));

                // Just in case the fragment was already instantiated.
                if (currLeagueTableFragment != null) {
                    currLeagueTableFragment
                            .setLeagueTable(mLeagueTables.getPosTables().get(index));
                }

                if (index + 1 < mLeagueTables.getPosTables().size()) {
                    LeagueTablePagerFragment leagueTableFragment = (getFragment(index + 1));

                    if (leagueTableFragment != null) {
                        leagueTableFragment
                                .setLeagueTable(mLeagueTables.getPosTables().get(index + 1));
                    }
                }
            }
        }, 200);

        // This runs immediately, before the delayed page updates, so the page count and titles
        // change first.
        notifyDataSetChanged();

        // Set tab views.
        centeringTabLayout.setTabCustomViews();
    }
}
