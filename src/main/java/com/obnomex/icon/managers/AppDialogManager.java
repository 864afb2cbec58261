/*
 * Keeps one progress dialog bound to the most recent Activity passed to getInstance. Passing a
 * different Activity dismisses the old manager's dialog if it is showing, then builds a new
 * manager and dialog for the new Activity. The static currentApplication, set in the constructor,
 * is checked by each show and hide before acting. The two show variants differ only in setting a
 * loading text or calling setTextViewAsGone. Both log the fragment in R.id.container for
 * debugging.
 */
package com.obnomex.icon.managers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.dialogs.AppProgressDialog;
import com.sdk.managers.LoggerManager;

public class AppDialogManager {

    private static final String TAG = AppDialogManager.class.getSimpleName();

    private static AppDialogManager instance = null;
    private AppProgressDialog appProgressDialog = null;
    /**
     * Static and set only by the constructor, and only for a non-null Activity, so it may outlive
     * the instance that set it.
     */
    private static Activity currentApplication = null;

    public static AppDialogManager getInstance(Activity appActivity) {
        // This is a reference comparison, so passing the same Activity returns the existing
        // manager. Passing null while an Activity is stored builds a manager with no dialog on
        // every call, and its show and hide then do nothing.
        if (appActivity != AppDialogManager.currentApplication) {
            // The old dialog must be dismissed here because the old manager is unreachable once
            // replaced.
            if (AppDialogManager.instance != null && AppDialogManager.instance.appProgressDialog != null && AppDialogManager.instance.appProgressDialog.isShowing()) {
                AppDialogManager.instance.appProgressDialog.dismiss();
            }
            AppDialogManager.instance = new AppDialogManager(appActivity);
        }
        return AppDialogManager.instance;
    }

    private AppDialogManager(Activity appActivity) {
        if (appActivity != null) {
            AppDialogManager.currentApplication = appActivity;
            this.appProgressDialog = new AppProgressDialog(appActivity);
        }
    }

    public void showAppDialog(String message) {
        // The show is skipped if the dialog is already showing or the Activity is finishing.
        if (AppDialogManager.currentApplication != null && this.appProgressDialog != null && !this.appProgressDialog.isShowing() && !AppDialogManager.currentApplication.isFinishing()) {
            if (AppDialogManager.currentApplication instanceof FragmentActivity) {
                Fragment fragment = ((FragmentActivity) AppDialogManager.currentApplication).getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, fragment.getClass().getSimpleName() + " start showing dialog");
                }
            }

            // The text is set before show so the dialog appears with it.
            this.appProgressDialog.setLoadingText(message);
            this.appProgressDialog.show();
        }
    }

    public void showAppDialog() {
        if (AppDialogManager.currentApplication != null && this.appProgressDialog != null && !this.appProgressDialog.isShowing() && !AppDialogManager.currentApplication.isFinishing()) {
            if (AppDialogManager.currentApplication instanceof FragmentActivity) {
                Fragment fragment = ((FragmentActivity) AppDialogManager.currentApplication).getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, fragment.getClass().getSimpleName() + " start showing dialog");
                }
            }

            this.appProgressDialog.setTextViewAsGone();
            this.appProgressDialog.show();
        }
    }

    public void hideAppDialog() {
        // Dismisses only a showing dialog.
        if (AppDialogManager.currentApplication != null && this.appProgressDialog != null && this.appProgressDialog.isShowing()) {
            // Logging happens only when a fragment occupies R.id.container; the dismiss runs
            // regardless.
            if (AppDialogManager.currentApplication instanceof FragmentActivity) {
                Fragment fragment = ((FragmentActivity) AppDialogManager.currentApplication).getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, fragment.getClass().getSimpleName() + " hide dialog");
                }
            }

            this.appProgressDialog.dismiss();
        }
    }

}
