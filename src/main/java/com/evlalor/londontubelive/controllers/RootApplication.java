/*
 * Prepares the app process: enables multidex, trims scheduled jobs, schedules background work,
 * settles onboarding and restores preferences. Each step but the last runs in its own try, so one
 * failure does not stop the rest.
 */
package com.evlalor.londontubelive.controllers;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.core.JobHelper;
import app.core.OnboardingState;
import app.core.PrefsBackup;

public class RootApplication extends Application
{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so classes in secondary dex files can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        try {
            super.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JobScheduler scheduledJobs = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // With 90 or more pending jobs, all are cancelled, keeping the app under the
            // platform's cap on scheduled jobs before new ones are added.
            if (scheduledJobs.getAllPendingJobs().size() >= 90) {
                scheduledJobs.cancelAll();
                System.err.println("Jobs cleared due to approaching limit.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // prepare runs before schedule.
            JobHelper.prepare(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JobHelper.schedule(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            OnboardingState.skipOnboardingIfNeeded(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the steps above, this call has no catch of its own.
        PrefsBackup.restoreInvalidPreferences(this);
    }
}
