// Bring-up placeholder: DeviceProperties comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class DeviceProperties extends androidx.appcompat.app.AppCompatActivity {
}
