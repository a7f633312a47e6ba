/*
 * Builds the JSON command messages of the chat and screen protocol and hands each one to a
 * SocketManager. Every method follows the same path: create a CmdMessage, set its type to the same
 * text as the JSON "cmd" field, fill a JSONObject, serialize it into content and call comm.send.
 * The factory keeps no state of its own, so calls are independent of each other. The values it
 * sends come from the caller, from stored preferences, from DoorbellApplication and from
 * SessionHolder.
 */
package app.link.command

import android.content.Context
import app.talk.SessionHolder
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import org.json.JSONArray
import org.json.JSONObject

class CommandFactory {

    companion object {
        @JvmField
        val instance: CommandFactory = SingletonHolder.holder

        fun getInstance(): CommandFactory = instance
    }

    /**
     * The holder object creates the single CommandFactory. Because the class has no fields, every
     * caller shares it without carrying any per-call state.
     */
    private object SingletonHolder {
        val holder = CommandFactory()
    }

    /**
     * This heartbeat carries the caller's session id under "token" and goes through SocketManager,
     * whereas SocketClient.sendHeartbeat sends the user name and queues its message locally.
     */
    fun sendHeartbeat(comm: SocketManager, sessionId: String) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "heartbeat"

        var json = JSONObject()
        json.put("cmd", "heartbeat")
        json.put("token", sessionId)
        cmdMsg.content = json.toString()

        comm.send(cmdMsg)
    }

    fun sendJoinGroup(comm: SocketManager, questionId:Int, type: Int, appName: String, appVersion: String) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "join_group"

        var json = JSONObject()
        json.put("cmd", "join_group")
        json.put("question_id", questionId)
        json.put("type", type)
        json.put("appName", appName)
        json.put("appVersion", appVersion)
        cmdMsg.content = json.toString()

        comm.send(cmdMsg)
    }

    /**
     * The token is read from the stored "session_id" preference and falls back to the given
     * default when nothing has been stored. The language and the app name are read at the moment
     * of the call.
     */
    fun sendLogin(comm: SocketManager, context: Context) {
        var sessionId = PrefsUtils.getString(context, "session_id", "")
        var cmdMsg = CmdMessage()
        cmdMsg.type = "login"

        var json = JSONObject()
        json.put("cmd", "login")
        json.put("lang", FileUtils.getLanguage())
        json.put("AppName", DoorbellApplication.appName)
        json.put("token", sessionId)
        cmdMsg.content = json.toString()

        comm.send(cmdMsg)
    }

    fun sendScreenReady(comm: SocketManager, devicesSN: String) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "screen_ready"
        var json = JSONObject()
        json.put("cmd", "screen_ready")
        json.put("device_sn", devicesSN)
        cmdMsg.content = json.toString()
        comm.send(cmdMsg)
    }

    /**
     * The role parameter becomes a JSON key holding the nested text, separate from the "role"
     * field taken from DoorbellApplication.chatRole. For example, role "user" and content "hi"
     * produce "user":{"content":{"txt":"hi"}} next to the flat fields.
     */
    fun sendSay(comm: SocketManager, appVersion: String, role: String, questionId: Int, content: String, ctime: String) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "say"

        var json = JSONObject()
        json.put("client", "android")
        json.put("app_version", appVersion)
        json.put("cmd", "say")
        json.put("from", SessionHolder.nickname())
        json.put("question_id", questionId)
        json.put("ctime", ctime)
        json.put("role", DoorbellApplication.chatRole)

        var roleJson = JSONObject()
        var contentJson = JSONObject()
        contentJson.put("txt", content)
        roleJson.put("content", contentJson)
        json.put(role, roleJson)

        cmdMsg.content = json.toString()
        comm.send(cmdMsg)
    }

    /**
     * Each chat id is written as a string, so [3, 7] becomes "chat_id":["3","7"], and an empty
     * array sends "chat_id":[].
     */
    fun sendReadMsg(comm: SocketManager, questionId: Int, chatIDs: IntArray) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "read_msg"

        var json = JSONObject()
        json.put("cmd", "read_msg")
        json.put("question_id", questionId)

        var jsonArray = JSONArray()
        for (chatId in chatIDs) {
            jsonArray.put("$chatId")
        }

        json.put("chat_id", jsonArray)
        cmdMsg.content = json.toString()
        comm.send(cmdMsg)
    }

    /**
     * This builds the same payload as sendReadMsg with an extra "type":"feedback". The message
     * type stays "read_msg", so only that field tells the two apart.
     */
    fun sendFeedbackReadMsg(comm: SocketManager, questionId: Int, chatIDs: IntArray) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "read_msg"

        var json = JSONObject()
        json.put("cmd", "read_msg")
        json.put("question_id", questionId)
        json.put("type", "feedback")

        var jsonArray = JSONArray()
        for (chatId in chatIDs) {
            jsonArray.put("$chatId")
        }

        json.put("chat_id", jsonArray)
        cmdMsg.content = json.toString()
        comm.send(cmdMsg)
    }

    /**
     * The content is typed Any and is placed under "txt" as JSONObject.put accepts it, so a
     * JSONObject or JSONArray argument is nested rather than turned into a string.
     */
    fun sendScreenSay(comm: SocketManager, deviceSN: String, screen: Int, content: Any) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "screen_say"

        var json = JSONObject()
        json.put("device_sn", deviceSN)
        json.put("cmd", "screen_say")
        json.put("from", SessionHolder.nickname())
        json.put("screen", screen)

        var contentJson = JSONObject()
        contentJson.put("txt", content)
        json.put("content", contentJson)

        cmdMsg.content = json.toString()
        comm.send(cmdMsg)
    }

    /**
     * Unlike read_msg, the ids here are written as JSON numbers, so [5, 9] becomes "msg_id":[5,9].
     * The full payload is also written to the log.
     */
    fun sendScreenReadMsg(comm: SocketManager, deviceSN: String, screen: Int, msgIDs: LongArray) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "screen_read_msg"

        var json = JSONObject()
        json.put("cmd", "screen_read_msg")
        json.put("device_sn", deviceSN)
        json.put("screen", screen)

        var jsonArray = JSONArray()
        for (msgId in msgIDs) {
            jsonArray.put(msgId)
        }

        json.put("msg_id", jsonArray)
        cmdMsg.content = json.toString()
        Logger.log("screen_read_msg",json.toString());
        comm.send(cmdMsg)
    }

    /**
     * This uses the same screen_say envelope as sendScreenSay, but the content key is
     * service_satisfaction_survey_txt instead of txt, so the receiver tells a survey apart by that
     * key alone.
     */
    fun sendSatisfactionSurvey(comm: SocketManager, deviceSN: String, screen: Int, content: Any) {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "screen_say"

        var json = JSONObject()
        json.put("device_sn", deviceSN)
        json.put("cmd", "screen_say")
        json.put("from", SessionHolder.nickname())
        json.put("screen", screen)

        var contentJson = JSONObject()
        contentJson.put("service_satisfaction_survey_txt", content)
        json.put("content", contentJson)

        cmdMsg.content = json.toString()
        comm.send(cmdMsg)
    }
}
