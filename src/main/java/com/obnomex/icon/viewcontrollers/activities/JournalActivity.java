/*
 * Shows one day's journal of four yes/no flags (alcohol, caffeine, fitness training, heavy meal)
 * plus free-text notes, and saves it through HistoryManager. onCreate takes the day from the
 * DIARY_DATE extra, or from today's UTC date when there is none. It then loads that day's Diary
 * for the current user, fills the controls, and locks them unless the day falls in the current
 * sleep day. Back and up compare the controls with the loaded diary and ask before discarding
 * changes; both save paths build a fresh Diary from the controls. While resumed, an account-in-use
 * local broadcast closes the activity with result code 5.
 */
package com.obnomex.icon.viewcontrollers.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.UserManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class JournalActivity extends AppCompatActivity {


    /**
     * Intent extra key carrying the day as a long timestamp, which onCreate passes straight to
     * HistoryManager.getDayDiary and getBeginningOfSleepDay.
     */
    public static final String DIARY_DATE = "com.obnomex.icon.JournalActivity.DiaryDate";


    private SwitchCompat coffeeDrinkSwitch;
    private SwitchCompat fitnessTrainingSwitch;
    private SwitchCompat alcoholicDrinkSwitch;
    private SwitchCompat heavyMealSwitch;
    private EditText additionalNotesEditText;
    private MenuItem saveItem;
    /**
     * Diary loaded for the shown day, or null when none is stored. checkDiaryChanged then uses an
     * all-off, empty-notes baseline, and saveDiary skips saving on a read-only day.
     */
    private Diary currentDiary;

    /**
     * Cleared in onCreate for any day outside the current sleep day. It decides whether the
     * controls respond and which timestamp saveDiary writes.
     */
    private boolean isEditable = true;

    /**
     * Tells the launching activity result code 5 and closes, without the unsaved-changes prompt.
     */
    private void closeOtherUserLoggedIn() {
        setResult(5);
        finish();
    }

    private BroadcastReceiver mUserLoggedInFromOtherDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeOtherUserLoggedIn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        initView();


        currentDiary = null;
        long diaryTimestamp;
        // With no extra, the day is today's UTC date built from the current epoch seconds
        // (milliseconds divided by 1000).
        if (getIntent() != null && (getIntent().hasExtra(DIARY_DATE))) {
            diaryTimestamp = getIntent().getLongExtra(DIARY_DATE, -1);
        } else {
            diaryTimestamp = HistoryManager.createUTCTimestampForDate(System.currentTimeMillis() / 1000);
        }

        // Looked up by timestamp and the logged-in user's email, so each user has their own entry
        // per day.
        currentDiary = HistoryManager.getInstance().getDayDiary(diaryTimestamp, UserManager.getUser().getEmail());
        if (currentDiary != null) {
            setDiaryData(currentDiary);
        }

        // Only the current sleep day can be edited
        if (HistoryManager.getBeginningOfSleepDay(diaryTimestamp) != HistoryManager.getBeginningOfSleepDay(HistoryManager.createUTCTimestampForDate(System.currentTimeMillis() / 1000))) {

            // Both sides go through getBeginningOfSleepDay, so a passed day whose timestamp lands
            // in the same sleep day as now stays editable.
            isEditable = false;
        }
        // Must run after initView has bound the views and after isEditable is final; the notes
        // field is disabled rather than made unclickable.
        setSwitchesClickable();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the receiver fires only while the activity is
        // in the foreground, and each register has one matching unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserLoggedInFromOtherDeviceReceiver,
                new IntentFilter("com.cynerel.NetworkAPIManager.AccountInUse"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserLoggedInFromOtherDeviceReceiver);

    }

    /**
     * Flags are stored as ints; only the value 1 turns a switch on, and any other value leaves it
     * off.
     */
    private void setDiaryData(Diary currentDiary) {

        alcoholicDrinkSwitch.setChecked(currentDiary.getAlcohol() == 1);
        fitnessTrainingSwitch.setChecked(currentDiary.getFitness() == 1);
        coffeeDrinkSwitch.setChecked(currentDiary.getCaffeine() == 1);
        heavyMealSwitch.setChecked(currentDiary.getMeal() == 1);
        additionalNotesEditText.setText(currentDiary.getOther());
    }

    /**
     * Has to run before setDiaryData and setSwitchesClickable, which use these fields.
     */
    private void initView() {
        alcoholicDrinkSwitch = (SwitchCompat) findViewById(R.id.alcoholic_drinks_switch);

        coffeeDrinkSwitch = (SwitchCompat) findViewById(R.id.caffeinated_drinks_switch);
        fitnessTrainingSwitch = (SwitchCompat) findViewById(R.id.fitness_training_switch);
        heavyMealSwitch = (SwitchCompat) findViewById(R.id.heavy_meal_switch);
        additionalNotesEditText = (EditText) findViewById(R.id.additional_notes_edit_text);
    }

    private void setSwitchesClickable(){
        alcoholicDrinkSwitch.setClickable(isEditable);
        coffeeDrinkSwitch.setClickable(isEditable);
        fitnessTrainingSwitch.setClickable(isEditable);
        heavyMealSwitch.setClickable(isEditable);
        additionalNotesEditText.setEnabled(isEditable);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_diary, menu);
        saveItem = menu.findItem(R.id.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Saving hides the keyboard and finishes at once, without waiting for the save listener to
        // report back.
        if (id == R.id.action_save) {
            saveDiary();
            closeKeyboard();
            finish();
            return true;
        } else if (id == android.R.id.home) {
            // Up behaves like back: it prompts only when checkDiaryChanged reports an edit.
            if (checkDiaryChanged()) {
                showAlertDiaryChanged();
            } else {
                closeKeyboard();
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (checkDiaryChanged()) {
            showAlertDiaryChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Encodes each switch as 1 or 0. On the editable day it stamps the diary with the start of the
     * current sleep day, both as a long and as its decimal string. On a read-only day it reuses
     * the loaded diary's session timestamp, so the entry keeps its original day. The fifth
     * constructor argument is always 0 here.
     */
    private void saveDiary() {
        Diary diary;

        String other = additionalNotesEditText.getText().toString();

        int alcohol = alcoholicDrinkSwitch.isChecked() ? 1 : 0;
        int caffeine = coffeeDrinkSwitch.isChecked() ? 1 : 0;
        int fitness = fitnessTrainingSwitch.isChecked() ? 1 : 0;
        int meal = heavyMealSwitch.isChecked() ? 1 : 0;

        if (isEditable)
            diary = new Diary(alcohol, caffeine, fitness, meal, 0, other, UserManager.getUser().getEmail(),
                    BLEManager.getInstance().getConnectedSensorMac(),
                    HistoryManager.getBeginningOfSleepDay(HistoryManager.createUTCTimestampForDate(System.currentTimeMillis() / 1000)),
                    String.valueOf(HistoryManager.getBeginningOfSleepDay(HistoryManager.createUTCTimestampForDate(System.currentTimeMillis() / 1000))));
        else {
            if (currentDiary != null) {
                diary = new Diary(alcohol, caffeine, fitness, meal, 0, other, UserManager.getUser().getEmail(),
                        BLEManager.getInstance().getConnectedSensorMac(),
                        currentDiary.getSession().getTimeStamp(), String.valueOf(currentDiary.getSession().getTimeStamp()));
            } else {
                // A read-only day with no stored entry has nothing to save.
                return;
            }
        }
        // The write goes through HistoryManager with a listener; callers of saveDiary finish right
        // after this returns.
        HistoryManager.getInstance().saveDiary(diary, new HistoryManager.UserSetDiaryListener() {
            @Override
            public void onSuccess(Diary diary) {

            }

            @Override
            public void onNetworkError(VolleyError error) {

            }

            @Override
            public void onServerError(int responseStatus) {

            }

            @Override
            public void onContentEmpty() {

            }

            @Override
            public void onFutureDate() {

            }
        });
    }

    private void showAlertDiaryChanged() {

        // Proceed discards the edits; save writes first. Both then hide the keyboard and finish.
        final AlertDialog.Builder smartSnoozeAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        smartSnoozeAlert.setTitle(getString(R.string.diary_not_saved_alert_title))
                .setMessage(getString(R.string.diary_not_saved_alert_message))
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeKeyboard();
                        finish();
                    }
                })
                .setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDiary();
                        closeKeyboard();
                        finish();
                    }
                }).show();
    }

    /**
     * Returns true at the first control that differs from the loaded diary. For example, stored
     * alcohol 1 with the switch off gives 1 != 0, so the result is true. With no loaded diary, any
     * checked switch or non-empty note counts as a change.
     */
    private boolean checkDiaryChanged() {
        boolean returnedValue = false;
        if (currentDiary != null) {
            if (currentDiary.getAlcohol() != (alcoholicDrinkSwitch.isChecked() ? 1 : 0)) {
                return true;
            }

            if (currentDiary.getCaffeine() != (coffeeDrinkSwitch.isChecked() ? 1 : 0)) {
                return true;
            }

            if (currentDiary.getFitness() != (fitnessTrainingSwitch.isChecked() ? 1 : 0)) {
                return true;
            }

            if (currentDiary.getMeal() != (heavyMealSwitch.isChecked() ? 1 : 0)) {
                return true;
            }

            if (!currentDiary.getOther().equals(additionalNotesEditText.getText().toString())) {
                return true;
            }
        } else {
            if (alcoholicDrinkSwitch.isChecked() || coffeeDrinkSwitch.isChecked() || fitnessTrainingSwitch.isChecked() || heavyMealSwitch.isChecked() ||
                    !additionalNotesEditText.getText().toString().isEmpty()) {
                return true;
            }
        }

        return returnedValue;
    }

    private void closeKeyboard() {
        // Hides the soft keyboard using the notes field's window token; flag 0 asks for no extra
        // hide behaviour.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(additionalNotesEditText.getWindowToken(), 0);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its
        // custom font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
