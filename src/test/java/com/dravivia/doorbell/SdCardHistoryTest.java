/*
 * Checks the screens that list, play and delete the recordings on a device's SD card. setUp gives
 * the account one SDP device with mode 3, and record() writes a recording to its card through the
 * cloud at a given day and time, returning the recording's key. The tests log in, then open the
 * history from the device card's video_history_background button, or start the older screen by
 * intent. They read the list through helpers: shows counts the adapter's items, shownTimes binds
 * every row to read its time, and tapRow scrolls a row into view before clicking. Playback counts
 * as started once the seek bar's max reaches 1000, the one-second length the test player reports,
 * and once the clip's key appears in the cloud store.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.HistoricalVideosSupportSDCard;
import com.dravivia.doorbell.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.DeviceStandIn;
import standin.cloud.StandInCloud;

/** The recordings on an SD-card device's card, opened from its device card, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class SdCardHistoryTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * The cloud's record of the device, read after deletion to see which recordings remain on its
     * card.
     */
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        device = cloud.addDeviceQuietly(EMAIL, "SN0002", "Gate", "SDP");
        device.mode = 3;
    }

    private String record(String type, LocalDate day, int hour, int minute) {
        // The returned key identifies the recording both in device.sdRecordings and in the store
        // path download/SN0002/<key>.
        return cloud.recordToSdCard("SN0002", type, day.atTime(hour, minute));
    }

    private RecyclerView list() {
        return (RecyclerView) phone.find("rv_list");
    }

    private boolean shows(int count) {
        // False while the list has no adapter, so waits can poll it before the screen has loaded.
        return list().getAdapter() != null && list().getAdapter().getItemCount() == count;
    }

    /** The times the list shows, top to bottom. */
    private List<String> shownTimes() {
        List<String> times = new ArrayList<>();
        RecyclerView.Adapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position, outside the RecyclerView's
            // layout, so rows off screen are read too; each row layout must contain R.id.time.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list(), adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            times.add(((TextView) row.itemView.findViewById(R.id.time)).getText().toString());
        }
        return times;
    }

    private void tapRow(int position, int id) throws Exception {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled into view and settled first.
        list().scrollToPosition(position);
        phone.settle();
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        phone.settle();
    }

    @Test
    public void theDaysRecordingsArePlayedFromTheStoreAndDeletedOnTheDevice() throws Exception {
        LocalDate today = LocalDate.now();
        // Today's recordings are a ring at 00:05 and a pir at 00:07, with a ring at 00:09
        // yesterday. Only today's two are listed, newest first, so 00:07 comes before 00:05.
        String ring = record("ring", today, 0, 5);
        String pir = record("pir", today, 0, 7);
        record("ring", today.minusDays(1), 0, 9);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        RecyclerView cards = (RecyclerView) phone.find("recyclerView");
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_history_background).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosSupportSDCardPro));

        assertTrue(phone.waitFor(() -> shows(2)));
        List<String> times = shownTimes();
        // The message prints the whole list of times if the order check fails.
        assertTrue(times.toString(), times.get(0).contains("00:07") && times.get(1).contains("00:05"));

        // Playing the newest: the device uploads it to the store, the app fetches it and plays it.
        tapRow(0, R.id.content_views);
        SeekBar seek = (SeekBar) phone.find("seek_bar");
        // (the phone's player takes any file as a 1 s video)
        assertTrue(phone.waitFor(() -> seek.getMax() == 1000));
        // The device has uploaded the played clip to CLIP_BUCKET under download/SN0002/ followed
        // by its key.
        assertTrue(!cloud.store().keys(StandInCloud.CLIP_BUCKET, "download/SN0002/" + pir).isEmpty());

        // Deleting the other one removes it from the card.
        phone.tap("right_btn");
        // Row 1 is now the 00:05 ring recording, the one to delete.
        tapRow(1, R.id.content_views);
        phone.tap("delete");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the ring recording is gone from the device's own card and the list has
        // shrunk to one row.
        assertTrue(phone.waitFor(() -> !device.sdRecordings.containsKey(ring) && shows(1)));
        assertTrue(device.sdRecordings.containsKey(pir));
        assertFalse(shownTimes().get(0).contains("00:05"));
    }

    @Test
    public void aRecordingThePlayerCouldNotOpenIsOpenedAgainWhenPlayIsTapped() throws Exception {
        String pir = record("pir", LocalDate.now(), 0, 7);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        RecyclerView cards = (RecyclerView) phone.find("recyclerView");
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_history_background).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosSupportSDCardPro && shows(1)));
        // The phone's player cannot open the fetched file the first time, and, as a phone's player
        // does, answers a start without a file with an error.
        int[] opened = {0};
        // Counts every open: the first gets no media info, so the player cannot open the file, and
        // later opens get a 1000 ms length. The one-element array lets the lambda change the
        // count.
        ShadowMediaPlayer.setMediaInfoProvider(source -> ++opened[0] == 1 ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
        // EMULATE makes the test player answer a call in the wrong state with an error, as a real
        // player does, rather than throwing. finally clears the property so other tests get the
        // default behaviour.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            tapRow(0, R.id.content_views);
            // Exactly one open so far: the clip was fetched, but the seek bar has not reached its
            // 1000 ms max.
            assertTrue(phone.waitFor(() -> opened[0] == 1));
            assertTrue(!cloud.store().keys(StandInCloud.CLIP_BUCKET, "download/SN0002/" + pir).isEmpty());
            SeekBar seek = (SeekBar) phone.find("seek_bar");
            assertFalse(seek.getMax() == 1000);

            // Play opens the file again; the second open gets the 1000 ms info, so the seek bar
            // reaches its max.
            phone.tap("play_or_pause");
            assertTrue(phone.waitFor(() -> seek.getMax() == 1000));
        } finally {
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void theOlderHistoryStartedByIntentListsTheDaysRecordings() throws Exception {
        // The device's state is set to 2 before login for this screen.
        device.state = 2;
        LocalDate today = LocalDate.now();
        record("ring", today, 0, 5);
        // A wifi recording is listed alongside the ring one, again newest first.
        record("wifi", today, 0, 7);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        android.content.Intent intent = new android.content.Intent(phone.top(), HistoricalVideosSupportSDCard.class);
        // Passes a copy of the static device list as EXTRA_DEVICES, the same list the device
        // screen shows.
        intent.putParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES, new ArrayList<>(MainDeviceListFrag.deviceList));
        phone.top().startActivity(intent);
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosSupportSDCard));

        assertTrue(phone.waitFor(() -> shows(2)));
        List<String> times = shownTimes();
        assertTrue(times.toString(), times.get(0).contains("00:07") && times.get(1).contains("00:05"));
    }
}
