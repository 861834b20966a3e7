/*
 * A pager adapter that creates one table page per league matchday, giving each page its matchday
 * ID, its position and the group as JSON. Pages are kept by position in a map and a sparse array,
 * so the activity can reach a page for its user row, a refresh or scroll alignment. Entries are
 * overwritten when a page is made again, and this class never removes them.
 */
package com.mironor.quinielacaliente.groups.grouptable;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.GroupTableRow;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.data.Matchday;
import com.mironor.quinielacaliente.parallax.kmshack.newsstand.ScrollTabHolder;

import java.util.HashMap;

public class GroupTablePagerAdapter extends FragmentStatePagerAdapter {
    private HashMap<Integer, GroupTablePagerFragment> mPageReferenceMap = new HashMap<>();

    private ScrollTabHolder mListener;

    private League mLeague;
    private Group mGroup;

    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

    private OnUserPositionListener mOnUserPositionListener;

    public GroupTablePagerAdapter(FragmentManager fm, League league, Group group) {
        super(fm);

        mLeague = league;
        mGroup = group;
        mScrollTabHolders = new SparseArrayCompat<>();
    }

    public void setTabHolderScrollingContent(ScrollTabHolder listener) {
        mListener = listener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is "Concurso" followed by the position plus 67, so position 0 reads "Concurso
        // 67".
        return "Concurso " + String.valueOf(position + 67);
    }

    @Override
    public int getCount() {
        // The count follows the league's matchday list; setLeague swaps the list and tells the
        // pager to rebuild.
        return mLeague.getMatchdays().size();
    }

    @Override
    public Fragment getItem(final int position) {
        int matchdayID = mLeague.getMatchdays().get(position).getID();
        String group = new Gson().toJson(mGroup);
        GroupTablePagerFragment fragment = GroupTablePagerFragment.newInstance(matchdayID, position, group);
        // This wrapper reads mOnUserPositionListener when the reply arrives, so a listener set
        // after the page was created still gets it. A null listener drops the reply.
        fragment.setOnUserPositionListener(new OnUserPositionListener() {
            @Override
            public void onUserPositionReceived(int matchdayPosition, GroupTableRow groupTableRow) {
                if(mOnUserPositionListener != null) {
                    mOnUserPositionListener.onUserPositionReceived(matchdayPosition, groupTableRow);
                }
            }
        });

        mPageReferenceMap.put(position, fragment);
        mScrollTabHolders.put(position, fragment);
        if (mListener != null) {
            fragment.setScrollTabHolder(mListener);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages restored after a recreation come back without getItem, so each page is
        // remembered and wired here too.
        GroupTablePagerFragment fragment = (GroupTablePagerFragment) super.instantiateItem(container, position);
        // Restored pages get the activity's listener directly, which may be null if it has not
        // been set yet.
        fragment.setOnUserPositionListener(mOnUserPositionListener);
        mPageReferenceMap.put(position, fragment);
        mScrollTabHolders.put(position, fragment);
        if (mListener != null) {
            fragment.setScrollTabHolder(mListener);
        }

        return fragment;
    }

    public GroupTablePagerFragment getFragment(int position){
        return mPageReferenceMap.get(position);
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }

    public void setLeague(League league){
        mLeague = league;
        notifyDataSetChanged();
    }

    public void setOnUserPositionListener(OnUserPositionListener onUserPositionListener){
        mOnUserPositionListener = onUserPositionListener;
    }

    /**
     * Does nothing if no page has been created at that index; otherwise that page reloads its
     * table from the server.
     */
    public void refreshCurrentPage(int index) {
        GroupTablePagerFragment currentFragment = getFragment(index);
        if(currentFragment != null) {
            currentFragment.getMatchdayTableFromServer();
        }
    }
}
