package com.mironor.quinielacaliente.groups;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.GroupCard;
import com.mironor.quinielacaliente.custom.HintGroupsDialog;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.UserGroups;
import com.mironor.quinielacaliente.groups.create.CreateGroupActivity;
import com.mironor.quinielacaliente.groups.grouptable.GroupTableActivity;
import com.mironor.quinielacaliente.groups.join.JoinGroupActivity;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

/**
 * The GroupsFragment shows Quiniela Caliente groups table (GroupCard's)
 */
public class GroupsFragment extends Fragment {

    private static final String ARG_LEAGUE = "league";

    //Quiniela Caliente groups table (GroupCard's)
    private LinearLayout mLayoutGroups;

    //Layout header group
    private FrameLayout mLayoutHeaderGroup;

    //A view if there aren't groups
    private TextView mTxtEmptyGroups;

    //Refresh button
    private MenuItem mRefreshItem;

    //User's groups
    private UserGroups mUserGroups;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GroupsFragment.
     */
    public static GroupsFragment newInstance() {
        GroupsFragment fragment = new GroupsFragment();
        // This Bundle is empty, but it must be set so that getArguments() is not null in onCreate.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always attaches a Bundle, so for fragments made there this branch always
        // runs. mUserGroups is loaded only here, and setGroupCards reads it in onCreateView.
        if (getArguments() != null) {

            //Get the user's groups from memory
            String userGroupsData = MemoryServices.getUserGroups(getActivity());
            mUserGroups = (new Gson()).fromJson(userGroupsData, UserGroups.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment system adds it to the container.
        View v = inflater.inflate(R.layout.fragment_groups, container, false);

        //Text view if there aren't groups
        mTxtEmptyGroups = (TextView) v.findViewById(R.id.txt_empty_groups);

        //Layout header group
        mLayoutHeaderGroup = (FrameLayout) v.findViewById(R.id.layout_header_group);

        //Quiniela Caliente groups table (GroupCard's)
        mLayoutGroups = (LinearLayout) v.findViewById(R.id.layout_groups);

        //Floating action buttons
        FloatingActionButton fabCreateGroup = (FloatingActionButton) v.findViewById(R.id.fab_create_group);
        FloatingActionButton fabJoinGroup = (FloatingActionButton) v.findViewById(R.id.fab_join_group);
        // This is final because the click listeners below use it.
        final FloatingActionsMenu fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);

        //Fonts
        Typeface font;
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        TextView txtTitle = (TextView) v.findViewById(R.id.txt_header_title);
        txtTitle.setTypeface(font);
        // The light font is used for the empty text and the subtitle, and the bold one for the
        // title.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        mTxtEmptyGroups.setTypeface(font);
        TextView txtSubtitle = (TextView) v.findViewById(R.id.txt_header_subtitle);
        txtSubtitle.setTypeface(font);

        //Enable Menu
        setHasOptionsMenu(true);

        //Set group cards
        setGroupCards(mLayoutGroups, mTxtEmptyGroups, mUserGroups);

        //Top group touch
        mLayoutHeaderGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create Top group
                Group group = new Group();
                // A Group built locally with id and name "Top" is opened in the same table screen
                // as the user's groups.
                group.setId("Top");
                group.setName("Top");

                //Open the group table (top)
                Intent intent = new Intent(getActivity(), GroupTableActivity.class);
                // GroupTableActivity receives the group as a JSON string under the key "group".
                // The group cards below use the same key.
                intent.putExtra("group", (new Gson()).toJson(group));
                startActivity(intent);
            }
        });

        //FAB join group click listener
        fabJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open join group activity
                Intent intent = new Intent(getActivity(), JoinGroupActivity.class);
                startActivity(intent);
                // The FAB menu is collapsed so it is closed when the user comes back.
                fabMenu.collapse();
            }
        });

        //FAB create group click listener
        fabCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open create group activity
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                startActivity(intent);
                fabMenu.collapse();
            }
        });

        //Hint groups dialog
        final HintGroupsDialog hintGroupsDialog = new HintGroupsDialog(getActivity(), new HintGroupsDialog.OnHintGroupsListener() {
            @Override
            public void onCreateGroupPressed() {
                //Open create a group activity
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                startActivity(intent);
            }

            @Override
            public void onJoinGroupPressed() {
                //Open join group activity
                Intent intent = new Intent(getActivity(), JoinGroupActivity.class);
                startActivity(intent);
            }
        });

        //Show hint groups dialog
        if (MemoryServices.isFirstTimeInGroups(getActivity())) {
            hintGroupsDialog.show();
            MemoryServices.setFirstTimeInGroups(getActivity(), false);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Get user's groups from the server
        getUserGroupsFromServer();
    }

    /**
     * Get user's groups from the server
     */
    private void getUserGroupsFromServer() {
        WebServices.getUserGroups(MemoryServices.getUserID(getActivity()), new WebServices.OnGetUserGroupsListener() {
            @Override
            public void onUserGroupsReceived(final UserGroups userGroups) {
                // The server reply can arrive after the fragment has been detached, when
                // getActivity() would be null. Without this check, the view update and the save to
                // memory would fail.
                if (isAdded()) {
                    //Update user's groups with the server data
                    mUserGroups.setGroups(userGroups.getGroups());

                    //Update user's groups in the view
                    updateGroupCards(mLayoutGroups, mTxtEmptyGroups, mUserGroups);

                    //Set the user's groups in memory
                    Gson gson = new Gson();
                    // The list is saved so that the next onCreate shows these groups before the
                    // server answers.
                    MemoryServices.setUserGroups(getActivity(), gson.toJson(mUserGroups));

                    //Stop refreshing view
                    setRefreshActionButtonState(false);
                }
            }
        });
    }

    /** -------------------------------------------------------------------------------------------
     *  Groups
     * --------------------------------------------------------------------------------------------
     */
    /**
     * Set group cards into the group table
     *
     * @param layoutGroups Main layout which contains group cards
     * @param txtEmptyView Empty groups view
     * @param userGroups User's groups
     */
    private void setGroupCards(LinearLayout layoutGroups, TextView txtEmptyView, final UserGroups userGroups) {
        //Font
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");

        /** This layout contains two group cards (GroupCard's) **/
        //Layout params (one row)
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //Layout params (2 group cards)
        LinearLayout.LayoutParams groupLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ,1.0f);
        // Both cards have weight 1 in a horizontal row, so the two share the row width equally.
        LinearLayout.LayoutParams groupRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        //DP to PX (margin)
        int marginDP = 2;
        // 2 dp is converted to pixels for the screen density, and the cast drops any fraction. For
        // example, density 1.5 gives 3 px. Left cards get the margin on the right and right cards
        // on the left, so the gap between the two cards is twice this value.
        int marginPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDP, getResources().getDisplayMetrics());

        //Set margin (layout params)
        rowParams.setMargins(0, marginPX, 0, marginPX);
        groupLeftParams.setMargins(0, 0, marginPX, 0);
        groupRightParams.setMargins(marginPX, 0, 0, 0);

        //Get user's groups size
        int maxGroups = userGroups.getGroups().size();
        // With zero groups, no rows are built and only the empty text is shown.
        if (maxGroups != 0) {

            //Hide the empty view
            txtEmptyView.setVisibility(View.INVISIBLE);

            //Linear layout (each two group cards)
            LinearLayout layoutRow = null;

            //Create group cards and add them to their corresponding linear layout
            for (int i = 0; i < maxGroups; i++) {
                // A failure on one group is logged and the loop moves on to the next index.
                try {
                    //Get user's group
                    final Group group = userGroups.getGroups().get(i);

                    //Create a new group card
                    final GroupCard groupCard = new GroupCard(getActivity());

                    //Set group identifier
                    groupCard.setId(i);

                    //Set font
                    groupCard.setTypeface(font);

                    //Set group info
                    groupCard.setGroup(group);

                    //Group card click listener
                    final int finalI = i;
                    groupCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Get user's group
                            Group group = userGroups.getGroups().get(finalI);

                            //Open the group table
                            Intent intent = new Intent(getActivity(), GroupTableActivity.class);
                            intent.putExtra("group", (new Gson()).toJson(group));
                            startActivity(intent);
                        }
                    });

                    //If the group card is right or left
                    if (i % 2 == 0) {
                        //Left group

                        //Creates a linear layout (two group cards)
                        layoutRow = new LinearLayout(getActivity());

                        //Set params (linear layout)
                        layoutRow.setLayoutParams(rowParams);

                        //Horizontal orientation
                        layoutRow.setOrientation(LinearLayout.HORIZONTAL);

                        //Set layout params (group card)
                        groupCard.setLayoutParams(groupLeftParams);

                        //Add the group card to the linear layout
                        layoutRow.addView(groupCard);

                        //Add the linear layout (two group cards)
                        layoutGroups.addView(layoutRow);
                    }
                    else {
                        //Right group

                        //Set layout params (group card)
                        groupCard.setLayoutParams(groupRightParams);

                        //Add the group card to the linear layout
                        layoutRow.addView(groupCard);
                    }
                }
                catch (Exception e) {
                    // The exception is only printed, so that group simply has no card.
                    e.printStackTrace();
                }
            }
        }
        else {
            //Show the empty view
            txtEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update group cards
     *
     * @param layoutGroups Main layout which contains group cards
     * @param txtEmptyView Empty groups view
     * @param userGroups User's groups
     */
    private void updateGroupCards(LinearLayout layoutGroups, TextView txtEmptyView, final UserGroups userGroups) {
        //Font
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");

        /** This layout contains two group cards (GroupCard's) **/
        //Layout params (one row)
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //Layout params (2 group cards)
        LinearLayout.LayoutParams groupLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ,1.0f);
        LinearLayout.LayoutParams groupRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        //DP to PX (margin)
        int marginDP = 2;
        int marginPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDP, getResources().getDisplayMetrics());

        //Set margin (layout params)
        rowParams.setMargins(0, marginPX, 0, marginPX);
        groupLeftParams.setMargins(0, 0, marginPX, 0);
        groupRightParams.setMargins(marginPX, 0, 0, 0);

        //Get user's groups size
        int maxGroups = userGroups.getGroups().size();

        //Remove the group cards past the user's groups (two cards each row)
        GroupCard lastGroupCard = (GroupCard) layoutGroups.findViewById(maxGroups);
        if (maxGroups % 2 == 1 && lastGroupCard != null) {
            ((LinearLayout) lastGroupCard.getParent()).removeView(lastGroupCard);
        }
        while (layoutGroups.getChildCount() > (maxGroups + 1) / 2) {
            layoutGroups.removeViewAt(layoutGroups.getChildCount() - 1);
        }

        if (maxGroups != 0) {

            //Hide the empty view
            txtEmptyView.setVisibility(View.INVISIBLE);

            //Update group cards
            for (int i = 0; i < maxGroups; i++) {
                try {
                    //Get user's group
                    final Group group = userGroups.getGroups().get(i);

                    //Check if the group card exist in the layout
                    GroupCard groupCard = (GroupCard) layoutGroups.findViewById(i);
                    boolean isANewGroup = false;
                    if (groupCard == null) {
                        //Create a new group card
                        groupCard = new GroupCard(getActivity());

                        //Set group identifier
                        groupCard.setId(i);

                        //Set font
                        groupCard.setTypeface(font);

                        //Is a new group
                        isANewGroup = true;
                    }

                    //Set group info
                    groupCard.setGroup(group);

                    //Group card click listener
                    final int finalI = i;
                    groupCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Get user's group
                            Group group = userGroups.getGroups().get(finalI);

                            //Open the group table
                            Intent intent = new Intent(getActivity(), GroupTableActivity.class);
                            intent.putExtra("group", (new Gson()).toJson(group));
                            startActivity(intent);
                        }
                    });

                    //Is a new group?
                    if (isANewGroup) {
                        //If the group card is right or left
                        if (i % 2 == 0) {
                            //Left group

                            //Creates a linear layout (two group cards)
                            LinearLayout layoutRow = new LinearLayout(getActivity());

                            //Set params (linear layout)
                            layoutRow.setLayoutParams(rowParams);

                            //Horizontal orientation
                            layoutRow.setOrientation(LinearLayout.HORIZONTAL);

                            //Set layout params (group card)
                            groupCard.setLayoutParams(groupLeftParams);

                            //Add the group card to the linear layout
                            layoutRow.addView(groupCard);

                            //Add the linear layout (two group cards)
                            layoutGroups.addView(layoutRow);
                        }
                        else {
                            //Right group

                            //Get the left group card
                            GroupCard previousGroupCard = (GroupCard) layoutGroups.findViewById(i-1);

                            //Set layout params (group card)
                            groupCard.setLayoutParams(groupRightParams);

                            //Add the group card to the linear layout
                            LinearLayout previousLayoutRow = ((LinearLayout) previousGroupCard.getParent());
                            // A right card joins the row that holds card i-1, so that card must
                            // already be in the layout, either from an earlier pass or from
                            // earlier in this loop. If it is not, the lookup gives null, the
                            // exception is caught below, and this card is skipped.
                            previousLayoutRow.addView(groupCard);
                        }
                    }
                }
                catch (Exception e) {
                    // The exception is only printed, so that card is left unchanged or not added.
                    e.printStackTrace();
                }
            }
        }
        else {
            //Show the empty view
            txtEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /** -------------------------------------------------------------------------------------------
     *  Option Menu
     * -------------------------------------------------------------------------------------------- */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.groups, menu);

        //Get the refresh action item
        mRefreshItem = menu.findItem(R.id.action_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The spinner starts before the request, and the request's callback stops it.
            case R.id.action_refresh:
                //Start refreshing view
                setRefreshActionButtonState(true);

                //Get user's groups from the server
                getUserGroupsFromServer();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** -------------------------------------------------------------------------------------------
     *  Options Menu (Refresh Button)
     * -------------------------------------------------------------------------------------------- */
    /**
     * Set refresh action button (Option Menu)
     *
     * @param refreshing Is refreshing?
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        // mRefreshItem is null until the options menu has been created. A server reply that
        // arrives before then makes this method do nothing.
        if (mRefreshItem != null) {
            if (mRefreshItem.getActionView() != null) {
                // Any previous spinner is removed first. With refreshing false, this brings back
                // the normal menu icon.
                mRefreshItem.setActionView(null);
            }
            if (refreshing) {
                //Rotate Animation
                RotateAnimation rotateAnimation = new RotateAnimation(
                        0, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(800);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setFillBefore(true);

                //Main container's layout
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                LinearLayout itemContainer = new LinearLayout(getActivity());
                itemContainer.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                //Set container's padding
                int paddingDP = 8;
                // 8 dp of side padding, converted to pixels. The cast drops fractions.
                int paddingPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDP, getActivity().getResources().getDisplayMetrics());
                itemContainer.setPadding(paddingPX, 0, paddingPX, 0);

                //ImageView
                ImageView ivRefresh = new ImageView(getActivity());
                ivRefresh.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                ivRefresh.setImageResource(R.drawable.ic_action_refresh);

                //Set Animation
                ivRefresh.setAnimation(rotateAnimation);

                //Add the ImageView to the layout
                itemContainer.addView(ivRefresh);

                //Update action view (refresh)
                mRefreshItem.setActionView(itemContainer);

                //Disable refresh menu
                mRefreshItem.setEnabled(false);
            } else {
                mRefreshItem.setEnabled(true);
            }
        }
    }
}
