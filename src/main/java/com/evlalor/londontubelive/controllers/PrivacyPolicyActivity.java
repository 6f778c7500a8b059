/*
 * Shows the privacy policy page in a WebView with JavaScript on and its own user agent. When
 * AdManager reports it is ready to show, an extra query parameter is added to the address. Links
 * on the page never load inside the view. A consent-change link asks AdManager for consent and
 * shows progress, while any other link opens in an outside app.
 */
package com.evlalor.londontubelive.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalor.londontubelive.R;

import app.core.AdManager;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ProgressBar progressBarComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        if (this.getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            // Shows the up arrow, which onSupportNavigateUp turns into back; a missing action bar
            // is caught.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.webView = (WebView) findViewById(R.id.webView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBarComplete = (ProgressBar) findViewById(R.id.progressBarComplete);

        String privacyUrlString = "https://www.appmaker.example/privacy?t=an-fr-15";

        // The parameter is joined with & because the base address already carries a query.
        if (AdManager.getInstance(this).isReadyToShow())
        {
            privacyUrlString += "&chcon=1";
        }

        try {
            this.webView.getSettings().setUserAgentString("London Tube Live Android");
            this.webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final PrivacyPolicyActivity activity = this;

        try {
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    try {
                        super.onPageStarted(view, url, favicon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        // A failed load is replaced with a blank page, so no error page is left in
                        // view.
                        webView.loadUrl("about:blank");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                            // A link whose address contains the consent-change marker starts the
                            // consent flow instead of any navigation.
                            if (String.valueOf(request.getUrl()).contains("appmaker-changeuserconsent")) {
                                try {
                                    progressBar.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The callback swaps the spinner for the completed indicator, then
                                // hides both 1500 ms later on the main thread.
                                AdManager.getInstance(activity).requestConsent(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressBar.setVisibility(View.GONE);
                                            progressBarComplete.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progressBar.setVisibility(View.GONE);
                                                        progressBarComplete.setVisibility(View.GONE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 1500);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Any other link goes to whatever app handles ACTION_VIEW for its
                                // address.
                                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                                view.getContext().startActivity(intent);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning true for every link keeps the view on the page it first loaded.
                    return true;   // return false to load the webpage within the app
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.webView.loadUrl(privacyUrlString);
    }

    /**
     * Up acts as back and closes this screen; returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();

        return true;
    }
}
