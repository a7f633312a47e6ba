// Bring-up placeholder: LiveViewForAMBADevice comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class LiveViewForAMBADevice extends androidx.appcompat.app.AppCompatActivity {
}
