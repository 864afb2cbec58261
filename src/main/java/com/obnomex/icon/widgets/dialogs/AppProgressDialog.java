/*
 * Shows a titleless loading dialog that the user cannot cancel, with an optional message line that
 * can be shown with text or hidden.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnomex.icon.R;

public class AppProgressDialog extends Dialog {
    private TextView progressText;

    public AppProgressDialog(Context context) {
        super(context, R.style.DialogCustom);
        // With cancel turned off, the back key does not close this dialog, so the code that shows
        // it must call dismiss.
        this.setCancelable(false);
        // Android requires window features to be requested before content is set, so this call has
        // to stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_progress);
        progressText = (TextView) findViewById(R.id.progressBarLoaderText);
        ProgressBar progressBarLoader = (ProgressBar) findViewById(R.id.progressBarLoader);
    }

    public void setLoadingText(String messageText) {
        progressText.setVisibility(View.VISIBLE);
        // A null message still makes the line visible, and the line keeps whatever text it held
        // before.
        if (messageText != null) {
            progressText.setText(messageText);
        }
    }

    public void setTextViewAsGone() {
        progressText.setVisibility(View.GONE);
    }
}
