/*
 * A fragment with an inner broadcast receiver that closes the loading dialog on each broadcast and
 * reads err_no from the JSON string in the broadcast's "result" extra.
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

class SetPIRForHumanDetectionTriangleTypeFragBak : Fragment() {

    companion object {
        fun getHandler(bak: SetPIRForHumanDetectionTriangleTypeFragBak?): Handler {
            throw NullPointerException()
        }
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        var fragment: SetPIRForHumanDetectionTriangleTypeFragBak? = null

        override fun onReceive(context: Context, intent: Intent) {
            val resultString = intent.getStringExtra("result")
            // The dialog is dismissed before the empty check, so it closes even when the broadcast
            // carries no result.
            LoadingDialog.dismiss()
            if (TextUtils.isEmpty(resultString)) return
            try {
                val resultJson = JSONObject(resultString)
                val errNo = resultJson.getInt("err_no")
                if (errNo == 0) throw NullPointerException()
            } catch (e: JSONException) {
                // Unparsable JSON or a missing err_no is only printed, and control still goes on
                // to the handler call below.
                e.printStackTrace()
            }
            getHandler(fragment).removeCallbacksAndMessages(null)
            throw NullPointerException()
        }
    }
}
