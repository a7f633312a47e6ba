/*
 * Exercises support features against the in-process `cloud`. These are the chat reachable before
 * login (including a picture sent through the cloud's object store), the feedback form and its
 * rate limit, and the web pages that load from the cloud: the device support page, help centre,
 * web chat, chat links and advertisements. Robolectric's `WebView` loads nothing, so each page is
 * checked in two steps. The shadow reports the URL and extra headers the app asked for, and
 * `fetch` requests that URL over HTTP with those headers to inspect the content. Chat rows are
 * read through `rowText`, which forces a layout so the list has view holders to query.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.CustomerServiceForSignInLogin;
import com.dravivia.doorbell.activity.FeedbackActivity;
import com.dravivia.doorbell.activity.UserOnelineH5Activity;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.onlinehelp.bean.CloudStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Support before login (the chat from the login screen's help icon), the feedback form, and the
 * device's support web page with its bridge to the purchase screen, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends StandInTest {

    /**
     * `EMAIL` and `SN` are shared by the tests; only the device tests add the account and device
     * to the cloud themselves.
     */
    private static final String EMAIL = "owner@example.com";
    private static final String SN = "SN0001";

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void thePreLoginChatLoadsItsHistoryAndSendsAMessageTheStandInKeeps() throws Exception {
        // The pre-login chat is kept in the cloud under the app id, so a reply queued before
        // launch reaches this phone as one unread message.
        String appId = DoorbellApplication.getAppId();
        cloud.supportReply(appId, "Hello, how can we help?");
        phone = Phone.launch();
        phone.tap("start_register");
        // The register screen's red dot shows that unread count, here "1".
        assertEquals("1", ((TextView) phone.find("mMessageRedDot")).getText().toString());

        phone.tap("mSupportViews");
        assertTrue(phone.top() instanceof CustomerServiceForSignInLogin);
        CustomerServiceForSignInLogin chat = (CustomerServiceForSignInLogin) phone.top();
        // The chat's history has loaded once it holds the one queued reply.
        assertTrue(phone.waitFor(() -> chat.getMessages().size() == 1));
        assertEquals("Hello, how can we help?", rowText(0));
        // the answer shown is reported read
        assertTrue(phone.waitFor(() -> cloud.supportUnread(appId) == 0));

        phone.type("edit_text", "My doorbell does not ring.");
        phone.tap("send");

        assertTrue(phone.waitFor(() -> chat.getMessages().size() == 2));
        // The cloud keeps the conversation in order as `prefix:text` strings, with the queued
        // reply first and the typed message second, each with its own prefix.
        assertEquals(List.of("1:Hello, how can we help?", "0:My doorbell does not ring."), cloud.supportMessages(appId));
        assertEquals("My doorbell does not ring.", rowText(1));
        // Sending clears the input field.
        assertEquals("", ((TextView) phone.find("edit_text")).getText().toString());
    }

    @Test
    public void aPicturePickedInThePreLoginChatGoesToTheObjectStoreAndIsSentAsItsLink() throws Exception {
        String appId = DoorbellApplication.getAppId();
        // Both the older storage permissions and the newer media permissions are granted, so the
        // picker opens without a permission prompt whichever ones the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
        phone = Phone.launch();
        phone.tap("start_register");
        phone.tap("mSupportViews");
        // the chat asked the cloud for the object store's temporary key
        assertTrue(phone.waitFor(() -> !ServerConfig.accessKeyId.isEmpty()));
        // A real 64×48 red JPEG is written to the cache directory so that the picked URI points at
        // an actual file.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "porch.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The picture button leads to a picker that starts an `ACTION_PICK` intent;
        // `phone.started` records every intent, so the last one is that pick.
        phone.tap("send_image");
        phone.tap("select_picture_img");
        Intent pick = phone.started.get(phone.started.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding back `RESULT_OK` with the file's URI stands for the user choosing the picture.
        shadowOf(phone.top()).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));

        assertTrue(phone.waitFor(() -> cloud.supportMessages(appId).size() == 1));
        String sent = cloud.supportMessages(appId).get(0);
        Matcher link = Pattern.compile("0:img\\[(.*)/(\\d{8}/[A-Za-z0-9_-]+_\\d+\\.jpg)\\]").matcher(sent);
        assertTrue(sent, link.matches());
        // Finding the key in the bucket named by `ServerConfig.oss_bucket` proves the upload
        // reached the store.
        byte[] stored = cloud.store().get(ServerConfig.oss_bucket, link.group(2));
        assertNotNull(stored);
        // the link reads the picture from the store, as the list shows it
        assertEquals(cloud.store().endpoint() + "/" + ServerConfig.oss_bucket, link.group(1));
        // Reading the link over HTTP must return as many bytes as were stored.
        try (InputStream in = new URL(link.group(1) + "/" + link.group(2)).openStream()) {
            assertEquals(stored.length, in.readAllBytes().length);
        }
    }

    private String rowText(int position) {
        RecyclerView list = (RecyclerView) phone.find("recycle_view");
        // The list is measured and laid out at 1080×1920 by hand; without a layout,
        // `findViewHolderForAdapterPosition` can return null for rows the adapter already holds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.talk_txt)).getText().toString();
    }

    /** The offline form: the list's feedback entry shows only with the chat on, when it opens the chat, so it is started by intent. */
    private void openFeedback() throws Exception {
        // Started from the current top activity; `settle` then runs the pending work so the form
        // is on top before it is used.
        phone.top().startActivity(new Intent(phone.top(), FeedbackActivity.class));
        phone.settle();
    }

    @Test
    public void feedbackSentIsKeptAndTheFormClosesWithItsToast() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        openFeedback();
        assertTrue(phone.top() instanceof FeedbackActivity);

        phone.type("et_feedback", "Please add a night mode.");
        phone.tap("feedback_send");

        // A successful send closes the form, so the wait is for it to leave the top.
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof FeedbackActivity)));
        // The cloud keeps the text under the sender's account, and the app confirms with the
        // `succeeded` toast.
        assertEquals(List.of("Please add a night mode."), cloud.feedbackOf(EMAIL));
        assertEquals(text(R.string.succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSentAgainAtOnceIsRefusedWithTheFormsError() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        openFeedback();
        phone.type("et_feedback", "Please add a night mode.");
        phone.tap("feedback_send");
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof FeedbackActivity)));

        // The second send comes right after the first, which the cloud refuses.
        openFeedback();
        phone.type("et_feedback", "And a dark theme.");
        phone.tap("feedback_send");

        // The refusal shows `feedback_too_often`, the form stays open, and the cloud still holds
        // only the first text.
        assertTrue(phone.waitFor(() -> text(R.string.feedback_too_often).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(phone.top() instanceof FeedbackActivity);
        assertEquals(List.of("Please add a night mode."), cloud.feedbackOf(EMAIL));
    }

    @Test
    public void theDevicesSupportPageOpensFromItsCardWithTheWebServiceOnAndItsPurchaseCallOpensThePurchaseScreen() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.addDeviceQuietly(EMAIL, SN, "Front door", "ARG1");
        // Both the chat service and the web chat are switched on before login, and the card shows
        // its `share_layout` entry.
        cloud.setChatService(true);
        cloud.setWebChat(true);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> phone.shows("share_layout")));
        phone.tap("share_layout");
        assertTrue(phone.top() instanceof UserOnelineH5Activity);

        WebView web = (WebView) phone.find("web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL must start with both `ServerConfig.apiV2Host` and the cloud's base URL,
        // which shows that the app's v2 host points at the cloud.
        assertTrue(url, url.startsWith(ServerConfig.apiV2Host + "/h5/") && url.startsWith(cloud.baseUrl()));
        // The page is fetched with the same extra headers the app gave the `WebView`, and it must
        // name the device.
        String page = fetch(url, shadowOf(web).getLastAdditionalHttpHeaders());
        assertTrue(page, page.contains("Front door"));

        // The page's buy button calls the bridge; the host's WebView runs no script, so the call is made as the page makes it.
        Matcher call = Pattern.compile("android\\.toPurchase\\((\\d+),(\\d+),(\\d+),(\\d+),'([^']*)','([^']*)'\\)").matcher(page);
        // The pattern takes four integers and two single-quoted strings from the first
        // `android.toPurchase(...)` call in the page; `find` is used rather than `matches` because
        // the call sits inside the page's markup.
        assertTrue(page, call.find());
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // The bridge is looked up under the name `android` and invoked by reflection with the
        // exact parameter types, so a change to its signature makes `getMethod` throw.
        bridge.getClass().getMethod("toPurchase", int.class, int.class, int.class, int.class, String.class, String.class)
                .invoke(bridge, Integer.parseInt(call.group(1)), Integer.parseInt(call.group(2)), Integer.parseInt(call.group(3)),
                        Integer.parseInt(call.group(4)), call.group(5), call.group(6));
        // `step` runs the work the bridge queued, so the purchase intent is recorded before it is
        // read.
        phone.step();

        Intent purchase = phone.started.get(phone.started.size() - 1);
        assertEquals(PurchaseOnlineActivity.class.getName(), purchase.getComponent().getClassName());
        // The plan and price in the intent are the values taken from the page's call, and the
        // device extra carries the device whose page this was.
        CloudStorage plan = purchase.getParcelableExtra("cloudStorage");
        assertNotNull(plan);
        assertEquals("cloud_30d", plan.getProductID());
        assertEquals(30, plan.getServiceDay());
        assertEquals(1, plan.getTrial());
        assertEquals("4.99", purchase.getStringExtra("price"));
        assertEquals(SN, ((Device) purchase.getParcelableExtra("DEVICE_EXTRA")).getSn());

        // the user leaves the purchase screen and the page; the list asks for its unread counts again
        for (int i = 0; i < 3 && (phone.top() instanceof UserOnelineH5Activity || phone.top() instanceof PurchaseOnlineActivity); i++) {
            phone.back();
        }
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof UserOnelineH5Activity)));
    }

    @Test
    public void theHelpPageLoadsFromTheStandIn() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        phone.top().startActivity(new Intent(phone.top(), com.dravivia.doorbell.activity.HelpCenterActivity.class));
        phone.settle();

        // The help URL is the cloud's base URL (which ends in a slash, as the concatenation
        // shows), then `help_v2/`, the app's language, `/` and `APP_NAME`.
        WebView web = (WebView) phone.find("webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(cloud.baseUrl() + "help_v2/" + com.dravivia.doorbell.util.FileUtils.getLanguage() + "/"
                + DoorbellApplication.APP_NAME, url);
        // The help page is fetched without headers and must mention the app's help.
        assertTrue(fetch(url, null).contains(DoorbellApplication.APP_NAME + " help"));
    }

    @Test
    public void theWebChatOfTheDeviceAndAChatLinksPageLoadFromTheStandIn() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.addDeviceQuietly(EMAIL, SN, "Front door", "ARG1");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // The web chat needs the `Device` object itself, so the test waits until the list has
        // loaded it.
        assertTrue(phone.waitFor(() -> device() != null));
        phone.top().startActivity(new Intent(phone.top(), com.dravivia.doorbell.activity.UserOnlineActivity.class)
                .putExtra("DEVICE_EXTRA", device()));
        phone.settle();
        String chatUrl = shadowOf((WebView) phone.find("web_view")).getLastLoadedUrl();
        // The web chat of the device loads a page under `webim/index/` that names the device;
        // `back` then closes it before the next screen.
        assertTrue(chatUrl, chatUrl.startsWith(cloud.baseUrl() + "webim/index/"));
        assertTrue(fetch(chatUrl, null).contains("About Front door"));
        phone.back();

        // as a link in the chat opens it (TalkAdapter)
        String link = cloud.baseUrl() + "pages/faq";
        // The activity loads the URL from `EXTRA_URL` as given and shows the same URL as its
        // title.
        phone.top().startActivity(new Intent(phone.top(), com.dravivia.doorbell.activity.CustomerOnlineActivity.class)
                .putExtra(DoorbellApplication.EXTRA_URL, link));
        phone.settle();
        assertEquals(link, shadowOf((WebView) phone.find("web_view")).getLastLoadedUrl());
        assertEquals(link, ((TextView) phone.find("activity_title")).getText().toString());
        assertTrue(fetch(link, null).contains("<h1>faq</h1>"));
    }

    @Test
    public void anAdvertisementsPageFromTheChatLoadsFromTheStandInWithTheAppsHeaders() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // as the chat's advertisement card opens it (TalkAdapter)
        String link = cloud.baseUrl() + "pages/offer";
        // The advertisement page receives its address in `jump_url`.
        phone.top().startActivity(new Intent(phone.top(), com.dravivia.doorbell.activity.CustomerServiceADDetailActivity.class)
                .putExtra("jump_url", link));
        phone.settle();

        WebView web = (WebView) phone.find("web_view");
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // The app sends its name in an `AppName` header with the page request, and the fetch
        // reuses those headers.
        assertEquals(DoorbellApplication.APP_NAME, shadowOf(web).getLastAdditionalHttpHeaders().get("AppName"));
        assertTrue(fetch(link, shadowOf(web).getLastAdditionalHttpHeaders()).contains("<h1>offer</h1>"));
    }

    private static Device device() {
        // Iterates over a copy of the shared static list, so changes made by the app while the
        // loop runs do not break the iteration; returns null when no device has `SN`.
        for (Device d : new ArrayList<>(MainDeviceListFrag.deviceList)) if (SN.equals(d.getSn())) return d;
        return null;
    }

    /** Fetches the page as the WebView does, with the app's headers. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        // Spaces are encoded by hand because `URL` does not escape them, and `getInputStream`
        // throws on an error status, so a missing page fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        // Null headers mean a plain request.
        if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is copied and decoded as UTF-8.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
