/*
 * Lets the user reorder the device list by dragging and saves the new order to the server. The
 * devices passed in are copied into a list handed directly to the adapter, the ItemTouchHelper
 * drives drags that the adapter starts through onStartDrag, and Save turns that list's current
 * order into a JSON array sent by saveDeviceOrder. A successful save broadcasts the change and
 * closes the screen; a failed one keeps it open.
 */
package com.dravivia.doorbell.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.adapter.SwipeDeviceAdapter
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DialogHelper
import com.dravivia.doorbell.widget.DeviceTouchCallback
import com.dravivia.doorbell.widget.ItemTouchListener
import com.dravivia.doorbell.widget.LoadingDialog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SortDevicesActivity : BaseActivity(), SwipeDeviceAdapter.ItemDragListener {
    /**
     * The same instance is given to the adapter, so Save reads whatever order this list holds at
     * that moment.
     */
    private var devices: MutableList<Device> = mutableListOf()
    private var adapter: SwipeDeviceAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dark status bar icons
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_sort_devices)
        // This local shadows the field; a missing or empty extra leaves the field empty, and Save
        // then sends "[]".
        val devices= intent.getParcelableArrayListExtra<Device>(DoorbellApplication.DEVICE_LIST_EXTRA)
        if (devices!=null&&devices.isNotEmpty()) {
            this.devices.addAll(devices)
        }
        findViewById<TextView>(R.id.activity_title).setText(R.string.menu_sort_devices)
        findViewById<Button>(R.id.btn_right).text=getString(R.string.save)
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            try {
                val jsonArray = JSONArray()
                // Each position becomes the order value, e.g. devices A then B give
                // [{"order":0,"deviceId":A},{"order":1,"deviceId":B}].
                for (i in 0..<this.devices.size) {
                    val jsonObject = JSONObject()
                    jsonObject.put("order", i)
                    jsonObject.put("deviceId", this.devices[i].deviceId)
                    jsonArray.put(jsonObject)
                }
                val json = jsonArray.toString()
                saveDeviceOrder(json)
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(this, R.string.save_sort_order_fail, Toast.LENGTH_LONG).show()
            }
        }
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }
        // Passing this as the listener routes drag starts back to onStartDrag.
        adapter = SwipeDeviceAdapter(this.devices, this)
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(this)
        val callback: ItemTouchHelper.Callback = DeviceTouchCallback(adapter!!)
        // Kept in a field because onStartDrag needs it; it must be set here before any drag
        // begins.
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper!!.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycle_view))
        findViewById<RecyclerView>(R.id.recycle_view).addOnItemTouchListener(ItemTouchListener(findViewById<RecyclerView>(R.id.recycle_view)))
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper!!.startDrag(viewHolder)
        // A 10 ms vibration marks that the row has been picked up.
        DialogHelper.vibrate(this, 10L)
    }

    private fun saveDeviceOrder(arrayJson: String){
        // Shown here rather than by the caller, and dismissed in the callback on both outcomes.
        LoadingDialog.show(this,R.string.loading)
        DoorbellServerApi.getInstance().setDeviceProperty(this, arrayJson, object : ApiCallback {
            override fun onResult(resultCode: Int, result: Any?) {
                runOnUiThread {
                    LoadingDialog.dismiss()
                    if (resultCode == 0) {
                        Toast.makeText(this@SortDevicesActivity, R.string.save_sort_order_success, Toast.LENGTH_LONG).show()
                        this@SortDevicesActivity.sendBroadcast(Intent(DoorbellApplication.DEVICE_ORDER_CHANGED_ACTION))
                        // Closes only on success; on failure the user stays on the screen with the
                        // order intact and can save again.
                        this@SortDevicesActivity.finish()
                    } else {
                        Toast.makeText(this@SortDevicesActivity, R.string.save_sort_order_fail, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }
}
