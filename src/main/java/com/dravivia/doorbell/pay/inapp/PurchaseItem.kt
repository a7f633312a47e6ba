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

    /** Same as orderNumber: a queued plan's text (the server's info). */
    var info: String
        get() = orderNumber
        set(value) {
            orderNumber = value
        }

    /** Same as quantity: the days of recordings a queued plan keeps. */
    var cycleDays: Int
        get() = quantity
        set(value) {
            quantity = value
        }

    /** Same as status: the days a queued plan runs. */
    var serviceDays: Int
        get() = status
        set(value) {
            status = value
        }

    /** Same as productId: when a queued plan starts. */
    var startTime: String
        get() = productId
        set(value) {
            productId = value
        }

    /** Same as signature: when a queued plan ends. */
    var endTime: String
        get() = signature
        set(value) {
            signature = value
        }

    /** Same as purchaseToken: the store product of a queued plan. */
    var osPayId: String
        get() = purchaseToken
        set(value) {
            purchaseToken = value
        }
}

/** The same queue row under the name other callers use. */
typealias SkuToBeUsed = PurchaseItem
