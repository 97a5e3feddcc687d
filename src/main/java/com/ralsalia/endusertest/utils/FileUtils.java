/*
 * Small file helpers: size text and deletion are handed to other classes, and copyFile streams one
 * file into another.
 */
package com.ralsalia.endusertest.utils;

import com.ralsalia.endusertest.activity.SettingActivity;
import com.ralsalia.feedback.utils.FileOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static String formatFileSize(long fileS) {
        return SettingActivity.formatFileSize(fileS);
    }

    /**
     * Deletes a file or a whole folder; true when nothing is left at that path.
     */
    public static boolean deleteFile(File file) {
        Utils.deleteAllFileOrDic(file);
        // The result comes from checking the path afterwards, so a partly deleted folder returns
        // false.
        return !file.exists();
    }

    public static void copyFile(File srcFile, File dstFile) throws IOException {
        FileInputStream in = new FileInputStream(srcFile);
        try {
            // out is opened inside the first try, so in is still closed when the target cannot be
            // created.
            FileOutputStream out = new FileOutputStream(dstFile);
            try {
                FileOperation.getInstance().copyFile(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
