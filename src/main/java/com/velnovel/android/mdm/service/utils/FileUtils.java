package com.velnovel.android.mdm.service.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.hibernation.Logger;

/**
 * File copy helpers.
 */
public final class FileUtils {

    /**
     * Copies src over dst, creating dst's folder when missing. Returns false when the copy failed.
     */
    public static boolean copyFile(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Logger.error("FileUtils", Logger.format("<--> copyFile(error [%s])", e.getMessage()));
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Logger.error("FileUtils", Logger.format("<--> copyFile(close error [%s])", e.getMessage()));
            }
        }
    }
}
