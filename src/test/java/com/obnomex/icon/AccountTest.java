/*
 * Runs the account screens under Robolectric through start-up, welcome, join, log in, automatic
 * log in, log out and exit, with most tests talking to a local cloud through the Host helpers.
 * Each screen is built with Robolectric.buildActivity and driven by clicks and typed text. Tests
 * check the activities a screen starts, its result codes, its dialogs and the stored password.
 * anotherPhoneTakesOver logs the same account in from a second phone by raw HTTP, so the app sees
 * its session taken away, and the private helpers fill fields, pick a birth year and match the
 * latest alert's text.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obnomex.icon.viewcontrollers.activities.TermsOfUseActivity;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.global.SplashActivity;
import com.obnomex.icon.viewcontrollers.login.loginActivities.JoinActivity;
import com.obnomex.icon.viewcontrollers.login.loginActivities.LoginActivity;
import com.obnomex.icon.viewcontrollers.login.loginActivities.ProfileInfoActivity;
import com.obnomex.icon.viewcontrollers.welcome.activties.WelcomeActivity;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import cloud.CloudServer;

/** The account jobs from the app's start: welcome, join, log in, auto-login, log out. */
@RunWith(AppRunner.class)
public class AccountTest {

    @Test
    public void firstStartShowsTheWelcomePagesThenLoginOrJoin() {
        // Clearing all preferences makes this a first start, with no stored user.
        SharedPreferencesManager.getInstance().deleteAll();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen moves on only after time passes on the main looper; idling for three
        // seconds lets it start the next screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Must agree with WelcomePagerAdapter's page count.
        assertEquals(4, ((ViewPager) welcome.findViewById(R.id.tutorial_view_pager)).getAdapter().getCount());
        welcome.findViewById(R.id.log_in_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent from the join button.
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.join_button).performClick();
        assertEquals(JoinActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinChecksTheFormThenMakesTheAccountAndItsProfile() throws Exception {
        Host.startCloud();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // A new address on each run keeps the join from colliding with an account that already
        // exists on the cloud.
        String email = "join" + System.nanoTime() + "@example.com";
        type(join, R.id.email_edit_text, "not an e-mail");
        type(join, R.id.name_edit_text, "Ada");
        type(join, R.id.last_name_edit_text, "Lovelace");
        // "short1" has 6 characters, fewer than the 8 the password rule asks for.
        type(join, R.id.password_edit_text, "short1");
        // 1990 gives an adult birthday, so the child lock tested in joinLocksTheAppForAChild does
        // not trigger.
        pickBirthday(join, 1990);
        assertFalse(join.findViewById(R.id.next_step_image_view).isEnabled());
        type(join, R.id.email_edit_text, email);
        // A valid e-mail alone is not enough while the password is still too short.
        assertFalse(join.findViewById(R.id.next_step_image_view).isEnabled());
        type(join, R.id.password_edit_text, "secret123");
        // "secret123" has 9 letters and digits, and only now does the next button enable.
        assertTrue(join.findViewById(R.id.next_step_image_view).isEnabled());

        join.findViewById(R.id.next_step_image_view).performClick();
        // The join request runs asynchronously, so the test waits until the profile screen has
        // been started for a result before it checks the stored user.
        Host.await(() -> shadowOf(join).peekNextStartedActivityForResult() != null);
        assertEquals(ProfileInfoActivity.class.getName(), shadowOf(join).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(email, UserManager.getUser().getEmail());

        ProfileInfoActivity profile = Robolectric.buildActivity(ProfileInfoActivity.class).setup().get();
        profile.findViewById(R.id.next_step_image_view).performClick();
        Host.await(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The profile screen's OK is fed back by hand, and join then passes RESULT_OK on to its
        // own caller.
        shadowOf(join).receiveResult(new Intent(join, ProfileInfoActivity.class), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
    }

    @Test
    public void joinLocksTheAppForAChild() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.join_button).performClick();
        Intent joinIntent = shadowOf(welcome).getNextStartedActivityForResult().intent;
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class, joinIntent).setup().get();
        // A birth year five years before the current one makes the user a child, and the join
        // screen answers with an alert.
        pickBirthday(join, Calendar.getInstance().get(Calendar.YEAR) - 5);
        // Runs the posted work so the alert is showing before its button is clicked.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the alert ends join with the invalid-birthday result instead of RESULT_OK.
        assertEquals(JoinActivity.RESAULT_INVALID_BIRTHDAY, shadowOf(join).getResultCode());

        shadowOf(welcome).receiveResult(joinIntent, JoinActivity.RESAULT_INVALID_BIRTHDAY, null);
        // The welcome screen answers that result by disabling log in.
        assertFalse(welcome.findViewById(R.id.log_in_button).isEnabled());
        // A fresh welcome screen also starts with join disabled, so the lock outlives the activity
        // that set it.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.join_button).isEnabled());
    }

    @Test
    public void loginChecksTheUserAndTakesOverAnotherPhone() throws Exception {
        // Later steps log in with "secret123", the password these tests expect Host.newUser to
        // give the new account.
        String email = Host.newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.password_edit_text, "secret123");
        login.findViewById(R.id.login_next_step_image_view).performClick();
        // With no username, the error appears on the input layout at once, before any request is
        // sent.
        assertEquals(login.getString(R.string.email_username_incorrect), ((TextInputLayout) login.findViewById(R.id.username_text_input_layout)).getError());

        type(login, R.id.username_edit_text, email);
        type(login, R.id.password_edit_text, "wrong1234");
        login.findViewById(R.id.login_next_step_image_view).performClick();
        // The cloud rejects the wrong password, and the app shows the login-failed alert.
        Host.await(() -> alert(login.getString(R.string.login_failed_alert_message)));

        // Another phone: the account is logged in on this one.
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "another-phone");
        type(login, R.id.password_edit_text, "secret123");
        login.findViewById(R.id.login_next_step_image_view).performClick();
        // With the right password, the cloud reports the account as in use, and the app asks
        // before taking it over.
        Host.await(() -> alert(login.getString(R.string.login_failed_someone_already_login_alert_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the takeover completes the log in, and the screen finishes with RESULT_OK.
        Host.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void autoLoginAtStartRetriesUntilTheCloudAnswers() throws Exception {
        Host.newUser();
        // With the cloud down, the splash screen's automatic log in fails and shows the
        // unable-to-log-in alert.
        Host.stopCloud();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.await(() -> alert(splash.getString(R.string.unable_log_in_message)));

        // The cloud is back before the alert is confirmed, so the retry started by the button can
        // succeed and open the main screen.
        Host.startCloud();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainNavigationDrawerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutAfterAnotherPhoneTookTheAccountOverClearsTheStoredUserAndOpensWelcome() throws Exception {
        String email = Host.newUser();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        // The takeover happens after the main screen is up, so the app's session is no longer the
        // one the cloud holds.
        anotherPhoneTakesOver(email);
        // Selects drawer position 6 and then confirms the alert it opens.
        main.onNavigationDrawerItemSelected(6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(main::isFinishing);
        // Even with the session already taken over, the flow ends on the welcome screen.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out leaves the stored password empty; compare the exit test, which keeps it.
        assertEquals("", SharedPreferencesManager.getInstance().getString(SharedPreferencesManager.kCurrentUserPassword, ""));
    }

    @Test
    public void termsOpenFromLoginAndJoin() {
        // Runs the same checks on both screens that show the terms text.
        for (Activity screen : new Activity[]{Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(JoinActivity.class).setup().get()}) {
            TextView terms = screen.findViewById(R.id.terms_and_policy_text_view);
            Spanned text = (Spanned) terms.getText();
            // The clickable span is looked up at the first character of the searched word, so that
            // word must lie inside the link text.
            int at = text.toString().indexOf("CyneRel");
            // Calling the span's onClick does what a tap on the link does.
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(TermsOfUseActivity.class.getName(), started.getComponent().getClassName());
            Activity termsScreen = Robolectric.buildActivity(TermsOfUseActivity.class, started).setup().get();
            // The terms screen's page is the first child of its content view, a WebView.
            WebView page = (WebView) ((ViewGroup) termsScreen.findViewById(android.R.id.content)).getChildAt(0);
            // Both screens must lead to the same link string resource.
            assertEquals(screen.getString(R.string.terms_of_use_link), shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void exitAfterAnotherPhoneTookTheAccountOverLogsOutAndStopsTheSensorService() throws Exception {
        String email = Host.newUser();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        anotherPhoneTakesOver(email);
        // Back on the main screen asks to exit, and the positive button confirms it.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(main::isFinishing);
        // The exit stops the service exactly once, as counted by Host.serviceStops.
        assertEquals(1, Host.serviceStops);
        // Unlike logging out, exiting keeps the stored password.
        assertEquals("secret123", SharedPreferencesManager.getInstance().getString(SharedPreferencesManager.kCurrentUserPassword, ""));
    }

    // Another phone logs in to the account, taking it over from this one. Returns its token.
    static String anotherPhoneTakesOver(String email) throws Exception {
        // A raw HTTP request, made outside the app, logs in as the second phone.
        HttpURLConnection login = (HttpURLConnection) new URL(CloudServer.BASE_URL + "/LoginUser.htm").openConnection();
        // Credentials and phone details travel as request headers, not in a body.
        login.setRequestProperty("username", email);
        login.setRequestProperty("password", "secret123");
        login.setRequestProperty("phoneId", "another-phone");
        // The override flag set to 1 makes this log in take the account over, which the callers
        // rely on.
        login.setRequestProperty("isOverridePhone", "1");
        // Reading a header sends the request; a statusCode of "0" is the success the test
        // requires.
        assertEquals("0", login.getHeaderField("statusCode"));
        return login.getHeaderField("token");
    }

    /**
     * setText fires the field's text watchers, so the form's checks run as if the user had typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pickBirthday(JoinActivity join, int year) {
        // Tapping the birthday row opens the date dialog, which then becomes the latest dialog.
        join.findViewById(R.id.register_birthday_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker years = picker.findViewById(R.id.year);
        // Picker values run from min to max while the displayed labels start at index 0, hence the
        // min offset: with a min of 1, label 0 belongs to value 1. If no label matches, the year
        // stays as it was.
        for (int i = years.getMinValue(); i <= years.getMaxValue(); i++) {
            if (years.getDisplayedValues()[i - years.getMinValue()].equals(String.valueOf(year))) {
                int old = years.getValue();
                // setValue does not notify listeners, so the change listener is called by hand
                // with the old and new values.
                years.setValue(i);
                shadowOf(years).getOnValueChangeListener().onValueChange(years, old, i);
            }
        }
        // OK applies the chosen date to the join form.
        picker.findViewById(R.id.ok_text_view).performClick();
    }

    private static boolean alert(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false unless the latest dialog is an AlertDialog that is still showing, so a
        // caller polling this keeps waiting.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return false;
        }
        TextView text = dialog.findViewById(android.R.id.message);
        // contentEquals compares against whatever CharSequence is shown, and a missing message
        // view counts as no match.
        return text != null && message.contentEquals(text.getText());
    }
}
