// Bring-up placeholder: MyDevicesActivity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class MyDevicesActivity extends androidx.appcompat.app.AppCompatActivity {
}
