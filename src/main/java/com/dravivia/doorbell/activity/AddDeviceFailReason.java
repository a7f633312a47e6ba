/*
 * Shows why adding a device failed and offers a way back. Try again closes the whole Wi‑Fi setup
 * sequence along with this screen.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;

public class AddDeviceFailReason extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Each setup screen is removed through the shared ActivityStack, and then this one is
     * finished, so the user returns to whatever was open before the Wi‑Fi steps began.
     */
    @OnClick(R.id.tv_tryAgain)
    void tryAgain() {
        // Order only matters in that all four must be gone before finish() exposes the screen
        // beneath.
        ActivityStack.getInstance().finishActivity(AddDeviceConnectWiFi.class);
        ActivityStack.getInstance().finishActivity(AddDeviceOpenWiFi.class);
        ActivityStack.getInstance().finishActivity(AddDeviceOpenNewWiFi.class);
        ActivityStack.getInstance().finishActivity(AddDeviceInputWiFiInfo.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_fail_reason);
        ButterKnife.bind(this);
        title.setText(R.string.addFailReason);
    }
}
