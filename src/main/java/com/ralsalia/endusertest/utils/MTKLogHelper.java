/*
 * Finds the log tree under the "mtklog" folder of a given root and carries out the inherited
 * LogHelper operations on it: summing the sizes of chosen subfolders, clearing the tree, and
 * building trees for display or compression. The three compression list methods share one pattern.
 * Each builds a fresh CompressFile seeded from the parent's avlSize, needCheckAvlSize and
 * destPath, and feeds folders to the inherited listCompressedFiles. It then appends that
 * CompressFile to parent.subList and copies its avlSize and copySize back. Calls made in turn on
 * one parent therefore chain their remaining space. A basic listing takes the folders that
 * getDicTagByCategory maps from a numeric subcategory.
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

public class MTKLogHelper extends LogHelper {

    private static final String TAG = "OTF_MTKLogHelper";

    public static final String DIR_NAME_ROOT_MTKLOG = "mtklog";
    private static final String DIR_NAME_BTLOG = "btlog";
    private static final String DIR_NAME_MDLOG = "mdlog";
    private static final String DIR_NAME_MDLOG1 = "mdlog1";
    private static final String DIR_NAME_MDLOG3 = "mdlog3";
    private static final String DIR_NAME_AUDIO_DUMP = "audio_dump";
    private static final String DIR_NAME_DUMP_WIN = "otf_dump_win";
    private static final String DIR_NAME_NETLOG = "netlog";
    private static final String DIR_NAME_MOBILELOG = "mobilelog";
    private static final String DIR_NAME_AEE_EXP = "aee_exp";
    private static final String DIR_NAME_BUGREPORT = "Bugreport";
    private static final String DIR_NAME_TAGLOG = "taglog";
    private static final String DIR_NAME_CONFIG = "config";
    private static final String DIR_NAME_GPSDBGLOG = "gpsdbglog";

    /**
     * In listBasicFiles these folders are passed to listCompressedFiles with a third argument of
     * 1. The same names are the list that clearLog hands to clearFile.
     */
    private static final String[] COPY_SUBDIC = { DIR_NAME_AEE_EXP,
            DIR_NAME_MDLOG, DIR_NAME_MDLOG1, DIR_NAME_MDLOG3,
            DIR_NAME_MOBILELOG, DIR_NAME_NETLOG };

    /**
     * In listBasicFiles these folders are passed to listCompressedFiles with a third argument of
     * -1. A category folder found in neither array is skipped there.
     */
    private static final String[] COPY_DIC = { DIR_NAME_AUDIO_DUMP, DIR_NAME_BTLOG,
            DIR_NAME_GPSDBGLOG, DIR_NAME_BUGREPORT, DIR_NAME_DUMP_WIN };

    /**
     * Adds the sizes of mtklog/mobilelog and mtklog/netlog under rootPath, as returned by the
     * inherited getFileSize. For example, root "/sdcard" reads "/sdcard/mtklog/mobilelog". An
     * empty or null rootPath gives 0.
     */
    @Override
    public long getGeneralLogSize(String rootPath) {
        long val = 0;
        if(TextUtils.isEmpty(rootPath)) {
            Log.i(TAG, "root path is null");
        } else {
            String mobileLogPath = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG
                    + File.separator + DIR_NAME_MOBILELOG;
            String networkLogPath = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG
                    + File.separator + DIR_NAME_NETLOG;
            val = val + getFileSize(new File(mobileLogPath));
            val = val + getFileSize(new File(networkLogPath));
        }
        return val;
    }

    /**
     * Works like getGeneralLogSize, but sums the three modem folders mdlog, mdlog1 and mdlog3. An
     * empty or null rootPath gives 0.
     */
    @Override
    public long getConnectivityLogSize(String rootPath) {
        long val = 0;
        if(TextUtils.isEmpty(rootPath)) {
            Log.i(TAG, "getConnectivityLogSize root path is null");
        } else {
            String modenLogPath = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG + File.separator
                    + DIR_NAME_MDLOG;
            String modenLogPath1 = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG
                    + File.separator + DIR_NAME_MDLOG1;
            String modenLogPath3 =
                    rootPath + File.separator + DIR_NAME_ROOT_MTKLOG + File.separator
                            + DIR_NAME_MDLOG3;
            val = val + getFileSize(new File(modenLogPath));
            val = val + getFileSize(new File(modenLogPath1));
            val = val + getFileSize(new File(modenLogPath3));
        }
        return val;
    }

    /**
     * Returns 0 without touching anything when rootPath is empty or the mtklog folder is missing.
     * Otherwise the result comes straight from clearFile.
     */
    @Override
    public long clearLog(String rootPath) {
        long val = 0;
        if(TextUtils.isEmpty(rootPath)) {
            Log.i(TAG, "root path is null");
        } else {
            String rootPathStr = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG;
            File rootFile = new File(rootPathStr);
            if(rootFile.exists()) {
                // The COPY_SUBDIC names and a null third argument go to the inherited clearFile,
                // which decides what is removed or kept.
                val = clearFile(rootFile, Arrays.asList(COPY_SUBDIC), null);
            } else {
                Log.i(TAG, "root path is not exists");
            }
        }

        return val;
    }

    /**
     * Copies only the mtklog subfolders named for subCategory into a new CompressFile that is
     * appended to parent. It returns without changing parent when rootPath is empty, when mtklog
     * is missing or empty, or when needCheckAvlSize is set and avlSize is at or below 0.
     */
    @Override
    public void listBasicFiles(String rootPath, int subCategory, CompressFile parent) {
        Log.i(TAG, "listBasicFiles start ... subCategory : "+subCategory);
        if(TextUtils.isEmpty(rootPath)) {
            Log.i(TAG, "listBasicFiles rootPath is null");
            return ;
        }

        String rootPathStr = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG;
        File rootFile = new File(rootPathStr);
        if(!rootFile.exists()) {
            Log.i(TAG, "listBasicFiles rootFile not exists");
            return ;
        }

        File[] childs = rootFile.listFiles();
        if(childs == null || childs.length == 0) {
            Log.i(TAG, "listBasicFiles rootFile have no children");
            return ;
        }

        // This runs before any CompressFile is created, so with no space left parent gets no new
        // subList entry and its sizes stay as they were.
        if(parent.needCheckAvlSize && parent.avlSize <= 0) {
            Log.i(TAG, "listBasicFiles parent need check available size and "
                    + " available size is 0");
            return ;
        }

        CompressFile curFile = new CompressFile();
        curFile.avlSize = parent.avlSize;
        curFile.needCheckAvlSize = parent.needCheckAvlSize;
        curFile.destPath = parent.destPath;
        String dicStr = getDicTagByCategory(subCategory);
        Log.i(TAG, "listBasicFiles dicStr : " + dicStr);
        // Splits on the same separator that getDicTagByCategory writes between names. For example,
        // subCategory 50 yields ["mobilelog", "netlog", "aee_exp"]. An unmapped category yields an
        // empty string, which matches no folder.
        String[] dicArray = dicStr.split("@@@@@");
        List copySubDic = Arrays.asList(COPY_SUBDIC);
        List copyDic = Arrays.asList(COPY_DIC);
        // The name list is the outer loop, so folders are listed in category order, not in the
        // order listFiles returns them.
        for(String dicName : dicArray) {
            for(File child : childs) {
                if(child == null) {
                    continue;
                }
                String childFileName = child.getName();
                // The category name matches ignoring case, but the contains checks below compare
                // the child's exact name.
                if(dicName.equalsIgnoreCase(childFileName)) {
                    if(copyDic.contains(childFileName)) {
                        listCompressedFiles(child, curFile, -1);
                    } else if(copySubDic.contains(childFileName)) {
                        listCompressedFiles(child, curFile, 1);
                    }
                }
            }
        }
        if(parent.subList == null) {
            parent.subList = new ArrayList<CompressFile>();
        }

        // curFile is appended even when no folder matched. Its avlSize then replaces the parent's,
        // so the next list call on this parent starts from what this one left.
        parent.subList.add(curFile);
        parent.avlSize = curFile.avlSize;
        parent.copySize += curFile.copySize;

        Log.i(TAG, "listBasicFiles finish ...");
    }

    /**
     * Lists every child of mtklog, files and folders alike, each with a third argument of -1.
     * There is no category filter and no available-size check before it starts.
     */
    @Override
    public void listFullLogFiles(String rootPath, CompressFile parent) {
        Log.i(TAG, "listFullLogFiles start ...");
        if(TextUtils.isEmpty(rootPath)) {
            Log.i(TAG, "listFullLogFiles rootPath is null");
            return ;
        }

        String rootPathStr = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG;
        File rootFile = new File(rootPathStr);
        if(!rootFile.exists()) {
            Log.i(TAG, "listFullLogFiles rootFile not exists");
            return ;
        }

        File[] childs = rootFile.listFiles();
        if(childs == null || childs.length == 0) {
            Log.i(TAG, "listFullLogFiles rootFile have no children");
            return ;
        }

        CompressFile curFile = new CompressFile();
        curFile.avlSize = parent.avlSize;
        curFile.needCheckAvlSize = parent.needCheckAvlSize;
        curFile.destPath = parent.destPath;

        for(File child : childs) {
            listCompressedFiles(child, curFile, -1);
        }
        if(parent.subList == null) {
            parent.subList = new ArrayList<CompressFile>();
        }

        parent.subList.add(curFile);
        parent.avlSize = curFile.avlSize;
        parent.copySize += curFile.copySize;

        Log.i(TAG, "listFullLogFiles finish ...");
    }

    /**
     * Lists only the three modem folders, each with a third argument of 1. It returns early on an
     * empty rootPath or a missing mtklog. Unlike the other list methods, it does not check that
     * mtklog has children before building curFile.
     */
    @Override
    public void listConnectivityLogFiles(String rootPath, CompressFile parent) {
        Log.i(TAG, "listConnectivityLogFiles start ...");
        if(TextUtils.isEmpty(rootPath)) {
            Log.i(TAG, "listConnectivityLogFiles rootPath is null");
            return ;
        }

        String rootPathStr = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG;
        File rootFile = new File(rootPathStr);
        if(!rootFile.exists()) {
            Log.i(TAG, "listConnectivityLogFiles rootFile not exists");
            Log.i(TAG, "listConnectivityLogFiles rootFile : " + rootFile.getPath());
            return ;
        }

        // The three File objects are built whether or not each folder exists; listCompressedFiles
        // deals with any that are absent.
        File mdLog = new File(rootFile.getPath(), DIR_NAME_MDLOG);
        File mdLog1 = new File(rootFile.getPath(), DIR_NAME_MDLOG1);
        File mdLog3 = new File(rootFile.getPath(), DIR_NAME_MDLOG3);

        CompressFile curFile = new CompressFile();
        curFile.avlSize = parent.avlSize;
        curFile.needCheckAvlSize = parent.needCheckAvlSize;
        curFile.destPath = parent.destPath;
        listCompressedFiles(mdLog, curFile, 1);
        listCompressedFiles(mdLog1, curFile, 1);
        listCompressedFiles(mdLog3, curFile, 1);
        if(parent.subList == null) {
            parent.subList = new ArrayList<CompressFile>();
        }

        parent.subList.add(curFile);
        parent.avlSize = curFile.avlSize;
        parent.copySize += curFile.copySize;
    }

    /**
     * Returns null for an empty rootPath or a missing mtklog folder. Otherwise it returns the full
     * tree under mtklog from listLogFiles(File, FileInfo), attached under the given parent.
     */
    @Override
    public FileInfo getLogFile(FileInfo parent, String rootPath) {
        if(TextUtils.isEmpty(rootPath)) {
            return null;
        }

        String rootPathStr = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG;
        File rootFile = new File(rootPathStr);
        if(rootFile.exists()) {
            return listLogFiles(rootFile, parent);
        }

        return null;
    }

    /**
     * Wraps the display tree of mtklog in a one-element list. It returns null when rootPath is
     * empty, when mtklog is missing, or when no tree comes back. Show names start at showName plus
     * the folder name, so on Android "Phone" becomes "Phone/mtklog".
     */
    @Override
    public List<FileInfo> getLogFile(String rootPath, String showName) {
        if(TextUtils.isEmpty(rootPath)) {
            return null;
        }

        List<FileInfo> list = null;
        String rootPathStr = rootPath + File.separator + DIR_NAME_ROOT_MTKLOG;
        File rootFile = new File(rootPathStr);
        if(rootFile.exists()) {
            String name = showName + File.separator + rootFile.getName();
            FileInfo fileInfo = listLogFiles(rootFile, name);
            if(fileInfo != null) {
                list = new ArrayList<FileInfo>();
                list.add(fileInfo);
            }
        }

        return list;
    }

    /**
     * Recursively mirrors root as FileInfo nodes. Directories get directory=true, plus a subList
     * only when they have children. Files get their byte length and the STATUS_LOG comment status.
     * Each child is linked to its node through the recursive call's parent argument; the top node
     * is linked only when parent is non-null.
     */
    @Override
    public FileInfo listLogFiles(File root, FileInfo parent) {
        FileInfo rootFile = new FileInfo();
        rootFile.setPath(root.getPath());
        rootFile.setName(root.getName());

        if(root.isDirectory()) {
            rootFile.directory = true;
            File[] childs = root.listFiles();
            if(childs != null && childs.length > 0) {
                List<FileInfo> subList = new ArrayList<FileInfo>();
                for(File child : childs) {
                    FileInfo childFile = listLogFiles(child, rootFile);
                    subList.add(childFile);
                }
                rootFile.setSubList(subList);
            }
        } else {
            rootFile.directory = false;
            rootFile.setSize(root.length());
            rootFile.setComStatus(UserComment.STATUS_LOG);
        }

        if(parent != null) {
            rootFile.setParent(parent);
        }

        return rootFile;
    }

    /**
     * Works like the other listLogFiles, but also records showName at every level and stores a
     * directory's lastModified time in dicTime. It returns null for a null or missing file. An
     * empty directory returns a node with no subList.
     */
    public FileInfo listLogFiles(File rootFile, String showName) {
        if(rootFile == null || !rootFile.exists()) {
            return null;
        }

        FileInfo parent = new FileInfo();
        parent.setPath(rootFile.getPath());
        parent.setName(rootFile.getName());
        parent.setShowName(showName);

        if(rootFile.isDirectory()) {
            parent.directory = true;
            parent.dicTime = rootFile.lastModified();
            File[] childs = rootFile.listFiles();
            if(childs == null || childs.length <= 0) {
                return parent;
            }

            List<FileInfo> subList = new ArrayList<FileInfo>();
            for(File child : childs) {
                // For example, showName "Phone/mtklog" and child "netlog" give
                // "Phone/mtklog/netlog".
                String subShowName = showName + File.separator + child.getName();
                FileInfo childFile = listLogFiles(child, subShowName);
                // A child gone since the listing, or a dangling link, has no node.
                if (childFile == null) {
                    continue;
                }
                childFile.setParent(parent);
                subList.add(childFile);
            }

            if(subList != null && subList.size() > 0) {
                parent.setSubList(subList);
            }
        } else {
            parent.directory = false;
            parent.setSize(rootFile.length());
            parent.setComStatus(UserComment.STATUS_LOG);
        }
        return parent;
    }

    /**
     * Maps a subcategory to mtklog folder names joined with "@@@@@", which listBasicFiles splits
     * apart. A value with no case returns an empty string. Many groups produce the same list.
     * Cases 31 and 133 put their own names first, then fall through to the next group's names.
     */
    private static String getDicTagByCategory(int subCategory) {
        StringBuilder dicTagBuilder = new StringBuilder();
        switch (subCategory) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 140:
            case 141:
            case 142:
                // Bugreport is in COPY_DIC, so listBasicFiles passes it -1, while the other three
                // names get 1.
                dicTagBuilder.append(DIR_NAME_BUGREPORT)
                        .append("@@@@@")
                        .append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG);
                break;
            // For example, 31 yields
            // "Bugreport@@@@@mobilelog@@@@@mdlog@@@@@mdlog1@@@@@mdlog3@@@@@aee_exp".
            case 31:
                // falls through to also add the modem logs
                dicTagBuilder.append(DIR_NAME_BUGREPORT).append("@@@@@");
            case 33:
            case 34:
            case 150:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG1)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG3)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG1)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG3)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                .append("@@@@@")
                .append(DIR_NAME_MDLOG)
                .append("@@@@@")
                .append(DIR_NAME_MDLOG1)
                .append("@@@@@")
                .append(DIR_NAME_MDLOG3)
                .append("@@@@@")
                .append(DIR_NAME_AEE_EXP);
                break;
            case 70:
            case 71:
            case 72:
            case 73:
                // Only this group names otf_dump_win, which listBasicFiles copies with -1 as a
                // COPY_DIC entry.
                dicTagBuilder.append(DIR_NAME_DUMP_WIN)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP)
                        .append("@@@@@")
                        .append(DIR_NAME_MOBILELOG);
                break;
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                .append("@@@@@")
                .append(DIR_NAME_NETLOG)
                .append("@@@@@")
                .append(DIR_NAME_AEE_EXP);
                break;
            case 90:
            case 91:
            case 92:
            case 93:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 100:
            case 101:
            case 102:
            case 103:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 110:
            case 111:
            case 112:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 120:
            case 121:
            case 122:
            case 123:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 131:
            case 132:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            // 133 gives mdlog, mdlog1 and mdlog3, then mobilelog, netlog and aee_exp from cases
            // 134 and 135. The trailing separator keeps mdlog3 and mobilelog apart.
            case 133:
                // falls through to also add the general logs
                dicTagBuilder.append(DIR_NAME_MDLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG1)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG3)
                        .append("@@@@@");
            case 134:
            case 135:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 160:
            case 161:
            case 162:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 170:
            case 171:
            case 172:
            case 173:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_NETLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
            case 180:
            case 181:
            case 182:
            case 183:
            case 184:
                dicTagBuilder.append(DIR_NAME_MOBILELOG)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG1)
                        .append("@@@@@")
                        .append(DIR_NAME_MDLOG3)
                        .append("@@@@@")
                        .append(DIR_NAME_AEE_EXP);
                break;
        }

        return dicTagBuilder.toString();
    }
}
