/*
 * Pay-result callback whose handler ignores every code and object it receives.
 */
package com.dravivia.doorbell.pay

import com.dravivia.doorbell.pay.billing.PurchaseManager
import java.util.Objects

class NoOpPurchaseListener : PurchaseManager.PayResultCallback {
    override fun onPayResult(i: Int, obj: Objects?) {
    }
}
