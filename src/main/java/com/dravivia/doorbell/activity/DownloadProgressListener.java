/*
 * Logs the progress of one object fetch: the OSS SDK calls onProgress with currentSize bytes
 * received so far out of totalSize, and the method writes only those two numbers to the SDK debug
 * log and changes no state.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;

class DownloadProgressListener implements OSSProgressCallback<GetObjectRequest> {

    /**
     * Reference.
     */
    private final HistoricalVideosSupportSDCardProDownloadThread downloadThread;

    /**
     * Constructor.
     *
     * @param downloadThread reference
     */
    DownloadProgressListener(HistoricalVideosSupportSDCardProDownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
        OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
    }
}
