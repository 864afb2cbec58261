/*
 * Hosts the app's main screen: a navigation drawer that swaps five content fragments into a single
 * container, plus app-wide alerts driven by broadcasts. onCreate does the start-up work. It shows
 * the installation and Bluetooth prompts, uploads locally stored summaries, diaries and alarms,
 * fetches summaries and diaries from the stored timestamp, and offers to restore unsent real-time
 * data. Most receivers are registered in onResume and removed in onPause, and isActivated marks
 * that resumed span. Only the new-hypnogram receiver lives from onCreate to onDestroy, so a
 * hypnogram that arrives while paused is held in isGetHypno and shown on the next resume. A
 * successful server logout through logoutLogic clears stored credentials and flags and returns to
 * WelcomeActivity.
 */
package com.obnomex.icon.viewcontrollers.global;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.managers.DBManager;
import com.obnomex.icon.managers.UploadDataManager;
import com.obnomex.icon.receivers.NetworkConnectivityReceiver;
import com.obnomex.icon.utils.LoginUtils;
import com.obnomex.icon.viewcontrollers.alarm.AlarmActivity;
import com.obnomex.icon.viewcontrollers.fragments.CalendarFragment;
import com.obnomex.icon.viewcontrollers.fragments.GoodNightFragment;
import com.obnomex.icon.viewcontrollers.fragments.GraphViewFragmentNew;
import com.obnomex.icon.viewcontrollers.installation.InstallationActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.SelectSensorActivity;
import com.obnomex.icon.viewcontrollers.settings.fragments.SettingsFragment;
import com.obnomex.icon.viewcontrollers.summary.SleepSummaryFragment;
import com.obnomex.icon.viewcontrollers.welcome.activties.WelcomeActivity;
import com.sdk.datamodel.User;
import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.ESAlarmManager;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;
import com.sdk.managers.volley.CloudResponse;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainNavigationDrawerActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, OnOptionItemNavigationSelected
{
    private static final String TAG = MainNavigationDrawerActivity.class.getName();

    /**
     * Request code for the system Bluetooth-enable prompt started in onCreate; a RESULT_OK reply
     * for it starts a sensor scan in onActivityResult.
     */
    private final static int BLUETOOTH_TURN_ON_REQUEST_KEY = 100;
    /**
     * Request code for InstallationActivity, used both in onCreate and when onActivityResult
     * relaunches installation.
     */
    public final static int INSTALLATION_REQUEST_KEY = 10;
    public final static int CONNECTED_SENSOR_REQUEST_KEY = 1122;
    /**
     * Boolean intent extra read in onCreate; when true and an alarm is ringing, AlarmActivity is
     * opened straight away.
     */
    public static final String NOTIFICATION_OPEN_APP = "com.obnomex.icon.MainNavigationDrawerActivity.NOTIFICATION_OPEN_APP";

    /**
     * Connectivity alert, built lazily once by showConnectivityAlert and reused, so repeated
     * disconnects never stack dialogs; mNetworkReceiver dismisses it on reconnect.
     */
    private AlertDialog alertDialog;
    /**
     * Created in onCreate and reused by every showBluetoothErrorAlert call; the Bluetooth receiver
     * is only registered in onResume, so the builder already exists by then.
     */
    private AlertDialog.Builder bluetoothAlertDialogBuilder;
    /**
     * Latest dialog shown by showBluetoothErrorAlert, kept so the STATE_ON branch can dismiss it.
     */
    private AlertDialog bluetoothConnectionDialog;

    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private CharSequence mTitle;

    /**
     * True from onResume until onPause; receivers that pop dialogs check it so nothing is shown
     * while the activity is in the background. Starts true because onCreate runs before the first
     * onResume.
     */
    private boolean isActivated = true;
    /**
     * Set when a new hypnogram arrives while paused; onResume consumes it by selecting position 1,
     * and onNavigationDrawerItemSelected uses it to force a fresh summary fragment.
     */
    private boolean isGetHypno = false;
    /**
     * Last known connectivity state. Starting at true means the first disconnect is a
     * connected-to-disconnected transition and shows the alert.
     */
    private boolean isConnectedToInternet = true;
    /**
     * Sensor-disconnected alert, created once by mSensorDisconnected and reused; the local
     * builders named the same in other receivers shadow this field and don't touch it.
     */
    private AlertDialog invalidSensorAlert;
    /**
     * Horizontal progress dialog for restoring real-time data, created by restorePackets or
     * mRestorePacketsReceiver and updated or dismissed by that receiver.
     */
    private ProgressDialog restoreProgressDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity is paused.
     */
    private BroadcastReceiver mNewHypnoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The fragment is assigned in onCreate after this receiver exists; the null check
            // covers a broadcast landing before that assignment.
            if (mNavigationDrawerFragment != null)
            {

                mNavigationDrawerFragment.haveHypno(true);

                // The flag is set first so that, if the activity is paused, onResume still opens
                // the summary; when resumed it is cleared right after selecting.
                isGetHypno = true;

                // Opening the summary immediately only when resumed avoids fragment transactions
                // while the activity is in the background.
                if(isActivated)
                {
                    mNavigationDrawerFragment.selectItem(1);
                    isGetHypno = false;
                }
            }
        }
    };

    /**
     * Reacts to the app's own connectivity broadcast; registered in onResume and removed in
     * onPause.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            // A missing extra defaults to true, so a broadcast without it counts as connected.
            if (!intent.getBooleanExtra("com.obnomex.icon.NetworkConnectivityReceiver.IS_CONNECTED",
                    true))
            {
                // The alert is shown only on the change from connected to disconnected, so
                // repeated "disconnected" broadcasts don't re-show it.
                if (isConnectedToInternet)
                {
                    showConnectivityAlert();
                }
                isConnectedToInternet = false;

            } else
            {
                // Reconnecting dismisses the connectivity alert only if it was created and is
                // still on screen.
                if (alertDialog != null && alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }

                isConnectedToInternet = true;
            }
        }
    };

    /**
     * Handles status codes sent with the invalid-sensor action; a missing code becomes -1 and,
     * like every code other than 11 and 5, is ignored.
     */
    private BroadcastReceiver mRealTimeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int state = intent.getIntExtra("NetworkAPIStatusCode", -1);

            switch (state)
            {
                // another user is already logged in
                case 11:
                    // Yes logs in again with the stored credentials via performLogin; No stops the
                    // BLE service and leaves for WelcomeActivity, finishing this activity so back
                    // doesn't return here.
                    AlertDialog.Builder loginFailedAlert = new AlertDialog.Builder(MainNavigationDrawerActivity.this, R.style.AlertTheme);

                    loginFailedAlert.setTitle(getString(R.string.login_failed_alert_title))
                            .setMessage(getString(R.string.login_failed_someone_already_login_alert_message))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    performLogin();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    BLEManager.getInstance().stopService();

                                    Intent loginSelectedIntent = new Intent(MainNavigationDrawerActivity.this, WelcomeActivity.class);
                                    startActivity(loginSelectedIntent);
                                    finish();
                                }
                            }).show();


                    break;

                // invalid sensor
                case 5:
                    // A fresh dialog is built for each broadcast; it is unrelated to the
                    // invalidSensorAlert field used by mSensorDisconnected.
                    AlertDialog.Builder invalidSensorAlert = new AlertDialog.Builder(MainNavigationDrawerActivity.this,R.style.AlertTheme);

                    invalidSensorAlert.setTitle(getString(R.string.sensor_invalid_alert_title))
                            .setMessage(getString(R.string.sensor_invalid_reconnect_alert_message))
                            .setPositiveButton(R.string.close, null)
                            .show();
                    break;
            }
        }
    };

    /**
     * Logs in again with the current user's e-mail and the password kept in shared preferences; an
     * absent key gives an empty string, which is passed on as-is.
     */
    private void performLogin()
    {
        String userPass = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kCurrentUserPassword", "");
        LoginUtils.login(UserManager.getUser().getEmail(), userPass, true, true, null);
    }

    /**
     * Shows a go-to-sleep notice for each broadcast received while resumed; each one builds a new
     * dialog.
     */
    private BroadcastReceiver mRecommendedGoToSleepReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (isActivated)
            {
                AlertDialog.Builder invalidSensorAlert = new AlertDialog.Builder(MainNavigationDrawerActivity.this,R.style.AlertTheme);
                invalidSensorAlert.setTitle(getString(R.string.go_to_sleep_alert_title))
                        .setMessage(getString(R.string.go_to_sleep_alert_message))
                        .setPositiveButton(R.string.cancel, null)
                        .show();
            }
        }
    };

    /**
     * Listens to the system Bluetooth adapter state; registered with Context.registerReceiver
     * rather than the local manager because the broadcast comes from the OS.
     */
    private BroadcastReceiver mCheckBluetoothConnectionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {

                // Only the final OFF and ON states are acted on; intermediate TURNING_ON and
                // TURNING_OFF states fall through both checks.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF)
                {
                    showBluetoothErrorAlert();
                }

                // Once the adapter is back on, the error dialog is closed if it is still visible.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
                {
                    if (bluetoothConnectionDialog != null && bluetoothConnectionDialog.isShowing())
                    {
                        bluetoothConnectionDialog.dismiss();
                    }
                }


            }
        }
    };

    /**
     * Triggered by the account-in-use broadcast while resumed; it logs out with no confirmation,
     * unlike the drawer's logout entry.
     */
    private BroadcastReceiver mUserLoggedInFromOtherDeviceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            logoutLogic();
        }
    };

    /**
     * Registered for both the progress and the complete action, so the action is checked to tell
     * them apart.
     */
    private BroadcastReceiver mRestorePacketsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Progress and completion update an existing visible dialog. With no dialog showing,
            // any restore broadcast opens a new one starting at 0.
            if (restoreProgressDialog != null && restoreProgressDialog.isShowing())
            {
                // The complete action ends the restore. Otherwise, the progress extra is used
                // with a default of 0.
                if (!"com.cynerel.NetworkAPIManager.RESTORE_PACKETS_COMPLETE".equals(intent.getAction()))
                {
                    restoreProgressDialog.setProgress(intent.getIntExtra("com.cynerel.NetworkAPIManager.ExtraProgress", 0));

                } else
                {
                    restoreProgressDialog.dismiss();
                }
            } else
            {
                // This dialog sets no max, so it keeps ProgressDialog's default of 100, the same
                // as the one built in restorePackets.
                restoreProgressDialog = new ProgressDialog(MainNavigationDrawerActivity.this);
                restoreProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                restoreProgressDialog.setProgress(0);
                restoreProgressDialog.setTitle(getString(R.string.restore_uploading_data));
                restoreProgressDialog.setMessage(getString(R.string.restore_do_not_turn_off));
                restoreProgressDialog.setCancelable(false);
                restoreProgressDialog.show();
            }
        }
    };

    /**
     * Shows a notice when the demo data file finishes, only while resumed; each broadcast builds
     * its own dialog.
     */
    private BroadcastReceiver mDemoFileFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (isActivated)
            {
                AlertDialog.Builder invalidSensorAlert = new AlertDialog.Builder(MainNavigationDrawerActivity.this, R.style.AlertTheme);

                invalidSensorAlert.setTitle(getString(R.string.demo_finish_alert_title))
                        .setMessage(getString(R.string.demo_finish_alert_message))
                        .setPositiveButton(R.string.cancel, null)
                        .show();

            }
        }
    };


    /**
     * Handles both the disconnect and the connect action from one filter built in onResume, and
     * shows or hides a single reused alert.
     */
    private BroadcastReceiver mSensorDisconnected = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // isLogout is set when the user confirms exiting in onBackPressed, before the BLE
            // service is stopped, so the disconnect that follows doesn't raise an alert during
            // exit.
            if (isActivated && !isLogout)
            {
                if (intent.getAction().equals("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor"))
                {

                    // Built only on the first disconnect and then reused; together with the
                    // isShowing check below this keeps at most one alert on screen.
                    if (invalidSensorAlert == null)
                    {
                        AlertDialog.Builder invalidSensorAlertBuilder = new AlertDialog.Builder(MainNavigationDrawerActivity.this, R.style.AlertTheme);
                        invalidSensorAlertBuilder
                                .setTitle(getString(R.string.sensor_disconnected_alert_title))
                                .setMessage(getString(R.string.sensor_disconnected_alert_message))
                                .setPositiveButton(R.string.cancel, null);
                        invalidSensorAlert = invalidSensorAlertBuilder.create();
                    }

                    if (!(invalidSensorAlert.isShowing()))
                    {
                        invalidSensorAlert.show();
                    }
                } else if (intent.getAction().equals("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor"))
                {
                    // A reconnect closes the alert if it exists and is visible; if no disconnect
                    // has happened yet the field is still null.
                    if (invalidSensorAlert != null && invalidSensorAlert.isShowing())
                    {
                        invalidSensorAlert.dismiss();
                    }
                }
            }
        }
    };
    /**
     * Starts false and is only ever set to true, in the exit confirmation of onBackPressed;
     * mSensorDisconnected reads it.
     */
    private boolean isLogout = false;

    /**
     * Startup order: layout, installation and Bluetooth prompts, permissions, location check,
     * drawer setup, then data sync, the hypnogram receiver, restore offer and notification
     * handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation_drawer);

        LoggerManager.getInstance().writeDebugDataToLog(TAG, "onCreate");

        getSupportActionBar().setElevation(0);

        // The installation flag is cleared by logoutLogic, so after logging out the next launch of
        // this activity shows installation again.
        if (!SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kInstallationShown", false))
        {
            startActivityForResult(new Intent(this, InstallationActivity.class), INSTALLATION_REQUEST_KEY);
        }

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        // Turning Bluetooth on is left to the system prompt; its result arrives in
        // onActivityResult under request code 100.
        if (!bluetooth.isEnabled())
        {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, BLUETOOTH_TURN_ON_REQUEST_KEY);
        }

        checkPermissions();

        // The location alert is shown only when location is off and a sensor was chosen before;
        // without a remembered sensor nothing is asked.
        if (!Utilities.isLocationEnable(this))
        {
            if (BLEManager.getInstance().getLastSelectedSensor() != null)
            {
                showLocationAlert();
            }
        }

        bluetoothAlertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertTheme);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer fragment is bound to the DrawerLayout before any receiver or sync callback
        // can call haveHypno or selectItem on it.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

        AppDialogManager.getInstance(this).showAppDialog();

        // A stored value of -1 means no successful summary fetch yet, and the request then starts
        // from 0; otherwise the stored seconds value is used, so a stored 1,500 requests from
        // 1,500.
        long requestTimestampFrom = 0;

        if (SharedPreferencesManager.getInstance().getLong("Globals.Keys.Cynerel.kLastRequestedSummaryTimestamp", -1) == -1)
        {
            requestTimestampFrom = 0;
        } else
        {

            requestTimestampFrom = SharedPreferencesManager.getInstance().getLong("Globals.Keys.Cynerel.kLastRequestedSummaryTimestamp", -1);

        }

        // The stored timestamp is overwritten with the current time in seconds only once the
        // summary fetch succeeds, so a failed fetch is requested again from the same point on the
        // next launch. For example, 1,500,123 ms becomes 1,500 s.

        if (DBManager.getInstance().loadAllSummaries() != null && DBManager.getInstance().loadAllSummaries().size() > 0)
        {
            // Copied into a final local because the anonymous listener can't capture the non-final
            // requestTimestampFrom.
            final long timestampFrom = requestTimestampFrom;
            UploadDataManager.getInstance(this).sendSummariesAsync(new UploadDataManager.SummariesSenderListener()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onError()
                {
                    // If uploading local summaries fails, the progress dialog is hidden and this
                    // launch skips fetching summaries from the server.
                    AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
                }

                @Override
                public void onSuccess()
                {
                    // Fetching waits for the upload to finish, so the server's answer already
                    // includes the summaries just sent.
                    getAllSummaries(timestampFrom);
                }
            });
        } else
        {
            getAllSummaries(requestTimestampFrom);
        }


        // Diaries follow the same pattern as summaries, but onFinish is the only callback here, so
        // the fetch runs on any upload outcome.
        if (DBManager.getInstance().loadAllDiaries() != null && DBManager.getInstance().loadAllDiaries().size() > 0)
        {

            final long timestampFrom = requestTimestampFrom;
            UploadDataManager.getInstance(this).sendDiaryAsync(new UploadDataManager.DiarySenderListener()
            {
                @Override
                public void onFinish()
                {

                    // Uses the same start timestamp as the summaries request, read from the
                    // summary key.
                    getAllDiaries(timestampFrom);

                }
            });

        } else
        {
            getAllDiaries(requestTimestampFrom);
        }

        // Alarms are uploaded with no listener, and nothing is fetched back for them here.
        if (DBManager.getInstance().loadAllAlarms() != null && DBManager.getInstance().loadAllAlarms().size() > 0)
        {
            UploadDataManager.getInstance(this).sendAllAlarms();
        }

        // Registered here rather than in onResume so new-hypnogram events are still caught while
        // paused; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNewHypnoReceiver, new IntentFilter("intent.broadcast.global.Data_Parser_Manager_New_Hypnogram"));

        // The restore offer runs on every creation, after the sync calls have started.
        restorePackets();

        // The extra is read only at creation; an alarm activity is opened only when the alarm
        // manager reports alarming and has a current alarm whose id can be passed.
        if (getIntent().getBooleanExtra(NOTIFICATION_OPEN_APP, false))
        {
            if (ESAlarmManager.getInstance().getAlarmingState() && ESAlarmManager.getInstance().getCurrentAlarm() != null)
            {
                Intent openAlarmIntent = new Intent(this, AlarmActivity.class);
                openAlarmIntent.putExtra("com.obnomex.icon.AlarmActivity.ALARM_ID", ESAlarmManager.getInstance().getCurrentAlarm().getId());
                openAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(openAlarmIntent);
            }

        }
    }

    /**
     * Shows the progress dialog, requests summaries since the given second, and on each outcome
     * hides the dialog and marks the drawer as having a hypnogram when a summary exists locally.
     */
    private void getAllSummaries(long requestTimestampFrom)
    {

        // The end of the window is taken before the request, in seconds. On success or empty
        // content it becomes the next start, so a summary written during the request is covered by
        // the following request.
        final long requestTimestampTo = System.currentTimeMillis() / 1000;
        AppDialogManager.getInstance(this).showAppDialog();
        NetworkAPIManager.getInstance().loadAllSummariesFrom(UserManager.getUser().getEmail(), requestTimestampFrom, new HistoryManager.UserSummaryListener()
        {

            @Override
            public void onUserSummaryReceived(List<SleepSummaryComplete> summaries)
            {

                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
                // Only this callback and onContentEmpty store the new timestamp; on network or
                // server errors the stored value stays, so the same window is asked for again next
                // time.
                SharedPreferencesManager.getInstance().putLong("Globals.Keys.Cynerel.kLastRequestedSummaryTimestamp", requestTimestampTo);

                // In this callback only a summary before now decides haveHypno; the error and
                // empty callbacks below also accept one after now.
                HistoryManager.getInstance().getNextSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                SleepSummaryComplete prevSummary = HistoryManager.getInstance().getPrevSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                if (prevSummary != null)
                {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "onUserSummaryReceived from getAllSummaries");
                    mNavigationDrawerFragment.haveHypno(true);
                }
            }

            @Override
            public void onNetworkError(VolleyError volleyError)
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();

                // Even when the server can't be reached, locally stored summaries on either side
                // of now are enough to enable the summary entry.
                SleepSummaryComplete nextSummary = HistoryManager.getInstance().getNextSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                SleepSummaryComplete prevSummary = HistoryManager.getInstance().getPrevSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                if (nextSummary != null || prevSummary != null)
                {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "onNetworkError from getAllSummaries");
                    mNavigationDrawerFragment.haveHypno(true);

                }
            }

            @Override
            public void onServerError(int serrCode)
            {

                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();

                SleepSummaryComplete nextSummary = HistoryManager.getInstance().getNextSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                SleepSummaryComplete prevSummary = HistoryManager.getInstance().getPrevSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                if (nextSummary != null || prevSummary != null)
                {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "onServerError from getAllSummaries");
                    mNavigationDrawerFragment.haveHypno(true);

                }
            }

            @Override
            public void onContentEmpty()
            {

                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
                // An empty answer still advances the stored timestamp, because nothing new exists
                // up to requestTimestampTo.
                SharedPreferencesManager.getInstance().putLong("Globals.Keys.Cynerel.kLastRequestedSummaryTimestamp", requestTimestampTo);

                SleepSummaryComplete nextSummary = HistoryManager.getInstance().getNextSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                SleepSummaryComplete prevSummary = HistoryManager.getInstance().getPrevSummaryFrom((System.currentTimeMillis() / 1000), UserManager.getUser().getEmail());
                if (nextSummary != null || prevSummary != null)
                {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "onServerError from getAllSummaries");
                    mNavigationDrawerFragment.haveHypno(true);

                }
            }

            @Override
            public void onFutureDate()
            {
            }
        });
    }

    /**
     * Asks the server for diaries since the given second; every listener callback is empty, so
     * this activity takes no action on the outcome.
     */
    private void getAllDiaries(long requestTimestampFrom)
    {
        NetworkAPIManager.getInstance().loadAllDiariesFrom(UserManager.getUser().getEmail(), requestTimestampFrom, new HistoryManager.UserDiaryListener()
        {
            @Override
            public void onUserDiaryReceived(List<Diary> diaries)
            {
            }

            @Override
            public void onNetworkError(VolleyError volleyError)
            {
            }
            @Override
            public void onServerError(int serrCode)
            {
            }

            @Override
            public void onContentEmpty()
            {
            }

            @Override
            public void onFutureDate()
            {

            }
        });
    }

    /**
     * Asks for external-storage write permission with request code 12 whenever it is not yet
     * granted. Both rationale branches make the same request, and this activity has no
     * permission-result handler.
     */
    private void checkPermissions()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);

            } else
            {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
            }
        }
    }

    /**
     * Asks the network manager how much unsent real-time data is pending and, if any, lets the
     * user send it now with a progress dialog or delete it.
     */
    private void restorePackets()
    {
        // The returned number is cast to int before the positive check; zero or less means nothing
        // to restore and no dialog is shown.
        int restorePacketSize = (int) NetworkAPIManager.getInstance().shouldRestoreRealTimeData();
        LoggerManager.getInstance().writeDebugDataToLog("restorePackets", "Checking for unset packets");
        if (restorePacketSize > 0)
        {
            LoggerManager.getInstance().writeDebugDataToLog("restorePackets", "Found " + restorePacketSize + "packets");
            AlertDialog.Builder restorePacketsAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
            // The figure in the message is the pending size times 0.000001, truncated to an int:
            // 2,500,000 becomes 2, and anything under 1,000,000 shows 0.
            restorePacketsAlert.setTitle(getString(R.string.restore_alert_title))
                    .setMessage(String.format(getString(R.string.restore_packets_alert_message), (int) (restorePacketSize * 0.000001)))
                    .setPositiveButton(getString(R.string.restore_packets_alert_send_now_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            LoggerManager.getInstance().writeDebugDataToLog("restoreData", "Start");
                            // The restore starts before the progress dialog is built; the dialog's
                            // progress and dismissal then come from mRestorePacketsReceiver
                            // broadcasts, which arrive only while resumed.
                            NetworkAPIManager.getInstance().restoreRealTimeData();

                            restoreProgressDialog = new ProgressDialog(MainNavigationDrawerActivity.this, R.style.AlertTheme);
                            restoreProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            restoreProgressDialog.setProgress(0);
                            restoreProgressDialog.setMax(100);
                            restoreProgressDialog.setTitle("Uploading data...");
                            restoreProgressDialog.setMessage("Do not turn off the app");
                            restoreProgressDialog.setCancelable(false);
                            restoreProgressDialog.show();
                        }
                    })
                    .setNegativeButton(getString(R.string.restore_packets_alert_delete_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            LoggerManager.getInstance().writeDebugDataToLog("restoreData", "Deleted");
                            // Deleting discards the pending data, so the next launch's check finds
                            // nothing unless new data accumulates.
                            NetworkAPIManager.getInstance().deleteUnsentRealTimeData();
                        }
                    })
                    .show();
        }
    }

    /**
     * Registers every pause-scoped receiver, catches up on events missed while paused (a ringing
     * alarm, a pending hypnogram, a connectivity change), then asks BLE to reconnect to the last
     * device.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        LoggerManager.getInstance().writeDebugDataToLog(TAG, "onResume");


        LocalBroadcastManager.getInstance(this).registerReceiver(mUserLoggedInFromOtherDeviceReceiver, new IntentFilter("com.cynerel.NetworkAPIManager.AccountInUse"));

        // Set before the pending-hypnogram check so receivers firing from here on treat the
        // activity as resumed.
        isActivated = true;
        if (ESAlarmManager.getInstance().isAlarming())
        {
            Intent intent = new Intent(this, AlarmActivity.class);
            startActivity(intent);
        }

        // Consumes a hypnogram that arrived while paused; clearing the flag before selectItem
        // differs from the receiver, which clears it afterwards.
        if (isGetHypno)
        {
            isGetHypno = false;
            mNavigationDrawerFragment.selectItem(1);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkReceiver, new IntentFilter("com.obnomex.icon.NetworkConnectivityReceiver.CONNECTIVITY_CHANGE_RECEIVER"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRealTimeReceiver, new IntentFilter("com.cynerel.NetworkAPIManager.InvalidSensor"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRecommendedGoToSleepReceiver, new IntentFilter("com.cynerel.sdk.ESAlarmManager.RECOMMENDED_GO_TO_SLEEP_ACTION"));

        // The same receiver is registered under two filters;
        // LocalBroadcastManager.unregisterReceiver in onPause removes both registrations at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRestorePacketsReceiver, new IntentFilter("com.cynerel.NetworkAPIManager.RESTORE_PACKETS_PROGRESS"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRestorePacketsReceiver, new IntentFilter("com.cynerel.NetworkAPIManager.RESTORE_PACKETS_COMPLETE"));

        // A context registration, not a local one; its unregister in onPause must stay paired with
        // this, since Context.unregisterReceiver throws IllegalArgumentException for a receiver
        // that isn't registered.
        registerReceiver(mCheckBluetoothConnectionReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        LocalBroadcastManager.getInstance(this).registerReceiver(mDemoFileFinishedReceiver, new IntentFilter("com.cynerel.DEMO_MANAGER.BroadcastDemoComplete"));

        // One filter carries both sensor actions so a single receiver can show the alert on
        // disconnect and hide it on connect.
        IntentFilter sensorIntentFilter = new IntentFilter();
        sensorIntentFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor");
        sensorIntentFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor");

        LocalBroadcastManager.getInstance(this).registerReceiver(mSensorDisconnected, sensorIntentFilter);

        // mNetworkReceiver is off while paused, so the stored state may be stale; the current
        // state is compared here and the alert is shown only if the stored state was connected and
        // now it isn't.
        boolean currentInternetStatus = NetworkConnectivityReceiver.isConnectingToInternet(this);

        if (currentInternetStatus != isConnectedToInternet)
        {
            isConnectedToInternet = currentInternetStatus;
            if(!isConnectedToInternet)
            {
                showConnectivityAlert();
            }
        }


        BLEManager.getInstance().autoConnectToLastDevice();
    }




    /**
     * Unregisters exactly the receivers registered in onResume; adding a receiver to one method
     * without the other would leak it or throw on unregister.
     */
    @Override
    protected void onPause()
    {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "onPause");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRealTimeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRecommendedGoToSleepReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestorePacketsReceiver);
        unregisterReceiver(mCheckBluetoothConnectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDemoFileFinishedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSensorDisconnected);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserLoggedInFromOtherDeviceReceiver);

        // Cleared after unregistering, so during the pause only mNewHypnoReceiver can still run,
        // and it defers through isGetHypno.
        isActivated = false;

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The one receiver registered in onCreate is released here, matching its longer lifetime.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewHypnoReceiver);
        super.onDestroy();
    }

    /**
     * On the before-sleep screen back asks whether to exit; on any other screen it selects drawer
     * position 0 instead of leaving.
     */
    @Override
    public void onBackPressed()
    {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        // The fragment is looked up in the shared container, so this check follows whatever the
        // drawer or item clicks last put there.
        if (currentFragment instanceof GoodNightFragment)
        {
            AlertDialog.Builder exitAlertDialog = new AlertDialog.Builder(this,R.style.AlertTheme);
            exitAlertDialog.setTitle(getString(R.string.exit_alert_dialog_message))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Set before stopping the BLE service so the disconnect broadcast this
                            // causes doesn't show the sensor alert.
                            isLogout = true;
                            BLEManager.getInstance().stopService();
                            logoutRequest();
                        }
                    }).setNegativeButton(getString(R.string.no), null)
                    .show();

        } else
        {
            mNavigationDrawerFragment.selectItem(0);
        }
    }

    /**
     * Logs out on the server and finishes the activity on success, server failure or network
     * failure alike; unlike logoutLogic it keeps stored credentials and flags.
     */
    private void logoutRequest()
    {
        NetworkAPIManager.getInstance().logout(new NetworkAPIManager.ResponseHandlerListener()
        {
            @Override
            public void onSuccess(CloudResponse response)
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
                finish();
            }

            @Override
            public void onServerFailure(CloudResponse resCode)
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
                finish();
            }

            @Override
            public void onVolleyFailure(VolleyError error)
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
                finish();
            }

            @Override
            public void onStart()
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).showAppDialog(getString(R.string.progress_hud_loading));
            }
        });
    }

    /**
     * Positions 0 to 4 each replace the container with their fragment only when it isn't showing
     * already; 6 to 10 start a logout confirmation, installation or external links; any other
     * position only reaches the title update.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position)
    {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);

        switch (position)
        {
            case 0:
                // Only the before-sleep fragment is added to the back stack, under the name
                // "BeforeSleep".
                if (!(currentFragment instanceof GoodNightFragment))
                {
                    fragmentManager.beginTransaction().replace(R.id.container, new GoodNightFragment())
                            .addToBackStack("BeforeSleep").commit();
                }

                break;

            case 1:
                // A new summary fragment is forced even when one is showing if a hypnogram is
                // pending, so it loads the fresh data.
                if (!(currentFragment instanceof SleepSummaryFragment) || isGetHypno)
                {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container, new SleepSummaryFragment())
                            .commit();

                }

                break;

            case 2:
                if (!(currentFragment instanceof GraphViewFragmentNew))
                {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container,
                                    new GraphViewFragmentNew()).commit();
                }

                break;

            case 3:
                if (!(currentFragment instanceof CalendarFragment))
                {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, new CalendarFragment()).commit();

                }

                break;

            case 4:
                if (!(currentFragment instanceof SettingsFragment))
                {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, new SettingsFragment()).commit();
                }

                break;

            // The drawer entry goes through a confirmation dialog before logoutLogic runs.
            case 6:
                logOut();

                break;
            case 7:
                startActivity(new Intent(this, InstallationActivity.class));
                break;

            // Unlike the terms and privacy entries, opening the FAQ link has no
            // ActivityNotFoundException handler.
            case 8:

                final String FAQ_URL = getString(R.string.faq_url);
                Intent faqIntennt = new Intent(Intent.ACTION_VIEW);
                faqIntennt.setData(Uri.parse(FAQ_URL));
                startActivity(faqIntennt);
                break;
            // A missing browser is caught and printed instead of crashing the activity.
            case 9:
                try
                {
                    Intent termsOfUseIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.terms_of_use_link)));
                    startActivity(termsOfUseIntent);
                } catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }

                break;
            case 10:
                try
                {
                    Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.privacy_policy_link)));
                    startActivity(privacyPolicyIntent);
                } catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }

                break;

        }

        // Drawer positions are zero-based while section numbers start at 1: position 2 becomes
        // section 3, the graph view title. Positions 5 and above map to no section, so the title
        // stays unchanged.
        onSectionAttached(position + 1);
    }

    /**
     * Asks for confirmation and runs logoutLogic only on the positive button; cancel leaves
     * everything as it was.
     */
    private void logOut()
    {
        AlertDialog.Builder logoutAlert = new AlertDialog.Builder(this,R.style.AlertTheme);
        logoutAlert.setTitle(getString(R.string.logout_alert_title))
                .setMessage(getString(R.string.logout_alert_message))
                .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        logoutLogic();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();

    }

    /**
     * Logs out on the server. Only on success does it wipe local login state, forget the sensor,
     * stop the offline alarm and return to WelcomeActivity; on failure the dialog is hidden and
     * the user stays logged in.
     */
    private void logoutLogic()
    {
        NetworkAPIManager.getInstance().logout(new NetworkAPIManager.ResponseHandlerListener()
        {
            @Override
            public void onSuccess(CloudResponse response)
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
                //nullify user password
                User user = UserManager.getUser();
                // The user is saved without a password through UserManager; the result of that
                // update is not waited for or checked before the rest of the cleanup.
                user.setPassword(null);
                UserManager.updateUser(user, new NetworkAPIManager.ResponseHandlerListener()
                {
                    @Override
                    public void onSuccess(CloudResponse response)
                    {

                    }

                    @Override
                    public void onServerFailure(CloudResponse resCode)
                    {

                    }

                    @Override
                    public void onVolleyFailure(VolleyError error)
                    {

                    }

                    @Override
                    public void onStart()
                    {

                    }
                });

                // Removing the stored password means performLogin would find an empty string after
                // this logout.
                SharedPreferencesManager.getInstance().deleteKey("Globals.Keys.CyneRel.kCurrentUserPassword");
                SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoModeStateKey", false);
                SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", false);
                // Resetting the installation and terms flags makes the next session go through
                // those screens again, as checked in onCreate and onActivityResult.
                SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kInstallationShown", false);
                SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kTermsOfUsed", false);
                // With the key deleted, the next launch reads -1 and requests summaries from 0
                // again.
                SharedPreferencesManager.getInstance().deleteKey("Globals.Keys.Cynerel.kLastRequestedSummaryTimestamp");
                SharedPreferencesManager.getInstance().deleteKey("Globals.SharedPref.DiaryReminder");

                // The sensor is forgotten only after the server confirmed logout, so a failed
                // logout keeps the paired sensor.
                BLEManager.getInstance().forgetCurrentSensor();

                ESAlarmManager.getInstance().stopOfflineAlarm();

                // Finishing after starting WelcomeActivity removes this activity from the back
                // stack, so back from the welcome screen doesn't return here.
                Intent loginIntent = new Intent(MainNavigationDrawerActivity.this, WelcomeActivity.class);
                startActivity(loginIntent);
                finish();
            }

            // Server and network failures only hide the progress dialog; no local state is
            // cleared.
            @Override
            public void onServerFailure(CloudResponse resCode)
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
            }

            @Override
            public void onVolleyFailure(VolleyError error)
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).hideAppDialog();
            }


            @Override
            public void onStart()
            {
                AppDialogManager.getInstance(MainNavigationDrawerActivity.this).showAppDialog(getString(R.string.progress_hud_loading));
            }
        });
    }

    /**
     * Maps section numbers 1 to 5 to their titles; any other number keeps the previous mTitle,
     * which setTitle then applies again.
     */
    public void onSectionAttached(int number)
    {
        switch (number)
        {
            case 1:
                mTitle = getString(R.string.before_sleep_title);
                break;
            case 2:
                mTitle = getString(R.string.sleep_summery_title);
                break;
            case 3:
                mTitle = getString(R.string.graph_view_title);
                break;
            case 4:
                mTitle = getString(R.string.calendar);
                break;
            case 5:
                mTitle = getString(R.string.settings_title);
                break;

        }
        setTitle(mTitle);
    }

    /**
     * Wraps the base context with Calligraphy so the custom fonts it manages apply to this
     * activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /*
     * Fragments events. 
	 */

    /**
     * Occurs when the user clicks on a specific summary date item.
     *
     * @param selectedDayTimestamp The selected day timestamp
     * @param isDayTimestamp       True if the selected timestamp is a day timestamp, false - other.
     */
    @Override
    public void onSleepStatisticsItemClick(long selectedDayTimestamp, boolean isDayTimestamp)
    {
        // Opens the summary for the chosen day directly, bypassing the drawer, then sets the title
        // and drawer indicator; 2 is the section number the summary entry gets from position 1 +
        // 1.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, SleepSummaryFragment.newInstance(selectedDayTimestamp, isDayTimestamp)).commit();
        onSectionAttached(2);
        mNavigationDrawerFragment.setItemIndicator(2);
    }

    @Override
    public void onGraphicalViewItemClick(long selectedDayTimestamp, boolean isDayTimestamp)
    {
        // Same pattern for the graph view, section 3; this replacement isn't put on the back
        // stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, GraphViewFragmentNew.newInstance(selectedDayTimestamp, isDayTimestamp)).commit();
        onSectionAttached(3);
        mNavigationDrawerFragment.setItemIndicator(3);
    }

    @Override
    public void onCalendarItemClick(long selectedDayTimestamp)
    {
        // Same pattern for the calendar, section 4, opened at the chosen day.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, CalendarFragment.newInstance(selectedDayTimestamp)).commit();
        onSectionAttached(4);
        mNavigationDrawerFragment.setItemIndicator(4);
    }

    /**
     * Handles the installation, Bluetooth-enable and 1111 request codes; any other code is passed
     * to the superclass only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The installation results are tested in order, so the first branch whose constant matches
        // resultCode is the only one run.
        if (requestCode == INSTALLATION_REQUEST_KEY)
        {
            if (resultCode == InstallationActivity.FINISH_INSTALLATION_KEY)
            {
                // early sense device is successful installed

            } else if (resultCode == InstallationActivity.CANCELLED_INSTALLATION_KEY)
            {

                // A cancelled installation leads to sensor selection, unless that screen was
                // already marked as shown.
                if (!SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kSensorSelectionShown", false))
                {
                    startActivity(new Intent(this, SelectSensorActivity.class));
                }

            } else if (resultCode == 5)
            {
                // A result code of 5 from installation logs the user out through the full
                // logoutLogic path.
                logoutLogic();
            } else if (resultCode == RESULT_OK)
            {
                // A plain RESULT_OK reopens installation while its shown flag is still false, so
                // it keeps coming back until that flag is set.
                if (!SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kInstallationShown", false))
                {
                    startActivityForResult(new Intent(this, InstallationActivity.class), INSTALLATION_REQUEST_KEY);
                }
            }

        } else if (requestCode == BLUETOOTH_TURN_ON_REQUEST_KEY)
        {

            // A sensor scan starts only if the user accepted turning Bluetooth on; refusing leaves
            // BLE idle until a later state change or resume.
            if (resultCode == RESULT_OK)
            {
                BLEManager.getInstance().startScanForSensors();
            }
        } else if (requestCode == 1111)
        {
            // For request code 1111 only a result of 5 is acted on, and it logs out the same way
            // as from installation.
            if (resultCode == 5)
            {
                logoutLogic();
            }
        }
    }

    /**
     * Each call builds a new dialog; continuing opens the system location settings, and "not now"
     * just closes it.
     */
    private void showLocationAlert()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertTheme);
        alertDialog
                .setTitle(getString(R.string.location_disable_alert_title))
                .setMessage(getString(R.string.location_disable_alert_message))
                .setPositiveButton(R.string.continue_alert, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(viewIntent);
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .show();


    }

    /**
     * Keeps one connectivity dialog for the activity's lifetime: it is created and shown on the
     * first call, and later calls show it again only if it isn't visible.
     */
    private void showConnectivityAlert()
    {
        if (alertDialog == null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertTheme);
            alertDialogBuilder
                    .setTitle(getString(R.string.network_connection_alert_title))
                    .setMessage(getString(R.string.network_connection_alert_message))
                    .setPositiveButton(R.string.close, null);
            alertDialog = alertDialogBuilder.show();
        }

        // After the first creation the dialog is already visible, so this re-show only runs on
        // later calls once it has been closed.
        if (alertDialog != null && !alertDialog.isShowing())
        {
            alertDialog.show();
        }
    }

    /**
     * Builds from the shared builder, so the title, message and button are set again on each call
     * before showing.
     */
    private void showBluetoothErrorAlert()
    {
        bluetoothAlertDialogBuilder
                .setTitle(getString(R.string.bluetooth_disconnected))
                .setMessage(getString(R.string.bluetooth_connection_alert_message))
                .setPositiveButton(R.string.close, null);

        // Each call shows a new dialog and replaces the stored reference, so the STATE_ON branch
        // dismisses the one shown last.
        bluetoothConnectionDialog = bluetoothAlertDialogBuilder.show();
    }
}
