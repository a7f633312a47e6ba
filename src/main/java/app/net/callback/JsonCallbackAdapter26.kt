package app.net.callback

import org.json.JSONObject

class JsonCallbackAdapter26(private val callback: ApiCallback) : JsonCallback {
    override fun onSuccess(j: JSONObject){
        callback.onResult(0,j.getJSONObject("content"))
    }
    /**
     * Failure is swallowed, so the callback only ever hears of success.
     */
    override fun onFailure() {
    }
}
