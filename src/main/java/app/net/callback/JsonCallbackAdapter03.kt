/*
 * Relays JsonCallback outcomes to the wrapped ApiCallback. A success passes 0 and the unchanged
 * JSONObject, and a failure passes -1 and null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示
 */
class JsonCallbackAdapter03(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
