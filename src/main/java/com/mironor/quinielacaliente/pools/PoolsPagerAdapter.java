/*
 * Feeds a ViewPager one PoolsPagerFragment per matchday of the current League, and hands each
 * matchday to its fragment as a Gson JSON string. Fragments are kept in a map keyed by position,
 * filled by both getItem and instantiateItem, so that setLeague and setUserPools can reach live
 * pages. Those two methods store the new data first. After a 200 ms delay they push it into the
 * fragments at index-1, index and index+1, skipping any position with no recorded fragment.
 */
package com.mironor.quinielacaliente.pools;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.custom.CenteringTabLayout;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.data.Matchday;
import com.mironor.quinielacaliente.data.UserPools;

import java.util.HashMap;

public class PoolsPagerAdapter extends FragmentStatePagerAdapter {

    private League mLeague;
    private UserPools mUserPools;
    /**
     * Entries are only put, never removed, in this class, so each position keeps the last fragment
     * recorded for it.
     */
    private HashMap<Integer, PoolsPagerFragment> mPageReferenceMap = new HashMap<>();

    public PoolsPagerAdapter(FragmentManager fm, League league, UserPools userPools) {
        super(fm);
        mLeague = league;
        mUserPools = userPools;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is offset from the zero-based position: position 0 reads "Concurso 67" and
        // position 3 reads "Concurso 70".
        return "Concurso " + String.valueOf(position + 67);
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return mLeague.getMatchdays().size();
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        Matchday matchday = mLeague.getMatchdays().get(position);
        // The matchday is serialized to JSON so it can travel in the fragment's argument Bundle,
        // and the fragment parses its own copy in onCreate.
        PoolsPagerFragment fragment = PoolsPagerFragment.newInstance(new Gson().toJson(matchday));
        // Records the new fragment under its position. getFragment returns null for any page that
        // the pager has not instantiated yet.
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    // Pages restored from saved state skip getItem, so they are recorded here too
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PoolsPagerFragment fragment = (PoolsPagerFragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    public PoolsPagerFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    public void setLeague(final int index, League league, final CenteringTabLayout centeringTabLayout) {
        mLeague = league;
        // The Runnable runs on this thread's Looper no sooner than 200 ms later. So
        // notifyDataSetChanged and setTabCustomViews below finish before any fragment is updated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The neighbour checks keep positions within 0 to size-1. For example, index 0 in
                // a league of 5 matchdays updates only pages 0 and 1.
                if (index-1 >= 0) {
                    PoolsPagerFragment fragment = getFragment(index-1);
                    if(fragment!=null)
                        fragment.setMatchday(mLeague.getMatchdays().get(index-1));
                }

                PoolsPagerFragment fragment = getFragment(index);
                if(fragment!=null)
                    fragment.setMatchday(mLeague.getMatchdays().get(index));

                if (index+1 < mLeague.getMatchdays().size()) {
                    PoolsPagerFragment nextFragment = getFragment(index+1);
                    if(nextFragment!=null)
                        nextFragment.setMatchday(mLeague.getMatchdays().get(index+1));
                }
            }
        }, 200);
        notifyDataSetChanged();
        centeringTabLayout.setTabCustomViews();
    }

    public void setUserPools(final int index, final UserPools userPools) {
        // Copies the pool list into the existing UserPools object rather than replacing the field,
        // and that same object is then passed to each neighbouring fragment.
        mUserPools.setPools(userPools.getPools());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index-1 >= 0) {
                    PoolsPagerFragment fragment = getFragment(index-1);
                    if(fragment!=null)
                        fragment.setMatchdayPool(mUserPools);
                }
                PoolsPagerFragment fragment = getFragment(index);
                if(fragment!=null)
                    fragment.setMatchdayPool(mUserPools);
                if (index+1 < mLeague.getMatchdays().size()) {
                    PoolsPagerFragment nextFragment = getFragment(index+1);
                    if(nextFragment!=null)
                        nextFragment.setMatchdayPool(mUserPools);
                }
            }
        }, 200);
    }
}
