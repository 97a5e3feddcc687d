/*
 * Uploads a 200 KiB file of seeded random bytes through FTPUtil to the FTP server whose address
 * comes from preferences. It then checks three outcomes in a fixed order: a new upload, a resumed
 * upload after the remote copy is cut short, and a repeat that finds the file already there. The
 * steps share the remote file and the percents list, so each step depends on the one before it.
 * Progress reaches the app's main-looper handler as messages with what 7 carrying an Integer
 * percent.
 */
package com.ralsalia.endusertest.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FTPUtilTest {

    /**
     * Percents from progress messages, in arrival order. The list is cleared before the resumed
     * upload so that its first entry shows where that upload started.
     */
    private final List<Integer> percents = new ArrayList<Integer>();

    /**
     * Each call opens a new FTPUtil connection, so no state carries over between uploads. The
     * connect assertion stops the test early if the server is unreachable or refuses the login.
     * AppHost.idle runs the posted progress messages before the caller reads percents.
     */
    private UploadStatus upload(Context context, File local, UserComment comment, int mode) throws Exception {
        FTPUtil ftp = new FTPUtil();
        assertTrue(ftp.connect(SharedPreferenceUtil.readServerFtp(context, null), "YOUR_FTP_USER", "YOUR_FTP_PASSWORD"));
        UploadStatus status = ftp.upload(local.getPath(), "/attach/ftputil/" + local.getName(), comment, null, mode);
        AppHost.idle();
        return status;
    }

    @Test
    public void uploadMakesTheFolderResumesABrokenUploadAndPostsProgress() throws Exception {
        AppHost.startStandIns();
        Context context = AppHost.context();
        MyApp.getApp().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any progress message with a what other than 7 fails the test inside the handler.
                assertEquals(7, msg.what);
                percents.add((Integer) msg.obj);
            }
        });
        UserComment comment = new UserComment();
        comment.setId(7L);
        byte[] data = new byte[200 * 1024];
        // Seed 1 gives the same content on every run, so a byte mismatch points at the transfer
        // and not at the data.
        new Random(1).nextBytes(data);
        File local = new File(context.getCacheDir(), "log.zip");
        Files.write(local.toPath(), data);
        File remote = new File("target/stand-in/ftp/attach/ftputil/log.zip");
        // Deleting any earlier copy makes the first upload see no remote file, so it must report
        // Upload_New_File_Success.
        remote.delete();

        assertEquals(UploadStatus.Upload_New_File_Success, upload(context, local, comment, FTPUtil.MODE_PASSIVE));
        assertArrayEquals(data, Files.readAllBytes(remote.toPath()));

        try (RandomAccessFile broken = new RandomAccessFile(remote, "rw")) {
            // Cutting the remote copy to 150 of 200 KiB leaves a partial file. Resuming starts at
            // 150/200 = 75 percent, so the first reported percent must be above 75 and the last
            // must be 100.
            broken.setLength(150 * 1024);
        }
        percents.clear();
        // Active mode is used here so that both transfer modes run against the same file.
        assertEquals(UploadStatus.Upload_From_Break_Success, upload(context, local, comment, FTPUtil.MODE_ACTIVE));
        assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
        assertTrue(percents.get(0) > 75);
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));

        // With the full file already on the server, a third upload reports File_Exits instead of
        // sending again.
        assertEquals(UploadStatus.File_Exits, upload(context, local, comment, FTPUtil.MODE_PASSIVE));
    }
}
