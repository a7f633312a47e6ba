// Bring-up placeholder: PurchaseServiceFragment comes into the build with its own issue.
package com.dravivia.doorbell.pay;

public class PurchaseServiceFragment extends androidx.fragment.app.Fragment {
}
