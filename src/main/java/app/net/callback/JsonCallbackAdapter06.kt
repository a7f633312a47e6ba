/*
 * Discards every outcome: onSuccess ignores the JSONObject and onFailure does nothing.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 无返回<br></br>
 * 无提示<br></br>
 * 不处理结果
 */
class JsonCallbackAdapter06 : JsonCallback {
    override fun onSuccess(j: JSONObject) {}
    override fun onFailure() {}
}
