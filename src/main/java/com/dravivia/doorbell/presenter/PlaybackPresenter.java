/*
 * Drives one recording download for the full-screen player. downloadVideo tells the view that
 * loading began and asks the server for temporary store credentials for the video's endpoint and
 * channel. It builds an OSS client from them and hands a request for the video's bucket and object
 * key, with FileUtils2's local path, to the VideoDownloader made in the constructor. The
 * downloader's progress, failure and completion are forwarded to the PlaybackView, and a failed
 * token request or unreadable reply also reports failure.
 */
package com.dravivia.doorbell.presenter;

import android.app.Activity;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.sth.presenter.VideoDownloader;
import com.dravivia.doorbell.util.FileUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.net.callback.DoorbellServerApi;

/**
 * Fetches an SD-card recording the device uploaded (the video's object key, at its endpoint and
 * bucket) into the video's local file, for the full-screen player: the store's credentials for
 * the endpoint first, then the object, with its progress.
 */
public class PlaybackPresenter implements VideoDownloader.DownloadListener {

    public interface PlaybackView {
        void onDownloadProgress(int percent);

        void onDownloadFinished();

        void onDownloadFailed();

        void onLoadStarted();

        void onVideoReady(String videoPath, long duration);
    }

    private final Activity activity;
    private final VideoFile video;
    private final PlaybackView view;
    private final VideoDownloader downloader;

    public PlaybackPresenter(Activity activity, VideoFile video, PlaybackView view) {
        this.activity = activity;
        this.video = video;
        this.view = view;
        // One downloader serves the presenter; each of its downloads first cancels the previous
        // one.
        this.downloader = new VideoDownloader(activity, video, this);
    }

    /** Fetches prefix + fileName, or the video's own object key when no name is given. */
    public void downloadVideo(String prefix, String fileName) {
        view.onLoadStarted();
        String endpoint = video.getEndpoint();
        // The scheme is stripped only for the token request; the OSS client gets the endpoint as
        // stored.
        DoorbellServerApi.Companion.getInstance().fetchStsToken(activity, endpoint.replace("http://", ""),
                "" + video.getChannel(), (code, data) -> {
            // A nonzero code means no credentials, so the view hears the failure and no download
            // starts.
            if (code != 0) {
                view.onDownloadFailed();
                return;
            }
            try {
                // The reply's "content" object must hold AccessKeyId, AccessKeySecret and
                // SecurityToken; a missing one throws JSONException and ends in failure.
                JSONObject sts = ((JSONObject) data).getJSONObject("content");
                OSSClient client = new OSSClient(activity, endpoint, new OSSStsTokenCredentialProvider(
                        sts.getString("AccessKeyId"), sts.getString("AccessKeySecret"), sts.getString("SecurityToken")));
                // The downloader swaps this key for prefix + fileName when fileName is non-empty,
                // keeping the bucket and range.
                downloader.download(client, new GetObjectRequest(video.getBucket(), video.getObjectKey()),
                        new File(FileUtils2.getLocalPath(activity, video)), prefix, fileName);
            } catch (JSONException e) {
                view.onDownloadFailed();
            }
        });
    }

    @Override
    public void updateDownloadProgressBar(int percent) {
        view.onDownloadProgress(percent);
    }

    @Override
    public void onDownloadFailed() {
        view.onDownloadFailed();
    }

    @Override
    public void onDownloadRetry() {
        view.onDownloadFinished();
    }
}
