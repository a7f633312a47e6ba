/*
 * Shows a header with a fixed title and a visible back button that finishes the activity; it keeps
 * no state beyond its three bound views.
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
import com.dravivia.doorbell.util.BaseActivity;

public class Settings extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    ImageButton btnRight;

    @OnClick(R.id.btn_left)
    void back(){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131492986);
        ButterKnife.bind(this);
        title.setText("设置");
        // The left button is made visible here; the right button is bound but keeps whatever
        // visibility the layout gives it.
        btnLeft.setVisibility(View.VISIBLE);
    }
}
