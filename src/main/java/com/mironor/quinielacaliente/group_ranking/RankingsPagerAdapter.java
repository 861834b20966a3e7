/*
 * Pages through a list of GroupRankings, making a RankingsFragment for each page and using the
 * ranking's name as the page title. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged drops and recreates the page fragments and they pick up a changed list.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mironor.quinielacaliente.data.GroupRanking;

import java.util.ArrayList;

public class RankingsPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<GroupRanking> mGroupRankings;

    public RankingsPagerAdapter(FragmentManager fm, ArrayList<GroupRanking> groupRankings) {
        super(fm);
        // The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
        this.mGroupRankings = groupRankings;
    }

    @Override
    public Fragment getItem(int position) {
        return RankingsFragment.newInstance(mGroupRankings.get(position));
    }

    @Override
    public int getCount() {
        return mGroupRankings.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mGroupRankings.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
