/*
 * Wraps an ApiCallback so that JsonCallback success reports 0 with the full JSONObject. Failure
 * reports -1 with no data.
 */
package app.net.callback

import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 有返回<br></br>
 * 无提示<br></br>
 */
class JsonCallbackAdapter04(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        callback.onResult(0,j)
    }

    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
