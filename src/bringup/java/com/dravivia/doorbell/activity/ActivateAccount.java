// Bring-up placeholder: ActivateAccount comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class ActivateAccount extends androidx.appcompat.app.AppCompatActivity {
}
