// Stand-in cloud (test side, never in the app): a new doorbell in Bluetooth setup mode, in the
// reach of the phone's radio (the FastBle stand-in). It keeps the packets the app writes and, once
// the whole setup (six lines) has arrived, joins the Wi-Fi and the account as a device that read
// the QR code does.
package standin.cloud;

import com.clj.fastble.BleManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BluetoothDoorbell implements BleManager.Peripheral {
    private final StandInCloud cloud;
    public final DeviceStandIn device;
    private final String mac;
    /** False: the device takes no write (it never answers). */
    public boolean answers = true;
    /** Each write it was offered, in order, taken or not. */
    public final List<byte[]> packets = new ArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    BluetoothDoorbell(StandInCloud cloud, DeviceStandIn device, String mac) {
        this.cloud = cloud;
        this.device = device;
        this.mac = mac;
    }

    @Override
    public String name() {
        return "Doorbell-" + device.model;
    }

    @Override
    public String mac() {
        return mac;
    }

    @Override
    public boolean write(byte[] data) {
        packets.add(data);
        if (!answers) return false;
        received.write(data, 0, data.length);
        String text = new String(received.toByteArray(), StandardCharsets.UTF_8);
        if (text.chars().filter(c -> c == '\n').count() >= 6) {
            received.reset();
            cloud.join(text, device, true);
        }
        return true;
    }
}
