/*
 * Shows either the user agreement or the privacy agreement in a WebView, chosen by an int intent
 * extra, and keeps text at a fixed font scale. The page request carries app details as extra HTTP
 * headers through the header map of WebView.loadUrl. Font scaling is pinned by two overrides:
 * attachBaseContext on API levels above 24, and getResources on 24 and below.
 */
package com.dravivia.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.ServerConfig

class UserAgreementActivity : Activity() {
    private var agreementType = 0

    private fun onBackClick(v: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_user_agreement)

        // A missing extra reads as 0, which means the user agreement, and any other value selects
        // the privacy agreement.
        agreementType = intent.getIntExtra(DoorbellApplication.EXTRA_AGREEMENT_TYPE, 0)

        // Keys in this map are sent as header names, so renaming one changes what the server
        // receives.
        val params: HashMap<String, String> = HashMap<String, String>()
        val AppName: String = this.getResources()!!.getString(R.string.app_name)
        params.put("AppName", AppName)
        val AppLang: String = FileUtils.getLanguage()
        params.put("AppLang", AppLang)
        val AppVersion: String = DoorbellApplication.mCurrentAPKVersionName
        params.put("AppVersion", AppVersion)
        val OS = "2"
        params.put("OS", OS)

        if (agreementType == 0) {
            findViewById<TextView>(R.id.activity_title).text =  getResources()?.getText(R.string.user_agreement)
            findViewById<WebView>(R.id.web_view).loadUrl(ServerConfig.installAgreementV2Url, params)
        } else {
            findViewById<TextView>(R.id.activity_title).text =  getResources()?.getText(R.string.Privacy_Agreement)
            findViewById<WebView>(R.id.web_view).loadUrl(ServerConfig.privacyAgreementUrl, params)
        }

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { onBackClick(it) }
    }

    //固定字体缩放为1.0，不跟随系统字体大小
    override fun attachBaseContext(newBase: Context) {
        // On API 24 itself this branch is skipped and getResources does the pinning instead. Above
        // 24, a context built from the changed configuration becomes the base context.
        if (Build.VERSION.SDK_INT > 24) {
            val configuration: Configuration = newBase.getResources().getConfiguration()
            configuration.fontScale = 1.0f
            val context: Context = newBase.createConfigurationContext(configuration)
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun getResources(): Resources? {
        val resources: Resources? = super.getResources()
        //兼容7.0及以下系统
        if (Build.VERSION.SDK_INT <= 24) {
            val configuration: Configuration? = resources?.getConfiguration()
            configuration?.fontScale = 1.0f
            resources?.updateConfiguration(configuration, resources?.getDisplayMetrics())
        }
        return resources
    }

}
