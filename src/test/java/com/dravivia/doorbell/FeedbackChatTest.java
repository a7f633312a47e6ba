/*
 * Exercises the online-help chat screens after login with the chat service switched on in the
 * cloud. Tests wait for DoorbellApplication.isSocketLoggedIn, then open a screen from the home
 * page or start it with hand-built extras. They check both directions: what the user sends shows
 * up in the cloud's recorded feedback or question messages as "email:text", and agent replies
 * pushed by the cloud appear on screen or in the TalkAdapter2 list. Pictures travel as text of the
 * form img[link]. One test checks that when the server drops a chat connection, the SocketManager
 * stops running.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.model.Device;
import com.dravivia.onlinehelp.bean.Question;
import com.dravivia.onlinehelp.views.CreateQuestion;
import com.dravivia.onlinehelp.views.DialogueDetailsForOfficial;
import com.dravivia.onlinehelp.views.DialogueDetailsForUser;
import com.dravivia.onlinehelp.views.FeedbackOnline;

import app.talk.adapter.TalkAdapter2;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The feedback chat as the device list opens it with the chat service on: it joins its group on
 * the chat socket, shows its history, sends a text and a picture, and shows the agent's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";

    private boolean shows(String text) {
        // Exact match against the texts currently visible on screen.
        return phone.visibleTexts().contains(text);
    }

    /**
     * Prefix match because recorded messages start with the email and a colon, and image messages
     * end in a link whose name is not known ahead.
     */
    private boolean sent(String prefix) {
        for (String m : cloud.feedbackMessages(EMAIL)) if (m.startsWith(prefix)) return true;
        return false;
    }

    @Test
    public void aChatConnectionTheServerClosesEndsAtTheNextHeartbeats() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.setChatService(true);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.isSocketLoggedIn));
        cloud.dropChatConnections();
        // Each round advances 15 seconds and the loop stops as soon as the manager stops, so at
        // most 45 seconds pass before the final check.
        for (int i = 0; i < 3 && app.link.command.SocketManager.Companion.getInstance().getRunning(); i++) {
            phone.advance(java.time.Duration.ofSeconds(15));
        }
        assertFalse(app.link.command.SocketManager.Companion.getInstance().getRunning());
    }

    @Test
    public void theFeedbackChatTalksWithTheStandIn() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.setChatService(true);
        // Queued before login so the reply is already in the history when the chat opens.
        cloud.agentFeedbackReply(EMAIL, "Thanks for writing to us.");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.isSocketLoggedIn && DoorbellApplication.chatServiceEnabled == 1));

        phone.tap("go_feedback");
        assertTrue(phone.top() instanceof FeedbackOnline);
        // The chat has to join its group on the socket before it can receive replies.
        assertTrue(phone.waitFor(() -> cloud.gotChatCommand("join_group")));
        assertTrue(phone.waitFor(() -> shows("Thanks for writing to us.")));

        phone.type("edit_text", "The chime is too quiet.");
        phone.tap("send");
        assertTrue(phone.waitFor(() -> sent(EMAIL + ":The chime is too quiet.")));
        assertTrue(phone.waitFor(() -> shows("The chime is too quiet.")));

        // a picture from the gallery
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chime.jpg");
        // Writes a real 64 by 48 JPEG at quality 90, so the picked file can be decoded and
        // uploaded.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Kept because the picker result has to be delivered to this activity, not to whatever is
        // on top later.
        Activity chat = phone.top();
        // Grants both the newer media permissions and the older storage ones, so no permission
        // prompt stands in front of the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        phone.tap("send_image");
        phone.tap("select_picture_img");
        // The picker launched for a result is taken from the chat activity and answered as if the
        // user chose the JPEG.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(phone.waitFor(() -> sent(EMAIL + ":img[")));
        // The upload must leave a .jpg object in the bucket the app is configured with.
        assertTrue(cloud.store().keys(ServerConfig.oss_bucket, "").stream().anyMatch(k -> k.endsWith(".jpg")));

        cloud.agentFeedbackReply(EMAIL, "We will send you a louder chime.");
        assertTrue(phone.waitFor(() -> shows("We will send you a louder chime.")));
    }

    /** Logs in to an account with one device and opens the device's question chat with it. */
    private void openQuestionChat() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        cloud.setChatService(true);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // A non-empty device list means the device the chat is about has loaded.
        assertTrue(phone.waitFor(() -> DoorbellApplication.isSocketLoggedIn && !MainDeviceListFrag.deviceList.isEmpty()));
        // Copied into an ArrayList so its first element can be taken by index.
        Device device = new ArrayList<>(MainDeviceListFrag.deviceList).get(0);

        phone.top().startActivity(new Intent(phone.top(), DialogueDetailsForUser.class).putExtra("DEVICE_EXTRA", device));
        phone.settle();
        assertTrue(phone.top() instanceof DialogueDetailsForUser);
    }

    @Test
    public void theQuestionChatOffersPromotionsBackWhenTheServerHoldsThemOff() throws Exception {
        // Promotion value 1 stands for the server holding promotions off, so the chat must offer a
        // switch that starts off.
        cloud.setPromotion(EMAIL, 1);
        openQuestionChat();
        assertTrue(phone.find("promotion_layout").isShown());
        assertFalse(((android.widget.Switch) phone.find("promotion_sw")).isChecked());
    }

    @Test
    public void theUsersOwnPictureInTheQuestionChatIsTheirs() throws Exception {
        openQuestionChat();
        // A picture goes out as its link in a text message, as the picture picker sends it.
        phone.type("edit_text", "img[" + cloud.baseUrl() + "pages/light.jpg]");
        phone.tap("send");
        TalkAdapter2 adapter = (TalkAdapter2) ((RecyclerView) phone.find("recycle_view")).getAdapter();
        assertTrue(phone.waitFor(() -> adapter.getTalks().stream().anyMatch(t -> t.getContent().startsWith("img["))));

        // Its long-press menu opens on the user's side.
        RecyclerView list = (RecyclerView) phone.find("recycle_view");
        // Robolectric gives the list no size on its own, so it is measured and laid out at 1080 by
        // 1920 to create row views.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int row = adapter.getTalks().size() - 1;
        // Scrolling and laying out again binds the last row, which may sit below the first
        // screenful.
        list.scrollToPosition(row);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.talk_image).performLongClick();
        // A popup anchored at END places the menu on the user's side of the chat.
        assertEquals(android.view.Gravity.END, org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getGravity());
    }

    @Test
    public void aDevicesQuestionChatOpensItsQuestionAndTalksWithTheServiceSide() throws Exception {
        openQuestionChat();
        // the question is opened on the server; the empty chat greets
        assertTrue(phone.waitFor(() -> shows("SN0001") && shows("Hi,this is support center,how can I help you?")));
        assertTrue(phone.waitFor(() -> cloud.gotChatCommand("join_group")));

        phone.type("edit_text", "The light stays red.");
        phone.tap("send");
        assertTrue(phone.waitFor(() -> cloud.questionMessages(EMAIL).contains(EMAIL + ":The light stays red.")));
        assertTrue(phone.waitFor(() -> shows("The light stays red.")));

        // the answer joins the list below the visible rows (the screen does not scroll to it)
        cloud.agentQuestionReply(EMAIL, "Please restart the doorbell.");
        TalkAdapter2 adapter = (TalkAdapter2) ((RecyclerView) phone.find("recycle_view")).getAdapter();
        // Checked in the adapter rather than on screen, because the new row may not be visible.
        assertTrue(phone.waitFor(() -> adapter.getTalks().stream().anyMatch(t -> "Please restart the doorbell.".equals(t.getContent()))));
    }

    @Test
    public void aQuestionPostedFromTheFormIsTalkedAboutOnTheOfficialScreen() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        cloud.setChatService(true);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.isSocketLoggedIn && !MainDeviceListFrag.deviceList.isEmpty()));

        phone.top().startActivity(new Intent(phone.top(), CreateQuestion.class));
        phone.settle();
        Activity form = phone.top();
        assertTrue(form instanceof CreateQuestion);
        phone.type("title_input", "Night vision");
        phone.type("content_input", "The picture is dark at night.");
        phone.tap("category_select_views");
        // Picks the second category from the dialog's list, as a tap on that row would.
        android.widget.ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        phone.settle();
        phone.tap("btn_right");
        // The form finishing is the sign that the question was posted.
        assertTrue(phone.waitFor(form::isFinishing));

        // the official screen of that question (the stand-in's first question id): the service tab
        // talks with the service side
        Question question = new Question();
        question.setQuestionId(5001);
        question.setDeviceSN("SN0001");
        phone.top().startActivity(new Intent(phone.top(), DialogueDetailsForOfficial.class).putExtra("EXTRA_QUESTION", question));
        phone.settle();
        assertTrue(phone.top() instanceof DialogueDetailsForOfficial);
        phone.type("edit_text", "Is there a setting for it?");
        // This send goes to the question's messages, as the assertion on questionMessages shows.
        phone.tap("send");
        assertTrue(phone.waitFor(() -> cloud.questionMessages(EMAIL).contains(EMAIL + ":Is there a setting for it?")));
        cloud.agentQuestionReply(EMAIL, "Turn on the infrared light.");
        assertTrue(phone.waitFor(() -> shows("Turn on the infrared light.")));
    }
}
