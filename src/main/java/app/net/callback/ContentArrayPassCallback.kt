/*
 * On success, passes the response's "content" array with 0, and getJSONArray throws if that key is
 * missing or not an array; failure gives -1 and null.
 */
package app.net.callback

import org.json.JSONObject

class ContentArrayPassCallback(private val callback: ApiCallback): JsonCallback {
    override fun onSuccess(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("content")
        callback.onResult(0, jsonArray)
    }


    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
