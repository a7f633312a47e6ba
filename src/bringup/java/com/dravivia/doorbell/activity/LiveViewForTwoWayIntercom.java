// Bring-up placeholder: LiveViewForTwoWayIntercom comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class LiveViewForTwoWayIntercom extends androidx.appcompat.app.AppCompatActivity {
}
