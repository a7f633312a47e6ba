/*
 * Passes JsonCallback results to an ApiCallback. Success sends 0 with the received JSONObject as
 * is, and failure sends -1 with null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 */
class JsonCallbackAdapter07(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {callback.onResult(-1,null)}
}
