/*
 * A fragment whose inner receiver handles the result broadcast of a property set: it closes the
 * loading dialog, parses the "result" extra as JSON, and if "err_no" is nonzero or parsing fails,
 * it drops every pending callback and message on the fragment's handler.
 */
package com.dravivia.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.dravivia.doorbell.widget.LoadingDialog
import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleBostonNewTypeFrag : Fragment() {

    companion object

    private lateinit var handler: Handler

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val strProperty = intent.getStringExtra("result")
            LoadingDialog.dismiss()
            // A null or empty result returns right after the dialog is dismissed, so pending
            // handler work is left in place.
            if (TextUtils.isEmpty(strProperty))
                return
            var json: JSONObject? = null
            var errCode = -1
            try {
                json = JSONObject(strProperty)
                errCode = json.getInt("err_no")
                if (errCode == 0) return
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Failed or unparsable result: cancel any pending work
            if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
        }
    }
}
