/*
 * Converts JsonCallback events into ApiCallback results: 0 with the whole JSONObject on success,
 * and -1 with null on failure.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器
 * */
class JsonCallbackAdapter28(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject){
        callback.onResult(0,j)
    }
    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
