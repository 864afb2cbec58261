/*
 * Shows the signed-in user's profile for editing and sends the edits to the server through
 * UserManager. setUserData loads the user's values into the views and into pending fields. The
 * picker dialogs change only those pending fields and their labels. saveChanges copies them back
 * onto the user object before calling UserManager.updateUser. Height and weight are kept as value
 * × 1000 in both metric and standard form, and unitsType picks which pair is shown; leaving by
 * back navigation first runs checkIfProfileChanged and offers to save, and while resumed an
 * account-in-use broadcast closes the screen.
 */
package com.obnomex.icon.viewcontrollers.settings.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.utils.TimeUtils;
import com.obnomex.icon.utils.UnitsConverter;
import com.obnomex.icon.widgets.dialogs.CalendarPickerDialog;
import com.obnomex.icon.widgets.dialogs.HeightPickerDialog;
import com.obnomex.icon.widgets.dialogs.NumberPickerDialog;
import com.obnomex.icon.widgets.dialogs.StringPickerDialog;
import com.obnomex.icon.widgets.dialogs.WeightPickerDialog;
import com.sdk.datamodel.User;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.UserManager;
import com.sdk.managers.volley.CloudResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfileSettingsActivity extends AppCompatActivity {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private TextView genderTextView;
    private TextView birthOfYearTextView;
    private TextView heightTextView;
    private TextView weightTextView;
    private TextView unitsTextView;
    private TextView peopleInBedTextView;
    private EditText emailEditText;
    private SwitchCompat hourStyleSwitch;

    private View gender;
    private View units;
    private View weight;
    private View height;
    private View birthOfYear;
    private View changePasswordText;
    private View changePasswordField;
    private View peopleInBedLayout;

    /**
     * Pending 24-hour choice: read from custom key 65 on load, changed by the switch, written back
     * to that key on save.
     */
    private boolean is24HourFormat;
    private String currentGender;
    /**
     * Name baselines taken from the stored name and refreshed on save; checkIfProfileChanged
     * compares the edit texts against them.
     */
    private String firstName = "";
    private String lastName = "";
    private String currentBirthOfYear;
    /**
     * True means standard units (feet and inches, pounds), false means metric; it chooses which
     * pending height and weight pair the labels and pickers use.
     */
    private boolean unitsType;
    private User currentUser;
    /**
     * Written only by the birthday picker and used at once to set birthdayDate.
     */
    private int selectedMonth;
    private int selectedYear;
    private int selectedDay;
    /**
     * Pending people-in-bed count; it can hold the stored raw value while the label shows only 1
     * or 2.
     */
    private int currentPeopleInBed;
    /**
     * Null until the user has a stored birth date or picks one; saveChanges writes the birth date
     * only when it is set.
     */
    private Calendar birthdayDate;
    /**
     * Pending height as inches × 1000 here and centimetres × 1000 in currentHeight; pickers update
     * both together, so switching units only redraws labels.
     */
    private Integer currentHeightInInches;
    private Integer currentHeight;
    /**
     * Pending weight as kilograms × 1000 and pounds × 1000, kept in step the same way as the
     * height pair.
     */
    private Integer currentWeight;
    private Integer currentWeightInLbs;

    /**
     * Listens for the account-in-use action that onResume registers.
     */
    private BroadcastReceiver mUserLoggedInFromOtherDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeOtherUserLoggedIn();
        }
    };

    private void closeOtherUserLoggedIn() {
        // Returns result code 5 to the caller and closes without saving pending edits.
        setResult(5);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        // The user must be loaded before setUserData reads it, and initView must run before the
        // listener and data steps touch the views.
        currentUser = UserManager.getUser();
        initView();
        initClickListeners();
        // The switch listener is attached before setUserData calls setChecked, so a load that
        // changes the switch goes through the listener, which only writes back the value just
        // read.
        initSwitchCompacts();
        setUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so the broadcast has no
        // effect while another screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserLoggedInFromOtherDeviceReceiver,
                new IntentFilter("com.cynerel.NetworkAPIManager.AccountInUse"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserLoggedInFromOtherDeviceReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Saving needs both name fields filled; otherwise a dialog explains it and nothing is
        // written.
        if (item.getItemId() == R.id.action_save) {
            closeKeyboard();
            if (canSaveChanges()) {
                confirmProfileChanges();
            } else {
                showNotAbleToSaveDialog();
            }

        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation goes through onBackPressed so unsaved edits still prompt.
            closeKeyboard();
            onBackPressed();

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The positive button carries the "no" string and leaves without saving; the negative
        // button carries the "yes" string and saves before leaving.
        if (checkIfProfileChanged()) {
            AlertDialog.Builder smartSnoozeAlert = new AlertDialog.Builder(ProfileSettingsActivity.this,
                    R.style.AlertTheme);
            smartSnoozeAlert.setTitle(getString(R.string.profile_not_saved_alert_title))
                    .setMessage(getString(R.string.profile_not_saved_alert_message))
                    .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With an empty name the cannot-save dialog appears and the screen stays open.
                    if (canSaveChanges()) {
                        saveChanges();
                        finish();
                    } else {
                        showNotAbleToSaveDialog();
                    }

                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        firstNameEditText = (EditText) findViewById(R.id.settings_first_name);
        lastNameEditText = (EditText) findViewById(R.id.settings_last_name);
        genderTextView = (TextView) findViewById(R.id.settings_gender_text_view);
        birthOfYearTextView = (TextView) findViewById(R.id.settings_birthday);
        heightTextView = (TextView) findViewById(R.id.settings_height);
        weightTextView = (TextView) findViewById(R.id.settings_weight);
        unitsTextView = (TextView) findViewById(R.id.settings_units);
        hourStyleSwitch = (SwitchCompat) findViewById(R.id.settings_24_hours_switch);
        emailEditText = (EditText) findViewById(R.id.settings_email);
        birthOfYear = findViewById(R.id.settings_birthday_layout);
        height = findViewById(R.id.settings_height_layout);
        weight = findViewById(R.id.settings_weight_layout);
        units = findViewById(R.id.settings_units_layout);
        gender = findViewById(R.id.settings_gender_layout);
        peopleInBedTextView = (TextView) findViewById(R.id.settings_people_in_bad);
        peopleInBedLayout = findViewById(R.id.people_in_bad_layout);
        changePasswordText = findViewById(R.id.settings_password_text);
        changePasswordField = findViewById(R.id.settings_password);
    }

    private void setUserData() {
        // Stays empty when the user has no stored birth date.
        currentBirthOfYear = "";

        if (currentUser.getBirthdateUnixtime() != null) {
            // The seconds timestamp is read into a GMT-zero calendar and formatted in that same
            // zone, so the shown date does not shift with the device's time zone.
            birthdayDate = TimeUtils.getGmtZeroCalendar();
            birthdayDate.setTimeInMillis(currentUser.getBirthdateUnixtime() * 1000L);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            dateFormat.setTimeZone(birthdayDate.getTimeZone());
            currentBirthOfYear = dateFormat.format(birthdayDate.getTime());
        }

        // The stored name has the form "first_#_last"; a name without the separator becomes the
        // first name and the last name stays empty.
        firstName = currentUser.getName().split("_#_")[0];
        firstNameEditText.setText(firstName);

        if (currentUser.getName().split("_#_").length > 1) {
            lastName = currentUser.getName().split("_#_")[1];
            lastNameEditText.setText(lastName);
        }

        emailEditText.setText(currentUser.getEmail());
        birthOfYearTextView.setText(currentBirthOfYear);

        String peopleInBed;

        // Any count other than 1 is shown as "2", while currentPeopleInBed keeps the stored value.
        if (currentUser.getPeopleInBed() == 1) {
            peopleInBed = "1";
        } else {
            peopleInBed = "2";
        }

        currentPeopleInBed = currentUser.getPeopleInBed();

        peopleInBedTextView.setText(peopleInBed);
        unitsType = Utilities.getUnitsType();
        unitsTextView.setText(unitsType ? getString(R.string.standard) : getString(R.string.metric));
        // Height and weight are stored multiplied by 1000
        currentHeightInInches = (int) UnitsConverter.cmToInc(currentUser.getHeight() / 1000)
                * 1000;
        // The metric pending values start as the stored ones; the unit branches below rewrite both
        // forms to what can be displayed.
        currentHeight = currentUser.getHeight();
        currentWeight = currentUser.getWeight();
        currentWeightInLbs = (int) (UnitsConverter.kgToIbs(currentUser.getWeight() / 1000.0)
                * 1000.0);

        // In standard units the inch and pound values are recomputed and the pending metric values
        // replaced by their back-conversions.
        if (unitsType) {
            int inch;
            int cm = currentHeight / 1000;
            int actualCm;

            if (currentHeightInInches == null) {
                inch = (int) UnitsConverter.cmToInc(cm);
                currentHeightInInches = inch * 1000;
            } else {
                inch = currentHeightInInches / 1000;
            }

            actualCm = UnitsConverter.incToCm(inch);

            // Truncated inches are kept unless converting back lands more than 1 cm from the
            // stored value; then the rounded count is used. If cmToInc(180) returned 70.9 and
            // incToCm(70) gave 178, the 2 cm gap switches to Math.round, giving 71.
            if (cm != actualCm && (cm != actualCm + 1 && cm != actualCm - 1)) {
                inch = (int) Math.round(UnitsConverter.cmToInc(cm));
                actualCm = UnitsConverter.incToCm(inch);
            }

            // Zero inches means no height: the label shows the none text and both pending heights
            // become 0. Otherwise 70 inches gives 70 / 12 = 5 feet and 70 % 12 = 10 inches, shown
            // as 5'10''.
            if (inch != 0) {
                String stringFeet = String.format(Locale.US, "%d", inch / 12);
                String stringInch = String.format(Locale.US, "%d", inch % 12);

                heightTextView.setText(String.format("%s'%s''", stringFeet, stringInch));

                currentHeightInInches = inch * 1000;
                // Centimetres are replaced by the back-converted value so the metric form matches
                // the inches shown.
                currentHeight = actualCm * 1000;

            } else {
                heightTextView.setText(getString(R.string.none_text));

                currentHeight = 0;
                currentHeightInInches = 0;
            }

            Double kg = currentWeight / 1000.0;
            Double lbs;

            if (currentWeightInLbs == null) {
                lbs = UnitsConverter.kgToIbs(kg);
                currentWeightInLbs = (int) (lbs * 1000.0);
            } else {
                // The pending pound value is rounded to whole pounds, e.g. 165400 becomes 165.
                lbs = (double) Math.round(currentWeightInLbs / 1000.0);
            }

            double kgActual = UnitsConverter.lbToKg(lbs);

            if (kg != kgActual && (kg != kgActual + 1 || kg != kgActual - 1)) {
                lbs = (double) Math.round(UnitsConverter.kgToIbs(kg));
            }

            // Zero pounds means no weight; otherwise the label shows whole pounds and both pending
            // weights are rewritten from the converted figures.
            if (lbs != 0) {
                weightTextView.setText(String.format(Locale.US, "%d %s", lbs.intValue(), getString(R.string.lbs)));
                currentWeight = (int) (kgActual * 1000.0);
                currentWeightInLbs = (int) (lbs * 1000.0);
            } else {
                weightTextView.setText(getString(R.string.none_text));
                currentWeight = 0;
                currentWeightInLbs = 0;
            }

        } else {
            // Metric height is shown as whole centimetres, dropping any fraction of the × 1000
            // value.
            int cm = currentHeight / 1000;

            if (cm != 0) {
                heightTextView.setText(String.format("%s %s", String.valueOf(cm), getString(R.string.cm)));
                currentHeight = cm * 1000;
            } else {
                heightTextView.setText(getString(R.string.none_text));

                currentHeight = 0;
                currentHeightInInches = 0;
            }

            // Metric weight keeps its fraction in the label, e.g. 72500 is shown as 72.5 followed
            // by the kg string.
            double kg = (double) currentWeight / 1000.0;

            if (kg != 0) {
                weightTextView.setText(String.format("%s %s", String.valueOf(kg), getString(R.string.kg)));
                currentWeight = (int) (kg * 1000.0);
            } else {
                weightTextView.setText(getString(R.string.none_text));

                currentWeight = 0;
                currentWeightInLbs = 0;
            }
        }

        // Custom key 65 holds the 24-hour time format flag
        if (currentUser.getCustomKeys() != null && currentUser.getCustomKeys().get(65) != null) {
            // A missing custom-key map or key 65 defaults to the 24-hour format; any stored value
            // other than 1 means 12-hour.
            int _24_hour_time = (Integer) currentUser.getCustomKeys().get(Integer.valueOf(65));
            is24HourFormat = _24_hour_time == 1;
        } else {
            is24HourFormat = true;
        }

        // Gender 0 is male and any other value female; saveChanges later reads this label text
        // back.
        currentGender = currentUser.getGender() == 0 ? getString(R.string.male) : getString(R.string.female);
        genderTextView.setText(currentGender);
        hourStyleSwitch.setChecked(is24HourFormat);
    }

    private void initClickListeners() {
        units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnitsDialog();
            }
        });

        peopleInBedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeopleInBedDialog();
            }
        });

        birthOfYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayDialog();
            }
        });

        height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightDialog();
            }
        });

        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightDialog();
            }
        });

        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });

        // One shared listener makes both the password label and the password field open
        // ChangePasswordActivity.
        View.OnClickListener changePasswordClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileSettingsActivity.this, ChangePasswordActivity.class));
            }
        };

        changePasswordText.setOnClickListener(changePasswordClickListener);
        changePasswordField.setOnClickListener(changePasswordClickListener);
    }

    private void initSwitchCompacts() {
        hourStyleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the pending flag changes; it reaches the user on save.
                is24HourFormat = isChecked;
            }
        });
    }

    private void confirmProfileChanges() {
        // Saving runs first, and the dialog that follows does not wait for the server reply; the
        // connection check only chooses which message is shown, and either button closes the
        // screen.
        saveChanges();

        if (Utilities.checkConnectionType(this) != Utilities.ConnectionType.DISCONNECTED) {
            AlertDialog.Builder configurationSavedAlert = new AlertDialog.Builder(ProfileSettingsActivity.this,
                    R.style.AlertTheme);
            configurationSavedAlert.setTitle(getString(R.string.settings_configuration_saved_alert_title))
                    .setMessage(getString(R.string.settings_configuration_saved_alert_message))
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            AlertDialog.Builder noInternetAlert = new AlertDialog.Builder(ProfileSettingsActivity.this,
                    R.style.AlertTheme);
            noInternetAlert.setTitle(getString(R.string.alert_title_configuration_saved_no_internet))
                    .setMessage(getString(R.string.alert_body_configuration_saved_no_internet))
                    .setPositiveButton(R.string.alert_button_configuration_saved_no_internet,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    private void showNotAbleToSaveDialog() {
        AlertDialog.Builder noInternetAlert = new AlertDialog.Builder(ProfileSettingsActivity.this,
                R.style.AlertTheme);
        noInternetAlert.setTitle(getString(R.string.not_able_to_save)).
                setMessage(getString(R.string.not_able_save_message))
                .setNegativeButton(R.string.close, null)
                .show();
    }

    /**
     * Both names must have at least one character; whitespace-only text passes.
     */
    private boolean canSaveChanges() {
        return !(firstNameEditText.getText().toString().length() == 0 ||
                lastNameEditText.getText().toString().length() == 0);
    }

    private void saveChanges() {
        // The combined name is written only when both parts exist, using the same separator
        // setUserData splits on.
        if (firstNameEditText.getText().toString().length() > 0 && lastNameEditText.getText().toString().length() > 0) {
            currentUser.setName(String.format("%s_#_%s", firstNameEditText.getText().toString(), lastNameEditText.getText().toString()));
        }

        // Baselines are refreshed so checkIfProfileChanged treats the names as saved.
        firstName = firstNameEditText.getText().toString();
        lastName = lastNameEditText.getText().toString();

        // Gender comes from the label text, which the gender picker keeps equal to currentGender.
        String userGender = genderTextView.getText().toString();
        currentUser.setGender(userGender.equals(getString(R.string.male)) ? 0 : 1);

        // The metric pending values are stored whichever units are shown.
        currentUser.setHeight(currentHeight);
        currentUser.setWeight(currentWeight);
        if (birthdayDate != null) {
            // Calendar milliseconds are stored as whole seconds, the form setUserData reads.
            currentUser.setBirthdateUnixtime(birthdayDate.getTimeInMillis() / 1000L);
        }
        currentUser.setEmail(emailEditText.getText().toString());
        currentUser.setPeopleInBed(currentPeopleInBed);

        // Custom keys 62 and 63 hold the units preference, 65 the 24-hour time format
        currentUser.addCustomKey(62, unitsType ? 1 : 0);
        currentUser.addCustomKey(63, unitsType ? 1 : 0);
        currentUser.addCustomKey(65, is24HourFormat ? 1 : 0);

        // The handler's callbacks are empty, so nothing on this screen reacts to the outcome of
        // the update.
        UserManager.updateUser(currentUser, new NetworkAPIManager.ResponseHandlerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CloudResponse response) {

            }

            @Override
            public void onServerFailure(CloudResponse resCode) {

            }

            @Override
            public void onVolleyFailure(VolleyError error) {

            }
        });
    }

    private void showGenderDialog() {
        StringPickerDialog stringPickerDialog = new StringPickerDialog(ProfileSettingsActivity.this, getString(R.string.gender_picker_title));
        List<String> genderArray = new ArrayList<>();
        genderArray.add(getString(R.string.male));
        genderArray.add(getString(R.string.female));
        stringPickerDialog.setPickerData(genderArray);
        // The picker opens on the pending gender; OK replaces both the pending value and the
        // label.
        stringPickerDialog.setCurrentItem(currentGender);
        stringPickerDialog.setOkStringDialogListener(new StringPickerDialog.StringPickerDialogListener() {
            @Override
            public void onOkButtonClicked(String gender) {
                currentGender = gender;
                genderTextView.setText(gender);
            }
        });
        stringPickerDialog.show();
    }

    private void showWeightDialog() {
        final WeightPickerDialog weightPickerDialog = new WeightPickerDialog(ProfileSettingsActivity.this,
                getString(R.string.weight_picker_title), unitsType);

        // The picker starts on truncated whole pounds or kilograms, e.g. 72900 becomes 72.
        if (unitsType) {
            weightPickerDialog.setCurrentItem(String.valueOf((int) (currentWeightInLbs / 1000.0)));
        } else {
            weightPickerDialog.setCurrentItem(String.valueOf((int) (currentWeight / 1000.0)));
        }

        weightPickerDialog.setDialogListener(new WeightPickerDialog.WeightPickerDialogListener() {
            @Override
            public void onOkButtonClicked(Double number) {
                // Zero means no weight; otherwise the label shows the whole number with the unit
                // the dialog reports, and both pending weights take the dialog's kilogram and
                // pound values × 1000.
                if (number == 0) {
                    weightTextView.setText(getString(R.string.none_text));
                    currentWeight = 0;
                    currentWeightInLbs = 0;
                } else {
                    weightTextView.setText(String.format("%s %s", (number.intValue()), weightPickerDialog.getValuesType() ?
                            getString(R.string.lbs) : getString(R.string.kg)));
                    currentWeight = (int) (weightPickerDialog.getCurrentWeightInKg() * 1000.0);
                    currentWeightInLbs = (int) (weightPickerDialog.getCurrentWeightInLbs() * 1000.0);
                }
            }
        });

        weightPickerDialog.show();
    }

    private void showHeightDialog() {
        final HeightPickerDialog heightPickerDialog = new HeightPickerDialog(ProfileSettingsActivity.this,
                getString(R.string.hight_picker_title), unitsType);

        if (unitsType) {
            // Preselects whole inches in standard units and whole centimetres otherwise.
            heightPickerDialog.setCurrentItem(String.valueOf(currentHeightInInches / 1000));
        } else {
            heightPickerDialog.setCurrentItem(String.valueOf(currentHeight / 1000));
        }

        heightPickerDialog.setDialogListener(new HeightPickerDialog.HeightPickerDialogListener() {
            @Override
            public void onOkButtonClicked(String number) {
                // The none entry clears both pending heights. Any other entry stores the dialog's
                // centimetre value and its getCurrentHeightInFeet value, each × 1000, and the
                // standard style adds no unit suffix.
                if (number.equals(getString(R.string.none_text))) {
                    heightTextView.setText(getString(R.string.none_text));
                    currentHeight = 0;
                    currentHeightInInches = 0;
                } else {
                    heightTextView.setText(String.format("%s %s", number, heightPickerDialog.getValuesStyle() ?
                            "" : getString(R.string.cm)));
                    currentHeight = Integer.valueOf(heightPickerDialog.getCurrentHeightInCentimeters()) * 1000;
                    currentHeightInInches = Integer.valueOf(heightPickerDialog.getCurrentHeightInFeet()) * 1000;
                }
            }
        });

        heightPickerDialog.show();
    }

    private void showBirthdayDialog() {
        CalendarPickerDialog birthOfYearDialog = new CalendarPickerDialog(ProfileSettingsActivity.this,
                getString(R.string.birthday_picker_title));
        // With no stored birth date, the picker opens on today.
        birthOfYearDialog.setCurrentDate(birthdayDate != null ? birthdayDate : TimeUtils.getGmtZeroCalendar());
        birthOfYearDialog.setDialogListener(new CalendarPickerDialog.CalendarPickerDialogListener() {
            @Override
            public void onOkButtonClicked(String month, String day, String year) {
                // The picker's month is zero-based like Calendar's, so one is added for display.
                // Month "0", day "15", year "1990" shows 1/15/1990 and sets the calendar to 1990,
                // 0, 15; the month is not zero-padded, unlike the MM/dd/yyyy text from
                // setUserData.
                birthOfYearTextView.setText(String.format(Locale.US, "%d/%s/%s", Integer.valueOf(month) + 1, day, year));

                currentBirthOfYear = String.format(Locale.US, "%d/%s/%s", Integer.valueOf(month) + 1, day, year);
                selectedMonth = Integer.valueOf(month);
                selectedYear = Integer.valueOf(year);
                selectedDay = Integer.valueOf(day);

                // Only year, month and day change here; birthdayDate keeps its GMT-zero time zone
                // and time of day. With no stored birth date, a GMT-zero calendar is created here.
                if (birthdayDate == null) {
                    birthdayDate = TimeUtils.getGmtZeroCalendar();
                }
                birthdayDate.set(selectedYear, selectedMonth, selectedDay);
            }
        });
        birthOfYearDialog.show();
    }

    private void showPeopleInBedDialog() {
        NumberPickerDialog numberPickerDialog = new NumberPickerDialog(ProfileSettingsActivity.this,
                getString(R.string.people_in_bed_picker_title));

        // Only 1 or 2 people can be picked.
        numberPickerDialog.setMinMaxValue(1, 2);
        numberPickerDialog.setDialogListener(new NumberPickerDialog.NumberPickerDialogListener() {
            @Override
            public void onOkButtonClicked(Double number) {
                currentPeopleInBed = number.intValue();
                peopleInBedTextView.setText(String.valueOf(number.intValue()));
            }
        });
        // Any stored count other than 1 preselects 2, matching the label.
        numberPickerDialog.setCurrentItem(currentPeopleInBed == 1 ? "1" : "2");
        numberPickerDialog.show();
    }

    private void showUnitsDialog() {
        List<String> unitsArray = new ArrayList<>();
        unitsArray.add(getString(R.string.metric));
        unitsArray.add(getString(R.string.standard));
        StringPickerDialog unitsDialog = new StringPickerDialog(ProfileSettingsActivity.this, getString(R.string.units_picker_title));
        unitsDialog.setPickerData(unitsArray);
        // The list order is metric then standard, and the pending choice is preselected.
        unitsDialog.setCurrentItem(unitsType ? getString(R.string.standard) : getString(R.string.metric));
        unitsDialog.setOkStringDialogListener(new StringPickerDialog.StringPickerDialogListener() {
            @Override
            public void onOkButtonClicked(String unit) {
                unitsTextView.setText(unit);
                // Only the labels are redrawn from the pending pair for the chosen units; no value
                // is converted, and the choice reaches storage only on save.
                unitsType = unit.equals(getString(R.string.standard));

                if (unitsType) {
                    int inch = Math.round(currentHeightInInches / 1000);

                    if (inch != 0) {
                        String stringFeet = String.format(Locale.US, "%d", inch / 12);
                        String stringInch = String.format(Locale.US, "%d", inch % 12);

                        heightTextView.setText(String.format("%s'%s''", stringFeet, stringInch));
                    } else {
                        heightTextView.setText(getString(R.string.none_text));
                    }

                } else {
                    int cm = currentHeight / 1000;

                    if (cm != 0) {
                        heightTextView.setText(String.format("%s %s", String.valueOf(cm), getString(R.string.cm)));
                    } else {
                        heightTextView.setText(getString(R.string.none_text));
                    }
                }

                if (unitsType) {
                    int lbs = currentWeightInLbs / 1000;

                    if (lbs != 0) {
                        weightTextView.setText(String.format(Locale.US, "%d %s", lbs, getString(R.string.lbs)));
                    } else {
                        weightTextView.setText(getString(R.string.none_text));
                    }

                } else {
                    // Here metric weight is shown as whole kilograms, e.g. 72500 as 72, while
                    // setUserData shows 72.5.
                    int kg = currentWeight / 1000;

                    if (kg != 0) {
                        weightTextView.setText(String.format("%s %s", String.valueOf(currentWeight / 1000), getString(R.string.kg)));
                    } else {
                        weightTextView.setText(getString(R.string.none_text));
                    }
                }
            }
        });
        unitsDialog.show();
    }

    private boolean checkIfProfileChanged() {
        // Checks stop at the first difference; each compares a pending value with the stored user
        // or the saved preferences.
        boolean isChanged = false;

        if (!firstName.equals(firstNameEditText.getText().toString())) {
            isChanged = true;
        } else if (!lastName.equals(lastNameEditText.getText().toString())) {
            isChanged = true;
        } else if (birthdayDate != null && (currentUser.getBirthdateUnixtime() == null
                || currentUser.getBirthdateUnixtime() != (birthdayDate.getTimeInMillis() / 1000L))) {
            // Reached when a birth date is set and either none is stored or the stored seconds
            // differ from the calendar's.
            isChanged = true;
        } else if (currentUser.getGender() != (currentGender.equals(getString(R.string.male)) ? 0 : 1)) {
            isChanged = true;
        } else if (unitsType != Utilities.getUnitsType()) {
            isChanged = true;
        } else if ((unitsType) &&
                !(currentHeightInInches == standardInches(currentUser.getHeight() / 1000) * 1000)) {
            // Standard height is compared in inches, and standardInches rounds the stored value
            // the same way the load did.
            isChanged = true;
        } else if (!unitsType && (currentHeight.intValue() != currentUser.getHeight())) {
            // Metric height and weight are compared as raw × 1000 values.
            isChanged = true;
        } else if (!unitsType && (currentWeight.intValue() != currentUser.getWeight())) {
            isChanged = true;
        } else if (unitsType && !(currentWeightInLbs == (int) (Math.round(UnitsConverter.kgToIbs(currentUser.getWeight() / 1000.0)) * 1000L))) {
            // Standard weight is compared with the stored kilograms converted to whole pounds ×
            // 1000.
            isChanged = true;
        } else if (currentUser.getPeopleInBed() != currentPeopleInBed) {
            isChanged = true;
        } else if (is24HourFormat != Utilities.getTimeFormatType()) {
            // The 24-hour flag is compared with Utilities' saved setting, not with custom key 65.
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Converts centimetres to inches with the same truncate-or-round rule as setUserData, so
     * checkIfProfileChanged sees no change right after loading; the two rules must change
     * together.
     */
    private int standardInches(int cm) {
        int inch = (int) UnitsConverter.cmToInc(cm);
        int actualCm = UnitsConverter.incToCm(inch);

        if (cm != actualCm && (cm != actualCm + 1 && cm != actualCm - 1)) {
            inch = (int) Math.round(UnitsConverter.cmToInc(cm));
        }
        return inch;
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the first-name field.
        imm.hideSoftInputFromWindow(firstNameEditText.getWindowToken(), 0);
    }
}
