/*
 * Shows a web page whose address arrives in the "jump_url" intent extra, in a WebView that keeps
 * all navigation inside this screen, with the address itself as the title. Font scale is pinned to
 * 1.0 on both platform paths: above N through a new configuration context in attachBaseContext, on
 * N and older by rewriting the resources' configuration in getResources. onCreate configures the
 * WebView, builds request headers describing the app and device, then loads the page. The back key
 * steps back through WebView history before the activity closes.
 */
package com.dravivia.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.widget.DeviceInfo

class CustomerServiceADDetailActivity : Activity() {
    private var jumpUrl = ""

    /**
     * Above N the base context is swapped for one built from the configuration with fontScale set
     * to 1.0, so the system font-size setting does not resize this screen's text.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1.0f
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * On N and older the same pin is applied here instead; it runs on every resource lookup, so it
     * is reapplied even if the configuration has changed since.
     */
    override fun getResources(): Resources? {
        val res = super.getResources()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val configuration = res.configuration
            configuration.fontScale = 1.0f //1.0为默认字体大小,1.1为大一号,0.9为小一号
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        return res
    }

    override fun onBackPressed() {
        // Pages visited inside the WebView are walked back first; the activity closes only when
        // there is no history left.
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(2131492910)
        jumpUrl = intent.getStringExtra("jump_url").toString()
        findViewById<TextView>(R.id.activity_title).setSingleLine(true)
        // The raw address doubles as the single-line title.
        findViewById<TextView>(R.id.activity_title).text = jumpUrl

        val webSettings = findViewById<WebView>(R.id.web_view).settings
        //允许使用js
        webSettings.javaScriptEnabled = true
        //重点，安卓5.0以上加载混合模式的Url
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true  //支持自动加载图片

        webSettings.defaultTextEncodingName = "utf-8" // 设置编码格式
        webSettings.builtInZoomControls = true //显示放大缩小
        // Set before loadUrl so that link clicks on the first page already stay in this view.
        findViewById<WebView>(R.id.web_view).webViewClient = InAppWebViewClient()

        //加载需要显示的网页
        val header: MutableMap<String, String> = HashMap()
        // These headers go only with this first request; pages reached by links are loaded by
        // InAppWebViewClient without them.
        header["AppName"] = DoorbellApplication.APP_NAME
        header["AppLang"] = FileUtils.getLanguage()
        header["AppVersion"] = DoorbellApplication.mCurrentAPKVersionName
        header["OS"] = "2"
        // Five parts joined with underscores: manufacturer, model, Android version, SDK version
        // and the app's suffix, e.g. "Maker_Model_10_29_x".
        header["SystemVersion"] = "" + DeviceInfo.getManufacturer() + "_" + DeviceInfo.getDeviceModel() + "_" + DeviceInfo.getAndroidVersion() + "_" + DeviceInfo.getSdkVersion() + "_" + DoorbellApplication.systemVersionSuffix
        findViewById<WebView>(R.id.web_view).loadUrl(jumpUrl, header)
        // The title-bar button closes at once, unlike the back key, which walks the history first.
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { v: View? -> onBackClick(v) }
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    class InAppWebViewClient : WebViewClient() {
        /**
         * Each navigation is loaded into the same view and true is returned, so the URL is never
         * handed to another app; a null view or URL is just dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null) {
                if (url != null) {
                    view.loadUrl(url)
                }
            }
            return true
        }
    }
}
