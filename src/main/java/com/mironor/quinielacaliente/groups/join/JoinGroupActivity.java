/*
 * Lets the user search groups by text, shows the matches in an animated grid, and joins one after
 * a confirmation dialog. doSearch fills mSearchGroups, the same object the grid's adapter was
 * built on, then notifies the animation adapter; tapping an item opens setConfirmationDialog for
 * that index. Private groups ask for a password before calling the join service, and public ones
 * ask a yes/no question. Both paths show the shared loading dialog while waiting and report the
 * outcome in a snackbar. mFont and mMaterialDialog are fields because the dialog and web callbacks
 * read them after the method that set them returns.
 */
package com.mironor.quinielacaliente.groups.join;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.mironor.quinielacaliente.Constants;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.ProgressDialog;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.UserGroups;
import com.mironor.quinielacaliente.groups.GroupsAdapter;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class JoinGroupActivity extends ActionBarActivity {
    private TextView mTxtEmptySearch;
    /**
     * Wraps the GroupsAdapter; change notifications go through this wrapper after the search list
     * is replaced.
     */
    private SwingBottomInAnimationAdapter mAnimGroupsAdapter;
    /**
     * Holder whose group list is swapped on each search; its index order is the grid's item order.
     */
    private UserGroups mSearchGroups;
    private ProgressDialog mLoadingDialog;
    private MaterialDialog mMaterialDialog;
    /**
     * Starts as the light face for the search box and is replaced by the bold face once a group is
     * tapped; later snackbars use whichever face was set last.
     */
    private Typeface mFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);

        final EditText editSearch = (EditText) findViewById(R.id.edit_search);
        ImageView imageSearch = (ImageView) findViewById(R.id.image_search);
        ImageView imageBack = (ImageView) findViewById(R.id.image_back);
        GridView gridGroups = (GridView) findViewById(R.id.grid_groups);
        mTxtEmptySearch = (TextView) findViewById(R.id.txt_empty_search);

        editSearch.setOnEditorActionListener(onSearchEditorListener);
        // Starts with an empty list so the adapter has something to count before the first search.
        mSearchGroups = new UserGroups();
        mSearchGroups.setGroups(new ArrayList<Group>());

        mFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        editSearch.setTypeface(mFont);

        GroupsAdapter searchGroupsAdapter = new GroupsAdapter(getBaseContext(),mSearchGroups);
        mAnimGroupsAdapter = new SwingBottomInAnimationAdapter(searchGroupsAdapter);
        // The animation adapter is given the grid it animates its items into.
        mAnimGroupsAdapter.setAbsListView(gridGroups);
        gridGroups.setAdapter(mAnimGroupsAdapter);

        // One loading dialog is reused for searching and joining; its message is set before each
        // use.
        mLoadingDialog = new ProgressDialog(this);

        gridGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                setConfirmationDialog(position);
            }
        });

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch(editSearch.getText().toString());
            }
        });
    }

    /**
     * Builds either the password prompt or the yes/no question for the tapped group and shows it,
     * replacing any earlier dialog held in mMaterialDialog.
     */
    private void setConfirmationDialog(int position) {
        // The grid has no header, so the click position indexes straight into the current search
        // results.
        final Group group = mSearchGroups.getGroups().get(position);
        mFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Bold.ttf");

        if(group.isPrivate()){
            final EditText editPassword = new EditText(this);
            // The password variation masks the typed characters.
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editPassword.setHint(getString(R.string.hint_password));
            editPassword.setTypeface(mFont);

            mMaterialDialog = new MaterialDialog(this).setContentView(editPassword);
            mMaterialDialog.setTitle(group.getName()).setPositiveButton(getString(R.string.ok),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty password keeps the dialog open and only shows a snackbar; any
                    // non-empty text closes the dialog and starts the request.
                    if(editPassword.getText().toString().length() > 0){
                        mMaterialDialog.dismiss();

                        mLoadingDialog.setMessage(getString(R.string.joining_group));
                        mLoadingDialog.show();

                        WebServices.joinGroupWithPassword(MemoryServices.getUserID(getBaseContext()), group.getId(),
                            editPassword.getText().toString(), new WebServices.OnGroupListener() {
                                @Override
                                public void onGroupStatusSuccessful() {
                                    mLoadingDialog.dismiss();
                                    // The success text is the group_joined string with the group
                                    // name appended directly.
                                    SnackbarManager.show(Snackbar.with(JoinGroupActivity.this)
                                            .textTypeface(mFont).text(getString(R.string.group_joined) + group.getName()));
                                }

                                @Override
                                public void onGroupStatusError(String error) {
                                    mLoadingDialog.dismiss();
                                    // A message from the service is shown as is; without one, the
                                    // generic join error string is used.
                                    if(error != null)
                                        SnackbarManager.show(Snackbar.with(JoinGroupActivity.this)
                                                .textTypeface(mFont).text(error));
                                    else
                                        SnackbarManager.show(Snackbar.with(JoinGroupActivity.this)
                                                .textTypeface(mFont).text(getString(R.string.group_joined_error)));
                                }
                            }
                        );
                    }else
                        SnackbarManager.show(Snackbar.with(JoinGroupActivity.this)
                                .textTypeface(mFont).text(getString(R.string.password_invalid)));
                }
            }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                }
            });
            mMaterialDialog.show();
        }else{
            // Public groups need no input, so OK dismisses the dialog and joins at once.
            mMaterialDialog = new MaterialDialog(this).setTitle(group.getName())
                    .setMessage(getString(R.string.join_group_question))
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();

                            mLoadingDialog.setMessage(getString(R.string.joining_group));
                            mLoadingDialog.show();

                            // Same callback handling as the private path, differing only in
                            // calling the join without a password.
                            WebServices.joinGroup(MemoryServices.getUserID(getBaseContext()), group.getId(),
                                    new WebServices.OnGroupListener() {
                                        @Override
                                        public void onGroupStatusSuccessful() {
                                            mLoadingDialog.dismiss();
                                            SnackbarManager.show(Snackbar.with(JoinGroupActivity.this)
                                                    .textTypeface(mFont).text(getString(R.string.group_joined) + group.getName()));
                                        }

                                        @Override
                                        public void onGroupStatusError(String error) {
                                            mLoadingDialog.dismiss();
                                            if(error != null)
                                                SnackbarManager.show(Snackbar.with(JoinGroupActivity.this)
                                                        .textTypeface(mFont).text(error));
                                            else
                                                SnackbarManager.show(Snackbar.with(JoinGroupActivity.this)
                                                        .textTypeface(mFont).text(getString(R.string.group_joined_error)));
                                        }
                                    }
                            );
                        }
                    }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                }
            });
            mMaterialDialog.show();
        }
    }

    private void doSearch(String text) {
        // Queries shorter than Constants.MIN_SEARCH_CHARS never reach the service; a short toast
        // is shown instead.
        if(text.length() >= Constants.MIN_SEARCH_CHARS){
            mLoadingDialog.show();
            mLoadingDialog.setMessage(getString(R.string.searching));

            WebServices.searchGroup(text, new WebServices.OnGetUserGroupsListener() {
                @Override
                public void onUserGroupsReceived(UserGroups searchResult) {
                    // INVISIBLE hides the empty-results text while keeping its space in the
                    // layout; the text is shown again whenever a search returns no groups.
                    if(searchResult.getGroups().size() > 0)
                        mTxtEmptySearch.setVisibility(View.INVISIBLE);
                    else
                        mTxtEmptySearch.setVisibility(View.VISIBLE);

                    // The list is replaced on the existing holder, so the adapter built on
                    // mSearchGroups sees the new results after the notify.
                    mSearchGroups.setGroups(searchResult.getGroups());
                    mAnimGroupsAdapter.notifyDataSetChanged();
                    // The loading dialog opened for a search is closed only from this callback.
                    mLoadingDialog.dismiss();
                }
            });
        }else
            Toast.makeText(getBaseContext(), getString(R.string.invalid_search),Toast.LENGTH_SHORT).show();
    }

    private TextView.OnEditorActionListener onSearchEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action runs a query and is consumed; any other action
            // returns false so the default handling continues.
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                doSearch(v.getText().toString());
                return true;
            }
            return false;
        }
    };
}
