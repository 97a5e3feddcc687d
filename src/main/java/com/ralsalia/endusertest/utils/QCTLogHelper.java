/*
 * Sizes, clears and lists the log directories found under a storage mount point, with one set of
 * directory names per problem category. Each public method checks the mount point text, gets the
 * log roots from getRootDirPath, then walks each root in turn. The size and clear methods add up
 * per-root results. The collect methods hang one CompressFile per root under a caller's parent,
 * and the getLogFile and listLogFiles methods build FileInfo trees for display. The parent's
 * avlSize is handed to each per-root node and read back after it, so roots must be handled one
 * after another.
 */
package com.ralsalia.endusertest.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.model.CompressFile;
import com.ralsalia.endusertest.model.FileInfo;
import com.ralsalia.endusertest.model.UserComment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Supplies the directory layout for the LogHelper contract; the path and traversal helpers it
 * calls (getRootDirPath, getFileSize, clearFile, listCompressedFiles) are inherited.
 */
public class QCTLogHelper extends LogHelper {
    private static final String TAG = "OTF_QCTLogHelper";
    private static final String DIR_NAME_RECOVERY = "recovery";
    private static final String DIR_NAME_SHELL = "shell";
    private static final String DIR_NAME_TOMBSTONES = "tombstones";
    private static final String DIR_NAME_ANR = "anr";
    private static final String DIR_NAME_SMB1351 = "smb1351";
    private static final String DIR_NAME_SYSAGENTSVC = "SysAgentSvc";
    private static final String DIR_NAME_QSEE = "QSEE";
    private static final String DIR_NAME_DIAG = "diag_logs";
    private static final String DIR_NAME_DROPBOX = "dropbox";
    private static final String DIR_NAME_BLUETOOTH = "Bluetooth";
    private static final String DIR_NAME_KENEL_CRASH = "kernel_crash";
    private static final String DIR_NAME_POWERUP_REASON = "powerup_reason";
    private static final String DIR_NAME_KPI = "kpi";
    private static final String DIR_NAME_LOGCAT = "Logcat";
    private static final String DIR_NAME_KERNEL = "Kernel";
    private static final String DIR_NAME_CPUTEMP = "CPUTemp";
    private static final String DIR_NAME_SYSTRACE = "systrace";
    private static final String DIR_NAME_RAMDUMP = "ram_dump";
    /**
     * Any directory whose name is exactly one of these is passed to listCompressedFiles with -1 in
     * listBasicFiles, whatever the category.
     */
    private static final String[] COPY_ALL_FILE = new String[] {
            DIR_NAME_ANR, DIR_NAME_DROPBOX, DIR_NAME_RECOVERY, DIR_NAME_SHELL, DIR_NAME_SMB1351,
            DIR_NAME_SYSAGENTSVC, DIR_NAME_TOMBSTONES, DIR_NAME_KENEL_CRASH, DIR_NAME_POWERUP_REASON,
            DIR_NAME_KPI
    };
    /**
     * In listBasicFiles, diag_logs and Bluetooth from this list are passed with -1, systrace with
     * 2, and the rest (Kernel, Logcat, CPUTemp, BugReport) with 1; clearLog hands this list to
     * clearFile as well.
     */
    private static final String[] COPY_NEW_FILE = new String[] {
            DIR_NAME_DIAG, DIR_NAME_KERNEL, DIR_NAME_LOGCAT, DIR_NAME_CPUTEMP, "BugReport",
            DIR_NAME_BLUETOOTH, DIR_NAME_SYSTRACE
    };
    /**
     * Handed to clearFile with COPY_NEW_FILE; the same name is also written out where the full
     * listing and the tree builders skip a child.
     */
    private static final String[] STET_FILE = new String[] { "endusertest" };

    /**
     * Sums getFileSize of the Logcat and Kernel directories under every root, for example 3000
     * plus 1000 bytes on each of two roots gives 8000. An empty mount point, or no roots, gives 0.
     */
    @Override
    public long getGeneralLogSize(String mountPoint) {
        long size = 0;

        if (TextUtils.isEmpty(mountPoint)) {
            Log.i(TAG, "root path is null");
        } else {
            File[] rootFile = getRootDirPath(mountPoint);
            if (rootFile != null && rootFile.length > 0) {
                for (File root : rootFile) {
                    // The path is joined by hand, so a root path ending in a separator yields a
                    // doubled separator.
                    String logcatPath = root.getPath() + File.separator + DIR_NAME_LOGCAT;
                    String kernel = root.getPath() + File.separator + DIR_NAME_KERNEL;
                    size += getFileSize(new File(logcatPath));
                    size += getFileSize(new File(kernel));
                }
            }
        }

        return size;
    }

    /**
     * Same walk as getGeneralLogSize but counts only diag_logs under each root; 0 when there is no
     * mount point or no roots.
     */
    @Override
    public long getConnectivityLogSize(String mountPoint) {
        long size = 0;

        if (TextUtils.isEmpty(mountPoint)) {
            Log.i(TAG, "root path is null");
        } else {

            File[] rootFile = getRootDirPath(mountPoint);

            if (rootFile != null && rootFile.length > 0) {

                for (File root : rootFile) {

                    String connPath = root.getPath() + File.separator + DIR_NAME_DIAG;

                    size += getFileSize(new File(connPath));
                }
            }
        }

        return size;
    }

    /**
     * Adds up what clearFile returns for each root that exists; the result is 0 when the mount
     * point is empty, no roots are found, or no root exists.
     */
    @Override
    public long clearLog(String mountPoint) {
        long size = 0;

        // Both lists are built once, outside the root loop, and every clearFile call gets the same
        // pair.
        List<String> newFileList = Arrays.asList(COPY_NEW_FILE);

        List<String> stetFileList = Arrays.asList(STET_FILE);

        if (TextUtils.isEmpty(mountPoint)) {
            Log.i(TAG, "root path is null");
        } else {

            File[] rootFile = getRootDirPath(mountPoint);

            if (rootFile != null && rootFile.length > 0) {

                for (File root : rootFile) {

                    File rootDirFile = new File(root.getPath());

                    if (rootDirFile.exists()) {

                        // Roots are cleared one at a time in the order getRootDirPath returns
                        // them; a missing root is logged and adds nothing.
                        size += clearFile(rootDirFile, newFileList, stetFileList);
                    } else {
                        Log.i(TAG, "root Dir path is not exists");
                    }

                }

            }
        }

        return size;
    }

    /**
     * Returns the log directory names needed for the given sub category, joined by "@@@@@".
     */
    private static String getDicTagByCategory(int category) {

        // A category with no case below falls to default and returns the empty string.
        StringBuilder builder = new StringBuilder();

        switch (category) {

            case 20:
            case 140:
            case 141:
            case 142:

                // The last name gets no trailing separator, so split gives exactly these seven
                // names; the order here is the order listBasicFiles collects them.
                builder.append(DIR_NAME_ANR).append("@@@@@")
                        .append(DIR_NAME_TOMBSTONES).append("@@@@@")
                        .append(DIR_NAME_SHELL).append("@@@@@")
                        .append("BugReport").append("@@@@@")
                        .append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append(DIR_NAME_SYSTRACE);

                break;

            case 23:

                // The separator after recovery is what keeps it apart from BugReport once the next
                // case appends; category 23 thus yields nine names against eight for 21, 22 and
                // 24.
                builder.append(DIR_NAME_RECOVERY).append("@@@@@");

                // falls through: recovery logs come in addition to the restart logs
            case 21:
            case 22:
            case 24:

                builder.append("BugReport").append("@@@@@")
                        .append(DIR_NAME_ANR).append("@@@@@")
                        .append(DIR_NAME_TOMBSTONES).append("@@@@@")
                        .append(DIR_NAME_CPUTEMP).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_KENEL_CRASH).append("@@@@@")
                        .append(DIR_NAME_POWERUP_REASON);

                break;

            case 25:

                builder.append(DIR_NAME_KPI).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append(DIR_NAME_KERNEL);

                break;

            case 31:
            case 33:
            case 34:
            case 150:

                builder.append(DIR_NAME_ANR).append("@@@@@")
                        .append(DIR_NAME_TOMBSTONES).append("@@@@@")
                        .append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append("BugReport").append("@@@@@")
                        .append(DIR_NAME_SHELL);

                break;

            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:

                // Categories 40 to 47 and 110 to 112 give the same two names, diag_logs and
                // Logcat.
                builder.append(DIR_NAME_DIAG).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:

                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append("BugReport");

                break;

            case 60:
            case 61:
            case 62:
            case 63:
            case 64:

                builder.append("BugReport").append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append(DIR_NAME_BLUETOOTH).append("@@@@@")
                        .append(DIR_NAME_KERNEL);

                break;

            case 70:
            case 71:
            case 72:
            case 73:

                builder.append(DIR_NAME_ANR).append("@@@@@")
                        .append(DIR_NAME_TOMBSTONES).append("@@@@@")
                        .append("BugReport").append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 80:
            case 81:
            case 82:
            case 83:
            case 84:

                builder.append("BugReport").append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append(DIR_NAME_KERNEL);

                break;

            case 90:
            case 91:
            case 92:
            case 93:

                // Categories 90 to 93, 120 to 123, 170 to 173, 300 to 306 and 310 to 316 all give
                // just Kernel and Logcat.
                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 100:
            case 101:
            case 102:
            case 103:

                builder.append("BugReport").append("@@@@@")
                        .append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 110:
            case 111:
            case 112:

                builder.append(DIR_NAME_DIAG).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 120:
            case 121:
            case 122:
            case 123:

                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 131:
            case 132:
            case 133:

                builder.append(DIR_NAME_QSEE).append("@@@@@")
                        .append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 134:
            case 135:

                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append("BugReport");

                break;

            case 160:
            case 161:
            case 162:

                builder.append(DIR_NAME_ANR).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append(DIR_NAME_KERNEL);

                break;

            case 170:
            case 171:
            case 172:
            case 173:

                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 180:
            case 181:
            case 182:
            case 183:
            case 184:

                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT).append("@@@@@")
                        .append(DIR_NAME_DIAG).append("@@@@@")
                        .append(DIR_NAME_ANR).append("@@@@@")
                        .append("BugReport");

                break;

            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:

                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:

                builder.append(DIR_NAME_KERNEL).append("@@@@@")
                        .append(DIR_NAME_LOGCAT);

                break;

            default:
                break;
        }

        return builder.toString();
    }

    /**
     * Collects, for each root that exists and has children, only the top-level directories named
     * by the category. Each becomes part of one CompressFile that is added under parent. Roots
     * that are missing or empty add nothing and leave parent's sizes alone.
     */
    @Override
    public void listBasicFiles(String mountPoint, int category, CompressFile parent) {

        if (TextUtils.isEmpty(mountPoint)) {

            Log.i(TAG, "listBasicFiles rootPath is null");
            return;
        }

        File[] rootFile = getRootDirPath(mountPoint);

        if (rootFile != null && rootFile.length > 0) {

            for (File root : rootFile) {

                Log.i(TAG, "listBasicFiles rootFile : " + root.getPath());

                if (!root.exists()) {

                    Log.i(TAG, "listBasicFiles rootDirFile not exists");
                } else {

                    // Only direct children of the root are matched against the tags; nested
                    // directories are reached only through listCompressedFiles.
                    File[] listChildFiles = root.listFiles();

                    if (listChildFiles != null && listChildFiles.length != 0) {

                        CompressFile fileInfo = new CompressFile();

                        // The per-root node starts from the budget parent has left after earlier
                        // roots, and it copies the destination path and the check flag.
                        fileInfo.avlSize = parent.avlSize;

                        fileInfo.needCheckAvlSize = parent.needCheckAvlSize;
                        fileInfo.destPath = parent.destPath;

                        String TagsStr = getDicTagByCategory(category);

                        // For an unknown category the empty string splits into one empty tag,
                        // which equals no file name, so nothing is collected but the empty node is
                        // still added below.
                        String[] dicTags = TagsStr.split("@@@@@");

                        List<String> copyFileList = Arrays.asList(COPY_ALL_FILE);
                        List<String> copyNewFileList = Arrays.asList(COPY_NEW_FILE);

                        // Tags drive the outer loop, so collection order follows the tag string,
                        // not the order listFiles returns children.
                        for (String tag : dicTags) {

                            for (File file : listChildFiles) {

                                if (file != null) {

                                    String dirName = file.getName();

                                    if (tag.equalsIgnoreCase(dirName)) {

                                        // A tag only picks the child that has its name; which
                                        // third argument listCompressedFiles gets depends on which
                                        // of the two lists holds that name.
                                        if (copyFileList.contains(dirName)) {

                                            listCompressedFiles(file, fileInfo, -1);
                                        } else if (copyNewFileList.contains(dirName)) {

                                            if (DIR_NAME_DIAG.equalsIgnoreCase(dirName)) {

                                                listCompressedFiles(file, fileInfo, -1);
                                            } else if (DIR_NAME_BLUETOOTH.equalsIgnoreCase(dirName)) {

                                                listCompressedFiles(file, fileInfo, -1);
                                            } else if (DIR_NAME_SYSTRACE.equalsIgnoreCase(dirName)) {

                                                listCompressedFiles(file, fileInfo, 2);
                                            } else {

                                                listCompressedFiles(file, fileInfo, 1);
                                            }

                                        }

                                    }
                                }

                            }

                        }

                        // The node is added whenever the root has children, even when no tag
                        // matched any of them.
                        if (parent.subList == null) {

                            parent.subList = new ArrayList<>();
                        }

                        parent.subList.add(fileInfo);

                        // avlSize is replaced and copySize added: if parent starts at 100 and 0
                        // and the node ends at 70 and 30, parent becomes 70 and 30, and the next
                        // root's node starts from 70.
                        parent.avlSize = fileInfo.avlSize;
                        parent.copySize += fileInfo.copySize;
                    } else {

                        Log.i(TAG, "listBasicFiles rootFile have no children");
                    }
                }

            }

            Log.i(TAG, "listBasicFiles end ...");

        }

    }

    /**
     * Collects every top-level entry of each existing, non-empty root with -1, except one named
     * endusertest in any letter case, and threads the sizes through parent the same way
     * listBasicFiles does.
     */
    @Override
    public void listFullLogFiles(String mountPoint, CompressFile parent) {

        Log.i(TAG, "listFullLogFiles start ...");

        if (TextUtils.isEmpty(mountPoint)) {

            Log.i(TAG, "listFullLogFiles rootPath is null");
            return;
        }

        File[] rootFile = getRootDirPath(mountPoint);

        if (rootFile != null && rootFile.length > 0) {

            for (File root : rootFile) {

                Log.i(TAG, "listFullLogFiles rootDirFile : " + root.getPath());

                if (!root.exists()) {

                    Log.i(TAG, "listFullLogFiles rootDirFile not exists");
                } else {

                    File[] listChildFiles = root.listFiles();

                    if (listChildFiles != null && listChildFiles.length != 0) {

                        CompressFile fileInfo = new CompressFile();

                        fileInfo.avlSize = parent.avlSize;

                        fileInfo.needCheckAvlSize = parent.needCheckAvlSize;
                        fileInfo.destPath = parent.destPath;

                        for (File file : listChildFiles) {

                            if (!"endusertest".equalsIgnoreCase(file.getName())) {

                                listCompressedFiles(file, fileInfo, -1);
                            }
                        }

                        if (parent.subList == null) {

                            parent.subList = new ArrayList<>();
                        }

                        parent.subList.add(fileInfo);

                        parent.avlSize = fileInfo.avlSize;
                        parent.copySize += fileInfo.copySize;
                    } else {

                        Log.i(TAG, "listFullLogFiles rootDirFile have no children");
                    }

                }

            }

        }

    }

    /**
     * Collects the children of the QSEE directory under each root, each passed on its own with -1,
     * not the directory itself. It logs nothing, and an empty mount point just returns.
     */
    public void listTZLogFiles(String mountPoint, CompressFile outFile) {

        if (TextUtils.isEmpty(mountPoint)) {

            return;
        }

        File[] rootFile = getRootDirPath(mountPoint);

        if (rootFile != null && rootFile.length > 0) {

            for (File root : rootFile) {

                String tzPath = root.getPath() + File.separator + DIR_NAME_QSEE;

                File rootDirFile = new File(tzPath);

                // A root without a non-empty QSEE directory is skipped, and the roots after it
                // are still visited.
                if (!rootDirFile.exists()) {

                    continue;
                }

                File[] listChildFiles = rootDirFile.listFiles();

                if (listChildFiles == null || listChildFiles.length == 0) {

                    continue;
                }

                CompressFile fileInfo = new CompressFile();

                // As elsewhere, the node takes the budget left by earlier roots and hands its own
                // result back to outFile below.
                fileInfo.avlSize = outFile.avlSize;

                fileInfo.needCheckAvlSize = outFile.needCheckAvlSize;
                fileInfo.destPath = outFile.destPath;

                for (File file : listChildFiles) {

                    listCompressedFiles(file, fileInfo, -1);
                }

                if (outFile.subList == null) {

                    outFile.subList = new ArrayList<>();
                }

                outFile.subList.add(fileInfo);

                outFile.avlSize = fileInfo.avlSize;
                outFile.copySize += fileInfo.copySize;

            }

        }

    }

    /**
     * Collects diag_logs under every root with -1, giving one node per root.
     */
    @Override
    public void listConnectivityLogFiles(String mountPoint, CompressFile parent) {

        Log.i(TAG, "listConnectivityLogFiles start ...");

        if (TextUtils.isEmpty(mountPoint)) {

            Log.i(TAG, "listConnectivityLogFiles rootPath is null");
            return;
        }

        File[] rootFile = getRootDirPath(mountPoint);

        if (rootFile != null && rootFile.length > 0) {

            for (File root : rootFile) {

                File connDic = new File(root.getPath(), DIR_NAME_DIAG);

                // Only logged; the steps below run whether or not the directory exists, so every
                // root still gets a node added to parent.
                if (!connDic.exists()) {

                    Log.i(TAG, "listConnectivityLogFiles qxdm dic is not exists");
                }

                CompressFile fileInfo = new CompressFile();

                fileInfo.avlSize = parent.avlSize;

                fileInfo.needCheckAvlSize = parent.needCheckAvlSize;
                fileInfo.destPath = parent.destPath;

                listCompressedFiles(connDic, fileInfo, -1);

                if (parent.subList == null) {

                    parent.subList = new ArrayList<>();
                }

                parent.subList.add(fileInfo);

                parent.avlSize = fileInfo.avlSize;
                parent.copySize += fileInfo.copySize;
            }

        }
    }

    /**
     * Fills outInfo with one display tree per existing root, named from outInfo's show name plus
     * the root's name, e.g. show name L and root X give L/X. It returns null for an empty mount
     * point, and outInfo unchanged when no roots are found.
     */
    @Override
    public FileInfo getLogFile(FileInfo outInfo, String mountPoint) {

        if (TextUtils.isEmpty(mountPoint)) {

            return null;
        }

        File[] rootFiles = getRootDirPath(mountPoint);

        if (rootFiles != null && rootFiles.length > 0) {

            List<FileInfo> subList = new ArrayList<FileInfo>();

            for (File root : rootFiles) {

                if (root.exists()) {
                    String showName = outInfo.getShowName() + File.separator + root.getName();
                    subList.add(listLogFiles(root, showName));
                }
            }

            // The sub list is set even when every root was missing, in which case it is empty.
            outInfo.setSubList(subList);
        }

        return outInfo;
    }

    /**
     * Returns null for an empty mount point and also when getRootDirPath gives no roots. Otherwise
     * it returns a list, possibly empty, holding one tree for each existing root.
     */
    @Override
    public List<FileInfo> getLogFile(String mountPoint, String showName) {

        if (TextUtils.isEmpty(mountPoint)) {

            return null;
        }

        List<FileInfo> out = null;

        File[] rootFiles = getRootDirPath(mountPoint);

        if (rootFiles != null && rootFiles.length > 0) {

            out = new ArrayList<FileInfo>();

            for (File root : rootFiles) {

                if (root.exists()) {
                    String dirName = showName + File.separator + root.getName();
                    FileInfo fileInfo = listLogFiles(root, dirName);

                    // A root that vanished between the exists check and the walk gives null and is
                    // left out.
                    if (fileInfo != null) {

                        out.add(fileInfo);
                    }

                }
            }
        }

        return out;
    }

    /**
     * Builds the FileInfo tree under rootFile without show names or directory times and, when
     * parent is given, links the new node to it and appends it to parent's sub list.
     */
    @Override
    public FileInfo listLogFiles(File rootFile, FileInfo parent) {

        // Unlike the show-name variant, there is no null or exists check here, so the caller must
        // pass a real File.
        FileInfo out = new FileInfo();
        out.setPath(rootFile.getPath());
        out.setName(rootFile.getName());

        if (rootFile.isDirectory()) {

            out.directory = true;

            File[] listChildFiles = rootFile.listFiles();

            if (listChildFiles != null && listChildFiles.length > 0) {

                List<FileInfo> subList = new ArrayList<FileInfo>();

                for (File listFile : listChildFiles) {

                    // The match ignores case, so EndUserTest is skipped too, at every depth of the
                    // tree.
                    if (!listFile.getName().equalsIgnoreCase("endusertest")) {

                        // Passing out makes the recursive call append the child to out's own list
                        // through the parent branch below. subList collects the same children in
                        // the same order and is then handed to setSubList.
                        FileInfo fileInfo = listLogFiles(listFile, out);

                        subList.add(fileInfo);
                    }

                }

                // A directory whose children are all skipped, or that has none, keeps no sub list
                // from this loop.
                if (subList != null && subList.size() > 0) {

                    out.setSubList(subList);
                }

            }

        } else {

            out.directory = false;

            out.setSize(rootFile.length());
            // Files get their byte length and the log status; directories get neither.
            out.setComStatus(UserComment.STATUS_LOG);
        }

        if (parent != null) {

            out.setParent(parent);

            if (parent.getSubList() == null) {

                parent.setSubList(new ArrayList<FileInfo>());
            }

            parent.getSubList().add(out);
        }
        return out;
    }

    /**
     * Builds the tree with show names: each child's show name is its parent's plus a separator and
     * its file name, so L/X with child anr gives L/X/anr. It returns null when rootFile is null or
     * missing.
     */
    public FileInfo listLogFiles(File rootFile, String showName) {

        if (rootFile == null || !rootFile.exists()) {

            Log.e(TAG, "listLogFiles failed, rootFile is null or not exists");

            return null;
        }

        FileInfo out = new FileInfo();

        out.setPath(rootFile.getPath());
        out.setName(rootFile.getName());
        out.setShowName(showName);

        if (rootFile.isDirectory()) {

            out.directory = true;
            // Only directories get a last-modified time; files get a size and the log status
            // instead.
            out.dicTime = rootFile.lastModified();

            File[] listChildFiles = rootFile.listFiles();

            if (listChildFiles != null && listChildFiles.length > 0) {

                List<FileInfo> subList = new ArrayList<FileInfo>();

                for (File listFile : listChildFiles) {

                    if (!listFile.getName().equalsIgnoreCase("endusertest")) {
                        String dirName = showName + File.separator + listFile.getName();
                        FileInfo fileInfo = listLogFiles(listFile, dirName);
                        // A child gone since the listing, or a dangling link, has no node.
                        if (fileInfo == null) {
                            continue;
                        }
                        // Parent links are set here by the caller's loop, so the node returned at
                        // the top has no parent set.
                        fileInfo.setParent(out);

                        subList.add(fileInfo);
                    }

                }

                if (subList != null && subList.size() > 0) {

                    out.setSubList(subList);
                }

            }

        } else {

            out.directory = false;

            out.setSize(rootFile.length());
            out.setComStatus(UserComment.STATUS_LOG);
        }

        // Returns the node for rootFile; any nested node can reach the top through its parent
        // links.
        return out;
    }

}
