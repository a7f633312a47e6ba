/*
 * Starts the fetch of one object for a doorbell event. run builds an OSS client for the first
 * entry in the activity's devices and attaches DownloadProgressListener for progress and
 * HistoricalVideosSupportSDCardProDownloadCallback for the result. It then returns without
 * waiting. Both helpers receive this thread so they can reach event and activity.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.model.DoorbellEvent;

/**
 * Queues an asynchronous fetch of objectKey from the first device's bucket. run returns at once,
 * and results arrive in HistoricalVideosSupportSDCardProDownloadCallback.
 */
class HistoricalVideosSupportSDCardProDownloadThread extends Thread {

    /**
     * Reference.
     */
    final DoorbellEvent event;

    final HistoricalVideosSupportSDCardPro activity;

    private final String objectKey;

    /**
     * Constructor.
     *
     * @param e event
     */
    HistoricalVideosSupportSDCardProDownloadThread(HistoricalVideosSupportSDCardPro activity, String key, DoorbellEvent e) {
        this.activity = activity;
        this.objectKey = key;
        this.event = e;
    }

    @Override
    public void run() {
        // The three ServerConfig values fill the STS token provider's access key id, secret key
        // and security token, in that order.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                ServerConfig.primaryHostAlt,
                ServerConfig.secondaryHostAlt,
                ServerConfig.tertiaryHost);
        final String host = activity.devices.get(0).getEndpoint();
        // Without an endpoint no client can be built, so the fetch is skipped and the callback
        // never runs.
        if (host == null) {
            return;
        }
        OSS oss = new OSSClient(activity.getApplicationContext(), host.replaceAll("http://", ""), credentialProvider,
                HistoricalVideosSupportSDCardPro.plainHttpConf());
        GetObjectRequest getObject = new GetObjectRequest(activity.devices.get(0).getBucketName(), objectKey);
        getObject.setProgressListener(new DownloadProgressListener(this));
        oss.asyncGetObject(getObject, new HistoricalVideosSupportSDCardProDownloadCallback(this));
    }
}
