/*
 * Keeps one TCP connection to a command server and moves commands and JSON events over it. connect
 * starts a background thread that opens the socket with retries and sends a login through
 * CommandFactory. That thread then loops: it writes one queued CmdMessage, pauses briefly and
 * polls the input for new bytes. Incoming bytes are decoded, split into JSON objects and broadcast
 * as intents inside the app package. A Handler sends a heartbeat every 15 seconds. send queues
 * commands while the connection runs and otherwise hands them to handleCommand, which calls the
 * server API directly; disconnect clears the queue, the heartbeat and every stream.
 */
package app.link.command

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import core.base.app.TimeFormats
import app.net.callback.ApiCallback
import app.talk.SessionHolder
import app.net.callback.DoorbellServerApi
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.onlinehelp.presenter.CustomerServiceCenterPresenter
import com.dravivia.onlinehelp.widget.TalkSurvey
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.TimeZone
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance, and a single instance holds
 * the connection.
 */
class SocketManager private constructor(val context: Context) {
    private val TAG = "Communl"
    /**
     * socket, writer and inputStream are set by the connect thread and set back to null by
     * disconnect when their close succeeds.
     */
    var socket: Socket? = null
    var writer: BufferedWriter? = null
    var inputStream: InputStream? = null
    /**
     * Filled by send from any thread and drained one message per loop pass by sendNextCommand; an
     * unbounded LinkedBlockingQueue, so put does not wait for space.
     */
    private val cmdQueue: BlockingQueue<CmdMessage> = LinkedBlockingQueue()  //阻塞队列
    /**
     * Read by the loop thread and written from other threads. connect sets it before the thread
     * starts, so a second connect returns early; disconnect or a failed socket creation clears it,
     * which ends the loop.
     */
    @Volatile
    var running = false
    /**
     * Makes connect's check-and-set of running atomic against concurrent callers.
     */
    private val connectLock = ReentrantLock()


    //添加心跳消息
    val handler: Handler = @SuppressLint("HandlerLeak")
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, and
     * heartbeats run on that thread. Message what=1 triggers sendHeartbeat, which posts the next
     * what=1, forming a 15 s cycle until disconnect removes all callbacks.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (1 == msg.what) {
                sendHeartbeat()//发送心跳
            }
        }
    }


    /**
     * Makes up to 10 connect attempts, sleeping 1 s after each failure, and returns null if none
     * connects. soTimeout limits any blocking read to 10 s.
     */
    private fun createSocket(ip: String, port: Int): Socket? {
        var socket: Socket? = null
        var count = 10
        while (count > 0) {
            try {
                socket = Socket()
                socket.connect(InetSocketAddress(ip, port))
                socket.keepAlive = true
                socket.soTimeout = 10000
                // Setting count to 0 ends the retry loop after the first success.
                count = 0
            } catch (e: Exception) {
                Logger.e(TAG, "address=$ip" + "_port=$port" + "_" + e.message)
                count--
                try {
                    Thread.sleep(1000)
                } catch (e1: InterruptedException) {
                }
            }
        }
        // After 10 failures the variable still holds the last unconnected Socket, so the
        // isConnected check turns that case into null.
        return if (socket != null && socket.isConnected) socket else null
    }

    /**
     * If no connection is live, the command runs at once on the caller's thread through
     * handleCommand; only the two types handleCommand recognises do anything there, and the rest
     * are dropped.
     */
    @Throws(InterruptedException::class)
    fun send(msg: CmdMessage) {
        //如果Socket未运行，直接走一次请求返回
        if (!running || socket == null || socket!!.isClosed) {
            handleCommand(msg)
            return
        }
        //如果Socket运行，保存队列等待下次写入
        cmdQueue.put(msg)
    }

    fun connect(ip: String, port: Int) {
        Logger.e(TAG, "add：$ip  $port")
        val reentrantLock = connectLock
        reentrantLock.lock()
        // The lock plus this check ensure a single loop thread even if connect is called
        // repeatedly.
        if (running) {
            reentrantLock.unlock()//已运行不再创建
            return
        }
        // Set before the thread is created, so a caller that gets the lock next sees the
        // connection as already running.
        running = true
        thread(start = false) {
            this.apply {
                socket = createSocket(ip, port)
                // Clearing running lets a later connect call try again.
                if (socket == null || socket!!.isClosed) {
                    running = false
                    return@thread
                }
                try {
                    running = true
                    writer = BufferedWriter(OutputStreamWriter(socket!!.getOutputStream()))
                    inputStream = socket!!.getInputStream()
                    val factory = CommandFactory.getInstance()

                    // Login goes out before the loop starts; a login reply with resultCode 0 is
                    // what sets the logged-in flag in dispatchJson.
                    factory.sendLogin(this, context)

                    // The first heartbeat fires 15 s after connecting; after that sendHeartbeat
                    // reschedules itself.
                    handler.postDelayed({
                        sendHeartbeat()
                    }, 15000L)
                    // Each pass sends at most one queued command, waits 10 ms, then reads whatever
                    // bytes are already available, so reading never blocks sending.
                    while (running) {
                        sendNextCommand()
                        Thread.sleep(10)
                        readInputStream()
                    }
                } catch (ignored: Exception) {
                    // Any exception in the loop, including an interrupt during sleep, tears the
                    // whole connection down.
                    disconnect()
                }
            }
        }.start()
        reentrantLock.unlock()
    }

    /**
     * Callable from any thread. The heartbeat stops first, and queued commands are discarded
     * without a fallback. Clearing running ends the loop on its next check, and the streams are
     * closed after that.
     */
    fun disconnect() {
        handler.removeCallbacksAndMessages(null)
        cmdQueue.clear()
        running = false
        writer?.let {
            try {
                it.close()
                writer = null
            } catch (ignored: Exception) {
            }
        }
        inputStream?.let {
            try {
                it.close()
                inputStream = null
            } catch (ignored: Exception) {
            }
        }
        socket?.let {
            try {
                it.close()
                socket = null
            } catch (ignored: Exception) {
            }
        }
        Logger.d(TAG, "线程退出，连接结束了")
    }

    // Incomplete JSON text kept until the rest of it arrives
    private var pendingData: String? = null

    /**
     * Handles only objects that carry "cmd". The full JSON always goes out first as
     * action_receive_data. A missing field, such as "screen" in a message event, throws into the
     * catch and skips the follow-up broadcast.
     */
    private fun dispatchJson(jsonObject: JSONObject?) {
        try {
            if (jsonObject != null && jsonObject.has("cmd")) {
                Logger.d(TAG, "receive data：$jsonObject")
                val intent = Intent("action_receive_data")
                intent.setPackage(context.packageName)
                intent.putExtra("extra_data", jsonObject.toString())
                context.sendBroadcast(intent)
                if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "message") {
                    // The application flag lets callers stop unread-count refreshes while the
                    // broadcast above is still sent.
                    if (!DoorbellApplication.skipUnreadRefresh) {
                        val deviceSN = jsonObject.getString("device_sn")
                        val screen = jsonObject.getInt("screen")
                        val intentUnread = Intent("action_refresh_unread_count")
                        intentUnread.setPackage(context.packageName)
                        intentUnread.putExtra("deviceSN", deviceSN)
                        intentUnread.putExtra("screen", screen)
                        context.sendBroadcast(intentUnread)
                    }
                } else if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "login") {
                    if (jsonObject.getInt("resultCode") == 0) {
                        DoorbellApplication.isSocketLoggedIn = true
                    }
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "receive data：" + e.message)
        }
    }

    /**
     * Holds the trailing bytes of a UTF-8 character cut off at the end of the previous read.
     */
    private var pendingBytes = ByteArray(0)

    // Keeps an incomplete UTF-8 sequence at the end of a chunk for the next read
    private fun decodeChunk(bytes: ByteArray): String {
        // Example: a chunk ending in E4 B8, the first two bytes of a three-byte character. The
        // walk stops at E4, need is 3 but only 2 bytes are present, so end moves before E4. Both
        // bytes are kept and joined with the next chunk's leading B8-style byte.
        val all = pendingBytes + bytes
        var i = all.size - 1
        // Steps back over continuation bytes of the form 10xxxxxx, at most three of them, to find
        // the lead byte of the last character.
        while (i >= 0 && all.size - i <= 3 && (all[i].toInt() and 0xC0) == 0x80) i--
        var end = all.size
        if (i >= 0) {
            val lead = all[i].toInt() and 0xFF
            // A lead byte below 0xC0 yields 1, so nothing is held back.
            val need = when { lead >= 0xF0 -> 4; lead >= 0xE0 -> 3; lead >= 0xC0 -> 2; else -> 1 }
            if (need > all.size - i) end = i
        }
        pendingBytes = all.copyOfRange(end, all.size)
        return String(all, 0, end, Charsets.UTF_8)
    }

    private fun parseReceived(readWildBuffer: ByteArray) {
        var data = decodeChunk(readWildBuffer)
        if (!TextUtils.isEmpty(data)) {
            // Removes backslash-newline-backslash runs and then every newline, so
            // newline-terminated frames join into one string before JSON parsing.
            data = data.replace("\\\n\\", "")
                .replace("\n", "")
        }
        // Prepends text that failed to parse last time, so an object split across reads can
        // complete.
        data = if (!TextUtils.isEmpty(pendingData)) pendingData + data else data
        // Several JSON objects may arrive glued together as "}{"
        if (data.contains("}{")) {
            val split =
                data.split("}{").toTypedArray()
            if (split.size > 0) {
                for (i in split.indices) {
                    var s = ""
                    if (i == 0) {
                        s = split[i] + "}"
                    } else if (i == split.size - 1) {
                        s = "{" + split[i]
                    } else {
                        s = "{" + split[i] + "}"
                    }
                    try {
                        val jsonObject = JSONObject(s)
                        dispatchJson(jsonObject)
                        pendingData = null
                    } catch (e: JSONException) {
                        pendingData = s
                        Logger.d(
                            TAG,
                            "parserReceiverDataToJson: unProcessStr1=$pendingData"
                        )
                    }
                }
            }
        } else {
            // Without a separator the whole text is one candidate object, and all of it is kept if
            // parsing fails.
            try {
                val jsonObject = JSONObject(data)
                pendingData = null
                dispatchJson(jsonObject)
            } catch (e: JSONException) {
                pendingData = data
                e.printStackTrace()
                Logger.d(
                    TAG,
                    "parserReceiverDataToJson: unProcessStr2=$pendingData"
                )
            }
        }
    }

    /**
     * Returns at once when available() reports no bytes, so the loop never blocks here. A read
     * takes at most 10 KB and passes on exactly the bytes read. Errors are caught here and the
     * loop keeps running.
     */
    private fun readInputStream() {
        inputStream?.let {
            try {
                if (inputStream?.available()!! <= 0) {
                    return
                }
                val data = ByteArray(1024 * 10)
                try {
                    val readWildSum = inputStream?.read(data)
                    if (readWildSum != -1) {
                        val readWildBuffer = ByteArray(readWildSum!!)
                        System.arraycopy(data, 0, readWildBuffer, 0, readWildSum)
                        parseReceived(readWildBuffer)
                    }
                } catch (ignored: IOException) {
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Uses the stored session_id, or "" if none, as the token. The delayed what=1 message then
     * makes handleMessage call this again 15 s later.
     */
    private fun sendHeartbeat() {
        val token =
            PrefsUtils.getString(context, "session_id", "")
        val factory = CommandFactory.getInstance()
        factory.sendHeartbeat(this, token)
        handler.sendEmptyMessageDelayed(1, 15000L) //15秒发一次心跳
    }

    /**
     * Checks isEmpty before take so the loop thread never waits on an empty queue. Content is sent
     * with a trailing newline and flushed per message. On failure the message falls back to
     * handleCommand and the connection is torn down.
     */
    private fun sendNextCommand() {
        if (!cmdQueue.isEmpty() && writer != null) {
            // A blank placeholder lets the catch pass a message even if take fails; its null type
            // makes handleCommand do nothing.
            var msg = CmdMessage()
            try {
                msg = cmdQueue.take()
                val sendString = msg.content + "\n"
                writer!!.write(sendString)
                writer!!.flush()
                Logger.d(TAG, "send:$sendString")
            } catch (e: Exception) {
                handleCommand(msg)
                disconnect()
            }
        }
    }


    /**
     * Routes by type. screen_read_msg marks a message read and ignores the result. screen_say
     * sends the message, and on result 0 with a presenter set, builds a Message from the reply for
     * onMessageReceived. Other types are ignored.
     */
    private fun handleCommand(msg: CmdMessage) {
        val content = msg.content
        val type = msg.type
        if ("screen_read_msg" == type) {
            DoorbellServerApi.getInstance().markMessageRead(context, content, NoopCallback())
        } else if ("screen_say" == type) {
            DoorbellServerApi.getInstance().sendMessage(context, content, object : ApiCallback {
                override fun onResult(result: Int, data: Any?) {
                    if (result == 0 && presenter != null) {
                        val bodyJSON = JSONObject("" + data)
                        if (bodyJSON.has("content")) {
                            val content = bodyJSON.getJSONObject("content")
                            val message = com.dravivia.onlinehelp.bean.Message()
                            if (content.has("from")) {
                                message.fromName = content.getString("from")
                            } else {
                                // Falls back to the current session's nickname when the reply has
                                // no "from".
                                message.fromName = SessionHolder.nickname()
                            }
                            message.role = content.getInt("role")

                            var time = content.getString("ctime")
                            try {
                                // ctime is parsed as UTC and reformatted with the formatter; if
                                // parsing fails the raw ctime string is kept.
                                TimeFormats.getParser()
                                    .timeZone = TimeZone.getTimeZone("UTC")
                                val parsed = TimeFormats.getParser().parse(time)
                                time = TimeFormats.getFormatter().format(parsed)
                            } catch (e: Exception) {
                            }
                            message.time = time
                            val contentJson = content.getJSONObject("content")
                            message.msgID = (contentJson.getLong("msg_id"))
                            message.screen = (contentJson.getInt("screen"))
                            // A reply with a satisfaction survey becomes a survey message and gets
                            // no contentTXT; otherwise it carries the "txt" text.
                            if (contentJson.has("service_satisfaction_survey_txt")) {
                                val surveyJSON =
                                    contentJson.getJSONObject("service_satisfaction_survey_txt")
                                val talkSurvey = TalkSurvey()
                                talkSurvey.serviceUid =
                                    (surveyJSON.getLong("service_uid"))
                                talkSurvey.star = (surveyJSON.getInt("star"))
                                talkSurvey.solved = (surveyJSON.getInt("solved"))
                                message.talkSurvey = talkSurvey
                            } else {
                                message.contentTXT = contentJson.getString("txt")
                            }
                            presenter!!.onMessageReceived(message, true)
                        }
                    }
                }
            })
        }
    }

    class NoopCallback : ApiCallback {
        override fun onResult(result: Int, data: Any?) {}
    }

    /**
     * Set from outside; only screen_say replies use it, and they are dropped while it is null.
     */
    var presenter: CustomerServiceCenterPresenter.PresenterCallback? = null

    companion object {
        @Volatile
        var instance: SocketManager? = null
        /**
         * Double-checked locking on the class creates one instance. The Context passed on the
         * first call is the one the instance keeps; later contexts are ignored.
         */
        fun getInstance(context: Context): SocketManager {
            if (instance == null) {
                synchronized(SocketManager::class) {
                    if (instance == null) {
                        instance = SocketManager(context)
                    }
                }
            }
            return instance!!
        }
    }
}
