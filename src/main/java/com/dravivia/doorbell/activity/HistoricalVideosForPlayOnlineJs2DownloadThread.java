/*
 * Queues one asynchronous object download for a video, using the video's endpoint and bucket, and
 * hands the result to a callback bound to this thread.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.util.ServerConfig;

/**
 * Starts one download of objectKey for video. run returns as soon as the request is queued, and
 * the result arrives later in HistoricalVideosForPlayOnlineJs2DownloadCallback.
 */
class HistoricalVideosForPlayOnlineJs2DownloadThread extends Thread {
    final HistoricalVideosForPlayOnlineJs2 activity;
    final VideoFile video;
    final String objectKey;

    HistoricalVideosForPlayOnlineJs2DownloadThread(HistoricalVideosForPlayOnlineJs2 activity, VideoFile video, String objectKey) {
        this.activity = activity;
        this.video = video;
        this.objectKey = objectKey;
    }

    @Override
    public void run() {
        // A new credential provider and client are built on every run from three ServerConfig
        // values, so nothing is reused between downloads.
        OSSStsTokenCredentialProvider cp = new OSSStsTokenCredentialProvider(
                ServerConfig.primaryHostAlt,
                ServerConfig.secondaryHostAlt,
                ServerConfig.tertiaryHost);
        OSSClient client = new OSSClient(activity.getApplicationContext(), video.getEndpoint(), cp);
        // Bucket and endpoint come from the video, while the object key is passed separately to
        // the constructor.
        GetObjectRequest get = new GetObjectRequest(video.getBucket(), objectKey);
        // The thread ends right after this call. The callback later runs on whatever thread the
        // client uses to complete the request.
        client.asyncGetObject(get, new HistoricalVideosForPlayOnlineJs2DownloadCallback(this));
    }
}
