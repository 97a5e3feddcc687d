/*
 * Runs upload and connectivity-log work requested through start intents, choosing the work by the
 * UPLOAD_TYPE extra. Uploads go to a shared cached thread pool, either at once or when a
 * CountDownTimer finishes; the timers do nothing on their ticks. A connectivity-log start runs on
 * its own thread and reports back through MyHandler on the main thread. On success, the handler
 * arms an upload timer for the client id and a six-minute timer that stops the log. The stop
 * result also comes back through MyHandler, which cancels the stop timer and shows a toast.
 */
package com.ralsalia.endusertest.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.runnable.UploadRunnable;
import com.ralsalia.endusertest.utils.LogManager;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.QCTLogManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExtraSenderService extends Service {
    public final static String INTENT_ISSUE_ID = "ISSUE_ID";
    public final static String INTENT_ISSUE_CLIENT_ID = "ISSUE_CLIENT_ID";
    public final static String INTENT_COMMENT_ID = "COMMENT_ID";
    public final static String INTENT_UPLOAD_KPI_LOG = "UPLOAD_KPI_LOG";
    public final static String INTENT_UPLOAD_TYPE = "UPLOAD_TYPE";
    public final static String INTENT_UPLOAD_USE_MOBILE_DATA = "UPLOAD_USE_MOBILE_DATA";
    public final static String INTENT_QXDM_CFG = "QXDM_CFG";
    /**
     * Values read from INTENT_UPLOAD_TYPE. A missing extra reads as -1, matches none of the
     * branches in onStartCommand, and does nothing.
     */
    public static final int UPLOAD_EXTRA = 0;
    public static final int UPLOAD_ISSUE = 2;
    public static final int UPLOAD_QXDM_LOG = 4;
    public static final int UPLOAD_VOTE_INFO = 5;
    public static final int UPLOAD_AUTO_START_QXDM = 6;
    public static boolean isServiceRunning = false;

    private final static String TAG = "OTF_ExtraSenderService";

    /**
     * One-minute tick interval for every timer below; since all onTick bodies are empty, only the
     * total duration matters.
     */
    private final static int COUNT_DOWN_INTERVAL = 60 * 1000;
    /**
     * Six minutes (360000 ms), used both for the delayed client-id upload and for the automatic
     * stop of the connectivity log.
     */
    private final static int CONNECTIVITY_LAST_TIME = 1000 * 60 * 6;
    /**
     * Two minutes (120000 ms) between an issue request that needs a bug report and its upload.
     */
    private final static int BUGREPORT_LAST_TIME = 1000 * 60 * 2;
    private final static int KPI_LOG_LAST_TIME = 1000 * 60 * 2;

    private LogManager mLogManager;
    // Binder given to clients
    private final IBinder mBinder = new SendServiceBinder();

    /**
     * Static, so it is built once per process and shared by every service instance. A cached pool
     * runs each upload on an idle or new thread, so concurrent uploads have no fixed bound.
     */
    private static ExecutorService limitedTaskExecutor = null;

    static {
        limitedTaskExecutor = Executors.newCachedThreadPool();
    }


    /**
     * Created in onCreate on the main thread, so it is bound to the main looper. Background
     * threads post their results here and the toasts and timers are handled on that thread.
     */
    private MyHandler myHandler;

    /**
     * Created on first use in setCountTimer and reused afterwards. Cancelling and restarting it
     * means each successful log start pushes the automatic stop a full six minutes out.
     */
    private CountDownTimer stopTimer;

    // Set while a connectivity log start is in progress, so later starts wait for it
    private boolean isConnectivityLogStarting = false;

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class SendServiceBinder extends Binder {
        ExtraSenderService getService() {
            // Return this instance of the service so clients can call public methods
            return ExtraSenderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        TokenCheck.tokenCheck(this);

        Log.e(TAG, "ExtraSenderService -- onCreate");
        // Both the handler and mLogManager must be set before any start command, because the
        // runnables and timers read them; the service lifecycle calls onCreate before
        // onStartCommand.
        myHandler = new MyHandler(this);

        mLogManager = PlatformFactory.createLogManager(this);
        super.onCreate();
        return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "ExtraSenderService -- onStartCommand");
        if (intent != null) {
            int type = intent.getIntExtra(INTENT_UPLOAD_TYPE, -1);
            Log.d(TAG, "onStartCommand type : " + type);
            if (type == UPLOAD_EXTRA) {
                String commentId = intent.getStringExtra(INTENT_COMMENT_ID);
                boolean useMobile = intent.getBooleanExtra(INTENT_UPLOAD_USE_MOBILE_DATA, false);
                UploadRunnable mUploadRunnable = new UploadRunnable(this, commentId, useMobile);
                limitedTaskExecutor.execute(mUploadRunnable);
            } else if (type == UPLOAD_ISSUE) {
                // A missing "_id" reads as -1, and any id that is not positive makes the whole
                // issue request a no-op.
                long inputId = intent.getLongExtra("_id", -1);
                boolean needBugReport = intent.getBooleanExtra("need_bugreport", false);
                if (inputId > 0) {
                    boolean useMobile = intent.getBooleanExtra(INTENT_UPLOAD_USE_MOBILE_DATA, false);
                    boolean needSendKpiLog = intent.getBooleanExtra(INTENT_UPLOAD_KPI_LOG, false);
                    // needBugReport takes precedence: with it the upload waits two minutes and a
                    // toast is shown. Without it, needSendKpiLog also delays the upload by two
                    // minutes, and with neither flag the upload is queued immediately.
                    if (!needBugReport) {
                        if (needSendKpiLog) {
                            // The timer is created on the main thread, so its onFinish runs there
                            // and only hands the upload to the pool.
                            new AutoSendKPILogTimer(inputId, useMobile).start();
                        } else {
                            UploadRunnable mUploadRunnable = new UploadRunnable(this, inputId, useMobile);
                            limitedTaskExecutor.execute(mUploadRunnable);
                        }
                    } else {
                        new AutoSendLogWithBugReportTimer(inputId, useMobile).start();
                        Toast.makeText(this, R.string.bugreport_catch_notify, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (type == UPLOAD_QXDM_LOG) {
                String clientId = intent.getStringExtra(INTENT_ISSUE_CLIENT_ID);
                Log.d(TAG, "service get this work , client id :" + clientId);

                if (clientId != null && !TextUtils.isEmpty(clientId)) {
                }
            } else if (type == UPLOAD_AUTO_START_QXDM) {
                // The client id is read under the literal "client_id" key, not
                // INTENT_ISSUE_CLIENT_ID. If INTENT_QXDM_CFG is absent, qxdmCfg is -1, which
                // selects the generic start path in StartConnectivityRunnable.
                String clientId = intent.getStringExtra("client_id");
                int qxdmCfg = intent.getIntExtra(INTENT_QXDM_CFG, -1);
                // Uses a new plain thread rather than the pool, because run() may block while it
                // waits for another start to finish.
                new Thread(new StartConnectivityRunnable(clientId, qxdmCfg)).start();

            }
        } else {
            Log.d(TAG, "onStartCommand intent is null");
        }

        // The base implementation's return value decides restart behaviour; after a sticky restart
        // the intent is null, and the else branch above only logs it.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Starts the connectivity log off the main thread and always posts one
     * HANDLER_START_CONNECTIVITY_FINISH message carrying the client id and the outcome.
     */
    class StartConnectivityRunnable implements Runnable {

        private String clientId;
        private int qxdmCfg;

        /**
         * Leaves qxdmCfg at 0, which run() treats the same as having no config.
         */
        public StartConnectivityRunnable(String cid) {
            clientId = cid;
        }

        public StartConnectivityRunnable(String clientId, int qxdmCfg) {
            this.clientId = clientId;
            this.qxdmCfg = qxdmCfg;
        }

        @Override
        public void run() {
            Log.d(TAG, "Start connectivity log in background");
            boolean result = false;
            // If the log is already running, nothing is started and the result counts as success,
            // so the timers are still re-armed for this client id.
            if (!mLogManager.isConnectivityLogRunning()) {
                try {
                    // Polls every 500 ms while another runnable is starting the log. An interrupt
                    // ends the wait early and the start goes ahead anyway.
                    while (isConnectivityLogStarting) {
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    isConnectivityLogStarting = true;
                    // Example: qxdmCfg 3 on a QCT platform calls the QCTLogManager overload with
                    // 3. A value of 0 or -1, or any non-QCT platform, calls the no-argument start.
                    if (qxdmCfg <= 0 || !PlatformFactory.isQCTPlatform()) {
                        result = mLogManager.startConnectivityLog();
                    } else {
                        result = ((QCTLogManager) mLogManager).startConnectivityLog(qxdmCfg);
                    }

                } catch (Exception e) {
                    // A thrown exception leaves result false, which is reported as a failed start.
                    // Because it is caught here, the flag below is still cleared.
                    Log.e(TAG, "connectivity start exception", e);
                }
                Log.e(TAG, "connectivity start finish : " + result);
                isConnectivityLogStarting = false;
            } else {
                result = true;
            }
            // Encodes the outcome in arg1 as 1 for success and -1 for failure; the handler only
            // tests arg1 > 0.
            int startResult = -1;
            if (result) {
                startResult = 1;
            }
            // clientId may be null; the handler passes it on unchanged to setCountTimer.
            Message msg = myHandler.obtainMessage(MyHandler.HANDLER_START_CONNECTIVITY_FINISH, clientId);
            msg.arg1 = startResult;
            myHandler.sendMessage(msg);
        }

    }

    /**
     * Called on the main thread after a successful start. An empty or null id skips the upload
     * timer, but the stop timer is still armed. Upload timers are not tracked, so each call with
     * an id schedules its own upload.
     */
    public void setCountTimer(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            new AutoSendLogTimer(this, clientId).start();
        }
        if (stopTimer == null) {
            stopTimer = new AutoStopConnectivity();
        } else {
            // Cancelling before start() restarts the countdown from the full six minutes instead
            // of keeping the earlier deadline.
            stopTimer.cancel();
        }
        stopTimer.start();

    }

    /**
     * a timer for uploading the issue with kpi log automatically after a delay
     */
    class AutoSendKPILogTimer extends CountDownTimer {
        private long inputId;
        private boolean useMobileData;

        public AutoSendKPILogTimer(long inputId, boolean useMobileData) {
            super(KPI_LOG_LAST_TIME, COUNT_DOWN_INTERVAL);
            this.inputId = inputId;
            this.useMobileData = useMobileData;
        }

        @Override
        public void onFinish() {
            // Uses the inputId constructor, the same upload the immediate path queues in
            // onStartCommand.
            UploadRunnable mUploadRunnable = new UploadRunnable(ExtraSenderService.this, inputId, useMobileData);
            limitedTaskExecutor.execute(mUploadRunnable);
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Same two-minute delayed upload by issue id as AutoSendKPILogTimer; the two differ only in
     * the toast shown in onStartCommand.
     */
    class AutoSendLogWithBugReportTimer extends CountDownTimer {
        private long inputId;
        private boolean useMobileData;

        public AutoSendLogWithBugReportTimer(long inputId, boolean useMobileData) {
            super(BUGREPORT_LAST_TIME, COUNT_DOWN_INTERVAL);
            this.inputId = inputId;
            this.useMobileData = useMobileData;
        }

        @Override
        public void onFinish() {
            UploadRunnable mUploadRunnable = new UploadRunnable(ExtraSenderService.this, inputId, useMobileData);
            limitedTaskExecutor.execute(mUploadRunnable);
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    class AutoSendLogTimer extends CountDownTimer {

        private Context ctx;
        private String clientId;

        public AutoSendLogTimer(Context ctx, String cid) {
            // Same six-minute length as AutoStopConnectivity and started just before it in
            // setCountTimer, so the upload and the stop fall due at about the same time.
            super(CONNECTIVITY_LAST_TIME, COUNT_DOWN_INTERVAL);
            this.clientId = cid;
            this.ctx = ctx;
        }

        @Override
        public void onFinish() {
            // Uses the client-id constructor of UploadRunnable, not the issue-id one.
            limitedTaskExecutor.execute(new UploadRunnable(ctx, clientId));
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    class AutoStopConnectivity extends CountDownTimer {

        public AutoStopConnectivity(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public AutoStopConnectivity() {
            super(CONNECTIVITY_LAST_TIME, COUNT_DOWN_INTERVAL);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Log.d(TAG, "auto stop connectivity log timer onFinish");
            // Only launches the background stop; the stop timer is cancelled later when the result
            // message arrives.
            stopConnectivityLog();
        }

    }

    /**
     * Cancels only the automatic stop; upload timers already started keep running.
     */
    public void cancelQxdmTimer() {
        if (stopTimer != null) {
            stopTimer.cancel();
        }
    }

    /**
     * The stop runs on a new thread and the Boolean result is posted as msg.obj. Callable by bound
     * clients as well as by the stop timer.
     */
    public void stopConnectivityLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = mLogManager.stopConnectivityLog();
                } catch (Exception e) {
                    Log.e(TAG, "connectivity stop  exception", e);
                }
                Log.e(TAG, "connectivity stop finish : " + result);
                Message msg = myHandler.obtainMessage(MyHandler.HANDLER_STOP_CONNECTIVITY_FINISH, result);
                myHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Static and holding the service only weakly, so queued messages do not keep a destroyed
     * service alive. Messages that arrive after the service is collected are dropped.
     */
    static class MyHandler extends Handler {
        public final static int HANDLER_START_CONNECTIVITY_FINISH = 0;
        public final static int HANDLER_STOP_CONNECTIVITY_FINISH = 1;

        private WeakReference<Service> serviceWeakReference;

        public MyHandler(Service Service) {
            serviceWeakReference = new WeakReference<Service>(Service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Service service = serviceWeakReference.get();
            if (service == null) {
                Log.e(TAG, "serviceWeakReference get service is null ");
                return;
            }
            switch (msg.what) {
                case HANDLER_START_CONNECTIVITY_FINISH:
                    Log.e(TAG, "HANDLER_START_CONNECTIVITY_FINISH");
                    int arg = msg.arg1;
                    if (arg > 0) {
                        Toast.makeText(service, R.string.toast_connectivity_log_enable, Toast.LENGTH_SHORT).show();
                        String clientId = null;
                        if (msg.obj != null) {
                            clientId = (String) msg.obj;
                            Log.e(TAG, "HANDLER_START_CONNECTIVITY_FINISH clientId : " + clientId);
                        }
                        Log.d(TAG, "Start connectivity log success, set the time counter");
                        ((ExtraSenderService) service).setCountTimer(clientId);
                        // Runs only on a successful start, after the timers are set, and saves
                        // false.
                        SharedPreferenceUtil.saveIsConnectivityStartedByUser(service, false);
                    } else {
                        Toast.makeText(service, R.string.toast_connectivity_start_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HANDLER_STOP_CONNECTIVITY_FINISH:
                    ((ExtraSenderService) service).cancelQxdmTimer();

                    // Shown whatever the stop result in msg.obj was; the Boolean is never read.
                    Toast.makeText(service, R.string.toast_connectivity_stop, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
