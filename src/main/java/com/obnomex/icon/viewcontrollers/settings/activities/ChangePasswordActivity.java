/*
 * Lets the user replace the account's password from a save action in the menu. changePassword
 * first checks the new password locally with Utilities.isPasswordValid, then sends the current and
 * new passwords through UserManager.changePassword. Its callbacks show the shared progress dialog
 * on start and hide it on each outcome. Success stores the new password and closes the screen, a
 * wrong current password marks that field, and other server or network failures show an alert.
 */
package com.obnomex.icon.viewcontrollers.settings.activities;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.managers.AppDialogManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;
import com.sdk.managers.volley.CloudResponse;

/**
 * Changes the user's password on the cloud. The new password follows the join rule: at least 8
 * characters, letters and digits only.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Both fields are looked up once here, and changePassword reads them later, so onCreate
        // must have run first.
        currentPasswordEditText = findViewById(R.id.current_password_edit_text);
        newPasswordEditText = findViewById(R.id.new_password_edit_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; any other item, such as the up button, falls through
        // to the default handling.
        if (item.getItemId() == R.id.action_save) {
            changePassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void changePassword() {
        // final so the success callback stores the same text that was sent.
        final String newPassword = newPasswordEditText.getText().toString();
        // A rejected password stops here with an error on the field and no request is made; under
        // the rule in the class comment, "short1" with 6 characters fails.
        if (!Utilities.isPasswordValid(newPassword)) {
            newPasswordEditText.setError(getString(R.string.password_min_8_chars));
            return;
        }
        UserManager.changePassword(currentPasswordEditText.getText().toString(), newPassword, new NetworkAPIManager.ResponseHandlerListener() {
            @Override
            public void onStart() {
                AppDialogManager.getInstance(ChangePasswordActivity.this).showAppDialog();
            }

            @Override
            public void onSuccess(CloudResponse response) {
                AppDialogManager.getInstance(ChangePasswordActivity.this).hideAppDialog();
                // The SDK logs in again with the stored password when the token expires.
                SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kCurrentUserPassword", newPassword);
                // The screen closes only on success; on any failure it stays open so the user can
                // correct the input and save again.
                finish();
            }

            @Override
            public void onServerFailure(CloudResponse resCode) {
                AppDialogManager.getInstance(ChangePasswordActivity.this).hideAppDialog();
                // This status means the current password did not match, so the error goes on that
                // field instead of into a dialog.
                if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.WrongUserPass) {
                    currentPasswordEditText.setError(getString(R.string.login_failed_alert_message));
                } else {
                    new AlertDialog.Builder(ChangePasswordActivity.this, R.style.AlertTheme).setTitle(R.string.server_error_alert_title)
                            .setMessage(R.string.server_error_alert_message).setPositiveButton(R.string.close, null).show();
                }
            }

            @Override
            public void onVolleyFailure(VolleyError error) {
                AppDialogManager.getInstance(ChangePasswordActivity.this).hideAppDialog();
                // A Volley failure means no usable answer came back, so the network alert is shown
                // instead of the server-error one.
                new AlertDialog.Builder(ChangePasswordActivity.this, R.style.AlertTheme).setTitle(R.string.network_connection_alert_title)
                        .setMessage(R.string.network_connection_alert_message).setPositiveButton(R.string.close, null).show();
            }
        });
    }
}
