package com.obnomex.icon.viewcontrollers.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.obnomex.icon.R;

/**
 * Shows the terms of use inside the app.
 */
public class TermsOfUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView termsWebView = new WebView(this);
        setContentView(termsWebView);
        termsWebView.loadUrl(getString(R.string.terms_of_use_link));
    }
}
