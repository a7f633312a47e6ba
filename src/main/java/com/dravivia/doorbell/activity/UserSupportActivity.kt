/*
 * Shows the product support page in a WebView with back and close buttons. The address is the QA
 * base, then the current language, then the product path. A loading dialog appears when each page
 * starts and is dismissed when it finishes. Back steps through the page history before leaving,
 * while close always finishes the screen.
 */
package com.dravivia.doorbell.activity

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.ServerConfig
import com.dravivia.doorbell.widget.LoadingDialog

class UserSupportActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        setContentView(R.layout.activity_webview)

        (findCachedView(R.id.activity_title) as TextView).setText(
            resources?.getText(R.string.support)
        )
        // url
        val product_url = DoorbellApplication.productUrl
        val language = FileUtils.getLanguage()
        // For example, language "en" and product path "p1" give qaUrl followed by "en/p1".
        val url: String = ServerConfig.qaUrl + language + "/" + product_url
        (findCachedView(R.id.web_view) as WebView).getSettings()
            .setJavaScriptEnabled(true)

        (findCachedView(R.id.btn_right) as ImageButton).setImageDrawable(
            getDrawable(R.drawable.icon_close)
        );

        // onPageStarted fires for each navigation, so every new page shows the dialog again until
        // onPageFinished dismisses it.
        val client: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(
                view: WebView?,
                url: String?
            ) {
                super.onPageFinished(view, url)
                LoadingDialog.dismiss()
            }
        override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                LoadingDialog.show(this@UserSupportActivity, R.string.loading)
            }
        }
        (findCachedView(R.id.web_view) as WebView).setWebViewClient(client)
        (findCachedView(R.id.web_view) as WebView).loadUrl(url)

        (findCachedView(R.id.btn_left) as ImageButton).setOnClickListener { onBackButtonClick(this) }
        (findCachedView(R.id.btn_right) as ImageButton).setOnClickListener { onCloseButtonClick(this) }
    }

    /**
     * Back goes to the previous page when there is one; otherwise the default key handling
     * applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (findCachedView(R.id.web_view) as WebView).canGoBack()) {
            (findCachedView(R.id.web_view) as WebView).goBack() //goBack()表示返回WebView的上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Follows the same rule as the back key, but when there is no history the screen finishes
     * directly.
     */
    private fun onBackButtonClick(activity: UserSupportActivity) {
        if ((activity.findCachedView(R.id.web_view) as WebView).canGoBack()) {
            (activity.findCachedView(R.id.web_view) as WebView).goBack() //goBack()表示返回WebView的上一页面
        } else {
            activity.finish()
        }
    }

    private fun onCloseButtonClick(activity: UserSupportActivity) {
        activity.finish()
    }

    /**
     * Memoizes findViewById per id; null results are not stored, so they are looked up again.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            view?.let { viewCache.put(id, it) }
        }
        return view
    }
}
