/*
 * Sends commands to a local daemon, one short-lived TCP connection per request, and fans out the
 * daemon's one-line answers. Each public method picks a command byte, a subcommand byte and a
 * text, then calls send. send connects and writes on the shared executor and blocks its caller
 * until that is done. It then queues readAnswer on the executor, which parses the reply and posts
 * it to the main looper for every listener in sListeners. The listeners are static and shared, so
 * each one also sees answers to requests it did not make and must filter by the two bytes.
 */
package com.ralsalia.feedback.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.utils.StorageHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the privileged on-device log daemon (SMCD). Every request is one TCP connection to
 * the daemon on the loopback. A send returns whether the request reached the daemon; the answer
 * is read on a worker thread and handed to every registered listener on the main thread.
 *
 * Wire format, one line each way, UTF-8:
 *   "<command> <subcommand> <text>\n"
 * command and subcommand are the decimal values of the two bytes; in the text a backslash is
 * written as "\\" and a line break as "\n". The answer carries the request's two bytes.
 */
public class SMCClient {
    private static final String TAG = "TctFeedback";

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 47017;
    /**
     * The unit is milliseconds, as Socket.connect takes it. When the connect does not finish
     * within this time, send returns false.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    /* command bytes */
    public static final byte CMD_EXECUTE = 'e';
    public static final byte CMD_STOP = 's';
    public static final byte CMD_DUMP = 'a';
    public static final byte CMD_BUGREPORT = 'b';
    public static final byte CMD_TEMPERATURE = 'f';
    public static final byte CMD_TCPDUMP = 'j';
    public static final byte CMD_SMARTLOG = 'k';
    public static final byte CMD_RAMDUMP = 'q';
    public static final byte CMD_TZLOG = 't';

    /* subcommand bytes */
    public static final byte SUB_NONE = 0;
    /**
     * SUB_NONE is written as the decimal "0", so a CMD_EXECUTE request begins its line with "101 0
     * ".
     */
    public static final byte SUB_START = 's';
    /**
     * Subcommand values repeat across commands ('k' is both SUB_STOP and SUB_KPI_LOG; 's' is
     * SUB_START and CMD_STOP's letter), so a subcommand has a meaning only together with its
     * command byte.
     */
    public static final byte SUB_STOP = 'k';
    public static final byte SUB_STATUS = 'c';
    public static final byte SUB_RAMDUMP_START = 't';
    public static final byte SUB_RAMDUMP_STOP = 'f';
    public static final byte SUB_SMARTLOG_CLEAR = '0';
    public static final byte SUB_SMARTLOG_SET = '1';
    /* subcommands of CMD_DUMP */
    public static final byte SUB_SHELL = 'a';
    public static final byte SUB_PMIC_REGISTER = 'b';
    public static final byte SUB_COPY_APP_FILES = 'c';
    public static final byte SUB_AUDIO_DEBUG = 'd';
    public static final byte SUB_SMB1351_REGISTER = 'e';
    public static final byte SUB_COPY_ANR = 'f';
    public static final byte SUB_COPY_RECOVERY = 'g';
    public static final byte SUB_MEMINFO = 'i';
    public static final byte SUB_KPI_LOG = 'k';
    public static final byte SUB_COPY_BT_LOGS = 'l';
    public static final byte SUB_WIFI_KERNEL_LOG = 'm';
    public static final byte SUB_CHARGING_LOG_START = 'n';
    public static final byte SUB_TP_LOG = 'p';
    public static final byte SUB_BATTERY_SHELL = 't';
    public static final byte SUB_COPY_WIFI_CFG = 'w';
    public static final byte SUB_BATTERY_STATS = 'y';
    public static final byte SUB_CLEAR_COREDUMP = 'z';
    public static final byte SUB_TRACE_START = 'B';
    public static final byte SUB_TRACE_STOP = 'C';
    public static final byte SUB_DUMP_PROCESS = 'D';
    public static final byte SUB_KERNEL_DEBUG_LEVEL = 'L';
    public static final byte SUB_KILL_PROCESS = 'K';
    public static final byte SUB_CHARGING_LOG_STOP = 'N';
    public static final byte SUB_WIFI_FW_LEVEL = 'W';

    /**
     * startKmsg and stopKmsg both send this exact text and differ only in the command byte, as
     * startLogcat and stopLogcat do with the caller's text.
     */
    private static final String KMSG_CMD = "cat /proc/kmsg";
    private static final String PHONE_DUMP_CMD = "echo c > /proc/sysrq-trigger";
    /**
     * These two texts are the whole payload for the SUB_KERNEL_DEBUG_LEVEL and SUB_WIFI_FW_LEVEL
     * requests.
     */
    private static final String LEVEL_DEBUG = "1";
    private static final String LEVEL_DEFAULT = "0";

    /**
     * Called on the main thread with the answer's two bytes, as parsed from its decimal fields,
     * and its decoded text.
     */
    public interface SMCDCommandListen {
        void handlerResponse(byte command, byte subcommand, String result);
    }

    /**
     * readAnswer's posted loop iterates over a snapshot, so a listener that registers or
     * unregisters during a callback does not disturb the loop; the change takes effect for the
     * next answer.
     */
    private static final CopyOnWriteArrayList<SMCDCommandListen> sListeners =
            new CopyOnWriteArrayList<SMCDCommandListen>();

    // Daemon threads, so pending answers never keep the process alive.
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // A cached pool makes threads as needed and reuses idle ones, so each send's write and
            // its later readAnswer run as separate tasks, and many answers can be pending at once.
            Thread t = new Thread(r, "SMCClient");
            t.setDaemon(true);
            return t;
        }
    });

    public static void registerResponseListener(SMCDCommandListen listener) {
        // Registering the same listener twice still gives one callback per answer; remove matches
        // by equals.
        sListeners.addIfAbsent(listener);
    }

    public static void unregisterResponseListener(SMCDCommandListen listener) {
        sListeners.remove(listener);
    }

    public static boolean sendCommand(byte command, byte subcommand, String text) {
        return send(command, subcommand, text);
    }

    public static boolean sendCommand(char command, String text) {
        // The cast keeps a char's value only up to 0xFF, and the request always carries SUB_NONE.
        return send((byte) command, SUB_NONE, text);
    }

    public static boolean startLogcat(String command) {
        // The byte constant is cast to char only to reach the two-argument overload; 'e' keeps its
        // value both ways.
        return sendCommand((char) CMD_EXECUTE, command);
    }

    public static boolean stopLogcat(String command) {
        return sendCommand((char) CMD_STOP, command);
    }

    public static boolean startKmsg() {
        return sendCommand((char) CMD_EXECUTE, KMSG_CMD);
    }

    public static boolean stopKmsg() {
        return sendCommand((char) CMD_STOP, KMSG_CMD);
    }

    public static boolean startBugreport() {
        // The bugreport request reuses SUB_SHELL's byte 'a', with an empty text.
        return send(CMD_BUGREPORT, SUB_SHELL, "");
    }

    public static boolean startTempLog(String sampleTime) {
        return send(CMD_TEMPERATURE, SUB_START, sampleTime);
    }

    public static boolean stopTempLog() {
        return send(CMD_TEMPERATURE, SUB_STOP, "");
    }

    public static boolean getTempStatus() {
        return send(CMD_TEMPERATURE, SUB_STATUS, "");
    }

    /**
     * The text is the buffer size followed by the trace commands, one per line.
     */
    public static boolean startTrace(int bufferSize, ArrayList<String> commands) {
        // startTrace(2048, [x, y]) builds "2048\nx\ny" with real line breaks. encode turns each
        // break into backslash-n, so the wire line is "97 66 2048\nx\ny" with literal backslashes.
        // An empty list sends just the size.
        StringBuilder text = new StringBuilder().append(bufferSize);
        for (String command : commands) {
            text.append('\n').append(command);
        }
        return send(CMD_DUMP, SUB_TRACE_START, text.toString());
    }

    public static boolean stopTrace() {
        return send(CMD_DUMP, SUB_TRACE_STOP, "");
    }

    public static boolean startTZLog() {
        return send(CMD_TZLOG, SUB_START, "");
    }

    public static boolean stopTZLog() {
        return send(CMD_TZLOG, SUB_STOP, "");
    }

    public static boolean getTZLogStatus() {
        return send(CMD_TZLOG, SUB_STATUS, "");
    }

    public static boolean startTCPDump() {
        return send(CMD_TCPDUMP, SUB_START, "");
    }

    public static boolean stopTCPDump() {
        return send(CMD_TCPDUMP, SUB_STOP, "");
    }

    public static boolean getTCPDumpStatus() {
        return send(CMD_TCPDUMP, SUB_STATUS, "");
    }

    public static boolean startRamDump() {
        return send(CMD_RAMDUMP, SUB_RAMDUMP_START, "");
    }

    public static boolean stopRamDump() {
        return send(CMD_RAMDUMP, SUB_RAMDUMP_STOP, "");
    }

    public static boolean setSmartLogMode() {
        return send(CMD_SMARTLOG, SUB_SMARTLOG_SET, "");
    }

    public static boolean clearSmartLogMode() {
        return send(CMD_SMARTLOG, SUB_SMARTLOG_CLEAR, "");
    }

    public static boolean copyAnrLogs() {
        return send(CMD_DUMP, SUB_COPY_ANR, "");
    }

    public static boolean copyRecovery() {
        return send(CMD_DUMP, SUB_COPY_RECOVERY, "");
    }

    public static boolean copyBluetoothLogs() {
        return send(CMD_DUMP, SUB_COPY_BT_LOGS, "");
    }

    public static boolean copyWifiCfgFile() {
        return send(CMD_DUMP, SUB_COPY_WIFI_CFG, "");
    }

    /**
     * Each entry is one copy command; they go out one per line.
     */
    public static boolean copyAppFiles(String[] commands) {
        // An empty array gives "". A line break inside one command is escaped the same way as a
        // separator, so on the wire the two look alike.
        return send(CMD_DUMP, SUB_COPY_APP_FILES, TextUtils.join("\n", commands));
    }

    public static boolean triggerPhoneDump() {
        // This uses the same SUB_SHELL path as executeCustomCmd, with a fixed text.
        return send(CMD_DUMP, SUB_SHELL, PHONE_DUMP_CMD);
    }

    public static boolean clearCoreDump() {
        return send(CMD_DUMP, SUB_CLEAR_COREDUMP, "");
    }

    public static boolean dumpMeminfo() {
        return send(CMD_DUMP, SUB_MEMINFO, "");
    }

    public static boolean catchBatteryStats() {
        return send(CMD_DUMP, SUB_BATTERY_STATS, "");
    }

    public static boolean dumpKPILog() {
        return send(CMD_DUMP, SUB_KPI_LOG, "");
    }

    public static boolean startTPLog() {
        return send(CMD_DUMP, SUB_TP_LOG, "");
    }

    public static boolean setDebugLevel() {
        return send(CMD_DUMP, SUB_KERNEL_DEBUG_LEVEL, LEVEL_DEBUG);
    }

    public static boolean setDefaultDebugLevel() {
        return send(CMD_DUMP, SUB_KERNEL_DEBUG_LEVEL, LEVEL_DEFAULT);
    }

    public static boolean setFWLevel() {
        return send(CMD_DUMP, SUB_WIFI_FW_LEVEL, LEVEL_DEBUG);
    }

    public static boolean setDefaultFWLevel() {
        return send(CMD_DUMP, SUB_WIFI_FW_LEVEL, LEVEL_DEFAULT);
    }

    public static boolean startChargingLog() {
        return send(CMD_DUMP, SUB_CHARGING_LOG_START, "");
    }

    public static boolean stopChargingLog() {
        return send(CMD_DUMP, SUB_CHARGING_LOG_STOP, "");
    }

    public static boolean dumpPmicRegister() {
        return send(CMD_DUMP, SUB_PMIC_REGISTER, "");
    }

    public static boolean dumpSMB1351Register() {
        return send(CMD_DUMP, SUB_SMB1351_REGISTER, "");
    }

    public static boolean dumpBatteryShell() {
        return send(CMD_DUMP, SUB_BATTERY_SHELL, "");
    }

    public static boolean enableAudioDebug() {
        return send(CMD_DUMP, SUB_AUDIO_DEBUG, "");
    }

    /**
     * The text is the folder the daemon writes the WLAN kernel log to.
     */
    public static boolean enableWIFIKernelLog(Context context) {
        // If the path is null, encode sends an empty text.
        return send(CMD_DUMP, SUB_WIFI_KERNEL_LOG, StorageHelper.getBugreportPath(context));
    }

    /**
     * One line of a custom command file.
     */
    public static boolean executeCustomCmd(String command) {
        return send(CMD_DUMP, SUB_SHELL, command);
    }

    public static boolean killProcess(String processName) {
        return send(CMD_DUMP, SUB_KILL_PROCESS, processName);
    }

    public static boolean dumpProcess(String processName) {
        return send(CMD_DUMP, SUB_DUMP_PROCESS, processName);
    }

    /**
     * Connects and writes on a worker thread (so a main-thread caller does no network I/O itself)
     * and waits only for that; the answer is read afterwards on the same kind of thread.
     */
    private static boolean send(final byte command, final byte subcommand, final String text) {
        // The socket is created outside the task so that the outer catch can close it and
        // readAnswer can later read from the same connection.
        final Socket socket = new Socket();
        boolean sent;
        try {
            // get() blocks the calling thread until connect and write finish, up to
            // CONNECT_TIMEOUT for the connect alone.
            sent = sExecutor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    try {
                        socket.connect(new InetSocketAddress(HOST, PORT), CONNECT_TIMEOUT);
                        OutputStream out = socket.getOutputStream();
                        out.write(encode(command, subcommand, text).getBytes("UTF-8"));
                        out.flush();
                        return true;
                    } catch (IOException e) {
                        // The bytes are logged as signed decimals, for example 97/100 for CMD_DUMP
                        // with SUB_AUDIO_DEBUG.
                        Log.e(TAG, "SMCClient send " + command + "/" + subcommand + " failed: " + e);
                        close(socket);
                        return false;
                    }
                }
            }).get();
        } catch (Exception e) {
            // This is reached when get() fails, through interruption or a task exception.
            // readAnswer never starts then, so the socket is closed here.
            close(socket);
            return false;
        }
        // The reader starts only after a successful write, so a false return means no listener
        // will hear about this request.
        if (sent) {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // From here readAnswer owns the socket and always closes it.
                    readAnswer(socket);
                }
            });
        }
        return sent;
    }

    private static void readAnswer(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Only the first line is read. No read timeout is set, so this worker waits until the
            // daemon sends a line or closes the connection; on close with no data, null skips the
            // dispatch.
            String line = in.readLine();
            if (line != null) {
                // The limit of 3 keeps spaces inside the text: "102 99 a b" gives ["102", "99", "a
                // b"].
                String[] parts = line.split(" ", 3);
                // parseInt followed by a byte cast maps "255" back to (byte) -1, matching encode's
                // & 0xff. A non-number throws NumberFormatException, and a line with no space
                // fails on parts[1]; the RuntimeException catch logs both.
                final byte command = (byte) Integer.parseInt(parts[0]);
                final byte subcommand = (byte) Integer.parseInt(parts[1]);
                final String result = parts.length > 2 ? decode(parts[2]) : "";
                // Posting to the main looper means listeners always run on the main thread, in
                // registration order, after this method has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (SMCDCommandListen listener : sListeners) {
                            listener.handlerResponse(command, subcommand, result);
                        }
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "SMCClient read answer failed: " + e);
        } finally {
            // The socket is closed whether the answer parsed, failed or was empty.
            close(socket);
        }
    }

    static String encode(byte command, byte subcommand, String text) {
        // Backslashes are doubled before line breaks are replaced. In the other order, the
        // backslash of each new "\n" would itself be doubled and would decode as a backslash
        // followed by "n". A null text is sent as empty.
        String escaped = text == null ? "" : text.replace("\\", "\\\\").replace("\n", "\\n");
        // & 0xff prints each byte as 0..255, so 'e' becomes "101". The trailing "\n" is the only
        // real line break in the request.
        return (command & 0xff) + " " + (subcommand & 0xff) + " " + escaped + "\n";
    }

    /**
     * Reverses encode: a backslash followed by "n" becomes a line break, a doubled backslash
     * becomes one backslash, and any other escaped character is kept as itself ("\x" gives "x").
     */
    static String decode(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The bound check keeps a lone trailing backslash as a literal character instead of
            // reading past the end.
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                out.append(c == 'n' ? '\n' : c);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void close(Socket socket) {
        try {
            // Close errors are dropped, because every caller is already on a failure or cleanup
            // path.
            socket.close();
        } catch (IOException e) {
        }
    }
}
