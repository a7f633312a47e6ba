// Bring-up placeholder: LiveViewForArgus2Channel comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class LiveViewForArgus2Channel extends androidx.appcompat.app.AppCompatActivity {
}
