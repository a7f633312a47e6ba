// Bring-up placeholder: FeedbackOnline comes into the build with its own issue.
package com.dravivia.onlinehelp.views;

public class FeedbackOnline extends androidx.appcompat.app.AppCompatActivity {
}
