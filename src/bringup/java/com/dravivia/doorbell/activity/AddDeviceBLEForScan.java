// Bring-up placeholder: AddDeviceBLEForScan comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceBLEForScan extends androidx.appcompat.app.AppCompatActivity {
}
