// Bring-up placeholder: LiveView comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class LiveView extends androidx.appcompat.app.AppCompatActivity {
}
