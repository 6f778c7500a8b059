/*
 * Reads and writes whole text files: it writes one string to a named file in the app cache
 * directory, and reads whole files back from that directory or from bundled assets. Both readers
 * join lines with nothing between them because readLine drops line terminators, so a file holding
 * "a\nb" reads back as "ab".
 */
package app.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class TextFiles {

    public static void writeCacheFile(Context context, String fileName, String content) {
        try {
            // Truncates any existing file of this name; the writer uses the platform default
            // charset, as do both readers.
            FileOutputStream outputStream = new FileOutputStream(new File(context.getCacheDir()  + "/" + fileName));
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(content);
            outputStreamWriter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String readAssetFile(Context context, String fileName) {

        String result = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream inputStream = context.getAssets().open(fileName);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString = "";

            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }
            bufferedReader.close();
            result = stringBuilder.toString();
        }
        catch (Exception ex) {
        }

        // Stays null when the asset cannot be opened or read, unlike readCacheFile, which returns
        // an empty string.
        return result;
    }

    public static String readCacheFile(Context context, String fileName) {
        try {
            StringBuilder stringBuilder = new StringBuilder();

            File f = new File(context.getCacheDir()  + "/" + fileName);
            FileInputStream inputStream = new FileInputStream(f);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString = "";

            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }

            bufferedReader.close();

            return stringBuilder.toString();
        } catch(Exception ex) {
            // A missing or unreadable file yields "", the same result as an empty file.
            return "";
        }
    }

}
