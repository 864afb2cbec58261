/*
 * Presents a username/password login screen whose Next button sends the credentials through
 * LoginUtils.login and returns RESULT_OK to the caller on success. onCreate wires the views first,
 * then the text watchers, then the legal-text spans, because the later steps use fields assigned
 * in initView. Outcomes arrive through LoginListener callbacks, which close the progress dialog
 * opened in onStart and then finish, show an alert or offer a retry. A retry or a forced login
 * re-enters performLogin. A footer line gets bold, coloured, tappable words that open web pages or
 * the in-app terms screen.
 */
package com.obnomex.icon.viewcontrollers.login.loginActivities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnomex.icon.R;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.utils.LoginUtils;
import com.obnomex.icon.viewcontrollers.activities.TermsOfUseActivity;
import com.obnomex.icon.viewcontrollers.welcome.activties.WelcomeActivity;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.volley.CloudResponse;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    private TextInputLayout userNameTextInputLayout;
    private AppCompatEditText passwordEditText;
    private AppCompatEditText usernameEditText;
    private ImageView userNameErrorIcon;
    private ImageView nextImageView;
    private TextView termsAndPolicyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent status flag is added to the window before super.onCreate and
        // setContentView, and only on API 19 and up, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initTextWatcher();
        setTermsOfUseText();
    }

    /**
     * Styles three words inside one localized sentence: the two hard-coded literals and the
     * privacy_roll string. Each span starts at the word's indexOf and ends at that index plus the
     * word's length, so the sentence must contain every word, and only the first occurrence gets
     * styled. Example: a four-letter word found at index 10 covers the range [10, 14).
     */
    private void setTermsOfUseText() {
        String privacyAndPolicy = getString(R.string.privacy_policy_title);

        SpannableString privacyPolicySpannableString = new SpannableString(privacyAndPolicy);

        // Three kinds of span are stacked on the same three ranges: bold here, click handlers
        // next, then text colour.
        privacyPolicySpannableString.setSpan(new StyleSpan(Typeface.BOLD), privacyAndPolicy.indexOf("iFit"), privacyAndPolicy.indexOf("iFit") + "iFit".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicySpannableString.setSpan(new StyleSpan(Typeface.BOLD), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)) + getString(R.string.privacy_roll).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicySpannableString.setSpan(new StyleSpan(Typeface.BOLD), privacyAndPolicy.indexOf("CyneRel"), privacyAndPolicy.indexOf("CyneRel") + "CyneRel".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyPolicySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens terms_of_use_link in any app that handles ACTION_VIEW; if no such app
                // exists, the exception is only printed and the tap has no visible effect.
                try {
                    Intent forgetPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_of_use_link)));
                    LoginActivity.this.startActivity(forgetPasswordIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, privacyAndPolicy.indexOf("iFit"), privacyAndPolicy.indexOf("iFit") + "iFit".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The privacy_roll word opens privacy_policy_link the same way, also only printing the
        // error when no app can open it.
        privacyPolicySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent forgetPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                    LoginActivity.this.startActivity(forgetPasswordIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, privacyAndPolicy.indexOf(getString(R.string.privacy_roll)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)) + getString(R.string.privacy_roll).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Unlike the two web links, this word starts an in-app screen, so no
        // ActivityNotFoundException guard is used.
        privacyPolicySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent cynerelIntent = new Intent(LoginActivity.this, TermsOfUseActivity.class);
                LoginActivity.this.startActivity(cynerelIntent);
            }
        }, privacyAndPolicy.indexOf("CyneRel"), privacyAndPolicy.indexOf("CyneRel") + "CyneRel".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // All three words get join_base_text_color over the same ranges used for bold and click.
        privacyPolicySpannableString.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.join_base_text_color)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)), privacyAndPolicy.indexOf(getString(R.string.privacy_roll)) + getString(R.string.privacy_roll).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicySpannableString.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.join_base_text_color)), privacyAndPolicy.indexOf("iFit"), privacyAndPolicy.indexOf("iFit") + "iFit".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicySpannableString.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.join_base_text_color)), privacyAndPolicy.indexOf("CyneRel"), privacyAndPolicy.indexOf("CyneRel") + "CyneRel".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPolicyTextView.setText(privacyPolicySpannableString);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the spans still
        // render, but taps do nothing.
        termsAndPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void initTextWatcher() {

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only while the password holds at least one character; the
                // username is checked on tap instead.
                nextImageView.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the username clears the error text and icon that the Next handler
                // shows for an empty username.
                userNameTextInputLayout.setError(null);
                userNameErrorIcon.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        TextView forgotPasswordTextView = findViewById(R.id.forgot_password_text_view);
        userNameTextInputLayout = findViewById(R.id.username_text_input_layout);
        // The password layout needs only its hint, so it stays local, while the username layout is
        // a field because its error is set and cleared later.
        TextInputLayout passwordTextInputLayout = findViewById(R.id.password_text_input_layout);
        usernameEditText = findViewById(R.id.username_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        userNameErrorIcon = findViewById(R.id.user_name_error_icon);
        termsAndPolicyTextView = findViewById(R.id.terms_and_policy_text_view);
        userNameTextInputLayout.setHint(getString(R.string.email_or_username));
        passwordTextInputLayout.setHint(getString(R.string.password));
        nextImageView = findViewById(R.id.login_next_step_image_view);

        // Starts disabled because the password is empty until the watcher sees input.
        nextImageView.setEnabled(false);
        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty username shows the error without calling the server; a non-empty one
                // logs in with isForce false.
                if (!TextUtils.isEmpty(usernameEditText.getText().toString())) {
                    performLogin(false);
                } else {
                    userNameTextInputLayout.setError(getString(R.string.email_username_incorrect));
                    userNameErrorIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent forgetPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forget_password_link)));
                    startActivity(forgetPasswordIntent);
                } catch (ActivityNotFoundException e) {
                    // Unlike the footer links, a missing browser here also shows a long toast
                    // besides printing the stack trace.
                    Toast.makeText(LoginActivity.this, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * isForce is false for a normal attempt and true only after the user answers Yes in the
     * other-device alert. The current field text is read on every call, so retries use whatever
     * the user has typed since.
     */
    private void performLogin(boolean isForce) {

        LoginUtils.login(usernameEditText.getText().toString(), passwordEditText.getText().toString(), isForce, true, new LoginUtils.LoginListener() {
            @Override
            public void onSuccess() {
                // Each callback except onStart hides the progress dialog first, so it closes
                // whatever the outcome.
                AppDialogManager.getInstance(LoginActivity.this).hideAppDialog();

                // RESULT_OK tells the starting activity that the login succeeded before this
                // screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onServerError(CloudResponse resCode) {
                AppDialogManager.getInstance(LoginActivity.this).hideAppDialog();

                // Only three status codes get special handling; any other server status, like
                // OtherUserControlsDevice, just closes the progress dialog with no message.
                if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.WrongUserPass) {
                    final AlertDialog.Builder registerFailedAlert = new AlertDialog.Builder(LoginActivity.this, R.style.AlertTheme);
                    registerFailedAlert.setTitle(getString(R.string.login_failed_alert_title)).setMessage(getString(R.string.login_failed_alert_message))
                            .setPositiveButton(R.string.close, null).show();

                } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.OtherUserControlsDevice) {
                    // no alert for this status
                } else if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.UserLoggedInFromOtherDevice) {
                    // Yes repeats the login with isForce true; No only dismisses the alert and
                    // leaves the form as it is.
                    final AlertDialog.Builder loginFailedAlert = new AlertDialog.Builder(LoginActivity.this, R.style.AlertTheme);
                    loginFailedAlert.setTitle(getString(R.string.login_failed_alert_title)).setMessage(getString(R.string.login_failed_someone_already_login_alert_message))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    performLogin(true);
                                }
                            }).setNegativeButton(R.string.no, null).show();

                }
            }

            @Override
            public void onNetworkError() {
                AppDialogManager.getInstance(LoginActivity.this).hideAppDialog();
                // A network failure shows serverErrorAlert, which offers either a retry or leaving
                // for the welcome screen.
                serverErrorAlert();

            }

            @Override
            public void onStart() {
                // Shows the loading dialog that the other three callbacks hide.
                AppDialogManager.getInstance(LoginActivity.this).showAppDialog(getString(R.string.progress_hud_loading));

            }
        });
    }

    private void showConnectivityAlert() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertTheme);
        alertDialog.setTitle(getString(R.string.network_connection_alert_title)).setMessage(getString(R.string.network_connection_alert_message))
                .setPositiveButton(R.string.close, null).show();
    }


    private void serverErrorAlert() {
        final AlertDialog.Builder serverErrorAlert = new AlertDialog.Builder(this, R.style.AlertTheme);
        // Okay starts WelcomeActivity and finishes without calling setResult, so the caller
        // receives the default cancelled code; Retry calls performLogin(false) with the current
        // field contents.
        serverErrorAlert.setTitle(getString(R.string.unable_to_login))
                .setMessage(getString(R.string.unable_log_in_message))
                .setNegativeButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
                        finish();
                    }
                }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performLogin(false);
            }
        }).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with CalligraphyContextWrapper lets the Calligraphy library
        // apply custom fonts when this activity's layouts are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
