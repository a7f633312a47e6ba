// Bring-up placeholder: CustomerOnlineActivity comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class CustomerOnlineActivity extends android.app.Activity {
}
