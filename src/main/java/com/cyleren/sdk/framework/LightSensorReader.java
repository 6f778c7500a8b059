/*
 * Takes one light-sensor sample on demand and caches it in static fields. startReading registers a
 * listener on the shared ThreadPool handler. The first event unregisters the listener, maps the
 * platform accuracy to a SensorStatus value, range-checks the lux, stamps the time and hands the
 * reading to any pending callback. getLastLux and getAccuracy return the cached values only within
 * five seconds of that stamp, and otherwise return sentinels.
 */
package com.cyleren.sdk.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.telemetry.Diagnostics;
import app.telemetry.LogLevel;
import app.telemetry.SensorStatus;
import app.telemetry.ThreadPool;

public final class LightSensorReader {
    /**
     * True from startReading until the first event arrives, so repeated startReading calls do not
     * register a second listener.
     */
    public static boolean listening = false;
    public static int accuracy = SensorStatus.NOT_PERFORMED.getValue();
    public static SensorManager sensorManager;
    public static Sensor sensor;
    /**
     * -16384 means no fresh reading; -32768 means the sensor reported a value out of range.
     */
    public static float lastLux = -16384;
    public static long lastReadingTime = 0;
    public static LightSensorListener listener = new LightSensorListener();
    /**
     * Callers set this; it is invoked from the next event and then cleared.
     */
    public static LightReadingCallback pendingCallback = null;

    public interface LightReadingCallback {
        void onReading(float lux, int acc);
    }

    private static final class LightSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Unregistering on the first event makes each startReading yield one sample;
                // resetting listening lets a later startReading register again.
                if (listening) {
                    if (sensorManager != null) {
                        if (sensor != null) {
                            sensorManager.unregisterListener(listener, sensor);
                        } else {
                            sensorManager.unregisterListener(listener);
                        }
                    }
                    listening = false;
                }

                lastLux = event.values[0];
                switch (event.accuracy) {
                    case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                        accuracy = SensorStatus.SENSOR_STATUS_HIGH.getValue();
                        break;

                    case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                        accuracy = SensorStatus.SENSOR_STATUS_MEDIUM.getValue();
                        break;

                    case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                        accuracy = SensorStatus.SENSOR_STATUS_LOW.getValue();
                        break;

                    case SensorManager.SENSOR_STATUS_UNRELIABLE:
                        accuracy = SensorStatus.SENSOR_STATUS_UNRELIABLE.getValue();
                        break;

                    case SensorManager.SENSOR_STATUS_NO_CONTACT:
                        accuracy = SensorStatus.SENSOR_STATUS_NO_CONTACT.getValue();
                        break;

                    default:
                        accuracy = SensorStatus.UNKNOWN.getValue();
                }

                // Readings outside 0 to 150000 lux are stored as -32768; for example, 200000 or -1
                // become -32768.
                if (lastLux < 0 || lastLux > 150000) {
                    lastLux = -32768;
                }
                // elapsedRealtime is monotonic, so the 5000 ms freshness checks do not shift with
                // wall-clock changes.
                lastReadingTime = SystemClock.elapsedRealtime();

                LightReadingCallback cb = pendingCallback;
                if (cb != null) {
                    cb.onReading(lastLux, accuracy);
                    // The callback is cleared only after it returns; if onReading throws, it stays
                    // set and is called again on the next event.
                    pendingCallback = null;
                }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.high, "LReading", "Exception during l reading", e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int ac) {
            //ignore
        }
    }

    public static void startReading(final Context context) {
        try {
            if (!listening) {
                listening = true;
                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }
                // If the sensor service is unavailable, listening stays true, so every later
                // startReading call does nothing.
                if (sensorManager == null) {
                    return;
                }
                // The sensor is looked up once and reused by later calls.
                if (sensor == null) {
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                }
                ThreadPool.ensureHandler();
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL, ThreadPool.handler);
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.high, "LReading", "Exception during l reading start", e);
        }
    }

    public static int getAccuracy() {
        // Example: with a reading stamped at 10000 ms, a call at 14999 returns the cached accuracy
        // and a call at 15000 returns NOT_PERFORMED. Before any reading the cached value already
        // equals NOT_PERFORMED, so both paths agree.
        if (SystemClock.elapsedRealtime() < (lastReadingTime + 5000)) {
            return accuracy;
        } else {
            return SensorStatus.NOT_PERFORMED.getValue();
        }
    }

    public static float getLastLux() {
        if (SystemClock.elapsedRealtime() < (lastReadingTime + 5000)) {
            return lastLux;
        } else {
            return -16384;
        }
    }
}
