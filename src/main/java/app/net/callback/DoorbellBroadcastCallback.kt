/*
 * On success, reports 0 with null and then sends a broadcast whose intent carries only
 * DoorbellApplication.BROADCAST_ACTION, so receivers registered for that action hear of it;
 * failure just reports -1 and null.
 */
package app.net.callback

import android.content.Context
import android.content.Intent
import com.dravivia.doorbell.DoorbellApplication
import org.json.JSONObject

class DoorbellBroadcastCallback(private val callback: ApiCallback, private val context: Context): JsonCallback {
    override fun onSuccess(jsonObject: JSONObject) {
        callback.onResult(0, null)
        val intent = Intent()
        intent.action = DoorbellApplication.BROADCAST_ACTION
        context.sendBroadcast(intent)
    }


    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
