// Bring-up placeholder: LiveViewForPanTiltDevice comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class LiveViewForPanTiltDevice extends androidx.appcompat.app.AppCompatActivity {
}
