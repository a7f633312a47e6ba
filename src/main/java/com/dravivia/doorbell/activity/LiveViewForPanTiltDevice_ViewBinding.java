/*
 * Wires the views of a live-view layout into the fields of a LiveViewForPanTiltDevice and routes
 * clicks on chosen views to its handler methods, following ButterKnife's Unbinder contract. The
 * constructor looks up each view id in the given source hierarchy and casts it to the field's
 * declared type. For clickable views it also installs a debounced listener that calls back into
 * the target. It remembers each view that got a listener, so that unbind can later detach those
 * listeners and null every field it set. The constructor must run before unbind, and unbind may
 * run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.GifView;
import com.dravivia.doorbell.widget.RockerView;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.doorbell.widget.ZoomLayout;

/**
 * One instance links one target to its views from construction until unbind; unbind leaves it
 * unusable, so a new binding needs a new instance.
 */
public class LiveViewForPanTiltDevice_ViewBinding implements Unbinder {
    /**
     * The bound object stays non-null from construction until unbind, and its null value is what
     * makes a second unbind call fail.
     */
    private LiveViewForPanTiltDevice target;

    /**
     * Each view* field keeps the raw View that received a click listener, so unbind can remove
     * that listener; the target's own fields are not enough, because some listened views are never
     * stored on the target.
     */
    private View viewVoice;

    private View viewWiFiSingleTips;

    private View viewExitFullScreen;

    private View viewRemoteLandDisplay;

    private View viewFullScreen;

    private View viewPanTilt;

    private View viewGoHistoryLand;

    private View viewGoHistory;

    private View viewVoiceLand;

    private View viewScreenLand;

    private View viewLed;

    private View viewLedLand;

    private View viewRemoteMiddle;

    /**
     * The last three listener holders belong to views bound only for their click method, with no
     * matching field on the target.
     */
    private View viewBack;

    private View viewScreenShot;

    private View viewCloseRemote;

    /**
     * Every lookup here is required: if an id is missing from source, or a view is not of the
     * requested class, ButterKnife throws and the constructor stops partway, leaving the fields
     * and listeners set before that point in place.
     */
    public LiveViewForPanTiltDevice_ViewBinding(LiveViewForPanTiltDevice target, View source) {
        this.target = target;

        // Scratch reference reused by each view that needs both a field and a listener, so that
        // view is found once and then cast.
        View view;
        // The quoted text only names the field in the exception message when a lookup fails; it
        // has no effect on which view is found.
        target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_background, "field 'mPlayBackground'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed, "field 'mNetSpeed'", TextView.class);
        target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_upload, "field 'mNetSpeedUpload'", TextView.class);
        target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery, "field 'mBatteryTV'", TextView.class);
        target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
        target.mAnswer = Utils.findRequiredViewAsType(source, R.id.answer, "field 'mAnswer'", ImageButton.class);
        target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.answer_land, "field 'mAnswerLand'", ImageButton.class);
        // For views with a handler, the lookup by id is untyped at first; the description names
        // both the field and the method, so a failure message points at both.
        view = Utils.findRequiredView(source, R.id.voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
        // castView checks the already-found view against ImageButton, while the uncast reference
        // stays in view for the listener holder below.
        target.mVoice = Utils.castView(view, R.id.voice, "field 'mVoice'", ImageButton.class);
        viewVoice = view;
        // DebouncingOnClickListener drops any click that arrives before the re-enable step it
        // posts to the view has run, and that block is shared by every such listener, so a rapid
        // second tap on this or another bound view is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The anonymous listener captures the constructor's target parameter, not the
                // field, so clearing this.target in unbind does not stop it; only removing the
                // listener does.
                target.setVoiceOnOrOffPorit();
            }
        });

        target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.wifi_single, "field 'mWifiSingle'", ImageView.class);
        target.mTextName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'mTextName'", TextView.class);
        target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.wifisignal_poor_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
        target.mWiFiSingleTips = Utils.castView(view, R.id.wifisignal_poor_tips, "field 'mWiFiSingleTips'", TextView.class);
        viewWiFiSingleTips = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setWiFiSignalPoorGone();
            }
        });

        target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.cloud_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
        target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_all_count, "field 'wakeupCountTV'", TextView.class);
        // mSpeedPB is bound as a TextView, so the element with id speed_pb must be a TextView or a
        // subclass, or the type check throws.
        target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.speed_pb, "field 'mSpeedPB'", TextView.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
        // Likewise, the id pb must resolve to a RelativeLayout here, whatever the field name
        // suggests.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mProgressBar'", RelativeLayout.class);
        // mSurfaceView at surface_view and mSurfaceViewDrawShape at surfaceViewDrawShape are bound
        // as two distinct views.
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mSurfaceView'", SurfaceView.class);
        target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.liveview_dot, "field 'mLiveViewDot'", TextView.class);
        target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.liveview_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
        // Entering and leaving full screen use separate views with separate handlers
        // (ExitFullScreen here, goFullScreen further down), and both must exist in the same
        // hierarchy at bind time.
        view = Utils.findRequiredView(source, R.id.exit_full_screen, "field 'mExitFullScreen' and method 'ExitFullScreen'");
        target.mExitFullScreen = Utils.castView(view, R.id.exit_full_screen, "field 'mExitFullScreen'", ImageButton.class);
        viewExitFullScreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ExitFullScreen();
            }
        });

        view = Utils.findRequiredView(source, R.id.remote_land_display, "field 'mRemoteLandDisplay' and method 'remoteDisplayLand'");
        target.mRemoteLandDisplay = Utils.castView(view, R.id.remote_land_display, "field 'mRemoteLandDisplay'", ImageButton.class);
        viewRemoteLandDisplay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.remoteDisplayLand();
            }
        });

        // The landscape remote area and its rocker are bound as fields only; this binding sets up
        // no touch handling for rockerViewLand.
        target.mRemoteActionViewsLand = Utils.findRequiredViewAsType(source, R.id.remote_actions_layout_land, "field 'mRemoteActionViewsLand'", RelativeLayout.class);
        target.rockerViewLand = Utils.findRequiredViewAsType(source, R.id.rockerView_land, "field 'rockerViewLand'", RockerView.class);
        // mTitleViews comes from id title_pan, not title; title is the separate mTitle TextView
        // bound at the top.
        target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_pan, "field 'mTitleViews'", RelativeLayout.class);
        target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
        target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
        target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
        target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
        target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mBottomViews'", RelativeLayout.class);
        target.mHoldTalkTV = Utils.findRequiredViewAsType(source, R.id.hold_talk_tv, "field 'mHoldTalkTV'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.actions_views, "field 'mActionViews'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
        viewFullScreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goFullScreen();
            }
        });

        view = Utils.findRequiredView(source, R.id.liveview_ptz, "field 'mliveViewPanTilt' and method 'showPanTiltViews'");
        target.mliveViewPanTilt = Utils.castView(view, R.id.liveview_ptz, "field 'mliveViewPanTilt'", ImageButton.class);
        viewPanTilt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showPanTiltViews();
            }
        });

        target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
        target.jpegLayout = Utils.findRequiredViewAsType(source, R.id.jpeg_img_lay, "field 'jpegLayout'", RelativeLayout.class);
        target.surfaceLayout = Utils.findRequiredViewAsType(source, R.id.surface_lay, "field 'surfaceLayout'", RelativeLayout.class);
        // History, voice, screenshot and LED controls each come as a portrait and a landscape
        // view, and both are required, so the layout must carry both variants at once and each
        // variant has its own handler method.
        view = Utils.findRequiredView(source, R.id.liveview_go_his_land, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
        target.mGoHistoryLand = Utils.castView(view, R.id.liveview_go_his_land, "field 'mGoHistoryLand'", ImageButton.class);
        viewGoHistoryLand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goHistoricalEventsLand();
            }
        });

        view = Utils.findRequiredView(source, R.id.liveview_go_his, "field 'mLiveViewGoHis' and method 'goHistoricalEvents'");
        target.mLiveViewGoHis = Utils.castView(view, R.id.liveview_go_his, "field 'mLiveViewGoHis'", ImageButton.class);
        viewGoHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goHistoricalEvents();
            }
        });

        view = Utils.findRequiredView(source, R.id.voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
        target.mVoiceLand = Utils.castView(view, R.id.voice_land, "field 'mVoiceLand'", ImageButton.class);
        viewVoiceLand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setVoiceOnOrOffLand();
            }
        });

        view = Utils.findRequiredView(source, R.id.screen_shot_land, "field 'mScreenLand' and method 'screenShotLand'");
        target.mScreenLand = Utils.castView(view, R.id.screen_shot_land, "field 'mScreenLand'", ImageButton.class);
        viewScreenLand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.screenShotLand();
            }
        });

        target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info_textview, "field 'mDebugInfoTV'", TextView.class);
        // mClickView and mBottomViewsBG are taken as plain View through findRequiredView, so any
        // view class is accepted for those ids.
        target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
        target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_high_low, "field 'mPreviewResolution'", ImageView.class);
        target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
        target.mLiveViewLEDViews = Utils.findRequiredViewAsType(source, R.id.liveview_setting_led_views, "field 'mLiveViewLEDViews'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.liveview_setting_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
        target.mLiveViewLED = Utils.castView(view, R.id.liveview_setting_led, "field 'mLiveViewLED'", ImageButton.class);
        viewLed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ledSettingPortrait();
            }
        });

        view = Utils.findRequiredView(source, R.id.liveview_setting_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
        target.mLiveViewLEDLand = Utils.castView(view, R.id.liveview_setting_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
        viewLedLand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ledSettingLandscape();
            }
        });

        // Speak time counters also exist for both orientations, as TextViews with no handlers.
        target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.speak_time_count, "field 'mSpeakTimeCount'", TextView.class);
        target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.speak_time_count_land, "field 'mSpeakTimeCountLand'", TextView.class);
        target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
        // mSurfaceViewDrawShape must be the project's SurfaceViewDrawShape type; a plain
        // SurfaceView at that id would fail the type check.
        target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surfaceViewDrawShape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
        target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status_1, "field 'netStatus1'", TextView.class);
        target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status_2, "field 'netStatus2'", TextView.class);
        target.batteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_layout, "field 'batteryLayout'", LinearLayout.class);
        // rc_middle is cast to GifView and gets a click handler, while rc_middle_bg below is a
        // separate Button with no handler from this binding.
        view = Utils.findRequiredView(source, R.id.rc_middle, "field 'remoteMiddleIm' and method 'remoteMiddleButton'");
        target.remoteMiddleIm = Utils.castView(view, R.id.rc_middle, "field 'remoteMiddleIm'", GifView.class);
        viewRemoteMiddle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.remoteMiddleButton();
            }
        });

        // mStatusTips reads id status_view and usernameTv reads id name; field and id names differ
        // here, so trace a layout element to its field by id.
        target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator, "field 'mSoundPowerIndicator'", ImageView.class);
        target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusTips'", TextView.class);
        target.usernameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'usernameTv'", TextView.class);
        target.mBottomViewsBG = Utils.findRequiredView(source, R.id.bottom_views_bg, "field 'mBottomViewsBG'");
        target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_layout, "field 'myZoomLayout'", ZoomLayout.class);
        target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_jpeg_layout, "field 'myJpegZoomLayout'", ZoomLayout.class);
        target.bottomRemoteView = Utils.findRequiredViewAsType(source, R.id.rc_bg_lay, "field 'bottomRemoteView'", RelativeLayout.class);
        // The direction Buttons for portrait and landscape, and both RockerViews, are bound as
        // fields only; no listener is attached to them here.
        target.remoteLeftBt = Utils.findRequiredViewAsType(source, R.id.rc_left, "field 'remoteLeftBt'", Button.class);
        target.rockerView = Utils.findRequiredViewAsType(source, R.id.rockerView, "field 'rockerView'", RockerView.class);
        target.remoteRightBt = Utils.findRequiredViewAsType(source, R.id.rc_right, "field 'remoteRightBt'", Button.class);
        target.remoteUpBt = Utils.findRequiredViewAsType(source, R.id.rc_up, "field 'remoteUpBt'", Button.class);
        target.remoteDownBt = Utils.findRequiredViewAsType(source, R.id.rc_down, "field 'remoteDownBt'", Button.class);
        target.remoteMiddleBt = Utils.findRequiredViewAsType(source, R.id.rc_middle_bg, "field 'remoteMiddleBt'", Button.class);
        target.remoteLeftBtLand = Utils.findRequiredViewAsType(source, R.id.rc_left_land, "field 'remoteLeftBtLand'", Button.class);
        target.remoteRightBtLand = Utils.findRequiredViewAsType(source, R.id.rc_right_land, "field 'remoteRightBtLand'", Button.class);
        target.remoteUpBtLand = Utils.findRequiredViewAsType(source, R.id.rc_up_land, "field 'remoteUpBtLand'", Button.class);
        target.remoteDownBtLand = Utils.findRequiredViewAsType(source, R.id.rc_down_land, "field 'remoteDownBtLand'", Button.class);
        target.remoteMiddleBtLand = Utils.findRequiredViewAsType(source, R.id.rc_middle_land, "field 'remoteMiddleBtLand'", Button.class);
        // niceSpinnerScreen is typed as Spinner, so the id must resolve to a Spinner or a
        // subclass.
        target.niceSpinnerScreen = Utils.findRequiredViewAsType(source, R.id.nice_spinner_screen, "field 'niceSpinnerScreen'", Spinner.class);
        // From here on, views are bound only for their click method: nothing is written to the
        // target, and the listener holder is the only reference this class keeps.
        view = Utils.findRequiredView(source, R.id.go_back, "method 'backOnClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backOnClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.screen_shot_porit, "method 'screenShotPorit'");
        viewScreenShot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.screenShotPorit();
            }
        });

        view = Utils.findRequiredView(source, R.id.close_rc, "method 'closeRemoteView'");
        viewCloseRemote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeRemoteView();
            }
        });

    }

    /**
     * Clears everything the constructor set: first the target reference, then every view field on
     * the target, then each click listener. After it returns, the target's bound fields read null,
     * so target code that runs later must not assume they are set.
     */
    public void unbind() {
        LiveViewForPanTiltDevice target = this.target;
        // A second call finds target already null and throws IllegalStateException instead of
        // repeating the work.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else, which is what arms the guard above for any later call.
        this.target = null;
        // Nulling these fields means the target keeps no references to the bound views after
        // unbind.
        target.mPlayBackground = null;
        target.mTitle = null;
        target.mNetSpeed = null;
        target.mNetSpeedUpload = null;
        target.mBatteryTV = null;
        target.mBatteryImg = null;
        target.mAnswer = null;
        target.mAnswerLand = null;
        target.mVoice = null;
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
        target.mLiveViewDot = null;
        target.mLiveViewDotViews = null;
        target.mExitFullScreen = null;
        target.mRemoteLandDisplay = null;
        target.mRemoteActionViewsLand = null;
        target.rockerViewLand = null;
        target.mTitleViews = null;
        target.mInfoViews = null;
        target.wifiLayout = null;
        target.topInfos = null;
        target.viewsBattery = null;
        target.mBottomViews = null;
        target.mHoldTalkTV = null;
        target.mActionViews = null;
        target.mFullScreen = null;
        target.mliveViewPanTilt = null;
        target.jpegImg = null;
        target.jpegLayout = null;
        target.surfaceLayout = null;
        target.mGoHistoryLand = null;
        target.mLiveViewGoHis = null;
        target.mVoiceLand = null;
        target.mScreenLand = null;
        target.mDebugInfoTV = null;
        target.mClickView = null;
        target.mPreviewResolution = null;
        target.mDeviceAlias = null;
        target.mLiveViewLEDViews = null;
        target.mLiveViewLED = null;
        target.mLiveViewLEDLand = null;
        target.mSpeakTimeCount = null;
        target.mSpeakTimeCountLand = null;
        target.surfaceMain = null;
        target.mSurfaceViewDrawShape = null;
        target.netStatus1 = null;
        target.netStatus2 = null;
        target.batteryLayout = null;
        target.remoteMiddleIm = null;
        target.mSoundPowerIndicator = null;
        target.mStatusTips = null;
        target.usernameTv = null;
        target.mBottomViewsBG = null;
        target.myZoomLayout = null;
        target.myJpegZoomLayout = null;
        target.bottomRemoteView = null;
        target.remoteLeftBt = null;
        target.rockerView = null;
        target.remoteRightBt = null;
        target.remoteUpBt = null;
        target.remoteDownBt = null;
        target.remoteMiddleBt = null;
        target.remoteLeftBtLand = null;
        target.remoteRightBtLand = null;
        target.remoteUpBtLand = null;
        target.remoteDownBtLand = null;
        target.remoteMiddleBtLand = null;
        target.niceSpinnerScreen = null;

        // Removing each listener matters because the listener holds the target: without this step,
        // a view that outlives the binding keeps the target reachable, and a late click could
        // still call its handler.
        viewVoice.setOnClickListener(null);
        viewVoice = null;

        viewWiFiSingleTips.setOnClickListener(null);
        viewWiFiSingleTips = null;

        viewExitFullScreen.setOnClickListener(null);
        viewExitFullScreen = null;

        viewRemoteLandDisplay.setOnClickListener(null);
        viewRemoteLandDisplay = null;

        viewFullScreen.setOnClickListener(null);
        viewFullScreen = null;

        viewPanTilt.setOnClickListener(null);
        viewPanTilt = null;

        viewGoHistoryLand.setOnClickListener(null);
        viewGoHistoryLand = null;

        viewGoHistory.setOnClickListener(null);
        viewGoHistory = null;

        viewVoiceLand.setOnClickListener(null);
        viewVoiceLand = null;

        viewScreenLand.setOnClickListener(null);
        viewScreenLand = null;

        viewLed.setOnClickListener(null);
        viewLed = null;

        viewLedLand.setOnClickListener(null);
        viewLedLand = null;

        viewRemoteMiddle.setOnClickListener(null);
        viewRemoteMiddle = null;

        // The three method-only views are detached the same way, even though the target has no
        // field for them.
        viewBack.setOnClickListener(null);
        viewBack = null;

        viewScreenShot.setOnClickListener(null);
        viewScreenShot = null;

        viewCloseRemote.setOnClickListener(null);
        viewCloseRemote = null;

    }

}
