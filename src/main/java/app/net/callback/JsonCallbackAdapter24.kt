/*
 * Passes only the nested content object, with code 0, to the ApiCallback on success. Failure
 * passes -1 with null.
 */
package app.net.callback

import org.json.JSONObject

class JsonCallbackAdapter24(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject){
        // If content is absent or not an object, getJSONObject throws and no result is reported.
        callback.onResult(0,j.getJSONObject("content"))
    }
    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
