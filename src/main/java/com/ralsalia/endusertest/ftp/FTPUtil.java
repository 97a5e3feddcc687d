/*
 * Wraps one FTPClient for a single transfer: connect parses the host, logs in and closes on
 * refusal, and upload sets the mode, makes the remote folders, compares sizes to skip or resume,
 * streams the bytes and disconnects in its finally. Since upload ends the session, every upload
 * needs a fresh connect first. Progress goes out as Handler messages keyed by comment id.
 */
package com.ralsalia.endusertest.ftp;

import android.os.Handler;
import android.util.Log;

import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.model.UserComment;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * One FTP session: connect, then one upload, which logs out and disconnects at its end.
 */
public class FTPUtil {

    private static final String TAG = "OTF_FTPUtil";

    private static final int DEFAULT_PORT = 21;

    private static final int CONNECT_TIMEOUT = 30 * 1000;

    public static final int MODE_PASSIVE = 0;
    public static final int MODE_ACTIVE = 1;

    private final FTPClient ftpClient = new FTPClient();

    /**
     * host is "name" (port 21) or "name:port". True when the server accepted the login; on false
     * the connection is already closed.
     */
    public boolean connect(String host, String user, String password) throws IOException {
        int port = DEFAULT_PORT;
        // "files:2121" gives port 2121 and a name without ':' keeps 21; since colon must be above
        // 0, a leading ':' is not read as a port. A non-numeric port throws NumberFormatException.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        // Set before connect so the control channel uses UTF-8 file names.
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.setConnectTimeout(CONNECT_TIMEOUT);
        ftpClient.connect(host, port);
        // Both the server's greeting reply and the login must succeed.
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(user, password)) {
            return true;
        }
        Log.e(TAG, "connect refused : " + ftpClient.getReplyString());
        disconnect();
        return false;
    }

    /**
     * Uploads local to the remote path (e.g. "/rd_test/a.zip") in binary, making the remote
     * folders. A remote file shorter than local is resumed from its size; one of the same size
     * counts as uploaded. mode 0 is passive, 1 active. For a comment upload the percent is posted
     * to handler, or when it is null to MyApp's handler (what = comment id, obj = percent).
     */
    public UploadStatus upload(String local, String remote, UserComment comment, Handler handler, int mode) {
        try {
            // Any mode other than 1 is passive.
            if (mode == MODE_ACTIVE) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            String remoteFileName = remote;
            int slash = remote.lastIndexOf('/');
            if (slash >= 0) {
                remoteFileName = remote.substring(slash + 1);
                // The folder part keeps its trailing slash, e.g. "/rd_test/a.zip" gives
                // "/rd_test/" and "a.zip"; the session is then inside that folder, so the file is
                // addressed by name alone.
                if (!createDirectory(remote.substring(0, slash + 1))) {
                    return UploadStatus.Create_Directory_Fail;
                }
            }

            File localFile = new File(local);
            // Exactly one listed entry is taken as an earlier upload; none, or several, starts a
            // new file.
            FTPFile[] files = ftpClient.listFiles(remoteFileName);
            if (files != null && files.length == 1) {
                long remoteSize = files[0].getSize();
                // Equal sizes skip the transfer and a bigger remote file is left alone; a smaller
                // one, e.g. 4000 of 10000 bytes, resumes at offset 4000.
                if (remoteSize == localFile.length()) {
                    return UploadStatus.File_Exits;
                } else if (remoteSize > localFile.length()) {
                    return UploadStatus.Remote_Bigger_Local;
                }
                return uploadFile(remoteFileName, localFile, remoteSize, comment, handler)
                        ? UploadStatus.Upload_From_Break_Success : UploadStatus.Upload_From_Break_Failed;
            }
            return uploadFile(remoteFileName, localFile, 0, comment, handler)
                    ? UploadStatus.Upload_New_File_Success : UploadStatus.Upload_New_File_Failed;
        } catch (IOException e) {
            // Only IOException is caught, and any stage failing is reported as a failed new
            // upload.
            Log.e(TAG, "upload failed : " + remote, e);
            return UploadStatus.Upload_New_File_Failed;
        } finally {
            // Runs on every path, including the early returns, so the session is always closed.
            disconnect();
        }
    }

    /**
     * Changes into directory (e.g. "/attach/"), making each missing folder.
     */
    private boolean createDirectory(String directory) throws IOException {
        // An existing path is entered in one step; otherwise an absolute path restarts at the root
        // and each part is entered or made in turn.
        if (ftpClient.changeWorkingDirectory(directory)) {
            return true;
        }
        if (directory.startsWith("/") && !ftpClient.changeWorkingDirectory("/")) {
            return false;
        }
        // split yields empty strings for the leading slash and doubled slashes, which are skipped;
        // "/a/b/" walks "a" then "b".
        for (String dir : directory.split("/")) {
            if (dir.length() == 0 || ftpClient.changeWorkingDirectory(dir)) {
                continue;
            }
            if (!ftpClient.makeDirectory(dir) || !ftpClient.changeWorkingDirectory(dir)) {
                Log.e(TAG, "createDirectory failed : " + directory + ", " + ftpClient.getReplyString());
                return false;
            }
        }
        return true;
    }

    /**
     * Sends localFile from offset on: a new file is stored, a partial one appended to.
     */
    private boolean uploadFile(String remoteFileName, File localFile, long offset, UserComment comment,
                               Handler handler) throws IOException {
        long total = localFile.length();
        RandomAccessFile raf = new RandomAccessFile(localFile, "r");
        try {
            // APPE for a resume, STOR for a new file; a null stream means the server refused the
            // transfer.
            OutputStream out = offset > 0 ? ftpClient.appendFileStream(remoteFileName)
                    : ftpClient.storeFileStream(remoteFileName);
            if (out == null) {
                Log.e(TAG, "uploadFile refused : " + ftpClient.getReplyString());
                return false;
            }
            raf.seek(offset);
            byte[] buffer = new byte[8 * 1024];
            long sent = offset;
            // Progress starts at the resumed share, e.g. 4000 of 10000 gives 40; an empty file
            // starts at 100 and, reading nothing, never divides by zero.
            int lastPercent = total > 0 ? (int) (sent * 100 / total) : 100;
            int len;
            try {
                while ((len = raf.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    // The product is computed in long, so large files do not overflow; a message
                    // goes out only when the whole percent changes, at most about 100 per upload.
                    int percent = (int) (sent * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(comment, handler, percent);
                    }
                }
                out.flush();
            } finally {
                // The stream is closed before completePendingCommand reads the server's final
                // reply for the transfer.
                out.close();
            }
            return ftpClient.completePendingCommand();
        } finally {
            raf.close();
        }
    }

    private void postProgress(UserComment comment, Handler handler, int percent) {
        // A call without a comment, or with a null id, posts nothing.
        if (comment == null || comment.getId() == null) {
            return;
        }
        // The app handler is read at each post, so whichever screen set it last receives the
        // percent; with none set the percent is dropped.
        Handler target = handler != null ? handler : MyApp.getApp().getHandler();
        if (target != null) {
            target.obtainMessage(comment.getId().intValue(), Integer.valueOf(percent)).sendToTarget();
        }
    }

    private void disconnect() {
        // Both the refused connect and upload's finally call this, so a second call returns at
        // once.
        if (!ftpClient.isConnected()) {
            return;
        }
        try {
            // Logout and disconnect are tried separately, so a failed logout still closes the
            // connection.
            ftpClient.logout();
        } catch (IOException e) {
            Log.e(TAG, "logout failed", e);
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "disconnect failed", e);
        }
    }
}
