// Bring-up placeholder: SettingFillLight comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class SettingFillLight extends androidx.appcompat.app.AppCompatActivity {
}
