/*
 * Shows the web page named by the URL_EXTRA intent extra in a WebView with JavaScript and DOM
 * storage enabled, and uses the same text as the screen title. The system font scale is pinned to
 * 1, through attachBaseContext on newer Android releases and through getResources on older ones,
 * so text keeps its laid-out size. Back, from either the key or the toolbar button, first walks
 * the WebView history and finishes the activity only when no page is left. Link navigation stays
 * in this WebView through UrlLoadingClient.
 */
package com.dravivia.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.ActivityStack

class CustomerOnlineActivity : Activity() {
    private val context: Context = this
    /**
     * Above API 24 the base context is swapped for one built from a copied configuration with font
     * scale 1, so every later resource lookup uses it.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val config = newBase.getResources().getConfiguration()
            config.fontScale = 1f
            super.attachBaseContext(newBase.createConfigurationContext(config))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun getResources(): Resources? {
        val res = super.getResources()
        // From API 24 down, the live Resources object is patched each time it is fetched, which
        // covers older releases where the attachBaseContext path is skipped.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val config = res.getConfiguration()
            config.fontScale = 1f
            res.updateConfiguration(config, res.getDisplayMetrics())
        }
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        setContentView(R.layout.activity_customer_online)
        ActivityStack.getInstance().addActivity(this)
        val v: WebView? = findViewById<WebView?>(R.id.web_view)
        val webSettings = v!!.getSettings()
        webSettings.setJavaScriptEnabled(true)
        webSettings.setUseWideViewPort(true) //将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setLoadsImagesAutomatically(true) //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8")
        webSettings.setDomStorageEnabled(true)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT) // 默认缓存模式

        v.setWebViewClient(UrlLoadingClient())
        val showTitle: String? = getIntent().getStringExtra(DoorbellApplication.URL_EXTRA)
        findViewById<TextView>(R.id.activity_title).setText(showTitle)
        // The URL extra is required; if it is missing, !! throws at this point.
        v.loadUrl(showTitle!!)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (v.canGoBack()) {
                    v.goBack()
                } else {
                    finish()
                }
            }
        })
    }


    /**
     * Mirrors the toolbar back button. Returning true in both branches consumes the back key, so
     * the default back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<WebView>(R.id.web_view).canGoBack()) {
                findViewById<WebView>(R.id.web_view).goBack()
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Loads every requested link into the same WebView and returns true to claim it, so links open
     * in this WebView rather than being handed to another app.
     */
    class UrlLoadingClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null && url != null) {
                view.loadUrl(url)
            }
            return true
        }
    }
}
