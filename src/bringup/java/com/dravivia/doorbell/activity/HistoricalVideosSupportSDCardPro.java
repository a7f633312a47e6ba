// Bring-up placeholder: HistoricalVideosSupportSDCardPro comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class HistoricalVideosSupportSDCardPro extends androidx.appcompat.app.AppCompatActivity {
}
