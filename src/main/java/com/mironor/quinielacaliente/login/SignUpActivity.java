/*
 * Runs a three-page sign-up wizard and registers the user either by email and password or with a
 * Facebook ID. A ViewFlipper shows pages 0 to 2, and setStep keeps the step indicator in line with
 * the page shown. Facebook sessions prefill the form from the launching intent and hide the
 * password fields. A profile photo goes through a chain of activity results: pick an image, copy
 * it into mFileTemp, crop it, then show it. On a successful web-service registration, the user's
 * data and keys are stored through MemoryServices, the profile image is saved and uploaded, and
 * MainActivity is started.
 */
package com.mironor.quinielacaliente.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.pushwoosh.PushManager;
import com.mironor.quinielacaliente.Constants;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.Miscellaneous;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.GenderSelector;
import com.mironor.quinielacaliente.custom.ProgressDialog;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;
import com.software.shell.fab.ActionButton;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the form state for one sign-up; the other methods only read the widgets and fields when a
 * button is pressed.
 */
public class SignUpActivity extends ActionBarActivity {
    /**
     * Name of the scratch file that the picked image is copied into and that the crop screen
     * overwrites.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request code that links requestPermissions in pickProfileImage to
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_FILE_PERMISSIONS = 1001;
    /**
     * Stays null when external storage is not mounted or the image folder can't be created,
     * because setTempFile only assigns it inside those checks.
     */
    private File mFileTemp;
    private ViewFlipper mViewFlipper;
    private CheckBox mCheckboxTerms;
    private RoundedImageView mImageProfile;
    private EditText mEditPassword;
    private EditText mEditPasswordConfirm;
    private EditText mEditFirstName;
    private EditText mEditFirstLastName;
    private EditText mEditSecondLastName;
    private EditText mEditEmail;
    private TextView mTxtBtnTermsAndRules;
    private TextView mTxtBtnPrivacyPolicy;
    private GenderSelector mGenderSelector;
    private Switch mSwitchMexican;
    private ActionButton mBtnNext1;
    private ActionButton mBtnNext2;
    private ActionButton mBtnBack1;
    private ActionButton mBtnBack2;
    private ActionButton mBtnSignUp;
    private Button mBtnDatePicker;
    private Spinner mSpinnerStates;
    private LinearLayout mLayoutSteps;
    private Typeface mFont;
    /**
     * Either Constants.SESSION_EMAIL or Constants.SESSION_FACEBOOK; it decides which fields
     * registerUser requires and which web service it calls.
     */
    private int mSession;
    /**
     * Set when a crop finishes or a stored picture is loaded; saveProfileImage does nothing unless
     * this is true.
     */
    private boolean mIsNewProfileImage = false;
    /**
     * File the profile bitmap is decoded from in saveProfileImage: the temp file after a crop, or
     * the stored PNG for Facebook sign-ups.
     */
    private String mProfileImagePath;
    /**
     * Only read for Facebook registration; it stays null for email sessions.
     */
    private String mFbID;
    private CustomSpinnerAdapter mCustomSpinnerAdapter;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        TextView txtHeaderProfile = (TextView) findViewById(R.id.header_profile);
        TextView txtHeaderNationality = (TextView) findViewById(R.id.header_nationality);
        TextView txtHeaderPersonalInfo = (TextView) findViewById(R.id.header_personal_info);
        TextView txtHeaderState = (TextView) findViewById(R.id.txt_state_header);
        TextView txtHeaderDate = (TextView) findViewById(R.id.txt_date_header);

        LinearLayout layoutStates = (LinearLayout) findViewById(R.id.layout_state);

        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mCheckboxTerms = (CheckBox) findViewById(R.id.checkbox_terms_and_conditions);
        mImageProfile = (RoundedImageView) findViewById(R.id.image_profile);
        mEditPassword = (EditText) findViewById(R.id.edit_pasword);
        mEditPasswordConfirm = (EditText) findViewById(R.id.edit_password_confirm);
        mEditFirstName = (EditText) findViewById(R.id.edit_firstname);
        mEditFirstLastName = (EditText) findViewById(R.id.edit_firstlastname);
        mEditSecondLastName = (EditText) findViewById(R.id.edit_secondlastname);
        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mSwitchMexican = (Switch) findViewById(R.id.sw_mexican);
        mSpinnerStates = (Spinner) findViewById(R.id.spinner_states);
        mBtnDatePicker = (Button) findViewById(R.id.btn_date_picker);
        mTxtBtnTermsAndRules = (TextView) findViewById(R.id.txt_terms_and_conditions);
        mTxtBtnPrivacyPolicy = (TextView) findViewById(R.id.txt_rules_link);
        mBtnNext1 = (ActionButton) findViewById(R.id.fab_next_1);
        mBtnNext2 = (ActionButton) findViewById(R.id.fab_next_2);
        mBtnBack1 = (ActionButton) findViewById(R.id.fab_back_1);
        mBtnBack2 = (ActionButton) findViewById(R.id.fab_back_2);
        mBtnSignUp = (ActionButton) findViewById(R.id.fab_register);
        mLayoutSteps = (LinearLayout) findViewById(R.id.layout_steps);
        mGenderSelector = (GenderSelector) findViewById(R.id.gender_selector);

        // One light font is loaded once here and reused for every header, input and snackbar on
        // this screen.
        mFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        txtHeaderProfile.setTypeface(mFont);
        txtHeaderPersonalInfo.setTypeface(mFont);
        txtHeaderState.setTypeface(mFont);
        txtHeaderDate.setTypeface(mFont);
        txtHeaderNationality.setTypeface(mFont);
        mEditPassword.setTypeface(mFont);
        mEditPasswordConfirm.setTypeface(mFont);
        mEditFirstName.setTypeface(mFont);
        mEditFirstLastName.setTypeface(mFont);
        mEditSecondLastName.setTypeface(mFont);
        mEditEmail.setTypeface(mFont);
        mCheckboxTerms.setTypeface(mFont);
        mBtnDatePicker.setTypeface(mFont);
        mSwitchMexican.setTypeface(mFont);
        mTxtBtnTermsAndRules.setTypeface(mFont);
        mTxtBtnPrivacyPolicy.setTypeface(mFont);
        mGenderSelector.setTypeface(mFont);

        // Underline and bold are applied across the full string so the label reads as a link.
        SpannableString spanString = new SpannableString(getString(R.string.agree_terms_and_conditions));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        mTxtBtnTermsAndRules.setText(spanString);

        // This label shows the rules text, but its click handler opens the terms prompt in
        // showPrivacyPolicyDialog.
        SpannableString spanString1 = new SpannableString(getString(R.string.agree_rules));
        spanString1.setSpan(new UnderlineSpan(), 0, spanString1.length(), 0);
        spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);
        mTxtBtnPrivacyPolicy.setText(spanString1);

        // The adapter must be set before setIntentInfo, because setProfileImage looks up the
        // intent's state in it.
        mCustomSpinnerAdapter = new CustomSpinnerAdapter(this);
        mSpinnerStates.setAdapter(mCustomSpinnerAdapter);


        // Default birth date in the dd/MM/yyyy form that showDatePicker parses; a Facebook
        // birthdate in setIntentInfo may overwrite it.
        mBtnDatePicker.setText("01/01/1990");
        // A missing "session" extra falls back to an email sign-up.
        mSession = getIntent().getIntExtra("session", Constants.SESSION_EMAIL);
        setIntentInfo(mSession);
        setStep(1);
        setMexicanSwitch(layoutStates);

        // Prepares mFileTemp before any photo can be picked, since onActivityResult writes into
        // it.
        setTempFile();

        mImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickProfileImage();
            }
        });

        mBtnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mTxtBtnTermsAndRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRulesDialog();
            }
        });

        mTxtBtnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicyDialog();
            }
        });

        // Each forward or back button sets the slide direction before switching child, so forward
        // pages come in from the right and backward ones from the left; flipper child index n maps
        // to step n + 1.
        mBtnNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(getBaseContext(), R.anim.slide_in_right);
                mViewFlipper.setOutAnimation(getBaseContext(), R.anim.slide_out_left);
                mViewFlipper.setDisplayedChild(1);
                setStep(2);
            }
        });

        mBtnNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(getBaseContext(), R.anim.slide_in_right);
                mViewFlipper.setOutAnimation(getBaseContext(), R.anim.slide_out_left);
                mViewFlipper.setDisplayedChild(2);
                setStep(3);
            }
        });

        mBtnBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(getBaseContext(), R.anim.slide_in_left);
                mViewFlipper.setOutAnimation(getBaseContext(), R.anim.slide_out_right);
                mViewFlipper.setDisplayedChild(0);
                setStep(1);
            }
        });

        mBtnBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(getBaseContext(), R.anim.slide_in_left);
                mViewFlipper.setOutAnimation(getBaseContext(), R.anim.slide_out_right);
                mViewFlipper.setDisplayedChild(1);
                setStep(2);
            }
        });

        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });

    }

    /**
     * Step n fills the first n circles and colours their labels with the primary colour; step 0
     * clears all three. Values other than 0 to 3 match no case and leave the indicator unchanged.
     */
    private void setStep(int step) {

        // The views are looked up again on every call rather than cached in fields.
        ImageView imageStep1 = (ImageView) mLayoutSteps.findViewById(R.id.image_step_1);
        ImageView imageStep2 = (ImageView) mLayoutSteps.findViewById(R.id.image_step_2);
        ImageView imageStep3 = (ImageView) mLayoutSteps.findViewById(R.id.image_step_3);

        TextView txtStep1 = (TextView) mLayoutSteps.findViewById(R.id.txt_step_1);
        TextView txtStep2 = (TextView) mLayoutSteps.findViewById(R.id.txt_step_2);
        TextView txtStep3 = (TextView) mLayoutSteps.findViewById(R.id.txt_step_3);

        switch (step) {
            case 0: {
                imageStep1.setImageResource(R.drawable.circle_stroke_step);
                imageStep2.setImageResource(R.drawable.circle_stroke_step);
                imageStep3.setImageResource(R.drawable.circle_stroke_step);

                txtStep1.setTextColor(getResources().getColor(R.color.steps_color));
                txtStep2.setTextColor(getResources().getColor(R.color.steps_color));
                txtStep3.setTextColor(getResources().getColor(R.color.steps_color));
            }
            break;
            case 1: {
                imageStep1.setImageResource(R.drawable.circle_solid_step);
                imageStep2.setImageResource(R.drawable.circle_stroke_step);
                imageStep3.setImageResource(R.drawable.circle_stroke_step);

                txtStep1.setTextColor(getResources().getColor(R.color.primary_color));
                txtStep2.setTextColor(getResources().getColor(R.color.steps_color));
                txtStep3.setTextColor(getResources().getColor(R.color.steps_color));
            }
            break;
            case 2: {
                imageStep1.setImageResource(R.drawable.circle_solid_step);
                imageStep2.setImageResource(R.drawable.circle_solid_step);
                imageStep3.setImageResource(R.drawable.circle_stroke_step);

                txtStep1.setTextColor(getResources().getColor(R.color.primary_color));
                txtStep2.setTextColor(getResources().getColor(R.color.primary_color));
                txtStep3.setTextColor(getResources().getColor(R.color.steps_color));
            }
            break;
            case 3: {
                imageStep1.setImageResource(R.drawable.circle_solid_step);
                imageStep2.setImageResource(R.drawable.circle_solid_step);
                imageStep3.setImageResource(R.drawable.circle_solid_step);


                txtStep1.setTextColor(getResources().getColor(R.color.primary_color));
                txtStep2.setTextColor(getResources().getColor(R.color.primary_color));
                txtStep3.setTextColor(getResources().getColor(R.color.primary_color));
            }
        }
    }

    /**
     * Only Facebook sessions change anything here; email sessions keep the empty form and the
     * visible password fields.
     */
    private void setIntentInfo(int session) {
        if (session == Constants.SESSION_FACEBOOK) {
            // Facebook users register with mFbID instead of a password, so both password inputs
            // are hidden and registerUser does not check them in that branch.
            mEditPassword.setVisibility(View.GONE);
            mEditPasswordConfirm.setVisibility(View.GONE);
            // Each extra is read in its own try block, so a failure on one field does not stop the
            // others from being filled.
            try {
                mFbID = getIntent().getStringExtra("fbID");
            } catch (NullPointerException e) {
            }
            try {
                mEditFirstName.setText(getIntent().getStringExtra("firstName"));
            } catch (NullPointerException e) {
            }
            try {
                mEditFirstLastName.setText(getIntent().getStringExtra("firstLastName"));
            } catch (NullPointerException e) {
            }
            try {
                mEditSecondLastName.setText(getIntent().getStringExtra("secondLastName"));
            } catch (NullPointerException e) {
            }
            try {
                mEditEmail.setText(getIntent().getStringExtra("email"));
            } catch (NullPointerException e) {
            }

            // The incoming birthdate has its first two slash-separated parts swapped to match the
            // dd/MM/yyyy picker format, e.g. "07/25/1990" becomes "25/07/1990". A string with
            // fewer than three parts throws ArrayIndexOutOfBoundsException, which is caught and
            // logged, and the default date stays.
            String date = getIntent().getStringExtra("birthdate");
            if (date != null && !date.isEmpty()) {
                try {
                    String[] birthday = date.split("/");
                    mBtnDatePicker.setText(
                            birthday[1] + "/" +
                            birthday[0] + "/" +
                            birthday[2]
                    );
                } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // Runs only for Facebook sessions, because it is called from inside the Facebook
            // branch.
            setProfileImage();
        }
    }

    /**
     * If MemoryServices already holds a picture ID, the matching PNG under PATH_USER_IMAGES is
     * shown. Marking it as new makes saveProfileImage save it again under the ID derived from the
     * new user ID.
     */
    private void setProfileImage() {
        if (!MemoryServices.getPictureID(getBaseContext()).equals("")) {
            String path = Constants.PATH_USER_IMAGES + File.separator + MemoryServices.getPictureID(getBaseContext()) + ".png";
            mImageProfile.setImageBitmap(BitmapFactory.decodeFile(path));
            mProfileImagePath = path;
            mIsNewProfileImage = true;
        }



        // Preselects the spinner with the intent's "state" extra; any NullPointerException is
        // swallowed and the spinner keeps its first position.
        try {
            int position = mCustomSpinnerAdapter.getPosition(getIntent().getStringExtra("state"));
            mSpinnerStates.setSelection(position);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Asks for storage permissions first; onRequestPermissionsResult calls this again once they
     * are granted, and the gallery picker opens on that second pass.
     */
    @TargetApi(23)
    private void pickProfileImage() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            requestPermissions(permissions, REQUEST_FILE_PERMISSIONS);
        } else {

            // The picked image comes back in onActivityResult under Constants.REQUEST_PICK_IMAGE.
            final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, Constants.REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Creates the user image folder if needed and points mFileTemp at the temp photo inside it.
     * When mkdirs fails, success is false and mFileTemp is not assigned.
     */
    private void setTempFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            boolean success = true;
            File folder = new File(Constants.PATH_USER_IMAGES);
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (success) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    mFileTemp = new File(Constants.PATH_USER_IMAGES, TEMP_PHOTO_FILE_NAME);

                } else {
                    mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
                }
            }
        }
    }

    /**
     * The state row starts hidden with INVISIBLE, which keeps its space in the layout, and is
     * shown only while the switch is on.
     */
    private void setMexicanSwitch(final LinearLayout layoutStates) {
        mSwitchMexican.setChecked(false);
        mSwitchMexican.setHighlightColor(getResources().getColor(R.color.primary_color));
        layoutStates.setVisibility(View.INVISIBLE);

        mSwitchMexican.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    layoutStates.setVisibility(View.VISIBLE);
                } else {
                    layoutStates.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failing one shows its snackbar and stops: terms
     * accepted, then the legal-age check on the picker text, then the required fields for the
     * session type, then (for email) matching passwords. Only when all pass is a registration
     * request sent and a progress dialog shown.
     */
    private void registerUser() {

        if (mCheckboxTerms.isChecked()) {
            if (Miscellaneous.isALegalUser(mBtnDatePicker.getText().toString())) {
                if (mSession == Constants.SESSION_EMAIL) {
                    // Every text field must be non-empty and a gender must be picked;
                    // whitespace-only input counts as filled.
                    if (!mEditPassword.getText().toString().equals("") && !mEditPasswordConfirm.getText().toString().equals("") &&
                            !mEditFirstName.getText().toString().equals("") && !mEditFirstLastName.getText().toString().equals("") && !mEditSecondLastName.getText().toString().equals("") &&
                            !mEditEmail.getText().toString().equals("") && !mBtnDatePicker.getText().toString().equals("") && mGenderSelector.getGender() != GenderSelector.NONE) {
                        if (mEditPassword.getText().toString().equals(mEditPasswordConfirm.getText().toString())) {

                            // Users who leave the Mexican switch off are always sent as "Other";
                            // otherwise the state comes from the spinner position through the
                            // adapter.
                            String state = "Other";

                            if (mSwitchMexican.isChecked()) {
                                state = mCustomSpinnerAdapter.getState(mSpinnerStates.getSelectedItemPosition());
                            }

                            // The locals are final so the anonymous listener can read them once
                            // the request completes.
                            final String finalState = state;
                            // The three name parts are joined with "#", e.g. first name "A", last
                            // names "B" and "C" become "A#B#C"; the same joined string is stored
                            // with setUserName.
                            final String name = mEditFirstName.getText().toString() + "#" + mEditFirstLastName.getText().toString() + "#" + mEditSecondLastName.getText().toString();
                            final String email = mEditEmail.getText().toString();
                            final String birthdate = mBtnDatePicker.getText().toString();
                            final String gender = mGenderSelector.getGenderCode();
                            final String pushToken = PushManager.getPushToken(getBaseContext());
                            final String password = mEditPassword.getText().toString();

                            WebServices.emailRegister(name, email, birthdate, state, gender, pushToken, mSession, password, new WebServices.OnUserRegisterListener() {
                                @Override
                                public void onUserRegisterCompleted(String userID, String publicKey, String privateKey) {

                                    MemoryServices.setUserName(getBaseContext(), name);
                                    MemoryServices.setUserEmail(getBaseContext(), mEditEmail.getText().toString());
                                    MemoryServices.setUserPassword(getBaseContext(), mEditPassword.getText().toString());
                                    MemoryServices.setUserState(getBaseContext(), finalState);
                                    MemoryServices.setUserID(getBaseContext(), userID);
                                    MemoryServices.setPublicKey(getBaseContext(), publicKey);
                                    MemoryServices.setPrivateKey(getBaseContext(), privateKey);
                                    // Strips every character that is not an ASCII letter or digit
                                    // from the user ID to build the image file name, e.g.
                                    // "ab-12_C" becomes "ab12C".
                                    String imageID = userID.replaceAll("[^a-zA-Z0-9]", "");
                                    // Saving and uploading the image starts before the dialog is
                                    // dismissed and the screen is left; the upload result only
                                    // shows a snackbar on error.
                                    saveProfileImage(imageID);
                                    mLoadingDialog.dismiss();
                                    goToNextActivity();
                                }

                                @Override
                                public void onUserRegisterFailed() {
                                    // On failure the user stays on the form with their input, so
                                    // they can try again.
                                    mLoadingDialog.dismiss();
                                    SnackbarManager.show(Snackbar.with(SignUpActivity.this).textTypeface(mFont).text(getString(R.string.sign_up_issue)));
                                }

                            });

                            // The dialog is created after the request has started; both callbacks
                            // dismiss it.
                            mLoadingDialog = new ProgressDialog(this, getString(R.string.creating_account));
                            mLoadingDialog.show();
                        } else {
                            SnackbarManager.show(Snackbar.with(this).textTypeface(mFont).text(getString(R.string.passwords_do_not_match)));
                        }
                    } else {
                        SnackbarManager.show(Snackbar.with(this).textTypeface(mFont).text(getString(R.string.missing_parameters)));
                    }
                } else if (mSession == Constants.SESSION_FACEBOOK) {
                    // Same checks as the email branch, minus the password fields, which are hidden
                    // for this session.
                    if (!mEditFirstName.getText().toString().equals("") &&
                            !mEditFirstLastName.getText().toString().equals("") && !mEditSecondLastName.getText().toString().equals("") &&
                            !mEditEmail.getText().toString().equals("") && !mBtnDatePicker.getText().toString().equals("") && mGenderSelector.getGender() != GenderSelector.NONE) {

                        String state = "Other";

                        if (mSwitchMexican.isChecked()) {
                            state = mCustomSpinnerAdapter.getState(mSpinnerStates.getSelectedItemPosition());
                        }

                        final String finalState = state;
                        final String name = mEditFirstName.getText().toString() + "#" + mEditFirstLastName.getText().toString() + "#" + mEditSecondLastName.getText().toString();
                        final String email = mEditEmail.getText().toString();
                        final String birthdate = mBtnDatePicker.getText().toString();
                        final String gender = mGenderSelector.getGenderCode();
                        final String pushToken = PushManager.getPushToken(getBaseContext());

                        // Sends mFbID in place of a password; the success and failure handling
                        // matches the email branch.
                        WebServices.facebookRegister(name, email, birthdate, state, gender, pushToken, mSession, mFbID, new WebServices.OnUserRegisterListener() {
                            @Override
                            public void onUserRegisterCompleted(String userID, String publicKey, String privateKey) {

                                MemoryServices.setUserName(getBaseContext(), name);
                                MemoryServices.setUserEmail(getBaseContext(), mEditEmail.getText().toString());
                                // Stores the text of the hidden password field, which
                                // setIntentInfo never fills for this session.
                                MemoryServices.setUserPassword(getBaseContext(), mEditPassword.getText().toString());
                                MemoryServices.setUserState(getBaseContext(), finalState);
                                MemoryServices.setUserID(getBaseContext(), userID);
                                MemoryServices.setPublicKey(getBaseContext(), publicKey);
                                MemoryServices.setPrivateKey(getBaseContext(), privateKey);
                                String imageID = userID.replaceAll("[^a-zA-Z0-9]", "");
                                saveProfileImage(imageID);
                                mLoadingDialog.dismiss();
                                goToNextActivity();
                            }

                            @Override
                            public void onUserRegisterFailed() {
                                mLoadingDialog.dismiss();
                                SnackbarManager.show(Snackbar.with(SignUpActivity.this).textTypeface(mFont).text(getString(R.string.sign_up_issue)));
                            }

                        });
                        mLoadingDialog = new ProgressDialog(this, getString(R.string.creating_account));
                        mLoadingDialog.show();
                    } else {
                        SnackbarManager.show(Snackbar.with(this).textTypeface(mFont).text(getString(R.string.missing_parameters)));
                    }
                }
            } else {
                SnackbarManager.show(Snackbar.with(this).textTypeface(mFont).text(getString(R.string.no_legal_user)));
            }
        } else {
            SnackbarManager.show(Snackbar.with(this).textTypeface(mFont).text(getString(R.string.terms_not_selected)));
        }
    }

    /**
     * Puts "registered" = true on the launching intent as the result, then opens MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
     */
    private void goToNextActivity() {
        Intent returnIntent = getIntent().putExtra("registered", true);
        setResult(RESULT_OK, returnIntent);
        Intent i = new Intent(getBaseContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Decodes mProfileImagePath, resizes it with Miscellaneous.getResizedBitmap using 200, writes
     * it under PATH_USER_IMAGES as name, and records name as the picture ID before uploading the
     * file.
     */
    private void saveProfileImage(String name) {
        if (mIsNewProfileImage) {
            Bitmap imageBitmap = BitmapFactory.decodeFile(mProfileImagePath);
            Bitmap image = Miscellaneous.getResizedBitmap(imageBitmap, 200);
            File profileImage = Miscellaneous.saveImage(image, Constants.PATH_USER_IMAGES, name);
            MemoryServices.setPictureID(getBaseContext(), name);

            WebServices.uploadUserImage(profileImage, new WebServices.OnUploadImageListener() {
                @Override
                public void onImageUploadSuccessful() {

                }

                @Override
                public void onImageUploadError() {
                    SnackbarManager.show(Snackbar.with(SignUpActivity.this).textTypeface(mFont).text(getString(R.string.image_not_saved)));

                }
            });
        }

    }

    /**
     * Handles both steps of the photo chain. A pick result copies the chosen content into
     * mFileTemp and opens the cropper. A crop result reads the bitmap back from mFileTemp; the
     * returned "image-path" only has to be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // Any exception in the copy is swallowed, so the cropper does not open and the
            // previous image stays.
            try {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                copyStream(inputStream, fileOutputStream);
                // copyStream leaves the streams open, so they are closed here before the cropper
                // reads the file.
                fileOutputStream.close();
                inputStream.close();
                startCropImage();
            } catch (Exception e) {
            }
        } else if (requestCode == Constants.REQUEST_CROP_IMAGE && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("image-path");
            if (path == null) {
                return;
            }

            final Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
            mImageProfile.setImageBitmap(bitmap);
            mProfileImagePath = mFileTemp.getPath();
            mIsNewProfileImage = true;
        }
    }

    /**
     * Opens a dialog whose picker starts at the date on the button, or at today when that text
     * can't be parsed. The earliest date allowed is 12/12/1910. "Choose" writes the picked date
     * back as dd/MM/yyyy, and "go to today" writes the current date.
     */
    public void showDatePicker() {

        // To Set the Date
        LayoutInflater inflater = getLayoutInflater();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View customView = inflater.inflate(R.layout.custom_date_picker, null);
        dialogBuilder.setView(customView);


        // Captured when the dialog is built, so "go to today" uses the time the dialog opened.
        final Calendar now = Calendar.getInstance();
        final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.dialog_datepicker);
        // SimpleDateFormat does not understand dd/mm/yyyy
        final SimpleDateFormat dateViewFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Parses and formats the same pattern as dateViewFormatter; it is used for the minimum
        // date, the initial parse and the today button.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        final Calendar minDate = Calendar.getInstance();
        try {
            minDate.setTime(formatter.parse("12/12/1910"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePicker.setMinDate(minDate.getTimeInMillis());


        dialogBuilder.setTitle(getString(R.string.choose_a_date));

        // Here we set the initial values.
        final Calendar chosenDate = Calendar.getInstance();
        int year = chosenDate.get(Calendar.YEAR);
        int month = chosenDate.get(Calendar.MONTH); // Remember, months are 0 based in Java!
        int day = chosenDate.get(Calendar.DAY_OF_MONTH);

        // With the default text "01/01/1990", this gives year 1990, month 0 and day 1 for the
        // picker.
        try {
            Date chosenDateFromUI = formatter.parse(mBtnDatePicker.getText().toString());
            chosenDate.setTime(chosenDateFromUI);
            year = chosenDate.get(Calendar.YEAR);
            month = chosenDate.get(Calendar.MONTH); // Remember, months are 0 based in Java!
            day = chosenDate.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }


        final Calendar dateToDisplay = Calendar.getInstance();
        dateToDisplay.set(year, month, day);

        dialogBuilder.setNegativeButton(getString(R.string.go_to_today), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mBtnDatePicker.setText(formatter.format(now.getTime()));
                dialog.dismiss();
            }
        });

        dialogBuilder.setPositiveButton(getString(R.string.choose), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Calendar choosen = Calendar.getInstance();
                // The picker's month is already 0-based, so it goes straight into Calendar.set
                // without adjustment.
                choosen.set(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth());


                mBtnDatePicker.setText(dateViewFormatter.format(choosen.getTime()));
                dialog.dismiss();

            }
        });


        final AlertDialog dialog = dialogBuilder.create();

        // The picker must be initialised with the parsed values; otherwise it would show today's
        // date.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                Calendar choosenDate = Calendar.getInstance();
                choosenDate.set(year, monthOfYear, dayOfMonth);
            }
        });

        dialog.show();

    }

    /**
     * Shows the terms prompt layout with a bold font on its first text view and the light font on
     * the other seven.
     */
    public void showPrivacyPolicyDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View promptView = layoutInflaterAndroid.inflate(R.layout.prompt_terms, null);
        alertDialogBuilder.setView(promptView);
        TextView txtTerms1 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions1);
        TextView txtTerms2 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions2);
        TextView txtTerms3 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions3);
        TextView txtTerms4 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions4);
        TextView txtTerms5 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions5);
        TextView txtTerms6 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions6);
        TextView txtTerms7 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions7);
        TextView txtTerms8 = (TextView) promptView.findViewById(R.id.txt_terms_and_conditions8);
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        txtTerms1.setTypeface(titleFont);
        titleFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        txtTerms2.setTypeface(titleFont);
        txtTerms3.setTypeface(titleFont);
        txtTerms4.setTypeface(titleFont);
        txtTerms5.setTypeface(titleFont);
        txtTerms6.setTypeface(titleFont);
        txtTerms7.setTypeface(titleFont);
        txtTerms8.setTypeface(titleFont);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Renders the rules string as HTML in a WebView inside a plain dialog.
     */
    public void showRulesDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View promptView = layoutInflaterAndroid.inflate(R.layout.prompt_rules, null);
        alertDialogBuilder.setView(promptView);
        WebView rulesWebView = (WebView) promptView.findViewById(R.id.rules_webview);
        rulesWebView.setVerticalScrollBarEnabled(false);
        // The rules text is passed as "text/html" with a "utf-8" encoding.
        rulesWebView.loadData(getString(R.string.rules_text), "text/html", "utf-8");
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks the crop activity for a square (1:1) crop of the temp file at its own path; its result
     * returns under Constants.REQUEST_CROP_IMAGE.
     */
    private void startCropImage() {

        Intent intent = new Intent(getBaseContext(), CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        startActivityForResult(intent, Constants.REQUEST_CROP_IMAGE);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read on
     * each pass. It neither flushes nor closes either stream; the caller does that.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_FILE_PERMISSIONS) {
            // Only the first grant result is checked. When it is granted, pickProfileImage runs
            // again and now opens the gallery.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               pickProfileImage();
            }
        }
    }
}
