// Bring-up placeholder: AddDeviceList comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceList extends androidx.appcompat.app.AppCompatActivity {
}
