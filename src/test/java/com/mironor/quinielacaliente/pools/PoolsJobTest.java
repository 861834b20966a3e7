/*
 * Drives the main screen's matchday pager against the test server (sBackend). One test checks a
 * finished row and a live row, makes three picks on the fifth matchday, saves them and checks the
 * stored copy, then finishes two matches and checks the hit and miss marks. The other test holds
 * background requests in a list so the activity can be destroyed between two replies. The helpers
 * reach rows through the pager's fragments, so mPager must be set, inside the first wait, before
 * row() is called.
 */
package com.mironor.quinielacaliente.pools;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.UserPools;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A very tall screen, because row() reads ListView children and a ListView only creates child
 * views for rows it lays out on screen.
 */
@Config(qualifiers = "h1400dp")
public class PoolsJobTest extends JobTest {

    private MainActivity mActivity;
    /**
     * Set inside the wait callbacks and read by row(); it stays null until the pager exists.
     */
    private ViewPager mPager;

    /** Job 8: matchday pages, picks saved and read back, results with their marks, the live minute, the charts. */
    @Test
    public void picksSavedAndGraded() throws Exception {
        // The expected date and time texts are local-time renderings, so the default zone is
        // pinned here and restored in finally; otherwise later tests in the same JVM would keep
        // this zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        try {
            run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void run() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        signIn("Ana#Lopez#Diaz", "ana@example.com");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the matchday pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                mPager = (ViewPager) mActivity.findViewById(R.id.pager);
                // Five pages with index 3 selected means the fourth matchday opens first; the
                // label check below expects "Jornada 4" for it.
                return mPager != null && mPager.getAdapter().getCount() == 5 && mPager.getCurrentItem() == 3;
            }
        });
        frames(mActivity, 500);
        assertEquals("Jornada 4", text(mActivity.getWindow().getDecorView(), R.id.txt_matchday_name));
        assertEquals(5, ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabCount());

        // Page index 3, first row: the expected texts show the 1-2 result with a wrong-pick mark
        // and no picks chart.
        View finished = row(3, 0);
        assertEquals("Tigres UANL", text(finished, R.id.txt_team_local));
        assertEquals("América", text(finished, R.id.txt_team_away));
        assertEquals("11 Ago", text(finished, R.id.txt_date));
        assertEquals("19:00", text(finished, R.id.txt_time));
        assertEquals("1", text(finished, R.id.txt_score_local));
        assertEquals("2", text(finished, R.id.txt_score_away));
        assertMark(finished, R.drawable.ic_prediction_wrong);
        assertEquals(View.GONE, finished.findViewById(R.id.chart_predictions).getVisibility());
        // The second row is live: the minute replaces the vs text and both the live label and the
        // chart show.
        View live = row(3, 1);
        assertEquals("67'", text(live, R.id.txt_vs));
        assertEquals(View.VISIBLE, live.findViewById(R.id.txt_live).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.chart_predictions).getVisibility());
        ListView list = (ListView) live.getParent();
        // Rebinds the live row's view for adapter position 2, passing it in as the recycled view;
        // the live label must then turn INVISIBLE, so a reused row cannot keep the live state of
        // the match it showed before.
        list.getAdapter().getView(2, live, list);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.txt_live).getVisibility());

        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        frames(mActivity, 1000);
        assertEquals("Jornada 5", text(mActivity.getWindow().getDecorView(), R.id.txt_matchday_name));
        assertEquals(View.VISIBLE, row(4, 0).findViewById(R.id.chart_predictions).getVisibility());
        // Rows 0 to 2 get local, draw and away; the check after saving expects these as
        // predictions 1, 2 and 3 for matches 501, 502 and 503.
        row(4, 0).findViewById(R.id.image_selector_local).performClick();
        row(4, 1).findViewById(R.id.image_selector_draw).performClick();
        row(4, 2).findViewById(R.id.image_selector_away).performClick();
        View save = mActivity.findViewById(R.id.fab_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        waitFor("the saved snackbar and label", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
                return snackbar != null && "Quiniela guardada".equals(snackbar.getText().toString())
                        && text(mActivity.getWindow().getDecorView(), R.id.txt_last_saved).startsWith("Guardada: ");
            }
        });
        // A separate wait, because the stored user pools are replaced only after the server's
        // reply, which can arrive after the snackbar.
        waitFor("the picks back from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserPools pools = new Gson().fromJson(MemoryServices.getUserPools(context), UserPools.class);
                return pools.getPools().size() == 3 && pools.getMatchPool(501).getPrediction() == 1
                        && pools.getMatchPool(502).getPrediction() == 2 && pools.getMatchPool(503).getPrediction() == 3;
            }
        });

        // Status 2 is finished. Match 501 ends 2-0, so its local pick (1) is a hit; match 502 ends
        // 0-1, so its draw pick (2) is a miss.
        sBackend.setMatch(501, 2, 2, 0, null);
        sBackend.setMatch(502, 2, 0, 1, null);
        shadowOf(mActivity).clickMenuItem(R.id.action_refresh);
        waitFor("the results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The mark on row 1 turns visible only once the refreshed results are shown, so
                // the score and mark checks below run after that.
                return row(4, 1).findViewById(R.id.image_prediction).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("2", text(row(4, 0), R.id.txt_score_local));
        assertMark(row(4, 0), R.drawable.ic_prediction_correct);
        assertMark(row(4, 1), R.drawable.ic_prediction_wrong);
    }

    /** Job 8: leaving the screen after the save's reply and before the saved label's reply. */
    @Test
    public void leavingWhileSaving() throws Exception {
        signIn("Ana#Lopez#Diaz", "ana@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        waitFor("the matchday pages", () -> (mPager = (ViewPager) mActivity.findViewById(R.id.pager)) != null
                && mPager.getAdapter().getCount() == 5);
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        frames(mActivity, 1000);
        row(4, 0).findViewById(R.id.image_selector_local).performClick();
        // Requests wait here until answer() runs them, so the screen can be left in between.
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        mActivity.findViewById(R.id.fab_save).performClick();
        // Runs the save request and delivers its reply; the saved label's follow-up request stays
        // queued.
        answer(requests);
        assertTrue(mActivity.findViewById(R.id.fab_save).isEnabled());
        // The activity is destroyed with the second request still pending. The second answer()
        // then delivers that reply to a destroyed screen, and the test passes only if this throws
        // nothing.
        controller.pause().stop().destroy();
        answer(requests);
    }

    /**
     * Runs queued requests first in, first out, including any added while the loop runs, then
     * idles the main looper so their posted results are delivered. An empty list only idles the
     * looper.
     */
    private static void answer(List<Runnable> requests) {
        while (!requests.isEmpty()) {
            requests.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int page, int position) {
        PoolsPagerAdapter adapter = (PoolsPagerAdapter) mPager.getAdapter();
        // position counts the ListView's laid-out children, not adapter positions, so it matches
        // the adapter only while the list sits at its top.
        return ((ListView) adapter.getFragment(page).getView().findViewById(R.id.list_pools)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertMark(View row, int drawable) {
        ImageView mark = (ImageView) row.findViewById(R.id.image_prediction);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Compares the resource id the mark's drawable was created from, not the pixels.
        assertEquals(drawable, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }
}
