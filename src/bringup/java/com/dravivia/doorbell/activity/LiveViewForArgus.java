// Bring-up placeholder: LiveViewForArgus comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class LiveViewForArgus extends androidx.appcompat.app.AppCompatActivity {
}
