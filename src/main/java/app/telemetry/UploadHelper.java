package app.telemetry;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one packed file (a zip of logs or of exported data) to an upload endpoint, with the
 * deployment key and the file's name in the headers.
 */
public final class UploadHelper {

    /**
     * True only when the server answers with a 2xx status; any error is logged and gives false.
     * isLog marks the file as the SDK's own log rather than measurement data.
     */
    public static boolean uploadFile(Context context, String deploymentKey, String endpoint, File file, boolean isLog) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/zip");
            connection.setRequestProperty("deploymentKey", deploymentKey);
            connection.setRequestProperty("fileName", file.getName());
            connection.setRequestProperty("fileType", isLog ? "log" : "data");
            connection.setRequestProperty("packageName", context.getPackageName());
            connection.setFixedLengthStreamingMode(file.length());
            input = new FileInputStream(file);
            OutputStream output = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.close();
            int responseCode = connection.getResponseCode();
            return responseCode >= 200 && responseCode < 300;
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUUploadHelper", "Upload of " + file.getName() + " failed: " + e.getMessage(), e);
            return false;
        } finally {
            UtilityFunctions.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
