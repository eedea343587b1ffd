/*
 * File copying through NIO channels, plus a country-code fallback to the default locale.
 */
package app.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public final class FileUtils {
    /**
     * Returns true only if no exception occurs. An existing destination is overwritten from the
     * start, since FileOutputStream truncates it, and the whole source size is requested in one
     * transferFrom call.
     */
    public static boolean copyFile(File source, File destination) {
        boolean copied = true;
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            if (!destination.exists()) {
                destination.createNewFile();
            }
            destinationChannel = new FileOutputStream(destination).getChannel();
            destinationChannel.transferFrom(sourceChannel, 0L, sourceChannel.size());
        } catch (Exception e) {
            copied = false;
            e.getMessage();
        } finally {
            // Close failures are ignored and do not change the result.
            try {
                if (sourceChannel != null) {
                    sourceChannel.close();
                }
                if (destinationChannel != null) {
                    destinationChannel.close();
                }
            } catch (IOException e) {
            }
        }
        String.valueOf(copied);
        return copied;
    }

    public static String getCountryOrDefault(String sourceCountry) {
        // Null or empty input falls back to the default locale's country code; for example, an
        // empty string on a device set to France returns "FR".
        return (sourceCountry == null || sourceCountry.isEmpty()) ? Locale.getDefault().getCountry() : sourceCountry;
    }
}
