package app.talk.adapter

import android.app.Activity
import app.net.callback.ApiCallback
import com.dravivia.doorbell.DoorbellApplication
import org.json.JSONObject

/**
 * The server's description of a redeem card (code_sn_info): the whole reply is kept in
 * DoorbellApplication.cloudCardInfos under "CODESN:" + code, where the adapter looks it up, and
 * the card's row is drawn again.
 */
class CardInfoCallback(
    private val codeSN: String,
    private val activity: Activity,
    private val adapter: TalkAdapter,
    private val position: Int
) : ApiCallback {
    override fun onResult(code: Int, data: Any?) {
        if (code != 0 || data !is JSONObject) return
        DoorbellApplication.cloudCardInfos["CODESN:$codeSN"] = data
        activity.runOnUiThread { adapter.notifyItemChanged(position) }
    }
}
