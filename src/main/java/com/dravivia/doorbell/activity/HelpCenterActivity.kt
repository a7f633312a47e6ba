/*
 * Shows the help pages in a WebView. The address is built from ServerConfig.helpUrl, the current
 * language and the app name. A loading dialog appears when each page starts and is dismissed when
 * it finishes. Both the title-bar button and the back key step back through WebView history before
 * closing.
 */
package com.dravivia.doorbell.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.ServerConfig
import com.dravivia.doorbell.widget.LoadingDialog

class HelpCenterActivity : BaseActivity() {
    private fun onBackClick(v: View) {
        // Same logic as onBackPressed, so both back routes behave alike.
        if (findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
        } else {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(2131492930)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { v: View -> onBackClick(v) }
        findViewById<ImageButton>(R.id.btn_right).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.activity_title).text = getString(2131820966)
        //配置支持javascript
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            // Fires for every finished navigation, closing the dialog shown by onPageStarted.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LoadingDialog.dismiss()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shown on every navigation, including link clicks, not just the first load.
                LoadingDialog.show(this@HelpCenterActivity, 2131820972)
            }
        }
        // A slash goes only between language and app name, e.g. "<helpUrl>en/App", so helpUrl must
        // end with its own separator.
        findViewById<WebView>(R.id.webview).loadUrl(ServerConfig.helpUrl + FileUtils.getLanguage()+"/"+ DoorbellApplication.APP_NAME)
    }
}
