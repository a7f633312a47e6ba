/*
 * Shows the add-device step where the user confirms the device's light is blinking, then forwards
 * the device details to the next setup screen. onCreate binds the views and asks for coarse
 * location permission if it is missing. It then reads the device id, name, type and an LED mode
 * from the launching intent and picks one of four presentations from that mode. Three of them
 * start an endless fade animation on a red dot. next() repackages the same extras plus the local
 * IP, and onDestroy stops any animation that was started.
 */
package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;
import com.dravivia.doorbell.widget.GifView;

/**
 * 添加设备，闪灯
 *
 */
public class AddDeviceLEDBlinking extends BaseActivity {

    @BindView(R.id.btnLeft)
    ImageButton btnLeft;
    @BindView(R.id.mGifView)
    GifView mGifView;
    @BindView(R.id.mImageView)
    ImageView mImageView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mRedDot)
    TextView mRedDot;
    @BindView(R.id.mRedDot2)
    TextView mRedDot2;
    @BindView(R.id.mContentViews)
    RelativeLayout mContentViews;
    @BindView(R.id.mTipsView1)
    RelativeLayout mTipsView1;
    @BindView(R.id.mTipsView2)
    RelativeLayout mTipsView2;
    /**
     * Created by startBlinkAnimation. It stays null when ledMode is 0, which is why onDestroy
     * checks it.
     */
    ObjectAnimator blinkAnimator;

    private String deviceId;
    private String deviceName;
    private String deviceType;
    /**
     * Set in onCreate from FileUtils.getLocalIp and passed on unchanged by next().
     */
    private String localIp = "";
    /**
     * Read from EXTRA_MODE with a default of 0. It selects the presentation branch in onCreate and
     * is forwarded by next().
     */
    private int ledMode;


    /**
     * Builds, but does not start, an alpha animation that fades the view 1 → 0 → 1 over 1200 ms
     * and repeats indefinitely (repeat count -1) in reverse mode. Callers must call
     * blinkAnimator.start() themselves. Each call replaces blinkAnimator, so only the most recent
     * animator is cancelled in onDestroy.
     */
    private void startBlinkAnimation(View view) {
        this.blinkAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f, 1.0f});
        this.blinkAnimator.setRepeatCount(-1);
        this.blinkAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        this.blinkAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
        this.blinkAnimator.setDuration(1200);
    }

    @OnClick({R.id.btnLeft})
    void back() {
        finish();
    }

    @OnClick({R.id.btn_next})
    void next() {
        Intent intent = new Intent();
        // An id equal to DoorbellApplication.SCAN_TYPE_1 or SCAN_TYPE_2 goes to
        // AddDeviceInputWiFiInfoForScan. Any other id, including null, goes to
        // AddDeviceConnectWiFi. Calling equals on the constant keeps a null deviceId from
        // throwing.
        if (DoorbellApplication.SCAN_TYPE_1.equals(this.deviceId) || DoorbellApplication.SCAN_TYPE_2.equals(this.deviceId)) {
            intent.setClass(this, AddDeviceInputWiFiInfoForScan.class);
        } else {
            intent.setClass(this, AddDeviceConnectWiFi.class);
        }
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_ID, this.deviceId);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_NAME, this.deviceName);
        intent.putExtra(DoorbellApplication.EXTRA_DEVICE_TYPE, this.deviceType);
        intent.putExtra(DoorbellApplication.EXTRA_LOCAL_IP, localIp);
        intent.putExtra(DoorbellApplication.EXTRA_MODE, ledMode);
        startActivity(intent);
    }

    @OnClick({R.id.btnNo})
    void no() {
        finish();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // it.
        setContentView(R.layout.activity_add_device_led_blinking);
        ButterKnife.bind(this);
        title.setText(R.string.ADD_DEVICE);
        PermissionUtil.Companion companion = PermissionUtil.Companion;
        // needsPermission returning true triggers the request and a toast. Setup below continues
        // without waiting for the user's answer.
        boolean needsGrant = companion.needsPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        Logger.info("isGrant", "isGrant=" + needsGrant);
        if (needsGrant) {
            companion.requestPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
            Logger.info("isGrant", "isGrant2=" + needsGrant);
            Toast.makeText(this, R.string.INFO_TIP, Toast.LENGTH_LONG).show();
        }
        localIp = FileUtils.getLocalIp(this);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_ID);
        deviceName = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_NAME);
        deviceType = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_TYPE);
        // A missing EXTRA_MODE reads as 0, which is the animated-GIF branch.
        ledMode = intent.getIntExtra(DoorbellApplication.EXTRA_MODE, 0);
        // Mode 0 plays a GIF. Modes 1 and 2 show a static image with a blinking red dot. Any other
        // value shows the second tips panel with its own dot.
        if (ledMode == 0) {
            mGifView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mGifView.setGifResource(R.drawable.led_blinking);
        } else if (ledMode == 1) {
            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.drawable.led_blinking_static);
            startBlinkAnimation(mRedDot);
            blinkAnimator.start();
        } else if (ledMode == 2) {
            // Mode 2 differs from mode 1 only in moving and resizing the dot before showing it: it
            // becomes 8 dp square, 26 dp from the left and 105 dp from the top, with each value
            // passed through DisplayUtils.dpToPx.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRedDot.getLayoutParams();
            params.leftMargin = DisplayUtils.dpToPx(this, 26);
            params.topMargin = DisplayUtils.dpToPx(this, 105);
            params.width = DisplayUtils.dpToPx(this, 8);
            params.height = DisplayUtils.dpToPx(this, 8);
            mRedDot.setLayoutParams(params);

            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.drawable.led_blinking_static);
            startBlinkAnimation(mRedDot);
            blinkAnimator.start();
        } else {
            // The fallback pushes the content block 70 dp down, hides the first tips panel and the
            // GIF, and blinks mRedDot2 instead of mRedDot.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentViews.getLayoutParams();
            params.topMargin = DisplayUtils.dpToPx(this, 70);
            mContentViews.setLayoutParams(params);

            mTipsView1.setVisibility(View.GONE);
            mGifView.setVisibility(View.GONE);
            mTipsView2.setVisibility(View.VISIBLE);
            mRedDot2.setVisibility(View.VISIBLE);
            startBlinkAnimation(mRedDot2);
            blinkAnimator.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the infinitely repeating animation so it no longer drives the dot once
        // the activity is destroyed. The null check covers mode 0, which never creates an
        // animator.
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        super.onDestroy();
    }

}
