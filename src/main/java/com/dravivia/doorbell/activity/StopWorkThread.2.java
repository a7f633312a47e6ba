package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.audio.AudioPlayer;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;

import java.net.DatagramSocket;

/**
 * Tears down live-view resources off the UI thread, then hands status to StopResultRunnable.
 */
class StopWorkThread extends Thread {
   final LiveViewForPanTiltDevice owner;
   final int status;

   StopWorkThread(LiveViewForPanTiltDevice owner, int status) {
      this.owner = owner;
      this.status = status;
   }

   @Override
   public void run() {
      // The loop ends as soon as any single flag reads false; only when all are true does it keep
      // spinning.
      LiveViewForPanTiltDevice device = this.owner;
      // Busy-wait as long as every one of these flags is still set
      while(device.encoding && device.hasPreview && device.audioRunning && device.isActive
            && device.isZoomed && device.decoding && device.isMicOn2 && device.bluetoothActive2
            && device.isSnapshotEnabled && device.isMonitoring && device.isStreaming) {
      }

      Logger.d("VVV", "stopWork: flag=1");
      // Cover image path: files dir + liveViewCoverDir + device id + ".livehome". For example, id
      // "abc" gives ".../abc.livehome" under that directory. It is saved before audio stops and
      // the socket closes.
      this.owner.saveSnapshot(FileUtils.getFilesPath(this.owner) + ServerConfig.liveViewCoverDir + this.owner.device.getDeviceId() + ".livehome", false, 2);
      Logger.d("VVV", "stopWork: flag=2");
      AudioPlayer audioPlayer = this.owner.audioPlayer;
      if(audioPlayer != null) {
         audioPlayer.stop();
      }

      Logger.d("VVV", "stopWork: flag=3");
      this.owner.stopAECPlay();
      Logger.d("VVV", "stopWork: flag=4");
      DatagramSocket udpSocket = this.owner.udpSocket;
      if(udpSocket != null) {
         udpSocket.close();
      }

      Logger.d("VVV", "stopWork: flag=5");
      // The follow-up touches views and may finish the activity, so it must run on the UI thread
      // through uiHandler.
      this.owner.uiHandler.post(new StopResultRunnable(this));
   }
}
