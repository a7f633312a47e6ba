// Bring-up placeholder: PreviewImage comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class PreviewImage extends androidx.appcompat.app.AppCompatActivity {
}
