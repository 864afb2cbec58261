/*
 * Shows the splash layout, waits kSplashDelayTime milliseconds, then either logs in with the
 * credentials stored in SharedPreferencesManager or sends the user to WelcomeActivity. Each login
 * goes through performLogin, which hands a listener to LoginUtils.login. Success opens
 * MainNavigationDrawerActivity, and failures show alerts whose buttons retry the login or leave
 * for the welcome screen. mCurrentEmail and mCurrentUserPassword must be filled by
 * retrieveCurrentLoggedUser before any login, because every retry reuses them. The connectivity
 * receiver is registered only between onResume and onPause, and it retries a login after a network
 * failure once connectivity returns.
 */
package com.obnomex.icon.viewcontrollers.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.appsee.Appsee;
import com.obnomex.icon.R;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.utils.LoginUtils;
import com.obnomex.icon.viewcontrollers.welcome.activties.WelcomeActivity;
import com.sdk.datamodel.User;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.volley.CloudResponse;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the same text as the extra key that onCreate checks to detect a launch from the
     * bed-time reminder.
     */
    public static final String BED_TIME_REMINDER_NOTIFICATION = "com.obnomex.icon.receivers.BED_TIME_REMINDER_NOTIFICATION";
    /**
     * Delay in milliseconds before autoLogin runs, so 2000 is two seconds.
     */
    public static final int kSplashDelayTime = 2000;
    // Network connectivity
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra defaults to true, so it counts as connected.
            boolean isConnected = intent.getBooleanExtra("com.obnomex.icon.NetworkConnectivityReceiver.IS_CONNECTED", true);
            // Retries only after a login has failed on the network. The flag is cleared whenever a
            // login starts.
            if (isConnected && wasFaildeByNetwork) {
                // performLogin clears wasFaildeByNetwork first, so further connectivity broadcasts
                // start no new login until another network failure sets the flag again.
                performLogin(false);
            }
        }
    };
    /**
     * Set only by retrieveCurrentLoggedUser and read by every performLogin call, including the
     * retries from alerts and from the receiver.
     */
    private String mCurrentEmail;
    private String mCurrentUserPassword;
    /**
     * Set to true only in onNetworkError, and reset to false at the start of each performLogin.
     */
    private boolean wasFaildeByNetwork = false;
    /**
     * Kept so that onDestroy can cancel the pending auto-login.
     */
    private Handler mSplashHandler;
    /**
     * Passed unchanged to LoginUtils.login. It is true for a normal launch and false when the
     * launch intent carries the reminder extra.
     */
    private boolean initAlgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Appsee.start("YOUR_APPSEE_API_KEY");

        initAlgs = true;

        // If it is open from a notification
        if (getIntent() != null && getIntent().hasExtra("com.obnomex.icon.receivers.BED_TIME_REMINDER_NOTIFICATION")) {
            initAlgs = false;
        }

        // Log in automatically once the splash delay has passed
        mSplashHandler = new Handler();
        // The runnable runs on the main thread after the delay. If the activity is destroyed
        // first, onDestroy removes it, so autoLogin never runs.
        mSplashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        }, kSplashDelayTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits retries to the foreground, and any
        // broadcast sent while paused is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkReceiver,
                new IntentFilter("com.obnomex.icon.NetworkConnectivityReceiver.CONNECTIVITY_CHANGE_RECEIVER"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkReceiver);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed auto-login.
        mSplashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Alerts
    private void serverErrorAlert() {
        // Shown after a network error. Exit goes to the welcome screen and finishes, and Retry
        // calls performLogin with the same stored credentials.
        AlertDialog.Builder serverErrorAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        serverErrorAlert
                .setTitle(getString(R.string.unable_to_login))
                .setMessage(getString(R.string.unable_log_in_message))
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                        finish();
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performLogin(false);
                    }
                })
                .show();
    }

    private void showConnectivityAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertTheme);
        alertDialog.setTitle(getString(R.string.network_connection_alert_title))
                .setMessage(getString(R.string.network_connection_alert_message))
                .setPositiveButton(R.string.cancel, null)
                .show();
    }

    private void incorrectUserNameOrPassword() {
        // The only button leads to the welcome screen and finishes this activity.
        AlertDialog.Builder loginFailedAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        loginFailedAlert
                .setTitle(getString(R.string.login_failed_alert_title))
                .setMessage(getString(R.string.login_failed_alert_message))
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                        finish();
                    }
                })
                .show();
    }

    private void userLoggedInAlert() {
        // Shown when the account is logged in on another device. No leaves for the welcome screen,
        // and Yes retries the login with forceLogin set to true.
        AlertDialog.Builder loginFailedAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        loginFailedAlert
                .setTitle(getString(R.string.login_failed_alert_title))
                .setMessage(getString(R.string.login_failed_someone_already_login_alert_message))
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                        finish();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performLogin(true);
                    }
                })
                .show();
    }

    private void closeApp() {
        finish();
    }

    // Login
    private void autoLogin() {
        // With stored credentials the login starts at once. Without them the splash is replaced by
        // the welcome screen.
        boolean alreadyLoggedIn = retrieveCurrentLoggedUser();
        if (alreadyLoggedIn) performLogin(false);
        else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }

    }

    private boolean retrieveCurrentLoggedUser() {
        boolean alreadyLoggedIn = false;

        // An empty default treats a missing key as logged out. For example, a stored user with an
        // empty password returns false and leads to WelcomeActivity.
        String userString = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.CurrentLoggedInUser", "");
        String userPass = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kCurrentUserPassword", "");

        if (!TextUtils.isEmpty(userString) && !TextUtils.isEmpty(userPass)) {
            // Only the email of the deserialized user is kept; the password comes from its own
            // preference key.
            User currentUser = User.deserialize(userString);
            mCurrentEmail = currentUser.getEmail();
            mCurrentUserPassword = userPass;
            alreadyLoggedIn = true;
        } else {
            alreadyLoggedIn = false;
        }

        return alreadyLoggedIn;
    }

    private void getUrlBrokerRequest() {
    }

    private void performLogin(boolean forceLogin) {
        // Cleared before the request, so the receiver does not retry while this attempt is
        // pending.
        wasFaildeByNetwork = false;
        // forceLogin is true only when called from userLoggedInAlert.
        LoginUtils.login(mCurrentEmail, mCurrentUserPassword, forceLogin, initAlgs,
                new LoginUtils.LoginListener() {

                    @Override
                    public void onStart() {
                        // Every other callback hides this dialog before it acts.
                        AppDialogManager.getInstance(SplashActivity.this).showAppDialog(getString(R.string.progress_hud_loading));
                    }

                    @Override
                    public void onServerError(CloudResponse resCode) {
                        AppDialogManager.getInstance(SplashActivity.this).hideAppDialog();
                        // Only a wrong user or password and a login from another device lead to an
                        // alert here.
                        if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.WrongUserPass) {
                            incorrectUserNameOrPassword();
                        } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.OtherUserControlsDevice) {
                            // TODO - handle it
                        } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.UserLoggedInFromOtherDevice) {
                            userLoggedInAlert();
                        }

                    }

                    @Override
                    public void onNetworkError() {
                        // Set before the alert is shown, so a reconnect broadcast retries even
                        // while the alert is open.
                        wasFaildeByNetwork = true;
                        AppDialogManager.getInstance(SplashActivity.this).hideAppDialog();
                        serverErrorAlert();
                    }

                    @Override
                    public void onSuccess() {
                        AppDialogManager.getInstance(SplashActivity.this).hideAppDialog();
                        // finish removes the splash from the back stack, so Back does not return
                        // to it.
                        startActivity(new Intent(SplashActivity.this, MainNavigationDrawerActivity.class));
                        finish();
                    }
                });
    }
}
