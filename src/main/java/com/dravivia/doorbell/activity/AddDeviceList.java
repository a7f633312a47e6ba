/*
 * Lists the ways to add a device. Four buttons open AddDeviceOpenWiFi, each with a fixed mode
 * number, and a scan button opens ScanQRCode. The scan result comes back through onActivityResult,
 * which takes a JSON payload from either a photo extra or a ZXing intent result, extracts qrkey
 * and sends it to the server. The server's reply is moved onto the UI thread and mapped to a
 * message. That message is shown in a dialog built by ResultDialogTask, whose listener closes this
 * screen only after a successful add.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备
 */
public class AddDeviceList extends BaseActivity {

    @BindView(R.id.btnLeft)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btnRight)
    Button btnRight;
    @BindView(R.id.batteryCam1Name)
    TextView batteryCam1Name;
    @BindView(R.id.batteryCam2Name)
    TextView batteryCam2Name;
    @BindView(R.id.batteryCam3Name)
    TextView batteryCam3Name;
    /**
     * Device id from the launching intent, or null if the extra is absent. It is copied into every
     * AddDeviceOpenWiFi intent.
     */
    String deviceUid = "";

    /**
     * The reply is passed to postResultOnUiThread, so handling runs on the UI thread whichever
     * thread delivers the callback.
     */
    private void requestDeviceByQrKey(String qrKey) {
        DoorbellServerApi.Companion.getInstance().addDeviceByQrKey(this, qrKey, (code, message) -> {
            AddDeviceList.this.postResultOnUiThread(code, message);
        });
    }

    /**
     * Request code shared by startActivityForResult and onActivityResult. The two must match for
     * the scan result to be handled.
     */
    private static final int REQUEST_CODE = 49374;

    /**
     * Chooses the dialog message. It starts as INFO_ERROR and is replaced only when i is 0 and the
     * JSON resultCode is recognised. For example, resultCode 0 gives the success text and
     * broadcasts TO_UPDATE_DEVICES_LIST, 10031 gives the duplicate text and 10082 the invalid-QR
     * text. 10006 broadcasts TO_RELOGIN_ACTION but still shows INFO_ERROR, as do a non-zero i, any
     * other code and a JSON error.
     */
    private void handleAddResult(int i, Object obj) {
        int tipRes = R.string.INFO_ERROR;
        if (i == 0) {
            try {
                int resultCode = ((JSONObject) obj).getInt("resultCode");
                if (resultCode == 0) {
                    tipRes = R.string.INFO_ADD_DEVICE_SUCCESS;
                    sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
                } else if (resultCode == 10006) {
                    sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                } else if (resultCode == 10031) {
                    tipRes = R.string.INFO_DEVICE_DUPLICATE_3;
                } else if (resultCode == 10082) {
                    tipRes = R.string.INFO_INVALID_QRCODE;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showResultDialog(tipRes);
    }

    private void postResultOnUiThread(int code, Object msg) {
        runOnUiThread(() -> {
            handleAddResult(code, msg);
        });
    }

    /**
     * handleAddResult already runs on the UI thread, so runOnUiThread executes the dialog task at
     * once rather than queueing it.
     */
    private void showResultDialog(int tipRes) {
        runOnUiThread(new ResultDialogTask(this, tipRes));
    }

    @OnClick({R.id.llAddByScan})
    void devicesAddShareByScan() {
        PermissionUtil.Companion companion = PermissionUtil.Companion;
        // The scanner opens only when needsPermission returns false. Otherwise the permission is
        // requested, and the user has to tap again.
        if (companion.needsPermission(this, "android.permission.CAMERA")) {
            Toast.makeText(this, R.string.PERMISSION_CAMERA, Toast.LENGTH_LONG).show();
            companion.requestPermission(this, "android.permission.CAMERA");
            return;
        }
        startActivityForResult(new Intent(AddDeviceList.this, ScanQRCode.class), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE are handled. A null data is ignored without any message.
        if (requestCode == REQUEST_CODE) {
            String str = "";
            if (data != null) {
                // When photoRequestExtra is present, its text is used. Otherwise the intent is
                // parsed as a ZXing result, and any exception there leaves str empty.
                if (data.hasExtra(ScanQRCode.photoRequestExtra)) {
                    str = data.getStringExtra(ScanQRCode.photoRequestExtra);
                } else {
                    try {
                        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                        if (result != null) {
                            str = result.getContents();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Empty contents from either source show INFO_GET_DATA_FAIL and stop.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(this, R.string.INFO_GET_DATA_FAIL, Toast.LENGTH_LONG).show();
                    return;
                }
                Logger.debug(">>>:TAG_BASEACTIVITY:", "扫描成功,str=" + str);
                try {
                    // The scanned text must be a JSON object. Text that is not JSON only prints a
                    // stack trace, and JSON without a qrkey field is silently ignored.
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.has("qrkey")) {
                        final String gDevice = jSONObject.getString("qrkey");
                        // Keys that are empty or longer than 64 characters are rejected locally
                        // with INFO_INVALID_QRCODE and never reach the server. A 65-character key,
                        // for example, stops here.
                        if (TextUtils.isEmpty(gDevice) || gDevice.length() > 64) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(AddDeviceList.this, R.string.INFO_INVALID_QRCODE, Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        requestDeviceByQrKey(gDevice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_list);
        ButterKnife.bind(this);
        title.setText(R.string.ADD_A_DEVICE);
        btnRight.setVisibility(View.GONE);
        // Three labels reuse one string: the first two get the suffixes " 1" and " 2", and the
        // third gets an "EXT-" prefix.
        batteryCam1Name.setText(getResources().getString(R.string.add_device_list_battery_camera) + " 1");
        batteryCam2Name.setText(getResources().getString(R.string.add_device_list_battery_camera) + " 2");
        batteryCam3Name.setText("EXT-" + getResources().getString(R.string.add_device_list_battery_camera));
        deviceUid = getIntent().getStringExtra(DoorbellApplication.EXTRA_DEVICE_ID);
    }

    /**
     * The four handlers differ only in the EXTRA_MODE value, which is 1, 2, 3 or
     * DoorbellApplication.MODE_V7. AddDeviceOpenWiFi receives the same deviceUid in every case.
     */
    @OnClick({R.id.llWiFiFromBatteryCam1})
    void openOpenWiFiFromBatteryCam1() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_ID, deviceUid);
        intent.putExtra(DoorbellApplication.EXTRA_MODE, 1);
        startActivity(intent);
    }

    @OnClick({R.id.llWiFiFromBatteryCam2})
    void openOpenWiFiFromBatteryCam2() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_ID, deviceUid);
        intent.putExtra(DoorbellApplication.EXTRA_MODE, 2);
        startActivity(intent);
    }

    @OnClick({R.id.llWiFiFromBatteryCam3})
    void openOpenWiFiFromBatteryCam3() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_ID, deviceUid);
        intent.putExtra(DoorbellApplication.EXTRA_MODE, 3);
        startActivity(intent);
    }

    @OnClick({R.id.llWiFiFromV7})
    void openOpenWiFiFromV7() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_ID, deviceUid);
        intent.putExtra(DoorbellApplication.EXTRA_MODE, DoorbellApplication.MODE_V7);
        startActivity(intent);
    }

    @OnClick({R.id.btnRight})
    void rightBtn() {
        finish();
    }
}
