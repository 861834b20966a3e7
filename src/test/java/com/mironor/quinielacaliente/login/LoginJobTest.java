/*
 * Tests the login screen's three ways in: email and password, the forgot-password dialog and the
 * Facebook button. The email tests start from registered(), which leaves the account existing at
 * the backend but not on the device. Dialogs are reached through Robolectric's latest-dialog
 * shadows and searched with find(). Answers come as toasts or snackbars and are awaited with
 * waitFor or waitForSnackbar, while idleFor gives the looper time where the expectation is that
 * nothing appears.
 */
package com.mironor.quinielacaliente.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.services.MemoryServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends JobTest {

    /** Registers a user at the backend and forgets it on the device, as after a reinstall. */
    private static String registered() throws Exception {
        String id = signIn("Ana#Lopez#Diaz", "ana@example.com");
        // commit() writes synchronously, so the stored ID is gone before the activity is built;
        // the later check that getUserID is null after a failed login depends on this.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE)
                .edit().clear().commit();
        return id;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The first view under root of the given class whose text (if any is given) matches. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth first, parent before children, and returns the first match. A given text
        // is compared ignoring case against the view's text, which casts the view to TextView; a
        // null text matches any view of the type.
        if (type.isInstance(root) && (text == null
                || text.equalsIgnoreCase(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Nothing in this subtree matched, so the caller's loop moves on to the next child.
        return null;
    }

    /** Job 2: email login; an empty field sends nothing, a wrong password shows the toast, the right one logs in. */
    @Test
    public void emailLogin() throws Exception {
        String id = registered();
        final Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The email is filled in but the password is left empty.
        type(activity, R.id.edit_email, "ana@example.com");
        activity.findViewById(R.id.btn_login_email).performClick();
        // The looper is run for 300 ms first, so that the absence of any dialog or toast
        // afterwards means the click produced neither.
        idleFor(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        type(activity, R.id.edit_password, "wrong");
        activity.findViewById(R.id.btn_login_email).performClick();
        waitFor("login problem toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.login_problem).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A failed login leaves no user ID stored.
        assertNull(MemoryServices.getUserID(activity));

        type(activity, R.id.edit_password, "secret");
        activity.findViewById(R.id.btn_login_email).performClick();
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Success finishes the login screen, starts MainActivity and stores the ID, the '#'-joined
        // name and the password.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, MemoryServices.getUserID(activity));
        assertEquals("Ana#Lopez#Diaz", MemoryServices.getUserName(activity));
        assertEquals("secret", MemoryServices.getUserPassword(activity));
    }

    /** Job 3: the forgot-password dialog; an empty email, a known one and an unknown one. */
    @Test
    public void passwordReset() throws Exception {
        registered();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Parallel arrays: emails[i] must produce answers[i], so "" expects email_invalid, the
        // registered address email_sent and the unknown one email_not_sent.
        String[] emails = {"", "ana@example.com", "nobody@example.com"};
        int[] answers = {R.string.email_invalid, R.string.email_sent, R.string.email_not_sent};
        for (int i = 0; i < emails.length; i++) {
            // Each round opens a new dialog, because the previous one is dismissed at the end of
            // the loop.
            activity.findViewById(R.id.txt_forgot_password).performClick();
            idleFor(100);
            View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
            // The dialog is recognised by a view carrying the forgot_password text.
            assertTrue(find(dialog, TextView.class, activity.getString(R.string.forgot_password)) != null);
            find(dialog, EditText.class, null).setText(emails[i]);
            find(dialog, TextView.class, activity.getString(R.string.ok)).performClick();
            waitForSnackbar(activity.getString(answers[i]));
            // Closes this round's dialog before the next click opens another one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    /** Job 4: the Facebook button shows the connecting dialog and starts the SDK's login activity; cancelling closes the dialog. */
    @Test
    public void facebookLogin() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_login_facebook).performClick();
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.connecting_to_facebook),
                ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        // The SDK login is started for a result, which the test answers with RESULT_CANCELED
        // below.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        idleFor(100);
        assertFalse(dialog.isShowing());
        // Past the running pulse, no new cycle starts once the dialog is gone.
        View circle = dialog.findViewById(R.id.image_circle_1);
        // The first second lets the pulse already running finish; clearing then forgets its
        // recorded animations, and two more seconds must record none, so no new cycle starts once
        // the dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        shadowOf(circle).clearAnimations();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(circle).getAnimations().isEmpty());
    }
}
