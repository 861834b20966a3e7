/*
 * Main screen hosting a navigation drawer, a toolbar, a rotating banner and one content fragment
 * at a time. onCreate parses league, table and advertising JSON cached by MemoryServices, so
 * screens have data before the network answers, and starts BannerHelper. Each onResume asks
 * WebServices for fresh copies, keeps them in fields, writes them back as JSON and, where the
 * matching fragment is showing, hands it the new data. Drawer selections build a new fragment from
 * the current fields and swap it into the container.
 */
package com.mironor.quinielacaliente;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pushwoosh.PushManager;
import com.mironor.quinielacaliente.data.Advertising;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.data.LeagueTables;
import com.mironor.quinielacaliente.drawer.NavigationDrawerFragment;
import com.mironor.quinielacaliente.group_ranking.GroupRankingFragment;
import com.mironor.quinielacaliente.groups.GroupsFragment;
import com.mironor.quinielacaliente.leaguetable.LeagueTableFragment;
import com.mironor.quinielacaliente.pools.PoolsFragment;
import com.mironor.quinielacaliente.profile.ProfileFragment;
import com.mironor.quinielacaliente.rules.RulesFragment;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

public class MainActivity extends AppCompatActivity implements
    NavigationDrawerFragment.NavigationDrawerCallbacks {

  //Navigation drawer
  public static final int POOLS = 0;
  public static final int TABLE = 1;
  public static final int GROUPS = 2;
  public static final int PROFILE = 3;
  public static final int RULES = 4;
  public static final int GROUP_RANKINGS = 5;

  private NavigationDrawerFragment mNavigationDrawerFragment;
  private CharSequence mTitle;
  private League mLeague;
  private LeagueTables mLeagueTables;
  private Advertising mAdvertising;
  /**
   * Fragment last put in the container; server callbacks use instanceof on it to forward data only
   * to the screen that can use it.
   */
  private Fragment mCurrentFragment;
  private ImageView mImageBanner;
  private BannerHelper mBannerHelper;
  private Toolbar mToolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushManager.setMultiNotificationMode(this);

    // Cached JSON from an earlier run; Gson returns null for null input, so these fields can be
    // null until a server response arrives.
    String leagueJson = MemoryServices.getAllMatchdaysData(getBaseContext());
    mLeague = new Gson().fromJson(leagueJson, League.class);
    String tablesJson = MemoryServices.getLeagueTables(getBaseContext());
    mLeagueTables = new Gson().fromJson(tablesJson, LeagueTables.class);

    setContentView(R.layout.activity_main);
    mNavigationDrawerFragment = (NavigationDrawerFragment)
        getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    mTitle = getTitle();
    mImageBanner = (ImageView) findViewById(R.id.image_banner);

    String advertising = MemoryServices.getAdvertising(getBaseContext());
    mAdvertising = new Gson().fromJson(advertising, Advertising.class);
    // Built after mImageBanner is looked up, since it sets images on that view; activate lets the
    // ticks advance.
    mBannerHelper = new BannerHelper(getBaseContext(), mAdvertising, mImageBanner);
    mBannerHelper.activate();

    mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
    setSupportActionBar(mToolbar);
    mToolbar.setTitleTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.white));
    mToolbar.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.primary_color));

    //Set up the drawer.
    mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
        (DrawerLayout) findViewById(R.id.drawer_layout));

    // The same drawer layout passed to setUp, fetched again to color the status bar area.
    DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
    dl.setStatusBarBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dark_primary_color));
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume, the first one included, so data refreshes each time the screen returns
    // to the foreground.
    getDataFromServer();
  }

  /**
   * Starts three separate requests: matchdays, league tables and advertising. Each callback
   * replaces its field and saves the JSON so the next onCreate starts from it.
   */
  public void getDataFromServer() {
    WebServices.getAllMatchdays(new WebServices.OnGetLeagueDataListener() {
      @Override
      public void onLeagueDataReceived(League league) {
        mLeague = league;
        MemoryServices.setAllMatchdaysData(getBaseContext(), new Gson().toJson(mLeague));

        // Only the pools screen is updated live; other screens read mLeague or mLeagueTables when
        // next built in onNavigationDrawerItemSelected.
        if (mLeague != null) {
          if (mCurrentFragment instanceof PoolsFragment) {
            ((PoolsFragment) mCurrentFragment).onLeagueDataReceived(mLeague);
          }
        }
      }
    });

    // Tables fetched here are only stored; getLeagueTablesFromServer is the path that also pushes
    // them to a table screen that is showing.
    WebServices.getLeagueTables(new WebServices.OnGetLeagueTablesListener() {
      @Override
      public void onLeagueTablesReceived(LeagueTables leagueTables) {
        mLeagueTables = leagueTables;
        MemoryServices.setLeagueTables(getBaseContext(), new Gson().toJson(mLeagueTables));
      }
    });

    WebServices.getAdvertising(new WebServices.OnAdvertisingListener() {
      @Override
      public void onAdvertisingReceived(Advertising advertising) {
        mAdvertising = advertising;
        // BannerHelper keeps its index in range for the new list; the image changes at its next
        // 15-second tick.
        mBannerHelper.setAdvertising(mAdvertising);
        MemoryServices.setAdvertising(getBaseContext(), new Gson().toJson(advertising));
      }
    });
  }

  public void getLeagueTablesFromServer() {
    WebServices.getLeagueTables(new WebServices.OnGetLeagueTablesListener() {
      @Override
      public void onLeagueTablesReceived(LeagueTables leagueTables) {
        mLeagueTables = leagueTables;
        MemoryServices.setLeagueTables(getBaseContext(), new Gson().toJson(mLeagueTables));
        if (mCurrentFragment instanceof LeagueTableFragment) {
          ((LeagueTableFragment) mCurrentFragment).onLeagueTablesReceived(mLeagueTables);
        }
      }
    });
  }

  @Override
  public void onNavigationDrawerItemSelected(final int position) {
    // Defers the swap by 260 ms on a Handler bound to the calling thread; the title and fragment
    // are chosen when the delay ends.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // A position outside 0 to 5 matches no case and leaves mTitle and mCurrentFragment as they
        // were.
        switch (position) {
          case POOLS:
            mTitle = getString(R.string.title_section1);
            // Fragments get a JSON snapshot of the current field, not a live reference; later
            // server data reaches them only through the callbacks above.
            mCurrentFragment = PoolsFragment.newInstance(new Gson().toJson(mLeague));
            break;
          case TABLE:
            mTitle = getString(R.string.title_section2);
            mCurrentFragment = LeagueTableFragment.newInstance(new Gson().toJson(mLeagueTables));
            break;
          case GROUPS:
            mTitle = getString(R.string.title_section3);
            mCurrentFragment = GroupsFragment.newInstance();
            break;
          case PROFILE:
            mTitle = getString(R.string.title_section5);
            mCurrentFragment = ProfileFragment.newInstance();
            break;
          case RULES:
            mTitle = getString(R.string.title_section6);
            mCurrentFragment = RulesFragment.newInstance();
            break;
          case GROUP_RANKINGS:
            mTitle = getString(R.string.title_section4);
            mCurrentFragment = GroupRankingFragment.newInstance();
            break;
        }

        // commitAllowingStateLoss lets the delayed swap go through even if the activity has saved
        // its state in the meantime, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, mCurrentFragment)
            .commitAllowingStateLoss();
      }
    }, 260);
  }

  /**
   * Called from onCreateOptionsMenu while the drawer is closed, showing the title picked in
   * onNavigationDrawerItemSelected.
   */
  public void restoreActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setTitle(mTitle);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The banner rotation reschedules itself; it stops with this screen.
    mBannerHelper.stop();
  }

  public void openDrawer() {
    mNavigationDrawerFragment.openDrawer();
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer and leaves the screen only when the drawer is already
    // closed.
    if (mNavigationDrawerFragment.isDrawerOpen()) {
      mNavigationDrawerFragment.closeDrawer();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!mNavigationDrawerFragment.isDrawerOpen()) {
      // Only show items in the action bar relevant to this screen
      // if the drawer is not showing. Otherwise, let the drawer
      // decide what to show in the action bar.
      getMenuInflater().inflate(R.menu.main, menu);
      restoreActionBar();
      return true;
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }
}
