/*
 * Translates JsonCallback events for an ApiCallback. The code is 0 with the whole JSONObject on
 * success, and -1 with null on failure.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 * 失败,直接按照失败处理<br></br>
 */
class JsonCallbackAdapter19(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {callback.onResult(-1,null)}
}
