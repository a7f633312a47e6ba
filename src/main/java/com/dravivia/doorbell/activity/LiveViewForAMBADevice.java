package com.dravivia.doorbell.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;

/**
 * Live view of an AMBA device: the button screen (LiveView) with its own layout, which adds the
 * landscape upload speed and resolution, the sound meters of both sides, the talk hint and the
 * names of the users watching. Its binding binds LiveView's and the two-way screen's views first
 * (in the include its layout holds, not shown) and then this screen's own. Teardown runs through
 * AmbaStopWorkThread, whose reconnect wakes the device through uiHandler (message 17).
 */
public class LiveViewForAMBADevice extends LiveView {
    /** Where the reconnect after a stop with flag 5 stands. */
    enum WakeupState {
        SendingWakeup
    }

    /** The sound switch of this screen (a text with the sound icon above it). */
    TextView mVoice;
    TextView mNetSpeedUploadL;
    ImageView mPreviewResolutionL;
    ImageView mSoundPowerIndicatorLeft;
    ImageView mSoundPowerIndicatorRight;
    TextView mToldToTalk;
    TextView mUserNames;
    TextView mWiFiSingleTipsLand;
    WakeupState wakeupState;
    /** The sound switch's icon when the sound is off. */
    Drawable voiceOffDrawable;

    /** The screen's handler: message 17 sends the device the wakeup. */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17 && device != null) {
                DeviceApi.wakeup(device.getSn());
            }
        }
    };

    /** This screen's views ahead of the button screen's layout. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID == R.layout.activity_live_intercom ? R.layout.activity_live_amba : layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceOffDrawable = getDrawable(R.mipmap.soundoff_big);
        voiceOffDrawable.setBounds(0, 0, voiceOffDrawable.getIntrinsicWidth(), voiceOffDrawable.getIntrinsicHeight());
        // The binding gives this screen's talk button no handler: it talks as LiveView's does.
        if (mAnswer != null) {
            mAnswer.setOnClickListener(v -> answerPorit());
        }
    }

    @Override
    Thread newStopWorkThread(int action) {
        return new AmbaStopWorkThread(this, action);
    }
}
