// Stand-in cloud (test side, never in the app): the command socket. Plain TCP on 127.0.0.1 with
// the app's framing: JSON objects written back to back (plain port), or the encrypted frames of
// the app's MessageCodec layout (secure port). It logs the app in with the HTTP session, answers
// heartbeat and ping, speaks for the account's devices and pushes the account's notifications.
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static standin.cloud.Json.obj;

class CommandServer {

    /** The key and IV the app's encrypted connection uses. */
    static final String CRYPT_KEY = "d0rb3llCmdK3y!16";
    static final String CRYPT_IV = "d0rb3llCmdIv!016";

    private final StandInCloud cloud;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket plain;
    private ServerSocket secure;

    CommandServer(StandInCloud cloud) {
        this.cloud = cloud;
    }

    void start(InetAddress address) throws IOException {
        plain = new ServerSocket(0, 50, address);
        secure = new ServerSocket(0, 50, address);
        accept(plain, false);
        accept(secure, true);
    }

    int plainPort() {
        return plain.getLocalPort();
    }

    int securePort() {
        return secure.getLocalPort();
    }

    void stop() {
        close(plain);
        close(secure);
        dropAll();
    }

    void dropAll() {
        for (Connection c : connections) c.close();
    }

    private static void close(ServerSocket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void accept(ServerSocket server, boolean encrypted) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Connection c = new Connection(server.accept(), encrypted);
                    connections.add(c);
                    Thread r = new Thread(c::run, "stand-in-command-client");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-command");
        t.setDaemon(true);
        t.start();
    }

    /** Sends a notification to every logged-in connection of the account. */
    void push(String email, Map<String, Object> message) {
        for (Connection c : connections) {
            if (c.account != null && c.account.email.equals(email)) c.send(message);
        }
    }

    /** The account logged in elsewhere: connections of its other sessions are told and closed. */
    void kickOut(String email, String newSession) {
        for (Connection c : connections) {
            if (c.account != null && c.account.email.equals(email) && !newSession.equals(c.session)) {
                StandInCloud.log("command socket: " + email + " logged in elsewhere, kicking out the old connection");
                c.send(obj("msg_type", "app-notification", "cmd", "kickout-app"));
                c.close();
            }
        }
    }

    int loginCount(String email) {
        synchronized (cloud) {
            int n = 0;
            for (String line : cloud.commandLog) if (line.equals("login " + email)) n++;
            return n;
        }
    }

    private final class Connection {
        final Socket socket;
        final boolean encrypted;
        StandInCloud.Account account;
        String session;

        Connection(Socket socket, boolean encrypted) {
            this.socket = socket;
            this.encrypted = encrypted;
        }

        void run() {
            try (InputStream in = socket.getInputStream()) {
                if (encrypted) readFrames(in);
                else readObjects(in);
            } catch (IOException | RuntimeException ignored) {
            } finally {
                close();
            }
        }

        /** Plain messages come back to back; each is one balanced JSON object. */
        private void readObjects(InputStream in) throws IOException {
            ByteArrayOutputStream current = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false, escaped = false;
            int b;
            while ((b = in.read()) != -1) {
                if (depth == 0 && b != '{') continue;
                current.write(b);
                if (inString) {
                    if (escaped) escaped = false;
                    else if (b == '\\') escaped = true;
                    else if (b == '"') inString = false;
                } else if (b == '"') {
                    inString = true;
                } else if (b == '{') {
                    depth++;
                } else if (b == '}' && --depth == 0) {
                    handle(Json.readObject(current.toString("UTF-8")));
                    current.reset();
                }
            }
        }

        private void readFrames(InputStream in) throws IOException {
            byte[] header = new byte[4];
            while (readFully(in, header)) {
                byte[] body = new byte[ByteBuffer.wrap(header).getInt()];
                if (!readFully(in, body)) return;
                handle(Json.readObject(new String(crypt(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8)));
            }
        }

        private boolean readFully(InputStream in, byte[] buf) throws IOException {
            int got = 0;
            while (got < buf.length) {
                int n = in.read(buf, got, buf.length - got);
                if (n < 0) return false;
                got += n;
            }
            return true;
        }

        void handle(Map<String, Object> msg) {
            String cmd = String.valueOf(msg.get("cmd"));
            if ("login".equals(cmd)) {
                login(String.valueOf(msg.get("session_id")), msg.get("push_token"));
                return;
            }
            if (account == null) {
                send(obj("cmd", cmd, "err_no", -1, "err_txt", "not logged in"));
                return;
            }
            String sn = msg.get("udid") == null ? null : String.valueOf(msg.get("udid"));
            DeviceStandIn device = sn == null ? null : cloud.device(account, sn);
            switch (cmd) {
                case "heartbeat":
                    cloud.logCommand("heartbeat " + account.email);
                    StandInCloud.log("command socket: heartbeat " + msg.get("count") + " from " + account.email);
                    send(obj("cmd", "heartbeat", "err_no", 0));
                    break;
                case "ping":
                    send(obj("cmd", "ping", "err_no", 0));
                    send(obj("cmd", "devices-state", "devices", cloud.deviceStates(account)));
                    break;
                case "logout":
                    send(obj("cmd", "logout", "err_no", 0));
                    break;
                case "bind-push-token":
                case "remove-push-token":
                    synchronized (cloud) {
                        if (cmd.startsWith("bind")) account.pushTokens.add(String.valueOf(msg.get("token")));
                        else account.pushTokens.remove(String.valueOf(msg.get("token")));
                    }
                    StandInCloud.log("command socket: " + account.email + (cmd.startsWith("bind") ? " registers" : " removes") + " push token " + msg.get("token"));
                    send(obj("cmd", cmd, "err_no", 0));
                    break;
                default:
                    if (device == null) {
                        send(obj("cmd", cmd, "udid", sn, "err_no", -1, "err_txt", "no such device"));
                    } else {
                        cloud.logCommand(cmd + " " + sn);
                        answerForDevice(cmd, msg, device);
                    }
            }
        }

        private void login(String sid, Object pushToken) {
            StandInCloud.Account a = cloud.sessionAccount(sid);
            if (a == null) {
                StandInCloud.log("command socket: login with an unknown session refused");
                send(obj("cmd", "login", "err_no", -1, "err_txt", "session not valid"));
                return;
            }
            account = a;
            session = sid;
            if (pushToken != null && !"".equals(pushToken)) {
                synchronized (cloud) {
                    a.pushTokens.add(String.valueOf(pushToken));
                }
            }
            cloud.logCommand("login " + a.email);
            StandInCloud.log("command socket: " + a.email + " logged in" + (encrypted ? " (encrypted)" : ""));
            send(obj("cmd", "login", "err_no", 0, "devices", cloud.deviceStates(a)));
        }

        /** What the device stand-in answers. */
        @SuppressWarnings("unchecked")
        private void answerForDevice(String cmd, Map<String, Object> msg, DeviceStandIn device) {
            switch (cmd) {
                case "device-info":
                    send(obj("cmd", "device-info", "udid", device.sn, "state", device.state, "mode", device.mode,
                            "info", device.info()));
                    break;
                case "device-properties":
                    synchronized (cloud) {
                        send(obj("cmd", "device-properties", "udid", device.sn, "err_no", 0,
                                "properties", new java.util.LinkedHashMap<>(device.properties)));
                    }
                    break;
                case "set-property":
                case "save-property":
                    Map<String, Object> props = (Map<String, Object>) msg.get("properties");
                    if (props != null && props.containsKey("wifi") && msg.containsKey("request_id")) {
                        synchronized (cloud) {
                            device.join(String.valueOf(props.get("wifi")), (String) props.get("wifi_password"),
                                    String.valueOf(msg.get("request_id")));
                        }
                        StandInCloud.log("device " + device.sn + ": joining Wi-Fi " + props.get("wifi"));
                        send(obj("cmd", cmd, "udid", device.sn, "err_no", 0));
                        break;
                    }
                    // "light_leve" asks for the light it measures (in tenths of a step): answered a
                    // second later, as a device over the network does (so after the page that asks
                    // has loaded), then reported as its led-info, and not kept as a setting.
                    if (props != null && cmd.equals("set-property") && props.containsKey("light_leve")) {
                        Thread t = new Thread(() -> {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                            send(obj("cmd", cmd, "udid", device.sn, "err_no", 0, "properties", props));
                            synchronized (cloud) {
                                send(obj("cmd", "led-info", "udid", device.sn, "content",
                                        obj("light_leve", device.properties.getOrDefault("light_leve", 50))));
                            }
                        }, "stand-in-light-level");
                        t.setDaemon(true);
                        t.start();
                        break;
                    }
                    synchronized (cloud) {
                        if (props != null) device.properties.putAll(props);
                    }
                    StandInCloud.log("device " + device.sn + ": " + cmd + " " + Json.write(props));
                    // A save-property is the app's answer to the device's: kept, not answered (an
                    // answer would ask the app again).
                    if (cmd.equals("save-property")) break;
                    send(obj("cmd", cmd, "udid", device.sn, "err_no", 0, "properties", props));
                    // A switched infrared LED is reported as the device's LED state.
                    if (props != null && props.containsKey("ir_led")) {
                        send(obj("cmd", "led-info", "udid", device.sn, "content", obj("led_status", props.get("ir_led"))));
                    }
                    break;
                case "ota-upgrade":
                    upgrade(device, String.valueOf(msg.get("firmware_ver")));
                    break;
                case "ota-state":
                    synchronized (cloud) {
                        send(otaState(device));
                    }
                    break;
                case "device-heartbeat":
                    send(obj("cmd", cmd, "udid", device.sn, "state", device.state, "mode", device.mode));
                    break;
                case "tf-format":
                    synchronized (cloud) {
                        if (device.sdSize <= 0) {
                            send(obj("cmd", cmd, "udid", device.sn, "err_no", -3, "err_txt", "no tf card"));
                            break;
                        }
                        device.sdFree = device.sdSize;
                    }
                    StandInCloud.log("device " + device.sn + ": SD card formatted");
                    send(obj("cmd", cmd, "udid", device.sn, "err_no", 0,
                            "info", obj("tf_volume", device.sdSize, "tf_free_space", device.sdFree)));
                    break;
                case "wakeup":
                case "preview-start":
                    DeviceStream stream = cloud.wake(device.sn);
                    if (stream == null && device.state != 0) {
                        send(obj("cmd", cmd, "peer", device.sn, "err_no", -3, "err_txt", "wakeup timeout"));
                    } else if (stream == null) {
                        send(obj("cmd", cmd, "peer", device.sn, "err_no", -1, "err_txt", "device offline"));
                    } else {
                        send(stream.wakeupReply(cmd));
                    }
                    break;
                case "cloudFile-download":
                    upload(device, msg);
                    break;
                case "list-files":
                    listFiles(device, String.valueOf(msg.get("date")),
                            msg.get("count") instanceof Number ? Math.max(1, ((Number) msg.get("count")).intValue()) : 10);
                    break;
                case "delete-files":
                    synchronized (cloud) {
                        for (Object name : (List<Object>) msg.get("files")) device.sdRecordings.remove(String.valueOf(name));
                    }
                    StandInCloud.log("device " + device.sn + ": deleted " + msg.get("files") + " from its SD card");
                    send(obj("cmd", cmd, "udid", device.sn, "err_no", 0));
                    break;
                default:
                    send(obj("cmd", cmd, "udid", device.sn, "err_no", 0));
            }
        }

        /**
         * The app asks for a recording of the SD card ("file", and "object_name", the name to
         * give it, "bucket"): the device says where it will be ("endpoint", "bucket") and uploads
         * it half a second later, as a device on Wi-Fi takes a while; -1 for no such recording.
         */
        private void upload(DeviceStandIn device, Map<String, Object> msg) {
            String name = String.valueOf(msg.get("file"));
            String bucket = msg.get("bucket") == null || "".equals(msg.get("bucket")) ? StandInCloud.CLIP_BUCKET : String.valueOf(msg.get("bucket"));
            String objectName = msg.get("object_name") == null ? "" : String.valueOf(msg.get("object_name"));
            synchronized (cloud) {
                if (!device.sdRecordings.containsKey(name)) {
                    send(obj("cmd", "cloudFile-download", "udid", device.sn, "err_no", -1, "err_txt", "no such file"));
                    return;
                }
            }
            send(obj("cmd", "cloudFile-download", "udid", device.sn, "err_no", 0,
                    "endpoint", cloud.store().endpoint(), "bucket", bucket));
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                cloud.uploadRecording(device, name, bucket, objectName);
            }, "stand-in-sd-upload");
            t.setDaemon(true);
            t.start();
        }

        /**
         * The recordings of its SD card ("yyyyMMdd_HHmmss_0_1_k.mp4"): for a day ("yyyy-MM-dd")
         * their names, sizes and lengths in seconds (type 1), count to a page; for a month
         * ("yyyy-MM") the days of it that have any (type 2, each day's number as a name); with the
         * account ("appid") and its own state and mode.
         */
        private void listFiles(DeviceStandIn device, String date, int count) {
            String prefix = date.replace("-", "");
            List<Object> files = new java.util.ArrayList<>();
            synchronized (cloud) {
                for (Map.Entry<String, byte[]> e : device.sdRecordings.entrySet()) {
                    String name = e.getKey();
                    if (!name.startsWith(prefix)) continue;
                    if (prefix.length() == 8) {
                        // each recording the card keeps is StandInCloud.h264Clip's 2 s
                        files.add(obj("name", name, "size", e.getValue().length, "du", 2));
                    } else {
                        Map<String, Object> day = obj("name", String.valueOf(Integer.parseInt(name.substring(6, 8))));
                        if (!files.contains(day)) files.add(day);
                    }
                }
            }
            if (prefix.length() != 8) {
                send(obj("cmd", "list-files", "udid", device.sn, "appid", account.email, "state", device.state, "mode", device.mode,
                        "err_no", 0, "type", 2, "files", files));
                return;
            }
            int page = 0;
            do {
                send(obj("cmd", "list-files", "udid", device.sn, "appid", account.email, "state", device.state, "mode", device.mode,
                        "err_no", 0, "type", 1, "page", page,
                        "files", files.subList(page * count, Math.min(files.size(), (page + 1) * count))));
                page++;
            } while (page * count < files.size());
        }

        private Map<String, Object> otaState(DeviceStandIn device) {
            return obj("cmd", "ota-state", "udid", device.sn, "state", device.state, "mode", device.mode, "err_no", 0,
                    "content", obj("state", device.otaState, "progress", device.otaProgress));
        }

        /**
         * The device takes the firmware: it starts downloading ("ota-download" with its mode),
         * then reports each step as "ota-state", one a second: download progress (3, by tenths), downloaded (8), restarting
         * (12), done (16), when it runs the new version and, back from its restart and awake, reports
         * its state ("devices-state"); or it stops at its failing state.
         */
        private void upgrade(DeviceStandIn device, String version) {
            // While it upgrades, until it runs the new firmware, the device is in work mode 6.
            int modeBefore;
            synchronized (cloud) {
                modeBefore = device.mode;
                device.mode = 6;
            }
            send(obj("cmd", "ota-download", "udid", device.sn, "mode", device.mode, "err_no", 0));
            StandInCloud.log("device " + device.sn + ": upgrading to " + version);
            Thread t = new Thread(() -> {
                int[][] steps = {{3, 10}, {3, 20}, {3, 30}, {3, 40}, {3, 50}, {3, 60}, {3, 70}, {3, 80}, {3, 90},
                        {3, 100}, {8, 100}, {12, 100}, {16, 100}};
                for (int[] step : steps) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (cloud) {
                        boolean fails = device.otaFailState != 0 && step[0] > 3;
                        device.otaState = fails ? device.otaFailState : step[0];
                        device.otaProgress = step[1];
                        if (fails || device.otaState == 16) device.mode = modeBefore;
                        if (device.otaState == 16) {
                            if (version.equals(device.cloudFirmware())) {
                                device.mode = 0;
                                device.sdUpgradeFlag = 0;
                            }
                            device.firmware = version;
                            if (version.equals(device.newFirmware)) device.newFirmware = null;
                        }
                        // Reported to the account's apps that are connected now (the app may have reconnected).
                        push(account.email, otaState(device));
                        if (fails || device.otaState == 16) {
                            StandInCloud.log("device " + device.sn + ": upgrade ended in state " + device.otaState);
                            if (fails) return;
                            device.state = 2;
                            push(account.email, obj("cmd", "devices-state", "devices", Json.list(device.stateJson())));
                            return;
                        }
                    }
                }
            }, "stand-in-ota");
            t.setDaemon(true);
            t.start();
        }

        synchronized void send(Map<String, Object> message) {
            try {
                byte[] text = Json.write(message).getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                if (encrypted) {
                    byte[] body = crypt(Cipher.ENCRYPT_MODE, text);
                    out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
                } else {
                    out.write(text);
                }
                out.flush();
            } catch (IOException ignored) {
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(CRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(CRYPT_IV.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
