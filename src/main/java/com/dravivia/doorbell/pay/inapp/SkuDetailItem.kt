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

    /** The store product the row sells. */
    var osPayId = ""

    /** Same as description: the server's text of the plan. */
    var info: String
        get() = description
        set(value) {
            description = value
        }

    /** Same as count: the days of recordings the plan keeps. */
    var cycleDays: Int
        get() = count
        set(value) {
            count = value
        }

    /** Same as duration: the days the plan runs. */
    var serviceDuration: Int
        get() = duration
        set(value) {
            duration = value
        }

    /** Same as multiplier: the plan's level. */
    var level: Int
        get() = multiplier
        set(value) {
            multiplier = value
        }
}

/** The same in-app row under the name its adapter uses. */
typealias SkuDetail = SkuDetailItem
