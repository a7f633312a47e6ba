// Stand-in for FastBle (com.clj.fastble, which no registry serves). A Bluetooth radio is a device,
// so this one is plain: it finds the peripherals the host has put in its reach, connects to them
// and hands each write to the peripheral, which answers or not. Peripherals send no notifications.
// Results come back on the main thread, as the library's do.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class BleManager {

    /** A device in the radio's reach. */
    public interface Peripheral {
        String name();

        String mac();

        /** Takes one write; false when the device does not answer it. */
        boolean write(byte[] data);
    }

    public interface ScanCallback {
        void onFound(String name, String mac);

        void onFinished();
    }

    public interface Callback {
        void onSuccess();

        void onFailure(String error);
    }

    /** How long a scan runs when nothing stops it. */
    static final long SCAN_MILLIS = 10_000;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Peripheral> inReach = new ArrayList<>();
    private final Set<String> connected = new HashSet<>();
    private ScanCallback scanning;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** The host: a device comes into reach. */
    public synchronized void inReach(Peripheral peripheral) {
        inReach.add(peripheral);
    }

    /** The host: every device goes out of reach and every connection drops. */
    public synchronized void clear() {
        inReach.clear();
        connected.clear();
        scanning = null;
    }

    /** Whether the phone's Bluetooth is on. */
    public boolean w() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Turns the phone's Bluetooth on. */
    public void f() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /** Reports the devices in reach a second in; ends after SCAN_MILLIS or at stopScan. */
    public synchronized void scan(ScanCallback callback) {
        scanning = callback;
        main.postDelayed(() -> {
            for (Peripheral p : peripherals()) {
                if (scanning != callback || !w()) return;
                callback.onFound(p.name(), p.mac());
            }
        }, 1000);
        main.postDelayed(() -> finishScan(callback), SCAN_MILLIS);
    }

    public synchronized void stopScan() {
        ScanCallback callback = scanning;
        if (callback != null) {
            main.post(() -> finishScan(callback));
        }
    }

    private void finishScan(ScanCallback callback) {
        synchronized (this) {
            if (scanning != callback) return;
            scanning = null;
        }
        callback.onFinished();
    }

    public void connect(String mac, Callback callback) {
        main.postDelayed(() -> {
            if (find(mac) == null) {
                callback.onFailure("device not found");
                return;
            }
            synchronized (this) {
                connected.add(mac);
            }
            callback.onSuccess();
        }, 500);
    }

    public void write(String mac, byte[] data, Callback callback) {
        main.postDelayed(() -> {
            Peripheral p = find(mac);
            if (p == null || !isConnected(mac)) {
                callback.onFailure("not connected");
            } else if (!p.write(data)) {
                callback.onFailure("no answer");
            } else {
                callback.onSuccess();
            }
        }, 20);
    }

    /** Listens to what a connected device sends; false when it is not connected. */
    public boolean notify(String mac, Consumer<byte[]> listener) {
        return isConnected(mac);
    }

    public synchronized void disconnectAll() {
        connected.clear();
    }

    private synchronized boolean isConnected(String mac) {
        return connected.contains(mac);
    }

    private synchronized List<Peripheral> peripherals() {
        return new ArrayList<>(inReach);
    }

    private synchronized Peripheral find(String mac) {
        for (Peripheral p : inReach) {
            if (p.mac().equals(mac)) return p;
        }
        return null;
    }
}
