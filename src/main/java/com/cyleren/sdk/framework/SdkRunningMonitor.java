package com.cyleren.sdk.framework;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

import app.telemetry.Flags;
import app.telemetry.ThreadPool;
import app.telemetry.UtilityFunctions;

public final class SdkRunningMonitor {
    public static boolean canRun = true;
    public static boolean sdkActive;
    public static SdkRunningReceiver runningReceiver = new SdkRunningReceiver();
    public static SdkRunningCallback pendingCallback = null;

    public static boolean isRunningRequestSent = false;
    public static long lastRequestTime = 0;

    public interface SdkRunningCallback {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void scheduleJob(final Context context, final Class<?> cls) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            jobScheduler.cancel(11195028);
            ComponentName componentName = new ComponentName(context, cls);
            JobInfo.Builder builder = new JobInfo.Builder(11195028, componentName);
            builder.setPeriodic(900000L);
            jobScheduler.schedule(builder.build());
        }
    }

    public static void registerRunningReceiver(final Context context) {
        if (!isRunningRequestSent) {
            canRun = true;
            IntentFilter intentFilter = new IntentFilter("REQUEST_SDK_RUNNING_ACTION");
            intentFilter.addAction("RESPONSE_SDK_RUNNING_ACTION");
            lastRequestTime = System.currentTimeMillis();
            isRunningRequestSent = true;
            ThreadPool.ensureHandler();
            UtilityFunctions.registerReceiverCompat(context, runningReceiver, intentFilter, ThreadPool.handler);
        }
    }

    public static void broadcastRunningRequest(Context context) {
        if (Build.VERSION.SDK_INT > 33) {
            Intent mainIntent = new Intent("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION", null);
            List<ResolveInfo> receiverList = context.getPackageManager().queryBroadcastReceivers(mainIntent, 0);
            for (final ResolveInfo info : receiverList) {
                String packageName = info.activityInfo.packageName;
                if (!packageName.equals(context.getPackageName())) {
                    Intent intent = new Intent("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION");
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    intent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
                    intent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", lastRequestTime);
                    context.sendBroadcast(intent);
                }
            }
        } else {
            Intent intent = new Intent("REQUEST_SDK_RUNNING_ACTION");
            intent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
            intent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", lastRequestTime);
            context.sendBroadcast(intent);
        }
    }

    public static void unregisterRunningReceiver(final Context context) {
        if (isRunningRequestSent) {
            lastRequestTime = 0;
            context.unregisterReceiver(runningReceiver);
            isRunningRequestSent = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isJobScheduled(final Context context, final boolean looseCheck) {
        try {
            JobScheduler js = context.getSystemService(JobScheduler.class);
            if (js == null) {
                return true;
            }
            JobInfo info = js.getPendingJob(11195028);
            if (info == null) {
                return false;
            } else if (looseCheck) {
                return info.toString().contains(AnaSDKService.class.getName());
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void cancelJob(final Context context) {
        try {
            if (Build.VERSION.SDK_INT > 25) {
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    jobScheduler.cancel(11195028);
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private static class SdkRunningReceiver extends BroadcastReceiver {

        public SdkRunningReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handleRunningIntent(context, intent);
        }
    }

    public static void handleRunningIntent(Context context, Intent intent) {
        if (intent.getStringExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA") != null && intent.getStringExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA").equals(context.getPackageName())) {
            return;
        }
        if (intent.getAction().equals("REQUEST_SDK_RUNNING_ACTION") || intent.getAction().equals("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION")) {
            long remoteStamp = intent.getLongExtra("REQUEST_SDK_RUNNING_TS_EXTRA", lastRequestTime);
            // an instance that started earlier keeps running; this one backs off
            if (remoteStamp < lastRequestTime) {
                canRun = false;
                if (sdkActive) {
                    if (Flags.running) {
                        try {
                            AutomatedCollection.stopSdkFully(false, true);
                        } catch (TUException e) {
                            // ignored
                        }
                    } else {
                        if (!isJobScheduled(context, false)) {
                            Flags.stopRequested = true;
                        } else {
                            cancelJob(context);
                        }
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT > 33) {
                    Intent mainIntent = new Intent("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION", null);
                    List<ResolveInfo> receiverList = context.getPackageManager().queryBroadcastReceivers(mainIntent, 0);
                    for (final ResolveInfo info : receiverList) {
                        String packageName = info.activityInfo.packageName;
                        if (!packageName.equals(context.getPackageName())) {
                            Intent respond = new Intent("com.runningsdk.action.RESPONSE_SDK_RUNNING_ACTION");
                            respond.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            respond.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
                            respond.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", lastRequestTime);
                            respond.putExtra("REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA", Flags.running);
                            context.sendBroadcast(respond);
                        }
                    }
                } else {
                    Intent respond = new Intent("RESPONSE_SDK_RUNNING_ACTION");
                    respond.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
                    respond.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", lastRequestTime);
                    respond.putExtra("REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA", Flags.running);
                    context.sendBroadcast(respond);
                }
            }
        } else if (intent.getAction().equals("RESPONSE_SDK_RUNNING_ACTION") || intent.getAction().equals("com.runningsdk.action.RESPONSE_SDK_RUNNING_ACTION")) {
            long remoteTs = intent.getLongExtra("REQUEST_SDK_RUNNING_TS_EXTRA", lastRequestTime);
            if (remoteTs > 0 && remoteTs < lastRequestTime) {
                canRun = false;
                if (sdkActive) {
                    if (Flags.running) {
                        try {
                            AutomatedCollection.stopSdkFully(false, true);
                        } catch (TUException e) {
                            // ignored
                        }
                    } else {
                        if (!isJobScheduled(context, false)) {
                            Flags.stopRequested = true;
                        } else {
                            cancelJob(context);
                        }
                    }
                }
            }
        }
    }
}
