/*
 * Runs the customer service chat for the one device passed as DEVICE_EXTRA. It has four message
 * tabs (service 0, evaluation 1, advertise 2, satisfaction 3) plus an advertisement-only entry 4
 * that shows the advertise list. CustomerServiceCenterPresenter loads pages and pushes new
 * messages through presenterCallback, which hands them to updateList and addReceived on the UI
 * thread. Each tab keeps its own message list, page counter, loaded flag, unread count, adapter
 * and scroll listener, and satisfaction shares the evaluation list view. Photos, picked images and
 * recorded clips are uploaded with OssUploader on worker threads and then sent as img[...] or
 * embed[...] chat content. onCreate creates and connects the presenter, then runs initViews (which
 * picks the starting tab and calls switchTab), then initOssToken.
 */
package com.dravivia.onlinehelp.views

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.talk.adapter.TalkAdapter
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.VideoFile as HistoricalMessage
import com.dravivia.doorbell.pay.PurchaseOnlineActivity
import com.dravivia.doorbell.sth.presenter.VideoPresenter as DownloadPresenter
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.FileUtils2
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.OssUploader
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.util.ServerConfig
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.LoadingDialog
import com.dravivia.doorbell.widget.SpaceItemDecoration
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.presenter.CustomerServiceCenterPresenter
import com.dravivia.onlinehelp.widget.SoftKeyBoardListener
import com.dravivia.onlinehelp.widget.TalkSurvey
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

/**
 * 描述:客服中心界面
 */

class CustomerServiceCenter : BaseActivity() {

    private lateinit var advertiseLayoutManager: LinearLayoutManager
    /**
     * Created and connected in onCreate before any view setup. switchTab, the scroll listeners,
     * sends and read marking all go through it.
     */
    lateinit var serviceCenterPresenter: CustomerServiceCenterPresenter
    lateinit var softKeyboardListener: SoftKeyBoardListener
    /**
     * The device this chat belongs to, taken non-null from the launching intent. Its serial, name,
     * tab flags and advertisements shape initViews.
     */
    lateinit var device: Device
    /**
     * Unread counters, one per tab. They are seeded from DEVICE_UNREAD_COUNT_ARRAY, raised by
     * addReceived for tabs not on screen and cleared by switchTab. A positive value shows the
     * tab's badge.
     */
    var serviceUnreadCount = 0
    var evaluationUnreadCount = 0
    var advertiseUnreadCount = 0
    var satisfactionUnreadCount = 0
    /**
     * True when the page is launched with CUSTOMER_SERVICE_FROM_ADVERTISEMENT. initViews then
     * zeroes every tab flag and starts on tab 4, and the clip picker is hidden.
     */
    private var fromAdvertisement: Boolean = false
    /**
     * 0..3 for the four tabs and 4 for the advertisement-only entry. Sends and finished uploads
     * read it, so a message goes to whichever tab is current at that moment.
     */
    var currentTab = 0
        private set
    /**
     * 1 if the intent set DEVICE_ITEM_PURCHASE, else 0.
     */
    var purchasedItem = 0
        private set
    /**
     * Sum of the enabled tab flags, computed once in initViews. After the picture panel closes,
     * the tab bar is shown again only when this exceeds 1.
     */
    private var navigationCount = 0
    /**
     * Set the first time showSurvey opens the panel with a survey. After that, the stored star and
     * solved values are no longer re-applied.
     */
    private var surveyShown = false
    /**
     * The survey being filled in. The star and solved selectors write into it and the submit
     * button sends it. It is null until the survey entry's click handler or showSurvey assigns it.
     */
    private var currentSurvey: TalkSurvey? = null
    lateinit var serviceScrollListener: ServiceScrollListener
    lateinit var evaluationScrollListener: EvaluationScrollListener
    lateinit var advertiseScrollListener: AdvertiseScrollListener
    /**
     * Photo target path and URI, set by takePhoto and read in onActivityResult for request codes 1
     * and 3.
     */
    lateinit var tempPhotoPath: String
    lateinit var imageUri: Uri
    /**
     * Set in onDestroy. Upload threads check it just before sending, so an upload that finishes
     * after the page is gone posts no message.
     */
    var destroyedFlag = false
        private set
    /**
     * Recording returned by the playback screen (request 10001). onPause uses it to stop and
     * delete an unfinished download.
     */
    private var playbackMessage: HistoricalMessage? = null
    lateinit var downloadPresenter: DownloadPresenter
    lateinit var ossUploader: OssUploader
    /**
     * Photo progress dialog, rebuilt by each showPhotoUploadDialog call and driven by
     * UploadProgressListener.
     */
    lateinit var photoDialog: Dialog
    private lateinit var photoProgressBar: ProgressBar
    private lateinit var photoProgressText: TextView
    /**
     * Clip upload dialog, rebuilt by showUploadDialog. Its progress is the 0..200 value in
     * uploadProgress: 0..100 while the recording is downloaded and muxed, 100..200 while it
     * uploads.
     */
    var uploadDialog: Dialog? = null
        private set
    private lateinit var uploadProgressBar: ProgressBar
    private lateinit var uploadProgressText: TextView
    private lateinit var uploadTipsText: TextView
    /**
     * Below 100 means the download and mux phase is still running. onPause uses that to decide
     * whether to abort.
     */
    private var uploadProgress: Int = 0
    private var alertDialog: AlertDialog? = null
    private var hasNewUnreadTalk = false
    /**
     * Set when switchTab first requests a tab's page 1. addReceived appends live messages only to
     * loaded tabs. For an unloaded tab a message only raises the badge count.
     */
    var serviceLoaded = false
        private set
    var evaluationLoaded = false
        private set
    var advertiseLoaded = false
        private set
    private var satisfactionLoaded: Boolean = false
    /**
     * One adapter per tab, each wrapping the matching message list. They are built near the end of
     * initViews, after the first switchTab.
     */
    private lateinit var serviceAdapter: TalkAdapter
    private lateinit var evaluationAdapter: TalkAdapter
    private lateinit var advertiseAdapter: TalkAdapter
    private lateinit var satisfactionAdapter: TalkAdapter
    private lateinit var serviceLayoutManager: LinearLayoutManager
    private lateinit var evaluationLayoutManager: LinearLayoutManager
    /**
     * Backing lists shared with the adapters. Page 1 is appended, older pages are inserted at the
     * front, and live messages are appended at the end.
     */
    var serviceMessages = ArrayList<Message>()
        private set
    var evaluationMessages = ArrayList<Message>()
        private set
    var advertiseMessages = ArrayList<Message>()
        private set
    var satisfactionMessages = ArrayList<Message>()
        private set
    /**
     * Supplies the yyyyMMdd folder at the front of every uploaded object key.
     */
    var dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        private set
    /**
     * Presenter results arrive here and are moved onto the UI thread with runOnUiThread before any
     * list or view is touched.
     */
    private var presenterCallback: CustomerServiceCenterPresenter.PresenterCallback =
        object : CustomerServiceCenterPresenter.PresenterCallback {

            override fun onMessagesLoaded(
                screen: Int,
                list: List<Message>?,
                showSurvey: Int
            ) {
                runOnUiThread {
                    updateList(showSurvey, screen, list)
                }
            }

            override fun onMessageReceived(message: Message, isRead: Boolean) {
                runOnUiThread { addReceived(message, isRead) }
            }

        }
    /**
     * Next page to request for each tab, starting at 1. updateList raises the counter after every
     * result, including an empty or null one.
     */
    var servicePage = 1
    var evaluationPage = 1
    var advertisePage = 1
    var satisfactionPage = 1
    /**
     * Handler for delayed UI work: dialog dismissals after uploads, the onResume delay and the
     * download presenter. onDestroy removes all of its callbacks.
     */
    var handler = Handler()
        private set

    /**
     * Applies one page of results. On page 1 the list is appended, scrolled to its last item and
     * its last ten messages are marked read. On later pages the older messages are inserted at
     * index 0, so the newest stay at the bottom and the scroll position is left alone.
     */
    private fun updateList(
        showSurvey: Int,
        screen: Int,
        list: List<Message>?
    ) {
        // The survey entry is shown only when the presenter reports showSurvey == 1, whichever
        // screen the page belongs to.
        findViewById<LinearLayout>(R.id.survey_layout).visibility =
            if (showSurvey == 1) View.VISIBLE else View.GONE
        // Closes the loading dialog opened in onCreate.
        LoadingDialog.dismiss()
        when (screen) {
            0 -> {
                //service
                if (servicePage == 1) {
                    if (list != null) {
                        serviceMessages.addAll(list)
                        serviceAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view)
                            .scrollToPosition(serviceMessages.size - 1)
                        markVisibleRead(serviceMessages)
                    }
                } else if (list != null) {
                    serviceMessages.addAll(0, list)
                    serviceAdapter.notifyDataSetChanged()
                }
                // A null or empty page means nothing older is left, so the tab's scroll listener
                // stops requesting pages.
                if (list == null || list.isEmpty()) {
                    serviceScrollListener.setHasMore(false)
                }
                // After the first result the counter goes from 1 to 2, so the next scroll-to-top
                // request asks for page 2.
                servicePage = servicePage + 1
            }
            1 -> {
                //evaluation
                if (evaluationPage == 1) {
                    if (list != null) {
                        evaluationMessages.addAll(list)
                        evaluationAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_appraisal)
                            .scrollToPosition(evaluationMessages.size - 1)
                        markVisibleRead(evaluationMessages)
                    }
                } else if (list != null) {
                    evaluationMessages.addAll(0, list)
                    evaluationAdapter.notifyDataSetChanged()
                }
                if (list == null || list.isEmpty()) {
                    evaluationScrollListener.setHasMore(false)
                }
                evaluationPage = evaluationPage + 1
            }
            // The advertise tab and the advertisement-only entry share one list, page counter and
            // scroll listener.
            2, 4 -> {
                if (advertisePage == 1) {
                    if (list != null) {
                        advertiseMessages.addAll(list)
                        advertiseAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_advertise)
                            .scrollToPosition(advertiseMessages.size - 1)
                        markVisibleRead(advertiseMessages)
                    }
                } else if (list != null) {
                    advertiseMessages.addAll(0, list)
                    advertiseAdapter.notifyDataSetChanged()
                }
                if (list == null || list.isEmpty()) {
                    advertiseScrollListener.setHasMore(false)
                }
                advertisePage = advertisePage + 1
            }
            3 -> {
                if (satisfactionPage == 1) {
                    if (list != null) {
                        satisfactionMessages.addAll(list)
                        satisfactionAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_appraisal)
                            .scrollToPosition(satisfactionMessages.size - 1)
                        markVisibleRead(satisfactionMessages)
                    }
                } else if (list != null) {
                    satisfactionMessages.addAll(0, list)
                    satisfactionAdapter.notifyDataSetChanged()
                }
                if (list == null || list.isEmpty()) {
                    evaluationScrollListener.setHasMore(false)
                }
                satisfactionPage = satisfactionPage + 1
            }
        }
    }

    /**
     * Handles one pushed message. It is appended to its tab's list only when that list has been
     * loaded. If the tab isn't on screen, its badge count goes up by one: an evaluation message
     * arriving while tab 0 is shown raises evaluationUnreadCount from 2 to 3 and the badge shows
     * "3".
     */
    private fun addReceived(
        message: Message,
        isRead: Boolean
    ) {
        if (message.screen == 0) {
            if (serviceLoaded) {
                serviceMessages.add(message)
                serviceAdapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recycle_view)
                    .scrollToPosition(serviceMessages.size - 1)
            }
            if (currentTab != 0) {
                serviceUnreadCount = serviceUnreadCount + 1
                findViewById<TextView>(R.id.navigation_service_num).visibility = View.VISIBLE
                findViewById<TextView>(R.id.navigation_service_num).text = "" + serviceUnreadCount
            }
        } else if (message.screen == 1) {
            if (evaluationLoaded) {
                evaluationMessages.add(message)
                evaluationAdapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recycle_view_appraisal)
                    .scrollToPosition(evaluationMessages.size - 1)
            }
            if (currentTab != 1) {
                evaluationUnreadCount = evaluationUnreadCount + 1
                findViewById<TextView>(R.id.navigation_evaluation_num).visibility = View.VISIBLE
                findViewById<TextView>(R.id.navigation_evaluation_num).text = "" + evaluationUnreadCount
            }
        } else if (message.screen == 2 || message.screen == 4) {
            if (advertiseLoaded) {
                advertiseMessages.add(message)
                advertiseAdapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recycle_view_advertise).scrollToPosition(
                    advertiseMessages.size - 1
                )
            }
            if (currentTab != 2 && currentTab != 4) {
                advertiseUnreadCount = advertiseUnreadCount + 1
                findViewById<TextView>(R.id.navigation_advertise_num).visibility = View.VISIBLE
                findViewById<TextView>(R.id.navigation_advertise_num).text = "" + advertiseUnreadCount
            }
        } else if (message.screen == 3) {
            if (currentTab != 3) {
                satisfactionUnreadCount = satisfactionUnreadCount + 1
                findViewById<TextView>(R.id.navigation_satisfaction_num).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.navigation_satisfaction_num).text =
                    "" + satisfactionUnreadCount
            }
            if (satisfactionLoaded) {
                satisfactionMessages.add(message)
                satisfactionAdapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recycle_view_appraisal).scrollToPosition(
                    satisfactionMessages.size - 1
                )
            }
        }
        // A message not yet read triggers a broadcast with the device serial, the screen and
        // isRead=true, so receivers outside this page can update their unread counts.
        if (!isRead) {
            val intent =
                Intent("action_refresh_unread_count")
            intent.putExtra("deviceSN", device.sn)
            intent.putExtra("screen", message.screen)
            intent.putExtra("isRead", true)
            sendBroadcast(intent)
        }
    }

    /**
     * Star selectors. Each sets the first N star views to one image and the rest to the other,
     * then records N as the current survey's star. They post to the UI thread, so adapter and
     * click callbacks can call them directly.
     */
    fun selectNoStar() {
        runOnUiThread {
            findViewById<ImageView>(R.id.survey_star1).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star2).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star3).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star4).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star5).setImageResource(2131624773)
            val survey = currentSurvey
            if (survey != null) {
                survey.star = 0
            }
        }
    }

    fun selectOneStar() {
        runOnUiThread {
            findViewById<ImageView>(R.id.survey_star1).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star2).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star3).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star4).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star5).setImageResource(2131624773)
            val survey = currentSurvey
            if (survey != null) {
                survey.star = 1
            }
        }
    }

    fun selectTwoStars() {
        runOnUiThread {
            findViewById<ImageView>(R.id.survey_star1).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star2).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star3).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star4).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star5).setImageResource(2131624773)
            val survey = currentSurvey
            if (survey != null) {
                survey.star = 2
            }
        }
    }

    fun selectThreeStars() {
        runOnUiThread {
            findViewById<ImageView>(R.id.survey_star1).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star2).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star3).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star4).setImageResource(2131624773)
            findViewById<ImageView>(R.id.survey_star5).setImageResource(2131624773)
            val survey = currentSurvey
            if (survey != null) {
                survey.star = 3
            }
        }
    }

    fun selectFourStars() {
        runOnUiThread {
            findViewById<ImageView>(R.id.survey_star1).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star2).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star3).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star4).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star5).setImageResource(2131624773)
            val survey = currentSurvey
            if (survey != null) {
                survey.star = 4
            }
        }
    }

    /**
     * Five stars: every star view gets the selected image and star becomes 5.
     */
    fun selectFiveStars() {
        runOnUiThread {
            findViewById<ImageView>(R.id.survey_star1).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star2).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star3).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star4).setImageResource(2131624774)
            findViewById<ImageView>(R.id.survey_star5).setImageResource(2131624774)
            val survey = currentSurvey
            if (survey != null) {
                survey.star = 5
            }
        }
    }

    /**
     * Solved selectors: resetSolved sets solved to -1 (no choice), selectSolved to 1 and
     * selectUnsolved to 0. Each restyles the two choice rows so only the chosen one gets the
     * highlighted image, text color and background.
     */
    fun resetSolved() {
        runOnUiThread {
            findViewById<ImageView>(R.id.g_survey_z_img1).setImageResource(2131624787)
            findViewById<ImageView>(R.id.g_survey_z_img2).setImageResource(2131624789)
            findViewById<TextView>(R.id.g_survey_z_txt1).setTextColor(resources.getColor(2131099880))
            findViewById<TextView>(R.id.g_survey_z_txt2).setTextColor(resources.getColor(2131099880))
            findViewById<LinearLayout>(R.id.g_survey_z_layout1).background = resources.getDrawable(2131624785)
            findViewById<LinearLayout>(R.id.g_survey_z_layout2).background = resources.getDrawable(2131624785)
            val survey = currentSurvey
            if (survey != null) {
                survey.solved = -1
            }
        }
    }

    fun selectSolved() {
        runOnUiThread {
            findViewById<ImageView>(R.id.g_survey_z_img1).setImageResource(2131624788)
            findViewById<ImageView>(R.id.g_survey_z_img2).setImageResource(2131624789)
            findViewById<TextView>(R.id.g_survey_z_txt1).setTextColor(resources.getColor(2131100112))
            findViewById<TextView>(R.id.g_survey_z_txt2).setTextColor(resources.getColor(2131099880))
            findViewById<LinearLayout>(R.id.g_survey_z_layout1).background = resources.getDrawable(2131624786)
            findViewById<LinearLayout>(R.id.g_survey_z_layout2).background = resources.getDrawable(2131624785)
            val survey = currentSurvey
            if (survey != null) {
                survey.solved = 1
            }
        }
    }

    fun selectUnsolved() {
        runOnUiThread {
            findViewById<ImageView>(R.id.g_survey_z_img1).setImageResource(2131624787)
            findViewById<ImageView>(R.id.g_survey_z_img2).setImageResource(2131624790)
            findViewById<TextView>(R.id.g_survey_z_txt1).setTextColor(resources.getColor(2131099880))
            findViewById<TextView>(R.id.g_survey_z_txt2).setTextColor(resources.getColor(2131100112))
            findViewById<LinearLayout>(R.id.g_survey_z_layout1).background = resources.getDrawable(2131624785)
            findViewById<LinearLayout>(R.id.g_survey_z_layout2).background = resources.getDrawable(2131624786)
            val survey = currentSurvey
            if (survey != null) {
                survey.solved = 0
            }
        }
    }

    /**
     * currentTab is set first. Later steps (the presenter's screen, checkServiceAvailable, message sends) read
     * currentTab rather than the argument.
     */
    private fun switchTab(tab: Int) {
        currentTab = tab
        // Each tab block restyles the icons and labels, clears its badge and shows its list. It
        // requests page 1 only while the list is empty, so returning to a tab doesn't reload it.
        if (tab == 0) {
            serviceUnreadCount = 0
            findViewById<TextView>(R.id.navigation_service_num).visibility = View.INVISIBLE
            findViewById<RecyclerView>(R.id.recycle_view).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.navigation_service_img).setImageResource(2131231078)
            findViewById<ImageView>(R.id.navigation_evaluation_img).setImageResource(2131231072)
            findViewById<ImageView>(R.id.navigation_advertise_img).setImageResource(2131231067)
            findViewById<ImageView>(R.id.navigation_satisfaction_img).setImageResource(2131231075)
            findViewById<TextView>(R.id.navigation_service_tv).setTextColor(resources.getColor(2131099715))
            findViewById<TextView>(R.id.navigation_evaluation_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_advertise_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_satisfaction_tv).setTextColor(resources.getColor(2131100050))
            if (serviceMessages.size == 0) {
                serviceCenterPresenter.loadTalks(0, 0L, servicePage, purchasedItem)
                // The loaded flag is set when the request is sent, not when its result arrives.
                serviceLoaded = true
            }
            // Marks up to the last ten messages read on every visit to the tab.
            markVisibleRead(serviceMessages)
        } else {
            findViewById<RecyclerView>(R.id.recycle_view).visibility = View.GONE
        }
        if (tab == 1) {
            evaluationUnreadCount = 0
            findViewById<TextView>(R.id.navigation_evaluation_num).visibility = View.INVISIBLE
            findViewById<RecyclerView>(R.id.recycle_view_appraisal).visibility = View.VISIBLE
            // The first switchTab runs before the adapters exist; initViews attaches them then.
            if (::evaluationAdapter.isInitialized) {
                // Tabs 1 and 3 share recycle_view_appraisal, so the adapter is swapped each time
                // one of them is selected.
                findViewById<RecyclerView>(R.id.recycle_view_appraisal).adapter = evaluationAdapter
            }
            findViewById<ImageView>(R.id.navigation_service_img).setImageResource(2131231079)
            findViewById<ImageView>(R.id.navigation_evaluation_img).setImageResource(2131231071)
            findViewById<ImageView>(R.id.navigation_advertise_img).setImageResource(2131231067)
            findViewById<ImageView>(R.id.navigation_satisfaction_img).setImageResource(2131231075)
            findViewById<TextView>(R.id.navigation_service_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_evaluation_tv).setTextColor(resources.getColor(2131099715))
            findViewById<TextView>(R.id.navigation_advertise_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_satisfaction_tv).setTextColor(resources.getColor(2131100050))
            if (evaluationMessages.size == 0) {
                serviceCenterPresenter.loadTalks(1, 0L, evaluationPage, purchasedItem)
                evaluationLoaded = true
            }
            markVisibleRead(evaluationMessages)
        } else {
            findViewById<RecyclerView>(R.id.recycle_view_appraisal).visibility = View.GONE
        }
        // Tabs 2 and 4 both show the advertise list. Tab 2 loads through loadTalks and tab 4
        // through loadAdvertMessages.
        if (tab != 2 && tab != 4) {
            findViewById<RecyclerView>(R.id.recycle_view_advertise).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recycle_view_advertise).visibility = View.VISIBLE
            advertiseUnreadCount = 0
            findViewById<TextView>(R.id.navigation_advertise_num).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.navigation_service_img).setImageResource(2131231079)
            findViewById<ImageView>(R.id.navigation_evaluation_img).setImageResource(2131231072)
            findViewById<ImageView>(R.id.navigation_advertise_img).setImageResource(2131231068)
            findViewById<ImageView>(R.id.navigation_satisfaction_img).setImageResource(2131231075)
            findViewById<TextView>(R.id.navigation_service_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_evaluation_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_advertise_tv).setTextColor(resources.getColor(2131099715))
            findViewById<TextView>(R.id.navigation_satisfaction_tv).setTextColor(resources.getColor(2131100050))
            if (advertiseMessages.size == 0) {
                if (tab == 2) {
                    serviceCenterPresenter.loadTalks(2, 0L, advertisePage, purchasedItem)
                } else {
                    // currentTab equals the argument here, so this branch always asks for screen
                    // 4.
                    serviceCenterPresenter.loadAdvertMessages(currentTab, 0L, advertisePage)
                }
                advertiseLoaded = true
            }
            markVisibleRead(advertiseMessages)
        }
        if (tab == 3) {
            satisfactionUnreadCount = 0
            findViewById<TextView>(R.id.navigation_satisfaction_num).visibility = View.INVISIBLE
            findViewById<RecyclerView>(R.id.recycle_view_appraisal).visibility = View.VISIBLE
            if (::satisfactionAdapter.isInitialized) {
                findViewById<RecyclerView>(R.id.recycle_view_appraisal).adapter = satisfactionAdapter
            }
            findViewById<ImageView>(R.id.navigation_service_img).setImageResource(2131231079)
            findViewById<ImageView>(R.id.navigation_evaluation_img).setImageResource(2131231072)
            findViewById<ImageView>(R.id.navigation_advertise_img).setImageResource(2131231067)
            findViewById<ImageView>(R.id.navigation_satisfaction_img).setImageResource(2131231074)
            findViewById<TextView>(R.id.navigation_service_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_evaluation_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_advertise_tv).setTextColor(resources.getColor(2131100050))
            findViewById<TextView>(R.id.navigation_satisfaction_tv).setTextColor(resources.getColor(2131099715))
            if (satisfactionMessages.size == 0) {
                serviceCenterPresenter.loadTalks(3, 0L, satisfactionPage, purchasedItem)
                satisfactionLoaded = true
            }
            markVisibleRead(satisfactionMessages)
        }
        if (serviceCenterPresenter != null) {
            // Tells the presenter which screen is now active.
            serviceCenterPresenter.screen = currentTab
        }
        // The promotion row is hidden on every tab except 2. Showing it again is left to
        // PromotionCallback.
        if (tab != 2) {
            findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.GONE
        }
    }

    /**
     * Makes the item wrap its content with a 10dp left margin. initViews uses it when exactly two
     * tabs remain.
     */
    private fun adjustNavigationItem(first: Boolean, layout: RelativeLayout) {
        val layoutParams = layout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.leftMargin = DisplayUtils.dp2px(this, 10f)
        layout.layoutParams = layoutParams
    }

    /**
     * From API 29, the photo is a new MediaStore entry under DCIM and its path is resolved from
     * the returned URI. Earlier versions write a file under ServerConfig.liveHomeSdcardDir and expose it
     * through FileUtils.getUriForFile.
     */
    private fun takePhoto() {
        // The file name is the current epoch milliseconds plus ".jpeg".
        val fileName = System.currentTimeMillis().toString() + ".jpeg"
        val sdkInt = Build.VERSION.SDK_INT
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        if (sdkInt >= 29) {
            val values = ContentValues()
            values.put("description", "LIVEHOME_PICTURE")
            values.put("_display_name", fileName)
            values.put("mime_type", "image/jpg")
            values.put("title", fileName)
            values.put("relative_path", Environment.DIRECTORY_DCIM)
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val contentResolver = this@CustomerServiceCenter.contentResolver
            imageUri = contentResolver.insert(uri, values)!!
            tempPhotoPath = FileUtils.getFilePathByUri(this@CustomerServiceCenter, imageUri)
        } else {
            val dir = File(ServerConfig.liveHomeSdcardDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val photoFile = File(dir, fileName)
            tempPhotoPath = photoFile.absolutePath
            imageUri = FileUtils.getUriForFile(this, photoFile)
        }
        // "output" is the camera intent extra naming where the full-size photo is written. The
        // result comes back to onActivityResult as request code 1.
        intent.putExtra("output", imageUri)
        startActivityForResult(intent, 1)
    }

    /**
     * Updates the clip upload dialog from a 0..200 value. The bar moves only while the dialog is
     * showing. The tips text switches to its second string once progress reaches 100.
     */
    private fun updateUploadProgress(progress: Int) {
        if (uploadProgressBar != null && uploadDialog != null && uploadDialog!!.isShowing) {
            uploadProgressBar.progress = progress
        }
        if (progress < 100) {
            uploadTipsText.setText(2131821325)
        } else {
            uploadTipsText.setText(2131821327)
        }
        // 进度条 0-200（转码+上传），显示为百分比
        var percent = 100
        // Examples: 150 gives 75%, 200 gives 100%, and 260 gives a half of 130, which is over 100,
        // so 100% is kept.
        val half = progress / 2
        if (half <= 100) {
            percent = half
        }
        if (percent < 0) {
            percent = 0
        }
        uploadProgressText.text = "$percent%"
    }

    /**
     * On a worker thread, builds a content URI and uploader for the file, uploads it under a fresh
     * object key, then sends the resulting URL as embed[...] to the current tab.
     */
    private fun uploadVideo(path: String) {
        thread {
            val uri = FileUtils.getUriForFile(this@CustomerServiceCenter, File(path))
            ossUploader = OssUploader(this@CustomerServiceCenter, uri)
            if (!TextUtils.isEmpty(path)) {
                val name = File(path).name
                // The suffix runs from the last dot and is lower-cased, so "clip.MP4" gives
                // ".mp4".
                val suffix = name.substring(name.lastIndexOf(".")).lowercase(Locale.US)
                val random = Random()
                val userKey = FileUtils.uniqueId(DoorbellApplication.userKey)
                // Key layout: the yyyyMMdd folder, "/", the user key's unique id, "_", the current
                // milliseconds plus a random 0..9999, then the suffix. The random offset lowers
                // the chance of two uploads in one millisecond sharing a key.
                val objectKey = dateFormat.format(Date()) + "/" + userKey + "_" +
                        (System.currentTimeMillis() + random.nextInt(10000)) + suffix
                // The upload is synchronous and reports its progress through the listener. The
                // message below is sent once it returns.
                ossUploader.uploadPictureWithProgress(path, objectKey, UploadDialogListener(this@CustomerServiceCenter))
                val url = ServerConfig.chatImageUrl + objectKey
                val content = "embed[$url]"
                // Skips the send if the page was destroyed during the upload. The 20 ms pause
                // comes before the send.
                if (!destroyedFlag) {
                    Thread.sleep(20L)
                    if (!TextUtils.isEmpty(content) && content.trim().isNotEmpty()) {
                        serviceCenterPresenter.sendContent(currentTab, content)
                    }
                }
            }
        }
    }

    /**
     * Maps tab-bar items to tab numbers. Tab 4 has no item and is reached only through initViews.
     */
    private fun onNavigationClick(id: Int) {
        when (id) {
            R.id.navigation_advertise_views -> switchTab(2)
            R.id.navigation_evaluation_views -> switchTab(1)
            R.id.navigation_satisfaction_views -> switchTab(3)
            R.id.navigation_service_views -> switchTab(0)
        }
    }

    /**
     * Opens the system content picker for any image. The result comes back as request code 2 and
     * is uploaded by UploadImageTask.
     */
    private fun pickImage() {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.addCategory("android.intent.category.OPENABLE")
        intent.type = "image/*"
        startActivityForResult(intent, 2)
    }

    /**
     * Marks the newest ten messages, or all of them when there are ten or fewer. Size 25 gives
     * markRead(15, 24) and size 4 gives markRead(0, 3). A null or empty list does nothing.
     */
    private fun markVisibleRead(list: List<Message>?) {
        if (list != null && !list.isEmpty()) {
            val last = list.size - 1
            markRead(if (list.size > 10) list.size - 10 else 0, last, list)
        }
    }

    /**
     * Sets up the screen in a fixed order: seed the unread counts, apply the device's tab flags,
     * choose the starting tab, switch to it, wire listeners, then build the four adapters.
     * switchTab therefore runs before any adapter exists. Its page loads reach the adapters later
     * through the shared message lists.
     */
    private fun initViews(unreadCounts: IntArray?) {
        // Counts are taken only from an array of exactly four, one per tab 0..3.
        if (unreadCounts != null && unreadCounts.size == 4) {
            serviceUnreadCount = unreadCounts[0]
            evaluationUnreadCount = unreadCounts[1]
            advertiseUnreadCount = unreadCounts[2]
            satisfactionUnreadCount = unreadCounts[3]
        }
        // One 0/1 flag per tab, in the order service, evaluation, advertise, satisfaction. The
        // entries are overwritten in place below.
        val availableServices = device.chatTabDisplay
        if (fromAdvertisement) {
            // Advertisement entry: every tab flag is zeroed, so the tab bar disappears and tab 4
            // is the starting choice.
            if (availableServices != null && availableServices.size > 3) {
                availableServices[0] = 0
                availableServices[1] = 0
                availableServices[2] = 0
                availableServices[3] = 0
            }
            currentTab = 4
        }
        if (availableServices != null && availableServices.size > 2) {
            // With four flags the satisfaction flag is cleared here, so that tab is hidden.
            if (availableServices.size == 4) {
                availableServices[3] = 0
            }
            if (availableServices[0] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_service_views).visibility = View.GONE
            }
            if (availableServices[1] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_evaluation_views).visibility =
                    View.GONE
            }
            if (availableServices[2] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_advertise_views).visibility =
                    View.GONE
            }
            if (availableServices.size < 4 || availableServices[3] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_satisfaction_views).visibility =
                    View.GONE
            }
            // For example, flags [1,1,0,0] give navigationCount 2. A single enabled tab hides the
            // whole tab bar.
            for (i in availableServices.indices) {
                navigationCount += availableServices[i]
            }
            if (navigationCount < 3) {
                if (navigationCount == 1) {
                    findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.GONE
                } else if (navigationCount == 2) {
                    var first: Boolean
                    if (availableServices[0] == 1) {
                        adjustNavigationItem(
                            false,
                            findViewById(R.id.navigation_service_views_inner)
                        )
                        first = true
                    } else {
                        first = false
                    }
                    if (availableServices[1] == 1) {
                        adjustNavigationItem(
                            first,
                            findViewById(R.id.navigation_evaluation_views_inner)
                        )
                        first = true
                    }
                    if (availableServices[2] == 1) {
                        adjustNavigationItem(
                            first,
                            findViewById(R.id.navigation_advertise_views_inner)
                        )
                        first = true
                    }
                    if (availableServices.size > 3 && availableServices[3] == 1) {
                        adjustNavigationItem(
                            first,
                            findViewById(R.id.navigation_satisfaction_views_inner)
                        )
                    }
                }
            }
            if (availableServices[0] == 0) {
                findViewById<RecyclerView>(R.id.recycle_view).visibility = View.GONE
            }
            if (availableServices[1] == 0) {
                findViewById<RecyclerView>(R.id.recycle_view_appraisal).visibility = View.GONE
            }
            // The first enabled flag picks the starting tab. If that is index 0, currentTab is
            // left unchanged. The unread counts and the jump URL below can still override this
            // choice.
            for (i in availableServices.indices) {
                if (availableServices[i] == 1) {
                    if (i == 1) {
                        currentTab = 1
                        break
                    } else if (i == 2) {
                        currentTab = 2
                        break
                    } else if (i == 3) {
                        currentTab = 3
                        break
                    } else if (i == 4) {
                        currentTab = 4
                    }
                    break
                }
            }
        }
        if (serviceUnreadCount > 0) {
            findViewById<TextView>(R.id.navigation_service_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navigation_service_num).text = "" + serviceUnreadCount
        }
        if (evaluationUnreadCount > 0) {
            findViewById<TextView>(R.id.navigation_evaluation_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navigation_evaluation_num).text =
                "" + evaluationUnreadCount
        }
        if (advertiseUnreadCount > 0) {
            findViewById<TextView>(R.id.navigation_advertise_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navigation_advertise_num).text = "" + advertiseUnreadCount
        }
        if (satisfactionUnreadCount > 0) {
            findViewById<TextView>(R.id.navigation_satisfaction_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navigation_satisfaction_num).text =
                "" + satisfactionUnreadCount
        }
        // Unread messages override the tab chosen from the flags, in the priority service,
        // evaluation, advertise, satisfaction.
        if (serviceUnreadCount > 0) {
            currentTab = 0
        } else if (evaluationUnreadCount > 0) {
            currentTab = 1
        } else if (advertiseUnreadCount > 0) {
            currentTab = 2
        } else if (satisfactionUnreadCount > 0) {
            currentTab = 3
        }

        // 推送跳转地址形如 xxx#tab，指定要打开的标签
        val cms = device.advertisements?.lastOrNull { it.type == 4 }
        if (cms != null && cms.type == 4) {
            if (cms.jumpUrl != null) {
                val jumpUrl = cms.jumpUrl
                if (jumpUrl.indexOf("#") >= 0) {
                    val jumpSplit = jumpUrl.split("#")
                    if (jumpSplit != null && jumpSplit.size == 2) {
                        currentTab = Integer.valueOf(jumpSplit[1])
                    }
                }
            }
        }
        // Must come after every currentTab decision above.
        switchTab(currentTab)
        findViewById<RelativeLayout>(R.id.navigation_service_views).setOnClickListener {
            onNavigationClick(R.id.navigation_service_views)
        }
        findViewById<RelativeLayout>(R.id.navigation_evaluation_views).setOnClickListener {
            onNavigationClick(R.id.navigation_evaluation_views)
        }
        findViewById<RelativeLayout>(R.id.navigation_advertise_views).setOnClickListener {
            onNavigationClick(R.id.navigation_advertise_views)
        }
        findViewById<RelativeLayout>(R.id.navigation_satisfaction_views).setOnClickListener {
            onNavigationClick(R.id.navigation_satisfaction_views)
        }
        softKeyboardListener = SoftKeyBoardListener(this)
        softKeyboardListener.setCallback(object : SoftKeyBoardListener.SoftKeyboardCallback {
            override fun onKeyboardHide(keyboardHeight: Int) {
                Logger.debug(">>>kb", "hide=$keyboardHeight")
            }

            // When the keyboard opens, the service list scrolls to its last message so the newest
            // stays in view.
            override fun onKeyboardShow(keyboardHeight: Int) {
                Logger.debug(">>>kb", "show=$keyboardHeight")
                if (serviceMessages.size > 0) {
                    findViewById<RecyclerView>(R.id.recycle_view)
                        .scrollToPosition(serviceMessages.size - 1)
                }
            }
        })
        findViewById<TextView>(R.id.activity_title).text = resources.getString(2131820765)
        findViewById<TextView>(R.id.btn_right).visibility = View.INVISIBLE
        val options = RequestOptions()
        options.placeholder(DoorbellApplication.getDeviceImageRes(device.deviceType, false))
        options.error(DoorbellApplication.getDeviceImageRes(device.deviceType, false))
        Glide.with(this).load(device.imageUrl).apply(options).into(findViewById<ImageView>(R.id.device_img))
        findViewById<TextView>(R.id.device_version).text =
            device.name + "(" + device.firmwareVersion + ")"
        findViewById<TextView>(R.id.app_version).text = DoorbellApplication.appVersion
        findViewById<TextView>(R.id.device_sn).text = device.sn
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { goBack() }
        // Leaves multi-select mode: clears every selection, restores the send bar and makes
        // serviceMessages the adapter's list again.
        findViewById<TextView>(R.id.btn_right).setOnClickListener {
            serviceAdapter.setSelectMode(false)
            findViewById<RelativeLayout>(R.id.select_more_views).visibility = View.GONE
            findViewById<TextView>(R.id.btn_right).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.VISIBLE
            for (message in serviceAdapter.talks) {
                message.isSelected = false
            }
            serviceMessages = serviceAdapter.talks
            serviceAdapter.notifyDataSetChanged()
        }
        findViewById<RelativeLayout>(R.id.select_more_views).setOnClickListener { confirmDeleteSelected() }
        // Non-blank text is sent as typed to the current tab and the box is cleared. Blank input
        // is ignored.
        findViewById<ImageButton>(R.id.send).setOnClickListener {
            if (!checkServiceAvailable()) {
                return@setOnClickListener
            }
            val content = findViewById<EditText>(R.id.edit_text).text.toString()
            if (!TextUtils.isEmpty(content) && content.trim().isNotEmpty()) {
                serviceCenterPresenter.sendContent(currentTab, content)
                findViewById<EditText>(R.id.edit_text).setText("")
            }
        }
        // Tapping the text box closes the picture panel and restores the tab bar when more than
        // one tab is enabled.
        findViewById<EditText>(R.id.edit_text).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            }
            if (navigationCount > 1) {
                findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
            }
        }
        findViewById<RecyclerView>(R.id.recycle_view).setOnClickListener {
            DeviceInfo.hideKeyboard(
                this
            )
        }
        // The four adapters share the same listener logic. A card whose text starts with CODESN:,
        // in any case, opens the redeem dialog with the rest of the text upper-cased, so
        // "codesn:ab12" gives "AB12". Any other card tap toggles that item's selection.
        serviceAdapter = TalkAdapter(
            this.serviceMessages,
            object : TalkAdapter.TalkActionListener {
                override fun onCardSelected(itemPosition: Int, content: String) {
                    if (!TextUtils.isEmpty(content)) {
                        if (content.uppercase(Locale.US).startsWith("CODESN:", true)) {
                            val redeemCode: String = content.uppercase(Locale.US).replace("CODESN:", "")
                            val msg: Message = serviceMessages[itemPosition]
                            showExchangeDialog(
                                msg,
                                device.name,
                                redeemCode,
                                itemPosition
                            )
                            return
                        }
                    }
                    toggleSelected(itemPosition)
                }

                override fun onModeSwitched(state: Int) {
                    switchPromotion(state)
                }

                // A Yes/No answer is sent to the current tab, and a boolean preference keyed by
                // the message id is stored.
                override fun onMessageAction(select: Int, messageId: Long) {
                    val content: String = if (select == 1) "Yes" else "No"
                    PrefsUtils.putBoolean(this@CustomerServiceCenter, "CUSTOMER_AGREEN_INFO_MID_$messageId", true)
                    serviceCenterPresenter.sendContent(currentTab, content)
                }

                override fun onSurveyShown(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                override fun onMessageMenuAction(selectedMessage: Message, action: Int, position: Int) {
                    onMessageMenu(selectedMessage, action, position)
                }

                override fun onSurveySubmitted(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                // The service tab's handler shows a toast instead of opening the purchase when the
                // device has couponState 1 and a non-empty couponCode, and it also passes the
                // price extra. The other three tabs go straight to the purchase screen.
                override fun onCloudStorageSelected(cloudStorage: CloudStorage) {
                    if (device != null && device.couponState == 1 && !TextUtils.isEmpty(device.couponCode)) {
                        Toast.makeText(
                            this@CustomerServiceCenter,
                            2131820724,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val intent: Intent =
                            Intent(this@CustomerServiceCenter, PurchaseOnlineActivity::class.java)
                        intent.putExtra("cloudStorage", cloudStorage)
                        intent.putExtra("price", cloudStorage.price)
                        intent.putExtra("DEVICE_EXTRA", device)
                        startActivity(intent)
                    }
                }

            }, this
        )
        // Long press is enabled on every list. The resulting menu actions arrive in onMessageMenu.
        serviceAdapter.setLongPressEnabled(true)
        serviceScrollListener = ServiceScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view).addOnScrollListener(
            serviceScrollListener
        )
        serviceLayoutManager = LinearLayoutManager(this)
        // Each list gets its own scroll listener, layout manager and a spacing decoration of 15.
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = serviceLayoutManager
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
            SpaceItemDecoration(
                this,
                2131100096,
                15
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view).adapter = serviceAdapter
        evaluationAdapter = TalkAdapter(
            this.evaluationMessages,
            object : TalkAdapter.TalkActionListener {
                override fun onCardSelected(itemPosition: Int, content: String) {
                    if (!TextUtils.isEmpty(content)) {
                        if (content.uppercase(Locale.US).startsWith("CODESN:", true)) {
                            val redeemCode: String = content.uppercase(Locale.US).replace("CODESN:", "")
                            val msg: Message = evaluationMessages[itemPosition]
                            showExchangeDialog(
                                msg,
                                device.name,
                                redeemCode,
                                itemPosition
                            )
                            return
                        }
                    }
                    toggleSelected(itemPosition)
                }

                override fun onModeSwitched(state: Int) {
                    switchPromotion(state)
                }

                override fun onMessageAction(select: Int, messageId: Long) {
                    val content: String = if (select == 1) "Yes" else "No"
                    PrefsUtils.putBoolean(this@CustomerServiceCenter, "CUSTOMER_AGREEN_INFO_MID_$messageId", true)
                    serviceCenterPresenter.sendContent(currentTab, content)
                }

                override fun onSurveyShown(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                override fun onMessageMenuAction(selectedMessage: Message, action: Int, position: Int) {
                    onMessageMenu(selectedMessage, action, position)
                }

                override fun onSurveySubmitted(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                override fun onCloudStorageSelected(cloudStorage: CloudStorage) {
                    val intent: Intent =
                        Intent(this@CustomerServiceCenter, PurchaseOnlineActivity::class.java)
                    intent.putExtra("cloudStorage", cloudStorage)
                    intent.putExtra("DEVICE_EXTRA", device)
                    startActivity(intent)
                }

            }, this
        )
        evaluationAdapter.setLongPressEnabled(true)
        evaluationScrollListener = EvaluationScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view_appraisal)
            .addOnScrollListener(evaluationScrollListener)
        evaluationLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view_appraisal).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view_appraisal).layoutManager =
            evaluationLayoutManager
        findViewById<RecyclerView>(R.id.recycle_view_appraisal)
            .addItemDecoration(SpaceItemDecoration(this, 2131100096, 15))
        findViewById<RecyclerView>(R.id.recycle_view_appraisal).adapter = evaluationAdapter
        advertiseAdapter = TalkAdapter(
            this.advertiseMessages,
            object : TalkAdapter.TalkActionListener {
                override fun onCardSelected(itemPosition: Int, content: String) {
                    if (!TextUtils.isEmpty(content)) {
                        if (content.uppercase(Locale.US).startsWith("CODESN:", true)) {
                            val redeemCode: String = content.uppercase(Locale.US).replace("CODESN:", "")
                            val msg: Message = advertiseMessages[itemPosition]
                            showExchangeDialog(
                                msg,
                                device.name,
                                redeemCode,
                                itemPosition
                            )
                            return
                        }
                    }
                    toggleSelected(itemPosition)
                }

                override fun onModeSwitched(state: Int) {
                    switchPromotion(state)
                }

                override fun onMessageAction(select: Int, messageId: Long) {
                    val content: String = if (select == 1) "Yes" else "No"
                    PrefsUtils.putBoolean(this@CustomerServiceCenter, "CUSTOMER_AGREEN_INFO_MID_$messageId", true)
                    serviceCenterPresenter.sendContent(currentTab, content)
                }

                override fun onSurveyShown(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                override fun onMessageMenuAction(selectedMessage: Message, action: Int, position: Int) {
                    onMessageMenu(selectedMessage, action, position)
                }

                override fun onSurveySubmitted(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                override fun onCloudStorageSelected(cloudStorage: CloudStorage) {
                    val intent: Intent =
                        Intent(this@CustomerServiceCenter, PurchaseOnlineActivity::class.java)
                    intent.putExtra("cloudStorage", cloudStorage)
                    intent.putExtra("DEVICE_EXTRA", device)
                    startActivity(intent)
                }

            }, this
        )
        advertiseAdapter.setLongPressEnabled(true)
        advertiseScrollListener = AdvertiseScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view_advertise)
            .addOnScrollListener(advertiseScrollListener)
        advertiseLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view_advertise).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view_advertise).layoutManager =
            advertiseLayoutManager
        findViewById<RecyclerView>(R.id.recycle_view_advertise)
            .addItemDecoration(SpaceItemDecoration(this, 2131100096, 15))
        findViewById<RecyclerView>(R.id.recycle_view_advertise).adapter = advertiseAdapter
        satisfactionAdapter = TalkAdapter(
            this.satisfactionMessages,
            object : TalkAdapter.TalkActionListener {
                override fun onCardSelected(itemPosition: Int, content: String) {
                    if (!TextUtils.isEmpty(content)) {
                        if (content.uppercase(Locale.US).startsWith("CODESN:", true)) {
                            val redeemCode: String = content.uppercase(Locale.US).replace("CODESN:", "")
                            val msg: Message = satisfactionMessages[itemPosition]
                            showExchangeDialog(
                                msg,
                                device.name,
                                redeemCode,
                                itemPosition
                            )
                            return
                        }
                    }
                    toggleSelected(itemPosition)
                }

                override fun onModeSwitched(state: Int) {
                    switchPromotion(state)
                }

                override fun onMessageAction(select: Int, messageId: Long) {
                    val content: String = if (select == 1) "Yes" else "No"
                    PrefsUtils.putBoolean(this@CustomerServiceCenter, "CUSTOMER_AGREEN_INFO_MID_$messageId", true)
                    serviceCenterPresenter.sendContent(currentTab, content)
                }

                override fun onSurveyShown(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                override fun onMessageMenuAction(selectedMessage: Message, action: Int, position: Int) {
                    onMessageMenu(selectedMessage, action, position)
                }

                override fun onSurveySubmitted(survey: TalkSurvey) {
                    submitSurvey(survey)
                }

                override fun onCloudStorageSelected(cloudStorage: CloudStorage) {
                    val intent: Intent =
                        Intent(this@CustomerServiceCenter, PurchaseOnlineActivity::class.java)
                    intent.putExtra("cloudStorage", cloudStorage)
                    intent.putExtra("DEVICE_EXTRA", device)
                    startActivity(intent)
                }

            }, this
        )
        // The satisfaction adapter is attached only when satisfaction is the starting tab.
        // Otherwise switchTab attaches it on the first visit.
        satisfactionAdapter.setLongPressEnabled(true)
        // The satisfaction tab shares the evaluation tab's list view with its own adapter.
        if (currentTab == 3) {
            findViewById<RecyclerView>(R.id.recycle_view_appraisal).adapter = satisfactionAdapter
        }

        // The picture button toggles the panel. While the panel is open the tab bar is hidden, and
        // the keyboard is hidden either way.
        findViewById<ImageButton>(R.id.send_image).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.VISIBLE
            } else {
                if (navigationCount > 1) {
                    findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
                }
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            }
            DeviceInfo.hideKeyboard(this)
        }
        // Cancel closes the picture panel and brings the tab bar back when more than one tab is
        // enabled.
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            }
            if (navigationCount > 1) {
                findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
            }
        }
        findViewById<ImageView>(R.id.take_picture_img).setOnClickListener {
            if (!checkServiceAvailable()) {
                return@setOnClickListener
            }
            // On API 33 and up, the camera needs CAMERA and READ_MEDIA_IMAGES. Earlier versions
            // check the storage read/write permissions and CAMERA.
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == 0
                ) {
                    takePhoto()
                } else {
                    // Request code 1 is handled in onRequestPermissionsResult, which calls
                    // takePhoto once every permission asked for is granted.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            "android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"
                        ), 1
                    )
                }
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
            ) {
                takePhoto()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
                    ), 1
                )
            }
        }
        findViewById<ImageView>(R.id.select_picture_img).setOnClickListener {
            if (!checkServiceAvailable()) {
                return@setOnClickListener
            }
            if (Build.VERSION.SDK_INT >= 33) {
                // On API 33 and up, picking needs the three READ_MEDIA permissions. If any is
                // missing they are requested with code 2, and onRequestPermissionsResult then
                // opens the picker.
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") == 0
                ) {
                    pickImage()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.READ_MEDIA_VIDEO"
                        ), 2
                    )
                }
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
            ) {
                pickImage()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
                    ), 2
                )
            }
        }
        // The clip picker is hidden for non-owners, for device types without history support, and
        // for the advertisement entry.
        if (device != null && (!device.isOwner || !DoorbellApplication.isHistorySupported(device.deviceType) || fromAdvertisement)
        ) {
            findViewById<RelativeLayout>(R.id.select_video_views).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.select_video_img).setOnClickListener {
            if (!checkServiceAvailable()) {
                return@setOnClickListener
            }
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") == 0
                ) {
                    val intent = Intent()
                    // Js2 and Js2 Pro models use their own playback screen. The chosen recording
                    // comes back as request 10001 in the "msg" extra.
                    if (!DoorbellApplication.isJs2Model(device.model) && !DoorbellApplication.isJs2ProModel(device.model)) {
                        intent.setClass(this, HistoricalVideosForPlayOnline::class.java)
                    } else {
                        intent.setClass(this, HistoricalVideosForPlayOnlineJs2::class.java)
                    }
                    val list = ArrayList<Device>()
                    list.add(device)
                    intent.putParcelableArrayListExtra(DoorbellApplication.DEVICE_LIST_EXTRA, list)
                    intent.putExtra("FROM_WHERE", "FROM_CUSTOMER_SERVICE")
                    startActivityForResult(intent, 10001)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.READ_MEDIA_VIDEO"
                        ), 4
                    )
                }
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 4)
            } else {
                val intent = Intent()
                if (!DoorbellApplication.isJs2Model(device.model) && !DoorbellApplication.isJs2ProModel(device.model)) {
                    intent.setClass(this, HistoricalVideosForPlayOnline::class.java)
                } else {
                    intent.setClass(this, HistoricalVideosForPlayOnlineJs2::class.java)
                }
                val list = ArrayList<Device>()
                list.add(device)
                intent.putParcelableArrayListExtra(DoorbellApplication.DEVICE_LIST_EXTRA, list)
                intent.putExtra("FROM_WHERE", "FROM_CUSTOMER_SERVICE")
                startActivityForResult(intent, 10001)
            }
        }
        // The promotion switch is wired only when the starting tab is 2; otherwise its row is
        // hidden. Unchecking sends state 1 and checking sends 0.
        if (currentTab == 2) {
            findViewById<Switch>(R.id.promotion_sw).setOnCheckedChangeListener { compoundButton, isChecked ->
                compoundButton.isPressed
                switchPromotion(if (!isChecked) 1 else 0)
            }
        } else {
            findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.GONE
        }
        TextUtils.isEmpty(device.webUrl)
        initSurveyViews()
    }

    /**
     * Redeems a code for this device. The code must have 12 characters once spaces are removed:
     * "ABCD EFGH IJKL" becomes "ABCDEFGHIJKL". Codes of any other length return silently. The
     * reply's resultCode picks the result dialog's text, and codes not listed keep the default
     * string.
     */
    private fun exchangeCode(talk: Message, code: String, position: Int) {
        if (TextUtils.isEmpty(code)) {
            return
        }
        val trimmedCode = code.replace(" ", "")
        if (trimmedCode.length != 12) {
            return
        }
        // The loading dialog is closed on the UI thread as soon as any reply arrives.
        LoadingDialog.showWithCancel(this, 2131820972, true)
        val upperCode = trimmedCode.uppercase(Locale.US)
        DoorbellServerApi.getInstance().redeemCode(this, upperCode, device.sn, object : ApiCallback {
            override fun onResult(resultCode: Int, result: Any?) {
                runOnUiThread { LoadingDialog.dismiss() }
                if (resultCode == 0) {
                    var stringID = 2131820705
                    try {
                        val jsonObject = result as JSONObject
                        if (jsonObject.has("resultCode")) {
                            when (jsonObject.getInt("resultCode")) {
                                0 -> {
                                    stringID = 2131820706
                                    // On success the cached card entry is removed. The card at
                                    // position in the current tab's adapter gets setAsync(false)
                                    // and is redrawn.
                                    DoorbellApplication.cloudCardInfos.remove("CODESN:" + code.uppercase(Locale.US))
                                    runOnUiThread {
                                        if (currentTab == 0) {
                                            serviceAdapter.talks[position].setAsync(false)
                                            serviceAdapter.notifyItemChanged(position)
                                        } else if (currentTab == 1) {
                                            evaluationAdapter.talks[position].setAsync(false)
                                            evaluationAdapter.notifyItemChanged(position)
                                        } else if (currentTab != 2 && currentTab != 4) {
                                            if (currentTab == 3) {
                                                satisfactionAdapter.talks[position].setAsync(false)
                                                satisfactionAdapter.notifyItemChanged(position)
                                            }
                                        } else {
                                            advertiseAdapter.talks[position].setAsync(false)
                                            advertiseAdapter.notifyItemChanged(position)
                                        }
                                    }
                                }
                                10006 -> stringID = 2131821314
                                10079 -> stringID = 2131820707
                                10100 -> stringID = 2131821314
                                10203 -> stringID = 2131820707
                            }
                        }
                        // Shown for every reply that parses as JSON, including unknown result
                        // codes.
                        runOnUiThread { showExchangeResult(talk, stringID) }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // A non-zero transport code shows the default failure string as a toast.
                    runOnUiThread {
                        Toast.makeText(this@CustomerServiceCenter, 2131820705, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * STS credentials are cached in preferences under bucket + endpoint + type. They are refreshed
     * from the server only when DeviceInfo.isReportable reports the cached ones expired.
     */
    private fun initOssToken() {
        // A VideoFile carrying only bucket, endpoint, role 9 and kind "online", used for the
        // expiry check and the cache key.
        val historicalMsg = HistoricalMessage()
        historicalMsg.endpoint = ServerConfig.oss_region
        historicalMsg.role = 9
        historicalMsg.bucket = ServerConfig.oss_bucket
        historicalMsg.setKind("online")
        // The result is published into the ServerConfig fields that OssUploader uploads rely on.
        // Uploads started before the refresh callback runs see the previous values.
        val expired = DeviceInfo.isReportable(historicalMsg, this)
        var securityToken = ""
        if (expired) {
            DoorbellServerApi.getInstance().getStsToken(this, historicalMsg.endpoint, "" + historicalMsg.role, object : ApiCallback {
                override fun onResult(resultCode: Int, result: Any?) {
                    if (resultCode == 0) {
                        try {
                            val jsonObject = (result as JSONObject?)!!.getJSONObject("content")
                            if (jsonObject != null) {
                                var token = ""
                                val accessKeyId = if (jsonObject.has("AccessKeyId")) {
                                    jsonObject.get("AccessKeyId").toString()
                                } else {
                                    ""
                                }
                                val accessKeySecret = if (jsonObject.has("AccessKeySecret")) {
                                    jsonObject.get("AccessKeySecret").toString()
                                } else {
                                    ""
                                }
                                val expiration = if (jsonObject.has("Expiration")) jsonObject.get("Expiration").toString() else ""
                                if (jsonObject.has("SecurityToken")) {
                                    token = jsonObject.get("SecurityToken").toString()
                                }
                                // Expiration arrives as a UTC timestamp string and is cached as
                                // milliseconds.
                                val expirationTime = DeviceInfo.parseUtcMillis(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'")
                                val cache = JSONObject()
                                cache.put("AccessKeyId", accessKeyId)
                                cache.put("AccessKeySecret", accessKeySecret)
                                cache.put("Expiration", expirationTime)
                                cache.put("SecurityToken", token)
                                // The key is bucket + endpoint + role, the same key the else
                                // branch reads.
                                PrefsUtils.putString(
                                    this@CustomerServiceCenter,
                                    historicalMsg.bucket + historicalMsg.endpoint + historicalMsg.role,
                                    cache.toString()
                                )
                                ServerConfig.accessKeyId = accessKeyId
                                ServerConfig.accessKeySecret = accessKeySecret
                                ServerConfig.securityToken = token
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            })
        } else {
            // A missing cache entry gives "", which JSONObject rejects. The exception is swallowed
            // and the ServerConfig fields keep their old values.
            val cached = PrefsUtils.getString(this, historicalMsg.bucket + historicalMsg.endpoint + historicalMsg.role, "")
            try {
                val jo = JSONObject(cached)
                val accessKeyId = if (jo.has("AccessKeyId")) {
                    jo.getString("AccessKeyId")
                } else {
                    ""
                }
                val accessKeySecret = if (jo.has("AccessKeySecret")) {
                    jo.getString("AccessKeySecret")
                } else {
                    ""
                }
                if (jo.has("SecurityToken")) {
                    securityToken = jo.getString("SecurityToken")
                }
                ServerConfig.accessKeyId = accessKeyId
                ServerConfig.accessKeySecret = accessKeySecret
                ServerConfig.securityToken = securityToken
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Builds a new non-cancelable dialog each time and resets uploadProgress to 0. The key
     * listener consumes Back, so only the close view dismisses it by hand.
     */
    private fun showUploadDialog() {
        uploadProgress = 0
        uploadDialog = Dialog(this, 2131886323)
        uploadDialog!!.setCancelable(false)
        val inflater = layoutInflater
        val view = inflater.inflate(2131493043, null)
        uploadDialog!!.setContentView(view)
        uploadProgressBar = view.findViewById(R.id.progress_bar)
        uploadProgressText = view.findViewById(R.id.progress_tv)
        uploadTipsText = view.findViewById(R.id.upload_tips_tv)
        view.findViewById<View>(R.id.photo_progress_close).setOnClickListener {
            uploadDialog!!.dismiss()
            uploadProgress = 0
        }
        val dialogWindow = uploadDialog!!.window
        val lp = dialogWindow!!.attributes
        lp.height = DisplayUtils.dp2px(this, 120f)
        lp.width = DisplayUtils.dp2px(this, 320f)
        dialogWindow.attributes = lp
        uploadDialog!!.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
        uploadDialog!!.show()
    }

    /**
     * Downloads and muxes the recording. Mux progress is shown as the first half of the 0..200
     * scale. When muxing stops, the dialog is set to 100 and the output file is handed to
     * uploadVideo. A null output path uploads nothing and the dialog stays at 100.
     */
    private fun downloadVideo(historicalMsg: HistoricalMessage) {
        downloadPresenter = DownloadPresenter(this, handler, object : DownloadPresenter.OnDownloadListener {
            override fun onDownloadError() {
                Logger.info(">><<<", "onDownloadError")
            }

            override fun onTSMuxerStop(outPutPath: String?, isDownload: Boolean) {
                Logger.info(">><<<", "onTSMuxerStop outPutPath=$outPutPath isDownload=$isDownload")
                runOnUiThread {
                    uploadProgress = 100
                    updateUploadProgress(uploadProgress)
                }
                if (outPutPath != null) {
                    uploadVideo(outPutPath)
                }
            }

            override fun onTSMuxerRunning(pro: Int) {
                Logger.info(">><<<", "onTSMuxerRunning pro=$pro")
                runOnUiThread {
                    uploadProgress = pro
                    updateUploadProgress(uploadProgress)
                }
            }

            override fun onTSMuxerStart() {
                Logger.info(">><<<", "onTSMuxerStart")
            }
        })
        downloadPresenter.download(historicalMsg, false)
    }

    /**
     * serviceStates is checked only when it has exactly four entries. A 0 for the current tab
     * means the service is restricted, and the restriction dialog is shown instead of continuing.
     * The advertisement-only entry (tab 4) shows the advertise list and goes by its state.
     */
    fun checkServiceAvailable(): Boolean {
        val serviceStates = DoorbellApplication.serviceStates
        if (serviceStates != null && serviceStates.size == 4 && serviceStates[if (currentTab == 4) 2 else currentTab] == 0) {
            showRestrictedDialog()
            return false
        }
        return true
    }

    /**
     * Flips the selection of the item at position in the current tab's list and redraws that
     * adapter. Tab 4 maps to the advertise list, like tab 2.
     */
    fun toggleSelected(position: Int) {
        runOnUiThread {
            val (messages, adapter) = when (currentTab) {
                1 -> evaluationMessages to evaluationAdapter
                2, 4 -> advertiseMessages to advertiseAdapter
                3 -> satisfactionMessages to satisfactionAdapter
                else -> serviceMessages to serviceAdapter
            }
            val selected = messages[position].isSelected
            messages[position].isSelected = !selected
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Nothing is sent when neither a star nor a solved choice was made (solved -1 and star 0).
     * Otherwise the service uid, solved and star go to the presenter for the current tab, and the
     * panel is closed.
     */
    fun sendSurveyResult(survey: TalkSurvey?) {
        if (survey!!.solved == -1 && survey.star == 0) {
            return
        }
        val json = JSONObject()
        json.put("service_uid", survey.serviceUid)
        json.put("solved", survey.solved)
        json.put("star", survey.star)
        serviceCenterPresenter.sendSatisfactionSurvey(currentTab, json)
        if (findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility =
                View.GONE
        }
    }

    fun initSurveyViews() {
        // Looks in the first loaded, non-empty list, in the order service, evaluation, advertise,
        // satisfaction. Each list is scanned newest first down to index 1, so index 0 is never
        // examined. A message with a survey from a sender with role other than 1 and uid other
        // than 3 only gets a toast. Otherwise the uid of the newest role-1 message (uid not 3), or
        // 0 if there is none, becomes the service uid and the panel opens.
        findViewById<LinearLayout>(R.id.survey_layout).setOnClickListener {
            currentSurvey = TalkSurvey()
            var found = false
            var serviceUid = 0L
            if (serviceLoaded && serviceMessages.size > 0) {
                for (i in serviceMessages.size - 1 downTo 1) {
                    val message = serviceMessages[i]
                    if (message.talkSurvey != null && message.uid != 3L && message.role != 1) {
                        serviceUid = message.talkSurvey.serviceUid
                        found = true
                        break
                    }
                }
                if (!found) {
                    for (i in serviceMessages.size - 1 downTo 1) {
                        val message = serviceMessages[i]
                        if (message.uid != 3L && message.role == 1) {
                            serviceUid = message.uid
                            break
                        }
                    }
                }
            } else if (evaluationLoaded && evaluationMessages.size > 0) {
                for (i in evaluationMessages.size - 1 downTo 1) {
                    val message = evaluationMessages[i]
                    if (message.talkSurvey != null && message.uid != 3L && message.role != 1) {
                        serviceUid = message.talkSurvey.serviceUid
                        found = true
                        break
                    }
                }
                if (!found) {
                    for (i in evaluationMessages.size - 1 downTo 1) {
                        val message = evaluationMessages[i]
                        if (message.uid != 3L && message.role == 1) {
                            serviceUid = message.uid
                            break
                        }
                    }
                }
            } else if (advertiseLoaded && advertiseMessages.size > 0) {
                for (i in advertiseMessages.size - 1 downTo 1) {
                    val message = advertiseMessages[i]
                    if (message.talkSurvey != null && message.uid != 3L && message.role != 1) {
                        serviceUid = message.talkSurvey.serviceUid
                        found = true
                        break
                    }
                }
                if (!found) {
                    for (i in advertiseMessages.size - 1 downTo 1) {
                        val message = advertiseMessages[i]
                        if (message.uid != 3L && message.role == 1) {
                            serviceUid = message.uid
                            break
                        }
                    }
                }
            } else if (satisfactionLoaded && satisfactionMessages.size > 0) {
                for (i in satisfactionMessages.size - 1 downTo 1) {
                    val message = satisfactionMessages[i]
                    if (message.talkSurvey != null && message.uid != 3L && message.role != 1) {
                        serviceUid = message.talkSurvey.serviceUid
                        found = true
                        break
                    }
                }
                if (!found) {
                    for (i in satisfactionMessages.size - 1 downTo 1) {
                        val message = satisfactionMessages[i]
                        if (message.uid != 3L && message.role == 1) {
                            serviceUid = message.uid
                            break
                        }
                    }
                }
            }
            if (found) {
                Toast.makeText(this, 2131820917, Toast.LENGTH_LONG).show()
            } else {
                currentSurvey!!.solved = -1
                currentSurvey!!.serviceUid = serviceUid
                showSurvey(currentSurvey)
            }
        }
        findViewById<ImageView>(R.id.survey_close).setOnClickListener {
            findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility = View.GONE
        }
        // An empty listener makes the panel clickable, so taps on it don't fall through to the
        // views behind.
        findViewById<LinearLayout>(R.id.satisfaction_survey_layout).setOnClickListener { }
        findViewById<Button>(R.id.survey_bt).setOnClickListener { sendSurveyResult(currentSurvey) }
        findViewById<ImageView>(R.id.survey_star1).setOnClickListener { selectOneStar() }
        findViewById<ImageView>(R.id.survey_star2).setOnClickListener { selectTwoStars() }
        findViewById<ImageView>(R.id.survey_star3).setOnClickListener { selectThreeStars() }
        findViewById<ImageView>(R.id.survey_star4).setOnClickListener { selectFourStars() }
        findViewById<ImageView>(R.id.survey_star5).setOnClickListener { selectFiveStars() }
        findViewById<LinearLayout>(R.id.g_survey_z_layout1).setOnClickListener { selectSolved() }
        findViewById<LinearLayout>(R.id.g_survey_z_layout2).setOnClickListener { selectUnsolved() }
    }

    /**
     * The request is made whatever the switch state was before. PromotionCallback closes the
     * loading dialog on any result and, on success, stores and broadcasts the new state.
     */
    fun switchPromotion(state: Int) {
        runOnUiThread {
            LoadingDialog.showWithCancel(this@CustomerServiceCenter, 2131820972, true)
        }
        DoorbellServerApi.getInstance().updatePromotion(this, state, PromotionCallback(state, this))
    }

    /**
     * When the web view is visible and the device has a web URL, Back steps through the web
     * history first. The page closes only once the history is exhausted.
     */
    fun goBack() {
        if (findViewById<WebView>(R.id.webview).visibility != View.GONE && !TextUtils.isEmpty(device.webUrl)) {
            if (findViewById<WebView>(R.id.webview).canGoBack()) {
                findViewById<WebView>(R.id.webview).goBack()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * The {deviceName} placeholder in the title resource is replaced with the device name. The
     * positive button runs exchangeCode with the code and the list position.
     */
    fun showExchangeDialog(
        talk: Message,
        deviceName: String,
        redeemCode: String,
        position: Int
    ) {
        val dialog = AlertDialog.Builder(this).create()
        val title = resources.getString(R.string.exchange_dialog_title)
        dialog.setTitle(title.replace("{deviceName}", deviceName))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131820875)
        ) { _, _ ->
            exchangeCode(
                talk,
                redeemCode,
                position
            )
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(2131820700)
        ) { _, _ -> dialog.dismiss() }
        dialog.show()
    }

    /**
     * The dialog is reused while it is showing, so repeated taps don't stack dialogs. The positive
     * button broadcasts TO_RELOGIN_ACTION.
     */
    fun showRestrictedDialog() {
        if (alertDialog == null || !alertDialog!!.isShowing) {
            alertDialog = AlertDialog.Builder(this).create()
        }
        alertDialog!!.setMessage(resources.getString(2131820679))
        alertDialog!!.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(2131820700)
        ) { _: DialogInterface?, _: Int -> alertDialog!!.dismiss() }
        alertDialog!!.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(2131820544)
        ) { _: DialogInterface?, _: Int ->
            sendBroadcast(Intent("TO_RELOGIN_ACTION"))
            alertDialog!!.dismiss()
        }
        alertDialog!!.setCanceledOnTouchOutside(false)
        alertDialog!!.show()
    }

    /**
     * Looks only at the service adapter, which is the one multi-select mode applies to. With
     * nothing selected, a short toast is shown instead of the dialog.
     */
    fun confirmDeleteSelected() {
        var hasSelected = false
        for (message in serviceAdapter.talks) {
            if (message.isSelected) {
                hasSelected = true
                break
            }
        }
        if (hasSelected) {
            val dialog = AlertDialog.Builder(this).create()
            dialog.setTitle(2131820778)
            dialog.setMessage(getString(2131820771))
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                resources.getString(2131820544)
            ) { _: DialogInterface, _: Int -> dialog.dismiss() }
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(2131820700)
            ) { _: DialogInterface, _: Int -> dialog.dismiss() }
            dialog.show()
        } else {
            Toast.makeText(
                this,
                2131820720,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Menu actions: 0 copies the text, 1 asks to delete, 2 toggles multi-select on the service
     * list, and 3 opens the redeem dialog for the message's code.
     */
    fun onMessageMenu(selectedMessage: Message, action: Int, position: Int) {
        when (action) {
            0 -> {
                var contentTxt = selectedMessage.contentTXT
                if (!TextUtils.isEmpty(contentTxt)) {
                    // A url[...] wrapper is stripped, so "url[abc]" becomes "abc". Every "]" in
                    // the text is removed, not only the closing one.
                    if (contentTxt.startsWith("url[")) {
                        contentTxt = contentTxt.replace("url[", "").replace("]", "")
                    }
                }
                val cmb =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText("text/plain", contentTxt))
                Toast.makeText(
                    this,
                    2131820761,
                    Toast.LENGTH_SHORT
                ).show()
            }
            1 -> confirmDelete(selectedMessage)
            2 -> {
                // While selecting, the send bar is swapped for the delete bar and the title's
                // right button appears. Toggling off reverses both.
                val isMultiSelect = !serviceAdapter.isSelectMode()
                serviceAdapter.setSelectMode(isMultiSelect)
                if (isMultiSelect) {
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
                val redeemCode: String =
                    selectedMessage.contentTXT.uppercase(Locale.US).replace("CODESN:", "")
                showExchangeDialog(
                    selectedMessage,
                    device.name,
                    redeemCode,
                    position
                )
            }
        }
    }

    fun confirmDelete(
        selectedMessage: Message
    ) {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(2131820778)
        dialog.setMessage(getString(2131820777))
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            resources.getString(2131820544)
        ) { _: DialogInterface, _: Int -> dialog.dismiss() }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(2131820700)
        ) { _: DialogInterface, _: Int -> dialog.dismiss() }
        dialog.show()
    }

    /**
     * Works as a toggle: a visible panel is hidden. Otherwise both selectors are reset and the
     * panel opens for the given survey. runOnUiThread runs at once on the UI thread, so the resets
     * act on whatever survey currentSurvey holds before the assignment below.
     */
    fun showSurvey(survey: TalkSurvey?) {
        if (findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility = View.GONE
        } else {
            resetSolved()
            selectNoStar()
            currentSurvey = survey
            findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility = View.VISIBLE
            // Stored star and solved values are re-applied only the first time the panel opens
            // with a survey.
            if (currentSurvey != null && !surveyShown) {
                surveyShown = true
                val star = currentSurvey!!.star
                val solved = currentSurvey!!.solved
                when (star) {
                    0 -> selectNoStar()
                    1 -> selectOneStar()
                    2 -> selectTwoStars()
                    3 -> selectThreeStars()
                    4 -> selectFourStars()
                    5 -> selectFiveStars()
                }
                when (solved) {
                    0 -> selectUnsolved()
                    1 -> selectSolved()
                }
            }
        }
    }

    fun showExchangeResult(
        selectedMessage: Message,
        stringId: Int
    ) {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(resources.getString(stringId))
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(2131820544)
        ) { _: DialogInterface?, _: Int ->
            dialog.dismiss()
            // This id is the one exchangeCode sets for resultCode 0, so the service list is
            // redrawn after a successful redemption.
            if (stringId == 2131820706) {
                runOnUiThread { serviceAdapter.notifyDataSetChanged() }
            }
        }
        dialog.show()
    }

    /**
     * Request codes: 1 is the camera photo from takePhoto, 2 an image from pickImage, 3 and 4 are
     * uploaded with the photo progress dialog, and 10001 is a recording from the playback screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                Logger.info(">><<<", tempPhotoPath)
                val file = File(tempPhotoPath)
                // The photo is sent only if the camera reported OK and a file exists at the path
                // takePhoto chose.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(tempPhotoPath) && file.exists()) {
                    findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                    if (navigationCount > 1) {
                        findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
                    }
                    // The upload runs synchronously on a worker thread, so the message is only
                    // sent after it returns.
                    thread(block = UploadImageTask(tempPhotoPath, this, imageUri))
                }
            }
            2 -> {
                val uri = data?.data
                Logger.info(">><<<", uri.toString())
                if (uri == null) {
                    return
                }
                // The URI is turned into a file path. If no path can be resolved, nothing is
                // uploaded.
                val path = FileUtils.getFilePathByUri(this, uri)
                if (!TextUtils.isEmpty(path)) {
                    Logger.info(">><<<", path)
                    findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                    if (navigationCount > 1) {
                        findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
                    }
                    thread(block = UploadImageTask(path, this, uri))
                }
            }
            3 -> {
                Logger.info(">><<<", tempPhotoPath)
                val file = File(tempPhotoPath)
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(tempPhotoPath) && file.exists()) {
                    findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                    if (navigationCount > 1) {
                        findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
                    }
                    // Unlike request 1, this path shows progress in the photo dialog and sends the
                    // URL as embed[...] rather than img[...].
                    showPhotoUploadDialog()
                    thread {
                        val name = File(tempPhotoPath).name
                        val suffix = name.substring(name.lastIndexOf(".")).lowercase(Locale.US)
                        val random = Random()
                        val userKey = FileUtils.uniqueId(DoorbellApplication.userKey)
                        val objectKey = dateFormat.format(Date()) + "/" + userKey + "_" +
                                (System.currentTimeMillis() + random.nextInt(10000)) + suffix
                        OssUploader(this@CustomerServiceCenter, imageUri)
                            .uploadPictureWithProgress(tempPhotoPath, objectKey, UploadProgressListener(this@CustomerServiceCenter))
                        val url = ServerConfig.chatImageUrl + objectKey
                        val content = "embed[$url]"
                        if (!destroyedFlag) {
                            Thread.sleep(20L)
                            if (!TextUtils.isEmpty(content) && content.trim().isNotEmpty()) {
                                serviceCenterPresenter.sendContent(currentTab, content)
                            }
                        }
                    }
                }
            }
            // Same as request 3, but for a URI returned in data, whose resolved path names the
            // uploaded file.
            4 -> {
                val uri = data?.data
                Logger.info(">><<<", uri.toString())
                if (uri == null) {
                    return
                }
                val path = FileUtils.getFilePathByUri(this, uri)
                if (!TextUtils.isEmpty(path)) {
                    Logger.info(">><<<", path)
                    findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                    if (navigationCount > 1) {
                        findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
                    }
                    showPhotoUploadDialog()
                    thread {
                        val uploader = OssUploader(this@CustomerServiceCenter, uri)
                        val name = File(path).name
                        val suffix = name.substring(name.lastIndexOf(".")).lowercase(Locale.US)
                        val random = Random()
                        val userKey = FileUtils.uniqueId(DoorbellApplication.userKey)
                        val objectKey = dateFormat.format(Date()) + "/" + userKey + "_" +
                                (System.currentTimeMillis() + random.nextInt(10000)) + suffix
                        uploader.uploadPictureWithProgress(path, objectKey, UploadProgressListener(this@CustomerServiceCenter))
                        val url = ServerConfig.chatImageUrl + objectKey
                        val content = "embed[$url]"
                        if (!destroyedFlag) {
                            Thread.sleep(20L)
                            if (content.trim().isNotEmpty()) {
                                serviceCenterPresenter.sendContent(currentTab, content)
                            }
                        }
                    }
                }
            }
            10001 -> {
                playbackMessage = data?.getParcelableExtra<HistoricalMessage>("msg")
                if (playbackMessage != null) {
                    Logger.info(">><<<", "\u4ece\u56de\u653e\u6765\u7684\u2014\u2014" + playbackMessage!!.title)
                    val path = FileUtils2.getFilePath(this, playbackMessage)
                    findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                    if (navigationCount > 1) {
                        findViewById<LinearLayout>(R.id.navigation_layout).visibility = View.VISIBLE
                    }
                    // A local copy that already exists is uploaded right away, with the dialog set
                    // to the 100 midpoint. Otherwise the recording is downloaded and muxed first.
                    if (FileUtils2.exists(path)) {
                        showUploadDialog()
                        runOnUiThread {
                            uploadProgress = 100
                            updateUploadProgress(100)
                        }
                        if (path != null) {
                            uploadVideo(path)
                        }
                    } else {
                        showUploadDialog()
                        downloadVideo(playbackMessage!!)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE is set before the content is created. It keeps the window out of screenshots
        // and the recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
        setContentView(2131492913)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // DEVICE_EXTRA is required; the !! throws if it is missing.
        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        val unreadCounts: IntArray? = intent.getIntArrayExtra("DEVICE_UNREAD_COUNT_ARRAY")
        fromAdvertisement = intent.getBooleanExtra(
            "CUSTOMER_SERVICE_FROM_ADVERTISEMENT",
            false
        )
        hasNewUnreadTalk = intent.getBooleanExtra(
            "has_new_unread_talk",
            false
        )
        // purchasedItem is passed as the last argument of every loadTalks call. It is 1 only
        // when the launching intent sets "DEVICE_ITEM_PURCHASE".
        if (intent.getBooleanExtra("DEVICE_ITEM_PURCHASE", false)) {
            purchasedItem = 1
        }
        // This dialog stays until updateList handles the first page.
        LoadingDialog.show(this, 2131820972)
        serviceCenterPresenter = CustomerServiceCenterPresenter(device, this, presenterCallback, fromAdvertisement)
        serviceCenterPresenter.connect()
        // initViews ends in switchTab, and switchTab calls serviceCenterPresenter.loadTalks. The
        // presenter must therefore be created (and connected) first, or the lateinit property
        // throws.
        initViews(unreadCounts)
        initOssToken()
    }

    /**
     * destroyedFlag stops pending upload threads from sending. A broadcast asks for unread counts
     * to be refreshed, queued handler work is dropped, and every adapter's countdowns are stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyedFlag = true
        if (serviceCenterPresenter != null) {
            serviceCenterPresenter.unregisterReceiver()
        }
        sendBroadcast(
            Intent("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG")
        )
        handler.removeCallbacksAndMessages(null)
        serviceAdapter.stopCountdowns()
        evaluationAdapter.stopCountdowns()
        advertiseAdapter.stopCountdowns()
        satisfactionAdapter.stopCountdowns()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page during the download phase (progress below 100) stops the download,
        // deletes the partial file and closes the dialog. Once the upload phase has started, it is
        // left running.
        if (uploadDialog != null && uploadDialog!!.isShowing && ::downloadPresenter.isInitialized && playbackMessage != null) {
            Logger.info(">>>", "uploadPro=$uploadProgress")
            if (uploadProgress < 100) {
                downloadPresenter.stop()
                FileUtils2.deleteFile(FileUtils2.getFilePath(this, playbackMessage))
                uploadDialog!!.dismiss()
                uploadProgress = 0
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only codes 1 and 2 are acted on here.
        when (requestCode) {
            // grantResults value 0 is PERMISSION_GRANTED. takePhoto runs once every permission
            // asked for is granted.
            1 -> if (grantResults.isNotEmpty() && grantResults.all { it == 0 }) {
                takePhoto()
            }
            2 -> pickImage()
        }
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed({
            val manager = findViewById<RecyclerView>(R.id.recycle_view).layoutManager as LinearLayoutManager
            manager.findLastVisibleItemPosition()
            manager.findFirstVisibleItemPosition()
        }, 1000L)
    }

    /**
     * Builds a new photo dialog each time. It is not cancelable and Back is consumed; the close
     * view, or UploadProgressListener one second after reaching 100, dismisses it.
     */
    fun showPhotoUploadDialog() {
        photoDialog = Dialog(this, 2131886323)
        photoDialog.setCancelable(false)
        val inflater = layoutInflater
        val view = inflater.inflate(2131493042, null)
        photoDialog.setContentView(view)
        photoProgressBar = view.findViewById(R.id.progress_bar)
        photoProgressText = view.findViewById(R.id.progress_tv)
        view.findViewById<View>(R.id.photo_progress_close).setOnClickListener { photoDialog.dismiss() }
        val dialogWindow = photoDialog.window
        val lp = dialogWindow!!.attributes
        lp.height = DisplayUtils.dp2px(this, 160f)
        lp.width = DisplayUtils.dp2px(this, 320f)
        dialogWindow.attributes = lp
        photoDialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
        photoDialog.show()
    }

    /**
     * Asks the presenter which messages in firstVisible..lastVisible it treats as unread, then
     * marks each of them read. Entries are found with indexOf, so a returned message that isn't in
     * messages is skipped.
     */
    fun markRead(
        firstVisible: Int,
        lastVisible: Int,
        messages: List<Message>
    ) {
        if (messages.size > 0 && messages.size >= lastVisible && !messages.isEmpty()) {
            val unreadMsgs = serviceCenterPresenter.markMessagesRead(
                firstVisible,
                lastVisible, messages
            )
            if (unreadMsgs.size > 0) {
                for (i in unreadMsgs.indices) {
                    val position = messages.indexOf(unreadMsgs[i])
                    if (position > -1) {
                        messages[position].setRead(true)
                    }
                }
            }
        }
    }

    /**
     * Sends the survey's message id, star and solved values. Whatever the result, the panel is
     * hidden and the loading dialog is closed on the UI thread.
     */
    fun submitSurvey(survey: TalkSurvey?) {
        LoadingDialog.show(this, 2131820972)
        DoorbellServerApi.getInstance().submitSurvey(
            this,
            survey!!.msgId,
            survey.star,
            survey.solved,
            object : ApiCallback {
                override fun onResult(resultCode: Int, result: Any?) {
                    runOnUiThread {
                        if (findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.satisfaction_survey_layout).visibility = View.GONE
                        }
                        LoadingDialog.dismiss()
                    }
                }
            })
    }

    /**
     * Paging and read marking for the service list. A drag records the last visible position. When
     * scrolling stops after an upward move, with the first item fully visible and more pages left,
     * the next page is requested.
     */
    inner class ServiceScrollListener : RecyclerView.OnScrollListener() {
        private var hasMore = true
        private var startLastVisiblePos = 0
        private var isScrollingUp //是否向下滑动
                = false

        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A negative dy means the list moved toward its start, where the older messages are.
            isScrollingUp = dy < 0
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Logger.info(
                "onScrollStateChanged", "onScrollStateChanged=$newState"
            )
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0 && isScrollingUp && hasMore) {
                        serviceCenterPresenter.loadTalks(0, 0L, servicePage, purchasedItem)
                    }
                    if (isScrollingUp) {
                        val fistVisiblePos = layoutManager.findFirstVisibleItemPosition()
                        val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
                        Logger.info(
                            "onScrollStateChanged",
                            "slidingStartLastVisiblePos=" + startLastVisiblePos + ",fistVisiblePos=" + fistVisiblePos + ",lastVisiblePos=" + lastVisiblePos
                        )
                        val slidingStartLastVisiblePos = startLastVisiblePos
                        // Items passed over since the drag began are marked read. A drag that
                        // started with last visible 30 and now has first visible 22 gives
                        // markRead(22, 30).
                        if (slidingStartLastVisiblePos - fistVisiblePos > 0) {
                            markRead(
                                fistVisiblePos,
                                slidingStartLastVisiblePos, serviceMessages
                            )
                        }
                    }
                }
                // The starting point for read marking is captured when the finger first drags.
                RecyclerView.SCROLL_STATE_DRAGGING -> startLastVisiblePos = layoutManager!!.findLastVisibleItemPosition()
            }
        }
    }

    /**
     * Same as ServiceScrollListener for the evaluation list, requesting screen 1 pages.
     */
    inner class EvaluationScrollListener : RecyclerView.OnScrollListener() {
        private var hasMore = true
        private var startLastVisiblePos = 0
        private var isScrollingUp //是否向下滑动
                = false

        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            isScrollingUp = dy < 0
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Logger.info(
                "onScrollStateChanged", "onScrollStateChanged=$newState"
            )
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0 && isScrollingUp && hasMore) {
                        serviceCenterPresenter.loadTalks(1, 0L, evaluationPage, purchasedItem)
                    }
                    if (isScrollingUp) {
                        val fistVisiblePos = layoutManager.findFirstVisibleItemPosition()
                        val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
                        Logger.info(
                            "onScrollStateChanged",
                            "slidingStartLastVisiblePos=" + startLastVisiblePos + ",fistVisiblePos=" + fistVisiblePos + ",lastVisiblePos=" + lastVisiblePos
                        )
                        val slidingStartLastVisiblePos = startLastVisiblePos
                        if (slidingStartLastVisiblePos - fistVisiblePos > 0) {
                            markRead(
                                fistVisiblePos,
                                slidingStartLastVisiblePos, evaluationMessages
                            )
                        }
                    }
                }
                RecyclerView.SCROLL_STATE_DRAGGING -> startLastVisiblePos = layoutManager!!.findLastVisibleItemPosition()
            }
        }
    }

    /**
     * Same paging and read marking as the other listeners, but older pages come from
     * loadAdvertMessages for the current tab. An empty page clears hasMore through setHasMore.
     */
    inner class AdvertiseScrollListener : RecyclerView.OnScrollListener() {
        private var hasMore = true

        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
        }

        private var startLastVisiblePos = 0
        private var isScrollingUp //是否向下滑动
                = false

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            isScrollingUp = dy < 0
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Logger.info(
                "onScrollStateChanged",
                "onScrollStateChanged=$newState"
            )
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0 && isScrollingUp && hasMore) {
                        serviceCenterPresenter.loadAdvertMessages(currentTab, 0L,
                            advertisePage
                        )
                    }
                    if (isScrollingUp) {
                        val fistVisiblePos = layoutManager.findFirstVisibleItemPosition()
                        val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
                        Logger.info(
                            "onScrollStateChanged", "slidingStartLastVisiblePos=" + startLastVisiblePos
                                    + ",fistVisiblePos=" + fistVisiblePos + ",lastVisiblePos=" + lastVisiblePos
                        )
                        val slidingStartLastVisiblePos = startLastVisiblePos
                        if (slidingStartLastVisiblePos - fistVisiblePos > 0) {
                            markRead(
                                fistVisiblePos,
                                slidingStartLastVisiblePos, advertiseMessages
                            )
                        }
                    }
                }
                RecyclerView.SCROLL_STATE_DRAGGING -> startLastVisiblePos = layoutManager!!.findLastVisibleItemPosition()
            }
        }
    }

    /**
     * Uploads a picture as "<date>/<prefix>_<time><ext>" and posts its URL as an img[...] chat
     * message. The message is sent only if the page is still alive when uploadPicture returns.
     */
    class UploadImageTask(var filePath: String, var center: CustomerServiceCenter, var uri: Uri) : () -> Unit {
        override fun invoke() {
            val imagePath = filePath
            val fileName = File(imagePath).name
            // The extension runs from the first dot, so "a.b.JPG" gives ".b.jpg". A name without a
            // dot gets none.
            var ext = if (fileName.contains(".")) fileName.substring(fileName.indexOf(".")) else ""
            ext = ext.lowercase(Locale.US)
            val random = Random()
            val uuid: String = FileUtils.uniqueId(DoorbellApplication.userKey)
            val name = center.dateFormat.format(Date()) + "/" + uuid + "_" + (System.currentTimeMillis() + random.nextInt(10000))
            val imageName = name + ext
            val uploader = OssUploader(center, uri)
            // uploadPicture blocks until it returns, and the URL is built from the key without
            // reading its return value.
            uploader.uploadPicture(imagePath, imageName)
            val fileUrl: String = ServerConfig.chatImageUrl + imageName
            val imgMsg = "img[$fileUrl]"
            // The 20 ms pause and the destroyed check come before the send, as in the other upload
            // paths.
            if (!center.destroyedFlag) {
                Thread.sleep(20)
                if (!TextUtils.isEmpty(imgMsg) && imgMsg.trim().isNotEmpty()) {
                    center.serviceCenterPresenter.sendContent(center.currentTab, imgMsg)
                }
            }
        }
    }

    /**
     * A photo's upload progress in the photo dialog. Views are only touched inside runOnUiThread,
     * so onProgress may be called from any thread.
     */
    class UploadProgressListener(private var center: CustomerServiceCenter) : OssUploader.ProgressListener {
        /**
         * Only called inside runOnUiThread from onProgress.
         */
        private fun updateUploadProgress(center: CustomerServiceCenter, progress: Int) {
            center.photoProgressBar.progress = progress
            center.photoProgressText.text = "$progress%"
        }

        private fun dismissProgressDialog(center: CustomerServiceCenter) {
            if (center.photoDialog.isShowing) {
                center.photoDialog.dismiss()
            }
        }

        override fun onProgress(progress: Int) {
            center.runOnUiThread { updateUploadProgress(center, progress) }
            // At 100 the dialog closes one second later through center's handler.
            if (progress == 100) {
                center.handler.postDelayed({ dismissProgressDialog(center) }, 1000)
            }
        }
    }

    /**
     * On success, promotion is stored in promotionState and broadcast under promotionAction as
     * the "promotion" extra.
     */
    class PromotionCallback(private var promotion: Int, private var center: CustomerServiceCenter) : ApiCallback {
        private fun refreshPromotionState(center: CustomerServiceCenter) {
            // Type 0 hides the promotion row. Otherwise the switch is unchecked and the row is
            // shown only on tab 2.
            if (DoorbellApplication.promotionState == 0) {
                center.findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.GONE
            } else {
                center.findViewById<Switch>(R.id.promotion_sw).isChecked = false
                if (center.currentTab == 2) {
                    center.findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.VISIBLE
                }
            }
            center.advertiseAdapter.notifyDataSetChanged()
            LoadingDialog.dismiss()
        }

        private fun postRefreshDelayed(center: CustomerServiceCenter) {
            // onResult posts this call through runOnUiThread, so the new Handler belongs to the UI
            // thread. The refresh runs one second later.
            Handler().postDelayed({ refreshPromotionState(center) }, 1000)
        }

        private fun showPromotionFailure(center: CustomerServiceCenter) {
            LoadingDialog.dismiss()
            Toast.makeText(center, R.string.update_promotion_failed, Toast.LENGTH_SHORT).show()
        }

        override fun onResult(type: Int, result: Any?) {
            // type 0 means success. Any other value closes the loading dialog and shows a failure
            // toast.
            if (type == 0) {
                DoorbellApplication.promotionState = promotion
                val i = Intent(DoorbellApplication.promotionAction)
                i.putExtra("promotion", promotion)
                center.sendBroadcast(i)
                center.runOnUiThread { postRefreshDelayed(center) }
            } else {
                center.runOnUiThread { showPromotionFailure(center) }
            }
        }
    }

    /** A clip's upload progress: the second half of the upload dialog's 0..200 scale. */
    class UploadDialogListener(private var center: CustomerServiceCenter) : OssUploader.ProgressListener {
        private fun updateUploadDialogProgress(center: CustomerServiceCenter, progress: Int) {
            // 40 on the uploader's scale becomes 140, which updateUploadProgress shows as 70%.
            center.uploadProgress = progress + 100
            center.updateUploadProgress(center.uploadProgress)
        }

        private fun dismissUploadDialog(center: CustomerServiceCenter) {
            if (center.uploadDialog != null && center.uploadDialog!!.isShowing) {
                center.uploadDialog!!.dismiss()
                center.uploadProgress = 0
            }
        }

        override fun onProgress(progress: Int) {
            center.runOnUiThread { updateUploadDialogProgress(center, progress) }
            // At 100 the dialog closes a second later and uploadProgress returns to 0.
            if (progress == 100) {
                center.handler.postDelayed({ dismissUploadDialog(center) }, 1000)
            }
        }
    }
}
