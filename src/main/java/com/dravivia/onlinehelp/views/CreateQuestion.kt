/*
 * Collects a question title, a category, a description and a device, checks them in a fixed order,
 * then posts them through DoorbellServerApi.createQuestion. The device starts as the first entry
 * of DoorbellApplication.mDevices. Both the device and the category can be changed through
 * SelectorDialog, whose picks are written into device, deviceIndex and categoryIndex.
 * buildRequestParams reads those fields once the publish button's checks pass, and the screen
 * closes only when the server callback reports type 0.
 */
package com.dravivia.onlinehelp.views

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.net.adapter.SelectorAdapter.OnItemSelected
import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsUtils
import com.dravivia.onlinehelp.widget.SelectorDialog
import java.util.HashMap

class CreateQuestion : BaseActivity(){
    /**
     * Set in onCreate to the first known device, or later by the device selector. It stays
     * uninitialized when no devices exist, and the publish handler detects that through
     * isInitialized.
     */
    lateinit var device : Device
    /**
     * Row preselected when SelectorDialog opens. It stays -1 until the user picks a device, even
     * though onCreate already shows the first device.
     */
    var deviceIndex = -1
    /**
     * -1 means no category is chosen, and publishing is refused while it is negative. Otherwise it
     * indexes the three-entry category array and is sent as the "type" parameter.
     */
    var categoryIndex = -1

    /**
     * Reads the session id from preferences, with an empty string if none is stored, plus the
     * chosen device's serial number. Call it only after the publish handler's device check has
     * passed.
     */
    private fun buildRequestParams(title: String, content: String): HashMap<String, String> {
        val sessionId = PrefsUtils.getString(this, "session_id", "")
        val params = HashMap<String, String>()
        params["session_id"] = sessionId
        params["title"] = title
        params["content"] = content
        params["device_sn"] = device!!.sn
        // "os" is fixed at "2". "type" is the category position: picking "feedback" (index 2)
        // sends "2".
        params["os"] = "2"
        params["type"] = categoryIndex.toString()
        params["app_version"] =  DoorbellApplication.mCurrentAPKVersionName

        return params
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_question)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        findViewById<TextView>(R.id.activity_title).setText("我的问题")
        val devices : MutableList<Device>? = DoorbellApplication.mDevices
        // With a null or empty list nothing is preselected, so the user must open the device
        // selector before publishing.
        if (devices != null && devices!!.size > 0) {
            device = devices!!.get(0)
            findViewById<TextView>(R.id.device_select).setText(device!!.name)
        }

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_right).setText("发布")
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            var title = findViewById<EditText>(R.id.title_input).text.toString()
            var content = findViewById<EditText>(R.id.content_input).text.toString()
            // The checks run in this order and only the first failing one shows a toast: title,
            // category, content of at least 10 characters, then device.
            if(TextUtils.isEmpty(title)) {
                Toast.makeText(this, "请出入标题", Toast.LENGTH_LONG).show()
            } else if(categoryIndex < 0) {
                Toast.makeText(this, "请选择问题类型", Toast.LENGTH_LONG).show()
            } else if(TextUtils.isEmpty(content) || content.length < 10) {
                Toast.makeText(this, "请描述你的问题", Toast.LENGTH_LONG).show()
            } else if(!this::device.isInitialized) {
                Toast.makeText(this, "请选择设备", Toast.LENGTH_LONG).show()
            } else {
                var params = buildRequestParams(title, content)
                DoorbellServerApi.getInstance().createQuestion(this, params, object: ApiCallback {
                    override fun onResult(type: Int, result: Any?) {
                        // Only type 0 closes the screen. Any other result leaves the form filled
                        // in.
                        if(type == 0) {
                            finish()
                        }
                    }
                })
            }
        }

        findViewById<RelativeLayout>(R.id.device_select_views).setOnClickListener {
            val deviceList = DoorbellApplication.mDevices
            if (deviceList != null && deviceList.size > 0) {
                // Names are built in list order, so the picked index maps straight back to
                // DoorbellApplication.mDevices.
                var deviceName = Array(deviceList!!.size) { i -> deviceList!!.get(i).name }
                SelectorDialog.getInstance().show(this, "选择设备", deviceName, deviceIndex, object : OnItemSelected {
                    override fun onItemSelected(index: Int) {
                        SelectorDialog.getInstance().dismiss()
                        // Looks the device up by the picked index in the same list the names were
                        // built from.
                        device = DoorbellApplication.mDevices.get(index)
                        deviceIndex = index
                        System.out.println(">>>###:" + device.name)
                        findViewById<TextView>(R.id.device_select).setText(device.name)
                    }
                })
            }
        }

        findViewById<RelativeLayout>(R.id.category_select_views).setOnClickListener {
            // The array order defines the codes sent as "type": bugs 0, issue 1, feedback 2.
            val category = arrayOf("bugs", "issue", "feedback")
            SelectorDialog.getInstance().show(this, "选择类型", category, categoryIndex, object : OnItemSelected {
                override fun onItemSelected(index: Int) {
                    SelectorDialog.getInstance().dismiss()
                    categoryIndex = index
                    findViewById<TextView>(R.id.category_select).setText(category.get(index))
                }
            })
        }

    }

}
