/*
 * Offers email and password sign-in, Facebook login, a link to the email sign-up screen and a
 * dialog to request a password reset. A Facebook login runs as a chain: the button shows the
 * progress dialog and starts the SDK login, onActivityResult feeds the result to mCallbackManager,
 * onSuccess asks the Graph API for email, birthday and location and fills mIntent with the
 * profile, DownloadImageTask fetches the profile picture, and onFacebookImageDownloaded saves it
 * and calls WebServices.facebookLogin. A successful server login in either path stores the user's
 * details through MemoryServices and opens MainActivity. A failed Facebook login opens
 * SignUpActivity with mIntent instead. The shared mProgressDialog is replaced by each flow, and
 * whether it is showing decides if later Facebook steps continue.
 */
package com.mironor.quinielacaliente.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.pushwoosh.PushManager;
import com.mironor.quinielacaliente.Constants;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.Miscellaneous;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.ProgressDialog;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Arrays;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements FacebookCallback<LoginResult>
{
	private Bitmap mProfileImage;
	private CallbackManager mCallbackManager;
	/**
	 * Request code for SignUpActivity; onActivityResult finishes this screen when a result with
	 * this code reports registered as true.
	 */
	public static final int REQUEST_SIGN_UP = 1234;
    private Button mBtnFacebook;
    private Button mBtnLoginEmail;
    private Button mBtnSignUpEmail;
    private ProgressDialog mProgressDialog;
    private Typeface mFont;
    private MaterialDialog mMaterialDialog;
    /**
     * Created once in onCreate, filled with Facebook profile extras in the Graph callback, and
     * launched as the sign-up screen when the server rejects the Facebook login.
     */
    Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //** Buttons
        mBtnFacebook = (Button)findViewById(R.id.btn_login_facebook);
        mBtnSignUpEmail = (Button)findViewById(R.id.btn_sign_up_email);
        mBtnLoginEmail = (Button)findViewById(R.id.btn_login_email);
        TextView txtForgotPassword = (TextView)findViewById(R.id.txt_forgot_password);
        // Declared final so the login click listener can read both fields when it is tapped.
        final EditText editEmail = (EditText) findViewById(R.id.edit_email);
        final EditText editPassword = (EditText)findViewById(R.id.edit_password);

        //** Set Fonts
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        mBtnFacebook.setTypeface(titleFont);
        mBtnLoginEmail.setTypeface(titleFont);
        mBtnSignUpEmail.setTypeface(titleFont);

        // Kept in a field because the reset dialog's email field and every snackbar reuse the
        // light font.
        mFont = Typeface.createFromAsset(getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        editEmail.setTypeface(mFont);
        editPassword.setTypeface(mFont);
        txtForgotPassword.setTypeface(mFont);

        TextView txtHeader = (TextView)findViewById(R.id.txt_header_register);
        txtHeader.setTypeface(mFont);

        // Initialize facebook SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Must exist before any login starts, since onActivityResult hands each result to it, and
        // only through it are onSuccess, onCancel or onError called.
        mCallbackManager = CallbackManager.Factory.create();
        // Register facebook callback
        LoginManager.getInstance().registerCallback(mCallbackManager, this);

        mIntent = new Intent(getBaseContext(), SignUpActivity.class);

        //** forgot password click listener
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetPasswordDialog();
            }
        });

        //** facebook button click listener
        mBtnFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mProgressDialog = new ProgressDialog(LoginActivity.this, getString(R.string.connecting_to_facebook));
                mProgressDialog.show();
                // The progress dialog is shown before the login begins because onSuccess carries
                // on only while it is still showing, while onCancel and onError dismiss it.
                LoginManager.getInstance().logInWithReadPermissions( LoginActivity.this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday", "user_location"));
            }
        });

        //** Sign up with email button click listener
        mBtnSignUpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), SignUpActivity.class);
                i.putExtra("session", Constants.SESSION_EMAIL);
                // Launched for a result so that a completed registration can close this screen in
                // onActivityResult.
                startActivityForResult(i, REQUEST_SIGN_UP);
            }
        });

        //** Login button click listener
        mBtnLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithEmail(editEmail, editPassword);
            }
        });


    }

    /**
     * Show dialog if user forgot the password
     */
    private void showResetPasswordDialog() {

        final EditText editEmail = new EditText(LoginActivity.this);
        editEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editEmail.setHint(getString(R.string.hint_email));
        editEmail.setTypeface(mFont);
        // The dialog holds only this email field; mMaterialDialog is a field so the button
        // listeners can dismiss it.
        mMaterialDialog = new MaterialDialog(this).setContentView(editEmail);

        mMaterialDialog
                .setTitle(getString(R.string.forgot_password))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty address shows an email_invalid snackbar and leaves the dialog
                        // open; any non-empty text is sent as typed, with no format check.
                        if(editEmail.getText().toString().length() > 0) {

                            mMaterialDialog.dismiss();
                            mProgressDialog = new ProgressDialog(LoginActivity.this, getString(R.string.resetting_password));
                            mProgressDialog.show();
                            // Both outcomes dismiss the progress dialog and report the result
                            // through a snackbar in the light font.
                            WebServices.resetPassword(editEmail.getText().toString(), new WebServices.OnResetPasswordListener() {
                                @Override
                                public void onResetEmailSent() {
                                    mProgressDialog.dismiss();
                                    SnackbarManager.show(
                                            Snackbar.with(LoginActivity.this)
                                                    .textTypeface(mFont)
                                                    .text(getString(R.string.email_sent)));
                                }

                                @Override
                                public void onResetEmailError() {
                                    mProgressDialog.dismiss();
                                    SnackbarManager.show(
                                            Snackbar.with(LoginActivity.this)
                                                    .textTypeface(mFont)
                                                    .text(getString(R.string.email_not_sent)));
                                }
                            });
                        }
                        else
                        {
                            SnackbarManager.show(
                                    Snackbar.with(LoginActivity.this)
                                            .textTypeface(mFont)
                                            .text(getString(R.string.email_invalid)));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        mMaterialDialog.dismiss();
                    }
                });

        mMaterialDialog.show();

    }

    /**
     * Login user with the email and password
     * @param editEmail - editText with the user email address
     * @param editPassword - editText with the user password
     */
    private void loginWithEmail(EditText editEmail, final EditText editPassword)
    {
        // When either field is empty nothing happens: no dialog, no request and no message.
        if(!editEmail.getText().toString().isEmpty() && !editPassword.getText().toString().isEmpty())
        {
            mProgressDialog = new ProgressDialog(this, getString(R.string.signing_in));
            mProgressDialog.show();
            // Sends the device's push token along with the email session type and the credentials.
            WebServices.emailLogin(PushManager.getPushToken(getBaseContext()), Constants.SESSION_EMAIL, editEmail.getText().toString(), editPassword.getText().toString(), new WebServices.OnUserLoginListener() {
                @Override
                public void onUserLoginCompleted(String name, String email, String state, String username, String userID, String publicKey, String privateKey) {

                    MemoryServices.setUserName(getBaseContext(), name);
                    MemoryServices.setUserEmail(getBaseContext(), email);
                    MemoryServices.setUserPassword(getBaseContext(), editPassword.getText().toString());
                    MemoryServices.setUserState(getBaseContext(), state);
                    MemoryServices.setUserID(getBaseContext(), userID);
                    MemoryServices.setPublicKey(getBaseContext(), publicKey);
                    MemoryServices.setPrivateKey(getBaseContext(), privateKey);
                    mProgressDialog.dismiss();
                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task has the
                    // activities above it cleared, and finishing this activity keeps the login
                    // screen off the back stack.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    LoginActivity.this.finish();
                }

                @Override
                public void onUserLoginFailed() {
                    mProgressDialog.dismiss();

                    // Failure only dismisses the dialog and shows a short toast, leaving the
                    // entered fields intact for another try.
                    Toast.makeText(getBaseContext(), getString(R.string.login_problem), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook Responding.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // A null data intent, or one without registered set to true, leaves this screen open.
        if(requestCode == REQUEST_SIGN_UP && data != null)
        {
            boolean isUserRegistered = data.getBooleanExtra("registered", false);
            if(isUserRegistered)
            {
                LoginActivity.this.finish();
            }
        }
    }

    /**
     * Facebook Delegates
     */
    @Override
    public void onSuccess(LoginResult loginResult)
    {
        // If the progress dialog is no longer showing, the login result is ignored and no Graph
        // request is made.
        if(mProgressDialog.isShowing())
        {
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback()
                    {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response)
                        {
                            Profile user = Profile.getCurrentProfile();

                            // Each value defaults to an empty string and is read in its own try
                            // block, so one missing field does not lose the others; a null object
                            // leaves all three empty.
                            String email = "";
                            String birthday = "";
                            String state = "";

                            if(object != null)
                            {
                                try {
                                    email = object.getString("email");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    birthday = object.getString("birthday");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Takes the second ", "-separated piece of the location name,
                                    // so "City, State" gives "State"; a name without ", " throws
                                    // ArrayIndexOutOfBoundsException and state stays empty.
                                    state = object.getJSONObject("location").getString("name").split(", ")[1];
                                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }


                            if(user != null)
                            {
                                mIntent.putExtra("session", Constants.SESSION_FACEBOOK);
                                // userName and firstName both get the first name, firstLastName
                                // gets the middle name and secondLastName gets the last name, each
                                // falling back to an empty string when null.
                                mIntent.putExtra("userName", (user.getFirstName() != null ? user.getFirstName() : ""));
                                mIntent.putExtra("firstName", (user.getFirstName() != null ? user.getFirstName() : ""));
                                mIntent.putExtra("firstLastName", (user.getMiddleName() != null ? user.getMiddleName() : ""));
                                mIntent.putExtra("secondLastName", (user.getLastName() != null ? user.getLastName() : ""));
                                mIntent.putExtra("birthdate", birthday);
                                mIntent.putExtra("fbID", user.getId());
                                mIntent.putExtra("email", email);
                                mIntent.putExtra("state", state);
                            }

                            // Without a profile there is no id to fetch a picture for, so the flow
                            // stops by dismissing the dialog, and mIntent stays unfilled.
                            if(mProgressDialog != null)
                            {
                                if(user != null)
                                {
                                    mProgressDialog.setMessage(getString(R.string.getting_image_profile));
                                    new DownloadImageTask(user.getId()).execute();
                                }
                                else
                                {
                                    mProgressDialog.dismiss();
                                }
                            }

                        }
                    }
            );
            Bundle parameters = new Bundle();
            // Limits the me request to the three fields read in onCompleted.
            parameters.putString("fields", "email,location,birthday");
            request.setParameters(parameters);
            // Returns at once; onCompleted runs when the response arrives.
            request.executeAsync();

        }

    }

    @Override
    public void onCancel()
    {
        // Cancel and error only close the dialog, leaving the buttons available for another
        // attempt.
        mProgressDialog.dismiss();
    }

    @Override
    public void onError(FacebookException error)
    {
        mProgressDialog.dismiss();
    }

    /**
     * Fetches the picture in the background because Android refuses network calls on the main
     * thread, then hands the result back on the main thread through onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        private String mFacebookId;
        public DownloadImageTask(String facebookId) {
            mFacebookId = facebookId;
        }

        @Override
        public Bitmap doInBackground(Void... params)
        {
            Bitmap fbAvatarBitmap = null;
            try {
                // Start building the HTTP request
                HttpGet httpRequest = new HttpGet(URI.create("http://graph.facebook.com/" + mFacebookId + "/picture?type=large"));

                // Create a new HTTP Client
                HttpClient httpclient = new DefaultHttpClient();

                // Perform the request
                HttpResponse response = httpclient.execute(httpRequest);
                HttpEntity entity = response.getEntity();

                // Buffering reads the whole response into memory before decoding, so decodeStream
                // works on a complete, repeatable stream.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                fbAvatarBitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());

                // Abort releases the connection once the body has been buffered.
                httpRequest.abort();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null when the request or read throws an IOException or when the bytes cannot be
            // decoded as an image.
            return fbAvatarBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onFacebookImageDownloaded(result, mFacebookId);
        }
    }

    /**
     * Called after download an image from facebook
     * @param bitmap - the downloaded profile picture, or null if the download failed
     * @param facebookID - the user facebook id
     */
    public void onFacebookImageDownloaded(Bitmap bitmap, String facebookID)
    {
        // Proceeds only while the progress dialog is still showing, so a dismissed dialog ends the
        // Facebook flow here.
        if(mProgressDialog.isShowing())
        {
            if(bitmap != null)
            {
                mProfileImage = bitmap;

                // The picture is passed through getResizedBitmap with 200, saved under
                // PATH_USER_IMAGES with the Facebook id as its name, and that id is then stored as
                // the picture id.
                Miscellaneous.saveImage(Miscellaneous.getResizedBitmap(mProfileImage, 200), Constants.PATH_USER_IMAGES, facebookID);

                MemoryServices.setPictureID(getBaseContext(), facebookID);

                if(mProgressDialog != null)
                    mProgressDialog.setMessage(getString(R.string.logging_in));

                // The server login uses the Facebook id and push token; no password is sent or
                // stored in this path.
                WebServices.facebookLogin(PushManager.getPushToken(getBaseContext()), Constants.SESSION_FACEBOOK, facebookID, new WebServices.OnUserLoginListener() {
                    @Override
                    public void onUserLoginCompleted(String name, String email, String state, String username, String userID, String publicKey, String privateKey) {

                        MemoryServices.setUserName(getBaseContext(), name);
                        MemoryServices.setUserEmail(getBaseContext(), email);
                        MemoryServices.setUserState(getBaseContext(), state);
                        MemoryServices.setUserID(getBaseContext(), userID);
                        MemoryServices.setPublicKey(getBaseContext(), publicKey);
                        MemoryServices.setPrivateKey(getBaseContext(), privateKey);

                        mProgressDialog.dismiss();

                        Intent i = new Intent(getBaseContext(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();

                    }

                    @Override
                    public void onUserLoginFailed() {
                        mProgressDialog.dismiss();
                        // A rejected Facebook login opens sign-up with the extras gathered in
                        // onCompleted, and a registered result then closes this screen in
                        // onActivityResult.
                        startActivityForResult(mIntent, REQUEST_SIGN_UP);

                    }
                });



            }else
            {
                // A missing picture dismisses the dialog and stops without any server login.
                mProgressDialog.dismiss();
            }
        }

    }
}
