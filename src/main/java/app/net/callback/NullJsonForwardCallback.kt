/*
 * Reports only the outcome: 0 with null on success, dropping the response body, and -1 with null
 * on failure.
 */
package app.net.callback

import org.json.JSONObject

class NullJsonForwardCallback(private val callback: ApiCallback): JsonCallback {

    override fun onSuccess(jsonObject: JSONObject) {
      callback.onResult(0, null)
    }

    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
