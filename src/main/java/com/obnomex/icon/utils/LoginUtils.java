/*
 * Wraps NetworkAPIManager's login and maps its four callbacks onto LoginListener. On success it
 * records the user's email with Crashlytics, configures the algorithms if asked, starts the
 * Bluetooth auto-connect to the last device, and then notifies the listener. Every callback checks
 * the listener for null first, so callers may pass none.
 */
package com.obnomex.icon.utils;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.obnomex.icon.global.CustomKeys;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.DataParserManager;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.UserManager;
import com.sdk.managers.volley.CloudResponse;

public class LoginUtils {

    public interface LoginListener {
        void onStart();
        void onSuccess();
        void onServerError(CloudResponse resCode);
        void onNetworkError();
    }

    /**
     * Convenience overload that always configures the algorithms after a successful login.
     */
    public static void login(String email, String password, boolean force, boolean isUserRequirement, final LoginListener listener) {
        login(email, password, force, true, isUserRequirement, listener);
    }

    public static void login(String email, String password, boolean force, final boolean configAlgs, boolean isUserRequirement, final LoginListener listener) {

        // Adds the keys from CustomKeys; force and isUserRequirement are passed on unchanged.
        NetworkAPIManager.getInstance().login(email, password, CustomKeys.getCustomKeys(), force, isUserRequirement, new NetworkAPIManager.ResponseHandlerListener() {
            @Override
            public void onSuccess(CloudResponse response) {
                // The email is read from UserManager inside the success callback, after the login
                // response has arrived.
                Crashlytics.setUserEmail(UserManager.getUser().getEmail());
                if (configAlgs) {
                    DataParserManager.getInstance().configureAlgs(true,null);
                }

                // Auto-connect starts before the listener hears of success, whether or not the
                // algorithms were configured.
                BLEManager.getInstance().autoConnectToLastDevice();

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onServerFailure(CloudResponse resCode) {
                if (listener != null) {
                    listener.onServerError(resCode);
                }
            }

            @Override
            public void onVolleyFailure(VolleyError error) {
                // The listener gets no error detail on a network failure; only the VolleyError
                // message is written to the debug log, after the listener call.
                if (listener != null) {
                    listener.onNetworkError();
                }
                LoggerManager.getInstance().writeDebugDataToLog("Login", "Login Error - " + error.getMessage());
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }
}
