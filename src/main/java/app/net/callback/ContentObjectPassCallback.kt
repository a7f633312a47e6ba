package app.net.callback

import org.json.JSONObject

class ContentObjectPassCallback(private val callback: ApiCallback): JsonCallback {
    override fun onSuccess(jsonObject: JSONObject) {
        // Throws when the response carries no "content" object
        jsonObject.getJSONObject("content")
        // Hands on the full response, not the "content" object checked above.
        callback.onResult(0, jsonObject)
    }


    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
