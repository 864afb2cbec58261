/*
 * Shows the app's settings screen. It restores switch states and the demo file label from
 * SharedPreferencesManager, then attaches listeners that write each change back under fixed keys.
 * A group of developer controls becomes visible only after a long press on the version text and
 * entry of a matching code in a dialog built by openAlertWithEditText. The developer server and
 * custom version switches use that same dialog: its positive callback stores the entered text, and
 * its negative callback turns the switch back off. Log export zips the logs off the main thread
 * and hands the file to a share chooser, while the demo file picker reports back through
 * onActivityResult.
 */
package com.obnomex.icon.viewcontrollers.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.managers.DBManager;
import com.obnomex.icon.viewcontrollers.settings.activities.ChooseFileActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.ProfileSettingsActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.SensorSettingsActivity;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.DemoManager;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsFragment extends Fragment {

    /**
     * Request code for ChooseFileActivity. onActivityResult only sees it because the select file
     * button starts the picker through this fragment's own startActivityForResult.
     */
    public static final int REQUEST_CODE_CHOOSE_DEMO_FILE = 123;

    //views
    private View profileItemLayout;
    private View sensorItemLayout;
    private TextView versionTextView;

    /**
     * Holds the developer controls. Only the version long-press flow sets it visible, and nothing
     * in this class hides it again.
     */
    private View devModeLayout;
    private SwitchCompat demoModeSwitch;
    private SwitchCompat fastDemoModeSwitch;
    private SwitchCompat developerModeSwitch;
    private SwitchCompat customVersionSwitch;
    private SwitchCompat debugTipsSwitch;
    private View selectFileButton;
    private TextView demoFileNameTextView;
    private Button exportButton;
    private Button exportsLogs;
    private SwitchCompat dirayReminderSwitch;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before initClickListeners. Stored values are then applied while no
        // listeners are attached, so restoring state does not write preferences back or start or
        // stop the demo.
        initView(view);
        initClickListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the demo file picker is handled, and a cancelled picker
        // leaves the label unchanged. setDemoFile rereads the stored path and does not read the
        // returned Intent.
        if (requestCode == REQUEST_CODE_CHOOSE_DEMO_FILE
                && resultCode == Activity.RESULT_OK) {
            setDemoFile();
        }
    }

    private void initView(View v) {
        profileItemLayout = v.findViewById(R.id.profile_item_layout);
        sensorItemLayout = v.findViewById(R.id.settings_item_layout);
        versionTextView = (TextView) v.findViewById(R.id.version_item_text_view);

        devModeLayout = v.findViewById(R.id.settings_dev_mode);
        demoModeSwitch = (SwitchCompat) v.findViewById(R.id.settings_demo_mode_switch);
        fastDemoModeSwitch = (SwitchCompat) v.findViewById(R.id.settings_fast_demo_mode_switch);
        developerModeSwitch = (SwitchCompat) v.findViewById(R.id.settings_developer_mode_switch);
        customVersionSwitch = (SwitchCompat) v.findViewById(R.id.settings_custom_ver_switch);
        debugTipsSwitch = (SwitchCompat) v.findViewById(R.id.settings_debug_tips_switch);
        selectFileButton = v.findViewById(R.id.settings_select_file);
        demoFileNameTextView = (TextView) v.findViewById(R.id.settings_demo_file_name);
        exportButton = (Button) v.findViewById(R.id.settings_export_data_button);
        exportsLogs = (Button) v.findViewById(R.id.settings_export_logs);
        dirayReminderSwitch = (SwitchCompat) v.findViewById(R.id.settings_diary_reminder_switch);
        // Defaults to off when the key has never been written.
        dirayReminderSwitch.setChecked(SharedPreferencesManager.getInstance()
                .getBoolean("Globals.SharedPref.DiaryReminder", false));

        // A version name of "2.3" shows as "Version IC2.3". When the lookup fails, only "Version
        // IC" is shown.
        versionTextView.setText(String.format("Version IC%s", getPackageInfo()));

        // Fills the demo file label before the switches are restored.
        setDemoFile();
        demoModeSwitch.setChecked(SharedPreferencesManager.getInstance().getBoolean("Global.Keys.CyneRel.DemoModeStateKey", false));
        fastDemoModeSwitch.setChecked(SharedPreferencesManager.getInstance().getBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", false));

    }

    /**
     * Reads versionName of the app's own package. It returns an empty string when the lookup
     * throws, so the caller formats an empty string instead of dereferencing a null PackageInfo.
     */
    private String getPackageInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo != null ? pInfo.versionName : "";
    }

    /**
     * Shows only the last path segment of the stored demo path, so a stored path ending in
     * "/demo/run1.csv" displays "run1.csv". Whenever the stored path names no existing file, the
     * label reads "none".
     */
    private void setDemoFile() {
        File demoFile = new File(SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDemoFilePath", ""));
        demoFileNameTextView.setText(demoFile.exists() ? demoFile.getName() : "none");
    }


    private void initClickListeners() {

        // Each toggle is written straight to preferences with no confirmation step.
        dirayReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesManager.getInstance().putBoolean("Globals.SharedPref.DiaryReminder", isChecked);
            }
        });

        exportsLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zipping runs in doInBackground on a worker thread. onPreExecute and
                // onPostExecute run on the main thread, so the progress dialog is shown and hidden
                // there.
                new AsyncTask<Void, Void, File>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        AppDialogManager.getInstance(getActivity()).showAppDialog();
                    }

                    @Override
                    protected File doInBackground(Void... params) {
                        return LoggerManager.getInstance().getZippedLogs();

                    }

                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        AppDialogManager.getInstance(getActivity()).hideAppDialog();

                        // A null result from getZippedLogs counts as nothing to send, so it only
                        // raises a toast and no chooser opens.
                        if (file != null) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The wildcard type lets any app that accepts a stream appear in the
                            // chooser.
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            // The subject joins Utilities.getVersion() and today's date in
                            // day-month-year order, using Locale.US so the digits stay ASCII
                            // whatever the device locale.
                            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.US,
                                    "Logs-iFit-Android-%s_%s", Utilities.getVersion(),
                                    new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date())));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            // Prefills the recipient with the current user's email, so
                            // UserManager.getUser() must return a user at this point.
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UserManager.getUser().getEmail()});
                            startActivity(Intent.createChooser(intent, "Send logs"));

                        } else {
                            Toast.makeText(getActivity(), "No data to send", Toast.LENGTH_LONG).show();
                        }
                    }

                }.execute();
            }
        });


        profileItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile and sensor settings are both started through the host activity with
                // request code 1111. Their results therefore go to the activity's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), ProfileSettingsActivity.class),
                        1111);
            }
        });

        sensorItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), SensorSettingsActivity.class),
                        1111);
            }
        });

        versionTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens the code dialog with a numeric, password-style field. Returning true
                // consumes the long press so no click follows it.
                openAlertWithEditText(getString(R.string.settings_dev_vode_title),
                        getString(R.string.settings_dev_code_message),
                        "", getString(R.string.cancel),
                        getString(R.string.verify),
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                        new OnAlertViewActionsListener() {
                            @Override
                            public void onPositiveClick(String text) {
                                // Only an exact match reveals the developer controls. Any other
                                // entry, including an empty one, does nothing and shows no
                                // message.
                                if (text.equals("18112004")) {
                                    devModeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                return true;
            }
        });


        demoModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Starting needs two things: the stored flag must still be false, so a check event
                // while the demo is already stored as running is ignored, and a sensor must have
                // been selected before.
                if (!SharedPreferencesManager.getInstance().getBoolean("Global.Keys.CyneRel.DemoModeStateKey", false) &&
                        isChecked) {
                    if (BLEManager.getInstance().getLastSelectedSensorMac() != null) {
                        SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoModeStateKey", true);
                        DemoManager.getInstance(getActivity()).startDemo();
                    } else {
                        // Unchecking here re-enters this listener with isChecked false, which
                        // takes the branch below and stores false and calls stopDemo.
                        demoModeSwitch.setChecked(false);
                        new AlertDialog.Builder(getContext(), R.style.AlertTheme)
                                .setTitle("No Sensor Selected")
                                .setMessage("Demo cannot be run before first connecting to a sensor")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                } else if (!isChecked) {
                    // Every uncheck, whether by the user or by code, stores false and stops the
                    // demo.
                    SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoModeStateKey", false);
                    DemoManager.getInstance(getActivity()).stopDemo();
                }
            }
        });

        fastDemoModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches simply store the new checked state.
                if (isChecked) {
                    SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", true);
                } else {
                    SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", false);

                }
            }
        });


        developerModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off clears both the flag and the server string. Turning it on
                // opens the dialog only while the stored flag is false, and the field is prefilled
                // with the stored cloud server URL so it can be edited.
                if (!isChecked) {
                    SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.CyneRel.kDefDevMode", false);
                    SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kDefDevModeServer", "");
                } else if (!SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevMode", false)) {
                    openAlertWithEditText(getString(R.string.settings_dev_server_title),
                            getString(R.string.settings_dev_server_message),
                            SharedPreferencesManager.getInstance().getString("Global.Keys.CyneRel.CloudServerUrl", ""),
                            getString(R.string.cancel),
                            getString(R.string.verify),
                            InputType.TYPE_CLASS_TEXT,
                            new OnAlertViewActionsListener() {
                                @Override
                                public void onPositiveClick(String text) {
                                    // The entered text is stored without checks, so an empty entry
                                    // still sets the flag to true.
                                    SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.CyneRel.kDefDevMode", true);
                                    SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kDefDevModeServer", text);
                                }

                                @Override
                                public void onNegativeClick() {
                                    // Cancel unchecks the switch, which re-enters this listener
                                    // with false and clears both keys.
                                    developerModeSwitch.setChecked(false);
                                }
                            });
                }
            }
        });

        customVersionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Follows the same pattern as the developer mode switch, except that the text
                // field starts empty.
                if (!isChecked) {
                    SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.CyneRel.kDefDevVersionMode", false);
                    SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kDefDevVersionModeText", "");
                } else if (!SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevVersionMode", false)) {
                    openAlertWithEditText(getString(R.string.settings_dev_version_title),
                            getString(R.string.settings_dev_version_message),
                            "",
                            getString(R.string.cancel),
                            getString(R.string.verify),
                            InputType.TYPE_CLASS_TEXT,
                            new OnAlertViewActionsListener() {
                                @Override
                                public void onPositiveClick(String text) {
                                    SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.CyneRel.kDefDevVersionMode", true);
                                    SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kDefDevVersionModeText", text);
                                }

                                @Override
                                public void onNegativeClick() {
                                    customVersionSwitch.setChecked(false);
                                }
                            });
                }
            }
        });


        debugTipsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the debug tips flag directly on every toggle.
                SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.CyneRel.kDebugTips", isChecked);
            }
        });

        selectFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment so that the result comes back to this fragment's
                // onActivityResult with the matching request code.
                startActivityForResult(new Intent(getActivity(), ChooseFileActivity.class), REQUEST_CODE_CHOOSE_DEMO_FILE);
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup name is the current local time in year-month-day-hour:minute form
                // followed by "-Cynerel-Backup". It is passed to ExportDataBase as is.
                String filePath = String.format("%s-Cynerel-Backup",
                        new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.US).format(new Date()));
                Toast.makeText(getActivity(), "Export Data Successfully", Toast.LENGTH_LONG).show();
                DBManager.getInstance().ExportDataBase(filePath);
            }
        });
    }


    /**
     * Builds an alert holding a single EditText with the given input type, prefilled with
     * editTextString. Because setCancelable is false, back presses and outside touches do not
     * close it, so it is closed through one of its two buttons, each of which calls the matching
     * listener method.
     */
    private void openAlertWithEditText(@NonNull String title, @NonNull String message, @NonNull String editTextString,
                                       @NonNull String negativeText, @NonNull String positiveText, int inputType,
                                       @NonNull final OnAlertViewActionsListener alertViewActionsListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        // The input method manager is captured so that either button can hide the keyboard. The
        // listener callback runs first, and the keyboard is hidden after it returns.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText editText = new EditText(getActivity());
        editText.requestFocus();
        editText.setInputType(inputType);
        editText.setText(editTextString);
        builder.setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertViewActionsListener.onNegativeClick();
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is clicked, so it reflects whatever the
                        // user typed over the prefilled value.
                        String text = editText.getText().toString();
                        alertViewActionsListener.onPositiveClick(text);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                })
                .setView(editText)
                .show();
    }


    /**
     * Callback contract for openAlertWithEditText. onPositiveClick receives the raw entered text,
     * while onNegativeClick carries no data and is used to revert a switch.
     */
    private interface OnAlertViewActionsListener {
        void onPositiveClick(String text);

        void onNegativeClick();
    }
}
