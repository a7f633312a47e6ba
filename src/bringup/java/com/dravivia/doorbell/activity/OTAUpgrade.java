// Bring-up placeholder: OTAUpgrade comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class OTAUpgrade extends androidx.appcompat.app.AppCompatActivity {
}
