/*
 * Fetches one video object from OSS and stores it at the video's local path, behind the owning
 * activity's header bytes, then refreshes that activity. run() wires a request, a custom signer
 * and an OSSClient together and hands the transfer to asyncGetObject, so the thread finishes as
 * soon as the request is queued. CompletionCallback writes the file in onSuccess and posts
 * onDownloadFinished to the UI thread. That method marks the video Downloaded, previews it when it
 * is the current one, and redraws the list.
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
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//下载视频
class DownloadThreadBak extends Thread {
    final VideoFile video;
    /**
     * Activity whose header bytes, preview view, current video and adapter the callbacks read and
     * update.
     */
    final HistoricalVideosForPlayOnlineBak owner;
    final String savePath;

    DownloadThreadBak(HistoricalVideosForPlayOnlineBak activity, VideoFile video, String savePath) {
        super();
        this.owner = activity;
        this.video = video;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        // The file actually written is the video's local path; savePath only fills the request's
        // second argument.
        GetObjectRequest request = new GetObjectRequest(video.getObjectKey(), savePath);
        request.setProgressListener(new ProgressListener(this));
        SignerProvider provider = new SignerProvider(this);
        OSSClient oss = new OSSClient(owner.getApplicationContext(), video.getEndpoint(), provider);

        // 异步获得文件。
        oss.asyncGetObject(request, new CompletionCallback(this));
    }

    class ProgressListener implements OSSProgressCallback<GetObjectRequest> {
        final DownloadThreadBak download;

        ProgressListener(DownloadThreadBak download) {
            this.download = download;
        }

        @Override
        public void onProgress(GetObjectRequest request, long l, long l1) {
        }
    }

    class SignerProvider extends OSSCustomSignerCredentialProvider {
        final DownloadThreadBak download;

        SignerProvider(DownloadThreadBak download) {
            this.download = download;
        }

        /**
         * The SDK passes in the string to sign. Both credential arguments come from ServerConfig
         * lookups keyed by the video's type, so the signing values vary by type.
         */
        @Override
        public String signContent(String content) {
            // 按视频类型取密钥对内容签名
            return OSSUtils.sign(ServerConfig.hostForType(download.video.getType()),
                                 ServerConfig.hostForKind(download.video.getType()), content);
        }
    }

    class CompletionCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
        final DownloadThreadBak download;

        CompletionCallback(DownloadThreadBak download) {
            this.download = download;
        }

        /**
         * Only a visible preview showing this same video is refreshed. Decoding skips the header:
         * a 4-byte header in a 1,004-byte file decodes 1,000 bytes from offset 4. When that branch
         * is taken, a null read or an undecodable image leaves the view as it was but still
         * dismisses the dialog. The adapter is notified in every case.
         */
        private void onDownloadFinished(VideoFile video) {
            video.setState(DownloadState.Downloaded);
            if (download.owner.mImageViewPlayImg.getVisibility() == View.VISIBLE &&
                    video.equals(download.owner.currentVideo)) {
                byte[] bytes = FileUtils.readBytes(video.getLocalPath());
                if (bytes != null) {
                    //转成图片显示
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, download.owner.headerBytes.length, bytes.length-download.owner.headerBytes.length);
                    if (bitmap != null) {
                        download.owner.mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }
                //隐藏
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }
            download.owner.adapter.notifyDataSetChanged();
        }

        /**
         * Either exception may be null, so each is checked on its own; the video's state and the
         * UI are left untouched.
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
         * Deletes any old file, writes the header first, then copies the stream through a
         * 2,048-byte buffer, writing only the len bytes each read returns. The UI update is posted
         * only once flush and close succeed; an IOException is printed and skips it.
         */
        @Override
        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
            InputStream inputStream = result.getObjectContent();
            FileOutputStream fos = null;
            byte[] bytes = new byte[2048];
            try {
                File file = new File(download.video.getLocalPath());
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(download.owner.headerBytes);
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                }
                fos.flush();
                fos.close();
                // This touches views and the adapter, so the work is posted to the activity's UI
                // thread whatever thread delivered the callback.
                download.owner.runOnUiThread(() -> onDownloadFinished(download.video));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases both streams on the exception path, where the close in the try block
                // was skipped.
                closeQuietly(fos);
                closeQuietly(inputStream);
            }
        }

        private void closeQuietly(Closeable c) {
            if (c == null) {
                return;
            }
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
