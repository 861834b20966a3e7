/*
 * Shows one group's details screen: the group passed in the intent supplies the title, image, name
 * and score. Its members are fetched from the web service into a list that a RecyclerView adapter
 * also holds. As the app bar collapses, an offset listener turns the scroll into a fraction and
 * hands it to handleAlphaOnTitle. That method fades the toolbar title in or out only when the
 * fraction crosses a threshold, and it tracks the current state in a flag.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.GroupMember;
import com.mironor.quinielacaliente.data.GroupPosition;
import com.mironor.quinielacaliente.services.WebServices;

import java.util.ArrayList;
import java.util.Collections;

public class GroupDetailsActivity extends AppCompatActivity {

	/**
	 * Fraction of the app bar scroll range at which the toolbar title is shown; for example, 0.9
	 * is reached at 270 px of a 300 px range.
	 */
	private static final float PERCENTAGE_TO_SHOW_TITLE = 0.9f;
	private static final int ALPHA_ANIMATIONS_DURATION = 300;

	/**
	 * Whether the title was last faded in; it starts false, so the first pass beyond the threshold
	 * fades the title in.
	 */
	private boolean mIsTheTitleContainerVisible = false;
	private TextView mTvTitleGroupName;
	private MembersAdapter mGroupMembersAdapter;
	private ArrayList<GroupMember> mGroupMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The launching intent must carry a GroupPosition under the key group; its name also forms
		// the group image URL.
		GroupPosition group = (GroupPosition) getIntent().getSerializableExtra("group");
		mGroupMembers = new ArrayList<>();

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		RoundedImageView rivGroupImage = (RoundedImageView) findViewById(R.id.riv_group_image);
		RecyclerView rvMembers = (RecyclerView) findViewById(R.id.rv_members);
		TextView tvGroupName = (TextView) findViewById(R.id.tv_group_name);
		TextView tvGroupScore = (TextView) findViewById(R.id.tv_score);
		mTvTitleGroupName = (TextView) findViewById(R.id.tv_title_group_name);

		setTitle(group.getName());
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
		mTvTitleGroupName.setTypeface(font);
		tvGroupName.setTypeface(font);
		tvGroupScore.setTypeface(font);

		ImageLoader.getInstance().displayImage("https://files.example/groups/" + group.getName() + ".png",
				rivGroupImage);
		mTvTitleGroupName.setText(group.getName());
		tvGroupName.setText(group.getName());
		tvGroupScore.setText(getString(R.string.score_holder, group.getScore()));
		if (appBarLayout != null) {
			appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					// Turns the negative offset into a 0 to 1 collapse fraction; for example, an
					// offset of -150 over a 300 px range gives 0.5.
					float percentage = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
					handleAlphaOnTitle(percentage);
				}
			});
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		layoutManager.setAutoMeasureEnabled(false);
		// The adapter keeps this same list, so filling mGroupMembers later and notifying the
		// adapter is enough to show the members.
		mGroupMembersAdapter = new MembersAdapter(this, mGroupMembers);
		if (rvMembers != null) {
			rvMembers.setLayoutManager(layoutManager);
			rvMembers.setAdapter(mGroupMembersAdapter);
		}

		WebServices.getGroupDetails(group.getGroupID(), new WebServices.OnGroupDetailsListener() {
			@Override
			public void onGroupDetailsSuccessful(ArrayList<GroupMember> groupMembers) {
				mGroupMembers.addAll(groupMembers);
				// Sorts before notifying, so the rows appear in score-comparator order, and the
				// adapter's position-based rank numbers follow that order.
				Collections.sort(mGroupMembers, GroupMember.getScoreComparator());
				mGroupMembersAdapter.notifyDataSetChanged();
			}

			@Override
			public void onGroupDetailsError(String message) {

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void handleAlphaOnTitle(float percentage) {
		// Animates only on a change of state, so repeated offset callbacks on the same side of the
		// threshold start no new animation.
		if (percentage >= PERCENTAGE_TO_SHOW_TITLE) {
			if (!mIsTheTitleContainerVisible) {
				startAlphaAnimation(mTvTitleGroupName, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
				mIsTheTitleContainerVisible = true;
			}
		} else {
			if (mIsTheTitleContainerVisible) {
				startAlphaAnimation(mTvTitleGroupName, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
				mIsTheTitleContainerVisible = false;
			}
		}
	}

	public static void startAlphaAnimation(View v, long duration, int visibility) {
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
				? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(duration);
		// Keeps the final alpha once the animation ends, since the view's visibility itself is
		// never changed.
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}
}
