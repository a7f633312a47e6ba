/*
 * Forwards JsonCallback events to the ApiCallback. On success it passes code 0 with the whole
 * JSONObject, and on failure it passes -1 with null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 */
class JsonCallbackAdapter01(private val callback: ApiCallback) : JsonCallback{
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
