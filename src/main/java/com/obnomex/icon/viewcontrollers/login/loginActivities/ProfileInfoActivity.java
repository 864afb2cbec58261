/*
 * Android profile-setup screen that collects gender, height, weight, people in bed, unit system
 * and time format through picker dialogs and sends them to the server as an update of the current
 * user. Each picker's OK callback writes its value into the shared currentUser object and into
 * fields that preselect the picker when it is reopened. Tapping the next image turns picked-or-not
 * flags into final values, stores the unit choice, and calls UserManager.updateUser. The caller
 * gets RESULT_OK after a successful update or RESULT_BACK_PRESS when the user presses back; a
 * failed update keeps the screen open.
 */
package com.obnomex.icon.viewcontrollers.login.loginActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.obnomex.icon.utils.UnitsConverter;
import com.obnomex.icon.widgets.dialogs.HeightPickerDialog;
import com.obnomex.icon.widgets.dialogs.NumberPickerDialog;
import com.obnomex.icon.widgets.dialogs.StringPickerDialog;
import com.obnomex.icon.widgets.dialogs.WeightPickerDialog;
import com.sdk.datamodel.User;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;
import com.sdk.managers.volley.CloudResponse;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileInfoActivity extends AppCompatActivity {
    /**
     * Result code set by onBackPressed, so the caller can tell a back press apart from a completed
     * update (RESULT_OK).
     */
    public static final int RESULT_BACK_PRESS = 10006;

    private TextView  timeFormatTextView,registerGenderResultTextView, heightTextView, weightTextView, unitsTextView, peopleInBedTextView;
    private ImageView nextImageView;

    private HeightPickerDialog heightPickerDialog;
    private WeightPickerDialog weightPickerDialog;

    /**
     * Height strings in each unit system are kept from the last height pick and passed back as the
     * preselected item. Both start as "0".
     */
    private String currentGender,heightInCentimeters = "0",heightInInches = "0";

    private boolean unitsType; //true - US,  false - Metrics
    /**
     * These flags are set to true only by the OK callbacks of their pickers and never reset. The
     * next click reads them to choose between the picked value and a default, and
     * refreshNextButtonState reads them to enable or disable the button.
     */
    private boolean isWeightPicked;
    private boolean isHeightPicked;
    private boolean isPeopleInBedPicked;

    /**
     * Starts at 2 in onCreate and preselects the people-in-bed picker. It is sent only if that
     * picker was confirmed.
     */
    private int peopleInBed;
    private User currentUser;
    /**
     * Weight is kept in both kg and lbs from the last pick, so the weight picker can preselect it
     * in either unit system and the units dialog can show lbs without converting.
     */
    private Double weightInKg = 0.0, weightInLbs = 0.0;
    private String peopleInBedResult = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        // The screen starts in US/standard units, so the first height and weight pickers open in
        // that style.
        unitsType = true;
        peopleInBed = 2;

        // Every listener below changes this same User instance, which is the one passed to
        // updateUser.
        currentUser = UserManager.getUser();
        // Gender starts as the male display string, so 0 is sent if the gender picker is never
        // used.
        currentGender = getString(R.string.male);
        weightInKg = 0.0;
        heightInCentimeters = "0";

        initView();
        initClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item is consumed by returning true without any navigation. All other items
        // go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the views and wires the next button, which performs the update. It must run before
     * initClickListeners, which attaches listeners to the views bound here.
     */
    public void initView(){

        registerGenderResultTextView = (TextView)findViewById(R.id.register_gender_result_text_view);
        heightTextView = (TextView)findViewById(R.id.register_height_textView);
        weightTextView = (TextView)findViewById(R.id.register_weight_textView);
        nextImageView = (ImageView)findViewById(R.id.next_step_image_view);
        unitsTextView = (TextView)findViewById(R.id.register_units_text_view);
        peopleInBedTextView = (TextView)findViewById(R.id.register_people_in_bed_textView);
        timeFormatTextView = (TextView)findViewById(R.id.register_time_format_layout_textView);

        // Next starts enabled, so it can be tapped before any picker is used. The first confirmed
        // height, weight or people-in-bed pick calls refreshNextButtonState, which disables it
        // again until all three have been picked.
        nextImageView.setEnabled(true);

        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 - male, 1 - female
                currentUser.setGender(currentGender.equals(getString(R.string.male)) ? 0 : 1);


                // A picked height was already written into currentUser by the height listener (cm
                // × 1000), so it is kept as it is. With no pick, 0 is sent.
                if(isHeightPicked) {
                    currentUser.setHeight(currentUser.getHeight());
                }
                else{
                    currentUser.setHeight(0);
                }

                if(isWeightPicked) {
                    currentUser.setWeight(currentUser.getWeight());
                }
                else{
                    currentUser.setWeight(0);
                }

                // Without a pick, 1 is sent, even though the peopleInBed field starts at 2 and the
                // picker preselects 2.
                if(isPeopleInBedPicked){

                    currentUser.setPeopleInBed(peopleInBed);
                }
                else{
                    currentUser.setPeopleInBed(1);
                }

                SharedPreferencesManager utl = SharedPreferencesManager.getInstance();
                // The unit choice is saved locally only at this point, as true for standard/US and
                // false for metric. Changing units in the dialog alone does not save it.
                utl.putBoolean("Globals.Keys.Cynerel.kValueFormat", unitsType);

                // store the units choice in the user's custom keys
                currentUser.addCustomKey(63, unitsType ? 1 : 0);
                // Keys 63 and 62 both get the same 1 or 0 from the unit choice.
                currentUser.addCustomKey(62, unitsType ? 1 : 0);

                // Only success returns RESULT_OK and closes the screen. Server and network
                // failures leave the activity open and show a short message.
                UserManager.updateUser(currentUser, new NetworkAPIManager.ResponseHandlerListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(CloudResponse connectionResponse) {
                        // The success result carries an empty Intent and no extras.
                        Intent autoLoginIntent = new Intent();
                        setResult(RESULT_OK, autoLoginIntent);
                        finish();
                    }

                    @Override
                    public void onServerFailure(CloudResponse resCode) {
                        // Server and network failures show the same hard-coded message.
                        Toast.makeText(ProfileInfoActivity.this, "Could not update profile. Please try again.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onVolleyFailure(VolleyError error) {
                        Toast.makeText(ProfileInfoActivity.this, "Could not update profile. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Each tap builds a fresh dialog, so every picker reads the current field values each time it
     * opens.
     */
    private void initClickListeners() {
        peopleInBedTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final NumberPickerDialog numberPickerDialog = new NumberPickerDialog(ProfileInfoActivity.this,
                        getString(R.string.dialog_picker_title_people_in_bed));
                // People in bed is limited to 1 or 2.
                numberPickerDialog.setMinMaxValue(1, 2);
                numberPickerDialog
                        .setDialogListener(new NumberPickerDialog.NumberPickerDialogListener() {

                            @Override
                            public void onOkButtonClicked(Double number) {
                                // The picker returns a Double, which intValue truncates, for
                                // example 2.0 to 2. The same int is written to the label, the
                                // user, the result string and the field.
                                peopleInBedTextView.setText(String.valueOf(number.intValue()));
                                currentUser.setPeopleInBed(number.intValue());
                                peopleInBedResult = String.valueOf(number.intValue());
                                isPeopleInBedPicked = true;
                                peopleInBed = number.intValue();
                                // The check icon is the right compound drawable. It comes from
                                // getDrawableFromResource because setCompoundDrawables needs
                                // drawables that already have bounds.
                                peopleInBedTextView.setCompoundDrawables(null, null, getDrawableFromResource(R.drawable.join_check_icon), null);
                                refreshNextButtonState();
                            }
                        });

                // Any value other than 1 preselects "2".
                numberPickerDialog.setCurrentItem(peopleInBed == 1 ? "1" : "2");
                numberPickerDialog.show();

            }
        });

        registerGenderResultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> listGender = new ArrayList<String>();
                listGender.add(getString(R.string.male));
                listGender.add(getString(R.string.female));
                // The picker returns a display string. The next click compares it with the male
                // string, so any other string is sent as 1.
                final StringPickerDialog genderDialog = new StringPickerDialog(ProfileInfoActivity.this,
                        "");
                genderDialog.setPickerData(listGender);
                genderDialog.setCurrentItem(currentGender);
                genderDialog.setOkStringDialogListener(new StringPickerDialog.StringPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(String gender) {
                        registerGenderResultTextView.setText(gender);
                        currentGender = gender;
                    }
                });

                genderDialog.show();
            }
        });

        heightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightPickerDialog = new HeightPickerDialog(ProfileInfoActivity.this,
                        "");
                // The picker opens in the current unit system and preselects the last height
                // stored for that system.
                heightPickerDialog.setValuesStyle(unitsType);
                if (unitsType) {
                    heightPickerDialog.setCurrentItem(heightInInches);
                } else {
                    heightPickerDialog.setCurrentItem(heightInCentimeters);
                }
                heightPickerDialog.setDialogListener(new HeightPickerDialog.HeightPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(String height) {
                        // A picked "none" shows the none text. Otherwise the value gets a cm
                        // suffix in metric and no suffix in standard style.
                        if (height.equals(getString(R.string.none_text))) {
                            heightTextView.setText(getString(R.string.none_text));
                        } else {
                            heightTextView.setText(String.format("%s %s", height, heightPickerDialog.getValuesStyle() ? "" : getString(R.string.cm)));
                        }

                        heightInCentimeters = heightPickerDialog.getCurrentHeightInCentimeters();
                        heightInInches = heightPickerDialog.getCurrentHeightInFeet();
                        // Height is stored as centimetres × 1000, so "175" becomes 175000. The
                        // picker's centimetre string must parse as an integer here, or
                        // Integer.valueOf throws.
                        currentUser.setHeight(Integer.valueOf(heightInCentimeters) * 1000);
                        isHeightPicked = true;
                        heightTextView.setCompoundDrawables(null, null, getDrawableFromResource(R.drawable.join_check_icon), null);
                        refreshNextButtonState();
                    }
                });
                heightPickerDialog.show();
            }
        });

        weightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightPickerDialog = new WeightPickerDialog(ProfileInfoActivity.this,
                        "");
                weightPickerDialog.setValuesStyle(unitsType);
                if (unitsType) {
                    weightPickerDialog.setCurrentItem(String.valueOf(weightInLbs.intValue()));
                } else {
                    weightPickerDialog.setCurrentItem(String.valueOf(weightInKg.intValue()));
                }
                weightPickerDialog.setDialogListener(new WeightPickerDialog.WeightPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(Double number) {
                        // A zero weight shows the none text and is still stored as 0.
                        if (number == 0) {
                            weightTextView.setText(getString(R.string.none_text));
                        } else {
                            weightTextView.setText(String.format("%s %s",
                                    number.intValue(),
                                    weightPickerDialog.getValuesType() ?
                                            getString(R.string.lbs) : getString(R.string.kg)));
                        }

                        weightInKg = weightPickerDialog.getCurrentWeightInKg();
                        weightInLbs = weightPickerDialog.getCurrentWeightInLbs();
                        // Weight is stored as kg × 1000 and truncated to int, so 72.5 kg becomes
                        // 72500.
                        currentUser.setWeight((int) (weightPickerDialog.getCurrentWeightInKg() * 1000));
                        isWeightPicked = true;
                        weightTextView.setCompoundDrawables(null, null, getDrawableFromResource(R.drawable.join_check_icon), null);
                        refreshNextButtonState();

                    }
                });
                weightPickerDialog.show();
            }
        });

        unitsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> unitsArray = new ArrayList<String>();
                unitsArray.add(getString(R.string.metric));
                unitsArray.add(getString(R.string.standard));

                // Metric is listed first and standard second. The picker preselects the entry that
                // matches unitsType.
                final StringPickerDialog unitsDialog = new StringPickerDialog(ProfileInfoActivity.this, "Units");
                unitsDialog.setPickerData(unitsArray);
                unitsDialog.setCurrentItem(unitsType ? getString(R.string.standard) : getString(R.string.metric));
                unitsDialog.setOkStringDialogListener(new StringPickerDialog.StringPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(String unit) {
                        unitsTextView.setText(unit);
                        // The field change takes effect for the next height or weight picker and
                        // for the value saved on next. The picked height and weight values
                        // themselves are not changed.
                        unitsType = unit.equals(getString(R.string.standard));
                        // This local holds the same value as the field and is the one read by the
                        // branches below.
                        boolean unitsType = unit.equals(getString(R.string.standard));
                        if (unitsType) {
                            if (isHeightPicked) {
                                // Centimetres are recovered by integer division of the stored
                                // value, so 175000 becomes 175. The converted value is rounded and
                                // split by 12: a rounded 69 shows as 5'9''.
                                int centimeter = (currentUser.getHeight() / 1000);
                                if (centimeter != 0) {
                                    int inchesConversion = (int) Math.round(UnitsConverter.cmToInc(centimeter));
                                    String stringFeet = String.format("%d", inchesConversion / 12);
                                    String stringInch = String.format("%d", inchesConversion % 12);
                                    heightTextView.setText(String.format("%s\'%s\'\'", stringFeet, stringInch));
                                } else {
                                    heightTextView.setText(getString(R.string.none_text));
                                }

                            }

                            // The kg check only decides between "none" and a value. The lbs text
                            // is the weightInLbs kept from the last weight pick, not a new
                            // conversion.
                            if (isWeightPicked) {
                                int kg = currentUser.getWeight() / 1000;
                                if (kg != 0) {

                                    weightTextView.setText(String.format("%d %s", weightInLbs.intValue(), getString(R.string.lbs)));


                                } else {
                                    weightTextView.setText(getString(R.string.none_text));
                                }
                            }

                        } else {
                            // In this metric branch unitsType is false, so the height suffix is
                            // always cm.
                            if (isHeightPicked) {
                                int centimeter = (currentUser.getHeight() / 1000);
                                if (centimeter != 0) {
                                    heightTextView.setText(String.format("%s %s", String.valueOf(centimeter), unitsType ? "" : getString(R.string.cm)));

                                } else {
                                    heightTextView.setText(getString(R.string.none_text));
                                }

                            }

                            if (isWeightPicked) {
                                int kg = (currentUser.getWeight() / 1000);
                                if (kg != 0) {
                                    // Integer division drops the fraction, so 72500 shows as 72
                                    // kg.
                                    weightTextView.setText(String.format("%s %s", String.valueOf(currentUser.getWeight() / 1000), getString(R.string.kg)));
                                } else {
                                    weightTextView.setText(getString(R.string.none_text));
                                }

                            }
                        }

                    }
                });
                unitsDialog.show();

            }
        });

        timeFormatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> timeFormatArray = new ArrayList<String>();
                timeFormatArray.add(getString(R.string.hour_24_format));
                timeFormatArray.add(getString(R.string.hour_12_format));

                final StringPickerDialog timeFormatPickerDialog = new StringPickerDialog(ProfileInfoActivity.this, "Time Format");
                timeFormatPickerDialog.setPickerData(timeFormatArray);
                // The picker preselects whatever text the label shows right now.
                timeFormatPickerDialog.setCurrentItem(timeFormatTextView.getText().toString());
                timeFormatPickerDialog.setOkStringDialogListener(new StringPickerDialog.StringPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(String item) {
                        timeFormatTextView.setText(item);

                        SharedPreferencesManager utl = SharedPreferencesManager.getInstance();
                        // Unlike units, the time format is saved locally and written to custom key
                        // 65 as soon as OK is tapped, not on next.
                        utl.putBoolean("Globals.Keys.Cynerel.kHourFormat", item.equals(getString(R.string.hour_24_format)));
                        currentUser.addCustomKey(65, item.equals(getString(R.string.hour_24_format)) ? 1:0 /*24Hour : 12Hour*/);
                    }
                });

                timeFormatPickerDialog.show();
            }

        });
    }


    /**
     * Loads a drawable and sets its bounds to its intrinsic size, because setCompoundDrawables
     * draws drawables using their existing bounds.
     */
    public Drawable getDrawableFromResource(int resource){

        Drawable d = ContextCompat.getDrawable(this, resource);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));

        return d;
    }

    /**
     * Only height, weight and people in bed decide the button state. Gender, units and time format
     * never affect it.
     */
    public void refreshNextButtonState(){
        if (isHeightPicked && isWeightPicked && isPeopleInBedPicked) {
            nextImageView.setEnabled(true);
        } else {
            nextImageView.setEnabled(false);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without calling updateUser, so changes made to currentUser in
        // memory are not sent.
        setResult(RESULT_BACK_PRESS);
        finish();
    }
}
