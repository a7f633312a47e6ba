package app.net.callback

import com.dravivia.onlinehelp.bean.CloudStorage
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.api.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.LogHelper
import com.dravivia.doorbell.util.Logger
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.doorbell.util.ServerConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * 门铃服务器API
 */
class DoorbellServerApi {

    /**
     * Strictest of the three handlers. Success needs resultCode 0 plus a content field, with no
     * per-path exceptions, no logging and no relogin broadcast.
     */
    private class ParsedResponseCallback(private val callback: JsonCallback) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback.onFailure()
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // The body can be read only once. It is kept as a string so the same text can be
            // parsed here and logged below.
            val bodyString = response.body!!.string()
            try {
                val jsonObject = JSONObject(bodyString)
                // All three checks must pass. resultCode 0 without content counts as a failure,
                // and a non-numeric resultCode throws into the catch below.
                if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0 && jsonObject.has(
                        "content"
                    )
                )
                    callback.onSuccess(jsonObject) else callback.onFailure()
            } catch (e: JSONException) {
                callback.onFailure()
            }
        }
    }

    /**
     * Like HttpRequestCallback, but it also syncs server time on success and exempts a different
     * set of paths.
     */
    private class SessionResponseCallback(
        private val url: String,
        private val context: Context,
        private val callback: JsonCallback,
        private val api: DoorbellServerApi,
        private val path: String
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // With no HTTP status on a transport failure, the saved log uses code 0.
            Logger.log("http response", "$url" + "message:" + e.message)
            LogHelper.save(context, LogHelper.buildLog(url, 0, e.message))
            callback.onFailure()
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            val bodyString = response.body!!.string()
            try {
                Logger.log("http response", "$url->$bodyString")
                val jsonObject = JSONObject(bodyString)
                if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0 && jsonObject.has(
                        "content"
                    )
                ) {
                    callback.onSuccess(jsonObject)

                    // Runs only on a real resultCode-0 success and after the caller's callback.
                    // Exempted paths below never sync time.
                    api.syncServerTime(response)
                } else {
                    // 有些接口需要自行处理返回结果，不能通过resultCode来判断错误
                    if (path.contains(ServerConfig.SERVER_LOGIN) ||  // 登录
                        path.contains(ServerConfig.SERVER_REGISTER_V3) ||
                        path.contains(ServerConfig.SERVER_MODIFY_PWD) ||  // 修改
                        path.contains(ServerConfig.APP_FEEDBACK) || path.contains(ServerConfig.ONLINE_HELP_REMOVE_RECORD) || path.contains(ServerConfig.SERVER_RESET_PASSWORD) ||
                        path.contains(ServerConfig.SERVER_REDEEM_CODE) // its callers read 10006, 10079... as the code's fate
                    ) {
                        // These callers get onSuccess even when resultCode is non-zero, so they
                        // must check resultCode themselves. Nothing is logged and no relogin
                        // broadcast is sent.
                        callback.onSuccess(jsonObject)
                    } else {
                        // The log keeps the HTTP status and raw body, even when the status is 200.
                        LogHelper.save(context, LogHelper.buildLog(url, response.code, bodyString))
                        callback.onFailure()
                        // Only resultCode 10006 or 10010 triggers the relogin broadcast, and it is
                        // sent after the caller has already received onFailure.
                        if (jsonObject.has("resultCode") && (jsonObject.getInt("resultCode") == 10006 || jsonObject.getInt(
                                "resultCode"
                            ) == 10010)
                        ) {
                            val intent = Intent()
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"))
                        }
                    }
                }
            } catch (e: JSONException) {
                // Compares the token header with the app's token to mark in the log where an
                // unparseable body came from. A missing header is null, which matches only a null
                // serverToken.
                val isOwnServerResponse =
                    (DoorbellApplication.serverToken == response.header("token"))

                LogHelper.save(
                    context,
                    LogHelper.buildLog(
                        url,
                        response.code, "isAcmeResponse=$isOwnServerResponse|$bodyString"
                    )
                )
                callback.onFailure()
            }
        }
    }

    /**
     * Used for requests that need no server time sync. Its exemptions differ from
     * SessionResponseCallback's.
     */
    private class HttpRequestCallback(
        private val url: String, private val context: Context, private val callback: JsonCallback,
        private val path: String
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Logger.log("http response", "$url" + "message:" + e.message)
            LogHelper.save(context, LogHelper.buildLog(url, 0, e.message))
            callback.onFailure()
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            val bodyString = response.body!!.string()
            try {
                Logger.log("http response", "$url->$bodyString")
                val jsonObject = JSONObject(bodyString)
                if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0 && jsonObject.has(
                        "content"
                    )
                ) callback.onSuccess(jsonObject) else {
                    // 有些接口需要自行处理返回结果，不能通过resultCode来判断错误
                    if (path.contains(ServerConfig.SERVER_ACTIVATE_V2) && jsonObject.getInt(
                            "resultCode"
                        ) == 10033
                    ) {
                        callback.onSuccess(jsonObject)
                    } else if (path.contains(ServerConfig.SERVER_DEVICE_TO_SHARE) ||
                        path.contains(ServerConfig.SERVER_DEVICE_WIFI_REGISTER_RESULT_V2) ||  // 注册结果查询 V2
                        path.contains(ServerConfig.SERVER_DEVICE_SHARE_REPLENISH) ||
                        path.contains(ServerConfig.SERVER_DEVICE_TO_SHARE_BY_EMAIL) ||  // 发邮件
                        path.contains(ServerConfig.SERVER_SEND_EMAIL_FOR_LOST_PWD) ||
                        path.contains(ServerConfig.SERVER_DEVICE_TO_ACCOUNT_LOGOUT)
                    ) {
                        callback.onSuccess(jsonObject)
                    } else {
                        LogHelper.save(context, LogHelper.buildLog(url, response.code, bodyString))
                        // onFailure comes before the broadcast, so a receiver of TO_RELOGIN_ACTION
                        // may run after the caller has handled the failure.
                        callback.onFailure()
                        if (jsonObject.has("resultCode") && (jsonObject.getInt("resultCode") == 10006 || jsonObject.getInt(
                                "resultCode"
                            ) == 10010)
                        ) {
                            // 通知重新登录
                            val intent = Intent()
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"))
                        }
                    }
                }
            } catch (e: JSONException) {
                val isOwnServerResponse =
                    (DoorbellApplication.serverToken == response.header("token"))
                LogHelper.save(
                    context,
                    LogHelper.buildLog(
                        url,
                        response.code, "isAcmeResponse=$isOwnServerResponse|$bodyString"
                    )
                )
                callback.onFailure()
            }
        }
    }

    /**
     * Hands the caller only the content object, with code 0. getJSONObject throws if content is an
     * array or a primitive.
     */
    private class JsonContentForwarder(private val callback: ApiCallback) : JsonCallback {
        @Throws(JSONException::class)
        override fun onSuccess(json: JSONObject) {
            val content = json.getJSONObject("content")
            callback.onResult(0, content)
        }

        override fun onFailure() {
            // Every failure reaches the caller as code -1 with null data. No detail about the
            // cause is passed on.
            callback.onResult(-1, null)
        }
    }

    /**
     * Expects content to be a JSON array. An object there throws JSONException instead of
     * reporting a result.
     */
    private class ArrayContentForwarderA(private val callback: ApiCallback) : JsonCallback {
        @Throws(JSONException::class)
        override fun onSuccess(json: JSONObject) {
            val content = json.getJSONArray("content")
            callback.onResult(0, content)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ArrayContentForwarderB(private val callback: ApiCallback) : JsonCallback {
        @Throws(JSONException::class)
        override fun onSuccess(json: JSONObject) {
            val content = json.getJSONArray("content")
            callback.onResult(0, content)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ArrayContentForwarderC(private val callback: ApiCallback) : JsonCallback {
        @Throws(JSONException::class)
        override fun onSuccess(json: JSONObject) {
            val content = json.getJSONArray("content")
            callback.onResult(0, content)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    /**
     * Passes the whole envelope, resultCode included. For exempted paths, code 0 can arrive with a
     * non-zero resultCode inside the JSON.
     */
    private class ObjectForwarderA(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderB(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderC(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderD(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderE(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderF(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderG(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderH(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderI(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderJ(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderK(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderL(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderM(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderN(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderO(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderP(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderQ(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderR(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    private class ObjectForwarderS(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    /**
     * Reports success with null data, so callers must not expect the response body.
     */
    private class DeviceObjectForwarder(
        private val callback: ApiCallback,
        private val device: Device
    ) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            // The caller is notified before the sync starts. The sync runs only for a pending
            // device and is keyed by its serial.
            callback.onResult(0, null)
            if (device.isPending) {
                DeviceApi.syncDevice(device.serial)
            }
        }

        override fun onFailure() {
            callback.onResult(-1, null)
        }
    }

    /**
     * Failures are swallowed, so the caller sees only successes and never receives -1.
     */
    private class ObjectOnlyForwarder(private val callback: ApiCallback) : JsonCallback {
        override fun onSuccess(json: JSONObject) {
            callback.onResult(0, json)
        }

        // 失败时不通知
        override fun onFailure() {
        }
    }

    /**
     * The server config of the logged-in session: the command, P2P, chat and STUN servers and the
     * account's flags.
     */
    fun getServerConfig(context: Context, callback: ApiCallback) {
        val url = ServerConfig.checkSessionUrl + sessionId(context)
        get(context, url, SessionResponseCallback(url, context, ObjectForwarderA(callback), this, path(ServerConfig.checkSessionUrl)))
    }

    fun login(context: Context, email: String, pwd: String, callback: ApiCallback) {
        val url = ServerConfig.loginUrl
        val body = FormBody.Builder().add("email", email).add("pwd", pwd).build()
        post(context, url, body, SessionResponseCallback(url, context, ObjectForwarderB(callback), this, path(url)))
    }

    /**
     * Registers the account; the server then mails the link that verifies it.
     */
    fun register(context: Context, email: String, pwd: String, callback: ApiCallback) {
        val url = ServerConfig.registerV3Url
        val body = FormBody.Builder().add("email", email).add("pwd", pwd).build()
        post(context, url, body, SessionResponseCallback(url, context, ObjectForwarderC(callback), this, path(url)))
    }

    /**
     * Mails the verification link again; the reply lists the addresses it went to.
     */
    fun checkEmail(context: Context, email: String, callback: ApiCallback) {
        val url = ServerConfig.emailResendActivateUrl + Uri.encode(email)
        get(context, url, HttpRequestCallback(url, context, ObjectForwarderD(callback), path(ServerConfig.emailResendActivateUrl)))
    }

    /**
     * The socket server that tells the app when a new account's email is verified.
     */
    fun getSocketServer(context: Context, callback: ApiCallback) {
        val url = ServerConfig.projectConfigV5Url
        get(context, url, HttpRequestCallback(url, context, ObjectForwarderE(callback), path(url)))
    }

    /**
     * Unread support-chat messages of this app before login.
     */
    fun getUnreadCount(context: Context, callback: ApiCallback) {
        val url = ServerConfig.supUnreadCountUrl + DoorbellApplication.getAppId()
        get(context, url, ParsedResponseCallback(ObjectForwarderF(callback)))
    }

    /**
     * The newest app version; the callback gets the content object.
     */
    fun getVersionInfo(context: Context, callback: ApiCallback) {
        val url = ServerConfig.appUpgradeUrl
        get(context, url, ParsedResponseCallback(JsonContentForwarder(callback)))
    }

    /**
     * Stops the welcome message of the device from being sent again.
     */
    fun closeDeviceWelcome(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.closeDeviceWelcomeUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ObjectForwarderG(callback), this, path(ServerConfig.closeDeviceWelcomeUrl)))
    }

    /**
     * Registers the push token the phone keeps (prefs PUSH_TOKEN) with the account, over the
     * command connection as DeviceApi.bindPushToken does; the login there carries it too.
     */
    fun uploadPushToken(context: Context, callback: ApiCallback) {
        DeviceApi.bindPushToken(PrefsUtils.getString(context, "PUSH_TOKEN", ""))
        callback.onResult(0, null)
    }

    /**
     * Logs in again with the saved account after the session was refused, and keeps the new
     * session.
     */
    fun refreshSession(context: Context, callback: ApiCallback) {
        val email = PrefsUtils.getString(context, "login_username", "")
        val pwd = PrefsUtils.getString(context, "login_pwd", "")
        login(context, email, pwd) { code, data ->
            val content = (data as? JSONObject)?.optJSONObject("content")
            val sessionId = content?.optString("session_id", "") ?: ""
            if (code == 0 && sessionId.isNotEmpty()) {
                PrefsUtils.putString(context, "session_id", sessionId)
                callback.onResult(0, sessionId)
            } else {
                callback.onResult(-1, null)
            }
        }
    }

    /**
     * Tells the server the Wi-Fi signal a device reported.
     */
    fun updateWifi(context: Context, sn: String, rssi: String) {
        val url = ServerConfig.appUpdatePropertyUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("key", "rssi").add("value", rssi).build()
        post(context, url, body, SessionResponseCallback(url, context, EmptyJsonCallback(), this, path(url)))
    }

    /**
     * Tells the server whether the device is upgrading its firmware (1) or not any more (0).
     */
    fun handleOtaState(context: Context, device: Device, upgrading: Int, callback: ApiCallback) {
        val url = ServerConfig.otaFlagUpgradingUrl + sessionId(context) + "/" + device.sn + "/" + upgrading
        get(context, url, SessionResponseCallback(url, context, ObjectForwarderH(callback), this, path(ServerConfig.otaFlagUpgradingUrl)))
    }

    /**
     * The account's devices with the server config of the session: content.list, content.config
     * (as getServerConfig gives it), content.ad_info and the account's flags.
     */
    fun fetchServerConfig(context: Context, callback: ApiCallback) {
        val url = ServerConfig.listV5Url + sessionId(context)
        get(context, url, SessionResponseCallback(url, context, ObjectForwarderI(callback), this, path(ServerConfig.listV5Url)))
    }

    /**
     * The firmware waiting for each of the devices (serials joined by commas): content is an array
     * of {device_sn, mcu_ver, firmware_ver, download_url, is_force}.
     */
    fun queryDevicesStatus(context: Context, snList: String, callback: ApiCallback) {
        val url = ServerConfig.checkUpgradeUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sns", snList).build()
        post(context, url, body, SessionResponseCallback(url, context, ObjectForwarderJ(callback), this, path(url)))
    }

    /**
     * Tells the server a device finished a firmware upgrade (through the cloud or not), so that it
     * reads the device's version again.
     */
    fun checkFirmwareUpdate(context: Context, sn: String, byCloud: Boolean) {
        val url = ServerConfig.deviceUpdateVersionV2Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("cloud", if (byCloud) "1" else "0").build()
        post(context, url, body, SessionResponseCallback(url, context, EmptyJsonNoopCallback(), this, path(url)))
    }

    /**
     * Unread support messages of each device (serials joined by commas): the callback gets the
     * content array of {device_sn, badge: [four counters]}.
     */
    fun fetchDeviceBadges(context: Context, snList: String, callback: ApiCallback) {
        val url = ServerConfig.chatForQuestionCountV4Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sns", snList).build()
        post(context, url, body, SessionResponseCallback(url, context, ArrayContentForwarderA(callback), this, path(url)))
    }

    /**
     * How many feedback replies of the given kind the user has not read: content.count.
     */
    fun queryFeedbackCount(context: Context, type: Int, callback: ApiCallback) {
        val url = ServerConfig.chatForFeedbackCountUrl + sessionId(context) + "/" + type
        get(context, url, SessionResponseCallback(url, context, JsonContentForwarder(callback), this, path(ServerConfig.chatForFeedbackCountUrl)))
    }

    /**
     * Saves the order of the devices, a JSON array of {order, deviceId}.
     */
    fun setDeviceProperty(context: Context, order: String, callback: ApiCallback) {
        val url = ServerConfig.deviceSetOrderUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("order", order).build()
        post(context, url, body, SessionResponseCallback(url, context, ObjectForwarderK(callback), this, path(url)))
    }

    /**
     * How long the device's LED stays on when switched on from its card (0 for off).
     */
    fun setLedTime(context: Context, sn: String, seconds: Int, callback: ApiCallback) {
        val url = ServerConfig.setLedTimeUrl + sessionId(context) + "/" + sn + "/" + seconds
        get(context, url, SessionResponseCallback(url, context, ObjectForwarderL(callback), this, path(ServerConfig.setLedTimeUrl)))
    }

    /**
     * Temporary object-storage credentials for the region and role: content.{AccessKeyId,
     * AccessKeySecret, SecurityToken, Expiration}.
     */
    fun fetchStsToken(context: Context, region: String, role: String, callback: ApiCallback) {
        val url = ServerConfig.stsTokenUrl + sessionId(context) + "/" + region + "/" + role
        get(context, url, SessionResponseCallback(url, context, ObjectForwarderM(callback), this, path(ServerConfig.stsTokenUrl)))
    }

    /** Same as fetchStsToken: the credentials a clip's endpoint and role (ossFromId) are read with. */
    fun getStsToken(context: Context, endpoint: String, role: String, callback: ApiCallback) = fetchStsToken(context, endpoint, role, callback)

    /** Same as fetchStsToken: the SD-card history's credentials for the device's endpoint and role. */
    fun queryStsToken(context: Context, endpoint: String, role: String, callback: ApiCallback) = fetchStsToken(context, endpoint, role, callback)

    /** The object-store config for a device's file: content.oss_config {ossFromId, endpoint, bucket}. */
    fun queryOssConfig(context: Context, fileName: String, sn: String, callback: ApiCallback) {
        val url = ServerConfig.ossGetConfigUrl + sessionId(context)
        val body = FormBody.Builder().add("sn", sn).add("file_name", fileName).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.ossGetConfigUrl)))
    }

    /** The device's object-store config: content.oss_config {ossFromId, endpoint, bucket}. */
    fun requestDeviceConfig(context: Context, sn: String) {
        val url = ServerConfig.ossGetConfigUrl + sessionId(context)
        val body = FormBody.Builder().add("sn", sn).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(ApiCallback { _, _ -> }), this, path(ServerConfig.ossGetConfigUrl)))
    }

    /** The last 7 days' clips of the device: content ["[yyyyMMdd,count,1 when one was missed]"], oldest first. */
    fun getWeekStatus(context: Context, sn: String, callback: ApiCallback) = getDaysStatus(context, sn, 7, callback)

    /** As getWeekStatus, for the last 14 days. */
    fun getTwoWeekStatus(context: Context, sn: String, callback: ApiCallback) = getDaysStatus(context, sn, 14, callback)

    private fun getDaysStatus(context: Context, sn: String, days: Int, callback: ApiCallback) {
        val url = ServerConfig.ossDaysStatusUrl + sessionId(context)
        val body = FormBody.Builder().add("sn", sn).add("days", days.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.ossDaysStatusUrl)))
    }

    /** The days of the month ("yyyyMM") with clips of the devices (serials joined by commas): content {exp[], normal[]}. */
    fun getMonthVideoDays(context: Context, month: String, sns: String, callback: ApiCallback) {
        val url = ServerConfig.ossMonthHasDatesV3Url + sessionId(context)
        val body = FormBody.Builder().add("month", month).add("sns", sns).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.ossMonthHasDatesV3Url)))
    }

    /**
     * One page (from 1, 30 a page) of the day's ("yyyyMMdd") clips of the devices, of a type (0 all,
     * 1 phone, 2 motion, 3 ring): content {item_count, items[], trial_cloud_storage[]}.
     */
    fun getVideoList(context: Context, date: String, sns: String, page: Int, type: Int, callback: ApiCallback) {
        val url = ServerConfig.ossFilesV8AndroidUrl + sessionId(context)
        val body = FormBody.Builder().add("date", date).add("sns", sns).add("page", page.toString()).add("type", type.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.ossFilesV8AndroidUrl)))
    }

    /** Deletes the clips (file names joined by commas): the whole reply, resultCode 0 deleted. */
    fun deleteVideos(context: Context, files: String, callback: ApiCallback) {
        val url = ServerConfig.ossDelFileUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("files", files).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /** The device's latest clip: content {deviceSn, fileName, ...} as a clip of getVideoList. */
    fun getNewEventDetail(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.ossLastV3Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /**
     * Changes the password, given the old one; the caller reads resultCode (10005: the old
     * password is wrong).
     */
    fun changePassword(context: Context, email: String, oldPwd: String, newPwd: String, callback: ApiCallback) {
        val url = ServerConfig.modifyPwdUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("email", email)
            .add("old_pwd", oldPwd).add("new_pwd", newPwd).build()
        post(context, url, body, SessionResponseCallback(url, context, ObjectForwarderN(callback), this, path(url)))
    }

    /**
     * Mails the code that lets a forgotten password be reset; resultCode 10004: no such account.
     */
    fun sendMailCode(context: Context, email: String, callback: ApiCallback) {
        val url = ServerConfig.sendMailPwdUrl + Uri.encode(email)
        get(context, url, HttpRequestCallback(url, context, ObjectForwarderO(callback), path(ServerConfig.sendMailPwdUrl)))
    }

    /**
     * Sets a new password with the mailed code; the caller reads resultCode and msg.
     */
    fun resetPassword(context: Context, email: String, pwd: String, code: String, callback: ApiCallback) {
        val url = ServerConfig.resetPasswordUrl
        val body = FormBody.Builder().add("email", email).add("pwd", pwd).add("code", code).build()
        post(context, url, body, SessionResponseCallback(url, context, ObjectForwarderP(callback), this, path(url)))
    }

    /**
     * Deletes the account, confirmed by its password; resultCode 10080: wrong password, 10081:
     * the account still has devices.
     */
    fun logoutRequest(context: Context, password: String, callback: ApiCallback) {
        val url = ServerConfig.accountCancelUrl + sessionId(context)
        val body = FormBody.Builder().add("pwd", password).build()
        post(context, url, body, HttpRequestCallback(url, context, ObjectForwarderQ(callback), path(ServerConfig.accountCancelUrl)))
    }

    /**
     * Mails the 6-digit code that activates the account.
     */
    fun requestMailCode(context: Context, email: String, callback: ApiCallback) {
        val url = ServerConfig.verifyCodeUrl + Uri.encode(email)
        get(context, url, HttpRequestCallback(url, context, ObjectForwarderR(callback), path(ServerConfig.verifyCodeUrl)))
    }

    /**
     * Activates the account with the mailed code.
     */
    fun submitActivationCode(context: Context, email: String, code: String, callback: ApiCallback) {
        val url = ServerConfig.mailVerifyUrl + Uri.encode(email) + "/" + code
        get(context, url, HttpRequestCallback(url, context, ObjectForwarderS(callback), path(ServerConfig.mailVerifyUrl)))
    }

    /**
     * Mutes the account's notifications for the minutes given (0 unmutes).
     */
    fun setMuteTime(context: Context, minutes: Int, callback: ApiCallback) {
        val url = ServerConfig.muteUrl + sessionId(context) + "/" + minutes
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.muteUrl)))
    }

    /**
     * Mutes the notifications for a further span of minutes on top of the current mute.
     */
    fun setTimedMute(context: Context, minutes: Int, callback: ApiCallback) {
        val url = ServerConfig.incrementMuteUrl + sessionId(context) + "/" + minutes
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.incrementMuteUrl)))
    }

    /**
     * Whether notifications are muted: content.mute and content.mute_time_diff (seconds left).
     */
    fun getMuteStatus(context: Context, callback: ApiCallback) {
        val url = ServerConfig.getMuteUrl + sessionId(context)
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.getMuteUrl)))
    }

    /**
     * The product packs a scanned code stands for.
     */
    fun getProductsByQrCode(context: Context, qrCode: String, callback: ApiCallback) {
        val url = ServerConfig.testOverseaPackUrl + sessionId(context) + "/" + qrCode
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.testOverseaPackUrl)))
    }

    /**
     * The properties the server keeps for the device: the callback gets content, whose
     * "properties" holds them (PIR, battery_level, ...).
     */
    fun getDeviceProperties(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.devicePropertyUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ContentObjectCallback(callback), this, path(ServerConfig.devicePropertyUrl)))
    }

    /**
     * Which of the device's events are notified: 0 none, 1 ring, 2 motion, 3 both.
     */
    fun setNotification(context: Context, sn: String, mode: Int, callback: ApiCallback) {
        val url = ServerConfig.setNotificationUrl + sessionId(context) + "/" + sn + "/" + mode
        get(context, url, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(ServerConfig.setNotificationUrl)))
    }

    /** Same as setNotification. */
    fun setNotificationMode(context: Context, sn: String, mode: Int, callback: ApiCallback) = setNotification(context, sn, mode, callback)

    /** The detection pages' other names for setNotification. */
    fun setPirMode(context: Context, sn: String, mode: Int, callback: ApiCallback) = setNotification(context, sn, mode, callback)

    fun setNotifyMode(context: Context, sn: String, mode: Int, callback: ApiCallback) = setNotification(context, sn, mode, callback)

    fun setProperty(context: Context, sn: String, mode: Int, callback: ApiCallback) = setNotification(context, sn, mode, callback)

    /**
     * Keeps one of the device's properties on the server (as the device took it), where the
     * settings pages read them back (getDeviceProperties).
     */
    fun updateProperty(context: Context, sn: String, key: String, value: String, callback: ApiCallback) {
        val url = ServerConfig.appUpdatePropertyUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("key", key).add("value", value).build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(url)))
    }

    /** Keeps the device's detection settings, a JSON object of properties, on the server. */
    fun saveProperty(context: Context, sn: String, properties: JSONObject, callback: ApiCallback) {
        val url = ServerConfig.appUpdatePropertyUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("properties", properties.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(url)))
    }

    /** Same as saveProperty. */
    fun setProperties(context: Context, sn: String, properties: JSONObject, callback: ApiCallback) = saveProperty(context, sn, properties, callback)

    fun saveDeviceProperty(context: Context, sn: String, properties: JSONObject, callback: ApiCallback) = saveProperty(context, sn, properties, callback)

    /**
     * Gives the name the account shows for the device.
     */
    fun renameDevice(context: Context, sn: String, name: String, callback: ApiCallback) {
        val url = ServerConfig.deviceEditUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).add("name", name).build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(url)))
    }

    /**
     * Gives the device another time zone (its IANA name).
     */
    fun setDeviceTimeZone(context: Context, sn: String, zone: String, callback: ApiCallback) {
        val url = ServerConfig.deviceEditUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).add("timezone", zone).build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(url)))
    }

    /**
     * Keeps the chime volume the user chose for the device on the server.
     */
    fun updateRingVolume(context: Context, sn: String, volume: String) {
        val url = ServerConfig.appUpdatePropertyUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("key", "ring_volume").add("value", volume).build()
        post(context, url, body, SessionResponseCallback(url, context, EmptyJsonCallback(), this, path(url)))
    }

    /**
     * Removes a device shared with this account from it; the owner keeps the device.
     */
    fun deleteDevice(context: Context, device: Device, callback: ApiCallback) {
        val url = ServerConfig.deviceRemoveUrl + sessionId(context) + "/" + device.sn
        get(context, url, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(ServerConfig.deviceRemoveUrl)))
    }

    /**
     * The owner deletes the device, telling why (reasons joined by commas) and what else to say.
     */
    fun deleteDevice(context: Context, device: Device, feedback: String, reason: String, callback: ApiCallback) {
        val url = ServerConfig.deviceRemoveV2Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", device.sn)
            .add("feedback", feedback).add("reason", reason).build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(url)))
    }

    /**
     * The owner deletes a device with cloud recordings: type 1 keeps the recordings, 0 deletes them.
     */
    fun deleteServerDevice(context: Context, device: Device, feedback: String, type: Int, reason: String, callback: ApiCallback) {
        val url = ServerConfig.deviceRemoveV3Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", device.sn)
            .add("feedback", feedback).add("type", type.toString()).add("reason", reason).build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(url)))
    }

    /**
     * The device's cloud plan: content {info, is_free, left_days, cycle_days, service_days,
     * os_pay_id, queue: the plans bought and waiting}.
     */
    fun getCloudStorageInfo(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.currentCloudStorageUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ContentObjectCallback(callback), this, path(ServerConfig.currentCloudStorageUrl)))
    }

    /** The device properties screen's form of getCloudStorageInfo: the whole reply, resultCode and content. */
    fun fetchCloudStorage(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.currentCloudStorageUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.currentCloudStorageUrl)))
    }

    /**
     * Whether a firmware upgrade of the device is under way: the whole reply, content.state 1.
     */
    fun getUpgradeState(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.otaGetStateUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.otaGetStateUrl)))
    }

    /**
     * Whether the device joined the network it was given under requestId: the whole reply,
     * resultCode 0 joined, 99 not yet, -5 to -9 why it could not.
     */
    fun queryChangeNetworkResult(context: Context, requestId: String, callback: ApiCallback) {
        val url = ServerConfig.deviceWifiRegisterResultV2Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("request_id", requestId).build()
        post(context, url, body, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(url)))
    }

    /**
     * The accounts the device is shared with: content [{email, day}].
     */
    fun getShareList(sn: String, context: Context, callback: ApiCallback) {
        val url = ServerConfig.emailShareListUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ContentArrayCallback(callback), this, path(ServerConfig.emailShareListUrl)))
    }

    /** Same as getShareList. */
    fun getShareEmails(sn: String, context: Context, callback: ApiCallback) = getShareList(sn, context, callback)

    /**
     * Shares the device with the account of the email: the whole reply, resultCode 0 shared, 10031
     * no such account (or the owner's, or one that has it), 10024 too many shares.
     */
    fun shareDevice(context: Context, sn: String, email: String, callback: ApiCallback) {
        val url = ServerConfig.emailDeviceShareUrl + sessionId(context)
        val body = FormBody.Builder().add("sn", sn).add("email", email).build()
        post(context, url, body, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(url)))
    }

    /**
     * Stops sharing the device with the accounts of the emails (joined by commas).
     */
    fun deleteShares(context: Context, emails: String, sn: String, callback: ApiCallback) {
        val url = ServerConfig.emailShareDelUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).add("emails", emails).build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(url)))
    }

    /**
     * A key that shares the device with the account whose app scans it: the whole reply,
     * content.qrKey; resultCode 10024 when the device has too many shares.
     */
    fun getShareQrKey(context: Context, sn: String?, callback: ApiCallback) {
        val url = ServerConfig.shareRecordUrl + sessionId(context) + "/" + sn
        get(context, url, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(url)))
    }

    /** Same as getShareQrKey. */
    fun getQrCode(context: Context, sn: String?, callback: ApiCallback) = getShareQrKey(context, sn, callback)

    /**
     * Makes the account of the email the device's owner; this account loses it.
     */
    fun transferDevice(context: Context, sn: String, email: String?, callback: ApiCallback) {
        val url = ServerConfig.deviceTransferUrl + sessionId(context)
        val body = FormBody.Builder().add("sn", sn).add("email", email ?: "").build()
        post(context, url, body, SessionResponseCallback(url, context, NullJsonForwardCallback(callback), this, path(ServerConfig.deviceTransferUrl)))
    }

    /**
     * The firmware an SD-card device takes to record to the cloud: the whole reply, content
     * {mcu_ver, firmware_ver, download_url}.
     */
    fun requestUpgradeInfo(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.otaUpgradeUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.otaUpgradeUrl)))
    }

    /**
     * The firmware the server still has waiting for the device: the whole reply; content has
     * firmware_ver until the device runs the new version.
     */
    fun queryDeviceFirmware(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.deviceSelectVersionUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.deviceSelectVersionUrl)))
    }

    /** Same as handleOtaState: 1 while the device upgrades, 0 when it stopped. */
    fun updateUpgradeState(context: Context, device: Device, upgrading: Int, callback: ApiCallback) =
        handleOtaState(context, device, upgrading, callback)

    /**
     * The kinds of device the app can add, by group: content [{name, selected_img, default_img,
     * child_note [{name, menu_img, static_img, gif_img, bluetooth, is_reset, is_redled_display}]}].
     */
    fun getDeviceMenuList(context: Context, callback: ApiCallback) {
        val url = ServerConfig.deviceListUrl + sessionId(context)
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.deviceListUrl)))
    }

    /**
     * Takes the device that another account shares by the key of its QR code: the whole reply,
     * resultCode 0 added, 10031 no such share, 10082 a key that is not one.
     */
    fun addShareDevice(context: Context, qrKey: String, callback: ApiCallback) {
        val url = ServerConfig.deviceShareReplenishUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("qrkey", qrKey).build()
        post(context, url, body, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(url)))
    }

    /**
     * A key for a new device: the device reads it from the code the app shows and sends it back
     * to join the account. The whole reply, content.qrKey.
     */
    fun getQrKey(context: Context, name: String?, productCode: String?, model: String?, callback: ApiCallback) {
        val url = ServerConfig.deviceRegisterUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("name", name ?: "")
            .add("product_code", productCode ?: "").add("model", model ?: "").build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /** Same as addShareDevice. */
    fun addDeviceByQrKey(context: Context, qrKey: String, callback: ApiCallback) = addShareDevice(context, qrKey, callback)

    /**
     * A setting the server keeps for the device, read from url (the detection zones from
     * getDetectionAreaUrl): the whole reply, content.monitor_range.
     */
    fun getDeviceSetting(context: Context, url: String, sn: String, callback: ApiCallback) {
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /**
     * Stores a setting of the device under key (its detection zones: "monitor_range", a JSON
     * text) at url: the whole reply.
     */
    fun updateDeviceSetting(context: Context, url: String, sn: String, key: String, value: String, callback: ApiCallback) {
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("key", key).add("value", value).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /**
     * One page (from 1, newest first) of the device's chat messages on a screen (0 service,
     * 1 evaluation, 2 advertise, 3 satisfaction): content {list, service_satisfaction_survey_enable}.
     */
    fun getTalks(context: Context, sn: String, screen: Int, pageCount: Int, isDown: Int, lastMsgId: Long, callback: ApiCallback) {
        val url = ServerConfig.chatListWithScreenV4Url + sessionId(context)
        val body = FormBody.Builder().add("sn", sn).add("screen", screen.toString()).add("page", pageCount.toString())
            .add("is_down", isDown.toString()).add("last_msg_id", lastMsgId.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, ContentObjectCallback(callback), this, path(ServerConfig.chatListWithScreenV4Url)))
    }

    /**
     * One page of the chat's advertisements for the device (the advertise-only entry): content, an
     * array of messages.
     */
    fun getTalksAdvert(context: Context, sn: String, pageCount: Int, callback: ApiCallback) {
        val url = ServerConfig.chatHomeAdUrl + sessionId(context) + "/" + sn + "/" + pageCount
        get(context, url, SessionResponseCallback(url, context, ArrayContentForwarderA(callback), this, path(ServerConfig.chatHomeAdUrl)))
    }

    /**
     * Sends a chat message (a screen_say command's JSON) when the chat socket is not there: the
     * whole reply, content {from, role, ctime, content {msg_id, screen, txt}}.
     */
    fun sendMessage(context: Context, content: String?, callback: ApiCallback) {
        val url = ServerConfig.publishMessageV2Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("content", content ?: "").build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /**
     * Marks chat messages read (a screen_read_msg command's JSON) when the chat socket is not there.
     */
    fun markMessageRead(context: Context, content: String?, callback: ApiCallback) {
        val url = ServerConfig.readMessageV2Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("content", content ?: "").build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /**
     * What a redeem code of the chat gives: the whole reply, content {product_name, title,
     * export_status (2 redeemed), img1, img2}.
     */
    fun getCodeSnInfo(context: Context, codeSN: String, callback: ApiCallback) {
        val url = ServerConfig.codeSnInfoUrl + sessionId(context) + "/" + codeSN
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.codeSnInfoUrl)))
    }

    /**
     * One page of a feedback chat's messages older than lastChatId (the newest when 0): content,
     * an array of {chat_id, question_id, from, ctime, role, is_read, feedback {content {txt}}}.
     */
    fun getFeedbackDetail(context: Context, questionId: Int, lastChatId: Int, callback: ApiCallback) {
        val url = ServerConfig.chatFeedbackDetailUrl + sessionId(context) + "/" + questionId + "/" + lastChatId
        get(context, url, SessionResponseCallback(url, context, ArrayContentForwarderA(callback), this, path(ServerConfig.chatFeedbackDetailUrl)))
    }

    /**
     * One page of a question chat's messages of one kind (0 service, 1 develop) older than
     * lastChatId (the newest when 0): content, an array of {chat_id, question_id, from, ctime, role,
     * is_read, service|develop {content {txt}}}.
     */
    fun getChatList(context: Context, questionId: Int, type: Int, lastChatId: Int, callback: ApiCallback) {
        val url = ServerConfig.chatListUrl + sessionId(context) + "/" + questionId + "/" + type + "/" + lastChatId
        get(context, url, SessionResponseCallback(url, context, ArrayContentForwarderA(callback), this, path(ServerConfig.chatListUrl)))
    }

    /**
     * Opens a question chat about a device (session_id, title, content, device_sn, os, type,
     * app_version): content {question_id, dev_firmware, oem, dev_name}.
     */
    fun createQuestion(context: Context, params: Map<String, String?>, callback: ApiCallback) {
        val body = FormBody.Builder()
        for ((k, v) in params) body.add(k, v ?: "")
        post(context, ServerConfig.questionCreateUrl, body.build(), SessionResponseCallback(ServerConfig.questionCreateUrl, context, ContentObjectCallback(callback), this, path(ServerConfig.questionCreateUrl)))
    }

    /**
     * Redeems a 12-character code for the device: the whole reply (resultCode 0 redeemed; a refusal
     * is handed on too, with its code).
     */
    fun redeemCode(context: Context, code: String, sn: String, callback: ApiCallback) {
        val url = ServerConfig.redeemCodeUrl + sessionId(context) + "/" + code + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.redeemCodeUrl)))
    }

    /** Answers a satisfaction survey of the chat: its stars (0 to 5) and whether it solved the question (1, 0, -1 none). */
    fun submitSurvey(context: Context, id: Long, star: Int, solved: Int, callback: ApiCallback) {
        val url = ServerConfig.serviceSatisfactionSurveyUrl + sessionId(context)
        val body = FormBody.Builder().add("id", id.toString()).add("star", star.toString()).add("solved", solved.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.serviceSatisfactionSurveyUrl)))
    }

    /** Turns the chat's promotion messages on (0) or off (1). */
    fun updatePromotion(context: Context, promotion: Int, callback: ApiCallback) {
        val url = ServerConfig.muteTgMsgUrl + sessionId(context) + "/" + promotion
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.muteTgMsgUrl)))
    }

    /**
     * The device's cloud-storage plans: the whole reply, curr_service {info, is_free, left_days,
     * cycle_days, service_days} and content [{info, title, cycle_days, service_days, os_pay_id,
     * price, is_subscribe, hot, group, trial_days}].
     */
    fun getServiceList(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.cloudProductListV4Url + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.cloudProductListV4Url)))
    }

    /**
     * The plans of the offer on the device card: the whole reply, as getServiceList, with price2
     * ("new|old") and discount.
     */
    fun getExpandServices(context: Context, sn: String, cloudProductId: String?, cloudType: Int, itemType: Int, callback: ApiCallback) {
        val url = ServerConfig.expandItemClickEventUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("cloud_product_id", cloudProductId ?: "").add("cloud_type", cloudType.toString())
            .add("event", itemType.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /**
     * The store products behind a plan offered in the chat: content [{info, title, cycle_days,
     * service_days, trial_days, os_pay_id, price, is_subscribe, hot, group, price2, discount}].
     */
    fun getCloudStorageProducts(context: Context, sn: String, cloudStorage: CloudStorage, callback: ApiCallback) {
        val url = ServerConfig.cloudProductSubListUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("os_pay_id", cloudStorage.productID ?: "").add("cycle_days", cloudStorage.cycleDays.toString())
            .add("service_days", cloudStorage.serviceDay.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, ContentArrayCallback(callback), this, path(url)))
    }

    /**
     * Reports a subscription the store sold for the device; the server checks it with the store
     * and binds it to the device. The whole reply, resultCode 0 only for an order it confirmed.
     */
    fun submitStartOrder(context: Context, sn: String, orderID: String, purchaseToken: String, packageName: String,
                         sku: String, requestCode: Int, callback: ApiCallback) {
        val url = ServerConfig.googleVerifyReceiptV2Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).add("order_id", orderID)
            .add("purchase_token", purchaseToken).add("package_name", packageName).add("product_id", sku)
            .add("request_code", requestCode.toString()).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /** Reports a one-time plan the store sold for the device: the whole reply, as submitStartOrder. */
    fun submitPressOrder(context: Context, sn: String, orderID: String, purchaseToken: String, packageName: String,
                         sku: String, callback: ApiCallback) {
        val url = ServerConfig.googleReportedOrderUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).add("order_id", orderID)
            .add("purchase_token", purchaseToken).add("package_name", packageName).add("product_id", sku).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /** Whether the server has the device's order of the product: the whole reply, content [] when not. */
    fun checkOrder(context: Context, sn: String, sku: String, callback: ApiCallback) {
        val url = ServerConfig.checkOrderUrl + sessionId(context) + "/" + sn + "/" + sku
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.checkOrderUrl)))
    }

    /** Reports again an order the store has in its history: the whole reply, as submitStartOrder. */
    fun resubmitOrder(context: Context, sn: String, purchaseToken: String, sku: String, callback: ApiCallback) {
        val url = ServerConfig.googleSubscribeReplenishLogUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn)
            .add("purchase_token", purchaseToken).add("product_id", sku).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /** Same as submitStartOrder for a one-time in-app plan (no request code). */
    fun verifyPurchase(context: Context, sn: String, orderID: String, purchaseToken: String, packageName: String,
                       sku: String, callback: ApiCallback) {
        val url = ServerConfig.googleVerifyReceiptV2Url
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("sn", sn).add("order_id", orderID)
            .add("purchase_token", purchaseToken).add("package_name", packageName).add("product_id", sku).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    /**
     * The device's in-app plans: the whole reply, curr_service {info, is_free, left_days,
     * cycle_days, service_days, queue [{info, cycle_days, service_days, start_time, end_time,
     * os_pay_id}]} and purchase [{title, info, cycle_days, service_duration, os_pay_id, price, level}].
     */
    fun requestDeviceConfig(context: Context, sn: String, callback: ApiCallback) {
        val url = ServerConfig.cloudProductListUrl + sessionId(context) + "/" + sn
        get(context, url, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(ServerConfig.cloudProductListUrl)))
    }

    /** Same as getCloudStorageInfo: the device's plan with its queue of plans bought and waiting. */
    fun requestQueueInfo(context: Context, sn: String, callback: ApiCallback) = getCloudStorageInfo(context, sn, callback)

    /**
     * The support chat of this app before login (the app's id names it), from the message after
     * lastMsgId ("0" for all): the whole reply, content [{msg_id, app_id, ctime, role, is_read,
     * content {txt}}].
     */
    fun loadChatHistory(context: Context, lastMsgId: String, callback: ApiCallback) {
        val url = ServerConfig.supChatListUrl + DoorbellApplication.getAppId() + "/" + lastMsgId
        get(context, url, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(ServerConfig.supChatListUrl)))
    }

    /**
     * Sends a text to the support chat before login: the whole reply, content {ctime, role,
     * content {txt, msg_id}}.
     */
    fun sendChatMessage(context: Context, text: String, callback: ApiCallback) {
        val url = ServerConfig.supChatPublishUrl
        val body = FormBody.Builder().add("app_id", DoorbellApplication.getAppId()).add("content", text).build()
        post(context, url, body, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(url)))
    }

    /**
     * Marks support messages read before login, {"msg_id":[...]}: the whole reply.
     */
    fun markMessagesRead(context: Context, content: String, callback: ApiCallback) {
        val url = ServerConfig.supReadMessageUrl
        val body = FormBody.Builder().add("app_id", DoorbellApplication.getAppId()).add("content", content).build()
        post(context, url, body, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(url)))
    }

    /**
     * Temporary object-storage credentials for an app not logged in (the support chat's pictures),
     * for the bucket, endpoint and role: the whole reply, content {AccessKeyId, AccessKeySecret,
     * SecurityToken, Expiration}.
     */
    fun requestStsToken(context: Context, bucket: String, endpoint: String, type: String, callback: ApiCallback) {
        val url = ServerConfig.stsTokenWithGuestUrl
        val body = FormBody.Builder().add("app_id", DoorbellApplication.getAppId()).add("bucket", bucket)
            .add("endpoint", endpoint).add("type", type).build()
        post(context, url, body, HttpRequestCallback(url, context, ForwardJsonCallback(callback), path(url)))
    }

    /**
     * Sends the user's feedback: the whole reply, whose resultCode the caller reads (app_feedback
     * hands a refusal on too).
     */
    fun submitFeedback(context: Context, feedback: String, callback: ApiCallback) {
        val url = ServerConfig.appFeedbackUrl
        val body = FormBody.Builder().add("session_id", sessionId(context)).add("content", feedback).build()
        post(context, url, body, SessionResponseCallback(url, context, ForwardJsonCallback(callback), this, path(url)))
    }

    private fun sessionId(context: Context): String = PrefsUtils.getString(context, "session_id", "")

    /** The part of the address after the API base, which the response handlers check. */
    private fun path(url: String): String = url.removePrefix(ServerConfig.apiV2BaseUrl)

    private fun get(context: Context, url: String, callback: Callback) {
        Logger.log("http request", url)
        val request = ServerConfig.buildAppHeaders().url(url).get().build()
        ServerConfig.getHttpClient(context).newCall(request).enqueue(callback)
    }

    private fun post(context: Context, url: String, body: RequestBody, callback: Callback) {
        Logger.log("http request", url)
        val request = ServerConfig.buildAppHeaders().url(url).post(body).build()
        ServerConfig.getHttpClient(context).newCall(request).enqueue(callback)
    }

    /**
     * Keeps the server's clock, from the reply's Date header, for the screens that compare it
     * with the phone's.
     */
    fun syncServerTime(response: Response) {
        val date = response.headers.getDate("Date") ?: return
        DoorbellApplication.serverTime = date.time / 1000
    }

    companion object {
        @JvmField
        val instance = DoorbellServerApi()

        @JvmStatic
        fun getInstance(): DoorbellServerApi = instance
    }
}
