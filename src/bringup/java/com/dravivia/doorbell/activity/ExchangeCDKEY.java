// Bring-up placeholder: ExchangeCDKEY comes into the build with its own issue.
package com.dravivia.doorbell.activity;

public class ExchangeCDKEY extends androidx.appcompat.app.AppCompatActivity {
}
