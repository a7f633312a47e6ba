/*
 * Renders the history screens' list adapters in a plain activity and checks their row text, check
 * marks and click callbacks, with no server involved. show sets a RecyclerView with a linear
 * layout as the content, measures and lays it out at 1080 by 1920 and drains the main looper.
 * After that the view holders exist before text and view read the rows. relayout redoes the
 * binding after the data or the mode changes. Each listener writes into heard, so each test checks
 * the order of callbacks by comparing that list.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.adapter.DownloadListAdapter;
import com.dravivia.doorbell.adapter.EventListAdapter;
import com.dravivia.doorbell.adapter.FilterListAdapter;
import com.dravivia.doorbell.adapter.RecordListAdapter;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DoorbellEvent;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.widget.DownloadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The clip lists the history screens share, fed with clips as the screens make them. */
@RunWith(RobolectricTestRunner.class)
public class ClipListsTest {

    /**
     * A bare Activity built for each test; the adapters inflate their rows from it.
     */
    private Activity activity;
    /**
     * Starts empty in each test because JUnit makes a new instance of the class per test method.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A clip as the clips screen makes it of the server's list. */
    private static VideoFile clip(String fileName, String time, VideoType type, int accept) {
        // Every clip gets the same device and a 65000 ms duration, which the record row shows as
        // 01:05. In the rows checked, accept 0 reads as missed and 1 as answered.
        VideoFile video = new VideoFile();
        video.setDeviceSn("SN0001");
        video.setDeviceName("Front door");
        video.setFileName(fileName);
        video.setVideoType(type);
        video.setAccept(accept);
        video.setDuration(65000);
        video.setTimeStr(time);
        return video;
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out by hand gives the list a size so it binds its rows; idling the
        // main looper then runs any posted work before rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Throws if the row has no bound holder, as when it lies outside the laid-out area.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static View view(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static void relayout(RecyclerView list) {
        // notifyDataSetChanged only marks rows stale; the measure and layout that follow rebind
        // them at once, without idling the looper.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void recordRowsShowTheClipsAndTellWhichIsTappedPickedOrSaved() {
        List<VideoFile> clips = new ArrayList<>(Arrays.asList(
                clip("SN0001/20240501/20240501123005.ts2", "12:30", VideoType.Doorbell, 0),
                clip("SN0001/20240501/20240501110000.ts2", "11:00", VideoType.PIR, 1)));
        // The labels are crossed with the method names: onRecordPlay logs save and onRecordDelete
        // logs pick, so the expected strings below follow these labels.
        RecordListAdapter adapter = new RecordListAdapter(activity, clips, new RecordListAdapter.RecordActionListener() {
            public void onRecordPlay(VideoFile record) { heard.add("save " + record.getTimeText()); }
            public void onRecordDelete(VideoFile record) { heard.add("pick " + record.getTimeText()); }
            public void onRecordSelect(VideoFile record) { heard.add("tap " + record.getTimeText()); }
        }, true, false);
        RecyclerView list = show(adapter);

        assertEquals("Front door", text(list, 0, R.id.name));
        assertEquals("12:30", text(list, 0, R.id.time));
        // The duration view holds the kind and answer state, while the status view holds the 65000
        // ms length as 01:05.
        assertEquals("Doorbell, missed", text(list, 0, R.id.duration));
        assertEquals("01:05", text(list, 0, R.id.status));
        assertEquals("Motion, answered", text(list, 1, R.id.duration));
        // Outside edit mode the row's check box is gone.
        assertEquals(View.GONE, view(list, 0, R.id.checkView).getVisibility());

        // Tapping the row container reports a select and marks only that clip as selected; the
        // other clip stays unselected.
        view(list, 1, R.id.rcd_list_item_container).performClick();
        assertEquals(Arrays.asList("tap 11:00"), heard);
        assertTrue(clips.get(1).isSelected());
        assertFalse(clips.get(0).isSelected());

        // Rebinds after the selection change so row 0's holder is current before its play and
        // delete buttons are pressed.
        relayout(list);
        view(list, 0, R.id.play).performClick();
        view(list, 0, R.id.delete).performClick();
        assertEquals(Arrays.asList("tap 11:00", "save 12:30", "pick 12:30"), heard);

        // Edit mode: the rows show their check boxes.
        for (VideoFile v : clips) v.setEditMode(true);
        // Both the clips' edit flags and the adapter's mode are set before the rebind; the checked
        // clip's row then shows its check box.
        clips.get(0).setChecked(true);
        adapter.setEditMode(true);
        relayout(list);
        assertEquals(View.VISIBLE, view(list, 0, R.id.checkView).getVisibility());
    }

    @Test
    public void theBatchDownloadDialogShowsEachClipsPercentage() {
        List<VideoFile> queue = new ArrayList<>(Arrays.asList(
                clip("SN0001/20240501/20240501123005.ts2", "12:30", VideoType.Doorbell, 1),
                clip("SN0001/20240501/20240501110000.ts2", "11:00", VideoType.Phone, 0)));
        // Progress is set before the dialog is shown, so the first bind already reads 42.
        queue.get(0).setProgress(42);
        // The cast fixes which listener interface the lambda implements.
        DownloadDialog.show(activity, new DownloadListAdapter(activity, queue), (DownloadDialog.Listener) () -> heard.add("stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadDialog.isActive());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list lives in the dialog's own view, reached through the latest dialog shown.
        RecyclerView list = dialog.findViewById(R.id.download_list);
        relayout(list);
        assertEquals("42%", text(list, 0, R.id.percent));
        assertEquals(42, ((ProgressBar) view(list, 0, R.id.pb)).getProgress());
        assertEquals("0%", text(list, 1, R.id.percent));

        // The screen moves the batch on: the first clip is done, the second under way.
        queue.get(0).setProgress(100);
        queue.get(1).setProgress(7);
        // The rows read progress from the clips, so only a rebind makes the percent texts change
        // to 100 and 7.
        relayout(list);
        assertEquals("100%", text(list, 0, R.id.percent));
        assertEquals("7%", text(list, 1, R.id.percent));
        assertEquals("12:30", text(list, 0, R.id.time));

        // Cancel reports stop once, and dismiss must then clear the active flag that isActive
        // reads.
        dialog.findViewById(R.id.download_cancel).performClick();
        assertEquals(Arrays.asList("stop"), heard);
        DownloadDialog.dismiss();
        assertFalse(DownloadDialog.isActive());
    }

    @Test
    public void theDeviceFilterStartsAtAllAndMovesItsCheck() {
        Device front = new Device();
        front.setSn("SN0001");
        front.setName("Front door");
        Device garden = new Device();
        garden.setSn("SN0002");
        garden.setName("Garden");
        RecyclerView list = show(new FilterListAdapter(activity, Arrays.asList(front, garden),
                position -> heard.add("filter " + position)));
        // The filter list has an extra All devices row first, so device rows sit one position
        // down: Garden, the second device, is row 2.
        assertEquals("All devices", text(list, 0, R.id.name));
        assertEquals("Garden", text(list, 2, R.id.name));
        // Row 0 checked at start means no device filter is applied.
        assertEquals(View.VISIBLE, view(list, 0, R.id.checkView).getVisibility());

        view(list, 2, R.id.rcd_list_item_container).performClick();
        relayout(list);
        // The callback gets adapter position 2, and after the rebind the check has moved from row
        // 0 to row 2.
        assertEquals(Arrays.asList("filter 2"), heard);
        assertEquals(View.GONE, view(list, 0, R.id.checkView).getVisibility());
        assertEquals(View.VISIBLE, view(list, 2, R.id.checkView).getVisibility());
    }

    @Test
    public void sdCardRowsShowTheRecordingsOfTheDevice() {
        Device front = new Device();
        front.setSn("SN0001");
        front.setName("Front door");
        DoorbellEvent event = new DoorbellEvent();
        event.setDeviceSn("SN0001");
        event.setFileName("20240501_123005_1_1_p.mp4");
        event.setSize(48000);
        // The date string uses dashes; the row shows it with slashes and hour and minute in time,
        // and as the plain date in date.
        event.setDate("2024-05-01 12:30:05");
        event.setVideoType(VideoType.PIR);
        List<DoorbellEvent> events = new ArrayList<>(Arrays.asList(event));
        RecyclerView list = show(new EventListAdapter(activity, front, events, new EventListAdapter.EventActionListener() {
            public void onToggleClicked(DoorbellEvent e) { heard.add("play " + e.getFileName()); }
            public void onSaveClicked(DoorbellEvent e) { heard.add("save " + e.getFileName()); }
        }, false));
        assertEquals("Front door", text(list, 0, R.id.name));
        assertEquals("2024/05/01 12:30", text(list, 0, R.id.time));
        assertEquals("2024-05-01", text(list, 0, R.id.date));
        assertEquals("Motion, answered", text(list, 0, R.id.duration));

        // Tapping the content area marks the event selected and reports it through
        // onToggleClicked, logged here as play.
        view(list, 0, R.id.content_views).performClick();
        assertTrue(event.isSelected());
        assertEquals(Arrays.asList("play 20240501_123005_1_1_p.mp4"), heard);
    }
}
