/*
 * Unwraps the content object on success and passes it with 0. Failure passes -1 with null.
 */
package app.net.callback

import org.json.JSONObject

class JsonCallbackAdapter22(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject){
        // getJSONObject throws JSONException when content is missing or not an object, and then
        // onResult is skipped.
        callback.onResult(0,j.getJSONObject("content"))
    }
    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
