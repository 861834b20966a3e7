/*
 * Shows the signed-in user's profile: name, email, state, pool count, an effectiveness percentage
 * with a progress bar, and a bar chart of per-matchday scores. It first draws everything from
 * values cached by MemoryServices, then merges fresh stats from WebServices.getUserStats and
 * redraws. A dialog edits name, email and password, and each changed field is sent as its own
 * update request whose success updates the field, the view and the cache. The profile image flow
 * runs pickProfileImage, then the gallery result is copied into mFileTemp, then CropImage runs,
 * then the image is resized, saved and uploaded, so setTempFile must run in onCreateView before
 * any result arrives. The action bar is hidden while the fragment's view is built and shown again
 * in onDestroy.
 */
package com.mironor.quinielacaliente.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.mironor.quinielacaliente.Constants;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.Miscellaneous;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.CorrectValueFormatter;
import com.mironor.quinielacaliente.data.Statistic;
import com.mironor.quinielacaliente.data.UserPools;
import com.mironor.quinielacaliente.data.UserStats;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;
import com.software.shell.fab.ActionButton;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class ProfileFragment extends Fragment {

    private TextView mTxtEffectiveness;
    private TextView mTxtEmail;
    private TextView mTxtName;
    /**
     * Reused for two fonts: it ends up holding the bold font, which saveProfileImage later uses
     * for its error snackbar.
     */
    private Typeface mFont;
    private ProgressWheel mProgressEffectiveness;
    /**
     * Can be null; showEditDialog then hides the password field and saveNewProfileInfo skips the
     * password update.
     */
    private String mPreviousPassword;
    private String mPreviousEmail;
    /**
     * Stored with '#' between the first name and the two last names; it is shown with spaces and
     * split on '#' for editing.
     */
    private String mPreviousName;
    private RoundedImageView mImageProfile;
    /**
     * Set to true only after a successful crop; saveProfileImage does nothing while it is false.
     */
    private boolean mIsNewProfileImage=false;
    private BarChart mBarPredictions;
    /**
     * Parsed from the cached JSON; the server response later overwrites only its score, position
     * and matchdays.
     */
    private UserStats mUserStats;
    /**
     * The divisor for the effectiveness percentage; it is 0 when the cached pool list is empty.
     */
    private int mTotalPools;
    /**
     * Kept as a field so both the cancel button and saveNewProfileInfo can dismiss the open
     * dialog.
     */
    private MaterialDialog mMaterialDialog;

    private static final int REQUEST_FILE_PERMISSIONS = 1001;

    /**
     * Left unset when setTempFile finds storage not mounted or cannot create the image directory.
     */
    private File mFileTemp;
    public final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Attaches an empty argument bundle, so getArguments() is non-null in onCreate.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        mProgressEffectiveness = (ProgressWheel) v.findViewById(R.id.progress_effectiveness);
        mBarPredictions = (BarChart) v.findViewById(R.id.chart_predictions);
        mImageProfile = (RoundedImageView) v.findViewById(R.id.image_profile);
        ImageView imageEditProfile = (ImageView) v.findViewById(R.id.image_edit_profile);
        mTxtEmail = (TextView) v.findViewById(R.id.txt_email);
        mTxtName = (TextView) v.findViewById(R.id.txt_name);
        mTxtEffectiveness = (TextView) v.findViewById(R.id.txt_effectiveness);
        TextView txtState = (TextView) v.findViewById(R.id.txt_location);
        TextView txtTotalPools = (TextView) v.findViewById(R.id.txt_total_pools);
        ActionButton fabEdit = (ActionButton) v.findViewById(R.id.fab_edit);
        ImageView imageMenuDrawer = (ImageView) v.findViewById(R.id.image_menu_drawer);
        // Regular weight is applied to the count texts first, then mFont is replaced by the bold
        // face for name, email and state.
        mFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
        txtTotalPools.setTypeface(mFont);
        mTxtEffectiveness.setTypeface(mFont);
        mFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        mTxtEmail.setTypeface(mFont);
        mTxtName.setTypeface(mFont);
        txtState.setTypeface(mFont);
        mPreviousName = MemoryServices.getUserName(getActivity());
        mPreviousEmail = MemoryServices.getUserEmail(getActivity());
        mPreviousPassword = MemoryServices.getUserPassword(getActivity());
        String state = MemoryServices.getUserState(getActivity());
        // Both objects come from JSON strings cached by MemoryServices, so the screen fills
        // without waiting for the network.
        mUserStats = new Gson().fromJson(MemoryServices.getUserStats(getActivity()), UserStats.class);
        UserPools userPools = new Gson().fromJson(MemoryServices.getUserPools(getActivity()), UserPools.class);
        mTotalPools = userPools.getPools().size();
        // With zero pools an integer division throws ArithmeticException and the percentage stays
        // 0; for example, a total score of 7 over 10 pools gives 7*100/10 = 70.
        float percentage = 0;
        try {
            percentage = (mUserStats.getTotalScore() * 100) / mTotalPools;
        } catch (ArithmeticException e) {

        }
        // Turns the stored "First#Last#Last2" form into a readable name.
        mTxtName.setText(mPreviousName.replace("#", " "));
        mTxtEmail.setText(mPreviousEmail);
        mTxtEffectiveness.setText(String.valueOf(percentage) + getString(R.string.effectiveness));
        txtTotalPools.setText(getString(R.string.total) + String.valueOf(mTotalPools));
        txtState.setText(state);
        mProgressEffectiveness.setLinearProgress(true);
        // The wheel takes a fraction, so 70 percent becomes 0.7.
        mProgressEffectiveness.setProgress(percentage / 100);
        // Must run before any picker or crop result, because both flows read and write mFileTemp.
        setTempFile();
        setPredictionBars();
        MainActivity mainActivity = (MainActivity) getActivity();
        // Hidden here and shown again in onDestroy.
        mainActivity.getSupportActionBar().hide();
        // Strips every non-alphanumeric character from the user ID to build the image name;
        // onActivityResult applies the same rule when it names the saved image.
        final String imageID = MemoryServices.getUserID(getActivity()).replaceAll("[^a-zA-Z0-9]", "");
        ImageLoader.getInstance().displayImage("https://storage.example/users/" + imageID + ".png", mImageProfile);
        // The edit icon and the profile image itself both start the same image-picking flow.
        imageEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickProfileImage();
            }
        });
        mImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickProfileImage();
            }
        });
        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current fields, which the update callbacks overwrite after each
                // successful save, so a reopened dialog shows the latest values.
                showEditDialog(mPreviousName, mPreviousEmail, mPreviousPassword);
            }
        });
        // Refreshes the stats from the server; the values are merged into the cached object and
        // redrawn only while the fragment is visible.
        WebServices.getUserStats(MemoryServices.getUserID(getActivity()), new WebServices.OnStatsListener() {
            @Override
            public void onUserStatsReceived(UserStats userStats) {
                mUserStats.setScore(userStats.getScore());
                mUserStats.setPosition(userStats.getPosition());
                mUserStats.setMatchdays(userStats.getMatchdays());
                if(isVisible()){
                    float percentage = 0;
                    try {
                        // Same zero-pool guard as above, recomputed with the merged stats.
                        percentage = (mUserStats.getTotalScore() * 100) / mTotalPools;
                    } catch (ArithmeticException e) {

                    }
                    mTxtEffectiveness.setText(String.valueOf(percentage) + getString(R.string.effectiveness));
                    mProgressEffectiveness.setProgress(percentage / 100);
                    setPredictionBars();
                }
            }

            // Errors are ignored and the cached values stay on screen.
            @Override
            public void onUserStatsError() {

            }
        });
        return v;
    }

    /**
     * Fills the dialog from the given values, and on Update rebuilds the '#'-joined name and hands
     * all three fields to saveNewProfileInfo.
     */
    private void showEditDialog(String name, String email, String password) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_info, null);
        final EditText editName = (EditText) v.findViewById(R.id.edit_name);
        final EditText editLastName = (EditText) v.findViewById(R.id.edit_last_name);
        final EditText editLastName2 = (EditText) v.findViewById(R.id.edit_last_name_2);
        final EditText editEmail = (EditText) v.findViewById(R.id.edit_email);
        final EditText editPassword = (EditText) v.findViewById(R.id.edit_password);
        TextView txtName = (TextView) v.findViewById(R.id.txt_name);
        TextView txtEmail = (TextView) v.findViewById(R.id.txt_email);
        TextView txtPassword = (TextView) v.findViewById(R.id.txt_password);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        editName.setTypeface(font);
        editLastName.setTypeface(font);
        editLastName2.setTypeface(font);
        editEmail.setTypeface(font);
        editPassword.setTypeface(font);
        txtName.setTypeface(font);
        txtEmail.setTypeface(font);
        txtPassword.setTypeface(font);
        // Missing parts throw IndexOutOfBoundsException and leave the later fields empty; for
        // example, "Ana#Lopez" fills only the name and the first last name.
        String[] names = name.split("#");
        try {
            editName.setText(names[0]);
            editLastName.setText(names[1]);
            editLastName2.setText(names[2]);
        } catch (IndexOutOfBoundsException e) {

        }
        editEmail.setText(email);
        // With no stored password the password row is hidden, so its text stays empty when saved.
        if (password != null && !password.isEmpty()) {
            editPassword.setText(password);
        } else {
            txtPassword.setVisibility(View.GONE);
            editPassword.setVisibility(View.GONE);
        }
        mMaterialDialog = new MaterialDialog(getActivity()).setContentView(v);
        mMaterialDialog.setTitle(getString(R.string.user_data))
                .setPositiveButton(getString(R.string.update), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Always joins three parts, so "Ana#Lopez" comes back as "Ana#Lopez#",
                        // which no longer equals mPreviousName and is sent as a name update.
                        String newName = editName.getText().toString() + "#" + editLastName.getText().toString() + "#" + editLastName2.getText().toString();
                        saveNewProfileInfo(newName, editEmail.getText().toString(), editPassword.getText().toString());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

    /**
     * Rebuilds the chart from mUserStats and shows at most the last 11 matchdays; bar x-indexes
     * start at 0 inside the window, while labels keep the 1-based matchday number.
     */
    private void setPredictionBars() {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        int size = mUserStats.getMatchdays().size();
        // For example, 15 matchdays give startBar 4, so entries 4..14 get x-indexes 0..10 and
        // labels "5".."15"; 8 matchdays give -3, so the else branch draws all 8.
        int startBar = size - 11;
        if (startBar >= 0) {
            for (int i = startBar; i < size; i++) {
                Statistic statistic = mUserStats.getMatchdays().get(i);
                barEntries.add(new BarEntry(statistic.getScore(), i - startBar));
                xVals.add(String.valueOf(i + 1));
            }
        } else {
            for (int i = 0; i < size; i++) {
                Statistic statistic = mUserStats.getMatchdays().get(i);
                barEntries.add(new BarEntry(statistic.getScore(), i));
                xVals.add(String.valueOf(i + 1));
            }
        }
        ValueFormatter custom = new CorrectValueFormatter();
        BarDataSet barDataSet = new BarDataSet(barEntries, "Aciertos");
        barDataSet.setColor(getResources().getColor(R.color.dark_primary_color));
        barDataSet.setValueTextSize(8);
        barDataSet.setValueTypeface(font);
        barDataSet.setValueTextColor(getResources().getColor(R.color.extra_dark_primary_color));
        barDataSet.setBarSpacePercent(40);
        barDataSet.setValueFormatter(custom);
        ArrayList<BarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(barDataSet);
        // The label list and the entry list are built in the same loop, so label k matches x-index
        // k.
        BarData barData = new BarData(xVals, barDataSets);
        mBarPredictions.setDrawBarShadow(false);
        mBarPredictions.setDrawValueAboveBar(true);
        mBarPredictions.setDescription("");
        // 20 is above the 11-bar window, so value labels stay drawn over the bars.
        mBarPredictions.setMaxVisibleValueCount(20);
        mBarPredictions.setPinchZoom(false);
        mBarPredictions.setDoubleTapToZoomEnabled(false);
        mBarPredictions.setDrawGridBackground(false);
        XAxis xAxis = mBarPredictions.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8);
        xAxis.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawLabels(true);
        xAxis.setTypeface(font);
        xAxis.setDrawGridLines(false);
        // Both y axes are drawn without line, labels or grid, so only the bars, their values and
        // the bottom labels show.
        YAxis leftAxis = mBarPredictions.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        YAxis rightAxis = mBarPredictions.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);
        mBarPredictions.setData(barData);
        // Runs on every call, so the bars animate again after the server refresh.
        mBarPredictions.animateY(3000);
        mBarPredictions.getLegend().setEnabled(false);
    }

    /**
     * Dismisses the dialog first, then compares each field with its stored value and sends only
     * the changed ones, so one Update can fire up to three independent requests and snackbars.
     */
    private void saveNewProfileInfo(final String newName, final String newEmail, final String newPassword) {
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        final ProfileHelper profileHelper = new ProfileHelper();
        // The callbacks write to MemoryServices through the application context, which does not
        // depend on the fragment still being attached.
        final Context context = getActivity().getApplicationContext();
        mMaterialDialog.dismiss();
        if (!mPreviousName.equals(newName)) {
            WebServices.updateName(profileHelper.getUserNameData(getActivity(), newName), new WebServices.OnProfileListener() {
                @Override
                public void onProfileUpdatedSuccessfully() {
                    // The stored value, the view and the cache change only after the server
                    // confirms; on error all three keep the old value.
                    mPreviousName = newName;
                    mTxtName.setText(newName.replace("#", " "));
                    MemoryServices.setUserName(context, newName);
                    // Snackbars are shown only while the fragment is visible, because they need
                    // getActivity().
                    if (isVisible()) {
                        SnackbarManager.show(Snackbar.with(getActivity()).textTypeface(font)
                                .text(getString(R.string.name_updated)));
                    }
                }

                @Override
                public void onProfileUpdateError() {
                    if (isVisible()) {
                        SnackbarManager.show(Snackbar.with(getActivity()).textTypeface(font)
                                .text(getString(R.string.update_error)));
                    }
                }
            });
        }
        if (!mPreviousEmail.equals(newEmail)) {
            WebServices.updateEmail(profileHelper.getUserEmailData(getActivity(), newEmail), new WebServices.OnProfileListener() {
                @Override
                public void onProfileUpdatedSuccessfully() {
                    mPreviousEmail = newEmail;
                    mTxtEmail.setText(newEmail);
                    MemoryServices.setUserEmail(context, newEmail);
                    if (isVisible()) {
                        SnackbarManager.show(Snackbar.with(getActivity()).textTypeface(font)
                                .text(getString(R.string.email_updated)));
                    }
                }

                @Override
                public void onProfileUpdateError() {
                    if (isVisible()) {
                        SnackbarManager.show(Snackbar.with(getActivity()).textTypeface(font)
                                .text(getString(R.string.update_error)));
                    }
                }
            });
        }
        // A null stored password means the field was hidden, so no password update is attempted.
        if (mPreviousPassword != null) {
            if (!mPreviousPassword.equals(newPassword)) {
                WebServices.updatePassword(profileHelper.getUserPasswordData(getActivity(), newPassword), new WebServices.OnProfileListener() {
                    @Override
                    public void onProfileUpdatedSuccessfully() {
                        mPreviousPassword = newPassword;
                        MemoryServices.setUserPassword(context, newPassword);
                        if (isVisible()) {
                            SnackbarManager.show(Snackbar.with(getActivity()).textTypeface(font)
                                    .text(getString(R.string.password_updated)));
                        }
                    }

                    @Override
                    public void onProfileUpdateError() {
                        if (isVisible()) {
                            SnackbarManager.show(Snackbar.with(getActivity()).textTypeface(font)
                                    .text(getString(R.string.update_error)));
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless a crop has succeeded. Otherwise it decodes the temp file, passes it
     * through getResizedBitmap with 200, saves it under the given name in PATH_USER_IMAGES,
     * records that name as the picture ID and uploads the file.
     */
    private void saveProfileImage(String name) {
        if (mIsNewProfileImage) {
            Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
            bitmap = Miscellaneous.getResizedBitmap(bitmap, 200);
            File file = Miscellaneous.saveImage(bitmap, Constants.PATH_USER_IMAGES, name);
            MemoryServices.setPictureID(getActivity(), name);
            WebServices.uploadUserImage(file, new WebServices.OnUploadImageListener() {
                @Override
                public void onImageUploadSuccessful() {

                }

                @Override
                public void onImageUploadError() {
                    if (isVisible()) {
                        SnackbarManager.show(Snackbar.with(getActivity()).textTypeface(mFont)
                                .text(getString(R.string.image_not_saved)));
                    }
                }
            });
        }

    }

    private void pickProfileImage() {
        // Permission is requested only when both READ and WRITE are denied; if either one is
        // granted, the picker opens at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FILE_PERMISSIONS);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // The result arrives in onActivityResult under REQUEST_PICK_IMAGE.
            startActivityForResult(photoPickerIntent, Constants.REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Points mFileTemp at a fixed file name in PATH_USER_IMAGES, creating the directory if needed;
     * when the directory exists, the file is reused for every pick.
     */
    private void setTempFile() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Constants.PATH_USER_IMAGES);
            boolean isDirectoryCreated = true;
            if (!file.exists()) {
                isDirectoryCreated = file.mkdirs();
            }
            if (isDirectoryCreated) {
                // The app's internal files directory is used only if this second mount check
                // fails.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    mFileTemp = new File(Constants.PATH_USER_IMAGES, TEMP_PHOTO_FILE_NAME);
                } else {
                    mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
                }
            }
        }
    }

    /**
     * Sends the temp file's path to the CropImage activity with a 1:1 aspect ratio and scaling on;
     * the result returns under REQUEST_CROP_IMAGE.
     */
    private void startCropImage() {

        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        startActivityForResult(intent, Constants.REQUEST_CROP_IMAGE);
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; it closes neither stream, which
     * is left to the caller.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked content is copied into mFileTemp because the crop activity is given a file
        // path, not a content URI.
        if (requestCode == Constants.REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                copyStream(inputStream, fileOutputStream);
                fileOutputStream.close();
                inputStream.close();
                // Any failure in opening or copying the stream is swallowed, so the crop step
                // simply does not start.
                startCropImage();
            } catch (Exception e) {
            }
        } else if (requestCode == Constants.REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // The returned path is only checked for non-null; the bitmap itself is read back from
            // mFileTemp.
            String path = data.getStringExtra("image-path");
            if (path != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                mImageProfile.setImageBitmap(bitmap);
                // Set before saveProfileImage, which returns early while this flag is false.
                mIsNewProfileImage = true;
                String imageID = MemoryServices.getUserID(getActivity()).replaceAll("[^a-zA-Z0-9]", "");
                saveProfileImage(imageID);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Shows again the action bar that onCreateView hid, before the fragment is torn down.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().show();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, which is READ_EXTERNAL_STORAGE, is checked; if it is granted, the
        // picker flow restarts.
        if (requestCode == REQUEST_FILE_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickProfileImage();
        }
    }
}
