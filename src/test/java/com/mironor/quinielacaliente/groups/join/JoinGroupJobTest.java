/*
 * Exercises the group search-and-join screen as a second user. A one-letter query is turned down
 * with a toast, and a longer query lists both of the owner's groups in the grid. The private group
 * is then joined through its password dialog. join() taps the first result each time, so both the
 * wrong-password and right-password attempts target "Amigos". The final check reads the user's
 * groups from the backend.
 */
package com.mironor.quinielacaliente.groups.join;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JoinGroupJobTest extends JobTest {

    /** Job 12: a one-letter search is refused, results fill the grid, a private group is joined after a wrong password. */
    @Test
    public void searchesAndJoinsPrivateGroup() throws Exception {
        String owner = signIn("Beto#Diaz#Mora", "beto@example.com");
        // "Amigos" gets the password "clave" and "Amigas" none, so the grid holds one private and
        // one open entry.
        createGroup(owner, "Amigos", "clave");
        createGroup(owner, "Amigas", null);
        String userID = signIn("Ana#Lopez#Ruiz", "ana@example.com");
        final JoinGroupActivity activity = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        EditText search = (EditText) activity.findViewById(R.id.edit_search);
        final GridView grid = (GridView) activity.findViewById(R.id.grid_groups);

        search.setText("A");
        activity.findViewById(R.id.image_search).performClick();
        assertEquals(activity.getString(R.string.invalid_search), ShadowToast.getTextOfLatestToast());

        // The lowercase "amig" still finds both capitalised names.
        search.setText("amig");
        activity.findViewById(R.id.image_search).performClick();
        waitFor("results", () -> grid.getAdapter().getCount() == 2);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Amigos", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        // A private group shows its lock image, while an open group hides it as INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_private).getVisibility());
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_private).getVisibility());

        join(grid, "mala");
        waitFor("wrong password", () -> snackbarText().equals("La contrase\u00f1a del grupo es incorrecta."));
        join(grid, "clave");
        // The success text is the group_joined string with the group name appended directly after
        // it.
        waitFor("joined", () -> snackbarText().equals(activity.getString(R.string.group_joined) + "Amigos"));
        assertEquals("Amigos", userGroups(userID).getGroups().get(0).getName());
    }

    /** Taps the first result, types the password into the dialog and confirms it. */
    private static void join(GridView grid, String password) {
        // Clicking item 0 opens the password dialog, which ShadowDialog then reports as the latest
        // one.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Walks every view in the dialog; each EditText found must mask its input before the
        // password is typed into it.
        for (View view : views(dialog)) {
            if (view instanceof EditText) {
                assertTrue(((EditText) view).getTransformationMethod() instanceof PasswordTransformationMethod);
                ((EditText) view).setText(password);
            }
        }
        // Confirms by clicking the view whose text is the ok string, not through a dialog button
        // id.
        clickText(dialog, grid.getContext().getString(R.string.ok));
    }
}
