/*
 * Checks devices against billing orders through a PurchaseManager, then either shows a dialog
 * about unreported orders or falls back to reconnecting billing. Each report method creates a new
 * PurchaseManager. retryBilling and showRetryDialog use whichever instance the latest report call
 * created, so one of the report methods must run before them.
 */
package com.dravivia.doorbell.sth.presenter

import android.app.Activity
import android.os.Handler

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.pay.billing.PurchaseManager
import com.dravivia.doorbell.widget.DeviceInfo

class ReportRetryPresenter {
    lateinit var mBillingInAPPPresenter: PurchaseManager
    fun reportDevices(activity: Activity, devices: List<Device>) {
        // A new manager is created on every call, so any state the previous manager held is
        // dropped.
        mBillingInAPPPresenter = PurchaseManager()
        if (devices.size > 0) {
            val list = mBillingInAPPPresenter.getLastPressOrders(activity, devices)
            if (list != null && list.size > 0) {
                mBillingInAPPPresenter.reconcileUnconfirmedOrders(activity, list)
                // The dialog is posted five seconds later on the calling thread's Looper. It reads
                // logMessage when it runs, not now. The no-argument Handler needs a Looper on the
                // calling thread.
                Handler().postDelayed({ showReportDialog(this, activity) }, 5000)
            } else {
                // A null or empty order list falls back to reconnecting billing.
                retryBilling(activity)
            }
        } else {
            retryBilling(activity)
        }
    }

    fun reportMissingDevices(activity: Activity, devices: List<Device>) {
        mBillingInAPPPresenter = PurchaseManager()
        if (devices.size > 0) {
            val list = mBillingInAPPPresenter.getLastStartOrders(activity, devices)
            if (list != null && list.size > 0) {
                mBillingInAPPPresenter.checkUnconfirmedOrders(activity, list)
                // The message counts all matched orders but names only the first one's deviceSN.
                DeviceInfo.showDialog(
                        activity, "有" + list.size + "个设备没有上报，设备id:" + list[0].deviceSN, "重新上报"
                )
            } else {
                retryBilling(activity)
            }
        } else {
            retryBilling(activity)
        }
    }

    private fun showReportDialog(presenter: ReportRetryPresenter, activity: Activity) {
        DeviceInfo.showDialog(activity, presenter.mBillingInAPPPresenter.logMessage, "重新上报")
    }

    fun retryBilling(activity: Activity) {
        // The reconnect happens only while the app-wide billing flag is on; otherwise the call
        // does nothing.
        if (DoorbellApplication.isBillingEnabled) {
            mBillingInAPPPresenter.reconnectBillingClient(activity)
        }
    }

    fun showRetryDialog(activity: Activity) {
        DeviceInfo.showDialog(activity, mBillingInAPPPresenter.logMessage, "重新上报")
    }
}
