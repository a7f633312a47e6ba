/*
 * Ignores success and failure alike; neither method touches any state or calls anything else.
 */
package app.net.callback

import org.json.JSONObject

class EmptyJsonNoopCallback: JsonCallback {
    override fun onSuccess(jsonObject: JSONObject) {
    }

    override fun onFailure() {
        // Failure handled silently
    }
}
