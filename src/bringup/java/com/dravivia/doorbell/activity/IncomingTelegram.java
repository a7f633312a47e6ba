// Bring-up placeholder: IncomingTelegram comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class IncomingTelegram extends androidx.appcompat.app.AppCompatActivity {
}
