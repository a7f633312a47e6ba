/*
 * Binds the views of a LiveViewForTwoWayIntercom screen to its fields and hooks up its click
 * handlers, using ButterKnife's Utils lookups and DebouncingOnClickListener. The constructor
 * searches beneath the given source view for each id and stores the result in the target's field.
 * For every clickable view it also keeps a reference in a private field of this class, so the
 * listener can be removed later. All lookups are required ones, so a missing id or a view of an
 * unexpected class stops construction with an IllegalStateException whose message carries the
 * field or method description. unbind is meant to follow the constructor exactly once: it nulls
 * the target's view fields, detaches each listener it set, and throws if called again.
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

import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.doorbell.widget.ZoomLayout;

/**
 * Implementing Unbinder lets the caller keep this object under that interface and release all the
 * bindings later with one unbind call.
 */
public class LiveViewForTwoWayIntercom_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here is how unbind tells that the bindings
   * were already cleared.
   */
  private LiveViewForTwoWayIntercom target;

  /**
   * Each View field of this class holds a view that received a click listener, kept only so unbind
   * can reset that listener. For back, history, portrait screenshot and remote close it is the
   * sole reference, since the target gets no field for those views.
   */
  private View backView;

  private View wifiSignalTipsView;

  private View fullScreenView;

  private View exitFullScreenView;

  private View historyView;

  private View historyLandView;

  private View ledView;

  private View ledLandView;

  private View screenShotView;

  private View screenShotLandView;

  /**
   * Points at the same object as target.mVoice, because castView returns the view it was given,
   * only typed as ImageButton.
   */
  private View voiceView;

  private View voiceLandView;

  private View remoteCloseView;

  /**
   * Every lookup searches source and its descendants, and findViewById also matches source itself.
   * The first failing lookup throws, leaving the earlier target fields and listeners already set.
   */
  public LiveViewForTwoWayIntercom_ViewBinding(final LiveViewForTwoWayIntercom target,
      View source) {
    this.target = target;

    // Reused for each clickable view: found once as a plain View, cast into the target field,
    // saved in a private field, then given its listener.
    View view;
    // The description string only shapes the exception message if the lookup fails; the id alone
    // decides which view is found.
    target.mPlayBackground = Utils.findRequiredViewAsType(source, 2131297679, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296379, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, 2131297513, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, 2131297515, "field 'mNetSpeedUpload'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, 2131296462, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, 2131296459, "field 'mBatteryImg'", ImageView.class);
    // mAnswer and mAnswerLand are bound as ImageButton but get no click listener from this
    // binding.
    target.mAnswer = Utils.findRequiredViewAsType(source, 2131297305, "field 'mAnswer'", ImageButton.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, 2131297306, "field 'mAnswerLand'", ImageButton.class);
    view = Utils.findRequiredView(source, 2131297331, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, 2131297331, "field 'mVoice'", ImageButton.class);
    voiceView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click while an earlier one is still
    // waiting on the main thread. The flag behind this is shared by all its instances, so a quick
    // double tap, or taps on two such buttons in one frame, reach only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls the final constructor parameter, not this.target, so this handler would keep
        // reaching the activity after unbind nulls the field; that is why unbind also removes the
        // listener.
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, 2131297509, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, 2131298216, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, 2131298167, "field 'mTipsViews'", RelativeLayout.class);
    // A TextView takes clicks like a button here: tapping the Wi-Fi tip calls
    // setWiFiSignalPoorGone on the target.
    view = Utils.findRequiredView(source, 2131296877, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, 2131296877, "field 'mWiFiSingleTips'", TextView.class);
    wifiSignalTipsView = view;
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
    target.mSurfaceView = Utils.findRequiredViewAsType(source, 2131297685, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, 2131297309, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, 2131297311, "field 'mLiveViewDotViews'", RelativeLayout.class);
    // The full-screen pair is bound as two separate views with separate handlers, ExitFullScreen
    // here and goFullScreen further down.
    view = Utils.findRequiredView(source, 2131297312, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, 2131297312, "field 'mExitFullScreen'", ImageButton.class);
    exitFullScreenView = view;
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
    target.mBottomViews = Utils.findRequiredViewAsType(source, 2131296487, "field 'mBottomViews'", RelativeLayout.class);
    target.mHoldTalkTV = Utils.findRequiredViewAsType(source, 2131297135, "field 'mHoldTalkTV'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, 2131297303, "field 'mActionViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, 2131297076, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, 2131297076, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    target.jpegImg = Utils.findRequiredViewAsType(source, 2131297255, "field 'jpegImg'", ImageView.class);
    target.jpegLayout = Utils.findRequiredViewAsType(source, 2131297256, "field 'jpegLayout'", RelativeLayout.class);
    // Landscape controls are separate views from their portrait twins, each with its own handler:
    // goHistoricalEventsLand here, and goHistoricalEvents on a different id near the end.
    view = Utils.findRequiredView(source, 2131297314, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
    target.mGoHistoryLand = Utils.castView(view, 2131297314, "field 'mGoHistoryLand'", ImageButton.class);
    historyLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEventsLand();
      }
    });
    view = Utils.findRequiredView(source, 2131297332, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, 2131297332, "field 'mVoiceLand'", ImageButton.class);
    voiceLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffLand();
      }
    });
    view = Utils.findRequiredView(source, 2131297328, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, 2131297328, "field 'mScreenLand'", ImageButton.class);
    screenShotLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, 2131296757, "field 'mDebugInfoTV'", TextView.class);
    // mClickView and mBottomViewsBG go through findRequiredView with no cast, so any View subclass
    // at these ids is accepted.
    target.mClickView = Utils.findRequiredView(source, 2131296634, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, 2131297697, "field 'mPreviewResolution'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, 2131296820, "field 'mDeviceAlias'", TextView.class);
    target.mLiveViewLEDViews = Utils.findRequiredViewAsType(source, 2131297321, "field 'mLiveViewLEDViews'", RelativeLayout.class);
    // The LED buttons follow the same pattern, with ledSettingPortrait and ledSettingLandscape on
    // two ids; mLiveViewLEDViews above is only stored and gets no listener.
    view = Utils.findRequiredView(source, 2131297317, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, 2131297317, "field 'mLiveViewLED'", ImageButton.class);
    ledView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, 2131297318, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, 2131297318, "field 'mLiveViewLEDLand'", ImageButton.class);
    ledLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingLandscape();
      }
    });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, 2131298040, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, 2131298041, "field 'mSpeakTimeCountLand'", TextView.class);
    target.surfaceMain = Utils.findRequiredViewAsType(source, 2131298081, "field 'surfaceMain'", RelativeLayout.class);
    // App widgets such as SurfaceViewDrawShape and ZoomLayout get the same class check as platform
    // views, so a different class at the id fails the cast.
    target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, 2131298080, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, 2131297518, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, 2131297519, "field 'netStatus2'", TextView.class);
    target.batteryLayout = Utils.findRequiredViewAsType(source, 2131296460, "field 'batteryLayout'", LinearLayout.class);
    target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, 2131298036, "field 'mSoundPowerIndicator'", ImageView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, 2131298065, "field 'mStatusTips'", TextView.class);
    target.usernameTv = Utils.findRequiredViewAsType(source, 2131298270, "field 'usernameTv'", TextView.class);
    target.mBottomViewsBG = Utils.findRequiredView(source, 2131296488, "field 'mBottomViewsBG'");
    target.liveViewVoiceViews = Utils.findRequiredViewAsType(source, 2131297336, "field 'liveViewVoiceViews'", RelativeLayout.class);
    target.myZoomLayout = Utils.findRequiredViewAsType(source, 2131297461, "field 'myZoomLayout'", ZoomLayout.class);
    target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, 2131297459, "field 'myJpegZoomLayout'", ZoomLayout.class);
    // The remote direction buttons are only stored; this binding attaches no listener to them,
    // only to the close view further down.
    target.bottomRemoteView = Utils.findRequiredViewAsType(source, 2131296482, "field 'bottomRemoteView'", RelativeLayout.class);
    target.remoteLeftBt = Utils.findRequiredViewAsType(source, 2131297857, "field 'remoteLeftBt'", Button.class);
    target.remoteRightBt = Utils.findRequiredViewAsType(source, 2131297862, "field 'remoteRightBt'", Button.class);
    target.remoteUpBt = Utils.findRequiredViewAsType(source, 2131297864, "field 'remoteUpBt'", Button.class);
    target.remoteDownBt = Utils.findRequiredViewAsType(source, 2131297855, "field 'remoteDownBt'", Button.class);
    target.remoteMiddleBt = Utils.findRequiredViewAsType(source, 2131297859, "field 'remoteMiddleBt'", Button.class);
    target.niceSpinnerScreen = Utils.findRequiredViewAsType(source, 2131297529, "field 'niceSpinnerScreen'", Spinner.class);
    // The remaining four lookups bind handlers only: their descriptions name a method and no
    // field, and no target field is assigned.
    view = Utils.findRequiredView(source, 2131296508, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, 2131297313, "method 'goHistoricalEvents'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEvents();
      }
    });
    view = Utils.findRequiredView(source, 2131297327, "method 'screenShotPorit'");
    screenShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotPorit();
      }
    });
    view = Utils.findRequiredView(source, 2131297854, "method 'closeRemoteView'");
    remoteCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeRemoteView();
      }
    });
  }

  /**
   * Copies target to a local and clears the field before any other step, so a repeated call finds
   * null and throws instead of touching released views.
   */
  @Override
  public void unbind() {
    LiveViewForTwoWayIntercom target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned on the target, so the activity stops holding
    // these views once unbinding is done.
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
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.wifiLayout = null;
    target.topInfos = null;
    target.viewsBattery = null;
    target.mBottomViews = null;
    target.mHoldTalkTV = null;
    target.mActionViews = null;
    target.mFullScreen = null;
    target.jpegImg = null;
    target.jpegLayout = null;
    target.mGoHistoryLand = null;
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
    target.mSoundPowerIndicator = null;
    target.mStatusTips = null;
    target.usernameTv = null;
    target.mBottomViewsBG = null;
    target.liveViewVoiceViews = null;
    target.myZoomLayout = null;
    target.myJpegZoomLayout = null;
    target.bottomRemoteView = null;
    target.remoteLeftBt = null;
    target.remoteRightBt = null;
    target.remoteUpBt = null;
    target.remoteDownBt = null;
    target.remoteMiddleBt = null;
    target.niceSpinnerScreen = null;

    // Each anonymous listener holds the target and this binding, so it is set to null on its view
    // before the reference here is dropped; otherwise the view could keep them reachable.
    voiceView.setOnClickListener(null);
    voiceView = null;
    wifiSignalTipsView.setOnClickListener(null);
    wifiSignalTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    historyLandView.setOnClickListener(null);
    historyLandView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenShotLandView.setOnClickListener(null);
    screenShotLandView = null;
    ledView.setOnClickListener(null);
    ledView = null;
    ledLandView.setOnClickListener(null);
    ledLandView = null;
    // The last four, back, history, portrait screenshot and remote close, were reachable only
    // through these fields, so this is the one place their listeners are removed.
    backView.setOnClickListener(null);
    backView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    screenShotView.setOnClickListener(null);
    screenShotView = null;
    remoteCloseView.setOnClickListener(null);
    remoteCloseView = null;
  }
}
