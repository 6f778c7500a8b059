package com.evlalor.londontubelive.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.evlalor.londontubelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.MapFragment;

/** The app's start as a user starts it: the Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsDrawerAndMapAndLaunchesOnboardingOncePerProcess() throws Exception {
        java.lang.reflect.Field shown = MainActivity.class.getDeclaredField("permissionPromptShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals("Map & Departures", drawer.getAdapter().getItem(0));
        assertEquals("Settings", drawer.getAdapter().getItem(4));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("London Tube Live", toolbar.getTitle());

        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertNotNull(onboarding);
        assertEquals(PermissionConsentActivity.class.getName(), onboarding.getComponent().getClassName());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void pendingJobsAreAllCancelledAtNinety() {
        RootApplication app = (RootApplication) RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        ComponentName service = new ComponentName(app, "test.Job");
        for (int i = 0; i < 89; i++) {
            scheduler.schedule(new JobInfo.Builder(1000 + i, service).setMinimumLatency(60000).build());
        }
        app.onCreate();
        assertTrue(scheduler.getAllPendingJobs().size() >= 89);

        scheduler.schedule(new JobInfo.Builder(2000, service).setMinimumLatency(60000).build());
        app.onCreate();
        assertTrue(scheduler.getAllPendingJobs().size() < 90);
    }
}
