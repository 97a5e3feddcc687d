/*
 * Gathers log and attachment files from every external storage path into CompressFile trees,
 * reports their sizes, zips them, and clears or deletes them. The platform-specific work goes
 * through a LogHelper built in the constructor. Each collecting method creates a fresh root
 * CompressFile and hands that same root to the helper once per storage path, so the files and
 * copySize add up across volumes. The size and compress methods rebuild these roots on every call
 * rather than caching them. Comment attachments are picked by comment status, getLogFile builds a
 * browsable FileInfo tree, and subclasses supply the starting and stopping of log capture.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.model.CompressFile;
import com.ralsalia.endusertest.model.FileInfo;
import com.ralsalia.endusertest.model.MediaInfo;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.MediaInfoDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class LogManager {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; protected so subclasses can share the same bound.
     */
    protected static final int LOG_MIN_SIZE_B = 2 * 1024 * 1024; // 2M
    /**
     * 80 * 1024 * 1024 = 83,886,080 bytes, used as the avlSize given to the basic log root.
     */
    protected static final int LOG_MAX_SIZE_B = 80 * 1024 * 1024; // 80M

    private static final String TAG = "OTF_LogManager";
    /**
     * Shared by every StorageHelper lookup, so every collect, size and clear call sees the same
     * storage list.
     */
    protected Context ctx;
    /**
     * Set once in the constructor; every per-storage listing, sizing, clearing and compressing
     * call goes through it.
     */
    protected LogHelper logHelper = null;

    public LogManager(Context ctx) {
        this.ctx = ctx;
        // Chosen by PlatformFactory from the context, so a subclass inherits whichever helper the
        // factory returns for this device.
        this.logHelper = PlatformFactory.createLogHelper(ctx);
    }

    public long getBasicLogSize(int subCategory) {
        // Rescans all storage paths on every call, so the size matches a later getBasicLogFile
        // only if no logs changed in between.
        CompressFile file = getBasicLogFile(subCategory);
        return file.copySize;
    }

    public long getFullLogSize() {
        CompressFile file = getFullLogFile();
        return file.copySize;
    }

    public CompressFile getBasicLogFile(int subCategory) {
        CompressFile file = new CompressFile();
        file.destPath = "/attach";
        file.copySize = 0;
        // Basic collection is the only root here created with needCheckAvlSize true and an avlSize
        // of LOG_MAX_SIZE_B; the full and connectivity roots set both to false and 0.
        file.avlSize = LOG_MAX_SIZE_B;
        file.needCheckAvlSize = true;

        // With a null or empty path list the loop is skipped and the root comes back with copySize
        // 0, which the compress methods treat as nothing to compress.
        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                // The same root is passed for every storage path, so its copySize is the sum over
                // all volumes.
                logHelper.listBasicFiles(stroage, subCategory, file);
            }
        }
        Log.i(TAG, "getBasicLogFile size : " + file.copySize);
        return file;
    }

    /**
     * @return full log files
     */
    public CompressFile getFullLogFile() {
        CompressFile file = new CompressFile();
        file.destPath = "/attach";
        file.copySize = 0;
        file.avlSize = 0;
        file.needCheckAvlSize = false;

        // Uses the same accumulate-into-one-root pattern as getBasicLogFile, without the size
        // budget.
        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                logHelper.listFullLogFiles(stroage, file);
            }
        }
        Log.i(TAG, "getFullLogFile size : " + file.copySize);
        return file;
    }

    public CompressFile getConnectivityLogFile() {
        CompressFile file = new CompressFile();
        file.destPath = " ";
        file.copySize = 0;
        file.avlSize = 0;
        file.needCheckAvlSize = false;
        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                logHelper.listConnectivityLogFiles(stroage, file);
            }
        }
        Log.i(TAG, "getConnectivityLogFile size : " + file.copySize);
        return file;
    }

    public CompressFile getAppDBFile(File srcFile) {
        CompressFile file = new CompressFile();
        file.destPath = " ";
        file.copySize = 0;
        file.avlSize = 0;
        file.needCheckAvlSize = false;
        // Lists the single given file or directory into the root with -1 as the last argument, as
        // getAppCompressFiles also does.
        LogHelper.listCompressedFiles(srcFile, file, -1);
        Log.i(TAG, "getAppDBFile size : " + file.copySize);
        return file;
    }

    /**
     * Collects the files attached to a comment (log, image/video, media, database).
     * @return the files to compress, or null if none could be found
     */
    public CompressFile getExtraCompressFile(UserInput userInput, UserComment userComment) {

        // Each branch below returns on its first success, and every failure only logs and falls
        // through to the final null. The subList created here is used only by the single-file and
        // media branches; the log-status and database branches replace the root with a new one.
        CompressFile file = new CompressFile();
        file.subList = new ArrayList<>();
        // log comment
        if (userComment.getStatus() == UserComment.STATUS_LOG) {
            if (userComment.getLogStatus() == UserComment.LOG_STATUS_NONE) {
                // The extra path takes priority over the source path: if it is set but the file is
                // missing or unreadable, the source path is not tried.
                if (!TextUtils.isEmpty(userComment.getExtraPath())) {
                    File logFile = new File(userComment.getExtraPath());
                    if (logFile != null && logFile.exists() && logFile.canRead() && logFile.isFile()) {
                        file.subList.add(createCompressFile(logFile));
                        return file;
                    } else {
                        Log.e(TAG, "getExtraCompressFile failed, log file in old version not exists or cannot read");
                    }
                } else if (!TextUtils.isEmpty(userComment.getSrcFilePath())) {
                    File logFile = new File(userComment.getSrcFilePath());
                    if (logFile != null && logFile.exists() && logFile.canRead() && logFile.isFile()) {
                        file.subList.add(createCompressFile(logFile));
                        return file;
                    } else {
                        Log.e(TAG, "getExtraCompressFile failed, log file in new version not exists or cannot read");
                    }
                } else {
                    Log.e(TAG, "getExtraCompressFile failed, log file storage path is empty");
                }
            } else if (userComment.getLogStatus() == UserComment.LOG_STATUS_COMPLETE) {
                // Returned as is even when copySize is 0, so callers must check the size
                // themselves.
                file = getFullLogFile();
                if (file != null) {
                    return file;
                }
                Log.e(TAG, "getExtraCompressFile full log files failed");
            } else if (userComment.getLogStatus() == UserComment.LOG_STATUS_CONNECTIVITY) {
                file = getConnectivityLogFile();
                if (file != null) {
                    return file;
                }
                Log.e(TAG, "getExtraCompressFile connectivity log files failed");
            }else if (userComment.getLogStatus() == UserComment.LOG_STATUS_BASIC) {
                // The subcategory comes from the user input, not the comment, so the same comment
                // can collect different basic logs for different inputs.
                file = getBasicLogFile(userInput.getSubCategory());
                if (file != null) {
                    return file;
                }
                Log.e(TAG, "getExtraCompressFile basic log files failed");
            } else {
                Log.e(TAG, "getExtraCompressFile failed, comment log status not match, status : " + userComment.getLogStatus());
            }
        } else if (userComment.getStatus() == UserComment.STATUS_VIDEO
                || userComment.getStatus() == UserComment.STATUS_IMAGE) {
            // image/video comment
            if (!TextUtils.isEmpty(userComment.getExtraPath())) {
                // Unlike the log branch, this checks only existence, not readability or that the
                // path is a regular file.
                File imageFile = new File(userComment.getExtraPath());
                if (imageFile.exists()) {
                    file.subList.add(createCompressFile(imageFile));
                    return file;
                } else {
                    Log.e(TAG, "getExtraCompressFile failed, image/video extra file not exists");
                }
            } else {
                Log.e(TAG, "getExtraCompressFile failed, image/video extra path is null");
            }
        } else if (userComment.getStatus() == UserComment.STATUS_MEDIA) {
            // media comment
            if (!TextUtils.isEmpty(userComment.getSrcFilePath())) {
                File videoFile = new File(userComment.getSrcFilePath());
                if (videoFile != null && videoFile.exists() && videoFile.canRead()) {
                    // Only direct children are taken; subdirectories and unreadable entries are
                    // skipped and logged, not walked.
                    if (videoFile.isDirectory()) {
                        File[] files = videoFile.listFiles();
                        if (files != null && files.length != 0) {
                            for (File f : files) {
                                if (f != null && f.exists() && !f.isDirectory() && f.canRead()) {
                                    file.subList.add(createCompressFile(f));
                                } else {
                                    Log.e(TAG, "getExtraCompressFile failed, media src file child file is null/not exists/isDirectory/cannot read");
                                }
                            }

                            // Returns only if at least one child was added; for example, a folder
                            // holding three files, one unreadable, yields two entries, while a
                            // folder holding only subfolders falls through to null.
                            if (file.subList.size() > 0) {
                                return file;
                            }
                        } else {
                            Log.e(TAG, "getExtraCompressFile failed, media src file have no child files");
                        }
                    } else {
                        file.subList.add(createCompressFile(videoFile));
                        return file;
                    }
                } else {
                    Log.e(TAG, "getExtraCompressFile failed, media src file not exists or can not read");
                }
            } else {
                // With no source path, the comment's MediaInfo rows are looked up by comment id
                // and each readable regular file is attached.
                List<MediaInfo> mediaInfos = MediaInfoDBManager.queryByComId(ctx, userComment.getId());
                if (mediaInfos != null && mediaInfos.size() > 0) {
                    for (MediaInfo media : mediaInfos) {
                        if (media != null && !TextUtils.isEmpty(media.getPath())) {
                            File f = new File(media.getPath());
                            if (f != null && f.exists() && f.canRead() && f.isFile()) {
                                file.subList.add(createCompressFile(f));
                            } else {
                                Log.e(TAG, "getExtraCompressFile failed, media list child file not exists");
                            }
                        } else {
                            Log.e(TAG, "getExtraCompressFile failed, media list child file path is null");
                        }
                    }

                    // As with the directory case, rows whose files are all missing give null
                    // rather than an empty list.
                    if (file.subList.size() > 0) {
                        return file;
                    }
                } else {
                    Log.e(TAG, "getExtraCompressFile failed, media src file path is null, and media list is empty");
                }
            }
        } else if (userComment.getStatus() == UserComment.STATUS_DATABASE) {
            // database comment
            String dbFilePath = userComment.getExtraPath();
            if (!TextUtils.isEmpty(dbFilePath)) {
                File dbFile = new File(dbFilePath);
                if (dbFile.exists() && dbFile.canRead()) {
                    // The database file or folder is listed through getAppDBFile instead of being
                    // added as a single child.
                    file = getAppDBFile(dbFile);
                    if (file != null) {
                        return file;
                    }
                    Log.e(TAG, "getExtraCompressFile basic log files failed");
                } else {
                    Log.e(TAG, "getExtraCompressFile failed, database src file not exists or can not read");
                }
            } else {
                Log.e(TAG, "getExtraCompressFile failed, database src file path is null");
            }
        }

        // Reached for any status other than image to media, and for every branch that found nothing
        // usable.
        return null;
    }

    /**
     * Builds a leaf placed under /attach by file name alone, so two sources that share a name map
     * to the same destination path.
     */
    private CompressFile createCompressFile(File file) {
        CompressFile child = new CompressFile();
        child.destPath = File.separator + "attach" + File.separator + file.getName();
        child.file = file;
        child.isDirectory = false;
        return child;
    }

    public long getGeneralLogSize() {
        // Sums the helper's per-storage figures; with no storage paths the result is 0.
        long size = 0L;
        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                size = size + logHelper.getGeneralLogSize(stroage);
            }
        }
        return size;
    }

    public long getConnectivityLogSize() {
        long size = 0L;
        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                size = size + logHelper.getConnectivityLogSize(stroage);
            }
        }
        return size;
    }

    /**
     * clear basic ,full,connectivity log.
     * @return the clear size.
     */
    public long clearLog() {
        // The total is whatever the helper reports freeing on each volume, added up in a long.
        long size = 0L;
        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                size = size + logHelper.clearLog(stroage);
            }
        }
        return size;
    }

    public long clearAppInfo() {
        long size = 0L;
        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                size = size + logHelper.clearAppInfo(stroage);
            }
        }
        return size;
    }

    /**
     * Returns -1 when the scan finds nothing (copySize 0 or less), 1 when the helper reports
     * success, and 0 when compression fails. The storage is scanned before the archive is written.
     */
    public int compressBasicLog(UserInput info, String zipFilePath, File errorLogFile) {
        CompressFile srcFile = getBasicLogFile(info.getSubCategory());
        if (srcFile.copySize <= 0) {
            Log.i(TAG, "compress basic log fail, have no file to compress");
            return -1;
        } else {
            // some categories also attach app files
            if (info.getCategory() == 6) {
                CompressFile curAppFile = getAppCompressFiles(info.getAppPackageName());
                if (curAppFile != null) {
                    srcFile.subList.add(curAppFile);
                }
            } else if (info.getCategory() == 15) {
                CompressFile curAppFile = getAppCompressFiles("com.android.media");
                if (curAppFile != null) {
                    srcFile.subList.add(curAppFile);
                }
            }

            // The error log is added at the archive root as /<name>, not under /attach;
            // errorLogFile must not be null because its name is read here.
            CompressFile errorLog = new CompressFile();
            errorLog.file = errorLogFile;
            errorLog.destPath = File.separator + errorLogFile.getName();
            errorLog.isDirectory = false;
            srcFile.subList.add(errorLog);

            boolean compressOk = logHelper.compressFiles(zipFilePath, srcFile);
            if (compressOk) {
                return 1;
            } else {
                Log.i(TAG, "compress basic log fail");
                return 0;
            }
        }
    }

    public int compressCompleteLog(String zipFilePath, File errorLogFile) {
        // Same steps and return codes as compressBasicLog, but with no category-based app files.
        CompressFile srcFile = getFullLogFile();
        if (srcFile.copySize <= 0) {
            Log.i(TAG, "compress full log fail, have no file to compress");
            return -1;
        } else {
            CompressFile errorLog = new CompressFile();
            errorLog.file = errorLogFile;
            errorLog.destPath = File.separator + errorLogFile.getName();
            errorLog.isDirectory = false;
            srcFile.subList.add(errorLog);

            boolean compressOk = logHelper.compressFiles(zipFilePath, srcFile);
            if (compressOk) {
                return 1;
            } else {
                Log.i(TAG, "compress full log fail");
                return 0;
            }
        }
    }

    public int compressConnectivityLog(String zipFilePath, File errorLogFile) {
        // Same -1 / 1 / 0 contract as the other compress methods, applied to the connectivity
        // root.
        CompressFile srcFile = getConnectivityLogFile();
        if (srcFile.copySize <= 0) {
            Log.i(TAG, "compress connectivity log fail, have no file to compress");
            return -1;
        } else {
            CompressFile errorLog = new CompressFile();
            errorLog.file = errorLogFile;
            errorLog.destPath = File.separator + errorLogFile.getName();
            errorLog.isDirectory = false;
            srcFile.subList.add(errorLog);
            boolean compressOk = logHelper.compressFiles(zipFilePath, srcFile);
            if (compressOk) {
                return 1;
            } else {
                Log.i(TAG, "compress full log fail");
                return 0;
            }
        }
    }

    public CompressFile getAppCompressFiles(String packageName) {
        String appPath = "/sdcard/BugReport/app_files/%s";
        // The package name fills the %s, for example com.android.media gives
        // /sdcard/BugReport/app_files/com.android.media.
        appPath = String.format(appPath, packageName);
        File srcFile = new File(appPath);
        if (srcFile != null && srcFile.exists() && srcFile.isDirectory()) {
            CompressFile file = new CompressFile();
            file.isDirectory = true;
            file.file = srcFile;
            file.needCheckAvlSize = false;
            // The folder keeps its own name, which is the package name, at the archive root.
            file.destPath = File.separator + srcFile.getName();
            File[] files = srcFile.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    // Each top-level entry is listed into the same directory node, so the node
                    // gathers all of the folder's contents.
                    LogHelper.listCompressedFiles(f, file, -1);
                }
                // A null is returned when the folder is missing, is not a directory, or is empty,
                // which compressBasicLog relies on to skip it.
                return file;
            }
        }

        return null;
    }

    public FileInfo getLogFile() {
        FileInfo rootFileInfo = new FileInfo();
        List<FileInfo> stroageFileInfos = new ArrayList<>();

        List<String> stroages = StorageHelper.getExternalPathList(ctx);
        if (stroages != null && stroages.size() > 0) {
            for (String stroage : stroages) {
                // Blank or missing storage paths are skipped before the helper is asked for their
                // logs.
                if (!TextUtils.isEmpty(stroage) && new File(stroage).exists()) {
                    String stroageName;
                    // A path containing emulated is labelled Phone, and any other volume is
                    // labelled SDCard; the label is also passed to the helper.
                    if (stroage.contains("emulated")) {
                        stroageName = "Phone";
                    } else {
                        stroageName = "SDCard";
                    }
                    List<FileInfo> fileInfos = logHelper.getLogFile(stroage, stroageName);
                    // Volumes with no log entries get no node, so they never appear in the tree.
                    if (fileInfos != null && fileInfos.size() > 0) {
                        FileInfo stroageFileInfo = new FileInfo();
                        stroageFileInfo.directory = true;
                        stroageFileInfo.setShowName(stroageName);
                        stroageFileInfo.setName(stroageName);

                        List<FileInfo> stroageSubList = new ArrayList<>();
                        for (FileInfo info : fileInfos) {
                            // Children are re-parented to the volume node, and the volume node to
                            // the root, so parent links reach the root until the tree is collapsed
                            // below.
                            info.setParent(stroageFileInfo);
                            stroageSubList.add(info);
                        }
                        stroageFileInfo.setParent(rootFileInfo);
                        stroageFileInfo.setSubList(stroageSubList);
                        stroageFileInfos.add(stroageFileInfo);
                    }
                }
            }
        }

        rootFileInfo.setSubList(stroageFileInfos);
        // collapse single-entry levels of the tree
        if (stroageFileInfos.size() == 1) {
            FileInfo rootStroageInfo = stroageFileInfos.get(0);
            List<FileInfo> subList = rootStroageInfo.getSubList();
            if (subList != null && subList.size() == 1) {
                FileInfo lastInfo = subList.get(0);
                lastInfo.setParent(null);
                return lastInfo;
            } else if (subList != null && subList.size() > 1) {
                rootStroageInfo.setParent(null);
                return rootStroageInfo;
            }
        } else if (stroageFileInfos.size() > 1) {
            return rootFileInfo;
        }

        return null;
    }

    /**
     * Works depth first: children are deleted before their directory. A directory is removed only
     * if it is empty afterwards, so folders that still hold files not listed in the tree are kept.
     */
    public void deleteCompressFile(CompressFile file) {
        if (file != null) {
            if (file.isDirectory) {
                if (file.subList != null && file.subList.size() > 0) {
                    for (CompressFile subFile : file.subList) {
                        deleteCompressFile(subFile);
                    }
                }
                if (file.file != null && file.file.exists()) {
                    File[] files = file.file.listFiles();
                    if (files == null || files.length == 0) {
                        FileUtils.deleteFile(file.file);
                    }
                }
            } else {
                if (file.file != null && file.file.exists()) {
                    // The result of delete is not checked, so a file that cannot be removed is
                    // silently left behind.
                    file.file.delete();
                }
            }
        }
    }

    /**
     * Subclasses supply how log capture is switched on and off; the collection methods above only
     * read whatever files the capture has already written.
     */
    public abstract boolean goToDevelopMode();

    /**
     * Receives the same subcategory value that getBasicLogFile uses to choose its files.
     */
    public abstract boolean autoTurnOnLog(int currentSubCategory);

    public abstract boolean isGeneralLogRunning();

    public abstract boolean startGeneralLog();

    public abstract boolean stopGeneralLog();

    public abstract boolean isConnectivityLogRunning();

    public abstract boolean startConnectivityLog();

    public abstract boolean stopConnectivityLog();
}
