// Bring-up placeholder: CustomerServiceForSignInLogin comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class CustomerServiceForSignInLogin extends androidx.appcompat.app.AppCompatActivity {
}
