package com.dravivia.doorbell.pay.inapp

/**
 * Purchase history row. Once history loads, these replace the SKU rows.
 */
class PurchaseItem : BillingItem() {
    var orderNumber = ""
    var quantity = 0
    var status = 0
    var signature = ""
    var purchaseToken = ""
    var productId = ""
}

/** The same queue row under the name other callers use. */
typealias SkuToBeUsed = PurchaseItem
