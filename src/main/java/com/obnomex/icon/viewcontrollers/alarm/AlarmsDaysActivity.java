/*
 * Screen for choosing the days an alarm repeats, shown as a checkable list that starts on Monday.
 * The days come in and go back as a digit string in the KEY_DAYS extra, and each digit is mapped
 * to a list row and back. Save returns the rows checked in the ListView. A separate copy of the
 * checked set is toggled on each tap and compared with a snapshot taken at start, so that home/up
 * only asks to save when something changed.
 */
package com.obnomex.icon.viewcontrollers.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnomex.icon.R;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AlarmsDaysActivity extends AppCompatActivity {

    public static final String KEY_DAYS = "com.obnomex.icon.AlarmsDaysActivity.KEY_DAYS";

    /**
     * Calendar.MONDAY is 2. The list rotation, the digit-to-row mapping and the row-to-digit
     * encoding all depend on this value.
     */
    private int startDay = Calendar.MONDAY;
    private SparseBooleanArray currentDaysCheckedBooleanArray, newDaysCheckedBooleanArray;
    private ListView daysListView;
    private boolean isDayCheckedChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms_days);

        daysListView = (ListView) findViewById(R.id.days_listView);
        daysListView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_alarm_days, getDaysArray(startDay)));

        // With no extra, no day starts checked.
        char[] selectedDays = new char[]{};
        if (getIntent().hasExtra(KEY_DAYS))
            selectedDays = getIntent().getStringExtra(KEY_DAYS).toCharArray();

        for (char selectedDay :
                selectedDays) {
            // Subtracting 48, the char code of '0', turns the digit into its number. '2' (Monday)
            // gives 0, the first row. '1' gives -1, which wraps to row 6 (Sunday). '0' or '7'
            // gives row 5 (Saturday).
            int dayAtIndex = selectedDay - 48 - startDay;
            daysListView.setItemChecked(dayAtIndex < 0 ? dayAtIndex + 7 : dayAtIndex, true);
        }

        setCurrentDaysChecked();
        // The snapshot stays fixed while the clone records taps, so the two can be compared later.
        newDaysCheckedBooleanArray = currentDaysCheckedBooleanArray.clone();

        daysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tracks taps separately from the ListView's own checked state. Only the
                // ListView's state is saved; this copy is used only to detect changes.
                if (newDaysCheckedBooleanArray.get(position))
                    newDaysCheckedBooleanArray.put(position, false);
                else
                    newDaysCheckedBooleanArray.put(position, true);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_alarm_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Save returns the digit string even when it is empty because no day is checked.
        if (id == R.id.action_save) {
            Intent data = new Intent();
            String stringDays = getStringDay();
            data.putExtra(KEY_DAYS, stringDays);
            setResult(RESULT_OK, data);
            finish();
            return true;
        } else if (id == android.R.id.home) {
            // Asks whether to save only when the tapped selection differs from the one at start;
            // otherwise it leaves with RESULT_CANCELED.
            if (!isDayCheckedChanged()) {
                AlertDialog.Builder smartSnoozeAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
                smartSnoozeAlert.setTitle(getString(R.string.onfirmation))
                        .setMessage(getString(R.string.save_changes_before_you_exit))
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent data = new Intent();
                                String stringDays = getStringDay();
                                data.putExtra(KEY_DAYS, stringDays);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).show();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private String[] getDaysArray(int startDay) {
        String[] days = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

        if (startDay != Calendar.SUNDAY) {

            // Calendar days are numbered from 1, so startDay - 1 is the start's index in the
            // Sunday-first array. For Monday that is index 1, giving Monday … Saturday, Sunday.
            int dayAt = startDay - 1;
            String[] newDaysArray = new String[days.length];
            int dayCount = newDaysArray.length;

            while (dayCount > 0) {
                newDaysArray[newDaysArray.length - dayCount] = days[dayAt];
                // Wraps from Saturday (index 6) back to Sunday (index 0).
                if (dayAt == 6)
                    dayAt = 0;
                else
                    dayAt++;

                dayCount--;

            }
            days = newDaysArray;
        }

        return days;

    }

    private String getStringDay() {

        StringBuilder stringDays = new StringBuilder();

        // Reads the ListView's checked rows, not newDaysCheckedBooleanArray.
        SparseBooleanArray daysSparseBooleanArray = daysListView.getCheckedItemPositions();
        for (int dayAtIndex = 0; dayAtIndex < 7; dayAtIndex++) {
            if (daysSparseBooleanArray.get(dayAtIndex)) {
                // Turns a row back into a digit, taking 7 off once startDay + row reaches 7. Row 0
                // (Monday) gives 2, row 4 (Friday) gives 6, row 5 (Saturday) gives 7 → 0, and row
                // 6 (Sunday) gives 8 → 1. Digits come out in list order, so Monday and Sunday give
                // "21".
                stringDays.append((startDay + dayAtIndex) / 6.0 > 1d ? (startDay + dayAtIndex) - 6 - 1 : startDay + dayAtIndex);
            }
        }

        return stringDays.toString();
    }


    private void setCurrentDaysChecked() {
        // Cloned so that later changes to the ListView's checked state do not change the snapshot.
        currentDaysCheckedBooleanArray = daysListView.getCheckedItemPositions().clone();
    }


    // Returns true when the selection is unchanged.
    private boolean isDayCheckedChanged() {
        boolean isDayCheckedChanged = true;
        for (int i = 0; i < 7; i++) {
            // SparseBooleanArray.get returns false for absent keys, so a row never touched and a
            // row unchecked compare as equal.
            if (newDaysCheckedBooleanArray.get(i) != currentDaysCheckedBooleanArray.get(i)) {
                isDayCheckedChanged = false;
                break;
            }

        }

        return isDayCheckedChanged;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back always cancels without asking, unlike home/up.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
