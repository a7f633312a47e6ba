// Bring-up placeholder: AddDeviceOpenNewWiFi comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceOpenNewWiFi extends androidx.appcompat.app.AppCompatActivity {
}
