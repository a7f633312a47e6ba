/*
 * Holds one purchase record: order ID, package name, sku, token, purchaseState and deviceSN.
 */
package com.dravivia.doorbell.model

class PurchaseInfo {
    lateinit var orderID: String
    lateinit var packageName: String
    lateinit var sku: String
    lateinit var purchaseToken: String
    var purchaseState: Int = 0
    lateinit var deviceSN: String
}
