// Bring-up placeholder: CustomerServiceADDetailActivity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class CustomerServiceADDetailActivity extends android.app.Activity {
}
