/*
 * Checks that the response holds a content array before forwarding it. Success then passes 0 with
 * the whole JSONObject, and failure passes -1 with null.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 * 成功,要求content为数组,返回原数据<br></br>
 * 失败,直接按照失败处理<br></br>
 */
class JsonCallbackAdapter11(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        // content不是数组时抛出JSONException
        j.getJSONArray("content")
        // This line is reached only when content exists and is an array. A missing key also makes
        // getJSONArray throw, and then onResult is not called.
        callback.onResult(0,j)
    }

    override fun onFailure() {callback.onResult(-1,null)}
}
