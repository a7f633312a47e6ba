/*
 * On success, passes the response's "content" object with 0, and getJSONObject throws if that key
 * is missing; failure gives -1 and null.
 */
package app.net.callback

import org.json.JSONObject

class ContentObjectCallback(private val callback: ApiCallback): JsonCallback {
    override fun onSuccess(jsonObject: JSONObject) {
        val content = jsonObject.getJSONObject("content")
        callback.onResult(0, content)
    }


    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
