/*
 * Keeps one TCP chat connection alive on a background thread. createCommunicationThread connects,
 * queues a login, then loops: sendMessage writes one queued JSON line, receiveMessage reads ready
 * bytes, parserReceiverDataToJson rebuilds whole objects, and parserJSON broadcasts them and
 * updates stored talks through mDbController. mHandler queues a heartbeat every 15 seconds. The
 * volatile mCommThreadRunning flag ties these together: a failed read or write, end of stream, or
 * destroyThread clears it and the loop ends.
 */
package com.dravivia.onlinehelp.net.dialogue

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import core.base.app.TimeFormats as TimeUtils
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils as Preferences
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.dao.DbController
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Date
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONException
import org.json.JSONObject

class CommunicationUtil private constructor(var mContext: Context) {
    var tag: String = "CommunicationUtil"
    var cmdMessageQueue: BlockingQueue<Message> = LinkedBlockingQueue()
    var writer: BufferedWriter? = null
    var inputStream: InputStream? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * heartbeats are queued from that thread, not from the network thread.
     */
    var mHandler:Handler = object : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            when (msg.what) {
                WHAT_SEND_HEARTBEAT -> sendHeartbeat()
            }
        }
    }
    var mSocket: Socket? = null
    var mDbController: DbController? = null
    /**
     * Set under commLock when a thread starts; cleared by destroyThread, end of stream, or a read
     * or write failure. The loop checks it on each turn.
     */
    @Volatile
    var mCommThreadRunning = false
    /**
     * Makes the check-and-set of mCommThreadRunning atomic, so concurrent starts create only one
     * thread.
     */
    private val commLock = ReentrantLock()
    /**
     * Makes up to 10 attempts with a fresh Socket, sleeping 1 second after each failure, so an
     * unreachable host takes at least 10 seconds to return null.
     */
    internal fun getSocketInstance(host: String, port: Int): Socket? {
        var socket: Socket? = null
        var retry = 10
        while (retry > 0) {
            try {
                socket = Socket()
                socket.connect(InetSocketAddress(host, port))
                socket.keepAlive = true
                socket.soTimeout = 10 * 1000
                break
            } catch (e1: Exception) {
                retry--
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
            }
        }
        return if (socket != null && socket.isConnected) socket else null
    }

    /**
     * Any object with cmd is broadcast first, limited to this app's package, with its text in
     * extra_data; then message inserts a talk and repeal deletes one. A missing from, ctime or
     * chat_id throws JSONException after the broadcast has gone out, and the caller logs it.
     */
    @Throws(JSONException::class)
    private fun parserJSON(jsonObject: JSONObject?) {
        if (jsonObject == null || !jsonObject.has("cmd")) {
            return
        }
        Logger.d(tag, "receive data：$jsonObject")
        val intent = Intent()
        intent.setAction("action_receive_data")
        intent.setPackage(mContext.packageName)
        intent.putExtra(
            "extra_data",
            jsonObject.toString()
        )
        mContext.sendBroadcast(intent)
        if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "message") {
            val talk = Talk()
            talk.user = DoorbellApplication.userName
            talk.from = jsonObject.getString("from")
            // The section key sets msgType: service 0, develop 1, feedback 2. Feedback has no
            // question, so its questionId is 0.
            if (jsonObject.has("service")) {
                talk.content = jsonObject.getJSONObject("service").getJSONObject(
                    "content"
                ).getString("txt")
                talk.msgType = 0
                talk.questionId = jsonObject.getInt("question_id")
            } else if (jsonObject.has("develop")) {
                talk.msgType = 1
                talk.questionId = jsonObject.getInt("question_id")
                talk.content = jsonObject.getJSONObject(
                    "develop"
                ).getJSONObject("content").getString("txt")
            } else if (jsonObject.has("feedback")) {
                talk.msgType = 2
                talk.questionId = 0
                talk.content = jsonObject.getJSONObject(
                    "feedback"
                ).getJSONObject("content").getString("txt")
            }
            // Server time becomes display time; if parsing fails, the current time is shown
            // instead.
            val ctime = jsonObject.getString("ctime")
            var retsult = TimeUtils.displayFormat().format(Date())
            try {
                val dateTmp: Date = TimeUtils.serverFormat().parse(ctime)
                retsult = TimeUtils.displayFormat().format(dateTmp)
            } catch (e: Exception) {
            }
            talk.ctime = retsult
            talk.chatID = jsonObject.getInt("chat_id")
            talk.isRead = true
            if (jsonObject.has("role")) talk.role = (jsonObject.getInt("role"))
            // Feedback with role 0 is broadcast but not stored.
            if (!(talk.msgType == 2 && talk.role == 0)) {
                if (mDbController != null) {
                    mDbController!!.insert(talk)
                }
            }
        } else if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "repeal") {
            // Deletes the talk matching question_id and the section's id; nothing happens unless
            // both are positive.
            if (jsonObject.has("question_id")) {
                val talk = Talk()
                talk.questionId = jsonObject.getInt("question_id")
                if (jsonObject.has("service")) {
                    talk.chatID = jsonObject.getJSONObject(
                        "service"
                    ).getInt("id")
                } else if (jsonObject.has("develop")) {
                    talk.msgType = 1
                    talk.chatID = jsonObject.getJSONObject(
                        "develop"
                    ).getInt("id")
                } else if (jsonObject.has("feedback")) {
                    talk.msgType = 2
                    talk.chatID = jsonObject.getJSONObject("feedback").getInt("id")
                }
                if (talk.questionId <= 0 || talk.chatID <= 0) {

                } else {
                    if (mDbController != null) {
                        mDbController!!.deleteTalk(talk)
                    }
                }
            }
        }
    }

    /**
     * Text of a fragment that failed to parse, prefixed to the next decoded chunk so that an
     * object split across reads can be completed.
     */
    var unProcessStr: String? = null
    /**
     * Bytes of a UTF-8 character cut off at the end of the previous read.
     */
    private var pendingBytes = ByteArray(0)

    /**
     * Counts the trailing bytes of an unfinished UTF-8 sequence. It steps back over up to three
     * continuation bytes, reads the lead byte's expected length and returns the partial length if
     * it falls short. Example: ending E4 B8 gives n=1, need=3, so 2 bytes are held; ending E4 B8
     * AD gives need=3 equal to n+1, so 0.
     */
    private fun utf8IncompleteTail(b: ByteArray): Int {
        var i = b.size - 1
        var n = 0
        while (i >= 0 && n < 3 && (b[i].toInt() and 0xC0) == 0x80) {
            i--
            n++
        }
        if (i < 0) return 0
        val lead = b[i].toInt() and 0xFF
        val need = when {
            lead >= 0xF0 -> 4
            lead >= 0xE0 -> 3
            lead >= 0xC0 -> 2
            else -> 1
        }
        return if (need > n + 1) n + 1 else 0
    }

    private fun parserReceiverDataToJson(buffer: ByteArray) {
        val data = pendingBytes + buffer
        val tail = utf8IncompleteTail(data)
        // Holds the partial character for the next call and decodes only the complete prefix, so a
        // character split across reads does not decode as replacement characters.
        pendingBytes = data.copyOfRange(data.size - tail, data.size)
        var resultStr: String = String(data, 0, data.size - tail, Charsets.UTF_8)
        resultStr = if (!TextUtils.isEmpty(unProcessStr)) {
            unProcessStr + resultStr
        } else {
            resultStr
        }
        var json: JSONObject?
        if (resultStr.contains("}\n{")) {
            // Objects are split on } newline {. Example: {"a":1} newline {"b":2} gives {"a":1 and
            // "b":2}; the first piece gets its closing brace back, the last gets its opening one,
            // and middle pieces get both.
            var tmpStr: String?
            for ((i, jsonStr1) in resultStr.split("}\n{").withIndex()) {
                tmpStr = if (i == 0) {
                    "$jsonStr1}"
                } else if (i == resultStr.split("}\n{").size - 1) {
                    "{$jsonStr1"
                } else {
                    "{$jsonStr1}"
                }
                try {
                    json = JSONObject(tmpStr)
                    unProcessStr = null
                    try {
                        parserJSON(json)
                    } catch (e: JSONException) {
                        Logger.d(tag, "parserJSON: ${e.message}")
                    }
                } catch (e: JSONException) {
                    // Kept for the next read; a later piece that parses clears it, so only a
                    // failed last piece is carried over.
                    unProcessStr = tmpStr
                    Logger.d(tag, "parserReceiverDataToJson: unProcessStr1=$unProcessStr")
                }
            }
        } else {
            try {
                json = JSONObject(resultStr)
                unProcessStr = null
                try {
                    parserJSON(json)
                } catch (e: JSONException) {
                    Logger.d(tag, "parserJSON: ${e.message}")
                }
            } catch (e: JSONException) {
                unProcessStr = resultStr
                Logger.d(tag, "parserReceiverDataToJson: unProcessStr2=$unProcessStr${e.printStackTrace()}")
            }
        }
    }

    /**
     * Reads only when available() reports bytes, so the loop keeps sending while the server is
     * quiet. It reads at most 10240 bytes per call; -1 means the server closed the stream and
     * stops the loop.
     */
    internal fun receiveMessage() {
        if (inputStream != null)
            try {
                val rcvBuffer = ByteArray(10240)
                if (inputStream!!.available() > 0) {
                    try {
                        val length = inputStream!!.read(rcvBuffer)
                        if (length != -1) {
                            parserReceiverDataToJson(rcvBuffer.copyOf(length))
                        } else {
                            mCommThreadRunning = false
                        }
                    } catch (e: IOException) { // 连接断开或服务器强制关闭会导致IO异常
                        mCommThreadRunning = false
                    }
                }
            } catch (e: IOException) {
                mCommThreadRunning = false
            } catch (e: Exception) {

            }
    }

    /**
     * Reschedules itself 15 seconds later, so heartbeats repeat until destroyThread removes
     * mHandler's messages.
     */
    internal fun sendHeartbeat() {
        val sessionID = Preferences.getString(mContext, "session_id", "")
        AddCMDUtil.instance.heartbeat(this,sessionID)
        mHandler.sendEmptyMessageDelayed(WHAT_SEND_HEARTBEAT, 15 * 1000.toLong())
    }

    /**
     * Writes at most one message per call, with a trailing newline. The head is only peeked and is
     * removed after flush, so a failed write leaves it queued while the loop stops.
     */
    internal fun sendMessage() {
        if (cmdMessageQueue.isEmpty() || writer == null) {
            return
        }
        try {
            val cmd: String = cmdMessageQueue.peek().mMsgContent + "\n"
            writer!!.write(cmd)
            writer!!.flush()
            cmdMessageQueue.poll()
            Logger.d(tag, "send:$cmd")
        } catch (e: Exception) {
            mCommThreadRunning = false
        }
    }

    @Throws(InterruptedException::class)
    fun addCMD(msg: Message) {
        cmdMessageQueue.put(msg)
    }

    fun strTo16(s: String): String? {
        var value = ""
        // 逐个字符转成十六进制
        for (i in 0 until s.length) {
            val ch = s[i].toInt()
            val hex = Integer.toHexString(ch)
            value += hex
        }
        return value
    }

    fun createCommunicationThread(address: String, port: Int) {
        commLock.lock()
        if(mCommThreadRunning){
            commLock.unlock()
            return
        }
        //标记线程已开启
        mCommThreadRunning = true
        Thread {
            val socket = getSocketInstance(address, port)
            // Gives up if connecting failed or if destroyThread cleared the flag during the
            // retries.
            if (socket == null||socket.isClosed||!mCommThreadRunning) {
                try {
                    socket?.close()
                } catch (e: Exception) {
                }
                mCommThreadRunning = false
                return@Thread
            }
            mSocket = socket
            try {
                writer =
                    BufferedWriter(
                        OutputStreamWriter(
                            mSocket!!.getOutputStream()
                        )
                    )
                inputStream = mSocket!!.getInputStream()
                // Login goes to the back of the queue; anything added earlier through addCMD is
                // still written before it.
                AddCMDUtil.instance.login(this,mContext)
                //开启心跳
                mHandler.postDelayed(Runnable { sendHeartbeat() }, 15 * 1000L)
                // Each turn sends at most one message, sleeps 10 ms, then polls for input, so at
                // most about 100 messages leave per second.
                while (mCommThreadRunning) {
                    sendMessage()
                    Thread.sleep(10)
                    receiveMessage()
                }
            }catch (e: Exception) {

            }
        }.start()
        commLock.unlock()
    }

    /**
     * Cancels heartbeats first so none are re-queued, drops pending messages, clears the flag so
     * the loop exits, then closes and clears the writer, stream and socket.
     */
    fun destroyThread() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null)
        }
        cmdMessageQueue?.clear()
        mCommThreadRunning = false
        if (writer != null) {
            try {
                writer!!.close()
            } catch (e: IOException) {
            }
            writer = null
        }
        if (inputStream != null) {
            try {
                inputStream!!.close()
            } catch (e: IOException) {
            }
            inputStream = null
        }
        if (mSocket != null) {
            try {
                mSocket!!.close()
                mSocket = null
            } catch (e: Exception) {
            }
        }
        Logger.d(tag, "线程退出，连接结束了")
    }

    fun setDbControllerValue(dbController: DbController) {
        mDbController = dbController
    }

    companion object {
        const val WHAT_SEND_HEARTBEAT = 0x01
        @Volatile
        var instance: CommunicationUtil? = null

        /**
         * Uses double-checked locking on the volatile instance; only the first call creates it,
         * and later calls ignore their context.
         */
        fun getInstance(c: Context): CommunicationUtil {
            if (instance == null) {
                synchronized(CommunicationUtil::class) {
                    if (instance == null) {
                        instance = CommunicationUtil(c)
                    }
                }
            }
            return instance!!
        }
    }
}
