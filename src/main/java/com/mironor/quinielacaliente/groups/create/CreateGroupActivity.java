package com.mironor.quinielacaliente.groups.create;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.mironor.quinielacaliente.Constants;
import com.mironor.quinielacaliente.Miscellaneous;
import com.mironor.quinielacaliente.R;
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

/**
 * Activity where the user can create a group.
 * This class has the following main features:
 *
 * <ul>
 *     <li>Create a group with or without password.</li>
 *     <li>Pick a group image from gallery and crop it.</li>
 * </ul>
 */
public class CreateGroupActivity extends ActionBarActivity {

    // Request Codes
    private static final int REQUEST_FILE_PERMISSIONS = 1001;
    // Common Objects
    private ProgressDialog mLoadingDialog;
    /**
     * Kept as a field because the snackbars in the web service callbacks reuse it.
     */
    private Typeface mFont;
    // Temporary file to hold the user image
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    // Temp file of the user image
    private File mFileTemp;
    // Display the group image
    private ImageView mImageGroup;
    // Flag to identify if the user selected a new group image
    private boolean mIsNewGroupImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        mImageGroup = (ImageView)findViewById(R.id.image_group);
        final EditText editGroupName = (EditText)findViewById(R.id.edit_group_name);
        final CheckBox checkboxPrivate = (CheckBox)findViewById(R.id.checkbox_private);
        final EditText editGroupPassword = (EditText)findViewById(R.id.edit_group_password);
        ActionButton fabCreateGroup = (ActionButton)findViewById(R.id.fab_create_group);

        // Configure fonts
        mFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        editGroupName.setTypeface(mFont);
        editGroupPassword.setTypeface(mFont);
        checkboxPrivate.setTypeface(mFont);
        ((TextView)findViewById(R.id.header_create_group)).setTypeface(mFont);

        // Configure temp file for cropping
        setTempFile();

        //Set listeners
        mImageGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGroupImage();
            }
        });

        // Listener where the user can choose to set a new password
        checkboxPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE keeps the field's space in the layout, so other views do not shift.
                // Text typed before unchecking stays in the field but is not sent for an open
                // group.
                if (isChecked) {
                    editGroupPassword.setVisibility(View.VISIBLE);
                } else {
                    editGroupPassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Listener to start the logic to create a group
        fabCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup(checkboxPrivate.isChecked(), editGroupName.getText().toString(), editGroupPassword.getText().toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery pick and the crop screen come back with the request codes passed in
        // pickGroupImage and startCropImage.
        // Any failure while copying the picked image, such as a missing uri or an unreadable
        // stream, is swallowed, so the current image stays and no crop starts.
        if (requestCode == Constants.REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // Get the uri of the image picked and open an InputStream
                Uri mImageCaptureUri = data.getData();
                // The picked image is copied into mFileTemp first because the crop screen is given
                // a file path, not a content uri.
                InputStream in = getContentResolver().openInputStream(mImageCaptureUri);
                // Initialize the stream to the temp file
                final FileOutputStream out = new FileOutputStream(mFileTemp);
                // Copy the streams
                copyStream(in, out);
                // Close the streams
                out.close();
                in.close();
                // Start cropping
                startCropImage();
            } catch (Exception ignored) {
            }
        } else if (requestCode == Constants.REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // Image was cropped successfully
            String path = data.getStringExtra("image-path");
            // The bitmap is read back from mFileTemp, the same path handed to the crop screen as
            // "image-path". The returned path is only tested for null. mIsNewGroupImage turns true
            // only here, so saveGroupImage uploads nothing unless a crop finished.
            if (path != null) {
                // Set the bitmap from the temp file
                Bitmap photo = BitmapFactory.decodeFile(mFileTemp.getPath());
                mImageGroup.setImageBitmap(photo);
                mIsNewGroupImage = true;
            }
        }
    }

    /**
     * Logic to create a group.
     * First, the logic decide if is a group with or without password.
     * Then, the service is called to process and save it on the server.
     * If it's successful, the group image is saved.
     * @param isPrivate Boolean to identify if the group needs a password.
     * @param groupName String containing the name of the group
     * @param groupPassword String containing the password.
     */
    private void createGroup(boolean isPrivate, final String groupName, final String groupPassword) {
        // Only private groups need a non-empty password. For open groups the password field is
        // ignored, even if it holds text. The group name is passed as typed.
        if (isPrivate) {
            // Private group
            if(!groupPassword.isEmpty()) {
                // The password is not empty
                mLoadingDialog = new ProgressDialog(CreateGroupActivity.this, getString(R.string.creating_group));
                // The dialog is kept in mLoadingDialog so that saveGroupImage, reached from the
                // success callback, can dismiss it.
                mLoadingDialog.show();
                // Call the service to create the group
                WebServices.createGroupWithPassword(MemoryServices.getUserID(getBaseContext()), groupName, groupPassword, new WebServices.OnGroupListener() {
                    @Override
                    public void onGroupStatusSuccessful() {
                        mLoadingDialog.setMessage(getString(R.string.saving_image));
                        // Save the group image and set it.
                        saveGroupImage(groupName);
                        SnackbarManager.show(
                                Snackbar.with(CreateGroupActivity.this)
                                        .textTypeface(mFont)
                                        .text(getString(R.string.group_created_successfully)));
                    }

                    @Override
                    public void onGroupStatusError(String error) {
                        // On error saveGroupImage is never called, so this is the only place the
                        // dialog gets closed.
                        mLoadingDialog.dismiss();
                        // if error != null then show the message sent from the server, otherwise show a generic error message
                        if (error != null) {
                            SnackbarManager.show(
                                    Snackbar.with(CreateGroupActivity.this)
                                            .textTypeface(mFont)
                                            .text(error));
                        } else {
                            SnackbarManager.show(
                                    Snackbar.with(CreateGroupActivity.this)
                                            .textTypeface(mFont)
                                            .text(getString(R.string.group_creation_error)));
                        }
                    }
                });
            } else {
                // The password is required and is empty
                SnackbarManager.show(
                        Snackbar.with(CreateGroupActivity.this)
                                .textTypeface(mFont)
                                .text(getString(R.string.password_invalid)));
            }
        } else {
            // Group with open access
            mLoadingDialog = new ProgressDialog(CreateGroupActivity.this, getString(R.string.creating_group));
            mLoadingDialog.show();
            WebServices.createGroup(MemoryServices.getUserID(getBaseContext()), groupName, new WebServices.OnGroupListener() {
                @Override
                public void onGroupStatusSuccessful() {
                    mLoadingDialog.setMessage(getString(R.string.saving_image));
                    saveGroupImage(groupName);
                    SnackbarManager.show(
                            Snackbar.with(CreateGroupActivity.this)
                                    .textTypeface(mFont)
                                    .text(getString(R.string.group_created_successfully)));
                }

                @Override
                public void onGroupStatusError(String error) {
                    // On error saveGroupImage is never called, so this is the only place the
                    // dialog gets closed.
                    mLoadingDialog.dismiss();
                    // if error != null then show the message sent from the server, otherwise show a generic error message
                    if (error != null) {
                        SnackbarManager.show(
                                Snackbar.with(CreateGroupActivity.this)
                                        .textTypeface(mFont)
                                        .text(error));
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(CreateGroupActivity.this)
                                        .textTypeface(mFont)
                                        .text(getString(R.string.group_creation_error)));
                    }
                }
            });
        }
    }

    /**
     * Method to open the device gallery to select an image to crop.
     * The code checks if the permissions to read and save images externally are granted, and asks for them otherwise.
     */
    @TargetApi(23)
    private void pickGroupImage() {

        // Permissions are requested only when READ and WRITE are both denied; if either one is
        // granted, the picker opens directly. requestPermissions is an API 23 Activity method,
        // hence @TargetApi(23).
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ) {

            String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}; //permission not granted
            requestPermissions(PERMISSIONS, REQUEST_FILE_PERMISSIONS);
            // calls onRequestPermissionsResult asynchronously

        } else {
            // permission is granted; the images folder can be made now if onCreate could not
            setTempFile();
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, Constants.REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Method to set the temporary file to save the user image.
     * The file is only set when the external storage is mounted and the images folder exists or can be created.
     */
    private void setTempFile() {
	    /* Check for SD Card */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When storage is not mounted, or the images folder cannot be created, mFileTemp stays
            // null.
            final File dir = new File(Constants.PATH_GROUP_IMAGES);
            boolean doSave = true;
            if (!dir.exists()) {
                doSave = dir.mkdirs();
            }
            if (doSave) {
                // The storage state is read a second time here. The internal files directory is
                // used only if storage was unmounted between the two checks.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    mFileTemp = new File(Constants.PATH_GROUP_IMAGES, TEMP_PHOTO_FILE_NAME);
                } else {
                    mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
                }
            }
        }
    }

    /**
     * Method to save the user image group in the phone.
     * Then upload the image to the server to set it as the Group general image.
     * @param groupName Name of the group, used as the image file name
     */
    private void saveGroupImage(String groupName) {
        // Every branch here dismisses the loading dialog shown by createGroup. The activity
        // finishes only after a new image uploads. With no new image, or after a failed upload,
        // the user stays on this screen even though the group was already created.
        if (mIsNewGroupImage) {
            // The cropped file at mFileTemp is decoded again rather than reusing the bitmap
            // already shown in mImageGroup.
            Bitmap photo = BitmapFactory.decodeFile(mFileTemp.getPath());
            // Scale the image
            photo = Miscellaneous.getResizedBitmap(photo, 400);
            // Save the image in the device storage
            File groupImageFile = Miscellaneous.saveImage(photo, Constants.PATH_GROUP_IMAGES, groupName);
            // Save the image in the server
            WebServices.uploadGroupImage(groupImageFile, new WebServices.OnUploadImageListener() {
                @Override
                public void onImageUploadSuccessful() {
                    mLoadingDialog.dismiss();
                    finish();
                }

                @Override
                public void onImageUploadError() {
                    mLoadingDialog.dismiss();
                    Toast.makeText(getBaseContext(), getString(R.string.image_not_saved), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Start the CropImage activity to let the user edit the general group image.
     */
    private void startCropImage() {
        Intent intent = new Intent(getBaseContext(), CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        // An aspectX and aspectY of 1 ask the crop screen for a square selection.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, Constants.REQUEST_CROP_IMAGE);
    }

    /**
     * Copy the input stream to the output stream
     * @param input Input stream of the original selected Image.
     * @param output Output stream of the temp file.
     * @throws IOException
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Only bytesRead bytes are written on each pass, so the last partial chunk is not padded.
        // For example, a 2500-byte image is copied as 1024, 1024 and 452 bytes. Neither stream is
        // closed here; the caller closes them.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result, READ_EXTERNAL_STORAGE, is checked. pickGroupImage runs its
            // permission check again before it opens the gallery.
            case REQUEST_FILE_PERMISSIONS:
                // When request is cancelled, the results array are empty
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // READ_EXTERNAL permission is granted start gallery intent
                    pickGroupImage();
                }
                break;
            default:
                break;
        }
    }
}
