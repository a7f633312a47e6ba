// Stand-in cloud (test side, never in the app): a small working replacement of the app's server,
// JDK only, on 127.0.0.1. It keeps accounts and sessions in memory and answers the app's HTTP API
// in its envelope (resultCode, content); where the real server would send a mail it logs the link.
package standin.cloud;

import static standin.cloud.Json.obj;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The stand-in cloud: its state, the HTTP API and the socket that tells a waiting app that an
 * email was verified.
 */
public class StandInCloud {

    /** A cloud-storage plan the cloud sells, as its product lists give it; group picks its card. */
    public static final class Plan {
        public final String productId;
        public final String title;
        public final int cycleDays;
        public final int serviceDays;
        public final String price;
        public final int group;
        /** 1 for a store subscription, 0 for a one-time plan. */
        public int subscribe = 1;

        public Plan(String productId, String title, int cycleDays, int serviceDays, String price, int group) {
            this.productId = productId;
            this.title = title;
            this.cycleDays = cycleDays;
            this.serviceDays = serviceDays;
            this.price = price;
            this.group = group;
        }

        Map<String, Object> json() {
            return obj("info", title + "\n" + cycleDays + "-day recording history", "title", title,
                    "cycle_days", cycleDays, "service_days", serviceDays, "os_pay_id", productId, "price", price,
                    "is_subscribe", subscribe, "hot", 0, "group", group, "trial_days", 0);
        }
    }

    /** The plans the cloud sells, in the order it lists them. */
    public final List<Plan> plans = new ArrayList<>(java.util.Arrays.asList(
            new Plan("sub_month_7", "Monthly", 7, 30, "$2.99", 0),
            new Plan("sub_halfyear_30", "Half-year", 30, 180, "$19.99", 1),
            new Plan("sub_year_30", "Annual", 30, 365, "$34.99", 2)));

    /**
     * An order the store was paid for (the store's side, which a test plays): only such an order
     * confirms when the app reports it. Nothing the app sends records one.
     */
    public static final class PaidOrder {
        public final String orderId;
        public final String sn;
        public final String productId;
        public final String purchaseToken;
        /** The app reported it and the device got its plan. */
        public boolean confirmed;

        PaidOrder(String orderId, String sn, String productId, String purchaseToken) {
            this.orderId = orderId;
            this.sn = sn;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
        }
    }

    /** Paid orders by their purchase token. */
    final Map<String, PaidOrder> paidOrders = new HashMap<>();

    /** The store was paid for this order: when the app reports it, the device gets the plan. */
    public synchronized void storePaid(String sn, String orderId, String productId, String purchaseToken) {
        paidOrders.put(purchaseToken, new PaidOrder(orderId, sn, productId, purchaseToken));
    }

    public synchronized Plan plan(String productId) {
        for (Plan p : plans) if (p.productId.equals(productId)) return p;
        return null;
    }

    /** The plan each redeem code gives, by code (the chat server keeps whether it was redeemed). */
    final Map<String, String> redeemPlans = new HashMap<>();

    /** Support hands out a 12-character code for the plan; any of the account's devices can take it once. */
    public synchronized String issueRedeemCode(String productId) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        java.util.Random random = new java.util.Random();
        while (code.length() < 12) code.append(letters.charAt(random.nextInt(letters.length())));
        redeemPlans.put(code.toString(), productId);
        chat.issueCode(code.toString());
        return code.toString();
    }

    /** The account's state as the server keeps it. */
    public static final class Account {
        public final String email;
        public String password;
        public final int uid;
        public boolean verified;
        public int failedLogins;
        /** Whether the server asks the account's app to upload its cloud-storage logs. */
        public boolean cloudReport;
        /** Where the account's phones want their notifications pushed. */
        public final java.util.Set<String> pushTokens = new java.util.LinkedHashSet<>();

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
    /** Codes mailed for a password reset or an activation, by email. */
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, String> activationCodes = new HashMap<>();
    /** When the account's notification mute ends, in epoch milliseconds, by email. */
    final Map<String, Long> muteUntil = new HashMap<>();
    /** Every mail the server would have sent: address and link or code, oldest first. */
    final List<String[]> mails = new ArrayList<>();
    /** The support chats of apps before login, and the accounts' feedback. */
    final SupportChat support = new SupportChat();
    /** The paths the app asked for, oldest first. */
    final List<String> requests = new ArrayList<>();
    /** Paths whose requests the server refuses, with the code it answers. */
    final Map<String, Integer> refused = new HashMap<>();
    /** Logins and heartbeats on the command socket, oldest first. */
    final List<String> commandLog = new ArrayList<>();
    /** Each account's devices, by email. */
    final Map<String, List<DeviceStandIn>> devices = new HashMap<>();
    /** Whether the server config asks the app for the encrypted command connection. */
    boolean encryptCommands = false;
    String latestAppVersion = "1.0.0";
    /** The version code of a newer app the server config offers (client_version); 0: none. */
    public int latestApkVersion = 0;
    private int nextUid = 1000;

    private HttpServer http;
    private ActivationServer activation;
    private CommandServer commands;
    private ChatServer chat;
    /** Whether the server config turns the customer-service chat on (chat_service_enabled). */
    boolean chatService = false;
    /** Whether the server config turns the web (H5) customer service on (web_chat_enabled). */
    boolean webChat = false;
    private P2PRelay relay;
    private ObjectStore store;
    /** The media sessions of the devices that were woken, by serial. */
    private final Map<String, DeviceStream> streams = new HashMap<>();

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        activation = new ActivationServer(this);
        activation.start(loopback);
        commands = new CommandServer(this);
        commands.start(loopback);
        relay = new P2PRelay(this);
        relay.start(loopback);
        store = new ObjectStore();
        store.start(loopback);
        store.allowPublicRead(CHAT_BUCKET);
        chat = new ChatServer(this);
        chat.start(loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        new HttpApi(this).register(http);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-cloud-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("HTTP API on " + baseUrl() + ", activation socket on port " + activation.port()
                + ", command socket on ports " + commands.plainPort() + " (plain) and " + commands.securePort() + " (encrypted)"
                + ", object store at " + store.endpoint()
                + ", chat socket on port " + chat.port());
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (activation != null) activation.stop();
        if (commands != null) commands.stop();
        if (relay != null) relay.stop();
        if (store != null) store.stop();
        if (chat != null) chat.stop();
        synchronized (this) {
            for (DeviceStream stream : streams.values()) stream.close();
            streams.clear();
        }
        // Its Bluetooth doorbells go out of the phone's reach.
        com.clj.fastble.BleManager.getInstance().clear();
        try {
            if (accessPoint != null) accessPoint.close();
        } catch (IOException ignored) {
        }
    }

    /** The API's base address, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    int activationPort() {
        return activation.port();
    }

    CommandServer commands() {
        return commands;
    }

    ChatServer chat() {
        return chat;
    }

    /** The server config turns the customer-service chat on: the app connects to the chat socket. */
    public synchronized void setChatService(boolean on) {
        chatService = on;
    }

    /** The chat server closes the apps' connections to its socket. */
    public void dropChatConnections() {
        chat.dropConnections();
    }

    /** The server config turns the web customer service on: a device card opens its H5 support page. */
    public synchronized void setWebChat(boolean on) {
        webChat = on;
    }

    /**
     * A support agent answers in the device's chat on a screen (0 service, 1 evaluation,
     * 2 advertise, 3 satisfaction): the answer is stored and pushed to the apps of the device's
     * accounts that are on the chat socket. Its message id.
     */
    public long agentReply(String sn, int screen, String text) {
        return chat.agentReply(sn, screen, text).id;
    }

    /** The accounts whose customer service is restricted on a tab (service_states 0 there). */
    private final Map<String, Set<Integer>> restrictedChat = new HashMap<>();

    /** The account's customer service on the tab (0 service .. 3 satisfaction) is restricted. */
    public synchronized void restrictChat(String email, int screen) {
        restrictedChat.computeIfAbsent(email, e -> new HashSet<>()).add(screen);
    }

    /** The server config's service_states for the account: 1 per tab, 0 where it is restricted. */
    synchronized List<Object> chatServiceStates(String email) {
        Set<Integer> restricted = restrictedChat.getOrDefault(email, new HashSet<>());
        List<Object> states = new ArrayList<>();
        for (int screen = 0; screen < 4; screen++) states.add(restricted.contains(screen) ? 0 : 1);
        return states;
    }

    /** The device's chat offers the satisfaction survey: its screen shows the survey entry. */
    public void offerSurvey(String sn) {
        synchronized (chat) {
            chat.surveyOffered.add(sn);
        }
    }

    /** The account's notifications are muted on the server for that many minutes from now. */
    public synchronized void mute(String email, long minutes) {
        muteUntil.put(email, System.currentTimeMillis() + minutes * 60_000);
    }

    /** The account switched its promotion messages on (0) or off (1) elsewhere. */
    public void setPromotion(String email, int state) {
        synchronized (chat) {
            chat.promotion.put(email, state);
        }
    }

    /** The account's promotion switch as the app last set it (0 on, 1 off), null if never. */
    public Integer promotionOf(String email) {
        synchronized (chat) {
            return chat.promotion.get(email);
        }
    }

    /** The code is redeemed for a device elsewhere (another phone, the redeem screen): its result code. */
    public int redeemCode(String code, String sn) {
        return chat.redeem(code, sn);
    }

    /** The serial a redeem code was redeemed for ("" while unused, null for a code never handed out). */
    public String redeemedFor(String code) {
        synchronized (chat) {
            return chat.redeemCodes.get(code);
        }
    }

    /**
     * The chat messages of the device's screen, oldest first: "role:from:text" (role 0 the user, 1 the
     * agent; a survey answer's content as JSON in place of the text).
     */
    public List<String> chatMessages(String sn, int screen) {
        List<String> out = new ArrayList<>();
        synchronized (chat) {
            for (ChatServer.ChatMessage m : chat.messages) {
                if (m.sn.equals(sn) && m.screen == screen) {
                    out.add(m.role + ":" + m.from + ":" + (m.content.containsKey("txt") ? m.content.get("txt") : Json.write(m.content)));
                }
            }
        }
        return out;
    }

    /**
     * The support side answers in the account's feedback chat (its question id is the account's
     * uid): stored, and pushed to the app if it joined that chat. Its chat id.
     */
    public long agentFeedbackReply(String email, String text) {
        return chat.agentSay(account(email).uid, "feedback", text);
    }

    /**
     * The service side answers in the question chat the account opened last (about a device):
     * stored, and pushed to the app if it joined that chat. Its chat id.
     */
    public long agentQuestionReply(String email, String text) {
        long last = 0;
        synchronized (chat) {
            for (Map.Entry<Long, String> e : chat.questionOwners.entrySet()) {
                if (e.getValue().equals(email)) last = Math.max(last, e.getKey());
            }
        }
        return chat.agentSay(last, "service", text);
    }

    /** The messages of the question chat the account opened last, oldest first: "from:text". */
    public List<String> questionMessages(String email) {
        long last = 0;
        synchronized (chat) {
            for (Map.Entry<Long, String> e : chat.questionOwners.entrySet()) {
                if (e.getValue().equals(email)) last = Math.max(last, e.getKey());
            }
        }
        List<String> out = new ArrayList<>();
        for (Object o : chat.questionPage(last, "service", 0)) {
            Map<?, ?> said = (Map<?, ?>) o;
            out.add(said.get("from") + ":" + ((Map<?, ?>) ((Map<?, ?>) said.get("service")).get("content")).get("txt"));
        }
        return out;
    }

    /** The account's feedback chat, oldest first: "from:text". */
    public List<String> feedbackMessages(String email) {
        List<String> out = new ArrayList<>();
        for (Object o : chat.questionPage(account(email).uid, 0)) {
            Map<?, ?> said = (Map<?, ?>) o;
            Map<?, ?> feedback = (Map<?, ?>) said.get("feedback");
            Object text = feedback == null ? null : ((Map<?, ?>) feedback.get("content")).get("txt");
            out.add(said.get("from") + ":" + text);
        }
        return out;
    }

    /**
     * Support answers in the chat of an app before login (the app's id, its AppID header): the
     * answer is stored unread, for the app's next history load and its login screen's badge. Its
     * message id.
     */
    public long supportReply(String appId, String text) {
        return support.say(appId, 1, text).id;
    }

    /** The pre-login support chat of the app, oldest first: "role:text" (role 0 the user, 1 support). */
    public List<String> supportMessages(String appId) {
        return support.texts(appId);
    }

    /** The support answers the app has not marked read. */
    public int supportUnread(String appId) {
        return support.unread(appId);
    }

    /** The feedback the account sent, oldest first. */
    public List<String> feedbackOf(String email) {
        return support.feedbackOf(email);
    }

    /** Whether the app sent this command on the chat socket. */
    public boolean gotChatCommand(String cmd) {
        return chat.received.contains(cmd);
    }

    /** The emails of the accounts that hold the device (its owner and those it is shared with). */
    synchronized List<String> holders(String sn) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<DeviceStandIn>> e : devices.entrySet()) {
            for (DeviceStandIn d : e.getValue()) if (d.sn.equals(sn)) out.add(e.getKey());
        }
        return out;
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

    /** Makes a 6-digit code and "mails" it: the code is logged. */
    synchronized String mailCode(Account account, Map<String, String> codes, String purpose) {
        String code = String.format("%06d", new java.util.Random().nextInt(1_000_000));
        codes.put(account.email, code);
        mails.add(new String[]{account.email, code});
        log("mail to " + account.email + ": your " + purpose + " code is " + code);
        return code;
    }

    /** Ends every session of the account and forgets it. */
    synchronized void delete(Account account) {
        sessions.values().removeIf(email -> email.equals(account.email));
        accounts.remove(account.email);
        devices.remove(account.email);
        log("account " + account.email + " deleted");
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

    /** A new login: the account's older sessions end, and their apps are kicked out. */
    String newSession(Account account) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            sessions.values().removeIf(email -> email.equals(account.email));
            sessions.put(sid, account.email);
        }
        commands.kickOut(account.email, sid);
        return sid;
    }

    synchronized Account sessionAccount(String sid) {
        String email = sessions.get(sid);
        return email == null ? null : accounts.get(email);
    }

    synchronized void logCommand(String line) {
        commandLog.add(line);
    }

    // ---- devices

    synchronized List<DeviceStandIn> devices(Account account) {
        return devices.computeIfAbsent(account.email, k -> new ArrayList<>());
    }

    synchronized DeviceStandIn device(Account account, String sn) {
        for (DeviceStandIn d : devices(account)) if (d.sn.equals(sn)) return d;
        return null;
    }

    synchronized List<Object> deviceStates(Account account) {
        List<Object> states = new ArrayList<>();
        for (DeviceStandIn d : devices(account)) states.add(d.stateJson());
        return states;
    }

    // ---- the kinds of device the app can add

    /** The add-device menu: groups of device kinds; a kind's name is the model it adds. */
    List<Object> catalogue() {
        return Json.list(
                Json.obj("name", "Doorbells", "selected_img", "", "default_img", "", "child_note", Json.list(
                        kind("ARG1", 0), kind("ARG2", 0), kind("ARG1-BT", 1))),
                Json.obj("name", "Cameras", "selected_img", "", "default_img", "", "child_note", Json.list(
                        kind("CAM1", 0))));
    }

    private static Map<String, Object> kind(String model, int bluetooth) {
        return Json.obj("name", model, "menu_img", "", "static_img", "", "gif_img", "", "bluetooth", bluetooth,
                "is_reset", 1, "is_redled_display", 1);
    }

    // ---- live view

    int relayPort() {
        return relay.port();
    }

    /**
     * Wakes the device for live view: its media session (opened once and kept), or null when
     * there is no such device, it is offline (state 0) or it sleeps through the wakeup.
     */
    public synchronized DeviceStream wake(String sn) {
        DeviceStandIn device = null;
        for (List<DeviceStandIn> list : devices.values()) {
            for (DeviceStandIn d : list) if (d.sn.equals(sn)) device = d;
        }
        if (device == null || device.state == 0 || !device.answersWakeup) return null;
        DeviceStream stream = streams.get(sn);
        if (stream == null) {
            try {
                stream = new DeviceStream(device);
            } catch (IOException e) {
                return null;
            }
            stream.report = message -> {
                for (String email : accountsOf(s -> s.equals(sn))) commands.push(email, message);
            };
            streams.put(sn, stream);
            log("device " + sn + " woken: video " + stream.videoPort() + ", audio " + stream.audioPort() + ", speak " + stream.speakPort());
        }
        return stream;
    }

    /**
     * The woken device tells the apps of its accounts where its media is and under which key, and
     * reports itself (its battery among it).
     */
    void pushWakeup(DeviceStream stream) {
        DeviceStandIn d = stream.device;
        for (String email : accountsOf(sn -> sn.equals(d.sn))) {
            commands.push(email, stream.wakeupReply("wakeup"));
            commands.push(email, Json.obj("cmd", "device-info", "udid", d.sn, "state", d.state, "mode", d.mode, "info", d.info()));
        }
    }

    /** A device online or awake that sleeps through the wakeup: the cloud gives up on it, and tells its apps so. */
    void pushWakeupTimeout(String sn) {
        for (String email : accountsOf(s -> s.equals(sn))) {
            DeviceStandIn d = device(email, sn);
            if (d.state != 0 && !d.answersWakeup) {
                commands.push(email, Json.obj("cmd", "wakeup", "peer", sn, "err_no", -3, "err_txt", "wakeup timeout"));
            }
        }
    }

    private synchronized List<String> accountsOf(java.util.function.Predicate<String> sn) {
        List<String> emails = new ArrayList<>();
        for (Map.Entry<String, List<DeviceStandIn>> e : devices.entrySet()) {
            for (DeviceStandIn d : e.getValue()) if (sn.test(d.sn)) emails.add(e.getKey());
        }
        return emails;
    }

    synchronized DeviceStream streamOf(String sn) {
        return streams.get(sn);
    }

    // ---- new devices

    static final long DEVICE_KEY_MILLIS = 10 * 60_000L;
    /** Keys handed out for new devices: the account, the name given, until when the key holds. */
    final Map<String, String[]> deviceKeys = new HashMap<>();
    final Map<String, Long> deviceKeyExpiry = new HashMap<>();
    private int nextSerial = 1;

    synchronized String deviceKey(Account account, String name) {
        String key = UUID.randomUUID().toString().replace("-", "");
        deviceKeys.put(key, new String[]{account.email, name});
        deviceKeyExpiry.put(key, System.currentTimeMillis() + DEVICE_KEY_MILLIS);
        return key;
    }

    /**
     * A new device reads what the app shows it (the QR code's text or the sound's payload: the
     * cloud's address, the Wi-Fi name and password, the key, the language, the time zone, one per
     * line). It joins the Wi-Fi if it is in its reach, then registers with the key: the account
     * that asked for the key gets it and its app is told. Returns the new device, or null when it
     * could not join (no such network, a wrong password, an unknown or expired key).
     */
    public DeviceStandIn deviceReads(String payload, String model) {
        DeviceStandIn device;
        synchronized (this) {
            device = new DeviceStandIn(String.format("SN%04d", 9000 + nextSerial++), "", model);
        }
        return join(payload, device, true);
    }

    /** A new device in Bluetooth setup mode comes into the reach of the phone's radio. */
    public BluetoothDoorbell bluetoothDoorbell(String model) {
        DeviceStandIn device;
        synchronized (this) {
            device = new DeviceStandIn(String.format("SN%04d", 9000 + nextSerial++), "", model);
        }
        BluetoothDoorbell doorbell = new BluetoothDoorbell(this, device, String.format("C0:FF:EE:00:%02X:%02X", nextSerial / 256, nextSerial % 256));
        com.clj.fastble.BleManager.getInstance().inReach(doorbell);
        return doorbell;
    }

    DeviceStandIn join(String payload, DeviceStandIn device, boolean isNew) {
        String[] lines = payload.split("\n", -1);
        if (lines.length < 6) return null;
        String ssid = lines[1], password = lines[2], key = lines[3];
        String email;
        synchronized (this) {
            if (!password.equals(device.wifiInReach.get(ssid))) {
                log("device " + device.sn + ": cannot join Wi-Fi " + ssid);
                return null;
            }
            String[] request = deviceKeys.get(key);
            if (request == null) {
                log("device " + device.sn + ": unknown key");
                return null;
            }
            email = request[0];
            if (deviceKeyExpiry.get(key) < System.currentTimeMillis()) {
                log("device " + device.sn + ": expired key");
                commands.push(email, Json.obj("cmd", "web-register-device", "err_no", -1, "dev_id", ""));
                return null;
            }
            deviceKeys.remove(key);
            device.wifi = ssid;
            device.timezone = lines[5];
            if (isNew) {
                device.name = request[1];
                device.owner = email;
                devices(account(email)).add(device);
            }
        }
        log("device " + device.sn + " (" + device.name + ") joined " + email + " on " + ssid);
        commands.push(email, Json.obj("cmd", "web-register-device", "err_no", 0, "dev_id", device.sn));
        return device;
    }

    private java.net.ServerSocket accessPoint;

    /**
     * The device in setup mode opens its own Wi-Fi: on this machine, a port that takes what the
     * app sends it (the same lines as the QR code); it then joins that Wi-Fi and registers with the
     * key. Returns the port.
     */
    public int openAccessPoint(DeviceStandIn device) throws IOException {
        java.net.ServerSocket server = new java.net.ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        accessPoint = server;
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (java.net.Socket s = server.accept()) {
                    String payload = new String(s.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    log("device " + device.sn + ": got its setup over its own Wi-Fi");
                    join(payload, device, false);
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-access-point");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** The key for a new device runs out now, as if the user waited too long. */
    public synchronized void expireDeviceKeys() {
        for (String key : deviceKeyExpiry.keySet()) deviceKeyExpiry.put(key, 0L);
    }

    // ---- shares

    static final int MAX_SHARES = 5;
    static final int CANNOT_SHARE = 10031;
    static final int TOO_MANY_SHARES = 10024;
    static final int SHARE_KEY_EXPIRED = 10034;
    static final long SHARE_KEY_MILLIS = 10 * 60_000L;
    /** Unused share keys of the QR codes: the device, and until when the key holds. */
    final Map<String, DeviceStandIn> shareKeys = new HashMap<>();
    final Map<String, Long> shareKeyExpiry = new HashMap<>();

    /** Shares the device with the account of the email: 0, CANNOT_SHARE or TOO_MANY_SHARES. */
    public synchronized int share(DeviceStandIn d, String email) {
        Account to = account(email);
        if (to == null || to.email.equals(d.owner) || d.shares.containsKey(to.email)) return CANNOT_SHARE;
        if (d.shares.size() >= MAX_SHARES) return TOO_MANY_SHARES;
        d.shares.put(to.email, java.time.LocalDate.now().toString());
        devices(to).add(d);
        log("device " + d.sn + " shared with " + to.email);
        return 0;
    }

    /** Sends a notification to the account's apps on the command socket. */
    void push(String email, Map<String, Object> message) {
        commands.push(email, message);
    }

    /** The account no longer shares the device; its app is told. */
    synchronized void unshare(DeviceStandIn d, String email) {
        Account from = account(email);
        if (from == null || d.shares.remove(from.email) == null) return;
        devices(from).remove(d);
        log("device " + d.sn + " no longer shared with " + from.email);
        commands.push(from.email, Json.obj("cmd", "web-remove-device", "udid", d.sn));
    }

    /** A key that shares the device with whoever sends it back, or null when it has too many shares. */
    synchronized String shareKey(DeviceStandIn d) {
        if (d.shares.size() >= MAX_SHARES) return null;
        String key = UUID.randomUUID().toString().replace("-", "");
        shareKeys.put(key, d);
        shareKeyExpiry.put(key, System.currentTimeMillis() + SHARE_KEY_MILLIS);
        return key;
    }

    /** The key of a share QR code of the device, as the owner's app shows it. */
    public String shareKeyFor(DeviceStandIn d) {
        return shareKey(d);
    }

    /**
     * The app of the account scanned a share QR code and sends its key: the device is shared
     * with the account, and the owner's app hears how it went (0, 1 for an account that cannot
     * have it, or the code).
     */
    public int acceptShareKey(String email, String key) {
        int result;
        DeviceStandIn d;
        synchronized (this) {
            d = shareKeys.get(key);
            Long until = shareKeyExpiry.get(key);
            if (d == null || until < System.currentTimeMillis()) return SHARE_KEY_EXPIRED;
            result = share(d, email);
            if (result == 0) {
                shareKeys.remove(key);
                shareKeyExpiry.remove(key);
            }
        }
        commands.push(d.owner, Json.obj("msg_type", "app-notification", "cmd", "web-share-device",
                "err_no", result == CANNOT_SHARE ? 1 : result));
        return result;
    }

    /** The account of the email becomes the device's owner; the old owner no longer has it. */
    synchronized int transfer(DeviceStandIn d, String email) {
        Account to = account(email);
        if (to == null || to.email.equals(d.owner)) return CANNOT_SHARE;
        devices(account(d.owner)).remove(d);
        d.shares.remove(to.email);
        if (!devices(to).contains(d)) devices(to).add(d);
        log("device " + d.sn + " transferred from " + d.owner + " to " + to.email);
        d.owner = to.email;
        commands.push(to.email, Json.obj("cmd", "web-register-device", "err_no", 0, "dev_id", d.sn));
        return 0;
    }

    // ---- what a test or the start command does as the user outside the app

    /**
     * Someone presses the device's button ("ring") or walks past it ("pir"): it wakes up and the
     * cloud tells the apps of every account that has it.
     */
    public void ring(String sn, String wakeupType) {
        List<String> emails = new ArrayList<>();
        Map<String, Object> message;
        synchronized (this) {
            DeviceStandIn device = null;
            for (Map.Entry<String, List<DeviceStandIn>> e : devices.entrySet()) {
                for (DeviceStandIn d : e.getValue()) {
                    if (d.sn.equals(sn)) {
                        emails.add(e.getKey());
                        device = d;
                    }
                }
            }
            if (device == null) return;
            device.state = 2;
            message = Json.obj("cmd", "preview-start", "udid", sn, "wakeup_type", wakeupType,
                    "state", device.state, "mode", device.mode, "err_no", 0);
        }
        log("device " + sn + ": " + wakeupType);
        for (String email : emails) commands.push(email, message);
    }

    /** The newest link mailed to the address, or null. */
    public synchronized String lastMailLink(String email) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i)[0].equalsIgnoreCase(email) && mails.get(i)[1].startsWith("http")) return mails.get(i)[1];
        }
        return null;
    }

    /** The newest code mailed to the address, or null. */
    public synchronized String lastMailCode(String email) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i)[0].equalsIgnoreCase(email) && !mails.get(i)[1].startsWith("http")) return mails.get(i)[1];
        }
        return null;
    }

    /** Whether the password would log the account in. */
    public synchronized boolean passwordIs(String email, String password) {
        Account a = account(email);
        return a != null && a.password.equals(password);
    }

    public synchronized boolean accountExists(String email) {
        return account(email) != null;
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

    /** A device the user adds to the account (as the add-device flow does); the app is told. */
    public DeviceStandIn addDevice(String email, String sn, String name, String model) {
        DeviceStandIn device = new DeviceStandIn(sn, name, model);
        device.owner = email.toLowerCase();
        synchronized (this) {
            devices(account(email)).add(device);
        }
        log("device " + sn + " (" + name + ") added to " + email);
        commands.push(email.toLowerCase(), Json.obj("cmd", "web-register-device", "err_no", 0, "dev_id", sn));
        return device;
    }

    /** A device the user removes from the account elsewhere; the app is told. */
    public void removeDevice(String email, String sn) {
        synchronized (this) {
            devices(account(email)).removeIf(d -> d.sn.equals(sn));
        }
        log("device " + sn + " removed from " + email);
        commands.push(email.toLowerCase(), Json.obj("cmd", "web-remove-device", "udid", sn));
    }

    /** A device added by a web or another phone while this app is closed: no notification. */
    public synchronized DeviceStandIn addDeviceQuietly(String email, String sn, String name, String model) {
        DeviceStandIn device = new DeviceStandIn(sn, name, model);
        device.owner = email.toLowerCase();
        devices(account(email)).add(device);
        return device;
    }

    /** The stored value of a device property. */
    public synchronized Object deviceProperty(String email, String sn, String key) {
        DeviceStandIn d = device(account(email), sn);
        return d == null ? null : d.properties.get(key);
    }

    /** From now on the server refuses every request to the path with the code (a server fault). */
    public synchronized void refuse(String path, int code) {
        refused.put(path, code);
    }

    /** The device as the account holds it, or null. */
    public synchronized DeviceStandIn device(String email, String sn) {
        return device(account(email), sn);
    }

    /** From now on the server config asks the app for the encrypted command connection. */
    public synchronized void setEncryptCommands(boolean encrypt) {
        encryptCommands = encrypt;
    }

    /** The network between the app and the command socket breaks: every connection is dropped. */
    public void dropCommandConnections() {
        log("command socket: dropping every connection");
        commands.dropAll();
    }

    /** Whether a device got the command from an app, as "cmd SN". */
    public synchronized boolean gotCommand(String line) {
        return commandLog.contains(line);
    }

    /** How often the account logged in on the command socket. */
    public int commandLogins(String email) {
        return commands.loginCount(email.toLowerCase());
    }

    public synchronized boolean hasSession(String sid) {
        return sessions.containsKey(sid);
    }

    // ---- recordings and the object store

    /** The bucket the recordings are kept in, and the storage role their keys are issued under. */
    public static final String CLIP_BUCKET = "doorbell-clips";
    /** The support chat's pictures (the app's ServerConfig.oss_bucket); anyone may read them. */
    public static final String CHAT_BUCKET = "usw-cloud-chat";
    public static final int CLIP_ROLE = 1;
    static final int FRAMES_PER_SECOND = 25;

    public ObjectStore store() {
        return store;
    }

    /** The device of that serial in any account, or null. */
    synchronized DeviceStandIn deviceBySn(String sn) {
        for (List<DeviceStandIn> list : devices.values()) {
            for (DeviceStandIn d : list) if (d.sn.equals(sn)) return d;
        }
        return null;
    }

    /**
     * The device records a clip in the cloud ("ring", "pir" or "wifi"): two seconds of H.264 (or,
     * for a device that streams JPEG pictures, its three pictures, each encrypted with the clip's
     * key) and a JPEG cover go to the object store; the clip is kept for the plan's days.
     */
    public Clip recordClip(String sn, String type, java.time.LocalDateTime time) {
        DeviceStandIn d = deviceBySn(sn);
        String pk = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Clip clip = new Clip(sn, time, type, d.jpegStream, 2000, pk);
        byte[] file = d.jpegStream ? jpegClip(pk) : h264Clip(2 * FRAMES_PER_SECOND);
        store.put(CLIP_BUCKET, clip.fileName, file);
        store.put(CLIP_BUCKET, clip.coverName(), cover(type));
        synchronized (this) {
            d.clips.add(clip);
        }
        log("device " + sn + " recorded " + clip.fileName + " (" + type + ")");
        return clip;
    }

    /**
     * The device records to its SD card ("ring", "pir" or "wifi"): the recording
     * ("yyyyMMdd_HHmmss_0_1_k.mp4", k/p/w for ring, motion, phone) stays on the card, and its
     * cover ("download/<sn>/yyyyMMdd_HHmmss.jpg") goes to the object store. Returns its name.
     */
    public String recordToSdCard(String sn, String type, java.time.LocalDateTime time) {
        DeviceStandIn d = deviceBySn(sn);
        String stamp = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").format(time);
        String name = stamp + "_0_1_" + ("pir".equals(type) ? "p" : "wifi".equals(type) ? "w" : "k") + ".mp4";
        synchronized (this) {
            d.sdRecordings.put(name, h264Clip(2 * FRAMES_PER_SECOND));
        }
        store.put(CLIP_BUCKET, "download/" + sn + "/" + stamp + ".jpg", cover(type));
        log("device " + sn + " recorded " + name + " to its SD card");
        return name;
    }

    /**
     * The device uploads a recording of its SD card to the object store as the app asked
     * ("download/<sn>/<object name>", the recording's name when none is given); false when the
     * card has no such recording.
     */
    boolean uploadRecording(DeviceStandIn d, String name, String bucket, String objectName) {
        byte[] data;
        synchronized (this) {
            data = d.sdRecordings.get(name);
        }
        if (data == null) return false;
        String key = "download/" + d.sn + "/" + (objectName == null || objectName.isEmpty() ? name : objectName);
        store.put(bucket == null || bucket.isEmpty() ? CLIP_BUCKET : bucket, key, data);
        log("device " + d.sn + " uploaded " + key);
        return true;
    }

    /** A clip's H.264 stream: the parameter sets and an IDR frame, then P frames. */
    static byte[] h264Clip(int frames) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        List<List<byte[]>> units = MediaClip.h264Frames();
        for (int i = 0; i < frames; i++) {
            for (byte[] nal : units.get(Math.min(i, 1))) {
                out.write(0);
                out.write(0);
                out.write(0);
                out.write(1);
                out.write(nal, 0, nal.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * A JPEG device's clip: each picture after a 28-byte header (the marker D1 1D 03, its length in
     * bytes 8 to 11, low byte first), padded to 16 bytes and encrypted (AES, ECB) with the key.
     */
    static byte[] jpegClip(String pk) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            byte[] key = java.util.Arrays.copyOf(pk.getBytes(java.nio.charset.StandardCharsets.UTF_8), 16);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
            for (byte[] jpeg : MediaClip.jpegFrames()) {
                byte[] header = new byte[28];
                header[0] = (byte) 0xD1;
                header[1] = 0x1D;
                header[2] = 0x03;
                for (int i = 0; i < 4; i++) header[8 + i] = (byte) (jpeg.length >> (8 * i));
                out.write(header, 0, header.length);
                byte[] padded = java.util.Arrays.copyOf(jpeg, (jpeg.length + 15) & ~15);
                out.write(cipher.doFinal(padded));
            }
        } catch (java.security.GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The cover of a clip: one of the JPEG pictures, by kind. */
    static byte[] cover(String type) {
        return MediaClip.jpegFrames().get("pir".equals(type) ? 1 : "wifi".equals(type) ? 2 : 0);
    }

    /** Every temporary key of the object store runs out now. */
    public void expireStsTokens() {
        store.expireTokens();
    }
}
