package app.telemetry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * Small file system helpers, mainly for reading files into strings
 */
public final class FileTextReader {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final Random random = new Random();

    /**
     * Read file from  file system and return string
     *
     * @param file the file to read
     * @return the data from the file, or and empty string
     */
    public static String readFileToString(File file) {
        FileInputStream fs = null;
        StringBuilder output = new StringBuilder();
        try {
            fs = new FileInputStream(file);
            output.append(readStream(fs));
        } catch (FileNotFoundException | SecurityException e) {
            // Any failure discards partial text, so callers get the whole file or an empty string,
            // never a fragment.
            output.setLength(0);
        } catch (IOException e) {
            output.setLength(0);
        } finally {
            // Runs on every path; fs is still null when opening the file failed.
            UtilityFunctions.closeQuietly(fs);
        }

        return output.toString();
    }

    public static String readStream(InputStream in) throws IOException {
        StringBuilder output = new StringBuilder();

        // Decodes as UTF-8 whatever the platform default is.
        BufferedReader buffer = new BufferedReader(new InputStreamReader(in, UTF8));
        char[] chunk = new char[4096];
        int count;

        // Reads raw characters so line endings are kept exactly as they are in the stream.
        while ((count = buffer.read(chunk)) != -1) {
            output.append(chunk, 0, count);
        }

        return output.toString();
    }
}
