/*
 * Drives the motion-zone editor activity through a logged-in phone against the cloud from
 * StandInTest. It checks that the zones the server holds for a device are drawn, that edits are
 * saved to the server and copied to the device's monitor_range property, and that they show again
 * when the editor is reopened. The device's firmware string, set before opening, decides which
 * editor each test expects: rectangles, 8-point polygons or a hex-coded grid. Zone coordinates
 * read from the screen are scaled back into the 640 x 360 picture before they are compared.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dravivia.doorbell.activity.LiveViewForTwoDetection;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.widget.CutGrideView;
import com.dravivia.doorbell.widget.CutTopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import standin.cloud.DeviceStandIn;
import standin.cloud.Json;

/** The detection-zone editor, opened as the motion-detection pages open it, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class DetectionZoneTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /** One rectangle, zone 1, in the 640 x 360 picture the server keeps zones in; zones 2 and 3 empty. */
    private static final String PATH_ZONE = "[{\"id\":1,\"name\":\"Path\",\"x1\":160,\"y1\":90,\"x2\":480,\"y2\":270},"
            + "{\"id\":2,\"name\":\"\",\"x1\":0,\"y1\":0,\"x2\":0,\"y2\":0},{\"id\":3,\"name\":\"\",\"x1\":0,\"y1\":0,\"x2\":0,\"y2\":0}]";
    /**
     * The device whose zones each test seeds, in setUp or in the test itself, and reads back after
     * saving.
     */
    private DeviceStandIn door;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        door = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        // Firmware up to 2.0.2 draws rectangles; 2.0.5 on draws the grid.
        door.firmware = "2.0.1";
        // Stored as parsed JSON so storedZone can walk it as a list of maps; tests that need other
        // firmware replace it before calling openEditor.
        door.detectionZones = Json.read(PATH_ZONE);
    }

    /** Opens the editor with the intent the motion-detection pages send, and waits for its zones. */
    private LiveViewForTwoDetection openEditor() throws Exception {
        // Reuses the phone if a test has already logged in, so reopening the editor after going
        // back keeps the same session.
        if (phone == null) phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // The device is fetched from the app's list after login; starting the editor earlier would
        // put a null DEVICE_EXTRA into the intent.
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        phone.top().startActivity(new Intent(phone.top(), LiveViewForTwoDetection.class)
                .putExtra("DEVICE_EXTRA", DoorbellApplication.getDeviceBySn("SN0001")));
        // The editor counts as ready once it is on top and the loading dialog is cleared, which is
        // when its zones have been fetched.
        assertTrue(phone.waitFor(() -> phone.top() instanceof LiveViewForTwoDetection && FileUtils.loadingDialog == null));
        phone.settle();
        return (LiveViewForTwoDetection) phone.top();
    }

    /** The rectangle of zone 1 in the 640 x 360 picture, as the editor shows it. */
    private int[] shownZone1() {
        // getCutArr gives the rectangle in the view's pixels, and each value is scaled by 640 or
        // 360 over the picture's size, so with a 1280-wide picture a left edge at 320 px reads
        // 160.
        CutTopView view = (CutTopView) phone.find("detection_cut_view1");
        float[] cut = view.getCutArr();
        View picture = phone.find("play_views");
        return new int[]{Math.round(cut[0] * 640 / picture.getWidth()), Math.round(cut[1] * 360 / picture.getHeight()),
                Math.round(cut[2] * 640 / picture.getWidth()), Math.round(cut[3] * 360 / picture.getHeight())};
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, 50 ms apart on one down time;
     * a drag from a point to itself acts as a touch at that point.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> storedZone(int id) {
        // Returns the zone in the device's current list whose id matches, or null when none does.
        for (Object zone : (List<Object>) door.detectionZones) {
            if (((Number) ((Map<String, Object>) zone).get("id")).intValue() == id) return (Map<String, Object>) zone;
        }
        return null;
    }

    @Test
    public void theEditorOpensWithTheDevicesStoredZonesDrawn() throws Exception {
        openEditor();

        // Only zone 1 has a nonzero rectangle, so its view is shown and zone 2's is gone, and the
        // list holds one row for the one named zone.
        assertEquals(View.VISIBLE, phone.find("detection_cut_view1").getVisibility());
        assertEquals(View.GONE, phone.find("detection_cut_view2").getVisibility());
        int[] zone = shownZone1();
        // Each edge may be off by 1 because of the rounding in shownZone1.
        assertEquals(160, zone[0], 1);
        assertEquals(90, zone[1], 1);
        assertEquals(480, zone[2], 1);
        assertEquals(270, zone[3], 1);
        assertEquals(1, ((ListView) phone.find("detection_list_view")).getAdapter().getCount());
        assertTrue(phone.visibleTexts().contains("Path"));
    }

    @Test
    public void aDraggedRectangleIsSavedOnTheServerAndTheDeviceAndShownWhenReopened() throws Exception {
        openEditor();
        ListView list = (ListView) phone.find("detection_list_view");
        // Clicking the zone's list row selects it for editing before the drag.
        list.getChildAt(0).findViewById(R.id.item_layout).performClick();
        phone.settle();
        View zone1 = phone.find("detection_cut_view1");
        View picture = phone.find("play_views");
        // A quarter of the picture to the right, the zone's middle taken by the finger.
        float dx = picture.getWidth() / 8f;
        // dx is an eighth of the view's width, which is 80 in the 640-wide picture, so the
        // rectangle from 160 to 480 should end at 240 to 560 with y unchanged.
        drag(zone1, picture.getWidth() / 2f, picture.getHeight() / 2f, picture.getWidth() / 2f + dx, picture.getHeight() / 2f);
        phone.tap("detection_save");
        // Save opens a dialog, and the test answers it with its negative button; the upload is
        // still expected to happen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Waits for the moved x1 to reach the server, allowing 2 for rounding, before it reads the
        // other fields.
        assertTrue(phone.waitFor(() -> ((Number) storedZone(1).get("x1")).intValue() >= 238));
        assertEquals(240, ((Number) storedZone(1).get("x1")).intValue(), 2);
        assertEquals(560, ((Number) storedZone(1).get("x2")).intValue(), 2);
        assertEquals(90, ((Number) storedZone(1).get("y1")).intValue(), 2);
        assertEquals("Path", storedZone(1).get("name"));
        assertTrue(phone.waitFor(() -> FileUtils.loadingDialog == null));
        // Once the loading dialog is gone, the zones the device received must match the server's
        // list exactly.
        assertEquals(Json.write(door.detectionZones), Json.write(door.properties.get("monitor_range")));

        phone.back();
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForTwoDetection)));
        // Reopening reads the zones afresh, so the moved rectangle must come back from the server.
        openEditor();
        assertEquals(240, shownZone1()[0], 2);
        assertEquals(560, shownZone1()[2], 2);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPolygonCornerOnThePicturesEdgeIsSavedAtTheEdge() throws Exception {
        // Firmware 2.0.3 to 2.0.4 draws 8-point polygons, their points fractions of the picture.
        door.firmware = "2.0.3";
        // One zone whose eight points trace the picture's whole border, with its corners at 0 and
        // 1.
        door.detectionZones = Json.read("[{\"id\":1,\"name\":\"Path\",\"points\":[{\"x\":0,\"y\":0},"
                + "{\"x\":0.5,\"y\":0},{\"x\":1,\"y\":0},{\"x\":1,\"y\":0.5},{\"x\":1,\"y\":1},"
                + "{\"x\":0.5,\"y\":1},{\"x\":0,\"y\":1},{\"x\":0,\"y\":0.5}]}]");
        openEditor();
        ((ListView) phone.find("detection_list_view")).getChildAt(0).findViewById(R.id.item_layout).performClick();
        phone.settle();
        // Saving without moving anything must still send the points.
        phone.tap("detection_save");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The save counts as done once the device has been given monitor_range.
        assertTrue(phone.waitFor(() -> door.properties.get("monitor_range") != null));
        Map<String, Object> corner = ((List<Map<String, Object>>) storedZone(1).get("points")).get(0);
        // The first corner must stay at 0 within 0.01 and not be pulled inside the picture.
        assertEquals(0, ((Number) corner.get("x")).doubleValue(), 0.01);
        assertEquals(0, ((Number) corner.get("y")).doubleValue(), 0.01);
    }

    @Test
    public void theGridIsShownFromItsHexStringAndADrawnCellIsStoredInIt() throws Exception {
        door.firmware = "2.0.5";
        // Builds a 108-digit string that starts with F0 and is zero after that.
        StringBuilder hex = new StringBuilder("F0");
        while (hex.length() < 108) hex.append('0');
        // Grid zones are a single map, not a list, so storedZone is not used in this test.
        door.detectionZones = Json.obj("enable", 1, "list", hex.toString(), "width", 24, "height", 18);
        openEditor();
        CutGrideView grid = (CutGrideView) phone.find("detection_gride_view");
        // The editor reports its digits in lower case, so the expected string is lowered before
        // comparing.
        assertEquals(hex.toString().toLowerCase(), grid.getHexString());

        // The last cell of the grid, at its bottom right.
        float x = grid.getWidth() - 2f, y = grid.getHeight() - 2f;
        // A drag to the same point touches one cell.
        drag(grid, x, y, x, y);
        phone.tap("full_save");

        StringBuilder drawn = new StringBuilder(hex);
        // The test expects the bottom-right cell to show as the last digit, index 107, turning
        // from 0 to 1.
        drawn.setCharAt(107, '1');
        assertTrue(phone.waitFor(() -> drawn.toString().equals(((Map<?, ?>) door.detectionZones).get("list"))));
        // Saving the grid also sets its enable flag to 1.
        assertEquals(1, ((Number) ((Map<?, ?>) door.detectionZones).get("enable")).intValue());
        assertTrue(phone.waitFor(() -> FileUtils.loadingDialog == null));
        // A drawn grid asks on leaving whether to save it, even once saved; leaving does not.
        phone.back();
        // The positive answer closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForTwoDetection)));
        openEditor();
        assertEquals(drawn.toString().toLowerCase(), ((CutGrideView) phone.find("detection_gride_view")).getHexString());
    }

    @Test
    public void aSaveTheServerRefusesForTheSessionAsksToLogInAgain() throws Exception {
        openEditor();
        // From here the cloud answers the save request to /detection_area with code 10006.
        cloud.refuse("/detection_area", 10006);
        ((ListView) phone.find("detection_list_view")).getChildAt(0).findViewById(R.id.item_layout).performClick();
        phone.settle();
        phone.tap("detection_save");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The refused save must show the relogin tip, and the zone on the server must keep its
        // original x1 of 160.
        assertTrue(phone.waitFor(() -> phone.visibleTexts().contains(phone.top().getString(R.string.relogin_tips))));
        assertEquals(160, ((Number) storedZone(1).get("x1")).intValue());
    }
}
