/*
 * Fetches one video object from OSS using STS token credentials and writes it to the video's local
 * path, prefixed by the owning activity's header marker. run() builds the credential provider, the
 * client and the request, then returns once asyncGetObject queues the transfer. On success
 * CompletionCallback writes the file and posts onDownloadFinished to the UI thread. That method
 * marks the video Downloaded, shows a preview for the current video and refreshes the record list;
 * on failure the callback only logs.
 */
package com.dravivia.doorbell.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class HistoricalVideosForPlayOnlineDownloadThread extends Thread {
    final VideoFile video;
    final HistoricalVideosForPlayOnline owner;
    final String savePath;

    HistoricalVideosForPlayOnlineDownloadThread(HistoricalVideosForPlayOnline activity, VideoFile video, String savePath) {
        super();
        this.owner = activity;
        this.video = video;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        // The three ServerConfig values fill the provider's access key, secret and security token
        // arguments. Every request from this client is therefore signed with the same credentials
        // whatever the video's type.
        OSSStsTokenCredentialProvider credentialProvider =
                new OSSStsTokenCredentialProvider(ServerConfig.primaryHostAlt,
                        ServerConfig.secondaryHostAlt,
                        ServerConfig.tertiaryHost);
        OSSClient oss = new OSSClient(owner.getApplicationContext(), video.getEndpoint(), credentialProvider);

        // Per the SDK's argument order, the bucket comes from the video and savePath serves as the
        // object key; the bytes themselves are written to getLocalPath().
        GetObjectRequest request = new GetObjectRequest(video.getBucket(), savePath);
        request.setProgressListener(new ProgressListener(this));
        // 异步获得文件。
        oss.asyncGetObject(request, new CompletionCallback(this));
    }

    /**
     * Receives byte counts as the transfer advances but does nothing with them.
     */
    class ProgressListener implements OSSProgressCallback<GetObjectRequest> {
        final HistoricalVideosForPlayOnlineDownloadThread download;

        ProgressListener(HistoricalVideosForPlayOnlineDownloadThread download) {
            this.download = download;
        }

        @Override
        public void onProgress(GetObjectRequest request, long l, long l1) {
        }
    }

    class CompletionCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
        final HistoricalVideosForPlayOnlineDownloadThread download;

        CompletionCallback(HistoricalVideosForPlayOnlineDownloadThread download) {
            this.download = download;
        }

        /**
         * Runs on the UI thread. The preview is redrawn only if the play image is visible and this
         * is the current video. Decoding starts past the marker, so a 6-byte marker and a
         * 2,006-byte file give 2,000 bytes read from offset 6. In that branch the dialog is
         * dismissed even when reading or decoding fails, and the record adapter is always
         * notified.
         */
        private void onDownloadFinished(VideoFile video) {
            video.setDownloadState(DownloadState.Downloaded);
            if (download.owner.mImageViewPlayImg.getVisibility() == View.VISIBLE &&
                    video.equals(download.owner.currentVideo)) {
                byte[] bytes = FileUtils.readBytes(video.getLocalPath());
                if (bytes != null) {
                    //转成图片显示
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, download.owner.headerMarker.length, bytes.length-download.owner.headerMarker.length);
                    if (bitmap != null) {
                        download.owner.mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }
                //隐藏
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }
            download.owner.recordAdapter.notifyDataSetChanged();
        }

        /**
         * Prints a local failure and logs the service's error code, request ID, host ID and raw
         * message; no state is changed.
         */
        @Override
        public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
            // 请求异常。
            if (clientExcepion != null) {
                // 本地异常，如网络异常等。
                clientExcepion.printStackTrace();
            }
            if (serviceException != null) {
                // 服务异常。
                Logger.log("ErrorCode", serviceException.getErrorCode());
                Logger.log("RequestId", serviceException.getRequestId());
                Logger.log("HostId", serviceException.getHostId());
                Logger.log("RawMessage", serviceException.getRawMessage());
            }
        }

        /**
         * Rewrites the local file from scratch: the marker first, then the object content in reads
         * of up to 2,048 bytes, each written with its returned len. Only a run with no IOException
         * posts the UI update.
         */
        @Override
        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
            InputStream inputStream = result.getObjectContent();
            byte[] bytes = new byte[2048];
            FileOutputStream fos = null;
            try {
                File file = new File(download.video.getLocalPath());
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(download.owner.headerMarker);
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                }
                fos.flush();
                fos.close();
                download.owner.runOnUiThread(() -> onDownloadFinished(download.video));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a failure closing the file still lets the input
                // stream close.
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
    }
}
