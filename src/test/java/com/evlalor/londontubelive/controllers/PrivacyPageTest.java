package com.evlalor.londontubelive.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/** The privacy page, opened from onboarding's link, and its consent link. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void onboardingLinkOpensThePageWhoseConsentLinkAsksAgain() {
        PermissionConsentActivity welcome = Robolectric.buildActivity(PermissionConsentActivity.class).setup().get();
        TextView text = welcome.findViewById(R.id.permission_text);
        ((PrivacyLinkMovement) text.getMovementMethod()).onUrlClicked("https://www.appmaker.example/privacy");
        Intent opened = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), opened.getComponent().getClassName());

        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // consent does not apply here, so the page is not asked to show the consent change link
        assertEquals("https://www.appmaker.example/privacy?t=an-fr-15", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://x/appmaker-changeuserconsent")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBarComplete).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, page.findViewById(R.id.progressBarComplete).getVisibility());

        // any other link leaves the app
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://example.org/terms"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/terms", view.getDataString());
    }
}
