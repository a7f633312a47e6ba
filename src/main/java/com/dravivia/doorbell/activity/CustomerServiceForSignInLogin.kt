/*
 * Runs a customer-service chat screen: it loads the message history from the server into
 * `messages`, shows it through `MessageAdapter` in a RecyclerView, and lets the user send text or
 * a photo. A photo comes from the camera or the gallery, is uploaded through `OssUploader`, and is
 * then sent as a text message holding its URL. When incoming unread messages come into view, the
 * screen reports them as read. Server callbacks change `messages` and then post the adapter
 * refresh with `runOnUiThread`. Camera capture must set `tempPhotoPath` and `imageUri` before its
 * result arrives.
 */
package com.dravivia.doorbell.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi

import core.base.app.TimeFormats

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.adapter.MessageAdapter
import com.dravivia.doorbell.model.ChatMessage
import com.dravivia.doorbell.model.VideoFile
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.FileUtils2
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.OssUploader
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.util.ServerConfig
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.DividerItemDecoration

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import kotlin.concurrent.thread

import org.json.JSONException
import org.json.JSONObject

class CustomerServiceForSignInLogin : AppCompatActivity() {

    /**
     * Set to true after the first `refreshHistory`, so the automatic read report on the newest
     * messages runs once per activity instance.
     */
    var historyLoaded = false
    /**
     * Checked by both upload threads before they send the image message.
     */
    val destroyed = false

    /**
     * Backing list shared with the adapter, so list indices are adapter positions. History entries
     * come first in server order, and confirmed sent messages are appended after them.
     */
    val messages = ArrayList<ChatMessage>()

    /**
     * Created in `setUpChatViews`, so any code that uses it must run after `onCreate`.
     */
    private lateinit var layoutManager: LinearLayoutManager
    lateinit var endlessScrollListener: EndlessRecyclerOnScrollListener
    private lateinit var messagesAdapter: MessageAdapter

    /**
     * Both are set by `launchCameraCapture` and read back on request 1 in `onActivityResult`. They
     * go through the saved-state bundle, so the keys here and in `onSaveInstanceState` must match.
     */
    lateinit var tempPhotoPath: String
    lateinit var imageUri: Uri

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before any result is delivered, because a recreated activity gets
        // `onActivityResult` after `onCreate`. A missing key leaves the lateinit unset.
        savedInstanceState?.getString("tempPhotoPath")?.let { tempPhotoPath = it }
        savedInstanceState?.getParcelable<Uri>("imageUri")?.let { imageUri = it }
        setSystemUiVisibility()
        setContentView(2131492914)

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { onBackButtonClicked(it) }
        // Only the left button is active on this screen; the right one stays invisible.
        findViewById<ImageButton>(R.id.btn_right).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.activity_title).setText(getString(2131820765))
        // Also starts the history load and the credential refresh, so both network calls begin
        // when the screen is created.
        setUpChatViews()
    }


    /**
     * Back simply finishes, the same as the left title button.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized checks avoid UninitializedPropertyAccessException when no capture has
        // been started yet.
        if (::tempPhotoPath.isInitialized) outState.putString("tempPhotoPath", tempPhotoPath)
        if (::imageUri.isInitialized) outState.putParcelable("imageUri", imageUri)
    }

    // Keeps the font scale at 1.0 regardless of the system font size setting
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1.0f
            val context = newBase.createConfigurationContext(configuration)
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    // On older versions the font scale is reset on the resources directly
    override fun getResources(): Resources? {
        val resources = super.getResources()
        // This check is `<= N` while `attachBaseContext` uses `> N`, so on any version exactly one
        // of the two overrides resets the scale. `updateConfiguration` runs on every call here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val configuration = resources.configuration
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 comes from launchCameraCapture and 2 from openGalleryPicker. The camera branch
        // runs only on RESULT_OK and uploads only if the file at tempPhotoPath exists.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            // tempPhotoPath and imageUri are set in launchCameraCapture and kept across
            // recreation through the saved instance state.
            Logger.log(">><<<", tempPhotoPath)
            // 拍照的回调
            val file = File(tempPhotoPath)
            if (!TextUtils.isEmpty(tempPhotoPath) && (file.exists())) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                // Upload and send run off the main thread. The message is sent only after
                // `uploadPicture` returns, and its URL is built from the same objectKey.
                thread {
                    val photoFile = java.io.File(tempPhotoPath)
                    val fileName = photoFile.name
                    // The extension starts at the first dot: `<millis>.jpeg` gives `.jpeg`, and
                    // `a.b.jpeg` gives `.b.jpeg`. A name with no dot makes `indexOf` return -1 and
                    // `substring` throw inside the thread.
                    val nameExt = fileName.substring(fileName.indexOf("."))
                    val objectKeyPrefix = nameExt.lowercase(java.util.Locale.US)
                    val rand = java.util.Random()
                    val safeDeviceId = FileUtils.sanitizeName(DoorbellApplication.deviceKey)
                    // The key takes the form `<yyyyMMdd>/<sanitized device key>_<millis +
                    // 0..9999><ext>`. The random number is added to the millis rather than
                    // appended, so two uploads in the same millisecond usually still get different
                    // keys.
                    val objectKey = dateFormat.format(java.util.Date()) + "/" + safeDeviceId + "_" + (System.currentTimeMillis() + rand.nextInt(10000)) + objectKeyPrefix
                    val ossUploader = OssUploader(this, imageUri)
                    ossUploader.uploadPicture(tempPhotoPath, objectKey)
                    val imageUrl = ServerConfig.chatImageUrl + objectKey
                    // The image is sent as an ordinary text message whose body is `img[` followed
                    // by the URL and `]`.
                    val msgContent = "img[" + imageUrl + "]"
                    if (!destroyed) {
                        Thread.sleep(20)
                        // Called from the worker thread. `sendTextMessage` only issues the
                        // request, and its callback posts the UI refresh itself.
                        sendTextMessage(msgContent)
                    }
                }
            }
        } else if (requestCode == 2) {
            // 从相册中选择照片
            val imageUri = data?.data
            Logger.log(">><<<", imageUri.toString())
            if (imageUri == null) {
                return
            }
            // If the URI cannot be resolved to an empty-free path, nothing is uploaded and the
            // media panel stays open.
            var picturePath = FileUtils2.getFilePathByUri(this, imageUri)
            if (!TextUtils.isEmpty(picturePath)) {
                Logger.log(">><<<", picturePath)
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                thread {
                    // Same first-dot extension rule and key layout as the camera branch.
                    val nameExt = File(picturePath).getName().substring(File(picturePath).getName().indexOf("."))
                    val objectKeyPrefix = nameExt.lowercase(java.util.Locale.US)
                    val rand = Random()
                    val safeDeviceId = FileUtils.sanitizeName(DoorbellApplication.deviceKey)
                    val objectKey = dateFormat.format(Date()) + "/" + safeDeviceId + "_" + (System.currentTimeMillis() + rand.nextInt(10000)) + objectKeyPrefix
                    val ossUploader = OssUploader(this, imageUri)
                    ossUploader.uploadPicture(picturePath, objectKey)
                    val imageUrl = ServerConfig.chatImageUrl + objectKey
                    val msgContent = "img[$imageUrl]"
                    if (!destroyed) {
                        Thread.sleep(20)
                        sendTextMessage(msgContent)
                    }
                }
            }
        }
    }


    /**
     * Wires the buttons, builds the list with an empty adapter, then starts the history request
     * and the credential refresh. The adapter is attached before any data arrives, so
     * `refreshHistory` only needs `notifyDataSetChanged`.
     */
    private fun setUpChatViews() {
        findViewById<ImageButton>(R.id.send_image).setOnClickListener { v -> toggleMediaPanel(v) }
        // Only the image panel is used here; the video panel is hidden.
        findViewById<android.widget.RelativeLayout>(R.id.select_video_views).visibility = View.GONE
        findViewById<android.widget.TextView>(R.id.cancel).setOnClickListener { v -> hideMediaPanel(v) }
        findViewById<android.widget.ImageView>(R.id.take_picture_img).setOnClickListener { v -> onTakePictureClicked(v) }
        findViewById<android.widget.ImageView>(R.id.select_picture_img).setOnClickListener { v -> onSelectPictureClicked(v) }

        Handler()

        messagesAdapter = MessageAdapter(messages, this)
        layoutManager = LinearLayoutManager(this)
        endlessScrollListener = EndlessRecyclerOnScrollListener()

        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(DividerItemDecoration(this, 2131100096, 15))
        findViewById<RecyclerView>(R.id.recycle_view).adapter = messagesAdapter
        findViewById<RecyclerView>(R.id.recycle_view).addOnScrollListener(endlessScrollListener)
        // Any layout change of the list, such as the keyboard resizing it, scrolls it to the end.
        findViewById<RecyclerView>(R.id.recycle_view).addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> scrollToBottomOnLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) }


        findViewById<ImageButton>(R.id.send).setOnClickListener { v -> onSendClicked(v) }


        DoorbellServerApi.getInstance().loadChatHistory(this, "0", object : ApiCallback {
            override fun onResult(resultCode: Int, response: Any?) {
                // Only result code 0 is handled; any other code leaves the list untouched and
                // `refreshHistory` is not called.
                when (resultCode) {
                    0 -> try {
                        val result = response as JSONObject
                        // With missing or empty content, the loop is skipped but `refreshHistory`
                        // still runs. `historyLoaded` then becomes true with nothing to report.
                        if (result.has("content") && result.getJSONArray("content").length() > 0) {
                            val contentArr = result.getJSONArray("content")
                            for (i in 0 until contentArr.length()) {
                                val message = ChatMessage()
                                val msgItem = contentArr.getJSONObject(i)
                                if (msgItem != null) {
                                    message.setMsgId(msgItem.getLong("msg_id"))
                                    message.setAppId(msgItem.getString("app_id"))
                                    // ctime is parsed as UTC and reformatted for display. If
                                    // parsing fails, the raw server string is kept as the shown
                                    // time.
                                    var ctime = msgItem.getString("ctime")
                                    try {
                                        TimeFormats.parseFormat().timeZone = java.util.TimeZone.getTimeZone("UTC")
                                        val date = TimeFormats.parseFormat().parse(ctime)
                                        ctime = TimeFormats.displayFormat().format(date!!)
                                    } catch (e: Exception) {}
                                    message.setCtime(ctime)
                                    message.setRole(msgItem.getInt("role"))
                                    message.setIsRead(msgItem.getInt("is_read"))

                                    if (msgItem.has("content") && msgItem.getJSONObject("content") != null) {
                                        message.setText(msgItem.getJSONObject("content").getString("txt"))
                                    }
                                }
                                // Entries without a positive id or with empty text are dropped. A
                                // missing key in any item throws, which aborts the loop and the
                                // refresh. Entries already added stay in the list unseen until the
                                // next refresh.
                                if (message.msgId() > 0 && !TextUtils.isEmpty(message.text())) {
                                    messages.add(message)
                                }
                            }
                        }
                        // Adapter changes must happen on the UI thread, so the refresh is posted
                        // there.
                        runOnUiThread {
                            refreshHistory()
                        }
                    } catch (e: Exception) {
                        Logger.log("before login", e.message)
                    }
                }
            }
        })

        // Starts right after the history request is issued, not after it completes.
        refreshStsCredentials()
    }

    /**
     * Day-folder prefix for upload keys. It is initialized with the instance, so it is ready
     * before any upload thread runs.
     */
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    private fun refreshHistory() {
        messagesAdapter.notifyDataSetChanged()
        // Jumps to the newest message after the history arrives.
        findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(messages.size - 1)
        if (!historyLoaded) {
            markRecentRead()
            historyLoaded = true
        }
    }

    /**
     * Fills the `accessKeyId`, `accessKeySecret` and `securityToken` fields of `ServerConfig`. If
     * `DeviceInfo.isReportable` accepts the descriptor, a new token is fetched and cached;
     * otherwise the cached one is reused. Both branches use the prefs key bucket + endpoint +
     * role, for example bucket "b", endpoint "e" and role 9 give "be9".
     */
    private fun refreshStsCredentials() {
        // fetch sts credentials
        val dummyMetadata = VideoFile()
        dummyMetadata.setBucket(ServerConfig.oss_bucket)
        dummyMetadata.setRole(9)
        dummyMetadata.setEndpoint(ServerConfig.oss_region)
        if (DeviceInfo.isReportable(dummyMetadata, this)) {
            DoorbellServerApi.getInstance().requestStsToken(this,
                dummyMetadata.bucket,
                dummyMetadata.endpoint,
                dummyMetadata.role.toString() + "",
                object : ApiCallback {
                    override fun onResult(resultCode: Int, response: Any?) {
                        when (resultCode) {
                            0 -> try {
                                val result = response as JSONObject
                                val stsContent = result.getJSONObject("content")
                                if (stsContent != null) {
                                    // Any missing field becomes an empty string rather than
                                    // failing the whole response.
                                    val ak = if (stsContent.has("AccessKeyId")) stsContent["AccessKeyId"].toString() else ""
                                    val sk = if (stsContent.has("AccessKeySecret")) stsContent["AccessKeySecret"].toString() else ""
                                    val expiration = if (stsContent.has("Expiration")) stsContent["Expiration"].toString() else ""
                                    val st = if (stsContent.has("SecurityToken")) stsContent["SecurityToken"].toString() else ""
                                    // The cache stores the expiration as the value parsed from the
                                    // ISO UTC text, not the original string. The cache branch
                                    // below reads only the three key fields.
                                    val etime = DeviceInfo.parseUtcMillis(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'")

                                    val cachedJson = JSONObject()
                                    cachedJson.put("AccessKeyId", ak)
                                    cachedJson.put("AccessKeySecret", sk)
                                    cachedJson.put("Expiration", etime)
                                    cachedJson.put("SecurityToken", st)
                                    PrefsUtils.putString(this@CustomerServiceForSignInLogin,
                                        dummyMetadata.bucket + dummyMetadata.endpoint + dummyMetadata.role,
                                        cachedJson.toString())

                                    // These fields are process-wide, so they are overwritten only
                                    // when the response parses far enough to reach here.
                                    ServerConfig.accessKeyId = ak
                                    ServerConfig.accessKeySecret = sk
                                    ServerConfig.securityToken = st
                                }
                            } catch (e: Exception) {
                                Logger.log("before login", e.message)
                            }
                        }
                    }
                })
        } else {
            // With no cache the default "" makes the JSONObject constructor throw JSONException.
            // That is swallowed, so `ServerConfig` keeps whatever values it already had.
            val cachedInfo = PrefsUtils.getString(this,
                dummyMetadata.bucket + dummyMetadata.endpoint + dummyMetadata.role, "")
            try {
                val cachedJson = JSONObject(cachedInfo)
                val ak = if (cachedJson.has("AccessKeyId")) cachedJson.getString("AccessKeyId") else ""
                val sk = if (cachedJson.has("AccessKeySecret")) cachedJson.getString("AccessKeySecret") else ""
                val st = if (cachedJson.has("SecurityToken")) cachedJson.getString("SecurityToken") else ""

                ServerConfig.accessKeyId = ak
                ServerConfig.accessKeySecret = sk
                ServerConfig.securityToken = st
            } catch (e: JSONException) {}
        }
    }


    private fun toggleMediaPanel(view: View) {
        // Only GONE opens the panel; any other state, including INVISIBLE, closes it. The keyboard
        // is hidden either way.
        if (findViewById<android.widget.RelativeLayout>(R.id.send_image_views).visibility == View.GONE) {
            findViewById<android.widget.RelativeLayout>(R.id.send_image_views).visibility = View.VISIBLE
        } else {
            findViewById<android.widget.RelativeLayout>(R.id.send_image_views).visibility = View.GONE
        }
        DeviceInfo.hideKeyboard(this)
    }

    /**
     * Only closes the panel, so a second cancel tap changes nothing.
     */
    private fun hideMediaPanel(view: View) {
        if (findViewById<android.widget.RelativeLayout>(R.id.send_image_views).visibility == View.VISIBLE) {
            findViewById<android.widget.RelativeLayout>(R.id.send_image_views).visibility = View.GONE
        }
    }

    private fun onTakePictureClicked(view: View) {
        // A result of 0 from `checkSelfPermission` is `PackageManager.PERMISSION_GRANTED`. When
        // anything is missing, this method only requests permissions with code 1 and does not open
        // the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and up, the camera opens only if the camera and media image permissions
            // are already granted.
            val permGranted = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == 0

            if (permGranted) {
                launchCameraCapture()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), 1)
            }
        } else {
            // Below API 33 the camera path also needs the external storage read and write
            // permissions.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
            ) {
                launchCameraCapture()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), 1)
            }
        }
    }

    private fun onSelectPictureClicked(view: View) {
        // On API 33 and up, the gallery needs the audio, image and video media permissions. Its
        // permission request code is 4 here and 2 below; permission results and activity results
        // arrive through separate callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permGranted = ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") == 0

            if (permGranted) {
                openGalleryPicker()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_VIDEO"), 4)
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
            ) {
                openGalleryPicker()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), 2)
            }
        }
    }


    /**
     * The layout parameters are ignored; each call smoothly scrolls toward the end of the adapter.
     */
    private fun scrollToBottomOnLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        findViewById<RecyclerView>(R.id.recycle_view).let { rv ->
            layoutManager.smoothScrollToPosition(rv, null, messagesAdapter.itemCount)
        }
    }

    private fun onSendClicked(view: View) {
        val content = findViewById<android.widget.EditText>(R.id.edit_text).text.toString()
        // Whitespace-only input is rejected, but accepted text is sent untrimmed. The field is
        // cleared at once, before the server confirms, so a failed send loses the text.
        if (!TextUtils.isEmpty(content) && content.trim().length > 0) {
            sendTextMessage(content)
            findViewById<android.widget.EditText>(R.id.edit_text).setText("")
        }
    }

    /**
     * Reports the last ten messages at most: a size of 25 gives indices 15..24, and a size of 4
     * gives 0..3.
     */
    private fun markRecentRead() {
        if (messages.size > 0) {
            reportUnreadMessages(if (messages.size > 10) messages.size - 10 else 0, messages.size - 1)
        }
    }

    private fun onBackButtonClicked(view: View) {
        finish()
    }


    /**
     * A message appears in the list only after the server confirms it. The entry is rebuilt from
     * the response, with the local app id and isRead forced to 1. Failures and non-zero result
     * codes are silent.
     */
    private fun sendTextMessage(content: String) {
        if (!TextUtils.isEmpty(content)) {
            DoorbellServerApi.getInstance().sendChatMessage(this, content, object : ApiCallback {
                override fun onResult(resultCode: Int, response: Any?) {
                    when (resultCode) {
                        0 -> try {
                            val result = response as JSONObject
                            if (result.has("content") && result.getJSONObject("content") != null) {
                                val msgItem = result.getJSONObject("content")
                                val message = ChatMessage()
                                message.setAppId(DoorbellApplication.getAppId())
                                var ctime = msgItem.getString("ctime")
                                try {
                                    TimeFormats.parseFormat().timeZone = java.util.TimeZone.getTimeZone("UTC")
                                    val date = TimeFormats.parseFormat().parse(ctime)
                                    ctime = TimeFormats.displayFormat().format(date!!)
                                } catch (e: Exception) {}
                                message.setCtime(ctime)
                                message.setRole(msgItem.getInt("role"))
                                message.setIsRead(1)
                                if (msgItem.has("content") && msgItem.getJSONObject("content") != null) {
                                    message.setText(msgItem.getJSONObject("content").getString("txt"))
                                    // Unlike the history items, here msg_id is read from the
                                    // nested content object along with the text.
                                    message.setMsgId(msgItem.getJSONObject("content").getLong("msg_id"))
                                }
                                if (message.msgId() > 0 && !TextUtils.isEmpty(message.text())) {
                                    messages.add(message)
                                    // Adding and showing the message are tied together, so the
                                    // list only grows by confirmed entries.
                                    runOnUiThread { refreshAndScrollToEnd() }
                                }
                            }
                        } catch (e: Exception) {}
                    }
                }
            })
        }
    }

    private fun refreshAndScrollToEnd() {
        messagesAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(messages.size - 1)
    }

    /**
     * Refreshes without scrolling, so marking messages read does not move the list the user is
     * reading.
     */
    private fun refreshAdapter() {
        messagesAdapter.notifyDataSetChanged()
    }

    private fun openGalleryPicker() {
        // The result comes back as request 2 in `onActivityResult`, with the picked item's URI in
        // the data.
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndNormalize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 2)
    }

    private fun launchCameraCapture() {
        // The file name is the current millis, for example `<millis>.jpeg`, which also serves as
        // the display name and title on API 29 and up.
        val timestamp = System.currentTimeMillis()
        val photoFileName = "$timestamp.jpeg"

        val sdkVersion = Build.VERSION.SDK_INT
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // From API 29 the photo is a new MediaStore row under DCIM, and its file path is then
        // resolved from that URI. The `!!` throws if the insert returns null.
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            val values = android.content.ContentValues()
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "LIVEHOME_PICTURE")
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, photoFileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
            values.put(MediaStore.MediaColumns.TITLE, photoFileName)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            tempPhotoPath = FileUtils2.getFilePathByUri(this, imageUri)
        } else {
            // Before API 29 the photo is a file in `ServerConfig.liveHomeSdcardDir`, created if
            // missing, and its URI comes from `FileUtils2.getUriForFile`.
            val dcimDir = File(ServerConfig.liveHomeSdcardDir)
            if (!dcimDir.exists()) {
                dcimDir.mkdirs()
            }
            val photoFile = File(dcimDir, photoFileName)
            tempPhotoPath = photoFile.absolutePath
            imageUri = FileUtils2.getUriForFile(this, photoFile)
        }

        // With EXTRA_OUTPUT the camera writes to this URI, so `onActivityResult` reads the file
        // through `tempPhotoPath` instead of the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(cameraIntent, 1)
    }


    /**
     * Reports unread messages that the user scrolled back over. The last visible position is
     * recorded when a drag starts, and direction comes from `onScrolled`. When scrolling stops
     * after an upward scroll, the range from the first visible position to that recorded position
     * is reported. For example, a drag starting with 30 last visible that settles with 22 first
     * visible reports 22..30.
     */
    inner class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
        private var lastVisiblePosition = 0
        private var isScrollingUp = true
        private var scrollListenerEnabled = true

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Logger.log("onScrollStateChanged", "onScrollStateChanged=$newState")

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
                    isScrollingUp
                }

                // isScrollingUp reflects only the last `onScrolled` before idle; a final dy of 0
                // counts as not upward.
                if (isScrollingUp) {
                    val fistVisiblePos = layoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
                    Logger.log("onScrollStateChanged", "slidingStartLastVisiblePos=$lastVisiblePosition,fistVisiblePos=$fistVisiblePos,lastVisiblePos=$lastVisiblePos")
                    // Reports only when the recorded position is past the new first visible one,
                    // meaning earlier messages came into view.
                    if (lastVisiblePosition - fistVisiblePos > 0) {
                        Logger.log("before login", "上报未读消息fistVisiblePos=${fistVisiblePos}__lastVisiblePos=$lastVisiblePos")
                        reportUnreadMessages(fistVisiblePos, lastVisiblePosition)
                    }
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Captured once per drag, as the upper end of the range later reported.
                lastVisiblePosition = layoutManager!!.findLastVisibleItemPosition()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            isScrollingUp = dy < 0
        }
    }

    /**
     * Collects messages in the inclusive range that are unread (isRead 0) with role 1. Their ids
     * go into a JSON body, for example ids 101 (role 1, unread), 102 (role 0) and 103 (role 1,
     * unread) give `{"msg_id":[101,103]}`. No request is sent when none match.
     */
    fun reportUnreadMessages(startIndex: Int, endIndex: Int) {
        if (messages.size > 0 && messages.size >= endIndex && messages.size > 0) {
            val unreadMessages = ArrayList<ChatMessage>()
            val sb = StringBuilder()
            sb.append("{\"msg_id\":[")
            var isFirstItem = true
            for (i in startIndex..endIndex) {
                if (messages[i].isRead() == 0 && messages[i].role() == 1) {
                    unreadMessages.add(messages[i])
                    // The flag keeps the comma only between ids, so a single match gives
                    // `{"msg_id":[101]}`.
                    if (isFirstItem) {
                        sb.append(messages[i].msgId())
                        isFirstItem = false
                    } else {
                        sb.append(",").append(messages[i].msgId())
                    }
                }
            }
            sb.append("]}")

            if (unreadMessages.size > 0) {
                DoorbellServerApi.getInstance().markMessagesRead(this, sb.toString(), object : ApiCallback {
                    override fun onResult(resultCode: Int, response: Any?) {
                        when (resultCode) {
                            0 -> try {
                                val result = response as JSONObject
                                // Success needs both callback code 0 and resultCode 0 in the body;
                                // otherwise the local read flags stay 0 and the same ids can be
                                // reported again.
                                if (result.has("resultCode") && result.getInt("resultCode") == 0) {
                                    for (i in unreadMessages.indices) {
                                        // Each message's current position is looked up again
                                        // rather than taking the loop indices, so entries appended
                                        // while the request was pending do not matter.
                                        val idx = messages.indexOf(unreadMessages[i])
                                        if (idx > -1) {
                                            messages[idx].setIsRead(1)
                                        }
                                    }
                                    runOnUiThread { refreshAdapter() }
                                }
                            } catch (e: Exception) {}
                        }
                    }
                })
            }
        }
    }


    private fun setSystemUiVisibility() {
        // Assigning instead of OR-ing clears any other system UI flags. The light status bar flag
        // switches the status bar icons to dark.
        val uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val decorView = window.decorView
        decorView.systemUiVisibility = uiOptions
    }
}
