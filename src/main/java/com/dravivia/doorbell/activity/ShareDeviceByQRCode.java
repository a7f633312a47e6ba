/*
 * Shows a QR code built from the content extra, together with the device's name and icon, and lets
 * the user save that panel as a JPEG. onCreate draws the code, loads the icon with Glide,
 * registers ShareResultReceiver for share_result_action and raises the window brightness to full.
 * Saving captures the panel's drawing cache on the main thread, writes it on a worker thread and
 * posts the outcome back through the handler. When a share_result_action broadcast arrives, the
 * receiver maps its result to a dialog message, and the dialog's button closes the screen. The
 * receiver is unregistered in onDestroy.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.QRCodeUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.io.File;

public class ShareDeviceByQRCode extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;

    @BindView(R.id.img_qr_code)
    ImageView mQRCodeImg;
    @BindView(R.id.text_tips)
    TextView mTips;

    @BindView(R.id.rel_qr_code)
    RelativeLayout mQRRel;
    @BindView(R.id.text_device_name_qr_code)
    TextView mDeviceName;
    @BindView(R.id.image_device_type)
    ImageView mDeviceType;
    Device device;
    @BindView(R.id.button_save_qr_code)
    ImageButton saveQRCode;
    @BindView(R.id.text_save_qr_code)
    TextView saveQRCodeTV;

    /**
     * Created during activity construction on the main thread, so runnables posted to it by the
     * save thread run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Stays empty when the intent has no content extra; then no code image is set.
     */
    String qrContent = "";

    ShareResultReceiver shareResultReceiver = new ShareResultReceiver();

    private void registerActionReceiver() {
        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction("share_result_action");
        registerReceiver(shareResultReceiver, shareFilter);
    }

    private void saveQRCodeImage() {
        // The panel is captured on the UI thread, and only the finished Bitmap is handed to the
        // worker thread below.
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        // The save controls are hidden while saving and shown again once the write finishes.
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bitmap = mQRRel.getDrawingCache();

        new Thread() {
            @Override
            public void run() {
                if (bitmap != null) {
                    try {
                        String dirPath = ServerConfig.liveHomePublicDir;
                        File file = new File(dirPath);
                        if (!file.exists()) {
                            // mkdir creates only the last directory level, so the parent of
                            // liveHomePublicDir must already exist for the write to succeed.
                            file.mkdir();
                        }
                        // The name is the current time in milliseconds, so saves made in different
                        // milliseconds don't overwrite each other.
                        String fileName = dirPath + File.separator + System.currentTimeMillis() + ".jpg";
                        FileUtils2.saveBitmap(ShareDeviceByQRCode.this, bitmap, fileName);
                        // This pause keeps the loading dialog up for at least 900 ms after the
                        // write before the result is posted.
                        Thread.sleep(900);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShareDeviceByQRCode.this, 2131821298, Toast.LENGTH_LONG).show();
                                LoadingDialog.dismiss();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShareDeviceByQRCode.this, 2131821297, Toast.LENGTH_LONG).show();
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

    //设置当前屏幕亮度值 0--255，并使之生效
    public void setWindowBrightness(int brightness) {
        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        // Example: 255 gives 1.0 and 128 gives about 0.502. An input of 0, or any negative value
        // other than -1, is raised to 1, about 0.0039, so a factor of 0 is never set. Values above
        // 255 are not clamped and give more than 1.0.
        float f=0f;
        if(brightness == -1){
            mParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;//如果为-1，则设置为系统默认亮度
        }else {
            if(brightness<=0){
                brightness =1;
            }
            f = brightness / 255.0f;
            mParams.screenBrightness = f;
        }
        mWindow.setAttributes(mParams);
    }

    /**
     * Pressing the dialog's one button dismisses it and finishes the activity, whatever result the
     * message reports.
     */
    void showShareResultDialog(int msgId){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(2131821169);
        dialog.setMessage(getString(msgId));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131820544),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ShareDeviceByQRCode.this.finish();
                    }
                });
        dialog.show();
    }

    @OnClick(R.id.btn_left)
    void back() {
        this.finish();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492978);
        ButterKnife.bind(this);
        title.setText(2131820844);
        btnRight.setVisibility(View.INVISIBLE);
        btnRight.setText(2131821295);
        Intent intent = getIntent();
        // The tips text is a format string filled with a second string resource.
        mTips.setText(String.format(getResources().getString(2131821302), getResources().getString(2131820677)));
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = intent.getParcelableExtra("DEVICE_EXTRA");
        }
        if (intent.hasExtra("content")) {
            qrContent = intent.getStringExtra("content");
            Bitmap bitmap = QRCodeUtils.createQRCodeBitmap(qrContent, 500);
            mQRCodeImg.setImageBitmap(bitmap);
        }
        // device is read only when DEVICE_EXTRA is present, yet its name, type and icon URL are
        // used unconditionally here, so callers must supply that extra.
        mDeviceName.setText(device.getName());
        RequestOptions options = new RequestOptions();
        // The error image uses the same choice with the condition inverted, so for a given type
        // the placeholder and the error image are the same drawable.
        options.placeholder(DoorbellApplication.isBellType(device.getType()) ? 2131624126 : 2131624125);
        options.error(!DoorbellApplication.isBellType(device.getType()) ? 2131624125 : 2131624126);
        Glide.with(this).load(device.getIconUrl()).apply(options).into(mDeviceType);
        registerActionReceiver();
        setWindowBrightness(255);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shareResultReceiver);
    }

    @OnClick(R.id.button_save_qr_code)
    void saveQRCodeImg() {
        // The dialog shown here is dismissed by whichever runnable the save thread posts on
        // success or failure.
        LoadingDialog.show(this, 0);
        saveQRCodeImage();
    }

    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Results 0, 1 and 10034 each have their own message. A missing extra, which reads as
            // -1, or any other code falls to the generic message.
            if ("share_result_action".equals(intent.getAction())) {
                int share_result = intent.getIntExtra("result", -1);
                if (share_result == 0) {
                    showShareResultDialog(2131821328);
                } else if (share_result == 1) {
                    showShareResultDialog(2131821170);
                }else if(share_result == 10034){
                    showShareResultDialog(2131821303);
                } else {
                    showShareResultDialog(2131821083);
                }
            }
        }
    }
}
