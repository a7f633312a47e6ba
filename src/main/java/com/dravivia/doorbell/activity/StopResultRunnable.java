package com.dravivia.doorbell.activity;

import android.view.View;

import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ToastHelper;

/**
 * Finishes a stop on the UI thread, branching on the status the StopWorkThread was created with.
 */
class StopResultRunnable implements Runnable {
   final StopWorkThread stopWorkThread;

   StopResultRunnable(StopWorkThread thread) {
      this.stopWorkThread = thread;
   }

   @Override
   public void run() {
      this.stopWorkThread.owner.updateMicIcon();
      // Status 5 keeps any shown toast, since the session is reconnected rather than ended.
      if(this.stopWorkThread.status != 5) {
         ToastHelper.cancel();
      }

      StopWorkThread thread = this.stopWorkThread;
      int status = thread.status;
      // Statuses 2 and 4 close the activity. Status 1 shows the preview and opens history
      // playback. Status 5 reconnects. Any other value shows the preview only.
      if(status != 2 && status != 4) {
         if(status != 1) {
            if(status != 5) {
               thread.owner.mPlayBackground.setVisibility(View.VISIBLE);
            } else {
               DeviceApi.resetPeer(thread.owner.device.getDeviceId());
               // The owner is registered before disconnect and connect, so it receives the events
               // the reconnect produces.
               P2PSession.getInstance(this.stopWorkThread.owner).addListener(this.stopWorkThread.owner);
               P2PSession.getInstance(this.stopWorkThread.owner).disconnectToPeer(thread.owner.device.getDeviceId());
               P2PSession.getInstance(this.stopWorkThread.owner).connectToPeer(thread.owner.device.getDeviceId());
            }
         } else {
            thread.owner.mPlayBackground.setVisibility(View.VISIBLE);
            this.stopWorkThread.owner.openHistoryPlayer();
         }
      } else {
         thread.owner.finish();
      }

   }
}
