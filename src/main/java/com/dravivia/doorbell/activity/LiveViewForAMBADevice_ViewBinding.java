/*
 * Connects LiveViewForAMBADevice's fields and click handlers to the views of its inflated layout,
 * on top of what LiveView_ViewBinding binds. The constructor runs the superclass binding, then
 * looks up each view by id under the same root and casts it to the field's type. Each tappable
 * view gets a debouncing listener that calls the matching screen method and is kept in a private
 * field. unbind reverses this: it clears the screen's fields, detaches and drops each listener
 * view, then lets the superclass clear its own bindings.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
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

public class LiveViewForAMBADevice_ViewBinding extends LiveView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses the null to reject a second call.
   */
  private LiveViewForAMBADevice target;

  /**
   * This field and the ones below hold views that were given a click listener; they exist only so
   * unbind can remove those listeners.
   */
  private View voiceView;

  private View wiFiSingleTipsView;

  private View exitFullScreenView;

  private View fullScreenView;

  private View voiceLandView;

  private View screenLandView;

  private View liveViewLEDView;

  private View liveViewLEDLandView;

  private View liveViewHisView;

  private View backView;

  private View screenShotView;

  private View reconnectView;

  /**
   * Every lookup here is required: a missing id, or a view that cannot be cast to the field's
   * type, throws IllegalStateException quoting the field or method, so the layout must hold all
   * these ids with these view types.
   */
  public LiveViewForAMBADevice_ViewBinding(final LiveViewForAMBADevice target, View source) {
    // LiveView's and the two-way screen's views first (in the include); the views below are this
    // screen's own, ahead of it.
    super(target, source);
    this.target = target;

    View view;
    // Each search starts again at source, so where an id occurs more than once in the tree the
    // first match found is taken. A field the superclass binding also set is assigned again here,
    // and this value is the one kept.
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_background, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.netSpeed, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedL = Utils.findRequiredViewAsType(source, R.id.netSpeedL, "field 'mNetSpeedL'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.netSpeedUpload, "field 'mNetSpeedUpload'", TextView.class);
    target.mNetSpeedUploadL = Utils.findRequiredViewAsType(source, R.id.netSpeedUploadL, "field 'mNetSpeedUploadL'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_percentage, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery, "field 'mBatteryImg'", ImageView.class);
    // Both answer controls are bound as Buttons; AmbaStopWorkThread resets their backgrounds when
    // a session stops.
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.answer, "field 'mAnswer'", Button.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.answerLand, "field 'mAnswerLand'", Button.class);
    // One view is both the portrait voice field and its click target. It is cast to TextView,
    // whose compound drawable AmbaStopWorkThread swaps for the voice-off icon.
    view = Utils.findRequiredView(source, R.id.textVoice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, R.id.textVoice, "field 'mVoice'", TextView.class);
    voiceView = view;
    // ButterKnife's debouncing listener ignores further clicks until a runnable it posts
    // re-enables clicking, and that gate is shared by all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.wifiSingle, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips1, "field 'mTipsViews'", RelativeLayout.class);
    // The weak Wi-Fi tip is a field and a tap target at once: tapping it calls
    // setWiFiSignalPoorGone.
    view = Utils.findRequiredView(source, R.id.wifiSingleTips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.wifiSingleTips, "field 'mWiFiSingleTips'", TextView.class);
    wiFiSingleTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setWiFiSignalPoorGone();
      }
    });
    // Field names such as mCouldStorgeDisable and the stetus_tips id are used as they appear;
    // renaming either side breaks the binding.
    target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.couldStorgeDisable, "field 'mCouldStorgeDisable'", TextView.class);
    target.mInfoModel = Utils.findRequiredViewAsType(source, R.id.infoModel, "field 'mInfoModel'", TextView.class);
    target.mInfoRate = Utils.findRequiredViewAsType(source, R.id.infoRate, "field 'mInfoRate'", TextView.class);
    target.mInfoTime = Utils.findRequiredViewAsType(source, R.id.infoTime, "field 'mInfoTime'", TextView.class);
    target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.speedPB, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.sView, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.live_view_dot_views, "field 'mLiveViewDotViews'", RelativeLayout.class);
    // The exit-fullscreen control is bound as a Button and taps call ExitFullScreen.
    view = Utils.findRequiredView(source, R.id.exitFullScreen, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.exitFullScreen, "field 'mExitFullScreen'", Button.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ExitFullScreen();
      }
    });
    // The reconnect container is bound here; the reconnect button inside it is bound near the end
    // of the constructor.
    target.mReconnectViews = Utils.findRequiredViewAsType(source, R.id.reconnectViews, "field 'mReconnectViews'", RelativeLayout.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_views, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.infoView, "field 'mInfoViews'", RelativeLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomViews'", LinearLayout.class);
    // The fullscreen control is an ImageButton; taps call goFullScreen.
    view = Utils.findRequiredView(source, R.id.fullScreen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.fullScreen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    // The landscape voice control is an ImageButton; AmbaStopWorkThread sets its image to
    // voice_off_land when a session stops.
    view = Utils.findRequiredView(source, R.id.textVoiceLand, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, R.id.textVoiceLand, "field 'mVoiceLand'", ImageButton.class);
    voiceLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffLand();
      }
    });
    // Landscape screenshot control, bound as a field and as the screenShotLand tap target.
    view = Utils.findRequiredView(source, R.id.ll_ScreenshotLand, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, R.id.ll_ScreenshotLand, "field 'mScreenLand'", ImageButton.class);
    screenLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // Bound without a cast, so any view type with this id is accepted.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mPreviewResolutionL = Utils.findRequiredViewAsType(source, R.id.preview_resolution_l, "field 'mPreviewResolutionL'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    // The portrait LED control is a TextView, while its landscape twin below is an ImageButton;
    // both open LED settings through separate methods.
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
    liveViewLEDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    liveViewLEDLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingLandscape();
      }
    });
    // The history control calls goHistoricalEvents when tapped.
    view = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
    target.mLiveViewHis = Utils.castView(view, R.id.live_view_his, "field 'mLiveViewHis'", TextView.class);
    liveViewHisView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEvents();
      }
    });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.speak_time_count, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.speak_time_count_land, "field 'mSpeakTimeCountLand'", TextView.class);
    target.mWiFiSingleTipsLand = Utils.findRequiredViewAsType(source, R.id.wifiSingleTips_land, "field 'mWiFiSingleTipsLand'", TextView.class);
    target.mSoundPowerIndicatorLeft = Utils.findRequiredViewAsType(source, R.id.left_sound_power_indicator, "field 'mSoundPowerIndicatorLeft'", ImageView.class);
    target.mSoundPowerIndicatorRight = Utils.findRequiredViewAsType(source, R.id.right_sound_power_indicator, "field 'mSoundPowerIndicatorRight'", ImageView.class);
    target.mToldToTalk = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'mToldToTalk'", TextView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.stetus_tips, "field 'mStatusTips'", TextView.class);
    target.mUserNames = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNames'", TextView.class);
    // The zoom container must be the app's ZoomLayout class, or the cast fails when the screen is
    // bound.
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.networkStates1, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.networkStates2, "field 'netStatus2'", TextView.class);
    // The back, screenshot and reconnect buttons below are bound only for clicks, with no screen
    // field; their views are kept here just for unbind.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_Screenshot, "method 'screenShotPorit'");
    screenShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotPorit();
      }
    });
    // Taps on the reconnect button call the screen's reconnectLiveView.
    view = Utils.findRequiredView(source, R.id.reconnectLiveView, "method 'reconnectLiveView'");
    reconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reconnectLiveView();
      }
    });
  }

  /**
   * Must run once, after the constructor; a second call throws because target is already null.
   */
  @Override
  public void unbind() {
    LiveViewForAMBADevice target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set on the screen, in the same order they were bound.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mNetSpeed = null;
    target.mNetSpeedL = null;
    target.mNetSpeedUpload = null;
    target.mNetSpeedUploadL = null;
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
    target.mInfoModel = null;
    target.mInfoRate = null;
    target.mInfoTime = null;
    target.mSpeedPB = null;
    target.mPlayViews = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mLiveViewDot = null;
    target.mLiveViewDotViews = null;
    target.mExitFullScreen = null;
    target.mReconnectViews = null;
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.mBottomViews = null;
    target.mFullScreen = null;
    target.wakeupCountTV = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.mPreviewResolutionL = null;
    target.mDeviceAlias = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mLiveViewHis = null;
    target.mSpeakTimeCount = null;
    target.mSpeakTimeCountLand = null;
    target.mWiFiSingleTipsLand = null;
    target.mSoundPowerIndicatorLeft = null;
    target.mSoundPowerIndicatorRight = null;
    target.mToldToTalk = null;
    target.mStatusTips = null;
    target.mUserNames = null;
    target.myZoomLayout = null;
    target.netStatus1 = null;
    target.netStatus2 = null;

    // Each listener is removed before its view reference is dropped, so the views no longer call
    // back into the screen.
    voiceView.setOnClickListener(null);
    voiceView = null;
    wiFiSingleTipsView.setOnClickListener(null);
    wiFiSingleTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenLandView.setOnClickListener(null);
    screenLandView = null;
    liveViewLEDView.setOnClickListener(null);
    liveViewLEDView = null;
    liveViewLEDLandView.setOnClickListener(null);
    liveViewLEDLandView = null;
    liveViewHisView.setOnClickListener(null);
    liveViewHisView = null;
    backView.setOnClickListener(null);
    backView = null;
    screenShotView.setOnClickListener(null);
    screenShotView = null;
    reconnectView.setOnClickListener(null);
    reconnectView = null;
    // The superclass unbinds last, after this class's fields and listeners are cleared.
    super.unbind();
  }
}
