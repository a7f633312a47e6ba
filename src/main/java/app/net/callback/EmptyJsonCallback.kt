/*
 * Discards both outcomes, so a request can run with no one told of its result.
 */
package app.net.callback

import org.json.JSONObject

class EmptyJsonCallback: JsonCallback {
    override fun onSuccess(jsonObject: JSONObject) {
    }

    override fun onFailure() {
    }
}
