/*
 * Shows the pairing code for a doorbell that is being added, either as an on-screen QR code or as
 * a looping sound, and waits for a broadcast that reports whether the device was added. onCreate
 * reads the intent extras and picks the QR or voice branch from the source type. Both branches
 * start a countdown that countdownHandler advances once a second; when the count passes zero, a
 * timeout dialog offers to restart it or to leave. DoorbellStatusReceiver, registered at the end
 * of onCreate, stops the countdown, closes any timeout dialog and shows the result. onDestroy
 * restores the music volume in voice mode, stops playback, clears both handlers and unregisters
 * the receiver, while saving the QR image runs on a worker thread that reports back through
 * mainHandler.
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

public class QRCodeToDoorbell extends BaseActivity{

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btnLeft)
    ImageButton btnLeft;
    @BindView(R.id.btnRight)
    Button btnRight;

    @BindView(R.id.mQRCode_img)
    ImageView mQRCodeImg;
    @BindView(R.id.mQRRel)
    RelativeLayout mQRRel;
    @BindView(R.id.mName)
    TextView mName;

    /**
     * Shows the remaining seconds, then the timeout text, or the add-device result set by the
     * receiver.
     */
    @BindView(R.id.mTVProgress)
    TextView mTVProgress;

    /**
     * onCreate makes exactly one of mVoiceViews and mScanViews visible, depending on the source
     * type.
     */
    @BindView(R.id.mVoiceViews)
    RelativeLayout mVoiceViews;
    @BindView(R.id.mScanViews)
    RelativeLayout mScanViews;

    @BindView(R.id.mNameForVoice)
    TextView mNameForVoice;
    @BindView(R.id.mTipsImg)
    ImageView mTipsImg;
    @BindView(R.id.mDeviceType)
    ImageView mDeviceType;
    @BindView(R.id.saveQRCode)
    ImageButton saveQRCode;
    @BindView(R.id.saveQRCodeTV)
    TextView saveQRCodeTV;

    /**
     * Any value other than SOURCE_TYPE_QR_CODE, including null, takes the voice branch in
     * onCreate, but onDestroy restores the volume only when the value equals SOURCE_TYPE_VOICE.
     */
    private String sourceType;
    /**
     * A missing extra defaults to 0, which also sets the mDeviceType image. 1 and 2 each pick
     * their own tips image, and every other value uses the last one.
     */
    private int tipsType;

    /**
     * Null until the first playLoopVoice call, so the play and stop buttons do nothing before it;
     * each playLoopVoice call assigns a new player.
     */
    MediaPlayer voicePlayer;

    DoorbellStatusReceiver statusReceiver;

    /**
     * Message code for one countdown tick; handleMessage ignores any other code.
     */
    final int countdownMsg = 21;

    /**
     * Created together with the activity, so it runs posted work on the main thread; the save
     * thread depends on this to touch views.
     */
    Handler mainHandler = new Handler();

    String qrCodeContent = "";

    String deviceName = "";

    /**
     * Starts at 120, and each tick subtracts one before the display updates. The screen reads 119
     * after one second and 0 after 120 ticks, and the 121st tick (value -1) opens the timeout
     * dialog.
     */
    int countdownSeconds = 120;

    /**
     * Kept so that a result arriving while the timeout dialog is open can dismiss it.
     */
    AlertDialog timeoutDialog;

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick decrements first, and updateCountdown then queues the next tick, so the
            // chain continues only while the count is still 0 or more.
            if(msg.what == countdownMsg){
                countdownSeconds --;
                updateCountdown();
            }
        }
    };

    /**
     * Loops test.wav from the temp directory under the sdcard root, the same directory passed to
     * WaveChannelSend.sendWaveFunc in onCreate. After an IOException voicePlayer is assigned but
     * not playing, so startPlayVoice will try again.
     */
    private void playLoopVoice(){
        try {
            voicePlayer = new MediaPlayer();
            if (voicePlayer.isPlaying()) {
                voicePlayer.reset();
            }
            // tempDir is joined by plain concatenation, so it must already carry its separators.
            voicePlayer.setDataSource(FileUtils.getSdcardDir()+ ServerConfig.tempDir+"test.wav");
            voicePlayer.setLooping(true);
            voicePlayer.prepare();
            voicePlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshots mQRRel into a PNG on a worker thread. The save button and its label stay hidden
     * until the result is posted back.
     */
    private void saveQRCodeBitmap(){

        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bitmap = mQRRel.getDrawingCache();
        new Thread(){
            @Override
            public void run() {
                // Runs only when the drawing cache produced a bitmap.
                if (null != bitmap){
                    try {
                        String path = ServerConfig.liveHomePublicDir;
                        File file = new File(path);
                        // mkdir creates a single level, so the parent of liveHomePublicDir must
                        // already exist.
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // The file is named doorbell_add_ followed by the current time in
                        // milliseconds, so repeated saves do not overwrite each other.
                        path = path + File.separator + "doorbell_add_" + System.currentTimeMillis() + ".png";
                        final File imageFile = new File(path);
                        FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                        // Quality 100 is passed for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        Thread.sleep(900);

                        // Posted to mainHandler so that the broadcast, the toast and the view
                        // changes happen on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.fromFile(imageFile);
                                // The media-scanner broadcast makes the new file visible to
                                // gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                QRCodeToDoorbell.this.sendBroadcast(intent);
                                Toast.makeText(QRCodeToDoorbell.this, 2131821298,Toast.LENGTH_LONG).show();
                                // Closes the loading dialog that saveQRCodeImg opened.
                                LoadingDialog.dismiss();

                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, from the file stream or from the interrupted sleep, shows
                        // the other toast and restores the same views.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QRCodeToDoorbell.this, 2131821297, Toast.LENGTH_LONG).show();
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
     * The music volume captured by adjustMusicVolume(true) and written back by
     * adjustMusicVolume(false); it stays 0 until the first up call.
     */
    int savedVolume;
    /**
     * Calls must be paired, up before down, because down writes back whatever savedVolume holds.
     * FLAG_SHOW_UI makes the system volume panel appear on each change.
     */
    private void adjustMusicVolume(boolean up){
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(up) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    savedVolume ,
                    AudioManager.FLAG_SHOW_UI);
        }
    }

    @OnClick(R.id.btnLeft)
    void back(){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492977);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The QR branch calls getBytes on this value, so the extra must be present when the source
        // type is the QR code.
        qrCodeContent = intent.getStringExtra(DoorbellApplication.EXTRA_QR_CODE);

        sourceType = intent.getStringExtra(DoorbellApplication.EXTRA_SOURCE_TYPE);
        tipsType = intent.getIntExtra(DoorbellApplication.EXTRA_TIPS_TYPE, 0);
        deviceName = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_NAME);

        mName.setText(deviceName);
        title.setText(2131820788);
        if (tipsType == 0) {
            mTipsImg.setImageResource(2131624655);
            mDeviceType.setImageResource(2131624125);
        } else if(tipsType == 1){
            mTipsImg.setImageResource(2131624652);
        } else if(tipsType == 2){
            mTipsImg.setImageResource(2131624653);
        } else {
            mTipsImg.setImageResource(2131624654);
        }


        // The QR branch: the layout shows the code, the right button is hidden, and the screen is
        // set to full brightness.
        if (DoorbellApplication.SOURCE_TYPE_QR_CODE.equals(sourceType)){
            mVoiceViews.setVisibility(View.GONE);
            mScanViews.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE);

            btnRight.setText(2131821295);
            // 255 maps to a window brightness of 255/255 = 1.0.
            setScreenBrightness(255);

            // The encoding runs 50 ms later on the main thread. The countdown starts only after
            // the image is set, so an encoding exception leaves the count unstarted.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr ready");
                    try {
                        // The string is re-decoded from its default-charset bytes as UTF-8; on
                        // Android the default charset is UTF-8, so the text comes out unchanged.
                        Bitmap bitmap = QRCodeUtils.encodeQRCode(new String(qrCodeContent.getBytes(), "UTF-8"), 500);
                        mQRCodeImg.setImageBitmap(bitmap);
                        countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000L);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            },50);
        } else {
            // Raises the music stream to its maximum; onDestroy lowers it again for
            // SOURCE_TYPE_VOICE.
            adjustMusicVolume(true);

            mScanViews.setVisibility(View.GONE);
            mVoiceViews.setVisibility(View.VISIBLE);
            mNameForVoice.setText(deviceName);
            mNameForVoice.setVisibility(View.VISIBLE);

            // Hands the pairing content and the temp directory to WaveChannelSend before the
            // delayed playback below reads test.wav from that directory.
            WaveChannelSend.sendWaveFunc(qrCodeContent, FileUtils.getSdcardDir()+ ServerConfig.tempDir);
            // One second later, the countdown and the looping playback start together.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr ready");
                    countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000L);
                    playLoopVoice();
                }
            }, 1000);
        }

        // Registered last so that a result cannot reach the receiver before the views and the
        // countdown are set up.
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same source-type check for the restore that onCreate applied, so the up and
        // down calls stay paired.
        if (DoorbellApplication.SOURCE_TYPE_VOICE.equals(sourceType)){
            adjustMusicVolume(false);
        }
        stopPlayVoice();
        // Clearing both handlers stops pending ticks and the delayed QR or playback task from
        // running after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(statusReceiver);
        FileUtils.setFlag(FileUtils.getRootDir(this) + ServerConfig.pcmCacheDir, false);
    }

    @OnClick(R.id.saveQRCode)
    void saveQRCodeImg(){
        LoadingDialog.show(this, 0);
        saveQRCodeBitmap();
    }

    @OnClick(R.id.startPlayVoice)
    void startPlayVoice(){
        // Replays only when a player exists and has stopped; playLoopVoice then builds a new
        // player rather than restarting this one.
        if (voicePlayer != null && !voicePlayer.isPlaying()) {
            playLoopVoice();
        }
    }

    @OnClick(R.id.stopPlayVoice)
    void stopPlayVoice(){
        // Only a playing player is stopped, so repeated taps and the call from onDestroy are
        // harmless.
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }

    /*
     * Updates the countdown text, shows the timeout dialog when it runs out
     */
    private void updateCountdown() {
        // At 0 the display still shows "0" and queues one more tick; only at -1 does the chain
        // stop and the timeout dialog appear.
        if (countdownSeconds >= 0){
            mTVProgress.setText(countdownSeconds + "");
            countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000L);
        } else {
            // Drops any queued tick so that the count stays still while the dialog is open.
            countdownHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(2131820662);
            showTimeoutDialog();
        }
    }

    public void registerActionReceiver(){
        statusReceiver = new DoorbellStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_ADD_DEVICE_RESULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private class DoorbellStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so the check passes for every delivered intent.
            if (intent.getAction().equals(DoorbellApplication.ACTION_ADD_DEVICE_RESULT)) {
                // A missing err_no reads as -1 and is treated as a failure.
                int errorNo = intent.getIntExtra("err_no",-1);
                countdownHandler.removeCallbacksAndMessages(null);
                if (timeoutDialog != null && timeoutDialog.isShowing()) {
                    timeoutDialog.dismiss();
                }
                // err_no 0 selects the success text; every other value, -1 included, selects the
                // failure text.
                int errorInfo = errorNo == 0 ? 2131821281 : 2131821083;
                if (errorNo == 0){  //add device success
                    stopPlayVoice();
                }
                mTVProgress.setText(errorInfo);

                // On success with finishOnlySelf set, only this screen closes after a toast. Every
                // other case, including success without the flag, goes through showErrorDialog.
                if (DoorbellApplication.finishOnlySelf && errorNo == 0){
                    Toast.makeText(QRCodeToDoorbell.this, 2131821281, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showErrorDialog(errorInfo);
                }
            }
        }
    }

    /**
     * Shows the result as a dialog title. Its OK button closes the add-device screens held in
     * ActivityStack and then this activity.
     */
    private void showErrorDialog(int errorInfo) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(errorInfo);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                // close the add-device screens
                ActivityStack.getInstance().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                ActivityStack.getInstance().finishActivity(AddDeviceLEDBlinking.class);
                ActivityStack.getInstance().finishActivity(AddDeviceOpenWiFi.class);
                ActivityStack.getInstance().finishActivity(AddDeviceList.class);
                ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
                ActivityStack.getInstance().finishActivity(AddDeviceNewLEDBlinking.class);
                ActivityStack.getInstance().finishActivity(AddDeviceBLEForScan.class);
                ActivityStack.getInstance().finishActivity(AddDevicesMenu.class);
                ActivityStack.getInstance().finishActivity(DeviceSettingActivity.class);

                finish();
            }
        });
        dialog.show();
        // Only touches outside the dialog are blocked from cancelling it; it is set after show, on
        // the dialog that is already displayed.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * -1 returns control to the system brightness; any other value is clamped to at least 1 and
     * divided by 255, so 128 gives about 0.502 and 0 gives about 0.0039.
     */
    public void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (brightness == -1) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            layoutParams.screenBrightness = (brightness <= 0 ? 1
                    : brightness) / 255f;
        }
        window.setAttributes(layoutParams);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose to restart the count or to leave.
     */
    void showTimeoutDialog(){
        timeoutDialog = new AlertDialog.Builder(this).setTitle(2131820642)
                .setPositiveButton(2131820668, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts from 120 and queues the first tick, just as onCreate does.
                        countdownSeconds = 120;
                        mTVProgress.setText(countdownSeconds+"");
                        countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000L);
                    }
                }).setNegativeButton(2131820684, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timeoutDialog.dismiss();
                        // This list omits AddDeviceList and DeviceSettingActivity, which
                        // showErrorDialog also closes.
                        if (!DoorbellApplication.finishOnlySelf){
                            // close the add-device screens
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
}
