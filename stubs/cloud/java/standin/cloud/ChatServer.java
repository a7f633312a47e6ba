// Stand-in cloud (test side, never in the app): the customer-service chat. Its socket is plain
// TCP on 127.0.0.1 with the app's SocketManager framing, one JSON object a line; the same stored
// messages answer the HTTP side's chat calls (history, advertisements, the send and read
// fallbacks). A support agent is not rebuilt: agentReply posts the agent's answer.
package standin.cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.cloud.Json.obj;

/**
 * The device chats (by serial and screen: 0 service, 1 evaluation, 2 advertise, 3 satisfaction)
 * and the question chats (by question id), and the app connections that log in with their HTTP
 * session.
 */
class ChatServer {

    static final int PAGE_SIZE = 20;
    static final String AGENT = "Support";

    /** One stored device-chat message. */
    static final class ChatMessage {
        final long id;
        final String sn;
        final int screen;
        /** 0 the user, 1 the support side. */
        final int role;
        final String from;
        final String ctime;
        final Map<String, Object> content;
        boolean read;
        /** Pushed to an app of the device's accounts (a support message waits for screen_ready). */
        boolean delivered;

        ChatMessage(long id, String sn, int screen, int role, String from, Map<String, Object> content) {
            this.id = id;
            this.sn = sn;
            this.screen = screen;
            this.role = role;
            this.from = from;
            this.ctime = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            this.content = content;
        }

        Map<String, Object> historyJson() {
            return obj("msg_id", id, "question_id", 0, "ctime", ctime, "role", role, "is_read", read ? 1 : 0,
                    "screen", screen, "msg_type", 0, "from_name", from, "content", content);
        }

        Map<String, Object> pushJson() {
            return obj("cmd", "message", "device_sn", sn, "msg_id", id, "question_id", 0, "from", from,
                    "screen", screen, "role", role, "ctime", ctime, "content", content);
        }
    }

    private final StandInCloud cloud;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private long nextId = 1;
    final List<ChatMessage> messages = new ArrayList<>();
    /** The question chats' messages: the say commands as stored, with their chat_id. */
    final Map<Long, List<Map<String, Object>>> questions = new HashMap<>();
    /** The question chats opened about devices: question id, the account's email. */
    final Map<Long, String> questionOwners = new HashMap<>();
    private long nextQuestion = 5001;
    /** The commands the app sent on the socket, oldest first (cmd names). */
    final List<String> received = new CopyOnWriteArrayList<>();

    ChatServer(StandInCloud cloud) {
        this.cloud = cloud;
    }

    void start(InetAddress address) throws IOException {
        server = new ServerSocket(0, 50, address);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Connection c = new Connection(server.accept());
                    connections.add(c);
                    Thread r = new Thread(c::run, "stand-in-chat-client");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-chat");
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
        for (Connection c : connections) c.close();
    }

    /** Closes every app connection, the server staying up. */
    void dropConnections() {
        for (Connection c : connections) c.close();
    }

    // ---- the stored device chats

    /** Stores a message the user sent (screen_say, on the socket or over HTTP): its echo's fields. */
    synchronized ChatMessage say(String email, String sn, int screen, Map<String, Object> content) {
        Map<String, Object> stored = new java.util.LinkedHashMap<>(content);
        ChatMessage m = new ChatMessage(nextId++, sn, screen, 0, email, stored);
        m.read = true;
        m.delivered = true;
        messages.add(m);
        StandInCloud.log("chat " + sn + "/" + screen + ": " + email + " says " + Json.write(content));
        return m;
    }

    /** The echo of a stored user message: what the sender's screen shows. */
    static Map<String, Object> echoContent(ChatMessage m) {
        Map<String, Object> content = new java.util.LinkedHashMap<>();
        content.put("msg_id", m.id);
        content.put("screen", m.screen);
        content.putAll(m.content);
        return content;
    }

    /** One page (from 1) of a screen's messages, newest page first, each page oldest first. */
    synchronized List<Object> page(String sn, int screen, int page) {
        List<ChatMessage> all = new ArrayList<>();
        for (ChatMessage m : messages) if (m.sn.equals(sn) && m.screen == screen) all.add(m);
        int end = all.size() - (Math.max(page, 1) - 1) * PAGE_SIZE;
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, end - PAGE_SIZE); i < end; i++) out.add(all.get(i).historyJson());
        return out;
    }

    synchronized void markRead(String sn, List<?> ids) {
        for (ChatMessage m : messages) {
            if (m.sn.equals(sn) && ids.contains(m.id)) m.read = true;
        }
    }

    /** The agent answers in the device's chat: stored, and pushed to the device's apps that are connected. */
    ChatMessage agentReply(String sn, int screen, String text) {
        ChatMessage m;
        synchronized (this) {
            m = new ChatMessage(nextId++, sn, screen, 1, AGENT, obj("txt", text));
            messages.add(m);
        }
        StandInCloud.log("chat " + sn + "/" + screen + ": the agent says " + text);
        Set<String> holders = new HashSet<>(cloud.holders(sn));
        boolean pushed = false;
        for (Connection c : connections) {
            StandInCloud.Account a = c.account;
            if (a != null && holders.contains(a.email)) {
                c.send(m.pushJson());
                pushed = true;
            }
        }
        synchronized (this) {
            m.delivered = pushed;
        }
        return m;
    }

    /**
     * The device's newest promotion message not read yet (support's message on the advertise
     * screen) as the device list's ad_info gives it, its badge counting the unread ones; null: none.
     */
    synchronized Map<String, Object> unreadPromotion(String sn) {
        ChatMessage newest = null;
        int badge = 0;
        for (ChatMessage m : messages) {
            if (m.sn.equals(sn) && m.screen == 2 && m.role == 1 && !m.read) {
                newest = m;
                badge++;
            }
        }
        return newest == null ? null : obj("type", 0, "txt", newest.content.get("txt"), "device_sn", sn,
                "client_code", 0, "expiry_day", 0, "badge", badge);
    }

    // ---- the redeem codes the chat hands out (CODESN: messages), and the chat's answers

    /** The redeem codes: code, the serial that redeemed it ("" while unused). */
    final Map<String, String> redeemCodes = new HashMap<>();
    /** The satisfaction survey answers: "id:star:solved", oldest first. */
    final List<String> surveys = new ArrayList<>();
    /** The devices whose chat offers the satisfaction survey (service_satisfaction_survey_enable). */
    final Set<String> surveyOffered = new HashSet<>();
    /** The accounts' promotion messages: 0 on, 1 off (mute_tgmsg). */
    final Map<String, Integer> promotion = new HashMap<>();

    synchronized boolean surveyOffered(String sn) {
        return surveyOffered.contains(sn);
    }

    synchronized void issueCode(String code) {
        redeemCodes.putIfAbsent(code, "");
    }

    /** Redeems a code for a device: 0, 10100 for a code never handed out, 10079 for one already redeemed. */
    synchronized int redeem(String code, String sn) {
        String by = redeemCodes.get(code);
        if (by == null) return 10100;
        if (!by.isEmpty()) return 10079;
        redeemCodes.put(code, sn);
        StandInCloud.log("redeem code " + code + " redeemed for " + sn);
        return 0;
    }

    // ---- the question chats

    /** A new question chat the account opened. Its id. */
    synchronized long openQuestion(String email) {
        long q = nextQuestion++;
        questionOwners.put(q, email);
        questions.put(q, new ArrayList<>());
        return q;
    }

    /** A question chat's messages under one key (service or develop), as questionPage gives them. */
    synchronized List<Object> questionPage(long q, String key, long before) {
        List<Object> out = new ArrayList<>();
        for (Object o : questionPage(q, before)) if (((Map<?, ?>) o).containsKey(key)) out.add(o);
        return out;
    }

    /** A question chat's messages older than chat id `before` (the newest when 0), at most a page, oldest first. */
    synchronized List<Object> questionPage(long q, long before) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> said : questions.getOrDefault(q, new ArrayList<>())) {
            long id = ((Number) said.get("chat_id")).longValue();
            if (before <= 0 || id < before) out.add(new java.util.LinkedHashMap<>(said));
        }
        return new ArrayList<>(out.subList(Math.max(0, out.size() - PAGE_SIZE), out.size()));
    }

    /**
     * The support side answers in a question chat under its key (service, develop or feedback):
     * stored, and pushed to the connections that joined the question's group. Its chat id.
     */
    long agentSay(long q, String key, String text) {
        Map<String, Object> said;
        synchronized (this) {
            List<Map<String, Object>> chat = questions.computeIfAbsent(q, k -> new ArrayList<>());
            said = obj("question_id", q, "from", AGENT, "role", 1,
                    "ctime", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                    "chat_id", (long) chat.size() + 1, key, obj("content", obj("txt", text)), "is_read", 0);
            chat.add(said);
        }
        StandInCloud.log("question chat " + q + ": the agent says " + text);
        Map<String, Object> push = new java.util.LinkedHashMap<>(said);
        push.remove("is_read");
        push.put("cmd", "message");
        for (Connection c : connections) {
            boolean member;
            synchronized (c.groups) {
                member = c.groups.contains(q);
            }
            if (member) c.send(push);
        }
        return ((Number) said.get("chat_id")).longValue();
    }

    synchronized int unread(String sn) {
        int n = 0;
        for (ChatMessage m : messages) if (m.sn.equals(sn) && !m.read) n++;
        return n;
    }

    /** The messages of the device's screen not read yet: the badge of the screen's tab. */
    synchronized int unread(String sn, int screen) {
        int n = 0;
        for (ChatMessage m : messages) if (m.sn.equals(sn) && m.screen == screen && !m.read) n++;
        return n;
    }

    // ---- the connections

    private final class Connection {
        final Socket socket;
        volatile StandInCloud.Account account;
        final Set<Long> groups = new HashSet<>();

        Connection(Socket socket) {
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
            received.add(cmd);
            if ("login".equals(cmd)) {
                account = cloud.sessionAccount(String.valueOf(msg.get("token")));
                StandInCloud.log("chat socket: " + (account == null ? "login refused" : account.email + " logged in"));
                send(obj("cmd", "login", "resultCode", account == null ? HttpApi.SESSION_INVALID : 0));
                return;
            }
            StandInCloud.Account a = account;
            if (a == null) return;
            String sn = String.valueOf(msg.get("device_sn"));
            switch (cmd) {
                case "heartbeat":
                    send(obj("cmd", "heartbeat", "resultCode", 0));
                    break;
                case "screen_say": {
                    if (cloud.device(a, sn) == null) {
                        send(obj("cmd", "screen_say", "resultCode", 404));
                        break;
                    }
                    int screen = ((Number) msg.get("screen")).intValue();
                    ChatMessage m = say(a.email, sn, screen, screenSayContent(msg));
                    send(obj("cmd", "screen_say", "resultCode", 0, "role", m.role, "ctime", m.ctime, "content", echoContent(m)));
                    break;
                }
                case "screen_read_msg":
                    if (cloud.device(a, sn) != null) markRead(sn, (List<?>) msg.get("msg_id"));
                    break;
                case "screen_ready": {
                    if (cloud.device(a, sn) == null) break;
                    List<ChatMessage> waiting = new ArrayList<>();
                    synchronized (ChatServer.this) {
                        for (ChatMessage m : messages) {
                            if (m.sn.equals(sn) && !m.delivered) {
                                m.delivered = true;
                                waiting.add(m);
                            }
                        }
                    }
                    for (ChatMessage m : waiting) send(m.pushJson());
                    break;
                }
                case "join_group": {
                    long q = ((Number) msg.get("question_id")).longValue();
                    synchronized (groups) {
                        groups.add(q);
                    }
                    send(obj("cmd", "join_group", "resultCode", 0, "question_id", q));
                    break;
                }
                case "say": {
                    long q = ((Number) msg.get("question_id")).longValue();
                    Map<String, Object> said = new java.util.LinkedHashMap<>(msg);
                    long chatId;
                    synchronized (ChatServer.this) {
                        List<Map<String, Object>> chat = questions.computeIfAbsent(q, k -> new ArrayList<>());
                        chatId = chat.size() + 1;
                        said.remove("cmd");
                        said.put("chat_id", chatId);
                        said.put("from", a.email);
                        said.put("is_read", 0);
                        chat.add(said);
                    }
                    send(obj("cmd", "say", "resultCode", 0, "question_id", q, "chat_id", chatId, "ctime", msg.get("ctime")));
                    Map<String, Object> push = new java.util.LinkedHashMap<>(said);
                    push.remove("is_read");
                    push.put("cmd", "message");
                    for (Connection c : connections) {
                        boolean member;
                        synchronized (c.groups) {
                            member = c.groups.contains(q);
                        }
                        if (c != this && member) c.send(push);
                    }
                    break;
                }
                case "read_msg": {
                    long q = ((Number) msg.get("question_id")).longValue();
                    List<?> ids = (List<?>) msg.get("chat_id");
                    synchronized (ChatServer.this) {
                        for (Map<String, Object> said : questions.getOrDefault(q, new ArrayList<>())) {
                            if (ids.contains(String.valueOf(said.get("chat_id")))) said.put("is_read", 1);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        void send(Map<String, Object> msg) {
            try {
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();
                    out.write((Json.write(msg) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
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

    /** The content of a screen_say: its text ("txt") or its survey answer. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> screenSayContent(Map<String, Object> msg) {
        Object content = msg.get("content");
        return content instanceof Map ? (Map<String, Object>) content : obj("txt", String.valueOf(content));
    }
}
