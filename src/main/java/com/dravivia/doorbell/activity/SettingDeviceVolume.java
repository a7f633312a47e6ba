/*
 * Lets the user view and change a device's chime volume. onCreate takes the Device from the
 * "DEVICE_EXTRA" extra, shows its ring volume on a seek bar and label, and registers
 * VolumeResultReceiver, while the bar's released position is kept in newVolume. saveProperty
 * either applies the value at once for direct-volume device types, or sends it with
 * DeviceApi.setRingVolume and leaves the outcome to the ACTION_RING_VOLUME_RESULT broadcast. Both
 * success paths notify DeviceApi, store the volume locally and on the server, broadcast
 * ACTION_RING_VOLUME_CHANGED and update the shared DoorbellApplication.deviceList entry.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceVolume extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView              title;
    @BindView(R.id.btn_right)
    Button                mBtnRight;
    @BindView(R.id.tv_volume_value)
    TextView              mVolumeValue;
    @BindView(R.id.sb_volume_value)
    SeekBar               mSB;
    @BindView(R.id.layout_setting_views)
    RelativeLayout        mSetViews;
    @BindView(R.id.tv_tips)
    TextView              mTips;

    /**
     * Read from the intent in onCreate and dereferenced right away, so the activity cannot start
     * without that extra.
     */
    Device                device;
    /**
     * Last applied volume; saveProperty compares it with newVolume to skip saves that change
     * nothing.
     */
    int                   volume        = 0;
    /**
     * Set only when a touch on the bar is released, so it stays 0 until the user first lets go of
     * the bar.
     */
    int                   newVolume     = 0;

    VolumeResultReceiver  receiver4     = new VolumeResultReceiver();

    /**
     * Created with the activity on the main thread, so the delayed success runnables run back on
     * the UI thread.
     */
    Handler               handler       = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_setting_device_volume);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        volume = device.getRingVolume();
        // The int is turned into a String first, because TextView.setText(int) would treat the
        // number as a resource id.
        mVolumeValue.setText("" + volume);
        setupViews();
        // The receiver stays registered until onDestroy unregisters it.
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterReceiver(receiver4);
    }

    void registerActionReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_RING_VOLUME_RESULT);
        registerReceiver(receiver4, filter);
    }

    private void setupViews() {

        title.setText(R.string.up_arrow_chime_volume);
        mBtnRight.setText(R.string.save);
        mSB.setProgress(volume);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // newVolume follows the bar only on release; onProgressChanged below updates just
                // the label during the drag.
                int p = seekBar.getProgress();
                mVolumeValue.setText("" + p);
                newVolume = p;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                mVolumeValue.setText("" + progress);
            }
        });
        // For a non-editable device the save button is hidden and the bar disabled, so
        // saveProperty cannot be reached from this screen.
        if (!device.isEditable()) {
            mTips.setVisibility(View.VISIBLE);
            mBtnRight.setVisibility(View.INVISIBLE);
            mSB.setEnabled(false);
        }
    }

    @OnClick(R.id.img_back)
    void back() {

        finish();
    }

    @OnClick(R.id.btn_right)
    void saveProperty() {

        // Unchanged value: for example volume 5 and a release at 5 return here with no dialog and
        // no request.
        if (volume == newVolume) {
            return;
        }
        // these device types take the volume at once; the others answer through a broadcast
        if(DoorbellApplication.isDirectVolumeType(device.getDeviceType())) {
            LoadingDialog.show(this, 0);
            // volume is updated first so the steps below, and any later save, use the new value.
            volume = newVolume;
            DeviceApi.notifyRingVolumeChanged(device.getUdid());
            DeviceSettingsStore.saveRingVolume(this, device.getUdid(), volume);
            DoorbellServerApi.Companion.getInstance().updateRingVolume(this, device.getUdid(), "" + newVolume);
            Intent it = new Intent(DoorbellApplication.ACTION_RING_VOLUME_CHANGED);
            it.putExtra("ringVolume", volume);
            sendBroadcast(it);
            List<Device> devices = DoorbellApplication.deviceList;
            // The device must be in the shared list by equals, since indexOf returns -1 otherwise
            // and get(-1) throws.
            devices.get(devices.indexOf(device)).setRingVolume(volume);
            // No device reply is awaited on this path; the dialog is dismissed with a success
            // toast after 2000 ms.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    LoadingDialog.dismiss();
                    Toast.makeText(SettingDeviceVolume.this, R.string.set_success, Toast.LENGTH_LONG).show();
                }
            }, 2000);
        } else {
            LoadingDialog.show(this, 0);
            // The dialog stays up until VolumeResultReceiver handles the result broadcast.
            DeviceApi.setRingVolume(device.getUdid(), newVolume);
        }
    }

    /**
     * Handles ACTION_RING_VOLUME_RESULT; the "result" extra is a JSON string carrying err_no and
     * udid.
     */
    class VolumeResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String res = intent.getStringExtra("result");
            Logger.log("SettingDeviceVolume", res);
            // An empty or absent result is ignored and leaves the loading dialog showing.
            if (!TextUtils.isEmpty(res)) {
                try {
                    JSONObject json = new JSONObject(res);
                    int err = json.getInt("err_no");
                    String uuid = json.getString("udid");
                    // Results for another device, or arriving while the device is not editable,
                    // are ignored.
                    if (device.getUdid().equals(uuid) && device.isEditable()) {
                        if (err == 0) {
                            volume = newVolume;
                            DeviceApi.notifyRingVolumeChanged(device.getUdid());
                            DeviceSettingsStore.saveRingVolume(SettingDeviceVolume.this, device.getUdid(), volume);
                            DoorbellServerApi.Companion.getInstance().updateRingVolume(SettingDeviceVolume.this, device.getUdid(), "" + newVolume);
                            Intent it = new Intent(DoorbellApplication.ACTION_RING_VOLUME_CHANGED);
                            it.putExtra("ringVolume", volume);
                            sendBroadcast(it);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    LoadingDialog.dismiss();
                                    Toast.makeText(SettingDeviceVolume.this, R.string.set_success, Toast.LENGTH_LONG).show();
                                }
                            }, 2000);
                            
                            List<Device> devices = DoorbellApplication.deviceList;
                            devices.get(devices.indexOf(device)).setRingVolume(volume);
                            
                        } else {
                            // On a nonzero err_no volume keeps its old value, so pressing save
                            // again resends newVolume.
                            LoadingDialog.dismiss();
                            Toast.makeText(SettingDeviceVolume.this, R.string.set_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing err_no or udid key, is reported as a failed
                    // setting.
                    LoadingDialog.dismiss();
                    Toast.makeText(SettingDeviceVolume.this, R.string.set_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
