// Stand-in cloud (test side, never in the app): the socket on which a newly registered app waits
// to hear that its account's email was verified. Newline-framed JSON, as the app's SocketClient.
package standin.cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts the app's login (app_id and its signature), learns the waiting user name from the
 * heartbeats and sends "account-activate" once that account is verified.
 */
class ActivationServer {

    /** The key the app signs its login with. */
    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    private final StandInCloud cloud;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    ActivationServer(StandInCloud cloud) {
        this.cloud = cloud;
    }

    void start(InetAddress address) throws IOException {
        server = new ServerSocket(0, 50, address);
        Thread t = new Thread(this::acceptLoop, "stand-in-activation");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) c.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                Thread t = new Thread(c::run, "stand-in-activation-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void accountVerified(String email) {
        for (Client c : clients) c.tellIfVerified(email);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Client {
        final Socket socket;
        boolean loggedIn;
        boolean told;
        volatile String userName;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) handle(Json.readObject(line));
                }
            } catch (IOException | RuntimeException ignored) {
            } finally {
                close();
            }
        }

        void handle(Map<String, Object> msg) {
            String cmd = String.valueOf(msg.get("cmd"));
            if ("login".equals(cmd)) {
                String appId = String.valueOf(msg.get("app_id"));
                String expected = md5("app_id=" + appId + "&cmd=login&key=" + SIGN_KEY);
                loggedIn = expected.equals(msg.get("sign"));
                StandInCloud.log("activation socket: app " + appId + (loggedIn ? " logged in" : " refused: bad sign"));
                if (!loggedIn) close();
            } else if ("heartbeat".equals(cmd) && loggedIn) {
                userName = String.valueOf(msg.get("username"));
                tellIfVerified(userName);
            }
        }

        synchronized void tellIfVerified(String email) {
            if (told || userName == null || !userName.equalsIgnoreCase(email)) return;
            StandInCloud.Account account = cloud.account(email);
            if (account == null || !account.verified) return;
            send(Json.obj("cmd", "account-activate", "resultCode", 0, "username", userName));
            told = true;
        }

        synchronized void send(Map<String, Object> msg) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((Json.write(msg) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
