/*
 * Shows the open-Wi-Fi step. onCreate reads the UID, mode, isZ20 flag and ChildNote from the
 * incoming intent and picks a picture; for model "B1" it also sets the texts and moves on at once.
 * Each onStart checks the location permissions and fills latitude and longitude, either directly
 * or from onRequestPermissionsResult after the user answers. fetchLocation can fall back to
 * updateNetworkLocation, which registers locationListener; onStop removes it again. next() sends
 * the collected fields to the BLE scan screen or the LED blinking screen, depending on the
 * ChildNote's pairing type.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.ChildNote;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceOpenNewWiFi extends BaseActivity {

    @BindView(2131296379)
    TextView title;
    @BindView(2131296508)
    ImageButton btnLeft;
    @BindView(2131298162)
    TextView tips;
    @BindView(2131297600)
    ImageView mDeviceImg;
    int retryCount = 10;
    /**
     * latitude and longitude start as empty strings and keep that value until a location read
     * runs, so next() sends "" for both if called before one does.
     */
    private String deviceUid, latitude = "", longitude = "";
    private int deviceMode;

    private ChildNote childNote;
    /**
     * When true, onCreate never reads the ChildNote, so childNote stays null and next() takes the
     * LED blinking route.
     */
    private boolean isZ20 = false;

    @OnClick(2131296508)
    void back() {
        finish();
    }

    @OnClick(2131297596)
    void next() {
        Intent i = new Intent();
        i.putExtra(DoorbellApplication.DEVICE_UID_EXTRA, deviceUid);
        i.putExtra(DoorbellApplication.DEVICE_MODE_EXTRA, deviceMode);
        i.putExtra(DoorbellApplication.LATITUDE_EXTRA, latitude);
        i.putExtra(DoorbellApplication.LONGITUDE_EXTRA, longitude);
        i.putExtra("CHILDNOTE_EXTRA", childNote);
        i.putExtra("isZ20", isZ20);
        // Pairing type 1 selects AddDeviceBLEForScan. Any other type, or no ChildNote at all,
        // selects AddDeviceNewLEDBlinking, which reads the isZ20 extra to choose its picture.
        if (null != childNote) {
            if (childNote.getPairingType() == 1) {
                i.setClass(this, AddDeviceBLEForScan.class);
            } else {
                i.setClass(this, AddDeviceNewLEDBlinking.class);
            }
        } else {
            i.setClass(this, AddDeviceNewLEDBlinking.class);
        }
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//将状态栏改为白色，黑色文字
        setContentView(2131492902);
        ButterKnife.bind(this);
        title.setText(2131820787);

        Intent intent = getIntent();
        isZ20 = intent.getBooleanExtra("isZ20", false);
        deviceMode = intent.getIntExtra(DoorbellApplication.DEVICE_MODE_EXTRA, 0);
        deviceUid = intent.getStringExtra(DoorbellApplication.DEVICE_UID_EXTRA);
        // isZ20 takes priority: the fixed GIF is shown and the ChildNote extra is ignored even if
        // it is present.
        if (isZ20) {
            ((RequestBuilder) Glide.with(AddDeviceOpenNewWiFi.this)
                    .asGif()
                    .load(2131624848)
                    .centerCrop())
                    .into(mDeviceImg);
        } else {
            childNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
            if (null != childNote) {
                // Pairing type 1 shows the pairing image as a still bitmap; any other type
                // animates the general image URL as a GIF.
                if (childNote.getPairingType() == 1) {
                    ((RequestBuilder) Glide.with(AddDeviceOpenNewWiFi.this)
                            .asBitmap()
                            .load(childNote.getPairingImageUrl())
                            .centerCrop())
                            .into(mDeviceImg);
                } else {
                    ((RequestBuilder) Glide.with(AddDeviceOpenNewWiFi.this)
                            .asGif()
                            .load(childNote.getImageUrl())
                            .centerCrop())
                            .into(mDeviceImg);
                }

                // For model "B1", next() is called directly from onCreate, before onStart has run
                // checkLocationPermission. The following screen therefore receives the initial
                // empty latitude and longitude, and this activity stays on the back stack beneath
                // it.
                if (childNote.getModel().equals("B1")) {
                    title.setText(2131821287);
                    tips.setText(2131820667);
                    next();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Removes the listener that updateNetworkLocation registered, so it gets no updates while
        // the screen is hidden; the next onStart may register it again.
        super.onStop();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Every callback is empty, so the updates it receives change nothing. Latitude and longitude
     * come only from getLastKnownLocation calls.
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
        // Coordinates default to 0, so no GPS or network fix, or any exception, yields the strings
        // "0.0"; a real fix gives e.g. "22.5431".
        double mLAT = 0;
        double mLNG = 0;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // A GPS reading is used only when the GPS provider is enabled and already holds a last
            // known fix. Both other cases hand over to updateNetworkLocation and return, which
            // skips the log line below.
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
        // Asks for network updates at most every 1000 ms with no minimum distance. This is
        // repeated on each call because onStop removes the registration.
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
        // Written even when no cached network fix exists, which overwrites any earlier coordinates
        // with 0.0 values.
        longitude = "" + mLNG;
        latitude = "" + mLAT;
    }

    private void checkLocationPermission() {
        // Below Android 6.0 (API 23), location permissions are granted at install time, so the
        // location is read at once.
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
            // Request code 13 ties this request to the matching branch in
            // onRequestPermissionsResult. Missing permissions are requested together in one
            // dialog, and fetchLocation waits for the answer.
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
            // Each result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
            // only when all were granted. For example, [0, 0] sums to 0 and fetches, while [0, -1]
            // sums to -1 and does not. An empty array, as when the request is interrupted, is
            // forced to -1.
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
        // Runs every time the screen becomes visible, so the coordinates are read again on each
        // return.
        checkLocationPermission();
    }
}
