/*
 * Passes each successful response object unchanged to the wrapped callback with 0; failure passes
 * -1 and null.
 */
package app.net.callback

import org.json.JSONObject

class ForwardJsonDispatchCallback(private val callback: ApiCallback): JsonCallback {

    override fun onSuccess(jsonObject: JSONObject) {
      callback.onResult(0, jsonObject)
    }

    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
