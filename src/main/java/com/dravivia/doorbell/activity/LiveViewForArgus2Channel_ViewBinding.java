/*
 * Wires the two-channel live-view screen to its inflated layout, on top of the views the two-way
 * intercom binding already connects. The constructor looks up each view by id in the source
 * hierarchy and stores it in the matching field of the target. For tappable views it also attaches
 * a click listener that forwards to a target method, and keeps the view so that listener can be
 * removed later. unbind() reverses all of this and then hands over to the parent binding. It
 * expects the constructor to have run first, and it can succeed only once per instance.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.PannelView;
import com.dravivia.doorbell.widget.RockerView;
import com.dravivia.doorbell.widget.ZoomLayout;

/**
 * Extends the parent binding instead of repeating it, so one constructor call binds both layers
 * and one unbind() call clears both, child first.
 */
public class LiveViewForArgus2Channel_ViewBinding extends LiveViewForTwoWayIntercom_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled at the start of unbind(). A null here is how a repeated
     * unbind() is detected.
     */
    private LiveViewForArgus2Channel target;
    /**
     * These view fields exist only to undo listener registration. Back, close-remote and portrait
     * screenshot have no field on the target, so these references are the only handle on them.
     */
    private View voiceLandButton;
    private View ledButton;
    private View screenLandButton;
    private View panTiltButton;
    private View screenShotPortButton;
    private View ledLandButton;
    private View backButton;
    private View fullScreenButton;
    private View exitFullScreenButton;
    private View wifiSingleTipsView;
    private View closeRemoteButton;
    private View voiceButton;

    /**
     * Every lookup here is required. ButterKnife's Utils throws if an id is missing from the
     * source, or if castView finds an incompatible class. A layout that lacks any of these views
     * therefore fails during construction instead of leaving a null field.
     */
    public LiveViewForArgus2Channel_ViewBinding(final LiveViewForArgus2Channel target, View source) {
        // The two-way screen's views first: its talk row, spinner and remote buttons are bound there.
        super(target, source);
        // Assigned only after super() returns, so the parent's bindings are complete before this
        // level records its target.
        this.target = target;
        // The quoted string is not used to find the view. It only names the field, and the method
        // where there is one, in the exception message when the lookup fails.
        target.mPlayBackground = Utils.findRequiredViewAsType(source, 2131297679, "field 'mPlayBackground'", ImageView.class);
        target.mPlayBackground2 = Utils.findRequiredViewAsType(source, 2131297680, "field 'mPlayBackground2'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, 2131296379, "field 'mTitle'", TextView.class);
        target.mNetSpeed = Utils.findRequiredViewAsType(source, 2131297513, "field 'mNetSpeed'", TextView.class);
        target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, 2131297515, "field 'mNetSpeedUpload'", TextView.class);
        target.mBatteryTV = Utils.findRequiredViewAsType(source, 2131296462, "field 'mBatteryTV'", TextView.class);
        target.mBatteryImg = Utils.findRequiredViewAsType(source, 2131296459, "field 'mBatteryImg'", ImageView.class);
        target.mAnswer = Utils.findRequiredViewAsType(source, 2131297305, "field 'mAnswer'", ImageButton.class);
        target.mAnswerLand = Utils.findRequiredViewAsType(source, 2131297306, "field 'mAnswerLand'", ImageButton.class);
        // Views that both fill a field and take a click handler are first fetched as plain Views,
        // then cast. The raw reference is needed for setOnClickListener and for clearing it in
        // unbind(), while the cast copy goes into the typed field.
        View view = Utils.findRequiredView(source, 2131297331, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
        target.mVoice = Utils.castView(view, 2131297331, "field 'mVoice'", ImageButton.class);
        this.voiceButton = view;
        // ButterKnife's debouncing listener drops further clicks until the main thread re-enables
        // it. That gate is shared by every debouncing listener, so a fast double tap on one or two
        // buttons runs only the first handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Calls through the constructor's final target parameter, not this.target. A click
                // that arrives before the listener is removed still reaches the activity after
                // unbind() has nulled the field.
                target.setVoiceOnOrOffPorit();
            }
        });
        // The portrait LED toggle follows the same fetch, cast, keep and listen pattern. Its
        // landscape counterpart further down gets its own field and listener.
        view = Utils.findRequiredView(source, 2131297317, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
        target.mLiveViewLED = Utils.castView(view, 2131297317, "field 'mLiveViewLED'", ImageButton.class);
        this.ledButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ledSettingPortrait();
            }
        });
        target.mWifiSingle = Utils.findRequiredViewAsType(source, 2131297509, "field 'mWifiSingle'", ImageView.class);
        target.mTextName = Utils.findRequiredViewAsType(source, 2131298216, "field 'mTextName'", TextView.class);
        target.mTipsViews = Utils.findRequiredViewAsType(source, 2131298167, "field 'mTipsViews'", RelativeLayout.class);
        // The Wi-Fi warning text is itself the tap target. Tapping it calls setWiFiSignalPoorGone
        // on the target rather than sending a tap to a separate dismiss button.
        view = Utils.findRequiredView(source, 2131296877, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
        target.mWiFiSingleTips = Utils.castView(view, 2131296877, "field 'mWiFiSingleTips'", TextView.class);
        this.wifiSingleTipsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setWiFiSignalPoorGone();
            }
        });
        target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, 2131296675, "field 'mCouldStorgeDisable'", TextView.class);
        target.wakeupCountTV = Utils.findRequiredViewAsType(source, 2131298305, "field 'wakeupCountTV'", TextView.class);
        target.mSpeedPB = Utils.findRequiredViewAsType(source, 2131297512, "field 'mSpeedPB'", TextView.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, 2131297688, "field 'mPlayViews'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, 2131297743, "field 'mProgressBar'", RelativeLayout.class);
        // The first-channel and second-channel SurfaceViews are bound to separate fields. The
        // target can therefore drive each one independently.
        target.mSurfaceView = Utils.findRequiredViewAsType(source, 2131297685, "field 'mSurfaceView'", SurfaceView.class);
        target.mSurfaceViewChannel2 = Utils.findRequiredViewAsType(source, 2131297687, "field 'mSurfaceViewChannel2'", SurfaceView.class);
        target.mLiveViewDot = Utils.findRequiredViewAsType(source, 2131297309, "field 'mLiveViewDot'", TextView.class);
        target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, 2131297311, "field 'mLiveViewDotViews'", RelativeLayout.class);
        // Exit-full-screen and full-screen are separate views with separate handlers. The
        // constructor does not link their states in any way.
        view = Utils.findRequiredView(source, 2131297312, "field 'mExitFullScreen' and method 'ExitFullScreen'");
        target.mExitFullScreen = Utils.castView(view, 2131297312, "field 'mExitFullScreen'", ImageButton.class);
        this.exitFullScreenButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ExitFullScreen();
            }
        });
        target.mTitleViews = Utils.findRequiredViewAsType(source, 2131298179, "field 'mTitleViews'", RelativeLayout.class);
        target.mInfoViews = Utils.findRequiredViewAsType(source, 2131297196, "field 'mInfoViews'", RelativeLayout.class);
        target.wifiLayout = Utils.findRequiredViewAsType(source, 2131298323, "field 'wifiLayout'", RelativeLayout.class);
        target.topInfos = Utils.findRequiredViewAsType(source, 2131298189, "field 'topInfos'", LinearLayout.class);
        target.viewsBattery = Utils.findRequiredViewAsType(source, 2131298286, "field 'viewsBattery'", LinearLayout.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, 2131297303, "field 'mActionViews'", LinearLayout.class);
        view = Utils.findRequiredView(source, 2131297076, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(view, 2131297076, "field 'mFullScreen'", ImageButton.class);
        this.fullScreenButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goFullScreen();
            }
        });
        // Both zoom containers use the custom ZoomLayout class. If the layout declares either as a
        // different class, castView throws here.
        target.myZoomLayout = Utils.findRequiredViewAsType(source, 2131297461, "field 'myZoomLayout'", ZoomLayout.class);
        target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, 2131297459, "field 'myJpegZoomLayout'", ZoomLayout.class);
        target.jpegImg = Utils.findRequiredViewAsType(source, 2131297255, "field 'jpegImg'", ImageView.class);
        target.jpegLayout = Utils.findRequiredViewAsType(source, 2131297256, "field 'jpegLayout'", RelativeLayout.class);
        target.pannelView = Utils.findRequiredViewAsType(source, 2131297643, "field 'pannelView'", PannelView.class);
        target.mGoHistoryLand = Utils.findRequiredViewAsType(source, 2131297314, "field 'mGoHistoryLand'", ImageButton.class);
        // The landscape voice, screenshot and LED controls mirror the portrait ones but use
        // distinct ids, fields and handler methods. Each one is tracked separately for unbinding.
        view = Utils.findRequiredView(source, 2131297332, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
        target.mVoiceLand = Utils.castView(view, 2131297332, "field 'mVoiceLand'", ImageButton.class);
        this.voiceLandButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setVoiceOnOrOffLand();
            }
        });
        view = Utils.findRequiredView(source, 2131297328, "field 'mScreenLand' and method 'screenShotLand'");
        target.mScreenLand = Utils.castView(view, 2131297328, "field 'mScreenLand'", ImageButton.class);
        this.screenLandButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.screenShotLand();
            }
        });
        target.mDebugInfoTV = Utils.findRequiredViewAsType(source, 2131296757, "field 'mDebugInfoTV'", TextView.class);
        // mClickView and mBottomViewsBG are stored as plain Views with no cast. Any view class at
        // these ids is accepted.
        target.mClickView = Utils.findRequiredView(source, 2131296634, "field 'mClickView'");
        target.mPreviewResolution = Utils.findRequiredViewAsType(source, 2131297697, "field 'mPreviewResolution'", ImageView.class);
        target.mDeviceAlias = Utils.findRequiredViewAsType(source, 2131296820, "field 'mDeviceAlias'", TextView.class);
        view = Utils.findRequiredView(source, 2131297318, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
        target.mLiveViewLEDLand = Utils.castView(view, 2131297318, "field 'mLiveViewLEDLand'", ImageButton.class);
        this.ledLandButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ledSettingLandscape();
            }
        });
        target.surfaceMain = Utils.findRequiredViewAsType(source, 2131298081, "field 'surfaceMain'", RelativeLayout.class);
        target.mStatusTips = Utils.findRequiredViewAsType(source, 2131298065, "field 'mStatusTips'", TextView.class);
        target.usernameTv = Utils.findRequiredViewAsType(source, 2131298270, "field 'usernameTv'", TextView.class);
        target.netStatus1 = Utils.findRequiredViewAsType(source, 2131297518, "field 'netStatus1'", TextView.class);
        target.netStatus2 = Utils.findRequiredViewAsType(source, 2131297519, "field 'netStatus2'", TextView.class);
        target.mBottomViewsBG = Utils.findRequiredView(source, 2131296488, "field 'mBottomViewsBG'");
        target.batteryLayout = Utils.findRequiredViewAsType(source, 2131296460, "field 'batteryLayout'", LinearLayout.class);
        // The pan-tilt button opens the pan-tilt views. The remote panel and RockerView bound just
        // after it are only stored, and this binding gives them no listeners.
        view = Utils.findRequiredView(source, 2131297322, "field 'mliveViewPanTilt' and method 'showPanTiltViews'");
        target.mliveViewPanTilt = Utils.castView(view, 2131297322, "field 'mliveViewPanTilt'", ImageButton.class);
        this.panTiltButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showPanTiltViews();
            }
        });
        target.bottomRemoteView = Utils.findRequiredViewAsType(source, 2131296482, "field 'bottomRemoteView'", RelativeLayout.class);
        target.rockerView = Utils.findRequiredViewAsType(source, 2131297895, "field 'rockerView'", RockerView.class);
        // Bound only for its click method, with no target field. The description therefore
        // mentions only the method, and backButton is the sole reference kept.
        view = Utils.findRequiredView(source, 2131296508, "method 'backOnClick'");
        this.backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backOnClick();
            }
        });
        // The close-remote control is also method-only. Its handler is closeRemoteView on the
        // target.
        view = Utils.findRequiredView(source, 2131297854, "method 'closeRemoteView'");
        this.closeRemoteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeRemoteView();
            }
        });
        // The portrait screenshot view is method-only, while the landscape screenshot view above
        // also fills mScreenLand. The two follow different patterns, so changes to one do not
        // carry over to the other.
        view = Utils.findRequiredView(source, 2131297327, "method 'screenShotPorit'");
        this.screenShotPortButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.screenShotPorit();
            }
        });
    }

    /**
     * Clears this level in a fixed order: mark as cleared, null the target's fields, detach
     * listeners, then clear the parent's bindings. A second call throws at the null check instead
     * of clearing twice.
     */
    @Override
    public void unbind() {
        // Copied to a local because the field is nulled before the remaining fields of the target
        // are cleared.
        LiveViewForArgus2Channel target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Nulled first so that any later unbind() on this instance hits the
            // IllegalStateException branch.
            this.target = null;
            // Releasing every view field on the target lets the activity drop its hold on the view
            // tree. Only fields bound by this level are cleared here, and the parent's fields are
            // left to super.unbind().
            target.mPlayBackground = null;
            target.mPlayBackground2 = null;
            target.mTitle = null;
            target.mNetSpeed = null;
            target.mNetSpeedUpload = null;
            target.mBatteryTV = null;
            target.mBatteryImg = null;
            target.mAnswer = null;
            target.mAnswerLand = null;
            target.mVoice = null;
            target.mLiveViewLED = null;
            target.mWifiSingle = null;
            target.mTextName = null;
            target.mTipsViews = null;
            target.mWiFiSingleTips = null;
            target.mCouldStorgeDisable = null;
            target.wakeupCountTV = null;
            target.mSpeedPB = null;
            target.mPlayViews = null;
            target.mProgressBar = null;
            target.mSurfaceView = null;
            target.mSurfaceViewChannel2 = null;
            target.mLiveViewDot = null;
            target.mLiveViewDotViews = null;
            target.mExitFullScreen = null;
            target.mTitleViews = null;
            target.mInfoViews = null;
            target.wifiLayout = null;
            target.topInfos = null;
            target.viewsBattery = null;
            target.mActionViews = null;
            target.mFullScreen = null;
            target.myZoomLayout = null;
            target.myJpegZoomLayout = null;
            target.jpegImg = null;
            target.jpegLayout = null;
            target.pannelView = null;
            target.mGoHistoryLand = null;
            target.mVoiceLand = null;
            target.mScreenLand = null;
            target.mDebugInfoTV = null;
            target.mClickView = null;
            target.mPreviewResolution = null;
            target.mDeviceAlias = null;
            target.mLiveViewLEDLand = null;
            target.surfaceMain = null;
            target.mStatusTips = null;
            target.usernameTv = null;
            target.netStatus1 = null;
            target.netStatus2 = null;
            target.mBottomViewsBG = null;
            target.batteryLayout = null;
            target.mliveViewPanTilt = null;
            target.bottomRemoteView = null;
            target.rockerView = null;
            // Each anonymous listener holds the activity through the captured target. Setting the
            // listener to null removes that reference from the view, and the binding's own
            // reference is then cleared.
            this.voiceLandButton.setOnClickListener((OnClickListener)null);
            this.voiceLandButton = null;
            this.ledButton.setOnClickListener((OnClickListener)null);
            this.ledButton = null;
            this.screenLandButton.setOnClickListener((OnClickListener)null);
            this.screenLandButton = null;
            this.panTiltButton.setOnClickListener((OnClickListener)null);
            this.panTiltButton = null;
            this.screenShotPortButton.setOnClickListener((OnClickListener)null);
            this.screenShotPortButton = null;
            this.ledLandButton.setOnClickListener((OnClickListener)null);
            this.ledLandButton = null;
            // The method-only views must be detached here too. They are reachable only through
            // these fields, so skipping them would leave their listeners attached.
            this.backButton.setOnClickListener((OnClickListener)null);
            this.backButton = null;
            this.fullScreenButton.setOnClickListener((OnClickListener)null);
            this.fullScreenButton = null;
            this.exitFullScreenButton.setOnClickListener((OnClickListener)null);
            this.exitFullScreenButton = null;
            this.wifiSingleTipsView.setOnClickListener((OnClickListener)null);
            this.wifiSingleTipsView = null;
            this.closeRemoteButton.setOnClickListener((OnClickListener)null);
            this.closeRemoteButton = null;
            this.voiceButton.setOnClickListener((OnClickListener)null);
            this.voiceButton = null;
            // Called last so the parent clears its own fields and listeners only after this level
            // has finished. The parent does its own cleanup without relying on this class's
            // fields.
            super.unbind();
        }
    }
}
