// Bring-up placeholder: UserOnelineH5Activity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class UserOnelineH5Activity extends androidx.appcompat.app.AppCompatActivity {
}
