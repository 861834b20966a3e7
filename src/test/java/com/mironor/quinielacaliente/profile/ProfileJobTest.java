/*
 * Walks the profile section end to end against the test server. It checks the shown data, stats
 * and chart labels, makes one name edit while the server stalls and three that succeed, uploads an
 * avatar, and stores a name edit whose reply comes after the activity is gone. The edit() helpers
 * open the dialog through the edit button and confirm it by the update label.
 */
package com.mironor.quinielacaliente.profile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.UserPools;
import com.mironor.quinielacaliente.services.MemoryServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ProfileJobTest extends JobTest {

    /** Job 15: the profile shows the user's data, hits chart, effectiveness and total; edits name, email and password (a stalled update shows its error; a reply after leaving is still stored); uploads a new avatar. */
    @Test
    public void showsStatsEditsDataAndUploadsAvatar() throws Exception {
        String userID = signIn("Ana#Lopez#Ruiz", "ana@example.com");
        pickMatchday5(userID, 1, 2, 1, 3);
        finishMatchday5();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The profile reads the stored pools, so the test waits until all four are saved before
        // opening it.
        waitFor("pools stored", () -> new Gson().fromJson(MemoryServices.getUserPools(activity), UserPools.class)
                .getPools().size() == 4);
        openSection(activity, MainActivity.PROFILE);

        // The stored name uses '#' between its parts, and the profile shows the parts separated by
        // spaces.
        assertEquals("Ana Lopez Ruiz", text(activity, R.id.txt_name));
        assertEquals("ana@example.com", text(activity, R.id.txt_email));
        assertEquals("Jalisco", text(activity, R.id.txt_location));
        assertEquals(activity.getString(R.string.total) + "4", text(activity, R.id.txt_total_pools));
        waitFor("stats", () -> text(activity, R.id.txt_effectiveness).equals("50.0% de efectividad"));
        final List<String> drawn = new ArrayList<>();
        // A Canvas that only records drawText calls, so the chart's labels can be compared in the
        // order they are drawn.
        activity.findViewById(R.id.chart_predictions).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "0", "0", "0", "0", "2"), drawn);

        // A server that stalls: the update times out and shows its error.
        sBackend.stalled = true;
        // stalled is cleared in finally; left set, every later request would hang, since the
        // server parks while it is true.
        try {
            edit(activity, R.id.edit_name, "Anita", R.string.update_error);
        } finally {
            sBackend.stalled = false;
        }
        // The failed update leaves the shown name unchanged.
        assertEquals("Ana Lopez Ruiz", text(activity, R.id.txt_name));
        edit(activity, R.id.edit_name, "Anita", R.string.name_updated);
        assertEquals("Anita Lopez Ruiz", text(activity, R.id.txt_name));
        edit(activity, R.id.edit_email, "anita@example.com", R.string.email_updated);
        assertEquals("anita@example.com", text(activity, R.id.txt_email));
        edit(activity, R.id.edit_password, "nueva", R.string.password_updated);
        assertEquals("nueva", MemoryServices.getUserPassword(activity));

        pickPicture(activity, activity.findViewById(R.id.image_profile));
        // The server stores an upload under users/ by the base name of its file name, so the
        // expected file is named after the user id.
        final File avatar = new File(sBackend.uploads(), "users/" + userID + ".png");
        waitFor("avatar uploaded", () -> avatar.length() > 0);
        assertEquals(userID, MemoryServices.getPictureID(activity));

        // The user leaves the screen before the reply: the new name is still stored.
        sBackend.stalled = true;
        // The overload without a wait is used, because no snackbar can be checked once the screen
        // is gone.
        edit(activity, R.id.edit_name, "Ana");
        controller.pause().stop().destroy();
        sBackend.stalled = false;
        // Reads through the application context, since the activity is destroyed. The first part
        // is replaced and the other two are kept, joined by '#'.
        waitFor("name stored", () -> MemoryServices.getUserName(RuntimeEnvironment.getApplication()).equals("Ana#Lopez#Ruiz"));
    }

    /** Opens the edit dialog, changes one field, confirms it and waits for its snackbar. */
    private static void edit(final MainActivity activity, int field, String value, final int snackbar) throws Exception {
        edit(activity, field, value);
        waitFor(activity.getString(snackbar), () -> snackbarText().equals(activity.getString(snackbar)));
    }

    /** Opens the edit dialog, changes one field and confirms it. */
    private static void edit(MainActivity activity, int field, String value) {
        activity.findViewById(R.id.fab_edit).performClick();
        // The most recently shown dialog is the one the edit button just opened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(field)).setText(value);
        clickText(dialog, activity.getString(R.string.update));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
