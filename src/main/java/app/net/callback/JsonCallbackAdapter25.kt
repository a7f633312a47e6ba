/*
 * Relays success as 0 with the full JSONObject and failure as -1 with null to the ApiCallback.
 */
package app.net.callback

import org.json.JSONObject

class JsonCallbackAdapter25(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject){
        callback.onResult(0,j)
    }
    override fun onFailure() {
        callback.onResult(-1,null)
    }
}
