/*
 * Builds zip archives from files and directory trees and extracts them again. Each public compress
 * method opens a ZipOutputStream on the target path and hands files to the recursive
 * compressZip(ZipOutputStream, File, String). That method writes each regular file as an entry
 * named by the supplied base and walks directories by appending "/" plus the child name; the
 * caller then finishes and closes the stream. Any exception escaping to the caller is logged and
 * reported as false. compressAddZip writes flat entries named by file name instead, and
 * decompressZip unpacks entries under a target directory, skipping those whose canonical path
 * leaves it.
 */
package com.ralsalia.endusertest.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.model.UserComment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = "OTF_ZipUtil";
    /**
     * Chunk size shared by every copy loop.
     */
    private static final int BUFFER = 4096;

    /**
     * Pairs a file or directory with the entry name that compressZip should give it.
     */
    public static class CompressFile {
        public File   file;
        public String parentName;
    }

    public static boolean compressZip(String zipFileName, String srcFilePath) {
        Log.d(TAG, "Compress zip:" + zipFileName);
        try {
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileName));
            File inputFile = new File(srcFilePath);
            // With an empty base, a directory's children get names like "/a.txt", because the
            // recursion builds "" + "/" + name.
            compressZip(outZip, inputFile, "");
            outZip.finish();
            outZip.close();
            Log.d(TAG, "Compress zip completely:" + zipFileName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Compress zip file exception: " + e.toString());
            return false;
        }
    }

    public static boolean compressAddZip(int logStatus, String zipFileName, String srcFilePath, File xmlFile) {
        Log.d(TAG, "Compress zip:" + zipFileName);
        try {
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileName));
            File inputFile = new File(srcFilePath);
            File[] newFiles;
            // For 4103, srcFilePath is listed as a directory and each file directly inside it is
            // added, with xmlFile placed last. Otherwise srcFilePath itself and xmlFile are the
            // only two files. Nothing is walked recursively.
            if (logStatus == 4103) {
                File[] files = inputFile.listFiles();
                newFiles = new File[files.length + 1];
                for (int i = 0; i <= files.length; i++) {
                    if (i == files.length) {
                        newFiles[i] = xmlFile;
                    } else {
                        newFiles[i] = files[i];
                    }
                }
            } else {
                newFiles = new File[2];
                File logfile = new File(srcFilePath);
                newFiles[0] = logfile;
                newFiles[1] = xmlFile;
            }
            for (File file : newFiles) {
                // Entries are named by bare file name, so two files with the same name make
                // putNextEntry throw a ZipException, which the outer catch turns into false.
                outZip.putNextEntry(new ZipEntry(file.getName()));
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    int count;
                    byte data[] = new byte[BUFFER];
                    while ((count = in.read(data, 0, BUFFER)) != -1) {
                        outZip.write(data, 0, count);
                    }
                    in.close();
                    outZip.closeEntry();
                } catch (Exception e) {
                    if (in != null) {
                        try {
                            in.close();
                            outZip.closeEntry();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            outZip.finish();
            outZip.close();
            Log.d(TAG, "Compress zip completely:" + zipFileName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Compress zip file exception: " + e.toString());
            return false;
        }
    }

    public static boolean compressLog(String zipFileName, String srcFilePath) {
        Log.d(TAG, "Compress zip:" + zipFileName);
        try {
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileName));
            File inputFile = new File(srcFilePath);
            // The "/attach" prefix gives directory contents entry names such as "/attach/name".
            compressZip(outZip, inputFile, "/attach");
            outZip.finish();
            outZip.close();
            Log.d(TAG, "Compress zip completely:" + zipFileName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Compress zip file exception: " + e.toString());
            return false;
        }
    }

    public static boolean compressFiles(String zipFileName, List<CompressFile> list) {
        Log.d(TAG, "compressFiles:" + zipFileName);
        try {
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (CompressFile file : list) {
                // Each item's boolean result is ignored; only an exception makes this method
                // return false.
                compressZip(outZip, file.file, file.parentName);
            }
            outZip.finish();
            outZip.close();
            Log.d(TAG, "Compress zip completely:" + zipFileName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Compress zip file exception: " + e.toString());
            return false;
        }
    }

    public static boolean compressZip(ZipOutputStream outZip, File f, String base) throws Exception {
        boolean val = true;
        if (outZip == null) {
            Log.e(TAG, "outZip is null");
            return false;
        }
        // Any entry prefix containing "extra", and any path containing ".nomedia", is left out and
        // reported as false.
        if (base.contains("extra")) {
            return false;
        }
        if (f.getPath().contains(".nomedia")) {
            return false;
        }

        if (f.isDirectory()) {
            File[] fl = f.listFiles();

            // An empty directory is kept as an explicit "base/" entry, except at the top level,
            // where base is empty and nothing is written.
            if (fl.length <= 0) {
                if (base == null || TextUtils.isEmpty(base)) {
                    return false;
                }
                outZip.putNextEntry(new ZipEntry(base + "/"));
                outZip.closeEntry();
            }

            // A ".nomedia" segment in the prefix is renamed to "attach" before it is passed on to
            // the children.
            if (base.contains(".nomedia")) {
                base = base.replace(".nomedia", "attach");
            }

            // the result of the last child decides the return value
            for (int i = 0; i < fl.length; i++) {
                val = compressZip(outZip, fl[i], base + "/" + fl[i].getName());
            }
        } else {
            // A regular file becomes one entry named exactly by base, so base must be the full
            // entry name, not a folder.
            outZip.putNextEntry(new ZipEntry(base));

            FileInputStream in = null;
            try {
                int count;
                in = new FileInputStream(f);
                byte data[] = new byte[4096];
                while ((count = in.read(data, 0, BUFFER)) != -1) {
                    outZip.write(data, 0, count);
                }
                in.close();
                outZip.closeEntry();
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                        outZip.closeEntry();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return val;
    }

    public static boolean compressCommentInfo(String zipFileName, UserComment info, File xmlFile) {
        Log.d(TAG, "Compress zip:" + zipFileName);
        try {
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileName));
            String targetFile;
            String targetXmlFile;
            // xmlFile goes at the archive root under its own name.
            if (xmlFile.exists()) {
                targetXmlFile = "" + xmlFile.getName();
                compressZip(outZip, xmlFile, targetXmlFile);
            }
            // The extra attachment goes under "attach" plus the platform separator. When it is
            // missing, records whose status is 4099 or 4100 add the thumbnail file in its place.
            File srcFile = new File(info.getExtraPath());
            if (srcFile != null && srcFile.exists()) {
                targetFile = "attach" + File.separator + srcFile.getName();
                compressZip(outZip, srcFile, targetFile);
            } else if (info.getStatus().intValue() == 4099
                    || info.getStatus().intValue() == 4100) {
                File srcFile1 = new File(info.getExtraThumbnail());
                targetFile = "attach" + File.separator + srcFile1.getName();
                compressZip(outZip, srcFile1, targetFile);
            }
            outZip.finish();
            outZip.close();
            Log.d(TAG, "Compress zip completely:" + zipFileName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Compress zip file exception: ", e);
            return false;
        }
    }

    public static void decompressZip(String zipFile, String targetDir) {
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    Log.d(TAG, "decompressZip=" + entry);
                    int count;
                    byte data[] = new byte[BUFFER];
                    String strEntry = entry.getName();
                    // Entry names are appended to targetDir directly, so targetDir needs a
                    // trailing separator for entries to land inside it.
                    File entryFile = new File(targetDir + strEntry);
                    // skip entries that would be written outside the target directory
                    String basePath = new File(targetDir).getCanonicalPath();
                    // getCanonicalPath drops a trailing separator, so it is added back to make the
                    // prefix test match whole directory names. For "/data/out/" the base becomes
                    // "/data/out/", and an entry "../x" that resolves to "/data/x" is skipped.
                    if (targetDir.endsWith(File.separator) && !basePath.endsWith(File.separator)) {
                        basePath = basePath + File.separator;
                    }
                    if (!entryFile.getCanonicalPath().startsWith(basePath)) {
                        Log.e(TAG, "Decompress zip skip entry outside target: " + strEntry);
                        continue;
                    }
                    // Creates missing parent directories so nested entries such as "a/b.txt" can
                    // be written.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // each pass copies exactly one entry.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception e) {
                    Log.e(TAG, "Decompress zip file exception: " + e.toString());
                }
            }
            zis.close();
        } catch (Exception e) {
            Log.e(TAG, "Decompress zip file exception: " + e.toString());
        }
    }
}
