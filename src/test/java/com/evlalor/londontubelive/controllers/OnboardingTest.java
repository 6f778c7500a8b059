package com.evlalor.londontubelive.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evlalor.londontubelive.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import app.core.OnboardingState;

/** Onboarding (welcome, location through Dexter, finish), and the welcome dialog after it. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void freshProcess() throws Exception {
        setStatic(PermissionConsentActivity.class, "nextStep", null);
        setStatic(OnboardingState.class, "dismissed", false);
        setStatic(com.karumi.dexter.Dexter.class, "instance", null);
        setStatic(MainActivity.class, "permissionPromptShown", false);
        OnboardingState.drainMessages();
    }

    private static PermissionConsentActivity step(Intent intent) {
        return Robolectric.buildActivity(PermissionConsentActivity.class, intent).setup().get();
    }

    private static String title(PermissionConsentActivity activity) {
        return ((TextView) activity.findViewById(R.id.permission_title)).getText().toString();
    }

    @Test
    public void onboardingGoesFromWelcomeThroughLocationToFinish() {
        PermissionConsentActivity welcome = step(null);
        assertEquals("Welcome", title(welcome));
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());

        welcome.findViewById(R.id.permission_button).performClick();
        assertTrue(welcome.isFinishing());
        PermissionConsentActivity location = step(shadowOf(welcome).getNextStartedActivity());
        assertEquals("Location", title(location));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location.findViewById(R.id.permission_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        PermissionConsentActivity finish = step(shadowOf(location).getNextStartedActivity());
        assertEquals("All set", title(finish));
        finish.findViewById(R.id.permission_button).performClick();

        assertTrue(finish.isFinishing());
        assertTrue(OnboardingState.isOnboardingDone(finish));
        assertTrue(OnboardingState.wasDismissed());
        List<String> messages = OnboardingState.drainMessages();
        assertEquals(List.of("permission_location_new_yes", "onboarding_complete"), messages);
    }

    @Test
    public void welcomeWithLocationAlreadyGrantedGoesStraightToFinish() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionConsentActivity welcome = step(null);
        welcome.findViewById(R.id.permission_button).performClick();
        assertEquals("finish", shadowOf(welcome).getNextStartedActivity().getStringExtra("nextStep"));
    }

    @Test
    public void startSkipsOnboardingWhenLocationIsAlreadyGranted() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((RootApplication) app).onCreate();
        assertTrue(OnboardingState.isOnboardingDone(app));

        // no onboarding screen: the location fix is asked for straight away, through Dexter
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DexterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void welcomeDialogShowsOnceAndOnlyAfterOnboarding() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        OnboardingState.addMessage("onboarding_complete");
        OnboardingState.markOnboardingComplete(RuntimeEnvironment.getApplication());
        OnboardingState.setDismissed();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome!", shadowOf(welcome).getTitle());
        assertTrue(OnboardingState.drainMessages().isEmpty());

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
