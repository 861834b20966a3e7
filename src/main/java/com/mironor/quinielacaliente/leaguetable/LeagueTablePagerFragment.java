/*
 * Shows one league table as a list with bold column headers and rows that swing in as they appear.
 * The table arrives as a JSON argument that Gson parses in onCreate. onCreateView hands it to a
 * LeagueTableAdapter, which is wrapped in a SwingBottomInAnimationAdapter. After a refresh,
 * LeagueTablePagerAdapter calls setLeagueTable, which copies the new name and rows into the object
 * the inner adapter already holds and then notifies. That call needs onCreate and onCreateView to
 * have run.
 */
package com.mironor.quinielacaliente.leaguetable;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.LeagueTable;

/**
 * \file LeagueTablePagerFragment.java
 * \brief Class to handle the league table pager fragment.
 *
 * File name: LeagueTablePagerFragment.java
 * Description: Class to handle the league table pager fragment.
 */

public class LeagueTablePagerFragment extends Fragment {

    // Fragment's argument.
    private static final String ARG_LEAGUE_TABLE = "league_table";

    // League table object.
    private LeagueTable mLeagueTable;

    // Animation adapter.
    private SwingBottomInAnimationAdapter mAnimLeagueTableAdapter;

    /**
     * Takes the Gson JSON that LeagueTablePagerAdapter.getItem builds from one LeagueTable.
     */
    public static LeagueTablePagerFragment newInstance(String leagueTable) {
        LeagueTablePagerFragment fragment = new LeagueTablePagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEAGUE_TABLE, leagueTable);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty constructor lets the framework recreate the fragment from its arguments.
     */
    public LeagueTablePagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed again on every creation, so a recreated page starts from the argument data.
        if (getArguments() != null) {
            // League table object.
            String leagueTable = getArguments().getString(ARG_LEAGUE_TABLE);

            // De-serialize.
            mLeagueTable = (new Gson()).fromJson(leagueTable, LeagueTable.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate layout.
        View v = inflater.inflate(R.layout.fragment_pager_league_table, container, false);

        // Get the list view for the league table content.
        ListView listLeagueTable = (ListView) v.findViewById(R.id.list_league_table);

        Typeface font = Typeface
                .createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        ((TextView) v.findViewById(R.id.txt_header_position)).setTypeface(font);
        ((TextView) v.findViewById(R.id.txt_header_wins)).setTypeface(font);
        ((TextView) v.findViewById(R.id.txt_header_draws)).setTypeface(font);
        ((TextView) v.findViewById(R.id.txt_header_loses)).setTypeface(font);
        ((TextView) v.findViewById(R.id.txt_header_points)).setTypeface(font);

        // Set up animation adapters.
        LeagueTableAdapter leagueTableAdapter = new LeagueTableAdapter(getActivity(), mLeagueTable);
        mAnimLeagueTableAdapter = new SwingBottomInAnimationAdapter(leagueTableAdapter);
        // Gives the animation wrapper the list it animates, before the list gets the adapter.
        mAnimLeagueTableAdapter.setAbsListView(listLeagueTable);
        listLeagueTable.setAdapter(mAnimLeagueTableAdapter);

        return v;
    }

    /**
     * Set the leagueTable object for later display.
     @param leagueTable League table object.
     */
    public void setLeagueTable(LeagueTable leagueTable) {
        // Changes the held object in place rather than replacing the reference. LeagueTableAdapter
        // reads this same object, so a new reference would leave the list showing the old rows.
        mLeagueTable.setName(leagueTable.getName());
        mLeagueTable.setTableRows(leagueTable.getTableRows());
        // Notifying through the wrapper makes the inner adapter's views redraw with the copied
        // rows.
        mAnimLeagueTableAdapter.notifyDataSetChanged();
    }
}
