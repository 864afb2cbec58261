/*
 * Runs the sign-up form: four text fields, a birthday picker and gender, height and weight
 * pickers. Five validity flags, shared between the text watchers and the birthday picker, decide
 * whether the Next image is enabled. Tapping Next sends the form through
 * NetworkAPIManager.register; on success the same email and password go to LoginUtils.login, and a
 * successful login opens ProfileInfoActivity for result. That child's OK, cancel or 10006 result
 * is passed on to this screen's own caller before it finishes. Failures at either step can show
 * alerts, some with a retry that repeats the failed step, and a birthday giving an age of 13 or
 * less ends the screen with RESAULT_INVALID_BIRTHDAY.
 */
package com.obnomex.icon.viewcontrollers.login.loginActivities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.utils.LoginUtils;
import com.obnomex.icon.utils.TimeUtils;
import com.obnomex.icon.viewcontrollers.activities.TermsOfUseActivity;
import com.obnomex.icon.viewcontrollers.welcome.activties.WelcomeActivity;
import com.obnomex.icon.widgets.CustomEditText;
import com.obnomex.icon.widgets.dialogs.CalendarPickerDialog;
import com.obnomex.icon.widgets.dialogs.HeightPickerDialog;
import com.obnomex.icon.widgets.dialogs.StringPickerDialog;
import com.obnomex.icon.widgets.dialogs.WeightPickerDialog;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.volley.CloudResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * All form state lives in fields: five validity flags that gate the Next image, the picked
 * birthday parts, and the last height, weight and gender so each picker reopens at the previous
 * choice.
 */
public class JoinActivity extends AppCompatActivity {


    /**
     * Request code used when this screen starts ProfileInfoActivity after a successful login;
     * onActivityResult matches on it to pass the child's result back to this screen's caller.
     */
    public static final int REQUEST_CODE_JOIN_ACTIVITY = 123;
    /**
     * Result code this screen returns to its caller when the picked birthday gives an age of 13 or
     * less and the user confirms the alert.
     */
    public static final int RESAULT_INVALID_BIRTHDAY = 10005;

    /**
     * Starting weight in kilograms, copied into weightInKg by initView and used to preselect the
     * weight picker until the user picks another value.
     */
    public static final int DEFAULT_WEIGHT = 80;

    private CustomEditText emailEditText;
    private CustomEditText nameEditText;
    private CustomEditText lastNameEditText;
    private CustomEditText passwordEditText;
    private View birthdayLayout;
    private View heightLayout;
    private View weightLayout;
    private View genderLayout;
    private TextView registerGenderResultTextView;
    private TextView birthdayTextView;
    private TextView heightTextView;
    private TextView weightTextView;
    private WeightPickerDialog weightPickerDialog;
    /**
     * The picked birthday parts, written only by the birthday picker's OK handler; selectedMonth
     * is zero-based, since the picker's display adds one and Calendar months start at 0.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    private ImageView nextImageView;
    /**
     * One flag per required input. Each text watcher and the birthday picker set their own flag
     * and then recompute whether Next is enabled, so all five must be true for registration to
     * start.
     */
    private boolean isValidPassword;
    private boolean isValidBirthday;
    private boolean isValidEmail;
    private boolean isValidName;
    private boolean isValidLastName;
    /**
     * The gender last confirmed in the picker, passed back to it as the current item the next time
     * it opens.
     */
    private String currentGender = "Male";
    private HeightPickerDialog heightPickerDialog;
    /**
     * Birthday the picker opens on; the picker's OK handler overwrites its year, month and day,
     * and the age check reads it back from here.
     */
    private Calendar currentBirthday;
    /**
     * Height kept as the string the height picker returns from getCurrentHeightInCentimeters, and
     * fed back to setCurrentItem when the picker reopens.
     */
    private String heightInCentimeters;
    private double weightInKg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before super.onCreate and setContentView, and only
        // on KitKat and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // initView must run first: it assigns the view fields that the watcher and click setup
        // below dereference.
        initView();
        initTextChangeListeners();
        initClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the ProfileInfoActivity launched from performLogin uses this request code. OK,
        // CANCELED and 10006 are each handed unchanged to this screen's caller before it closes;
        // any other result code leaves this screen open on the form.
        if (requestCode == REQUEST_CODE_JOIN_ACTIVITY)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            else if (resultCode == 10006)
            {
                setResult(10006);
                finish();
            }
        }
    }

    /**
     * Looks up every view, sets the field hints from string resources, builds the tappable terms
     * text, wires the Next image, and seeds the default weight, height and birthday the pickers
     * start from.
     */
    private void initView() {
        TextInputLayout passwordTextInputLayout = (TextInputLayout) findViewById(R.id.password_text_input_layout);
        TextInputLayout nameTextInputLayout = (TextInputLayout) findViewById(R.id.name_text_input_layout);
        TextInputLayout emailTextInputLayout = (TextInputLayout) findViewById(R.id.email_text_input_layout);
        TextInputLayout lastNameTextInputLayout = (TextInputLayout) findViewById(R.id.last_name_text_input_layout);

        emailEditText = (CustomEditText) findViewById(R.id.email_edit_text);
        nameEditText = (CustomEditText) findViewById(R.id.name_edit_text);
        lastNameEditText = (CustomEditText) findViewById(R.id.last_name_edit_text);
        passwordEditText = (CustomEditText) findViewById(R.id.password_edit_text);
        birthdayLayout = findViewById(R.id.register_birthday_layout);
        heightLayout = findViewById(R.id.register_height_layout);
        weightLayout = findViewById(R.id.register_weight_layout);
        genderLayout = findViewById(R.id.register_gender_layout);
        registerGenderResultTextView = (TextView) findViewById(R.id.register_gender_result_text_view);
        birthdayTextView = (TextView) findViewById(R.id.register_birthday_textView);
        heightTextView = (TextView) findViewById(R.id.register_height_textView);
        weightTextView = (TextView) findViewById(R.id.register_weight_textView);
        TextView termsAndPolicyTextView = (TextView) findViewById(R.id.terms_and_policy_text_view);
        passwordTextInputLayout.setHint(getString(R.string.password_min_8_chars));
        nameTextInputLayout.setHint(getString(R.string.first_name));
        emailTextInputLayout.setHint(getString(R.string.email));
        lastNameTextInputLayout.setHint(getString(R.string.last_name));

        SpannableString privacyPolicySpannableString;
        {

            // The terms string resource must contain each of the three marked words and the
            // privacy_roll string, because every range below is located with indexOf, and a
            // missing word would give -1, which setSpan does not accept as a start.
            String privacyAndPolicy = getString(R.string.privacy_policy_title);

            privacyPolicySpannableString = new SpannableString(privacyAndPolicy);

            // Each marked word gets three spans over the same range: bold, clickable and colored.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            privacyPolicySpannableString.setSpan(new StyleSpan(Typeface.BOLD), privacyAndPolicy.indexOf("iFit"), privacyAndPolicy.indexOf("iFit") + "iFit".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyPolicySpannableString.setSpan(new StyleSpan(Typeface.BOLD), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)) + getString(R.string.privacy_roll).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyPolicySpannableString.setSpan(new StyleSpan(Typeface.BOLD), privacyAndPolicy.indexOf("CyneRel"), privacyAndPolicy.indexOf("CyneRel") + "CyneRel".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // iFit tapped
            privacyPolicySpannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // Opens the terms link in whatever app handles ACTION_VIEW for that URL;
                        // if none is installed, startActivity throws ActivityNotFoundException,
                        // which is caught so the tap does nothing instead of crashing.
                        Intent forgetPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_of_use_link)));
                        startActivity(forgetPasswordIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }, privacyAndPolicy.indexOf("iFit"), privacyAndPolicy.indexOf("iFit") + "iFit".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Privacy Policy tapped
            privacyPolicySpannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // Same pattern as the first link, using the privacy policy URL resource.
                        Intent forgetPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                        startActivity(forgetPasswordIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }, privacyAndPolicy.indexOf(getString(R.string.privacy_roll)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll))
                    + getString(R.string.privacy_roll).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // CyneRel tapped
            privacyPolicySpannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Unlike the two links above, this word opens an in-app screen through an
                    // explicit intent, so there is no external handler to be missing.
                    Intent cynerelIntent = new Intent(JoinActivity.this, TermsOfUseActivity.class);
                    startActivity(cynerelIntent);
                }
            }, privacyAndPolicy.indexOf("CyneRel"), privacyAndPolicy.indexOf("CyneRel") + "CyneRel".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Change color for privacy policy
            privacyPolicySpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.join_base_text_color)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll))
                    + getString(R.string.privacy_roll).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Change color for iFit title
            privacyPolicySpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.join_base_text_color)), privacyAndPolicy.indexOf("iFit"), privacyAndPolicy.indexOf("iFit") + "iFit".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Change color for CyneRel title
            privacyPolicySpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.join_base_text_color)), privacyAndPolicy.indexOf("CyneRel"), privacyAndPolicy.indexOf("CyneRel") + "CyneRel".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what routes taps on the text to the ClickableSpan ranges;
            // without it the spans would draw but never receive clicks.
            termsAndPolicyTextView.setText(privacyPolicySpannableString);
            termsAndPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        nextImageView = (ImageView) findViewById(R.id.next_step_image_view);
        // Next starts disabled and is switched only by the validity checks in the text watchers
        // and the birthday picker.
        nextImageView.setEnabled(false);
        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flags are checked again here, so a click that reaches this listener while
                // any flag is false does nothing.
                if (isValidName && isValidEmail && isValidPassword && isValidLastName && isValidBirthday) {
                    registerToServer();
                }

            }
        });

        // Defaults the pickers start from: DEFAULT_WEIGHT as a double, the height string resource,
        // and a GMT-zero calendar set to a fixed default day as the initial birthday.
        weightInKg = (double) DEFAULT_WEIGHT;
        heightInCentimeters = getString(R.string.default_hight);
        currentBirthday = TimeUtils.getGmtZeroCalendar();
        currentBirthday.set(1990,0,1);
    }

    /**
     * Shows the loading dialog, then sends the form to the register call; every callback except
     * onStart hides that dialog, because it was already shown before the call. Success moves
     * straight on to performLogin with the same email and password.
     */
    private void registerToServer()
    {
        AppDialogManager.getInstance(this).showAppDialog(getString(R.string.loading));

        // Get Birth date
        Calendar birthYearDate = TimeUtils.getGmtZeroCalendar();
        // selectedYear, selectedMonth and selectedDay are only assigned by the birthday picker,
        // and Next only reaches here after that picker set isValidBirthday, so they hold a real
        // pick.
        birthYearDate.set(selectedYear, selectedMonth, selectedDay);

        // Names are joined as first name, the literal "_#_", then last name, so first name X with
        // last name Y is sent as X_#_Y. The birthday goes in seconds: getTimeInMillis divided by
        // 1000L, so 1,500,000 ms becomes 1500. The remaining -1, -1L and false arguments are
        // passed as fixed values.
        NetworkAPIManager.getInstance().register(emailEditText.getText().toString(), passwordEditText.getText().toString(), String.format("%s_#_%s", nameEditText.getText().toString(), lastNameEditText.getText().toString()),
                birthYearDate.getTimeInMillis() / 1000L, -1, -1, -1, -1, false, -1, -1L, -1, -1, new NetworkAPIManager.ResponseHandlerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CloudResponse response) {
                AppDialogManager.getInstance(JoinActivity.this).hideAppDialog();
                performLogin(false);
            }

            @Override
            public void onServerFailure(CloudResponse resCode) {
                AppDialogManager.getInstance(JoinActivity.this).hideAppDialog();
                // A duplicate account gets its own alert; every other server status falls through
                // to the generic server error alert. Neither offers a retry, only Close.
                if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.UserAlreadyExists) {

                    AlertDialog.Builder registerFailedAlert = new AlertDialog.Builder(JoinActivity.this, R.style.AlertTheme);
                    registerFailedAlert.setTitle(getString(R.string.register_user_already_exists_alert_title))
                            .setMessage(getString(R.string.registration_user_already_exists_alert_message))
                            .setPositiveButton(R.string.close, null).show();
                } else {
                    AlertDialog.Builder registerFailedAlert = new AlertDialog.Builder(JoinActivity.this, R.style.AlertTheme);
                    registerFailedAlert.setTitle(getString(R.string.server_error_alert_title))
                            .setMessage(getString(R.string.server_error_alert_message))
                            .setPositiveButton(R.string.close, null).show();
                }
            }

            @Override
            public void onVolleyFailure(VolleyError error) {
                AppDialogManager.getInstance(JoinActivity.this).hideAppDialog();
                LoggerManager.getInstance().writeDebugDataToLog("Register", "Register Error - " + error.getMessage());
                // true tells serverErrorAlert that Retry should call registerToServer again rather
                // than performLogin.
                serverErrorAlert(true);
            }
        });

    }

    /**
     * Logs in with the current field values. force is passed through to LoginUtils.login; the
     * first attempt uses false, and only userLoggedInAlert's Yes button retries with true. The
     * loading dialog is shown in onStart and hidden in each outcome callback.
     */
    private void performLogin(boolean force)
    {
        LoginUtils.login(emailEditText.getText().toString(), passwordEditText.getText().toString(), force, true, new LoginUtils.LoginListener() {
            @Override
            public void onStart() {
                AppDialogManager.getInstance(JoinActivity.this).showAppDialog(getString(R.string.progress_hud_loading));
            }

            @Override
            public void onSuccess()
            {
                AppDialogManager.getInstance(JoinActivity.this).hideAppDialog();

                Intent autoLoginIntent = new Intent(JoinActivity.this, ProfileInfoActivity.class);
                // The profile screen is started for result with REQUEST_CODE_JOIN_ACTIVITY, so its
                // outcome comes back through onActivityResult, which then closes this screen.
                startActivityForResult(autoLoginIntent, REQUEST_CODE_JOIN_ACTIVITY);
            }

            @Override
            public void onServerError(CloudResponse resCode) {
                AppDialogManager.getInstance(JoinActivity.this).hideAppDialog();
                // Statuses other than the three checked here hide the dialog and show nothing.
                if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.InvalidRequestParams)
                {
                    incorrectUserNameOrPassword();
                } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.OtherUserControlsDevice) {
                    // No alert for this status
                } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.UserLoggedInFromOtherDevice) {
                    userLoggedInAlert();
                }
            }

            @Override
            public void onNetworkError() {
                AppDialogManager.getInstance(JoinActivity.this).hideAppDialog();
                // false makes Retry in serverErrorAlert repeat performLogin(false) rather than the
                // registration; every path into performLogin starts from a successful register
                // call.
                serverErrorAlert(false);
            }
        });

    }


    /**
     * Attaches a validating watcher to each of the four text fields and a touch listener that
     * toggles password visibility.
     */
    private void initTextChangeListeners() {

        // Validation types: 0 = email, 1 = not empty, 2 = password
        addTextWatcher(emailEditText, 0);
        addTextWatcher(nameEditText, 1);
        addTextWatcher(passwordEditText, 2);
        addTextWatcher(lastNameEditText, 1);

        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables()[2] is the right-hand drawable; a release whose x
                    // falls within that drawable's width from the right edge counts as a tap on
                    // the icon. For a 600 px wide field with a 48 px icon, x of 552 or more
                    // toggles. This needs a right-hand drawable to be set at that moment.
                    if (event.getX() >= (passwordEditText.getWidth() - passwordEditText.getCompoundDrawables()[2].getBounds().width())) {

                        // Toggle password visibility when the right drawable is tapped
                        if (passwordEditText.getInputType() == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {

                            // The sum equals a bitwise OR here because the class and variation
                            // bits do not overlap, giving a text field whose characters are
                            // masked.
                            passwordEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD + EditorInfo.TYPE_CLASS_TEXT);

                        } else {
                            passwordEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                        }

                        // Returning true consumes the release on the icon so the field does not
                        // also handle it as an ordinary tap; touches elsewhere return false and
                        // reach the field normally.
                        return true;
                    }
                }
                return false;
            }
        });


    }

    /**
     * Wires the keyboard action on the password field and the four picker rows. Each picker row
     * builds a fresh dialog on every tap, preselects the last stored value, and on OK writes the
     * confirmed value back to its label and field.
     */
    private void initClickListeners() {

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // callOnClick runs the birthday row's listener, which is registered further
                    // down in this same method before any key can be pressed, so Next on the
                    // keyboard goes straight to the birthday picker.
                    birthdayLayout.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });

        genderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                List<String> listGender = new ArrayList<>();
                listGender.add(getString(R.string.male));
                listGender.add(getString(R.string.female));


                // The options come from string resources, while currentGender starts as the
                // literal "Male" and afterwards holds whatever the picker returned.
                final StringPickerDialog genderDialog = new StringPickerDialog(JoinActivity.this, "Gender");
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

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CalendarPickerDialog birthOfYearDialog = new CalendarPickerDialog(JoinActivity.this, "Birth of year");
                birthOfYearDialog.setCurrentDate(currentBirthday);
                birthOfYearDialog.setDialogListener(new CalendarPickerDialog.CalendarPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(String month, String day, String year) {
                        birthdayTextView.setTextColor(Color.WHITE);
                        // The picker's month is zero-based, so one is added for display: month "4"
                        // with day "9" shows as 5/9/ followed by the year.
                        birthdayTextView.setText(String.format("%d/%s/%s", Integer.valueOf(month)+1, day, year));
                        selectedMonth = Integer.valueOf(month);
                        selectedYear = Integer.valueOf(year);
                        selectedDay = Integer.valueOf(day);
                        // currentBirthday is updated so the next open of the picker starts at this
                        // pick and the age check below reads the new date.
                        currentBirthday.set(selectedYear, selectedMonth, selectedDay);

                        Calendar currentDate = Calendar.getInstance();
                        // Age in full years: the year difference, less one if this year's birthday
                        // month and day have not come yet. With 14 years between, a birthday on
                        // month 5 day 20 checked on month 5 day 10 gives 13.
                        int diff = currentDate.get(Calendar.YEAR) - currentBirthday.get(Calendar.YEAR);
                        if (currentDate.get(Calendar.MONTH) < currentBirthday.get(Calendar.MONTH) ||
                                (currentDate.get(Calendar.MONTH) == currentBirthday.get(Calendar.MONTH) && currentDate.get(Calendar.DATE) < currentBirthday.get(Calendar.DATE))) {
                            diff--;
                        }

                        // Only an age of 14 or more passes. Otherwise the check icon is removed,
                        // the flag cleared, and the alert's Okay button ends this screen with
                        // RESAULT_INVALID_BIRTHDAY instead of returning to the form.
                        if (diff > 13) {
                            birthdayTextView.setCompoundDrawables(null, null, getDrawableFromResource(R.drawable.join_check_icon), null);
                            isValidBirthday = true;
                        } else {
                            birthdayTextView.setCompoundDrawables(null, null, null, null);
                            isValidBirthday = false;
                            AlertDialog.Builder ohNoAlert = new AlertDialog.Builder(JoinActivity.this, R.style.AlertTheme);
                            ohNoAlert.setTitle(getString(R.string.oh_no_title))
                                    .setMessage(getString(R.string.oh_no_message))
                                    .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            setResult(RESAULT_INVALID_BIRTHDAY);
                                            finish();
                                        }
                                    }).show();
                        }

                        // These two checks are complements, so Next ends up enabled exactly when
                        // all five flags are true after this pick.
                        if (isValidName && isValidEmail && isValidPassword && isValidLastName && isValidBirthday) {
                            nextImageView.setEnabled(true);
                        }

                        if (!isValidName || !isValidEmail || !isValidPassword || !isValidLastName || !isValidBirthday) {
                            nextImageView.setEnabled(false);
                        }
                    }
                });
                birthOfYearDialog.show();
            }
        });

        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is kept in a field because the listener below reads its values style
                // and converted height after OK.
                heightPickerDialog = new HeightPickerDialog(JoinActivity.this, "Height");
                heightPickerDialog.setValuesStyle(true);
                heightPickerDialog.setCurrentItem(heightInCentimeters);
                heightPickerDialog.setDialogListener(new HeightPickerDialog.HeightPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(String height) {
                        heightTextView.setText(height);
                        // The cm suffix is added only when getValuesStyle is false; with the style
                        // set to true just above, the label holds the picked text followed by a
                        // space and an empty suffix.
                        heightTextView.setText(String.format("%s %s", height, (heightPickerDialog.getValuesStyle()) ? "" : getString(R.string.cm)));

                        // The stored value comes from the dialog's centimetre conversion, not from
                        // the displayed text, so it stays in centimetres whichever style is shown.
                        heightInCentimeters = heightPickerDialog.getCurrentHeightInCentimeters();
                    }
                });
                heightPickerDialog.show();

            }
        });

        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weightPickerDialog = new WeightPickerDialog(JoinActivity.this, "Weight");
                weightPickerDialog.setValuesStyle(true);
                // Math.floor keeps a double, so String.valueOf yields a decimal string: 80.0
                // becomes "80.0" and 72.6 becomes "72.0".
                weightPickerDialog.setCurrentItem(String.valueOf(Math.floor(weightInKg)));
                weightPickerDialog.setDialogListener(new WeightPickerDialog.WeightPickerDialogListener() {
                    @Override
                    public void onOkButtonClicked(Double number) {
                        // The label truncates with intValue, so 72.9 shows as 72, and uses lbs
                        // when getValuesType is true, kg otherwise; weightInKg below is read from
                        // the dialog's kilogram value either way.
                        weightTextView.setText(String.format("%s %s", number.intValue(), (weightPickerDialog.getValuesType()) ? getString(R.string.lbs) : getString(R.string.kg)));

                        weightInKg = weightPickerDialog.getCurrentWeightInKg();
                    }
                });
                weightPickerDialog.show();

            }
        });


    }

    /**
     * After every edit the watcher validates the whole text with the given type code, sets the
     * field's icon, updates the flag that belongs to the field's view id, and re-evaluates Next.
     * The error text is always empty, so only the icon shows.
     */
    private void addTextWatcher(final AppCompatEditText editText, final int type) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInputValid(editText.getText().toString(), type)) {
                    // Valid input shows a check icon, with a separate confirmed icon on the
                    // password field.
                    if (editText.getId() != R.id.password_edit_text) {
                        editText.setError("", getDrawableFromResource(R.drawable.join_check_icon));
                    } else {
                        editText.setError("", getDrawableFromResource(R.drawable.join_password_confirmed));
                    }

                    if (editText.getId() == R.id.email_edit_text) {
                        isValidEmail = true;
                    } else if (editText.getId() == R.id.password_edit_text) {
                        isValidPassword = true;
                    } else if (editText.getId() == R.id.name_edit_text) {
                        isValidName = true;
                    } else if (editText.getId() == R.id.last_name_edit_text) {
                        isValidLastName = true;
                    }

                    // A valid edit can only enable Next and an invalid one can only disable it, so
                    // the button state follows the five flags after every change.
                    if (isValidName && isValidEmail && isValidPassword && isValidLastName && isValidBirthday) {
                        nextImageView.setEnabled(true);
                    }

                } else {

                    // When invalid, other fields lose their icon, while the password field gets
                    // the eye icon instead of none.
                    if (editText.getId() != R.id.password_edit_text) {
                        editText.setError("", null);
                    } else {
                        editText.setError("", getDrawableFromResource(R.drawable.join_eye_icon));
                    }

                    if (editText.getId() == R.id.email_edit_text) {
                        isValidEmail = false;
                    } else if (editText.getId() == R.id.password_edit_text) {
                        isValidPassword = false;
                    } else if (editText.getId() == R.id.name_edit_text) {
                        isValidName = false;
                    } else if (editText.getId() == R.id.last_name_edit_text) {
                        isValidLastName = false;
                    }

                    if (!isValidName || !isValidEmail || !isValidPassword || !isValidLastName || !isValidBirthday) {
                        nextImageView.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets the Calligraphy
        // library apply its fonts to the views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void showConnectivityAlert()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertTheme);
        alertDialog.setTitle(getString(R.string.network_connection_alert_title))
                .setMessage(getString(R.string.network_connection_alert_message))
                .setPositiveButton(R.string.close, null).show();
    }

    private void serverErrorAlert(final boolean isRegistering)
    {
        AlertDialog.Builder serverErrorAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        serverErrorAlert.setTitle(
                getString(R.string.unable_to_login)).setMessage(
                getString(R.string.unable_log_in_message))
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    // Exit opens WelcomeActivity and closes this screen. Retry repeats what failed:
                    // the registration, or the login with force false.
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(JoinActivity.this, WelcomeActivity.class));

                        finish();
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isRegistering) {
                            registerToServer();
                        } else {
                            performLogin(false);
                        }

                    }
                })
                .show();

    }

    /**
     * Shown for InvalidRequestParams during login; Close only dismisses, leaving the filled form
     * as it is.
     */
    private void incorrectUserNameOrPassword()
    {
        AlertDialog.Builder configurationSavedAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        configurationSavedAlert
                .setTitle(getString(R.string.login_failed_alert_title))
                .setMessage(getString(R.string.login_failed_alert_message))
                .setPositiveButton(R.string.close, null)
                .show();
    }

    /**
     * Yes retries the login with force set to true; No just dismisses and leaves the user on the
     * form.
     */
    private void userLoggedInAlert()
    {
        AlertDialog.Builder configurationSavedAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        configurationSavedAlert
                .setTitle(getString(R.string.login_failed_alert_title))
                .setMessage(getString(R.string.login_failed_someone_already_login_alert_message))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                         performLogin(true);

                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }


    /**
     * setCompoundDrawables and the setError icon both draw a drawable at its own bounds, which
     * must already be set, so bounds are set to the intrinsic size; without them the icon would
     * not show.
     */
    public Drawable getDrawableFromResource(int resource) {
        Drawable icon = ContextCompat.getDrawable(this, resource);
        icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
        return icon;
    }

    /**
     * Codes match addTextWatcher's callers: 0 checks email format, 2 the password rule, and 1 only
     * non-emptiness, so a single space counts as a valid name. Unknown codes return false, keeping
     * that field's flag false.
     */
    private boolean isInputValid(String input, int type) {


        switch (type) {
            case 0:
                return Utilities.isEmailValid(input);
            case 2:
                return Utilities.isPasswordValid(input);
            case 1:
                return !TextUtils.isEmpty(input);
            default:
                return false;
        }
    }
}
