/*
 * Shows the conversation for one support question in two tabs, a service list and a develop list,
 * each backed by its own talk list, adapter, layout manager and scroll listener. onCreate reads
 * the Question from the launching intent and builds a DialoguePresenter with presenterCallback. It
 * then calls setupViews, which wires the screen, fills both lists from presenter.getTalks and asks
 * for the first page. Talks from the presenter are split by msgType (1 goes to develop, anything
 * else to service) and applied on the UI thread. Reaching the top of a list after an upward scroll
 * prepends older talks from presenter.loadMore, and onDestroy broadcasts the last added content.
 */
package com.dravivia.onlinehelp.views

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chat.talk.list.adapter.TalkInfoAdapter
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.widget.DividerItemDecoration
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.presenter.DialoguePresenter
import com.dravivia.onlinehelp.widget.KeyboardHeightWatcher

class DialogueDetailsForOfficial : BaseActivity() {
    /**
     * Assigned in onCreate before the presenter is built and before setupViews reads its device
     * and version fields.
     */
    private lateinit var question: Question
    private lateinit var serviceAdapter: TalkInfoAdapter
    private lateinit var developAdapter: TalkInfoAdapter
    private lateinit var serviceLayoutManager: LinearLayoutManager
    private lateinit var developLayoutManager: LinearLayoutManager
    /**
     * Tab index 0 is the service list and 1 the develop list; getTab decides which list the
     * keyboard and scroll handlers act on.
     */
    lateinit var presenter: DialoguePresenter
    lateinit var keyboardListener: KeyboardHeightWatcher
    private lateinit var serviceScrollListener: EndlessRecyclerOnScrollListener
    lateinit var developScrollListener: EndlessRecyclerOnScrollListener
    /**
     * Handed to serviceAdapter and only changed in place, never reassigned, so every change is
     * followed by notifyDataSetChanged on that adapter.
     */
    val serviceTalks = ArrayList<Talk>()
    val devTalks = ArrayList<Talk>()
    /**
     * Changed only by onTalkAdded and sent in the onDestroy broadcast.
     */
    var lastContent = ""
    /**
     * Set by onScrolled from the sign of dy and checked when scrolling stops, so older pages load
     * only after an upward drag.
     */
    var serviceScrollUp = false
    var developScrollUp = false
    /**
     * Starts true and turns false once loadMore returns null or empty; after that the tab makes no
     * further older-page requests.
     */
    var serviceHasMore = true
    var developHasMore = true

    /**
     * Restyles both tab labels for the develop tab and marks tab 1 current; list and input
     * visibility are switched by the click listener.
     */
    private fun showDevelopTab() {
        findViewById<TextView>(R.id.service_page).background = getDrawable(2131231023)
        findViewById<TextView>(R.id.service_page).setTextColor(resources.getColor(2131099685))
        findViewById<TextView>(R.id.develop_page).background = getDrawable(2131231026)
        findViewById<TextView>(R.id.develop_page).setTextColor(resources.getColor(2131099977))
        presenter.setTab(1)
    }

    /**
     * Mirror of showDevelopTab, restyling the labels for the service tab and marking tab 0
     * current.
     */
    private fun showServiceTab() {
        findViewById<TextView>(R.id.service_page).background = getDrawable(2131231024)
        findViewById<TextView>(R.id.service_page).setTextColor(resources.getColor(2131099977))

        findViewById<TextView>(R.id.develop_page).background = getDrawable(2131231025)
        findViewById<TextView>(R.id.develop_page).setTextColor(resources.getColor(2131099685))
        presenter.setTab(0)
    }

    /**
     * Must run after presenter exists, since the listeners, the prefill and loadFirstPage all call
     * it.
     */
    private fun setupViews() {
        keyboardListener = KeyboardHeightWatcher(this@DialogueDetailsForOfficial)
        keyboardListener.setListener(object : KeyboardHeightWatcher.Listener {
            override fun onHidden(i: Int) {
                Logger.d(">>>kb", "hide=$i")
            }

            // A shown keyboard shrinks the visible area, so the current tab's list jumps to its
            // last item; the size check avoids scrollToPosition(-1).
            override fun onShown(i: Int) {
                Logger.d(">>>kb", "show=$i")
                if (presenter.getTab() == 0) {
                    if (serviceTalks != null && serviceTalks.size > 0) {
                        findViewById<RecyclerView>(R.id.recycle_view_service)
                            .scrollToPosition(serviceTalks.size - 1)
                    }
                } else {
                    if (devTalks != null && devTalks.size > 0) {
                        findViewById<RecyclerView>(R.id.recycle_view_develop)
                            .scrollToPosition(devTalks.size - 1)
                    }
                }
            }
        })

        findViewById<ImageButton>(R.id.btn_right).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.device_img).setImageResource(
            DoorbellApplication.getDeviceIconRes(
                question.oem, false
            )
        )
        // For example devName "A" and devFirmware "2" display as "A(2)".
        findViewById<TextView>(R.id.device_version).text =
            question.devName + "(" + question.devFirmware + ")"
        findViewById<TextView>(R.id.app_version).text = question.appVersion
        findViewById<TextView>(R.id.device_sn).text = question.deviceSN
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { v -> finish() }
        // Empty input is ignored. The handler never adds to a list itself; lists change only
        // through presenterCallback.
        findViewById<ImageButton>(R.id.send).setOnClickListener { v ->
            var msg = findViewById<EditText>(R.id.edit_text).text.toString()
            if (!TextUtils.isEmpty(msg)) {
                presenter.sendMessage(msg)
                findViewById<EditText>(R.id.edit_text).setText("")
            }
        }
        // Guests get no input bar on the initial service view.
        if (DoorbellApplication.userRole == DoorbellApplication.ROLE_GUEST) {
            findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.service_page).apply {
            setOnClickListener { v ->
                showServiceTab()
                findViewById<RecyclerView>(R.id.recycle_view_service).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycle_view_develop).visibility = View.GONE

                if (DoorbellApplication.userRole == DoorbellApplication.ROLE_GUEST) {
                    findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.VISIBLE
                }
            }
        }
        // Unlike the service tab, the develop tab shows the input bar for every role, guests
        // included.
        findViewById<TextView>(R.id.develop_page).apply {
            setOnClickListener { v ->
                showDevelopTab()
                findViewById<RecyclerView>(R.id.recycle_view_service).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycle_view_develop).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.send_msg_views).visibility = View.VISIBLE
            }
        }

        // The two adapters differ in backing list and mode; their result callbacks do nothing.
        serviceAdapter = TalkInfoAdapter(serviceTalks, ServiceResultCallback(), TalkInfoAdapter.serviceMode())
        developAdapter = TalkInfoAdapter(devTalks, DevelopResultCallback(), TalkInfoAdapter.developMode())
        //下拉刷新
        serviceScrollListener = EndlessRecyclerOnScrollListener()
        // The listener is an inner class, so it reads the activity's flags, lists and presenter
        // directly.
        findViewById<RecyclerView>(R.id.recycle_view_service).addOnScrollListener(serviceScrollListener)
        serviceLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view_service).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view_service).layoutManager =  serviceLayoutManager
        findViewById<RecyclerView>(R.id.recycle_view_service).addItemDecoration(
            DividerItemDecoration(
                this,
                2131099960,
                15
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view_service).adapter =  serviceAdapter

        developScrollListener = EndlessRecyclerOnScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view_develop).addOnScrollListener(developScrollListener)
        developLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view_develop).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view_develop).layoutManager =  developLayoutManager
        findViewById<RecyclerView>(R.id.recycle_view_develop).addItemDecoration(
            DividerItemDecoration(
                this,
                2131099960,
                15
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view_develop).adapter =  developAdapter




        // Shows what the presenter already holds for tab 0 before loadFirstPage runs, scrolled to
        // the newest item.
        val talks = presenter.getTalks(0)
        if (talks != null && !talks.isEmpty()) {
            serviceTalks.addAll(talks)
            serviceAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recycle_view_service)
                .scrollToPosition(serviceTalks.size - 1)
            // Indexing serviceTalks with the indices of talks lines up only because serviceTalks
            // was empty before the addAll.
            for (i in talks.indices) {
                Logger.log(">>=", "id=" + serviceTalks[i].chatID.toString()+ "_" + serviceTalks[i].content+"_"+serviceTalks[i].ctime)
            }
        }

        // Same prefill for tab 1; loadFirstPage is called next, once both lists are filled.
        val developTalks = presenter.getTalks(1)
        if (developTalks != null && !developTalks.isEmpty()) {
            devTalks.addAll(developTalks)
            developAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recycle_view_develop)
                .scrollToPosition(devTalks.size - 1)
        }

        //load first page
        presenter.loadFirstPage()
    }

    /**
     * Order matters: question must be read before the presenter uses it, and the presenter must be
     * started before setupViews calls it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492941)
        var decorView = getWindow().getDecorView();
        // The light status bar flag makes the system draw dark status bar icons.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        question = intent.getParcelableExtra("EXTRA_QUESTION")
        presenter = DialoguePresenter(question, this@DialogueDetailsForOfficial, presenterCallback)
        presenter.start()
        setupViews()
    }

    /**
     * One class serves both lists; it picks the state to change from presenter.getTab(), not from
     * the RecyclerView passed in.
     */
    inner class EndlessRecyclerOnScrollListener :
        RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int
        ) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager?
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Only a fully visible first item gives 0, so a partly visible top row does not
                // trigger paging.
                val firstVisibleItemPosition = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                if (presenter.getTab() == 0)
                {
                    if (firstVisibleItemPosition == 0 && serviceScrollUp && serviceHasMore) {
                        // Pages by the chatID of the oldest shown talk at index 0. Returned talks
                        // are inserted ahead of the existing ones in the order given: two shown
                        // plus three returned gives five, with the old first talk now at index 3.
                        val tmp = presenter.loadMore(0,serviceTalks[0].chatID)
                        if (tmp != null && !tmp.isEmpty()) {
                            serviceTalks.addAll(0, tmp)
                            serviceAdapter.notifyDataSetChanged()
                        } else {
                            // Null or empty ends paging for this tab for the life of the activity.
                            serviceHasMore = false
                        }
                    }
                }
                else {
                    if (firstVisibleItemPosition == 0 && developScrollUp && developHasMore) {
                        val tmp = presenter.loadMore(1,devTalks[0].chatID)
                        if (tmp != null && !tmp.isEmpty()) {
                            devTalks.addAll(0, tmp)
                            developAdapter.notifyDataSetChanged()
                        } else {
                            developHasMore = false
                        }
                    }
                }
            }
        }

        /**
         * A negative dy means the content moved toward its start. Each callback overwrites the
         * flag, so only the latest scroll direction counts.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (presenter.getTab() == 0)
                serviceScrollUp = dy < 0
            else
                developScrollUp = dy < 0
        }
    }

    /**
     * Broadcasts the action "EXTRA_LAST_CHAT_CONTENT" with lastContent and questionId, then
     * releases the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        val intent = Intent()
        intent.putExtra("lastContent", lastContent)
        intent.putExtra("questionId", question.questionId)
        intent.setAction("EXTRA_LAST_CHAT_CONTENT")
        sendBroadcast(intent)
        if (presenter != null) {
            presenter.release()
        }
    }

    /**
     * Neither result callback acts on the index it gets.
     */
    class ServiceResultCallback : TalkInfoAdapter.ResultCallback {
        override fun onResult(i: Int) {

        }
    }

    class DevelopResultCallback : TalkInfoAdapter.ResultCallback {
        override fun onResult(i: Int) {

        }
    }

    /**
     * Built during construction, before onCreate passes it to the presenter. List and adapter
     * changes are posted with runOnUiThread, so they happen on the main thread.
     */
    private val presenterCallback: DialoguePresenter.Callback = object : DialoguePresenter.Callback {
        override fun onTalksLoaded(talks: List<Talk>?) {
            if (talks == null || talks.isEmpty()) {
                return
            }
            // Splitting happens on the calling thread. For msgTypes [1, 0, 2], devTmp gets the
            // first talk and serviceTmp gets the other two, keeping their order.
            val serviceTmp: MutableList<Talk> = mutableListOf()
            val devTmp: MutableList<Talk> = mutableListOf()
            for (i in talks.indices) {
                if (talks[i].msgType == 1) {
                    devTmp.add(talks[i])
                } else {
                    serviceTmp.add(talks[i])
                }
            }
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (!serviceTmp.isEmpty()) {
                        serviceTalks.addAll(serviceTmp)
                        serviceAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_service)
                            .scrollToPosition(serviceTalks.size - 1)

                    }
                    if (!devTmp.isEmpty()) {
                        devTalks.addAll(devTmp)
                        developAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_develop)
                            .scrollToPosition(devTalks.size - 1)
                    }
                }
            })
        }

        // A single talk goes to the list chosen by msgType, and lastContent follows it whichever
        // tab it lands in.
        override fun onTalkAdded(talk: Talk) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (talk.msgType == 1) {
                        devTalks.add(talk)
                        developAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_develop)
                            .scrollToPosition(devTalks.size - 1)
                    } else {
                        serviceTalks.add(talk)
                        serviceAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_service)
                            .scrollToPosition(
                                serviceTalks.size - 1
                            )
                    }
                    lastContent = talk.content
                }
            })
        }

        // Both lists are checked by equals, and remove drops only the first matching entry in
        // each, then that list scrolls to its end.
        override fun onTalkRemoved(talk: Talk) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (devTalks.contains(talk)) {
                        devTalks.remove(talk)
                        developAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_develop)
                            .scrollToPosition(devTalks.size - 1)
                    }
                    if (serviceTalks.contains(talk)) {
                        serviceTalks.remove(talk)
                        serviceAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view_service)
                            .scrollToPosition(
                                serviceTalks.size - 1
                            )
                    }
                }
            })
        }
    }
}
