/*
 * Shows a doorbell device's cached live-view image with up to three motion-detection areas drawn
 * over it, and lets the user select, delete and save those areas as the device's "monitor_range"
 * setting. onCreate sets up the window and reads the Device extra. It then measures the screen
 * and, once layout has run, sizes the play area and hides every overlay. Click handlers switch
 * edit mode and select-all. The save and delete paths go through dialogs to uploadMonitorRange,
 * which reads the current shapes from the overlay views, scales them against the measured play
 * size, adds entries for any missing id from 1 to 3 and posts the result; onSaveResult then stores
 * it locally. The detections list, the editing and allSelected flags, and playWidth/playHeight are
 * shared by these paths, and configuration changes swap between the portrait and landscape
 * layouts.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.SwipeView;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.DetectionArea;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.CutGrideView;
import com.dravivia.doorbell.widget.CutTopView;
import com.dravivia.doorbell.widget.DragPolygonView;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity acts as the SwipeView listener for list rows so it can track which rows are swiped
 * open and close the others.
 */
public class LiveViewForTwoDetectionBak2 extends BaseActivity implements SwipeView.SwipeListener {
    final String logTag6 = "VVV";
    final String sessionTag = ">>>:RDSession:";

    Device device;
    ProgressReceiver progressReceiver;

    private SurfaceHolder surfaceHolder;

    int timeoutMs = 16 * 1000;
    private boolean loading = false;
    private boolean busy = false;

    boolean portraitMode = true;

    /**
     * These are the defaults that onConfigurationChanged passes to fitSurface; fitSurface
     * overwrites both fields with whatever size it is given.
     */
    int videoWidth = 1280;// 1280
    int videoHeight = 720;// 720

    @BindView(R.id.surfaceView)
    SurfaceView mSurfaceView;
    @BindView(R.id.live_progressBar)
    RelativeLayout mProgressBar;
    @BindView(R.id.live_title_views)
    RelativeLayout mTitleViews;
    @BindView(R.id.live_title)
    TextView mTitle;
    @BindView(R.id.live_play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.live_play_background)
    ImageView mPlayBackground;
    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;

    @BindView(R.id.detection_cutView1)
    CutTopView detectionCutView1;
    @BindView(R.id.detection_cutView2)
    CutTopView detectionCutView2;
    @BindView(R.id.detection_cutView3)
    CutTopView detectionCutView3;

    @BindView(R.id.dragpolygon_view1)
    DragPolygonView dragPolygonView1;
    @BindView(R.id.dragpolygon_view2)
    DragPolygonView dragPolygonView2;
    @BindView(R.id.dragpolygon_view3)
    DragPolygonView dragPolygonView3;

    @BindView(R.id.detection_portrait_layout)
    LinearLayout detection_portrait_layout;
    @BindView(R.id.detection_edit_layout)
    RelativeLayout detectionEditLayout;
    @BindView(R.id.detection_save)
    ImageView detectionSave;
    @BindView(R.id.detection_edit_img)
    ImageView detectionEditImg;
    @BindView(R.id.detection_add_layout)
    RelativeLayout detectionAddLayout;
    @BindView(R.id.detection_delete_layout)
    RelativeLayout detectionDeleteLayout;
    @BindView(R.id.detection_selected_all_img)
    ImageView detectionSeletecedAllImg;

    @BindView(R.id.full_save)
    ImageView fullSave;
    @BindView(R.id.full_delete)
    ImageView fullDelete;
    @BindView(R.id.full_back)
    ImageView fullBack;

    @BindView(R.id.detection_listview)
    ListView detectionListView;
    @BindView(R.id.detection_edit)
    EditText detectionEdit;

    @BindView(R.id.setting_tips)
    TextView settingTips;

    /**
     * Each area's id, 1, 2 or 3, picks which of the three cut views and three polygon views hold
     * its shape. applyDetections and deleteSelected replace this list with a new one rather than
     * editing it in place.
     */
    List<DetectionArea> detections = new ArrayList<>();
    Surface previewSurface;
    /**
     * Picks polygon handling (true) or two-corner rectangle handling (false) in applyDetections
     * and uploadMonitorRange; onCreate assigns it before any of these run.
     */
    boolean newFormat = false;
    DeviceTask deviceTask = new DeviceTask();
    Bitmap background = null;

    /**
     * Filled by setupWindow before setContentView and used in setupViews to centre the landscape
     * background.
     */
    int statusBarHeight = 0;
    int topMargin = 0;
    /**
     * Measured play-area size from setupViews. Both are divisors in toPoint and toScaledArray, so
     * they stay 0 until that posted runnable has run after the first layout.
     */
    int playWidth = 0;
    int playHeight = 0;
    int extraD = 0;
    int extraE = 0;
    /**
     * gridWidth, backgroundWidth and leftMargin hold the landscape background size and offset
     * computed in setupViews and applied in applyOrientation.
     */
    int gridWidth = 0;
    int backgroundWidth = 0;
    int leftMargin = 0;
    private int mode = 1;
    private float[] cutPoints = new float[]{};
    int screenWidth = 0;
    int screenHeight = 0;

    @BindView(R.id.detection_grid_view1)
    CutGrideView detectionGrideView1;

    /**
     * editing is true between enterEditMode and exitEditMode; allSelected mirrors the select-all
     * checkbox icon. backOnClick uses either one to decide whether to warn about unsaved changes.
     */
    boolean allSelected = false;
    boolean editing = false;
    /**
     * Swipe rows currently reported open through onSwipeOpen, so that opening one row can close
     * the rest.
     */
    private ArrayList<SwipeView> openSwipeViews = new ArrayList<>();
    /**
     * Rebuilt by deleteSelected to map each surviving area's new list position to its name.
     */
    private HashMap<Integer, String> detectionNames = new HashMap<>();

    /**
     * Clears the page spinner and the shared loading dialog whenever the application's progress
     * broadcast arrives; other actions are ignored.
     */
    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.progressAction)) {
                mProgressBar.setVisibility(View.GONE);
                LoadingDialog.dismiss();
            }
        }
    }

    /**
     * progressReceiver must already exist when this runs, as onCreate ensures. Each registration
     * here is paired with the unregisterReceiver call in onDestroy.
     */
    public void registerProgressReceiver() {
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction(DoorbellApplication.progressAction);
        registerReceiver(progressReceiver, progressFilter);
    }

    /**
     * Clears only the checked flag on every area and leaves the selected flag as it is.
     */
    private void clearSelection() {
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                if (area.isChecked()) {
                    area.setChecked(false);
                }
            }
        }
    }

    /**
     * Clears both the selected and checked flags and resets the select-all icon, but leaves the
     * allSelected field untouched; callers set that field themselves.
     */
    private void resetSelection() {
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                if (area.isSelected()) {
                    area.setSelected(false);
                }
                if (area.isChecked()) {
                    area.setChecked(false);
                }
            }
        }
        detectionSeletecedAllImg.setImageResource(R.drawable.checkbox_normal);
    }

    /**
     * Asks each tracked swipe row to close; the list itself is changed only through onSwipeClose.
     */
    private void closeSwipeViews() {
        for (SwipeView swipe : openSwipeViews) {
            swipe.close();
        }
    }

    /**
     * Sets the title and shows the cached cover image for this device, falling back to a
     * placeholder drawable when no cover file exists. device must be non-null.
     */
    private void loadBackground() {
        mTitle.setText(device.getName());

        // The cover path is the app directory plus the cover subdirectory plus the device id with
        // a ".livehome" extension.
        String fileName = FileUtils.getAppDir(this) + ServerConfig.liveViewCoverDir + device.getDeviceId() + ".livehome";
        File file = new File(fileName);
        if (file.exists()) {
            byte[] fileData = FileUtils.readBytes(fileName);
            // The file starts with a header as long as the bytes of "LiveHome". Decoding starts
            // after it: for a 1000-byte file, decoding uses offset 8 and length 992.
            byte[] textData = "LiveHome".getBytes();
            try {
                Bitmap bmp = BitmapFactory.decodeByteArray(fileData, textData.length, fileData.length - textData.length);
                // decodeByteArray gives null when the remaining bytes are not an image; the view
                // then keeps whatever it showed before and background stays unchanged.
                if (bmp != null) {
                    background = bmp;
                    mPlayBackground.setImageBitmap(bmp);
                }
            } catch (Exception e) {
            }
        } else {
            mPlayBackground.setImageResource(R.drawable.ic_placeholder);
        }
    }

    /**
     * Rebuilds detections so that it holds only areas whose stored corners have any positive
     * coordinate, and shows the overlay view that belongs to each kept id.
     */
    private void applyDetections() {
        List<DetectionArea> validAreas = new ArrayList<>();
        // With no areas, the list is replaced by an empty one so later loops and sorts see a
        // non-null list.
        if (detections == null || detections.size() <= 0) {
            detections = validAreas;
            return;
        }
        for (DetectionArea area : detections) {
            int id = area.getId();
            String name = area.getName();
            float x1 = area.getX1();
            float y1 = area.getY1();
            float x2 = area.getX2();
            float y2 = area.getY2();
            // Rectangle mode keeps the original DetectionArea object and shows or hides the cut
            // view for its id depending on whether any corner value is positive.
            if (!newFormat) {
                boolean e = x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0;
                if (e) {
                    if (id == 1) {
                        detectionCutView1.setVisibility(View.VISIBLE);
                    } else if (id == 2) {
                        detectionCutView2.setVisibility(View.VISIBLE);
                    } else if (id == 3) {
                        detectionCutView3.setVisibility(View.VISIBLE);
                    }
                    validAreas.add(area);
                } else {
                    if (id == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                    } else if (id == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                    } else if (id == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                    }
                }
            } else {
                // Polygon mode creates a new DetectionArea with only id, name and a polygon flag
                // copied over. Its eight points come from the first polygon of the matching drag
                // view, not from the stored coordinates.
                boolean e = x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0;
                if (e) {
                    DetectionArea pa = new DetectionArea();
                    pa.setId(id);
                    pa.setName(name);
                    pa.setPolygon(true);

                    PointF[] points = new PointF[]{};
                    if (id == 1) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            points = polygons.get(0).getPoints();
                        }
                        // The drag view is made visible before the point count is checked, so an
                        // area dropped by the check below still leaves its view shown.
                        dragPolygonView1.setVisibility(View.VISIBLE);
                    } else if (id == 2) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            points = polygons.get(0).getPoints();
                        }
                        dragPolygonView2.setVisibility(View.VISIBLE);
                    } else if (id == 3) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            points = polygons.get(0).getPoints();
                        }
                        dragPolygonView3.setVisibility(View.VISIBLE);
                    }
                    // Only polygons with exactly eight points are kept; anything else, including
                    // an id outside 1 to 3 that leaves the empty array, drops the area from the
                    // rebuilt list.
                    if (points == null || points.length != 8) {
                        continue;
                    }

                    float ptx0 = points[0].x;
                    float pty0 = points[0].y;
                    float ptx1 = points[1].x;
                    float pty1 = points[1].y;
                    float ptx2 = points[2].x;
                    float pty2 = points[2].y;
                    float ptx3 = points[3].x;
                    float pty3 = points[3].y;
                    float ptx4 = points[4].x;
                    float pty4 = points[4].y;
                    float ptx5 = points[5].x;
                    float pty5 = points[5].y;
                    float ptx6 = points[6].x;
                    float pty6 = points[6].y;
                    float ptx7 = points[7].x;
                    float pty7 = points[7].y;
                    // Point n in view pixels is stored as Xn+1/Yn+1, so points[0] becomes X1/Y1
                    // and points[7] becomes X8/Y8.
                    pa.setX1(ptx0);
                    pa.setY1(pty0);
                    pa.setX2(ptx1);
                    pa.setY2(pty1);
                    pa.setX3(ptx2);
                    pa.setY3(pty2);
                    pa.setX4(ptx3);
                    pa.setY4(pty3);
                    pa.setX5(ptx4);
                    pa.setY5(pty4);
                    pa.setX6(ptx5);
                    pa.setY6(pty5);
                    pa.setX7(ptx6);
                    pa.setY7(pty6);
                    pa.setX8(ptx7);
                    pa.setY8(pty7);
                    validAreas.add(pa);
                }
            }
        }
        detections = validAreas;
    }

    /**
     * Any requested orientation other than landscape, including unspecified, switches to
     * landscape.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Syncs this device through DeviceApi by id; device must be non-null when it runs.
     */
    class DeviceTask implements Runnable {
        @Override
        public void run() {
            DeviceApi.syncDevice(device.getDeviceId());
        }
    }

    /**
     * Multiplies x by 640/playWidth and y by 360/playHeight. With playWidth 1080, x = 540 gives
     * 540 * 640 / 1080 = 320.
     */
    private PointF toPoint(float x, float y) {
        PointF p = new PointF();
        float scaledX = x * 640 / playWidth;
        float scaledY = y * 360 / playHeight;
        p.x = scaledX;
        p.y = scaledY;
        return p;
    }

    /**
     * Maps two view-pixel corners into a 640×360 space. For example, with playWidth 1080 and
     * playHeight 607, the corner (540, 303.5) becomes (320, 180).
     */
    private float[] toScaledArray(float x1, float y1, float x2, float y2) {
        float[] out = new float[4];
        out[0] = x1 * 640 / playWidth;
        out[1] = y1 * 360 / playHeight;
        out[2] = x2 * 640 / playWidth;
        out[3] = y2 * 360 / playHeight;
        return out;
    }

    /**
     * Stores the screen size in DoorbellApplication.screenSize, where setupViews and
     * applyOrientation read it later, and computes topMargin for the landscape buttons.
     */
    private void setupMargins() {
        int[] screenSize = DisplayUtils.getScreenSize(this);
        DoorbellApplication.screenSize = screenSize;
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        Rect scanRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(scanRect);
        // This local hides the statusBarHeight field. It is the screen height minus the visible
        // window frame height, and is captured as final for the posted runnable.
        final int statusBarHeight = (screenSize[1] - scanRect.height());

        int bestHeight = screenSize[1];
        int width = screenSize[0];

        // 16:9
        int w = width;
        // With a width of 1080 this gives h = 1920; on a 2160-pixel-tall screen, topMargin is then
        // (2160 - 1920) / 2 = 120.
        int h = w * 16 / 9;

        topMargin = (bestHeight - h) / 2;
        // When h is at least the screen height the margin would be zero or negative, so a fixed 20
        // is used instead.
        if (topMargin <= 0) {
            topMargin = 20;
        }

        // Posted so that the margins are changed after the view hierarchy is attached and laid
        // out.
        mPlayViews.post(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams para;

                para = (RelativeLayout.LayoutParams) fullBack.getLayoutParams();
                // The back button's left margin also includes the status bar height, while the
                // save and delete buttons get only topMargin on their right.
                para.leftMargin = topMargin + statusBarHeight;
                fullBack.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) fullSave.getLayoutParams();
                para.rightMargin = topMargin;
                fullSave.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) fullDelete.getLayoutParams();
                para.rightMargin = topMargin;
                fullDelete.setLayoutParams(para);

            }
        });
    }

    /**
     * Sizes the play area to 16:9 once layout has run and records the sizes that the scaling and
     * landscape code depend on, then attaches a surface callback.
     */
    private void setupViews() {
        detectionGrideView1.post(new Runnable() {
            @Override
            public void run() {
                // getWidth is only nonzero after layout, which is why all of this work runs inside
                // post.
                int w = mPlayViews.getWidth();
                RelativeLayout.LayoutParams para;

                para = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();

                // A play width of 1080 gives h = 1080 * 9 / 16 = 607 after integer division.
                int h = w * 9 / 16;
                para.height = h;

                playWidth = w;
                playHeight = h;

                // The cut views are given the same size that toScaledArray divides by, so their
                // corners and the scaling share one coordinate space.
                detectionCutView1.setViewSize(playWidth, playHeight);
                detectionCutView2.setViewSize(playWidth, playHeight);
                detectionCutView3.setViewSize(playWidth, playHeight);

                // mPlayBackground is given the very LayoutParams object read from mPlayViews, so
                // both views now hold one instance and changes made through either view's params
                // affect both.
                mPlayBackground.setLayoutParams(para);

                // With gridWidth 1000, backgroundWidth is 1777. On a screen 2160 tall with a
                // 63-pixel status bar, leftMargin is (2160 - 63 - 1777) / 2 = 160.
                gridWidth = detectionGrideView1.getWidth();
                backgroundWidth = gridWidth * 16 / 9;
                leftMargin = (DoorbellApplication.screenSize[1] - statusBarHeight - backgroundWidth) / 2;

                // The grid is hidden once it has been measured; applyOrientation shows it again in
                // landscape.
                detectionGrideView1.setVisibility(View.GONE);
            }
        });


        surfaceHolder = mSurfaceView.getHolder();
        // The callback only logs events and records the Surface when it is created; nothing draws
        // to it here.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(logTag6, "surfaceDestroyed");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(logTag6, "surfaceCreated");
                previewSurface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(logTag6, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }
        });
    }

    /**
     * The callback's first value arrives as request. Only when it is not -1 and the response
     * object's resultCode is 0 is the sent array also saved locally under "monitor_range". A
     * non-JSONObject extra or a missing key lands in the catch, which dismisses the loading
     * dialog.
     */
    private void onSaveResult(final JSONArray result, final int request, final Object extra) {
        try {
            JSONObject jo = (JSONObject) extra;
            if (request != -1 && jo.getInt("resultCode") == 0) {
                DeviceApi.saveSetting(device.getDeviceId(), "monitor_range", result);
            }
            editing = false;
            allSelected = false;
        } catch (Exception e) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Builds the JSON array for the "monitor_range" setting from the current overlay shapes and
     * sends it to the detection-area URL. Callers show the loading dialog first.
     */
    private void uploadMonitorRange() {
        try {
            JSONArray saveJson = new JSONArray();
            JSONArray saveJson2 = new JSONArray();
            // In polygon mode the points are read from the drag view that matches each area's id,
            // not from the DetectionArea itself.
            if (newFormat) {
                for (DetectionArea area : detections) {
                    JSONArray points = new JSONArray();
                    if (area != null) {
                        int id = area.getId();
                        String name = area.getName();
                        PointF[] ps = null;
                        if (id == 1) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                ps = polygons.get(0).getPoints();
                            }
                        } else if (id == 2) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                ps = polygons.get(0).getPoints();
                            }
                        } else if (id == 3) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                ps = polygons.get(0).getPoints();
                            }
                        }
                        // A missing polygon or one without exactly eight points still produces an
                        // entry with its id and name but an empty points array.
                        if (ps == null || ps.length != 8) {
                            JSONObject obj = new JSONObject();
                            obj.put("id", id);
                            obj.put("name", name);
                            obj.put("points", points);
                            saveJson2.put(obj);
                            continue;
                        }
                        // Each point is divided by 640 or 360 here, and toPoint multiplies by
                        // 640/playWidth or 360/playHeight, so the value sent is the pixel divided
                        // by the play size.
                        float p1 = ps[0].x / 640;
                        float p2 = ps[0].y / 360;
                        float p3 = ps[1].x / 640;
                        float p4 = ps[1].y / 360;
                        float p5 = ps[2].x / 640;
                        float p6 = ps[2].y / 360;
                        float p7 = ps[3].x / 640;
                        float p8 = ps[3].y / 360;
                        float p9 = ps[4].x / 640;
                        float p10 = ps[4].y / 360;
                        float p11 = ps[5].x / 640;
                        float p12 = ps[5].y / 360;
                        float p13 = ps[6].x / 640;
                        float p14 = ps[6].y / 360;
                        float p15 = ps[7].x / 640;
                        float p16 = ps[7].y / 360;

                        // An exact 0 after division is sent as one pixel before scaling. All other
                        // values pass through unchanged.
                        p1 = p1 == 0 ? 1f / 640 : p1;
                        p2 = p2 == 0 ? 1f / 360 : p2;
                        p3 = p3 == 0 ? 1f / 640 : p3;
                        p4 = p4 == 0 ? 1f / 360 : p4;
                        p5 = p5 == 0 ? 1f / 640 : p5;
                        p6 = p6 == 0 ? 1f / 360 : p6;
                        p7 = p7 == 0 ? 1f / 640 : p7;
                        p8 = p8 == 0 ? 1f / 360 : p8;
                        p9 = p9 == 0 ? 1f / 640 : p9;
                        p10 = p10 == 0 ? 1f / 360 : p10;
                        p11 = p11 == 0 ? 1f / 640 : p11;
                        p12 = p12 == 0 ? 1f / 360 : p12;
                        p13 = p13 == 0 ? 1f / 640 : p13;
                        p14 = p14 == 0 ? 1f / 360 : p14;
                        p15 = p15 == 0 ? 1f / 640 : p15;
                        p16 = p16 == 0 ? 1f / 360 : p16;

                        JSONObject point = new JSONObject();
                        // Worked example: with playWidth 1080, x = 540 gives p1 = 0.84375, and
                        // toPoint turns that into 0.84375 * 640 / 1080 = 0.5. An x of 0 becomes
                        // 1/640 and is sent as 1/1080.
                        PointF pt1 = toPoint(p1, p2);
                        point.put("x", pt1.x);
                        point.put("y", pt1.y);
                        points.put(point);
                        point = new JSONObject();
                        PointF pt2 = toPoint(p3, p4);
                        point.put("x", pt2.x);
                        point.put("y", pt2.y);
                        points.put(point);
                        point = new JSONObject();
                        PointF pt3 = toPoint(p5, p6);
                        point.put("x", pt3.x);
                        point.put("y", pt3.y);
                        points.put(point);
                        point = new JSONObject();
                        PointF pt4 = toPoint(p7, p8);
                        point.put("x", pt4.x);
                        point.put("y", pt4.y);
                        points.put(point);
                        point = new JSONObject();
                        PointF pt5 = toPoint(p9, p10);
                        point.put("x", pt5.x);
                        point.put("y", pt5.y);
                        points.put(point);
                        point = new JSONObject();
                        PointF pt6 = toPoint(p11, p12);
                        point.put("x", pt6.x);
                        point.put("y", pt6.y);
                        points.put(point);
                        point = new JSONObject();
                        PointF pt7 = toPoint(p13, p14);
                        point.put("x", pt7.x);
                        point.put("y", pt7.y);
                        points.put(point);
                        point = new JSONObject();
                        PointF pt8 = toPoint(p15, p16);
                        point.put("x", pt8.x);
                        point.put("y", pt8.y);
                        points.put(point);

                        JSONObject obj = new JSONObject();
                        obj.put("id", id);
                        obj.put("name", name);
                        obj.put("points", points);
                        saveJson2.put(obj);
                    }
                }
            } else {
                // In rectangle mode each area's two corners are read from its cut view, written
                // back onto the area in view pixels and scaled to 640×360 integers.
                if (detections != null && detections.size() > 0) {
                    for (DetectionArea area : detections) {
                        if (area != null) {
                            int id = area.getId();
                            String name = area.getName();
                            float[] values = new float[4];
                            // An id outside 1 to 3 keeps the zero-filled array and is sent as all
                            // zeros.
                            if (id == 1) {
                                values = detectionCutView1.getCutArr();
                            } else if (id == 2) {
                                values = detectionCutView2.getCutArr();
                            } else if (id == 3) {
                                values = detectionCutView3.getCutArr();
                            }
                            float[] pts2 = toScaledArray(values[0], values[1], values[2], values[3]);
                            area.setX1(values[0]);
                            area.setY1(values[1]);
                            area.setX2(values[2]);
                            area.setY2(values[3]);
                            JSONObject jo = new JSONObject();
                            float x1 = pts2[0];
                            float y1 = pts2[1];
                            float x2 = pts2[2];
                            float y2 = pts2[3];
                            // In saveJson a truncated value of 0 in the first corner is raised to
                            // 1, while json2 carries the plain truncated values.
                            int ix1 = (int) (x1 == 0 ? 1 : x1);
                            int iy1 = (int) (y1 == 0 ? 1 : y1);
                            jo.put("x1", ix1);
                            jo.put("y1", iy1);
                            jo.put("x2", (int) x2);
                            jo.put("y2", (int) y2);
                            saveJson.put(jo);

                            JSONObject json2 = new JSONObject();
                            json2.put("id", area.getId());
                            json2.put("name", name);
                            json2.put("x1", (int) pts2[0]);
                            json2.put("y1", (int) pts2[1]);
                            json2.put("x2", (int) pts2[2]);
                            json2.put("y2", (int) pts2[3]);
                            saveJson2.put(json2);
                        }
                    }
                }
            }
            // Records which of ids 1, 2 and 3 are present so the ones that are absent can be
            // filled in below; duplicate ids are not merged.
            boolean e1 = false;
            boolean e2 = false;
            boolean e3 = false;
            if (detections != null && detections.size() > 0) {
                for (DetectionArea area : detections) {
                    if (area.getId() == 1) {
                        e1 = true;
                    } else if (area.getId() == 2) {
                        e2 = true;
                    } else if (area.getId() == 3) {
                        e3 = true;
                    }
                }
            }
            // Each absent id gets an entry with an empty name and an empty points array, so the
            // payload names ids 1, 2 and 3 at least once.
            if (newFormat) {
                if (!e1) {
                    JSONObject obj = new JSONObject();
                    JSONArray points = new JSONArray();
                    obj.put("id", 1);
                    obj.put("name", "");
                    obj.put("points", points);
                    saveJson2.put(obj);

                }
                if (!e2) {
                    JSONObject obj = new JSONObject();
                    JSONArray points = new JSONArray();
                    obj.put("id", 2);
                    obj.put("name", "");
                    obj.put("points", points);
                    saveJson2.put(obj);

                }
                if (!e3) {
                    JSONObject obj = new JSONObject();
                    JSONArray points = new JSONArray();
                    obj.put("id", 3);
                    obj.put("name", "");
                    obj.put("points", points);
                    saveJson2.put(obj);

                }

            } else {
                // In rectangle mode an absent id gets all-zero corners in both arrays.
                if (!e1) {
                    JSONObject obj = new JSONObject();
                    obj.put("x1", 0);
                    obj.put("y1", 0);
                    obj.put("x2", 0);
                    obj.put("y2", 0);
                    saveJson.put(obj);
                    JSONObject obj2 = new JSONObject();
                    obj2.put("id", 1);
                    obj2.put("name", "");
                    obj2.put("x1", 0);
                    obj2.put("y1", 0);
                    obj2.put("x2", 0);
                    obj2.put("y2", 0);
                    saveJson2.put(obj2);
                }
                if (!e2) {
                    JSONObject obj = new JSONObject();
                    obj.put("x1", 0);
                    obj.put("y1", 0);
                    obj.put("x2", 0);
                    obj.put("y2", 0);
                    saveJson.put(obj);
                    JSONObject obj2 = new JSONObject();
                    obj2.put("id", 2);
                    obj2.put("name", "");
                    obj2.put("x1", 0);
                    obj2.put("y1", 0);
                    obj2.put("x2", 0);
                    obj2.put("y2", 0);
                    saveJson2.put(obj2);
                }
                if (!e3) {
                    JSONObject obj = new JSONObject();
                    obj.put("x1", 0);
                    obj.put("y1", 0);
                    obj.put("x2", 0);
                    obj.put("y2", 0);
                    saveJson.put(obj);
                    JSONObject obj2 = new JSONObject();
                    obj2.put("id", 3);
                    obj2.put("name", "");
                    obj2.put("x1", 0);
                    obj2.put("y1", 0);
                    obj2.put("x2", 0);
                    obj2.put("y2", 0);
                    saveJson2.put(obj2);
                }
            }
            // Only saveJson2 is serialised and sent. The same array object is handed to
            // onSaveResult for local storage when the server answers.
            String url = ServerConfig.detectionAreaUrl;
            String value = saveJson2.toString();
            DoorbellServerApi.instance.getInstance().updateDeviceSetting(LiveViewForTwoDetectionBak2.this, url, device.getDeviceId(), "monitor_range", value, (result, extra) -> onSaveResult(saveJson2, result, extra));
            // The normal path returns without dismissing the loading dialog; it is dismissed here
            // only when building or sending throws.
            return;
        } catch (Exception e) {
        }
        LoadingDialog.dismiss();

    }

    private void saveRange() {
        uploadMonitorRange();
    }

    /**
     * Landscape shows the full-screen buttons, edit bar and grid and sizes the background from the
     * values setupViews stored. Portrait restores the title, the portrait controls and a
     * full-width 16:9 background.
     */
    private void applyOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullBack.setVisibility(View.VISIBLE);
            fullSave.setVisibility(View.VISIBLE);
            fullDelete.setVisibility(View.VISIBLE);
            detectionEditLayout.setVisibility(View.VISIBLE);
            // Posted so it runs after setupViews' posted runnable has filled gridWidth,
            // backgroundWidth and leftMargin; before that they are 0.
            mPlayBackground.post(new Runnable() {
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayBackground.getLayoutParams();
                    layoutParams.height = gridWidth;
                    layoutParams.width = backgroundWidth;
                    layoutParams.leftMargin = leftMargin;
                    mPlayBackground.setLayoutParams(layoutParams);
                }
            });
            detection_portrait_layout.setVisibility(View.GONE);
            mTitleViews.setVisibility(View.GONE);
            detectionGrideView1.setVisibility(View.VISIBLE);

        } else {
            // A screen width of 1080 gives a background height of 1080 * 9 / 16 = 607, placed
            // below the title bar instead of centred.
            DeviceInfo.resetSystemBars(this);
            fullBack.setVisibility(View.GONE);
            fullSave.setVisibility(View.GONE);
            fullDelete.setVisibility(View.GONE);
            detectionEditLayout.setVisibility(View.GONE);
            setFullScreen(true);
            portraitMode = true;
            mPlayBackground.post(new Runnable() {
                public void run() {
                    int width = DoorbellApplication.screenSize[0];
                    int height = width * 9 / 16;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayBackground.getLayoutParams();
                    layoutParams.height = height;
                    layoutParams.width = width;
                    layoutParams.leftMargin = 0;
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.live_title_views);
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayBackground.setLayoutParams(layoutParams);


                }
            });
            mTitleViews.setVisibility(View.VISIBLE);
            detection_portrait_layout.setVisibility(View.VISIBLE);
            detectionGrideView1.setVisibility(View.GONE);

        }
    }

    /**
     * Reapplies the layout for the new orientation, then refits the surface using the last stored
     * video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
        fitSurface(videoWidth, videoHeight);
    }

    /**
     * setupWindow comes before setContentView because Window.requestFeature must be called before
     * content is set. setupMargins must run before setupViews because the latter's runnable reads
     * DoorbellApplication.screenSize.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_liveview_detection);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = intent.getParcelableExtra("DEVICE_EXTRA");
        }
        setupMargins();

        setupViews();
        progressReceiver = new ProgressReceiver();
        // The receiver is registered before the device check, so onDestroy's unregisterReceiver
        // also has a registered receiver to remove when finish() is called below.
        registerProgressReceiver();

        if (device == null) {
            finish();
        } else {
            // Both branches set newFormat to true, so the polygon paths of applyDetections and
            // uploadMonitorRange are the ones taken for every device that reaches here.
            if (device.getFirmwareVersion() != null && device.getFirmwareVersion().trim().equals("2.0.3")) {
                newFormat = true;
            } else {
                newFormat = true;
            }

            loadBackground();

            // The tip stays hidden for devices that report detection support and is shown for the
            // rest.
            if (!device.isDetectionSupported()) {
                settingTips.setVisibility(View.VISIBLE);
            }

            mProgressBar.setVisibility(View.GONE);

            // Every overlay starts hidden; applyDetections makes visible only the views whose
            // areas survive its checks.
            detectionCutView1.setVisibility(View.GONE);
            detectionCutView2.setVisibility(View.GONE);
            detectionCutView3.setVisibility(View.GONE);

            dragPolygonView1.setVisibility(View.GONE);
            dragPolygonView2.setVisibility(View.GONE);
            dragPolygonView3.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(progressReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hides the page spinner whenever the activity leaves the screen.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * If there are unsaved edits or a select-all is active, the state is reset locally and the
     * exit dialog asks whether to save. Otherwise landscape returns to portrait, and portrait does
     * nothing.
     */
    @OnClick(R.id.back)
    void backOnClick() {
        if (editing || allSelected) {
            editing = false;
            allSelected = false;
            exitEditMode();
            resetSelection();
            clearSelection();
            applyDetections();
            sortDetections();
            showExitDialog3();
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


    }

    /**
     * The positive button carries the "no" label and only closes the dialog; the negative button
     * carries "yes" and saves.
     */
    void showSaveDialog() {
        AlertDialog alertDialog_save = new AlertDialog.Builder(this).create();
        alertDialog_save.setTitle(R.string.alert_warn_not_saved);
        alertDialog_save.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog_save.dismiss();
            }
        });
        alertDialog_save.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog_save.dismiss();
                        LoadingDialog.show(LiveViewForTwoDetectionBak2.this, R.string.saving);
                        // The upload runs before applyDetections, so it reads the ids in
                        // detections as they were before the rebuild, together with the shapes
                        // currently in the views.
                        saveRange();
                        applyDetections();
                        exitEditMode();
                        resetSelection();
                        sortDetections();
                    }
                });
        alertDialog_save.show();
        alertDialog_save.setCanceledOnTouchOutside(false);
    }

    /**
     * Same save flow as showSaveDialog, except that "no" also finishes the activity.
     */
    void showExitDialog3() {
        AlertDialog alertDialog_save = new AlertDialog.Builder(this).create();
        alertDialog_save.setTitle(R.string.alert_warn_not_saved);
        alertDialog_save.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog_save.dismiss();
                finish();
            }
        });
        alertDialog_save.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog_save.dismiss();
                        LoadingDialog.show(LiveViewForTwoDetectionBak2.this, R.string.saving);
                        saveRange();
                        applyDetections();
                        exitEditMode();
                        resetSelection();
                        sortDetections();
                    }
                });
        alertDialog_save.show();
        alertDialog_save.setCanceledOnTouchOutside(false);
    }

    /**
     * Removes every area whose selected flag is set, as toggleSelectAll sets it, hides the cut and
     * polygon views for those ids and uploads the remaining list. An empty list does nothing, not
     * even an upload.
     */
    void deleteSelected() {
        List<DetectionArea> validAreas = new ArrayList<>();
        detectionNames = new HashMap<>();

        if (detections != null && detections.size() > 0) {
            // position counts only the kept areas, so detectionNames keys run 0, 1, 2 in the order
            // of the new list.
            int position = 0;
            for (DetectionArea area : detections) {
                if (!area.isSelected()) {
                    validAreas.add(area);
                    detectionNames.put(position, area.getName());
                    position++;
                } else {
                    int id = area.getId();
                    if (id == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                        dragPolygonView1.setVisibility(View.GONE);
                    } else if (id == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                        dragPolygonView2.setVisibility(View.GONE);
                    } else if (id == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                        dragPolygonView3.setVisibility(View.GONE);
                    }
                }
            }
            if (validAreas.size() > 0) {
                for (DetectionArea area : validAreas) {
                    if (area.isSelected()) {
                        area.setChecked(false);
                    }
                }
            }
            detections = validAreas;
            detectionSeletecedAllImg.setImageResource(R.drawable.checkbox_normal);
            exitEditMode();
            sortDetections();
            // The loading dialog is shown just before the upload, which dismisses it itself only
            // if building or sending throws.
            LoadingDialog.show(LiveViewForTwoDetectionBak2.this, R.string.saving);
            uploadMonitorRange();
        }

    }

    /**
     * Only the "yes" button deletes; "no" and the dialog's buttons do not change any state.
     */
    void confirmDelete() {
        AlertDialog alertDialog_delete = new AlertDialog.Builder(this).create();
        alertDialog_delete.setTitle(R.string.alert_warn_delete);
        alertDialog_delete.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog_delete.dismiss();
            }
        });
        alertDialog_delete.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog_delete.dismiss();
                        deleteSelected();

                    }
                });
        alertDialog_delete.show();
        alertDialog_delete.setCanceledOnTouchOutside(false);
    }

    /**
     * Delete is allowed only for devices with detection support and a nonzero motion setting; each
     * refusal shows its own toast.
     */
    @OnClick(R.id.detection_delete_layout)
    void deleteMoreDetection() {
        if (device.isDetectionSupported()) {
            if (device.getMotionSetting() == 0) {
                Toast.makeText(this, R.string.motion_set_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            confirmDelete();
        } else {
            Toast.makeText(this, R.string.device_upgrade_first, Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Enters edit mode under the same two checks as delete.
     */
    @OnClick(R.id.detection_edit_layout)
    void goEditDetection() {
        if (device.isDetectionSupported()) {
            if (device.getMotionSetting() == 0) {
                Toast.makeText(this, R.string.motion_set_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            enterEditMode();
            sortDetections();
        } else {
            Toast.makeText(this, R.string.device_upgrade_first, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * For supported devices this only warns when there are already three or more areas.
     */
    @OnClick(R.id.detection_add_layout)
    void addDetection() {
        if (device.isDetectionSupported()) {
            if (detections != null && detections.size() > 2) {
                Toast.makeText(this, R.string.alarm_add_max, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.device_upgrade_first, Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * While editing, saving only rebuilds the list and leaves edit mode locally without uploading.
     * Outside edit mode it opens the save dialog, which uploads.
     */
    @OnClick(R.id.detection_save)
    void goSaveDetection() {
        if (device.isDetectionSupported()) {
            if (device.getMotionSetting() == 0) {
                Toast.makeText(this, R.string.motion_set_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (editing) {

                applyDetections();
                exitEditMode();
                resetSelection();
                sortDetections();
            } else {
                showSaveDialog();
            }
        } else {
            Toast.makeText(this, R.string.device_upgrade_first, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @OnClick(R.id.detection_selected_all_layout)
    void goSelectView() {
        toggleSelectAll();
    }

    @OnClick(R.id.full_back)
    void backScreen() {
        toggleOrientation();
    }

    /**
     * If select-all was on it is turned off and the checked flags cleared. Drawing is disabled on
     * all six overlay views while the list is being edited.
     */
    void enterEditMode() {
        editing = true;

        if (allSelected) {
            allSelected = false;
            clearSelection();
        }

        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
        detectionAddLayout.setVisibility(View.GONE);
        detectionDeleteLayout.setVisibility(View.VISIBLE);
        detectionCutView1.setAllowDrawDetection(false);
        detectionCutView2.setAllowDrawDetection(false);
        detectionCutView3.setAllowDrawDetection(false);

        dragPolygonView1.setAllowDrawDetection(false);
        dragPolygonView2.setAllowDrawDetection(false);
        dragPolygonView3.setAllowDrawDetection(false);

    }

    /**
     * Restores the normal controls. Drawing on the overlays is not turned back on here.
     */
    void exitEditMode() {
        editing = false;
        detectionSave.setVisibility(View.GONE);
        detectionEditImg.setVisibility(View.VISIBLE);
        detectionAddLayout.setVisibility(View.VISIBLE);
        detectionDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * Flips allSelected, swaps the checkbox icon and copies the new value into every area's
     * selected flag, which is the flag deleteSelected reads.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
            detectionSeletecedAllImg.setImageResource(R.drawable.checkbox_normal);
        } else {
            allSelected = true;
            detectionSeletecedAllImg.setImageResource(R.drawable.checkbox_pressed);
        }
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                area.setSelected(allSelected);
            }
        }
        sortDetections();
    }

    /**
     * Stores the video size and shapes the SurfaceView to that aspect ratio within the window. For
     * a 1080×2160 portrait window and 1280×720 video, the ratio 1.78 exceeds 0.5, so the height
     * becomes 1080 / 1.78 = 607.
     */
    private void fitSurface(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        // A width or height of 0 gives a product of at most 1, so no aspect ratio is computed from
        // zero sizes.
        if (videoWidth * videoHeight <= 1) {
            return;
        }
        int width1 = getWindow().getDecorView().getWidth();
        int height1 = getWindow().getDecorView().getHeight();

        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view may still hold its old dimensions right after a rotation, so width and
        // height are swapped when they disagree with the reported orientation.
        if ((width1 > height1 && portrait) || (width1 < height1 && !portrait)) {
            int swap = height1;
            height1 = width1;
            width1 = swap;
        }

        float aspectRatio = (float) videoWidth / videoHeight;
        int lw = width1;
        int lh = height1;

        if (lw / (float) lh < aspectRatio) {
            lh = (int) (lw / aspectRatio);
        } else {
            lw = (int) (lh * aspectRatio);
        }

        if (surfaceHolder != null) {
            // The buffer is fixed at the video's pixel size, while the layout params set the
            // on-screen size.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = lw;
        lp.height = lh;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }


    /**
     * true clears the full-screen window flag and lays the content out behind a transparent status
     * bar; false hides the status bar and adds the full-screen flag.
     */
    void setFullScreen(boolean enable) {
        if (enable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Removes the title bar and, from Lollipop on, lets content draw behind a transparent status
     * bar, then records the status bar height for setupViews.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        statusBarHeight = DisplayUtils.getStatusBarHeight(this);
    }

    /**
     * Orders the areas by ascending id so the list follows the order 1, 2, 3.
     */
    public void sortDetections() {
        Collections.sort(detections, new Comparator<DetectionArea>() {

            @Override
            public int compare(DetectionArea lhs, DetectionArea rhs) {
                if (lhs.getId() < rhs.getId()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onSwipeOpen(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipeViews();
            openSwipeViews.add(view);
        }
    }

    @Override
    public void onSwipeClose(SwipeView view) {
        openSwipeViews.remove(view);
    }

    @Override
    public void onSwipeMoved(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipeViews();
        }
    }

}
