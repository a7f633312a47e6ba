/*
 * Saves a fetched object to the event's local file and refreshes the history screen. onSuccess
 * copies the response stream into the file after the activity's headerBytes, then posts
 * onVideoDownloaded to the UI thread. onVideoDownloaded marks the event Downloaded, shows the
 * picture if that event is on screen, and refreshes the list. onFailure only logs, so the event's
 * state and the screen stay as they were.
 */
package com.dravivia.doorbell.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.DoorbellEvent;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the result of one object fetch started by HistoricalVideosSupportSDCardProDownloadThread. On success it writes the
 * event's file and updates the screen; on failure it only logs.
 */
class HistoricalVideosSupportSDCardProDownloadCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

    /**
     * Reference.
     */
    private final HistoricalVideosSupportSDCardProDownloadThread downloadThread;

    /**
     * Constructor.
     *
     * @param downloadThread reference
     */
    HistoricalVideosSupportSDCardProDownloadCallback(HistoricalVideosSupportSDCardProDownloadThread downloadThread) {this.downloadThread = downloadThread;}

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        // The stream is copied in 2048-byte chunks; read returns -1 at end of stream, and len is
        // how much of buffer was filled, so only those bytes are written.
        byte[] buffer = new byte[2048];
        int len;

        // try-with-resources closes the response stream both on success and when an IOException is
        // thrown.
        try (InputStream inputStream = result.getObjectContent()) {
            File path = new File(downloadThread.event.getFilePath());
            // An older copy is removed so the file holds only this download.
            if (path.exists()) {
                path.delete();
            }
            // The covers' folder may not be there yet on a phone that never opened a history.
            path.getParentFile().mkdirs();
            path.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                // the file starts with the activity's header bytes, followed by the downloaded data
                fileOutputStream.write(downloadThread.activity.headerBytes);
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush();
            }
            // Views may only be touched on the UI thread, so the screen update is posted there; it
            // is posted after the output stream is closed, so the file is complete when it is read
            // back.
            downloadThread.activity.runOnUiThread(() -> onVideoDownloaded(downloadThread.event));
        } catch (IOException e) {
            // On an IOException the state is not set to Downloaded and the screen is not
            // refreshed; any bytes written before the error stay in the file.
            e.printStackTrace();
        }
    }

    private void onVideoDownloaded(DoorbellEvent videoEvent) {
        videoEvent.setDownloadState(DownloadState.Downloaded);
        if (downloadThread.activity.mImageViewPlayImg.getVisibility() == View.VISIBLE) {
            if (videoEvent.equals(downloadThread.activity.currentItem)) {
                byte[] fileBuf = FileUtils.readBytes(videoEvent.getFilePath());
                if (fileBuf != null){
                    // decode the image data after the header bytes
                    Bitmap bitmap = BitmapFactory.decodeByteArray(fileBuf, downloadThread.activity.headerBytes.length, fileBuf.length - downloadThread.activity.headerBytes.length);
                    if (bitmap != null){
                        downloadThread.activity.mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }
                // The loading dialog is dismissed only when the event on screen is the one just
                // downloaded.
                if (LoadingDialog.isShowing()){
                    LoadingDialog.dismiss();
                }
            }
        }
        // This runs in every case, so the list redraws with the new download state even when
        // nothing is shown in the preview.
        downloadThread.activity.adapter.notifyDataSetChanged();
    }


    /**
     * Either exception may be null; each one that is present is reported separately, and nothing
     * else happens.
     */
    @Override
    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // 请求异常
        if (clientExcepion != null) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
            // 服务异常
            Logger.log("ErrorCode", serviceException.getErrorCode());
            Logger.log("RequestId", serviceException.getRequestId());
            Logger.log("HostId", serviceException.getHostId());
            Logger.log("RawMessage", serviceException.getRawMessage());
        }
    }
}
