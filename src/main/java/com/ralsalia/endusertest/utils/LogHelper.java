/*
 * Provides shared file operations for collecting, sizing, clearing and zipping log directories,
 * and leaves the layout-specific listing and size queries abstract for subclasses. Collection runs
 * in two steps. First, listCompressedFiles walks a file tree into a CompressFile tree, giving each
 * node a destination path and, when asked, charging file sizes against an available-size budget.
 * Then compressFiles writes every file leaf of that tree into one zip under its destination path.
 * clearFile and clearDirectory delete contents and return the bytes removed, getFileSize sums
 * sizes recursively, and clearAppInfo combines getRootDirPath and clearFile to empty the
 * endusertest folder under each BugReport directory.
 */
package com.ralsalia.endusertest.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.model.CompressFile;
import com.ralsalia.endusertest.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class LogHelper {

    private static final String TAG = "OTF_LogHelper";

    /**
     * Chunk size in bytes for each read from a source file while it is copied into a zip entry.
     */
    private static final int BUFFER = 4096;

    /**
     * Subfolder that clearAppInfo empties inside each BugReport directory.
     */
    protected static final String DIR_NAME_ENDUSERTEST = "endusertest";
    /**
     * Matched case-insensitively against child names by getRootDirPath.
     */
    protected static final String DIR_NAME_BUGREPORT = "BugReport";


    public abstract FileInfo listLogFiles(File root, FileInfo parent);

    public abstract List<FileInfo> getLogFile(String rootKey, String parentKey);

    public abstract FileInfo getLogFile(FileInfo root, String dirName);

    public abstract void listConnectivityLogFiles(String rootKey, CompressFile parent);

    public abstract void listFullLogFiles(String rootKey, CompressFile parent);

    public abstract void listBasicFiles(String rootKey, int avlSize, CompressFile parent);

    public abstract long getGeneralLogSize(String rootKey);


    public abstract long clearLog(String rootKey);

    public abstract long getConnectivityLogSize(String rootKey);

    /**
     * Delete the files recursively and return the size of the deleted files.
     * Files named in stopList and OTF_LOG_ files are kept; in directories named
     * in saveNewestDirList the most recently modified child is kept.
     */
    public long clearFile(File root, List<String> saveNewestDirList, List<String> stopList) {
        // Only bytes of plain files whose delete call succeeded are added, so directories
        // contribute nothing themselves and undeletable files are not counted.
        long val = 0;
        if (!root.exists()) {
            Log.i(TAG, "clearFile file not exists");
            return val;
        }
        if (stopList != null && stopList.contains(root.getName())) {
            return val;
        }
        // The match is a substring test, so any name containing OTF_LOG_ anywhere is kept, and if
        // it is a directory its whole subtree is kept too.
        if (root.getName().contains("OTF_LOG_")) {
            return val;
        }
        if (root.isDirectory()) {
            File[] childs = root.listFiles();
            // An empty directory fails this test and is therefore left in place rather than
            // deleted.
            if (childs != null && childs.length > 0) {
                int start = 0;
                if (saveNewestDirList != null && saveNewestDirList.contains(root.getName())) {
                    // A single child is by definition the newest, so there is nothing to remove
                    // and the directory stays.
                    if (childs.length == 1) {
                        return val;
                    }
                    // After the newest-first sort, index 0 is the most recently modified child;
                    // starting at 1 skips it. For example, with three children modified at 30, 20
                    // and 10, the child at 30 survives and the other two are cleared recursively.
                    start = 1;
                    //按照修改时间降序排序
                    Arrays.sort(childs, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return Long.compare(rhs.lastModified(), lhs.lastModified());
                        }
                    });
                }
                for (int i = start; i < childs.length; i++) {
                    File child = childs[i];
                    if (child != null && child.exists()) {
                        val += clearFile(child, saveNewestDirList, stopList);
                    }
                }
                // 子文件全部删除后再删除目录本身
                childs = root.listFiles();
                if ((childs == null || childs.length == 0) && !root.delete()) {
                    Log.e(TAG, "clear directory failed : " + root.getPath());
                }
            }
        } else {
            long length = root.length();
            if (root.delete()) {
                val += length;
            }
        }
        return val;
    }

    /**
     * Compress the files.
     *
     * @param zipFileName The name of zip file.
     * @param compressFile The source files to be compressed.
     */
    public boolean compressFiles(String zipFileName, CompressFile compressFile) {
        Log.d(TAG, "compressFiles:" + zipFileName);
        // Only the children of the given node are written; the root node itself just acts as a
        // container, and its own destPath is not used here.
        List<CompressFile> compressPathList = compressFile.subList;
        if (compressPathList == null || compressPathList.size() == 0) {
            Log.d(TAG, "Compress zip failed , have no files to compress");
            return false;
        }

        // The zip's parent directories are created up front so that opening the FileOutputStream
        // does not fail for a missing folder.
        File parentDir = new File(zipFileName).getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        try {
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (CompressFile child : compressPathList) {
                compressFile(outZip, child);
            }
            // finish writes the zip central directory; without it the archive would be unreadable
            // even though its entries were written.
            outZip.finish();
            outZip.close();
            Log.d(TAG, "Compress zip completely:" + zipFileName);

            File zipFile = new File(zipFileName);
            if (zipFile != null && zipFile.exists() && zipFile.canRead()) {
                Log.d(TAG, "Compress zip completely file size : " + zipFile.length() + ", " + FileUtils.formatFileSize(zipFile.length()));
            } else {
                Log.d(TAG, "Compress zip completely, but file can not read");
            }

        } catch (Exception e) {
            Log.e(TAG, "Compress zip file exception: " + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * compress file or directory
     */
    private boolean compressFile(ZipOutputStream outZip, CompressFile compressFile) throws Exception {
        if (outZip == null) {
            Log.e(TAG, "outZip is null");
            return false;
        }
        boolean val = true;
        if (compressFile.isDirectory) {
            Log.i(TAG, "compressFile directory : " + compressFile.destPath);
            List<CompressFile> childList = compressFile.subList;
            if (childList == null || childList.size() == 0) {
                return false;
            }
            for (CompressFile child : childList) {
                // val is reassigned on each iteration, so the value returned for a directory is
                // the result of its last child.
                val = compressFile(outZip, child);
            }
        } else {

            if (!compressFile.file.exists()) {
                return false;
            }
            Log.i(TAG, "compressFile base : " + compressFile.destPath);
            ZipEntry entry = new ZipEntry(compressFile.destPath);
            // The entry must be opened before any bytes are written; the write loop then streams
            // the whole file into it in BUFFER-sized chunks.
            outZip.putNextEntry(entry);
            FileInputStream in = null;
            try {
                in = new FileInputStream(compressFile.file);
                byte[] data = new byte[BUFFER];
                int count;
                while ((count = in.read(data, 0, BUFFER)) != -1) {
                    outZip.write(data, 0, count);
                }
                in.close();
                outZip.closeEntry();
            } catch (Exception e) {
                Log.e(TAG, "Occur a exception when compressFile", e);
                val = false;
                try {
                    if (in != null) {
                        in.close();
                        outZip.closeEntry();
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "Occur a exception when close stream in method compressFile", e2);
                    e2.printStackTrace();
                }
            }

        }


        return val;
    }


    /**
     * Get the total size of the file or of all files in the directory.
     */
    protected long getFileSize(File file) {
        long val = 0;
        if (!file.exists()) {
            Log.d(TAG, "getFileSize file not exists");
        } else {
            //判断是否为目录
            if (file.isDirectory()) {
                File[] childs = file.listFiles();

                if (childs != null && childs.length > 0) {
                    for (File child : childs) {
                        val += getFileSize(child);
                    }
                }

            } else {
                val += file.length();

            }
        }
        return val;
    }

    /**
     * Deletes only the direct children of the given directory, without recursing. The returned
     * total is the sum of each child's length taken before its delete call.
     */
    protected long clearDirectory(File file, boolean saveNewest) {
        int val = 0;
        if (!file.exists()) {
            Log.d(TAG, "clearDirectory file not exists");
        } else {
            //判断是否为目录
            if (file.isDirectory()) {
                File[] childs = file.listFiles();

                if (childs == null || childs.length == 0) {
                    Log.d(TAG, "clearDirectory file have no children");
                    return val;
                }
                // A directory with exactly one child is left untouched whether or not saveNewest
                // is set.
                if (childs.length > 1) {
                    int index = 0;
                    if (saveNewest) {
                        // Skipping index 0 after the newest-first sort keeps the most recently
                        // modified child.
                        index = 1;
                        //按照修改时间降序排序
                        Arrays.sort(childs, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                return Long.compare(rhs.lastModified(), lhs.lastModified());
                            }
                        });
                    }
                    //遍历当前目录下的所有子目录和文件并删除，saveNewest 时保留修改时间最新的一个
                    for (int i = index; i < childs.length; i++) {
                        File child = childs[i];
                        if (child != null) {
                            val += child.length();
                            child.delete();
                        }
                    }
                }
            } else {
                Log.d(TAG, "clearDirectory file is not directory");
            }
        }
        return val;
    }

    /**
     * Returns the children of rootPath whose names equal BugReport ignoring case, or null when
     * rootPath is missing or nothing matches.
     */
    public File[] getRootDirPath(String rootPath) {
        File root = new File(rootPath);
        if (root.exists()) {

            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.equalsIgnoreCase(DIR_NAME_BUGREPORT);
                }
            };

            File[] childs = root.listFiles(filter);
            if (childs != null && childs.length > 0) {
                return childs;
            }
        }
        return null;
    }

    public long clearAppInfo(String rootPath) {
        long val = 0;
        if (TextUtils.isEmpty(rootPath)) {
            Log.i(TAG, "root path is null");
            return val;
        }

        File[] rootDirs = getRootDirPath(rootPath);
        if (rootDirs == null || rootDirs.length <= 0) {
            return val;
        }

        for (File root : rootDirs) {
            if (root.exists()) {
                String configDirPath = root.getPath() + File.separator + DIR_NAME_ENDUSERTEST;
                File dir = new File(configDirPath);
                if (dir != null && dir.exists() && dir.canRead()) {
                    // With both lists null, nothing is spared except names containing OTF_LOG_, so
                    // the endusertest folder is emptied and then removed if that leaves it empty.
                    val += clearFile(dir,null,null);
                }
            } else {
                Log.i(TAG, "root Dir path is not exists");
            }
        }

        return val;
    }

    /**
     * List the files to be compressed into the parent.
     *
     * @param srcFile The source file or directory.
     * @param filenum The number of newest children to list, all if not positive.
     */
    public static void listCompressedFiles(File srcFile, CompressFile parentFile, int filenum) {
        if (parentFile == null) {
            Log.e(TAG, "list compress files failed, parent file is null");
            return;
        }
        if (srcFile == null || !srcFile.exists()) {
            Log.e(TAG, "list compress files failed, src file is null");
            return;
        }

        // Once the budget is used up, later files and directories are not listed at all.
        if (parentFile.needCheckAvlSize && parentFile.avlSize <= 0) {
            Log.e(TAG, "list compress files failed, need check available size and available size is 0");
            return;
        }

        if (parentFile.subList == null) {
            parentFile.subList = new ArrayList<>();
        }
        CompressFile curFile = new CompressFile();
        curFile.destPath = parentFile.destPath + File.separator + srcFile.getName();
        curFile.avlSize = parentFile.avlSize;
        curFile.needCheckAvlSize = parentFile.needCheckAvlSize;
        if (srcFile.isDirectory()) {
            Log.i(TAG, "list compress files start, directory path : " + srcFile.getPath());
            File[] dirs = srcFile.listFiles();
            if (dirs != null && dirs.length > 0) {
                int num;
                // With a positive filenum, the children are sorted newest first and only the first
                // filenum are taken; for example, filenum 2 on five children lists the two most
                // recently modified. filenum is capped at the child count.
                if (filenum > 0) {
                    if (filenum > dirs.length) {
                        num = dirs.length;
                    } else {
                        num = filenum;
                    }

                    //按照修改时间降序排序
                    Arrays.sort(dirs, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return Long.compare(rhs.lastModified(), lhs.lastModified());
                        }
                    });
                } else {
                    num = dirs.length;
                }

                Log.i(TAG, "list compress files ...., file number : " + num);
                for (int i = 0; i < num; i++) {
                    File child = dirs[i];
                    // Deeper levels are passed -1, so the count limit applies only to the top
                    // level and all descendants are listed.
                    listCompressedFiles(child, curFile, -1);
                }
                // A directory node is added even if none of its children ended up listed, but a
                // directory with no children at all is never added.
                parentFile.subList.add(curFile);

                // The parent's budget is replaced with the child node's remainder, and the bytes
                // the subtree accepted are added to the parent's copySize.
                parentFile.avlSize = curFile.avlSize;
                parentFile.copySize += curFile.copySize;

                Log.i(TAG, "list compress files finish");

            } else {
                Log.i(TAG, "list compress files end, directory have no children");
            }
        } else {
            Log.i(TAG, "list compress files start, file path : " + srcFile.getPath());
            curFile.file = srcFile;
            curFile.isDirectory = false;
            long size = srcFile.length();
            if (size > 0) {
                if (parentFile.needCheckAvlSize) {
                    // When the file is larger than what remains, it is still listed, but its
                    // copySize is set to the remaining amount and the budget drops to 0. For
                    // example, a 150-byte file with 100 available records copySize 100 and leaves
                    // 0, which stops later files from being listed.
                    if (parentFile.avlSize < size) {
                        curFile.copySize = parentFile.avlSize;
                        parentFile.copySize += parentFile.avlSize;
                        parentFile.avlSize = 0;
                    } else {
                        parentFile.avlSize -= size;
                        parentFile.copySize += size;
                    }
                    parentFile.subList.add(curFile);

                    Log.i(TAG, "list compress files finish");
                } else {
                    parentFile.copySize += size;
                    parentFile.subList.add(curFile);

                    Log.i(TAG, "list compress files finish");
                }

            } else {
                // Empty files are never listed, so they never reach the zip.
                Log.i(TAG, "list compress files end, file size is 0");
                return;
            }

        }
    }

}
