package app.net.callback

import org.json.JSONObject

/**
 * 服务器Json结果回调<br></br>
 * DoorbellServerApi hands each parsed response to onSuccess, and a transport error, a non-zero
 * resultCode or an unparseable body to onFailure.
 */
interface JsonCallback {
    fun onSuccess(json: JSONObject)

    fun onFailure()
}
