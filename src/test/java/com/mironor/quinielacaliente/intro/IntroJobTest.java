/*
 * Covers the app's entry point: the package's launcher intent must resolve to IntroActivity. On a
 * first run, that activity pages through three intro screens with a dot indicator and a start
 * button that appears only on the last page. Later launches of the same activity skip the intro
 * and start LoginActivity, or MainActivity once a user is signed in. started() reads back what
 * each launch or click has started.
 */
package com.mironor.quinielacaliente.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroJobTest extends JobTest {

    /**
     * Builds IntroActivity from the real launcher intent, so the assertion fails if the launcher
     * entry points anywhere else.
     */
    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
    }

    /** The class of the latest activity started, past the permission request the start button makes. */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped, which is how the permission request appears in
        // this queue ahead of the activity start.
        while (next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Clears whatever is left, so the next call on this activity cannot return an older start.
        shadowOf(activity).clearNextStartedActivities();
        return next.getComponent().getClassName();
    }

    /** Job 1: a first run shows three intro pages with dots; the start button on the last opens the login. */
    @Test
    public void firstRunShowsIntroThenLogin() throws Exception {
        Activity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.intro_pager);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.view_pager_indicator);
        TextView start = (TextView) activity.findViewById(R.id.tv_start);
        IntroPagerAdapter adapter = (IntroPagerAdapter) pager.getAdapter();
        int[] titles = {R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3};
        assertEquals(3, adapter.getCount());
        assertEquals(3, dots.getChildCount());
        // For each page: the start button stays hidden until the third page, the title comes from
        // that page's fragment view, and each dot is a ShapeDrawable.
        for (int page = 0; page < 3; page++) {
            assertEquals(page == 2 ? View.VISIBLE : View.INVISIBLE, start.getVisibility());
            TextView title = (TextView) adapter.getItem(page).getView().findViewById(R.id.tv_intro_title);
            assertEquals(activity.getString(titles[page]), title.getText().toString());
            assertTrue(dots.getChildAt(page).getBackground() instanceof ShapeDrawable);
            if (page < 2) {
                // A swipe of one page width, as the finger does; the pager settles at once.
                pager.beginFakeDrag();
                // A negative drag of one full pager width moves forward by exactly one page.
                pager.fakeDragBy(-pager.getWidth());
                pager.endFakeDrag();
                // Lets the pager's settle run on the main looper before the next page is checked.
                idleFor(100);
            }
        }
        start.performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    /** Job 1: later runs skip the intro, to the login without a stored user and to the main screen with one. */
    @Test
    public void laterRunsGoStraightOn() throws Exception {
        Activity activity = launch();
        ((TextView) activity.findViewById(R.id.tv_start)).performClick();
        // The start click made on the first launch is drained here, so the launches below do not
        // begin as a first run.
        started(activity);

        activity = launch();
        // With no stored user, the app goes straight to login and the intro activity finishes
        // itself.
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());

        // Once a user is signed in, the same launch opens the main screen instead.
        signIn("Ana#Lopez#Diaz", "ana@example.com");
        activity = launch();
        assertEquals(MainActivity.class.getName(), started(activity));
    }
}
