/*
 * Forwards success to the ApiCallback as 0 with the whole JSONObject, without checking its
 * contents. Failure is forwarded as -1 with null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 * 成功,不判断数据,失败,直接按照失败处理<br></br>
 */
class JsonCallbackAdapter10(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {callback.onResult(-1,null)}
}
