/*
 * Keeps a plain-text list of file paths, one per line, in media_list.txt inside a given directory.
 * appendMediaFilePath adds lines to the end of that file and creates it if needed. getMediaList
 * reads the whole file back and splits it into lines. Both find the file through getMediaListFile.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MediaManager {

    private static final String TAG = "";

    private static final String NAME_MEDIA_LIST = "media_list.txt";

    /**
     * Returns null when the file is missing or reading fails. The list comes from Arrays.asList,
     * so it is fixed-size. split drops trailing empty strings, so "a\nb\n" gives ["a", "b"].
     */
    public static List<String> getMediaList(Context ctx, String dirPath) {
        File mediaFile = getMediaListFile(dirPath);
        if(mediaFile == null || !mediaFile.exists()) {
            return null;
        }

        try (FileInputStream inputStream = new FileInputStream(mediaFile)) {
            byte[] buf = new byte[1024];
            // The bytes are decoded once at the end, so a character split between two reads
            // stays whole.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int hasRead = 0;

            while ((hasRead = inputStream.read(buf)) > 0) {
                sb.write(buf, 0, hasRead);
            }
            // This toString and the getBytes in appendMediaFilePath both use the platform default
            // charset, so written lines decode the same way.
            String[] array = sb.toString().split("\n");
            return Arrays.asList(array);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Wraps a single path in a one-element list for the list overload.
     */
    public static boolean appendMediaFilePath(String dirPath, String filePath) {
        List<String> list = Arrays.asList(filePath);
        return appendMediaFilePath(dirPath, list);
    }

    /**
     * Returns false for a null or empty list or on any exception, and true once every path has
     * been written.
     */
    public static boolean appendMediaFilePath(String dirPath, List<String> list) {

        File mediaFile = getMediaListFile(dirPath);
        if (list == null || list.size() <= 0 || mediaFile == null) {
            return false;
        }

        try {
            if(!mediaFile.exists()) {
                mediaFile.createNewFile();
            }
            // The true argument opens the file in append mode, so earlier entries stay.
            FileOutputStream fos = new FileOutputStream(mediaFile, true);
            Iterator<String> pathIterator = list.iterator();
            while(pathIterator.hasNext()) {
                String path = pathIterator.next();
                // Each path ends with a newline, so getMediaList returns it as its own entry.
                String line = path+"\n";
                fos.write(line.getBytes());
            }
            fos.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Occur a exception when append media file path", e);
            return false;
        }
    }

    private static File getMediaListFile(String dirPath) {

        return new File(dirPath + File.separator +NAME_MEDIA_LIST);
    }
}
