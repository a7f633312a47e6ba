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
    var mCommThreadRunning = false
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
        return socket
    }

    @Throws(JSONException::class)
    private fun parserJSON(jsonObject: JSONObject?) {
        if (jsonObject == null || !jsonObject.has("cmd")) {
            return
        }
        Logger.d(tag, "receive data：$jsonObject")
        val intent = Intent()
        intent.setAction("action_receive_data")
        intent.putExtra(
            "extra_data",
            jsonObject.toString()
        )
        mContext.sendBroadcast(intent)
        if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "message") {
            val talk = Talk()
            talk.user = DoorbellApplication.userName
            talk.from = jsonObject.getString("from")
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
            if (!(talk.msgType == 2 && talk.role == 0)) {
                if (mDbController != null) {
                    mDbController!!.insert(talk)
                }
            }
        } else if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "repeal") {
            if (jsonObject.has("question_id")) {
                val talk = Talk()
                talk.questionId = jsonObject.getInt("question_id")
                if (jsonObject.has("service")) {
                    talk.chatID = jsonObject.getJSONObject(
                        "service"
                    ).getInt("id")
                } else if (jsonObject.has("develop")) {
                    talk.chatID = jsonObject.getJSONObject(
                        "develop"
                    ).getInt("id")
                } else if (jsonObject.has("feedback")) {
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

    var unProcessStr: String? = null

    private fun parserReceiverDataToJson(buffer: ByteArray) {
        var resultStr: String = String(buffer, Charsets.UTF_8)
        resultStr = if (!TextUtils.isEmpty(unProcessStr)) {
            unProcessStr + resultStr
        } else {
            resultStr
        }
        var json: JSONObject?
        if (resultStr.contains("}\n{")) {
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
                    parserJSON(json)
                } catch (e: JSONException) {
                    unProcessStr = tmpStr
                    Logger.d(tag, "parserReceiverDataToJson: unProcessStr1=$unProcessStr")
                }
            }
        } else {
            try {
                json = JSONObject(resultStr)
                unProcessStr = null
                parserJSON(json)
            } catch (e: JSONException) {
                unProcessStr = resultStr
                Logger.d(tag, "parserReceiverDataToJson: unProcessStr2=$unProcessStr${e.printStackTrace()}")
            }
        }
    }

    internal fun receiveMessage() {
        if (inputStream != null)
            try {
                val rcvBuffer = ByteArray(10240)
                if (inputStream!!.available() > 0) {
                    try {
                        val length = inputStream!!.read(rcvBuffer)
                        if (length != -1) {
                            parserReceiverDataToJson(rcvBuffer.copyOf(length))
                        }
                    } catch (e: IOException) { // 连接断开或服务器强制关闭会导致IO异常
                    }
                }
            } catch (e: Exception) {

            }
    }

    internal fun sendHeartbeat() {
        val sessionID = Preferences.getString(mContext, "session_id", "")
        AddCMDUtil.instance.heartbeat(this,sessionID)
        mHandler.sendEmptyMessageDelayed(WHAT_SEND_HEARTBEAT, 15 * 1000.toLong())
    }

    internal fun sendMessage() {
        if (cmdMessageQueue.isEmpty() || writer == null) {
            return
        }
        try {
            val cmd: String = cmdMessageQueue.take().mMsgContent + "\n"
            writer!!.write(cmd)
            writer!!.flush()
            Logger.d(tag, "send:$cmd")
        } catch (e: Exception) {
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
        val lock = ReentrantLock()
        lock.lock()
        if(mCommThreadRunning){
            lock.unlock()
            return
        }
        Thread {
            mSocket = getSocketInstance(address, port)
            if (mSocket == null||mSocket!!.isClosed) {
                mCommThreadRunning = false
                return@Thread
            }
            try {
                //标记线程已开启
                mCommThreadRunning = true
                writer =
                    BufferedWriter(
                        OutputStreamWriter(
                            mSocket!!.getOutputStream()
                        )
                    )
                inputStream = mSocket!!.getInputStream()
                AddCMDUtil.instance.login(this,mContext)
                //开启心跳
                mHandler.postDelayed(Runnable { sendHeartbeat() }, 15 * 1000L)
                while (mCommThreadRunning) {
                    sendMessage()
                    Thread.sleep(10)
                    receiveMessage()
                }
            }catch (e: Exception) {

            }
        }.start()
        lock.unlock()
    }

    fun destroyThread() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null)
        }
        cmdMessageQueue?.clear()
        mCommThreadRunning = false
        if (writer != null) {
            writer!!.close()
            writer = null
        }
        if (inputStream != null) {
            inputStream!!.close()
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
