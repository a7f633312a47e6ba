// Bring-up placeholder: HistoricalVideosForPlayOnlineJs2 comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class HistoricalVideosForPlayOnlineJs2 extends androidx.appcompat.app.AppCompatActivity {
}
