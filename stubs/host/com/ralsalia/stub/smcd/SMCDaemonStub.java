/*
 * Stand-in for the privileged on-device log daemon (SMCD, a root service of the device image)
 * that SMCClient talks to. It listens on 127.0.0.1:SMCClient.PORT, reads one request line per
 * connection ("<command> <subcommand> <text>", see SMCClient), answers one line with the same two
 * bytes and closes, one connection at a time in arrival order. It runs nothing: it answers
 * success, keeps the running state of what was started and reports it to the status queries.
 * Like the daemon, it keeps the RAM dump state in the property persist.tct.ram_dump ("true" or
 * "false"), which the Crash page reads back.
 *
 * Texts: "Command success" / "Command Failed" (unknown command); the TCP dump, TZ log and smart
 * log families answer in lower case ("command success"), since their readers test the lower-case
 * text. Status answers add "logging running"/"logging stopped" (temperature, TZ log) or
 * "running"/"stopped" (TCP dump). A bug report takes setBugreportTime(millis) (0 unless set)
 * before its answer, as a real one takes minutes.
 *
 * API: start() (idempotent), stop(), isRunning(key) with key "temperature", "tzlog", "tcpdump",
 * "ramdump", "trace", "smartlog" or the exact command text of a started logcat/kmsg
 * ("cat /proc/kmsg"), and requests() (every request received, as "command subcommand text" with
 * the bytes as characters).
 */
package com.ralsalia.stub.smcd;

import android.os.SystemProperties;

import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.fragment.CrashFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SMCDaemonStub {

    private static final String SUCCESS = "Command success";
    private static final String SUCCESS_LOWER = "command success";
    private static final String FAILED = "Command Failed";

    private static ServerSocket sServer;
    private static final Set<String> sRunning = new HashSet<String>();
    private static final List<String> sRequests = new ArrayList<String>();
    private static volatile long sBugreportMillis;

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(SMCClient.HOST), SMCClient.PORT));
        sServer = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        // One request at a time, in arrival order, so a status query sent after
                        // a start sees it.
                        Socket socket = server.accept();
                        socket.setSoTimeout(5000);
                        serve(socket);
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "SMCDaemonStub");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            try {
                sServer.close();
            } catch (IOException e) {
            }
            sServer = null;
        }
        synchronized (sRunning) {
            sRunning.clear();
        }
        synchronized (sRequests) {
            sRequests.clear();
        }
    }

    public static void setBugreportTime(long millis) {
        sBugreportMillis = millis;
    }

    public static boolean isRunning(String key) {
        synchronized (sRunning) {
            return sRunning.contains(key);
        }
    }

    public static List<String> requests() {
        synchronized (sRequests) {
            return new ArrayList<String>(sRequests);
        }
    }

    private static void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String[] parts = line.split(" ", 3);
            int command = Integer.parseInt(parts[0]);
            int subcommand = Integer.parseInt(parts[1]);
            String text = parts.length > 2 ? unescape(parts[2]) : "";
            synchronized (sRequests) {
                sRequests.add((char) command + " " + (char) subcommand + " " + text);
            }
            String answer = answer((byte) command, (byte) subcommand, text);
            OutputStream out = socket.getOutputStream();
            out.write((command + " " + subcommand + " " + escape(answer) + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken request gets no answer
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static String answer(byte command, byte subcommand, String text) {
        switch (command) {
            case SMCClient.CMD_EXECUTE:
                set(text, true);
                return SUCCESS;
            case SMCClient.CMD_STOP:
                set(text, false);
                return SUCCESS;
            case SMCClient.CMD_BUGREPORT:
                try {
                    Thread.sleep(sBugreportMillis);
                } catch (InterruptedException e) {
                }
                return SUCCESS + ", bugreport finished";
            case SMCClient.CMD_TEMPERATURE:
                return startStopStatus("temperature", subcommand, SUCCESS, "logging running", "logging stopped");
            case SMCClient.CMD_TZLOG:
                return startStopStatus("tzlog", subcommand, SUCCESS_LOWER, "logging running", "logging stopped");
            case SMCClient.CMD_TCPDUMP:
                return startStopStatus("tcpdump", subcommand, SUCCESS_LOWER, "running", "stopped");
            case SMCClient.CMD_RAMDUMP:
                if (subcommand == SMCClient.SUB_RAMDUMP_START || subcommand == SMCClient.SUB_RAMDUMP_STOP) {
                    SystemProperties.set(CrashFragment.TRACEABILITY_RAM_DUMP_PROPERTY, String.valueOf(subcommand == SMCClient.SUB_RAMDUMP_START));
                    set("ramdump", subcommand == SMCClient.SUB_RAMDUMP_START);
                    return SUCCESS;
                }
                break;
            case SMCClient.CMD_SMARTLOG:
                if (subcommand == SMCClient.SUB_SMARTLOG_SET || subcommand == SMCClient.SUB_SMARTLOG_CLEAR) {
                    set("smartlog", subcommand == SMCClient.SUB_SMARTLOG_SET);
                    return SUCCESS_LOWER;
                }
                break;
            case SMCClient.CMD_DUMP:
                if (subcommand == SMCClient.SUB_TRACE_START || subcommand == SMCClient.SUB_TRACE_STOP) {
                    set("trace", subcommand == SMCClient.SUB_TRACE_START);
                } else if (subcommand == SMCClient.SUB_COPY_ANR) {
                    return SUCCESS + ", logs copied to /sdcard/BugReport";
                }
                return SUCCESS;
            default:
                break;
        }
        return FAILED + ", unknown command";
    }

    private static String startStopStatus(String key, byte subcommand, String success,
                                          String running, String stopped) {
        if (subcommand == SMCClient.SUB_START || subcommand == SMCClient.SUB_STOP) {
            set(key, subcommand == SMCClient.SUB_START);
            return success;
        }
        if (subcommand == SMCClient.SUB_STATUS) {
            return success + ", " + (isRunning(key) ? running : stopped);
        }
        return FAILED + ", unknown command";
    }

    private static void set(String key, boolean running) {
        synchronized (sRunning) {
            if (running) {
                sRunning.add(key);
            } else {
                sRunning.remove(key);
            }
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n");
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                out.append(c == 'n' ? '\n' : c);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
