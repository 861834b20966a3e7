/*
 * Shows one page of a pager: the standings table for a single group, or for the overall "Top"
 * ranking, on one matchday, with a header row and an empty-state text. newInstance packs the
 * arguments and onCreate reads them back. onCreateView builds the list and starts the fetch, while
 * onActivityCreated attaches the adapter over the same mGroupTable that the fetch later fills.
 * Each server reply is copied into that object, redrawn, reported to the OnUserPositionListener
 * with this page's index, and written back to the local cache. List scrolling is forwarded to the
 * shared scroll holder so the pages can keep a common header offset.
 */
package com.mironor.quinielacaliente.groups.grouptable;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.GroupTable;
import com.mironor.quinielacaliente.data.GroupTableRow;
import com.mironor.quinielacaliente.parallax.kmshack.newsstand.ScrollTabHolderFragment;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

public class GroupTablePagerFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener{
    private static final String TAG = "UserTable";
    private static final String ARG_POSITION = "position";
    private static final String ARG_GROUP = "group";
    private static final String ARG_MATCHDAY_ID = "matchday_id";

    private ListView mListGroupTable;
    private GroupTable mGroupTable;
    /**
     * Index of this page in the pager; passed to the scroll holder and to the position listener so
     * they can tell pages apart.
     */
    private int mPosition;
    private Group mGroup;
    private int mMatchdayID;
    private OnUserPositionListener mOnUserPositionListener;

    private GroupTableAdapter mGroupTableAdapter;

    /**
     * The group arrives as a JSON string and is turned back into a Group with Gson in onCreate.
     */
    public static GroupTablePagerFragment newInstance(int matchdayID, int position, String group) {
        GroupTablePagerFragment f = new GroupTablePagerFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_MATCHDAY_ID, matchdayID);
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_GROUP, group);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            mMatchdayID = getArguments().getInt(ARG_MATCHDAY_ID);
            mPosition = getArguments().getInt(ARG_POSITION);
            mGroup = new Gson().fromJson(getArguments().getString(ARG_GROUP),Group.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pager_group_table, container, false);

        mListGroupTable = (ListView) v.findViewById(R.id.list_group_table);
        TextView txtEmptyGroupTable = (TextView) v.findViewById(R.id.txt_empty_group_table);
        // Inflated with the list as parent but not attached, so it gets the list's layout params;
        // addHeaderView then makes it item 0, which is why adjustScroll targets position 1.
        View header = inflater.inflate(R.layout.header_group_table,mListGroupTable,false);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/opensans/OpenSans-Light.ttf");

        txtEmptyGroupTable.setTypeface(font);

        mListGroupTable.setEmptyView(txtEmptyGroupTable);
        mListGroupTable.addHeaderView(header);

        getMatchdayTableFromServer();

        return v;
    }

    public void getMatchdayTableFromServer(){
        // The literal id "Top" picks the overall ranking, which is cached per matchday only; any
        // other group is cached by name and matchday and fetched by id.
        if(mGroup.getId().equals("Top")){
            // The cache is read only when nothing is held yet, so a repeated call keeps the
            // current object instead of reloading it.
            if(mGroupTable == null) mGroupTable = new Gson().fromJson(MemoryServices.getMatchdayTopTable(getActivity(),mMatchdayID),GroupTable.class);

            WebServices.getTopMatchdayTable(MemoryServices.getUserID(getActivity()),
                mMatchdayID, new WebServices.OnGetGroupTableListener() {
                @Override
                public void onGroupTableReceived(GroupTable groupTable) {
                    // Fields are copied into the existing table rather than replacing it, keeping
                    // the same instance that onActivityCreated handed to the adapter.
                    mGroupTable.setPosition(groupTable.getPosition());
                    mGroupTable.setScore(groupTable.getScore());
                    mGroupTable.setPosTable(groupTable.getPosTable());
                    mGroupTableAdapter.notifyDataSetChanged();

                    if(mOnUserPositionListener != null)
                        mOnUserPositionListener.onUserPositionReceived(mPosition, getUserPosition());
                    // getActivity() returns null once the fragment is detached, so the cache write
                    // is skipped if the reply arrives after that.
                    if(isAdded())
                        MemoryServices.setMatchdayTopTable(getActivity(),
                                mMatchdayID, new Gson().toJson(mGroupTable));
                }
            });
        }else{
            if(mGroupTable == null) mGroupTable = new Gson().fromJson(MemoryServices.getMatchdayGroupTable(getActivity(),
                    mGroup.getName(), mMatchdayID),GroupTable.class);

            WebServices.getGroupMatchdayTable(MemoryServices.getUserID(getActivity()),
                    mGroup.getId(), mMatchdayID, new WebServices.OnGetGroupTableListener() {
                        @Override
                        public void onGroupTableReceived(GroupTable groupTable) {
                            mGroupTable.setPosition(groupTable.getPosition());
                            mGroupTable.setScore(groupTable.getScore());
                            mGroupTable.setPosTable(groupTable.getPosTable());

                            mGroupTableAdapter.notifyDataSetChanged();
                            if(mOnUserPositionListener != null)
                                mOnUserPositionListener.onUserPositionReceived(mPosition, getUserPosition());
                            if(isAdded())
                                MemoryServices.setMatchdayGroupTable(getActivity(), mGroup.getName(),
                                        mMatchdayID, new Gson().toJson(mGroupTable));
                        }
                    });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListGroupTable.setOnScrollListener(this);

        mGroupTableAdapter = new GroupTableAdapter(getActivity(),mGroupTable);
        mListGroupTable.setAdapter(mGroupTableAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void adjustScroll(int scrollHeight) {
        // Zero means the header is fully open; if this list has already scrolled past its header,
        // it is left where it is rather than snapped back.
        if (scrollHeight == 0 && mListGroupTable.getFirstVisiblePosition() >= 1) {
            return;
        }

        // Places the first data row, which sits below the header at position 0, scrollHeight
        // pixels from the top; for example, 120 puts it 120 px down.
        mListGroupTable.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // mScrollTabHolder comes from ScrollTabHolderFragment and may be null until set; passing
        // the page index tells it which page scrolled.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
    }

    public void setOnUserPositionListener(OnUserPositionListener onUserPositionListener){
        mOnUserPositionListener = onUserPositionListener;
    }

    /**
     * Builds a fresh row holding only the user's position and score from the table, in the form
     * sent to the listener.
     */
    public GroupTableRow getUserPosition(){
        GroupTableRow groupTableRow = new GroupTableRow();
        groupTableRow.setPosition(mGroupTable.getPosition());
        groupTableRow.setScore(mGroupTable.getScore());
        return groupTableRow;
    }
}
