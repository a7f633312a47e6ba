// Bring-up placeholder: PurchaseOnlineActivity comes into the build with its own issue.
package com.dravivia.doorbell.pay;

public class PurchaseOnlineActivity extends androidx.appcompat.app.AppCompatActivity {
}
