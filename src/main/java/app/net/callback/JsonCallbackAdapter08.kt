/*
 * Adapts JsonCallback to ApiCallback. Success hands over 0 and the whole JSONObject, and failure
 * hands over -1 and null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 */
class JsonCallbackAdapter08(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {callback.onResult(-1,null)}
}
