// Stand-in cloud (test side, never in the app): the P2P relay the server config names. Over one
// UDP port the app logs in and asks for a device ("connect" with the peer's serial); the device's
// clip then comes relayed, each packet as 'D', the serial (1 byte of length, then the serial) and
// the packet. Packets the app sends the same way go to the device.
package standin.cloud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

class P2PRelay {
    private final StandInCloud cloud;
    private DatagramSocket socket;

    P2PRelay(StandInCloud cloud) {
        this.cloud = cloud;
    }

    void start(InetAddress address) throws IOException {
        socket = new DatagramSocket(0, address);
        Thread t = new Thread(this::serve, "stand-in-p2p-relay");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        if (socket != null) socket.close();
    }

    private void serve() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(p.getData(), p.getLength());
            if (data.length >= 2 && data[0] == 'D' && 2 + data[1] <= data.length) {
                String sn = new String(data, 2, data[1], StandardCharsets.UTF_8);
                DeviceStream stream = cloud.streamOf(sn);
                if (stream != null) stream.received(Arrays.copyOfRange(data, 2 + data[1], data.length));
            } else if (data.length > 0 && data[0] == '{') {
                Map<String, Object> msg = Json.readObject(new String(data, StandardCharsets.UTF_8));
                if ("login".equals(msg.get("cmd"))) StandInCloud.log("p2p relay: " + p.getSocketAddress() + " logged in");
                if ("connect".equals(msg.get("cmd"))) connect(String.valueOf(msg.get("peer")), p.getSocketAddress());
            }
        }
    }

    private void connect(String sn, SocketAddress app) {
        DeviceStream stream = cloud.wake(sn);
        send(app, Json.write(Json.obj("cmd", "connect", "peer", sn, "err_no", stream == null ? -1 : 0)).getBytes(StandardCharsets.UTF_8));
        if (stream == null) {
            cloud.pushWakeupTimeout(sn);
            return;
        }
        // The device wakes up for the app, which then knows the key its packets are under.
        cloud.pushWakeup(stream);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        StandInCloud.log("p2p relay: " + sn + " relayed to " + app);
        byte[] id = sn.getBytes(StandardCharsets.UTF_8);
        for (java.util.List<byte[]> packets : Arrays.asList(stream.videoPackets(), stream.audioPackets())) {
            for (byte[] pkt : packets) {
                byte[] out = new byte[2 + id.length + pkt.length];
                out[0] = 'D';
                out[1] = (byte) id.length;
                System.arraycopy(id, 0, out, 2, id.length);
                System.arraycopy(pkt, 0, out, 2 + id.length, pkt.length);
                send(app, out);
            }
        }
    }

    private void send(SocketAddress to, byte[] data) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
            Thread.sleep(2);
        } catch (IOException | InterruptedException ignored) {
        }
    }
}
