/*
 * Binds the views of a LiveView, which the super call requires to be a LiveViewForTwoWayIntercom,
 * in two passes over one layout. The parent binding runs first over the subtree at
 * R.id.surfaceFrame. This constructor then runs its own lookups over all of source and sets
 * LiveView's fields and click handlers. This class keeps its own target and listener-view fields,
 * separate from the parent's private ones with the same names, so each level tracks only what it
 * bound. unbind clears this level and then calls the parent's unbind, so one call releases both
 * sets of listeners.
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

import com.dravivia.doorbell.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.ZoomLayout;

/**
 * Extending the parent binding means the caller holds a single Unbinder whose unbind reaches both
 * levels.
 */
public class LiveView_ViewBinding extends LiveViewForTwoWayIntercom_ViewBinding implements Unbinder {
  /**
   * Typed as LiveView so this level can reach members the parent binding never uses, such as
   * mInfoModel and reconnectLiveView.
   */
  private LiveView target;

  private View backView;

  private View wifiSignalTipsView;

  private View fullScreenView;

  /**
   * answerView and answerLandView exist only at this level: here the answer buttons get the
   * handlers answerPorit and answerLand, while the parent pass binds them without listeners.
   */
  private View answerView;

  private View answerLandView;

  private View exitFullScreenView;

  private View historyView;

  private View ledView;

  private View ledLandView;

  private View screenShotView;

  private View screenShotLandView;

  private View voiceView;

  private View voiceLandView;

  /**
   * Holds the view that calls reconnectLiveView; mReconnectViews is a different id and gets no
   * listener.
   */
  private View reconnectView;

  /**
   * If source has no R.id.surfaceFrame, findViewById returns null and the parent pass has no view
   * to search, so construction fails before this level binds anything.
   */
  public LiveView_ViewBinding(final LiveView target, View source) {
    // The two-way screen's views first, in its own part of the layout (the include); the views
    // below are found in the button bar ahead of it.
    super(target, source.findViewById(R.id.surfaceFrame));
    // Assigned after super returns; the parent's own private target already refers to the same
    // object.
    this.target = target;

    View view;
    // These lookups search all of source, surfaceFrame's subtree included, and findViewById
    // returns the first match in its depth-first walk. An id present both inside and outside that
    // subtree may therefore resolve to a different view here than in the parent pass.
    target.mPlayBackground = Utils.findRequiredViewAsType(source, 2131297679, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296379, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, 2131297513, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedL = Utils.findRequiredViewAsType(source, 2131297514, "field 'mNetSpeedL'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, 2131296462, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, 2131296459, "field 'mBatteryImg'", ImageView.class);
    // The answer views are cast to Button at this level, where the parent pass used ImageButton;
    // each level checks against its own expected class.
    view = Utils.findRequiredView(source, 2131297305, "field 'mAnswer' and method 'answerPorit'");
    target.mAnswer = Utils.castView(view, 2131297305, "field 'mAnswer'", Button.class);
    answerView = view;
    // A view holds one OnClickListener, so when a lookup here reaches the same view the parent
    // pass bound, this debounced listener replaces the parent's and only the LiveView handler
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.answerPorit();
      }
    });
    view = Utils.findRequiredView(source, 2131297306, "field 'mAnswerLand' and method 'answerLand'");
    target.mAnswerLand = Utils.castView(view, 2131297306, "field 'mAnswerLand'", Button.class);
    answerLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.answerLand();
      }
    });
    view = Utils.findRequiredView(source, 2131297331, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, 2131297331, "field 'mVoice'", Button.class);
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, 2131297509, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, 2131298216, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, 2131298167, "field 'mTipsViews'", RelativeLayout.class);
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
    // mInfoModel, mInfoRate and mInfoTime are looked up only at this level; the parent binding has
    // no lookups for them.
    target.mInfoModel = Utils.findRequiredViewAsType(source, 2131297193, "field 'mInfoModel'", TextView.class);
    target.mInfoRate = Utils.findRequiredViewAsType(source, 2131297194, "field 'mInfoRate'", TextView.class);
    target.mInfoTime = Utils.findRequiredViewAsType(source, 2131297195, "field 'mInfoTime'", TextView.class);
    target.mSpeedPB = Utils.findRequiredViewAsType(source, 2131297512, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, 2131297688, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, 2131297743, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, 2131297685, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, 2131297309, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotLand = Utils.findRequiredViewAsType(source, 2131297310, "field 'mLiveViewDotLand'", TextView.class);
    view = Utils.findRequiredView(source, 2131297312, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, 2131297312, "field 'mExitFullScreen'", Button.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ExitFullScreen();
      }
    });
    // mReconnectViews is only stored; the reconnect click goes to a different id bound near the
    // end.
    target.mReconnectViews = Utils.findRequiredViewAsType(source, 2131297832, "field 'mReconnectViews'", RelativeLayout.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, 2131298179, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, 2131297196, "field 'mInfoViews'", RelativeLayout.class);
    // mBottomViews is cast to LinearLayout here and to RelativeLayout in the parent pass, so the
    // view each level finds at this id must match that level's expected class.
    target.mBottomViews = Utils.findRequiredViewAsType(source, 2131296487, "field 'mBottomViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, 2131297076, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, 2131297076, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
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
    // mRecordLand and mRecordLandViews are stored without listeners.
    target.mRecordLand = Utils.findRequiredViewAsType(source, 2131297333, "field 'mRecordLand'", ImageButton.class);
    target.mRecordLandViews = Utils.findRequiredViewAsType(source, 2131297334, "field 'mRecordLandViews'", RelativeLayout.class);
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, 2131296757, "field 'mDebugInfoTV'", TextView.class);
    target.mClickView = Utils.findRequiredView(source, 2131296634, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, 2131297697, "field 'mPreviewResolution'", ImageView.class);
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, 2131298305, "field 'wakeupCountTV'", TextView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, 2131296820, "field 'mDeviceAlias'", TextView.class);
    view = Utils.findRequiredView(source, 2131297317, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, 2131297317, "field 'mLiveViewLED'", TextView.class);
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
    // The parent pass binds goHistoricalEvents with no field; this level also stores the history
    // view as mLiveViewHis, typed TextView.
    view = Utils.findRequiredView(source, 2131297313, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
    target.mLiveViewHis = Utils.castView(view, 2131297313, "field 'mLiveViewHis'", TextView.class);
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEvents();
      }
    });
    target.myZoomLayout = Utils.findRequiredViewAsType(source, 2131297461, "field 'myZoomLayout'", ZoomLayout.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, 2131297518, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, 2131297519, "field 'netStatus2'", TextView.class);
    // Handler-only lookups again: back and portrait screenshot get listeners but no target field.
    view = Utils.findRequiredView(source, 2131296508, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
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
    // Tapping this view calls reconnectLiveView, a handler that only this level wires.
    view = Utils.findRequiredView(source, 2131297830, "method 'reconnectLiveView'");
    reconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reconnectLiveView();
      }
    });
  }

  /**
   * Works on this level's target field; the parent's private field is checked separately inside
   * super.unbind.
   */
  @Override
  public void unbind() {
    LiveView target = this.target;
    // A second call throws here, before super.unbind is reached, so the parent's own check never
    // sees a repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears only the fields this constructor assigned; fields bound solely by the parent pass,
    // such as surfaceMain and the remote buttons, are cleared by super.unbind.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mNetSpeed = null;
    target.mNetSpeedL = null;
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
    target.mLiveViewDotLand = null;
    target.mExitFullScreen = null;
    target.mReconnectViews = null;
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.mBottomViews = null;
    target.mFullScreen = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mRecordLand = null;
    target.mRecordLandViews = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.wakeupCountTV = null;
    target.mDeviceAlias = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mLiveViewHis = null;
    target.myZoomLayout = null;
    target.netStatus1 = null;
    target.netStatus2 = null;

    // Listeners are detached before their references are dropped, as in the parent, since each
    // anonymous listener holds the target and this binding.
    answerView.setOnClickListener(null);
    answerView = null;
    answerLandView.setOnClickListener(null);
    answerLandView = null;
    voiceView.setOnClickListener(null);
    voiceView = null;
    wifiSignalTipsView.setOnClickListener(null);
    wifiSignalTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenShotLandView.setOnClickListener(null);
    screenShotLandView = null;
    ledView.setOnClickListener(null);
    ledView = null;
    ledLandView.setOnClickListener(null);
    ledLandView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    backView.setOnClickListener(null);
    backView = null;
    screenShotView.setOnClickListener(null);
    screenShotView = null;
    reconnectView.setOnClickListener(null);
    reconnectView = null;
    // Runs last so the parent's fields and listeners are released in the same call; for a view
    // both passes bound, setting a null listener twice has no further effect.
    super.unbind();
  }
}
