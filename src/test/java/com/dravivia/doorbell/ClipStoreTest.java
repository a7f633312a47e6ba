/*
 * Checks how the app reaches the object store through the OSS SDK with temporary keys from the
 * cloud. The tests read a clip's cover and file, are refused once the keys expire, upload a log
 * the purchase page writes, save a clip through VideoPresenter and fetch an SD-card recording
 * through VideoDownloader. logInWithKey must run before any store access, because it fills the
 * static ServerConfig key fields that get, the presenter and the downloaders read. get runs each
 * request on its own thread and hands back either the bytes or the exception the SDK threw, so
 * tests can assert on refusals.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.adapter.RecordListAdapter;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.sth.presenter.VideoDownloader;
import com.dravivia.doorbell.sth.presenter.VideoPresenter;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.ServerConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.net.callback.DoorbellServerApi;
import standin.cloud.Clip;
import standin.cloud.StandInCloud;

/** Clips' covers through the OSS SDK from the stand-in's object store, with the cloud's temporary keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipStoreTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Recorded in setUp for SN0001, the one device the account owns; its cover and file names are
     * object keys in the clip bucket.
     */
    private Clip clip;
    /**
     * Kept so a test can set account-level flags such as cloudReport before logging in.
     */
    private StandInCloud.Account account;

    @Before
    public void setUp() throws Exception {
        account = cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        clip = cloud.recordClip("SN0001", "ring", LocalDateTime.of(2024, 5, 1, 12, 30, 5));
    }

    /** Logs in; the app asks the cloud for a temporary key, as the list does before its uploads. */
    private void logInWithKey() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        AtomicReference<JSONObject> sts = new AtomicReference<>();
        // Code 0 stores the JSON result; any other code stores an empty object so the wait still
        // ends, and the getJSONObject call below then throws.
        DoorbellServerApi.getInstance().fetchStsToken(phone.top(), cloud.store().endpoint(), "" + StandInCloud.CLIP_ROLE,
                (code, result) -> sts.set(code == 0 ? (JSONObject) result : new JSONObject()));
        assertTrue(phone.waitFor(() -> sts.get() != null));
        // The three parts of the temporary key sit under content, and each is copied into its
        // static ServerConfig field.
        JSONObject content = sts.get().getJSONObject("content");
        ServerConfig.accessKeyId = content.getString("AccessKeyId");
        ServerConfig.accessKeySecret = content.getString("AccessKeySecret");
        ServerConfig.securityToken = content.getString("SecurityToken");
        // The clip screens keep the same key where their download threads and VideoPresenter read it.
        ServerConfig.primaryHostAlt = ServerConfig.accessKeyId;
        ServerConfig.secondaryHostAlt = ServerConfig.accessKeySecret;
        ServerConfig.tertiaryHost = ServerConfig.securityToken;
    }

    /** GetObject through the SDK, off the main thread as the app makes it; the bytes, or the refusal. */
    private byte[] get(String key) throws Exception {
        // A new client per call picks up the ServerConfig keys as they are at that moment.
        OSSClient client = new OSSClient(phone.top().getApplicationContext(), cloud.store().endpoint(),
                new OSSStsTokenCredentialProvider(ServerConfig.accessKeyId, ServerConfig.accessKeySecret, ServerConfig.securityToken));
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The request runs on its own thread as the app makes it, and join waits at most ten
        // seconds for it.
        Thread t = new Thread(() -> {
            try (InputStream in = client.getObject(new GetObjectRequest(StandInCloud.CLIP_BUCKET, key)).getObjectContent()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                outcome.set(out.toByteArray());
            } catch (Exception e) {
                outcome.set(e);
            }
        });
        t.start();
        t.join(10_000);
        // If the thread has not finished within the ten seconds, outcome is still null and the
        // method returns null. An exception is rethrown as it is, so callers can catch the SDK's
        // ServiceException by type.
        if (outcome.get() instanceof Exception) throw (Exception) outcome.get();
        return (byte[]) outcome.get();
    }

    @Test
    public void aCoverComesFromTheStoreAndTheRowShowsItWithoutItsHeader() throws Exception {
        logInWithKey();
        byte[] jpeg = get(clip.coverName());
        assertEquals((byte) 0xFF, jpeg[0]);
        // The app keeps a cover as "LiveHome" and the JPEG, as its download threads write it.
        File cover = new File(phone.top().getCacheDir(), "msg_cover/SN000120240501123005.livehome");
        // The folder may not exist in a fresh cache directory, so it is made first.
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // The 8-byte marker is written ahead of the image, and the row must skip it to decode
            // the picture.
            out.write("LiveHome".getBytes());
            out.write(jpeg);
        }
        VideoFile video = new VideoFile();
        video.setDeviceSn("SN0001");
        video.setDeviceName("Front door");
        video.setFileName(clip.fileName);
        video.setVideoType(VideoType.Doorbell);
        video.setThumbPath(cover.getPath());
        video.setDownloadState(DownloadState.Downloaded);

        RecyclerView list = new RecyclerView(phone.top());
        list.setLayoutManager(new LinearLayoutManager(phone.top()));
        // A null listener and both flags false, since no row is clicked here.
        list.setAdapter(new RecordListAdapter(phone.top(), Collections.singletonList(video), null, false, false));
        // OR-ing each size into EXACTLY gives the same spec that makeMeasureSpec would give for
        // sizes this small.
        list.measure(1080 | android.view.View.MeasureSpec.EXACTLY, 1920 | android.view.View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 1920);
        ImageView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The decoded picture must be 320 pixels wide.
        assertEquals(320, picture.getWidth());
        // The ring's cover is blue (#1565C0) around a white square.
        int pixel = picture.getPixel(5, 5);
        // The pixel near the corner is tested for strong blue and little red rather than an exact
        // colour, leaving room for JPEG loss.
        assertTrue(Color.blue(pixel) > 150 && Color.red(pixel) < 60);
    }

    @Test
    public void theStoreRefusesAKeyThatRanOut() throws Exception {
        logInWithKey();
        // A first read succeeds, so the later refusal comes from the expiry alone.
        assertNotNull(get(clip.fileName));
        // After the expiry the next get builds a client with the same keys, and the store answers
        // 403 with SecurityTokenExpired, thrown as ServiceException.
        cloud.expireStsTokens();
        try {
            get(clip.fileName);
            fail("the store gave the clip for a key that ran out");
        } catch (ServiceException refused) {
            assertEquals(403, refused.getStatusCode());
            assertEquals("SecurityTokenExpired", refused.getErrorCode());
        }
    }

    @Test
    public void thePurchasePagesLogGoesToTheStoreWhenTheServerAsksForIt() throws Exception {
        // Both flags are set before login, so the device list and the settings loaded after it see
        // them.
        account.cloudReport = true;
        cloud.device(EMAIL, "SN0001").cloudSubEntry = 1;
        Phone.installPlayStore();
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Waits for exactly one card before pressing its setting button.
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        ((RecyclerView) phone.find("recyclerView")).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        // settle lets the settings screen finish loading before rl_cdkey is tapped.
        phone.settle();
        phone.tap("rl_cdkey");
        assertTrue(phone.waitFor(() -> phone.top() instanceof PurchaseOnlineActivity));
        // The page writes its log under the account and serial in the app's files directory; the
        // file's presence shows the page ran.
        File log = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), EMAIL + "_SN0001_cloud_log.txt");
        assertTrue(log.exists());
        // Two backs leave the purchase and settings screens.
        phone.back();
        phone.back();

        // The list, loaded anew, sends the page's log to the store.
        phone.toBackground();
        phone.toForeground();
        // The upload's key lies under the device's folder, and its content must include the serial
        // after a colon.
        assertTrue(phone.waitFor(() -> !cloud.store().keys(ServerConfig.oss_bucket, "android_cloud/SN0001/").isEmpty()));
        String key = cloud.store().keys(ServerConfig.oss_bucket, "android_cloud/SN0001/").get(0);
        assertTrue(new String(cloud.store().get(ServerConfig.oss_bucket, key), java.nio.charset.StandardCharsets.UTF_8).contains(":SN0001"));
        // Once uploaded, the app deletes its copy.
        assertTrue(phone.waitFor(() -> !log.exists()));
    }

    @Test
    public void aClipSavedFromTheListGoesToTheGallery() throws Exception {
        logInWithKey();
        // Bucket and endpoint set on the clip point the presenter at the clip bucket of the test
        // store.
        VideoFile video = new VideoFile();
        video.setDeviceSn("SN0001");
        video.setFileName(clip.fileName);
        video.setBucket(StandInCloud.CLIP_BUCKET);
        video.setEndpoint(cloud.store().endpoint());
        video.setDateStr("2024-05-01 12:30:05");
        // Synchronized because the callbacks may run on another thread than the one the wait reads
        // from.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        new VideoPresenter(phone.top(), new Handler(Looper.getMainLooper()), new VideoPresenter.Callback() {
            public void onListEmpty() { heard.add("empty"); }
            public void onNetworkError() { heard.add("network error"); }
            public void onDownloadPercent(int percent) { heard.add(percent + "%"); }
            public void onDownloadComplete(String localPath, boolean completeSuccess) { heard.add("done " + completeSuccess); }
        }).requestDownload(video, true);
        // Success shows as done true; 100% must also have been reported, and the file at the temp
        // path must match the stored object byte for byte.
        assertTrue(phone.waitFor(() -> heard.contains("done true")));
        assertTrue(heard.contains("100%"));
        assertArrayEquals(cloud.store().get(StandInCloud.CLIP_BUCKET, clip.fileName),
                Files.readAllBytes(new File(FileUtils2.getTempPath(video)).toPath()));
    }

    @Test
    public void anSdCardRecordingComesThroughTheStoreOnceTheDeviceUploadedIt() throws Exception {
        logInWithKey();
        // The recording is placed on the device's card under the returned name, not in the store.
        String name = cloud.recordToSdCard("SN0001", "pir", LocalDateTime.of(2024, 5, 1, 12, 30, 5));
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // Registered before the request so the reply broadcast is not missed; the result extra is
        // JSON giving the endpoint and bucket used below. A result that fails to parse is dropped,
        // so the wait then times out.
        phone.top().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    reply.set(new JSONObject(intent.getStringExtra("result")));
                } catch (Exception ignored) {
                }
            }
        }, new IntentFilter(DoorbellApplication.ACTION_CLOUD_FILE_DOWNLOAD), Context.RECEIVER_NOT_EXPORTED);
        // Asks for the named SD-card recording to be uploaded to the clip bucket at the store's
        // endpoint.
        DeviceApi.requestDownload("SN0001", name, cloud.store().endpoint(), StandInCloud.CLIP_BUCKET, "");
        assertTrue(phone.waitFor(() -> reply.get() != null));

        VideoFile video = new VideoFile();
        video.setDeviceSn("SN0001");
        // The object key is the device's download folder followed by the file name.
        video.setObjectKey("download/SN0001/" + name);
        File local = new File(phone.top().getCacheDir(), "sd/" + name);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // This client reads from the endpoint the reply names, with the keys logInWithKey stored.
        OSSClient client = new OSSClient(phone.top().getApplicationContext(), reply.get().getString("endpoint"),
                new OSSStsTokenCredentialProvider(ServerConfig.accessKeyId, ServerConfig.accessKeySecret, ServerConfig.securityToken));
        // Without a name of its own the recording is fetched under its object key.
        new VideoDownloader(phone.top(), video, new VideoDownloader.DownloadListener() {
            public void updateDownloadProgressBar(int percent) { heard.add(percent + "%"); }
            public void onDownloadFailed() { heard.add("failed"); }
            public void onDownloadRetry() { heard.add("done"); }
        }).download(client, new GetObjectRequest(reply.get().getString("bucket"), "download/SN0001/"), local, "download/SN0001/", "");
        // Waiting for either outcome keeps a failure from running out the wait; the last entry
        // must then be done and the local file equal to the stored object.
        assertTrue(phone.waitFor(() -> heard.contains("done") || heard.contains("failed")));
        assertEquals("done", heard.get(heard.size() - 1));
        assertArrayEquals(cloud.store().get(StandInCloud.CLIP_BUCKET, "download/SN0001/" + name), Files.readAllBytes(local.toPath()));
    }
}
