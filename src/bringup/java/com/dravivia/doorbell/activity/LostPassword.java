// Bring-up placeholder: LostPassword comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class LostPassword extends androidx.appcompat.app.AppCompatActivity {
}
