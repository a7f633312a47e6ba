/*
 * Runs the customer-service chat for one device. It loads pages of history and adverts through
 * DoorbellServerApi and turns each JSON entry into a Message. It sends screen commands through
 * CommandFactory on the shared SocketManager. It also listens for local broadcasts that carry live
 * socket data. Building the presenter hands the callback to SocketManager and registers the
 * receiver, so the owner must call unregisterReceiver when it is done. Parsed messages reach the
 * UI through PresenterCallback: onMessagesLoaded for pages and onMessageReceived for live pushes.
 * The same field mapping (ctime, expiry, buy flag, content kinds) appears in three parsers, so a
 * change to one format has to be made in all three.
 */
package com.dravivia.onlinehelp.presenter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import core.base.app.TimeFormats
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import app.link.command.CommandFactory
import app.link.command.SocketManager
import app.talk.SessionHolder
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.Logger
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.widget.CloudStorageCard
import com.dravivia.onlinehelp.widget.TalkRichText
import com.dravivia.onlinehelp.widget.TalkSurvey
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * device supplies the sn sent with every request and the payType behind the buy flag. paid,
 * together with payType, decides whether a message keeps its expiry_time.
 */
class CustomerServiceCenterPresenter(
    val device: Device,
    private val context: Context,
    val dialoguePresenterCallback: PresenterCallback,
    val paid: Boolean
) {
    /**
     * Handler() with no Looper argument binds to the Looper of the thread that builds the
     * presenter. handleMessage adds nothing; the handler only serves postDelayed for the delayed
     * refresh in the receiver.
     */
    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Assigned by registerReceiver, which init calls, so it is set once construction finishes.
     */
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * Holds the screen last passed to loadAdvertMessages or loadTalks, starting at 0. The receiver
     * marks a pushed message read at once only when the message's screen equals this value.
     */
    var screen = 0

    /**
     * The callback goes into SocketManager before the receiver is registered, so both are in place
     * before any caller can use the presenter.
     */
    init {
        SocketManager.getInstance(context).presenter = dialoguePresenterCallback
        this.registerReceiver()
    }

    /**
     * Fetches adverts for the device sn with pageCount. The result always reaches onMessagesLoaded
     * with serviceUp 0. On a nonzero result code the list is empty; on a parse failure it holds
     * the entries parsed so far.
     */
    fun loadAdvertMessages(screen: Int, lastMsgId: Long, pageCount: Int) {
        this.screen = screen
        val messageList = ArrayList<Message>()
        // The response arrives through the ApiCallback, so messageList is filled and delivered
        // there, not when this call returns.
        DoorbellServerApi.getInstance().getTalksAdvert(
            context,
            device.sn,
            pageCount,
            object : ApiCallback {
                override fun onResult(resultCode: Int, data: Any?) {
                    // Only result code 0 is parsed; any other code skips straight to the callback
                    // with an empty list.
                    if (resultCode == 0) {
                        try {
                            // The data must be a JSONArray; any other type throws
                            // ClassCastException, which the outer catch swallows.
                            val dataObject = data as JSONArray
                            Logger.debug(">>>getTalksAdver", dataObject.toString())
                            if (dataObject.length() > 0) {
                                var message = Message()

                                for (i in 0 until dataObject.length()) {
                                    // A fresh Message is built for each array entry; the one
                                    // created before the loop is never used.
                                    message = Message()

                                    val jsonObject = dataObject.getJSONObject(i)
                                    // getLong, getInt and getString throw JSONException on a
                                    // missing key. That ends the whole loop: earlier entries stay
                                    // in the list and later ones are dropped.
                                    message.setMsgID(jsonObject.getLong("msg_id"))
                                    message.setQuestionID(jsonObject.getLong("question_id"))

                                    // ctime is read through TimeFormats' UTC formatter and
                                    // rewritten in its local format. If parsing fails, the raw
                                    // server string is kept as the display time.
                                    var format = jsonObject.getString("ctime")
                                    try {
                                        val formats = TimeFormats
                                        formats.utcFormat().timeZone = TimeZone.getTimeZone("UTC")
                                        val date: Date = formats.utcFormat().parse(format)
                                        format = formats.localFormat().format(date)

                                    } catch (e: Exception) {

                                    }
                                    message.setTime(format)
                                    message.setRole(jsonObject.getInt("role"))
                                    message.setRead(jsonObject.getInt("is_read") == 1)
                                    message.setScreen(jsonObject.getInt("screen"))
                                    message.setMsgType(jsonObject.getInt("msg_type"))
                                    message.setFromName(jsonObject.getString("from_name"))

                                    // expiry_time arrives in seconds and is stored in
                                    // milliseconds, so 1500 becomes 1500000. It is kept only when
                                    // positive and when the device is free (payType 0) or paid is
                                    // true.
                                    if (jsonObject.has("expiry_time") && jsonObject.getLong("expiry_time") > 0) {
                                        if (device.payType == 0 || paid) {
                                            message.setExpiryTime(jsonObject.getLong("expiry_time") * 1000)
                                        }
                                    }

                                    if (jsonObject.has("uid")) {
                                        message.setUid(jsonObject.getLong("uid"))
                                    }
                                    // Any nonzero payType marks the message as bought.
                                    if (device.payType == 0) {
                                        message.setBuy(false)
                                    } else {
                                        message.setBuy(true)
                                    }

                                    // Content kinds are checked in order: txt, cloud_storage_txt,
                                    // rich_txt, then the survey. The first key present wins. In
                                    // this method the message is added even when no kind matches.
                                    val contentObject = jsonObject.getJSONObject("content")
                                    if (contentObject.has("txt")) {
                                        val txt = contentObject.getString("txt")
                                        message.setContentTXT(txt)
                                        // The text is uppercased and then compared ignoring case,
                                        // so "codesn:1" and "CodeSN:1" both get a disabled
                                        // CloudStorageCard that carries the full text.
                                        if (txt != null
                                            && txt.uppercase(Locale.US).startsWith("CODESN:", true)
                                        ) {
                                            val cloudStorageCard = CloudStorageCard()
                                            cloudStorageCard.setText(txt)
                                            cloudStorageCard.setEnabled(false)
                                            message.setCloudStorageCard(cloudStorageCard)
                                        }
                                    } else if (contentObject.has("cloud_storage_txt")) {
                                        // cycle_days, service_days, trial_days and is_trial are
                                        // required; os_pay_id and price are optional. This branch
                                        // does not check DoorbellApplication.cloudStorageHidden,
                                        // unlike loadTalks.
                                        val cloudStorageObject =
                                            contentObject.getJSONObject("cloud_storage_txt")
                                        val cloudStorage = CloudStorage()
                                        cloudStorage.setCycleDays(cloudStorageObject.getInt("cycle_days"))
                                        cloudStorage.setServiceDay(cloudStorageObject.getInt("service_days"))
                                        cloudStorage.setTrialDays(cloudStorageObject.getInt("trial_days"))
                                        cloudStorage.setTrial(cloudStorageObject.getInt("is_trial"))
                                        if (cloudStorageObject.has("os_pay_id")) {
                                            cloudStorage.setProductID(cloudStorageObject.getString("os_pay_id"))
                                        }
                                        if (cloudStorageObject.has("price")) {
                                            cloudStorage.setPrice(cloudStorageObject.getString("price"))
                                        }
                                        message.setCloudStorage(cloudStorage)
                                    } else if (contentObject.has("rich_txt")) {
                                        val richObject = contentObject.getJSONObject("rich_txt")
                                        val richText = TalkRichText()
                                        richText.setTitle(richObject.getString("title"))
                                        richText.setBrief(richObject.getString("brief"))
                                        richText.setImg(richObject.getString("img"))
                                        richText.setJumpUrl(richObject.getString("jump_url"))
                                        message.setTalkRichText(richText)
                                    } else if (contentObject.has("service_satisfaction_survey_txt")) {
                                        val surveyObject =
                                            contentObject.getJSONObject("service_satisfaction_survey_txt")
                                        val talkSurvey = TalkSurvey()
                                        // service_uid, star and solved are required; uid and
                                        // msg_id come from the outer entry, not from the survey
                                        // object.
                                        talkSurvey.setServiceUid(surveyObject.getLong("service_uid"))
                                        talkSurvey.setStar(surveyObject.getInt("star"))
                                        talkSurvey.setSolved(surveyObject.getInt("solved"))
                                        if (jsonObject.has("uid")) {
                                            talkSurvey.setUid(jsonObject.getLong("uid"))
                                        }
                                        if (jsonObject.has("msg_id")) {
                                            talkSurvey.setMsgId(jsonObject.getLong("msg_id"))
                                        }
                                        // First the time is converted from UTC to the local
                                        // display string. That string is then parsed with the
                                        // fixed pattern in the device's default zone to get epoch
                                        // milliseconds. If the first step fails, the raw string is
                                        // parsed as local time; if the second fails, timeMillis
                                        // stays unset.
                                        try {
                                            if (jsonObject.has("first_survey_time")) {
                                                var ftime = jsonObject.getString("first_survey_time")
                                                try {
                                                    val formats = TimeFormats
                                                    formats.utcFormat().timeZone =
                                                        TimeZone.getTimeZone("UTC")
                                                    val date: Date =
                                                        formats.utcFormat().parse(ftime)
                                                    ftime = formats.localFormat().format(date)

                                                } catch (e: Exception) {
                                                }
                                                try {
                                                    // A new SimpleDateFormat is built on each call,
                                                    // using the default locale and time zone.
                                                    @SuppressLint("SimpleDateFormat") val format =
                                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                    val date = format.parse(ftime)
                                                    message.setTimeMillis(date.time)
                                                } catch (e: Exception) {
                                                }
                                            }
                                        } catch (e: Exception) {
                                        }
                                        message.setTalkSurvey(talkSurvey)
                                    }
                                    messageList.add(message)
                                    if (i == dataObject.length()) {
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                    // Reports the screen this call was made for, so the callee can route the page
                    // even if screen has changed since.
                    dialoguePresenterCallback.onMessagesLoaded(screen, messageList, 0)
                }
            })
    }

    /**
     * Fetches one page of chat history for the screen. lastMsgId, pageCount and isDown go to
     * getTalks unchanged. The response is an object with a list array and an optional
     * survey-enable flag.
     */
    fun loadTalks(screen: Int, lastMsgId: Long, pageCount: Int, isDown: Int) {
        this.screen = screen
        val messageList = ArrayList<Message>()
        // Defaults to 0. It is set from service_satisfaction_survey_enable only when the response
        // has a list, and is passed to onMessagesLoaded.
        var serviceUp = 0
        DoorbellServerApi.getInstance().getTalks(
            context,
            device.sn,
            screen,
            pageCount,
            isDown,
            lastMsgId,
            object : ApiCallback {
                override fun onResult(resultCode: Int, data: Any?) {
                    if (resultCode == 0) {
                        try {
                            // The data must be a JSONObject here, unlike the advert response,
                            // which is a bare array.
                            val dataObject: JSONObject = data as JSONObject
                            // A response without list yields an empty page, but the callback still
                            // fires.
                            if (dataObject.has("list")) {
                                val dataArray = dataObject.getJSONArray("list")
                                if (dataObject.has("service_satisfaction_survey_enable")) {
                                    serviceUp =
                                        dataObject.getInt("service_satisfaction_survey_enable")
                                }
                                Logger.debug(">>>getTalks", dataArray.toString())
                                if (dataArray.length() > 0) {
                                    var message = Message()

                                    for (i in 0 until dataArray.length()) {
                                        message = Message()
                                        val jsonObject = dataArray.getJSONObject(i)
                                        message.setMsgID(jsonObject.getLong("msg_id"))
                                        message.setQuestionID(jsonObject.getLong("question_id"))

                                        var format = jsonObject.getString("ctime")

                                        try {
                                            val formats = TimeFormats
                                            formats.utcFormat().timeZone = TimeZone.getTimeZone("UTC")
                                            val date: Date = formats.utcFormat().parse(format)
                                            format = formats.localFormat().format(date)

                                        } catch (e: Exception) {

                                        }
                                        message.setTime(format)
                                        message.setRole(jsonObject.getInt("role"))
                                        message.setRead(jsonObject.getInt("is_read") == 1)
                                        message.setScreen(jsonObject.getInt("screen"))
                                        message.setMsgType(jsonObject.getInt("msg_type"))
                                        message.setFromName(jsonObject.getString("from_name"))

                                        if (jsonObject.has("expiry_time") && jsonObject.getLong("expiry_time") > 0) {
                                            if (device.payType == 0 || paid) {
                                                message.setExpiryTime(jsonObject.getLong("expiry_time") * 1000)
                                            }
                                        }
                                        if (device.payType == 0) {
                                            message.setBuy(false)
                                        } else {
                                            message.setBuy(true)
                                        }

                                        if (jsonObject.has("uid")) {
                                            message.setUid(jsonObject.getLong("uid"))
                                        }
                                        // Unlike the advert parser, each branch adds its own
                                        // message, so an entry with no known content kind is
                                        // dropped from the page.
                                        val contentObject = jsonObject.getJSONObject("content")
                                        if (contentObject.has("txt")) {
                                            val txt = contentObject.getString("txt")
                                            message.setContentTXT(txt)
                                            if (txt != null && txt.uppercase(Locale.US)
                                                    .startsWith("CODESN:", true)
                                            ) {
                                                val cloudStorageCard = CloudStorageCard()
                                                cloudStorageCard.setText(txt)
                                                cloudStorageCard.setEnabled(false)
                                                message.setCloudStorageCard(cloudStorageCard)
                                            }
                                            // show_button is read only for text messages.
                                            if (jsonObject.has("show_button")) {
                                                message.setShowButton(jsonObject.getInt("show_button"))
                                            }
                                            messageList.add(message)
                                        } else if (contentObject.has("cloud_storage_txt") && !DoorbellApplication.cloudStorageHidden) {
                                            val cloudStorageObject = contentObject.getJSONObject("cloud_storage_txt")
                                            val cloudStorage = CloudStorage()
                                            cloudStorage.setCycleDays(cloudStorageObject.getInt("cycle_days"))
                                            cloudStorage.setServiceDay(cloudStorageObject.getInt("service_days"))
                                            cloudStorage.setTrialDays(cloudStorageObject.getInt("trial_days"))
                                            cloudStorage.setTrial(cloudStorageObject.getInt("is_trial"))
                                            if (cloudStorageObject.has("os_pay_id")) {
                                                cloudStorage.setProductID(cloudStorageObject.getString("os_pay_id"))
                                            }
                                            if (cloudStorageObject.has("price")) {
                                                cloudStorage.setPrice(cloudStorageObject.getString("price"))
                                            }
                                            // first_price_usd is read only on this history path,
                                            // not for adverts or pushes.
                                            if (cloudStorageObject.has("first_price_usd")) {
                                                cloudStorage.setFirstPrice(cloudStorageObject.getString("first_price_usd"))
                                            }
                                            message.setCloudStorage(cloudStorage)
                                            messageList.add(message)
                                        } else if (contentObject.has("rich_txt")) {
                                            // 图文消息
                                            val richObject: JSONObject = contentObject.getJSONObject("rich_txt")
                                            val richText = TalkRichText()
                                            richText.setTitle(richObject.getString("title"))
                                            richText.setBrief(richObject.getString("brief"))
                                            richText.setImg(richObject.getString("img"))
                                            richText.setJumpUrl(richObject.getString("jump_url"))
                                            message.setTalkRichText(richText)
                                            messageList.add(message)
                                        } else if (contentObject.has("service_satisfaction_survey_txt")) {
                                            // 满意度调查消息
                                            val surveyObject = contentObject.getJSONObject("service_satisfaction_survey_txt")
                                            val talkSurvey = TalkSurvey()
                                            talkSurvey.setServiceUid(surveyObject.getLong("service_uid"))
                                            talkSurvey.setStar(surveyObject.getInt("star"))
                                            talkSurvey.setSolved(surveyObject.getInt("solved"))
                                            if (jsonObject.has("uid")) {
                                                talkSurvey.setUid(jsonObject.getLong("uid"))
                                            }
                                            if (jsonObject.has("msg_id")) {
                                                talkSurvey.setMsgId(jsonObject.getLong("msg_id"))
                                            }
                                            try {
                                                // Same two-step conversion as in the advert parser:
                                                // local display string first, then epoch
                                                // milliseconds parsed in the default zone. Each step
                                                // fails silently on its own.
                                                if (jsonObject.has("first_survey_time")) {
                                                    var ftime = jsonObject.getString("first_survey_time")
                                                    try {
                                                        val formats = TimeFormats
                                                        formats.utcFormat().timeZone =
                                                            TimeZone.getTimeZone("UTC")
                                                        val date: Date = formats.utcFormat().parse(ftime)
                                                        ftime = formats.localFormat().format(date)

                                                    } catch (e: Exception) {
                                                    }
                                                    try {
                                                        val format =
                                                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                        val date = format.parse(ftime)
                                                        message.setTimeMillis(date.time)
                                                    } catch (e: Exception) {
                                                    }
                                                }
                                            } catch (e: Exception) {
                                            }
                                            message.setTalkSurvey(talkSurvey)
                                            messageList.add(message)
                                        }
                                        if (i == dataArray.length()) {
                                            break
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Delivers the page together with the survey flag, including the empty-list
                    // cases above.
                    dialoguePresenterCallback.onMessagesLoaded(screen, messageList, serviceUp)
                }
            }
        )
    }

    /**
     * Connects the chat socket to the chat server of the server config, when the chat service is
     * on; a socket already running stays as it is.
     */
    fun connect() {
        // All three must hold: a server IP, a positive port and chatServiceEnabled equal to 1;
        // otherwise nothing is connected.
        if (TimeFormats.serverIp.isNotEmpty() && TimeFormats.serverPort > 0 && DoorbellApplication.chatServiceEnabled == 1) {
            SocketManager.getInstance(context).connect(TimeFormats.serverIp, TimeFormats.serverPort)
        }
    }

    //刷新会话
    fun refreshTalks() {
        // Sends the screen-ready command for this device. The receiver also calls this 1600 ms
        // after a TO_GET_TALK_NEW broadcast.
        val commandFactory = CommandFactory.getInstance()
        val socketManager = SocketManager.getInstance(context)
        commandFactory.sendScreenReady(socketManager, device.sn)
    }

    //发送内容
    fun sendContent(screen: Int, content: Any) {
        // content goes to sendScreenSay unchanged. The server's confirmation comes back as a
        // screen_say broadcast, which the receiver reports with isFromSay true.
        val commandFactory = CommandFactory.getInstance()
        val socketManager = SocketManager.getInstance(context)
        commandFactory.sendScreenSay(socketManager, device.sn, screen, content)
    }

    //标记已读
    fun markMessagesRead(
        firstVisibleItem: Int,
        lastVisibleItem: Int,
        messages: List<Message>
    ): ArrayList<Message> {
        // The screen is taken from the first message, so an empty list throws
        // IndexOutOfBoundsException. Every message in the visible range is sent under that one
        // screen. Both indices must lie within the list.
        val screen = messages[0].getScreen()
        val arrayList = ArrayList<Long>()
        val markList = ArrayList<Message>()

        // The range includes both ends; if firstVisibleItem is greater than lastVisibleItem it is
        // empty. Example: with indices 2..4, where 2 is unread with role 1, 3 is read and 4 is
        // unread with role 0, only message 2's id is sent.
        for (i in firstVisibleItem..lastVisibleItem) {
            if (!messages[i].isRead()) {
                // Only unread messages with role 1 are marked; read messages and other roles are
                // skipped.
                if (messages[i].getRole() == 1) {
                    arrayList.add(messages[i].getMsgID())

                    markList.add(messages[i])
                    Logger.debug(
                        "onScrollStateChanged",
                        messages[i].getContentTXT() + "__" + messages[i].getMsgID()
                    )
                }
            }
            if (i == lastVisibleItem) {
                break
            }
        }
        // All collected ids go out in one sendScreenReadMsg command; nothing is sent when none
        // qualify.
        if (arrayList.size > 0) {
            val ls = arrayList.toLongArray()
            val commandFactory: CommandFactory = CommandFactory.getInstance()
            val socketManager: SocketManager = SocketManager.getInstance(context)
            commandFactory.sendScreenReadMsg(socketManager, device.sn, screen, ls)
            Logger.debug("onScrollStateChanged", ls.toString())
        } else {
            Logger.debug("onScrollStateChanged", "暂无")
        }
        // Returns the messages that were reported. Their isRead flag is not changed here, so the
        // caller has to update them.
        return markList
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun sendSatisfactionSurvey(screen: Int, content: Any) {
        val commandFactory = CommandFactory.getInstance()
        val socketManager = SocketManager.getInstance(context)
        commandFactory.sendSatisfactionSurvey(socketManager, device.sn, screen, content)
    }

    /**
     * Marks one message read under its own screen. The receiver uses this for pushed messages on
     * the current screen.
     */
    fun markMessageRead(message: Message) {
        val screen = message.getScreen()
        val msgID = longArrayOf(message.getMsgID())
        val commandFactory = CommandFactory.getInstance()
        val socketManager = SocketManager.getInstance(context)
        commandFactory.sendScreenReadMsg(socketManager, device.sn, screen, msgID)
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so call this once for each registration.
     */
    fun unregisterReceiver() {
        if (myBroadcastReceiver != null) {
            context.unregisterReceiver(myBroadcastReceiver)
        }
    }

    /**
     * One receiver handles both actions: socket data relayed as action_receive_data, and
     * TO_GET_TALK_NEW, which asks for a delayed refresh.
     */
    fun registerReceiver() {
        myBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_receive_data")
        intentFilter.addAction("TO_GET_TALK_NEW")
        // From Android 13 a runtime receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                myBroadcastReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(myBroadcastReceiver, intentFilter)
        }
    }

    interface PresenterCallback {
        /**
         * isFromSay is true for the server's confirmation of this client's own send and false for
         * messages pushed from the server.
         */
        fun onMessageReceived(message: Message, isFromSay: Boolean)
        /**
         * serviceUp is the service_satisfaction_survey_enable value from the history response, or
         * 0 when absent and for advert pages.
         */
        fun onMessagesLoaded(screen: Int, messages: List<Message>?, serviceUp: Int)
    }

    /**
     * An inner class, so it can read device, paid, screen and handler and call markMessageRead and
     * refreshTalks on the outer presenter.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // intent!! throws on a null intent. That happens before the try below, so it is not
            // swallowed.
            if ("action_receive_data" == intent!!.action) {
                try {
                    val data = intent.getStringExtra("extra_data")
                    // The extra_data payload is JSON. A missing or malformed payload throws, and
                    // the catch at the end of this branch swallows it.
                    val dataObject = JSONObject(data)
                    val cmd = dataObject.getString("cmd")
                    // For login the resultCode is read and processing stops; no message is
                    // produced.
                    if (cmd == "login") {
                        dataObject.getInt("resultCode")
                        return
                    }

                    if (dataObject.has("cmd") && dataObject.getString("cmd") == "message") {
                        val sn = dataObject.getString("device_sn")
                        // Pushes for other device serial numbers are ignored, so several
                        // presenters can share the same broadcast.
                        if (device.sn == sn) {
                            Logger.info("CustomerServiceCenterPresenter", dataObject.toString())
                            val msg = Message()
                            // msg_id, question_id, device_sn, from, screen and role are required.
                            // A missing one throws, and the push is dropped.
                            msg.setMsgID(dataObject.getLong("msg_id"))
                            msg.setQuestionID(dataObject.getLong("question_id"))
                            msg.setDeviceSN(dataObject.getString("device_sn"))
                            msg.setFromName(dataObject.getString("from"))
                            msg.setScreen(dataObject.getInt("screen"))
                            msg.setRole(dataObject.getInt("role"))

                            // Same expiry rule as the loaders: seconds become milliseconds, kept
                            // only when positive and the device is free or paid is true.
                            if (dataObject.has("expiry_time") && dataObject.getLong("expiry_time") > 0) {
                                if (device.payType == 0 || paid) {
                                    msg.setExpiryTime(dataObject.getLong("expiry_time") * 1000)
                                }
                            }
                            if (device.payType == 0) {
                                msg.setBuy(false)
                            } else {
                                msg.setBuy(true)
                            }

                            // Same UTC-to-local conversion as the loaders; on failure the raw
                            // ctime is shown.
                            var cTime: String = dataObject.getString("ctime")
                            try {
                                val formats = TimeFormats
                                formats.utcFormat().timeZone = TimeZone.getTimeZone("UTC")
                                val date: Date = formats.utcFormat().parse(cTime)
                                cTime = formats.localFormat().format(date)

                            } catch (e: Exception) {
                            }
                            msg.setTime(cTime)

                            val contentObject: JSONObject = dataObject.getJSONObject("content")
                            if (contentObject.has("txt")) {
                                val txt = contentObject.getString("txt")
                                msg.setContentTXT(txt)
                                if (txt != null && txt.uppercase(Locale.US)
                                        .startsWith("CODESN:", true)
                                ) {
                                    val cloudStorageCard = CloudStorageCard()
                                    cloudStorageCard.setText(txt)
                                    cloudStorageCard.setEnabled(false)
                                    msg.setCloudStorageCard(cloudStorageCard)
                                }
                            } else if (contentObject.has("cloud_storage_txt")) {
                                val cloudStorageObject =
                                    contentObject.getJSONObject("cloud_storage_txt")
                                val cloudStorage = CloudStorage()
                                cloudStorage.setCycleDays(cloudStorageObject.getInt("cycle_days"))
                                cloudStorage.setServiceDay(cloudStorageObject.getInt("service_days"))
                                cloudStorage.setTrialDays(cloudStorageObject.getInt("trial_days"))
                                cloudStorage.setTrial(cloudStorageObject.getInt("is_trial"))
                                if (cloudStorageObject.has("os_pay_id")) {
                                    cloudStorage.setProductID(cloudStorageObject.getString("os_pay_id"))
                                }
                                if (cloudStorageObject.has("price")) {
                                    cloudStorage.setPrice(cloudStorageObject.getString("price"))
                                }
                                msg.setCloudStorage(cloudStorage)
                            } else if (contentObject.has("rich_txt")) {
                                val richObject = contentObject.getJSONObject("rich_txt")
                                val richText = TalkRichText()
                                richText.setTitle(richObject.getString("title"))
                                richText.setBrief(richObject.getString("brief"))
                                richText.setImg(richObject.getString("img"))
                                richText.setJumpUrl(richObject.getString("jump_url"))
                                msg.setTalkRichText(richText)
                            } else if (contentObject.has("service_satisfaction_survey_txt")) {
                                val surveyObject =
                                    contentObject.getJSONObject("service_satisfaction_survey_txt")
                                val talkSurvey = TalkSurvey()
                                talkSurvey.setServiceUid(surveyObject.getLong("service_uid"))
                                talkSurvey.setStar(surveyObject.getInt("star"))
                                talkSurvey.setSolved(surveyObject.getInt("solved"))
                                // In a push the survey's msg_id is read from the content object,
                                // not from the top level as in the loaders.
                                talkSurvey.setMsgId(contentObject.getLong("msg_id"))

                                try {
                                    // timeMillis is parsed from the already converted local cTime,
                                    // not from a separate first_survey_time.
                                    @SuppressLint("SimpleDateFormat") val format =
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val date = format.parse(cTime)
                                    msg.setTimeMillis(date.time)
                                } catch (e: Exception) {
                                }
                                msg.setTalkSurvey(talkSurvey)
                            }
                            // The UI gets the message first. It is then marked read on the server
                            // only if it belongs to the screen last loaded.
                            dialoguePresenterCallback.onMessageReceived(msg, false)
                            if (screen == msg.getScreen()) {
                                markMessageRead(msg)
                            }
                        }
                    } else if (dataObject.has("cmd")
                        && dataObject.getString("cmd") == "screen_say"
                    ) {
                        // screen_say is the server's confirmation of this client's own send. Only
                        // a zero resultCode produces a message, and the sender name is taken from
                        // SessionHolder.nickname().
                        if (dataObject.has("resultCode")
                            && dataObject.getInt("resultCode") == 0
                        ) {
                            // The role comes from the payload; the device sn comes from this
                            // presenter, not from the payload.
                            val msg = Message()
                            msg.setDeviceSN(device.sn)
                            msg.setFromName(SessionHolder.nickname())
                            msg.setRole(dataObject.getInt("role"))
                            var cTime = dataObject.getString("ctime")

                            try {
                                val formats = TimeFormats
                                formats.utcFormat().timeZone = TimeZone.getTimeZone("UTC")
                                val date = formats.utcFormat().parse(cTime)
                                cTime = formats.localFormat().format(date)

                            } catch (e: Exception) {

                            }
                            msg.setTime(cTime)

                            val contentObject = dataObject.getJSONObject("content")
                            // In a confirmation, msg_id and screen live inside the content object.
                            msg.setMsgID(contentObject.getLong("msg_id"))
                            msg.setScreen(contentObject.getInt("screen"))
                            if (contentObject.has("service_satisfaction_survey_txt")) {
                                val surveyObject =
                                    contentObject.getJSONObject("service_satisfaction_survey_txt")
                                val talkSurvey = TalkSurvey()
                                talkSurvey.setServiceUid(surveyObject.getLong("service_uid"))
                                talkSurvey.setStar(surveyObject.getInt("star"))
                                talkSurvey.setSolved(surveyObject.getInt("solved"))
                                talkSurvey.setMsgId(contentObject.getLong("msg_id"))

                                try {
                                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val date = format.parse(cTime)
                                    msg.setTimeMillis(date.time)
                                } catch (e: Exception) {
                                }
                                msg.setTalkSurvey(talkSurvey)
                            } else {
                                // A confirmation without a survey must carry txt. Otherwise
                                // getString throws, and the confirmation is dropped without
                                // reaching the callback.
                                msg.setContentTXT(contentObject.getString("txt"))
                            }
                            dialoguePresenterCallback.onMessageReceived(msg, true)
                        }
                    }
                } catch (e: Exception) {
                }
            } else if ("TO_GET_TALK_NEW" == intent.action) {
                // The refresh runs 1600 ms later on the handler's thread. Each broadcast schedules
                // its own refresh; repeated broadcasts are not merged.
                handler.postDelayed({
                    this@CustomerServiceCenterPresenter.refreshTalks()
                }, 1600)
            }
        }
    }
}
