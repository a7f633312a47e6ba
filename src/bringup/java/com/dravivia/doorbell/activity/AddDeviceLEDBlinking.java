// Bring-up placeholder: AddDeviceLEDBlinking comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class AddDeviceLEDBlinking extends androidx.appcompat.app.AppCompatActivity {
}
