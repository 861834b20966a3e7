/*
 * Drives group creation end to end for a second signed-in user, who opens the create screen while
 * another user already owns a group named "Amigos". The user is first refused that taken name,
 * then refused an empty password once the group is made private. Finally the user creates a
 * private group with a picked picture. Success is checked three ways: the screen finishing with
 * the success snackbar, a non-empty picture file in the backend's uploads, and the new group
 * appearing in the user's own group list.
 */
package com.mironor.quinielacaliente.groups.create;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Group;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreateGroupJobTest extends JobTest {

    /** Job 11: a private group with a cropped picture is created and uploaded; a taken name and an empty password are refused. */
    @Test
    public void createsPrivateGroupWithPicture() throws Exception {
        // Beto's group is created first so that "Amigos" is already taken when Ana, the user
        // signed in last and so the current one, tries it.
        createGroup(signIn("Beto#Diaz#Mora", "beto@example.com"), "Amigos", null);
        String userID = signIn("Ana#Lopez#Ruiz", "ana@example.com");
        // External storage is reported as mounted before the activity exists, so the picture
        // picked later is handled with storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.edit_group_name);
        EditText password = (EditText) activity.findViewById(R.id.edit_group_password);
        View create = activity.findViewById(R.id.fab_create_group);

        name.setText("Amigos");
        create.performClick();
        // The taken-name message is matched as a literal text, not through a string resource as
        // the other messages are.
        waitFor("taken name", () -> snackbarText().equals("Ya existe un grupo con ese nombre."));

        name.setText("Vecinos");
        ((CheckBox) activity.findViewById(R.id.checkbox_private)).performClick();
        // Ticking the private box must reveal the password field; the very next create then fails
        // because that field is still empty.
        assertEquals(View.VISIBLE, password.getVisibility());
        create.performClick();
        waitFor("empty password", () -> snackbarText().equals(activity.getString(R.string.password_invalid)));

        pickPicture(activity, activity.findViewById(R.id.image_group));
        password.setText("clave");
        create.performClick();
        // The activity finishing is the signal that creation and upload have completed; the
        // snackbar and the uploaded file are only checked after it.
        waitFor("group created and picture uploaded", activity::isFinishing);
        waitFor("created", () -> snackbarText().equals(activity.getString(R.string.group_created_successfully)));
        assertTrue(new File(sBackend.uploads(), "groups/Vecinos.png").length() > 0);
        // Index 0 is "Vecinos" because Ana belongs to no other group; "Amigos" is Beto's.
        Group group = userGroups(userID).getGroups().get(0);
        assertEquals("Vecinos", group.getName());
        assertTrue(group.isPrivate());
    }
}
