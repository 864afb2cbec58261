/*
 * Shows a progress overlay inside a ViewGroup that the caller supplies, and removes it again.
 * getInstance hands out one shared ProgressHUD. Only one overlay is tracked at a time, in
 * mProgressView. showHUDInView inflates and attaches an overlay only when none is held.
 * hideHUDInView detaches it and clears the field, so the next show inflates a fresh overlay with
 * its own message. Removal targets whichever group is passed to hide, so callers must pass the
 * group they showed in.
 */
package com.obnomex.icon.global.custom.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;

public class ProgressHUD extends View {
    /**
     * The overlay currently held, or null. It also acts as the guard that stops a second show
     * while one is held.
     */
    private View mProgressView = null;

    private static ProgressHUD instance = null;
    private static Object instanceSyncObj = new Object();

    /**
     * Created lazily under a lock so concurrent first calls get the same object. The application
     * Context of the first call is the one kept.
     */
    public static ProgressHUD getInstance(Context context) {
        synchronized (instanceSyncObj) {
            if (instance == null) {
                instance = new ProgressHUD(context.getApplicationContext());
            }
            return instance;
        }
    }

    public ProgressHUD(Context context) {
        super(context);
    }

    public void showHUDInView(ViewGroup inlineView, String message) {
        // While an overlay is held, later calls do nothing, so a new message is ignored until
        // hideHUDInView runs.
        if (this.mProgressView == null) {
            this.mProgressView = LayoutInflater.from(inlineView.getContext()).inflate(R.layout.progress_hud_view, null);

            TextView pbText = (TextView) this.mProgressView.findViewById(R.id.progressBarLoaderText);
            // If the layout has no text view with this id, the overlay is inflated but never
            // added, yet mProgressView stays set. Later shows are then skipped until hide clears
            // it.
            if (pbText != null) {
                if (message == null || message.length() == 0) {
                    pbText.setText("");
                    pbText.setVisibility(View.GONE);
                } else {
                    pbText.setText(message);
                    pbText.setVisibility(View.VISIBLE);
                }

                // MATCH_PARENT on both axes makes the overlay cover the whole container it is
                // added to.
                ViewGroup.LayoutParams inlineViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                inlineView.addView(this.mProgressView, inlineViewParams);
            }
        }
    }

    public void hideHUDInView(ViewGroup inlineView) {
        if (this.mProgressView != null) {
            inlineView.removeView(this.mProgressView);
        }

        // Cleared even when nothing was held, so only the first of several hide calls has any
        // effect.
        this.mProgressView = null;
    }

}
