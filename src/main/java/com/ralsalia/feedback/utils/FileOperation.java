/*
 * Reads a colon-separated setting from /storage/sdcard1/config.txt, creates a file along with any
 * missing parent folders, copies a stream into a file, checks whether /storage/sdcard1 is mounted,
 * and lists every regular file under a folder. Instances hold no state. The only shared state is
 * the static list that the recursive walk appends to and that getPaths clears first, so folder
 * listings must not overlap.
 */
package com.ralsalia.feedback.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileOperation {
    private static final String CONFIG_FILE = "config.txt";
    private static final String SDCARD_CONFIG_DIR = "/storage/sdcard1/";
    /**
     * Static, so every instance fills and returns this same list object. A list returned by an
     * earlier getPaths call is cleared and refilled by the next one.
     */
    private static ArrayList<String> fileList = new ArrayList<String>();

    private FileOperation() {
    }

    public static FileOperation getInstance() {
        return new FileOperation();
    }

    public String getConfigItem(String item) {
        File file = new File(SDCARD_CONFIG_DIR + CONFIG_FILE);
        if (file.exists()) {

            try (BufferedReader buffreader = new BufferedReader(new InputStreamReader(
                    new BufferedInputStream(new FileInputStream(file))))) {
                String line;

                while ((line = buffreader.readLine()) != null) {
                    // Matching is by prefix, and the value is the text between the first and
                    // second colon. For item "mode", the line "mode:debug:x" gives "debug", and
                    // "modeExtra:1" also matches.
                    if (line.startsWith(item)) {
                        return (line.split(":")[1]);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            return null;
        }

        return null;
    }

    public File createFile(String path) {

        String[] strs = path.split("/");
        String newPath = "";

        // Joins every segment but the last. For example, "/a/b/c.txt" splits into "", "a", "b",
        // "c.txt", giving "//a/b", which File reduces to "/a/b".
        for (int i = 0; i < strs.length - 1; i++) {

            newPath = newPath + "/" + strs[i];
        }

        File folder = new File(newPath);

        if (!folder.exists()) {
            folder.mkdirs();
            // Passing false for ownerOnly grants read and execute to all users.
            folder.setExecutable(true, false);
            folder.setReadable(true, false);
        }

        File file = new File(path);

        if (!file.exists()) {
            try {
                file.createNewFile();
                file.setReadable(true,false);

            } catch (IOException e) {
                // A null result means the file was absent and could not be created.
                return null;
            }
        }

        return file;
    }

    public void copyFile(InputStream inputStream, FileOutputStream fOut) throws IOException {

        // Copies in 100 KB chunks until read returns -1. Neither stream is closed here.
        byte[] buf = new byte[1024 * 100];
        int number;
        try {
            while ((number = inputStream.read(buf)) != -1) {
                fOut.write(buf, 0, number);
            }
        } catch (IOException e) {
            // The caller receives a new IOException in place of the caught one.
            throw new IOException();
        }
    }

    @SuppressLint("NewApi")
    public boolean hasExternalSDCard() {

        try {
            String state = Environment.getStorageState(new File("/storage/sdcard1"));
            Log.i("TctFeedback", "FileOperation.hasExternalSDCard.state: " + state);

            // Only the mounted state counts; any other state, or an exception from the query,
            // gives false.
            return Environment.MEDIA_MOUNTED.equals(state);
        } catch (Exception e) {
            return false;
        }
    }

    // List all files' path in dirPath.
    public void getFileList(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                getFileList(f.getAbsolutePath());
            } else {
                fileList.add(f.getAbsolutePath());
            }
        }

    }

    public ArrayList<String> getPaths(String dirPath) {
        fileList.clear();
        getFileList(dirPath);
        return fileList;

    }

}
