// Bring-up placeholder: CustomerServiceCenter comes into the build with its own issue.
package com.dravivia.onlinehelp.views;

public class CustomerServiceCenter extends androidx.appcompat.app.AppCompatActivity {
}
