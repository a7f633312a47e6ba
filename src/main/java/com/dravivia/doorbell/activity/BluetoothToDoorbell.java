/*
 * Provisions a doorbell. The activity reads a payload, action type, tips type and device name from
 * its Intent. For the QR action it draws the payload as a QR code at full brightness; otherwise it
 * turns the payload into a wave file with WaveChannelSend and loops it at maximum media volume.
 * Meanwhile it scans over BLE, connects to the first result, writes the same payload bytes and
 * listens for replies, showing each stage in the title. A 120-second countdown runs until a
 * config-result broadcast or a timeout, and onDestroy undoes volume, playback, handlers, the
 * receiver and BLE.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.ble.BleDevice;
import com.dravivia.doorbell.ble.BleManager;
import com.dravivia.doorbell.ble.callback.BleCallback;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.QRCodeUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.wavechannel.WaveChannelSend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class BluetoothToDoorbell extends BaseActivity {

    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.qr_code_img)
    ImageView mQRCodeImg;
    @BindView(R.id.qr_rel)
    RelativeLayout mQRRel;
    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.progress_text)
    TextView mTVProgress;

    @BindView(R.id.voice_views)
    RelativeLayout mVoiceViews;
    @BindView(R.id.scan_views)
    RelativeLayout mScanViews;
    @BindView(R.id.name_for_voice)
    TextView mNameForVoice;

    @BindView(R.id.tips_img)
    ImageView mTipsImg;
    @BindView(R.id.device_type)
    ImageView mDeviceType;

    @BindView(R.id.save_qrcode)
    ImageButton saveQRCode;
    @BindView(R.id.save_qrcode_tv)
    TextView saveQRCodeTV;


    /**
     * Compared with TYPE_QR_CODE in onCreate to choose QR or sound mode, and with TYPE_VOICE in
     * onDestroy to decide whether the media volume is restored.
     */
    private String actionType;

    StatusReceiver statusReceiver;

    MediaPlayer mediaPlayer;

    /**
     * The only message code countdownHandler reacts to; each message is one tick of the countdown.
     */
    final int MSG_COUNTDOWN = 21;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from BLE
     * callbacks and the save thread run on the UI thread; onDestroy clears its queue.
     */
    Handler uiHandler = new Handler();
    /**
     * Replaced in onCreate by the Intent extra; the same text becomes the QR contents, the wave
     * source and the bytes written over BLE.
     */
    String qrCodeStr = "";
    String deviceName = "";
    /**
     * Kept so the result receiver can close it if a result arrives while it is showing, and so its
     * cancel button can dismiss it.
     */
    AlertDialog timeoutDialog;
    /**
     * Seconds left; set to 120 again by the timeout dialog's retry button.
     */
    int countdownSeconds = 120;
    /**
     * 0 selects the Bluetooth guide image and device icon, 1 and 2 the matching signal tips, and
     * any other value the third signal tip.
     */
    private int tipsType;

    // Counts down one second per MSG_COUNTDOWN message
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The value is decremented before updateCountdown re-arms the next tick, so 120 shows
            // as 119 after one second, 0 shows after 120 seconds, and the timeout fires on the
            // next tick at -1.
            if (msg.what == MSG_COUNTDOWN) {
                countdownSeconds--;
                updateCountdown();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light-status-bar flag asks for dark status bar icons over the light layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_bluetooth_to_doorbell);
        // Must follow setContentView so the binding finds the views that the code below uses.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        this.qrCodeStr = intent.getStringExtra(DoorbellApplication.EXTRA_QR_CODE);
        this.actionType = intent.getStringExtra(DoorbellApplication.EXTRA_ACTION_TYPE);
        this.tipsType = intent.getIntExtra(DoorbellApplication.EXTRA_TIPS_TYPE, 0);
        this.deviceName = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_NAME);
        mName.setText(deviceName);
        title.setText(R.string.bluetooth_distribution);
        if(tipsType == 0){
            mTipsImg.setImageResource(R.drawable.social_android_guide_bluetooth);
            mDeviceType.setImageResource(R.drawable.social_device_bluetooth_54);
        }else if(tipsType == 1){
            mTipsImg.setImageResource(R.drawable.social_android_tips_signal_1);
        }else if(tipsType == 2){
            mTipsImg.setImageResource(R.drawable.social_android_tips_signal_2);
        }else {
            mTipsImg.setImageResource(R.drawable.social_android_tips_signal_3);
        }
        if (DoorbellApplication.TYPE_QR_CODE.equals(actionType)) {
            mVoiceViews.setVisibility(View.GONE);
            mScanViews.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
            btnRight.setText(R.string.add_device_regenerate);
            // 255 maps to a window brightness of 1.0, making the code easier to scan.
            setScreenBrightness(255);
            // The bitmap is built 50 ms later on uiHandler, and the countdown starts only once the
            // bitmap is in place.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCodeStr);
                    try {
                        // On Android the default charset is UTF-8, so encoding and decoding this
                        // way gives back the same text.
                        Bitmap bitmap2 = QRCodeUtils.createQRCode(new String(qrCodeStr.getBytes(), "UTF-8"), 500);
                        mQRCodeImg.setImageBitmap(bitmap2);
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                }
            }, 50);
        } else {
            // Saves the current music volume before raising it to the maximum; onDestroy restores
            // it only when actionType equals TYPE_VOICE.
            adjustMediaVolume(true);
            mScanViews.setVisibility(View.GONE);
            mVoiceViews.setVisibility(View.VISIBLE);
            mNameForVoice.setText(deviceName);
            mNameForVoice.setVisibility(View.VISIBLE);
            // Output goes under base path plus tempDir; one second later playTestWav loads
            // test.wav from that same directory.
            WaveChannelSend.sendWaveFunc(qrCodeStr, FileUtils.getBasePath() + ServerConfig.tempDir);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCodeStr);
                    countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    playTestWav();
                }
            }, 1000);
        }
        // The receiver is registered before the BLE work starts, so a config result can be caught
        // at any point.
        registerActionReceiver();
        initBluetooth();
    }

    /**
     * Set by ConnectCallback.onConnected before the first receiveData call; receive retries read
     * it.
     */
    BleDevice connectedDevice = null;
    /**
     * Shared by every receive attempt and not reset here: failures 1 to 9 schedule another try,
     * and the tenth failure stops the retries.
     */
    int retryCount = 0;


    /**
     * Starts a BLE scan. onDeviceFound stops the scan and shows the device name. onScanFinished
     * connects to the first result, or when the list is null or empty it shows a toast and
     * finishes the activity after 2000 ms.
     */
    private void initBluetooth() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("初始化蓝牙");
            }
        });
        BleManager.getInstance(BluetoothToDoorbell.this).startScan(new BleCallback() {
            @Override
            public void onScanFinished(List<BleDevice> results) {
                if (results != null && results.size() > 0) {
                    connectDevice(results.get(0));
                } else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            title.setText("找不到蓝牙");
                            finish();
                        }
                    }, 2000);
                    Toast.makeText(BluetoothToDoorbell.this, "找不到设备", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDeviceFound(BleDevice bleDevice) {
                BleManager.getInstance(BluetoothToDoorbell.this).stopScan();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("找到蓝牙" + bleDevice.getName());
                    }
                });
            }
        });
    }

    /**
     * ConnectCallback handles the outcome. On success it schedules sendData 500 ms later and
     * starts receiveData at once.
     */
    private void connectDevice(BleDevice device) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("连接蓝牙");
            }
        });

        BleManager.getInstance(this).connect(device, new ConnectCallback(this, device));
    }

    /**
     * Writes the default-charset bytes of qrCodeStr. Both outcomes only change the title, and a
     * failed write is not retried.
     */
    final void sendData(BleDevice device) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("发送数据");
            }
        });
        byte[] data = qrCodeStr.getBytes();
        BleManager.getInstance(this).write(device, data, new BleCallback() {
            @Override
            public void onWriteFailed(final String msg) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("发送蓝牙失败：" + msg);
                    }
                });
            }

            @Override
            public void onWriteSuccess() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("发送蓝牙成功");
                    }
                });
            }
        });
    }

    /**
     * Listens for data from the device. A success only updates the title; a failure shows the
     * error and schedules a bounded retry.
     */
    final void receiveData(BleDevice device) {
        BleManager.getInstance(this).receive(device, new BleCallback() {
            @Override
            public void onDataReceived(byte[] data) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("接收蓝牙成功");
                    }
                });
            }

            @Override
            public void onReceiveFailed(final String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("接收蓝牙失败：" + error);
                    }
                });
                // Retry a limited number of times
                if (++retryCount < 10) {
                    // Waits 200 ms between attempts and reuses connectedDevice, which onConnected
                    // set to the same device before the first receive.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            receiveData(connectedDevice);
                        }
                    }, 200);
                }
            }
        });
    }


    /**
     * Releases any earlier player before building a new one, so at most one instance holds the
     * audio. It then loads test.wav from the wave output directory and plays it in a loop until
     * stopPlayVoice or onDestroy.
     */
    private void playTestWav() {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(FileUtils.getBasePath() + ServerConfig.tempDir + "test.wav");
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles ACTION_CONFIG_RESULT. A missing err_no reads as -1 and so counts as a failure.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_CONFIG_RESULT)) {
                int errno = intent.getIntExtra("err_no", -1);
                // Stops the countdown so no timeout dialog can follow a result.
                countdownHandler.removeCallbacksAndMessages(null);
                int strStatusResID = 0;
                if (null != timeoutDialog && timeoutDialog.isShowing()) {
                    timeoutDialog.dismiss();
                }
                // Only 0 means success and silences the looping sound; every other value shows the
                // not-configured text.
                if (errno == 0) {
                    strStatusResID = R.string.configured_ok;
                    stopPlayVoice();
                } else {
                    strStatusResID = R.string.device_not_configed;
                }
                mTVProgress.setText(strStatusResID);
                // A successful reconfiguration only shows a toast and closes this screen; any
                // other outcome shows the result dialog.
                if(DoorbellApplication.isReconfiguring && errno == 0){
                    Toast.makeText(BluetoothToDoorbell.this, R.string.configured_ok, Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    showResultDialog(strStatusResID);
                }
            }
        }

    }
    /**
     * Passing true stores the current STREAM_MUSIC volume in savedVolume and sets the maximum.
     * Passing false writes savedVolume back, so it should follow an earlier true call; otherwise
     * the int default 0 is applied.
     */
    private void adjustMediaVolume(boolean increase) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (increase) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
        }
    }
    int savedVolume ;

    public void registerActionReceiver() {
        statusReceiver = new StatusReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_CONFIG_RESULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app; onDestroy
        // unregisters the receiver.
        ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * -1 hands brightness back to the system setting. Values at or below 0 are raised to 1, then
     * divided by 255: 255 gives 1.0 and 128 gives about 0.50.
     */
    public void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        if (-1 == brightness) {
            lp.screenBrightness = -1.0f;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (float) brightness / 255.0f;
        }
        window.setAttributes(lp);
    }


    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Its OK button closes the earlier add-device screens through ActivityStack and then this one,
     * so the user leaves the whole add flow. Touching outside the dialog does not dismiss it.
     */
    private void showResultDialog(final int messageId) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(messageId);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityStack.getInstance().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceLEDBlinking.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceOpenWiFi.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceList.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceNewLEDBlinking.class);
                        ActivityStack.getInstance().finishActivity(AddDeviceBLEForScan.class);
                        ActivityStack.getInstance().finishActivity(AddDevicesMenu.class);
                        finish();
                    }
                });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * While the count is 0 or more it shows the number and schedules the next tick. Below 0 it
     * clears pending ticks, shows the time-out text and opens the timeout dialog.
     */
    private void updateCountdown() {
        if (countdownSeconds >= 0) {
            mTVProgress.setText("" + countdownSeconds);
            countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        } else {
            countdownHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.progress_time_out);
            showTimeoutDialog();
        }
    }

    /**
     * Retry restarts only the countdown at 120; the sound and BLE work carry on. Cancel closes the
     * add-flow screens unless a reconfiguration is running, then closes this one.
     * setCancelable(false) forces one of the two choices.
     */
    void showTimeoutDialog() {
        timeoutDialog = new AlertDialog.Builder(this).setTitle(R.string.timeout_do_again_tips).setPositiveButton(
                R.string.do_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countdownSeconds = 120;
                        mTVProgress.setText("120");
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timeoutDialog.dismiss();
                if(!DoorbellApplication.isReconfiguring){
                    ActivityStack.getInstance().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                    ActivityStack.getInstance().finishActivity(AddDeviceLEDBlinking.class);
                    ActivityStack.getInstance().finishActivity(AddDeviceOpenWiFi.class);
                    ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
                    ActivityStack.getInstance().finishActivity(AddDeviceNewLEDBlinking.class);
                    ActivityStack.getInstance().finishActivity(AddDeviceBLEForScan.class);
                    ActivityStack.getInstance().finishActivity(AddDevicesMenu.class);
                }
                finish();
            }
        }).setCancelable(false).create();
        timeoutDialog.show();
    }

    /**
     * The loading dialog stays open until the background save posts its success or failure.
     */
    @OnClick(R.id.save_qrcode)
    void saveQRCodeImg(){
        LoadingDialog.show(this,0);
        saveQRCodeImage();
    }



    /**
     * Captures mQRRel's drawing cache on the UI thread, then writes it on a new thread. After a
     * 900 ms pause it goes back to uiHandler to ask the media scanner to index the file, show the
     * outcome, dismiss the loading dialog and bring back the save controls. Any exception during
     * the save takes the failure branch instead.
     */
    private void saveQRCodeImage() {
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        // Hide the save controls so they are not part of the captured image
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bitmap = mQRRel.getDrawingCache();
        new Thread(){
            @Override
            public void run() {
                if (bitmap != null) {
                    try {
                        String FILE_PATH = ServerConfig.liveHomePublicDir;
                        File file = new File(FILE_PATH);
                        if (!file.exists())
                            file.mkdir();
                        // For example, a save at 1700000000000 ms is named
                        // doorbell_add_1700000000000.png, so repeated saves do not overwrite each
                        // other.
                        String fileName = FILE_PATH + File.separator + "doorbell_add_" + System.currentTimeMillis() + ".png";
                        File fileImage = new File(fileName);
                        FileOutputStream out = new FileOutputStream(fileImage);
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        Thread.sleep(900);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.fromFile(fileImage);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                sendBroadcast(intent);// 这个广播的目的就是更新图库
                                Toast.makeText(BluetoothToDoorbell.this, R.string.add_device_qrcode_save_success, Toast.LENGTH_LONG).show();
                                LoadingDialog.dismiss();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });

                    } catch (Exception e) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BluetoothToDoorbell.this, R.string.add_device_qrcode_save_failed, Toast.LENGTH_LONG).show();
                                LoadingDialog.dismiss();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start, so playback restarts
     * through playTestWav, which builds a fresh player.
     */
    @OnClick(R.id.start_play_voice)
    void startPlayVoice() {
        if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
            playTestWav();
        }
    }

    /**
     * Also called when a config result reports success and from onDestroy; it does nothing unless
     * a player exists and is playing.
     */
    @OnClick(R.id.stop_play_voice)
    void stopPlayVoice() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Restores the volume saved in voice mode and drops pending uiHandler posts so late BLE or
     * save callbacks do not touch the destroyed views. It also releases the player, stops the
     * countdown, unregisters the receiver, clears the pcm cache directory and releases the BLE
     * manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(DoorbellApplication.TYPE_VOICE.equals(actionType)){
            adjustMediaVolume(false);
        }
        uiHandler.removeCallbacksAndMessages(null);
        stopPlayVoice();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(statusReceiver);
        FileUtils.delete(FileUtils.getCachePath(this) + ServerConfig.pcmCacheDir, false);
        BleManager.getInstance(this).release();
    }
}
