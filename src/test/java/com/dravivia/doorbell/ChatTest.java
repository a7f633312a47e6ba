/*
 * Runs the customer-service chat presenter and message adapter together on a logged-in phone that
 * owns one device. openChat puts a TalkAdapter over the shared talks list into the activity's
 * content view. It then builds the presenter with callbacks that add to that list on the UI
 * thread, so the tests check results by polling talks through shows. Sends are checked on both
 * routes, over the chat socket once it is logged in and over HTTP when it is not. Each route is
 * confirmed against what the cloud recorded.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.model.Device;
import com.dravivia.onlinehelp.bean.CloudStorage;
import com.dravivia.onlinehelp.bean.Message;
import com.dravivia.onlinehelp.presenter.CustomerServiceCenterPresenter;
import com.dravivia.onlinehelp.widget.TalkSurvey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.talk.adapter.TalkAdapter;

/**
 * The customer-service chat's shared parts as its screen joins them: the presenter over the
 * stand-in's HTTP chat and chat socket, the message adapter showing what it loads and receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Must match the serial added in setUp, because device() looks the device up by this value.
     */
    private static final String SN = "SN0001";

    /**
     * Shared by the adapter and the presenter callbacks; loaded history goes to the front and
     * received messages to the end.
     */
    private final ArrayList<Message> talks = new ArrayList<>();
    private TalkAdapter adapter;
    private CustomerServiceCenterPresenter presenter;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.addDeviceQuietly(EMAIL, SN, "Front door", "ARG1");
    }

    /** Logs in and opens the chat of the device as its screen does: the adapter in a list, the presenter. */
    private void openChat() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // The presenter needs the Device object, which exists only once the device list has loaded
        // from the cloud.
        assertTrue(phone.waitFor(() -> device() != null));
        Activity activity = phone.top();
        adapter = new TalkAdapter(talks, new NoActions(), activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(list,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both callbacks post to the UI thread, so talks and the adapter's notifications change
        // there whichever thread the presenter calls from.
        presenter = new CustomerServiceCenterPresenter(device(), RuntimeEnvironment.getApplication(), new CustomerServiceCenterPresenter.PresenterCallback() {
            @Override
            public void onMessageReceived(Message message, boolean isFromSay) {
                activity.runOnUiThread(() -> {
                    talks.add(message);
                    adapter.notifyItemInserted(talks.size() - 1);
                });
            }

            @Override
            public void onMessagesLoaded(int screen, List<? extends Message> messages, int serviceUp) {
                activity.runOnUiThread(() -> {
                    // History is inserted at index 0, ahead of anything already received, and
                    // every position shifts, so the whole list is redrawn rather than one row.
                    talks.addAll(0, messages);
                    adapter.notifyDataSetChanged();
                });
            }
        }, false);
    }

    private static Device device() {
        // Iterates a copy of the static deviceList, so a list update during the loop does not
        // break it; returns null until the list holds SN.
        for (Device d : new ArrayList<>(MainDeviceListFrag.deviceList)) if (SN.equals(d.getSn())) return d;
        return null;
    }

    private boolean shows(String text, int role) {
        // Works on a copy of talks, which the UI thread may be changing; in these tests role 0
        // marks the user's sent text and role 1 the agent's reply.
        for (Message m : new ArrayList<>(talks)) {
            if (text.equals(m.getContentTXT()) && m.getRole() == role) return true;
        }
        return false;
    }

    private boolean socketUp() {
        // Both must hold: the app's own logged-in flag and the cloud having received the login
        // command.
        return DoorbellApplication.isSocketLoggedIn && cloud.gotChatCommand("login");
    }

    @Test
    public void thePresenterLoadsTheDevicesChatHistory() throws Exception {
        cloud.agentReply(SN, 0, "Hello, how can we help?");
        openChat();

        presenter.loadTalks(0, 0L, 1, 0);

        // The wait is on talks because the callback posts to the UI thread; after it, row 0 of the
        // list must show the same text.
        assertTrue(phone.waitFor(() -> shows("Hello, how can we help?", 1)));
        assertEquals("Support", talks.get(0).getFromName());
        // The list is child 1 of the content view because addView appended it after the activity's
        // own layout at index 0.
        RecyclerView.ViewHolder row = ((RecyclerView) ((ViewGroup) phone.top().findViewById(android.R.id.content))
                .getChildAt(1)).findViewHolderForAdapterPosition(0);
        TextView text = row.itemView.findViewById(R.id.talk_txt);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Hello, how can we help?", text.getText().toString());
    }

    @Test
    public void aTextSentGoesOutAsScreenSayAndComesBackIntoTheList() throws Exception {
        // With the chat service on, the app's socket can log in, so the send takes the socket
        // route.
        cloud.setChatService(true);
        openChat();
        assertTrue(phone.waitFor(this::socketUp));

        presenter.sendContent(0, "Where is my recording?");

        assertTrue(phone.waitFor(() -> shows("Where is my recording?", 0)));
        assertTrue(cloud.gotChatCommand("screen_say"));
        // The cloud records the message as 0, the account and the text joined by colons, and the
        // HTTP publish endpoint must not have been called.
        assertEquals(List.of("0:" + EMAIL + ":Where is my recording?"), cloud.chatMessages(SN, 0));
        assertEquals(0, cloud.requestCount("/chat/publish_message_v2"));
    }

    @Test
    public void withTheSocketDownTheSendGoesOverHttp() throws Exception {
        openChat();
        // Without setChatService the socket never logs in, so the same send falls back to exactly
        // one HTTP publish call and no screen_say command.
        assertFalse(DoorbellApplication.isSocketLoggedIn);

        presenter.sendContent(0, "Is anyone there?");

        assertTrue(phone.waitFor(() -> shows("Is anyone there?", 0)));
        assertEquals(1, cloud.requestCount("/chat/publish_message_v2"));
        assertFalse(cloud.gotChatCommand("screen_say"));
        assertEquals(List.of("0:" + EMAIL + ":Is anyone there?"), cloud.chatMessages(SN, 0));
    }

    @Test
    public void anAgentReplyPushedByTheStandInAppearsAndRaisesTheUnreadCount() throws Exception {
        cloud.setChatService(true);
        openChat();
        assertTrue(phone.waitFor(this::socketUp));
        // Read before the push so the check is relative: the reply must raise the count by exactly
        // one.
        int unreadBefore = device().getUnreadCount();

        cloud.agentReply(SN, 0, "We are looking into it.");

        assertTrue(phone.waitFor(() -> shows("We are looking into it.", 1)));
        assertTrue(phone.waitFor(() -> device().getUnreadCount() == unreadBefore + 1));
    }

    /** The screen's answers to the rows' buttons; these tests press none. */
    private static final class NoActions implements TalkAdapter.TalkActionListener {
        @Override public void onModeSwitched(int mode) { }
        @Override public void onMessageAction(int type, long id) { }
        @Override public void onMessageMenuAction(Message message, int type, int position) { }
        @Override public void onCloudStorageSelected(CloudStorage cloudStorage) { }
        @Override public void onSurveySubmitted(TalkSurvey talkSurvey) { }
        @Override public void onSurveyShown(TalkSurvey talkSurvey) { }
        @Override public void onCardSelected(int index, String code) { }
    }
}
