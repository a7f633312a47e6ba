package com.dravivia.doorbell.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceStatus;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.service.DeviceMonitor;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceSettingsStore;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.widget.ToastHelper;
import com.dravivia.doorbell.widget.ZoomLayout;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Live view for a two-way intercom device. It implements P2PSession.P2PClientCall and is
 * registered as a P2P listener until sendCommand removes it.
 */
public class LiveViewForTwoWayIntercom extends BaseActivity implements P2PSession.P2PClientCall {
   final String logTag;
   String alias;
   InetAddress deviceAddress;
   String deviceUid;
   @BindView(R.id.live_textName)
   TextView mTextName;
   @BindView(R.id.progressBar)
   RelativeLayout mProgressBar;
   @BindView(R.id.myJpegZoomLayout)
   ZoomLayout myJpegZoomLayout;
   @BindView(R.id.myZoomLayout)
   ZoomLayout myZoomLayout;

   @BindView(R.id.app_video_status)
   RelativeLayout mInfoViews;

   @BindView(R.id.live_viewDot_ly)
   RelativeLayout mLiveViewDotViews;
   @BindView(R.id.live_viewDot)
   TextView mLiveViewDot;

   @BindView(R.id.speed_pb)
   TextView mSpeedPB;
   @BindView(R.id.mywifi)
   ImageView mWifiSingle;
   @BindView(R.id.wifitips)
   TextView mWiFiSingleTips;
   @BindView(R.id.battery_txt)
   TextView mBatteryTV;
   @BindView(R.id.battery_img)
   ImageView mBatteryImg;
   @BindView(R.id.mynetspeed)
   TextView mNetSpeed;

   @BindView(R.id.mynetspeedUpload)
   TextView mNetSpeedUpload;

   @BindView(R.id.wakeupcount)
   TextView wakeupCountTV;

   @BindView(R.id.cloudstoragedisable)
   TextView mCouldStorgeDisable;

   @BindView(R.id.voice)
   ImageButton mVoice;
   @BindView(R.id.anwser)
   ImageButton mAnswer;

   @BindView(R.id.mute)
   ImageButton mVoiceLand;
   @BindView(R.id.hangup)
   ImageButton mAnswerLand;

   @BindView(R.id.screen)
   ImageButton mScreenLand;
   @BindView(R.id.bt_goHistory)
   ImageButton mGoHistoryLand;
   @BindView(R.id.speakspendtime_land)
   TextView mSpeakTimeCountLand;


   @BindView(R.id.live_debug_info)
   TextView mDebugInfoTV;

   @BindView(R.id.ic_flash_hide)
   ImageButton mLiveViewLED;

   private DeviceMonitor mediaSession;
   AudioPlayer audioPlayer;

   boolean intercomActive;
   AudioManager audioManager;
   boolean p2pConnected;


   boolean sessionConnected;
   boolean intercomClosed;
   Boolean connectStarted;
   ObjectAnimator dotAnimator;
   Device device;
   boolean isPlayingBack;
   AlertDialog timeoutDialog;
   int audioMode;
   int channel;
   boolean isFlipped;
   int connectState;
   int connectStep;
   int checkPassCount;

   AlertDialog deviceDialog;
   int retryCount;
   boolean isCallStarted;
   AlertDialog errorDialog;
   boolean isAutoScale;
   boolean voiceOn;
   boolean audioMuted;
   boolean isAudioEnabled;
   DeviceStateReceiver connectivityReceiver;
   boolean isLandscape;
   boolean autoFinish;
   boolean connectRelay;
   boolean streamStarted;
   boolean audioStarted;
   boolean pendingFinish;
   boolean isInBackground;
   List<EncodedFrame> encodedFrames;

   String deviceName;

   String devicePassword;

   String debugInfoText;
   AlertDialog groupDialog;

   String deviceModel;
   String audioStatsText;
   Thread statsThread;
   int audioFrames2;
   int bufferSize2;
   boolean isBluetoothOn;
   long lastFrameTime2;
   long lastAudioTime;
   long lastFrameTime;
   long firstFrameTime;
   long fastStreamTime;
   long videoBytes;
   long audioBytes;
   long bytesPerSecond;
   int decodedVideoFrames;
   int decodedAudioFrames;
   int devNatType;
   int apkNatType;
   String sessionId;
   String audioStatsText2;
   String powerUpTime;
   String networkStatus;
   String fileName;
   String sessionTag;
   String wakeupCount;

   private void hideWifiSingleTips() {
      mWiFiSingleTips.setVisibility(View.GONE);
   }

   /**
    * connectStarted must be non-null before the first call, because unboxing a null Boolean
    * throws. Once it is set, later calls return at once, even if the address lookup below failed
    * and nothing was started.
    */
   private void startConnect() {
      if (connectStarted) {
         return;
      }
      sessionConnected = true;
      isAudioEnabled = true;
      connectStarted = Boolean.TRUE;
      intercomActive = true;
      isPlayingBack = false;
      isCallStarted = false;
      try {
         // If this lookup throws, none of the streams or threads after it start, and
         // connectStarted stays TRUE.
         deviceAddress = InetAddress.getByName(devicePassword);
         setupFrameCallback();
         startStreaming(channel);
         startReceiving(audioMode);
         startAECPlay();


         // Exactly one worker runs. autoFinish starts the raw audio thread and takes priority,
         // then connectRelay starts the encode thread, and otherwise the decode thread starts.
         if (autoFinish) {
            startRawAudioThread();
         } else {
            if (connectRelay) {
               startEncodeThread();
            } else {
               startDecodeThread();
            }
         }
         startSendThread(connectState);
         // The stats thread loops only while intercomActive or p2pConnected is true, so it must
         // start after they are set above.
         startStatsThread();
      } catch (UnknownHostException e) {
         e.printStackTrace();
      }
   }

   private void stopDotAnimation() {
      if (dotAnimator != null && dotAnimator.isRunning()) {
         dotAnimator.cancel();
      }
      dotAnimator = null;
      mLiveViewDot.setVisibility(View.GONE);
   }

   /**
    * flashState 1 selects the "auto" icons and any other value selects the "close" icons. The
    * history button icon changes only for history-capable type 1 devices.
    */
   private void updateLedIcons(int flashState) {
      mLiveViewLED.setBackgroundResource(flashState == 1 ? R.drawable.led_flash_auto : R.drawable.led_flash_close);
      if (DoorbellApplication.isHistorySupported(device.getModel()) && device.getType() == 1) {
         mGoHistoryLand.setBackgroundResource(flashState == 1 ? R.drawable.screen_flash_auto : R.drawable.screen_flash_close);
      }
   }

   /**
    * The first call sets isPlayingBack, so later calls are ignored unless action is 2. Actions 4
    * and 5 skip the hang-up request. Action 5 keeps a progress bar on screen, and every other
    * action hides it and shows the closing toast.
    */
   private void sendCommand(int action) {
      Logger.debug("VVV", "stopWork: type=" + action);
      if (isPlayingBack && action != 2) {
         return;
      }
      if (audioMuted) {
         DeviceApi.stopAudioStream(device.getUid());
      }
      isPlayingBack = true;
      if (intercomActive || p2pConnected) {
         if (4 != action && 5 != action) {
            DeviceApi.hangUp(device.getUid());
         }
      }
      if (action == 5) {
         if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
         }
      } else {
         mProgressBar.setVisibility(View.GONE);
         ToastHelper.showToast(this, R.string.text_closing_live);
      }
      if (dotAnimator != null && dotAnimator.isRunning()) {
         dotAnimator.cancel();
      }
      mLiveViewDotViews.setVisibility(View.GONE);
      mAnswer.setEnabled(false);
      mVoice.setEnabled(false);
      mVoiceLand.setEnabled(false);
      mAnswerLand.setEnabled(false);
      // Clearing both flags ends the stats thread loop on its next 100 ms tick.
      intercomActive = false;
      p2pConnected = false;
      audioStarted = false;
      streamStarted = false;
      voiceOn = false;
      intercomClosed = false;
      isCallStarted = false;
      P2PSession.getInstance(this).disconnectToPeer(device.getUid());
      // The listener is removed before StopWorkThread starts, so no P2P callbacks reach this
      // activity while teardown runs.
      P2PSession.getInstance(this).removeListener(this);
      Logger.debug(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");
      StopWorkThread work = new StopWorkThread(LiveViewForTwoWayIntercom.this, action);
      work.start();
   }

   private void initDialogs() {
      Window window = getWindow();
      // Android throws if requestFeature is called after the content view is set, so this must run
      // before setContentView.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      // setStatusBarColor and the system bar background flag exist only from API 21, so older
      // devices keep the default window.
      if (Build.VERSION.SDK_INT >= 21) {
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
               | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
         window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
               | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(Color.TRANSPARENT);
      }
   }

   /**
    * Each orientation change toggles the overlay. If the info views are visible, all controls are
    * hidden and panning is enabled. Otherwise they are shown again and panning is disabled.
    */
   private void updateJpegLandscapeViews(Configuration newConfig, View view) {
      if (myJpegZoomLayout.isOrientationChanged(newConfig)) {
         if (mInfoViews.getVisibility() == View.VISIBLE) {
            myJpegZoomLayout.setEnableMove(true);
            mInfoViews.setVisibility(View.INVISIBLE);
            mGoHistoryLand.setVisibility(View.INVISIBLE);
            mVoiceLand.setVisibility(View.INVISIBLE);
            mAnswerLand.setVisibility(View.INVISIBLE);
            mScreenLand.setVisibility(View.INVISIBLE);
            mTextName.setVisibility(View.INVISIBLE);
         } else {
            myJpegZoomLayout.setEnableMove(false);
            mInfoViews.setVisibility(View.VISIBLE);
            mGoHistoryLand.setVisibility(View.VISIBLE);
            mVoiceLand.setVisibility(View.VISIBLE);
            mAnswerLand.setVisibility(View.VISIBLE);
            // The screen button appears only for history-capable devices of type 1, and is GONE
            // for all others.
            if (DoorbellApplication.isHistorySupported(device.getModel()) && device.getType() == 1) {
               mScreenLand.setVisibility(View.VISIBLE);
            } else {
               mScreenLand.setVisibility(View.GONE);
            }
            mTextName.setVisibility(View.VISIBLE);
         }
      }
   }

   private void startStatsThread() {
      // isBluetoothOn is true only while the stats thread is running. It is cleared when the loop
      // exits.
      isBluetoothOn = true;
      statsThread = new Thread() {
         @Override
         public void run() {
            long lastVideo = videoBytes;
            long lastAudio = audioBytes;
            int times = 0;
            // The loop also stops as soon as another activity is on top of the stack.
            while ((intercomActive || p2pConnected)
                  && ActivityStack.getInstance().topActivity() != null
                  && ActivityStack.getInstance().topActivity() instanceof LiveViewForTwoWayIntercom) {
               try {
                  Thread.sleep(100);
                  times += 100;
                  // This keeps adding the total preview time in ms, which is shown divided by 1000
                  // as "预览时长".
                  lastFrameTime2 += 100;
                  if (times >= 1000) {
                     long diffVideo = videoBytes - lastVideo;
                     long diffAudio = audioBytes - lastAudio;
                     long total = diffVideo + diffAudio;
                     // times is at least 1000 here, so seconds is at least 1 and the division
                     // cannot be by zero.
                     long seconds = times / 1000;
                     // Example: 400 KB of video plus 112 KB of audio in 1 s is 524288 / 1024 / 1 =
                     // 512 KB/S.
                     long avg = total / 1024 / seconds;
                     // If the byte counters drop between samples, the difference is negative, so
                     // it is shown as 0.
                     if (avg < 0){
                        avg = 0;
                     }
                     deviceUid = avg+ "KB/S";
                     long avg2 = diffVideo / 1024 / seconds;
                     long avg3 = diffAudio / 1024 / seconds;
                     audioStatsText = "收到的视频包数:" + bufferSize2 + "  " + "总大小:" + (videoBytes / 1024) + "KB" + "  平均速度:" + avg2 + "KB/S";
                     audioStatsText2 = "收到的音频包数:" + audioFrames2 + "  " + "总大小:"+ (audioBytes / 1024) + "KB" + "  平均速度:" + avg3 + "KB/S";
                     // Relay wins when both flags are set. If neither is set, the previous label
                     // is kept.
                     if (intercomActive) {
                        deviceModel = "模式：Relay";
                     } else if (p2pConnected) {
                        deviceModel = "模式：P2P";
                     }
                     alias = "DEV nat type:" + devNatType + "  " + "APK nat type:" + apkNatType + " (-2表示暂未获取到)";
                     sessionId = "wake Up时间：" + lastAudioTime + "\n" + "Preview Start时间：" + lastFrameTime + "\n" +
                           "Fast Stream时间：" + fastStreamTime + "\n" + "收到Fast Stream到预览出来时间：" + firstFrameTime + "\n";
                     debugInfoText = deviceModel + "\n" + sessionId + "\n" + audioStatsText + "\n"
                           + audioStatsText2 + "\n" + "解析出来的视频帧数:" + decodedVideoFrames + "\n" + "解析出来的音频帧数:"
                           + decodedAudioFrames + "\n" + "预览时长:" + (lastFrameTime2 / 1000) + "S" + "\n" + deviceName + "\n" + alias + "\n"
                           + "mcu_powerup_time:" + powerUpTime + "\n" + "network_status:" + networkStatus + "\n" + "Nat type:" + P2PSession
                           .getInstance(LiveViewForTwoWayIntercom.this).getNatType() + "\nAPK ID:" + DoorbellApplication.getApkId() + "\n" +
                           "重启、重连、PIR次数:" + fileName;
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           if (!TextUtils.isEmpty(deviceUid)) {
                              mNetSpeed.setText(deviceUid);//实时码率
                           }
                           // Home and doorbell models always show the stored sessionTag. Other
                           // models recompute it from the P2P speed, and only in P2P mode.
                           if (DoorbellApplication.isLiveHomeModel(device.getModel()) || DoorbellApplication.isDoorbellModel(device.getModel())) {
                              mNetSpeedUpload.setText(sessionTag);
                           } else {
                              if (p2pConnected) {
                                 if (P2PSession.getInstance(LiveViewForTwoWayIntercom.this).getSpeed() > 0) {
                                    sessionTag = P2PSession.getInstance(LiveViewForTwoWayIntercom.this).getSpeed() / 1024 + "KB/S";
                                 } else {
                                    sessionTag = "0KB/S";
                                 }
                              }
                              mNetSpeedUpload.setText(sessionTag);//上传网速，P2P模式时显示网速
                           }
                           if (!TextUtils.isEmpty(debugInfoText)) {
                              mDebugInfoTV.setText(debugInfoText);
                           }
                           // This is float division, so a zero bytesPerSecond logs Infinity
                           // instead of throwing.
                           Logger.debug(">>>mInfoRate=", "mInfoRate=" + (15.0f / (bytesPerSecond / 1000.0f)) + "_timeFor15Frame=" + bytesPerSecond);


                           int iFrameRate = 0;
                           if (bytesPerSecond > 0){
                              iFrameRate = new BigDecimal(15.0/(bytesPerSecond/1000.0)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                           }
                           // The value is reset after each report, so every second starts a new
                           // measurement.
                           bytesPerSecond = 0;
                           if (!TextUtils.isEmpty(wakeupCount) && !wakeupCount.equals("-")) {
                              wakeupCountTV.setText("" + wakeupCount);
                           }
                        }
                     });
                     // New baselines are taken after each report, so the next figure covers only
                     // the following second.
                     lastVideo = videoBytes;
                     lastAudio = audioBytes;
                     times = 0;
                  }
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
            isBluetoothOn = false;
         }
      };
      statsThread.start();
   }


   private void refreshDeviceStatus() {
      DeviceStatus deviceInfo = DeviceSettingsStore.getDeviceStatus(LiveViewForTwoWayIntercom.this, device.getUid());
      // With no stored status, no battery, Wi-Fi or storage views are updated.
      if (deviceInfo != null) {
         mBatteryImg.setImageResource(FileUtils.getBatteryImage(deviceInfo.getBattery(), device));
         if (deviceInfo.getBattery() != DoorbellApplication.BATTERY_UNKNOWN) {
            mBatteryTV.setText(FileUtils.getBatteryText(deviceInfo.getBattery()) + "%");
         }
         // The second byte of the battery value is a type field, and the low byte is compared
         // against 100 below. Example: 0x0164 gives type 1 and a low byte of 100.
         int type = (deviceInfo.getBattery() >> 8) & 0xff;
         if (type == 0) {
            if (DoorbellApplication.isBatteryHidden(device.getModel())) {
               mBatteryTV.setVisibility(View.GONE);
            } else {
               mBatteryTV.setVisibility(View.VISIBLE);
            }
         } else {
            // For nonzero types, a model that is neither battery-only nor a battery model keeps
            // its current label visibility.
            if (DoorbellApplication.isBatteryOnlyModel(device.getModel())) {
               mBatteryTV.setVisibility(View.GONE);
            } else if (DoorbellApplication.isBatteryModel(device.getModel())) {
               if ((deviceInfo.getBattery() & 0xff) == 100) {
                  if (DoorbellApplication.isBatteryHidden(device.getModel())) {
                     mBatteryTV.setVisibility(View.GONE);
                  } else {
                     mBatteryTV.setVisibility(View.VISIBLE);
                  }
               } else {
                  mBatteryTV.setVisibility(View.GONE);
               }
            }
         }
         //这些机型始终不显示电量
         if (DoorbellApplication.isBatterySupported(device.getModel())) {
            mBatteryTV.setVisibility(View.GONE);
         }
         mWifiSingle.setImageResource(FileUtils.getWifiIcon(deviceInfo.getRssi()));
         mSpeedPB.setText(deviceInfo.getRssi() + "dBm");

         Logger.info(">>>:sd", "deviceInfo.getTFFreeSpace()=" + deviceInfo.getTfFreeSpace() + "___deviceInfo.getTFVolume()="
               + deviceInfo.getTfVolume() + "__deviceInfo.getRssi()=" + deviceInfo.getRssi());
         // The dialog appears only when the reported free space exceeds the volume and the device
         // is online.
         if (deviceInfo.getTfFreeSpace() > deviceInfo.getTfVolume()) {
            if (device.isOnline()) {
               showDisconnectDialog();
            }
         }
         if (DoorbellApplication.isStorageModel(device.getModel())) {
            // Without storage access, the Wi-Fi tip is replaced by the disabled-storage notice and
            // the live dot animation stops.
            if (!DoorbellApplication.hasStorageAccess(LiveViewForTwoWayIntercom.this, device)) {
               mWiFiSingleTips.setVisibility(View.GONE);
               mCouldStorgeDisable.setVisibility(View.VISIBLE);
               mCouldStorgeDisable.setClickable(false);
               mCouldStorgeDisable.setText(R.string.cloudStorage_disable);
               stopDotAnimation();
            } else {
               mCouldStorgeDisable.setVisibility(View.GONE);
            }
         }
      }
   }

   /**
    * This is the same toggle as updateJpegLandscapeViews, plus the speaking-time label. That label
    * returns only while audioMuted is set.
    */
   private void updateZoomLandscapeViews(Configuration newConfig, View view) {
      if (myZoomLayout.isOrientationChanged(newConfig)) {
         if (mInfoViews.getVisibility() == View.VISIBLE) {
            myZoomLayout.setEnableMove(true);
            mInfoViews.setVisibility(View.INVISIBLE);
            mGoHistoryLand.setVisibility(View.INVISIBLE);
            mVoiceLand.setVisibility(View.INVISIBLE);
            mAnswerLand.setVisibility(View.INVISIBLE);
            mScreenLand.setVisibility(View.INVISIBLE);
            mTextName.setVisibility(View.INVISIBLE);
            mSpeakTimeCountLand.setVisibility(View.INVISIBLE);
         } else {
            myZoomLayout.setEnableMove(false);
            mInfoViews.setVisibility(View.VISIBLE);
            mGoHistoryLand.setVisibility(View.VISIBLE);
            mVoiceLand.setVisibility(View.VISIBLE);
            mAnswerLand.setVisibility(View.VISIBLE);
            if (DoorbellApplication.isHistorySupported(device.getModel()) && device.getType() == 1) {
               mScreenLand.setVisibility(View.VISIBLE);
            } else {
               mScreenLand.setVisibility(View.GONE);
            }
            mTextName.setVisibility(View.VISIBLE);
            if (audioMuted) {
               mSpeakTimeCountLand.setVisibility(View.VISIBLE);
            }
         }
      }
   }
}
