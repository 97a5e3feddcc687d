package com.ralsalia.endusertest.utils;

import com.ralsalia.feedback.utils.FileOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Binary units with two decimals, e.g. 1536 gives "1.50 KB"; zero or negative gives "0 B".
     * Same output as SettingActivity.formatFileSize.
     */
    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileS <= 0) {
            fileSizeString = "0 B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + " B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + " KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + " MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + " GB";
        }
        return fileSizeString;
    }

    /**
     * Deletes a file or a whole folder; true when nothing is left at that path.
     */
    public static boolean deleteFile(File file) {
        Utils.deleteAllFileOrDic(file);
        return !file.exists();
    }

    public static void copyFile(File srcFile, File dstFile) throws IOException {
        FileInputStream in = new FileInputStream(srcFile);
        try {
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
