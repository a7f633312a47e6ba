/*
 * Drives the firmware-upgrade screen for one device. onCreate reads the target versions, download
 * URL and device from the launching intent, then startUpgrade either sends an upgrade command or,
 * if the device is already upgrading, starts polling at once. Progress then arrives two ways.
 * UpgradeReceiver handles start, progress and device-list broadcasts, while the handler repeatedly
 * calls DeviceApi.queryUpgradeState and asks the server for firmware info. Both share
 * upgradeStage, downloadProgress and the finished/failed flags, which keep stages from moving
 * backwards and stop polling once success or failure is shown.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现OTA升级界面，以及如何判断提升逻辑。
 */
public class OTAUpgrade extends BaseActivity {


    /**
     * OTAUpgrade_ViewBinding assigns these four from R.id.status_top, new_version_info,
     * toolbar_title and btn_right.
     */
    @BindView(2131297627) TextView mStatusTop;
    @BindView(2131297528) TextView mNewVersionInfo;
    @BindView(2131296379) TextView mTitle;
    @BindView(2131296534) ImageButton mRight;

    @BindView(2131297625) ImageView mImgResult;
    @BindView(2131297620) Button mBtn;

    @BindView(R.id.rela_download) TextView mRelaDownload;
    @BindView(R.id.progress_bar_download) ProgressBar mProgressBarDownload;
    @BindView(R.id.img_download_result) ImageView mImgDownloadResult;
    @BindView(R.id.tv_download) TextView mTVDownload;

    @BindView(R.id.rela_unzip) RelativeLayout mRelaUnzip;
    @BindView(R.id.progress_bar_unzip) ProgressBar mProgressBarUnzip;
    @BindView(R.id.img_unzip_result) ImageView mImgUnzipResult;
    @BindView(R.id.tv_unzip) TextView mTVUnzip;

    @BindView(R.id.rela_update) RelativeLayout mRelaUpdate;
    @BindView(R.id.progress_bar_update) ProgressBar mProgressBarUpdate;
    @BindView(R.id.img_update_result) ImageView mImgUpdateResult;
    @BindView(R.id.tv_update) TextView mTVUpdate;
    @BindView(R.id.rela_views) RelativeLayout mUpgradeStepViews;

    @BindView(R.id.device_big) ImageView mDeviceBig;
    @BindView(R.id.ll_views) RelativeLayout mUpgradeCompleteViews;

    /**
     * Copied from intent extras in onCreate. startUpgrade and the device-list reconnect path both
     * refuse to send a command while any of these strings is empty.
     */
    String mcuVersion, firmwareVersion, downloadUrl;
    Device device;

    /**
     * Message 16 calls DeviceApi.queryUpgradeState and re-posts itself every 5 s until removed.
     * Message 17 makes one server query, and checkUpgradeResult decides whether to re-post it.
     * Both are removed on success, on failure and in onDestroy.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16: // 下发指令每5s一发
                    DeviceApi.queryUpgradeState(device.getUdid());
                    // Rescheduling here is what makes the device poll repeat; only removeMessages
                    // or removeCallbacksAndMessages stops it.
                    handler.sendEmptyMessageDelayed(16, 5 * 1000);
                    break;
                case 17: // 向服务器查询设备当前的固件信息
                    // The reply goes to checkUpgradeResult, which reaches the views only through
                    // showUpgradeSuccessOnUi and its runOnUiThread.
                    DoorbellServerApi.Companion.getInstance()
                        .queryDeviceFirmware(OTAUpgrade.this, device.getUdid(),
                            (statusCode, res) -> checkUpgradeResult(statusCode, res));
            }
        }

        // Only a resultCode of 0 acts. If content still has firmware_ver, the server is asked
        // again in 10 s. If content lacks it, or there is no content, success is shown. For
        // example, {"resultCode":0,"content":{"firmware_ver":"x"}} re-queues 17, while
        // {"resultCode":0,"content":{}} shows success. Any other result re-posts nothing, so
        // server polling ends there.
        private void checkUpgradeResult(int statusCode, Object res) {
            try {
                JSONObject obj = new JSONObject(res.toString());
                // Runs after parsing, so once a failure is shown a late server reply cannot turn
                // the screen into success.
                if (upgradeFailed) return;
                if (obj.has("resultCode") && obj.getInt("resultCode") == 0) {
                    if (obj.has("content")) {
                        JSONObject info = obj.getJSONObject("content");
                        if (info.has("firmware_ver")) {
                            handler.sendEmptyMessageDelayed(17, 10 * 1000);
                        } else {
                            showUpgradeSuccessOnUi();
                        }
                    } else {
                        showUpgradeSuccessOnUi();
                    }
                }
            } catch (JSONException e) {
                // A response that is not JSON is only logged, and 17 is not re-posted.
                e.printStackTrace();
            }
        }
    };

    /**
     * The receiver object is registered in registerActionReceiver and unregistered in onDestroy.
     */
    UpgradeReceiver upgradeReceiver = new UpgradeReceiver();
    /**
     * Highest progress state accepted so far; a progress broadcast with a lower state is dropped.
     * It stays 0 until a progress broadcast for this device arrives, and the 25 s check in
     * startUpgrade and the reconnect path both test for that.
     */
    int upgradeStage = 0;
    /**
     * Set when the version-limit dialog appears; after that, start broadcasts and repeat 19 states
     * are ignored.
     */
    boolean errorDialogShown = false;
    /**
     * Once set by any state above 5 other than 19, it pins downloadProgress to 100.
     */
    boolean progressComplete = false;
    int downloadProgress = 0;
    boolean upgradeFinished = false;
    /**
     * Set by showUpgradeFailure; nothing here clears it. It makes checkUpgradeResult and the
     * device-list branch ignore later input.
     */
    boolean upgradeFailed = false;

    /**
     * Swaps the download spinner for the result icon and the done text.
     */
    private void showDownloadDone() {
        mTVDownload.setText(R.string.auto_upgrade_download_success);
        mProgressBarDownload.setVisibility(View.INVISIBLE);
        mImgDownloadResult.setVisibility(View.VISIBLE);
    }

    /**
     * Broadcasts ACTION_OTA_SUCCESS with the udid and stops both polls. It then fills all three
     * step rows as done and reveals the completion views, whatever step the screen was showing.
     */
    private void showUpgradeSuccess() {
        upgradeFinished = true;
        Intent intent = new Intent();
        intent.putExtra("udid", device.getUdid());
        intent.setAction(DoorbellApplication.ACTION_OTA_SUCCESS);
        sendBroadcast(intent);
        handler.removeMessages(16);
        handler.removeMessages(17);
        showDownloadDone();
        showUnzipStep();
        mRelaUpdate.setVisibility(View.VISIBLE);
        mTVUpdate.setText(R.string.completed);
        mImgUpdateResult.setVisibility(View.VISIBLE);
        mUpgradeCompleteViews.setVisibility(View.VISIBLE);
    }

    /**
     * Resets upgradeStage to 0 and checks that every input is present. If the device is already
     * upgrading, both polls fire after 1 ms and the download step is shown. Otherwise the upgrade
     * command is sent, the device poll starts after 5 s and the server query after 10 s.
     */
    private void startUpgrade(boolean isUpgrading) {
        upgradeStage = 0;
        String sessionId = PrefsUtils.getString(this, "session_id", "");
        if (device.getUdid() == null
            || TextUtils.isEmpty(downloadUrl)
            || TextUtils.isEmpty(sessionId)
            || TextUtils.isEmpty(mcuVersion)
            || TextUtils.isEmpty(firmwareVersion)) {
            // Returning here leaves the screen open with no command sent and no polling.
            return;
        }
        if (isUpgrading) {
            handler.sendEmptyMessageDelayed(16, 1);
            handler.sendEmptyMessageDelayed(17, 1);
            showDownloadStep();
            Toast.makeText(this, "device is upgrading ...", Toast.LENGTH_LONG).show();
        } else {
            DeviceApi.sendUpgradeCommand(device.getUdid(), "firmware", "1.0.0", downloadUrl, sessionId, mcuVersion,
                firmwareVersion);
            handler.sendEmptyMessageDelayed(16, 5 * 1000);
            handler.sendEmptyMessageDelayed(17, 10 * 1000);
            // Closes the screen after 25 s if no progress state has raised upgradeStage and
            // success was not shown. removeMessages(16/17) does not cancel it; only
            // removeCallbacksAndMessages(null) in the reconnect path does.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (upgradeStage == 0 && !upgradeFinished) {
                        finish();
                    }
                }
            }, 25 * 1000);
        }
    }

    private void showUnzipStep() {
        mRelaUnzip.setVisibility(View.VISIBLE);
        mProgressBarUnzip.setVisibility(View.INVISIBLE);
        mImgUnzipResult.setVisibility(View.VISIBLE);
        mTVUnzip.setText(R.string.auto_upgrade_unzip_success);
    }

    /**
     * Clears upgradeFinished and downloadProgress so a restarted upgrade counts from 0% again.
     */
    private void showDownloadStep() {
        upgradeFinished = false;
        downloadProgress = 0;
        mRelaDownload.setVisibility(View.VISIBLE);
        mTVDownload.setText(R.string.auto_upgrade_download_ing);
    }

    /**
     * Stops both polls and shows the failure icon and OK button. Progress broadcasts are still
     * handled afterwards, because only the server check and the device-list branch test
     * upgradeFailed.
     */
    private void showUpgradeFailure() {
        upgradeFinished = false;
        upgradeFailed = true;
        handler.removeMessages(16);
        handler.removeMessages(17);
        mStatusTop.setText(R.string.auto_upgrade_failure);
        mImgResult.setImageResource(R.drawable.rebuttal);
        mImgResult.setVisibility(View.VISIBLE);
        mBtn.setVisibility(View.VISIBLE);
        mBtn.setText(R.string.text_ok);
    }

    /**
     * Wraps showUpgradeSuccess so it can be called both from the server-reply path and from the
     * receiver.
     */
    private void showUpgradeSuccessOnUi() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                showUpgradeSuccess();
            }
        });
    }

    /**
     * From API 33 on, the receiver is registered as not exported, so broadcasts from other apps do
     * not reach it.
     */
    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_OTA_START);
        filter.addAction(DoorbellApplication.ACTION_DEVICES_UPDATE);
        filter.addAction(DoorbellApplication.ACTION_OTA_PROGRESS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(upgradeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(upgradeReceiver, filter);
        }
    }

    @OnClick(R.id.btn) void UpgradeBtnClick() {
        if (upgradeFinished) finish();
        else finish();
    }

    @OnClick(R.id.back) void onBackClick() {
        finish();
    }

    /**
     * An upgrade starts only when the URL, device and upgrade-state extras are present, plus at
     * least one version extra. startUpgrade still needs both versions non-empty.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_ota_upgrade);
        ButterKnife.bind(this);
        mRight.setVisibility(View.INVISIBLE);
        mTitle.setText(R.string.manually_upgrade);

        Intent intent = getIntent();
        if ((intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra(
            "FIRMWARE_VER_EXTRA")) && intent.hasExtra(
            "DOWNLOAD_URL_EXTRA") && intent.hasExtra(
            "DEVICE_EXTRA") && intent.hasExtra(
            "extra_upgrade_state")) {
            mcuVersion = intent.getStringExtra("MCU_VER_EXTRA");
            firmwareVersion = intent.getStringExtra("FIRMWARE_VER_EXTRA");
            downloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
            // device stays null when the extras check fails, and both the receiver and the handler
            // dereference it.
            device = intent.getParcelableExtra("DEVICE_EXTRA");

            boolean isUpgrading = intent.getBooleanExtra("extra_upgrade_state", false);
            // Runs before registerActionReceiver at the end of onCreate, so broadcasts sent in
            // between are not received.
            startUpgrade(isUpgrading);
            RequestOptions options = new RequestOptions();
            // The bundled device-type image serves both as placeholder and as fallback when the
            // URL image fails.
            options.placeholder(DoorbellApplication.getDeviceImageRes(device.getDeviceType(), true));
            options.error(DoorbellApplication.getDeviceImageRes(device.getDeviceType(), true));
            Glide.with(this).load(device.getImageUrl()).apply(options).into(mDeviceBig);

            mNewVersionInfo.setText(device.getName() + "(" + firmwareVersion + ")");
        }
        // Set even when the extras check failed; onDestroy clears it.
        DoorbellApplication.isOtaUpgrading = true;
        registerActionReceiver();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        DoorbellApplication.isOtaUpgrading = false;
        unregisterReceiver(upgradeReceiver);
        handler.removeMessages(16);
        handler.removeMessages(17);
    }

    class UpgradeReceiver extends BroadcastReceiver {

        /**
         * Three actions are handled: ACTION_OTA_START, ACTION_OTA_PROGRESS and
         * ACTION_DEVICES_UPDATE.
         */
        @Override public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.ACTION_OTA_START.equals(intent.getAction())) {
                if (errorDialogShown) return;
                String uid = intent.getStringExtra("udid");
                // An empty udid is ignored, and so is a udid that belongs to another device.
                if ("".equals(uid)) {
                    return;
                } else {
                    if (!uid.equals(device.getUdid())) return;
                }
                // Reports state 1 to the server; the reply is ignored.
                DoorbellServerApi.Companion.getInstance()
                    .updateUpgradeState(OTAUpgrade.this, device, 1, (statusCode, res) -> {
                    });
                showDownloadStep();
            } else if (DoorbellApplication.ACTION_OTA_PROGRESS.equals(intent.getAction())) {
                // This check comes before the udid filter, so a negative err_no from any device
                // fails this screen. A broadcast without err_no takes the default -1 and is
                // treated the same way.
                int errCode = intent.getIntExtra("err_no", -1);
                // 由于设备返回的有负数的升级状态，升级强制退出, 位于升级page, 且当前升级失败, 提前显示出失败页
                if (errCode < 0 && !upgradeFinished) {
                    showUpgradeFailure();
                    return;
                }
                String uid = intent.getStringExtra("udid");
                if ("".equals(uid)) {
                    return;
                } else {
                    if (!uid.equals(device.getUdid())) return;
                }
                // A missing state counts as 3 (downloading) and a missing progress as 0.
                int state = intent.getIntExtra("state", 3);
                int progress = intent.getIntExtra("progress", 0);
                // Progress only rises, and it is recorded even when the state below turns out to
                // be stale.
                if (progress > downloadProgress) downloadProgress = progress;
                // Equal states pass, so repeated state 3 broadcasts keep updating the percentage.
                // A state 3 arriving after 8 is dropped.
                if (state < upgradeStage) return;
                upgradeStage = state;
                // For example, state 8 with progress 70 sets the flag, so downloadProgress becomes
                // 100.
                if (state > 5 && state != 19) progressComplete = true;
                if (progressComplete) downloadProgress = 100;
                switch (state) {
                    case 3:
                        // Shows the download text followed by the percentage, for example 42%.
                        mTVDownload.setText(
                            getResources().getString(R.string.auto_upgrade_download_ing)
                                + downloadProgress
                                + "%");
                        break;
                    case 5: // ota download fail
                        mTVDownload.setText(getResources().getString(R.string.download_failed));
                        showUpgradeFailure();
                        break;
                    case 8: // ota download complete
                        showDownloadDone();
                        mRelaUnzip.setVisibility(View.VISIBLE);
                        mTVUnzip.setText(R.string.auto_upgrade_read_file);
                        break;
                    // 19 is the highest state handled, so after it every other state fails the
                    // ordering check above.
                    case 19:
                        // 表示不允许升级至对应版本
                        if (errorDialogShown) return;
                        errorDialogShown = true;
                        // Reports state 0 to the server; the reply is ignored.
                        DoorbellServerApi.Companion.getInstance()
                            .updateUpgradeState(OTAUpgrade.this, device, 0, (statusCode, res) -> {
                            });
                        final AlertDialog dialog = new AlertDialog.Builder(OTAUpgrade.this).create();
                        dialog.setMessage(
                            getResources().getString(R.string.auto_upgrade_version_limit));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        // Touching outside does not dismiss the dialog, so only its button, which
                        // also finishes the activity, closes it.
                        dialog.setCanceledOnTouchOutside(false);

                        dialog.show();
                        sendBroadcast(new Intent("ACTION_DEVICE_UPDATE_ERROR"));
                        break;
                    // State 10 marks the download done but shows the burn text with the failure
                    // icon, then fails.
                    case 10: // ota burn
                        showDownloadDone();
                        mTVUnzip.setText(R.string.auto_upgrade_burn);
                        mImgUnzipResult.setImageResource(R.drawable.rebuttal);

                        showUpgradeFailure();
                        break;
                    // 11 and 14 show download and unzip as done, then fail.
                    case 11:
                    case 14:
                        showDownloadDone();
                        showUnzipStep();
                        showUpgradeFailure();
                        break;
                    // 12 and 13 show the restart step only; success still waits for state 16/18 or
                    // the server check.
                    case 12: // ota will restart
                    case 13:
                        showDownloadDone();
                        showUnzipStep();
                        mRelaUpdate.setVisibility(View.VISIBLE);
                        mTVUpdate.setText(R.string.auto_upgrade_restart);
                        break;
                    case 16: // success
                    case 18:
                        showUpgradeSuccessOnUi();
                        break;
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATE)) {
                // The list is searched for this device's udid, and its status is copied onto the
                // local device.
                if (upgradeFailed) return;
                ArrayList<Parcelable> devices =
                    intent.getParcelableArrayListExtra("devices");
                if (devices == null || devices.size() <= 0) {
                    return;
                }

                for (int i = 0; i < devices.size(); i++) {
                    Device device1 = (Device) devices.get(i);
                    if (device1.getUdid().equals(device.getUdid())) {
                        device.setStatus(device1.getStatus());
                        // 升级中，重连设备，重启升级
                        if (device.getStatus() == 2
                            && upgradeStage == 0
                            && !upgradeFinished) {
                            String sessionId = PrefsUtils.getString(OTAUpgrade.this, "session_id", "");
                            if (device.getUdid() == null
                                || TextUtils.isEmpty(downloadUrl)
                                || TextUtils.isEmpty(sessionId)
                                || TextUtils.isEmpty(mcuVersion)
                                || TextUtils.isEmpty(firmwareVersion)) {
                                return;
                            }
                            handler.removeCallbacksAndMessages(null);
                            DeviceApi.sendUpgradeCommand(device.getUdid(), "firmware", "1.0.0",
                                downloadUrl, sessionId, mcuVersion, firmwareVersion);
                            handler.sendEmptyMessageDelayed(16, 5 * 1000);
                            handler.sendEmptyMessageDelayed(17, 10 * 1000);
                            return;
                        }
                        // 升级已完成且设备在线，更新完成页面
                        if (device.getStatus() == 2
                            && upgradeStage > 0
                            && upgradeFinished) {
                            upgradeFinished = true;

                            mTVUpdate.setText(R.string.completed);
                            mImgUpdateResult.setVisibility(View.VISIBLE);
                            mImgResult.setVisibility(View.VISIBLE);
                            mBtn.setVisibility(View.VISIBLE);
                            mUpgradeStepViews.setVisibility(View.GONE);

                            mStatusTop.setText(R.string.completed);
                            mStatusTop.setTextColor(getResources().getColor(R.color.txt_red));
                            mTitle.setText(R.string.sys_info_device_upgrade_completed);
                        }

                        // Stops at the first matching udid, so later entries with the same udid
                        // are ignored.
                        return;
                    }
                }
            }
        }
    }
}
