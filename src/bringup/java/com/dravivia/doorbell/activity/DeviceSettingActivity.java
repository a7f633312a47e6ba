// Bring-up placeholder: DeviceSettingActivity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class DeviceSettingActivity extends androidx.appcompat.app.AppCompatActivity {
}
