package com.dravivia.doorbell.sth.presenter;

import android.app.Activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches a recording an SD-card device uploads to the object store ("download/<sn>/<name>") into
 * a local file, on its own thread. The device may still be uploading when the app asks, so while
 * the object is not there the request is made again, once a second, for a while. Progress, the
 * failure and the end (after which the screen plays the file: onDownloadRetry) go to the listener
 * on the downloader's thread.
 */
public class VideoDownloader {

    public interface DownloadListener {
        void updateDownloadProgressBar(int percent);

        void onDownloadFailed();

        /** The file is complete: the screen plays it. */
        void onDownloadRetry();
    }

    /** How often a missing object is asked for again, a second apart. */
    static final int MAX_TRIES = 30;
    static final long RETRY_MILLIS = 1000;

    private final Activity activity;
    private final VideoFile video;
    private final DownloadListener listener;
    /** Each download's number; a cancelled one is older than this. */
    private volatile int current;
    private Thread worker;

    public VideoDownloader(Activity activity, VideoFile video, DownloadListener listener) {
        this.activity = activity;
        this.video = video;
        this.listener = listener;
    }

    /**
     * Fetches prefix + fileName of the request's bucket (with its range) into localFile. Without
     * a file name the recording's own object key is fetched.
     */
    public void download(OSSClient client, GetObjectRequest request, File localFile, String prefix, String fileName) {
        cancel();
        int number = current;
        String key = fileName == null || fileName.isEmpty() ? video.getObjectKey() : prefix + fileName;
        GetObjectRequest get = new GetObjectRequest(request.getBucketName(), key);
        get.setRange(request.getRange());
        worker = new Thread(() -> run(number, client, get, localFile), "video-downloader");
        worker.start();
    }

    private void run(int number, OSSClient client, GetObjectRequest request, File localFile) {
        for (int tries = 1; number == current; tries++) {
            try {
                GetObjectResult result = client.getObject(request);
                save(number, result, localFile);
                if (number == current) listener.onDownloadRetry();
                return;
            } catch (ServiceException e) {
                if (e.getStatusCode() != 404 || tries >= MAX_TRIES) {
                    fail(number, localFile, e);
                    return;
                }
            } catch (ClientException | IOException e) {
                fail(number, localFile, e);
                return;
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void save(int number, GetObjectResult result, File localFile) throws IOException {
        long total = result.getContentLength();
        localFile.getParentFile().mkdirs();
        File part = new File(localFile.getPath() + "." + number);
        try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            long got = 0;
            int n;
            while (number == current && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                got += n;
                listener.updateDownloadProgressBar(total > 0 ? (int) Math.min(100, got * 100 / total) : 0);
            }
        }
        if (number != current) part.delete();
        else if (!part.renameTo(localFile)) throw new IOException("could not move " + part);
    }

    private void fail(int number, File localFile, Exception e) {
        Logger.e("VideoDownloader", "recording " + video.getObjectKey() + " not fetched: " + e);
        new File(localFile.getPath() + "." + number).delete();
        if (number == current) localFile.delete();
        if (number == current) listener.onDownloadFailed();
    }

    /** Stops the fetch under way; the listener hears nothing more of it. */
    public void cancel() {
        current++;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /** Forgets the download it had; the next starts anew. */
    public void reset() {
        worker = null;
    }
}
