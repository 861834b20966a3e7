/*
 * Checks a group's overall ranking screen against four members whose matchday-five picks, once
 * that matchday is finished, give Beto 4, Caro 3, Ana 2 and Dani 1 points. The activity receives
 * the group as Gson JSON in the "group" extra. The test reads the podium, the list below it and
 * the current user's summary, then changes one result at the backend, refreshes through the menu
 * and expects Ana on top. A last launch with the stored user name cleared must still show her
 * place.
 */
package com.mironor.quinielacaliente.groups.globaltable;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GlobalTableJobTest extends JobTest {

    /** Job 14: a group's overall ranking shows the podium, the rest from fourth place, the user's summary, and refreshes. */
    @Test
    public void showsPodiumRestAndOwnSummary() throws Exception {
        // The owner creates the group and appears in the ranking without joining; the other three
        // members join through member().
        String owner = signIn("Beto#Diaz#Mora", "beto@example.com");
        Group group = new Group();
        group.setId(createGroup(owner, "Amigos", null));
        group.setName("Amigos");
        pickMatchday5(owner, 1, 2, 3, 2);
        pickMatchday5(member(group, "Caro#Gil#Paz", "caro@example.com"), 1, 2, 3, 1);
        pickMatchday5(member(group, "Dani#Rey#Sol", "dani@example.com"), 1, 1, 1, 1);
        // Ana signs in last, so she is the current user whose summary line the screen shows.
        pickMatchday5(member(group, "Ana#Lopez#Ruiz", "ana@example.com"), 1, 2, 1, 3);
        finishMatchday5();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlobalTableActivity.class)
                .putExtra("group", new Gson().toJson(group));
        GlobalTableActivity activity = Robolectric.buildActivity(GlobalTableActivity.class, intent).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // Podium names show the '#'-separated stored name with each part on its own line, while
        // the summary line and the list rows join the parts with spaces.
        waitFor("podium", () -> text(screen, R.id.txt_username_1).equals("Beto\nDiaz\nMora"));
        assertEquals("4", text(screen, R.id.txt_points_1));
        assertEquals("Caro\nGil\nPaz 3", text(screen, R.id.txt_username_2) + " " + text(screen, R.id.txt_points_2));
        assertEquals("Ana\nLopez\nRuiz 2", text(screen, R.id.txt_username_3) + " " + text(screen, R.id.txt_points_3));
        // The summary reads name, place and points: Ana is third with 2.
        assertEquals("Ana Lopez Ruiz 3 2", text(screen, R.id.txt_user_name) + " "
                + text(screen, R.id.txt_user_position) + " " + text(screen, R.id.txt_user_points));
        ListView list = (ListView) screen.findViewById(R.id.list_global_table);
        // The adapter has two items although only Dani ranks below the podium; item 1 holds the
        // fourth-place row and item 0 is not read here.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("4 Dani Rey Sol 1", text(row, R.id.txt_position) + " " + text(row, R.id.txt_username)
                + " " + text(row, R.id.txt_points));

        // After this backend change and the refresh, Ana's total rises from 2 to 3 and she moves
        // to first place, both on the podium and in her summary.
        sBackend.setMatch(504, 2, 0, 1, "");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        waitFor("user first", () -> text(screen, R.id.txt_user_position).equals("1"));
        assertEquals("Ana\nLopez\nRuiz 3", text(screen, R.id.txt_username_1) + " " + text(screen, R.id.txt_points_1));

        // With no name stored the screen still shows the user's place.
        MemoryServices.setUserName(activity, null);
        // A fresh activity built from the same intent; waitFor reads its own decor view, because
        // the earlier screen already shows place 1 and would pass at once.
        final View unnamed = Robolectric.buildActivity(GlobalTableActivity.class, intent).setup().get().getWindow().getDecorView();
        waitFor("place without a name", () -> text(unnamed, R.id.txt_user_position).equals("1"));
    }

    /** Signs a user in and joins them to the group through WebServices. */
    private static String member(Group group, String name, String email) throws Exception {
        String userID = signIn(name, email);
        // A one-element array lets the callback set the flag that waitFor polls, since a lambda
        // can only capture an effectively final reference.
        boolean[] joined = new boolean[1];
        WebServices.joinGroup(userID, group.getId(), succeeded(joined));
        waitFor("joined", () -> joined[0]);
        return userID;
    }

    private static String text(View parent, int id) {
        // Finds the view by id anywhere under parent and casts it to TextView, so the id must name
        // a text view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
