// Bring-up placeholder: SettingDeviceVolume comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class SettingDeviceVolume extends androidx.appcompat.app.AppCompatActivity {
}
