// Bring-up placeholder: SettingDeviceTimeZone comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class SettingDeviceTimeZone extends androidx.appcompat.app.AppCompatActivity {
}
