/*
 * Runs an online help chat screen: a DialogueNewPresenter delivers talks through
 * presenterListener, which updates the talks list and redraws TalkAdapter2 on the UI thread. The
 * send button, camera and gallery feed new messages back to the presenter. onCreate wires
 * everything in a fixed order: build and start the presenter, build the views and adapter, load
 * the dialogue, then refresh the storage credentials that image uploads use. Pictures return
 * through onActivityResult and are uploaded with OssUploader on a worker thread; once
 * DoorbellApplication.uploadReady is set, an img[...] message naming the uploaded object is sent.
 * Talks that become visible are marked read, and request code 1 means camera while 2 means
 * gallery, for both permission requests and activity results.
 */
package com.dravivia.onlinehelp.views

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.talk.adapter.TalkAdapter2
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.VideoFile
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.FileUtils2
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.OssUploader
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.util.ServerConfig
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.DividerItemDecoration
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.presenter.DialogueNewPresenter
import com.dravivia.onlinehelp.widget.SoftKeyBoardListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Random

import kotlin.concurrent.thread

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the talks list that the presenter callbacks, the scroll listener and onResume all read and
 * change; the changes shown here run on the UI thread, through runOnUiThread or the main handler.
 */
class FeedbackOnline : BaseActivity() {

    private lateinit var talkAdapter: TalkAdapter2
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var dialoguePresenter: DialogueNewPresenter
    private lateinit var keyBoardListener: SoftKeyBoardListener
    /**
     * Cleared when any load result arrives, whether or not it carries talks.
     */
    var isLoading: Boolean = false
    /**
     * True while the latest onScrolled delta moved toward the top of the list (dy < 0).
     */
    var scrollUp: Boolean = false

    lateinit var scrollListener: EndlessScrollListener
    /**
     * Set in onDestroy; the upload threads poll it, so their wait loops end once the screen is
     * gone.
     */
    var activityDestroyed = false

    private var scrollEnabled = true

    /**
     * Carries the user id as questionId into the presenter; it is filled in onCreate before the
     * presenter is built.
     */
    private val question = Question()
    var talks = ArrayList<Talk>()

    private val presenterListener = object : DialogueNewPresenter.Listener {
        override fun onNewTalk(p_talk: Talk) {
            runOnUiThread(Runnable {
                LoadingDialog.dismiss()
                // Only talks with msgType 2 are appended; any other type just dismisses the
                // loading dialog.
                if (p_talk.msgType == 2) {
                    talks.add(p_talk)
                    talkAdapter.replaceTalks(talks)
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                    // The talk is flagged read locally and reported at once, since it has just
                    // been scrolled into view; the local talks list shadows the field and only
                    // wraps this one talk for markRead.
                    p_talk.isRead = true
                    val talks: MutableList<Talk> = ArrayList()
                    talks.add(p_talk)
                    dialoguePresenter.markRead(talks)
                }
            })
        }

        override fun onTalkRemoved(p_talk: Talk?) {
            runOnUiThread(Runnable {
                // Removal depends on Talk equality; a talk that is not in the list, or null,
                // changes nothing.
                if (talks.contains(p_talk)) {
                    talks.remove(p_talk)
                    talkAdapter.replaceTalks(talks)
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            })
        }

        override fun onTalksLoaded(list: List<Talk>?) {
            runOnUiThread {
                LoadingDialog.dismiss()
                // A null or empty list leaves both the list and the adapter as they were.
                if (list != null && list.isNotEmpty()) {
                    isLoading = false
                    for (mTalk in list) {
                        if (!talks.contains(mTalk)) {
                            talks.add(mTalk)
                        }
                    }
                    // From here on talks holds exactly the loaded list, in the order it arrived.
                    // Entries merged by the loop above are discarded, and the field now points at
                    // a new ArrayList, which the adapter is handed too.
                    talks = ArrayList()
                    talks.addAll(list)
                    this@FeedbackOnline.talkAdapter.replaceTalks(talks)
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                } else if (isLoading) {
                    this@FeedbackOnline.isLoading = false
                }
            }
        }

        // Same msgType 2 filter as onNewTalk, but the added talk is not marked read here.
        override fun onTalkAdded(talk: Talk) {
            runOnUiThread {
                LoadingDialog.dismiss()
                if (talk.msgType == 2) {
                    talks.add(talk);
                    talkAdapter.replaceTalks(talks)
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }
        }
    }
    /**
     * Created on the main thread, so onResume's post runs there; its pending work is dropped in
     * onDestroy.
     */
    private val handler = Handler()

    private fun pickImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Request code 2 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(intent, 2)
    }

    /**
     * Puts upload credentials into ServerConfig for the bucket, region and role 9 described by a
     * VideoFile. When DeviceInfo.isReportable returns true, fresh STS credentials are fetched from
     * the server and cached in prefs; otherwise the cached copy is read back. Both branches end by
     * copying the key id, secret and security token into ServerConfig.
     */
    private fun refreshStsToken() {
        val video = VideoFile()
        video.bucket = ServerConfig.oss_bucket
        video.role = 9
        video.endpoint = ServerConfig.oss_region
        video.setKind("online")
        val isExpired: Boolean = DeviceInfo.isReportable(video, this)
        if (isExpired) {
            DoorbellServerApi.instance.fetchStsToken(
                this, video.endpoint, video.role.toString() + "",
                object : ApiCallback {
                    override fun onResult(p_code: Int, p_response: Any?) {
                        var accessKeyId_ = ""
                        var accessKeySecret_ = ""
                        var expiration_ = ""
                        var securityToken_ = ""
                        // A non-zero code leaves ServerConfig untouched. Any exception while
                        // parsing, including a response that is not a JSONObject, is swallowed
                        // with the same result.
                        if (p_code == 0) {
                            try {
                                val obj: JSONObject = p_response as JSONObject
                                val tokenObj = obj.getJSONObject("content")
                                if (tokenObj != null) {
                                    // Fields missing from content stay as empty strings and are
                                    // stored that way.
                                    if (tokenObj.has("AccessKeyId")) {
                                        accessKeyId_ = tokenObj["AccessKeyId"].toString()
                                    }
                                    if (tokenObj.has("AccessKeySecret")) {
                                        accessKeySecret_ = tokenObj["AccessKeySecret"].toString()
                                    }
                                    if (tokenObj.has("Expiration")) {
                                        expiration_ = tokenObj["Expiration"].toString()
                                    }
                                    if (tokenObj.has("SecurityToken")) {
                                        securityToken_ = tokenObj["SecurityToken"].toString()
                                    }
                                    // Expiration arrives as UTC text in the given pattern and is
                                    // cached as the millisecond value from parseUtcMillis, not as
                                    // the text.
                                    val time = DeviceInfo.parseUtcMillis(
                                        expiration_,
                                        "yyyy-MM-dd'T'HH:mm:ss'Z'"
                                    )
                                    val memoryObj = JSONObject()
                                    memoryObj.put("AccessKeyId", accessKeyId_)
                                    memoryObj.put("AccessKeySecret", accessKeySecret_)
                                    memoryObj.put("Expiration", time)
                                    memoryObj.put("SecurityToken", securityToken_)
                                    // The cache key is the plain concatenation of bucket, endpoint
                                    // and role, the same key the other branch reads.
                                    PrefsUtils.putString(
                                        this@FeedbackOnline,
                                        video.bucket + video.endpoint + video.role, memoryObj.toString()
                                    )
                                    ServerConfig.accessKeyId = accessKeyId_
                                    ServerConfig.accessKeySecret = accessKeySecret_
                                    ServerConfig.securityToken = securityToken_
                                }

                            } catch (e: Exception) {

                            }
                        }
                    }
                })
        } else {
            // Reads the entry written by the fetch branch. Text that does not parse as JSON throws
            // JSONException, which is caught and leaves ServerConfig as it was.
            var temp_ = PrefsUtils.getString(
                this, video.bucket + video.endpoint + video.role,
                ""
            )
            var accessKeyId_ = ""
            var accessKeySecret_ = ""
            var securityToken_ = ""

            try {

                val json: JSONObject = JSONObject(temp_)
                if (json.has("AccessKeyId")) {
                    accessKeyId_ = json.getString("AccessKeyId")
                }
                if (json.has("AccessKeySecret")) {
                    accessKeySecret_ = json.getString("AccessKeySecret")
                }
                if (json.has("SecurityToken")) {
                    securityToken_ = json.getString("SecurityToken")
                }
                ServerConfig.accessKeyId =  accessKeyId_
                ServerConfig.accessKeySecret = accessKeySecret_
                ServerConfig.securityToken = securityToken_
            } catch (e: JSONException) {

            }

        }
    }

    /**
     * Asks the presenter to load talks; the results arrive later through onTalksLoaded, which
     * dismisses the dialog again.
     */
    private fun initDialogue() {
        dialoguePresenter.load()
        LoadingDialog.dismiss()
    }

    private fun initViews() {
        keyBoardListener = SoftKeyBoardListener(this)
        keyBoardListener.setCallback(object : SoftKeyBoardListener.SoftKeyboardCallback {
            override fun onKeyboardHide(arg0: Int) {
                Logger.debug(">>>kb", "hide=$arg0")
            }

            override fun onKeyboardShow(arg0: Int) {
                Logger.debug(">>>kb", "show=$arg0")
                // Keeps the newest talk in view when the keyboard opens. The step is skipped on an
                // empty list, where size - 1 would be -1.
                if (talks.size > 0) {
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }
        })
        findViewById<TextView>(R.id.activity_title).text =
            resources.getString(2131820893)
        findViewById<ImageButton>(R.id.btn_right).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(View.OnClickListener { finish() })

        findViewById<ImageButton>(R.id.send).setOnClickListener(View.OnClickListener {
            val msg = findViewById<EditText>(R.id.edit_text).text.toString()
            // Text that is empty or only whitespace is not sent, and the field is cleared only
            // after a message was handed to the presenter.
            if (!TextUtils.isEmpty(msg) && msg.trim().isNotEmpty()) {
                dialoguePresenter.sendMessage(msg)
                findViewById<EditText>(R.id.edit_text).setText("")
            }
        })

        // The adapter starts on the current talks list. Later updates go through replaceTalks,
        // including after onTalksLoaded swaps the field for a new list.
        talkAdapter = TalkAdapter2(
            talks,
            ChatEventListener(),
            TalkAdapter2.AdapterConfig.createDefault()
        )

        scrollListener = EndlessScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view).addOnScrollListener(scrollListener)
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
            DividerItemDecoration(
                this,
                2131100096, 15
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view).adapter = talkAdapter

        findViewById<ImageButton>(R.id.send_image).setOnClickListener {
            // Opens the panel with the camera and gallery choices, then shows DeviceInfo's image
            // picker.
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.GONE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.VISIBLE
            }
            DeviceInfo.showImagePicker(this)
        }
        // Cancel only hides the picture panel and does nothing else.
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            }
        }


        // 点击摄像头
        findViewById<ImageView>(R.id.take_picture_img).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility =
                View.GONE;
            // On API 33+ the camera path needs CAMERA and READ_MEDIA_IMAGES.
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.CAMERA"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_MEDIA_IMAGES"
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    takePhoto()
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            "android.permission.CAMERA",
                            "android.permission.READ_MEDIA_IMAGES"
                        ), 1
                    )
                }
            } else {
                // Below 33 the camera path needs read and write external storage plus CAMERA. Any
                // missing grant triggers one request for all of them under code 1.
                if (ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.CAMERA"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    takePhoto()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                        ),
                        1
                    )
                }
            }
        }

        // 点击相册
        findViewById<ImageView>(R.id.select_picture_img).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility =
                View.GONE;
            // On API 33+ the gallery path checks all three READ_MEDIA permissions. It asks with
            // request code 2, as below 33.
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_MEDIA_AUDIO"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_MEDIA_IMAGES"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_MEDIA_VIDEO"
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    pickImageFromGallery()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            "android.permission.READ_MEDIA_AUDIO",
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.READ_MEDIA_VIDEO"
                        ), 2
                    )
                }
            } else {
                // Below 33 the gallery path needs read and write external storage.
                if (ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    pickImageFromGallery()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                        ),
                        2
                    )
                }
            }
        }

        // The video panel is hidden from the start, so only the picture options appear.
        findViewById<RelativeLayout>(R.id.select_video_views).visibility = View.GONE;

    }

    // 开始拍照
    private fun takePhoto() {
        // The capture is named after the current millisecond time, as <millis>.jpeg.
        val imageName = System.currentTimeMillis().toString() + ".jpeg"
        val sdkVersion = android.os.Build.VERSION.SDK_INT
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var values: ContentValues?;
        // From API 29 the photo goes through MediaStore into DCIM, and tempPhotoPath is resolved
        // back from the inserted URI. Below 29 a file is placed in ServerConfig.liveHomeSdcardDir,
        // with the folder created if needed, and FileUtils2.toUri turns it into a URI.
        if (sdkVersion >= 29) {//Android10以及以上
            values = ContentValues()
            values.put(MediaStore.Images.Media.DESCRIPTION, "LIVEHOME_PICTURE");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            values.put(MediaStore.Images.Media.TITLE, imageName)
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM
            )
            // If insert returns null, the !! throws before the camera starts.
            imageUri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            tempPhotoPath = FileUtils2.getFilePathByUri(this, imageUri)
        } else {
            val dir: File = File(ServerConfig.liveHomeSdcardDir)
            if (!dir.exists())
                dir.mkdirs();
            val photo: File = File(dir, imageName)
            tempPhotoPath = photo.absolutePath
            imageUri = FileUtils2.toUri(this, photo);
        }
        // The camera writes into imageUri; the code 1 result then reads the file at tempPhotoPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1)
    }

    /**
     * Must be set by takePhoto before a code 1 result arrives, because reading a lateinit before
     * assignment throws.
     */
    lateinit var tempPhotoPath: String;
    /**
     * Output URI of the last photo; the code 1 upload hands it to OssUploader.
     */
    private var imageUri: Uri? = null;
    
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data_: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data_)
        if (requestCode == 1) { // 拍照
            var file = File(tempPhotoPath);
            Logger.info(">><<<", tempPhotoPath);
            // Uploads only when the camera reported RESULT_OK and the file it wrote exists;
            // otherwise nothing happens.
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(tempPhotoPath) && file.exists()) {
                // The upload work runs on a worker thread because it sleeps while waiting for the
                // upload to become ready.
                thread {
                    runOnUiThread(Runnable {
                        LoadingDialog.show(
                            this,
                            2131820972
                        )
                    })

                    val imgPath = tempPhotoPath;
                    val img = File(imgPath);
                    // ext starts at the first dot of the name, so for 1234.JPEG ext is .JPEG and
                    // str becomes .jpeg.
                    val ext: String = img.name.substring(img.name.indexOf("."))
                    val str = ext.lowercase(Locale.US) // lowercase file suffix
                    val rand = Random()
                    val timeString: String =
                        FileUtils.buildPrefix(
                            DoorbellApplication.userKey
                        )
                    // The object key is <yyyyMMdd day>/<prefix>_<number><ext>, where number is the
                    // current millis plus a random 0 to 9999. With millis 5000 and random 42, the
                    // part after the underscore is 5042.jpeg.
                    val result: String =
                        (dateFormat.format(Date()) + "/" + timeString + "_" + (System.currentTimeMillis() + rand.nextInt(
                            10000
                        ))) + str

                    // The upload starts before the wait loop below, and uploadPicture's own result
                    // is not checked here.
                    val uploader = OssUploader(this, this.imageUri!!);
                    uploader.uploadPicture(tempPhotoPath, result);

                    // The message wraps the public URL of the same object key as img[url].
                    var imageUrl =
                        "https://chat-uploads.example/" + result;
                    var message = "img[$imageUrl]";
                    // Polls every 20 ms until DoorbellApplication.uploadReady is true, then sends
                    // once and exits. If the activity is destroyed first, no message is sent.
                    while (!activityDestroyed) {
                        Thread.sleep(20);
                        if (DoorbellApplication.uploadReady && message.trim().isNotEmpty()) {
                            dialoguePresenter.sendMessage(message);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 2) { // 相册选取
            // The picked image's URI comes from the result intent; a pick with no data returns
            // early.
            var imgsUri: Uri? = data_?.data;
            Logger.info(">><<<", imgsUri.toString());
            if (imgsUri == null) return;
            var imgPath = FileUtils2.getFilePathByUri(this, imgsUri);
            // Images whose URI cannot be resolved to a file path are skipped.
            if (!TextUtils.isEmpty(imgPath)) {
                Logger.info(">><<<", imgPath);
                thread {
                    runOnUiThread(Runnable {
                        LoadingDialog.show(
                            this,
                            2131820972
                        )
                    })

                    val img = File(imgPath);
                    // A name without a dot gets an empty extension. Otherwise ext starts at the
                    // first dot, so photo.backup.PNG gives .backup.png after lowercasing.
                    val ext: String = if (img.name.contains(".")) img.name.substring(img.name.indexOf(".")) else ""
                    val str = ext.lowercase(Locale.US) // lowercase file suffix
                    val rand = Random()
                    val timeString: String =
                        FileUtils.buildPrefix(
                            DoorbellApplication.userKey
                        )
                    val result: String =
                        (dateFormat.format(Date()) + "/" + timeString + "_" + (System.currentTimeMillis() + rand.nextInt(
                            10000
                        ))) + str

                    // The picked URI goes to OssUploader in place of a camera URI; everything else
                    // matches the camera branch.
                    val uploader = OssUploader(this, imgsUri!!);
                    uploader.uploadPicture(imgPath, result);

                    var imageUrl =
                        "https://chat-uploads.example/" + result;
                    var message = "img[$imageUrl]";
                    while (!activityDestroyed) {
                        Thread.sleep(20);
                        if (DoorbellApplication.uploadReady && message.trim().isNotEmpty()) {
                            dialoguePresenter.sendMessage(message);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Day folder format for object keys. Locale.US keeps the digits ASCII whatever the device
     * language.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492965)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // Tells the rest of the app that this screen is showing; onDestroy clears it.
        DoorbellApplication.feedbackVisible = true;
        LoadingDialog.show(
            this,
            2131820972
        )
        val user = question;
        // The saved login user id, or 0 when none is stored, becomes questionId for the presenter.
        user.questionId = PrefsUtils.getInt(this, "login_user_id", 0);
        // The presenter must exist before initViews because the send and scroll handlers call it.
        // initViews must run before initDialogue so that talkAdapter is set when load results
        // arrive.
        dialoguePresenter = DialogueNewPresenter(user, this, presenterListener);
        dialoguePresenter.setMode(2)
        dialoguePresenter.start();
        initViews()
        initDialogue()

        // Credentials are refreshed last; image uploads read them from ServerConfig.
        refreshStsToken();
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends any upload wait loop still running on a worker thread.
        activityDestroyed = true;
        DoorbellApplication.feedbackVisible = false;

        if (dialoguePresenter != null) {
            dialoguePresenter.release();
        }
        // Drops a pending onResume post, so it cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) { // 拍照
            // Proceeds only when every permission asked for is granted. Any denial ends here
            // without taking a photo.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                takePhoto()
            }
        } else if (requestCode == 2) { // 相册
            // Code 2 opens the gallery whatever the grant results are.
            pickImageFromGallery();
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted to the main queue, so it runs after onResume returns. A -1 from either position
        // means nothing is laid out, and the block is skipped.
        handler.post(Runnable {
            val layoutManager =
                findViewById<RecyclerView>(R.id.recycle_view).getLayoutManager() as LinearLayoutManager
            val endPos = layoutManager.findLastVisibleItemPosition()
            val startPos = layoutManager.findFirstVisibleItemPosition()
            if (endPos > -1 && startPos > -1) {
                val ids = ArrayList<Int>()
                val read = ArrayList<Talk>()
                // Visible positions index talks directly, so the adapter items are expected to
                // match the talks list. Only unread talks are flagged and sent, all in one
                // markRead call.
                for (i in startPos..endPos) {
                    Logger.info(
                        "onResume",
                        "mTalks[i].chatID=" + talks[i].chatID + "_pos=" + i
                    )
                    ids.add(talks[i].chatID)
                    if (!talks[i].isRead) {
                        talks[i].isRead = true
                        read.add(talks[i])
                    }
                }
                if (read.size > 0) dialoguePresenter.markRead(read)
            }
        })
    }

    /**
     * Marks the talks at the visible positions read whenever the scroll state changes, and records
     * the scroll direction.
     */
    inner class EndlessScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Skipped on an empty list; the positions are taken straight from the layout manager.
            if (talks.size > 0) {
                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager?
                val startPos = layoutManager!!.findFirstVisibleItemPosition()
                val endPos = layoutManager.findLastVisibleItemPosition()
                val ids = ArrayList<Int>()
                val read = ArrayList<Talk>()
                for (i in startPos..endPos) {
                    Logger.info(
                        "onResume",
                        "mTalks[i].chatID=" + talks[i].chatID + "_pos=" + i
                    )
                    ids.add(talks[i].chatID)
                    if (!talks[i].isRead) {
                        talks[i].isRead = true
                        read.add(talks[i])
                    }
                }
                if (read.size > 0) dialoguePresenter.markRead(read)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollUp = dy < 0
        }
    }

    /**
     * Every callback here is empty, so selections, actions and link taps reported by the adapter
     * have no effect on this screen.
     */
    private class ChatEventListener : TalkAdapter2.OnTalkActionListener {
        override fun onToggleSelect(p_position: Int) {
        }

        override fun onTalkAction(p_talk: Talk, p_action: Int) {
        }

        override fun onContentSelected(p_position: Int, p_content: String) {
        }

        override fun onRichTextJump(p_url: String) {
        }
    }
}
