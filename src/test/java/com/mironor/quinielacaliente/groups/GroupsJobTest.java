/*
 * Runs the Groups section of MainActivity against groups created on the backend through
 * createGroup. It checks the one-time hint dialog, the group cards, the Top header and the refresh
 * menu action. Every change on the backend is followed by a refresh and a waitFor on the card list
 * before any card is read. cards keeps the GroupCard views that views finds under the layout, and
 * title reads a card's txt_title.
 */
package com.mironor.quinielacaliente.groups;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.GroupCard;
import com.mironor.quinielacaliente.custom.HintGroupsDialog;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.groups.grouptable.GroupTableActivity;
import com.mironor.quinielacaliente.services.MemoryServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsJobTest extends JobTest {

    /** Job 10: the Groups section shows the hint once, the Top header, the user's groups as cards and refreshes them. */
    @Test
    public void showsGroupCardsHintTopHeaderAndRefreshes() throws Exception {
        String userID = signIn("Ana#Lopez#Ruiz", "ana@example.com");
        // Amigos is created with a non-null third argument and Oficina with null. The private icon
        // follows this: visible on Amigos, invisible on Oficina.
        createGroup(userID, "Amigos", "clave");
        createGroup(userID, "Oficina", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, MainActivity.GROUPS);
        assertEquals(activity.getString(R.string.title_section3), activity.getSupportActionBar().getTitle());

        // Opening the section the first time shows HintGroupsDialog and clears the first-time flag
        // while the hint is still showing.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintGroupsDialog && hint.isShowing());
        assertFalse(MemoryServices.isFirstTimeInGroups(activity));
        hint.dismiss();

        final LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout_groups);
        waitFor("two cards", () -> cards(layout).size() == 2);
        assertEquals("Amigos", title(cards(layout).get(0)));
        assertEquals(View.VISIBLE, cards(layout).get(0).findViewById(R.id.image_private).getVisibility());
        assertEquals("Oficina", title(cards(layout).get(1)));
        assertEquals(View.INVISIBLE, cards(layout).get(1).findViewById(R.id.image_private).getVisibility());

        // The header opens GroupTableActivity with a group whose id is Top, passed as JSON in the
        // group extra.
        activity.findViewById(R.id.layout_header_group).performClick();
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupTableActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("Top", new Gson().fromJson(top.getStringExtra("group"), Group.class).getId());

        // A third group added on the backend shows up only after the refresh action, as the card
        // after Amigos and Oficina.
        createGroup(userID, "Vecinos", null);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        waitFor("third card", () -> cards(layout).size() == 3);
        assertEquals("Vecinos", title(cards(layout).get(2)));

        // The server gives fewer groups than the cards shown (another user's one group): the
        // leftover cards go, and each card left opens its own group.
        createGroup(signIn("Beto#Diaz#Mora", "beto@example.com"), "Casa", null);
        // After Beto signs in and creates Casa, the server list holds one group. The wait keys on
        // the first card's title turning into Casa.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        waitFor("one group", () -> title(cards(layout).get(0)).equals("Casa"));
        // Each card's click must start an activity whose group extra names that card's own group.
        for (GroupCard card : cards(layout)) {
            card.performClick();
            assertEquals(title(card), new Gson().fromJson(shadowOf(activity).getNextStartedActivity()
                    .getStringExtra("group"), Group.class).getName());
        }
        // One card is left after the list shrinks from three.
        assertEquals(1, cards(layout).size());
    }

    /**
     * Keeps only the GroupCard instances, in the order views returns them.
     */
    private static List<GroupCard> cards(View layout) {
        List<GroupCard> cards = new ArrayList<>();
        for (View view : views(layout)) {
            if (view instanceof GroupCard) {
                cards.add((GroupCard) view);
            }
        }
        return cards;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.txt_title)).getText().toString();
    }
}
