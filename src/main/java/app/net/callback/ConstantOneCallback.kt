/*
 * Ignores the response body: success reports 0 with the string "1", failure reports -1 with null.
 */
package app.net.callback

import org.json.JSONObject

class ConstantOneCallback(private val callback: ApiCallback): JsonCallback {

    override fun onSuccess(jsonObject: JSONObject) {
        callback.onResult(0, "1")
    }

    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
