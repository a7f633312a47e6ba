// Bring-up placeholder: UpgradeSDCardToCloudStorage comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class UpgradeSDCardToCloudStorage extends androidx.appcompat.app.AppCompatActivity {
}
