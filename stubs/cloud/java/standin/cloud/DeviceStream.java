// Stand-in cloud (test side, never in the app): a woken stand-in device's media session. It opens
// its video, audio and speak ports on this machine; the first "sync" on the video (audio) port
// gets the clip's video (audio) as media datagrams; the speak port answers the app's
// "rdsession-heartbeat" with its counters and keeps the talk-back and pan-tilt packets it gets;
// a pan-tilt reset it reports when done.
// The same clip goes through the P2P relay when the app asks for the device there.
package standin.cloud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class DeviceStream {
    static final int PAN_TILT = 115;

    public final DeviceStandIn device;
    public final String pk = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final DatagramSocket video, audio, speak;
    /** The talk-back packets and the pan-tilt packets the device got, whole. */
    public final List<byte[]> talk = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> panTilt = Collections.synchronizedList(new ArrayList<>());
    private int heartbeats;
    /** What the device reports to its apps over the cloud; the cloud that woke it sets it. */
    Consumer<Map<String, Object>> report = message -> { };

    DeviceStream(DeviceStandIn device) throws IOException {
        this.device = device;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        video = new DatagramSocket(0, loopback);
        audio = new DatagramSocket(0, loopback);
        speak = new DatagramSocket(0, loopback);
        serve(video, "video", from -> send(video, from, videoPackets()));
        serve(audio, "audio", from -> send(audio, from, audioPackets()));
        serve(speak, "speak", null);
    }

    /** The wakeup reply: where the app finds the media and the key it is under. */
    Map<String, Object> wakeupReply(String cmd) {
        return Json.obj("cmd", cmd, "peer", device.sn, "err_no", 0, "ip", "127.0.0.1", "area", "local",
                "video_port", videoPort(), "audio_port", audioPort(), "speak_port", speakPort(), "pk", pk);
    }

    public int videoPort() {
        return video.getLocalPort();
    }

    public int audioPort() {
        return audio.getLocalPort();
    }

    public int speakPort() {
        return speak.getLocalPort();
    }

    /** The clip's pictures: JPEG for a device that streams pictures, else H.264. */
    public List<byte[]> videoPackets() {
        MediaClip clip = new MediaClip(pk);
        List<byte[]> out = new ArrayList<>();
        if (device.jpegStream) {
            List<byte[]> frames = MediaClip.jpegFrames();
            for (int i = 0; i < frames.size(); i++) out.addAll(clip.picture(frames.get(i), i * 6000L));
        } else {
            List<List<byte[]>> frames = MediaClip.h264Frames();
            for (int i = 0; i < frames.size(); i++) out.addAll(clip.accessUnit(frames.get(i), i * 6000L));
        }
        return out;
    }

    public List<byte[]> audioPackets() {
        MediaClip clip = new MediaClip(pk);
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) out.add(clip.packet(MediaClip.G711, true, i * 160L, MediaClip.tone(i)));
        return out;
    }

    /** Keeps a packet the app sent the device. */
    void received(byte[] pkt) {
        if (pkt.length < 12 || (pkt[0] & 0xC0) != 0x80) return;
        List<byte[]> kept = (pkt[1] & 0x7F) == PAN_TILT ? panTilt : talk;
        if (kept.isEmpty()) StandInCloud.log("device " + device.sn + ": " + (kept == talk ? "talk-back" : "pan-tilt") + " packets arrive");
        kept.add(pkt);
        // Key 5 turns the camera back to its middle; it reports when it is there (motor_set 105).
        if (kept == panTilt && pkt.length >= 16 && pkt[15] == 5) {
            report.accept(Json.obj("cmd", "led-info", "udid", device.sn, "content", Json.obj("motor_set", 105)));
        }
    }

    private void serve(DatagramSocket socket, String name, Consumer<SocketAddress> onFirstSync) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65536];
            boolean synced = false;
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    return;
                }
                byte[] data = java.util.Arrays.copyOf(p.getData(), p.getLength());
                if (data.length > 0 && data[0] == '{') {
                    Map<String, Object> msg = Json.readObject(new String(data, StandardCharsets.UTF_8));
                    Object cmd = msg.get("cmd");
                    if ("sync".equals(cmd) && onFirstSync != null && !synced) {
                        synced = true;
                        StandInCloud.log("device " + device.sn + ": " + name + " stream to " + p.getSocketAddress());
                        onFirstSync.accept(p.getSocketAddress());
                    } else if ("rdsession-heartbeat".equals(cmd)) {
                        heartbeats++;
                        byte[] status = Json.write(Json.obj("video_packets", videoPackets().size(), "video_data_speed", 64,
                                "video_data", heartbeats, "audio_packets", 5, "audio_data_speed", 8, "audio_data", heartbeats))
                                .getBytes(StandardCharsets.UTF_8);
                        send(socket, p.getSocketAddress(), Collections.singletonList(status));
                    }
                } else {
                    received(data);
                }
            }
        }, "stand-in-device-" + name);
        t.setDaemon(true);
        t.start();
    }

    private static void send(DatagramSocket socket, SocketAddress to, List<byte[]> packets) {
        for (byte[] pkt : packets) {
            try {
                socket.send(new DatagramPacket(pkt, pkt.length, to));
                Thread.sleep(2);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    void close() {
        video.close();
        audio.close();
        speak.close();
    }
}
