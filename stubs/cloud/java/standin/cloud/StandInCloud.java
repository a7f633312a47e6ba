// Stand-in cloud (test side, never in the app): a small working replacement of the app's server,
// JDK only, on 127.0.0.1. It keeps accounts and sessions in memory and answers the app's HTTP API
// in its envelope (resultCode, content); where the real server would send a mail it logs the link.
package standin.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The stand-in cloud: its state, the HTTP API and the socket that tells a waiting app that an
 * email was verified.
 */
public class StandInCloud {

    /** The account's state as the server keeps it. */
    public static final class Account {
        public final String email;
        public String password;
        public final int uid;
        public boolean verified;
        public int failedLogins;

        Account(String email, String password, int uid) {
            this.email = email;
            this.password = password;
            this.uid = uid;
        }
    }

    static final int MAX_FAILED_LOGINS = 5;

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> verifyTokens = new HashMap<>();
    /** Every mail the server would have sent: address and link, oldest first. */
    final List<String[]> mails = new ArrayList<>();
    final Map<String, Integer> supportUnread = new HashMap<>();
    /** The paths the app asked for, oldest first. */
    final List<String> requests = new ArrayList<>();
    String latestAppVersion = "1.0.0";
    private int nextUid = 1000;

    private HttpServer http;
    private ActivationServer activation;

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        activation = new ActivationServer(this);
        activation.start(loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        new HttpApi(this).register(http);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-cloud-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("HTTP API on " + baseUrl() + ", activation socket on port " + activation.port());
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (activation != null) activation.stop();
    }

    /** The API's base address, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    int activationPort() {
        return activation.port();
    }

    static void log(String line) {
        System.out.println("[stand-in cloud] " + line);
    }

    // ---- accounts

    synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    synchronized Account register(String email, String password) {
        Account account = new Account(email.toLowerCase(), password, nextUid++);
        accounts.put(account.email, account);
        return account;
    }

    /** Makes a new verification link for the account and "mails" it: the link is logged. */
    synchronized String mailVerifyLink(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        verifyTokens.put(token, account.email);
        String link = baseUrl() + "verify_email?token=" + token;
        mails.add(new String[]{account.email, link});
        log("mail to " + account.email + ": open " + link + " to verify the account");
        return link;
    }

    /** What opening the mailed link does: the account is verified and a waiting app is told. */
    boolean verify(String token) {
        String email;
        synchronized (this) {
            email = verifyTokens.remove(token);
            if (email == null) return false;
            accounts.get(email).verified = true;
        }
        log("account " + email + " verified");
        activation.accountVerified(email);
        return true;
    }

    synchronized String newSession(Account account) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, account.email);
        return sid;
    }

    synchronized Account sessionAccount(String sid) {
        String email = sessions.get(sid);
        return email == null ? null : accounts.get(email);
    }

    // ---- what a test or the start command does as the user outside the app

    /** The newest link mailed to the address, or null. */
    public synchronized String lastMailLink(String email) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i)[0].equalsIgnoreCase(email)) return mails.get(i)[1];
        }
        return null;
    }

    /** Opens a mailed link as the user's mail program would. */
    public boolean openLink(String link) {
        int q = link.indexOf("token=");
        return q >= 0 && verify(link.substring(q + 6));
    }

    /** An account that has already verified its email, as a user who registered earlier. */
    public synchronized Account addVerifiedAccount(String email, String password) {
        Account account = register(email, password);
        account.verified = true;
        return account;
    }

    /** How many requests the app made to the path. */
    public synchronized int requestCount(String path) {
        int n = 0;
        for (String r : requests) if (r.startsWith(path)) n++;
        return n;
    }

    public synchronized boolean hasSession(String sid) {
        return sessions.containsKey(sid);
    }
}
