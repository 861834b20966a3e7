/*
 * Builds users and groups through WebServices, then checks the Rankings section of MainActivity
 * and the group details screen it opens, plus RankingsFragment on its own. Each setup call is
 * awaited through Done before the next one starts, so the backend state is built in a fixed order.
 * Beto creates Bravos and saves a pick, Ana creates Aguilas, Beto joins group 2, and match 501
 * gets a result. text reads the TextView with a given id under a parent view.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.GroupRanking;
import com.mironor.quinielacaliente.data.MatchdayPool;
import com.mironor.quinielacaliente.services.WebServices;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GroupRankingJobTest extends JobTest {

    /** Job 17: the Rankings section's tabs and groups, and a group's members sorted by score. */
    @Test
    public void rankedGroupsAndMembers() throws Exception {
        // signIn returns the user id that the WebServices calls take. Ana signs in last, and her
        // group Aguilas is the own-group row asserted below.
        String beto = signIn("Beto#Ruiz#Soto", "beto@example.com");
        // One Done serves every setup call; await clears its flag, so the same instance can be
        // reused.
        Done done = new Done();
        WebServices.createGroup(beto, "Bravos", done);
        done.await();
        // Beto picks 1 on match 501. Once setMatch gives that match a result, Beto holds 1 point
        // and Ana, who made no pick, holds 0, as the member rows assert.
        WebServices.setUserPools(beto, new Gson().fromJson("{\"pools\":[{\"mID\":501,\"prediction\":1,"
                + "\"matchdayID\":5,\"leagueID\":11870}]}", MatchdayPool.class), done);
        done.await();
        String ana = signIn("Ana#Lopez#Diaz", "ana@example.com");
        WebServices.createGroup(ana, "Aguilas", done);
        done.await();
        // Beto joins group "2", the id the member list expects Aguilas to have, so both users end
        // up in Aguilas.
        WebServices.joinGroup(beto, "2", done);
        done.await();
        sBackend.setMatch(501, 2, 1, 0, null);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, MainActivity.GROUP_RANKINGS);
        waitFor("the rankings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView positions = (RecyclerView) activity.findViewById(R.id.rv_positions);
                // Three rows are expected: Ana's own-group row, then the ranked Aguilas and
                // Bravos. The null check covers the time before the fragment has inflated its
                // list.
                return positions != null && positions.getChildCount() == 3;
            }
        });
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("General", tabs.getTabAt(0).getText());
        RecyclerView positions = (RecyclerView) activity.findViewById(R.id.rv_positions);
        // Row 0 is the own-group row: Aguilas in place 1 with 1 point, which is Beto's point
        // inside that group. The ranked rows follow, with Bravos in place 2.
        View own = positions.getChildAt(0);
        assertEquals("Aguilas", text(own, R.id.tv_group_name));
        assertEquals("1", text(own, R.id.tv_group_position));
        assertEquals("1", text(own, R.id.tv_group_points));
        assertEquals("Aguilas", text(positions.getChildAt(1), R.id.txt_username));
        assertEquals("Bravos", text(positions.getChildAt(2), R.id.txt_username));
        assertEquals("2", text(positions.getChildAt(2), R.id.txt_position));

        // Clicking the own-group row starts GroupDetailsActivity. The captured intent is then used
        // to build that activity, so its extras reach the details screen.
        own.findViewById(R.id.group_position_container).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), intent.getComponent().getClassName());
        final GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        assertEquals("Aguilas", text(details.getWindow().getDecorView(), R.id.tv_group_name));
        waitFor("the members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) details.findViewById(R.id.rv_members)).getChildCount() == 2;
            }
        });
        RecyclerView members = (RecyclerView) details.findViewById(R.id.rv_members);
        // Members come sorted by points: Beto with 1 first, and Ana with 0 second at place 2. The
        // names show the sign-in name with its # separators replaced by spaces.
        assertEquals("Beto Ruiz Soto", text(members.getChildAt(0), R.id.txt_username));
        assertEquals("1", text(members.getChildAt(0), R.id.txt_points));
        assertEquals("Ana Lopez Diaz", text(members.getChildAt(1), R.id.txt_username));
        assertEquals("0", text(members.getChildAt(1), R.id.txt_points));
        assertEquals("2", text(members.getChildAt(1), R.id.txt_position));
    }

    /** A ranking that lists no user groups shows its other groups. */
    @Test
    public void rankingWithoutUserGroups() throws Exception {
        // A ranking that holds only a groups list is passed straight to RankingsFragment in a bare
        // FragmentActivity; commitNow attaches the fragment before the wait.
        GroupRanking ranking = new Gson().fromJson("{\"name\":\"General\",\"groups\":[{\"groupID\":\"1\","
                + "\"name\":\"Bravos\",\"position\":\"1\",\"score\":\"3\"}]}", GroupRanking.class);
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RankingsFragment.newInstance(ranking)).commitNow();
        waitFor("the row", () -> ((RecyclerView) activity.findViewById(R.id.rv_positions)).getChildCount() == 1);
        assertEquals("Bravos", text(((RecyclerView) activity.findViewById(R.id.rv_positions)).getChildAt(0), R.id.txt_username));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the setup calls the test sends the way the app's screens send them. */
    private static class Done implements WebServices.OnGroupListener, WebServices.OnSetUserPoolsListener {
        /**
         * Set by either success callback and read by the polled condition. The error callbacks
         * leave it false, so a failed call never meets the wait's condition.
         */
        private boolean mDone;

        @Override
        public void onGroupStatusSuccessful() {
            mDone = true;
        }

        @Override
        public void onGroupStatusError(String responseMessage) {
        }

        @Override
        public void onUserPoolsSaved() {
            mDone = true;
        }

        @Override
        public void onUserPoolsError() {
        }

        /**
         * Clearing mDone after the wait is what lets the next call be awaited; without it the next
         * await would pass at once.
         */
        void await() throws Exception {
            waitFor("the server", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mDone;
                }
            });
            mDone = false;
        }
    }
}
