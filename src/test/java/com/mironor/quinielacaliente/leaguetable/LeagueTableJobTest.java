/*
 * Checks the league table section of the main screen against standings computed from the backend's
 * finished matches. The test waits for MemoryServices to hold tables naming "Liga MX", opens the
 * table section and reads the laid-out rows of the list. A one-off adapter checks that a recycled
 * row is fully rebound. A backend match change and a menu refresh must then move Toluca up and add
 * a loss to Cruz Azul.
 */
package com.mironor.quinielacaliente.leaguetable;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.LeagueTable;
import com.mironor.quinielacaliente.services.MemoryServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets all eight rows be laid out; assertRow reads rows with getChildAt, which
 * only sees rows currently on screen.
 */
@Config(qualifiers = "h1000dp")
public class LeagueTableJobTest extends JobTest {

    /**
     * Set in the test and read by assertRow, so it must be assigned before the first assertRow
     * call.
     */
    private ListView mList;

    /** Job 9: the table's tab and its rows computed from the finished matches, then a refresh. */
    @Test
    public void tableRowsAndRefresh() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        signIn("Ana#Lopez#Diaz", "ana@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the tables", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MemoryServices.getLeagueTables(context).contains("Liga MX");
            }
        });
        openSection(activity, MainActivity.TABLE);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Liga MX", tabs.getTabAt(0).getText());
        mList = (ListView) activity.findViewById(R.id.list_league_table);
        assertEquals(8, mList.getAdapter().getCount());
        // Points are three per win and one per draw: América's 3 wins give 9, Toluca's 1 win and 2
        // draws give 5, and Cruz Azul's 1 draw gives 1.
        assertRow(0, "1", "América", "3", "0", "1", "9");
        assertRow(3, "4", "Toluca", "1", "2", "0", "5");
        assertRow(7, "8", "Cruz Azul", "0", "1", "2", "1");
        // A two-team table parsed from JSON whose second entry has no team name.
        LeagueTableAdapter adapter = new LeagueTableAdapter(activity, new Gson().fromJson(
                "{\"posTable\":[{\"teamName\":\"Toluca\"},{}]}", LeagueTable.class));
        // Row 0 is bound with "Toluca" and passed back as the convertView for row 1; the empty
        // text shows that a missing name clears the old one instead of keeping it.
        View recycled = adapter.getView(1, adapter.getView(0, null, mList), mList);
        assertEquals("", text(recycled, R.id.txt_team_name));

        sBackend.setMatch(403, 2, 3, 0, null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Waits until child 1 reads "Toluca", which means the refreshed rows have been laid out.
        waitFor("the refreshed table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(mList.getChildAt(1), R.id.txt_team_name).equals("Toluca");
            }
        });
        // Toluca now has 2 wins and 2 draws, giving 8 points and second place.
        assertRow(1, "2", "Toluca", "2", "2", "0", "8");
        assertRow(7, "8", "Cruz Azul", "0", "1", "3", "1");
    }

    private void assertRow(int position, String... texts) {
        // Child index equals adapter position only while the list is not scrolled.
        View row = mList.getChildAt(position);
        int[] ids = {R.id.txt_position, R.id.txt_team_name, R.id.txt_wins, R.id.txt_draws, R.id.txt_loses,
                R.id.txt_points};
        // texts must supply one value per id, in the order position, team, wins, draws, losses,
        // points.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(row, ids[i]));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
