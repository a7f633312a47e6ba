/*
 * Offers to move a device from SD-card recording to a cloud storage plan. onCreate must run first,
 * because it reads the required device extra and builds the presenter that upgrade taps are handed
 * to. onDestroy then unregisters that presenter's state receiver.
 */
package com.dravivia.doorbell.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.sth.presenter.UpgradeSDCardToCloudStoragePresenter
import com.dravivia.doorbell.util.BaseActivity

class UpgradeSDCardToCloudStorage : BaseActivity() {
    lateinit var device: Device
    lateinit var presenter: UpgradeSDCardToCloudStoragePresenter

    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * The upgrade starts only when the device reports online and the tips checkbox is ticked.
     * Otherwise a toast says which condition failed and nothing is sent to the presenter.
     */
    private fun onUpgradeClick(v: View?) {
        if (device.isOnline()) {
            val isChecked = findViewById<CheckBox>(R.id.upgrade_ck_tips).isChecked
            if (isChecked) {
                val deviceId = device.sn
                presenter.startUpgrade(deviceId)
            } else Toast.makeText(this, getString(R.string.tips_on_checking), Toast.LENGTH_LONG)
                .show()
        } else Toast.makeText(this, R.string.doorbell_offline, Toast.LENGTH_LONG).show()
    }

    private fun onGiveUpClick(v: View?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.upgrade_sdcard_to_cloud_storage_page)
        // The !! makes the activity throw at creation if DEVICE_EXTRA is absent, so device and
        // presenter are always set before any click handler runs.
        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        presenter = UpgradeSDCardToCloudStoragePresenter(this, device)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.activity_title).text =
            getString(R.string.Upgrade_to_Cloud_Storge_Plan)
        findViewById<Button>(R.id.upgrade_now).setOnClickListener { onUpgradeClick(it) }
        findViewById<Button>(R.id.upgrade_give_up).setOnClickListener { onGiveUpClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unregisterStateReceiver()
    }
}
