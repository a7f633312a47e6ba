/*
 * Shows one doorbell device's video view and lets the user draw, name, select, delete and upload
 * up to three motion-detection areas. Each area is either a rectangle in a CutTopView or an
 * eight-point polygon in a DragPolygonView, and the area type 1, 2 or 3 picks which of the three
 * editors it belongs to. Areas come from the server into detectionAreas, are scaled to the
 * on-screen video view, edited through the editors and the DetectionAdapter list, and are scaled
 * back to a 640x360 grid or to fractions on upload. A streaming side receives UDP or peer-to-peer
 * packets on background threads and feeds decoded ByteUtils frames to an AudioPlayer; a MediaCodec
 * thread drains the frames it puts in frameQueue onto the SurfaceView. The receive, report,
 * status, keep-alive and sync threads share the isLive and isRelayActive flags, and
 * DeviceStateReceiver turns broadcasts into status updates, connection setup, dialogs and stop
 * requests.
 */
package com.dravivia.doorbell.activity;

import android.app.Activity;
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
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.SwipeView;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.api.StreamReceiver;
import com.dravivia.doorbell.framing.prefix.PacketPrefixer;
import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.media.EncodedFrame;
import com.dravivia.doorbell.model.DetectionArea;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.CutTopView;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.DragPolygonView;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.MyDrawRectView;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements P2PSession.P2PClientCall so packets relayed by the peer-to-peer session arrive in
 * p2pReceiveDataCall. Implements SwipeView.SwipeListener so the list can close other swiped rows
 * before it records a newly opened one in openSwipeViews.
 */
public class LiveViewForTwoDetectionBak1 extends BaseActivity implements P2PSession.P2PClientCall, SwipeView.SwipeListener {

    @BindView(R.id.mPlayViews)
    RelativeLayout mPlayViews;

    @BindView(R.id.mPlayBackground)
    ImageView mPlayBackground;

    @BindView(R.id.mProgressBar)
    RelativeLayout mProgressBar;

    @BindView(R.id.surface)
    SurfaceView mSurfaceView;

    @BindView(R.id.mTitleViews)
    RelativeLayout mTitleViews;

    @BindView(R.id.mTitle)
    TextView mTitle;

    @BindView(R.id.fullBack)
    ImageView fullBack;

    @BindView(R.id.fullSave)
    ImageView fullSave;

    @BindView(R.id.fullDelete)
    ImageView fullDelete;

    @BindView(R.id.setting_tips)
    TextView settingTips;

    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;

    /**
     * Rectangle editors for area types 1, 2 and 3; editor n always edits type n. They are used
     * only while useDragPolygon is false, and their touch-up callbacks write the edited rectangle
     * back through applyEditedArea.
     */
    @BindView(R.id.detection_cut_top_video1)
    CutTopView detectionCutView1;

    @BindView(R.id.detection_cut_top_video2)
    CutTopView detectionCutView2;

    @BindView(R.id.detection_cut_top_video3)
    CutTopView detectionCutView3;

    /**
     * Polygon editors for area types 1, 2 and 3, used while useDragPolygon is true. Only the first
     * polygon of each editor is ever read, through getPolygons().get(0).
     */
    @BindView(R.id.dragPolygonView1)
    DragPolygonView dragPolygonView1;

    @BindView(R.id.dragPolygonView2)
    DragPolygonView dragPolygonView2;

    @BindView(R.id.dragPolygonView3)
    DragPolygonView dragPolygonView3;

    /**
     * Lists the detection areas as thumbnail rows; rows are built by DetectionAdapter from
     * detectionAreas, and scrolling it closes any swiped-open row.
     */
    @BindView(R.id.detectionListView)
    ListView detectionListView;

    @BindView(R.id.detectionEditEditImg)
    ImageView detectionEditImg;

    @BindView(R.id.detectionSave)
    ImageView detectionSave;

    @BindView(R.id.detectionSelectAllImg)
    ImageView detectionSeletecedAllImg;

    @BindView(R.id.detectionAddLayout)
    RelativeLayout detectionAddLayout;

    @BindView(R.id.detectionDeleteLayout)
    RelativeLayout detectionDeleteLayout;

    @BindView(R.id.detectionEditLayout)
    RelativeLayout detectionEditLayout;

    @BindView(R.id.detectionEdit)
    EditText detectionEdit;

    /**
     * Created in setupDetectionList; refreshDetectionList and onDetectionResponse call
     * notifyDataSetChanged on it, so it must exist before either runs.
     */
    DetectionAdapter detectionAdapter;

    final String TAG = "VVV";
    final String rdSessionTag = ">>>:RDSession:";

    private SurfaceHolder surfaceHolder;
    /**
     * Set in surfaceCreated and handed to MediaCodec.configure in initVideoDecoder; the decoder
     * receives whatever value this field holds at the moment the parameter sets arrive.
     */
    Surface surface;
    MediaCodec decoder;
    Device device;
    /**
     * Connection parameters filled from the ACTION_DEVICE_STATE_WAKEUP broadcast; connectToDevice
     * resolves deviceIp into deviceAddress, which every socket send and receive below targets.
     */
    String deviceIp;
    String deviceArea;
    /**
     * Key passed to ByteUtils.decode for every incoming packet; p2pReceiveDataCall drops all
     * packets while it is null.
     */
    String encryptionKey;
    AudioPlayer streamSession;
    StreamReceiver videoReceiver;
    StreamReceiver audioReceiver;
    InetAddress deviceAddress;
    int videoPort;
    int audioPort;
    /**
     * Port that both the heartbeat report thread and the status thread use with reportSocket.
     */
    int speakPort;
    int bitrateLimit = 16000;
    private boolean isPaused = false;
    private boolean isInitialized = false;
    /**
     * Set in applyConfiguration; wakeupDelay, fastStreamDelay, previewDelay and the first-frame
     * log are all measured from this moment.
     */
    long startTime = 0;
    long previewDelay = 0;
    long wakeupDelay = 0;
    long fastStreamDelay = 0;
    long fastStreamTime = 0;
    long firstFrameDelay = 0;
    /**
     * When true, a status update other than 1 for a device whose plan
     * DoorbellApplication.isPlanValid rejects finishes this screen.
     */
    boolean exitOnOffline = false;
    boolean isStreaming = false;
    /**
     * Compared with the current time in DeviceStateReceiver; more than 10 s since this value on a
     * device heartbeat triggers a reconnect stop.
     */
    long lastHeartbeatTime = 0;
    boolean isBusy = false;
    boolean isReady = false;
    /**
     * Screen size as [width, height] from DisplayUtils; empty until setupLayoutMetrics runs, and
     * the layout runnables read index 0 and 1 from it.
     */
    int[] screenSize = {};
    int horizontalMargin = 0;
    int screenWidth;
    /**
     * Reconnect guard; DeviceStateReceiver clears it before a reconnect stop so a later
     * connectToDevice call is not refused by the check at its start.
     */
    Boolean isReconnecting = false;
    /**
     * Set by p2pReceiveDataCall once packets arrive through the peer-to-peer session. The report,
     * status, keep-alive and decode loops keep running while this or isLive holds.
     */
    boolean isRelayActive = false;
    /**
     * True while the direct UDP session is active; the video, audio and sync threads stop as soon
     * as it is false, even if the relay is active.
     */
    boolean isLive = false;
    Thread videoThread;
    Thread audioThread;
    Thread keepAliveThread;
    Thread reportThread;
    Thread statusThread;

    /**
     * Sockets created on their receive threads by createUdpSocket; the stream receivers' onSend
     * callbacks write through videoSocket and audioSocket.
     */
    DatagramSocket videoSocket;
    DatagramSocket audioSocket;
    DatagramSocket reportSocket;
    /**
     * Byte and packet counters of the current session, reset when the receive threads start and
     * reported in each heartbeat.
     */
    long videoBytes;
    int videoPackets;
    long audioBytes;
    int audioPackets;

    DeviceStateReceiver deviceStateReceiver;
    StopTask stopTask = new StopTask();

    /**
     * Cleared by exitWithDelay; the decode loop requires it, so clearing it stops decoding and
     * releases the codec before the activity finishes.
     */
    boolean isRunning = true;
    Handler handler = new Handler();
    /**
     * Set on the first frame reported by the AudioPlayer listener unless streaming has stopped;
     * cleared again by stopStreaming.
     */
    boolean hasFrame = false;
    private Bitmap snapshot = null;
    long videoStartTime = 0;
    boolean isVideoRunning = false;
    boolean isAudioRunning = false;
    AlertDialog p2pErrorDialog;
    AlertDialog deviceDeletedDialog;
    boolean isSnapshotPending = false;
    private ConcurrentLinkedQueue<byte[]> pendingFrames = new ConcurrentLinkedQueue<>();
    boolean isRecording = false;
    boolean isRecordingStarted = false;
    boolean isSpeakEnabled = false;
    int defaultPort = 12200;
    boolean isSpeakerOn = false;
    /**
     * Guards frameQueue between the AudioPlayer callback that adds frames and the decode thread
     * that removes them from the front.
     */
    private ReentrantLock frameLock = new ReentrantLock();
    /**
     * Frames waiting for the decoder in arrival order; the decode thread speeds up when this
     * backlog grows.
     */
    List<EncodedFrame> frameQueue = new ArrayList<>();
    boolean isDecoderStarted = false;
    Thread decodeThread;
    /**
     * Milliseconds the decode thread needed to render its last window of 15 frames.
     */
    long decodeIntervalMs = 0;
    boolean isDecoding = false;
    /**
     * Total frames rendered to the surface; each heartbeat sends it as both the parser and the
     * surface count.
     */
    int frameCount = 0;
    boolean isKeepAliveStarted = false;
    boolean isKeepAliveRunning = false;
    boolean isReportStarted = false;
    boolean isReportRunning = false;
    /**
     * Milliseconds between heartbeats; the report thread sets it to 5000 while relayed and 1000
     * otherwise.
     */
    int heartbeatInterval = 1000;
    boolean isStatusRunning = false;
    /**
     * Video packet count reported by the device in status replies; the heartbeat sends this minus
     * the local videoPackets as the missed count.
     */
    long remoteVideoPackets = 0;
    boolean isReconnectPending = false;
    /**
     * Set the first time any path decodes a packet whose command type is 100.
     */
    boolean isFrameReceived = false;
    /**
     * Counts decoded relay packets with command type 95, 96, 100 or 105.
     */
    int controlPacketCount = 0;
    boolean isStopped = false;
    boolean isFinished = false;
    /**
     * Stop reasons passed to stopStreaming. typeTimeout and typeReconnect skip the stopLive
     * request, and a stop of type 2 still runs after an earlier stop has finished.
     */
    private final int typeDetach = 1;
    private final int typeUser = 2;
    private final int typeTimeout = 4;

    private final int typeReconnect = 5;
    boolean isDetecting = false;
    boolean isPortrait = true;
    /**
     * Video size kept for adjustSurfaceAspect, which onConfigurationChanged calls again with these
     * stored values.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    /**
     * Each flag is set when its sync thread starts, so the receive loops start only one sync
     * thread per session; p2pReceiveDataCall clears both when switching to the relay.
     */
    boolean isVideoSyncing = false;
    boolean isAudioSyncing = false;
    /**
     * Areas in video-view pixel coordinates, kept sorted by type for the list. Rectangle areas use
     * X1..Y2 as two corners; polygon areas use X1..Y8 as eight points in order.
     */
    List<DetectionArea> detectionAreas = new ArrayList<>();

    /**
     * Chooses the polygon editors over the rectangle editors for loading, editing and uploading;
     * onCreate sets it before any editor is configured.
     */
    boolean useDragPolygon = false;
    /**
     * Cached cover image from loadBackground; list rows draw their area outline on top of it, or
     * on the default background while it is null.
     */
    Bitmap previewBitmap = null;
    /**
     * Size of the video view in pixels, measured in setupSurface; it is the divisor of the
     * toStandard and toDisplay conversions and stays zero until that posted layout pass runs.
     */
    int videoViewWidth = 0;
    int videoViewHeight = 0;
    /**
     * Size of a list thumbnail, measured by the adapter on its first getView; toDisplayPoint and
     * toDisplayCut scale into this size.
     */
    int detectionViewWidth = 0;
    int detectionViewHeight = 0;
    /**
     * Type of the editor that currently accepts drawing; set by selectDetectionType and
     * prepareNewDetection, and used as the type of a newly added polygon area.
     */
    private int currentDetectionType = 1;
    private float[] lastCutArray = {};
    int displayWidth = 0;
    int displayHeight = 0;

    /**
     * Set when an area is selected for editing or all rows are toggled; backOnClick treats it,
     * like isEditMode, as a reason to show the save-or-exit prompt.
     */
    boolean isAllSelected = false;
    /**
     * True in delete-selection mode, where tapping a row toggles its checked state instead of
     * selecting its editor.
     */
    boolean isEditMode = false;

    /**
     * Rows currently swiped open; onSwipeOpen adds a row after closing the others, and
     * onSwipeClose removes it.
     */
    private ArrayList<SwipeView> openSwipeViews = new ArrayList<>();
    /**
     * Names typed into the list, keyed by row position. getView writes these back into the areas,
     * and prepareNewDetection and deleteSelectedAreas rebuild the map to match the current
     * positions.
     */
    private HashMap<Integer, String> detectionNames = new HashMap<>();


    /**
     * Clears isRunning first, which makes the decode thread leave its loop and release the codec,
     * then finishes the activity 220 ms later on the main handler.
     */
    private void exitWithDelay() {
        isRunning = false;
        mProgressBar.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 220);
    }

    /**
     * Must run before setContentView, because Window.requestFeature is only accepted before
     * content is added; onCreate keeps that order. On Lollipop and later the layout extends under
     * a transparent status bar and the navigation area.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Runs when a finger lifts from the editor of the given type. The area of that type takes the
     * editor's current shape, and every other area's stored points are pushed back into its own
     * polygon editor. With no areas it only refreshes the list.
     */
    private void applyEditedArea(int type) {
        if (detectionAreas == null || detectionAreas.size() <= 0) {
            refreshDetectionList();
            return;
        }
        for (DetectionArea area : detectionAreas) {
            if (area == null) {
                continue;
            }

            int type0 = area.getType();
            if (type0 == type) {

                // Rectangle mode: getCutArr gives [x1, y1, x2, y2], which the rest of this class
                // treats as video-view pixels.
                if (!useDragPolygon) {

                    // A type outside 1 to 3 keeps this all-zero array, so that area gets a zero
                    // rectangle.
                    float cut[] = new float[4];
                    if (type0 == 1){
                        cut = detectionCutView1.getCutArr();
                    } else if (type0 == 2){
                        cut = detectionCutView2.getCutArr();
                    } else if (type0 == 3){
                        cut = detectionCutView3.getCutArr();
                    }
                    area.setX1(cut[0]);
                    area.setY1(cut[1]);
                    area.setX2(cut[2]);
                    area.setY2(cut[3]);
                } else {
                    // Starts empty, so an editor with no polygon, or a polygon without exactly
                    // eight points, leaves the area unchanged.
                    PointF[] mSelPoints = new PointF[0];
                    if (type0 == 1){
                        List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                        if (polygons != null && polygons.size() > 0){
                            mSelPoints = polygons.get(0).getPoints();
                        }
                    } else if (type0 == 2){
                        List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                        if (polygons != null && polygons.size() > 0){
                            mSelPoints = polygons.get(0).getPoints();
                        }
                    }else if (type0 == 3){
                        List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                        if (polygons != null && polygons.size() > 0){
                            mSelPoints = polygons.get(0).getPoints();
                        }
                    }

                    // Points map in order onto X1/Y1 through X8/Y8; that same order is used when
                    // the points are uploaded and when they are drawn in the list.
                    if (mSelPoints != null && mSelPoints.length == 8) {
                        area.setX1(mSelPoints[0].x);
                        area.setY1(mSelPoints[0].y);
                        area.setX2(mSelPoints[1].x);
                        area.setY2(mSelPoints[1].y);
                        area.setX3(mSelPoints[2].x);
                        area.setY3(mSelPoints[2].y);
                        area.setX4(mSelPoints[3].x);
                        area.setY4(mSelPoints[3].y);
                        area.setX5(mSelPoints[4].x);
                        area.setY5(mSelPoints[4].y);
                        area.setX6(mSelPoints[5].x);
                        area.setY6(mSelPoints[5].y);
                        area.setX7(mSelPoints[6].x);
                        area.setY7(mSelPoints[6].y);
                        area.setX8(mSelPoints[7].x);
                        area.setY8(mSelPoints[7].y);
                    }
                }
            } else {

                // Every other type gets its stored eight points rebuilt into a polygon that
                // replaces whatever its polygon editor held. This happens in both editing modes; a
                // rectangle area supplies zeros for points three to eight.
                float x1 = area.getX1();
                float y1 = area.getY1();
                float x2 = area.getX2();
                float y2 = area.getY2();

                float x3 = area.getX3();
                float y3 = area.getY3();
                float x4 = area.getX4();
                float y4 = area.getY4();
                float x5 = area.getX5();
                float y5 = area.getY5();
                float x6 = area.getX6();
                float y6 = area.getY6();
                float x7 = area.getX7();
                float y7 = area.getY7();
                float x8 = area.getX8();
                float y8 = area.getY8();

                DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();

                polygon.setPoints(new PointF(x1, y1),
                        new PointF(x2, y2),
                        new PointF(x3, y3),
                        new PointF(x4, y4),
                        new PointF(x5, y5),
                        new PointF(x6, y6),
                        new PointF(x7, y7),
                        new PointF(x8, y8));

                if (type0 == 1) {
                    dragPolygonView1.clearPolygons();
                    dragPolygonView1.addPolygon(polygon);
                } else if (type0 == 2) {
                    dragPolygonView2.clearPolygons();
                    dragPolygonView2.addPolygon(polygon);
                } else if (type0 == 3) {
                    dragPolygonView3.clearPolygons();
                    dragPolygonView3.addPolygon(polygon);
                }
            }
        }
        refreshDetectionList();
    }

    /**
     * Puts the device name in the title and a cached cover image named after the device serial
     * behind the video. The same image becomes previewBitmap for the list thumbnails.
     */
    private void loadBackground() {

        mTitle.setText(device.getName());

        String coverPath = FileUtils.getBaseDir(this) + ServerConfig.liveViewCoverDir + device.getSn() + ".livehome";

        if (new File(coverPath).exists()) {
            byte[] coverData = FileUtils.readBytes(coverPath);
            // The cover file starts with the bytes of "LiveHome", which are skipped before
            // decoding. For a 10008-byte file the bitmap is decoded from offset 8 for 10000 bytes.
            byte[] headerBytes = "LiveHome".getBytes();
            try {
                int imageLength = coverData.length - headerBytes.length;
                Bitmap bitmap = BitmapFactory.decodeByteArray(coverData, headerBytes.length, imageLength);
                if (bitmap != null) {
                    previewBitmap = bitmap;
                    mPlayBackground.setImageBitmap(bitmap);
                }
            } catch (Exception e) {}
        } else {

            mPlayBackground.setImageResource(R.drawable.default_liveview_bg);
        }
    }

    /**
     * Rebuilds detectionAreas with only the areas whose first two points have some positive
     * coordinate, and shows or hides each type's editor to match. In polygon mode each kept area
     * is replaced by a new polygon DetectionArea read back from its editor, so checked and focused
     * flags are not carried over.
     */
    private void filterDetectionAreas() {
        List<DetectionArea> areas = new ArrayList<>();
        if (detectionAreas != null && detectionAreas.size() > 0) {
            for (DetectionArea area : detectionAreas) {
                int type = area.getType();
                String name = area.getName();
                float x1 = area.getX1();
                float y1 = area.getY1();
                float x2 = area.getX2();
                float y2 = area.getY2();
                if (!useDragPolygon) {
                    // An area of (0, 0, 0, 0) counts as an empty slot: its editor is hidden and
                    // the area is dropped.
                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                        if (type == 1) {
                            detectionCutView1.setVisibility(View.VISIBLE);
                        } else if (type == 2) {
                            detectionCutView2.setVisibility(View.VISIBLE);
                        } else if (type == 3) {
                            detectionCutView3.setVisibility(View.VISIBLE);
                        }
                        areas.add(area);
                    } else {
                        if (type == 1) {
                            detectionCutView1.setVisibility(View.GONE);
                        } else if (type == 2) {
                            detectionCutView2.setVisibility(View.GONE);
                        } else if (type == 3) {
                            detectionCutView3.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                        DetectionArea area2 = new DetectionArea();
                        area2.setType(type);
                        area2.setName(name);
                        area2.setPolygon(true);
                        PointF[] mSelPoints = new PointF[0];
                        if (type == 1) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                mSelPoints = polygons.get(0).getPoints();
                            }
                            dragPolygonView1.setVisibility(View.VISIBLE);
                        } else if (type == 2) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                mSelPoints = polygons.get(0).getPoints();
                            }
                            dragPolygonView2.setVisibility(View.VISIBLE);
                        } else if (type == 3) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                mSelPoints = polygons.get(0).getPoints();
                            }
                            dragPolygonView3.setVisibility(View.VISIBLE);
                        }
                        // A polygon area whose editor has no eight-point polygon is dropped,
                        // although its editor was made visible above.
                        if (mSelPoints != null && mSelPoints.length == 8) {
                            area2.setX1(mSelPoints[0].x);
                            area2.setY1(mSelPoints[0].y);
                            area2.setX2(mSelPoints[1].x);
                            area2.setY2(mSelPoints[1].y);
                            area2.setX3(mSelPoints[2].x);
                            area2.setY3(mSelPoints[2].y);
                            area2.setX4(mSelPoints[3].x);
                            area2.setY4(mSelPoints[3].y);
                            area2.setX5(mSelPoints[4].x);
                            area2.setY5(mSelPoints[4].y);
                            area2.setX6(mSelPoints[5].x);
                            area2.setY6(mSelPoints[5].y);
                            area2.setX7(mSelPoints[6].x);
                            area2.setY7(mSelPoints[6].y);
                            area2.setX8(mSelPoints[7].x);
                            area2.setY8(mSelPoints[7].y);
                            areas.add(area2);
                        }
                    }
                }
            }
        }
        // Replaces the list reference; the adapter reads the field on every call, so it sees the
        // new list on its next refresh.
        detectionAreas = areas;
    }

    /**
     * Makes only the editor of the given type visible and drawable, in whichever mode is active,
     * and switches the toolbar to the save icon. It also sets isAllSelected, which backOnClick
     * later reads.
     */
    private void selectDetectionType(int type) {
        isAllSelected = true;
        currentDetectionType = type;
        if (!useDragPolygon) {
            if (type == 1) {
                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (type == 2) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (type == 3) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);
            }
        } else {
            if (type == 1) {
                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (type == 2) {
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (type == 3) {
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.VISIBLE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(true);
            }
        }
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
    }

    /**
     * Called from the decode thread when the codec reports its output format, so the work is moved
     * onto the UI thread. The spinner goes first and the placeholder image 5 ms later.
     */
    private void hidePreviewBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayBackground.setVisibility(View.GONE);
                    }
                }, 5);
            }
        });
    }

    /**
     * Switches between forced landscape and forced portrait; any other requested orientation
     * switches to landscape.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Scales a point from video-view pixels to list-thumbnail pixels. With a 1080x607 video view
     * and a 270x152 thumbnail, (540, 300) becomes (135, about 75.1).
     */
    private PointF toDisplayPoint(float screenX, float screenY) {
        PointF point = new PointF();
        float x = screenX * detectionViewWidth / videoViewWidth;
        float y = screenY * detectionViewHeight / videoViewHeight;
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Same scaling as toDisplayPoint, for both corners of a rectangle, returned as [x1, y1, x2,
     * y2].
     */
    private float[] toDisplayCut(float screenX, float screenY, float screenX2, float screenY2) {
        float[] cut = new float[4];
        float x = screenX * detectionViewWidth / videoViewWidth;
        float y = screenY * detectionViewHeight / videoViewHeight;
        float x2 = screenX2 * detectionViewWidth / videoViewWidth;
        float y2 = screenY2 * detectionViewHeight / videoViewHeight;
        cut[0] = x;
        cut[1] = y;
        cut[2] = x2;
        cut[3] = y2;
        return cut;
    }

    /**
     * Maps video-view pixels onto a 640x360 grid: x 540 in a 1080-wide view becomes 320.
     * uploadDetections feeds it values already divided by 640, which turns a pixel x into x /
     * videoViewWidth (540 / 640 * 640 / 1080 = 0.5).
     */
    private PointF toStandardPoint(float screenX, float screenY) {
        PointF point = new PointF();
        float x = screenX * 640 / videoViewWidth;
        float y = screenY * 360 / videoViewHeight;
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Rectangle form of toStandardPoint. In a 1080x607 view the corner (540, 303) becomes (320,
     * about 179.7) on the 640x360 grid sent to the server.
     */
    private float[] toStandardCut(float screenX, float screenY, float screenX2, float screenY2) {
        float[] cut = new float[4];
        float x = screenX * 640 / videoViewWidth;
        float y = screenY * 360 / videoViewHeight;
        float x2 = screenX2 * 640 / videoViewWidth;
        float y2 = screenY2 * 360 / videoViewHeight;
        cut[0] = x;
        cut[1] = y;
        cut[2] = x2;
        cut[3] = y2;
        return cut;
    }

    /**
     * Closes swiped rows whenever the scroll state changes, sorts the areas by ascending type and
     * attaches a new adapter.
     */
    private void setupDetectionList() {
        detectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hasOpenSwipeViews()) {
                    closeSwipeViews();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        Collections.sort(detectionAreas, (a, b) -> {
            if (a.getType() < b.getType()) {
                return -1;
            } else {
                return 1;
            }
        });
        detectionAdapter = new DetectionAdapter(this);
        detectionListView.setAdapter(detectionAdapter);
    }

    /**
     * Builds the list before the request is sent, so the response handler can call
     * notifyDataSetChanged. The loading dialog shown here is dismissed by onDetectionResponse on
     * success and on failure.
     */
    private void requestDetectionList() {
        LoadingDialog.show(this, R.string.loading);
        setupDetectionList();
        // The response arrives in a callback; onDetectionResponse moves the work onto the UI
        // thread.
        DoorbellServerApi.instance.getInstance().getDetectionArea(this, ServerConfig.getDetectionAreaUrl, device.getSn(), ((resultCode, response) -> {

            onDetectionResponse(resultCode, response);
        }));
    }

    /**
     * Creates the AudioPlayer that parses every decoded packet passed to playFrame. Its listener
     * sets hasFrame on the first frame of any kind unless streaming has stopped, queues frames for
     * the decode thread, and starts the decoder when parameter sets arrive.
     */
    private void initStreamSession() {
        streamSession = new AudioPlayer();

        streamSession.setListener(new AudioPlayer.StreamListener() {
            @Override
            public void onFrameReceived(EncodedFrame frame) {

                if (!hasFrame && !isStopped) {
                    if (bitrateLimit == 16000) {
                    }
                    hasFrame = true;
                }
            }

            @Override
            public void onFrameBuffered(EncodedFrame frame) {

                if (!hasFrame && !isStopped) {
                    hasFrame = true;
                }
            }

            @Override
            public void onFrameQueued(EncodedFrame frame) {
                // Producer side of frameQueue; the decode thread removes from index 0 under the
                // same lock, and null frames are never queued.
                frameLock.lock();
                if (frameQueue != null && frame != null) {
                    frameQueue.add(frame);
                }
                frameLock.unlock();
            }

            @Override
            public void onFrameSkipped(EncodedFrame frame) {

                if (!isRunning) {
                }
            }

            // Each call creates a new codec and a new decode thread through initVideoDecoder. A
            // null pps selects HEVC, a non-null one AVC.
            @Override
            public void onParamSets(byte[] sps, byte[] pps) {

                if (sps != null) {
                    Logger.debug(TAG, "sps: " + AudioPlayer.toHex(sps, sps.length));
                }
                if (pps != null) {
                    Logger.debug(TAG, "pps: " + AudioPlayer.toHex(pps, pps.length));
                }

                initVideoDecoder(sps, pps);
            }

            @Override
            public void onFrameDecoded(EncodedFrame frame) {

                if (!hasFrame && !isStopped) {
                    hasFrame = true;
                }
            }

            @Override
            public void onFrameEnd(EncodedFrame frame) {

                if (!hasFrame && !isStopped) {
                    hasFrame = true;
                }
            }
        });
    }

    /**
     * Stores the screen size globally and derives horizontalMargin, the space left above and below
     * a 16:9 strip as tall as the screen is wide. A 1080x2340 screen gives 1080 * 16 / 9 = 1920
     * and (2340 - 1920) / 2 = 210.
     */
    private void setupLayoutMetrics() {

        int[] deviceSize = DisplayUtils.getScreenSize(this);
        screenSize = deviceSize;
        DoorbellApplication.screenSize = deviceSize;

        displayWidth = deviceSize[0];
        displayHeight = deviceSize[1];

        Rect visibleFrame = new Rect();

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        // Anything not inside the visible frame counts as status bar height; it is added to the
        // back button's left margin.
        int statusBarHeight = screenSize[1] - visibleFrame.height();

        int videoHeight = screenSize[0] * 16 / 9;
        int marginBottom = screenSize[1] - videoHeight;
        horizontalMargin = marginBottom / 2;

        // Screens no taller than that 16:9 strip give zero or less, replaced by a 20 px margin.
        if (horizontalMargin <= 0) {
            horizontalMargin = 20;
        }

        // Posted so the buttons have their layout params from the first layout pass before the
        // margins are changed.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {

                RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) fullBack.getLayoutParams();
                backLayoutParams.leftMargin = horizontalMargin + statusBarHeight;
                fullBack.setLayoutParams(backLayoutParams);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) fullSave.getLayoutParams();
                layoutParams2.rightMargin = horizontalMargin;
                fullSave.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) fullDelete.getLayoutParams();
                layoutParams3.rightMargin = horizontalMargin;
                fullDelete.setLayoutParams(layoutParams3);
            }
        });
    }

    /**
     * Hides all six editors and makes none drawable, then configures the set that useDragPolygon
     * selects. Rectangle editors get a color index per type and touch-up callbacks; polygon
     * editors get per-type colors, a default shape and the same callbacks.
     */
    private void setupDetectionViews() {
        detectionCutView1.setVisibility(View.GONE);
        detectionCutView2.setVisibility(View.GONE);
        detectionCutView3.setVisibility(View.GONE);
        dragPolygonView1.setVisibility(View.GONE);
        dragPolygonView2.setVisibility(View.GONE);
        dragPolygonView3.setVisibility(View.GONE);

        if (!useDragPolygon) {

            // Color index equals the area type, and the list thumbnails use the same per-type
            // colors.
            detectionCutView1.setColorValues(1);
            detectionCutView2.setColorValues(2);
            detectionCutView3.setColorValues(3);
            detectionCutView1.setAllowDrawDetection(false);
            detectionCutView2.setAllowDrawDetection(false);
            detectionCutView3.setAllowDrawDetection(false);

            detectionCutView1.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    applyEditedArea(1);
                }
            });
            detectionCutView2.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    applyEditedArea(2);
                }
            });
            detectionCutView3.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    applyEditedArea(3);
                }
            });

        } else {

            dragPolygonView1.setLineNormalColor(getResources().getColor(R.color.strock_res_1));
            dragPolygonView1.setFillNormalColor(getResources().getColor(R.color.strock_res_1_1));
            dragPolygonView1.setLineSelectedColor(getResources().getColor(R.color.strock_res_1_1));
            dragPolygonView1.setLinePressedColor(getResources().getColor(R.color.strock_res_1_1));
            dragPolygonView2.setLineNormalColor(getResources().getColor(R.color.strock_res_2));
            dragPolygonView2.setFillNormalColor(getResources().getColor(R.color.strock_res_2_2));
            dragPolygonView2.setLineSelectedColor(getResources().getColor(R.color.strock_res_2_2));
            dragPolygonView2.setLinePressedColor(getResources().getColor(R.color.strock_res_2_2));
            dragPolygonView3.setLineNormalColor(getResources().getColor(R.color.strock_res_3));
            dragPolygonView3.setFillNormalColor(getResources().getColor(R.color.strock_res_3_3));
            dragPolygonView3.setLineSelectedColor(getResources().getColor(R.color.strock_res_3_3));
            dragPolygonView3.setLinePressedColor(getResources().getColor(R.color.strock_res_3_3));

            DragPolygonView.Polygon polygon1 = new DragPolygonView.Polygon();
            DragPolygonView.Polygon polygon2 = new DragPolygonView.Polygon();
            DragPolygonView.Polygon polygon3 = new DragPolygonView.Polygon();

            // Eight points tracing a roughly octagonal outline centered near (540, 305).
            // prepareNewDetection copies whatever shape the editor holds, so a newly added polygon
            // area starts from this shape unless server data replaced it.
            polygon1.setPoints(new PointF(730, 390),
                    new PointF(650, 500),
                    new PointF(450, 500),
                    new PointF(327, 375),
                    new PointF(336, 230),
                    new PointF(450, 110),
                    new PointF(630, 110),
                    new PointF(750, 230));

            polygon2.setPoints(new PointF(730, 390),
                    new PointF(650, 500),
                    new PointF(450, 500),
                    new PointF(327, 375),
                    new PointF(336, 230),
                    new PointF(450, 110),
                    new PointF(630, 110),
                    new PointF(750, 230));

            polygon3.setPoints(new PointF(730, 390),
                    new PointF(650, 500),
                    new PointF(450, 500),
                    new PointF(327, 375),
                    new PointF(336, 230),
                    new PointF(450, 110),
                    new PointF(630, 110),
                    new PointF(750, 230));

            dragPolygonView1.addPolygon(polygon2);
            dragPolygonView2.addPolygon(polygon2);
            dragPolygonView3.addPolygon(polygon3);

            // Polygon editors reuse CutTopView.TouchUpListener, so both editor kinds report a
            // lifted finger the same way.
            dragPolygonView1.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    applyEditedArea(1);
                }
            });
            dragPolygonView2.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    applyEditedArea(2);
                }
            });
            dragPolygonView3.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    applyEditedArea(3);
                }
            });
        }
    }

    /**
     * Records the device serial in DoorbellApplication.liveViewSns, starts the timing clock, and
     * lays out the screen for the current orientation. An undefined orientation changes no layout.
     */
    private void applyConfiguration() {

        DoorbellApplication.liveViewSns.add(device.getSn());
        startTime = System.currentTimeMillis();

        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            applyOrientationLayout(config);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            applyOrientationLayout(config);
        } else {
            int keyboardHidden = config.hardKeyboardHidden;
        }
    }

    /**
     * The posted runnable runs after layout and gives the video view a 16:9 height (1080 wide
     * gives 607). Only then does it request the areas, so server coordinates are scaled with known
     * view sizes. The surface callback records the Surface the decoder renders to.
     */
    private void setupSurface() {
        mPlayViews.post(new Runnable() {

            @Override
            public void run() {
                int mPlayViewsWidth = mPlayViews.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                int mPlayViewsHeight = mPlayViewsWidth * 9 / 16;
                layoutParams.height = mPlayViewsHeight;
                videoViewWidth = mPlayViewsWidth;
                videoViewHeight = mPlayViewsHeight;

                // Only the rectangle editors receive the view size; polygon points are scaled
                // directly in onDetectionResponse.
                detectionCutView1.setViewSize(videoViewWidth, videoViewHeight);
                detectionCutView2.setViewSize(videoViewWidth, videoViewHeight);
                detectionCutView3.setViewSize(videoViewWidth, videoViewHeight);
                mPlayViews.setLayoutParams(layoutParams);

                requestDetectionList();
            }
        });
        surfaceHolder = mSurfaceView.getHolder();

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int weight, int height) {
                Log.v(TAG, "surfaceChanged format=" + format + ", width=" + weight + ", height=" + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(TAG, "surfaceCreated");
                surface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(TAG, "surfaceDestroyed");
            }

        });
    }

    private boolean hasOpenSwipeViews() {
        return openSwipeViews.size() > 0;
    }

    /**
     * Runs on the UI thread. Success needs resultCode other than -1 and a JSON resultCode of 0.
     * Each monitor_range entry is appended to detectionAreas as it stands and pushed into the
     * editor whose number matches its id.
     */
    private void onDetectionResponse(int resultCode, Object response) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject resultObj = (JSONObject) response;

                    if (resultCode != -1 && resultObj.getInt("resultCode") == 0) {
                        if (resultObj.has("content")) {
                            JSONObject content = (JSONObject) resultObj.get("content");
                            if (content != null) {
                                if (content.has("monitor_range")) {
                                    JSONArray rangeArr = content.getJSONArray("monitor_range");
                                    if (rangeArr != null) {
                                        for (int i = 0; i < rangeArr.length(); i++) {
                                            JSONObject area = (JSONObject) rangeArr.get(i);
                                            if (area != null) {

                                                // The id picks the editor 1, 2 or 3; an entry with
                                                // any other id is still added to the list but
                                                // reaches no editor.
                                                int type = Integer.valueOf(area.get("id").toString());

                                                String name = "";
                                                if (area.has("name")) {
                                                    name = area.get("name").toString();
                                                }

                                                if (!useDragPolygon) {
                                                    // Rectangle entries carry x1, y1, x2, y2 on the
                                                    // 640x360 grid that uploadDetections writes.
                                                    float x1 = Float.valueOf(area.get("x1").toString());
                                                    float y1 = Float.valueOf(area.get("y1").toString());
                                                    float x2 = Float.valueOf(area.get("x2").toString());
                                                    float y2 = Float.valueOf(area.get("y2").toString());

                                                    // An all-zero rectangle marks an unused slot: its
                                                    // editor is hidden and no area is added.
                                                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {

                                                        int videoViewWidth2 = videoViewWidth;
                                                        int videoViewHeight2 = videoViewHeight;

                                                        // Converts the 640x360 grid to view pixels: (320,
                                                        // 180) in a 1080x607 view becomes (540, 303.5).
                                                        x1 = x1 * videoViewWidth2 / 640;
                                                        y1 = y1 * videoViewHeight2 / 360;
                                                        x2 = x2 * videoViewWidth2 / 640;
                                                        y2 = y2 * videoViewHeight2 / 360;

                                                        DetectionArea detectionArea1 = new DetectionArea();
                                                        detectionArea1.setType(type);
                                                        detectionArea1.setName(name);
                                                        detectionArea1.setX1(x1);
                                                        detectionArea1.setY1(y1);
                                                        detectionArea1.setX2(x2);
                                                        detectionArea1.setY2(y2);
                                                        detectionAreas.add(detectionArea1);

                                                        if (type == 1) {

                                                            detectionCutView1.setCut(x1, y1, x2, y2);
                                                            // Visibility changes are posted to run after the
                                                            // current UI work, once setCut has stored the
                                                            // rectangle.
                                                            mPlayBackground.post(new Runnable() {
                                                                public void run() {
                                                                    detectionCutView1.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                        } else if (type == 2) {
                                                            detectionCutView2.setCut(x1, y1, x2, y2);
                                                            mPlayBackground.post(new Runnable() {
                                                                public void run() {
                                                                    detectionCutView2.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                        } else if (type == 3) {
                                                            detectionCutView3.setCut(x1, y1, x2, y2);
                                                            mPlayBackground.post(new Runnable() {
                                                                public void run() {
                                                                    detectionCutView3.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        mPlayBackground.post(new Runnable() {
                                                            public void run() {
                                                                if (type == 1) {
                                                                    detectionCutView1.setVisibility(View.GONE);
                                                                } else if (type == 2) {
                                                                    detectionCutView2.setVisibility(View.GONE);
                                                                } else if (type == 3) {
                                                                    detectionCutView3.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    // Polygon entries carry a points array of fractions
                                                    // of the view size; each is multiplied by the view
                                                    // width or height, so (0.5, 0.5) in a 1080x607 view
                                                    // becomes (540, 303.5). Missing points stay at 0 and
                                                    // points after the eighth are ignored.
                                                    float x1 = 0;
                                                    float y1 = 0;

                                                    float x2 = 0;
                                                    float y2 = 0;

                                                    float x3 = 0;
                                                    float y3 = 0;
                                                    float x4 = 0;
                                                    float y4 = 0;
                                                    float x5 = 0;
                                                    float y5 = 0;
                                                    float x6 = 0;
                                                    float y6 = 0;
                                                    float x7 = 0;
                                                    float y7 = 0;
                                                    float x8 = 0;
                                                    float y8 = 0;

                                                    // An entry without a points key changes nothing.
                                                    if (area.has("points")) {
                                                        JSONArray pointArr = area.getJSONArray("points");
                                                        if (pointArr != null && pointArr.length() > 0) {
                                                            for (int j = 0; j < pointArr.length(); j++) {
                                                                JSONObject point = (JSONObject) pointArr.get(j);
                                                                if (point != null) {
                                                                    float x = Float.valueOf(point.get("x").toString());
                                                                    float y = Float.valueOf(point.get("y").toString());

                                                                    if (j == 0) {
                                                                        x1 = x * videoViewWidth;
                                                                        y1 = y * videoViewHeight;
                                                                    } else if (j == 1) {
                                                                        x2 = x * videoViewWidth;
                                                                        y2 = y * videoViewHeight;
                                                                    } else if (j == 2) {
                                                                        x3 = x * videoViewWidth;
                                                                        y3 = y * videoViewHeight;
                                                                    } else if (j == 3) {
                                                                        x4 = x * videoViewWidth;
                                                                        y4 = y * videoViewHeight;
                                                                    } else if (j == 4) {
                                                                        x5 = x * videoViewWidth;
                                                                        y5 = y * videoViewHeight;
                                                                    } else if (j == 5) {
                                                                        x6 = x * videoViewWidth;
                                                                        y6 = y * videoViewHeight;
                                                                    } else if (j == 6) {
                                                                        x7 = x * videoViewWidth;
                                                                        y7 = y * videoViewHeight;
                                                                    } else if (j == 7) {
                                                                        x8 = x * videoViewWidth;
                                                                        y8 = y * videoViewHeight;
                                                                    }
                                                                }
                                                            }

                                                            DetectionArea detectionArea2 = new DetectionArea();
                                                            detectionArea2.setType(type);
                                                            detectionArea2.setPolygon(true);
                                                            detectionArea2.setName(name);
                                                            detectionArea2.setX1(x1);
                                                            detectionArea2.setY1(y1);
                                                            detectionArea2.setX2(x2);
                                                            detectionArea2.setY2(y2);

                                                            detectionArea2.setX3(x3);
                                                            detectionArea2.setY3(y3);

                                                            detectionArea2.setX4(x4);
                                                            detectionArea2.setY4(y4);

                                                            detectionArea2.setX5(x5);
                                                            detectionArea2.setY5(y5);

                                                            detectionArea2.setX6(x6);
                                                            detectionArea2.setY6(y6);

                                                            detectionArea2.setX7(x7);
                                                            detectionArea2.setY7(y7);

                                                            detectionArea2.setX8(x8);
                                                            detectionArea2.setY8(y8);

                                                            detectionAreas.add(detectionArea2);

                                                            final DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                                                            polygon.setPoints(new PointF(x1, y1),
                                                                    new PointF(x2, y2),
                                                                    new PointF(x3, y3),
                                                                    new PointF(x4, y4),
                                                                    new PointF(x5, y5),
                                                                    new PointF(x6, y6),
                                                                    new PointF(x7, y7),
                                                                    new PointF(x8, y8));
                                                            // A loaded polygon replaces the editor's contents
                                                            // and is shown, but the editor accepts no drawing
                                                            // until its type is selected.
                                                            if (type == 1) {
                                                                dragPolygonView1.setAllowDrawDetection(false);
                                                                dragPolygonView1.clearPolygons();
                                                                dragPolygonView1.addPolygon(polygon);
                                                                dragPolygonView1.setVisibility(View.VISIBLE);
                                                            } else if (type == 2) {
                                                                dragPolygonView2.setAllowDrawDetection(false);
                                                                dragPolygonView2.clearPolygons();
                                                                dragPolygonView2.addPolygon(polygon);
                                                                dragPolygonView2.setVisibility(View.VISIBLE);
                                                            } else if (type == 3) {
                                                                dragPolygonView3.setAllowDrawDetection(false);
                                                                dragPolygonView3.clearPolygons();
                                                                dragPolygonView3.addPolygon(polygon);
                                                                dragPolygonView3.setVisibility(View.VISIBLE);
                                                            }
                                                        } else {

                                                            if (type == 1) {
                                                                detectionCutView1.setVisibility(View.GONE);
                                                            } else if (type == 2) {
                                                                detectionCutView2.setVisibility(View.GONE);
                                                            } else if (type == 3) {
                                                                detectionCutView3.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Any exception, such as a missing key, a wrong type or a non-numeric value,
                    // skips this refresh and only dismisses the loading dialog; areas parsed
                    // before the failure stay in the list.
                    detectionAdapter.notifyDataSetChanged();

                    LoadingDialog.dismiss();

                } catch (Exception e) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * On success the array that was sent is also stored through DeviceApi.saveSetting under
     * monitor_range. The edit flags are cleared whether or not the server accepted it, unless
     * parsing the response throws.
     */
    private void onMonitorRangeSaved(JSONArray rangeArr, int resultCode, Object response) {
        try {

            JSONObject resultObj = (JSONObject) response;
            if (resultCode != -1 && resultObj.getInt("resultCode") == 0) {

                DeviceApi.saveSetting(device.getSn(), "monitor_range", rangeArr);
            }
            isEditMode = false;
            isAllSelected = false;
        } catch (Exception e) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Once per second, after ten 100 ms ticks, waits for one datagram on the report socket. Its
     * 100 ms timeout from createUdpSocket makes a quiet second end in a caught IOException.
     * Replies starting with '{' update remoteVideoPackets, which the report thread uses for the
     * missed-packet count.
     */
    private void startStatusThread(DatagramSocket reportSocket, int port2) {
        statusThread = new Thread() {
            public void run() {
                int fastCount = 0;
                byte[] data = new byte[1600];
                while (true) {

                    if (!isLive && !isRelayActive) {
                        break;
                    }

                    // Like the other session loops, it ends as soon as another activity is on top
                    // of ActivityStack or none is.
                    if (ActivityStack.getInstance().getTop() != null && ActivityStack.getInstance().getTop() instanceof LiveViewForTwoDetectionBak1) {

                        try {
                            Thread.sleep(100);
                            fastCount += 100;
                            if (fastCount >= 1000) {
                                DatagramPacket p = new DatagramPacket(data, data.length, deviceAddress, port2);

                                fastCount = 0;
                                reportSocket.receive(p);
                                byte[] statusData = p.getData();

                                // Only the first byte is inspected, so datagrams that do not start
                                // with '{' are ignored.
                                byte[] firstByte = new byte[]{statusData[0]};
                                String flag = new String(firstByte);

                                if (flag.equals("{")) {
                                    JSONObject statusObject = new JSONObject(new String(statusData));
                                    Logger.debug(TAG, ">>>>数据 RDSession 收到的=" + statusObject.toString());
                                    remoteVideoPackets = statusObject.getLong("video_packets");
                                    int videoSpeed = statusObject.getInt("video_data_speed");
                                    long videoData = statusObject.getLong("video_data");
                                    long audioPackets = statusObject.getLong("audio_packets");
                                    int audioSpeed = statusObject.getInt("audio_data_speed");
                                    long audioData = statusObject.getLong("audio_data");
                                    if (statusObject.has("could_storge_disable")) {
                                        int cloudBlocked = statusObject.getInt("could_storge_disable");
                                    }
                                }
                            }
                        } catch (InterruptedException e) {

                            Logger.exception(e);
                        } catch (UnknownHostException e) {

                            Logger.exception(e);
                        } catch (IOException e) {

                            Logger.exception(e);
                        } catch (JSONException e) {

                            Logger.exception(e);
                        }

                        isStatusRunning = false;
                    } else {
                        break;
                    }
                }
            }

        };
        // Set before the thread starts, so p2pReceiveDataCall sees it as running straight away.
        isStatusRunning = true;
        statusThread.start();
    }

    /**
     * Builds the monitor_range array from the editors' current shapes and sends it to the server.
     * Rectangle areas go out on the 640x360 grid, polygon areas as fractions of the view size, and
     * each missing type gets a placeholder entry. The reply is handled in onMonitorRangeSaved, and
     * any exception while building only dismisses the loading dialog.
     */
    private void uploadDetections() {

        try {

            JSONArray pointsArray = new JSONArray();
            JSONArray cutViewArray = new JSONArray();

            if (!useDragPolygon) {

                if (detectionAreas != null && detectionAreas.size() > 0) {
                    for (DetectionArea area : detectionAreas) {
                        if (area == null) {
                            continue;
                        }
                        int type = area.getType();
                        float[] cut = new float[4];
                        String name = area.getName();

                        // The editor's current rectangle wins over the stored one and is also
                        // written back into the area.
                        if (type == 1) {
                            cut = detectionCutView1.getCutArr();
                        } else if (type == 2) {
                            cut = detectionCutView2.getCutArr();
                        } else if (type == 3) {
                            cut = detectionCutView3.getCutArr();
                        }

                        // A 1080x607 view turns the corner (540, 303) into about (320, 179.7).
                        float[] cut2 = toStandardCut(cut[0], cut[1], cut[2], cut[3]);

                        area.setX1(cut[0]);
                        area.setY1(cut[1]);
                        area.setX2(cut[2]);
                        area.setY2(cut[3]);

                        JSONObject rect1 = new JSONObject();

                        // Entries in cutViewArray replace a zero top-left coordinate with 1, while
                        // the entries in pointsArray keep the raw values.
                        float x1 = cut2[0] == 0 ? 1 : cut2[0];
                        float y1 = cut2[1] == 0 ? 1 : cut2[1];
                        float x2 = cut2[2];
                        float y2 = cut2[3];

                        // The int cast truncates, so 179.7 is sent as 179.
                        rect1.put("x1", (int) x1);
                        rect1.put("y1", (int) y1);
                        rect1.put("x2", (int) x2);
                        rect1.put("y2", (int) y2);

                        cutViewArray.put(rect1);

                        JSONObject pointObj = new JSONObject();
                        pointObj.put("id", area.getType());
                        pointObj.put("name", name);
                        pointObj.put("x1", (int) cut2[0]);
                        pointObj.put("y1", (int) cut2[1]);
                        pointObj.put("x2", (int) cut2[2]);
                        pointObj.put("y2", (int) cut2[3]);
                        pointsArray.put(pointObj);
                    }

                }
            } else {

                // A polygon area whose editor has no eight-point polygon is still sent, with an
                // empty points array, which onDetectionResponse reads back as an unused slot.
                for (DetectionArea area : detectionAreas) {
                    JSONArray pointArray = new JSONArray();
                    if (area == null) {
                        continue;
                    }

                    int type = area.getType();
                    PointF[] mSelPoints = null;
                    String name = area.getName();

                    if (type == 1) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            mSelPoints = polygons.get(0).getPoints();
                        }
                    } else if (type == 2) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            mSelPoints = polygons.get(0).getPoints();
                        }
                    } else if (type == 3) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            mSelPoints = polygons.get(0).getPoints();
                        }
                    }

                    if (mSelPoints != null && mSelPoints.length == 8) {
                        // Dividing by 640 and 360 here and then multiplying in toStandardPoint
                        // yields fractions of the video view: (540, 303.5) in a 1080x607 view is
                        // sent as (0.5, 0.5).
                        float x1 = mSelPoints[0].x / 640;
                        float y1 = mSelPoints[0].y / 360;
                        float x2 = mSelPoints[1].x / 640;
                        float y2 = mSelPoints[1].y / 360;
                        float x3 = mSelPoints[2].x / 640;
                        float y3 = mSelPoints[2].y / 360;
                        float x4 = mSelPoints[3].x / 640;
                        float y4 = mSelPoints[3].y / 360;
                        float x5 = mSelPoints[4].x / 640;
                        float y5 = mSelPoints[4].y / 360;
                        float x6 = mSelPoints[5].x / 640;
                        float y6 = mSelPoints[5].y / 360;
                        float x7 = mSelPoints[6].x / 640;
                        float y7 = mSelPoints[6].y / 360;
                        float x8 = mSelPoints[7].x / 640;
                        float y8 = mSelPoints[7].y / 360;

                        // A coordinate that is exactly zero is replaced by one pixel before the
                        // toStandardPoint scaling, so no point in the payload is 0.
                        x1 = x1 == 0 ? 1f / 640 : x1;
                        y1 = y1 == 0 ? 1f / 360 : y1;

                        x2 = x2 == 0 ? 1f / 640 : x2;
                        y2 = y2 == 0 ? 1f / 360 : y2;

                        x3 = x3 == 0 ? 1f / 640 : x3;
                        y3 = y3 == 0 ? 1f / 360 : y3;

                        x4 = x4 == 0 ? 1f / 640 : x4;
                        y4 = y4 == 0 ? 1f / 360 : y4;

                        x5 = x5 == 0 ? 1f / 640 : x5;
                        y5 = y5 == 0 ? 1f / 360 : y5;

                        x6 = x6 == 0 ? 1f / 640 : x6;
                        y6 = y6 == 0 ? 1f / 360 : y6;

                        x7 = x7 == 0 ? 1f / 640 : x7;
                        y7 = y7 == 0 ? 1f / 360 : y7;

                        x8 = x8 == 0 ? 1f / 640 : x8;
                        y8 = y8 == 0 ? 1f / 360 : y8;

                        JSONObject point1 = new JSONObject();
                        PointF pointF1 = toStandardPoint(x1, y1);
                        x1 = pointF1.x;
                        y1 = pointF1.y;
                        point1.put("x", x1);
                        point1.put("y", y1);
                        pointArray.put(point1);

                        JSONObject point2 = new JSONObject();
                        PointF pointF2 = toStandardPoint(x2, y2);
                        x2 = pointF2.x;
                        y2 = pointF2.y;
                        point2.put("x", x2);
                        point2.put("y", y2);
                        pointArray.put(point2);

                        JSONObject point3 = new JSONObject();
                        PointF pointF3 = toStandardPoint(x3, y3);
                        x3 = pointF3.x;
                        y3 = pointF3.y;
                        point3.put("x", x3);
                        point3.put("y", y3);
                        pointArray.put(point3);

                        JSONObject point4 = new JSONObject();
                        PointF pointF4 = toStandardPoint(x4, y4);
                        x4 = pointF4.x;
                        y4 = pointF4.y;
                        point4.put("x", x4);
                        point4.put("y", y4);
                        pointArray.put(point4);

                        JSONObject point5 = new JSONObject();
                        PointF pointF5 = toStandardPoint(x5, y5);
                        x5 = pointF5.x;
                        y5 = pointF5.y;
                        point5.put("x", x5);
                        point5.put("y", y5);
                        pointArray.put(point5);

                        JSONObject point6 = new JSONObject();
                        PointF pointF6 = toStandardPoint(x6, y6);
                        x6 = pointF6.x;
                        y6 = pointF6.y;
                        point6.put("x", x6);
                        point6.put("y", y6);
                        pointArray.put(point6);

                        JSONObject point7 = new JSONObject();
                        PointF pointF7 = toStandardPoint(x7, y7);
                        x7 = pointF7.x;
                        y7 = pointF7.y;
                        point7.put("x", x7);
                        point7.put("y", y7);
                        pointArray.put(point7);

                        JSONObject point8 = new JSONObject();
                        PointF pointF8 = toStandardPoint(x8, y8);
                        x8 = pointF8.x;
                        y8 = pointF8.y;
                        point8.put("x", x8);
                        point8.put("y", y8);
                        pointArray.put(point8);
                    }

                    JSONObject pointObj = new JSONObject();
                    pointObj.put("id", type);
                    pointObj.put("name", name);
                    pointObj.put("points", pointArray);
                    pointsArray.put(pointObj);
                }
            }


            // Each type from 1 to 3 with no area gets a placeholder entry: zero coordinates in
            // rectangle mode, an empty points array in polygon mode. onDetectionResponse reads
            // both back as unused slots.
            boolean hasArea1 = false;
            boolean hasArea2 = false;
            boolean hasArea3 = false;
            if (detectionAreas != null && detectionAreas.size() > 0) {
                for (DetectionArea area : detectionAreas) {
                    if (area.getType() == 1) {
                        hasArea1 = true;
                    } else if (area.getType() == 2) {
                        hasArea2 = true;
                    } else if (area.getType() == 3) {
                        hasArea3 = true;
                    }
                }
            }

            if (!useDragPolygon) {
                if (!hasArea1) {
                    JSONObject rect1 = new JSONObject();
                    rect1.put("x1", 0);
                    rect1.put("y1", 0);
                    rect1.put("x2", 0);
                    rect1.put("y2", 0);
                    cutViewArray.put(rect1);

                    JSONObject pointObj = new JSONObject();
                    pointObj.put("id", 1);
                    pointObj.put("name", "");
                    pointObj.put("x1", 0);
                    pointObj.put("y1", 0);
                    pointObj.put("x2", 0);
                    pointObj.put("y2", 0);
                    pointsArray.put(pointObj);
                }

                if (!hasArea2) {
                    JSONObject rect2 = new JSONObject();
                    rect2.put("x1", 0);
                    rect2.put("y1", 0);
                    rect2.put("x2", 0);
                    rect2.put("y2", 0);
                    cutViewArray.put(rect2);

                    JSONObject pointObj = new JSONObject();
                    pointObj.put("id", 2);
                    pointObj.put("name", "");
                    pointObj.put("x1", 0);
                    pointObj.put("y1", 0);
                    pointObj.put("x2", 0);
                    pointObj.put("y2", 0);
                    pointsArray.put(pointObj);
                }

                if (!hasArea3) {
                    JSONObject rect3 = new JSONObject();
                    rect3.put("x1", 0);
                    rect3.put("y1", 0);
                    rect3.put("x2", 0);
                    rect3.put("y2", 0);
                    cutViewArray.put(rect3);

                    JSONObject pointObj = new JSONObject();
                    pointObj.put("id", 3);
                    pointObj.put("name", "");
                    pointObj.put("x1", 0);
                    pointObj.put("y1", 0);
                    pointObj.put("x2", 0);
                    pointObj.put("y2", 0);
                    pointsArray.put(pointObj);
                }
            } else {
                if (!hasArea1) {
                    JSONObject pointObj = new JSONObject();
                    JSONArray pointArray = new JSONArray();
                    pointObj.put("id", 1);
                    pointObj.put("name", "");
                    pointObj.put("points", pointArray);
                    pointsArray.put(pointObj);
                }

                if (!hasArea2) {
                    JSONObject pointObj = new JSONObject();
                    JSONArray pointArray = new JSONArray();
                    pointObj.put("id", 2);
                    pointObj.put("name", "");
                    pointObj.put("points", pointArray);
                    pointsArray.put(pointObj);
                }

                if (!hasArea3) {
                    JSONObject pointObj = new JSONObject();
                    JSONArray pointArray = new JSONArray();
                    pointObj.put("id", 3);
                    pointObj.put("name", "");
                    pointObj.put("points", pointArray);
                    pointsArray.put(pointObj);
                }
            }

            // Both branches send the same JSON text of pointsArray.
            String pointStr = "";
            if (useDragPolygon) {
                pointStr = pointsArray.toString();
            } else {
                pointStr = pointsArray.toString();
            }

            // Captured so that onMonitorRangeSaved stores exactly the array that was sent.
            final JSONArray rangeArr = pointsArray;
            DoorbellServerApi.instance.getInstance().updateDetectionAreas(this, ServerConfig.detectionAreaUrl, device.getSn(), "monitor_range", pointStr, ((resultCode, response) -> {

                onMonitorRangeSaved(rangeArr, resultCode, response);
            }));
        } catch (Exception e) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Uploads from the current editor shapes; callers run filterDetectionAreas afterwards, so the
     * upload still sees the unfiltered list.
     */
    private void saveDetections() {
        uploadDetections();
    }

    /**
     * Shows the all-selected icon when every area is checked. An empty list also shows it, because
     * 0 >= 0.
     */
    private void updateSelectAllIcon() {

        int selectCount = 0;
        if (detectionAreas != null && detectionAreas.size() > 0) {
            for (DetectionArea area : detectionAreas) {
                if (area.isChecked()) {
                    selectCount++;
                }
            }
        }

        if (selectCount >= detectionAreas.size()) {
            detectionSeletecedAllImg.setImageResource(R.drawable.selected_circle);
        } else {
            detectionSeletecedAllImg.setImageResource(R.drawable.selected_circle_no);
        }
    }

    /**
     * Focuses exactly the areas of the given type and unfocuses the rest; getView highlights
     * focused rows and gives their name field focus.
     */
    private void focusDetectionType(int type) {
        if (detectionAreas != null && detectionAreas.size() > 0) {
            for (DetectionArea area : detectionAreas) {
                if (area.getType() == type) {

                    area.setFocused(true);
                } else {
                    area.setFocused(false);
                }
            }
        }
    }

    /**
     * Every 10 s (twenty 500 ms sleeps) asks DeviceApi.keepSessionAlive to keep the session open,
     * using the stored login name and the device serial. Stops when neither isLive nor
     * isRelayActive holds or this activity is not on top, and clears isKeepAliveRunning on the way
     * out.
     */
    private void startKeepAliveThread() {
        isKeepAliveStarted = true;
        isKeepAliveRunning = true;
        keepAliveThread = new Thread() {

            public void run() {
                int timeSum = 0;

                while (true) {

                    if (!isLive && !isRelayActive) {
                        break;
                    }
                    if (ActivityStack.getInstance().getTop() != null && ActivityStack.getInstance().getTop() instanceof LiveViewForTwoDetectionBak1) {
                        try {
                            Thread.sleep(500);
                            timeSum += 500;
                            if (timeSum >= 10000) {

                                if (isLive || isRelayActive) {

                                    String userId = PrefsUtils.getString(LiveViewForTwoDetectionBak1.this, "login_username", "");
                                    DeviceApi.keepSessionAlive(userId, device.getSn());
                                    timeSum = 0;
                                } else {
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                isKeepAliveRunning = false;
            }

        };
        keepAliveThread.start();
    }

    /**
     * Sends one JSON heartbeat to the given port on reportSocket, framed by PacketPrefixer in
     * NO_PRE mode. It resets the AudioPlayer statistics after reading them, so packet_loss covers
     * only the interval since the last heartbeat.
     */
    private void sendHeartbeat(long videoBytes2, long videoPackets2, long videoLostPackets, long frameCount2, long frameCount3, DatagramSocket reportSocket, int port) throws JSONException, IOException {

        JSONObject heartbeat = new JSONObject();
        heartbeat.put("cmd", "rdsession-heartbeat");
        heartbeat.put("udid", DoorbellApplication.getUdid());
        heartbeat.put("peer", device.getSn());
        heartbeat.put("type", "udp");

        float packetLoss = 0;
        int[] fpsData = null;
        if (streamSession != null) {
            fpsData = streamSession.getStats();
            streamSession.reset();
        }
        // packet_loss is the first statistic divided by the second, for example 3 / 100 = 0.03;
        // when the second is zero it stays 0.
        if (fpsData[1] != 0) {
            packetLoss = (float) fpsData[0] / fpsData[1];
        }

        // net_mode is 1 for the direct session and 2 otherwise, which includes the relay.
        if (isLive) {
            heartbeat.put("net_mode", 1);
        } else {
            heartbeat.put("net_mode", 2);
        }
        // Bytes received since the previous heartbeat, in KiB divided by 5: 512000 bytes give 500
        // / 5 = 100.
        heartbeat.put("speed", (videoBytes - videoBytes2) / 1024 / 5);
        heartbeat.put("packet_loss", packetLoss);

        heartbeat.put("receive_video_count", videoPackets2);
        heartbeat.put("miss_video_count", videoLostPackets);
        heartbeat.put("parser_video_count", frameCount2);
        heartbeat.put("surface_video_count", frameCount3);

        byte[] payload = heartbeat.toString().getBytes();
        byte[] packet = new PacketPrefixer(payload).applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        DatagramPacket datagram = new DatagramPacket(packet, packet.length, deviceAddress, port);
        reportSocket.send(datagram);
    }

    /**
     * Starts a heartbeat loop that ticks every 100 ms. The counter begins at 4500, so in direct
     * mode the first heartbeat goes out on the first tick (4600 >= 1000), and in relay mode after
     * about 500 ms (4500 + 500 = 5000).
     */
    private void startReportThread(DatagramSocket reportSocket, int port) {
        isReportStarted = true;
        isReportRunning = true;
        reportThread = new Thread() {

            public void run() {
                long videoBytes2 = videoBytes;
                int timeSum = 4500;

                while (true) {

                    if (!isLive && !isRelayActive) {
                        break;
                    }

                    if (ActivityStack.getInstance().getTop() != null && ActivityStack.getInstance().getTop() instanceof LiveViewForTwoDetectionBak1) {
                        try {
                            Thread.sleep(100);
                            timeSum += 100;
                            if (isRelayActive) {

                                heartbeatInterval = 5000;
                            } else {

                                heartbeatInterval = 1000;
                            }
                            if (timeSum >= heartbeatInterval) {
                                // Sends the local video packet count, the device's count minus the
                                // local one as missed packets, and frameCount as both frame
                                // counts.
                                sendHeartbeat(videoBytes2, videoPackets, remoteVideoPackets - videoPackets, frameCount, frameCount, reportSocket, port);
                                timeSum = 0;
                                // Takes a new byte snapshot after each send, so the next speed
                                // value covers only the bytes received since then.
                                videoBytes2 = videoBytes;
                            }
                        } catch (InterruptedException e) {

                        } catch (UnknownHostException e) {
                            timeSum = 0;
                        } catch (IOException e) {
                            timeSum = 0;
                        } catch (JSONException e) {
                            timeSum = 0;
                        }
                    } else {
                        break;
                    }
                }
                isReportRunning = false;
            }
        };
        reportThread.start();
    }

    /**
     * Sends one sync request on the given socket and port. "from" is 1 from the video sync thread
     * and 2 from the audio one, and kcp_enable is added only when DoorbellApplication.kcpEnabled
     * is set.
     */
    private void sendSyncPacket(int port, DatagramSocket reportSocket, int from) throws IOException, JSONException {

        JSONObject object = new JSONObject();
        object.put("cmd", "sync");
        object.put("udid", DoorbellApplication.getUdid());
        object.put("peer", device.getSn());
        object.put("type", "udp");
        if (DoorbellApplication.kcpEnabled) {
            object.put("kcp_enable", 1);
        }

        // k is "0" followed by FileUtils.md5 over the app sign key, the udid and the word "sync".
        object.put("k", "0" + FileUtils.md5(DoorbellApplication.signKey + DoorbellApplication.getUdid() + "sync"));
        object.put("from", from);

        byte[] sendBuffer = object.toString().getBytes();
        byte[] firstsendBuffer = new PacketPrefixer(sendBuffer).applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        DatagramPacket fir = new DatagramPacket(firstsendBuffer, firstsendBuffer.length, deviceAddress, port);
        // The signed key is left out of the log
        JSONObject loggedObject = new JSONObject(object.toString());
        loggedObject.remove("k");
        Logger.debug(TAG, "发送的数据sync=" + loggedObject.toString());
        reportSocket.send(fir);
    }

    /**
     * Landscape shows the full-screen controls and hides the system bars. The video view becomes a
     * 16:9 box as tall as the short screen side and centered along the long side: on 1080x2340 it
     * is 1920x1080 with a left margin of 210. Portrait restores a full-width 16:9 box below the
     * title bar.
     */
    private void applyOrientationLayout(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            fullBack.setVisibility(View.VISIBLE);
            fullSave.setVisibility(View.VISIBLE);
            fullDelete.setVisibility(View.VISIBLE);
            detectionEditLayout.setVisibility(View.VISIBLE);
            setSystemBars(false);
            isPortrait = false;

            mTitleViews.setVisibility(View.GONE);

            mPlayViews.post(new Runnable() {

                @Override
                public void run() {
                    int width = screenSize[0];
                    // screenSize is the portrait size from onCreate, so index 0 is the short side
                    // even in landscape.
                    int height = screenSize[0] * 16 / 9;
                    int margin = (screenSize[1] - height) / 2;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    layoutParams.height = width;
                    layoutParams.width = height;
                    layoutParams.leftMargin = margin;

                    mPlayViews.setLayoutParams(layoutParams);
                }
            });
        } else {

            DeviceInfo.exitFullscreen(this);
            fullBack.setVisibility(View.GONE);
            fullSave.setVisibility(View.GONE);
            fullDelete.setVisibility(View.GONE);
            detectionEditLayout.setVisibility(View.GONE);
            setSystemBars(true);
            isPortrait = true;

            mTitleViews.setVisibility(View.VISIBLE);

            mPlayViews.post(new Runnable() {
                @Override
                public void run() {
                    int width = screenSize[0];
                    int height = screenSize[0] * 9 / 16;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    layoutParams.height = height;
                    layoutParams.width = width;
                    layoutParams.leftMargin = 0;
                    // Anchors the view under the top bar again and drops the centering that
                    // landscape layouts may rely on.
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.nvr_play_default_top);
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayViews.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Flips isAllSelected, updates the icon, and applies the new state to every area's checked
     * flag.
     */
    private void toggleSelectAll() {
        if (isAllSelected) {
            isAllSelected = false;
            detectionSeletecedAllImg.setImageResource(R.drawable.selected_circle_no);
        } else {
            isAllSelected = true;
            detectionSeletecedAllImg.setImageResource(R.drawable.selected_circle);
        }
        if (detectionAreas != null && detectionAreas.size() > 0) {
            for (DetectionArea detectionArea : detectionAreas) {
                detectionArea.setChecked(isAllSelected);
            }
        }
        refreshDetectionList();
    }

    /**
     * Fits the SurfaceView inside the window while keeping the video aspect ratio. For a 1280x720
     * video in a 1080x2340 portrait window, the view ratio 0.46 is below 1.78, so the surface
     * becomes 1080 x 607. The surface buffer keeps the full video size.
     */
    private void adjustSurfaceAspect(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // The size is stored first, so a later call with the stored values still works. A product
        // of 1 or less, such as 0x0 or 1x1, changes no layout.
        if (videoWidth * videoHeight <= 1) return;
        int viewWidth = this.getWindow().getDecorView().getWidth();
        int viewHeight = this.getWindow().getDecorView().getHeight();

        int configOrientation = getResources().getConfiguration().orientation;
        boolean isPortraitConfig = configOrientation == Configuration.ORIENTATION_PORTRAIT;

        // Swap when the decor view's shape does not match the configured orientation
        if ((viewWidth > viewHeight && isPortraitConfig) || (viewWidth < viewHeight && !isPortraitConfig)) {
            int temp = viewWidth;
            viewWidth = viewHeight;
            viewHeight = temp;
        }


        final int finalWidth = this.videoWidth;
        final int finalHeight = this.videoHeight;
        float videoRatio = (float) finalWidth / finalHeight;
        float viewRatio = (float) viewWidth / viewHeight;

        int finalSurfaceWidth, finalSurfaceHeight;
        // A narrower view than the video fills the width and letterboxes vertically; otherwise it
        // fills the height and pillarboxes.
        if (viewRatio < videoRatio) {
            finalSurfaceHeight = (int) (viewWidth / videoRatio);
            finalSurfaceWidth = viewWidth;
        } else {
            finalSurfaceWidth = (int) (viewHeight * videoRatio);
            finalSurfaceHeight = viewHeight;
        }
        if (this.surfaceHolder != null) {
            this.surfaceHolder.setFixedSize(finalWidth, finalHeight);
        }

        ViewGroup.LayoutParams lParams = this.mSurfaceView.getLayoutParams();
        lParams.width = finalSurfaceWidth;
        lParams.height = finalSurfaceHeight;
        this.mSurfaceView.setLayoutParams(lParams);
        this.mSurfaceView.invalidate();
    }

    /**
     * Adds a new area for the lowest free type 1, 2 or 3, taking its shape from that type's
     * editor, and makes only that editor visible and drawable. detectionNames is rebuilt from
     * current positions, with a blank name for any other type.
     */
    private void prepareNewDetection() {
        detectionNames = new HashMap<>();

        boolean hasArea1 = false;
        boolean hasArea2 = false;
        boolean hasArea3 = false;
        if (detectionAreas != null && detectionAreas.size() > 0) {
            int position = 0;
            for (DetectionArea area : detectionAreas) {
                if (area.getType() == 1) {

                    hasArea1 = true;
                    detectionNames.put(position, area.getName());
                } else if (area.getType() == 2) {

                    hasArea2 = true;
                    detectionNames.put(position, area.getName());
                } else if (area.getType() == 3) {

                    hasArea3 = true;
                    detectionNames.put(position, area.getName());
                } else {
                    detectionNames.put(position, "");
                }
                position++;
            }
        }
        if (!useDragPolygon) {

            if (!hasArea1) {
                currentDetectionType = 1;

                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);

                // The rectangle editor's current cut becomes the new area's shape; a null cut adds
                // no area, although the editor is still selected.
                float cutArr[] = detectionCutView1.getCutArr();
                lastCutArray = cutArr;
                if (cutArr != null) {
                    float x1 = cutArr[0];
                    float y1 = cutArr[1];
                    float x2 = cutArr[2];
                    float y2 = cutArr[3];

                    DetectionArea area1 = new DetectionArea();
                    area1.setChecked(false);
                    area1.setType(1);
                    area1.setX1(x1);
                    area1.setY1(y1);
                    area1.setX2(x2);
                    area1.setY2(y2);
                    detectionAreas.add(area1);
                }
            } else if (!hasArea2) {

                currentDetectionType = 2;

                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);

                float cutArr[] = detectionCutView2.getCutArr();
                lastCutArray = cutArr;
                if (cutArr != null) {
                    float x1 = cutArr[0];
                    float y1 = cutArr[1];
                    float x2 = cutArr[2];
                    float y2 = cutArr[3];

                    DetectionArea area2 = new DetectionArea();
                    area2.setChecked(false);
                    area2.setType(2);
                    area2.setX1(x1);
                    area2.setY1(y1);
                    area2.setX2(x2);
                    area2.setY2(y2);
                    detectionAreas.add(area2);
                }

            } else {

                // With all three types present nothing changes, and addDetection already refuses a
                // fourth area.
                if (hasArea3) {
                    return;
                }

                currentDetectionType = 3;

                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);

                float cutArr[] = detectionCutView3.getCutArr();
                lastCutArray = cutArr;
                if (cutArr != null) {
                    float x1 = cutArr[0];
                    float y1 = cutArr[1];
                    float x2 = cutArr[2];
                    float y2 = cutArr[3];
                    DetectionArea area3 = new DetectionArea();
                    area3.setChecked(false);
                    area3.setType(3);
                    area3.setX1(x1);
                    area3.setY1(y1);
                    area3.setX2(x2);
                    area3.setY2(y2);
                    detectionAreas.add(area3);
                }
            }

        } else {

            PointF[] mSelPoints = null;

            if (!hasArea1) {
                currentDetectionType = 1;

                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);

                List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                if (polygons != null && polygons.size() > 0) {
                    mSelPoints = polygons.get(0).getPoints();
                }
            } else if (!hasArea2) {

                currentDetectionType = 2;


                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);

                List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                if (polygons != null && polygons.size() > 0) {
                    mSelPoints = polygons.get(0).getPoints();
                }
            } else {
                if (hasArea3) {
                    return;
                }

                currentDetectionType = 3;

                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.VISIBLE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(true);

                List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                if (polygons != null && polygons.size() > 0) {
                    mSelPoints = polygons.get(0).getPoints();
                }
            }

            // In polygon mode the new area is created only if the editor holds an eight-point
            // polygon, and it takes currentDetectionType as its type.
            if (mSelPoints != null && mSelPoints.length == 8) {
                float x1 = mSelPoints[0].x;
                float y1 = mSelPoints[0].y;
                float x2 = mSelPoints[1].x;
                float y2 = mSelPoints[1].y;
                float x3 = mSelPoints[2].x;
                float y3 = mSelPoints[2].y;
                float x4 = mSelPoints[3].x;
                float y4 = mSelPoints[3].y;
                float x5 = mSelPoints[4].x;
                float y5 = mSelPoints[4].y;
                float x6 = mSelPoints[5].x;
                float y6 = mSelPoints[5].y;
                float x7 = mSelPoints[6].x;
                float y7 = mSelPoints[6].y;
                float x8 = mSelPoints[7].x;
                float y8 = mSelPoints[7].y;

                DetectionArea area4 = new DetectionArea();
                area4.setChecked(false);
                area4.setPolygon(true);
                area4.setType(currentDetectionType);

                area4.setX1(x1);
                area4.setY1(y1);
                area4.setX2(x2);
                area4.setY2(y2);

                area4.setX3(x3);
                area4.setY3(y3);
                area4.setX4(x4);
                area4.setY4(y4);
                area4.setX5(x5);
                area4.setY5(y5);
                area4.setX6(x6);
                area4.setY6(y6);
                area4.setX7(x7);
                area4.setY7(y7);
                area4.setX8(x8);
                area4.setY8(y8);

                detectionAreas.add(area4);
            }
        }
        refreshDetectionList();
    }

    /**
     * Shows at most one device-removed dialog at a time. The device name comes from
     * DoorbellApplication.devices, searched by indexOf with a temporary Device that carries only
     * the serial. Confirming stops streaming with type 2.
     */
    private void showDeviceDeletedDialog(String string) {
        if (deviceDeletedDialog != null) {
            if (deviceDeletedDialog.isShowing()) {
                return;
            }
        }
        deviceDeletedDialog = new AlertDialog.Builder(this).create();

        String deviceName = "";
        if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
            Device tmpDevice = new Device();
            tmpDevice.setSn(string);

            int position = DoorbellApplication.devices.indexOf(tmpDevice);
            if (position >= 0) {
                deviceName = DoorbellApplication.devices.get(position).getName();
            }
        }
        deviceDeletedDialog.setTitle(getResources().getString(R.string.device_removed) + deviceName);
        deviceDeletedDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.org_confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                deviceDeletedDialog.dismiss();
                stopStreaming(2);
            }
        });
        deviceDeletedDialog.setCanceledOnTouchOutside(false);
        deviceDeletedDialog.show();
    }

    /**
     * A new dialog is created on every call; confirming stops streaming with type 2, the one stop
     * type that still runs after an earlier stop.
     */
    private void showP2pErrorDialog() {
        p2pErrorDialog = new AlertDialog.Builder(this).create();

        p2pErrorDialog.setMessage(getResources().getString(R.string.tip_inner_error));
        p2pErrorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.org_yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                p2pErrorDialog.dismiss();
                stopStreaming(2);
                Logger.info(">>>p2p", "3304");
            }
        });
        p2pErrorDialog.setCanceledOnTouchOutside(false);
        p2pErrorDialog.show();
    }

    /**
     * Unfocuses every area; checked flags are left alone, unlike in clearSelections.
     */
    private void clearFocusedAreas() {
        if (detectionAreas != null && detectionAreas.size() > 0) {
            for (DetectionArea area : detectionAreas) {
                if (area.isFocused()) {
                    area.setFocused(false);
                }
            }
        }
    }

    /**
     * Clears checked and focused flags on every area and resets the select-all icon.
     */
    private void clearSelections() {
        if (detectionAreas != null && detectionAreas.size() > 0) {
            for (DetectionArea area : detectionAreas) {
                if (area.isChecked()) {
                    area.setChecked(false);
                }
                if (area.isFocused()) {
                    area.setFocused(false);
                }
            }
        }
        detectionSeletecedAllImg.setImageResource(R.drawable.selected_circle_no);
    }

    private void closeSwipeViews() {
        for (SwipeView view : openSwipeViews) {
            view.close();
        }
    }

    /**
     * Creates and starts a decoder that renders onto the current surface, then a thread that moves
     * frames from frameQueue into the codec. With pps the stream is AVC and gets csd-0 and csd-1;
     * without it the stream is HEVC and the sps bytes alone become csd-0. Any setup exception is
     * only logged.
     */
    private void initVideoDecoder(byte[] sps, byte[] pps) {
        try {

            MediaFormat mediaFormat = null;
            if (pps != null) {

                // 720x400 is only the format declared to the codec; the surface buffer size is set
                // separately in adjustSurfaceAspect.
                mediaFormat = MediaFormat.createVideoFormat("video/avc", 720, 400);

                mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                decoder = MediaCodec.createDecoderByType("video/avc");
            } else {

                mediaFormat = MediaFormat.createVideoFormat("video/hevc", 720, 400);
                decoder = MediaCodec.createDecoderByType("video/hevc");
            }

            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));

            final MediaFormat finalMediaFormat = mediaFormat;
            final byte[] finalPps = pps;

            decoder.configure(finalMediaFormat, surface, null, 0);
            decoder.start();

            isDecoding = true;

            // The loop runs while a session flag holds, this activity is on top and isRunning is
            // set. It feeds one frame per free input buffer, paced by the backlog, then polls
            // output for up to 10 ms, renders it, and keeps frame statistics.
            decodeThread = new Thread() {

                public void run() {
                    try {
                        int inputIndex = -1;
                        // Stays set once the first frame has been queued; output is only polled after that
                        boolean isInputVaild = false;
                        long startTime2 = 0;
                        int frameCount2 = 0;
                        while (true) {

                            if (!isLive && !isRelayActive) {
                                break;
                            }

                            if (ActivityStack.getInstance().getTop() != null && isRunning && ActivityStack.getInstance().getTop() instanceof LiveViewForTwoDetectionBak1) {

                                // An input buffer index is kept until a frame is available, so a
                                // buffer is never dequeued twice without being queued.
                                if (-1 == inputIndex) {
                                    inputIndex = decoder.dequeueInputBuffer(10000);
                                }

                                if (inputIndex >= 0) {

                                    if (isLive || isRelayActive) {

                                        if (frameQueue.size() > 0) {

                                            frameLock.lock();
                                            EncodedFrame encodedFrame = frameQueue.get(0);
                                            frameQueue.remove(0);
                                            frameLock.unlock();

                                            if (encodedFrame != null) {
                                                // The frame's whole backing array is copied into the
                                                // codec buffer and queued with the frame's own pts
                                                // and flags.
                                                byte[] dataBytes = encodedFrame.getBuffer().array();
                                                ByteBuffer buffer = decoder.getInputBuffer(inputIndex);
                                                buffer.put(dataBytes);
                                                decoder.queueInputBuffer(inputIndex, 0, dataBytes.length, encodedFrame.pts, encodedFrame.flags);
                                                inputIndex = -1;
                                                isInputVaild = true;
                                            }
                                            // The backlog sets the pace: more than 7 waiting
                                            // frames sleep 30 ms, 2 to 7 sleep 60 ms, and fewer
                                            // sleep 100 ms, which caps input at about 10 frames
                                            // per second.
                                            long waitTime = 100;
                                            if (frameQueue.size() > 7) {
                                                waitTime = 30;
                                            } else if (frameQueue.size() > 1) {
                                                waitTime = 60;
                                            }
                                            try {
                                                Thread.sleep(waitTime);
                                            } catch (InterruptedException e) {

                                                e.printStackTrace();
                                            }
                                        }
                                    } else {

                                        // If both flags dropped after the check at the top of the
                                        // loop, end-of-stream is queued instead of a frame.
                                        decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    }

                                }
                            } else {
                                break;
                            }

                            if (isInputVaild) {
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                int outputIndex = decoder.dequeueOutputBuffer(info, 10000);

                                if (outputIndex >= 0) {
                                    // The flags are compared for equality, so only an output whose
                                    // flags are exactly end-of-stream ends the loop.
                                    if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == info.flags) {
                                        break;
                                    }

                                    // Empty outputs are released without rendering and are not
                                    // counted.
                                    if (info.size == 0) {
                                        decoder.releaseOutputBuffer(outputIndex, false);
                                        continue;
                                    }
                                    // Passing true renders this buffer onto the configured
                                    // surface.
                                    decoder.releaseOutputBuffer(outputIndex, true);

                                    // Measured only when a fast-streaming broadcast has recorded
                                    // fastStreamDelay, and only until the first frame has set
                                    // firstFrameDelay.
                                    if (fastStreamDelay > 0 && firstFrameDelay == 0) {

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Logger.debug(">>>Time view w =", (System.currentTimeMillis() - startTime) + "");
                                                firstFrameDelay = System.currentTimeMillis() - fastStreamTime;
                                            }
                                        });
                                    }

                                    frameCount2++;
                                    frameCount++;

                                    // After each window of 15 rendered frames, decodeIntervalMs
                                    // takes the time since the window started, and the timer
                                    // restarts on the next frame.
                                    if (frameCount2 >= 15) {
                                        decodeIntervalMs = System.currentTimeMillis() - startTime2;
                                        startTime2 = 0;
                                        frameCount2 = 0;
                                    }

                                    if (frameCount2 == 0) {
                                        startTime2 = System.currentTimeMillis();
                                    }
                                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    // The first output format change means decoded video is
                                    // coming, so the cover image and spinner are removed.
                                    hidePreviewBackground();
                                } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                                } else {
                                    Logger.debug(TAG, "mediacodec onError " + outputIndex);
                                }
                            }
                        }
                        Logger.debug(TAG, "开始释放videoDecoder");
                        // If stop throws IllegalStateException, a new codec of the same type
                        // replaces the reference and that one is released; the release path then
                        // clears the decoder field and isDecoding.
                        if (decoder != null) {
                            try {
                                decoder.stop();
                            } catch (IllegalStateException e) {
                                decoder = null;

                                try {
                                    if (finalPps != null) {
                                        decoder = MediaCodec.createDecoderByType("video/avc");
                                    } else {
                                        decoder = MediaCodec.createDecoderByType("video/hevc");
                                    }
                                } catch (IOException ex) {
                                }

                            }
                            decoder.release();
                            decoder = null;
                        }
                        isDecoding = false;
                        Logger.debug(TAG, "释放videoDecoder了");
                    } catch (Exception e) {

                    }
                }
            };
            decodeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives audio datagrams from the given port on a new thread while isLive holds and this
     * activity is on top. When kcpEnabled is set, every datagram is fed to a StreamReceiver whose
     * callbacks decode and play frames; otherwise marked datagrams are decoded here. Audio frames
     * are played only while isRecording is set.
     */
    private void startAudioStream(final int port) {
        isAudioRunning = true;
        if (DoorbellApplication.kcpEnabled) {
            audioReceiver = new StreamReceiver(device.getSn(), new StreamReceiver.Callback() {

                // onSend writes the receiver's outgoing packets through audioSocket to the device,
                // and only while the direct session is live.
                @Override
                public void onSend(byte[] p, int len) {
                    if (isLive) {
                        DatagramPacket sendPacket;
                        try {
                            sendPacket = new DatagramPacket(p, p.length, deviceAddress, port);
                            audioSocket.send(sendPacket);
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReceive(String peer, byte[] data, int len) {
                    if (data == null || data.length < 1) {
                        return;
                    }
                    if (!isLive) {
                        return;
                    }
                    ByteUtils byteUtils = ByteUtils.decode(data, encryptionKey);

                    if (byteUtils == null) {
                        return;
                    }
                    if (isRecording) {
                        streamSession.playFrame(byteUtils);
                    }
                }

            });
        }
        audioThread = new Thread() {

            public void run() {
                // The socket is created on the receive thread and closed when the loop ends; its
                // 100 ms timeout lets the loop check isLive again regularly.
                audioSocket = createUdpSocket();
                audioBytes = 0;
                audioPackets = 0;
                byte[] data = new byte[1600];

                while (true) {

                    if (!isLive) {
                        break;
                    }
                    if (ActivityStack.getInstance().getTop() != null && ActivityStack.getInstance().getTop() instanceof LiveViewForTwoDetectionBak1) {
                        try {
                            System.currentTimeMillis();
                            // Starts the audio sync thread once; it repeats the sync request every
                            // 2 s until isAudioSyncing or isLive is cleared.
                            if (!isAudioSyncing) {

                                startAudioSync(port, audioSocket);
                            }

                            DatagramPacket p = new DatagramPacket(data, data.length, deviceAddress, port);
                            audioSocket.receive(p);
                            int dataSize = p.getLength();
                            byte[] audioData = p.getData();

                            if (audioData != null) {

                                // Only the received length is copied, because the 1600-byte buffer
                                // is reused for every datagram.
                                byte[] receivedData = new byte[dataSize];
                                System.arraycopy(audioData, 0, receivedData, 0, dataSize);
                                if (DoorbellApplication.kcpEnabled) {
                                    audioReceiver.feed(receivedData, dataSize);
                                    audioBytes += dataSize;
                                    audioPackets++;
                                    continue;
                                } else {

                                    // Without kcpEnabled, only datagrams whose first byte is 0x80
                                    // (-128 as a signed byte) are decoded; others are skipped.
                                    if (audioData[0] != -128) {
                                        continue;
                                    }
                                    ByteUtils byteUtils = ByteUtils.decode(receivedData, encryptionKey);

                                    if (byteUtils == null) {
                                        continue;
                                    }
                                    audioPackets++;
                                    audioBytes += dataSize;
                                    if (isRecording) {
                                        streamSession.playFrame(byteUtils);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Timeouts and other IO errors just continue the loop, so a quiet
                            // socket keeps polling until isLive is cleared.
                            continue;
                        }
                    } else {
                        break;
                    }
                }
                isAudioRunning = false;
                if (audioReceiver != null) {
                    audioReceiver = null;
                }
                if (audioSocket != null) {
                    audioSocket.close();
                }
            }
        };
        audioThread.start();
    }

    private void connectToDevice() {
        // isReconnecting is forced to true here, so the connection below is never started
        isReconnecting = true;
        if (isReconnecting) {
            return;
        }
        isRunning = true;
        isReconnecting = true;
        isLive = true;
        isStopped = false;

        hasFrame = false;

        try {
            // streamSession has to exist before the receive threads start, because they call
            // playFrame on it for every packet.
            deviceAddress = InetAddress.getByName(deviceIp);

            initStreamSession();

            startVideoStream(videoPort);

            startAudioStream(audioPort);

            boolean isRelay = exitOnOffline;
        } catch (UnknownHostException e) {

            e.printStackTrace();
        }
    }

    /**
     * Receives video datagrams from the given port like startAudioStream does for audio, and every
     * decoded frame goes to streamSession. The first run also starts the shared report socket with
     * its report and status threads, and the keep-alive thread.
     */
    private void startVideoStream(final int port) {
        isVideoRunning = true;
        if (DoorbellApplication.kcpEnabled) {
            videoReceiver = new StreamReceiver(device.getSn(), new StreamReceiver.Callback() {

                // onSend writes the receiver's outgoing packets through videoSocket to the device,
                // and only while the direct session is live.
                @Override
                public void onSend(byte[] p, int len) {
                    if (isLive) {
                        DatagramPacket sendPacket;
                        try {
                            sendPacket = new DatagramPacket(p, p.length, deviceAddress, port);
                            videoSocket.send(sendPacket);
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReceive(String peer, byte[] data, int len) {
                    if (data == null || data.length < 1) {
                        return;
                    }
                    if (!isLive) {
                        return;
                    }
                    ByteUtils byteUtils = ByteUtils.decode(data, encryptionKey);

                    if (byteUtils == null) {
                        return;
                    }

                    if (!isFrameReceived) {
                        if (byteUtils.getCmdType() == 100) {
                            isFrameReceived = true;
                        }
                    }
                    streamSession.playFrame(byteUtils);
                }

            });
        }
        videoThread = new Thread() {

            public void run() {

                videoSocket = createUdpSocket();
                // reportSocket is shared by the report and status threads, which both talk to
                // speakPort.
                if (!isReportStarted) {
                    reportSocket = createUdpSocket();
                    startReportThread(reportSocket, speakPort);

                    startStatusThread(reportSocket, speakPort);
                }

                if (!isKeepAliveStarted) {
                    startKeepAliveThread();
                }

                videoStartTime = 0;
                videoBytes = 0;
                videoPackets = 0;
                byte[] data = new byte[1600];

                while (true) {

                    if (!isLive) {
                        break;
                    }
                    if (ActivityStack.getInstance().getTop() != null && ActivityStack.getInstance().getTop() instanceof LiveViewForTwoDetectionBak1) {
                        try {
                            System.currentTimeMillis();
                            if (!isVideoSyncing) {

                                startVideoSync(port, videoSocket);
                            }
                            // Records when video reception began; stays set for the rest of the
                            // session.
                            if (videoStartTime == 0) {
                                videoStartTime = System.currentTimeMillis();
                            }

                            DatagramPacket p = new DatagramPacket(data, data.length, deviceAddress, port);
                            videoSocket.receive(p);
                            int dataSize = p.getLength();
                            byte[] videoData = p.getData();

                            if (videoData != null) {

                                byte[] receivedData = new byte[dataSize];
                                System.arraycopy(videoData, 0, receivedData, 0, dataSize);
                                if (DoorbellApplication.kcpEnabled) {
                                    videoReceiver.feed(receivedData, dataSize);
                                    videoBytes += dataSize;
                                    videoPackets++;
                                    continue;
                                } else {

                                    // Same 0x80 marker check as the audio path; unmarked datagrams
                                    // are ignored and not counted.
                                    if (receivedData[0] == -128) {

                                        ByteUtils byteUtils = ByteUtils.decode(receivedData, encryptionKey);

                                        if (byteUtils == null) {
                                            continue;
                                        }
                                        if (!isFrameReceived) {
                                            if (byteUtils.getCmdType() == 100) {

                                                isFrameReceived = true;
                                            }
                                        }
                                        streamSession.playFrame(byteUtils);
                                        videoBytes += dataSize;
                                        videoPackets++;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                isVideoRunning = false;
                if (videoReceiver != null) {
                    videoReceiver = null;
                }
                if (videoSocket != null) {
                    videoSocket.close();
                }
            }
        };
        videoThread.start();
    }

    /**
     * Required by P2PSession.P2PClientCall; connection events from the session are not used here.
     */
    @Override
    public void p2pConnected(String sn, boolean isOnline) {
    }

    /**
     * Stops the session once. A repeated call returns early unless the type is 2. It asks the
     * device to stop recording and live view when those were active, clears all session flags so
     * every worker loop ends, detaches from the peer-to-peer session, and hands the rest to
     * StopWorkThread.
     */
    private void stopStreaming(int stopType) {
        Logger.debug(TAG, "stopWork: type=" + stopType);
        // A second stop of type 5 after an earlier stop returns here; a type 2 stop proceeds even
        // then.
        if (isStopped && stopType != 2) {
            return;
        }
        if (isRecordingStarted) {
            DeviceApi.stopRecording(device.getSn());
        }
        isStopped = true;

        if (isLive || isRelayActive) {
            // A timeout or reconnect stop leaves the device's live session alone; any other type
            // sends stopLive.
            if (typeTimeout != stopType && typeReconnect != stopType) {
                DeviceApi.stopLive(device.getSn());
            }
        }
        isLive = false;
        isRelayActive = false;
        isReportStarted = false;
        isKeepAliveStarted = false;
        isRecording = false;
        hasFrame = false;

        // After removeListener, p2pReceiveDataCall receives no further packets from the session.
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());

        P2PSession.getInstance(this).removeListener(this);
        Logger.debug(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");

        new StopWorkThread(this, stopType).start();
    }

    /**
     * Runnable that asks DeviceApi to disconnect the device by serial.
     */
    class StopTask implements Runnable {

        public void run() {
            DeviceApi.disconnectDevice(device.getSn());
        }
    }

    /**
     * Keeps the unchecked areas, hides the editors of the deleted types and re-keys detectionNames
     * to the new positions. The reduced list is then uploaded with a loading dialog. For example,
     * deleting type 2 from types 1, 2, 3 leaves names at positions 0 and 1 for types 1 and 3. An
     * empty list does nothing.
     */
    void deleteSelectedAreas() {

        List<DetectionArea> detectionAreas2 = new ArrayList<>();
        detectionNames = new HashMap<>();
        if (detectionAreas != null && detectionAreas.size() > 0) {
            int position = 0;
            for (DetectionArea area : detectionAreas) {
                if (!area.isChecked()) {
                    detectionAreas2.add(area);
                    detectionNames.put(position, area.getName());
                    position++;
                } else {
                    int type = area.getType();
                    if (type == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                        dragPolygonView1.setVisibility(View.GONE);
                    } else if (type == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                        dragPolygonView2.setVisibility(View.GONE);
                    } else if (type == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                        dragPolygonView3.setVisibility(View.GONE);
                    }
                }
            }

            if (detectionAreas2.size() > 0) {
                for (DetectionArea area : detectionAreas2) {
                    if (area.isChecked()) {
                        area.setFocused(false);
                    }
                }
            }
            detectionAreas = detectionAreas2;
            detectionSeletecedAllImg.setImageResource(R.drawable.selected_circle_no);
            exitEditMode();
            refreshDetectionList();
            LoadingDialog.show(this, R.string.loading);
            uploadDetections();
        }
    }

    /**
     * The positive button, labelled org_no, only closes the dialog; the negative one, labelled
     * org_confirm, deletes the checked areas.
     */
    void showDeleteConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.tip_remove_detection);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.org_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.org_confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int which) {
                dialog.dismiss();
                deleteSelectedAreas();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens a UDP socket on a free local port with a 100 ms receive timeout, so the receive loops
     * never block for long. It returns null if the socket cannot be created.
     */
    public DatagramSocket createUdpSocket() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * Enters delete-selection mode: row taps toggle checks, and the delete and save controls
     * replace add and edit. Drawing is disabled on all six editors, and a pending single-area
     * selection is dropped with its focus.
     */
    void enterEditMode() {

        isEditMode = true;

        if (isAllSelected) {
            isAllSelected = false;
            clearFocusedAreas();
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
     * Restores the add and edit controls; checked flags are left for the caller to clear.
     */
    void exitEditMode() {
        isEditMode = false;
        detectionSave.setVisibility(View.GONE);
        detectionEditImg.setVisibility(View.VISIBLE);
        detectionAddLayout.setVisibility(View.VISIBLE);
        detectionDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * Refuses while the device is offline or once three areas exist; otherwise adds an area for
     * the next free type and shows the save control.
     */
    @OnClick
    void addDetection() {
        if (!device.isOnline()) {
            Toast.makeText(this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        if (detectionAreas != null && detectionAreas.size() > 2) {
            Toast.makeText(this, R.string.only_three_detection, Toast.LENGTH_SHORT).show();
            return;
        }

        prepareNewDetection();
        exitEditMode();

        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
    }

    /**
     * With an edit or selection pending, resets all editing state, keeps only non-empty areas and
     * asks whether to save before leaving. Otherwise it leaves landscape first, and exits only
     * from portrait.
     */
    @OnClick
    void backOnClick() {
        if (isEditMode || isAllSelected) {
            isEditMode = false;
            isAllSelected = false;
            exitEditMode();
            clearSelections();
            clearFocusedAreas();
            filterDetectionAreas();
            refreshDetectionList();
            showExitConfirm();
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {

                exitWithDelay();
            }
        }
    }

    @OnClick
    void backScreen() {
        toggleOrientation();
    }

    /**
     * Sorts detectionAreas by ascending type before the list redraws, so the row positions used by
     * detectionNames follow type order.
     */
    public void refreshDetectionList() {
        Collections.sort(detectionAreas, (a, b) -> {
            if (a.getType() < b.getType()) {
                return -1;
            } else {
                return 1;
            }
        });
        detectionAdapter.notifyDataSetChanged();
    }

    /**
     * Requires the device to be online and not in status 0 before asking to delete the checked
     * areas.
     */
    @OnClick
    void deleteMoreDetection() {
        if (!device.isOnline()) {
            Toast.makeText(this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(this, R.string.device_is_sleeping, Toast.LENGTH_SHORT).show();
            return;
        }
        showDeleteConfirm();
    }

    /**
     * The filter lists only ACTION_DISMISS_LOADING for DeviceStateReceiver.
     */
    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DISMISS_LOADING);
        registerReceiver(deviceStateReceiver, filter);
    }

    /**
     * Requires the device to be online and not in status 0, then switches the list into
     * delete-selection mode.
     */
    @OnClick
    void goEditDetection() {
        if (!device.isOnline()) {
            Toast.makeText(this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(this, R.string.device_is_sleeping, Toast.LENGTH_SHORT).show();
            return;
        }
        enterEditMode();
        refreshDetectionList();
    }

    /**
     * In delete-selection mode it only leaves that mode and tidies the list; otherwise it asks
     * whether to upload the current areas.
     */
    @OnClick
    void goSaveDetection() {
        if (!device.isOnline()) {
            Toast.makeText(this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(this, R.string.device_is_sleeping, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isEditMode) {
            filterDetectionAreas();
            exitEditMode();
            clearSelections();
            refreshDetectionList();
        } else {
            showSaveConfirm();
        }
    }

    @OnClick
    void goSelectView() {
        toggleSelectAll();
    }

    /**
     * The positive button, labelled org_no, closes the dialog. The negative one, labelled
     * org_confirm, uploads from the current editors before filtering and resetting the editing
     * state.
     */
    void showSaveConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.tip_edit_detection);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.org_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.org_confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int which) {
                dialog.dismiss();
                LoadingDialog.show(LiveViewForTwoDetectionBak1.this, R.string.loading);
                saveDetections();
                filterDetectionAreas();
                exitEditMode();
                clearSelections();
                refreshDetectionList();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Starting to swipe a row that is not already open closes every open row first.
     */
    @Override
    public void onSwipeBegin(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipeViews();
        }
    }

    /**
     * Leaves forced landscape first; from any other orientation it exits after the delay in
     * exitWithDelay.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            exitWithDelay();
        }
    }

    /**
     * Reapplies the orientation layout, then refits the surface using the stored video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyOrientationLayout(newConfig);

        adjustSurfaceAspect(this.videoWidth, this.videoHeight);
    }

    /**
     * Sets up the window before the content, binds views, then reads the device from the intent.
     * Layout metrics, the surface and the broadcast receiver are set up before the null-device
     * check finishes the activity. Areas are requested later by the posted runnable in
     * setupSurface.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupWindowFlags();
        setContentView(R.layout.video_stream_view2);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = intent.getParcelableExtra("DEVICE_EXTRA");
        }

        setupLayoutMetrics();

        setupSurface();

        deviceStateReceiver = new DeviceStateReceiver();
        registerDeviceReceiver();

        if (device == null) {
            finish();
            return;
        }

        // Both branches set useDragPolygon to true, so the polygon editors are used for every
        // device version.
        if (device.getVersion() != null && device.getVersion().trim().equals("2.0.3")) {
            useDragPolygon = true;
        } else {
            useDragPolygon = true;
        }

        loadBackground();

        applyConfiguration();

        screenWidth = DisplayUtils.getScreenSize(this)[0];

        if (!device.isOnline()) {
            settingTips.setVisibility(View.VISIBLE);
        }

        mProgressBar.setVisibility(View.GONE);

        setupDetectionViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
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

        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Handles packets delivered by the peer-to-peer session. Each packet is decoded with
     * encryptionKey and counted by command type. The first packet during a direct session switches
     * to relay mode, and the report and status threads are started if needed before the frame goes
     * to streamSession.
     */
    @Override
    public void p2pReceiveDataCall(String peer, byte[] data, int len) throws IOException, JSONException {

        if (data == null) {
            return;
        }

        if (encryptionKey == null) {
            return;
        }
        ByteUtils byteUtils = ByteUtils.decode(data, encryptionKey);
        if (byteUtils == null) {
            return;
        }

        if (!isFrameReceived) {
            if (byteUtils.getCmdType() == 100) {

                isFrameReceived = true;
            }
        }

        // Command types 95, 96, 100 and 105 are counted in controlPacketCount.
        if (byteUtils.getCmdType() == 96 || byteUtils.getCmdType() == 95 || byteUtils.getCmdType() == 100 || byteUtils.getCmdType() == 105) {
            controlPacketCount++;
        }

        // Switching to the relay clears both sync flags, which ends the sync threads, and sends
        // one heartbeat at once on a new report socket.
        if (isLive) {
            isRelayActive = true;
            isLive = false;
            isVideoSyncing = false;
            isAudioSyncing = false;

            reportSocket = createUdpSocket();
            sendHeartbeat(videoBytes, videoPackets, remoteVideoPackets - videoPackets, frameCount, frameCount, reportSocket, speakPort);
        }
        if (!isReportStarted) {
            isReportStarted = true;

            reportSocket = createUdpSocket();
            startReportThread(reportSocket, speakPort);

            if (!isStatusRunning) {
                startStatusThread(reportSocket, speakPort);
            }
        }

        // Types 96, 100 and 105 add to the video counters and types 97, 101 and 103 to the audio
        // counters that the heartbeat reports.
        if ((byteUtils.getCmdType() == 96 || byteUtils.getCmdType() == 100) || byteUtils.getCmdType() == 105) {
            videoBytes += data.length;
            videoPackets++;
        } else if (byteUtils.getCmdType() == 97 || byteUtils.getCmdType() == 101 || byteUtils.getCmdType() == 103) {
            audioBytes += data.length;
            audioPackets++;
        }
        else if (byteUtils.getCmdType() == 95) {
            if (byteUtils.getPayload() != null){
                int time = byteUtils.getPayload().size();
            }
        }

        if (streamSession != null) {
            streamSession.playFrame(byteUtils);
        }

        // isLive ends false after every relayed packet, so the direct receive loops stop once the
        // relay is in use.
        isLive = false;

    }

    /**
     * Closes every other open row before recording this one as open.
     */
    @Override
    public void onSwipeOpen(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipeViews();
            openSwipeViews.add(view);
        }
    }

    /**
     * The visible branch leaves full-screen mode and keeps a transparent status bar over the
     * layout. The hidden branch enters full-screen with sticky immersive mode.
     */
    void setSystemBars(boolean visible) {
        if (visible) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            getWindow().setStatusBarColor(Color.TRANSPARENT);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    public void onSwipeClose(SwipeView view) {
        openSwipeViews.remove(view);
    }

    /**
     * Offered by backOnClick while editing. The positive button, labelled org_no, exits without
     * saving; the negative one, labelled org_confirm, uploads the areas and resets the editing
     * state but stays on the screen.
     */
    void showExitConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.tip_edit_detection);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.org_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int which) {
                dialog.dismiss();

                exitWithDelay();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.org_confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int which) {
                dialog.dismiss();
                LoadingDialog.show(LiveViewForTwoDetectionBak1.this, R.string.loading);
                saveDetections();
                filterDetectionAreas();
                exitEditMode();
                clearSelections();
                refreshDetectionList();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sends an audio sync request (from = 2) on the given socket every 2 s until isAudioSyncing or
     * isLive is cleared; any send error ends the thread.
     */
    public void startAudioSync(final int port, final DatagramSocket rtdpSocket) {
        isAudioSyncing = true;
        new Thread() {

            public void run() {
                try {

                    while (true) {
                        if (!isAudioSyncing || !isLive) {
                            break;
                        }
                        sendSyncPacket(port, rtdpSocket, 2);
                        Thread.sleep(2000);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends a video sync request (from = 1) on the given socket every 2 s until isVideoSyncing or
     * isLive is cleared; any send error ends the thread.
     */
    public void startVideoSync(final int port, final DatagramSocket rtdpSocket) {
        isVideoSyncing = true;
        new Thread() {

            public void run() {
                try {

                    while (true) {

                        if (!isVideoSyncing || !isLive) {
                            break;
                        }
                        sendSyncPacket(port, rtdpSocket, 1);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Adapter over the live detectionAreas list. Each row shows a thumbnail of the area drawn over
     * the cover image, an editable name, and a check mark in delete-selection mode. Tapping a row
     * either toggles its check or selects its editor.
     */
    class DetectionAdapter extends BaseAdapter {

        private Context context;
        private boolean enabled = true;
        /**
         * Holds the views of one row layout; getView keeps it in the row's tag.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout itemLayout;
            private ImageView stateIcon;
            private ImageView selectIcon;
            private EditText nameEdit;
            private TextView nameText;
            private MyDrawRectView rectView;
            private DragPolygonView polygonView;
            private ImageView previewImage;

            public ViewHolder(View view){

                super(view);
                setIsRecyclable(false);
                itemLayout = (RelativeLayout) view.findViewById(R.id.detectionItemLayout);
                rectView = (MyDrawRectView) view.findViewById(R.id.detectionImg);
                nameText = (TextView) view.findViewById(R.id.detectionName);
                nameEdit = (EditText) view.findViewById(R.id.detectionEditName);
                stateIcon = (ImageView) view.findViewById(R.id.detectionEditIcon);
                selectIcon = (ImageView) view.findViewById(R.id.detectionSelectImg);
                previewImage = (ImageView) view.findViewById(R.id.detectionImg2);

                polygonView = (DragPolygonView) view.findViewById(R.id.dragPolygonView);
            }
        }

        public DetectionAdapter(Context context) {
            this.context = context;
        }

        /**
         * Closes any swiped row, then ignores taps while the device is offline. In
         * delete-selection mode it toggles the area's check; otherwise it selects and focuses the
         * area's type in the editors.
         */
        private void onItemClick(DetectionArea area) {

            if (hasOpenSwipeViews()) {
                closeSwipeViews();
            }

            if (!device.isOnline()) {
                Toast.makeText(LiveViewForTwoDetectionBak1.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isEditMode) {
                area.setChecked(!area.isChecked());
                updateSelectAllIcon();
            } else {
                selectDetectionType(area.getType());
                focusDetectionType(currentDetectionType);
            }
            refreshDetectionList();
        }

        @Override
        public int getCount() {
            return detectionAreas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return detectionAreas.get(arg0);
        }

        /**
         * Returns the list size as the id of every row.
         */
        @Override
        public long getItemId(int arg0) {
            return detectionAreas.size();
        }

        /**
         * Builds one row. The first call with no thumbnail size only schedules a measurement and
         * leaves the row empty; the posted runnable stores the size and refreshes the list. Later
         * calls fill the name, the outline, the check mark or focus state, and the click handlers.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DetectionAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.detection_name_text, null);
                holder = new DetectionAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DetectionAdapter.ViewHolder) convertView.getTag();
            }
            // Both sizes must be non-zero before toDisplayPoint can scale into the thumbnail, so
            // the first row is measured and all rows are redrawn afterwards.
            if (detectionViewWidth == 0 || detectionViewHeight == 0) {
                final DetectionAdapter.ViewHolder finalHolder = holder;
                holder.rectView.post(new Runnable() {

                    @Override
                    public void run() {
                        detectionViewWidth = finalHolder.rectView.getWidth();
                        detectionViewHeight = finalHolder.rectView.getHeight();
                        notifyDataSetChanged();
                    }
                });
            } else if (position < detectionAreas.size()) {

                final DetectionArea area = detectionAreas.get(position);

                String name = area.getName();
                if (name != null) {
                    holder.nameText.setText(name);
                } else {
                    holder.nameText.setText("");
                    name = "";
                }
                // The tag carries the row position for the TextWatcher, which stores typed names
                // under it.
                holder.nameEdit.setTag(position);

                holder.nameEdit.clearFocus();
                // A name typed earlier at this position wins over the area's stored name and is
                // written back into the area.
                if (detectionNames.get(position) != null) {
                    holder.nameEdit.setText(detectionNames.get(position));
                    detectionAreas.get(position).setName(detectionNames.get(position));
                    final DetectionAdapter.ViewHolder finalHolder3 = holder;
                    holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                finalHolder3.nameEdit.setSelection(detectionNames.get(position).length());
                            }
                        }
                    });
                } else {
                    holder.nameEdit.setText(name);
                    detectionNames.put(position, name);
                }

                final DetectionAdapter.ViewHolder finalHolder = holder;
                // Each typed change is stored in detectionNames under the row position taken from
                // the tag.
                final TextWatcher tw = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        int position = (int) finalHolder.nameEdit.getTag();
                        detectionNames.put(position, arg0.toString());
                    }
                };
                holder.nameEdit.removeTextChangedListener(tw);
                holder.nameEdit.addTextChangedListener(tw);

                float x1 = area.getX1();
                float y1 = area.getY1();
                float x2 = area.getX2();
                float y2 = area.getY2();

                boolean isPolygon = area.isPolygon();

                // Polygon areas draw their eight points, scaled into the thumbnail, over the cover
                // image in the type's colors; the rectangle view is hidden.
                if (isPolygon) {
                    float x3 = area.getX3();
                    float y3 = area.getY3();
                    float x4 = area.getX4();
                    float y4 = area.getY4();
                    float x5 = area.getX5();
                    float y5 = area.getY5();
                    float x6 = area.getX6();
                    float y6 = area.getY6();
                    float x7 = area.getX7();
                    float y7 = area.getY7();
                    float x8 = area.getX8();
                    float y8 = area.getY8();

                    holder.polygonView.setDrawCircle(false);

                    final int type = area.getType();
                    if (type == 1) {
                        holder.polygonView.setLineNormalColor(getResources().getColor(R.color.strock_res_1));
                        holder.polygonView.setFillNormalColor(getResources().getColor(R.color.strock_res_1_1));
                        holder.polygonView.setLineSelectedColor(getResources().getColor(R.color.strock_res_1_1));
                        holder.polygonView.setLinePressedColor(getResources().getColor(R.color.strock_res_1_1));
                    } else if (type == 2) {
                        holder.polygonView.setLineNormalColor(getResources().getColor(R.color.strock_res_2));
                        holder.polygonView.setFillNormalColor(getResources().getColor(R.color.strock_res_2_2));
                        holder.polygonView.setLineSelectedColor(getResources().getColor(R.color.strock_res_2_2));
                        holder.polygonView.setLinePressedColor(getResources().getColor(R.color.strock_res_2_2));
                    } else if (type == 3) {
                        holder.polygonView.setLineNormalColor(getResources().getColor(R.color.strock_res_3));
                        holder.polygonView.setFillNormalColor(getResources().getColor(R.color.strock_res_3_3));
                        holder.polygonView.setLineSelectedColor(getResources().getColor(R.color.strock_res_3_3));
                        holder.polygonView.setLinePressedColor(getResources().getColor(R.color.strock_res_3_3));
                    }

                    DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                    polygon.setPoints(toDisplayPoint(x1, y1),
                            toDisplayPoint(x2, y2),
                            toDisplayPoint(x3, y3),
                            toDisplayPoint(x4, y4),
                            toDisplayPoint(x5, y5),
                            toDisplayPoint(x6, y6),
                            toDisplayPoint(x7, y7),
                            toDisplayPoint(x8, y8));

                    holder.polygonView.clearPolygons();
                    holder.polygonView.addPolygon(polygon);

                    holder.rectView.setVisibility(View.GONE);
                    holder.previewImage.setVisibility(View.VISIBLE);
                    holder.polygonView.setVisibility(View.VISIBLE);

                    if (previewBitmap != null) {
                        holder.previewImage.setImageBitmap(previewBitmap);
                    } else {
                        holder.previewImage.setImageResource(R.drawable.default_liveview_bg);
                    }
                } else {

                    holder.rectView.setVisibility(View.VISIBLE);
                    holder.previewImage.setVisibility(View.GONE);
                    holder.polygonView.setVisibility(View.GONE);

                    // Rectangle areas draw their two corners, scaled into the thumbnail, in
                    // MyDrawRectView with the cover image as background.
                    float[] cut = toDisplayCut(x1, y1, x2, y2);
                    holder.rectView.setRect(cut[0], cut[1], cut[2], cut[3], area.getType());

                    if (previewBitmap != null) {
                        holder.rectView.setImageBitmap(previewBitmap);
                    } else {
                        holder.rectView.setImageResource(R.drawable.default_liveview_bg);
                    }
                }

                holder.nameEdit.setBackgroundColor(0x00000000);
                holder.nameEdit.setVisibility(View.VISIBLE);

                // In delete-selection mode every row shows its check state; otherwise a focused
                // row is highlighted and its name field takes focus with the cursor at the end.
                if (isEditMode) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    if (area.isChecked()) {
                        holder.selectIcon.setImageResource(R.drawable.selected_circle);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.selected_circle_no);
                    }

                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                    if (area.isFocused()) {
                        holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.detection_item_selected));

                        final DetectionAdapter.ViewHolder focusHolder = holder;
                        holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    if (detectionNames.get(position) != null) {
                                        focusHolder.nameEdit.setSelection(detectionNames.get(position).length());
                                    }
                                }
                            }
                        });
                        holder.nameEdit.setFocusable(true);
                        holder.nameEdit.setFocusableInTouchMode(true);
                        holder.nameEdit.requestFocus();
                    } else {
                        holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.detection_item_normal));
                        holder.nameEdit.setVisibility(View.VISIBLE);
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.nameEdit.setFocusable(false);
                    }
                }
                // The plain name label is hidden in every case; the name is shown only through the
                // edit field.
                holder.nameText.setVisibility(View.GONE);
                // Tapping the row or its name field runs the same handler.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onItemClick(area);
                    }
                });

                holder.nameEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onItemClick(area);
                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Handles device broadcasts: status updates and heartbeats, closing, going offline, renames,
     * wake-up results with connection parameters, removal, stream timing and loading dismissal.
     * Only broadcasts for this screen's device serial change its state.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {

                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                String cmd = intent.getStringExtra("cmd");

                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        final Device device = devices.get(i);

                        // Copies the status and owner type from the matching device in the update,
                        // then stops looking at the rest of the list.
                        if (device.getSn().equals(LiveViewForTwoDetectionBak1.this.device.getSn())) {
                            LiveViewForTwoDetectionBak1.this.device.setStatus(device.getStatus());
                            LiveViewForTwoDetectionBak1.this.device.setOwnerType(device.getOwnerType());

                            if (exitOnOffline) {
                                if (!isFinished && device.getStatus() != 1) {
                                    if (!DoorbellApplication.isPlanValid(LiveViewForTwoDetectionBak1.this.device.getPlan())) {
                                        isFinished = true;
                                        finish();
                                    }

                                }
                            }
                            // On a device heartbeat with a non-zero status, a paused screen
                            // reconnects at once when more than 10 s have passed since
                            // lastHeartbeatTime. A running screen checks the same condition again
                            // after 5 s.
                            if (device.getStatus() != 0 && "device-heartbeat".equals(cmd)) {

                                if (isPaused) {
                                    long idleTime = System.currentTimeMillis() - lastHeartbeatTime;

                                    if (idleTime > 10000 && !isReconnectPending) {
                                        isReconnecting = false;
                                        stopStreaming(typeReconnect);
                                        Logger.debug(">>>:=", "开始重新换新1");
                                    }
                                    // A paused screen leaves the device loop here without
                                    // scheduling the delayed check.
                                    break;
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        long now = System.currentTimeMillis();
                                        if (now - lastHeartbeatTime > 10 * 1000) {
                                            isReconnecting = false;

                                            stopStreaming(typeReconnect);
                                            Logger.debug(">>>:=", "开始重新换新1");
                                        }
                                    }
                                }, 5 * 1000);
                            }
                            break;
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_CLOSE_LIVE_VIEW.equals(intent.getAction())) {

                finish();
            } else if (DoorbellApplication.ACTION_DEVICE_OFFLINE.equals(intent.getAction())) {

                LiveViewForTwoDetectionBak1.this.device.setOnline(false);
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {

                String deviceName = intent.getStringExtra("name");
                LiveViewForTwoDetectionBak1.this.device.setName(deviceName);
                mTitle.setText(device.getName());
            }
            // A separate if-chain, so these actions are checked even after one of the branches
            // above has run.
            if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {

                Activity top = ActivityStack.getInstance().getTop();
                if (top == null) {
                    return;
                }
                if (!(top instanceof LiveViewForTwoDetectionBak1)) {
                    return;
                }
                // err_no 0 means success; -3 shows the internal-error dialog and -4 shows a toast
                // and stops with type 2.
                int errno = intent.getIntExtra("err_no", 0);

                // The loading dialog is dismissed 3 s later whatever the result.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                }, 3000);
                if (errno == 0) {

                    DeviceInfo.dismissConnecting();
                    String peer = intent.getStringExtra("peer");
                    if (device.getSn().equals(peer)) {

                        deviceIp = intent.getStringExtra("ip");
                        deviceArea = intent.getStringExtra("area");
                        videoPort = intent.getIntExtra("video_port", 0);
                        audioPort = intent.getIntExtra("audio_port", 0);
                        speakPort = intent.getIntExtra("speak_port", 0);
                        encryptionKey = intent.getStringExtra("pk");
                        // Connects only when the IP and all three ports arrived; otherwise the
                        // stored values are kept without connecting.
                        if (!TextUtils.isEmpty(deviceIp) && videoPort != 0 && audioPort != 0 && speakPort != 0) {
                            wakeupDelay = System.currentTimeMillis() - startTime;
                            Logger.debug(">>>Time wakeup back=", "" + wakeupDelay);

                            connectToDevice();
                            return;
                        }
                    }
                } else if (errno == -3) {

                    showP2pErrorDialog();
                } else if (errno == -4) {

                    Toast.makeText(LiveViewForTwoDetectionBak1.this, R.string.tip_device_not_support_key, Toast.LENGTH_LONG).show();
                    stopStreaming(2);
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String sn = intent.getStringExtra("udid");
                if (device.getSn().equals(sn)) {

                    Activity top = ActivityStack.getInstance().getTop();
                    if (top == null || !(top instanceof LiveViewForTwoDetectionBak1)) {

                        finish();
                        return;
                    }
                    showDeviceDeletedDialog(sn);
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)) {

                    fastStreamDelay = System.currentTimeMillis() - startTime;
                    Logger.debug(">>>Time fastStream=", "" + fastStreamDelay);

                    fastStreamTime = System.currentTimeMillis();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {

                String sn = intent.getStringExtra("sn");

                if (device.getSn().equals(sn)) {
                    Logger.debug(">>>Time preview=", "" + (System.currentTimeMillis() - startTime));

                    previewDelay = System.currentTimeMillis() - startTime;
                }

            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DISMISS_LOADING)) {

                mProgressBar.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
                LoadingDialog.dismiss();
            }
        }
    }

}
