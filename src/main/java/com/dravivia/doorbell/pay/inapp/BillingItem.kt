/*
 * A common base type, so plan rows and queued rows share one list.
 */
package com.dravivia.doorbell.pay.inapp

open class BillingItem
