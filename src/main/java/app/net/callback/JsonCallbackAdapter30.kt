/*
 * Reports only whether the request succeeded. Success sends 0 with null and drops the JSON body,
 * and failure sends -1 with null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 * 成功,不检验返回是否为空,直接按照成功处理<br></br>
 * 失败,直接按照失败处理<br></br>
 */
class JsonCallbackAdapter30(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        // Receivers of this adapter can tell success from failure only by the code, since both
        // cases carry null.
        callback.onResult(0,null)
    }

    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
