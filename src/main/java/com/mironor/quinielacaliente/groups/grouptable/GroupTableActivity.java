/*
 * Shows a group's ranking table under a collapsing header, with one pager page per matchday.
 * onCreate reads the group from the "group" intent extra as JSON and the league from stored
 * matchday data. It then builds the pager adapter and steps the pager forward to the current
 * matchday. Each page reports list scrolling through onScroll, which slides the header up to a
 * floor, shrinks the group info block toward the action bar icon, fades the title in and fades the
 * global-table button out. Pages also report the user's row through onUserPositionReceived. The
 * refresh menu item asks the current page to reload and spins until a reply arrives.
 */
package com.mironor.quinielacaliente.groups.grouptable;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.CenteringTabLayout;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.GroupTableRow;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.groups.globaltable.GlobalTableActivity;
import com.mironor.quinielacaliente.parallax.flavienlaurent.notboringactionbar.AlphaForegroundColorSpan;
import com.mironor.quinielacaliente.parallax.flavienlaurent.notboringactionbar.KenBurnsSupportView;
import com.mironor.quinielacaliente.parallax.kmshack.newsstand.ScrollTabHolder;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.software.shell.fab.ActionButton;

public class GroupTableActivity extends AppCompatActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener, OnUserPositionListener{
    /**
     * One shared interpolator eases the header morph, so the info block moves slowly at both ends
     * of the collapse.
     */
    private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();

    private ViewPager mViewPager;
    private GroupTablePagerAdapter mGroupTablePagerAdapter;
    private CenteringTabLayout mTabLayout;

    private View mHeader;
    private KenBurnsSupportView mHeaderPicture;

    private LinearLayout mLayoutGroupInfo;

    /**
     * This is the most negative Y the header may take: minus the minimum header height plus the
     * action bar height, so a strip as tall as the action bar stays visible. With a 200px minimum
     * and a 56px bar it is -144.
     */
    private int mMinHeaderTranslation;
    /**
     * getScrollY adds this as a margin once the first list row has scrolled off.
     */
    private int mHeaderHeight;
    private int mMinHeaderHeight;

    private int mActionBarHeight;

    /**
     * The runnable reposts itself through a Handler and reads and advances mCurrentPosition on
     * each tick.
     */
    private Runnable mRunnable;
    private int mCurrentPosition;

    /**
     * This holds the action bar title text; the alpha span is set on it again on every scroll.
     */
    private SpannableString mSpannableString;

    private AlphaForegroundColorSpan mAlphaForegroundColorSpan;

    /**
     * Scratch rectangles that interpolate reuses on every scroll event instead of allocating new
     * ones.
     */
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    private TypedValue mTypedValue = new TypedValue();

    private TextView mTxtUserPosition, mTxtUserPoints;

    private League mLeague;
    private Group mGroup;

    private MenuItem mRefreshItem;

    private ActionButton mFabGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These use only resources and the theme, so they can run before setContentView.
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        mMinHeaderTranslation = -mMinHeaderHeight + getActionBarHeight();

        setContentView(R.layout.activity_group_table);

        mHeader = findViewById(R.id.header);
        mHeaderPicture = (KenBurnsSupportView) findViewById(R.id.header_picture);
        mLayoutGroupInfo = (LinearLayout) findViewById(R.id.layout_group_info);
        mTabLayout = (CenteringTabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTxtUserPosition = (TextView) findViewById(R.id.txt_user_position);
        mTxtUserPoints = (TextView) findViewById(R.id.txt_user_points);
        mFabGlobal = (ActionButton) findViewById(R.id.fab_global);

        RoundedImageView imageProfile = (RoundedImageView) findViewById(R.id.image_profile);
        TextView txtGroupName = (TextView) findViewById(R.id.txt_group_name);
        TextView txtUserName = (TextView) findViewById(R.id.txt_username);

        // The group is parsed here and later serialized again for GlobalTableActivity.
        mGroup = new Gson().fromJson(getIntent().getStringExtra("group"), Group.class);

        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/opensans/OpenSans-Semibold.ttf");
        txtUserName.setTypeface(font);

        font = Typeface.createFromAsset(this.getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        mTxtUserPosition.setTypeface(font);
        mTxtUserPoints.setTypeface(font);

        font = Typeface.createFromAsset(this.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        txtGroupName.setTypeface(font);

        // The avatar is loaded only when a user name is stored; '#' in the name is shown as a
        // space.
        String username = MemoryServices.getUserName(getBaseContext());
        if(username != null){
            username = username.replace("#", " ");
            txtUserName.setText(username);
            String imageID = MemoryServices.getUserID(getBaseContext());
            // The user ID is cut to letters and digits to form the image file name; for example
            // "ab-12.c" becomes "ab12c".
            imageID = imageID.replaceAll("[^a-zA-Z0-9]","");
            ImageLoader.getInstance().displayImage("https://media.example/users/" + imageID + ".png", imageProfile);
        }

        // The "Top" group uses a bundled background and a localized title. Other groups load the
        // header image by group name into both Ken Burns image views. Both branches load the same
        // league data.
        if(mGroup.getId().equals("Top")){
            mHeaderPicture.setResourceIds(R.drawable.bg_top, R.drawable.bg_top);
            mLeague = new Gson().fromJson(MemoryServices.getAllMatchdaysData(getBaseContext()), League.class);
            mSpannableString = new SpannableString(getString(R.string.top_group_title));
            txtGroupName.setText(getString(R.string.top_group_title));
        }else{
            ImageLoader.getInstance().displayImage("https://media.example/groups/" + mGroup.getName() + ".png", mHeaderPicture.mImageViews[0]);
            ImageLoader.getInstance().displayImage("https://media.example/groups/" + mGroup.getName() + ".png", mHeaderPicture.mImageViews[1]);
            mLeague = new Gson().fromJson(MemoryServices.getAllMatchdaysData(getBaseContext()), League.class);

            mSpannableString = new SpannableString(mGroup.getName());
            txtGroupName.setText(mGroup.getName());
        }

        // The activity serves both as the user-row listener and as the scroll holder for every
        // page.
        mGroupTablePagerAdapter = new GroupTablePagerAdapter(getFragmentManager(), mLeague, mGroup);
        mGroupTablePagerAdapter.setOnUserPositionListener(this);
        mGroupTablePagerAdapter.setTabHolderScrollingContent(this);
        mViewPager.setAdapter(mGroupTablePagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // This keeps up to four pages on each side of the current one alive, so their tables stay
        // loaded while the pager steps through them.
        mViewPager.setOffscreenPageLimit(4);
        mTabLayout.setupWithViewPager(mViewPager);

        // This must follow setupWithViewPager, because that call creates the tabs being
        // customized.
        setTabCustomViews();

        mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(0xffffffff);

        // Without a background, the header picture shows through the action bar.
        getSupportActionBar().setBackgroundDrawable(null);

        // This needs mLeague, which both branches above have set.
        setCurrentMatchdayTable();

        mFabGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), GlobalTableActivity.class);
                intent.putExtra("group", new Gson().toJson(mGroup));
                startActivity(intent);
            }
        });
    }

    /**
     * Each tab is replaced with an inflated view in bold. The first tab is marked selected because
     * the pager starts at page 0, and the last tab hides its divider.
     */
    private void setTabCustomViews() {
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            View tabView = this.getLayoutInflater().inflate(R.layout.group_ranking_tab, mTabLayout, false);
            TextView text = (TextView) tabView.findViewById(android.R.id.text1);
            text.setTypeface(font);
            if (i == 0) {
                tabView.setSelected(true);
            }
            if (i == mTabLayout.getTabCount() - 1) {
                tabView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            tab.setCustomView(tabView);
        }
    }

    // Steps the pager page by page up to the current matchday
    private void setCurrentMatchdayTable() {
        // startPosition is the index of the current matchday. If it is 2, pages 0, 1 and 2 are
        // shown 30 ms apart. If it is 0 or less, nothing is posted and page 0 stays.
        int startPosition = mLeague.getMatchdayPositionByID(mLeague.getCurrentMatchdayID());
        mCurrentPosition = 0;
        if(startPosition > 0){
            final Handler handler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ticking stops once mCurrentPosition passes startPosition, because the
                    // runnable then stops reposting itself.
                    if(mCurrentPosition <= startPosition) {
                        mViewPager.setCurrentItem(mCurrentPosition);
                        mCurrentPosition++;
                        handler.postDelayed(mRunnable, 30);
                    }
                }
            };
            handler.postDelayed(mRunnable, 30);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.groups_table, menu);
        mRefreshItem = menu.findItem(R.id.action_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Home closes the screen, refresh starts the spinner and reloads the shown page, and any
       // other item goes to the superclass.
       boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();

                break;
            case R.id.action_refresh:
                setRefreshActionButtonState(true);
                mGroupTablePagerAdapter.refreshCurrentPage(mViewPager.getCurrentItem());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * This does nothing before the menu exists. Any existing action view is removed first, so
     * repeated calls never stack spinners, and passing false only has to re-enable the item.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (mRefreshItem != null) {
            if (mRefreshItem.getActionView() != null) {
                mRefreshItem.setActionView(null);
            }
            if (refreshing) {
                // The icon turns 360 degrees around its own centre every 800 ms, with no end.
                final RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(800);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setFillBefore(true);

                final LinearLayout itemContainer = new LinearLayout(this);
                itemContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // 8dp converted to pixels, used as padding on both sides.
                int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                itemContainer.setPadding(rightPadding, 0, rightPadding, 0);
                final ImageView  ivRefresh = new ImageView(this);
                ivRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ivRefresh.setImageResource(R.drawable.ic_action_refresh);
                ivRefresh.setAnimation(rotateAnimation);
                itemContainer.addView(ivRefresh);

                mRefreshItem.setActionView(itemContainer);
                // The item is disabled while spinning, so a second tap cannot start another
                // reload.
                mRefreshItem.setEnabled(false);
            } else {
                mRefreshItem.setEnabled(true);
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the page on screen moves the header, so offscreen pages that update their lists
        // leave it alone.
        if(mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);

            //sticky actionbar
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
            // ratio is 0 with the header at rest and 1 when fully collapsed. With a floor of -144
            // and scrollY 72, the translation is -72 and the ratio 0.5.
            float ratio = clamp(ViewHelper.getTranslationY(mHeader) / mMinHeaderTranslation, 0.0f, 1.0f);
            interpolate(mLayoutGroupInfo, getActionBarIconView(), sSmoothInterpolator.getInterpolation(ratio));
            // 5r-4 clamped stays 0 until the ratio reaches 0.8, then rises to 1; at 0.9 it is 0.5.
            // The title and the button use opposite alphas.
            setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
            mFabGlobal.setAlpha(1.0f - clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing
    }

    @Override
    public void onPageSelected(int position) {
        // The newly shown page scrolls its list to match the header's visible height, which is the
        // header height plus its negative translation.
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mGroupTablePagerAdapter.getScrollTabHolders();
        try{
            ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

            if (currentHolder != null) {
                currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
            }
            GroupTablePagerFragment groupTablePagerFragment = mGroupTablePagerAdapter.getFragment(position);
            // After a rotation the pager restores its page before the pages are made; that page's
            // own table reply sets the labels then.
            if (groupTablePagerFragment != null) {
                GroupTableRow groupTableRow = groupTablePagerFragment.getUserPosition();
                setUserPosition(groupTableRow);
            }

        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * Position 0 means the user has no score in this table, so the no-score text is shown and the
     * points are cleared. Otherwise the labels read like "Position: 3", with the score appended
     * directly after the points label.
     */
    private void setUserPosition(GroupTableRow groupTableRow) {
        if(groupTableRow.getPosition() != 0){
            mTxtUserPosition.setText(getString(R.string.position) + ": " + String.valueOf(groupTableRow.getPosition()));
            mTxtUserPoints.setText(getString(R.string.points) + String.valueOf(groupTableRow.getScore()));
        } else{
            mTxtUserPosition.setText(getString(R.string.no_puntuaction));
            mTxtUserPoints.setText("");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing
    }

    /**
     * Estimates how far the list has scrolled, taking every row to be as tall as the first visible
     * child; an empty list gives 0. With first visible 0 and top -30 it returns 30. With first
     * visible 2, height 100, top -20 and header 300 it returns 20+200+300=520.
     */
    public int getScrollY(AbsListView view) {
        View child = view.getChildAt(0);
        if (child == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = child.getTop();
        int margin = 0;
        if (firstVisiblePosition >= 1) {
            margin = mHeaderHeight;
        }

        return -top + firstVisiblePosition * child.getHeight() + margin;
    }

    /**
     * For example, clamp(1.3, 0, 1) is 1 and clamp(-0.2, 0, 1) is 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Moves and scales view1 toward view2 by the given fraction. The scale blends the size ratio,
     * and the translation is the fraction of the distance between centres. With widths 200 and 50
     * and a fraction of 0.5, scaleX is 1+0.5*(0.25-1)=0.625.
     */
    private void interpolate(View view1, View view2, float interpolation) {
        getOnScreenRect(mRect1, view1);
        getOnScreenRect(mRect2, view2);
        float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
        float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
        float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
        float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

        ViewHelper.setTranslationX(view1, translationX);
        // With the header at -144 and a computed offset of 20, view1 gets 164.
        ViewHelper.setTranslationY(view1, translationY - ViewHelper.getTranslationY(mHeader));
        ViewHelper.setScaleX(view1, scaleX);
        ViewHelper.setScaleY(view1, scaleY);
    }

    /**
     * Uses layout bounds relative to the parent. A null view leaves the rectangle unchanged.
     */
    private RectF getOnScreenRect(RectF rect, View view) {
        if (view!= null){
            rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        return rect;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getActionBarHeight() {
        // 0 means not yet resolved; after the first call the cached pixel size is returned.
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        // Above Honeycomb the platform attribute is read, otherwise the app's own attribute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
        } else {
            getTheme().resolveAttribute(R.attr.actionBarSize, mTypedValue, true);
        }
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());

        return mActionBarHeight;
    }

    private void setTitleAlpha(float alpha) {
        mAlphaForegroundColorSpan.setAlpha(alpha);
        // The span covers the whole title, and setting the title again makes the action bar draw
        // it with the new alpha.
        mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(mSpannableString);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ImageView getActionBarIconView() {
        // May return null; getOnScreenRect tolerates that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? (ImageView) findViewById(android.R.id.home) : (ImageView) findViewById(R.id.home);
    }

    @Override
    public void onUserPositionReceived(int matchdayPosition, GroupTableRow groupTableRow) {
        // A reply from any page stops the spinner, but only the reply for the shown page updates
        // the labels.
        setRefreshActionButtonState(false);
        if(matchdayPosition == mViewPager.getCurrentItem()) {
            setUserPosition(groupTableRow);
        }
    }
}
