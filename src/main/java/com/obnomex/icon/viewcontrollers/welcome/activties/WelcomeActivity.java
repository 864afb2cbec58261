/*
 * Shows a swipeable tutorial pager with login and join buttons, and opens the main drawer screen
 * when the login or join screen reports success. On creation it builds the views, wires the
 * buttons, then requests external storage write permission if it is not yet granted. A boolean
 * flag persisted in shared preferences locks the screen: setEnableDisableAllViews reads it to
 * switch the pager, indicator and buttons on or off, and a particular join result sets it.
 * performLogin drives a login with the stored credential fields, and its alert dialogs call it
 * again on retry or when taking control.
 */
package com.obnomex.icon.viewcontrollers.welcome.activties;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.obnomex.icon.R;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.utils.LoginUtils;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.login.loginActivities.JoinActivity;
import com.obnomex.icon.viewcontrollers.login.loginActivities.LoginActivity;
import com.obnomex.icon.viewcontrollers.welcome.adapters.WelcomePagerAdapter;
import com.obnomex.icon.widgets.CustomCirclePageIndicator;
import com.obnomex.icon.widgets.CustomViewPager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.volley.CloudResponse;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity {
    // Constants
    private final static int REQUEST_LOGIN = 123;
    /**
     * Request codes that onActivityResult uses to tell the login result apart from the join
     * result.
     */
    private final static int REQUEST_REGISTER = 234;

    // Fields
    private String mCurrentEmail;
    /**
     * Passed to LoginUtils.login on every performLogin call, including the retry and take-control
     * calls.
     */
    private String mCurrentUserPassword;

    // Controllers
    private Button loginButton;
    private Button joinButton;
    private CustomViewPager tutorialViewPager;
    private CustomCirclePageIndicator circlePageIndicator;

    // LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_layout);
        initView();
        initClickListeners();
        // Both branches make the same request with code 12, so the rationale check does not change
        // what happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 12);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 12);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping has to happen here, before any view is inflated, so that every view gets the
        // Calligraphy-wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Successfull login redirect to main menu:
        if (requestCode == REQUEST_LOGIN) {
            // Any result other than RESULT_OK from login leaves the user on this screen.
            if (resultCode == RESULT_OK) {
                Intent mainMenuActivity = new Intent(WelcomeActivity.this, MainNavigationDrawerActivity.class);
                startActivity(mainMenuActivity);
                // finish removes this screen, so pressing back from the main menu does not return
                // to the tutorial.
                finish();
            }
        }
        else if (requestCode == REQUEST_REGISTER) {
            if (resultCode == RESULT_OK) {
                Intent mainMenuActivity = new Intent(WelcomeActivity.this, MainNavigationDrawerActivity.class);
                startActivity(mainMenuActivity);
                finish();
            }
            else if(resultCode == 10006)
            {
                // Result code 10006 from join closes this screen without opening the main menu.
                finish();
            }
            else if(resultCode == 10005)
            {
                // Result code 10005 persists the lock flag, so initView also locks the screen on
                // every later launch, and the next call applies the lock right away.
                SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kSLockedApplication", true);
                setEnableDisableAllViews();
            }
        }
    }

    // Private Methods
    private void setEnableDisableAllViews()
    {
        // The default is false, so with no stored flag everything is enabled. Both branches set
        // the same eight properties, which lets a later call undo an earlier one.
        if(SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kSLockedApplication",false)) {

            // Locking needs both the standard clickable and enabled flags and the custom widgets'
            // own swipe and scroll switches.
            tutorialViewPager.setCanSwipe(false);
            tutorialViewPager.setClickable(false);
            tutorialViewPager.setEnabled(false);
            loginButton.setClickable(false);
            loginButton.setEnabled(false);
            joinButton.setClickable(false);
            joinButton.setEnabled(false);
            circlePageIndicator.setCanScroll(false);
        }
        else
        {
            tutorialViewPager.setCanSwipe(true);
            tutorialViewPager.setClickable(true);
            tutorialViewPager.setEnabled(true);
            loginButton.setClickable(true);
            loginButton.setEnabled(true);
            joinButton.setClickable(true);
            joinButton.setEnabled(true);
            circlePageIndicator.setCanScroll(true);

        }
    }

    /**
     * Must run before initClickListeners, which dereferences the button fields assigned here.
     */
    private void initView() {
        //main controller views
        loginButton = (Button) findViewById(R.id.log_in_button);
        joinButton = (Button) findViewById(R.id.join_button);
        tutorialViewPager = (CustomViewPager) findViewById(R.id.tutorial_view_pager);
        WelcomePagerAdapter tutorialPagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager(),
                getApplicationContext());
        tutorialViewPager.setAdapter(tutorialPagerAdapter);
        tutorialViewPager.setCurrentItem(0);
        circlePageIndicator = (CustomCirclePageIndicator) findViewById(R.id.tutorial_view_page_indicator);
        // The indicator tracks the pager only once setViewPager is called, and both are set to
        // page 0 so they start in step.
        circlePageIndicator.setViewPager(tutorialViewPager);
        circlePageIndicator.setCurrentItem(0);
        // Called last because it touches every view field assigned above.
        setEnableDisableAllViews();
    }

    private void initClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                // The outcome arrives in onActivityResult, matched by this request code.
                startActivityForResult(loginIntent, REQUEST_LOGIN);
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(WelcomeActivity.this, JoinActivity.class);
                startActivityForResult(registerIntent, REQUEST_REGISTER);
            }
        });
    }


    private void performLogin(boolean isTakingControl) {
        // Each callback except onStart first hides the progress dialog that onStart showed.
        LoginUtils.login(mCurrentEmail, mCurrentUserPassword, isTakingControl, true, new LoginUtils.LoginListener() {
            @Override
            public void onSuccess() {
                AppDialogManager.getInstance(WelcomeActivity.this).hideAppDialog();
                Intent mainMenuActivity = new Intent(WelcomeActivity.this, MainNavigationDrawerActivity.class);
                startActivity(mainMenuActivity);
                finish();
            }

            @Override
            public void onServerError(CloudResponse resCode) {
                AppDialogManager.getInstance(WelcomeActivity.this).hideAppDialog();
                // InvalidRequestParams shows the wrong name or password alert,
                // OtherUserControlsDevice shows nothing, and UserLoggedInFromOtherDevice offers to
                // log in again while taking control. Any other status only hides the dialog.
                if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.InvalidRequestParams) {
                    incorrectUserNameOrPassword();
                } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.OtherUserControlsDevice) {
                    // taking control is not handled here
                } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.UserLoggedInFromOtherDevice) {
                    userLoggedInAlert();
                }
            }

            @Override
            public void onNetworkError() {
                AppDialogManager.getInstance(WelcomeActivity.this).hideAppDialog();
                showConnectivityAlert();
            }

            @Override
            public void onStart() {
                AppDialogManager.getInstance(WelcomeActivity.this).showAppDialog(getString(R.string.progress_hud_loading));
            }
        });
    }

    private void showConnectivityAlert() {
        AlertDialog.Builder serverErrorAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        serverErrorAlert.setTitle(getString(R.string.unable_to_login))
                .setMessage(getString(R.string.unable_log_in_message))
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    // The exit button's listener is empty, so pressing it only dismisses the
                    // dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats the login without taking control.
                        performLogin(false);
                    }
                }).show();
    }

    private void incorrectUserNameOrPassword() {
        // With a null listener, the close button only dismisses the alert.
        AlertDialog.Builder configurationSavedAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        configurationSavedAlert
                .setTitle(getString(R.string.login_failed_alert_title))
                .setMessage(getString(R.string.login_failed_alert_message))
                .setPositiveButton(R.string.close, null).show();
    }

    private void userLoggedInAlert() {
        AlertDialog.Builder configurationSavedAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        configurationSavedAlert
                .setTitle(getString(R.string.login_failed_alert_title))
                .setMessage(getString(R.string.login_failed_someone_already_login_alert_message))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes repeats the login with isTakingControl set to true, and No only
                        // dismisses.
                        performLogin(true);
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }
}
