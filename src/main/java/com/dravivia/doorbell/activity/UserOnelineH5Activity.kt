/*
 * Hosts a server web page in a WebView and bridges it to native features. onCreate configures the
 * WebView, registers the chrome client and a JavaScript bridge, then loads a URL built from intent
 * extras and saved preferences, sending app headers with it. When the page asks for a file, the
 * chrome client stores the WebView's callback and starts either the gallery flow or the camera
 * flow. onActivityResult answers that callback with the chosen or captured Uris, and onResume
 * answers any callback still pending with null. Page scripts can also close the screen, play a
 * video or start a purchase for the device passed in.
 */
package com.dravivia.doorbell.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.pay.PurchaseOnlineActivity
import com.dravivia.doorbell.screen.ScreenHelper
import com.dravivia.doorbell.util.ActivityStack
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.FileUtils as LanguageUtils
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.util.ServerConfig
import com.dravivia.onlinehelp.bean.CloudStorage
import java.io.File
import java.util.HashMap
import java.util.LinkedHashMap

class UserOnelineH5Activity : BaseActivity() {
    /**
     * Device passed in the DEVICE_EXTRA extra; assigned in onCreate before the page is loaded, so
     * bridge calls from the page can read it.
     */
    lateinit var mDevice: Device

    /**
     * Pending answer for the page's file input. onShowFileChooser sets it, and onActivityResult,
     * onResume or the chooser's own fallback answers and clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Only read in onResume, where a set value is answered with null and cleared.
     */
    private var uriUploadCallback: ValueCallback<Uri>? = null

    val context: Context = this
    /**
     * Grants page permission requests only to the API server origin and routes file inputs to the
     * gallery or camera flows.
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {

        override fun onPermissionRequest(request: PermissionRequest) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Grants every resource the page asked for when the origin matches the API host
                // and scheme; any other origin is denied.
                if (isServerOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            this@UserOnelineH5Activity.filePathCallback = filePathCallback
            val types = fileChooserParams.acceptTypes
            if (types != null && types.size > 0) {
                val acceptType = fileChooserParams.acceptTypes[0]
                if (!TextUtils.isEmpty(acceptType)) {
                    if (acceptType == "image/*") {
                        openImageChooser()
                        return true
                    } else if (acceptType == "camera/*") {
                        openCamera()
                        return true
                    }
                }
            }
            // Any other or missing type is answered at once with null and cleared, so the page's
            // input is released and a later chooser can open.
            filePathCallback.onReceiveValue(null)
            this@UserOnelineH5Activity.filePathCallback = null
            return true
        }
    }

    inner class NativeBridge {
        @JavascriptInterface
        fun finishActivity() {
            // Closes this screen through ActivityStack, which this activity joined in onCreate.
            ActivityStack.getInstance().finishActivity(UserOnelineH5Activity::class.java)
        }

        @JavascriptInterface
        fun playVideo(path: String) {
            // The path string from the page is handed to whatever app handles an MP4 view intent.
            val uri = Uri.parse(path)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "video/mp4")
            context.startActivity(intent)
        }

        @JavascriptInterface
        fun toPurchase(cycleDays: Int, serviceDay: Int, trialDays: Int, trial: Int, osPayId: String, price: String) {
            // Packs the six script arguments into a CloudStorage; osPayId becomes productID.
            val cloudStorage = CloudStorage()
            cloudStorage.cycleDays = cycleDays
            cloudStorage.serviceDay = serviceDay
            cloudStorage.trialDays = trialDays
            cloudStorage.trial = trial
            cloudStorage.productID = osPayId
            cloudStorage.price = price

            val intent = Intent(context, PurchaseOnlineActivity::class.java)
            intent.putExtra("cloudStorage", cloudStorage)
            intent.putExtra("price", cloudStorage.price)
            // The same device this page was opened for, forwarded under the same extra key.
            intent.putExtra("DEVICE_EXTRA", mDevice)
            context.startActivity(intent)
        }
    }

    /**
     * Both are set by captureImage before the camera starts, and are read when request code 1
     * returns.
     */
    lateinit var mTempPhotoPath: String
    lateinit var imageUri: Uri
    /**
     * Lets the user pick one openable image; the result comes back to onActivityResult under code
     * 2.
     */
    fun openGallery() {
        val openAlbum = Intent(Intent.ACTION_GET_CONTENT)
        openAlbum.addCategory(Intent.CATEGORY_OPENABLE)
        openAlbum.type = "image/*"
        // request code 2: album
        startActivityForResult(openAlbum, 2)
    }
    /**
     * Starts the camera only when all the permissions for this Android version are granted: on
     * Android 13 and later CAMERA plus READ_MEDIA_IMAGES, before that both external storage
     * permissions plus CAMERA. Otherwise it requests them with code 1 and returns without starting
     * the camera.
     */
    fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                captureImage()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES), 1)
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                captureImage()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES), 1)
            }
        }
    }

    /**
     * Above Android 7.0 the font scale is pinned to 1.0 by wrapping the base in a configuration
     * context; getResources covers 7.0 and below. With a system font scale of 1.3, text here still
     * renders at 1.0.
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

    /**
     * Reserves a destination for the photo, then starts the camera with code 1. The file name is
     * the current time in milliseconds plus ".jpeg".
     */
    fun captureImage() {
        val timeStamp: Long = System.currentTimeMillis()
        val fileName = timeStamp.toString() + ".jpeg"
        val sdkVersion = Build.VERSION.SDK_INT
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // From API 29 the photo is created as a MediaStore entry under DCIM, and the camera writes
        // through its content Uri; mTempPhotoPath is derived back from that Uri.
        if (sdkVersion >= 29) {
            //适配Android 10
            val localContentValues = ContentValues()
            localContentValues.put(MediaStore.Images.Media.DESCRIPTION, "LIVEHOME_PICTURE")
            localContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            localContentValues.put(MediaStore.Images.Media.TITLE, fileName)
            localContentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)

            // The !! turns a null insert result into a NullPointerException before the camera is
            // started.
            imageUri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                localContentValues
            )!!
            mTempPhotoPath = FileUtils.getFilePathByUri(this, imageUri)
        } else {
            // Before API 29 the file goes in the app's sdcard directory, which is created if
            // absent, and FileUtils supplies the Uri handed to the camera.
            val descDir = File(ServerConfig.liveHomeSdcardDir)
            if (!descDir.exists()) {
                descDir.mkdirs()
            }

            val photoFile = File(descDir, fileName)
            mTempPhotoPath = photoFile.absolutePath
            imageUri = FileUtils.getUriForFile(this, photoFile)!!
        }

        // With EXTRA_OUTPUT the camera writes the full image to imageUri instead of returning it
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // request code 1: camera
        startActivityForResult(intent, 1)
    }
    /**
     * Starts the gallery flow for image inputs. Android 13 and later needs READ_MEDIA_AUDIO,
     * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, which are requested together with code 4. Older
     * versions need read and write external storage, requested with code 2. The gallery opens only
     * when every needed permission is already granted.
     */
    fun openImageChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO), 4)
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
            }
        }
    }

    /**
     * On Android 7.0 and below, each call forces font scale 1.0 on the returned Resources; newer
     * versions are handled in attachBaseContext.
     */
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

    /**
     * Turns the camera result (code 1) or the gallery result (code 2) into Uris for the pending
     * file callback; other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // camera
            1 -> {
                // Needs both a reserved photo path and a waiting callback. Otherwise nothing is
                // answered here, and onResume answers the callback with null.
                if (!TextUtils.isEmpty(mTempPhotoPath) && filePathCallback != null) {
                    var results: Array<Uri>? = null
                    // Check that the response is a good one
                    if (intent != null) {
                        val dataString = intent.dataString
                        val clipData = intent.clipData
                        // Multiple picks fill the array from clipData, but a single data string
                        // replaces it, so data wins when both are set.
                        if (clipData != null) {
                            results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                        }
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    } else if (resultCode == Activity.RESULT_OK) {
                        // With no result intent but RESULT_OK, the photo was written to the Uri
                        // passed as EXTRA_OUTPUT, so that Uri is returned. A cancel with no intent
                        // leaves results null.
                        results = arrayOf(imageUri)
                    }
                    // Null tells the WebView nothing was chosen; clearing afterwards prevents a
                    // second answer from onResume.
                    if (results == null) {
                        filePathCallback!!.onReceiveValue(null)
                    } else {
                        filePathCallback!!.onReceiveValue(results)
                    }
                    filePathCallback = null
                }
            }
            // album
            2 -> {
                // The result intent's data Uri, or null when the picker returned no intent, for
                // example on cancel.
                val uri = if (intent != null) intent.data else null
                Logger.e(">><<<", uri.toString())
                // These early returns leave the callback pending; onResume then answers it with
                // null.
                if (uri == null) {
                    return
                }
                val path = FileUtils.getFilePathByUri(this, uri)
                if (TextUtils.isEmpty(path)) {
                    return
                }
                if (filePathCallback != null) {
                    // Check that the response is a good one
                    var results: Array<Uri>? = null
                    if (intent != null) {
                        val dataString = intent.dataString
                        val clipData = intent.clipData
                        if (clipData != null) {
                            results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                        }
                        // Same precedence as the camera branch: a data string overrides clipData.
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    } else if (requestCode == 2) {
                        results = arrayOf(imageUri)
                    }
                    if (results == null) {
                        filePathCallback!!.onReceiveValue(null)
                    } else {
                        filePathCallback!!.onReceiveValue(results)
                    }
                    filePathCallback = null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_onelin_h5)
        // FLAG_SECURE keeps this page out of screenshots and screen recordings.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Registers with ActivityStack so the bridge's finishActivity can close this screen
        // through it.
        ActivityStack.getInstance().addActivity(this)
        ScreenHelper.adapt(this)

        // 配置webview
        val settings = (findCachedView(R.id.web_view) as WebView).settings
        settings.databaseEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8";
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT;

        // webview添加js接口
        (findCachedView(R.id.web_view) as WebView).webChromeClient = chromeClient
        (findCachedView(R.id.web_view) as WebView).addJavascriptInterface(NativeBridge(), "android")

        // JavaScript is switched on after the bridge is attached and before the page load below.
        settings.javaScriptEnabled = true

        // 获取用户名和token，设备Sn
        val subStr = intent.getStringExtra(DoorbellApplication.EXTRA_SELECT_STORAGE_PLAN)
        val sessionId = PrefsUtils.getString(this, "session_id", "")
        val deviceSn = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_SN)
        // The !! makes a missing DEVICE_EXTRA fail here, before any page loads.
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        val subUsername = PrefsUtils.getString(this, "login_username", "")
        val path = intent.getStringExtra("src")


        // The page address carries the storage plan, session token, device serial, username,
        // source, language and device name, each after its label.
        val url = (ServerConfig.apiV2Host +
                "/h5/" +
                "screen=" +subStr +
                "token=" +sessionId +
                "device_sn=" +deviceSn +
                "uesrname=" + subUsername +
                "src=" + path +
                "lang=" + LanguageUtils.getLanguage() +
                "deviceName=" + mDevice.getDeviceName())

        // These headers accompany this initial load; OS is sent as "2".
        val extraHeaders: MutableMap<String, String> = HashMap()
        extraHeaders["AppName"] = resources!!.getString(R.string.app_name)
        extraHeaders["AppLang"] = LanguageUtils.getLanguage()
        extraHeaders["AppVersion"] = DoorbellApplication.mCurrentAPKVersionName
        extraHeaders["OS"] = "2"
        (findCachedView(R.id.web_view) as WebView).loadUrl(url, extraHeaders)

    }

    override fun onDestroy() {
        super.onDestroy()
        //刷新客户未读消息
        val intent = Intent("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG")
        // On every destroy, a broadcast with this action asks listeners to refresh the unread
        // customer-service message count.
        this.sendBroadcast(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first steps through the WebView history; only at the first page does back finish
        // the screen. Both cases consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && (findCachedView(R.id.web_view) as WebView).canGoBack()) {
            (findCachedView(R.id.web_view) as WebView).goBack()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // On return to this screen onActivityResult runs before onResume, so a callback still set
        // here got no answer. Answering null lets the page open another chooser.
        if (chromeClient != null) {
            if (uriUploadCallback != null) {
                uriUploadCallback!!.onReceiveValue(null)
                uriUploadCallback = null
            }
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
        }
    }

    /**
     * True only when the origin's host and scheme both equal the API host's, ignoring case; port
     * and path are not compared. For example, an https origin on the same host written in upper
     * case passes, while an http origin on that host fails.
     */
    private fun isServerOrigin(origin: Uri?): Boolean {
        if (origin == null) {
            return false
        }
        val server = Uri.parse(ServerConfig.apiV2Host)
        val host = server.host ?: return false
        return host.equals(origin.host, ignoreCase = true) &&
                server.scheme != null && server.scheme.equals(origin.scheme, ignoreCase = true)
    }

    /**
     * Memo for findViewById keyed by id. A missing view is not stored, so a later lookup tries
     * again.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            view?.let { viewCache.put(id, it) }
        }
        return view
    }
}
