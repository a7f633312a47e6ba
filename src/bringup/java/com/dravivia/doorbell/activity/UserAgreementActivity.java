// Bring-up placeholder: UserAgreementActivity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class UserAgreementActivity extends androidx.appcompat.app.AppCompatActivity {
}
