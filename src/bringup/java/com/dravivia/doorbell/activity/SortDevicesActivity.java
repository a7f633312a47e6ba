// Bring-up placeholder: SortDevicesActivity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class SortDevicesActivity extends androidx.appcompat.app.AppCompatActivity {
}
