/*
 * Implements JsonCallback with empty bodies, so neither the response nor a failure is acted on.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 无返回<br></br>
 * 无提示
 */
class JsonCallbackAdapter05 : JsonCallback {
    override fun onSuccess(j: JSONObject) {}

    override fun onFailure() {}
}
