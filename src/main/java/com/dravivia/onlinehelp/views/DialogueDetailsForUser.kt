/*
 * Runs the support chat screen for one device. onCreate reads the Device extra into the Question,
 * and loadQuestion registers that question with the server. When the server answers, a
 * DialoguePresenter is built on the UI thread, and it reports new, added, loaded and deleted talks
 * through the callback object. The activity and TalkAdapter2 share one talks list, so every change
 * to it is followed by a notify or a setTalks call. Images from the camera or gallery are uploaded
 * on a worker thread, which polls DoorbellApplication.uploadReady and then sends an img[...] text.
 * Redeem-code talks, the promotion switch and multi-select delete run through dialogs and server
 * callbacks.
 */
package com.dravivia.onlinehelp.views

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.talk.adapter.TalkAdapter2
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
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
import com.dravivia.onlinehelp.presenter.DialoguePresenter
import com.dravivia.onlinehelp.widget.SoftKeyBoardListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Random

import kotlin.concurrent.thread

import org.json.JSONException
import org.json.JSONObject

class DialogueDetailsForUser : BaseActivity() {
    /**
     * Read from the launching intent in onCreate.
     */
    private var hasNewUnreadTalk = false
    private lateinit var talkAdapter: TalkAdapter2
    private lateinit var layoutManager: LinearLayoutManager
    lateinit var presenter: DialoguePresenter
    lateinit var keyboardListener: SoftKeyBoardListener
    lateinit var device: Device
    /**
     * Set by EndlessScrollListener.onScrolled from the sign of dy. It is read when scrolling
     * stops, so older history is only requested after an upward scroll.
     */
    private var scrollingUp = false
    lateinit var scrollListener: EndlessScrollListener
    lateinit var tempPhotoPath: String
    lateinit var imageUri: Uri
    /**
     * Set in onDestroy. The image-upload threads poll this flag, so they stop waiting for an
     * upload once the screen is gone.
     */
    private var destroyed = false
    /**
     * Keeps the greeting to at most one. It is cleared as soon as any cached talks arrive, or
     * right after the greeting is sent.
     */
    private var greetingEnabled = true
    /**
     * Cleared when loadHistory returns null or empty. After that, reaching the top of the list no
     * longer asks the presenter for more history.
     */
    private var loadMoreEnabled = true
    /**
     * Created with the activity on the main thread. onResume posts the delayed mark-read task
     * here, and onDestroy removes every pending callback.
     */
    private val handler = Handler()
    /**
     * Produces the eight-digit day folder that starts each uploaded image name, such as the part
     * before the slash in day/uniqueId_number.jpeg.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    /**
     * Starts empty. onCreate fills the device fields, and loadQuestion adds the firmware,
     * question_id, oem and name returned by the server.
     */
    private var question = Question()
    /**
     * The same list instance is handed to TalkAdapter2 in initViews. When this field is replaced,
     * setTalks must be called too, or the screen and the activity drift apart.
     */
    private var talks = ArrayList<Talk>()
    /**
     * Presenter callbacks may arrive off the main thread. Each one therefore wraps its list and
     * view changes in runOnUiThread.
     */
    private val callback = object : DialoguePresenter.PresenterCallback {
        override fun onTalkReceived(newTalk: Talk) {
            runOnUiThread {
                // Only talks with msgType 0 are shown. Any other type is dropped without being
                // added or reported.
                if (newTalk.msgType == 0) {
                    talks.add(newTalk)
                    talkAdapter.notifyDataSetChanged()
                    // The talk is marked read locally and in the presenter, then reported to the
                    // server as a one-element list, because the user is already looking at the
                    // open chat.
                    newTalk.setIsRead(true)
                    presenter.markTalkRead(newTalk)
                    val reads = ArrayList<Talk>()
                    reads.add(newTalk)
                    presenter.sendReadReport(reads)
                    updatePromotionVisibility()
                }
            }
        }

        // A null argument means the presenter could not delete the talk, so only the failure toast
        // is shown.
        override fun onTalkDeleted(deleted: Talk?) {
            runOnUiThread {
                if (deleted != null) {
                    // Matches by Talk equality. If the talk is no longer in the list, the success
                    // toast still appears but nothing is redrawn.
                    if (talks.contains(deleted)) {
                        talks.remove(deleted)
                        talkAdapter.notifyDataSetChanged()
                    }
                    Toast.makeText(this@DialogueDetailsForUser, R.string.string__prompt_delete_success, Toast.LENGTH_LONG).show()
                    updatePromotionVisibility()
                } else {
                    Toast.makeText(this@DialogueDetailsForUser, R.string.string_prompt_delete_failed, Toast.LENGTH_LONG).show()
                }
            }
        }

        override fun onTalksLoaded(cachedTalks: List<Talk>?) {
            runOnUiThread {
                // Cached talks are appended only when they are not already present. Delivering the
                // same page twice therefore adds no duplicates, and the list then jumps to its
                // last row.
                if (cachedTalks != null && !cachedTalks.isEmpty()) {
                    val cloned = DeviceInfo.copyOf(cachedTalks)
                    greetingEnabled = false
                    for(i in cloned.indices) {
                        if (!talks.contains(cloned[i])) {
                            talks.add(cloned[i])
                        }
                    }
                    talkAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                } else {
                    // With no cached history, one greeting is sent, and the flag is cleared so
                    // later empty loads do not repeat it.
                    if (greetingEnabled) {
                        presenter.sendGreeting("Hi,this is support center,how can I help you?")
                        greetingEnabled = false
                    }
                }
                updatePromotionVisibility()
            }
        }

        // Used for talks this user adds. Unlike onTalkReceived, it sends no read report, but it
        // scrolls to the new last row.
        override fun onTalkAdded(receivedTalk: Talk) {
            runOnUiThread {
                if (receivedTalk.msgType == 0) {
                    talks.add(receivedTalk)
                    talkAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                    updatePromotionVisibility()
                }
            }
        }

        // The parameter shadows the talks field and is only checked for null. The new list is
        // built from the adapter's rows that are not selected, e.g. five rows with two selected
        // leave three.
        override fun onTalksDeleted(talks: List<Talk>?) {
            runOnUiThread {
                if (talks != null) {
                    val unSeletedTalks = ArrayList<Talk>()
                    for (talk in talkAdapter.getTalks()) {
                        if (!talk.isSelected) {
                            unSeletedTalks.add(talk)
                        }
                    }
                    // Leaves selection mode and swaps the delete bar back to the message input
                    // before the trimmed list is installed.
                    talkAdapter.setSelectionMode(false)
                    findViewById<RelativeLayout>(R.id.select_more_views).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_right).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.VISIBLE
                    // Both the field and the adapter receive the new list, so they keep sharing
                    // one instance.
                    this@DialogueDetailsForUser.talks = unSeletedTalks
                    talkAdapter.setTalks(this@DialogueDetailsForUser.talks)
                    Toast.makeText(this@DialogueDetailsForUser, R.string.string__prompt_delete_success, Toast.LENGTH_LONG).show()
                    updatePromotionVisibility()
                } else {
                    Toast.makeText(this@DialogueDetailsForUser, R.string.string_prompt_delete_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Request code 2 sends the picked image to the second branch of onActivityResult.
     */
    private fun pickImageFromGallery() {
        val intent: Intent = Intent(
                "android.intent.action.PICK",
                null)
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, 2)
    }

    /**
     * The request carries the fields that onCreate copied from the Device. A non-zero resultCode
     * dismisses the loading dialog, shows an error and closes the screen.
     */
    private fun loadQuestion() {
        val params = buildQuestionParams()
        DoorbellServerApi.getInstance().createQuestion(this, params, object : ApiCallback {
            override fun onResult(resultCode: Int, result: Any?) {
                if (resultCode == 0) {
                    val jret = result as JSONObject
                    Logger.log(">>>create question", jret.toString())
                    // getString and getInt throw JSONException if the server reply lacks one of
                    // these keys.
                    question.devFirmware = jret.getString("dev_firmware")
                    question.questionId = jret.getInt("question_id")
                    question.oem = jret.getString("oem")
                    question.devName = jret.getString("dev_name")
                    runOnUiThread {
                        // The presenter exists only from here on. Code that calls presenter before
                        // the server answers would hit an uninitialized lateinit.
                        presenter = DialoguePresenter(question, this@DialogueDetailsForUser, callback)
                        presenter.setPage(0)
                        presenter.init()
                        LoadingDialog.dismiss()
                        findViewById<TextView>(R.id.device_version).text = question.devName + "(" + question.devFirmware + ")"
                        findViewById<TextView>(R.id.device_sn).text = question.deviceSN
                        // Page 0 is read straight after init. Its talks are appended without the
                        // contains check used in onTalksLoaded, and finishLoad is called after
                        // they are in the list.
                        val cachedTalks = presenter.getCachedTalks(0)
                        if (cachedTalks != null && !cachedTalks.isEmpty()) {
                            val cloned = DeviceInfo.copyOf(cachedTalks)
                            greetingEnabled = false
                            for (i in cloned.indices) {
                                talks.add(cloned[i])
                            }
                            talkAdapter.notifyDataSetChanged()
                            findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                        }
                        presenter.finishLoad()
                    }
                } else {
                    runOnUiThread {
                        LoadingDialog.dismiss()
                        Toast.makeText(this@DialogueDetailsForUser, R.string.string_prompt_account_error, Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Does nothing for an empty code or for a code that is not 12 characters once spaces are
     * removed. For example, "ab12 cd34 ef56" becomes "AB12CD34EF56" and is sent with the device
     * serial.
     */
    private fun redeem(redeemedTalk: Talk, redeemCode: String) {
        if (TextUtils.isEmpty(redeemCode)) {
            return
        }
        val codeWithoutSpace: String = redeemCode.replace(" ".toRegex(),"")

        if (codeWithoutSpace.length != 12) {
            return
        }
        LoadingDialog.showWithCancel(this, R.string.string__processing, true)
        DoorbellServerApi.getInstance().redeemCode(
                this,
                codeWithoutSpace.uppercase(Locale.US),
                device.sn,
                object : ApiCallback {
                    override fun onResult(resultCode: Int, result: Any?) {
                        // The loading dialog is dismissed on every reply before the result is
                        // examined.
                        runOnUiThread({ LoadingDialog.dismiss() })
                        if (resultCode == 0) {
                            // An outer resultCode of 0 only means the call completed. The inner
                            // resultCode picks the message, and any code not listed keeps this
                            // account-error text.
                            var promptId = R.string.string_prompt_account_error

                            try {
                                val jret = result as JSONObject
                                if (jret.has("resultCode")) {
                                    val code = jret.getInt("resultCode")
                                    when (code) {
                                        0 -> promptId = R.string.talk_prompt_redeem_success
                                        10006 -> promptId = R.string.string_prompt_code_no_found
                                        10079 -> promptId = R.string.string_prompt_code_already_redeemed
                                        10100 -> promptId = R.string.string_prompt_code_no_found
                                        10203 -> promptId = R.string.string_prompt_code_already_redeemed
                                    }
                                }
                                // The result dialog is shown only when the JSON parsing finishes.
                                // A JSONException is only printed, so no dialog appears.
                                runOnUiThread({ showRedeemResultDialog(redeemedTalk, promptId) })
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        } else {
                            runOnUiThread({
                                Toast.makeText(this@DialogueDetailsForUser, R.string.string_prompt_account_error, Toast.LENGTH_LONG).show()
                            })
                        }
                    }
                })
    }

    /**
     * Sends the device name as both title and content, with os "2" and type "0". The same values
     * are mirrored into question so the local copy matches what was submitted.
     */
    private fun buildQuestionParams(): HashMap<String, String> {
        // A missing session id is sent as the default given here rather than stopping the request.
        val sessionId = PrefsUtils.getString(this, "session_id", "")
        val params = HashMap<String, String>()
        params["session_id"] = sessionId
        params["title"] = question.devName
        params["content"] = question.devName
        params["device_sn"] = question.deviceSN
        params["os"] = "2"
        params["type"] = "0"
        params["app_version"] = DoorbellApplication.appVersion
        question.title = question.devName
        question.content = question.devName
        question.deviceSN = question.deviceSN
        question.type = 0
        question.appVersion = DoorbellApplication.appVersion
        return params
    }

    /**
     * Must run after onCreate has filled question and device, because the header text and the
     * placeholder image read them directly.
     */
    private fun initViews() {
        setSoftKeyboardCallback()
        findViewById<TextView>(R.id.activity_title).text = resources.getString(R.string.string_online_help)
        findViewById<TextView>(R.id.btn_right).visibility = View.INVISIBLE
        val opts = RequestOptions()
        // The same oem-based placeholder is used while the device icon loads and when loading
        // fails.
        opts.error(DoorbellApplication.getPlaceholder(question.oem, false))
        opts.placeholder(DoorbellApplication.getPlaceholder(question.oem, false))
        Glide.with(this).load(device.iconUrl).apply(opts).into(findViewById<ImageView>(R.id.device_img))
        findViewById<TextView>(R.id.device_version).text = question.devName + "(" + question.devFirmware + ")"
        findViewById<TextView>(R.id.app_version).text = DoorbellApplication.appVersion
        findViewById<TextView>(R.id.device_sn).text = question.deviceSN
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }
        // Cancels multi-select: hides the delete bar, clears every isSelected flag and adopts the
        // adapter's list, so later reads see the cleared state.
        findViewById<TextView>(R.id.btn_right).setOnClickListener {
            talkAdapter.setSelectionMode(false)
            findViewById<RelativeLayout>(R.id.select_more_views).visibility = View.GONE
            findViewById<TextView>(R.id.btn_right).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.VISIBLE
            for(i in talkAdapter.getTalks().indices) {
                talkAdapter.getTalks()[i].isSelected = false
            }
            talks = talkAdapter.getTalks()
            talkAdapter.notifyDataSetChanged()
        }

        findViewById<RelativeLayout>(R.id.select_more_views).setOnClickListener {
            showDeleteSelectedDialog()
        }

        // Text made only of whitespace is ignored. The field is cleared only after the text is
        // handed to the presenter.
        findViewById<ImageButton>(R.id.send).setOnClickListener {
            val msg = findViewById<EditText>(R.id.edit_text).text.toString()
            if (!TextUtils.isEmpty(msg) && msg.trim().length > 0) {
                presenter.sendText(msg)
                findViewById<EditText>(R.id.edit_text).setText("")
            }
        }
        talkAdapter = TalkAdapter2(talks, object : TalkAdapter2.OnTalkActionListener {
            override fun onContentSelected(position: Int, content: String) {
                 // The prefix check ignores case. The code is taken from the uppercased text with
                 // the "CODESN:" prefix removed, so "codesn:ab12" opens the redeem dialog with
                 // "AB12". Any other tapped content toggles that row's selection.
                 if(!TextUtils.isEmpty(content)
                     &&
                     content.uppercase(Locale.US).startsWith("CODESN:",true)) {
                     if(!TextUtils.isEmpty(content)) {
                         val codeSN = content.uppercase(Locale.US).replace("CODESN:", "")
                         showRedeemDialog(talks[position], device.name, codeSN)
                     }
                 } else {
                     selectTalk(position)
                 }
            }
            override fun onToggleSelect(position: Int) {
                showPromotion(position)
            }
            override fun onTalkAction(talk: Talk, actionId: Int) {
                this@DialogueDetailsForUser.onTalkAction(talk, actionId)
            }

            override fun onRichTextJump(url: String) {
            }
        }, TalkAdapter2.defaultConfig())
        // Long press is enabled so the adapter can offer the copy, delete, select and redeem
        // actions handled in onTalkAction.
        talkAdapter.setLongPressEnabled(true)
        scrollListener = EndlessScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view).addOnScrollListener(scrollListener)
        layoutManager = LinearLayoutManager(this)
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // so updates skip re-measuring the view itself.
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
                DividerItemDecoration(this, R.color.color_background_window, 15))
        findViewById<RecyclerView>(R.id.recycle_view).adapter = talkAdapter

        // The send_image button and the cancel button only toggle the panel that holds the camera
        // and gallery choices.
        findViewById<ImageButton>(R.id.send_image).setOnClickListener {
            val imgViews = findViewById<RelativeLayout>(R.id.send_image_views)
            if (imgViews.visibility == View.GONE) {
                imgViews.visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            val imgViews = findViewById<RelativeLayout>(R.id.send_image_views)
            if (imgViews.visibility == View.VISIBLE) {
                imgViews.visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.take_picture).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            // From API 33, photo access is checked through READ_MEDIA_IMAGES, and earlier versions
            // use READ_EXTERNAL_STORAGE. Both paths ask for the camera under request code 1.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this@DialogueDetailsForUser,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat
                            .checkSelfPermission(this@DialogueDetailsForUser,
                                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@DialogueDetailsForUser,
                            arrayOf(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_MEDIA_IMAGES),
                            1)
                } else {
                    takePhoto()
                }
            } else {
                if (ContextCompat.checkSelfPermission(this@DialogueDetailsForUser,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this@DialogueDetailsForUser,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@DialogueDetailsForUser,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA),
                            1)
                } else {
                    takePhoto()
                }
            }
        }
        findViewById<TextView>(R.id.select_picture).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            // Request code 2 returns to onRequestPermissionsResult, which opens the gallery.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 2)
            } else {
                pickImageFromGallery()
            }
        }
        findViewById<Switch>(R.id.promotion_sw).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            // Only user toggles update the server; programmatic setChecked calls are ignored
            if (buttonView.isPressed) {
                // Checked maps to promotion 0 and unchecked to 1, matching
                // updatePromotionVisibility, where state 0 means the switch is checked.
                showPromotion(if (isChecked) 0 else 1)
            }
        }
        // Sets the switch and banner from the current promotion state before any talks are loaded.
        updatePromotionVisibility()
    }

    /**
     * When the keyboard opens, the list is scrolled to the last talk so the newest message stays
     * visible above the keyboard. Nothing happens when the list is empty.
     */
    private fun setSoftKeyboardCallback() {
        keyboardListener = SoftKeyBoardListener(this)
        keyboardListener.setCallback(object : SoftKeyBoardListener.SoftKeyboardCallback {
            override fun onKeyboardHide(size: Int) {
                Logger.debug(">>>kb", "hide=" + size)
            }

            override fun onKeyboardShow(size: Int) {
                Logger.debug(">>>kb", "show=" + size)
                if (talks.size > 0) {
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }
        })
    }


    /**
     * Action ids coming from the adapter: 0 copies the text, 1 asks to delete this talk, 2 toggles
     * multi-select mode, and 3 opens the redeem dialog.
     */
    fun onTalkAction(talk: Talk, actionId: Int) {
        when (actionId) {
            0 -> {
                val content = talk.content
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text/plain", content)
                clipboardManager.setPrimaryClip(clip)
                Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show()
            }

            1 -> showDeleteTalkDialog(talk)
            2 -> {
                // Flips the adapter's selection mode and swaps the message bar with the delete bar
                // and the cancel button to match.
                val selectionMode: Boolean = !talkAdapter.isSelectionMode
                talkAdapter.setSelectionMode(selectionMode)
                if (selectionMode) {
                    findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.select_more_views).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.btn_right).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.select_more_views).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_right).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.VISIBLE
                }
            }
            3 -> {
                // Only the uppercase prefix is removed, which works because the content is
                // uppercased first.
                val currentCode = talk.content.uppercase(Locale.US).replace("CODESN:", "")
                showRedeemDialog(talk, device.name, currentCode)
            }
        }
    }

    /**
     * Must run on the UI thread, because it changes a row and notifies the adapter. selectTalk
     * arranges this.
     */
    private fun selectTalkInner(position: Int) {
        val isSelected = talks[position].isSelected
        talks[position].isSelected = !isSelected
        talkAdapter.notifyDataSetChanged()
    }

    /**
     * The title template's {deviceName} token is replaced with the device name. The positive
     * button runs redeem, which quietly ignores codes that are not 12 characters long.
     */
    fun showRedeemDialog(talk: Talk, deviceName: String, redeemCode: String) {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(resources.getString(R.string.exchange_dialog_title).replace("{deviceName}", deviceName))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_title_redeem), DialogInterface.OnClickListener { dialog1: DialogInterface?, which: Int -> redeem(talk, redeemCode) })
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.string_cancel), DialogInterface.OnClickListener { dialog1: DialogInterface?, which: Int -> dialog.dismiss() })
        dialog.show()
    }


    /**
     * Keeps the requested promotion value until the server replies. On success it stores the value
     * app-wide, broadcasts it under promotionAction with a "promotion" extra, and refreshes the
     * list after one second.
     */
    class PromotionCallback(_promotion: Int, _activity: DialogueDetailsForUser) : ApiCallback {
        var promotion = 0
        var activity: DialogueDetailsForUser? = null

        init {
            promotion = _promotion
            activity = _activity
        }

        override fun onResult(resultCode: Int, result: Any?) {
            if (resultCode == 0) {
                DoorbellApplication.promotionState = promotion
                val promotionAction = promotion
                val intent = Intent(DoorbellApplication.promotionAction)
                intent.putExtra("promotion", promotionAction)
                activity!!.sendBroadcast(intent)
                activity!!.runOnUiThread {
                    // The Handler is created inside runOnUiThread, so it posts to the main thread.
                    // The 1000 ms delay also keeps the loading dialog up until the list is
                    // redrawn.
                    Handler().postDelayed({
                        activity!!.talkAdapter.notifyDataSetChanged()
                        LoadingDialog.dismiss()
                    }, 1000)
                }
            } else {
                activity!!.runOnUiThread {
                    LoadingDialog.dismiss()
                    Toast.makeText(activity, R.string.string_prompt_account_error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    /**
     * Generates a file name from the current time in milliseconds. From API 29 it inserts a
     * MediaStore row in DCIM and resolves the row to a file path; earlier versions create the file
     * under liveHomeSdcardDir. tempPhotoPath and imageUri are kept for onActivityResult, and
     * request code 1 routes the result there.
     */
    private fun takePhoto() {
        val filename = System.currentTimeMillis().toString() + ".jpeg"
        val androidVersion = Build.VERSION.SDK_INT
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (androidVersion >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DESCRIPTION, "LIVEHOME_PICTURE")
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            values.put(MediaStore.Images.Media.TITLE, filename)
            values.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM
            )
            imageUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            )!!
            val path = FileUtils2.getFilePathByUri(this, imageUri)
            tempPhotoPath = path
        } else {
            val dir = File(ServerConfig.liveHomeSdcardDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val tempFile = File(dir, filename)
            tempPhotoPath = tempFile.absolutePath
            imageUri = FileUtils2.getUriForFile(this, tempFile)
        }
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(imageCaptureIntent, 1)
    }

    /**
     * Request code 1 is a camera capture and 2 is a gallery pick. Both upload on a new thread and
     * then wait for DoorbellApplication.uploadReady before sending the image message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            1 -> {
                Logger.log(">><<<", tempPhotoPath)
                // Continues only when the camera reported success and the target file really
                // exists.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(tempPhotoPath) && File(tempPhotoPath).exists()) {
                    thread(start = true) {
                        val tempFile = File(tempPhotoPath)
                        // The suffix starts at the first dot, so "1700000000000.jpeg" gives
                        // ".jpeg". A name with no dot would make indexOf return -1 and substring
                        // throw.
                        val suffix = tempFile.name.substring(tempFile.name.indexOf("."))
                        val lowerSuffix = suffix.lowercase(Locale.US)
                        // 生成上传后的文件name
                        val rand = Random()
                        val uniqueId = FileUtils.uniqueId(DoorbellApplication.userKey)
                        // The name is the day folder, a slash, the user's unique id, an
                        // underscore, then the current milliseconds plus a random 0 to 9999, then
                        // the suffix. The random part lowers the chance that two uploads in the
                        // same millisecond get the same name.
                        val nextName = dateFormat.format(Date()) + "/" + uniqueId + "_" + (System.currentTimeMillis() + rand.nextInt(10000)) + lowerSuffix
                        // Completion is read from DoorbellApplication.uploadReady, not from this
                        // call.
                        OssUploader(this, imageUri).uploadPicture(tempPhotoPath, nextName)
                        val imageUrl = "https://chat-images.example/${nextName}"
                        // The image address travels as an ordinary text message wrapped in
                        // img[...].
                        val content = "img[$imageUrl]"
                        // Checks every 20 ms. The loop ends either when uploadReady is seen, which
                        // sends the message once, or when the activity is destroyed, in which case
                        // nothing is sent.
                        while (!destroyed) {
                            Thread.sleep(20)
                            if (DoorbellApplication.uploadReady && content.trim().length > 0) {
                                presenter.sendText(content)
                                break
                            }
                        }
                    }
                }
            }
            2 -> {
                // A cancelled pick gives a null intent or null data, and nothing happens.
                val selectedImage = intent?.data
                Logger.log(">><<<", selectedImage.toString())
                if (selectedImage != null) {
                    val path = FileUtils2.getFilePathByUri(this, selectedImage)
                    // If the Uri cannot be turned into a file path, the pick is dropped without a
                    // message.
                    if(TextUtils.isEmpty(path)) {
                        return
                    } else {
                        Logger.log(">><<<", path)
                    }
                    thread(start = true) {
                        val tempFile = File(path)
                        // Unlike the camera branch, a name with no dot gets an empty suffix
                        // instead of failing.
                        val suffix = if (tempFile.name.contains(".")) tempFile.name.substring(tempFile.name.indexOf(".")) else ""
                        val lowerSuffix = suffix.lowercase(Locale.US)
                        // 生成上传后的文件name
                        val rand = Random()
                        val uniqueId = FileUtils.uniqueId(DoorbellApplication.userKey)
                        val nextName = dateFormat.format(Date()) + "/" + uniqueId + "_" + (System.currentTimeMillis() + rand.nextInt(10000)) + lowerSuffix
                        OssUploader(this, selectedImage).uploadPicture(path, nextName)
                        val imageUrl = "https://chat-images.example/${nextName}"
                        val content = "img[$imageUrl]"
                        while (!destroyed) {
                            Thread.sleep(20)
                            if (DoorbellApplication.uploadReady && content.trim().length > 0) {
                                presenter.sendText(content)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The Device extra is required, and !! throws without it. The question fields must be set
     * before loadQuestion, because buildQuestionParams reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a1_activity_dialogue_details)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        device = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        question.devName = device.name
        question.oem = device.oem
        question.deviceSN = device.sn
        // Defaults to false when the extra is missing.
        hasNewUnreadTalk = intent.getBooleanExtra("has_new_unread_talk", false)
        DoorbellApplication.appForeground = true
        // The loading dialog stays up until loadQuestion's callback dismisses it, on success or on
        // failure.
        LoadingDialog.show(this, R.string.string__processing)
        loadQuestion()
        initViews()
    }

    /**
     * The presenter is created only after the server answers, so it may never exist. The
     * isInitialized check avoids touching an unset lateinit.
     */
    override fun onDestroy() {
        super.onDestroy()
        DoorbellApplication.appForeground = false
        // Setting destroyed releases any upload thread still waiting on uploadReady.
        destroyed = true
        if (::presenter.isInitialized) {
            presenter.release()
        }
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Request code 1 opens the camera only when both requested permissions come back granted.
     * Request code 2 comes from the gallery button.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto()
                }
            }
            2 -> {
                pickImageFromGallery()
            }

        }
    }

    /**
     * After one second, the chatIDs of every visible row are reported read. For example, visible
     * rows 3 through 7 give five ids. A position of -1 means no rows are laid out, so nothing is
     * sent.
     */
    override fun onResume() {
        super.onResume()
        handler.postDelayed({
            val tmpLayoutManager = findViewById<RecyclerView>(R.id.recycle_view).layoutManager as LinearLayoutManager?
            val lastVisibleItem = tmpLayoutManager!!.findLastVisibleItemPosition()
            val firstVisibleItem = tmpLayoutManager!!.findFirstVisibleItemPosition()
            if (lastVisibleItem > -1 && firstVisibleItem > -1) {
                val chatIds = ArrayList<Int>()
                for (i in firstVisibleItem..lastVisibleItem) {
                    Logger.log("onResume", "mTalks[i].chatID=" + talks[i].chatID.toString() + "_pos=" + i.toString())
                    chatIds.add(talks[i].chatID)
                }
                if (chatIds.size > 0) {
                    presenter.markRead(chatIds)
                }
            }
        }, 1000)
    }

    fun isPageDestroyed(): Boolean {
        return destroyed
    }

    fun getScrollingUp(): Boolean {
        return scrollingUp
    }

    /**
     * The switch is checked when promotionState is 0. The banner is hidden when any talk has a
     * non-zero reserveA or the state is 0, and it is visible only when neither is true.
     */
    fun updatePromotionVisibility() {
        val sw = findViewById<Switch>(R.id.promotion_sw)
        sw.isChecked = DoorbellApplication.promotionState == 0
        var hasContent = false
        for (talk in talkAdapter.getTalks()) {
            if (talk.reserveA != 0) {
                hasContent = true
                break
            }
        }
        if (hasContent) {
            findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.GONE
        } else {
            if (DoorbellApplication.promotionState == 0) {
                findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The talk is only deleted after confirmation. The result comes back through onTalkDeleted.
     */
    fun showDeleteTalkDialog(talk: Talk) {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(R.string.string_prompt_title_delete)
        dialog.setMessage(getString(R.string.string_prompt_title_delete_content))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.string_ok), DialogInterface.OnClickListener { dialog1: DialogInterface?, which: Int ->
            dialog.dismiss()
            presenter.deleteTalk(talk)
        })
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.string_cancel), DialogInterface.OnClickListener { dialog1: DialogInterface?, which: Int ->
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Shows a toast instead of the dialog when no row is selected. On confirmation, the adapter's
     * whole list is passed to deleteTalks, and the result comes back through onTalksDeleted.
     */
    fun showDeleteSelectedDialog() {
        var hasSelected = false
        for (talk in talkAdapter.getTalks()) {
            if (talk.isSelected) {
                hasSelected = true
                break
            }
        }
        if (hasSelected) {
            val dialog = AlertDialog.Builder(this).create()
            dialog.setTitle(R.string.string_prompt_title_delete)
            dialog.setMessage(getString(R.string.string_prompt_delete_selected_content))
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.string_ok), DialogInterface.OnClickListener { dialog1: DialogInterface?, which: Int ->
                dialog.dismiss()
                presenter.deleteTalks(talkAdapter.getTalks())
            })
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.string_cancel), DialogInterface.OnClickListener { dialog1: DialogInterface?, which: Int ->
                dialog.dismiss()
            })
            dialog.show()
        } else {
            Toast.makeText(this, R.string.string_prompt_no_selected, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Public entry point that can be called from any thread. The toggle itself is posted to the UI
     * thread.
     */
    fun selectTalk(position: Int) {
        this.runOnUiThread {
            selectTalkInner(position)
        }
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun setGreetingEnabled(enabled: Boolean) {
        greetingEnabled = enabled
    }

    fun getLoadMoreEnabled(): Boolean {
        return loadMoreEnabled
    }

    fun getGreetingEnabled(): Boolean {
        return greetingEnabled
    }

    fun getCallback(): DialoguePresenter.PresenterCallback {
        return callback
    }

    /**
     * Replaces only the activity's field. The adapter keeps its previous list unless setTalks is
     * also called on it.
     */
    fun setTalks(talks: ArrayList<Talk>) {
        this.talks = talks
    }

    fun getQuestion(): Question {
        return question
    }

    fun getTalks(): ArrayList<Talk> {
        return talks
    }

    fun setScrollingUp(scrolling: Boolean) {
        scrollingUp = scrolling
    }

    fun getDateFormat(): SimpleDateFormat {
        return dateFormat
    }

    /**
     * The loading dialog is posted to the UI thread. PromotionCallback dismisses it once the
     * server replies.
     */
    fun showPromotion(promotion: Int) {
        runOnUiThread {
            LoadingDialog.showWithCancel(this, R.string.string__processing, true)
        }
        DoorbellServerApi.getInstance().updatePromotion(this, promotion, PromotionCallback(promotion, this))
    }

    /**
     * content is a string resource id used as the title. Only the success id marks the talk's
     * cloudStorageCard as opened and redraws the list.
     */
    fun showRedeemResultDialog(talk: Talk, content: Int) {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(resources.getString(content))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.string_ok), DialogInterface.OnClickListener { dialog1: DialogInterface?, which: Int ->
            dialog.dismiss()
            if (content == R.string.talk_prompt_redeem_success)
                runOnUiThread {
                    talk.cloudStorageCard.isOpened = true
                    talkAdapter.notifyDataSetChanged()
                }
        })
        dialog.show()
    }

    // Loads older talks when the list is scrolled up to its first item.
    inner class EndlessScrollListener : RecyclerView.OnScrollListener() {
        /**
         * History loads only when scrolling has stopped, the first row is fully visible, the last
         * movement was upward and loading is still enabled.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val manager = recyclerView.layoutManager as LinearLayoutManager?
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (manager!!.findFirstCompletelyVisibleItemPosition() == 0 && getScrollingUp() && getLoadMoreEnabled()) {
                    // Requests talks older than the current first row's chatID. They are put in
                    // front of the list, and an empty or null result turns loading off for good.
                    val olderTalks = presenter.loadHistory(0, talks[0].chatID)
                    if (olderTalks != null && !olderTalks.isEmpty()) {
                        talks.addAll(0, olderTalks)
                        talkAdapter.notifyDataSetChanged()
                    } else {
                        setLoadMoreEnabled(false)
                    }
                }
                val firstVisibleItem = manager.findFirstVisibleItemPosition()
                val lastVisibleItem = manager.findLastVisibleItemPosition()
                val chatIds = ArrayList<Int>()
                if (chatIds.size > 0) {
                    for (i in firstVisibleItem..lastVisibleItem) {
                        Logger.log("onResume", "mTalks[i].chatID=" + talks[i].chatID.toString() + "_pos=" + i.toString())
                        chatIds.add(talks[i].chatID)
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A negative dy means the list moved toward its older, top entries.
            setScrollingUp(dy < 0)
        }
    }
}
