// Bring-up placeholder: ChangeDeviceNetwork comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class ChangeDeviceNetwork extends androidx.appcompat.app.AppCompatActivity {
}
