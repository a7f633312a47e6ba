// Bring-up placeholder: AddDevicesByAr comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDevicesByAr extends androidx.appcompat.app.AppCompatActivity {
}
