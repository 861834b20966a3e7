/*
 * Shows one pager page per matchday of a league passed in as JSON, and lets the user send the
 * predictions stored locally for the shown matchday to the server. The user's pools come first
 * from the MemoryServices cache and are then replaced by a server copy, which is cached again and
 * pushed to the pager adapter. A save disables the floating button and spins it until the success
 * or error callback restores it. New league data arrives through onLeagueDataReceived, which
 * rebuilds the pages, stops the refresh spinner and moves to the current matchday.
 */
package com.mironor.quinielacaliente.pools;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.CenteringTabLayout;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.data.Matchday;
import com.mironor.quinielacaliente.data.MatchdayPool;
import com.mironor.quinielacaliente.data.UserPools;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;
import com.software.shell.fab.ActionButton;

public class PoolsFragment extends Fragment
        implements WebServices.OnGetLeagueDataListener{

    /**
     * Bundle key for the league JSON that newInstance writes and onCreate reads.
     */
    private static final String ARG_LEAGUE="league";
    private League mLeague;
    private UserPools mUserPools;
    private PoolsPagerAdapter mPoolsPagerAdapter;
    private ViewPager mViewPager;
    private MenuItem mRefreshItem;
    private TextView mTxtLastSaved;
    private CenteringTabLayout mTabLayout;
    private TextView mTxtMatchdayName;
    private ActionButton mFabSave;

    /**
     * leagueJSON is the league as JSON and is parsed in onCreate.
     */
    public static PoolsFragment newInstance(String leagueJSON) {
        PoolsFragment fragment = new PoolsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEAGUE, leagueJSON);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Empty public constructor; the league reaches the fragment only through the argument bundle
     * set in newInstance.
     */
    public PoolsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments, both mLeague and mUserPools stay null, so onCreateView skips building
        // the pager but still requests the user's pools.
        if (getArguments() != null) {
            String leagueJSON = getArguments().getString(ARG_LEAGUE);
            // The cached user pools are what the pager adapter starts from, until
            // updatePoolsFromServer replaces them with the server copy.
            String userPoolsJSON = MemoryServices.getUserPools(getActivity());
            mLeague = new Gson().fromJson(leagueJSON, League.class);
            mUserPools = new Gson().fromJson(userPoolsJSON, UserPools.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pools, container, false);

        mTxtLastSaved = (TextView)v.findViewById(R.id.txt_last_saved);

        mViewPager = (ViewPager)v.findViewById(R.id.pager);
        mTxtMatchdayName = (TextView)v.findViewById(R.id.txt_matchday_name);
        mFabSave = (ActionButton)v.findViewById(R.id.fab_save);
        mTabLayout = (CenteringTabLayout)v.findViewById(R.id.tab_layout);
        // Stays hidden until setSavePoolButtonVisibility shows it for an open matchday.
        mFabSave.setVisibility(View.INVISIBLE);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/opensans/OpenSans-Bold.ttf");
        mTxtMatchdayName.setTypeface(font);

        font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/opensans/OpenSans-Light.ttf");
        mTxtLastSaved.setTypeface(font);

        if(mLeague!=null){
            WebServices.getLastSavedPool(MemoryServices.getUserID(getActivity()), new WebServices.OnLastPoolListener() {
                @Override
                public void onLastPoolReceived(String lastPool) {
                    // The isVisible check guards the view access because the reply can arrive
                    // after the fragment has left the screen. When nothing has been saved yet, the
                    // text is set but its visibility is not changed here.
                    if(isVisible()){
                        if(lastPool!=null){
                            mTxtLastSaved.setVisibility(View.VISIBLE);
                            mTxtLastSaved.setText(getString(R.string.last_saved) + lastPool);
                        } else{
                            mTxtLastSaved.setText(getString(R.string.pool_not_saved_yet));
                        }
                    }
                }
            });

            // The adapter gets the child fragment manager, so the page fragments are owned by this
            // fragment. setViewPager must run after the adapter is set because setCurrentPage
            // moves the pager.
            mPoolsPagerAdapter = new PoolsPagerAdapter(getChildFragmentManager(), mLeague, mUserPools);
            mViewPager.setAdapter(mPoolsPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabCustomViews();
            setViewPager();
        }

        // Runs even when mLeague is null; the callback then only updates the cache.
        updatePoolsFromServer();

        mFabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePoolsOnServer();
            }
        });

        return v;
    }
    
    private void updatePoolsFromServer(){
        WebServices.getUserPools(MemoryServices.getUserID(getActivity()), new WebServices.OnGetUserPoolsListener() {
            @Override
            public void onUserPoolsReceived(UserPools userPools) {
                if(isAdded()){
                    // A null reply or a null pool list overwrites the cache with an empty pool
                    // list, so a later parse of the cached JSON yields no pools.
                    if(userPools!=null && userPools.getPools()!=null){
                        mUserPools=userPools;
                        MemoryServices.setUserPools(getActivity(), new Gson().toJson(mUserPools));
                        // Only the page currently shown is passed as the position for the adapter
                        // update.
                        if(mPoolsPagerAdapter!=null)
                            mPoolsPagerAdapter.setUserPools(mViewPager.getCurrentItem(), mUserPools);
                    } else {
                        MemoryServices.setUserPools(getActivity(), "{\"pools\":[]}");
                    }
                }
            }
        });
    }

    private void savePoolsOnServer(){
        final String userID = MemoryServices.getUserID(getActivity());
        // The pager position is used directly as the index into the league's matchday list.
        final int matchdayID = mLeague.getMatchdays().get
                (mViewPager.getCurrentItem()).getID();
        // Sends what PoolsAdapter last persisted for this matchday ID, not an in-memory copy.
        String poolsJSON = MemoryServices.getMatchdayPools(getActivity(), matchdayID);
        MatchdayPool matchdayPool = new Gson().fromJson(poolsJSON, MatchdayPool.class);
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/opensans/OpenSans-Bold.ttf");

        // Trims the pool using the league's current matchday before sending; the button then stays
        // disabled until one of the callbacks below re-enables it.
        matchdayPool.removeUnnecessaryPools(mLeague.getCurrentMatchday());

        mFabSave.setEnabled(false);
        mFabSave.setImageResource(R.drawable.ic_action_spin);
        mFabSave.setShadowColor(getResources().getColor(android.R.color.transparent));
        // One full turn every 500 ms around the button's centre, repeating until clearAnimation
        // runs in a callback.
        final RotateAnimation anim = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(500);
        mFabSave.startAnimation(anim);

        if(userID!=null){
            // Both callbacks check isAdded before calling getActivity, getString or getResources,
            // which need an attached fragment.
            WebServices.setUserPools(userID, matchdayPool, new WebServices.OnSetUserPoolsListener() {
                @Override
                public void onUserPoolsSaved() {
                    if(isAdded()){
                        SnackbarManager.show(Snackbar.with(getActivity())
                                .textTypeface(font)
                                .text(getString(R.string.pools_saved)));
                        // After a successful save, the last-saved label and the cached user pools
                        // are both fetched again from the server.
                        WebServices.getLastSavedPool(userID, new WebServices.OnLastPoolListener() {
                            @Override
                            public void onLastPoolReceived(String lastPool) {
                                if(isAdded() && lastPool!=null){
                                    mTxtLastSaved.setText(getString(R.string.last_saved) + lastPool);
                                    mTxtLastSaved.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        updatePoolsFromServer();

                        mFabSave.setShadowColor(getResources().getColor(R.color.shadow_button));
                        mFabSave.setEnabled(true);
                        mFabSave.setImageResource(R.drawable.ic_action_accept);
                        mFabSave.clearAnimation();
                    }
                }

                @Override
                public void onUserPoolsError() {
                    if(isAdded()){
                        SnackbarManager.show(
                                Snackbar.with(getActivity())
                                        .textTypeface(font)
                                        .text(getString(R.string.pools_not_saved)));
                        // let the user retry after a failed save
                        mFabSave.setShadowColor(getResources().getColor(R.color.shadow_button));
                        mFabSave.setEnabled(true);
                        mFabSave.setImageResource(R.drawable.ic_action_accept);
                        mFabSave.clearAnimation();
                    }
                }
            });
        }
    }

    private void setViewPager(){
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The title and save button update only once the swipe settles. Page numbers are
                // shown one-based, so position 0 reads as matchday 1.
                if(state==ViewPager.SCROLL_STATE_IDLE && isAdded()){
                    mTxtMatchdayName.setText(getString(R.string.matchday) +
                            String.valueOf(mViewPager.getCurrentItem()+1));
                    setSavePoolButtonVisibility(mLeague.getMatchdays().get
                            (mViewPager.getCurrentItem()).getOpen() == Matchday.MATCHDAY_OPEN);
                }
            }
        });
        // Also sets the initial page, title and button right after the listener is attached.
        setCurrentPage();
    }

    /**
     * The last-saved label follows the button: both are shown only for an open matchday.
     */
    private void setSavePoolButtonVisibility(boolean visible){
        if(visible) {
            mTxtLastSaved.setVisibility(View.VISIBLE);
            mFabSave.show();
        }else {
            mTxtLastSaved.setVisibility(View.GONE);
            mFabSave.hide();
        }
    }

    /**
     * Selects the last matchday whose ID equals the league's current matchday ID, or page 0 if
     * none matches. An empty matchday list leaves the pager, title and button untouched.
     */
    private void setCurrentPage(){
        // Example: matchday IDs 10, 11 and 12 with a current ID of 11 give currentPos 1, so the
        // title shows matchday 2 and the button follows matchday 11's open flag.
        int currentPos = 0;
        if(mLeague.getMatchdays().size()>0) {
            for (int i = 0; i < mLeague.getMatchdays().size(); i++) {
                if (mLeague.getMatchdays().get(i).getID() == mLeague.getCurrentMatchdayID())
                    currentPos = i;
            }
        } else
            currentPos = -1;

        if(currentPos!=-1 && currentPos>= 0) {
            // Only the title needs getString and therefore the attached check; the button and the
            // pager are updated regardless.
            if(isAdded())
                mTxtMatchdayName.setText(getString(R.string.matchday) + String.valueOf(currentPos+1));
            setSavePoolButtonVisibility(mLeague.getMatchdays().get(currentPos).getOpen() == Matchday.MATCHDAY_OPEN);
            mViewPager.setCurrentItem(currentPos);
        }
    }

    @Override
    public void onLeagueDataReceived(League league) {
        mLeague = league;
        setRefreshActionButtonState(false);
        if(mPoolsPagerAdapter!=null) {
            // The current page is kept only when the matchday count is unchanged; otherwise the
            // adapter is rebuilt starting from page 0.
            int currentPos=0;
            if(mViewPager.getAdapter().getCount()==league.getMatchdays().size())
                currentPos = mViewPager.getCurrentItem();
            mPoolsPagerAdapter.setLeague(currentPos, league, mTabLayout);
            // One second later, setCurrentPage jumps to the league's current matchday, overriding
            // the page kept above. The Handler is bound to the looper of the thread that calls
            // this method.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentPage();
                }
            }, 1000);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pool, menu);
        // Kept so that setRefreshActionButtonState can swap the item's action view; until the menu
        // is created it is null, and that method then does nothing.
        mRefreshItem = menu.findItem(R.id.action_refresh);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The spinner is stopped in onLeagueDataReceived. The host activity must be a
                // MainActivity, or the cast throws ClassCastException.
                setRefreshActionButtonState(true);
                ((MainActivity)getActivity()).getDataFromServer();
                updatePoolsFromServer();
                break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void setRefreshActionButtonState(final boolean refreshing) {
        if (mRefreshItem != null) {
            // Removing the current action view first means that a call with false always leaves
            // the plain menu icon.
            if (mRefreshItem.getActionView() != null) {
                mRefreshItem.setActionView(null);
            }
            if (refreshing) {
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(800);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setFillBefore(true);

                LinearLayout itemContainer = new LinearLayout(getActivity());
                itemContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // 8 dp is converted to pixels for the screen density; at a density of 2.0 this
                // gives 16 px.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8f, getActivity().getResources().getDisplayMetrics());
                itemContainer.setPadding(padding, 0, padding, 0);

                ImageView ivRefresh = new ImageView(getActivity());
                ivRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ivRefresh.setImageResource(R.drawable.ic_action_refresh);
                ivRefresh.setAnimation(rotateAnimation);

                itemContainer.addView(ivRefresh);
                mRefreshItem.setActionView(itemContainer);
                // The item stays disabled while it spins, so refresh cannot be triggered twice;
                // only a call with false enables it again.
                mRefreshItem.setEnabled(false);
            } else {
                mRefreshItem.setEnabled(true);
            }
        }
    }
}
