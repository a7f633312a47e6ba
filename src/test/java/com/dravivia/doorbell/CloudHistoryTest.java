/*
 * Drives the device's cloud recordings screen through the app's UI under Robolectric, with clips
 * seeded into `cloud` before the phone logs in. Each test records clips for SN0001 through clip(),
 * opens the screen with openHistory() (login, wait for the one-card device list, tap the card's
 * recordings link), then acts by taps. It checks what the list shows through shownTimes(), or the
 * cloud's clips and the album files afterwards. list(), shows() and tapRow() use the `phone` that
 * openHistory() or the test sets, so they only work once the recordings screen is on top.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.util.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.cloud.Clip;
import standin.cloud.DeviceStandIn;
import standin.cloud.StandInCloud;

/** The cloud clip history of a video device, opened from its card, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudHistoryTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Kept so tests can change the device's cloud settings before opening the screen and read its
     * clip list back after a delete.
     */
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        // Every test thus logs into an account with exactly one device, so the device list waits
        // below expect one card at position 0.
        device = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
    }

    /**
     * Seconds are always zero, so the shown time and the album file name follow from the
     * arguments: hour 0, minute 5 gives "00:05" in the list and "000500" in the file name.
     */
    private Clip clip(String type, LocalDate day, int hour, int minute) {
        return cloud.recordClip("SN0001", type, LocalDateTime.of(day, LocalTime.of(hour, minute)));
    }

    /** Logs in, and taps the card's recordings link. */
    private HistoricalVideosForPlayOnline openHistory() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Waits for the adapter to exist and hold the one device; before that, position 0 has no
        // view holder to click.
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        RecyclerView cards = (RecyclerView) phone.find("recyclerView");
        // Clicks through the first card's own view holder so the click reaches that card's
        // recordings link.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_history_background).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosForPlayOnline));
        return (HistoricalVideosForPlayOnline) phone.top();
    }

    private RecyclerView list() {
        return (RecyclerView) phone.find("recycle_view");
    }

    /** The times ("HH:mm") the list shows, top to bottom. */
    private List<String> shownTimes() {
        // Binds a fresh view holder for every adapter position rather than reading laid-out
        // children, so rows outside the visible area are read too; the order follows adapter
        // positions.
        List<String> times = new ArrayList<>();
        RecyclerView list = list();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            times.add(((TextView) row.itemView.findViewById(R.id.time)).getText().toString());
        }
        return times;
    }

    /** Taps the row's own view with the id (the row itself, its play or its delete button). */
    private void tapRow(int position, int id) throws Exception {
        RecyclerView list = list();
        // Scrolling and settling first makes the row laid out, since
        // findViewHolderForAdapterPosition returns null for a position that has no bound view.
        list.scrollToPosition(position);
        phone.settle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        phone.settle();
    }

    private boolean shows(int count) {
        // The list has no adapter until its first load, so the null check keeps waitFor polling
        // instead of throwing.
        return list().getAdapter() != null && list().getAdapter().getItemCount() == count;
    }

    private static AlertDialog shownAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was dismissed counts as none, so a wait does not match an earlier alert
        // that has already closed.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void listsTodaysClips() throws Exception {
        // Three clips are recorded, one of them yesterday; only today's two are listed, newest
        // first, so 00:07 comes before 00:05.
        LocalDate today = LocalDate.now();
        clip("ring", today, 0, 5);
        clip("pir", today, 0, 7);
        clip("ring", today.minusDays(1), 0, 9);

        openHistory();

        assertTrue(phone.waitFor(() -> shows(2)));
        assertEquals(List.of("00:07", "00:05"), shownTimes());
    }

    @Test
    public void theCardCountsTheClipsNotFetchedUntilItsRecordingsAreOpened() throws Exception {
        // Two clips recorded before login give the card's unread badge "2" once the device list
        // loads.
        clip("ring", LocalDate.now(), 0, 5);
        clip("pir", LocalDate.now(), 0, 7);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        assertTrue(unreadOnCard().isShown());
        assertEquals("2", unreadOnCard().getText().toString());

        phone.tap("video_history_background");
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosForPlayOnline && shows(2)));
        phone.back();
        // Opening the recordings and coming back hides the badge.
        assertFalse(unreadOnCard().isShown());
        // Loaded anew, the list counts none: the app has fetched them.
        phone.toBackground();
        phone.toForeground();
        // More than one list request means the device list was loaded again after the return to
        // the foreground; settle lets the card rebind before the badge is read.
        assertTrue(phone.waitFor(() -> cloud.requestCount("/list_v5/") > 1));
        phone.settle();
        assertFalse(unreadOnCard().isShown());
    }

    private TextView unreadOnCard() {
        return ((RecyclerView) phone.find("recyclerView")).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_notification_unread);
    }

    @Test
    public void aDayPickedInTheCalendarListsThatDaysClips() throws Exception {
        LocalDate today = LocalDate.now();
        // Another day of this month (the calendar opens on it).
        LocalDate other = today.getDayOfMonth() > 1 ? today.withDayOfMonth(1) : today.plusDays(1);
        clip("ring", today, 0, 5);
        clip("pir", other, 0, 11);
        clip("ring", other, 0, 13);
        HistoricalVideosForPlayOnline screen = openHistory();
        assertTrue(phone.waitFor(() -> shows(1)));

        phone.tap("actionViewsDate");
        assertTrue(phone.waitFor(() -> phone.find("calendarViews").isShown()));
        View calendar = phone.find("calendarView");
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index in a Sunday-first month grid: the weekday offset of the 1st plus the day
        // minus one. A month starting on Wednesday (DAY_OF_WEEK 4) with `other` the 1st gives 0 +
        // 4 - 1 = 3, column 3 of the first week.
        int cell = other.getDayOfMonth() - 1 + first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // The tap goes to the centre of one of seven equal columns across the calendar's width.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7f;
        // The height is split into seven equal rows, and one extra row height is added above the
        // first week, so week 0 lands at 1.5 row heights from the top.
        float y = (cell / 7 + 1.5f) * calendar.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap that picks the day.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        // The picked day's two clips replace today's one, newest first.
        assertTrue(phone.waitFor(() -> shows(2) && shownTimes().equals(List.of("00:13", "00:11"))));
    }

    @Test
    public void theTypeFilterShowsOnlyThatType() throws Exception {
        LocalDate today = LocalDate.now();
        clip("ring", today, 0, 5);
        clip("pir", today, 0, 7);
        clip("ring", today, 0, 9);
        openHistory();
        assertTrue(phone.waitFor(() -> shows(3)));

        // The pir filter leaves only the 00:07 pir clip.
        phone.tap("type_pir");
        assertTrue(phone.waitFor(() -> shows(1)));
        assertEquals(List.of("00:07"), shownTimes());

        // The doorbell filter shows the two "ring" clips, 00:09 then 00:05.
        phone.tap("type_doorbell");
        assertTrue(phone.waitFor(() -> shows(2)));
        assertEquals(List.of("00:09", "00:05"), shownTimes());
    }

    @Test
    public void deletingTwoClipsRemovesThemOnTheCloud() throws Exception {
        LocalDate today = LocalDate.now();
        Clip kept = clip("ring", today, 0, 5);
        clip("pir", today, 0, 7);
        clip("ring", today, 0, 9);
        openHistory();
        assertTrue(phone.waitFor(() -> shows(3)));

        // After right_btn, tapping a row's container selects it for the batch action. Rows 0 and 1
        // are 00:09 and 00:07, newest first, so the 00:05 clip is the one left.
        phone.tap("right_btn");
        tapRow(0, R.id.rcd_list_item_container);
        tapRow(1, R.id.rcd_list_item_container);
        phone.tap("clickDelete");
        // Deleting asks for confirmation; the positive button sends the delete.
        assertTrue(phone.waitFor(() -> shownAlert() != null));
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits for both the cloud's clip list and the screen's list to drop to one entry.
        assertTrue(phone.waitFor(() -> device.clips.size() == 1 && shows(1)));
        assertEquals(kept, device.clips.get(0));
        assertEquals(List.of("00:05"), shownTimes());
    }

    @Test
    public void downloadingAClipWritesItsFileToTheAlbum() throws Exception {
        // Gives the device 30 days of cloud service, set before the clip is recorded and the
        // screen opened.
        device.cloudServiceDays = 30;
        Clip clip = clip("ring", LocalDate.now(), 0, 5);
        openHistory();
        assertTrue(phone.waitFor(() -> shows(1)));

        tapRow(0, R.id.play);

        // The album file is named serial_yyyyMMdd plus the clip's HHmmss plus .mp4, so a clip at
        // 00:05 gives SN0001_<day>000500.mp4.
        File saved = new File(ServerConfig.FILE_LIVE_HOME_PUBLIC_DIRECTORY, "SN0001_" + LocalDate.now().toString().replace("-", "") + "000500.mp4");
        assertTrue(phone.waitFor(() -> saved.length() > 0));
        // The saved file must match the clip's bytes in the clip bucket byte for byte.
        assertTrue(java.util.Arrays.equals(cloud.store().get(StandInCloud.CLIP_BUCKET, clip.fileName),
                java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void anExpiredClipPlaysItsPreviewThenThePurchasePromptAndIsNotDownloaded() throws Exception {
        // A 2-second preview for a clip marked expired, set before the screen loads it.
        device.previewSeconds = 2;
        Clip clip = clip("ring", LocalDate.now(), 0, 25);
        clip.expired = true;
        HistoricalVideosForPlayOnline screen = openHistory();
        assertTrue(phone.waitFor(() -> shows(1)));

        tapRow(0, R.id.rcd_list_item_container);
        // Its preview plays (the progress moves), then the purchase prompt stops it.
        assertTrue(phone.waitFor(() -> ((android.widget.ProgressBar) phone.find("progress_bar")).getProgress() > 0));
        assertTrue(phone.waitFor(() -> shownAlert() != null));
        assertEquals(screen.getString(R.string.history_purchase_prompt),
                org.robolectric.Shadows.shadowOf(shownAlert()).getTitle().toString());

        // Dismissing the prompt, then pressing play and letting 3 seconds pass (longer than the
        // preview), must leave no 002500 file in the album.
        shownAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tapRow(0, R.id.play);
        phone.advance(java.time.Duration.ofSeconds(3));
        assertFalse(new File(ServerConfig.FILE_LIVE_HOME_PUBLIC_DIRECTORY,
                "SN0001_" + LocalDate.now().toString().replace("-", "") + "002500.mp4").exists());
    }

    @Test
    public void downloadingSeveralClipsWritesEachToTheAlbum() throws Exception {
        device.cloudServiceDays = 30;
        LocalDate today = LocalDate.now();
        Clip first = clip("ring", today, 0, 35);
        Clip second = clip("pir", today, 0, 37);
        openHistory();
        assertTrue(phone.waitFor(() -> shows(2)));

        phone.tap("right_btn");
        tapRow(0, R.id.rcd_list_item_container);
        tapRow(1, R.id.rcd_list_item_container);
        // With both rows selected, allDownload saves each selected clip as its own file, named
        // from its time: 003500 and 003700.
        phone.tap("allDownload");

        String day = today.toString().replace("-", "");
        File one = new File(ServerConfig.FILE_LIVE_HOME_PUBLIC_DIRECTORY, "SN0001_" + day + "003500.mp4");
        File two = new File(ServerConfig.FILE_LIVE_HOME_PUBLIC_DIRECTORY, "SN0001_" + day + "003700.mp4");
        assertTrue(phone.waitFor(() -> one.length() > 0 && two.length() > 0));
        assertTrue(java.util.Arrays.equals(cloud.store().get(StandInCloud.CLIP_BUCKET, first.fileName),
                java.nio.file.Files.readAllBytes(one.toPath())));
        assertTrue(java.util.Arrays.equals(cloud.store().get(StandInCloud.CLIP_BUCKET, second.fileName),
                java.nio.file.Files.readAllBytes(two.toPath())));
    }

    @Test
    public void aBatchGoesOnPastAClipAlreadySavedToTheAlbum() throws Exception {
        device.cloudServiceDays = 30;
        LocalDate today = LocalDate.now();
        clip("ring", today, 0, 35);
        clip("pir", today, 0, 37);
        openHistory();
        assertTrue(phone.waitFor(() -> shows(2)));
        String day = today.toString().replace("-", "");
        File newer = new File(ServerConfig.FILE_LIVE_HOME_PUBLIC_DIRECTORY, "SN0001_" + day + "003700.mp4");
        File older = new File(ServerConfig.FILE_LIVE_HOME_PUBLIC_DIRECTORY, "SN0001_" + day + "003500.mp4");

        phone.tap("right_btn");
        // Row 0 is the newer 00:37 clip, so the first batch writes only `newer`.
        tapRow(0, R.id.rcd_list_item_container);
        phone.tap("allDownload");
        assertTrue(phone.waitFor(() -> newer.length() > 0));
        // Closes the download dialog through its cancel view once the first file exists, before
        // the second batch starts.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.download_cancel).performClick();

        // The saved clip heads the next batch, and the batch still goes on to the other one.
        tapRow(1, R.id.rcd_list_item_container);
        phone.tap("allDownload");
        // The second batch includes both rows and must still write the older clip.
        assertTrue(phone.waitFor(() -> older.length() > 0));
    }

    @Test
    public void theChatPicksAClipAndGetsItBackWith10001() throws Exception {
        Clip clip = clip("ring", LocalDate.now(), 0, 45);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        // As the support chat asks for a clip to send.
        android.content.Intent intent = new android.content.Intent(phone.top(), HistoricalVideosForPlayOnline.class);
        // The screen receives the device list as an array list extra, copied from the main list's
        // devices.
        intent.putParcelableArrayListExtra(DoorbellApplication.DEVICE_LIST_EXTRA, new ArrayList<>(MainDeviceListFrag.deviceList));
        // This extra together with request code 10001 makes the screen open in clip-picking mode
        // for the chat.
        intent.putExtra("FROM_WHERE", "FROM_CUSTOMER_SERVICE");
        phone.top().startActivityForResult(intent, 10001);
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosForPlayOnline));
        HistoricalVideosForPlayOnline screen = (HistoricalVideosForPlayOnline) phone.top();
        assertTrue(phone.waitFor(() -> shows(1)));

        // In this mode the row's delete view opens a dialog whose send view returns the clip
        // instead of deleting it.
        tapRow(0, R.id.delete);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_clip_send).performClick();
        phone.settle();

        // The screen finishes with result code 10001 and a VideoFile under "msg" carrying the
        // clip's file name and the device serial.
        assertTrue(screen.isFinishing());
        assertEquals(10001, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        com.dravivia.doorbell.model.VideoFile sent = org.robolectric.Shadows.shadowOf(screen).getResultIntent().getParcelableExtra("msg");
        assertEquals(clip.fileName, sent.getFileName());
        assertEquals("SN0001", sent.getDeviceSn());
    }
}
