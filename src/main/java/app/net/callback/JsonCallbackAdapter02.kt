/*
 * Both JsonCallback events are accepted and ignored, so a request's success or failure has no
 * effect here.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 无返回<br></br>
 * 不处理结果
 */
class JsonCallbackAdapter02 : JsonCallback {
    override fun onSuccess(j: JSONObject) {}
    override fun onFailure() {}
}
