// Bring-up placeholder: BluetoothToDoorbell comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class BluetoothToDoorbell extends androidx.appcompat.app.AppCompatActivity {
}
