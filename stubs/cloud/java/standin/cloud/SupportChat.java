// Stand-in cloud (test side, never in the app): the support chat of an app before login, kept by
// the app's id (its AppID header), and the feedback the accounts sent. Plain HTTP only, as the
// app uses it: no socket pushes these messages.
package standin.cloud;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.Json.obj;

/** The messages of the pre-login support chats, oldest first, and the feedback received. */
class SupportChat {

    /** Feedback from one account within this many milliseconds of its last is refused. */
    static final long FEEDBACK_INTERVAL_MILLIS = 60_000;
    static final int FEEDBACK_TOO_OFTEN = 10030;

    static final class Message {
        final long id;
        final String appId;
        /** 0 the app's user, 1 support. */
        final int role;
        final String ctime;
        final String text;
        boolean read;

        Message(long id, String appId, int role, String text) {
            this.id = id;
            this.appId = appId;
            this.role = role;
            this.text = text;
            this.ctime = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }

        Map<String, Object> json() {
            return obj("msg_id", id, "app_id", appId, "ctime", ctime, "role", role, "is_read", read ? 1 : 0,
                    "content", obj("txt", text));
        }
    }

    private final List<Message> messages = new ArrayList<>();
    private long nextId = 1;
    /** Each account's feedback, oldest first, by email; and when it last sent one. */
    private final Map<String, List<String>> feedback = new HashMap<>();
    private final Map<String, Long> lastFeedback = new HashMap<>();

    synchronized Message say(String appId, int role, String text) {
        Message m = new Message(nextId++, appId, role, text);
        // the user's own messages count as read
        m.read = role == 0;
        messages.add(m);
        return m;
    }

    /** The app's messages after afterId, oldest first. */
    synchronized List<Object> history(String appId, long afterId) {
        List<Object> out = new ArrayList<>();
        for (Message m : messages) if (m.appId.equals(appId) && m.id > afterId) out.add(m.json());
        return out;
    }

    /** Marks the app's support messages among the ids read. */
    synchronized void markRead(String appId, List<?> ids) {
        for (Message m : messages) {
            if (m.appId.equals(appId) && ids.contains(m.id)) m.read = true;
        }
    }

    synchronized int unread(String appId) {
        int n = 0;
        for (Message m : messages) if (m.appId.equals(appId) && m.role == 1 && !m.read) n++;
        return n;
    }

    /** "role:text" of the app's messages, oldest first. */
    synchronized List<String> texts(String appId) {
        List<String> out = new ArrayList<>();
        for (Message m : messages) if (m.appId.equals(appId)) out.add(m.role + ":" + m.text);
        return out;
    }

    /** Keeps the account's feedback: 0, or FEEDBACK_TOO_OFTEN within the interval of its last. */
    synchronized int feedback(String email, String text) {
        long now = System.currentTimeMillis();
        Long last = lastFeedback.get(email);
        if (last != null && now - last < FEEDBACK_INTERVAL_MILLIS) return FEEDBACK_TOO_OFTEN;
        lastFeedback.put(email, now);
        feedback.computeIfAbsent(email, k -> new ArrayList<>()).add(text);
        return 0;
    }

    synchronized List<String> feedbackOf(String email) {
        return new ArrayList<>(feedback.getOrDefault(email, new ArrayList<>()));
    }
}
