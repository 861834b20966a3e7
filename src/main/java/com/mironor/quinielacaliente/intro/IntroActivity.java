package com.mironor.quinielacaliente.intro;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.ViewPagerIndicator;
import com.mironor.quinielacaliente.login.LoginActivity;
import com.mironor.quinielacaliente.services.MemoryServices;

/**
 * \file IntroActivity.java
 * \brief Class to manage the intro activity.
 *
 * File name: IntroActivity.java
 * Description: Class to manage the intro activity.
 */

public class IntroActivity extends AppCompatActivity

                           implements ViewPager.OnPageChangeListener {

    // Intents and permission requests constants.
    private static final int DEVICE_ID_PERMISSIONS = 1001;

    // Flag boolean value to handle the permission request status.
    private boolean permissionFlag = false;

    // View pager to handle each individual pager fragment.
    private ViewPager mViewPager;

    // Textview to handle the intro activity start button.
    private TextView mTvStart;

    /**
     * Builds the pager, its page indicator and the start button, which stays hidden until the last
     * page is reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After the first run the intro is skipped: a stored user goes to the main screen, anyone
        // else to the login.
        if (!MemoryServices.isFirstTimeInApp(getApplicationContext())) {
            boolean loggedIn = MemoryServices.getUserID(getApplicationContext()) != null;
            startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_intro);

        // Get the view pager and setup an adapter.
        mViewPager = (ViewPager) findViewById(R.id.intro_pager);
        ViewPagerIndicator viewPagerIndicator = ((ViewPagerIndicator)
                findViewById(R.id.view_pager_indicator));
        mTvStart = ((TextView) findViewById(R.id.tv_start));
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        // View pager indicator handle.
        viewPagerIndicator.setUpWithViewPager(mViewPager);
        // Page events reach this activity through the indicator, not the pager. The page-change
        // callbacks below depend on this registration.
        viewPagerIndicator.setOnPageChangeListener(this);

        // Change the start button text font.
        Typeface font = Typeface
                .createFromAsset(getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
        mTvStart.setTypeface(font);

        // On click listener to start the login activity and
        // request the device Id permissions if not granted yet.
        mTvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update the memory Service to know that the intro activity was already shown.
                MemoryServices.setFirstTimeInApp(getApplicationContext(), false);

                // Request login activity.
                Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
                // activities above it are cleared, instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // Handle permissions request.
                permissionRequest();
                // Finishing removes the intro from the back stack, so going back from login does
                // not return here.
                finish();
            }
        });
    }

    /**
     * Requests the accounts and phone state permissions when neither is granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void permissionRequest() {
        // A request is made only when both permissions are missing. If either one is already
        // granted, nothing is asked.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request permissions.
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.READ_PHONE_STATE},
                    DEVICE_ID_PERMISSIONS);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The adapter returns the same stored fragment for each position, so animateView runs on the
     * page being shown rather than on a new instance.
     */
    @Override
    public void onPageSelected(int position) {
        // Animate the description text for each fragment view.
        IntroFragment introFragment = (IntroFragment) ((IntroPagerAdapter) mViewPager
                .getAdapter()).getItem(position);
        // This does nothing if the page's view has not been created yet.
        introFragment.animateView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Show the start button only on the last fragment.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // This is checked only once scrolling stops, so the button does not flicker during a
            // drag. With three pages it shows only at index 2. INVISIBLE keeps the button's layout
            // space.
            mTvStart.setVisibility(mViewPager.getCurrentItem() ==
                    mViewPager.getAdapter().getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only DEVICE_ID_PERMISSIONS is handled. Only grantResults[0] is checked, which is
     * GET_ACCOUNTS because it is first in the request array. On a denial or an empty result,
     * nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case DEVICE_ID_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted continue with login.
                    // Update the memory service to know that the intro activity was already shown.
                    MemoryServices.setFirstTimeInApp(getApplicationContext(), false);

                    // Request the login activity.
                    Intent intent = new Intent(this, LoginActivity.class);
                    // This is the same navigation as the start button: clear above an existing
                    // login screen, then close the intro.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
