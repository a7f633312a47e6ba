/*
 * Requires a content array in the response before reporting success to the ApiCallback as 0 with
 * the whole JSONObject. Failure reports -1 with null.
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
class JsonCallbackAdapter15(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        // content不是数组时抛出JSONException
        j.getJSONArray("content")
        // A missing content key also makes getJSONArray throw, so this call runs only for
        // responses whose content is an array.
        callback.onResult(0,j)
    }

    override fun onFailure() {callback.onResult(-1,null)}
}
