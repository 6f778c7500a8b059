package app.telemetry;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cyleren.sdk.framework.LightSensorReader;

/**
 * Starts and stops the SDK's sensor readings with its receivers: the light sensor is read once at
 * start, so the first passive rows carry a lux value, and is released at stop.
 */
public final class SensorHub {

    public static void start(Context context) {
        LightSensorReader.startReading(context);
    }

    public static void stop() {
        SensorManager manager = LightSensorReader.sensorManager;
        if (manager != null && LightSensorReader.listening) {
            manager.unregisterListener((SensorEventListener) LightSensorReader.listener);
        }
        LightSensorReader.listening = false;
        LightSensorReader.pendingCallback = null;
    }
}
