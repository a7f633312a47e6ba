/*
 * Builds the JSON commands sent over a CommunicationUtil connection. Each method puts the command
 * name into both Message.cmd and the JSON cmd field. It stores the serialized JSON in mMsgContent
 * and queues it with addCMD, so nothing is sent until that connection's thread writes it. The
 * class is shared through instance, which the holder object creates on first use.
 */
package com.dravivia.onlinehelp.net.dialogue

import android.content.Context
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.PrefsUtils as Preferences
import org.json.JSONException
import org.json.JSONObject

class AddCMDUtil {
    fun heartbeat(comm:CommunicationUtil, sessionId: String) {
        val msg = Message()
        msg.cmd = "heartbeat"
        val json = JSONObject()
        json.put("cmd", "heartbeat")
        json.put("token", sessionId)
        msg.mMsgContent = json.toString()
        comm.addCMD(msg)
    }

    /**
     * The token comes from the session_id preference, the same key sendHeartbeat reads.
     */
    @Throws(InterruptedException::class, JSONException::class)
    fun login(comm:CommunicationUtil, context: Context) {
        val sessionID: String? = Preferences.getString(context, "session_id", "")
        val message =
            Message()
        message.cmd = "login"
        val obj = JSONObject()
        obj.put("cmd", "login")
        obj.put("token", sessionID)
        message.mMsgContent = obj.toString()
        comm.addCMD(message)
    }

    /**
     * The role argument becomes the key of the nested content object, e.g. role "feedback" and
     * content "hi" add "feedback":{"content":{"txt":"hi"}}, the same shape parserJSON reads back;
     * the separate role field comes from DoorbellApplication.userRole.
     */
    @Throws(InterruptedException::class, JSONException::class)
    fun sendMessage(
        comm:CommunicationUtil,
        appVersion: String,
        role: String,
        questionID: Int,
        content: String,
        ctime: String
    ) {
        val message =
            Message()
        message.cmd = "say"
        val json = JSONObject()
        json.put("client", "android")
        json.put("app_version", appVersion)
        json.put("cmd", "say")
        json.put("from", DoorbellApplication.userName)
        json.put("question_id", questionID)
        json.put("ctime", ctime)
        json.put("role", DoorbellApplication.userRole)
        val contentJO = JSONObject()
        val txtJO = JSONObject()
        txtJO.put("txt", content)
        contentJO.put("content", txtJO)
        json.put(role, contentJO)
        message.mMsgContent = json.toString()
        comm.addCMD(message)
    }

    fun joinIn(comm:CommunicationUtil,questionID: Int) {
        val message =
            Message()
        message.cmd = "join_group"
        val json = JSONObject()
        json.put("cmd", "join_group")
        json.put("question_id", questionID)
        message.mMsgContent = json.toString()
        comm.addCMD(message)
    }

    private object AddCMDUtilHolder {
        val holder = AddCMDUtil()
    }

    companion object {
        val instance: AddCMDUtil = AddCMDUtilHolder.holder
    }
}
