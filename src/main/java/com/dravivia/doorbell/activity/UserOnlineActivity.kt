/*
 * Shows a server chat page in a WebView for the device passed in. onCreate sets the title, builds
 * the address from the saved session id and the device serial, loads it and zooms in. The left
 * button finishes the screen. attachBaseContext and getResources together pin the font scale to
 * 1.0 on every Android version.
 */
package com.dravivia.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.util.ServerConfig

class UserOnlineActivity : Activity() {
    /**
     * Read from EXTRA_ENTER_LEAVE_MESSAGE in onCreate, defaulting to 0 when the extra is absent.
     */
    private var mode: Int = 0

    /**
     * Above Android 7.0 the pinned scale goes into a configuration context; getResources covers
     * 7.0 and below.
     */
    protected override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1.0f
            val newConfiguration: Configuration = configuration
            val newContext: Context = newBase.createConfigurationContext(newConfiguration)
            super.attachBaseContext(newContext)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun getResources(): Resources? {
        val resources: Resources = super.getResources()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val configuration = resources.configuration
            configuration.fontScale = 1.0f
            // 禁用正式的字体大小
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        setContentView(R.layout.activity_useronline)
        // The !! makes the screen fail at once if DEVICE_EXTRA is missing.
        val device = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        mode = intent.getIntExtra(
            DoorbellApplication.EXTRA_ENTER_LEAVE_MESSAGE,
            0
        )

        (findCachedView(R.id.activity_title) as TextView).text =
            resources!!.getString(R.string.access_human)
        // The session id defaults to empty when none is saved. The address is webImIndexUrl
        // followed by the session id, a slash and the device serial.
        val sessionId = PrefsUtils.getString(this, "session_id", "")
        val deviceSn = device.getDeviceSn()
        val url: String =
            ServerConfig.webImIndexUrl + sessionId + "/" + deviceSn
        (findCachedView(R.id.web_view) as WebView).loadUrl(url)
        (findCachedView(R.id.web_view) as WebView).zoomBy(5F)

        (findCachedView(R.id.btn_left) as ImageButton).setOnClickListener { finishOnClick(this) }
    }

    private fun finishOnClick(activity: UserOnlineActivity) {
        activity.finish()
    }

    /**
     * Memoizes view lookups by id; missing views are not cached, so they are looked up again.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            view?.let { viewCache.put(id, it) }
        }
        return view
    }
}
