package com.dravivia.doorbell.sth.presenter;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Fetches one recorded clip from the object store (with the storage credentials in ServerConfig)
 * on its own thread and makes it ready to keep: the stream is cached at FileUtils2.getFilePath
 * (a cached copy is used again), the clip to keep is written to FileUtils2.getLocalPath, and a
 * clip asked for the gallery is copied to FileUtils2.getTempPath. Progress and the outcome go to
 * the callback the screen gave, on the presenter's thread: Callback (the clips list), the
 * PresenterCallback of the JPEG clips (which also gets the stream in chunks) or the chat's
 * OnDownloadListener.
 */
public class VideoPresenter {

    public interface Callback {
        /** The clip has no data. */
        void onListEmpty();

        void onNetworkError();

        void onDownloadPercent(int percent);

        void onDownloadComplete(String localPath, boolean completeSuccess);
    }

    public interface PresenterCallback {
        void onDownloadError();

        /** The whole clip has come through onVideoData. */
        void onFramesReady();

        /** The next chunk of the clip, in order. */
        void onVideoData(byte[] data);
    }

    public interface OnDownloadListener {
        void onDownloadError();

        void onTSMuxerStart();

        void onTSMuxerRunning(int percent);

        void onTSMuxerStop(String outPutPath, boolean isDownload);
    }

    /** A cached stream shorter than this is fetched again. */
    private static final int MIN_CACHED_BYTES = 100;
    private static final int CHUNK = 2048;

    private final Activity activity;
    private Callback callback;
    private PresenterCallback presenterCallback;
    private OnDownloadListener downloadListener;
    /** The fetch under way; a thread that is no longer it was cancelled. */
    private volatile Thread worker;

    public VideoPresenter(Activity activity, Handler handler, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public VideoPresenter(Activity activity, Handler handler, PresenterCallback callback) {
        this.activity = activity;
        this.presenterCallback = callback;
    }

    public VideoPresenter(Activity activity, Handler handler, OnDownloadListener listener) {
        this.activity = activity;
        this.downloadListener = listener;
    }

    /** Fetches the clip; with toGallery a copy goes to the gallery too. */
    public void requestDownload(VideoFile video, boolean toGallery) {
        cancelDownload();
        Thread thread = new Thread(() -> run(video, toGallery), "video-presenter");
        worker = thread;
        thread.start();
    }

    public void download(VideoFile video, boolean toGallery) {
        requestDownload(video, toGallery);
    }

    /** Stops the fetch under way; its callback hears nothing more. */
    public void cancelDownload() {
        Thread thread = worker;
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private boolean cancelled() {
        return Thread.currentThread() != worker;
    }

    public void cancel() {
        cancelDownload();
    }

    public void stop() {
        cancelDownload();
    }

    private void run(VideoFile video, boolean toGallery) {
        if (downloadListener != null) downloadListener.onTSMuxerStart();
        File cache = new File(FileUtils2.getFilePath(activity, video));
        try {
            if (cache.length() < MIN_CACHED_BYTES) {
                fetch(video, cache);
            } else {
                replay(cache);
            }
        } catch (IOException | ClientException | ServiceException e) {
            Logger.e("VideoPresenter", "clip " + video.getFileName() + " not fetched: " + e);
            cache.delete();
            if (!cancelled()) failed();
            return;
        }
        if (cancelled()) return;
        if (cache.length() == 0) {
            if (callback != null) callback.onListEmpty();
            else failed();
            return;
        }
        if (presenterCallback != null) presenterCallback.onFramesReady();
        File kept = new File(FileUtils2.getLocalPath(activity, video));
        boolean done = FileUtils2.copyFile(activity, cache, kept);
        if (done && toGallery) {
            done = FileUtils2.copyFile(activity, kept, new File(FileUtils2.getTempPath(video)));
        }
        if (cancelled()) return;
        if (callback != null) callback.onDownloadComplete(kept.getPath(), done);
        if (downloadListener != null) downloadListener.onTSMuxerStop(done ? kept.getPath() : null, toGallery);
        if (presenterCallback != null && !done) presenterCallback.onDownloadError();
    }

    /** Streams the object to the cache, reporting each chunk and the percentage. */
    private void fetch(VideoFile video, File cache) throws IOException, ClientException, ServiceException {
        OSSClient client = new OSSClient(activity.getApplicationContext(), video.getEndpoint(),
                new OSSStsTokenCredentialProvider(ServerConfig.primaryHostAlt, ServerConfig.secondaryHostAlt,
                        ServerConfig.tertiaryHost));
        GetObjectResult result = client.getObject(new GetObjectRequest(video.getBucket(), video.getFileName()));
        cache.getParentFile().mkdirs();
        try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(cache)) {
            pump(in, out, result.getContentLength());
        }
        // A part of a stream must not pass for the cached clip.
        if (cancelled()) cache.delete();
    }

    /** Hands on a cached stream as if it came again. */
    private void replay(File cache) throws IOException {
        try (InputStream in = new FileInputStream(cache)) {
            pump(in, null, cache.length());
        }
    }

    private void pump(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[CHUNK];
        long got = 0;
        int lastPercent = -1;
        int n;
        while (!cancelled() && (n = in.read(buffer)) > 0) {
            if (out != null) out.write(buffer, 0, n);
            got += n;
            if (presenterCallback != null) presenterCallback.onVideoData(Arrays.copyOf(buffer, n));
            int percent = total > 0 ? (int) Math.min(100, got * 100 / total) : 0;
            if (percent != lastPercent) {
                lastPercent = percent;
                if (callback != null) callback.onDownloadPercent(percent);
                if (downloadListener != null) downloadListener.onTSMuxerRunning(percent);
            }
        }
    }

    private void failed() {
        if (callback != null) callback.onNetworkError();
        if (presenterCallback != null) presenterCallback.onDownloadError();
        if (downloadListener != null) downloadListener.onDownloadError();
    }
}
