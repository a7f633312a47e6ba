// Bring-up placeholder: AddDeviceConnectWiFi comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceConnectWiFi extends androidx.appcompat.app.AppCompatActivity {
}
