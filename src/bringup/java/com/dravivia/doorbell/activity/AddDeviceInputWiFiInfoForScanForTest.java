// Bring-up placeholder: AddDeviceInputWiFiInfoForScanForTest comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceInputWiFiInfoForScanForTest extends androidx.appcompat.app.AppCompatActivity {
}
