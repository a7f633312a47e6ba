/*
 * Lets the user pick a device model to add, or bind a shared device from a scanned QR code.
 * onCreate asks DoorbellServerApi for device types, and parseDeviceTypes turns the JSON reply into
 * DeviceType objects with ChildNote models. It shows the first three types as image tiles and
 * fills the grid with the first type's models. Tapping a tile swaps selected and default images
 * and refills the grid, and tapping a model opens AddDeviceOpenNewWiFi. A scan result goes through
 * onActivityResult to bindDeviceByQrKey, and the reply ends in a broadcast and a result dialog on
 * the UI thread.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.ImageListAdapter;
import com.dravivia.doorbell.ble.BleHelper;
import com.dravivia.doorbell.model.ChildNote;
import com.dravivia.doorbell.model.DeviceType;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceListBak extends BaseActivity {

    @BindView(2131296508)
    ImageButton btnLeft;

    @BindView(2131296534)
    ImageButton btnRight;

    @BindView(2131297460)
    Toolbar myToolbar;

    @BindView(2131296379)
    TextView title;

    @BindView(2131296871)
    RelativeLayout deviceTypeLayout1;

    @BindView(2131296872)
    RelativeLayout deviceTypeLayout2;

    @BindView(2131296853)
    ImageView deviceRectangleImg1;

    @BindView(2131296854)
    ImageView deviceRectangleImg2;

    @BindView(2131296867)
    ImageView deviceDoorbell;

    @BindView(2131296868)
    ImageView deviceMonitor;

    @BindView(2131296869)
    ImageView deviceSportDV;

    @BindView(2131297120)
    GridView gridView;

    /**
     * Created in onCreate with an empty list; the first complete device-type load and every tile
     * tap replace its items with one type's ChildNote list.
     */
    private ImageListAdapter deviceAdapter;

    /**
     * Replaced wholesale by parseDeviceTypes. Positions matter: index 0 feeds the doorbell tile, 1
     * the monitor tile and 2 the sport DV tile, and the tile code needs at least three entries.
     */
    private List<DeviceType> deviceTypes = new ArrayList<>();
    /**
     * Forwarded unchanged to AddDeviceOpenNewWiFi; onCreate overwrites this empty default with the
     * intent extra, which is null when the extra is absent.
     */
    String sourceKey = "";

    /**
     * The generated binding attaches this to btnLeft's click, so the toolbar's left button closes
     * the screen.
     */
    @OnClick
    void rightBtn() {
        finish();
    }

    private void bindDevice(final String key) {
        DoorbellServerApi.instance.getInstance().bindDeviceByQrKey(this, key, this::postBindResult);
    }

    /**
     * Returns at once; the reply arrives later through the callback below.
     */
    private void loadDeviceTypes() {

        DoorbellServerApi.instance.getInstance().getDeviceTypes(this, new ApiCallback() {
            @Override
            public void onResult(int code, @Nullable Object obj) {
                // A null result, or one that is not a JSONObject (the cast throws and is caught),
                // leaves the screen unchanged; the code argument is not checked.
                if (obj != null) {
                    try {
                        JSONObject json = (JSONObject) obj;
                        parseDeviceTypes(json);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Expects {"content":[{name, selected_img, default_img, child_note:[{name, menu_img,
     * static_img, gif_img, bluetooth}]}]}. A missing key only skips its setter, but a value of the
     * wrong JSON type throws, and the outer catch then drops the rest of the parse, including the
     * UI update.
     */
    private void parseDeviceTypes(JSONObject json) {
        try {

            // getJSONArray throws instead of returning null when content is not an array, so that
            // case ends in the catch below rather than this return.
            if (null == json || !json.has("content") || null == json.getJSONArray("content")) {
                return;
            }

            JSONArray deviceTypesArray = json.getJSONArray("content");

            if (null == deviceTypesArray || deviceTypesArray.length() <= 0) {
                return;
            }

            // The field is swapped for a fresh list before filling, so a throw partway through
            // leaves only the entries parsed so far.
            deviceTypes = new ArrayList<>();

            for (int i = 0; i < deviceTypesArray.length(); i++) {
                JSONObject deviceType = (JSONObject) deviceTypesArray.get(i);

                DeviceType type = new DeviceType();
                if (deviceType.has("name"))
                    type.setName(deviceType.get("name").toString());

                if (deviceType.has("selected_img"))
                    type.setSelectedImg(deviceType.get("selected_img").toString());

                if (deviceType.has("default_img"))
                    type.setDefaultImg(deviceType.get("default_img").toString());

                // A type with no child_note, or an empty one, never gets setChildNotes called.
                if (deviceType.has("child_note")) {
                    JSONArray childNoteArray = deviceType.getJSONArray("child_note");

                    if (null != childNoteArray && childNoteArray.length() > 0) {
                        List<ChildNote> childNotes = new ArrayList<>();

                        for (int j = 0; j < childNoteArray.length(); j++) {
                            ChildNote childNote = new ChildNote();
                            JSONObject childNoteItem = (JSONObject) childNoteArray.get(j);

                            if (childNoteItem.has("name"))
                                childNote.setName(childNoteItem.get("name").toString());

                            if (childNoteItem.has("menu_img"))
                                childNote.setMenuImg(childNoteItem.get("menu_img").toString());

                            if (childNoteItem.has("static_img"))
                                childNote.setStaticImg(childNoteItem.get("static_img").toString());

                            if (childNoteItem.has("gif_img"))
                                childNote.setGifImg(childNoteItem.get("gif_img").toString());

                            // getInt accepts a number or a numeric string; the value 1 is what the
                            // grid click handler treats as a Bluetooth setup.
                            if (childNoteItem.has("bluetooth"))
                                childNote.setBluetooth(childNoteItem.getInt("bluetooth"));

                            childNotes.add(childNote);
                        }

                        type.setChildNotes(childNotes);
                    }
                }

                deviceTypes.add(type);
            }

            // Fewer than three types means no tile images and no grid items; with more than three,
            // only the first three reach the tiles.
            if (null != deviceTypes && deviceTypes.size() > 2) {
                // The parse runs inside the network callback, so image loads and adapter changes
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceType doorbellDeviceType = deviceTypes.get(0);
                        DeviceType monitorDeviceType = deviceTypes.get(1);
                        DeviceType sportDvDeviceType = deviceTypes.get(2);

                        // This starting state matches choochDoorBell: the doorbell tile shows its
                        // selected image and the other two their default images. The first two
                        // tiles load at 80x107, the sport DV tile at 166x120.
                        Glide.with(AddDeviceListBak.this)
                                .load(doorbellDeviceType.getSelectedImg())
                                .i()
                                .override(80, 107)
                                .into(deviceDoorbell);

                        Glide.with(AddDeviceListBak.this)
                                .load(monitorDeviceType.getDefaultImg())
                                .i()
                                .override(80, 107)
                                .into(deviceMonitor);

                        Glide.with(AddDeviceListBak.this)
                                .load(sportDvDeviceType.getDefaultImg())
                                .i()
                                .override(166, 120)
                                .into(deviceSportDV);

                        deviceAdapter.setItems(deviceTypes.get(0).getChildNotes());
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Selects the doorbell tile and shows type 0's models. A tap before three types have loaded,
     * or one that DeviceInfo.isClickAllowed() rejects, does nothing.
     */
    @OnClick
    void choochDoorBell() {
        if (!DeviceInfo.isClickAllowed())
            return;

        if (null != deviceTypes && deviceTypes.size() > 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceType doorbellDeviceType = deviceTypes.get(0);
                    DeviceType monitorDeviceType = deviceTypes.get(1);
                    DeviceType sportDvDeviceType = deviceTypes.get(2);

                    if (null != doorbellDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(doorbellDeviceType.getSelectedImg())
                                .i()
                                .override(80, 107)
                                .into(deviceDoorbell);
                    }

                    if (null != monitorDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(monitorDeviceType.getDefaultImg())
                                .i()
                                .override(80, 107)
                                .into(deviceMonitor);
                    }

                    if (null != sportDvDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(sportDvDeviceType.getDefaultImg())
                                .i()
                                .override(166, 120)
                                .into(deviceSportDV);
                    }

                    deviceAdapter.setItems(deviceTypes.get(0).getChildNotes());
                }
            });
        }
    }

    /**
     * Same steps as choochDoorBell with index 1 chosen: only the monitor tile loads its selected
     * image, and the grid shows type 1's models.
     */
    @OnClick
    void choochMonitor() {
        if (!DeviceInfo.isClickAllowed())
            return;

        if (null != deviceTypes && deviceTypes.size() > 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceType doorbellDeviceType = deviceTypes.get(0);
                    DeviceType monitorDeviceType = deviceTypes.get(1);
                    DeviceType sportDvDeviceType = deviceTypes.get(2);

                    if (null != doorbellDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(doorbellDeviceType.getDefaultImg())
                                .i()
                                .override(80, 107)
                                .into(deviceDoorbell);
                    }

                    if (null != monitorDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(monitorDeviceType.getSelectedImg())
                                .i()
                                .override(80, 107)
                                .into(deviceMonitor);
                    }

                    if (null != sportDvDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(sportDvDeviceType.getDefaultImg())
                                .i()
                                .override(166, 120)
                                .into(deviceSportDV);
                    }

                    deviceAdapter.setItems(deviceTypes.get(1).getChildNotes());
                }
            });
        }
    }

    /**
     * Same steps with index 2 chosen: the sport DV tile loads its selected image at 166x120, and
     * the grid shows type 2's models.
     */
    @OnClick
    void choochSportDV() {
        if (!DeviceInfo.isClickAllowed())
            return;

        if (null != deviceTypes && deviceTypes.size() > 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceType doorbellDeviceType = deviceTypes.get(0);
                    DeviceType monitorDeviceType = deviceTypes.get(1);
                    DeviceType sportDvDeviceType = deviceTypes.get(2);

                    if (null != doorbellDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(doorbellDeviceType.getDefaultImg())
                                .i()
                                .override(80, 107)
                                .into(deviceDoorbell);
                    }

                    if (null != monitorDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(monitorDeviceType.getDefaultImg())
                                .i()
                                .override(80, 107)
                                .into(deviceMonitor);
                    }

                    if (null != sportDvDeviceType) {
                        Glide.with(AddDeviceListBak.this)
                                .load(sportDvDeviceType.getSelectedImg())
                                .i()
                                .override(166, 120)
                                .into(deviceSportDV);
                    }

                    deviceAdapter.setItems(deviceTypes.get(2).getChildNotes());
                }
            });
        }
    }

    /**
     * Starts ScanQRCode with IntentIntegrator.REQUEST_CODE so onActivityResult recognises the
     * reply. While camera permission is still needed, it shows a toast and requests the permission
     * without opening the scanner, so the user must tap again.
     */
    @OnClick
    void devicesAddShareByScan() {
        if (PermissionUtil.Companion.needsPermission(this, Manifest.permission.CAMERA)) {
            Toast.makeText(this, 2131821299, Toast.LENGTH_LONG).show();
            PermissionUtil.Companion.requestPermission(this, Manifest.permission.CAMERA);
        } else {
            Intent intent = new Intent(AddDeviceListBak.this, ScanQRCode.class);
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        }
    }

    /**
     * Handles only IntentIntegrator.REQUEST_CODE replies that carry a non-null intent. The text
     * comes from ScanQRCode.photoRequestExtra when present, otherwise from ZXing's parsed result,
     * and it must be JSON with a qrkey field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            String str = "";
            if (intent != null) {
                if (intent.hasExtra(ScanQRCode.photoRequestExtra)) {
                    str = intent.getStringExtra(ScanQRCode.photoRequestExtra);
                } else {

                    try {
                        // Parse failures are caught and leave str empty, which leads to the
                        // empty-scan toast.
                        IntentResult result = IntentIntegrator
                                .parseActivityResult(
                                        requestCode,
                                        resultCode, intent);
                        if (null != result)
                            str = result.getContents();
                    } catch (Exception e) {}
                }

                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(this, 2131820873, Toast.LENGTH_LONG).show();
                } else {
                    // the scanned content holds the share key, so it is not logged
                    Logger.d(">>>:TAG_BASEACTIVITY:", "扫描成功");
                    // Valid JSON without qrkey does nothing; text that is not JSON only prints the
                    // JSONException.
                    JSONObject json = null;
                    try {
                        json = new JSONObject(str);
                        if (json.has("qrkey")) {
                            String qrkey = json.getString("qrkey");
                            // Keys of 1 to 64 characters are accepted. {"qrkey":"abc"} binds with
                            // "abc", while an empty key or a 65-character one shows a toast
                            // instead.
                            if (!TextUtils.isEmpty(qrkey) && qrkey.length() <= 64) {
                                bindDevice(qrkey);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AddDeviceListBak.this, 2131821303, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A non-zero code or a JSON error keeps the default message. With code 0, resultCode 0
     * broadcasts TO_UPDATE_DEVICES_LIST and picks the id that DialogDismissListener treats as
     * success. 10006 broadcasts TO_RELOGIN_ACTION but keeps the default message, 10031 picks its
     * own message, and any other value keeps the default.
     */
    private void handleBindResult(int code, Object obj) {
        int msgId = 2131821083;
        if (code == 0) {
            try {
                JSONObject json = (JSONObject) obj;
                int resultCode = json.getInt("resultCode");
                if (resultCode == 0) {
                    sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
                    msgId = 2131821328;
                } else if (resultCode == 10006) {
                    Intent reLogin = new Intent();
                    reLogin.setAction("TO_RELOGIN_ACTION");
                    sendBroadcast(reLogin);
                } else if (resultCode == 10031) {
                    msgId = 2131821170;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every outcome, the relogin case included.
        showResultDialog(msgId);
    }

    /**
     * Serves as the ApiCallback for bindDeviceByQrKey; routing through runOnUiThread lets
     * handleBindResult send broadcasts and build the dialog whichever thread the reply comes on.
     */
    private void postBindResult(int code, Object obj) {
        runOnUiThread(() -> handleBindResult(code, obj));
    }

    private void showResultDialog(int msgId) {
        // The task gets this activity and the message id; DialogDismissListener later reads the
        // task's activity and titleResId.
        runOnUiThread(new ResultDialogTaskBak(this, msgId));
    }


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // Views are bound before title and btnLeft are touched, because those fields stay null
        // until ButterKnife.bind runs.
        super.onCreate(saveInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492901);
        ButterKnife.bind(this);

        title.setText(2131820653);
        btnRight.setVisibility(View.GONE);
        btnLeft.setImageDrawable(getDrawable(2131623960));
        btnLeft.setImageDrawable(getDrawable(2131623960));

        // Resizes btnLeft to a 32dp square with a 15dp left margin, converted to pixels for the
        // screen density; the cast requires btnLeft's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        layoutParams.height = DisplayUtils.dip2px(this, 32F);
        layoutParams.width = DisplayUtils.dip2px(this, 32F);
        layoutParams.leftMargin = DisplayUtils.dip2px(this, 15F);
        btnLeft.setLayoutParams(layoutParams);

        sourceKey = getIntent().getStringExtra(DoorbellApplication.SOURCE_KEY_EXTRA);

        // The request starts before deviceAdapter is assigned just below, and the posted grid
        // update in parseDeviceTypes needs the adapter to be set by the time it runs.
        loadDeviceTypes();
        // The grid starts empty. A tapped ChildNote goes to AddDeviceOpenNewWiFi under
        // CHILDNOTE_EXTRA, with sourceKey and ADD_TYPE_NEW.
        deviceAdapter = new ImageListAdapter(this, new ArrayList<ChildNote>(), new ImageListAdapter.ImageClickListener() {
            @Override
            public void onItemClick(ChildNote item) {
                // devices set up over Bluetooth need the adapter enabled first
                if (item.getBluetooth() == 1) {
                    // When BleManager's w() returns false, f() is called and no screen opens, so
                    // the user taps the model again. Otherwise BleHelper is initialised with the
                    // application context before the next screen starts.
                    if (!BleManager.getInstance().w()) {
                        BleManager.getInstance().f();

                    } else {
                        BleHelper.getInstance(getApplicationContext()).init();
                        Intent intent = new Intent(AddDeviceListBak.this, AddDeviceOpenNewWiFi.class);
                        intent.putExtra(DoorbellApplication.SOURCE_KEY_EXTRA, sourceKey);
                        intent.putExtra(DoorbellApplication.ADD_TYPE_EXTRA, DoorbellApplication.ADD_TYPE_NEW);
                        intent.putExtra("CHILDNOTE_EXTRA", item);
                        startActivity(intent);
                    }
                } else {
                    // Models whose bluetooth value is anything other than 1 open the next screen
                    // straight away.
                    Intent intent = new Intent(AddDeviceListBak.this, AddDeviceOpenNewWiFi.class);
                    intent.putExtra(DoorbellApplication.SOURCE_KEY_EXTRA, sourceKey);
                    intent.putExtra(DoorbellApplication.ADD_TYPE_EXTRA, DoorbellApplication.ADD_TYPE_NEW);
                    intent.putExtra("CHILDNOTE_EXTRA", item);
                    startActivity(intent);
                }
            }
        });
        gridView.setAdapter(deviceAdapter);
    }

}
