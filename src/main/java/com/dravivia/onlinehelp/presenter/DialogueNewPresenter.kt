package com.dravivia.onlinehelp.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.link.command.CommandFactory
import app.link.command.SocketManager
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import app.talk.SessionHolder
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.Logger
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.dao.DbController
import core.base.app.TimeFormats
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * One question chat on the chat socket: joins the question's group, sends the user's text as a
 * say command under the chat's key (mode 0 service, 1 develop, 2 feedback), turns the group's
 * message and repeal commands into talks, and loads the history over HTTP (the phone's copy
 * first). Listener calls may come on any thread.
 */
class DialogueNewPresenter(
    private val question: Question,
    private val activity: Activity,
    private val listener: Listener
) {

    interface Listener {
        /** A message of the chat from another party. */
        fun onNewTalk(p_talk: Talk)
        fun onTalkRemoved(p_talk: Talk?)
        fun onTalksLoaded(list: List<Talk>?)
        /** The user's own message, once the server took it. */
        fun onTalkAdded(talk: Talk)
    }

    private var mode = 2
    private var receiver: BroadcastReceiver? = null
    private val db = DbController.getInstance(activity)
    /** Texts sent and not yet confirmed by a say reply, oldest first. */
    private val pending = ConcurrentLinkedQueue<String>()

    fun setMode(mode: Int) {
        this.mode = mode
    }

    private fun key(): String = when (mode) {
        0 -> "service"
        1 -> "develop"
        else -> "feedback"
    }

    private fun socket(): SocketManager = SocketManager.getInstance(activity.applicationContext)

    /** Listens to the chat socket and joins the question's group. */
    fun start() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val data = intent.getStringExtra("extra_data") ?: return
                try {
                    onCommand(JSONObject(data))
                } catch (e: Exception) {
                    Logger.e("DialogueNewPresenter", "" + e.message)
                }
            }
        }
        val filter = IntentFilter("action_receive_data")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, filter)
        }
        CommandFactory.getInstance().sendJoinGroup(
            socket(), question.questionId, mode, DoorbellApplication.appName, DoorbellApplication.appVersion
        )
    }

    /** The kept messages at once, then the server's newest page (kept too). */
    fun load() {
        val cached = db.getTalks(question.questionId, mode, 0, PAGE_SIZE)
        if (cached.isNotEmpty()) listener.onTalksLoaded(cached)
        loadFromServer()
    }

    /** The kept messages older than chatID (the newest when 0), oldest first. */
    fun loadCached(chatID: Int): List<Talk> = db.getTalks(question.questionId, mode, chatID, PAGE_SIZE)

    /** The server's newest page (the feedback detail, or the question's chat list), kept and passed on. */
    fun loadFromServer() {
        val callback = ApiCallback { code, data ->
            if (code != 0 || data !is JSONArray) {
                listener.onTalksLoaded(null)
                return@ApiCallback
            }
            val talks = ArrayList<Talk>()
            for (i in 0 until data.length()) {
                val talk = parseTalk(data.getJSONObject(i)) ?: continue
                talk.isRead = data.getJSONObject(i).optInt("is_read", 0) == 1
                db.insert(talk)
                talks.add(talk)
            }
            listener.onTalksLoaded(talks)
        }
        if (mode == 2) {
            DoorbellServerApi.getInstance().getFeedbackDetail(activity, question.questionId, 0, callback)
        } else {
            DoorbellServerApi.getInstance().getChatList(activity, question.questionId, mode, 0, callback)
        }
    }

    /** Removes kept messages from the phone's copy of the chat. */
    fun forget(talks: List<Talk>) {
        for (talk in talks) db.deleteTalk(talk)
    }

    fun markKeptRead(talk: Talk) {
        db.markRead(talk)
    }

    fun sendMessage(text: String) {
        pending.add(text)
        val utc = TimeFormats.utcFormat()
        utc.timeZone = TimeZone.getTimeZone("UTC")
        CommandFactory.getInstance().sendSay(
            socket(), DoorbellApplication.appVersion, key(), question.questionId, text, utc.format(Date())
        )
    }

    fun markRead(talks: List<Talk>) {
        val ids = IntArray(talks.size) { talks[it].chatID }
        for (talk in talks) db.markRead(talk)
        if (mode == 2) {
            CommandFactory.getInstance().sendFeedbackReadMsg(socket(), question.questionId, ids)
        } else {
            CommandFactory.getInstance().sendReadMsg(socket(), question.questionId, ids)
        }
    }

    fun release() {
        receiver?.let {
            try {
                activity.unregisterReceiver(it)
            } catch (ignored: IllegalArgumentException) {
            }
        }
        receiver = null
    }

    private fun onCommand(json: JSONObject) {
        if (json.optInt("question_id", -1) != question.questionId) return
        when (json.optString("cmd")) {
            "say" -> {
                val text = pending.poll() ?: return
                if (json.optInt("resultCode", -1) != 0) return
                val talk = Talk()
                talk.user = SessionHolder.nickname()
                talk.from = SessionHolder.nickname()
                talk.content = text
                talk.msgType = mode
                talk.questionId = question.questionId
                talk.chatID = json.optInt("chat_id")
                talk.role = DoorbellApplication.chatRole
                talk.ctime = displayTime(json.optString("ctime"))
                talk.isRead = true
                db.insert(talk)
                listener.onTalkAdded(talk)
            }
            "message" -> {
                val talk = parseTalk(json) ?: return
                // the user's own messages come back through the say reply
                if (talk.from == SessionHolder.nickname()) return
                db.insert(talk)
                listener.onNewTalk(talk)
            }
            "repeal" -> {
                val part = json.optJSONObject(key()) ?: return
                val talk = Talk()
                talk.questionId = question.questionId
                talk.msgType = mode
                talk.chatID = part.optInt("id")
                db.deleteTalk(talk)
                listener.onTalkRemoved(talk)
            }
        }
    }

    /** A message of this chat as the server sends it: {from, ctime, chat_id, role, <key>:{content:{txt}}}. */
    private fun parseTalk(json: JSONObject): Talk? {
        val part = json.optJSONObject(key()) ?: return null
        val talk = Talk()
        talk.user = SessionHolder.nickname()
        talk.from = json.optString("from")
        talk.content = part.optJSONObject("content")?.optString("txt") ?: ""
        talk.msgType = mode
        talk.questionId = question.questionId
        talk.chatID = json.optInt("chat_id")
        talk.role = json.optInt("role")
        talk.ctime = displayTime(json.optString("ctime"))
        return talk
    }

    private fun displayTime(ctime: String): String {
        return try {
            val utc = TimeFormats.utcFormat()
            utc.timeZone = TimeZone.getTimeZone("UTC")
            TimeFormats.displayFormat().format(utc.parse(ctime)!!)
        } catch (e: Exception) {
            ctime
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
