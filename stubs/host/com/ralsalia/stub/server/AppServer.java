/*
 * Stands in for the app's server (the account, vote, comment, issue-sync and update-check web
 * service, and the FTP server that takes the issue uploads), run beside the app on 127.0.0.1.
 * Point the app at it with the app's server setting ("127.0.0.1:<httpPort>:<ftpPort>").
 *
 * start(httpPort, ftpPort, dataDir), 0 = any free port; getHttpPort()/getFtpPort(); stop().
 * addAccount(email, password, active) makes an account as if it had signed up (and activated).
 * HTTP (form POST bodies, JSON answers from its own state):
 *   /login_test.php, /register_test.php, /resend_active_code.php, /check_active_register.php,
 *   /webserviceCV/getValidateCode, /webserviceCV/resetPassword, /quick_vote.php, /data_sync.php,
 *   /webserviceCV/getIssueId, /rd_feedback_test.php (empty body = comment taken),
 *   GET /tas/api/v1/app?search={"<package>":<versionCode>} and GET /apps/<file>.
 * Passwords are compared as the app sends them. Codes a real server mails (activation code,
 * password-reset validate code) are printed to stdout; getLastCode() gives the last one.
 * FTP: user YOUR_FTP_USER, password YOUR_FTP_PASSWORD, writable home <dataDir>/ftp holding
 * /rd_test, /attach and /full_log. Every zip stored under /rd_test is read: its issue XML
 * (root phone_info, with client_id) makes or updates an issue, which gets an issue id.
 * Update check: <dataDir>/apps/<package>-<versionCode>-<versionName>.apk; the newest one above the
 * asked versionCode is offered, with description = file name without ".apk".
 * data_sync.php items (matched by email = userid, create_time after updatetime for updatetype 1,
 * before it for 2) carry the keys of the app's UpdateData: issus_id, issus_status, bug_id,
 * issus_fixed_version, create_time, and from the issue XML client_id, category, sub_category,
 * frequency, issus_title, problem_des (without its "[issue_time]" prefix), email, app_name,
 * app_package, issue_time, sd_model, bt_model. getIssueId answers status 1 with client_id,
 * issue_id, bug_id, issue_status, issue_fixed_version (2 = unknown client id, -1 = missing).
 */
package com.ralsalia.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DataTransferFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppServer {

    private static final String TAG = "AppServer";

    private static class Account {
        String password;
        boolean active;
        String activeCode;
        String validateCode;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, JSONObject> issues = new LinkedHashMap<String, JSONObject>();
    private final List<Map<String, String>> votes = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
    private final Random random = new Random();
    private int lastIssueId = 1000;
    private String lastCode;

    private HttpServer http;
    private FtpServer ftp;
    private Listener ftpListener;
    private File ftpDir;
    private File appsDir;

    public void start(int httpPort, int ftpPort, File dataDir) throws Exception {
        ftpDir = new File(dataDir, "ftp");
        appsDir = new File(dataDir, "apps");
        for (String dir : new String[] { "rd_test", "attach", "full_log" }) {
            new File(ftpDir, dir).mkdirs();
        }
        appsDir.mkdirs();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(ftpPort);
        ftpListener = listenerFactory.createListener();
        factory.addListener("default", ftpListener);
        PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
        userFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager users = userFactory.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("YOUR_FTP_USER");
        user.setPassword("YOUR_FTP_PASSWORD");
        user.setHomeDirectory(ftpDir.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        factory.getFtplets().put("issues", new DefaultFtplet() {
            @Override
            public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) {
                String command = request.getCommand();
                if (reply.getCode() == FtpReply.REPLY_226_CLOSING_DATA_CONNECTION
                        && ("STOR".equals(command) || "APPE".equals(command))) {
                    String path = ((DataTransferFtpReply) reply).getFile().getAbsolutePath();
                    System.out.println(TAG + ": stored " + path);
                    if (path.startsWith("/rd_test/")) {
                        learnIssue(new File(ftpDir, path));
                    }
                }
                return FtpletResult.DEFAULT;
            }
        });
        ftp = factory.createServer();
        ftp.start();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getFtpPort() {
        return ftpListener.getPort();
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
    }

    public synchronized void addAccount(String email, String password, boolean active) {
        Account account = new Account();
        account.password = password;
        account.active = active;
        accounts.put(email, account);
    }

    /** The last code printed, as a real server would have mailed it. */
    public synchronized String getLastCode() {
        return lastCode;
    }

    /** Posted votes: email, question_id, option_id, userid. */
    public synchronized List<Map<String, String>> getVotes() {
        return new ArrayList<Map<String, String>>(votes);
    }

    /** Posted comments: issus_id, content. */
    public synchronized List<Map<String, String>> getComments() {
        return new ArrayList<Map<String, String>>(comments);
    }

    /** Learned issues, with the keys data_sync.php answers. */
    public synchronized List<JSONObject> getIssues() {
        return new ArrayList<JSONObject>(issues.values());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/apps/")) {
            File apk = new File(appsDir, path.substring("/apps/".length()));
            send(ex, apk.isFile() ? 200 : 404, apk.isFile() ? Files.readAllBytes(apk.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> p = form(ex);
        Object answer;
        switch (path) {
            case "/login_test.php":
                answer = login(p);
                break;
            case "/register_test.php":
                answer = register(p);
                break;
            case "/resend_active_code.php":
                answer = resendActiveCode(p);
                break;
            case "/check_active_register.php":
                answer = checkActiveCode(p);
                break;
            case "/webserviceCV/getValidateCode":
                answer = getValidateCode(p);
                break;
            case "/webserviceCV/resetPassword":
                answer = resetPassword(p);
                break;
            case "/quick_vote.php":
                answer = quickVote(p);
                break;
            case "/data_sync.php":
                answer = dataSync(p);
                break;
            case "/webserviceCV/getIssueId":
                answer = getIssueId(p);
                break;
            case "/rd_feedback_test.php":
                answer = comment(p);
                break;
            case "/tas/api/v1/app":
                answer = apps(p);
                break;
            default:
                send(ex, 404, new byte[0]);
                return;
        }
        String text = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
        System.out.println(TAG + ": " + path + " " + p + " -> " + text);
        send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query parameters and the form parameters of the body, decoded. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) == null) {
                return true;
            }
        }
        return false;
    }

    private String newCode(String what, String email) {
        lastCode = String.valueOf(100000 + random.nextInt(900000));
        System.out.println(TAG + ": " + what + " for " + email + ": " + lastCode);
        return lastCode;
    }

    private Object login(Map<String, String> p) {
        if (missing(p, "email", "password")) {
            return answer("status", -1);
        }
        Account account = accounts.get(p.get("email"));
        if (account == null) {
            return answer("status", 2);
        }
        if (!account.password.equals(p.get("password"))) {
            return answer("status", 3);
        }
        return answer("status", account.active ? 1 : 4);
    }

    private Object register(Map<String, String> p) {
        if (missing(p, "email", "password")) {
            return answer("status", -1);
        }
        if (accounts.containsKey(p.get("email"))) {
            return answer("status", 2);
        }
        Account account = new Account();
        account.password = p.get("password");
        account.activeCode = newCode("activation code", p.get("email"));
        accounts.put(p.get("email"), account);
        return answer("status", 1);
    }

    private static Map<String, Object> result(int result, String msg) {
        Map<String, Object> map = answer("result", result);
        map.put("result_msg", msg);
        return map;
    }

    private Object resendActiveCode(Map<String, String> p) {
        Account account = accounts.get(p.get("email"));
        if (account == null) {
            return result(1, "Account not exist");
        }
        account.activeCode = newCode("activation code", p.get("email"));
        return result(0, "Active code sent");
    }

    private Object checkActiveCode(Map<String, String> p) {
        Account account = accounts.get(p.get("email"));
        if (account == null) {
            return result(1, "Account not exist");
        }
        if (account.activeCode == null || !account.activeCode.equals(p.get("active_code"))) {
            return result(1, "Wrong active code");
        }
        account.active = true;
        return result(0, "Account activated");
    }

    private Object getValidateCode(Map<String, String> p) {
        Account account = accounts.get(p.get("email"));
        if (account == null) {
            return answer("status", -1);
        }
        account.validateCode = newCode("validate code", p.get("email"));
        Map<String, Object> map = answer("status", 1);
        map.put("validate_code", account.validateCode);
        return map;
    }

    private Object resetPassword(Map<String, String> p) {
        Account account = accounts.get(p.get("email"));
        if (account == null || missing(p, "val_code", "newpassword")) {
            return answer("status", -1);
        }
        if (!p.get("val_code").equals(account.validateCode)) {
            return answer("status", 2);
        }
        account.password = p.get("newpassword");
        account.validateCode = null;
        return answer("status", 1);
    }

    private Object quickVote(Map<String, String> p) {
        if (missing(p, "email", "question_id", "option_id", "salt", "vk")) {
            return answer("status", -1);
        }
        Map<String, String> vote = new LinkedHashMap<String, String>();
        for (String key : new String[] { "email", "question_id", "option_id", "userid" }) {
            vote.put(key, p.get(key));
        }
        votes.add(vote);
        return answer("status", 1);
    }

    private Object dataSync(Map<String, String> p) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (!missing(p, "userid", "updatetime", "updatetype")) {
            long time = Long.parseLong(p.get("updatetime"));
            boolean newer = "1".equals(p.get("updatetype"));
            for (JSONObject issue : issues.values()) {
                long created = issue.getLongValue("create_time");
                if (p.get("userid").equals(issue.getString("email")) && (newer ? created > time : created < time)) {
                    list.add(issue);
                }
            }
        }
        return answer("issue", list);
    }

    private Object getIssueId(Map<String, String> p) {
        if (missing(p, "client_id")) {
            return answer("status", -1);
        }
        JSONObject issue = issues.get(p.get("client_id"));
        if (issue == null) {
            return answer("status", 2);
        }
        Map<String, Object> map = answer("status", 1);
        map.put("client_id", issue.get("client_id"));
        map.put("issue_id", issue.get("issus_id"));
        map.put("bug_id", issue.get("bug_id"));
        map.put("issue_status", issue.get("issus_status"));
        map.put("issue_fixed_version", issue.get("issus_fixed_version"));
        return map;
    }

    private Object comment(Map<String, String> p) {
        String issueId = p.get("issus_id");
        boolean known = false;
        for (JSONObject issue : issues.values()) {
            known |= issue.getString("issus_id").equals(issueId);
        }
        if (!known || missing(p, "content")) {
            return "unknown issus_id or no content";
        }
        Map<String, String> comment = new LinkedHashMap<String, String>();
        comment.put("issus_id", issueId);
        comment.put("content", p.get("content"));
        comments.add(comment);
        return "";
    }

    private Object apps(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONObject search = JSON.parseObject(p.get("search"));
        File newest = null;
        int newestCode = 0;
        for (String pkg : search.keySet()) {
            newestCode = search.getIntValue(pkg);
            for (File apk : appsDir.listFiles()) {
                String[] parts = apk.getName().replaceAll("\\.apk$", "").split("-", 3);
                if (parts.length == 3 && parts[0].equals(pkg) && Integer.parseInt(parts[1]) > newestCode) {
                    newest = apk;
                    newestCode = Integer.parseInt(parts[1]);
                }
            }
        }
        if (newest != null) {
            String name = newest.getName().replaceAll("\\.apk$", "");
            Map<String, Object> app = answer("appUrl", "http://127.0.0.1:" + getHttpPort() + "/apps/" + newest.getName());
            app.put("description", name);
            app.put("appSize", newest.length());
            app.put("versionName", name.split("-", 3)[2]);
            list.add(app);
        }
        return answer("apps", list);
    }

    /** Reads the issue XML of an uploaded issue zip and makes or updates its issue. */
    private synchronized void learnIssue(File zip) {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                if (!entry.getName().endsWith(".xml")) {
                    continue;
                }
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
                Map<String, String> tags = new HashMap<String, String>();
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        tags.put(n.getNodeName(), n.getTextContent());
                    }
                }
                String clientId = tags.get("client_id");
                if (clientId == null || tags.get("category") == null) {
                    continue;
                }
                JSONObject issue = issues.get(clientId);
                if (issue == null) {
                    issue = new JSONObject(true);
                    issue.put("issus_id", String.valueOf(++lastIssueId));
                    issue.put("issus_status", 1);
                    issue.put("bug_id", 0);
                    issue.put("issus_fixed_version", "");
                    issue.put("create_time", System.currentTimeMillis());
                    issues.put(clientId, issue);
                }
                String issueTime = tags.get("issue_time");
                String reproduce = tags.get("problem_des");
                if (issueTime != null && !issueTime.isEmpty() && reproduce.startsWith("[" + issueTime + "]")) {
                    reproduce = reproduce.substring(issueTime.length() + 2);
                }
                issue.put("client_id", clientId);
                issue.put("category", Integer.valueOf(tags.get("category")));
                issue.put("sub_category", Integer.valueOf(tags.get("sub_category")));
                issue.put("frequency", Integer.valueOf(tags.get("frequency")));
                issue.put("issus_title", tags.get("issus_title"));
                issue.put("problem_des", reproduce);
                issue.put("email", tags.get("email"));
                issue.put("app_name", tags.get("app_name"));
                issue.put("app_package", tags.get("app_package"));
                issue.put("issue_time", issueTime);
                issue.put("sd_model", tags.get("sd_model"));
                issue.put("bt_model", tags.get("bt_model"));
                System.out.println(TAG + ": issue " + issue.getString("issus_id") + " for client id " + clientId);
            }
        } catch (Exception e) {
            System.out.println(TAG + ": cannot read issue zip " + zip + ": " + e);
        }
    }
}
