package com.dravivia.doorbell.pay.inapp

import com.android.billingclient.api.SkuDetails

class SkuDetailItem : BillingItem() {
    /**
     * When null, tapping this row shows an error instead of starting billing.
     */
    var skuDetails: SkuDetails? = null
    var selected = false
    var count = 0
    var duration = 0
    var subtitle = ""
    var title = ""
    var price = ""
    var description = ""
    var multiplier = 1
}

/** The same in-app row under the name its adapter uses. */
typealias SkuDetail = SkuDetailItem
