/*
 * Drives MainActivity end to end under Robolectric. It signs a user in, builds the activity and
 * waits until MemoryServices holds the server data. Then it checks the navigation drawer, the
 * timed banner swap and the refresh that follows a resume. The steps depend on each other: the
 * drawer walk needs the cached data, the banner checks advance the main looper clock in fixed
 * 15-second steps, and the resume check changes a match on sBackend before pausing and resuming.
 * The last block destroys the activity and advances the clock again to show the banner no longer
 * changes.
 */
package com.mironor.quinielacaliente;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.group_ranking.GroupRankingFragment;
import com.mironor.quinielacaliente.groups.GroupsFragment;
import com.mironor.quinielacaliente.leaguetable.LeagueTableFragment;
import com.mironor.quinielacaliente.pools.PoolsFragment;
import com.mironor.quinielacaliente.profile.ProfileFragment;
import com.mironor.quinielacaliente.rules.RulesFragment;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the JobTest helpers signIn, waitFor and openSection and the sBackend field.
 */
public class MainJobTest extends JobTest {

  /** Job 7: the drawer's six sections with their titles, the banner rotation and the refresh on resume. */
  @Test
  public void drawerSectionsBannersAndResume() throws Exception {
    // Sign-in comes before setup(), which takes the activity through create, start and resume in
    // one call.
    signIn("Ana#Lopez#Diaz", "ana@example.com");
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    waitFor("server data", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // All three caches must be filled before the drawer checks: the matchdays must name
        // Jornada 5, the league tables Liga MX, and the advertising must point at media.example,
        // whose banner URIs are asserted further down.
        return MemoryServices.getAllMatchdaysData(context).contains("Jornada 5")
            && MemoryServices.getLeagueTables(context).contains("Liga MX")
            && MemoryServices.getAdvertising(context).contains("media.example");
      }
    });

    ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
    String[] titles = {"Quinielas", "Tabla general", "Grupos", "Perfil", "Reglas", "Rankings de grupos"};
    Class<?>[] sections = {PoolsFragment.class, LeagueTableFragment.class, GroupsFragment.class,
        ProfileFragment.class, RulesFragment.class, GroupRankingFragment.class};
    assertEquals(6, drawer.getChildCount());
    // Walks the sections from last to first, so the final openSection leaves index 0, Quinielas,
    // on screen. Each pass compares the drawer row's title, the fragment class in R.id.container
    // and the action bar title against the same index.
    for (int i = titles.length - 1; i >= 0; i--) {
      assertEquals(titles[i], ((TextView) drawer.getChildAt(i).findViewById(R.id.drawer_item_name)).getText());
      openSection(activity, i);
      Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
      assertEquals(sections[i], shown.getClass());
      assertEquals(titles[i], activity.getSupportActionBar().getTitle());
    }

    ImageView banner = (ImageView) activity.findViewById(R.id.image_banner);
    // Each 15-second step of the main looper moves the banner once: the first step gives
    // banners/2.png and the second gives banners/1.png again. startsWith lets the loader's URI
    // carry extra text after that path.
    shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
    assertTrue(ImageLoader.getInstance().getLoadingUriForView(banner).startsWith("https://media.example/banners/2.png"));
    shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
    assertTrue(ImageLoader.getInstance().getLoadingUriForView(banner).startsWith("https://media.example/banners/1.png"));

    // Changes match 403 on the backend, then runs a pause/resume cycle. The wait parses the cached
    // matchdays and finds match 403 in matchday 4 with status 1, which shows that resuming stored
    // new data.
    sBackend.setMatch(403, 1, 0, 0, "5'");
    controller.pause().resume();
    waitFor("refresh on resume", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        League league = new Gson().fromJson(MemoryServices.getAllMatchdaysData(context), League.class);
        return league.getMatchdayByID(4).getMatchByID(403).getStatus() == 1;
      }
    });

    // Records the banner URI, destroys the activity and advances the clock another 15 seconds. The
    // URI must stay the same, so the rotation stops once the activity is gone.
    String shown = ImageLoader.getInstance().getLoadingUriForView(banner);
    controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
    assertEquals(shown, ImageLoader.getInstance().getLoadingUriForView(banner));
  }
}
