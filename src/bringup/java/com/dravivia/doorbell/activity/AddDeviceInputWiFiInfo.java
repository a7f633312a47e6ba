// Bring-up placeholder: AddDeviceInputWiFiInfo comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceInputWiFiInfo extends androidx.appcompat.app.AppCompatActivity {
}
