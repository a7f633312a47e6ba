/*
 * Writes a finished object download to the video's local file with the activity's marker bytes in
 * front. Then, on the UI thread, it marks the video Downloaded and refreshes the list. When that
 * video is the selected one and the preview image is visible, it also decodes the file into the
 * preview and closes the loading dialog. Failures are only logged.
 */
package com.dravivia.doorbell.activity;

import android.graphics.BitmapFactory;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the result of one object download for its HistoricalVideosForPlayOnlineJs2DownloadThread and writes it to the video's
 * local path. File work runs on the calling thread, while all UI work is posted through
 * runOnUiThread.
 */
class HistoricalVideosForPlayOnlineJs2DownloadCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

    /**
     * Gives access to the video being fetched and to the activity whose fields the callbacks read
     * and write.
     */
    final HistoricalVideosForPlayOnlineJs2DownloadThread thread;

    HistoricalVideosForPlayOnlineJs2DownloadCallback(HistoricalVideosForPlayOnlineJs2DownloadThread thread){
        this.thread = thread;
    }

    /**
     * Runs only through runOnUiThread from onSuccess, after the file is fully written and closed,
     * so the state change and adapter refresh happen on the main thread.
     */
    private void refreshAfterDownload(VideoFile video){
        video.setDownloadState(DownloadState.Downloaded);
        // Decoding happens only for the selected video while the preview is visible. Otherwise
        // only the state and the list refresh apply.
        if(thread.activity.mImageViewPlayImg.getVisibility()==View.VISIBLE&&video.equals(thread.activity.selectedVideo)){
            byte[] imgData = FileUtils.readBytes(video.getLocalPath());
             // A null read skips decoding. Otherwise, with a 4-byte marker and a 1004-byte file,
             // the decode starts at offset 4 and reads 1000 bytes.
             if(imgData!=null){
                 // the stored file starts with the marker bytes, the image data follows them
                 thread.activity.currentBitmap= BitmapFactory.decodeByteArray(imgData, thread.activity.liveHomeMarker.length,imgData.length- thread.activity.liveHomeMarker.length);
                 // If decoding fails, currentBitmap becomes null and the preview keeps its
                 // previous image.
                 if(thread.activity.currentBitmap!=null)
                 thread.activity.mImageViewPlayImg.setImageBitmap(thread.activity.currentBitmap);
             }
             // The loading dialog is dismissed only on this selected-and-visible path.
             if(LoadingDialog.isShowing())
                LoadingDialog.dismiss();
        }
        // Runs after every successful write, whether or not the preview changed, so the list shows
        // the Downloaded state.
        thread.activity.videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        InputStream inputStream = result.getObjectContent();
        // The stream is copied in 2048-byte chunks, so memory use does not grow with the object's
        // size.
        byte[] buffer = new byte[2048];
        FileOutputStream fos = null;
        try {
            File newFile = new File(thread.video.getLocalPath());
            // Any existing file at the path is removed and recreated, so the result replaces
            // earlier content.
            if(newFile.exists())newFile.delete();
            newFile.createNewFile();
            fos = new FileOutputStream(newFile);
            // prefix the downloaded content with the marker bytes
            fos.write(thread.activity.liveHomeMarker);
            int i;
            while ((i = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, i);
            }
            fos.flush();
            // Closed before posting so the UI-thread reader sees the complete file. The finally
            // block's second close has no effect on an already closed FileOutputStream.
            fos.close();
            // Reached only if every write succeeded. On IOException the video keeps its previous
            // download state and nothing is posted.
            thread.activity.runOnUiThread(() -> refreshAfterDownload(thread.video));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on the failure path too, and errors from closing are
            // ignored.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Only logs. No video state changes and nothing is posted to the UI thread. Either exception
     * may be null.
     */
    @Override
    public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
        if (clientException != null) {
            clientException.printStackTrace();
        }
        if (serviceException != null) {
            Logger.log("ErrorCode", serviceException.getErrorCode());
            Logger.log("RequestId", serviceException.getRequestId());
            Logger.log("HostId", serviceException.getHostId());
            Logger.log("RawMessage", serviceException.getRawMessage());
        }
    }
}
