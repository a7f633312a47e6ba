/*
 * Keeps one TCP connection on a background thread. That thread connects with retries, queues a
 * login, and then loops: write one queued command, sleep 10 ms, read whatever bytes are available.
 * Outgoing commands from any thread go into a blocking queue, and a Handler on the creating
 * thread's Looper adds a heartbeat every 5 s. Incoming bytes are decoded as UTF-8 across reads,
 * split into newline-separated JSON objects and dispatched. Only a matching account-activate reply
 * reaches the presenter, and it then closes the connection. The volatile isConnected flag is
 * shared by both threads and ends the loop when it is cleared.
 */
package app.link.command

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.FileUtils
import com.dravivia.doorbell.util.Logger
import com.dravivia.onlinehelp.presenter.ChatPresenter
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

class SocketClient {
    private val TAG = "Communl"
    var socket: Socket? = null
    /**
     * Written by the socket thread, by connect and by disconnect, and read by the loop condition,
     * so it is volatile to make each change visible across threads.
     */
    @Volatile var isConnected = false
    /**
     * Makes the check-and-set of isConnected in connect atomic, so two concurrent calls cannot
     * both start a socket thread.
     */
    private val connectLock = ReentrantLock()
    var inputStream: InputStream? = null
    var writer: BufferedWriter? = null
    /**
     * The queue is unbounded, so enqueue never waits. The socket thread takes one item per loop
     * pass.
     */
    private val cmdQueue = LinkedBlockingQueue<CmdMessage>()
    private var presenter: ChatPresenter? = null
    /**
     * Handler() binds to the Looper of the thread that creates this object. Each message it
     * handles queues a heartbeat and posts message 1 again 5 s later, which keeps the chain going
     * until removed.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            sendHeartbeatAndSchedule()
        }
    }
    private var userName = ""
    /**
     * Holds text that failed to parse as JSON, and it is prepended to the next decoded chunk so an
     * object split across reads can complete.
     */
    private var unprocessed: String? = null
    /**
     * Malformed or unmappable bytes are replaced instead of raising an error, so bad input never
     * stops the read loop.
     */
    private val decoder = Charsets.UTF_8.newDecoder()
        .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE)
    /**
     * Holds the trailing bytes of an incomplete UTF-8 sequence until the next read supplies the
     * rest.
     */
    private var pendingBytes = ByteArray(0)
    /**
     * Makes up to 10 attempts with a 1 s pause after each failure. On success it returns a
     * connected socket with keep-alive and a 10 s read timeout. If all attempts fail, it returns
     * the last socket, already closed, which is why connect checks isClosed as well as null.
     */
    private fun connectSocket(ip: String, port: Int): Socket? {
        var times = 10; //10次尝试建立连接
        var s: Socket? = null
        while (times > 0) {
            try {
                s = Socket()
                s.connect(InetSocketAddress(ip, port))
                s.keepAlive = true
                s.soTimeout = 10000
                // Setting times to 0 ends the retry loop once the connection has succeeded.
                times = 0;
            } catch (ce: Exception) {
                try {
                    s?.close()
                } catch (e: IOException) {
                }

                Logger.log(TAG, "address=" + ip + "_port=" + port + "_" + ce.message)
                times--
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
            }
        }
        return s
    }

    /**
     * Drops null input, messages without "cmd" and everything that arrives before a presenter is
     * set. Only account-activate is handled, and only when resultCode is 0 and the username equals
     * the one passed to connect. A missing resultCode throws inside getInt, and the catch block
     * only logs it.
     */
    private fun dispatchJson(jsonMessage: JSONObject?) {
        try {
            //  委托出去
            if (jsonMessage == null || !jsonMessage.has("cmd") || presenter == null) {
                return
            }
            Logger.debug(TAG, "receive data：$jsonMessage");
            val cmd = jsonMessage.getString("cmd")
            if (cmd == "account-activate") {
                if (jsonMessage.has("cmd") && jsonMessage.has("username")
                    && jsonMessage.getInt("resultCode") == 0 && jsonMessage.getString("username") == userName) {
                    presenter?.onAccountActivate(jsonMessage.toString(),userName)
                    disconnect()
                }
                return
            }
        } catch (e: Exception) {
            Logger.debug(TAG, "receive data：" + e.message);
        }
    }

    private fun parseReceived(bytes: ByteArray) {
        // The decoder runs with endOfInput false, so an incomplete trailing sequence stays unread
        // and is saved. For example, if "é" arrives split as C3 and then A9, C3 waits in
        // pendingBytes until the next call. A CharBuffer as large as the byte count is enough
        // because UTF-8 never yields more chars than bytes.
        val input = ByteBuffer.wrap(pendingBytes + bytes)
        val out = CharBuffer.allocate(input.remaining())
        decoder.decode(input, out, false)
        pendingBytes = ByteArray(input.remaining()).also { input.get(it) }
        out.flip()
        var data = out.toString()
        // 1、处理之前没有处理完的消息
        if (!TextUtils.isEmpty(unprocessed)) {
            data = "$unprocessed$data"
        }
        // 2、一次性抛出多个消息,处理多个消息
        if (data.contains("}\n{")) {
            // For "{"a":1}\n{"b":2}\n" the pieces are the two objects and an empty string. The
            // objects are dispatched, and the empty piece fails to parse and sets unprocessed to
            // "", which the isEmpty check then ignores.
            val strMultiJSONArray = data.split("\n").toTypedArray()
            if (strMultiJSONArray.isNotEmpty()) {
                for (single in strMultiJSONArray) {
                    try {
                        val jsonMessage = JSONObject(single)
                        unprocessed = null
                        dispatchJson(jsonMessage)
                    } catch (e: JSONException) {
                        unprocessed = single
                        Logger.debug(TAG, "parserReceiverDataToJson: unProcessStr1=" + unprocessed!!)
                    }
                }
            }
            // 3、一次性抛出一个消息  {json}\n
        } else {
            try {
                // JSONObject reads the first value and tolerates the trailing newline. If parsing
                // fails, the whole text is kept so the next chunk can finish it.
                val jsonMessage = JSONObject(data)
                unprocessed = null
                dispatchJson(jsonMessage)
            } catch (e: JSONException) {
                unprocessed = data
                e.printStackTrace()
                Logger.debug(TAG, "parserReceiverDataToJson: unProcessStr2=" + unprocessed!!)
            }
        }
    }


    private fun readInput() {
        if (inputStream != null) {
            try {
                // Reading only when available() is positive keeps the loop from blocking on read,
                // so queued commands keep going out. Each call reads at most 10 KB.
                if (0 < inputStream!!.available()) {
                    val bytes = ByteArray(1024 * 10)
                    try {
                        val len = inputStream!!.read(bytes)
                        if (len == -1) {
                        } else {
                            parseReceived(bytes.copyOf(len))
                        }
                    } catch (e: IOException) {
                        Logger.log(TAG, "read failed: " + e.message)
                        // Clearing the flag ends the socket thread's loop.
                        isConnected = false

                    }
                }
            } catch (e: Exception) {

            }

        }
    }


    private fun sendHeartbeatAndSchedule() {
        sendHeartbeat()
        // Reposts message 1, which the handler turns into another call here after 5 s.
        handler.sendEmptyMessageDelayed(1, 5000)
    }


    /**
     * Writes at most one command per loop pass. The newline ends each JSON message, and the flush
     * sends it at once. take does not wait because the queue was just checked as non-empty and
     * this loop is its only consumer.
     */
    private fun sendNextCommand() {
        if (cmdQueue.isNotEmpty() && writer != null) {
            val head = CmdMessage()
            try {
                val pkg = cmdQueue.take()
                val msg = pkg.content + "\n"
                writer!!.write(msg);
                writer!!.flush();
                Logger.debug(TAG, "send:$msg")
            } catch (e: Exception) {
                Logger.log(TAG, "send failed: " + e.message)
                isConnected = false
            }
        }
    }


    /**
     * Commands queued before the writer exists wait in the queue, and disconnect discards them.
     */
    fun enqueue(msg: CmdMessage) {
        cmdQueue.put(msg)
    }

    /**
     * isConnected is set before the thread starts, so a second call returns early even while the
     * connection attempt is still running. The flag is cleared again if connecting fails. The
     * login is queued behind anything already queued, and heartbeats begin 5 s after the socket
     * opens.
     */
    fun connect(address: String, port: Int, uName: String) {
        userName = uName
        val reentrantLock = connectLock
        reentrantLock.lock()
        if (isConnected) {
            reentrantLock.unlock()
            return
        }
        isConnected = true
        thread(start = false) {
            socket = connectSocket(address, port)
            if (socket == null || socket!!.isClosed) {
                isConnected = false;
                return@thread
            }
            try {
                isConnected = true
                val os = socket!!.getOutputStream()
                val osw = OutputStreamWriter(os)
                writer = BufferedWriter(osw)
                inputStream = socket!!.getInputStream()
                sendLogin()
                handler.postDelayed({ sendHeartbeatAndSchedule() }, 5000)
                while (isConnected) {
                    sendNextCommand()
                    Thread.sleep(10)
                    readInput()
                }

            } catch (e: Exception) {
                isConnected = false
                return@thread;
            }
        }.start()

        reentrantLock.unlock()
    }

    /**
     * Clearing the flag ends the socket loop at its next check. The method also stops pending
     * heartbeat messages, drops queued commands and closes the streams and the socket.
     * dispatchJson calls it from the socket thread itself.
     */
    fun disconnect() {
        isConnected = false
        handler.removeMessages(1)
        cmdQueue.clear()
        if (writer != null) {
            writer!!.close()
            writer = null
        }
        if (inputStream != null) {
            inputStream!!.close()
            inputStream = null
        }
        if (socket != null) {
            try {
                socket!!.close()
                socket = null
            } catch (io: Exception) {
            }
        }
        Logger.debug(TAG, "线程退出，连接结束了")
    }

    /**
     * This must be set before replies arrive, because dispatchJson ignores every message while
     * presenter is null.
     */
    fun setPresenter(presenter: ChatPresenter) {
        this.presenter = presenter
    }

    /**
     * Sends the user name given to connect and is queued like any other command.
     */
    fun sendHeartbeat() {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "heartbeat"

        var json = JSONObject()
        json.put("cmd", "heartbeat")
        json.put("username", userName)
        cmdMsg.content = json.toString()

        enqueue(cmdMsg)
    }

    fun sendLogin() {
        var cmdMsg = CmdMessage()
        cmdMsg.type = "login"

        var json = JSONObject()
        json.put("cmd", "login")
        json.put("app_id", DoorbellApplication.getAppId())
        // The sign field is FileUtils.sign applied to a query-style string made of app_id, cmd and
        // a key, built the same way for every login.
        json.put(
            "sign",
            FileUtils.sign(
                "app_id=" + DoorbellApplication.getAppId() + "&cmd=login&key=" + "SIGN_KEY_PLACEHOLDER",
                32
            )
        )
        cmdMsg.content = json.toString()
        enqueue(cmdMsg)
    }

}
