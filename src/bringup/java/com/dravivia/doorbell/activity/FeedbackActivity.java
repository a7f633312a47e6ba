// Bring-up placeholder: FeedbackActivity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class FeedbackActivity extends androidx.appcompat.app.AppCompatActivity {
}
