// Bring-up placeholder: AddDeviceListBak comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceListBak extends androidx.appcompat.app.AppCompatActivity {
}
