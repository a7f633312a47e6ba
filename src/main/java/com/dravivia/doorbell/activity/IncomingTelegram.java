/*
 * Full-screen ring screen for a doorbell event. onCreate resolves the device from the "sn" extra,
 * titles it by wakeup type and starts a looping ringtone from the app's assets. onResume starts a
 * once-a-second countdown on countdownHandler that closes the screen when it runs out; onPause
 * cancels it and stops the ringtone. Answering opens the live-view screen that matches the
 * device's kind, hanging up simply finishes, and onDestroy releases the player.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PermissionUtil;

import java.io.IOException;
import java.util.Locale;

public class IncomingTelegram extends BaseActivity {

    /**
     * Null when the intent has no "sn" extra or no known device has that serial number; hangOn
     * then does nothing.
     */
    String serialNumber;

    Device device;

    @BindView(R.id.deviceName)
    TextView mDeviceName;

    @BindView(R.id.time)
    TextView mTime;

    /**
     * The message code the countdown sends to itself; handleMessage ignores any other code.
     */
    public final int ringState = 1;

    String eventType;


    MediaPlayer mediaPlayer;

    /**
     * Not reset in onResume, so after a pause and resume the countdown continues from the value it
     * reached.
     */
    int remainingSeconds = 10;

    // Counts down once per second and closes this screen when it reaches zero
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == ringState) {
                // Trace from 10: the first tick arrives a second after onResume and shows "9 s".
                // The tick nine seconds later takes it from 1 to 0, shows "0 s" and closes the
                // screen.
                if (--remainingSeconds > 0) {
                    mTime.setText(remainingSeconds + " s");
                    countdownHandler.sendEmptyMessageDelayed(ringState, 1000);
                } else {
                    mTime.setText(remainingSeconds + " s");
                    // Drops any queued tick so nothing fires once closing has been requested.
                    countdownHandler.removeCallbacksAndMessages(null);
                    ActivityStack.getInstance().finishActivity(IncomingTelegram.class);
                }
            }
        }
    };

    /**
     * Plays an asset file on a new looping MediaPlayer; an IOException is only printed, leaving
     * the screen silent.
     */
    private void playAsset(String path){
        try {
            AssetFileDescriptor afd = getAssets().openFd(path);
            mediaPlayer = new MediaPlayer();
            if(mediaPlayer.isPlaying()){
                mediaPlayer.reset();
            }
            mediaPlayer.setLooping(true);
            // An asset descriptor points into a region of the package file, so its start offset
            // and length must be passed along with the descriptor.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Prepares synchronously on the UI thread. mediaPlayer is assigned before this point,
            // so onDestroy still releases it if preparing fails.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.hangup)
    void hangup(){
        finish();
    }

    @OnClick(R.id.hangOn)
    void hangOn(){
        // With no device the screen stays open; only hangup or the countdown will close it.
        if (null == device){
            return;
        }

        // Without the record-audio permission the user is told and asked for it, and the screen
        // then closes at the end of this method instead of opening the live view.
        if (PermissionUtil.Companion.needsPermission(this,Manifest.permission.RECORD_AUDIO)){

            Toast.makeText(this, R.string.permission_record_audio_denied, Toast.LENGTH_LONG).show();
            PermissionUtil.Companion.requestPermission(this, Manifest.permission.RECORD_AUDIO);
        }else {
            if (DoorbellApplication.isLiveViewUnavailable(device, this)) {
                Toast.makeText(this, R.string.camera_is_power_off, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();

                // AMBA devices come first. Among Argus devices, pan-tilt wins over two-way
                // intercom, and the rest get the plain Argus screen; any other device opens
                // LiveView.
                if (DoorbellApplication.isAMBADevice(device)) {
                    intent.setClass(IncomingTelegram.this, LiveViewForAMBADevice.class);
                } else if (DoorbellApplication.isArgusDevice(device)) {
                    if (device.getPanTilt()==1){
                        // Only this branch builds the intent from the application context; the
                        // others use this activity.
                        intent.setClass(getApplicationContext(), LiveViewForPanTiltDevice.class);
                    }else {
                        if (device.getTwoWayIntercom() == 1) {
                            intent.setClass(IncomingTelegram.this, LiveViewForTwoWayIntercom.class);
                        } else {
                            intent.setClass(IncomingTelegram.this, LiveViewForArgus.class);
                        }
                    }

                }else {
                    intent.setClass(IncomingTelegram.this, LiveView.class);
                }
                intent.putExtra("DEVICE_EXTRA", device);
                // Asks any open new-event dialog to close before the live view starts.
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));

                startActivity(intent);
            }
        }
        // Reached on every path but a null device, whether or not the live view was started.
        ActivityStack.getInstance().finishActivity(IncomingTelegram.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.incoming_call);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This call replaces the earlier flag value rather than adding to it; the layout then
            // draws under a transparent status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("sn")){
            //设备列表中的设备
            serialNumber = intent.getStringExtra("sn");
            // The lookup may return null, in which case no title is set.
            device = DoorbellApplication.getDeviceBySn(serialNumber);
            if (null != device){
                eventType = intent.getStringExtra("wakeup_type");
                // A "pir" wakeup, in any case, selects the motion title; a ring, or no wakeup type,
                // the doorbell-pressed one. Lower-casing uses Locale.US so the result does not vary
                // with the user's language.
                if (!TextUtils.isEmpty(eventType) && "pir".equals(eventType.toLowerCase(Locale.US))){
                    mDeviceName.setText(getResources().getString(R.string.motion_alert_title)+" "+device.getName());
                }else {
                    mDeviceName.setText(getResources().getString(R.string.doorbell_pressed_alert_title)+" "+device.getName());
                }
            }
        }
        // The ringtone starts even when no device was resolved.
        playAsset("ring.wav");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop is called only while playing, but release runs whenever a player exists, and the
        // reference is cleared afterwards.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Null removes both pending tick messages and the delayed runnable posted in onResume.
        countdownHandler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The first tick goes through a runnable delayed by one second; later ticks are sent by
        // handleMessage itself.
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(ringState);
            }
        },1000);

    }

}
