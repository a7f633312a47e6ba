/*
 * Binds the Argus live-view screen's layout to the fields of a LiveViewForArgus and wires its
 * buttons to its handler methods, on top of what the two-way-intercom parent binding already
 * binds. The constructor runs the parent binding first. It then looks up each view in the source
 * hierarchy by resource id, casts it to the field's type and stores it on the target. Clickable
 * views also get a debouncing listener that calls a target method, and this class keeps a
 * reference to each of them. unbind() reverses this: it clears the target fields, detaches every
 * listener it attached, then calls the parent's unbind, so a binding may be released only once.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.ZoomLayout;

/**
 * Handles only the views declared for the Argus screen. Everything the parent binds is looked up
 * by the parent constructor and released by the parent's unbind.
 */
public class LiveViewForArgus_ViewBinding extends LiveViewForTwoWayIntercom_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind. A null value marks the binding as
   * already released, and that is what the double-unbind check tests.
   */
  private LiveViewForArgus target;

  /**
   * Each View field below keeps a clickable view that was given a listener, because unbind needs
   * the view itself to remove it. The back, history and portrait screenshot views have no target
   * field, so these references are the only handle on them.
   */
  private View voicePortraitView;

  private View wifiSingleTipsView;

  private View exitFullScreenView;

  private View fullScreenView;

  private View goHistoryLandView;

  private View voiceLandView;

  private View screenLandView;

  private View ledPortraitView;

  private View ledLandView;

  private View backView;

  private View historyView;

  private View screenShotView;

  /**
   * Every lookup is required. Butter Knife's Utils throws an IllegalStateException quoting the
   * field or method description if the id is absent from source, or if the view is not of the
   * requested class. A layout change that drops or retypes any of these ids therefore fails here
   * at bind time, not later as a null field.
   */
  public LiveViewForArgus_ViewBinding(final LiveViewForArgus target, View source) {
    // The two-way screen's views first: its remote buttons, spinner and LED row are bound there.
    super(target, source);
    this.target = target;

    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.livehost_preview, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_download, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_upload, "field 'mNetSpeedUpload'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_value, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.answer, "field 'mAnswer'", ImageButton.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.answer_land, "field 'mAnswerLand'", ImageButton.class);
    View voice;
    // Clickable views are fetched untyped first, so the same instance can be cast for the field,
    // kept for unbind and given a listener. The description names both the field and the method,
    // so a failure message points at both.
    voice = Utils.findRequiredView(source, R.id.voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(voice, R.id.voice, "field 'mVoice'", ImageButton.class);
    voicePortraitView = voice;
    // The listener captures the constructor's final target parameter, not this.target, so clearing
    // this.target in unbind does not silence it; only removing the listener does. The debouncing
    // base class drops further clicks until the main thread re-enables it, so a quick double tap
    // runs the handler once.
    voice.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.wifi_single, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    target.mHoldTalkTV = Utils.findRequiredViewAsType(source, R.id.holdtalk_prompt, "field 'mHoldTalkTV'", TextView.class);
    View wifiSingleTips;
    wifiSingleTips = Utils.findRequiredView(source, R.id.wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(wifiSingleTips, R.id.wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    wifiSingleTipsView = wifiSingleTips;
    wifiSingleTips.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setWiFiSignalPoorGone();
      }
    });
    target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.cloud_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    // The class passed to each lookup must match the widget in the layout, whatever the field's
    // name suggests. Here mSpeedPB is a TextView and mProgressBar a RelativeLayout container.
    target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.speed_progressBar, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.liveview_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.liveview_dot_views, "field 'mLiveViewDotViews'", RelativeLayout.class);
    View exitFullScreen;
    exitFullScreen = Utils.findRequiredView(source, R.id.exitftillscreen, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(exitFullScreen, R.id.exitftillscreen, "field 'mExitFullScreen'", ImageButton.class);
    exitFullScreenView = exitFullScreen;
    exitFullScreen.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ExitFullScreen();
      }
    });
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.menu_title_views, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.live_view_wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
    target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
    target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mBottomViews'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", LinearLayout.class);
    View fullScreen;
    fullScreen = Utils.findRequiredView(source, R.id.fullscreen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(fullScreen, R.id.fullscreen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = fullScreen;
    fullScreen.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.zoomlayout, "field 'myZoomLayout'", ZoomLayout.class);
    target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, R.id.jpegzoomlayout, "field 'myJpegZoomLayout'", ZoomLayout.class);
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpegImg, "field 'jpegImg'", ImageView.class);
    target.jpegLayout = Utils.findRequiredViewAsType(source, R.id.jpegLayout, "field 'jpegLayout'", RelativeLayout.class);
    View goHistoryLand;
    goHistoryLand = Utils.findRequiredView(source, R.id.go_history_land, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
    target.mGoHistoryLand = Utils.castView(goHistoryLand, R.id.go_history_land, "field 'mGoHistoryLand'", ImageButton.class);
    goHistoryLandView = goHistoryLand;
    goHistoryLand.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEventsLand();
      }
    });
    View voiceLand;
    voiceLand = Utils.findRequiredView(source, R.id.voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(voiceLand, R.id.voice_land, "field 'mVoiceLand'", ImageButton.class);
    voiceLandView = voiceLand;
    voiceLand.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffLand();
      }
    });
    View screenLand;
    screenLand = Utils.findRequiredView(source, R.id.screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(screenLand, R.id.screenshot_land, "field 'mScreenLand'", ImageButton.class);
    screenLandView = screenLand;
    screenLand.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info_text_view, "field 'mDebugInfoTV'", TextView.class);
    // mClickView and, further down, mBottomViewsBG are fetched without a cast, so any View type in
    // the layout satisfies them.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    View ledPortrait;
    ledPortrait = Utils.findRequiredView(source, R.id.led_setting_liveview, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    // The portrait LED control is cast to TextView while its landscape twin is an ImageButton.
    // Code that updates the two must treat them as different widget types.
    target.mLiveViewLED = Utils.castView(ledPortrait, R.id.led_setting_liveview, "field 'mLiveViewLED'", TextView.class);
    ledPortraitView = ledPortrait;
    ledPortrait.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingPortrait();
      }
    });
    View ledLand;
    ledLand = Utils.findRequiredView(source, R.id.led_setting_liveviewLand, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(ledLand, R.id.led_setting_liveviewLand, "field 'mLiveViewLEDLand'", ImageButton.class);
    ledLandView = ledLand;
    ledLand.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingLandscape();
      }
    });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.live_view_play_views_speak_time_count, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.live_view_play_views_speak_time_count_land, "field 'mSpeakTimeCountLand'", TextView.class);
    target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surfaceFrame, "field 'surfaceMain'", RelativeLayout.class);
    target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator, "field 'mSoundPowerIndicator'", ImageView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
    target.usernameTv = Utils.findRequiredViewAsType(source, R.id.live_view_wifi_layout_username, "field 'usernameTv'", TextView.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2, "field 'netStatus2'", TextView.class);
    target.mBottomViewsBG = Utils.findRequiredView(source, R.id.bottom_views_bg, "field 'mBottomViewsBG'");
    target.liveViewVoiceViews = Utils.findRequiredViewAsType(source, R.id.liveview_voice_vies, "field 'liveViewVoiceViews'", RelativeLayout.class);
    target.batteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_layout, "field 'batteryLayout'", LinearLayout.class);
    View view;
    // The back, history and portrait screenshot views are bound only for their click methods. The
    // single local view is reassigned for each one, and each instance is copied into its own field
    // before the next lookup overwrites the local.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.goto_history, "method 'goHistoricalEvents'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEvents();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenshot, "method 'screenShotPorit'");
    screenShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotPorit();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local, and this.target is cleared before any other work. A second
    // call then hits the null check and throws IllegalStateException instead of nulling fields
    // twice.
    LiveViewForArgus target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling every field lets the target drop its references to the view hierarchy. This list
    // must mirror the assignments in the constructor, because any field left out keeps its view
    // reachable after unbind.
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
    target.mHoldTalkTV = null;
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
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.wifiLayout = null;
    target.topInfos = null;
    target.viewsBattery = null;
    target.mBottomViews = null;
    target.mActionViews = null;
    target.mFullScreen = null;
    target.myZoomLayout = null;
    target.myJpegZoomLayout = null;
    target.jpegImg = null;
    target.jpegLayout = null;
    target.mGoHistoryLand = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.mDeviceAlias = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mSpeakTimeCount = null;
    target.mSpeakTimeCountLand = null;
    target.surfaceMain = null;
    target.mSoundPowerIndicator = null;
    target.mStatusTips = null;
    target.usernameTv = null;
    target.netStatus1 = null;
    target.netStatus2 = null;
    target.mBottomViewsBG = null;
    target.liveViewVoiceViews = null;
    target.batteryLayout = null;

    // Listeners are removed through the stored views because each anonymous listener holds the
    // target, so one left attached would keep the target reachable from its view. The twelve
    // fields are dereferenced without null checks; the constructor assigned all of them before
    // returning.
    voicePortraitView.setOnClickListener(null);
    voicePortraitView = null;
    wifiSingleTipsView.setOnClickListener(null);
    wifiSingleTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    goHistoryLandView.setOnClickListener(null);
    goHistoryLandView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenLandView.setOnClickListener(null);
    screenLandView = null;
    ledPortraitView.setOnClickListener(null);
    ledPortraitView = null;
    ledLandView.setOnClickListener(null);
    ledLandView = null;
    backView.setOnClickListener(null);
    backView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    screenShotView.setOnClickListener(null);
    screenShotView = null;
    // The parent's bindings are released last, mirroring the constructor, where they were made
    // first.
    super.unbind();
  }
}
