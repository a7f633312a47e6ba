/*
 * A single shared instance for the process drives one UDP socket to a relay. loginP2P opens the
 * socket, starts a daemon thread that reads datagrams, and sends a login. connectToPeer names the
 * device that outgoing talk-back and pan-tilt data are wrapped for. The receiver thread passes
 * relayed media and the relay's connect replies to every registered listener and counts the bytes
 * for getSpeed. logoutP2P, which also runs at the start of each login, sends a logout, closes the
 * socket (which ends its receiver thread) and forgets the peer.
 */
package com.dravivia.doorbell.p2p;

import android.content.Context;

import com.dravivia.doorbell.util.Logger;
import com.dravivia.nat.Nat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's session with the P2P relay that the server config names: one UDP socket over which
 * the app logs in, asks for a device ("connect"), and gets that device's media packets relayed;
 * talk-back and pan-tilt packets go the other way. Control messages are JSON; a relayed packet is
 * 'D', the peer's serial (1 byte of length, then the serial) and the packet.
 */
public class P2PSession {

    /**
     * Called on the receiver thread for each relayed packet and each connect reply; connectToPeer
     * also calls p2pConnected on its caller's thread when the request cannot be sent.
     */
    public interface P2PClientCall {
        void p2pReceiveDataCall(String peer, byte[] pkt, int len) throws IOException, JSONException;

        void p2pConnected(String peer, boolean ok);
    }

    private static final String TAG = "P2PSession";
    private static final byte DATA = 'D';
    private static P2PSession instance;

    /**
     * Copy-on-write, so the receiver thread can loop over the listeners while other threads add or
     * remove them.
     */
    private final List<P2PClientCall> listeners = new CopyOnWriteArrayList<>();
    private DatagramSocket socket;
    private InetSocketAddress relay;
    private String account;
    /**
     * Written by connectToPeer and disconnectToPeer without the object's lock and read by sendData
     * on other threads, hence volatile.
     */
    private volatile String peer;
    /**
     * speedSince and bytesSince make up the current measuring window; handle grows the count, and
     * getSpeed reads and resets both, all under the object's lock.
     */
    private long speedSince = System.currentTimeMillis();
    private long bytesSince;
    private int speed;

    /**
     * Created on the first call, under the class lock, and shared after that.
     */
    public static synchronized P2PSession getInstance(Context context) {
        if (instance == null) {
            instance = new P2PSession();
        }
        return instance;
    }

    /** Logs in to the relay at host:port; the STUN server is not used by this relay. */
    public synchronized void loginP2P(String account, String host, int port, String stunHost, int stunPort) {
        // Closes any earlier socket first, so its receiver thread ends and only one thread reads
        // at a time.
        logoutP2P();
        this.account = account;
        try {
            relay = new InetSocketAddress(host, port);
            socket = new DatagramSocket();
        } catch (IOException | IllegalArgumentException e) {
            // After a failure, socket stays null from the logout above, so later sends return
            // false and connectToPeer reports failure.
            Logger.e(TAG, "no relay at " + host + ":" + port + ": " + e.getMessage());
            return;
        }
        // The thread gets this socket as a local value rather than through the field, so it keeps
        // watching its own socket after a later login replaces the field.
        DatagramSocket s = socket;
        Thread receiver = new Thread(() -> receive(s), "p2p-receiver");
        receiver.setDaemon(true);
        receiver.start();
        // The login goes out only after the receiver is running, so the relay's reply cannot
        // arrive with no one reading.
        control("login", null);
    }

    public synchronized void logoutP2P() {
        if (socket == null) return;
        // Sent while the socket can still send, before it is closed.
        control("logout", null);
        socket.close();
        socket = null;
        peer = null;
    }

    public void addListener(P2PClientCall listener) {
        // Skips a listener that is already registered, so it is not called twice for each packet.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(P2PClientCall listener) {
        listeners.remove(listener);
    }

    /** Asks the relay for the device; p2pConnected tells how it went. */
    public void connectToPeer(String sn) {
        // Set before the request, so talk-back sent right away is already addressed to this
        // device.
        peer = sn;
        if (!control("connect", sn)) {
            for (P2PClientCall l : listeners) l.p2pConnected(sn, false);
        }
    }

    public void disconnectToPeer(String sn) {
        control("disconnect", sn);
        // Leaves peer alone when a different device is the current one.
        if (sn != null && sn.equals(peer)) peer = null;
    }

    public int getNatType() {
        return Nat.getNatType();
    }

    /** Bytes received per second, over the last second or so. */
    public synchronized int getSpeed() {
        long now = System.currentTimeMillis();
        // The rate is recomputed only when a second or more has passed; for example, 250000 bytes
        // over 1250 ms gives 250000*1000/1250 = 200000. Until then, the last value is returned.
        if (now - speedSince >= 1000) {
            speed = (int) (bytesSince * 1000 / (now - speedSince));
            bytesSince = 0;
            speedSince = now;
        }
        return speed;
    }

    public void sendSpeakerData(byte[] pkt, int len) {
        sendData(pkt, len);
    }

    public void sendPANTILTData(byte[] pkt, int len) {
        sendData(pkt, len);
    }

    private void sendData(byte[] pkt, int len) {
        String sn = peer;
        if (sn == null) return;
        byte[] id = sn.getBytes(StandardCharsets.UTF_8);
        // For serial "AB12" and a 100-byte packet, the frame is 106 bytes: 'D', the length 4,
        // "AB12", and the payload from offset 6.
        byte[] out = new byte[2 + id.length + len];
        out[0] = DATA;
        out[1] = (byte) id.length;
        System.arraycopy(id, 0, out, 2, id.length);
        System.arraycopy(pkt, 0, out, 2 + id.length, len);
        send(out);
    }

    private boolean control(String cmd, String sn) {
        try {
            // Sends {"cmd":…, "account":…} plus "peer" when a serial is given; true only when the
            // datagram was handed to the socket.
            JSONObject json = new JSONObject().put("cmd", cmd).put("account", account);
            if (sn != null) json.put("peer", sn);
            return send(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return false;
        }
    }

    private boolean send(byte[] data) {
        DatagramSocket s = socket;
        if (s == null || relay == null) return false;
        try {
            s.send(new DatagramPacket(data, data.length, relay));
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "send failed: " + e.getMessage());
            return false;
        }
    }

    private void receive(DatagramSocket s) {
        // 65536 bytes holds any UDP datagram. The buffer is reused for each receive, which is safe
        // because handle copies the payload out before the next one.
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                handle(p.getData(), p.getLength());
            } catch (IOException | JSONException e) {
                // Closing the socket makes receive throw; this check keeps that expected exit out
                // of the log, and the loop condition then ends the thread.
                if (!s.isClosed()) Logger.e(TAG, "receive: " + e.getMessage());
            }
        }
    }

    private void handle(byte[] b, int len) throws IOException, JSONException {
        synchronized (this) {
            bytesSince += len;
        }
        // & 0xFF reads the length byte as 0–255, and the bound check drops a frame that is shorter
        // than its stated serial.
        if (len >= 2 && b[0] == DATA && 2 + (b[1] & 0xFF) <= len) {
            String sn = new String(b, 2, b[1] & 0xFF, StandardCharsets.UTF_8);
            // For the bytes 'D', 3, "XYZ", p1, p2 with len 7, the serial is "XYZ", the payload
            // starts at 5 and is 2 bytes long.
            int at = 2 + (b[1] & 0xFF);
            byte[] pkt = new byte[len - at];
            System.arraycopy(b, at, pkt, 0, pkt.length);
            for (P2PClientCall l : listeners) l.p2pReceiveDataCall(sn, pkt, pkt.length);
        } else if (len > 0 && b[0] == '{') {
            JSONObject json = new JSONObject(new String(b, 0, len, StandardCharsets.UTF_8));
            if ("connect".equals(json.optString("cmd"))) {
                String sn = json.optString("peer");
                // A missing err_no defaults to -1, so only an explicit 0 counts as connected.
                boolean ok = json.optInt("err_no", -1) == 0;
                for (P2PClientCall l : listeners) l.p2pConnected(sn, ok);
            }
        }
    }
}
