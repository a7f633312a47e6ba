/*
 * Shows the older open-Wi-Fi step. onCreate reads the device UID and mode, then shows one of
 * several device illustrations and tips. Any mode other than 0, 1 or 2 also starts a pulsing red
 * dot. Location handling matches the sibling screen: onStart checks coarse and fine permissions
 * and reads a last known GPS or network fix into latitude and longitude, and onStop drops the
 * network listener. next() hands the UID, mode and coordinates to AddDeviceLEDBlinking and passes
 * no ChildNote.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceOpenWiFi extends BaseActivity {

    @BindView(2131296379)
    TextView title;
    @BindView(2131296508)
    ImageButton btnLeft;
    @BindView(2131298162)
    TextView tips;
    @BindView(2131297598)
    ImageView mDeviceImg;
    /**
     * Three alternative illustration groups that onCreate shows or hides by deviceMode. Only the
     * last branch makes mBatteryCamViews3 visible, so in modes 0 to 2 it keeps its layout
     * visibility.
     */
    @BindView(2131297606)
    RelativeLayout mBatteryCamViews;
    @BindView(2131297607)
    RelativeLayout mBatteryCamViews2;
    @BindView(2131297608)
    RelativeLayout mBatteryCamViews3;
    @BindView(2131297844)
    TextView mRedDot;
    @BindView(2131297596)
    Button mNext;

    int retryCount = 10;
    private String deviceUid, latitude = "", longitude = "";
    private int deviceMode;
    /**
     * Created only in the fallback mode and otherwise left null, which is why onDestroy checks it
     * before cancelling.
     */
    ObjectAnimator redDotAnimator;

    @OnClick(2131296508)
    void back() {
        finish();
    }

    @OnClick(2131297596)
    void next() {
        Intent i = new Intent();
        // The coordinates are whatever the last location read produced, or "" if none has run yet,
        // for example while permission is still pending.
        i.setClass(this, AddDeviceLEDBlinking.class);
        i.putExtra(DoorbellApplication.DEVICE_UID_EXTRA, deviceUid);
        i.putExtra(DoorbellApplication.DEVICE_MODE_EXTRA, deviceMode);
        i.putExtra(DoorbellApplication.LATITUDE_EXTRA, latitude);
        i.putExtra(DoorbellApplication.LONGITUDE_EXTRA, longitude);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//将状态栏改为白色，黑色文字
        setContentView(2131492903);
        ButterKnife.bind(this);
        title.setText(2131820787);

        Intent intent = getIntent();

        deviceUid = intent.getStringExtra(DoorbellApplication.DEVICE_UID_EXTRA);
        deviceMode = intent.getIntExtra(DoorbellApplication.DEVICE_MODE_EXTRA, 0);
        // deviceMode defaults to 0 when the extra is absent, which gives the single-image layout.
        // Modes 1 and 2 swap in the first or second battery camera group with their own tip text.
        if (deviceMode == 0) {
            mDeviceImg.setVisibility(View.VISIBLE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews2.setVisibility(View.GONE);
        } else if (deviceMode == 1) {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.VISIBLE);
            mBatteryCamViews2.setVisibility(View.GONE);
            tips.setText(2131820784);
        } else if (deviceMode == 2) {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews2.setVisibility(View.VISIBLE);
            tips.setText(2131820666);
        } else {
            // This branch leaves mBatteryCamViews2 untouched, so its visibility comes from the
            // layout.
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews3.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            tips.setText(2131820666);
            // The animator has to be built first, because redDotAnimator is null until
            // setupRedDotAnimation runs.
            setupRedDotAnimation();
            redDotAnimator.start();
        }

        // Set after the branch in every mode, so the image is in place even when mDeviceImg is
        // hidden. mNext is then enabled unconditionally.
        mDeviceImg.setImageResource(2131623965);
        mNext.setEnabled(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling ends the infinite repeat, so the animator no longer drives mRedDot after the
        // activity is gone.
        if (redDotAnimator != null) {
            redDotAnimator.cancel();
        }
    }

    @Override
    protected void onStop() {
        // After the superclass call, the listener registered by updateNetworkLocation is removed,
        // so it gets no updates while the screen is hidden.
        super.onStop();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Every callback is empty. The coordinates come only from getLastKnownLocation calls, never
     * from the updates this listener receives.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };

    /**
     * 获取经纬度
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    private void fetchLocation(Context context) {
        // Coordinates default to 0, so no GPS or network fix, or any exception, yields "0.0" strings.
        double mLAT = 0;
        double mLNG = 0;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // A GPS reading is used only when the provider is enabled and already holds a last
            // known fix. Otherwise the network path fills the fields and the return skips the log
            // line below.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location;
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (null != location) {
                    mLAT = location.getLatitude();
                    mLNG = location.getLongitude();
                } else {
                    updateNetworkLocation();
                    return;
                }
            } else {
                updateNetworkLocation();
                return;
            }
        } catch (Exception e) {
        }
        longitude = "" + mLNG;
        latitude = "" + mLAT;
        Logger.log("getLngAndLat", "mLNG=" + mLNG + "_mLAT=" + mLAT);
    }

    @SuppressLint("MissingPermission")
    public void updateNetworkLocation() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Network updates are requested at most every 1000 ms with no minimum distance. This is
        // re-registered on each call because onStop removes it.
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener
        );

        //使用网络服务
        Location location;
        double mLAT = 0;
        double mLNG = 0;
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (null != location) {
            mLAT = location.getLatitude();
            mLNG = location.getLongitude();
        }
        // Written even with no cached fix, which replaces earlier coordinates with 0.0 values.
        longitude = "" + mLNG;
        latitude = "" + mLAT;
    }

    private void setupRedDotAnimation() {
        // The alpha keyframes 1, 0, 1 over 1200 ms fade the dot out and back in. REVERSE plays
        // that symmetric sequence backwards, which looks the same, so the dot pulses every 1.2 s
        // until cancelled.
        redDotAnimator = ObjectAnimator.ofFloat(mRedDot, "alpha", 1f, 0f, 1f);
        redDotAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        redDotAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        // All four callbacks are empty, so the listener has no effect on the animation.
        redDotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        redDotAnimator.setDuration(1200);
    }

    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Missing permissions go out in one request with code 13. fetchLocation then runs from
            // onRequestPermissionsResult, and only if every permission is granted.
            if (permissionList.size() != 0) {
                String[] premissionArray = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    premissionArray[i] = permissionList.get(i);
                }
                ActivityCompat.requestPermissions(this, premissionArray, 13);
            } else {
                fetchLocation(this);
            }
        } else {
            fetchLocation(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == 13) {
            int isAllow = 0;
            // The results are summed with GRANTED as 0 and DENIED as -1. For example, [0, 0] gives
            // 0 and fetches, while [0, -1] gives -1 and skips the fetch; an empty array is forced
            // to -1.
            if (results.length > 0) {
                for (int grandResult : results)
                    isAllow += grandResult;
            } else {
                isAllow = -1;
            }
            if (isAllow == 0) {
                fetchLocation(this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the permission check and location read
        // repeat on every return.
        checkLocationPermission();
    }
}
