/*
 * Drives the three-step sign-up screen, a ViewFlipper whose step labels change colour as it
 * advances, in both its modes. The email mode is reached from LoginActivity's sign-up button. It
 * goes through storage permission, gallery pick and CropImage for the photo, then credentials,
 * personal data with a date dialog, the state and the terms. The Facebook mode starts with its
 * data already filled in and hides the password fields. Both modes finish in register(), which
 * checks the result and the stored user, and uploadedPicture() then waits for the photo to reach
 * the backend. The Facebook test ends by logging in with the fbID.
 */
package com.mironor.quinielacaliente.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mironor.quinielacaliente.Constants;
import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.ProgressDialog;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpJobTest extends JobTest {

    /**
     * Step labels in flipper order; assertStep compares the label at index i against the current
     * step.
     */
    private static final int[] STEPS = {R.id.txt_step_1, R.id.txt_step_2, R.id.txt_step_3};

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Checks the flipper page and that the step labels up to this one are highlighted. */
    private static void assertStep(Activity activity, int step) {
        // Steps count from 1 and flipper children from 0. For step 2, child 1 must be showing,
        // labels 0 and 1 must be in primary_color and label 2 in steps_color.
        assertEquals(step - 1, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());
        for (int i = 0; i < STEPS.length; i++) {
            assertEquals(activity.getResources().getColor(i < step ? R.color.primary_color : R.color.steps_color),
                    ((TextView) activity.findViewById(STEPS[i])).getCurrentTextColor());
        }
    }

    /** Ticks the Mexican switch, which shows the states, and picks Jalisco unless preset. */
    private static void chooseState(SignUpActivity activity) {
        View states = activity.findViewById(R.id.layout_state);
        // The state picker must stay hidden until the Mexican switch is clicked.
        assertEquals(View.INVISIBLE, states.getVisibility());
        activity.findViewById(R.id.sw_mexican).performClick();
        assertEquals(View.VISIBLE, states.getVisibility());
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_states);
        // The position comes from a new CustomSpinnerAdapter, so this relies on that adapter
        // listing states in the same order as the screen's spinner.
        spinner.setSelection(new CustomSpinnerAdapter(activity).getPosition("Jalisco"));
    }

    private static void writePicture(File file, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // An all-transparent bitmap of the given size, written as PNG at full quality; only its
        // dimensions matter to the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Waits for the user's picture to reach the server and returns it. */
    private static Bitmap uploadedPicture(Activity activity) throws Exception {
        // The server file is named after the user ID with every character outside A–Z, a–z and 0–9
        // removed, so an ID "-Ab_1" gives users/Ab1.png.
        final File upload = new File(sBackend.uploads(), "users/"
                + MemoryServices.getUserID(activity).replaceAll("[^a-zA-Z0-9]", "") + ".png");
        waitFor("photo upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty file means the upload has been written.
                return upload.length() > 0;
            }
        });
        return BitmapFactory.decodeFile(upload.getPath());
    }

    private static void register(final Activity activity) throws Exception {
        activity.findViewById(R.id.fab_register).performClick();
        waitFor("registration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The result intent must carry registered=true back to the screen that started sign-up.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("registered", false));
        // The stored name joins the first name and both last names with '#'.
        assertEquals("Ana#Lopez#Diaz", MemoryServices.getUserName(activity));
        assertEquals("Jalisco", MemoryServices.getUserState(activity));
    }

    /** Job 5: the three-step email sign-up with photo, date, state and terms; unticked terms are refused first. */
    @Test
    public void emailSignUp() throws Exception {
        // Storage is reported as mounted for the picture steps below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_sign_up_email).performClick();
        // The sign-up screen is built from the exact intent LoginActivity started for a result, so
        // it receives the same extras.
        final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        assertStep(activity, 1);

        // The photo: storage permission, gallery, crop.
        activity.findViewById(R.id.image_profile).performClick();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The shadow only records the permission request. The grant is applied to the application,
        // and the callback is invoked by hand with the recorded request code.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(activity.getCacheDir(), "gallery.png");
        writePicture(photo, 60, 40);
        // The gallery answer is a file URI pointing to a 60x40 PNG in the cache directory.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // CropImage is actually run with the screen's crop intent, and its result code and intent
        // are handed back as the activity result.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap shown = ((RoundedDrawable) ((RoundedImageView) activity.findViewById(R.id.image_profile))
                .getDrawable()).getSourceBitmap();
        // The 60x40 pick comes back from cropping as a 40x40 square.
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());

        type(activity, R.id.edit_email, "ana@example.com");
        type(activity, R.id.edit_pasword, "secret");
        type(activity, R.id.edit_password_confirm, "secret");
        activity.findViewById(R.id.fab_next_1).performClick();
        assertStep(activity, 2);

        type(activity, R.id.edit_firstname, "Ana");
        type(activity, R.id.edit_firstlastname, "Lopez");
        type(activity, R.id.edit_secondlastname, "Diaz");
        activity.findViewById(R.id.image_male).performClick();
        Button date = (Button) activity.findViewById(R.id.btn_date_picker);
        date.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.dialog_datepicker)).updateDate(1995, 4, 17);
        // The date was set with month 4, which DatePicker counts from 0 as May; after OK, the
        // button reads day/month/year, 17/05/1995.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals("17/05/1995", date.getText().toString());
        activity.findViewById(R.id.fab_next_2).performClick();
        assertStep(activity, 3);

        chooseState(activity);
        // The terms text opens a dialog holding the rules web view, and the rules link opens the
        // terms dialog; each is dismissed before the next click.
        activity.findViewById(R.id.txt_terms_and_conditions).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rules_webview));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.findViewById(R.id.txt_rules_link).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_terms_and_conditions1));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.findViewById(R.id.fab_register).performClick();
        // Registering without the ticked box is refused with a snackbar, and no progress dialog is
        // shown.
        waitForSnackbar(activity.getString(R.string.terms_not_selected));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        activity.findViewById(R.id.checkbox_terms_and_conditions).performClick();
        register(activity);
        assertEquals("secret", MemoryServices.getUserPassword(activity));
        // The uploaded copy is 200 pixels high, not the 40 shown on screen.
        assertEquals(200, uploadedPicture(activity).getHeight());
    }

    /** Job 6: the Facebook sign-up with LoginActivity's extras and picture, no password fields, registering the fbID. */
    @Test
    public void facebookSignUp() throws Exception {
        // The picture LoginActivity saved from Facebook, beside a gallery photo left from an earlier pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PATH_USER_IMAGES is created first so that both pictures can be written into it.
        new File(Constants.PATH_USER_IMAGES).mkdirs();
        writePicture(new File(Constants.PATH_USER_IMAGES, "10150001.png"), 60, 40);
        // A 40x40 leftover under the temp photo name lies beside the 60x40 picture named by the
        // fbID, which setPictureID then selects.
        writePicture(new File(Constants.PATH_USER_IMAGES, SignUpActivity.TEMP_PHOTO_FILE_NAME), 40, 40);
        MemoryServices.setPictureID(RuntimeEnvironment.getApplication(), "10150001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("session", 2).putExtra("userName", "Ana").putExtra("firstName", "Ana")
                .putExtra("firstLastName", "Lopez").putExtra("secondLastName", "Diaz")
                .putExtra("birthdate", "05/17/1990").putExtra("fbID", "10150001")
                .putExtra("email", "ana@example.com").putExtra("state", "Jalisco");
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.edit_pasword).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_password_confirm).getVisibility());
        assertEquals("Lopez", ((EditText) activity.findViewById(R.id.edit_firstlastname)).getText().toString());
        // The birthdate extra arrives month first, "05/17/1990", and the button shows it day
        // first.
        assertEquals("17/05/1990", ((Button) activity.findViewById(R.id.btn_date_picker)).getText().toString());

        activity.findViewById(R.id.image_female).performClick();
        chooseState(activity);
        activity.findViewById(R.id.checkbox_terms_and_conditions).performClick();
        register(activity);
        // A height of 133 rather than the 200 that a square picture gives in emailSignUp shows
        // that the 60x40 Facebook picture was uploaded, not the square leftover.
        assertEquals(133, uploadedPicture(activity).getHeight());

        // Holds the user ID, or "failed", written by the listener; waitFor polls it until it is no
        // longer null.
        final String[] loggedIn = new String[1];
        WebServices.facebookLogin(null, 2, "10150001", new WebServices.OnUserLoginListener() {
            @Override
            public void onUserLoginCompleted(String name, String email, String state, String username,
                                             String userID, String publicKey, String privateKey) {
                loggedIn[0] = userID;
            }

            @Override
            public void onUserLoginFailed() {
                loggedIn[0] = "failed";
            }
        });
        waitFor("facebook login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn[0] != null;
            }
        });
        // Logging in with the same fbID must return the ID this sign-up stored, so the fbID was
        // registered to that user.
        assertEquals(MemoryServices.getUserID(activity), loggedIn[0]);
    }
}
