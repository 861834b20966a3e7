/*
 * Shows a group's ranking: the signed-in user's own position and score plus the top three entries
 * sit in a list header, and every further entry goes in a ListView fed by GlobalTableAdapter. A
 * cached table from MemoryServices is shown at once. It comes from a separate cache when the group
 * id is "Top", otherwise from one keyed by group name. A WebServices request then fetches a fresh
 * table. Its position, score and rows are copied into the same GroupTable object the adapter
 * holds, saved back to the cache and redrawn. setHeaderInfo moves the first three rows out of that
 * shared list, so the adapter only ever sees the rest, and the refresh menu item repeats the fetch
 * with a spinning icon until the reply arrives.
 */
package com.mironor.quinielacaliente.groups.globaltable;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.GroupTable;
import com.mironor.quinielacaliente.data.GroupTableRow;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

public class GlobalTableActivity extends AppCompatActivity {
    private ListView mListGlobalTable;
    private View mHeader;
    /**
     * Shared by reference with mGlobalTableAdapter; server replies change this object in place
     * rather than replacing it, which is how the list picks up new rows.
     */
    private GroupTable mGroupTable;
    private GlobalTableAdapter mGlobalTableAdapter;
    private Group mGroup;
    /**
     * Null until onCreateOptionsMenu runs, and setRefreshActionButtonState does nothing while it
     * is null.
     */
    private MenuItem mRefreshItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_table);

        mListGlobalTable = (ListView) findViewById(R.id.list_global_table);
        TextView txtEmptyGlobalTable = (TextView) findViewById(R.id.txt_empty_global_table);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.primary_color));

        // The launching intent must carry the group as JSON under "group"; its id decides which
        // cache and which request are used below.
        mGroup = new Gson().fromJson(getIntent().getStringExtra("group"), Group.class);
        // Inflated once and kept in a field so the reply callbacks can refill this same header
        // view.
        mHeader = getLayoutInflater().inflate(R.layout.header_global_table, null);

        if (mGroup.getId().equals("Top")) {
            // The cached table is read before the request so the screen has data immediately; the
            // listener below updates this same object once the server replies.
            mGroupTable = new Gson().fromJson(MemoryServices.getGlobalTopTable(getBaseContext()), GroupTable.class);
            WebServices.getTopGlobalTable(MemoryServices.getUserID(getBaseContext()), new WebServices.OnGetGroupTableListener() {
                @Override
                public void onGroupTableReceived(GroupTable groupTable) {
                    // Fields are copied into the existing object instead of assigning groupTable,
                    // because the adapter keeps a reference to mGroupTable. The listener also uses
                    // mGlobalTableAdapter, which is only assigned further down in this method.
                    mGroupTable.setPosition(groupTable.getPosition());
                    mGroupTable.setScore(groupTable.getScore());
                    mGroupTable.setPosTable(groupTable.getPosTable());
                    mGlobalTableAdapter.notifyDataSetChanged();

                    // Written before setHeaderInfo runs, so the cache keeps the full row list,
                    // including the top three that setHeaderInfo then removes.
                    MemoryServices.setGlobalTopTable(getBaseContext(), new Gson().toJson(mGroupTable));
                    setHeaderInfo(mHeader);
                }
            });
        } else {
            // Non-top groups are cached under the group name but requested from the server by
            // group id.
            mGroupTable = new Gson().fromJson(MemoryServices.getGlobalGroupTable(getBaseContext(), mGroup.getName()), GroupTable.class);
            WebServices.getGroupGlobalTable(MemoryServices.getUserID(getBaseContext()), mGroup.getId(), new WebServices.OnGetGroupTableListener() {
                @Override
                public void onGroupTableReceived(GroupTable groupTable) {
                    mGroupTable.setPosition(groupTable.getPosition());
                    mGroupTable.setScore(groupTable.getScore());
                    mGroupTable.setPosTable(groupTable.getPosTable());
                    mGlobalTableAdapter.notifyDataSetChanged();

                    // As in the top-table branch, the cache is written while posTable still holds
                    // every row.
                    MemoryServices.setGlobalGroupTable(getBaseContext(), mGroup.getName(), new Gson().toJson(mGroupTable));
                    setHeaderInfo(mHeader);
                }
            });
        }

        mListGlobalTable.addHeaderView(mHeader, null, false);
        // The text view becomes visible once the adapter reports no rows, e.g. when the table had
        // three rows or fewer and all went into the header.
        mListGlobalTable.setEmptyView(txtEmptyGlobalTable);
        mGlobalTableAdapter = new GlobalTableAdapter(getBaseContext(), mGroupTable);
        mListGlobalTable.setAdapter(mGlobalTableAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        txtEmptyGlobalTable.setTypeface(font);

        // Runs on the cached table, so the top three cached rows move into the header and the
        // adapter starts with the remainder.
        setHeaderInfo(mHeader);
    }

    /**
     * Same requests as in onCreate, started by the refresh item; each reply also turns off the
     * spinner that onOptionsItemSelected started.
     */
    public void getGlobalTableFromServer() {
        if (mGroup.getId().equals("Top")) {
            WebServices.getTopGlobalTable(MemoryServices.getUserID(getBaseContext()), new WebServices.OnGetGroupTableListener() {
                @Override
                public void onGroupTableReceived(GroupTable groupTable) {
                    mGroupTable.setPosition(groupTable.getPosition());
                    mGroupTable.setScore(groupTable.getScore());
                    mGroupTable.setPosTable(groupTable.getPosTable());
                    mGlobalTableAdapter.notifyDataSetChanged();

                    MemoryServices.setGlobalTopTable(getBaseContext(), new Gson().toJson(mGroupTable));
                    setHeaderInfo(mHeader);
                    setRefreshActionButtonState(false);
                }
            });
        } else {
            WebServices.getGroupGlobalTable(MemoryServices.getUserID(getBaseContext()), mGroup.getId(), new WebServices.OnGetGroupTableListener() {
                @Override
                public void onGroupTableReceived(GroupTable groupTable) {
                    mGroupTable.setPosition(groupTable.getPosition());
                    mGroupTable.setScore(groupTable.getScore());
                    mGroupTable.setPosTable(groupTable.getPosTable());
                    mGlobalTableAdapter.notifyDataSetChanged();

                    MemoryServices.setGlobalGroupTable(getBaseContext(), mGroup.getName(), new Gson().toJson(mGroupTable));
                    setHeaderInfo(mHeader);
                    setRefreshActionButtonState(false);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.groups_table, menu);
        // Kept so setRefreshActionButtonState can swap this item's view later.
        mRefreshItem = menu.findItem(R.id.action_refresh);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_refresh:
                // Spinner first, then the request; the reply callback in getGlobalTableFromServer
                // switches it back off.
                setRefreshActionButtonState(true);
                getGlobalTableFromServer();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * true replaces the refresh icon with a spinning copy and disables the item so it cannot be
     * tapped again mid-request; false removes that view and re-enables the item.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if (mRefreshItem != null) {
            // Any earlier spinner view is dropped first, so false restores the plain menu icon and
            // true never stacks two spinners.
            if (mRefreshItem.getActionView() != null) {
                mRefreshItem.setActionView(null);
            }

            if (refreshing) {
                // One full turn about the image centre every 800 ms, at constant speed and
                // repeating without end.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(800);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setFillBefore(true);

                LinearLayout itemContainer = new LinearLayout(GlobalTableActivity.this);
                itemContainer.setLayoutParams(new ViewGroup.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                // 8 dp converted to pixels for the current screen density, e.g. 16 px at a density
                // of 2.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                itemContainer.setPadding(padding, 0, padding, 0);

                ImageView ivRefresh = new ImageView(GlobalTableActivity.this);
                ivRefresh.setLayoutParams(new ViewGroup.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                ivRefresh.setImageResource(R.drawable.ic_action_refresh);
                ivRefresh.setAnimation(rotateAnimation);
                itemContainer.addView(ivRefresh);
                mRefreshItem.setActionView(itemContainer);
                mRefreshItem.setEnabled(false);
            } else {
                mRefreshItem.setEnabled(true);
            }
        }
    }

    /**
     * Fills the header from mGroupTable and strips its first three rows. Because it removes rows
     * from the shared list, each call must come after posTable has been replaced with a full list;
     * a second call on the same list would pull the original rows 4 to 6 into the header.
     */
    private void setHeaderInfo(View v) {
        LinearLayout layoutPosition1 = (LinearLayout) v.findViewById(R.id.layout_position_1);
        LinearLayout layoutPosition2 = (LinearLayout) v.findViewById(R.id.layout_position_2);
        LinearLayout layoutPosition3 = (LinearLayout) v.findViewById(R.id.layout_position_3);

        RoundedImageView imageAvatar = (RoundedImageView) v.findViewById(R.id.image_user_profile);
        TextView txtUsername = (TextView) v.findViewById(R.id.txt_user_name);
        TextView txtPoints = (TextView) v.findViewById(R.id.txt_user_points);
        TextView txtPosition = (TextView) v.findViewById(R.id.txt_user_position);

        RoundedImageView imageAvatar1 = (RoundedImageView) layoutPosition1.findViewById(R.id.image_avatar_1);
        TextView txtUsername1 = (TextView) layoutPosition1.findViewById(R.id.txt_username_1);
        TextView txtPoints1 = (TextView) layoutPosition1.findViewById(R.id.txt_points_1);
        TextView txtPosition1 = (TextView) layoutPosition1.findViewById(R.id.txt_position_1);

        RoundedImageView imageAvatar2 = (RoundedImageView) layoutPosition2.findViewById(R.id.image_avatar_2);
        TextView txtUsername2 = (TextView) layoutPosition2.findViewById(R.id.txt_username_2);
        TextView txtPoints2 = (TextView) layoutPosition2.findViewById(R.id.txt_points_2);
        TextView txtPosition2 = (TextView) layoutPosition2.findViewById(R.id.txt_position_2);

        RoundedImageView imageAvatar3 = (RoundedImageView) layoutPosition3.findViewById(R.id.image_avatar_3);
        TextView txtUsername3 = (TextView) layoutPosition3.findViewById(R.id.txt_username_3);
        TextView txtPoints3 = (TextView) layoutPosition3.findViewById(R.id.txt_points_3);
        TextView txtPosition3 = (TextView) layoutPosition3.findViewById(R.id.txt_position_3);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Regular.ttf");

        txtUsername.setTypeface(font);
        txtUsername1.setTypeface(font);
        txtUsername2.setTypeface(font);
        txtUsername3.setTypeface(font);

        font = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        txtPoints.setTypeface(font);
        txtPoints1.setTypeface(font);
        txtPoints2.setTypeface(font);
        txtPoints3.setTypeface(font);
        txtPosition.setTypeface(font);
        txtPosition1.setTypeface(font);
        txtPosition2.setTypeface(font);
        txtPosition3.setTypeface(font);

        if (MemoryServices.getUserName(getBaseContext()) != null)
            txtUsername.setText(MemoryServices.getUserName(getBaseContext()).replace("#", " "));
        txtPosition.setText(String.valueOf(mGroupTable.getPosition()));
        txtPoints.setText(String.valueOf(mGroupTable.getScore()));

        ImageView imagePosition1 = (ImageView) layoutPosition1.findViewById(R.id.image_position_1);
        ImageView imagePosition2 = (ImageView) layoutPosition2.findViewById(R.id.image_position_2);
        ImageView imagePosition3 = (ImageView) layoutPosition3.findViewById(R.id.image_position_3);

        imagePosition1.setImageResource(R.drawable.bg_position_number);
        imagePosition2.setImageResource(R.drawable.bg_position_number);
        imagePosition3.setImageResource(R.drawable.bg_position_number);

        setUserImage(imageAvatar, MemoryServices.getUserID(getBaseContext()));
        // When the user holds this place, the slot gets the highlighted background and the user's
        // own avatar; the row-based block further down sets this avatar again from the row.
        if (mGroupTable.getPosition() == 1) {
            imagePosition1.setImageResource(R.drawable.bg_position_number_user);
            setUserImage(imageAvatar1, MemoryServices.getUserID(getBaseContext()));
        } else if (mGroupTable.getPosTable().size() > 0) {
            setUserImage(imageAvatar1, mGroupTable.getPosTable().get(0).getUserID());
        }

        if (mGroupTable.getPosition() == 2) {
            imagePosition2.setImageResource(R.drawable.bg_position_number_user);
            setUserImage(imageAvatar2, MemoryServices.getUserID(getBaseContext()));
        } else if (mGroupTable.getPosTable().size() > 1) {
            setUserImage(imageAvatar2, mGroupTable.getPosTable().get(1).getUserID());
        }

        if (mGroupTable.getPosition() == 3) {
            imagePosition3.setImageResource(R.drawable.bg_position_number_user);
            setUserImage(imageAvatar3, MemoryServices.getUserID(getBaseContext()));
        } else if (mGroupTable.getPosTable().size() > 2) {
            setUserImage(imageAvatar3, mGroupTable.getPosTable().get(2).getUserID());
        }

        // The top three rows move from the list into the header
        try {
            // Index 2 is taken first, then 1, then 0, so each removal leaves the lower indexes
            // unchanged. With two rows, get(2) throws and only slot 3 is hidden; with no rows, all
            // three slots are hidden and the list is left empty.
            GroupTableRow userTableRow = mGroupTable.getPosTable().get(2);
            txtUsername3.setText(userTableRow.getUsername().replace("#", "\n"));
            txtPoints3.setText(String.valueOf(userTableRow.getScore()));
            mGroupTable.getPosTable().remove(2);
            layoutPosition3.setVisibility(View.VISIBLE);
            setUserImage(imageAvatar3, userTableRow.getUserID());
        } catch (IndexOutOfBoundsException e) {
            layoutPosition3.setVisibility(View.GONE);
        }

        try {
            GroupTableRow userTableRow = mGroupTable.getPosTable().get(1);
            txtUsername2.setText(userTableRow.getUsername().replace("#", "\n"));
            txtPoints2.setText(String.valueOf(userTableRow.getScore()));
            mGroupTable.getPosTable().remove(1);
            layoutPosition2.setVisibility(View.VISIBLE);
            setUserImage(imageAvatar2, userTableRow.getUserID());
        } catch (IndexOutOfBoundsException e) {
            layoutPosition2.setVisibility(View.GONE);
        }

        try {
            GroupTableRow userTableRow = mGroupTable.getPosTable().get(0);
            txtUsername1.setText(userTableRow.getUsername().replace("#", "\n"));
            txtPoints1.setText(String.valueOf(userTableRow.getScore()));
            mGroupTable.getPosTable().remove(0);
            layoutPosition1.setVisibility(View.VISIBLE);
            setUserImage(imageAvatar1, userTableRow.getUserID());
        } catch (IndexOutOfBoundsException e) {
            layoutPosition1.setVisibility(View.GONE);
        }
    }

    private void setUserImage(RoundedImageView imageUser, String userID) {
        // Only ASCII letters and digits of the id form the file name, e.g. "ab-12" gives
        // "ab12.png". A row with no user ID shows the default avatar.
        if (userID == null) {
            // Cancelling any pending load on this view keeps a late download from replacing the
            // default avatar.
            ImageLoader.getInstance().cancelDisplayTask(imageUser);
            imageUser.setImageResource(R.drawable.ic_avatar_default);
            return;
        }
        String imageID = userID.replaceAll("[^a-zA-Z0-9]", "");
        String filename = imageID + ".png";

        // Each call starts a new load, with no check against the image already shown.
        ImageLoader.getInstance().displayImage("https://files.example/users/" +
                filename, imageUser);
    }
}
