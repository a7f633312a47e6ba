// Bring-up placeholder: AddDeviceOpenWiFi comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceOpenWiFi extends androidx.appcompat.app.AppCompatActivity {
}
