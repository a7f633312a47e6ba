/*
 * On success, reports 0 with null first and then calls DeviceApi.unbind for the given device, but
 * only if it is bound; failure reports -1 and null and leaves the device alone.
 */
package app.net.callback

import com.dravivia.doorbell.api.DeviceApi
import com.dravivia.doorbell.model.Device
import org.json.JSONObject

class DoorbellRefreshCallback(private val callback: ApiCallback, private val device: Device): JsonCallback {

    override fun onSuccess(jsonObject: JSONObject) {
        callback.onResult(0, null)

        if (device.isBound())
            DeviceApi.unbind(device.id)
    }

    override fun onFailure() {
      callback.onResult(-1, null)
    }
}
