/*
 * Shows one device's ring volume on a seek bar and sends a changed value to the device, confirming
 * it through a broadcast. onCreate reads the device UUID and a permission flag from the intent and
 * registers VolumeResultReceiver for VOLUME_RESULT_ACTION; initViews then seeds the bar from the
 * stored DeviceStatus. saveProperty sends the bar's position only when it differs from
 * currentVolume. On err_no 0 the receiver makes that value the new currentVolume and stores it for
 * the UUID. currentVolume and selectedVolume are the state shared between the click and the reply.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingVolume extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_right)
    Button mBtnRight;
    @BindView(R.id.vol_value)
    TextView mVolumeValue;
    @BindView(R.id.vol_control)
    SeekBar mSB;
    @BindView(R.id.tips)
    TextView mTips;
    String deviceUuid;
    int currentVolume = 0;
    int selectedVolume;
    /**
     * Read from ROLE_EXTRA with a default of false, so a launch without that extra shows the
     * screen read-only.
     */
    boolean hasControl;    // 是否有修改音量的权限
    VolumeResultReceiver resultReceiver = new VolumeResultReceiver();

    private void initViews() {
        title.setText("音量设置");
        mBtnRight.setText("保存");
        // With no stored status the bar starts at 0, the same as currentVolume's initial value, so
        // saving 0 is then treated as no change.
        DeviceStatus deviceStatus = DeviceSettingsStore.getDeviceStatus(this, deviceUuid);
        if (deviceStatus != null) {
            currentVolume = deviceStatus.getRingVolume();
        }
        mVolumeValue.setText("" + currentVolume);
        mSB.setProgress(currentVolume);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                mVolumeValue.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Without control the save button is removed and the bar disabled, so saveProperty can't
        // be reached from this screen, and the tips view is shown instead.
        if (!hasControl) {
            mBtnRight.setVisibility(View.GONE);
            mSB.setEnabled(false);
            mTips.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492998);
        ButterKnife.bind(this);
        deviceUuid = getIntent().getStringExtra("UUID_EXTRA");
        // hasControl must be set before initViews runs, because initViews reads it to lock the
        // controls.
        hasControl = getIntent().getBooleanExtra("ROLE_EXTRA", false);
        registerResultReceiver();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.btn_right)
    void saveProperty() {
        // Example: with a stored volume of 5, moving the bar to 7 shows the dialog and sends 7,
        // while leaving it at 5 only shows a toast and sends nothing.
        selectedVolume = mSB.getProgress();
        if (currentVolume != selectedVolume) {
            LoadingDialog.show(this, 2131820972);
            DeviceApi.setRingVolume(deviceUuid, selectedVolume);
        } else {
            Toast.makeText(this, "无需保存", Toast.LENGTH_LONG).show();
        }
    }

    void registerResultReceiver() {
        IntentFilter resultFilter = new IntentFilter();
        resultFilter.addAction(DoorbellApplication.VOLUME_RESULT_ACTION);
        registerReceiver(resultReceiver, resultFilter);
    }

    class VolumeResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resultJ = intent.getStringExtra("result");
            LoadingDialog.dismiss();
            if (!TextUtils.isEmpty(resultJ)) {
                // A reply with err_no 0 updates currentVolume, so a second save of the same value
                // is skipped. err_no stays -1 when the JSON can't be parsed or lacks the key, and
                // such replies report failure.
                int err_no = -1;
                try {
                    JSONObject jsonObject = new JSONObject(resultJ);
                    err_no = jsonObject.getInt("err_no");
                    if(err_no == 0){
                        currentVolume = selectedVolume;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (err_no == 0) {
                    // Unlike the network screen this activity stays open after success; the stored
                    // value is selectedVolume from the last save, not the bar's current position.
                    DeviceSettingsStore.saveRingVolume(SettingVolume.this, deviceUuid, selectedVolume);
                    Toast.makeText(SettingVolume.this, "设置成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingVolume.this, "设置失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
