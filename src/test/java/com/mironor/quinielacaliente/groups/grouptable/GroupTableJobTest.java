/*
 * Checks the matchday-by-matchday ranking of the special "Top" group, built from two users'
 * matchday-five picks. The league's five matchdays are first fetched and cached through
 * MemoryServices, and the screen is then expected to show one tab for each. The pager opens on the
 * current matchday, and selecting the fifth tab loads a ranking whose header and rows are read
 * back. A backend change plus a menu refresh must reorder that ranking, and the floating button
 * must open the global table for the same group. After a simulated rotation with the stored name
 * cleared, the page must still show the user's place and pick up a further refresh.
 */
package com.mironor.quinielacaliente.groups.grouptable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.groups.globaltable.GlobalTableActivity;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTableJobTest extends JobTest {

    /** Job 13: the Top table has a tab per matchday, the matchday ranking, the user's place and points, refresh and the global table button. */
    @Test
    public void showsMatchdayRankingsAndUserPlace() throws Exception {
        pickMatchday5(signIn("Beto#Diaz#Mora", "beto@example.com"), 1, 2, 3, 2);
        pickMatchday5(signIn("Ana#Lopez#Ruiz", "ana@example.com"), 1, 2, 1, 3);
        finishMatchday5();
        final Context context = RuntimeEnvironment.getApplication();
        // The callback writes the league as JSON into MemoryServices; the waitFor below decodes it
        // back and passes only once five matchdays are present.
        WebServices.getAllMatchdays(league -> MemoryServices.setAllMatchdaysData(context, new Gson().toJson(league)));
        waitFor("league", () -> new Gson().fromJson(MemoryServices.getAllMatchdaysData(context), League.class)
                .getMatchdays().size() == 5);

        // "Top" is used as both id and name, and it travels as JSON in the intent; the same id is
        // expected back in the global table's intent.
        Group top = new Group();
        top.setId("Top");
        top.setName("Top");
        // The header's endless picture animation would otherwise keep the looper clock running.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(context, GroupTableActivity.class).putExtra("group", new Gson().toJson(top));
        ActivityController<GroupTableActivity> controller = Robolectric.buildActivity(GroupTableActivity.class, intent).setup();
        final GroupTableActivity activity = controller.get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        // Index 3, the fourth tab, is the one the screen selects by itself; index 4, the fifth, is
        // chosen explicitly next.
        waitFor("current matchday", () -> pager.getCurrentItem() == 3);

        tabs.getTabAt(4).select();
        // Ana, the current user, is second on matchday five with 2 points, behind Beto's 4.
        waitFor("second place", () -> header(activity).equals("Lugar: 2 Puntos: 2"));
        // The list belongs to the fragment for page 4, reached through the pager adapter; this
        // same reference is reread after the refresh.
        ListView list = (ListView) ((GroupTablePagerAdapter) pager.getAdapter()).getFragment(4).getView()
                .findViewById(R.id.list_group_table);
        // There are three adapter items for two users; rows 1 and 2 hold the ranking and item 0 is
        // not read.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1 Beto Diaz Mora 4", row(list, 1));
        assertEquals("2 Ana Lopez Ruiz 2", row(list, 2));

        // After this backend change Ana reaches 3 points and overtakes Beto, so the header becomes
        // place 1 and row 1 becomes hers.
        sBackend.setMatch(504, 2, 0, 1, "");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        waitFor("first place", () -> header(activity).equals("Lugar: 1 Puntos: 3"));
        assertEquals("1 Ana Lopez Ruiz 3", row(list, 1));

        activity.findViewById(R.id.fab_global).performClick();
        // The global button must start GlobalTableActivity carrying this same group, which is
        // decoded here from its JSON extra.
        Intent global = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalTableActivity.class.getName(), global.getComponent().getClassName());
        assertEquals("Top", new Gson().fromJson(global.getStringExtra("group"), Group.class).getId());

        // Rotated with no name stored, the visible page still gives the user's place and takes the refresh.
        MemoryServices.setUserName(context, null);
        Bundle state = new Bundle();
        // Pausing, stopping, saving state and destroying, then building a new activity from that
        // Bundle, follows the same path as a configuration change, so the restored pager and
        // fragments are exercised.
        controller.pause().stop().saveInstanceState(state).destroy();
        final GroupTableActivity rotated = Robolectric.buildActivity(GroupTableActivity.class, intent).setup(state).get();
        // The restored screen lands on index 3 again before index 4 is selected.
        waitFor("current matchday again", () -> ((ViewPager) rotated.findViewById(R.id.pager)).getCurrentItem() == 3);
        ((TabLayout) rotated.findViewById(R.id.tab_layout)).getTabAt(4).select();
        waitFor("place after rotation", () -> header(rotated).equals("Lugar: 1 Puntos: 3"));
        // A second backend change after rotation; the refresh must raise Ana from 3 to 4 points,
        // which shows the restored page still handles the menu action.
        sBackend.setMatch(503, 2, 1, 0, "");
        assertTrue(shadowOf(rotated).clickMenuItem(R.id.action_refresh));
        waitFor("refresh after rotation", () -> header(rotated).equals("Lugar: 1 Puntos: 4"));
    }

    private static String header(GroupTableActivity activity) {
        // Joins the two header texts with a space, so "Lugar: 2" and "Puntos: 2" become "Lugar: 2
        // Puntos: 2"; the labels come from the views' own texts.
        return ((TextView) activity.findViewById(R.id.txt_user_position)).getText() + " "
                + ((TextView) activity.findViewById(R.id.txt_user_points)).getText();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view with no recycled convertView and joins position, name and points
        // with spaces, for example "1 Beto Diaz Mora 4".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_position)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_username)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_points)).getText();
    }
}
