/*
 * Shows one GroupRanking as a vertical list. newInstance puts the ranking into the fragment
 * arguments, onCreate reads it back and builds the RankingsAdapter, and onCreateView attaches that
 * adapter to the RecyclerView. onCreateView also reveals an empty-list message when both lists are
 * present and empty. Tapping a row opens GroupDetailsActivity with the tapped GroupPosition as an
 * extra. The ranking is dereferenced without a null check, so the fragment needs arguments holding
 * one.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.GroupPosition;
import com.mironor.quinielacaliente.data.GroupRanking;

public class RankingsFragment extends Fragment implements RankingsAdapter.OnGroupClickListener {
    private static final String GROUP_RANKING_ARG = "GROUP_RANKING";

    private GroupRanking mGroupRanking;
    private RankingsAdapter mRankingsAdapter;

    public static RankingsFragment newInstance(GroupRanking groupRanking) {
        RankingsFragment fragment = new RankingsFragment();
        Bundle args = new Bundle();
        // Keeping the ranking in the arguments keeps it available when the system recreates the
        // fragment through the empty constructor.
        args.putSerializable(GROUP_RANKING_ARG, groupRanking);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to re-instantiate the fragment.
     */
    public RankingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mGroupRanking = (GroupRanking) getArguments().getSerializable(GROUP_RANKING_ARG);
        }

        // The adapter is built once, before any view exists, so it survives view recreation; the
        // fragment passes itself in as the click listener.
        mRankingsAdapter = new RankingsAdapter(getActivity(), mGroupRanking, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rankings, container, false);

        RecyclerView rvPositions = (RecyclerView) v.findViewById(R.id.rv_positions);

        // change fonts
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        TextView tvHeaderPosition = (TextView) v.findViewById(R.id.tv_header_position);
        tvHeaderPosition.setTypeface(font);

        TextView tvHeaderPoints = (TextView) v.findViewById(R.id.tv_header_points);
        tvHeaderPoints.setTypeface(font);

        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
        TextView tvEmptyList = (TextView) v.findViewById(R.id.tv_empty_list);
        tvEmptyList.setTypeface(font);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        rvPositions.setLayoutManager(layoutManager);
        rvPositions.setAdapter(mRankingsAdapter);

        // The message shows only when both lists are non-null and both are empty; if either is
        // null, the view keeps the visibility set in its layout.
        if (mGroupRanking.getUserGroups() != null && mGroupRanking.getGroups() != null && (mGroupRanking.getGroups().size() + mGroupRanking.getUserGroups().size() == 0)) {
            v.findViewById(R.id.tv_empty_list).setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onGroupClicked(GroupPosition group) {
        // GroupPosition goes in as an extra, so it must be Serializable or Parcelable.
        startActivity(new Intent(getActivity(), GroupDetailsActivity.class).putExtra("group", group));
    }
}
