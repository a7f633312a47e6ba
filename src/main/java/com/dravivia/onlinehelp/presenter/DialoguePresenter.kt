package com.dravivia.onlinehelp.presenter

import android.app.Activity
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk

/**
 * A device's question chat with the service side (chat type 0) for its screen: the same socket
 * group and HTTP chat list as DialogueNewPresenter, with the screen's own callback names, paging
 * through the phone's copy and deleting talks from it.
 */
class DialoguePresenter(
    question: Question,
    activity: Activity,
    private val callback: PresenterCallback
) {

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

    init {
        chat.setMode(0)
    }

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
    }
}
