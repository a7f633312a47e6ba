// Bring-up placeholder: HistoricalVideosForPlayOnline comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class HistoricalVideosForPlayOnline extends androidx.appcompat.app.AppCompatActivity {
}
