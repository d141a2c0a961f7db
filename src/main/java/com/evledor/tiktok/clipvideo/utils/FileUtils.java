/*
 * File helpers: both copy methods open a source stream and pass it to copy, which makes the
 * destination's parent folders, writes 8 KB chunks, closes both streams and returns true. Any
 * IOException is logged and reported as false.
 */
package com.evledor.tiktok.clipvideo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean checkFileExits(String path) {
        // File.exists, so an existing directory at the path also gives true.
        return new File(path).exists();
    }

    /**
     * 把 assets 里的 fileName 复制到 destDir/fileName
     */
    public static boolean copyFileFromAssets(Context context, String fileName, String destDir) {
        try {
            // The asset name is used as both source and destination name, and an existing
            // destination file is overwritten.
            return copy(context.getAssets().open(fileName), new File(destDir, fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把 srcPath 复制到 destDir/destName
     */
    public static boolean copyFile(String srcPath, String destDir, String destName) {
        try {
            // A missing source file throws FileNotFoundException when opened, which gives false.
            return copy(new FileInputStream(srcPath), new File(destDir, destName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copy(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        // getParentFile is null for a bare file name, so no folder is made then.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file at dest.
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } finally {
            // Both streams close even when reading or writing throws; the exception still reaches
            // the caller, which returns false.
            in.close();
            out.close();
        }
    }
}
