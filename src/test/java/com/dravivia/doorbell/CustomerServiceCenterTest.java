/*
 * Exercises the customer-service centre reached from the device card: loading chat history,
 * sending text, pictures and recorded clips, redeeming codes handed out in the chat, a restricted
 * account, the satisfaction survey, tabs with unread badges, the promotion switch and long-press
 * menus. Agent messages are seeded with cloud.agentReply(serial, list, text) before
 * openFromTheCard(), and what the app sends is read back with cloud.chatMessages(serial, list).
 * shows() reads the centre's message model, while row() forces a layout so a view holder exists
 * for a position. `centre` is set by openFromTheCard(), and leave() backs out after each test.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.onlinehelp.bean.Message;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's customer-service centre, opened from the device card's customer-service entry,
 * against the stand-in cloud's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceCenterTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    private static final String SN = "SN0001";

    /**
     * Set by openFromTheCard(); shows() and the survey and menu tests read its message list.
     */
    private CustomerServiceCenter centre;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        // One device, SN0001, whose card carries the customer-service entry.
        cloud.addDeviceQuietly(EMAIL, SN, "Front door", "ARG1");
        // the card's customer-service entry shows with the chat on
        cloud.setChatService(true);
    }

    /** The user leaves the centre; the list behind it asks for its unread counts again. */
    @After
    public void leave() throws Exception {
        // Backs out at most three times, stopping as soon as the centre is no longer on top or
        // when no phone was created.
        for (int i = 0; i < 3 && phone != null && phone.top() instanceof CustomerServiceCenter; i++) {
            phone.back();
        }
    }

    /** Logs in and opens the centre from the device card, as the user does. */
    private void openFromTheCard() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Waits for the card's customer-service entry, which shows only once the device list has
        // loaded with the chat on.
        assertTrue(phone.waitFor(() -> phone.shows("share_layout")));
        phone.tap("share_layout");
        // The tap starts the centre at once, so it is checked without waiting.
        assertTrue(phone.top() instanceof CustomerServiceCenter);
        centre = (CustomerServiceCenter) phone.top();
    }

    private boolean shows(String text) {
        // Iterates over a copy of the centre's list and matches the message text exactly.
        for (Message m : new ArrayList<>(centre.getServiceMessages())) if (text.equals(m.getContentTXT())) return true;
        return false;
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = (RecyclerView) phone.find("recycle_view");
        // Measuring and laying out at 1080 by 1920 makes the list bind its rows; without a layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void theCentreOpensOnTheDevicesChatWithItsHistory() throws Exception {
        // Seeded before opening, so the message arrives as part of the history the centre loads.
        cloud.agentReply(SN, 0, "Hello, how can we help?");
        openFromTheCard();

        assertTrue(phone.waitFor(() -> shows("Hello, how can we help?")));
        assertEquals(SN, ((TextView) phone.find("device_sn")).getText().toString());
        assertEquals(View.VISIBLE, phone.find("recycle_view").getVisibility());
        assertEquals("Hello, how can we help?",
                ((TextView) row(0).itemView.findViewById(R.id.talk_txt)).getText().toString());
    }

    @Test
    public void aTextSentAppearsAndIsKeptByTheStandIn() throws Exception {
        openFromTheCard();

        phone.type("edit_text", "My doorbell does not ring.");
        phone.tap("send");

        assertTrue(phone.waitFor(() -> shows("My doorbell does not ring.")));
        // The cloud keeps the text as "0:" plus the email plus ":" plus the content, and the input
        // field is cleared after sending.
        assertEquals(List.of("0:" + EMAIL + ":My doorbell does not ring."), cloud.chatMessages(SN, 0));
        assertEquals("", ((TextView) phone.find("edit_text")).getText().toString());
    }

    /** Waits for the code's card, presses its redeem button and confirms; the result dialog's title. */
    private String redeemTheCard(String code) throws Exception {
        // Waits for both the code's message and its visible redeem button.
        assertTrue(phone.waitFor(() -> shows("CODESN:" + code)
                && row(0).itemView.findViewById(R.id.redeem_bt).getVisibility() == View.VISIBLE));
        row(0).itemView.findViewById(R.id.redeem_bt).performClick();
        phone.settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result dialog is whichever dialog becomes latest after the confirmation; its title
        // is returned.
        assertTrue(phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void aRedeemCodeTheChatHandsOutIsRedeemedForTheDevice() throws Exception {
        String code = cloud.issueRedeemCode("sub_month_7");
        // A message starting with "CODESN:" followed by the code is shown as a card with a redeem
        // button.
        cloud.agentReply(SN, 0, "CODESN:" + code);
        openFromTheCard();

        assertEquals(text(R.string.redeem_succeeded), redeemTheCard(code));
        // The cloud records the code as redeemed for this device's serial.
        assertEquals(SN, cloud.redeemedFor(code));
        // the card is asked for again and now shows the code redeemed
        assertTrue(phone.waitFor(() -> row(0).itemView.findViewById(R.id.redeemed_layout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aCodeRedeemedElsewhereIsRefusedWithItsMessage() throws Exception {
        String code = cloud.issueRedeemCode("sub_month_7");
        cloud.agentReply(SN, 0, "CODESN:" + code);
        openFromTheCard();
        assertTrue(phone.waitFor(() -> shows("CODESN:" + code)
                && row(0).itemView.findViewById(R.id.redeem_bt).getVisibility() == View.VISIBLE));
        // The code is redeemed for another serial only after the card is showing, so the app still
        // offers the button and the cloud refuses the request.
        cloud.redeemCode(code, "SN0002");

        assertEquals(text(R.string.redeem_code_used), redeemTheCard(code));
        assertEquals("SN0002", cloud.redeemedFor(code));
    }

    @Test
    public void aPicturePickedGoesToTheObjectStoreAndItsMessageShowsIt() throws Exception {
        // Grants both the older storage permissions and the media permissions, so picking works
        // whichever set the app checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
        openFromTheCard();
        // the centre asked the cloud for the object store's temporary key
        assertTrue(phone.waitFor(() -> !ServerConfig.accessKeyId.isEmpty()));
        // A 64 by 48 red JPEG written to the cache directory serves as the picked picture.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "porch.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        phone.tap("send_image");
        phone.tap("select_picture_img");
        // The most recently started intent is the picker; its result is delivered back with the
        // file's Uri.
        Intent pick = phone.started.get(phone.started.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(phone.top()).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));

        // The upload is complete once the cloud holds exactly one message.
        assertTrue(phone.waitFor(() -> cloud.chatMessages(SN, 0).size() == 1));
        String sent = cloud.chatMessages(SN, 0).get(0);
        // Group 1 is the link's base and group 2 the object key: eight digits, a slash, a name of
        // letters, digits, underscores or hyphens, an underscore, digits and .jpg.
        Matcher link = Pattern.compile("0:" + Pattern.quote(EMAIL) + ":img\\[(.*)/(\\d{8}/[A-Za-z0-9_-]+_\\d+\\.jpg)\\]").matcher(sent);
        assertTrue(sent, link.matches());
        // The object exists in the store under that key, and the link's base is the store's
        // endpoint plus "/" plus the bucket.
        assertNotNull(cloud.store().get(ServerConfig.oss_bucket, link.group(2)));
        assertEquals(cloud.store().endpoint() + "/" + ServerConfig.oss_bucket, link.group(1));
        // Strips the "0:email:" prefix, leaving the img[...] content that the centre's list must
        // show.
        String content = sent.substring(("0:" + EMAIL + ":").length());
        assertTrue(phone.waitFor(() -> shows(content)));
        // The newest row shows the picture view.
        int last = centre.getServiceMessages().size() - 1;
        assertEquals(View.VISIBLE, row(last).itemView.findViewById(R.id.talk_image_views).getVisibility());
    }

    @Test
    public void aClipPickedFromTheRecordingsIsUploadedAndSentAsItsLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        // A clip recorded today at 00:45, listed on the recordings screen the centre opens.
        standin.cloud.Clip clip = cloud.recordClip(SN, "ring", java.time.LocalDateTime.now().withHour(0).withMinute(45));
        openFromTheCard();
        assertTrue(phone.waitFor(() -> !ServerConfig.accessKeyId.isEmpty()));

        phone.tap("send_image");
        phone.tap("select_video_img");
        // select_video_img opens the recordings screen in clip-picking mode.
        assertTrue(phone.waitFor(() -> phone.top() instanceof com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline));
        RecyclerView clips = (RecyclerView) phone.find("recycle_view");
        assertTrue(phone.waitFor(() -> clips.getAdapter() != null && clips.getAdapter().getItemCount() == 1));
        // Laid out by hand so the single row has a view holder to click.
        clips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        clips.layout(0, 0, 1080, 1920);
        // The row's delete view opens the send dialog; its send view returns the clip to the
        // centre, which uploads it.
        clips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        phone.settle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clip_send).performClick();

        // Returning to the centre and uploading may take a while, hence the 20-second limit.
        assertTrue(phone.waitFor(() -> phone.top() == centre && cloud.chatMessages(SN, 0).size() == 1, java.time.Duration.ofSeconds(20)));
        String sent = cloud.chatMessages(SN, 0).get(0);
        // Like the picture's link but wrapped in embed[...] and with any file extension.
        Matcher link = Pattern.compile("0:" + Pattern.quote(EMAIL) + ":embed\\[(.*)/(\\d{8}/[A-Za-z0-9_-]+_\\d+\\.\\w+)\\]").matcher(sent);
        assertTrue(sent, link.matches());
        // the clip as the device recorded it, in the chat's bucket
        assertTrue(java.util.Arrays.equals(cloud.store().get(standin.cloud.StandInCloud.CLIP_BUCKET, clip.fileName),
                cloud.store().get(ServerConfig.oss_bucket, link.group(2))));
    }

    @Test
    public void anAccountWhoseServiceIsRestrictedGetsTheDialogAndSendsNothing() throws Exception {
        // The account is restricted before the centre opens.
        cloud.restrictChat(EMAIL, 0);
        openFromTheCard();

        phone.type("edit_text", "Hello?");
        phone.tap("send");

        // The restriction dialog shows straight after the send tap.
        AlertDialog restricted = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restricted.isShowing());
        assertEquals(text(R.string.service_restricted), shadowOf(restricted).getMessage().toString());
        // Settling first makes sure no send is still pending when the cloud is checked for
        // messages.
        phone.settle();
        assertEquals(List.of(), cloud.chatMessages(SN, 0));
    }

    @Test
    public void theSatisfactionSurveyIsAnsweredAndItsStarsReachTheStandIn() throws Exception {
        // The survey is offered and an agent message is added before opening, so the survey entry
        // shows once the history loads.
        cloud.offerSurvey(SN);
        cloud.agentReply(SN, 0, "Is there anything else?");
        openFromTheCard();
        assertTrue(phone.waitFor(() -> shows("Is there anything else?")));
        assertEquals(View.VISIBLE, phone.find("survey_layout").getVisibility());

        phone.tap("survey_layout");
        // Four stars, and g_survey_z_layout1, which the check below expects to be sent as solved
        // 1.
        phone.tap("survey_star4");
        phone.tap("g_survey_z_layout1");
        phone.tap("survey_bt");

        assertTrue(phone.waitFor(() -> cloud.chatMessages(SN, 0).size() == 2));
        String answer = cloud.chatMessages(SN, 0).get(1);
        // The answer is sent as a chat message whose JSON carries star 4 and solved 1, after the
        // agent's message.
        assertTrue(answer, answer.startsWith("0:" + EMAIL + ":{\"service_satisfaction_survey_txt\":")
                && answer.contains("\"star\":4") && answer.contains("\"solved\":1"));
        assertEquals(View.GONE, phone.find("satisfaction_survey_layout").getVisibility());
    }

    private boolean lists(String listId, String text) {
        RecyclerView list = (RecyclerView) phone.find(listId);
        // False while the list is hidden or has no adapter yet, so waits keep polling.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return false;
        // Reads the adapter's own messages rather than views, over a copy of its list.
        for (Message m : new ArrayList<>(((app.talk.adapter.TalkAdapter) list.getAdapter()).getTalks())) {
            if (text.equals(m.getContentTXT())) return true;
        }
        return false;
    }

    @Test
    public void theTabsShowTheirUnreadBadgesAndEachTabItsOwnMessages() throws Exception {
        cloud.agentReply(SN, 1, "How do you rate the doorbell?");
        cloud.agentReply(SN, 2, "Cloud storage at half price");
        openFromTheCard();

        // the first tab with unread messages opens; the other's badge stays
        assertTrue(phone.waitFor(() -> lists("recycle_view_appraisal", "How do you rate the doorbell?")));
        // The opened tab's badge is hidden, while the other tab keeps its count of 1.
        assertEquals(View.INVISIBLE, phone.find("navigation_evaluation_num").getVisibility());
        assertEquals(View.VISIBLE, phone.find("navigation_advertise_num").getVisibility());
        assertEquals("1", ((TextView) phone.find("navigation_advertise_num")).getText().toString());

        phone.tap("navigation_advertise_views");

        assertTrue(phone.waitFor(() -> lists("recycle_view_advertise", "Cloud storage at half price")));
        // Switching tabs hides the first tab's list and clears the badge of the tab just opened.
        assertEquals(View.GONE, phone.find("recycle_view_appraisal").getVisibility());
        assertEquals(View.INVISIBLE, phone.find("navigation_advertise_num").getVisibility());
    }

    @Test
    public void thePromotionSwitchOfTheOffersTabIsKeptByTheStandIn() throws Exception {
        cloud.agentReply(SN, 2, "Cloud storage at half price");
        // Promotion state 1 is set on the account before opening, and the app reads it into
        // DoorbellApplication.promotionState.
        cloud.setPromotion(EMAIL, 1);
        openFromTheCard();
        assertTrue(phone.waitFor(() -> lists("recycle_view_advertise", "Cloud storage at half price")));
        assertEquals(1, DoorbellApplication.promotionState);

        phone.tap("promotion_sw");

        // Toggling the switch stores 0 on the cloud, and the app's own state follows.
        assertTrue(phone.waitFor(() -> Integer.valueOf(0).equals(cloud.promotionOf(EMAIL))));
        assertTrue(phone.waitFor(() -> DoorbellApplication.promotionState == 0));
    }

    /** Long-presses the row's view and picks the menu's item. */
    private void pick(int position, int viewId, int item) throws Exception {
        // The long press shows a popup menu; the item is picked by index through the menu's click
        // listener.
        row(position).itemView.findViewById(viewId).performLongClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        phone.settle();
    }

    @Test
    public void aMessageIsCopiedAndAPictureStartsMultiSelect() throws Exception {
        cloud.agentReply(SN, 0, "Call us on 555-0100");
        cloud.agentReply(SN, 0, "img[" + cloud.baseUrl() + "pages/wiring.jpg]");
        openFromTheCard();
        assertTrue(phone.waitFor(() -> centre.getServiceMessages().size() == 2));

        // Item 0 on a text message copies its text to the clipboard.
        pick(0, R.id.item_views, 0);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Call us on 555-0100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 1 on a picture switches the bottom bar from sending to multi-select; btn_right
        // brings the send bar back.
        pick(1, R.id.talk_image, 1);
        assertEquals(View.GONE, phone.find("send_msg_views").getVisibility());
        assertEquals(View.VISIBLE, phone.find("select_more_views").getVisibility());
        phone.tap("btn_right");
        assertEquals(View.VISIBLE, phone.find("send_msg_views").getVisibility());
    }
}
