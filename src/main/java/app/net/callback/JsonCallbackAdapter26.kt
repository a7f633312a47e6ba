/*
 * On success, it extracts the content object and reports it with 0. On failure, it reports -1 with
 * null.
 */
package app.net.callback

import org.json.JSONObject

class JsonCallbackAdapter26(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject){
        // A missing or non-object content makes getJSONObject throw JSONException, so the
        // ApiCallback receives nothing for that success.
        callback.onResult(0,j.getJSONObject("content"))
    }
    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
