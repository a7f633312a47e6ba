/*
 * Mutable row model for one product, holding display text, optional billing SkuDetails or
 * ProductDetails, ordering values and day counters. Identity rests on subscriptionId alone, so
 * lists and hash sets treat rows that share an id as the same item.
 */
package com.dravivia.doorbell.pay

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.ProductDetails

class SkuDetailItem {
    var description: String = ""

    var skuDetails: SkuDetails? = null

    var purchaseInfo: ProductDetails? = null

    var price: String = ""

    var title: String = ""

    var subscriptionId: String = ""

    var maxCount: Int = 1

    var selected = false

    var displayType = 1

    var rank = 0
    var sortOrder = 0
    var position = 0

    var cycleDays = 0
    var serviceDays = 0
    var leftDays = 0
    var freeDays = 0

    var orderId = ""

    var quantity = 0
    
    /**
     * Two items are equal when they are of exactly the same class and have the same
     * subscriptionId; all other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val that = other as SkuDetailItem
        if (subscriptionId != that.subscriptionId) return false
        return true
    }

    /**
     * Hashes subscriptionId only, which keeps hashing consistent with equals.
     */
    override fun hashCode(): Int {
        return subscriptionId.hashCode()
    }
}

/** The same product row under the names other callers use. */
typealias EkenSkuDetail = SkuDetailItem
typealias SkuInfo = SkuDetailItem
