/*
 * Treats any success as a result without inspecting it, so it passes 0 and the JSONObject. Failure
 * passes -1 and null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 * 不检测结果,直接按照成功处理<br></br>
 * 失败直接按照失败处理
 */
class JsonCallbackAdapter13(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {callback.onResult(-1,null)}
}
