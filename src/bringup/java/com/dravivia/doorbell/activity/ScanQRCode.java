// Bring-up placeholder: ScanQRCode comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class ScanQRCode extends androidx.appcompat.app.AppCompatActivity {
    public static final String photoRequestExtra = "photo_request_extra";
}
