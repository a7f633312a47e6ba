/*
 * Shows an add-device menu as a left list of categories and a right three-column grid of the
 * device entries in the selected category. onCreate wires the buttons and both adapters, then
 * fetchShareList asks the server for the menu. parseShareList fills the shared groupItems and
 * childItems lists from the JSON reply, and filteredItems is refilled from childItems for
 * whichever category is chosen before both adapters are told to redraw. Tapping a grid entry opens
 * AddDeviceOpenNewWiFi with that entry's ChildNote, while the scan buttons read a QR code whose
 * qrkey is sent to the server to add a shared device.
 */
package com.dravivia.doorbell.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.net.callback.ApiCallback
import app.net.callback.DoorbellServerApi
import app.menu.device.model.ChildItem
import app.menu.device.model.DeviceCategory
import app.menu.device.ui.list.adapter.ChildAdapter
import app.menu.device.ui.list.adapter.GroupAdapter

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.ChildNote
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.DisplayUtils
import com.dravivia.doorbell.util.PermissionUtil
import com.dravivia.doorbell.widget.CenterLayoutManager
import com.dravivia.doorbell.widget.DeviceInfo
import com.dravivia.doorbell.widget.ToastHelper
import com.google.zxing.integration.android.IntentIntegrator

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The adapters are built once in onCreate over groupItems and filteredItems, and these are vals
 * changed only in place, so the adapters always read the current contents and only need
 * notifyDataSetChanged after each change.
 */
open class AddDevicesMenu : BaseActivity() {
    private var rightSelected = false
    private lateinit var mLeftAdapter: GroupAdapter
    private lateinit var mLeftLayoutManager: CenterLayoutManager
    private val groupItems = ArrayList<DeviceCategory>()
    private val filteredItems = ArrayList<ChildItem>()      // 过滤后的右侧数据
    /**
     * Holds every parsed grid entry of every category, with each category's run padded to a
     * multiple of three; filteredItems is the subset whose group name matches the selected
     * category.
     */
    private val childItems = ArrayList<ChildItem>()
    private var recycledPool = RecyclerView.RecycledViewPool()
    /**
     * Taken from the starting intent in onCreate and forwarded unchanged to the setup screen; code
     * outside can read it but only this class sets it.
     */
    var deviceUid = ""
        private set

    /**
     * Sends a scanned share key to the server; the whole reply is handled inside runOnUiThread and
     * always ends in exactly one message dialog.
     */
    private fun bindShareKey(qrkey: String) {
        DoorbellServerApi.getInstance().addShareDevice(this, qrkey, object : ApiCallback {
            override fun onResult(errCode: Int, pJsonRet: Any?) {
                runOnUiThread(Runnable {
                    // The failure text is the default, so it stays when errCode is non-zero, when
                    // resultCode has a value not listed below, or when reading resultCode throws
                    // the caught JSONException.
                    var rid: Int = R.string.string_result_operation_fail
                    if (errCode == 0) {
                        try {
                            when (((pJsonRet as JSONObject).getInt("resultCode"))) {
                                10006 -> {
                                    // For 10006 a TO_RELOGIN_ACTION broadcast is sent, and the
                                    // dialog still shows the failure text.
                                    sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                                    rid = R.string.string_result_operation_fail
                                }

                                0 -> {
                                    rid = R.string.string_result_ok
                                    // Success also broadcasts TO_UPDATE_DEVICES_LIST for any
                                    // receiver that keeps the device list, and showMessageDialog
                                    // closes this screen once OK is pressed.
                                    sendBroadcast(Intent("TO_UPDATE_DEVICES_LIST"))
                                }

                                10031 -> rid = R.string.string_result_devices_nofound

                                10082 -> rid = R.string.string_result_share_scan_paramer_error
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    showMessageDialog(rid)
                })
            }
        })
    }

    /**
     * errCode is not checked here; any non-null body is cast and parsed on the UI thread. The
     * loading indicator is dismissed on every path, including a null body or a failed cast,
     * because the catch swallows the error before dismissLoading runs.
     */
    private fun fetchShareList() {
        ToastHelper.showLoading(this, R.string.string_getting)
        DoorbellServerApi.getInstance().getDeviceMenuList(this, object : ApiCallback {
            override fun onResult(errCode: Int, verifyList: Any?) {
                try {
                    if (verifyList != null) {
                        val json = verifyList as JSONObject
                        runOnUiThread { parseShareList(json) }
                    }
                } catch (ignored: Exception) {
                }
                ToastHelper.dismissLoading()
            }
        })
    }

    /**
     * Expects content to be an array of categories, each with name, selected_img, default_img and
     * an optional child_note array of entries. Each category becomes a DeviceCategory and each
     * entry becomes a ChildItem tagged with its category's name. Any exception is swallowed, which
     * leaves whatever was added before the failing item.
     */
    private fun parseShareList(json: JSONObject?) {
        try {
            if (json == null || !json.has("content")) {
                return
            }
            val contentArray: JSONArray? = json.getJSONArray("content")
            if (contentArray == null || contentArray.length() <= 0) {
                return
            }
            // Declared outside the loops so the blank padding entries below reuse the ChildNote of
            // the last real entry in the same category.
            var subchilddata = ChildNote()
            // Declared outside the loop, so a category with no name key keeps the previous
            // category's name, and its entries then match that earlier group when filtering.
            var name = ""
            val contentLength = contentArray.length()
            //解析大类
            for (i in 0..<contentLength) {
                val childdata = contentArray.get(i) as JSONObject
                if (childdata.has("name")) {
                    name = childdata.get("name").toString()
                }
                var selected_img = ""
                var default_img = ""
                if (childdata.has("selected_img")) {
                    selected_img = childdata.get("selected_img").toString()
                }
                if (childdata.has("default_img")) {
                    default_img = childdata.get("default_img").toString()
                }
                // The category is added before its entries are checked, so a category with no
                // child_note or an empty one still appears on the left with an empty grid.
                groupItems.add(DeviceCategory(name, selected_img, default_img))
                //解析子类数据
                if (childdata.has("child_note")) {
                    val childNote = childdata.getJSONArray("child_note")
                    if (childNote == null || childNote.length() <= 0) {
                        // Skipping the padding step here adds nothing to childItems, and
                        // childItems is already a multiple of three after the previous category,
                        // so the grid rows stay aligned.
                        continue
                    }
                    val childNoteLength = childNote.length()
                    for (j in 0..<childNoteLength) {
                        var sub_name = ""
                        var menu_img = ""
                        var static_img = ""
                        var gif_img = ""
                        var bl = 0
                        var rs = 0
                        // These are the values used when a key is absent: empty strings, bluetooth
                        // 0, is_reset 0 and is_redled_display 1. The matching ChildNote setter
                        // runs only for keys that are present.
                        var rl = 1
                        subchilddata = ChildNote()
                        val subChildJson = childNote.get(j) as JSONObject
                        if (subChildJson.has("name")) {
                            sub_name = subChildJson.get("name").toString()
                            subchilddata.setName(sub_name)
                        }
                        if (subChildJson.has("menu_img")) {
                            menu_img = subChildJson.get("menu_img").toString()
                            subchilddata.setMenuImg(menu_img)
                        }
                        if (subChildJson.has("static_img")) {
                            static_img = subChildJson.get("static_img").toString()
                            subchilddata.setStaticImg(static_img)
                        }
                        if (subChildJson.has("gif_img")) {
                            gif_img = subChildJson.get("gif_img").toString()
                            subchilddata.setGifImg(gif_img)
                        }
                        if (subChildJson.has("bluetooth")) {
                            bl = subChildJson.getInt("bluetooth")
                            subchilddata.setBluetooth(bl)
                        }
                        if (subChildJson.has("is_reset")) {
                            rs = subChildJson.getInt("is_reset")
                            subchilddata.setIsReset(rs)
                        }
                        if (subChildJson.has("is_redled_display")) {
                            rl = subChildJson.getInt("is_redled_display")
                            subchilddata.setIsRedledDisplay(rl)
                        }
                        // The grid click handler later reads only the group name and the ChildNote
                        // of this item.
                        childItems.add(
                            ChildItem(
                                name, sub_name, menu_img, static_img,
                                gif_img, bl, rs, rl, subchilddata
                            )
                        )
                    }

                    // 补齐空白项，使每行都有3个
                    while (childItems.size % 3 != 0) {
                        // Blank entries carrying the category name fill its last grid row. For
                        // example, if seven real entries leave the size at 7, two blanks bring it
                        // to 9. The break stops the inner loop as soon as the size is a multiple
                        // of three, so the outer while makes a single pass.
                        for (k in 0..2) {
                            childItems.add(
                                ChildItem(
                                    name, "", "", "",
                                    "", 0, 0, 1, subchilddata
                                )
                            )
                            if (childItems.size % 3 == 0) {
                                break
                            }
                        }
                    }
                }
            }
            // At first only the first category is shown, so filteredItems receives every entry,
            // blanks included, whose group name equals that of groupItems[0].
            if (childItems.size > 0 && groupItems.size > 0) {
                //当前选中的是默认的分类，直接给右边的recyclerview赋值
                filteredItems.clear()
                val size = childItems.size
                for (i in 0..<size) {
                    if ((groupItems[0].getName()) == childItems[i].getGroupName()) {
                        filteredItems.add(childItems[i])
                    }
                }
                //查找到要显示的菜单后刷新下界面
                runOnUiThread(Runnable {
                    // The header shows the category name as returned by
                    // DeviceInfo.getLocalizedName rather than the raw server name.
                    findViewById<TextView>(R.id.tv_group_name).setText(
                        DeviceInfo.getLocalizedName(
                            this,
                            (groupItems[0].getName())
                        )
                    )
                    // The adapters read groupItems and filteredItems directly, so notifying them
                    // is enough to display the newly parsed data.
                    val leftadapter = findViewById<RecyclerView>(R.id.rv_left).getAdapter()
                    if (leftadapter != null) {
                        leftadapter.notifyDataSetChanged()
                    }
                    val rightadapter = findViewById<RecyclerView>(R.id.rv_right).getAdapter()
                    if (rightadapter != null) {
                        rightadapter.notifyDataSetChanged()
                    }
                })
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Uses the string resource as the dialog title. Pressing OK finishes the activity only for the
     * success message, so after a failure the user stays on this screen and can scan again.
     */
    private fun showMessageDialog(error: Int) {
        runOnUiThread(Runnable {
            val dialog = AlertDialog.Builder(this).create()
            dialog.setTitle(error)
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE, getString(R.string.string_ok)
            ) { d, arg1 ->
                dialog.dismiss()
                if (R.string.string_result_ok == error) {
                    finish()
                }
            }
            dialog.show()
        })
    }

    /**
     * Works with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set in onCreate, so dark status icons sit on a
     * white bar.
     */
    private fun setStatusBarLight() {
        //浅色状态栏背景
        getWindow().setStatusBarColor(Color.WHITE)
    }

    /**
     * If camera permission is missing, this shows a toast and requests permission but does not
     * start the scanner in the same call; scanning starts only on a later call once the permission
     * is held.
     */
    fun devicesAddShareByScan() {
        if (PermissionUtil.needsPermission(
                this, Manifest.permission.CAMERA
            )
        ) {
            Toast.makeText(this, R.string.page_permission_camerafail, Toast.LENGTH_LONG).show()
            PermissionUtil.requestPermission(this, Manifest.permission.CAMERA)
        } else {
            // The IntentIntegrator request code lets onActivityResult recognise the scanner's
            // reply.
            startActivityForResult(
                Intent(this, ScanQRCode::class.java),
                IntentIntegrator.REQUEST_CODE
            )
        }
    }

    /**
     * The scanned text comes from ScanQRCode.photoRequestExtra when that extra is present, and
     * otherwise from the ZXing result. Empty text gives the failure toast. Text that is not JSON,
     * or JSON without qrkey, is dropped with no message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IntentIntegrator.REQUEST_CODE && data != null) {
            var result: String? = ""
            if (data.hasExtra(ScanQRCode.photoRequestExtra)) {
                result = data.getStringExtra(ScanQRCode.photoRequestExtra)
            } else {
                try {
                    val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                    if (scanResult != null) {
                        result = scanResult.contents
                    }
                } catch (e: Exception) {
                    // A failure while parsing the ZXing result counts as an empty scan, so the
                    // user still sees the failure toast.
                    result = ""
                }
            }

            if (TextUtils.isEmpty(result)) {
                Toast.makeText(this, R.string.string_qrocde_fail, Toast.LENGTH_LONG).show()
            } else {
                try {
                    val object1 = JSONObject(result)
                    if (object1.has("qrkey")) {
                        val qyKey = object1.getString("qrkey")
                        // The key must be 1 to 64 characters; a 65-character key, for example,
                        // gets the data-error toast and the server is never called.
                        if (!TextUtils.isEmpty(qyKey) && qyKey.length <= 64) {
                            bindShareKey(qyKey)
                        } else {
                            runOnUiThread(Runnable {
                                Toast.makeText(
                                    this,
                                    R.string.string_result_share_scan_qrcode_data_error,
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            })
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * setContentView has to run before any findViewById here. fetchShareList comes last so the
     * adapters are already attached when parseShareList refreshes them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        setStatusBarLight()
        setContentView(R.layout.activity_add_device_menu)
        findViewById<TextView>(R.id.activity_title).setText(R.string.string_add_devices)
        findViewById<ImageButton>(R.id.btn_right).setVisibility(View.VISIBLE)
        findViewById<ImageButton>(R.id.btn_left).setVisibility(View.VISIBLE)
        findViewById<ImageButton>(R.id.btn_right).setImageDrawable(
            getDrawable(
                R.mipmap.bt_capture
            )
        )
        findViewById<Toolbar>(R.id.my_toolbar).setBackgroundColor(
            getResources().getColor(
                R.color.default_title_bg
            )
        )
        //调节摄像机图标大小和位置
        val rightlp =
            findViewById<ImageButton>(R.id.btn_right).getLayoutParams() as RelativeLayout.LayoutParams?
        rightlp!!.height = DisplayUtils.dp2px(this, 32f)
        rightlp.width = DisplayUtils.dp2px(this, 32f)
        rightlp.rightMargin = DisplayUtils.dp2px(this, 15f)
        findViewById<ImageButton>(R.id.btn_right).setLayoutParams(rightlp)
        // Calling toString on a missing extra gives the text "null", and that text is then
        // forwarded as the device id.
        deviceUid = getIntent().getStringExtra(DoorbellApplication.DEVICE_ID_EXTRA).toString()

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The toolbar camera button and the in-layout scan button below both start the same
        // share-scan flow.
        findViewById<ImageButton>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                devicesAddShareByScan()
            }
        })
        findViewById<ImageButton>(R.id.btn_left_scan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                devicesAddShareByScan()
            }
        })

        // 初始化左侧Recyclerview
        mLeftAdapter = GroupAdapter(groupItems)
        // CenterLayoutManager lays out the left category list, which reads groupItems directly.
        mLeftLayoutManager = CenterLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_left).setLayoutManager(mLeftLayoutManager)
        findViewById<RecyclerView>(R.id.rv_left).setAdapter(mLeftAdapter)

        //右侧recyclerview
        val rightadapter: ChildAdapter = ChildAdapter(filteredItems)
        // Three columns match the three-per-row padding done in parseShareList, so each category's
        // blanks complete its last row.
        findViewById<RecyclerView>(R.id.rv_right).setLayoutManager(
            GridLayoutManager(
                this, 3, LinearLayoutManager.VERTICAL, false
            )
        )
        findViewById<RecyclerView>(R.id.rv_right).setAdapter(rightadapter)

        // Rebuilds filteredItems for the tapped category, marks that category as selected, and
        // shifts the right panel down by an offset that depends on the tapped position.
        mLeftAdapter.setOnItemClickListener(object : GroupAdapter.GroupItemClickListener {
            override fun onItemClick(position: Int) {
                rightSelected = true
                //按选中的分类给右边的recyclerview赋值
                filteredItems.clear()
                val size = childItems.size
                for (i in 0..<size) {
                    if ((groupItems[position].getName()) == childItems[i].getGroupName()) {
                        filteredItems.add(childItems[i])
                    }
                    mLeftAdapter.setSelectedPosition(position)

                    //查找到要显示的菜单后刷新下界面
                    runOnUiThread(Runnable {
                        // The top margin is position × 52dp, plus 36dp at position 2 or 70dp at
                        // position 3. For example, position 2 gives 104dp + 36dp = 140dp, and
                        // position 1 gives just 52dp.
                        var hp = position * DisplayUtils.dp2px(
                            this@AddDevicesMenu, 52f
                        )
                        if (position == 2) {
                            hp = hp + DisplayUtils.dp2px(this@AddDevicesMenu, 36f)
                        } else if (position == 3) {
                            hp = hp + DisplayUtils.dp2px(this@AddDevicesMenu, 70f)
                        }
                        val rightlp =
                            findViewById<LinearLayout>(R.id.right_layout)
                                .getLayoutParams() as LinearLayout.LayoutParams?
                        rightlp!!.topMargin = hp
                        findViewById<LinearLayout>(R.id.right_layout)
                            .setLayoutParams(rightlp)

                        findViewById<TextView>(R.id.tv_group_name).setText(
                            DeviceInfo.getLocalizedName(
                                this@AddDevicesMenu,
                                (groupItems[position].getName())
                            )
                        )
                        val leftadapter = findViewById<RecyclerView>(R.id.rv_left).getAdapter()
                        if (leftadapter != null) {
                            leftadapter.notifyDataSetChanged()
                        }
                        val rightadapter = findViewById<RecyclerView>(R.id.rv_right).getAdapter()
                        if (rightadapter != null) {
                            rightadapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        })

        // Taps on entries whose group name contains Sport are ignored; any other entry opens
        // device setup with its ChildNote.
        rightadapter.setOnItemClickListener(object : ChildAdapter.ChildItemClickListener {
            override fun onItemClick(position: Int) {
                val item = filteredItems[position]
                val sn = item.getGroupName()
                if (sn.contains("Sport")) {
                    return
                }
                val cn = item.getChildNote()

                // The Wi-Fi mode flag is 1 when the left list holds more than one category, and 0
                // otherwise.
                var isNewWiFiMode = 0
                if (mLeftAdapter.itemCount > 1) {
                    isNewWiFiMode = 1
                }
                if (cn.getConfigType() == 1) {
                    val intent = Intent(this@AddDevicesMenu, AddDeviceOpenNewWiFi::class.java)
                    intent.putExtra(DoorbellApplication.DEVICE_ID_EXTRA, deviceUid)
                    intent.putExtra(DoorbellApplication.WIFI_MODE_EXTRA, isNewWiFiMode)
                    intent.putExtra("CHILDNOTE_EXTRA", cn)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@AddDevicesMenu, AddDeviceOpenNewWiFi::class.java)
                    intent.putExtra(DoorbellApplication.DEVICE_ID_EXTRA, deviceUid)
                    intent.putExtra(DoorbellApplication.WIFI_MODE_EXTRA, isNewWiFiMode)
                    intent.putExtra("CHILDNOTE_EXTRA", cn)
                    startActivity(intent)
                }
            }
        })
        //从服务器获取添加设备菜单数据
        fetchShareList()
    }
}
