package com.dravivia.onlinehelp.presenter

import android.app.Activity
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk

/**
 * A question chat for its screens: the same socket group and HTTP chat list as
 * DialogueNewPresenter. With a PresenterCallback (the user's screen) it is the service chat (type
 * 0), with the screen's callback names, paging through the phone's copy and deleting talks from it;
 * with a Callback (the official screen) it holds both tabs, service (0) and develop (1).
 */
class DialoguePresenter private constructor(
    question: Question,
    activity: Activity,
    presenterCallback: PresenterCallback?,
    private val tabsCallback: Callback?
) {

    constructor(question: Question, activity: Activity, callback: PresenterCallback) : this(question, activity, callback, null)

    constructor(question: Question, activity: Activity, callback: Callback) : this(question, activity, null, callback)

    /** The official screen's callback: talks of either tab (msgType 0 service, 1 develop). */
    interface Callback {
        fun onTalksLoaded(talks: List<Talk>?)
        fun onTalkAdded(talk: Talk)
        fun onTalkRemoved(talk: Talk)
    }

    private val callback: PresenterCallback = presenterCallback ?: object : PresenterCallback {
        override fun onTalkReceived(newTalk: Talk) = tabsCallback!!.onTalkAdded(newTalk)
        override fun onTalkDeleted(deleted: Talk?) {
            if (deleted != null) tabsCallback!!.onTalkRemoved(deleted)
        }
        override fun onTalksLoaded(cachedTalks: List<Talk>?) = tabsCallback!!.onTalksLoaded(cachedTalks)
        override fun onTalkAdded(receivedTalk: Talk) = tabsCallback!!.onTalkAdded(receivedTalk)
        override fun onTalksDeleted(talks: List<Talk>?) {}
    }

    interface PresenterCallback {
        fun onTalkReceived(newTalk: Talk)
        /** The talk deleted, or null when it could not be. */
        fun onTalkDeleted(deleted: Talk?)
        fun onTalksLoaded(cachedTalks: List<Talk>?)
        fun onTalkAdded(receivedTalk: Talk)
        /** The talks deleted, or null when they could not be. */
        fun onTalksDeleted(talks: List<Talk>?)
    }

    private var page = 0
    private val chat = DialogueNewPresenter(question, activity, object : DialogueNewPresenter.Listener {
        override fun onNewTalk(p_talk: Talk) = callback.onTalkReceived(p_talk)
        override fun onTalkRemoved(p_talk: Talk?) = callback.onTalkDeleted(p_talk)
        override fun onTalksLoaded(list: List<Talk>?) = callback.onTalksLoaded(list)
        override fun onTalkAdded(talk: Talk) = callback.onTalkAdded(talk)
    })

    /** The develop tab's chat (the official screen only). */
    private val develop: DialogueNewPresenter? = if (tabsCallback == null) null else
        DialogueNewPresenter(question, activity, object : DialogueNewPresenter.Listener {
            override fun onNewTalk(p_talk: Talk) = callback.onTalkReceived(p_talk)
            override fun onTalkRemoved(p_talk: Talk?) = callback.onTalkDeleted(p_talk)
            override fun onTalksLoaded(list: List<Talk>?) = callback.onTalksLoaded(list)
            override fun onTalkAdded(talk: Talk) = callback.onTalkAdded(talk)
        })
    private var tab = 0

    init {
        chat.setMode(0)
        develop?.setMode(1)
    }

    // ---- the official screen's names

    /** Listens to the chat socket and joins both tabs' groups. */
    fun start() {
        chat.start()
        develop?.start()
    }

    fun setTab(tab: Int) {
        this.tab = tab
    }

    fun getTab(): Int = tab

    /** The phone's copy of a tab's newest talks. */
    fun getTalks(tab: Int): List<Talk> = (if (tab == 1 && develop != null) develop else chat).loadCached(0)

    /** Asks the server for both tabs' newest pages; they arrive in onTalksLoaded. */
    fun loadFirstPage() {
        chat.loadFromServer()
        develop?.loadFromServer()
    }

    /** The kept talks of a tab older than chatID, oldest first. */
    fun loadMore(tab: Int, chatID: Int): List<Talk> = (if (tab == 1 && develop != null) develop else chat).loadCached(chatID)

    /** Sends the text in the open tab. */
    fun sendMessage(text: String) {
        (if (tab == 1 && develop != null) develop else chat).sendMessage(text)
    }

    // ---- the user's screen's names

    fun setPage(page: Int) {
        this.page = page
    }

    /** Listens to the chat socket and joins the question's group. */
    fun init() {
        chat.start()
    }

    /** The phone's copy of the chat's newest talks (page 0), or null when it has none. */
    fun getCachedTalks(page: Int): List<Talk>? {
        this.page = page
        return chat.loadCached(0).ifEmpty { null }
    }

    /** Asks the server for the chat's newest page; it arrives in onTalksLoaded. */
    fun finishLoad() {
        chat.loadFromServer()
    }

    fun sendText(text: String) {
        chat.sendMessage(text)
    }

    /** The service side's greeting in an empty chat: shown on this phone only, not sent. */
    fun sendGreeting(text: String) {
        val talk = Talk()
        talk.content = text
        talk.role = 1
        talk.isRead = true
        callback.onTalkAdded(talk)
    }

    fun markTalkRead(talk: Talk) {
        chat.markKeptRead(talk)
    }

    /** Tells the server the talks were read. */
    fun sendReadReport(talks: List<Talk>) {
        chat.markRead(talks)
    }

    /** Tells the server the talks with these chat ids were read. */
    fun markRead(chatIds: ArrayList<Int>) {
        val talks = chatIds.map { id -> Talk().also { it.chatID = id } }
        chat.markRead(talks)
    }

    /** Removes the talk from this phone's copy of the chat. */
    fun deleteTalk(talk: Talk) {
        chat.forget(listOf(talk))
        callback.onTalkDeleted(talk)
    }

    /** Removes the selected ones of the talks from this phone's copy of the chat. */
    fun deleteTalks(talks: List<Talk>) {
        val selected = talks.filter { it.isSelected }
        chat.forget(selected)
        callback.onTalksDeleted(selected)
    }

    /** The page of kept talks older than chatID, oldest first; null when there are none. */
    fun loadHistory(page: Int, chatID: Int): List<Talk>? {
        this.page = page
        return chat.loadCached(chatID).ifEmpty { null }
    }

    fun release() {
        chat.release()
        develop?.release()
    }
}
