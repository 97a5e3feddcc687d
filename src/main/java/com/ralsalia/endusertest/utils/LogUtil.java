package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
*@description
 * This class is used for storing log messages in OTF log files.
*/
public class LogUtil {
    public static final String TAG = LogUtil.class.getSimpleName();
    private static LogUtil logManager;
    public static final String FILE_NAME = "OTF_LOG_";
    private Context ctx;
    private static final int LOG_FILE_NUM = 2;
    /**
     * A new file is started once the newest reaches 51200 bytes (50 * 1024). With LOG_FILE_NUM of
     * 2, the oldest is deleted first, so two files are normally kept.
     */
    private static final int LOG_FILE_MAX_SIZE = 50 * 1024;

    public static LogUtil from(Context context) {
        if (logManager == null) {
            logManager = new LogUtil(context.getApplicationContext());
        }
        return logManager;
    }

    private LogUtil(Context context) {
        ctx = context;
    }

    // queue used for messages will be write to OTF file
    private CopyOnWriteArrayList<LogRef> mLogQueue = new CopyOnWriteArrayList<LogRef>();
    // queue used to record the requests that have been sent
    private Queue<LogRef> mRequestQueue = new LinkedList<LogRef>();
    // used to notify if the thread for process message is idle
    private volatile boolean mLogLoaderIdle = true;
    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    private static final int MSG_STOP = 3;

    public void writeMessage(String log, long timeSpace) {
        queueLog(new LogRef(log ,timeSpace));
    }

    // add log to mLogQueue, replacing a queued log with the same timeSpace
    public void queueLog(LogRef logRef) {
        try {
            Iterator<LogRef> iterator = mLogQueue.iterator();
            while (iterator.hasNext()) {
                LogRef queued = iterator.next();
                // Keys from the static writeMessage carry a random suffix, so a replacement here
                // is rare.
                if (queued.timeSpace == logRef.timeSpace) {
                    Log.d(TAG, "queueLog iterator.next().timeSpace == logRef.timeSpace, ");
                    // the iterator is a snapshot, so removing from the list itself is safe
                    mLogQueue.remove(queued);
                }
            }
            // Appended at the tail, while sendRequest takes index 0, so logs are written in
            // arrival order.
            mLogQueue.add(logRef);
            sendRequest();
        } catch (Exception e) {
            Log.e(TAG, "Error occur when print message to OTF file", e);
        }
    }

    // if current thread is idle, start one there which will be used to write message to OTF file
    private synchronized void sendRequest() {
        try {
        // check if we have idle worker threads, otherwise wait
            if (mLogLoaderHandler == null) {
                HandlerThread imageLoader = new HandlerThread("log_loader");
                imageLoader.start();
                mLogLoaderHandler = new ImageLoaderHandler(imageLoader.getLooper());
            }

            // Only one log is in flight at a time. mLogLoaderIdle stays false until
            // mImageManagerHandler handles the reply and resets it.
            if (mLogLoaderIdle && mLogQueue.size() > 0) {
            // remove from the head of the queue
                LogRef logRef = mLogQueue.remove(0);
                Message m = mLogLoaderHandler.obtainMessage(MSG_REQUEST, logRef);
                mLogLoaderHandler.sendMessage(m);
                mLogLoaderIdle = false;
                // The sent log is recorded so MSG_REPLY can drop the oldest entry; one reply per
                // request keeps the two in step.
                mRequestQueue.add(logRef);
            }
        } catch (Exception e) {
            Log.e(TAG, TAG + ", Occur exception when write log message", e);
        }
    }

    // write the message to OTF file
    private static void writeMessage2File(Context ctx, String message) {
        try {
            File log = new File(getLogFilePath(ctx));
            if(!log.exists()){
                log.createNewFile();
            }
            // Opened in append mode, so each entry follows existing content. getBytes uses the
            // platform default charset.
            FileOutputStream fos = new FileOutputStream(log, true);
            fos.write(message.getBytes());
            fos.close();
        } catch (Exception e) {
            Log.e(TAG,TAG + ": an error occured while writing file...", e);
        }
    }

    private static String getLogFilePath(Context ctx) {
        String path = StorageHelper.getLogStoragePath(ctx);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Only files named OTF_LOG_*.txt count toward rotation; other files in the directory are
        // left alone.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null && !TextUtils.isEmpty(pathname.getName())
                        && pathname.getName().startsWith(LogUtil.FILE_NAME)
                        && pathname.getName().endsWith(".txt");
            }
        });

        // If no one file exist, return a new file path
        if (files == null || files.length <= 0) {
            return StorageHelper.getLogStoragePath(ctx) + File.separator + FILE_NAME
                    + Utils.timeLongToString(System.currentTimeMillis(), "yyyy-MM-dd_HH:mm:ss") + ".txt";
        } else {
            // Sort by last modified
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                }
            });
        }

        // Check last modified file size
        final File file = files[files.length - 1];
        // If the size of last modified file is less than defined size, return the same path
        if (file.length() < LOG_FILE_MAX_SIZE) {
            return file.getPath();
        } else {
            // With a single file nothing is deleted; with two or more only the oldest goes.
            if (files.length >= LOG_FILE_NUM) {
                // Delete the oldest file
                File firstCreatedFile = files[0];
                if (firstCreatedFile != null && firstCreatedFile.exists()) {
                    firstCreatedFile.delete();
                }
            }
        }

        // Return a new log file path
        return StorageHelper.getLogStoragePath(ctx) + File.separator + FILE_NAME
                + Utils.timeLongToString(System.currentTimeMillis(), "yyyy-MM-dd_HH:mm:ss") + ".txt";
    }

    private Handler mLogLoaderHandler;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls from(), so that
     * thread needs one. Replies and the idle reset run there.
     */
    private Handler mImageManagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mImageManagerHandler start , " + (msg == null));
            if (msg != null) {
                try {
                    switch (msg.what) {
                        case MSG_REPLY: {
                            LogRef reqRef = null;
                            // it represents the request that will be sent to be removed, because we have finished dealing with it.
                            if (!mRequestQueue.isEmpty()) {
                                reqRef = mRequestQueue
                                        .remove();
                            }
                            // it represents the request that has been sent
                            LogRef repRef;

                            if (reqRef != null && reqRef.msg != null && reqRef.timeSpace != 0 && !TextUtils.isEmpty(reqRef.msg)) {
                                if (msg.obj != null && msg.obj instanceof LogRef) {
                                    repRef = (LogRef) msg.obj;
                                    if (!reqRef.msg.equals(repRef.msg)
                                            && (reqRef.timeSpace < repRef.timeSpace)) {
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                catch (Exception e) {
                        Log.e(TAG, "Exception occurred when handleMessage : ", e);
                }
            }

            // Whatever message arrived, the worker counts as idle again and the next queued log is
            // dispatched.
            mLogLoaderIdle = true;
            if (mImageManagerHandler != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        sendRequest();
                    }
                }).start();
            }
        }
    };

    class ImageLoaderHandler extends Handler {
        public ImageLoaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the "log_loader" thread, so file writes stay off the caller's thread.
            if (msg == null) return;
            switch (msg.what) {
                case MSG_REQUEST :
                    Log.d(TAG,"ImageLoaderHandler MSG_REQUEST start");
                    LogRef reqRef = null;
                    if (msg.obj != null && msg.obj instanceof LogRef) {
                        reqRef = (LogRef) msg.obj;
                        writeMessage2File(ctx, reqRef.msg);
                    }

                    // A reply is sent even when obj was not a LogRef, so the idle flag is still
                    // reset.
                    if (mImageManagerHandler != null) {
                        Message m = mImageManagerHandler.obtainMessage(MSG_REPLY, reqRef);
                        mImageManagerHandler.sendMessage(m);
                    }
                    break;
                case MSG_STOP:
                    // After this, messages sent to mLogLoaderHandler are no longer handled, since
                    // it is only created while null.
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

    class LogRef {
        String msg;
        long timeSpace;
        LogRef(String msg,long timeSpace){
            this.msg = msg;
            this.timeSpace = timeSpace;
        }
    }

    private static final Random random = new Random();
    public static void writeMessage(Context ctx, String message) {
        try {
            long time = System.currentTimeMillis();
            // Each entry starts on a new line with a second-resolution timestamp.
            String strTimeStamp = Utils.timeLongToString(time, "yyyy-MM-dd HH:mm:ss");
            // The random value (0 to 999) is appended as unpadded digits, e.g. millis 1234 and
            // random 56 give 123456. Thirteen millisecond digits plus at most three fit in a long.
            // Entries from the same millisecond usually get different keys and so are not replaced
            // in queueLog.
            long millis = Long.valueOf("" + System.currentTimeMillis() + random.nextInt(1000));
            LogUtil.from(ctx).writeMessage("\n" + strTimeStamp + "  " + message, millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
