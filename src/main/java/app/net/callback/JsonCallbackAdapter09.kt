/*
 * On success, it resets DoorbellApplication.pendingValue to an empty string and ignores the JSON
 * body. Failure leaves pendingValue untouched.
 */
package app.net.callback

import com.dravivia.doorbell.DoorbellApplication
import org.json.JSONObject

/**
 * Json回调适配器<br></br>
 * 无返回<br></br>
 * 无提示<br></br>
 * 成功时清空DoorbellApplication.pendingValue
 */
class JsonCallbackAdapter09 : JsonCallback {
    override fun onSuccess(j: JSONObject) {
        DoorbellApplication.pendingValue = ""
    }

    override fun onFailure() {}
}
