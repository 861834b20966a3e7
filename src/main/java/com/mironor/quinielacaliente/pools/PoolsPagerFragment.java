/*
 * Shows one matchday's matches and the user's predictions in a ListView through a PoolsAdapter.
 * onCreate rebuilds the matchday from the JSON argument. It then builds mMatchdayPool from the
 * user pools stored through MemoryServices, using the saved MatchPool for each match or a fresh
 * unpredicted one, and stores the result under the matchday ID. onCreateView gives both objects to
 * the adapter, and setMatchday and setMatchdayPool later change them in place and ask the adapter
 * to refresh. Those two methods need onCreate to have run, and their adapter calls also need
 * onCreateView.
 */
package com.mironor.quinielacaliente.pools;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Match;
import com.mironor.quinielacaliente.data.MatchPool;
import com.mironor.quinielacaliente.data.Matchday;
import com.mironor.quinielacaliente.data.MatchdayPool;
import com.mironor.quinielacaliente.data.UserPools;
import com.mironor.quinielacaliente.services.MemoryServices;

import java.util.ArrayList;

public class PoolsPagerFragment extends Fragment{

    private static final String ARG_MATCHDAY = "matchday";
    private static final String TAG = "Pools";

    private Matchday mMatchday;
    private MatchdayPool mMatchdayPool;
    private SwingBottomInAnimationAdapter mAnimPoolsAdapter;
    private PoolsAdapter mPoolsAdapter;

    public PoolsPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the JSON in the arguments lets the system recreate the fragment through the empty
     * constructor with the same data.
     */
    public static PoolsPagerFragment newInstance(String matchday) {
        PoolsPagerFragment fragment = new PoolsPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATCHDAY, matchday);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String matchdayJSON = getArguments().getString(ARG_MATCHDAY);
            mMatchday = new Gson().fromJson(matchdayJSON, Matchday.class);
            // This runs only when arguments exist, so a fragment created without newInstance keeps
            // mMatchday and mMatchdayPool null.
            setMatchdayPools();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pager_pools, container, false);
        final ListView listPools = (ListView)v.findViewById(R.id.list_pools);

        // A new adapter is built each time the view is created, using the fragment's current
        // matchday and pool objects.
        mPoolsAdapter = new PoolsAdapter(getActivity(), mMatchday, mMatchdayPool);
        listPools.setAdapter(mPoolsAdapter);

        return v;
    }

    private void setMatchdayPools() {

        String pools = MemoryServices.getUserPools(getActivity());
        UserPools userPools = new Gson().fromJson(pools, UserPools.class);
        // Fetches the saved pools for this matchday by ID, and their per-match entries are reused
        // below so existing predictions carry over.
        MatchdayPool oldMatchdayPools = userPools.getMatchdayPools(mMatchday.getID());

        int matchdaySize = mMatchday.getMatches().size();
        MatchPool matchPool;
        mMatchdayPool = new MatchdayPool();
        mMatchdayPool.setPools(new ArrayList<MatchPool>());

        // Pool entries follow match order. For example, with three matches where only the second
        // has a saved entry, the list gets a new unpredicted entry, then the saved one, then
        // another new one.
        for(int i = 0; i < matchdaySize; i++) {
            Match match = mMatchday.getMatches().get(i);
            matchPool = oldMatchdayPools.getMatchPool(match.getID());
            if(matchPool == null) {
                matchPool = new MatchPool();
                matchPool.setmID(match.getID());
                matchPool.setPrediction(MatchPool.NOT_PREDICTION);
                matchPool.setLeagueID(match.getLeagueID());
                matchPool.setMatchdayID(mMatchday.getID());
            }
            // Seteando el pool del matchday
            mMatchdayPool.getPools().add(matchPool);
            // The partial pool is saved after each match, so the value written in the last pass
            // holds an entry for every match.
            MemoryServices.setMatchdayPools(getActivity(), mMatchday.getID(), new Gson().toJson(mMatchdayPool));
        }
    }

    public void setMatchday(Matchday matchday) {
        // Copies fields into the existing Matchday instead of replacing it, keeping the same
        // object that was given to PoolsAdapter in onCreateView.
        mMatchday.setID(matchday.getID());
        mMatchday.setActive(matchday.getActive());
        mMatchday.setMdName(matchday.getMdName());
        mMatchday.setOpen(matchday.getOpen());
        mMatchday.setMatches(matchday.getMatches());
        // The refresh runs at least 1000 ms later on this thread's Looper, and mPoolsAdapter must
        // have been set by onCreateView by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPoolsAdapter.updateMatchday(mMatchday);
            }
        }, 1000);
    }

    public void setMatchdayPool(UserPools userPools) {
        MatchdayPool newMatches = userPools.getMatchdayPools(mMatchday.getID());

        // An empty pool list for this matchday leaves the current predictions and the list
        // unchanged.
        if(newMatches.getPools().size() != 0) {
            mMatchdayPool.setPools(newMatches.getPools());
            mPoolsAdapter.updateMatchdayPool(mMatchdayPool);
        }
    }
}
