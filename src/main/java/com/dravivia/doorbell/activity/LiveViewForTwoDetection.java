/*
 * Shows one device's live stream and lets the user edit its monitor areas: up to three two-point
 * rectangles, up to three eight-point polygons, or a cell grid that is edited in landscape. A
 * wakeup broadcast that carries the device's address, ports and key starts the session. UDP
 * receive threads for video and audio parse each datagram with ByteUtils.parse, either directly or
 * through a StreamReceiver, and feed it to the AudioPlayer streamer. The streamer's callbacks
 * queue encoded frames and build a MediaCodec decoder that renders onto the SurfaceView.
 * Heartbeat, status, keep-alive and sync threads run while running or reconnecting is set, and
 * packets arriving through P2PSession switch the session to relay mode. Areas are loaded from the
 * server in initViews, kept in detections in play-view pixels, and sent back by uploadDetections
 * or uploadGrid, while stopStreaming clears the flags and hands teardown to a StopWorkThread.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import com.dravivia.doorbell.widget.CutGrideView;
import com.dravivia.doorbell.widget.CutTopView;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.DragPolygonView;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.MyDrawRectView;
import com.dravivia.doorbell.widget.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI thread and several worker threads read and write the plain fields below without locks,
 * apart from pendingFrames; the loops that matter poll running, reconnecting and active, and also
 * stop once ActivityStack no longer reports this activity class on top.
 */
public class LiveViewForTwoDetection extends BaseActivity implements P2PSession.P2PClientCall, SwipeView.SwipeListener {

    /**
     * Log tag for Logger and android.util.Log calls; StopWorkThread repeats the same literal
     * because it is a static class.
     */
    final String tag = "VVV";
    final String sessionTag = ">>>:RDSession:";

    /**
     * Created and registered in onCreate, unregistered in onDestroy, so every broadcast it handles
     * arrives between those two callbacks.
     */
    DeviceStateReceiver stateReceiver;

    @BindView(R.id.detection_portrait_layout)
    LinearLayout detection_portrait_layout;
    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;


    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.title_views)
    RelativeLayout mTitleViews;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.progress_bar)
    RelativeLayout mProgressBar;
    @BindView(R.id.surfaceView)
    SurfaceView mSurfaceView;
    @BindView(R.id.play_background)
    ImageView mPlayBackground;
    @BindView(R.id.full_back)
    ImageView fullBack;
    @BindView(R.id.full_save)
    ImageView fullSave;
    @BindView(R.id.full_delete)
    ImageView fullDelete;
    @BindView(R.id.full_back_layout)
    LinearLayout fullBackLayout;
    @BindView(R.id.full_save_layout)
    LinearLayout fullSaveLayout;
    @BindView(R.id.setting_tips)
    TextView settingTips;

    @BindView(R.id.detection_list_view)
    ListView detectionListView;
    @BindView(R.id.detection_function_layout)
    LinearLayout detectionFunctionLayout;
    @BindView(R.id.detection_cut_view1)
    CutTopView detectionCutView1;
    @BindView(R.id.detection_cut_view2)
    CutTopView detectionCutView2;
    @BindView(R.id.detection_cut_view3)
    CutTopView detectionCutView3;

    @BindView(R.id.detection_gride_view)
    CutGrideView detectionGrideView;

    @BindView(R.id.detection_rraser_img)
    ImageView detectionRraserImg;

    @BindView(R.id.drag_polygon_view1)
    DragPolygonView dragPolygonView1;
    @BindView(R.id.drag_polygon_view2)
    DragPolygonView dragPolygonView2;
    @BindView(R.id.drag_polygon_view3)
    DragPolygonView dragPolygonView3;

    @BindView(R.id.detection_edit_img)
    ImageView detectionEditImg;
    @BindView(R.id.detection_seleceted_all_img)
    ImageView detectionSeletecedAllImg;
    @BindView(R.id.detection_add_layout)
    RelativeLayout detectionAddLayout;
    @BindView(R.id.detection_delete_layout)
    RelativeLayout detectionDeleteLayout;
    @BindView(R.id.detection_edit_layout)
    RelativeLayout detectionEditLayout;
    @BindView(R.id.detection_edit)
    EditText detectionEdit;
    @BindView(R.id.detection_save)
    ImageView detectionSave;

    /**
     * Read from the DEVICE_EXTRA parcelable in onCreate; almost every handler dereferences it, and
     * its serial is the key used to match broadcasts and server requests.
     */
    Device device;
    DetectionAdapter adapter;
    AlertDialog disconnectDialog;
    AlertDialog deletedDialog;
    /**
     * Only compared inside onAudioFrame, where the branch is empty.
     */
    int sampleRate = 16000;
    /**
     * Resolved from deviceIp in startConnection and used as the destination of every datagram sent
     * or received on the video, audio and control sockets.
     */
    InetAddress deviceAddress;
    /**
     * Chooses between an immediate stale-heartbeat check and a check 5 seconds later when a
     * device-heartbeat update arrives in DeviceStateReceiver.
     */
    private boolean heartbeatRequired = false;
    private boolean gridFlag = false;
    /**
     * Reference time in milliseconds for the wakeupDelay, previewDelay, fastStreamDelay and
     * first-frame timings logged below.
     */
    long openStartTime = 0L;
    long previewDelay = 0L;
    long wakeupDelay = 0L;
    /**
     * Set when the fast-streaming broadcast arrives; once it is non-zero the decode thread records
     * firstFrameDelay relative to fastStreamTime.
     */
    long fastStreamDelay = 0L;
    long fastStreamTime = 0L;
    long firstFrameDelay = 0L;
    /**
     * When true, a status update other than 1 for this device finishes the screen, unless the
     * brand keeps live view while offline.
     */
    boolean deviceLinked = false;
    boolean streamPaused = false;
    /**
     * Refreshed by startConnection and by every status JSON the status thread parses; a
     * device-heartbeat broadcast more than 10000 ms later triggers a reconnect through
     * stopStreaming(MODE_FIVE).
     */
    long lastHeartbeatTime = 0L;
    boolean talking = false;
    boolean muted = false;
    Thread videoThread;
    Thread decodeThread;
    Thread audioThread;
    Thread heartbeatThread;
    Thread statusThread;
    Thread loginTimerThread;
    /**
     * Holds [width, height] from DisplayUtils after initScreenSize; empty until then, so layout
     * code indexing it must run after onCreate has called initScreenSize.
     */
    int[] screenSize = new int[0];
    /**
     * Horizontal margin for the landscape buttons, so they sit beside a centred 16:9 picture; at
     * least 20 px.
     */
    int sideMargin = 0;
    /**
     * Guard for startConnection: TRUE means a session is already up and a repeated wakeup
     * broadcast is ignored; the reconnect path clears it before calling stopStreaming(MODE_FIVE).
     */
    Boolean connectedFlag = Boolean.FALSE;
    /**
     * reconnecting marks the relay path through P2PSession; the decode, heartbeat, keep-alive and
     * status loops continue while either it or running is set.
     */
    boolean reconnecting = false;
    /**
     * True while the direct UDP path is active; the audio and video receive loops and both sync
     * threads end once it turns false.
     */
    boolean running = false;
    /**
     * Cleared by exitPage so the decode loop, which also tests this flag, ends before the activity
     * finishes.
     */
    boolean active = true;
    Handler handler = new Handler();
    /**
     * Set by the first streamer callback after a start; it is not set again while stopping is
     * true.
     */
    boolean gotFrame = false;
    /**
     * Created in initStreamer on every startConnection; parsed packets from all three receive
     * paths are fed into it, and its listener drives decoding.
     */
    AudioPlayer streamer;
    private Bitmap lastFrame = null;
    long firstPacketTime = 0L;
    /**
     * Byte and packet counters reset when each receive thread starts; they feed the speed, loss
     * and missing-packet figures in sendHeartbeat.
     */
    long videoBytes;
    long audioBytes;
    int videoPackets;
    int audioPackets;
    /**
     * Shared by the heartbeat and status threads; closed by StopWorkThread, which also ends a
     * blocked receive on the status thread.
     */
    DatagramSocket controlSocket;
    DatagramSocket videoSocket;
    DatagramSocket audioSocket;
    /**
     * Only created when DoorbellApplication.useKcp is set; the receive loops then pass raw
     * datagrams to it instead of parsing them.
     */
    StreamReceiver videoChannel;
    StreamReceiver audioChannel;
    /**
     * Set when a receive thread is started and cleared when its loop ends; StopWorkThread inspects
     * these flags before releasing resources.
     */
    boolean videoRunning = false;
    boolean audioRunning = false;
    boolean pendingVideo = false;
    private ConcurrentLinkedQueue<byte[]> pendingPackets = new ConcurrentLinkedQueue<>();
    /**
     * Audio packets are parsed and counted either way, but they are only fed to the streamer while
     * this is true; stopStreaming clears it.
     */
    boolean audioEnabled = false;
    boolean recordingStarted = false;
    boolean landscapeAllowed = false;
    int localPort = 12200;
    boolean paused = false;
    /**
     * Guards pendingFrames between the streamer's onVideoFrame callback, which appends, and the
     * decode thread, which takes from index 0, so frames are decoded in arrival order.
     */
    private ReentrantLock frameLock = new ReentrantLock();
    List<EncodedFrame> pendingFrames = new ArrayList<>();
    boolean replayActive = false;
    /**
     * Milliseconds between the start and the end of a window of 15 rendered frames, written by the
     * decode thread.
     */
    long decodeLatency = 0L;
    boolean decoderRunning = false;
    /**
     * Counts every frame rendered to the surface; heartbeats report it as both the parser and the
     * surface count.
     */
    int decodedFrames = 0;
    /**
     * The Started flags keep startKeepAlive and startHeartbeat from being launched twice in one
     * session; the Running flags track whether those loops are still alive.
     */
    boolean keepAliveStarted = false;
    boolean keepAliveRunning = false;
    boolean heartbeatStarted = false;
    boolean heartbeatRunning = false;
    /**
     * Milliseconds between heartbeats: 1000 on the direct path and 5000 while reconnecting, chosen
     * again on every 100 ms tick.
     */
    int heartbeatInterval = 1000;
    boolean receiverStarted = false;
    /**
     * Video packet count reported by the device in status JSON; subtracting the local videoPackets
     * gives the missing count sent in heartbeats.
     */
    long remoteVideoPackets = 0L;
    boolean connectInProgress = false;
    /**
     * Latched on the first parsed packet of type 100 on any of the three receive paths.
     */
    boolean keyFrameSeen = false;
    /**
     * Counts relay packets of types 96, 95, 100 and 105 in p2pReceiveDataCall.
     */
    int frameCount = 0;
    /**
     * Set by stopStreaming so that later calls return early, except flag 2; cleared again by
     * startConnection, and it suppresses gotFrame updates.
     */
    boolean stopping = false;
    /**
     * Ensures the offline check in DeviceStateReceiver finishes the screen only once.
     */
    boolean deviceRemoved = false;

    /**
     * Stop flags passed to stopStreaming and on to PostStopRunnable: 1 shows the cover image
     * again, 2 and 4 finish the screen, 5 requests a wakeup and reconnects; 4 and 5 also skip
     * DeviceApi.stopLive.
     */
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    private final int MODE_FOUR = 4;
    private final int MODE_FIVE = 5;
    boolean pendingStop = false;
    /**
     * Tracks the current orientation as applied by onOrientation.
     */
    boolean portrait = true;
    /**
     * Last video size passed to fitSurface; onConfigurationChanged passes it in again to refit the
     * surface after rotation.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    /**
     * Loop flags of the two sync threads; each receive loop starts its sync thread only while its
     * flag is false, and p2pReceiveDataCall clears both when switching to relay.
     */
    boolean videoKeepAliveRunning = false;
    boolean audioKeepAliveRunning = false;
    /**
     * Built in configureDecoder and stopped and released by its decode thread when that thread's
     * loop ends.
     */
    MediaCodec videoDecoder;
    /**
     * Connection parameters copied from the wakeup broadcast; startConnection requires deviceIp
     * and the three ports, and peerKey is passed to every ByteUtils.parse call.
     */
    String deviceIp;
    String deviceArea;
    String peerKey;
    int videoPort;
    int audioPort;
    int speakPort;
    private SurfaceHolder surfaceHolder;
    /**
     * Captured in surfaceCreated and handed to MediaCodec.configure, which decodes straight onto
     * the SurfaceView.
     */
    Surface surface;


    /**
     * Areas with ids 1 to 3 whose coordinates are in play-view pixels (viewWidth by viewHeight);
     * addDetection refuses to add once three entries exist.
     */
    List<DetectionArea> detections = new ArrayList<>();
    /**
     * When both flags are false the screen uses two-point rectangles; onCreate sets them once from
     * brand and firmware.
     */
    boolean polygonMode = false;  // 8点多边形模式
    boolean gridMode = false;  // 网格模式
    /**
     * Throttles the no-permission toast on grid touches to one every 3000 ms.
     */
    long lastToastTime = 0L;

    /**
     * Landscape size and left margin of the play view in grid mode, computed in initSurface and
     * applied in onOrientation.
     */
    int gridHeight = 0;
    int gridWidth = 0;
    int gridLeftMargin = 0;

    StopTask stopTask = new StopTask();
    /**
     * Cover image decoded in showBackground; list thumbnails draw their areas on top of it, or on
     * a fixed drawable when it is null.
     */
    Bitmap homeBitmap = null;

    int statusBarHeight = 0;
    /**
     * viewWidth and viewHeight are the measured play-view size; itemWidth and itemHeight are the
     * thumbnail size, and their ratio scales stored areas for the list.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    int itemWidth = 0;
    int itemHeight = 0;
    /**
     * Id (1 to 3) of the area currently shown for drawing; createDetection also uses it as the id
     * of a new polygon.
     */
    private int selectedArea = 1;
    private float[] cutArr = new float[0];
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Set by toggleSelectAll and also by selectArea, so it also stands for "an area is selected"
     * when the back button decides whether to offer saving.
     */
    boolean selectAllChecked = false;
    /**
     * In edit mode a list tap toggles an area's check box for deletion instead of selecting it for
     * drawing.
     */
    boolean editMode = false;
    /**
     * Set on the first touch of the grid; the back handlers then ask the user whether to save
     * before leaving.
     */
    boolean gridTouched = false;

    /**
     * Swipe rows currently open; onSwipeOpened closes the others before adding, so at most one is
     * tracked at a time.
     */
    private ArrayList<SwipeView> openSwipeViews = new ArrayList<>();
    /**
     * Edited names keyed by list position, not area id; deleteSelected and createDetection rebuild
     * it whenever positions can shift.
     */
    private HashMap<Integer, String> detectionTexts = new HashMap<>();
    private boolean eraserOn = false;

    /**
     * Switches the list to multi-select for deletion: save and delete buttons appear, edit and add
     * disappear, and drawing is disabled on all six overlays so taps only toggle check boxes. A
     * single-area selection made through selectArea is cleared first, because selectAllChecked
     * doubles as that selection flag.
     */
    void enterEditMode() {
        editMode = true;
        if (selectAllChecked) {
            selectAllChecked = false;
            clearChecked();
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
     * Restores only the buttons; it neither re-enables drawing nor clears check boxes, so callers
     * follow it with resetSelection or selectArea as needed.
     */
    void exitEditMode() {
        editMode = false;
        detectionSave.setVisibility(View.GONE);
        detectionEditImg.setVisibility(View.VISIBLE);
        detectionAddLayout.setVisibility(View.VISIBLE);
        detectionDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * Binds an unbound socket to an ephemeral local port with a 100 ms receive timeout, so
     * blocking receives return often and loops can re-test their flags; returns null if creation
     * fails.
     */
    public DatagramSocket createSocket() {
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            s.setSoTimeout(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Receives audio datagrams on its own socket from the device's audio port until running clears
     * or the screen leaves the top of the stack. With useKcp, raw datagrams go to a StreamReceiver
     * whose onReceive parses reassembled data and whose onOutput sends its datagrams back to the
     * same port; otherwise each datagram is parsed directly.
     */
    private void startAudioStream(final int port) {
        audioRunning = true;
        if (DoorbellApplication.useKcp) {
            audioChannel = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
                @Override
                public void onReceive(String tag, byte[] encData, int dataType) {
                    if (encData == null || encData.length < 1) return;
                    if (!running) return;
                    ByteUtils frame = ByteUtils.parse(encData, peerKey);
                    if (frame == null) return;
                    if (audioEnabled) {
                        // Fed only while audioEnabled is set; parsing still happens so a bad key
                        // is rejected the same way in both states.
                        streamer.feed(frame);
                    }
                }

                @Override
                public void onOutput(byte[] udpData, int type) {
                    if (!running) return;
                    try {
                        DatagramPacket pk = new DatagramPacket(udpData, udpData.length, deviceAddress, port);
                        audioSocket.send(pk);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The socket is created inside the thread, and the sync thread is started from here on the
        // first pass, so it uses the same socket and therefore the same local port as the
        // receives.
        audioThread = new Thread() {
            @Override
            public void run() {
                audioSocket = createSocket();
                audioBytes = 0;
                audioPackets = 0;
                // One datagram per receive; anything longer than 1600 bytes is truncated by
                // DatagramSocket.
                byte[] buffer = new byte[1600];
                while (running && ActivityStack.getInstance().getTopActivity() != null
                        && (ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                    try {
                        System.currentTimeMillis();
                        if (!audioKeepAliveRunning) {
                            startAudioKeepAlive(port, audioSocket);
                        }
                        DatagramPacket dp = new DatagramPacket(buffer, 1600, deviceAddress, port);
                        // Throws SocketTimeoutException, an IOException, after 100 ms of silence;
                        // the empty catch then lets the loop re-test running.
                        audioSocket.receive(dp);
                        int frameSize = dp.getLength();
                        byte[] udpData = dp.getData();
                        if (udpData != null) {
                            // Copies exactly the received length, because buffer is overwritten by
                            // the next receive while the copy may still be in use.
                            byte[] eakData = new byte[frameSize];
                            System.arraycopy(udpData, 0, eakData, 0, frameSize);
                            if (DoorbellApplication.useKcp) {
                                // Counts raw datagram bytes before the StreamReceiver reassembles
                                // them, so the figures include transport overhead.
                                audioChannel.input(eakData, frameSize);
                                audioBytes += frameSize;
                                audioPackets++;
                                continue;
                            }

                            // Without KCP only datagrams whose first byte is 0x80 are parsed;
                            // others are dropped without counting.
                            if (udpData[0] == (byte) 0x80) {
                                ByteUtils data = ByteUtils.parse(eakData, peerKey);
                                if (data != null) {
                                    audioPackets++;
                                    audioBytes += frameSize;
                                    if (audioEnabled) {
                                        streamer.feed(data);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                // Runs once the loop ends; the audio socket is closed here rather than in
                // stopStreaming.
                audioRunning = false;
                if (audioChannel != null) {
                    audioChannel = null;
                }
                if (audioSocket != null) {
                    audioSocket.close();
                }
            }
        };
        audioThread.start();
    }

    /**
     * Receives video like startAudioStream does, but also latches keyFrameSeen for type 100 and,
     * on its first start in a session, creates the shared control socket and starts the heartbeat,
     * status and keep-alive threads. Parsed frames always go to the streamer, because its
     * callbacks feed the decoder.
     */
    private void startVideoStream(final int port) {
        videoRunning = true;
        if (DoorbellApplication.useKcp) {
            videoChannel = new StreamReceiver(device.getSn(), new StreamReceiver.StreamCallback() {
                @Override
                public void onReceive(String tag, byte[] dataEncrypted, int dataType) {
                    if (dataEncrypted == null || dataEncrypted.length < 1) return;
                    if (!running) return;
                    ByteUtils data = ByteUtils.parse(dataEncrypted, peerKey);
                    if (data == null) return;
                    if (!keyFrameSeen && data.getType() == 100) {
                        keyFrameSeen = true;
                    }
                    // Unlike audio, video is fed unconditionally once parsed and running is true.
                    streamer.feed(data);
                }

                @Override
                public void onOutput(byte[] udpData, int type) {
                    if (!running) return;
                    try {
                        DatagramPacket pk = new DatagramPacket(udpData, udpData.length, deviceAddress, port);
                        videoSocket.send(pk);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        videoThread = new Thread() {
            @Override
            public void run() {
                videoSocket = createSocket();
                // heartbeatStarted is cleared by stopStreaming, so a restarted session creates a
                // new control socket; on the relay path p2pReceiveDataCall does the same if this
                // thread never did.
                if (!heartbeatStarted) {
                    controlSocket = createSocket();
                    startHeartbeat(controlSocket, speakPort);
                    startStatusReceiver(controlSocket, speakPort);
                }
                if (!keepAliveStarted) {
                    startKeepAlive();
                }
                // The counters restart with each thread, so the first heartbeat's speed and loss
                // cover only this session.
                firstPacketTime = 0;
                videoBytes = 0;
                videoPackets = 0;
                byte[] buffer = new byte[1600];
                while (running && ActivityStack.getInstance().getTopActivity() != null
                        && (ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                    try {
                        System.currentTimeMillis();
                        if (!videoKeepAliveRunning) {
                            startVideoKeepAlive(port, videoSocket);
                        }

                        // Stamped on the first loop pass, before any datagram has arrived.
                        if (firstPacketTime == 0) {
                            firstPacketTime = System.currentTimeMillis();
                        }
                        DatagramPacket dp = new DatagramPacket(buffer, 1600, deviceAddress, port);
                        videoSocket.receive(dp);
                        int frameSize = dp.getLength();
                        byte[] udpData = dp.getData();
                        if (udpData != null) {
                            byte[] eakData = new byte[frameSize];
                            System.arraycopy(udpData, 0, eakData, 0, frameSize);
                            if (DoorbellApplication.useKcp) {
                                videoChannel.input(eakData, frameSize);
                                videoBytes += frameSize;
                                videoPackets++;
                                continue;
                            }

                            // Tests the copy, which holds the same first byte as the receive
                            // buffer.
                            if (eakData[0] == (byte) 0x80) {
                                ByteUtils data = ByteUtils.parse(eakData, peerKey);
                                if (data != null) {
                                    if (!keyFrameSeen && data.getType() == 100) {
                                        keyFrameSeen = true;
                                    }
                                    streamer.feed(data);
                                    videoBytes += frameSize;
                                    videoPackets++;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // videoChannel is dropped here so a later start with KCP creates a new
                // StreamReceiver.
                videoRunning = false;
                if (videoChannel != null) {
                    videoChannel = null;
                }
                if (videoSocket != null) {
                    videoSocket.close();
                }
            }
        };
        videoThread.start();
    }

    /**
     * Clearing active before finish makes the decode thread leave its loop and release the decoder
     * even if running is still true.
     */
    private void exitPage() {
        active = false;
        mProgressBar.setVisibility(View.GONE);
        finish();
    }

    /**
     * Builds a decoder from the parameter sets sent by the streamer: when pps is present the
     * stream is treated as AVC, with sps as csd-0 and pps as csd-1; when pps is null it is HEVC
     * with sps alone as csd-0. A dedicated thread then moves queued frames into the codec and
     * renders its output to surface. Exceptions during setup are only logged, leaving no decode
     * thread running.
     */
    private void configureDecoder(byte[] sps, final byte[] pps) {
        try {
            MediaFormat format;
            if (pps != null) {
                format = MediaFormat.createVideoFormat("video/avc", 720, 400);
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                videoDecoder = MediaCodec.createDecoderByType("video/avc");
            } else {
                format = MediaFormat.createVideoFormat("video/hevc", 720, 400);
                videoDecoder = MediaCodec.createDecoderByType("video/hevc");
            }
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            videoDecoder.configure(format, surface, null, 0);
            videoDecoder.start();
            // Tested by StopWorkThread before teardown; the decode thread clears it once the codec
            // is released.
            decoderRunning = true;
            // Each call starts a new decode thread; frames come from pendingFrames, which
            // onVideoFrame fills under frameLock.
            decodeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        long lastFpsTime = 0;
                        int fpsCount = 0;
                        boolean inputQueued = false;
                        int inputBufferId = -1;
                        // The loop also continues while reconnecting, so frames from the relay
                        // keep decoding after the direct path has stopped.
                        while ((running || reconnecting) && ActivityStack.getInstance().getTopActivity() != null && active
                                && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection) {
                            // An input buffer index, once dequeued, is kept until a frame is
                            // queued into it; -1 means none is held, which avoids dequeuing a
                            // second buffer while the first is still empty.
                            if (-1 == inputBufferId) {
                                inputBufferId = videoDecoder.dequeueInputBuffer(10000);
                            }
                            if (inputBufferId >= 0) {
                                // Only reached when both flags drop between the loop test and
                                // here; the codec then receives end of stream and eventually
                                // reports it on output.
                                if (!running && !reconnecting) {
                                    videoDecoder.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                } else if (pendingFrames.size() > 0) {
                                    // Takes the oldest frame under the lock; the size test above
                                    // runs without it, but only this thread removes entries, so
                                    // the list cannot empty in between.
                                    frameLock.lock();
                                    EncodedFrame w = pendingFrames.get(0);
                                    pendingFrames.remove(0);
                                    frameLock.unlock();
                                    if (w != null) {
                                        // Copies the whole backing array of the frame's ByteBuffer
                                        // and queues that many bytes with the frame's own
                                        // timestamp and flags.
                                        byte[] frame = w.getData().array();
                                        ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inputBufferId);
                                        inputBuffer.put(frame);
                                        videoDecoder.queueInputBuffer(inputBufferId, 0, frame.length, w.presentationTimeUs, w.flags);
                                        inputQueued = true;
                                        inputBufferId = -1;
                                    }
                                    // decode faster while frames are piling up
                                    long sleepMs = 100;
                                    // Pacing examples: 8 or more queued frames give 30 ms between
                                    // inputs, 2 to 7 give 60 ms, and 0 or 1 give 100 ms, so input
                                    // runs at up to about 33, 16 or 10 frames per second.
                                    if (pendingFrames.size() > 7) {
                                        sleepMs = 30;
                                    } else if (pendingFrames.size() > 1) {
                                        sleepMs = 60;
                                    }
                                    try {
                                        Thread.sleep(sleepMs);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Output is not polled until at least one frame has been queued, which
                            // avoids idle dequeueOutputBuffer calls before any input.
                            if (inputQueued == false) {
                                continue;
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            // Waits up to 10 ms (10000 microseconds) for a decoded frame.
                            int outputBufferId = videoDecoder.dequeueOutputBuffer(info, 10000);
                            if (outputBufferId < 0) {
                                if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                    continue;
                                }
                                // The first format change means the codec has produced output, so
                                // the loading spinner and the cover image are removed.
                                if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    hideLoading();
                                    continue;
                                }
                                if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    continue;
                                }
                                // Any other negative status is only logged and the loop continues.
                                Logger.d(tag, "mediacodec onError " + outputBufferId);
                                continue;
                            }
                            // Stops only when the flags equal END_OF_STREAM alone, then falls
                            // through to release the codec.
                            if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == info.flags) {
                                break;
                            }
                            if (info.size == 0) { // give up this frame
                                // An empty output buffer is returned without rendering, so it
                                // counts toward neither statistic.
                                videoDecoder.releaseOutputBuffer(outputBufferId, false);
                                continue;
                            }
                            videoDecoder.releaseOutputBuffer(outputBufferId, true); // render to surface
                            /**
                             * Handle first frame delay
                             */
                            if (fastStreamDelay > 0 && firstFrameDelay == 0) {
                                // Posted for every rendered frame until the UI thread has written
                                // firstFrameDelay, which is measured from fastStreamTime.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.d(">>>Time view w =", "" + (System.currentTimeMillis() - openStartTime));
                                        firstFrameDelay = System.currentTimeMillis() - fastStreamTime;
                                    }
                                });
                            }
                            /**
                             * Check decode latency
                             */
                            fpsCount++;
                            decodedFrames++;
                            // Example: with the window starting at 10000 ms and the 15th frame
                            // rendering at 11000 ms, decodeLatency becomes 1000; the window then
                            // restarts at the current time.
                            if (fpsCount >= 15) {
                                long nowLatency = System.currentTimeMillis() - lastFpsTime;
                                decodeLatency = nowLatency;
                                lastFpsTime = 0;
                                fpsCount = 0;
                            }
                            if (fpsCount == 0) {
                                lastFpsTime = System.currentTimeMillis();
                            }
                        }
                        Logger.d(tag, "开始释放videoDecoder");
                        // If stop throws IllegalStateException, the field is replaced by a new
                        // codec of the same mime type, and that codec is the one released below.
                        if (videoDecoder != null) {
                            try {
                                videoDecoder.stop();
                            } catch (IllegalStateException e) {
                                videoDecoder = null;
                                try {
                                    if (pps != null) {
                                        videoDecoder = MediaCodec.createDecoderByType("video/avc");
                                    } else {
                                        videoDecoder = MediaCodec.createDecoderByType("video/hevc");
                                    }
                                } catch (IOException io) {
                                }
                            }
                            videoDecoder.release();
                            videoDecoder = null;
                        }
                        // Cleared only after release, so StopWorkThread's check of this flag runs
                        // after the codec is gone.
                        decoderRunning = false;
                        Logger.d(tag, "释放videoDecoder了");
                    } catch (Exception e) {
                    }
                }
            };
            decodeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startConnection() {
        // A session that is already connected is not started again.
        Boolean alreadyConnected = connectedFlag;
        connectedFlag = alreadyConnected;
        if (alreadyConnected) {
            return;
        }
        // Sets the session flags before any thread starts, because every loop tests running on its
        // first pass.
        active = true;
        connectedFlag = Boolean.TRUE;
        lastHeartbeatTime = System.currentTimeMillis();
        running = true;
        stopping = false;
        gotFrame = false;
        try {
            // Both receive threads read deviceAddress on their first pass, so it has to be
            // resolved before they start; an unknown host leaves connectedFlag TRUE with no
            // threads running.
            deviceAddress = InetAddress.getByName(deviceIp);
            // A new streamer is built per session before any receive thread can call feed on it.
            initStreamer();
            startVideoStream(videoPort);
            startAudioStream(audioPort);
            boolean preview = deviceLinked;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runnable that asks DeviceApi to stop the live stream for this device's serial.
     */
    class StopTask implements Runnable {

        @Override
        public void run() {
            DeviceApi.stopLive(device.getSn());
        }
    }

    /**
     * Tears a session down in two stages: here on the caller's thread it hangs up, asks the device
     * to stop unless the flag is 4 or 5, clears every loop flag and detaches from P2PSession; a
     * StopWorkThread then stops the streamer, closes the control socket and posts the
     * flag-specific follow-up. The flag must be one of the values PostStopRunnable handles,
     * otherwise the default case shows the cover image.
     */
    private void stopStreaming(int flag) {
        Logger.d(tag, "stopWork: type=" + flag);
        // Repeated calls are ignored once stopping is set, except flag 2; for example, the
        // deleted-device dialog's stop still finishes the screen after a reconnect stop has
        // already run.
        if (stopping && flag != 2) {
            return;
        }
        if (recordingStarted) {
            DeviceApi.hangUp(device.getSn());
        }
        stopping = true;
        if (running || reconnecting) {
            if (MODE_FOUR != flag && MODE_FIVE != flag) {
                DeviceApi.stopLive(device.getSn());
            }
        }
        // Clearing both flags ends every worker loop: both receive loops, the decode loop,
        // heartbeat, keep-alive, status and both sync threads.
        running = false;
        reconnecting = false;
        // Reset so the next session's first video thread starts new heartbeat, status and
        // keep-alive threads on a new control socket.
        heartbeatStarted = false;
        keepAliveStarted = false;
        audioEnabled = false;
        gotFrame = false;
        // Detaching the listener stops p2pReceiveDataCall, which could otherwise set reconnecting
        // again and revive the loops.
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).removeListener(this);
        Logger.d(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");
        StopWorkThread task = new StopWorkThread(this, flag);
        task.start();
    }

    /**
     * Loads the cached cover image for this device and sets the title. The file starts with the
     * bytes of "LiveHome", which are skipped: a 1008-byte file is decoded from offset 8 for 1000
     * bytes. A missing file shows a fixed drawable; a file that fails to decode leaves the
     * background unchanged.
     */
    private void showBackground() {
        mTitle.setText(device.getName());
        String file = FileUtils.getCachePath(this) + ServerConfig.liveViewCoverDir + device.getSn() + ".livehome";
        if (new File(file).exists()) {
            byte[] fileBuffer = FileUtils.readBytes(file);
            byte[] customTitle = "LiveHome".getBytes();
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(fileBuffer, customTitle.length, fileBuffer.length - customTitle.length);
                if (bitmap != null) {
                    // Kept for the list adapter, which draws area thumbnails over the same image.
                    homeBitmap = bitmap;
                    mPlayBackground.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
            }
        } else {
            mPlayBackground.setImageResource(2131624808);
        }
    }

    /**
     * Window params
     */
    private void setupWindow() {
        // Makes the content lay out behind the status and navigation bars with a transparent
        // status bar on API 21 and above, then stores the status bar height for later margin
        // maths.
        Window window = getWindow();
        // requestFeature must run before setContentView, which is why onCreate calls setupWindow
        // first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Subtracted from the landscape width in initSurface when centring the grid view.
        statusBarHeight = DisplayUtils.getStatusBarHeight(this);
    }

    /**
     * Reads the device, picks one of three editing modes from brand and firmware, sizes the
     * screen, registers the broadcast receiver and loads the areas. The streams do not start here;
     * they start when a wakeup broadcast for this device arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView because of the window feature request.
        setupWindow();
        setContentView(2131492949);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = intent.getParcelableExtra("DEVICE_EXTRA");
        }
        // With no firmware version the default rectangle mode is kept.
        if (device.getFirmwareVersion() != null) {
            // Brands that use rectangle detection skip the version check entirely.
            if (DoorbellApplication.usesRectDetection(device.getBrand())) {
                polygonMode = false;
                gridMode = false;
            } else {
                // Version text is turned into a number by removing dots, so "2.1.2" becomes 212
                // and "2.0.5" becomes 205; the thresholds below compare those numbers.
                int version = Integer.valueOf(device.getFirmwareVersion().trim().replace(".", ""));
                // For these brands, 212 and above use the grid, 203 to 211 use polygons, and 202
                // and below keep rectangles.
                if (DoorbellApplication.usesGridSince212(device.getBrand())) {
                    if (version >= 212) { // 大于等于2.1.2升级侦测网格
                        polygonMode = false;
                        gridMode = true;
                        // The grid mode background is set on the surface container while the mode
                        // is chosen.
                        surfaceMain.setBackground(getResources().getDrawable(2131099698));
                    } else {
                        if (version <= 202) { // 小于等于2.0.2老的侦测框
                            polygonMode = false;
                            gridMode = false;
                        } else { // 大于2.0.2 是8点多边形侦测框
                            polygonMode = true;
                            gridMode = false;
                        }
                    }
                } else if (DoorbellApplication.usesGridSince205(device.getBrand())) {
                    // For these brands, 205 and above use the grid, 203 and 204 use polygons, and
                    // 202 and below keep rectangles.
                    if (version >= 205) { // 大于2.0.5升级侦测网格
                        polygonMode = false;
                        gridMode = true;
                        surfaceMain.setBackground(getResources().getDrawable(2131099698));
                    } else {
                        if (version <= 202) { // 小于等于2.0.2老的侦测框
                            polygonMode = false;
                            gridMode = false;
                        } else if (version > 202 && version < 205) { // 大于2.0.2小于2.0.5是8点多边形侦测框
                            polygonMode = true;
                            gridMode = false;
                        }
                    }
                } else {
                    // Device types 4 and 6 use the grid from 200 upward when the brand supports
                    // that threshold, polygons below it, and the grid at any version otherwise.
                    if (device.getType() == 6 || device.getType() == 4) {
                        if (DoorbellApplication.usesGridSince200(device.getBrand())) {
                            if (version >= 200) {
                                polygonMode = false;
                                gridMode = true;
                                surfaceMain.setBackground(getResources().getDrawable(2131099698));
                            } else { // 小于2.0.0是8点多边形侦测框
                                polygonMode = true;
                                gridMode = false;
                            }
                        } else {
                            polygonMode = false;
                            gridMode = true;
                            surfaceMain.setBackground(getResources().getDrawable(2131099698));
                        }
                    } else {
                        // Every other device follows the same 202 and 205 thresholds as the brands
                        // above.
                        if (version <= 202) { // 小于等于2.0.2老的侦测框
                            polygonMode = false;
                            gridMode = false;
                        } else if (version > 202 && version < 205) { // 大于2.0.2小于2.0.5是8点多边形侦测框
                            polygonMode = true;
                            gridMode = false;
                        } else if (version >= 205) {
                            polygonMode = false;
                            gridMode = true;
                            surfaceMain.setBackground(getResources().getDrawable(2131099698));
                        }
                    }
                }
            }
        }
        // Screen size is needed before initSurface, whose posted runnable reads screenSize.
        initScreenSize();
        initSurface();
        // The receiver is registered before the device null check, so finishing here still leaves
        // it for onDestroy to unregister.
        stateReceiver = new DeviceStateReceiver();
        registerStateReceiver();
        if (device == null) {
            finish();
            return;
        }
        showBackground();
        // Outside grid mode, a hint is shown when the device does not allow editing.
        if (!device.canEdit() && !gridMode) {
            settingTips.setVisibility(View.VISIBLE);
        }
        if (gridMode) {
            // In grid mode the first touch marks the grid as changed; without edit permission
            // drawing is switched off and a toast appears at most once every 3000 ms.
            detectionGrideView.setOnTouchMove(new CutGrideView.OnTouchMoveListener() {
                @Override
                public void onTouchMove() {
                    if (!gridTouched) {
                        gridTouched = true;
                    }
                    if (!device.canEdit()) {
                        detectionGrideView.setDrawEnabled(false);
                        if (System.currentTimeMillis() - lastToastTime < 3000) {
                            return;
                        }
                        Toast.makeText(LiveViewForTwoDetection.this, 2131821147, Toast.LENGTH_SHORT).show();
                        lastToastTime = System.currentTimeMillis();
                    }
                }
            });
        }
        mProgressBar.setVisibility(View.GONE);

        // Runs synchronously before the runnable posted by initSurface, so overlays and their
        // listeners exist before initViews fetches and places the stored areas.
        initCutAreas();
    }

    /**
     * The filter registered here contains ACTION_LOADING_FINISHED and the other actions
     * DeviceStateReceiver handles.
     */
    public void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_LOADING_FINISHED);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_UPDATED);
        intentFilter.addAction(DoorbellApplication.ACTION_CLOSE_LIVE);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_RESET);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_RENAMED);
        intentFilter.addAction("ACTION_DEVICE_STATE_WAKEUP");
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        intentFilter.addAction("ACTION_DEVICE_STATE_PREVIEW_START");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver.
        ContextCompat.registerReceiver(this, stateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handles device-list updates, close, reset and rename in a first if-else chain, then wakeup,
     * deletion, streaming timing and loading completion in a second one; each action matches only
     * one branch. It is registered without a handler, so onReceive runs on the main thread and may
     * touch views.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {
                ArrayList<Device> devicesBuff = intent.getParcelableArrayListExtra("devices");
                String cmd = intent.getStringExtra("cmd");
                // Only the entry whose serial matches this device is applied; the loop breaks
                // after it.
                if (devicesBuff != null && devicesBuff.size() > 0) {
                    for (int position = 0; position < devicesBuff.size(); position++) {
                        Device newDevice = devicesBuff.get(position);
                        if (newDevice.getSn().equals(device.getSn())) {
                            device.setStatus(newDevice.getStatus());
                            device.setWorkMode(newDevice.getWorkMode());
                            // A linked device whose status is no longer 1 closes the screen once,
                            // unless its brand keeps live view while offline.
                            if (deviceLinked && !deviceRemoved && newDevice.getStatus() != 1
                                    && !DoorbellApplication.keepsLiveWhenOffline(device.getBrand())) {
                                deviceRemoved = true;
                                finish();
                            }
                            // Only device-heartbeat updates with a non-zero status go on to the
                            // stale check below.
                            if (newDevice.getStatus() == 0 || !"device-heartbeat".equals(cmd)) {
                                break;
                            }
                            if (heartbeatRequired) {
                                // 收到心跳，检查是否需要重连
                                long lostTime = System.currentTimeMillis() - lastHeartbeatTime;
                                // Example: the last status JSON arrived at 100000 ms and this
                                // heartbeat arrives at 111000 ms; 11000 exceeds 10000, so
                                // connectedFlag is cleared and the session is torn down with flag
                                // 5, which reconnects.
                                if (lostTime > 10000 && !connectInProgress) {
                                    connectedFlag = Boolean.FALSE;
                                    stopStreaming(MODE_FIVE);
                                    Logger.d(">>>:=", "开始重新换新1");
                                }
                                break;
                            }
                            // Without heartbeatRequired the same test runs 5000 ms later on the
                            // handler; ACTION_LOADING_FINISHED removes all pending handler
                            // callbacks, including this one.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long lostTime = System.currentTimeMillis() - lastHeartbeatTime;
                                    if (lostTime > 10000) {
                                        connectedFlag = Boolean.FALSE;
                                        stopStreaming(MODE_FIVE);
                                        Logger.d(">>>:=", "开始重新换新1");
                                    }
                                }
                            }, 5000);
                            break;
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_CLOSE_LIVE.equals(intent.getAction())) {
                // Closes the screen without stopStreaming; the worker loops end once this activity
                // is no longer on top of the stack.
                finish();
            } else if (DoorbellApplication.ACTION_DEVICE_RESET.equals(intent.getAction())) {
                device.setPending(false);
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                // Keeps the title in step with a rename made elsewhere.
                String devName = intent.getStringExtra("name");
                device.setName(devName);
                mTitle.setText(device.getName());
            }
            if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
                // Wakeup results are ignored unless this screen is on top, so a hidden instance
                // does not start streams.
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity == null || !(activity instanceof LiveViewForTwoDetection)) {
                    return;
                }
                int err = intent.getIntExtra("err_no", 0);
                // The loading dialog closes 3000 ms after any wakeup result, success or not.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                }, 3000);
                // err 0 carries the connection parameters; a result for another device's serial is
                // ignored after the wakeup state is reset.
                if (err == 0) {
                    DeviceInfo.resetWakeup();
                    String udid = intent.getStringExtra("peer");
                    if (!device.getSn().equals(udid)) {
                        return;
                    }
                    deviceIp = intent.getStringExtra("ip");
                    deviceArea = intent.getStringExtra("area");
                    videoPort = intent.getIntExtra("video_port", 0);
                    audioPort = intent.getIntExtra("audio_port", 0);
                    speakPort = intent.getIntExtra("speak_port", 0);
                    peerKey = intent.getStringExtra("pk");
                    // All four values are required; a broadcast missing any of them leaves the
                    // session unstarted.
                    if (TextUtils.isEmpty(deviceIp) || videoPort == 0 || audioPort == 0 || speakPort == 0) {
                        return;
                    }
                    wakeupDelay = (System.currentTimeMillis() - openStartTime);
                    Logger.d(">>>Time wakeup back=", "" + wakeupDelay);
                    // A second successful wakeup for the same session returns early inside
                    // startConnection because connectedFlag is already TRUE.
                    startConnection();
                } else if (err == -3) {
                    // err -3 asks the user to confirm; confirming stops with flag 2, which
                    // finishes the screen.
                    showDisconnectDialog();
                } else if (err == -4) {
                    // err -4 shows a long toast and stops with flag 2.
                    Toast.makeText(LiveViewForTwoDetection.this, 2131820794, Toast.LENGTH_LONG).show();
                    stopStreaming(MODE_TWO);
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // A deleted device shows a blocking dialog when this screen is visible and
                // finishes silently otherwise.
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (activity != null && activity instanceof LiveViewForTwoDetection) {
                        showDeletedDialog(udid);
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                String udid = intent.getStringExtra("sn");
                if (device.getSn().equals(udid)) {
                    // Recorded only for this device; once fastStreamDelay is positive the decode
                    // thread starts measuring first-frame delay.
                    fastStreamDelay = (System.currentTimeMillis() - openStartTime);
                    Logger.d(">>>Time fastStream=", "" + fastStreamDelay);
                    fastStreamTime = System.currentTimeMillis();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                String udid = intent.getStringExtra("sn");
                if (device.getSn().equals(udid)) {
                    Logger.d(">>>Time preview=", "" + (System.currentTimeMillis() - openStartTime));
                    previewDelay = (System.currentTimeMillis() - openStartTime);
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_LOADING_FINISHED)) {
                // Clears every pending handler callback, including delayed loading dismissals and
                // the 5-second heartbeat recheck.
                mProgressBar.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
                LoadingDialog.dismiss();
            }
        }
    }

    /**
     * Every 10000 ms, counted in 500 ms sleeps (20 ticks), sends DeviceApi.sendHeartbeat with the
     * stored login name while running or reconnecting. The thread ends when both flags clear or
     * the screen leaves the top of the stack, and keepAliveRunning records that for
     * StopWorkThread.
     */
    private void startKeepAlive() {
        keepAliveRunning = true;
        keepAliveStarted = true;
        loginTimerThread = new Thread() {
            @Override
            public void run() {
                int count = 0;
                while (running || reconnecting) {
                    if (ActivityStack.getInstance().getTopActivity() == null
                            || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                        keepAliveRunning = false;
                        return;
                    }
                    try {
                        Thread.sleep(500);
                        count += 500;
                        if (count >= 10000) {
                            count = 0;
                            // The flags are tested again after the sleep, so a session stopped
                            // mid-interval sends nothing more.
                            if (running || reconnecting) {
                                DeviceApi.sendHeartbeat(PrefsUtils.getString(LiveViewForTwoDetection.this, "login_username", ""), device.getSn());
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                keepAliveRunning = false;
            }
        };
        loginTimerThread.start();
    }

    /**
     * Sends one JSON status datagram on the control socket with loss, throughput and packet
     * counts. Loss is the first entry of the streamer's loss stats divided by the second, so [3,
     * 100] gives 0.03, and the stats are reset afterwards so each heartbeat covers only its own
     * interval. speed divides the bytes since preVideoBytes by 1024 and by 5 in long arithmetic:
     * 512000 new bytes give 500 / 5 = 100.
     */
    private void sendHeartbeat(long preVideoBytes, long receiveVideoCount, long missingVideoCount, long parserVideoCount, long surfaceVideoCount, DatagramSocket socket, int socketPort) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        data.put("cmd", "rdsession-heartbeat");
        data.put("udid", DoorbellApplication.getUdid());
        data.put("peer", device.getSn());
        data.put("type", "udp");
        int[] nowData;
        if (streamer != null) {
            nowData = streamer.getLossStats();
            streamer.resetLossStats();
        } else {
            nowData = null;
        }
        float loss = 0;
        if (nowData[1] != 0) {
            loss = (float) nowData[0] / nowData[1]; // 丢包率
        }
        // 1 点对点, 2 中转
        if (running) {
            data.put("net_mode", 1);
        } else {
            data.put("net_mode", 2);
        }
        data.put("speed", (videoBytes - preVideoBytes) / 1024L / 5L);
        data.put("packet_loss", loss);
        data.put("receive_video_count", receiveVideoCount);
        data.put("miss_video_count", missingVideoCount);
        data.put("parser_video_count", parserVideoCount);
        data.put("surface_video_count", surfaceVideoCount);
        byte[] plain = data.toString().getBytes();
        // The JSON bytes pass through PacketPrefixer with NO_PRE before sending, the same framing
        // sendSync uses.
        byte[] packet = new PacketPrefixer(plain).applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        socket.send(new DatagramPacket(packet, packet.length, deviceAddress, socketPort));
    }

    /**
     * Sends heartbeats on the given socket every heartbeatInterval, counted in 100 ms ticks. count
     * starts at 4500, so on the direct path the first heartbeat goes out after one tick (4600
     * reaches 1000); while reconnecting it goes out after six ticks, when count reaches 5000.
     * After each attempt count restarts at 0, giving 1000 or 5000 ms between later heartbeats.
     */
    private void startHeartbeat(final DatagramSocket socket, final int socketPort) {
        heartbeatRunning = true;
        heartbeatStarted = true;
        heartbeatThread = new Thread() {
            @Override
            public void run() {
                // Moves forward only after a successful send, so a failed send makes the next
                // speed figure cover both intervals.
                long preVideoBytes = videoBytes;
                int count = 4500;
                while (running || reconnecting) {
                    if (ActivityStack.getInstance().getTopActivity() == null
                            || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                        heartbeatRunning = false;
                        return;
                    }
                    try {
                        Thread.sleep(100);
                        count += 100;
                        // The interval is chosen again on every tick, so it follows a switch to or
                        // from the relay path within 100 ms.
                        if (reconnecting) {
                            heartbeatInterval = 5000;
                        } else {
                            heartbeatInterval = 1000;
                        }
                        if (count < heartbeatInterval) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the send and waits for the next tick.
                        continue;
                    }
                    // The device's own count minus the local one, for example 1200 reported and
                    // 1150 received gives 50 missing.
                    long missingVideoCount = remoteVideoPackets - videoPackets;
                    long receiveVideoCount = videoPackets;
                    long parserVideoCount = decodedFrames;
                    long surfaceVideoCount = decodedFrames;
                    try {
                        sendHeartbeat(preVideoBytes, receiveVideoCount, missingVideoCount, parserVideoCount, surfaceVideoCount, socket, socketPort);
                        preVideoBytes = videoBytes;
                    } catch (IOException | JSONException e) {
                    }
                    // Reset even when sending failed, so a broken socket is retried once per
                    // interval instead of on every tick.
                    count = 0;
                }
                heartbeatRunning = false;
            }
        };
        heartbeatThread.start();
    }

    /**
     * Sends a sync with from set to 2 from the audio socket every 2000 ms, so the device learns
     * the port it should send audio to. The loop ends when running or audioKeepAliveRunning
     * clears; a send failure or interrupt also ends the thread while leaving audioKeepAliveRunning
     * true, so the receive loop does not start another one.
     */
    public void startAudioKeepAlive(final int port, final DatagramSocket socket) {
        audioKeepAliveRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (audioKeepAliveRunning) {
                        if (running == false) {
                            break;
                        }
                        sendSync(port, socket, 2);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException | IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as the audio keep-alive but with from set to 1 on the video socket;
     * videoKeepAliveRunning is cleared by p2pReceiveDataCall when the session switches to relay.
     */
    public void startVideoKeepAlive(final int port, final DatagramSocket socket) {
        videoKeepAliveRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (videoKeepAliveRunning) {
                        if (running == false) {
                            break;
                        }
                        sendSync(port, socket, 1);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException | IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the sync JSON with this app's udid, the device serial and, when KCP is used,
     * kcp_enable 1. The k field is "0" followed by the MD5 of signKey, udid and the word sync
     * concatenated, and from tells the device which socket sent it, 1 for video and 2 for audio.
     */
    private void sendSync(int port, DatagramSocket socket, int type) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        data.put("cmd", "sync");
        data.put("udid", DoorbellApplication.getUdid());
        data.put("peer", device.getSn());
        data.put("type", "udp");
        if (DoorbellApplication.useKcp) {
            data.put("kcp_enable", 1);
        }
        data.put("k", "0" + FileUtils.md5(DoorbellApplication.signKey + DoorbellApplication.getUdid() + "sync"));
        data.put("from", type);
        byte[] plain = data.toString().getBytes();
        byte[] packet = new PacketPrefixer(plain).applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        DatagramPacket dp = new DatagramPacket(packet, packet.length, deviceAddress, port);
        Logger.d(tag, "发送的数据sync=" + data.toString());
        socket.send(dp);
    }

    /**
     * In grid mode, unsaved grid touches on an editable device lead to the save-or-leave dialog
     * first; in the other modes this landscape button only switches orientation.
     */
    @OnClick({R.id.full_back})
    void backScreen() {
        if (gridMode) {
            if (gridTouched && device.canEdit()) {
                // Cleared before the dialog so a second back press leaves without asking again.
                gridTouched = false;
                confirmExit();
                return;
            }
            exitPage();
        } else {
            toggleOrientation();
        }
    }

    /**
     * The title bar back button: grid mode leaves at once. In the other modes, pending edits or a
     * selection are first closed and committed locally, then the user chooses between leaving and
     * uploading; otherwise landscape returns to portrait before a further press leaves.
     */
    @OnClick({R.id.back})
    void backOnClick() {
        if (gridMode) {
            exitPage();
        } else {
            if (editMode || selectAllChecked) {
                editMode = false;
                selectAllChecked = false;
                exitEditMode();
                // resetSelection clears checks and selection, collectDetections drops empty
                // rectangles and rebuilds polygons from the overlays, and sortAndRefresh redraws
                // the list, in that order, so the dialog acts on the committed list.
                resetSelection();
                clearChecked();
                collectDetections();
                sortAndRefresh();
                confirmExitAndSave();
            } else {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    exitPage();
                }
            }
        }
    }

    /**
     * Deleting requires edit permission and a device status other than 0, each refused with its
     * own toast.
     */
    @OnClick({R.id.delete_detection})
    void deleteMoreDetection() {
        if (!device.canEdit()) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821147, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131820831, Toast.LENGTH_SHORT).show();
            return;
        }
        confirmDelete();
    }

    /**
     * Adds the next free area id unless three areas exist: a list holding ids 1 and 3 has size 2,
     * so it is allowed and createDetection picks id 2.
     */
    @OnClick({R.id.detection_add_layout})
    void addDetection() {
        if (!device.canEdit()) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821147, Toast.LENGTH_SHORT).show();
            return;
        }
        if (detections != null) {
            if (detections.size() > 2) {
                Toast.makeText(LiveViewForTwoDetection.this, 2131820781, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Grid mode has no separate areas, so nothing is added there.
        if (!gridMode) {
            createDetection();
            exitEditMode();
            // The save button replaces the edit icon so the new area can be uploaded through
            // confirmSave.
            detectionSave.setVisibility(View.VISIBLE);
            detectionEditImg.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.detection_edit_img})
    void goEditDetection() {
        if (!device.canEdit()) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821147, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131820831, Toast.LENGTH_SHORT).show();
            return;
        }
        // Edit mode is entered before the refresh so getView draws the check icons.
        enterEditMode();
        sortAndRefresh();
    }

    /**
     * In edit mode save only commits the list locally and leaves edit mode; outside edit mode it
     * asks for confirmation and uploads.
     */
    @OnClick({R.id.detection_save})
    void goSaveDetection() {
        if (!device.canEdit()) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821147, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131820831, Toast.LENGTH_SHORT).show();
            return;
        }
        if (editMode) {
            collectDetections();
            exitEditMode();
            resetSelection();
            sortAndRefresh();
        } else {
            confirmSave();
        }
    }

    @OnClick({R.id.detection_seleceted_all_img})
    void goSelectView() {
        toggleSelectAll();
    }

    @OnClick({R.id.detection_rraser_img})
    void goEraserView() {
        // Grid tools are refused only when the device is not editable and the grid is in use.
        if (!device.canEdit() && gridMode) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821146, Toast.LENGTH_SHORT).show();
            return;
        }
        toggleEraser();
    }

    @OnClick({R.id.detection_reverse})
    void goReverseView() {
        if (!device.canEdit() && gridMode) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821146, Toast.LENGTH_SHORT).show();
            return;
        }
        detectionGrideView.reverse();
    }

    @OnClick({R.id.detection_clear})
    void goClearView() {
        if (!device.canEdit() && gridMode) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821146, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing also turns the eraser off, then uploads the grid with enable 0.
        detectionGrideView.clear();
        eraserOn = false;
        detectionGrideView.setRaser(false);
        detectionRraserImg.setBackground(getResources().getDrawable(2131624238));
        uploadGrid(0);
    }

    @OnClick({R.id.full_save})
    void grideViewSave() {
        if (!device.canEdit() && gridMode) {
            Toast.makeText(LiveViewForTwoDetection.this, 2131821146, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving from the landscape bar uploads only in grid mode, with enable 1.
        if (gridMode) {
            uploadGrid(1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // gridTouched is only set by the grid listener, so outside grid mode this always leaves at
        // once.
        if (gridTouched && device.canEdit()) {
            gridTouched = false;
            confirmExit();
            return;
        }
        exitPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the worker threads are not joined here.
        unregisterReceiver(stateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Switches between showing the system bars with a transparent status bar and the sticky
     * immersive full screen used in landscape.
     */
    void showSystemBars(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Relays out for the new orientation, then refits the surface to the last known video
        // size, since the window size has changed.
        super.onConfigurationChanged(newConfig);
        onOrientation(newConfig);
        fitSurface(videoWidth, videoHeight);
    }

    /**
     * Landscape shows the full-screen back and save bars and hides the system bars and title; grid
     * mode also swaps the portrait controls for the grid. Portrait restores the 16:9 view below
     * the title. Layout changes are posted to mPlayViews so they apply after the current layout
     * pass.
     */
    private void onOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullBackLayout.setVisibility(View.VISIBLE);
            fullSaveLayout.setVisibility(View.VISIBLE);

            showSystemBars(false);
            portrait = false;
            mTitleViews.setVisibility(View.GONE);
            if (gridMode) {
                fullDelete.setVisibility(View.GONE);
                detectionEditLayout.setVisibility(View.GONE);
                mPlayViews.post(new Runnable() {
                    @Override
                    public void run() {
                        // Centres the play view at the grid size from initSurface and drops the
                        // below-title rule used in portrait.
                        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                        para.height = gridHeight;
                        para.width = gridWidth;
                        para.leftMargin = gridLeftMargin;
                        para.removeRule(RelativeLayout.BELOW);
                        para.addRule(RelativeLayout.CENTER_IN_PARENT);
                        para.topMargin = 0;
                        para.bottomMargin = 0;
                        mPlayViews.setLayoutParams(para);
                    }
                });
                detectionGrideView.setVisibility(View.VISIBLE);
                detection_portrait_layout.setVisibility(View.GONE);
                mTitleViews.setVisibility(View.GONE);

            } else {
                fullDelete.setVisibility(View.VISIBLE);
                detectionEditLayout.setVisibility(View.VISIBLE);
                mPlayViews.post(new Runnable() {
                    @Override
                    public void run() {
                        // With screenSize [1080, 2340] the view becomes 1920 wide and 1080 high
                        // with a left margin of (2340 - 1920) / 2 = 210.
                        int width = screenSize[0];
                        int height = width * 16 / 9;
                        int leftMargin = (screenSize[1] - height) / 2;
                        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                        para.height = width;
                        para.width = height;
                        para.leftMargin = leftMargin;
                        mPlayViews.setLayoutParams(para);
                    }
                });
            }
        } else {
            DeviceInfo.onPortrait(LiveViewForTwoDetection.this);
            fullBackLayout.setVisibility(View.GONE);
            fullSaveLayout.setVisibility(View.GONE);
            fullDelete.setVisibility(View.GONE);
            detectionEditLayout.setVisibility(View.GONE);

            showSystemBars(true);
            portrait = true;
            mTitleViews.setVisibility(View.VISIBLE);
            mPlayViews.post(new Runnable() {
                @Override
                public void run() {
                    // With a screen width of 1080 the portrait view becomes 1080 by 607 (1080 * 9
                    // / 16 in integer maths).
                    int width = screenSize[0];
                    int height = width * 9 / 16;
                    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    para.height = height;
                    para.width = width;
                    para.leftMargin = 0;
                    para.addRule(RelativeLayout.BELOW, R.id.title_views);
                    para.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayViews.setLayoutParams(para);
                }
            });
            // Portrait grid mode hides the grid and shows the portrait controls again.
            if (gridMode) {
                mTitleViews.setVisibility(View.VISIBLE);
                detection_portrait_layout.setVisibility(View.VISIBLE);
                detectionGrideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles only the requested orientation; the layout follows through onConfigurationChanged.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The only button stops the session with flag 2, which finishes the screen; tapping outside
     * does not dismiss it.
     */
    private void showDisconnectDialog() {
        disconnectDialog = new AlertDialog.Builder(this).create();
        disconnectDialog.setMessage(getResources().getString(2131821250));
        disconnectDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820684), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                disconnectDialog.dismiss();
                stopStreaming(MODE_TWO);
                Logger.i(">>>p2p", "3304");
            }
        });
        disconnectDialog.setCanceledOnTouchOutside(false);
        disconnectDialog.show();
    }

    /**
     * Shown at most once at a time. The device name is found by indexOf with a probe Device that
     * holds only the serial, so a match depends on Device.equals; no match leaves the name empty.
     */
    private void showDeletedDialog(String udid) {
        if (deletedDialog != null && deletedDialog.isShowing()) {
            return;
        }
        deletedDialog = new AlertDialog.Builder(this).create();
        String deviceName = "";
        if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
            Device lookup = new Device();
            lookup.setSn(udid);
            int pos = DoorbellApplication.devices.indexOf(lookup);
            if (pos >= 0) {
                deviceName = DoorbellApplication.devices.get(pos).getName();
            }
        }
        deletedDialog.setTitle(getResources().getString(2131820792) + deviceName);
        deletedDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820544), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletedDialog.dismiss();
                // Flag 2 is the one stop that runs even if a previous stop is in progress, so this
                // always finishes the screen.
                stopStreaming(2);
            }
        });
        deletedDialog.setCanceledOnTouchOutside(false);
        deletedDialog.show();
    }

    /**
     * Stores the video size, then sizes the SurfaceView to the largest box with the video's aspect
     * ratio inside the window, swapping the decor width and height if they disagree with the
     * current orientation. Example: 1280 by 720 video in a 1080 by 2340 portrait window gives
     * holderRatio 0.46, below 1.78, so the view becomes 1080 wide and 607 high.
     */
    private void fitSurface(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // A size whose area is 1 or less, such as 0 by 0, only updates the stored size.
        if (width * height <= 1) {
            return;
        }
        int holderWidth = this.getWindow().getDecorView().getWidth();
        int holderHeight = this.getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if ((holderWidth > holderHeight && isPortrait) || (holderWidth < holderHeight && !isPortrait)) {
            int tmp = holderWidth;
            holderWidth = holderHeight;
            holderHeight = tmp;
        }
        float surfaceRatio = (float) videoWidth / videoHeight;
        float holderRatio = (float) holderWidth / holderHeight;
        if (holderRatio < surfaceRatio) {
            // fit by width
            holderHeight = (int) (holderWidth / surfaceRatio);
        } else {
            // fit by height
            holderWidth = (int) (holderHeight * surfaceRatio);
        }
        if (surfaceHolder != null) {
            // The surface buffer keeps the video's own size; only the view is scaled.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = holderWidth;
        layoutParams.height = holderHeight;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();

    }

    /**
     * Hides all six overlays and prepares the ones the current mode uses: in polygon mode each
     * gets its colours and a default eight-point outline, and in rectangle mode each gets its
     * colour index with drawing disabled. In both modes a touch-up on overlay n copies its shape
     * into area n through applyDetectionPoints.
     */
    private void initCutAreas() {
        detectionCutView1.setVisibility(View.GONE);
        detectionCutView2.setVisibility(View.GONE);
        detectionCutView3.setVisibility(View.GONE);

        dragPolygonView1.setVisibility(View.GONE);
        dragPolygonView2.setVisibility(View.GONE);
        dragPolygonView3.setVisibility(View.GONE);

        if (polygonMode) {
            dragPolygonView1.setLineNormalColor(getResources().getColor(2131100028));
            dragPolygonView1.setFillNormalColor(getResources().getColor(2131100025));
            dragPolygonView1.setLineSelectedColor(getResources().getColor(2131100025));
            dragPolygonView1.setLinePressedColor(getResources().getColor(2131100025));

            dragPolygonView2.setLineNormalColor(getResources().getColor(2131100029));
            dragPolygonView2.setFillNormalColor(getResources().getColor(2131100026));
            dragPolygonView2.setLineSelectedColor(getResources().getColor(2131100026));
            dragPolygonView2.setLinePressedColor(getResources().getColor(2131100026));

            dragPolygonView3.setLineNormalColor(getResources().getColor(2131100030));
            dragPolygonView3.setFillNormalColor(getResources().getColor(2131100027));
            dragPolygonView3.setLineSelectedColor(getResources().getColor(2131100027));
            dragPolygonView3.setLinePressedColor(getResources().getColor(2131100027));

            DragPolygonView.Polygon p = new DragPolygonView.Polygon();
            DragPolygonView.Polygon p2 = new DragPolygonView.Polygon();
            DragPolygonView.Polygon p3 = new DragPolygonView.Polygon();
            // The three default outlines share the same eight points in play-view pixels;
            // createDetection copies an overlay's current outline as the starting shape of a new
            // polygon area.
            p.setPoints(new PointF(730f, 390f), new PointF(650f, 500f), new PointF(450f, 500f), new PointF(327f, 375f)
                    , new PointF(336f, 230f), new PointF(450f, 110f), new PointF(630f, 110f), new PointF(750f, 230f));

            p2.setPoints(new PointF(730f, 390f), new PointF(650f, 500f), new PointF(450f, 500f)
                    , new PointF(327f, 375f), new PointF(336f, 230f), new PointF(450f, 110f), new PointF(630f, 110f), new PointF(750f, 230f));

            p3.setPoints(new PointF(730f, 390f), new PointF(650f, 500f), new PointF(450f, 500f)
                    , new PointF(327f, 375f), new PointF(336f, 230f), new PointF(450f, 110f), new PointF(630f, 110f), new PointF(750f, 230f));
            dragPolygonView1.addPolygon(p);
            dragPolygonView2.addPolygon(p2);
            dragPolygonView3.addPolygon(p3);

            dragPolygonView1.setOnTouchUp(new CutTopView.OnTouchUpListener() {
                @Override
                public void onTouchUp() {
                    applyDetectionPoints(1);
                }
            });

            dragPolygonView2.setOnTouchUp(new CutTopView.OnTouchUpListener() {
                @Override
                public void onTouchUp() {
                    applyDetectionPoints(2);
                }
            });

            dragPolygonView3.setOnTouchUp(new CutTopView.OnTouchUpListener() {
                @Override
                public void onTouchUp() {
                    applyDetectionPoints(3);
                }
            });
        } else {
            // Grid mode uses neither overlay kind, so nothing is configured for it.
            if (!gridMode) {
                detectionCutView1.setColorValues(1);
                detectionCutView2.setColorValues(2);
                detectionCutView3.setColorValues(3);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);

                detectionCutView1.setOnTouchUp(new CutTopView.OnTouchUpListener() {
                    @Override
                    public void onTouchUp() {
                        applyDetectionPoints(1);
                    }
                });

                detectionCutView2.setOnTouchUp(new CutTopView.OnTouchUpListener() {
                    @Override
                    public void onTouchUp() {
                        applyDetectionPoints(2);
                    }
                });

                detectionCutView3.setOnTouchUp(new CutTopView.OnTouchUpListener() {
                    @Override
                    public void onTouchUp() {
                        applyDetectionPoints(3);
                    }
                });
            }
        }
    }

    /**
     * Sizes the play view once it has been measured and registers for the surface. The posted
     * runnable sets a 16:9 height (1080 wide gives 607), records viewWidth and viewHeight, sizes
     * the rectangle overlays and, in grid mode, computes the landscape grid size and switches to
     * landscape. initViews is called from the runnable so area coordinates from the server are
     * scaled with the measured view size.
     */
    private void initSurface() {
        // Height ratio 16:9
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                int width = mPlayViews.getWidth();
                RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                int height = (width * 9 / 16);
                para1.height = height;
                viewWidth = width;
                viewHeight = height;
                detectionCutView1.setViewSize(width, height);
                detectionCutView2.setViewSize(viewWidth, viewHeight);
                detectionCutView3.setViewSize(viewWidth, viewHeight);
                mPlayViews.setLayoutParams(para1);
                if (gridMode) {
                    detectionGrideView.setVisibility(View.VISIBLE);
                    detectionFunctionLayout.setVisibility(View.VISIBLE);
                    // Example: screen width 1080 and height 2340 with an 80 px status bar give
                    // gridHeight 1080, gridWidth 1920 and gridLeftMargin (2340 - 80 - 1920) / 2 =
                    // 170.
                    gridWidth = gridHeight = screenSize[0];
                    gridWidth = gridHeight * 16 / 9;
                    gridLeftMargin = (DoorbellApplication.screenSize[1] - statusBarHeight - gridWidth) / 2;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    detectionGrideView.setVisibility(View.GONE);
                    detectionFunctionLayout.setVisibility(View.GONE);
                }
                initViews();
            }
        });
        // Only surfaceCreated stores anything; a decoder configured before then receives a null
        // surface.
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(tag, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(tag, "surfaceCreated");
                surface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(tag, "surfaceDestroyed");
            }
        });
    }

    private boolean hasSwipeViews() {
        return openSwipeViews.size() > 0;
    }

    /**
     * List of the stored areas, each drawn as a thumbnail with an editable name; it reads
     * detections, detectionTexts, editMode and the measured sizes straight from the activity.
     */
    class DetectionAdapter extends BaseAdapter {
        private boolean enabled = true;
        private Context context;

        public DetectionAdapter(Context context) {
            this.context = context;
        }

        /**
         * A tap closes any open swipe row, then, if editing is allowed, toggles the check box in
         * edit mode or otherwise selects that area for drawing.
         */
        private void onItemClicked(DetectionArea x) {
            if (hasSwipeViews()) {
                closeSwipes();
            }
            if (!device.canEdit()) {
                Toast.makeText(LiveViewForTwoDetection.this, 2131821147, Toast.LENGTH_SHORT).show();
                return;
            }
            if (editMode) {
                x.setChecked(!x.isChecked());
                updateSelectAllIcon();
            } else {
                // selectArea shows and enables the matching overlay, and selectType highlights the
                // matching row.
                selectArea(x.getId());
                selectType(selectedArea);
            }
            sortAndRefresh();
        }

        @Override
        public int getCount() {
            return detections.size();
        }

        @Override
        public Object getItem(int i) {
            return detections.get(i);
        }

        @Override
        public long getItemId(int i) {
            return detections.size();
        }

        /**
         * The first call measures the thumbnail view and returns the row unbound; the posted
         * runnable stores itemWidth and itemHeight and refreshes the list, so later calls scale
         * areas with the real thumbnail size.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            View view = convertView;
            if (view == null) {
                view = View.inflate(context, 2131493091, null);
                holder = new ItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            if (itemWidth == 0 || itemHeight == 0) {
                final ItemHolder h = holder;
                holder.rectView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemWidth = h.rectView.getWidth();
                        itemHeight = h.rectView.getHeight();
                        notifyDataSetChanged();
                    }
                });
                return view;
            }
            // A refresh can ask for a position that no longer exists after a deletion; such rows
            // are returned unbound.
            if (position >= detections.size()) return view;
            final DetectionArea x = detections.get(position);
            String name = x.getName();
            if (name != null) {
                holder.titleText.setText(name);
            } else {
                holder.titleText.setText("");
                name = "";
            }
            // The position is stored on the EditText so the watcher writes to the row it currently
            // shows, even after the view is reused.
            holder.nameEdit.setTag(Integer.valueOf(position));
            holder.nameEdit.clearFocus();
            // A name edited earlier for this position wins over the stored name and is written
            // back into the area, so the next upload carries it.
            if (detectionTexts.get(position) != null) {
                holder.nameEdit.setText(detectionTexts.get(position));
                detections.get(position).setName(detectionTexts.get(position));
                final ItemHolder h = holder;
                holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            h.nameEdit.setSelection(detectionTexts.get(position).length());
                        }
                    }
                });
            } else {
                holder.nameEdit.setText(name);
                // Seeds the map with the stored name, so the map holds an entry for every bound
                // position.
                detectionTexts.put(position, name);
            }
            final ItemHolder h = holder;
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int pos = (Integer) h.nameEdit.getTag();
                    detectionTexts.put(pos, s.toString());
                }
            };
            // The previous watcher is removed before adding the new one, so a reused EditText does
            // not also write into its old position.
            holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
            holder.nameWatcher = watcher;
            holder.nameEdit.addTextChangedListener(watcher);
            float x1 = x.getX1();
            float y1 = x.getY1();
            float x2 = x.getX2();
            float y2 = x.getY2();
            // Polygon thumbnails are the cover image with the eight stored points scaled by
            // toViewPoint from view to thumbnail size, coloured by area id.
            if (x.isPolygon()) {
                float x3 = x.getX3();
                float y3 = x.getY3();
                float x4 = x.getX4();
                float y4 = x.getY4();
                float x5 = x.getX5();
                float y5 = x.getY5();
                float x6 = x.getX6();
                float y6 = x.getY6();
                float x7 = x.getX7();
                float y7 = x.getY7();
                float x8 = x.getX8();
                float y8 = x.getY8();
                holder.polygonView.setDrawCircle(false);
                int i = x.getId();
                if (i == 1) {
                    holder.polygonView.setLineNormalColor(getResources().getColor(2131100028));
                    holder.polygonView.setFillNormalColor(getResources().getColor(2131100025));
                    holder.polygonView.setLineSelectedColor(getResources().getColor(2131100025));
                    holder.polygonView.setLinePressedColor(getResources().getColor(2131100025));
                } else if (i == 2) {
                    holder.polygonView.setLineNormalColor(getResources().getColor(2131100029));
                    holder.polygonView.setFillNormalColor(getResources().getColor(2131100026));
                    holder.polygonView.setLineSelectedColor(getResources().getColor(2131100026));
                    holder.polygonView.setLinePressedColor(getResources().getColor(2131100026));
                } else if (i == 3) {
                    holder.polygonView.setLineNormalColor(getResources().getColor(2131100030));
                    holder.polygonView.setFillNormalColor(getResources().getColor(2131100027));
                    holder.polygonView.setLineSelectedColor(getResources().getColor(2131100027));
                    holder.polygonView.setLinePressedColor(getResources().getColor(2131100027));
                }
                DragPolygonView.Polygon p = new DragPolygonView.Polygon();
                p.setPoints(toViewPoint(x1, y1), toViewPoint(x2, y2), toViewPoint(x3, y3), toViewPoint(x4, y4), toViewPoint(x5, y5), toViewPoint(x6, y6), toViewPoint(x7, y7), toViewPoint(x8, y8));
                holder.polygonView.clearPolygons();
                holder.polygonView.addPolygon(p);
                holder.rectView.setVisibility(View.GONE);
                holder.previewImage.setVisibility(View.VISIBLE);
                holder.polygonView.setVisibility(View.VISIBLE);
                if (homeBitmap != null) {
                    holder.previewImage.setImageBitmap(homeBitmap);
                } else {
                    holder.previewImage.setImageResource(2131624808);
                }
            } else {
                // Rectangle thumbnails scale the two corners with toViewRect and let the rect view
                // draw them over the cover image.
                holder.rectView.setVisibility(View.VISIBLE);
                holder.previewImage.setVisibility(View.GONE);
                holder.polygonView.setVisibility(View.GONE);
                float[] points = toViewRect(x1, y1, x2, y2);
                holder.rectView.setRect(points[0], points[1], points[2], points[3], x.getId());
                if (homeBitmap != null) {
                    holder.rectView.setImageBitmap(homeBitmap);
                } else {
                    holder.rectView.setImageResource(2131624808);
                }
            }
            holder.nameEdit.setBackgroundColor(Color.TRANSPARENT);
            holder.nameEdit.setVisibility(View.VISIBLE);
            // In edit mode each row shows a check icon that reflects its checked flag.
            if (editMode) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (x.isChecked()) {
                    holder.checkIcon.setImageResource(2131624083);
                } else {
                    holder.checkIcon.setImageResource(2131624085);
                }
            } else {
                holder.checkIcon.setVisibility(View.GONE);

                // The selected row gets the highlight background and takes focus, with the cursor
                // placed at the end of its name.
                if (x.isSelected()) {
                    holder.itemLayout.setBackground(getResources().getDrawable(2131231014));
                    final ItemHolder h1 = holder;
                    holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                if (detectionTexts.get(position) != null) {
                                    h1.nameEdit.setSelection(detectionTexts.get(position).length());
                                }
                            }
                        }
                    });
                    holder.nameEdit.setFocusable(true);
                    holder.nameEdit.setFocusableInTouchMode(true);
                    holder.nameEdit.requestFocus();
                } else {
                    holder.itemLayout.setBackground(getResources().getDrawable(2131231017));
                    holder.nameEdit.setVisibility(View.VISIBLE);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.nameEdit.setFocusable(false);
                }
            }
            // Runs after both branches, so the title text stays hidden whatever was set above, and
            // only the EditText shows the name.
            holder.titleText.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(x);
                }
            });

            holder.nameEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(x);
                }
            });
            return view;
        }

        /**
         * Caches the row's child views and the watcher currently attached to the name field, so
         * the next bind can remove it.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private MyDrawRectView rectView;
            private TextView titleText;
            private EditText nameEdit;
            private ImageView extraIcon;
            private ImageView checkIcon;
            private ImageView previewImage;
            private DragPolygonView polygonView;
            private TextWatcher nameWatcher;

            public ItemHolder(View itemView) {
                super(itemView);
                setIsRecyclable(false);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                rectView = (MyDrawRectView) itemView.findViewById(R.id.base_rect_view);
                titleText = (TextView) itemView.findViewById(R.id.title_text);
                nameEdit = (EditText) itemView.findViewById(R.id.detection_name_edit);
                extraIcon = (ImageView) itemView.findViewById(R.id.extra_icon);
                checkIcon = (ImageView) itemView.findViewById(R.id.check_icon);
                previewImage = (ImageView) itemView.findViewById(R.id.live_view_image);
                polygonView = (DragPolygonView) itemView.findViewById(R.id.base_polygon_view);
            }
        }
    }

    /**
     * Closes open swipe rows whenever the list scroll state changes, sorts the areas by ascending
     * id and attaches a new adapter; only called outside grid mode.
     */
    private void setupList() {
        detectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (hasSwipeViews()) { // 列表滚动时关闭已打开的侧滑视图
                    closeSwipes();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        Collections.sort(detections, new Comparator<DetectionArea>() {
            @Override
            public int compare(DetectionArea o1, DetectionArea o2) {
                if (o1.getId() < o2.getId()) {
                    return -1;
                }
                return 1;
            }
        });
        adapter = new DetectionAdapter(this);
        detectionListView.setAdapter(adapter);
    }

    /**
     * Shows the loading dialog and fetches the stored monitor_range; handleMonitorRange moves to
     * the UI thread itself, so the callback thread does not matter.
     */
    private void initViews() {
        LoadingDialog.show(this, 2131820972);
        if (!gridMode) {
            setupList();
        }
        DoorbellServerApi.instance.getInstance().getDeviceSetting(this, ServerConfig.getDetectionAreaUrl, device.getSn(),
                (code, result) -> handleMonitorRange(code, result));
    }

    /**
     * Setup streamer
     */
    private void initStreamer() {
        // Builds a new streamer for the session. onVideoFrame queues frames under frameLock for
        // the decode thread, onCodecConfig builds the decoder from the parameter sets, and the
        // remaining callbacks only mark that data has arrived.
        streamer = new AudioPlayer();
        streamer.setListener(new AudioPlayer.StreamListener() {
            @Override
            public void onAudioFrame(EncodedFrame audio) {
                if (!gotFrame && !stopping) {
                    if (sampleRate == 16000) {
                    }
                    gotFrame = true;
                }
            }

            @Override
            public void onKeyFrame(EncodedFrame frame) {
                if (!gotFrame && !stopping) {
                    gotFrame = true;
                }
            }

            @Override
            public void onVideoFrame(EncodedFrame frame) {
                frameLock.lock();
                if (pendingFrames != null) {
                    if (frame != null) {
                        pendingFrames.add(frame);
                    }
                }
                frameLock.unlock();
            }

            @Override
            public void onFrameDropped(EncodedFrame frame) {
                if (!active) {
                }
            }

            @Override
            public void onCodecConfig(byte[] sps, byte[] pps) {
                if (sps != null) {
                    Logger.d(tag, "sps: " + AudioPlayer.toHex(sps, sps.length));
                }
                if (pps != null) {
                    Logger.d(tag, "pps: " + AudioPlayer.toHex(pps, pps.length));
                }
                // Each codec-config callback builds its own decoder and starts its own decode
                // thread.
                configureDecoder(sps, pps);
            }

            @Override
            public void onStreamInfo(EncodedFrame frame) {
                if (!gotFrame && !stopping) {
                    gotFrame = true;
                }
            }

            @Override
            public void onDataFrame(EncodedFrame frame) {
                if (!gotFrame && !stopping) {
                    gotFrame = true;
                }
            }
        });
    }

    /**
     * Stores the screen size both here and in DoorbellApplication, then places the landscape
     * buttons beside a centred 16:9 picture. Example: [1080, 2340] gives sideMargin (2340 - 1080 *
     * 16 / 9) / 2 = 210; when the 16:9 width is not smaller than the height the margin falls back
     * to 20.
     */
    private void initScreenSize() {
        screenSize = DisplayUtils.getScreenSize(this);
        DoorbellApplication.screenSize = screenSize;
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status bar height is taken as the screen height minus the visible frame height, and
        // the back button adds it to its left margin.
        final int statusHeight = screenSize[1] - frame.height();
        sideMargin = (screenSize[1] - (screenSize[0] * 16 / 9)) / 2;
        if (sideMargin <= 0) {
            sideMargin = 20;
        }
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) fullBackLayout.getLayoutParams();
                para.leftMargin = sideMargin + statusHeight;
                fullBackLayout.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) fullSaveLayout.getLayoutParams();
                para.rightMargin = sideMargin;
                fullSaveLayout.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) fullDelete.getLayoutParams();
                para.rightMargin = sideMargin;
                fullDelete.setLayoutParams(para);
            }
        });

    }

    /**
     * Handles packets delivered by P2PSession. Nothing is done until the wakeup broadcast has
     * provided peerKey; each packet is parsed, counted by type and fed to the streamer. The first
     * relay packet switches the session to relay mode, and the heartbeat and status threads are
     * started here if the direct path never started them.
     */
    @Override
    public void p2pReceiveDataCall(String p2pip, byte[] buffer, int length) throws IOException, JSONException {
        byte[] udpData = buffer;
        if (udpData == null) return;
        if (peerKey == null) return;
        ByteUtils data = ByteUtils.parse(udpData, peerKey);
        if (data == null) {
            return;
        }
        if (!keyFrameSeen && data.getType() == 100) {
            keyFrameSeen = true;
        }
        // Counts frames of types 96, 95, 100 and 105.
        if (data.getType() == 96 || data.getType() == 95 || data.getType() == 100 || data.getType() == 105) {
            frameCount++;
        }
        // The first relay packet that arrives while the direct path is running switches the
        // session over. reconnecting is set, running is cleared so the direct receive loops and
        // their sync threads stop, and one heartbeat with the current counters is sent on the
        // control socket.
        if (running) {
            // switch from the direct connection to the p2p relay
            reconnecting = true;
            running = false;
            videoKeepAliveRunning = false;
            audioKeepAliveRunning = false;
            // Reuses the control socket if the direct path created one.
            DatagramSocket socket = controlSocket != null ? controlSocket : (controlSocket = createSocket());
            long missingVideoCount = remoteVideoPackets - videoPackets;
            long receiveVideoCount = videoPackets;
            long parserVideoCount = decodedFrames;
            long surfaceVideoCount = decodedFrames;
            // videoBytes is passed as the previous count, so this heartbeat reports a speed of 0.
            sendHeartbeat(videoBytes, receiveVideoCount, missingVideoCount, parserVideoCount, surfaceVideoCount, socket, speakPort);
        }
        // heartbeatStarted is set here before the threads start, so packets that follow do not
        // start a second set.
        if (!heartbeatStarted) {
            heartbeatStarted = true;
            controlSocket = createSocket();
            startHeartbeat(controlSocket, speakPort);
            if (!receiverStarted) {
                startStatusReceiver(controlSocket, speakPort);
            }
        }
        // Types 96, 100 and 105 count as video and 97, 101 and 103 as audio; type 95 with frames
        // is not counted here.
        if (data.getType() == 96 || data.getType() == 100 || data.getType() == 105) {
            videoBytes += udpData.length;
            videoPackets++;
        } else if (data.getType() == 97 || data.getType() == 101 || data.getType() == 103) {
            audioBytes += udpData.length;
            audioPackets++;
        } else if (data.getType() == 95 && data.getFrames() != null) {
            data.getFrames().size();
        }
        if (streamer != null) {
            streamer.feed(data);
        }
        // running is left false after every relay packet, so the direct receive loops and sync
        // threads, which test it, do not continue.
        running = false;
    }

    @Override
    public void p2pConnected(String peer, boolean connected) {
    }

    /**
     * Called from the decode thread, so it moves to the UI thread, hides the spinner, then hides
     * the cover image 5 ms later.
     */
    private void hideLoading() {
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
     * Every 1000 ms, counted in 100 ms sleeps, waits up to 100 ms for a datagram on the control
     * socket. A reply starting with '{' is parsed as JSON; its video_packets value feeds the
     * missing-packet count and its arrival refreshes lastHeartbeatTime, which keeps the reconnect
     * check in DeviceStateReceiver quiet. If video_packets is missing, the JSONException is thrown
     * before lastHeartbeatTime changes. Other fields are read and discarded.
     */
    private void startStatusReceiver(final DatagramSocket socket, final int socketPort) {
        statusThread = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[1600];
                int interval = 0;
                while (running || reconnecting) {
                    if (ActivityStack.getInstance().getTopActivity() == null
                            || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                        return;
                    }
                    try {
                        Thread.sleep(100);
                        interval += 100;
                        if (interval >= 1000) {
                            interval = 0;
                            DatagramPacket dp = new DatagramPacket(buffer, 1600, deviceAddress, socketPort);
                            socket.receive(dp);
                            byte[] receivingData = dp.getData();
                            byte[] types = {receivingData[0]};
                            if (new String(types).equals("{")) {
                                // Parses the whole 1600-byte buffer as text, not just the received
                                // length.
                                JSONObject json = new JSONObject(new String(receivingData));
                                Logger.d(tag, ">>>>数据 RDSession 收到的=" + json.toString());
                                remoteVideoPackets = json.getLong("video_packets");
                                lastHeartbeatTime = System.currentTimeMillis();
                                json.getInt("video_data_speed");
                                json.getLong("video_data");
                                json.getLong("audio_packets");
                                json.getInt("audio_data_speed");
                                json.getLong("audio_data");
                                if (json.has("could_storge_disable")) {
                                    json.getInt("could_storge_disable");
                                }
                            }
                            interval = 0;
                        }
                    } catch (InterruptedException e) {
                        Logger.e(e);
                    } catch (UnknownHostException e) {
                        Logger.e(e);
                    } catch (IOException e) {
                        Logger.e(e);
                    } catch (JSONException e) {
                        Logger.e(e);
                    }
                    receiverStarted = false;
                }
            }
        };
        // Set before the thread starts, so p2pReceiveDataCall does not start a second receiver for
        // the same socket.
        receiverStarted = true;
        statusThread.start();
    }

    /**
     * Clears only the selected flag of each area; check boxes are left alone.
     */
    private void clearChecked() {
        if (detections != null) {
            if (detections.size() > 0) {
                for (DetectionArea x : detections) {
                    if (x.isSelected()) {
                        x.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Clears both the checked and the selected flag of every area and shows the unchecked
     * select-all icon.
     */
    private void resetSelection() {
        if (detections != null) {
            if (detections.size() > 0) {
                for (DetectionArea x : detections) {
                    if (x.isChecked()) {
                        x.setChecked(false);
                    }
                    if (x.isSelected()) {
                        x.setSelected(false);
                    }
                }
            }
        }
        detectionSeletecedAllImg.setImageResource(2131624085);
    }

    /**
     * Scales a play-view point to thumbnail size; with a 1080 by 607 view and a 300 by 169
     * thumbnail, (540, 300) becomes about (150, 83.5).
     */
    private PointF toViewPoint(float x, float y) {
        PointF point = new PointF();
        float px = x * itemWidth / viewWidth;
        float py = y * itemHeight / viewHeight;
        point.x = px;
        point.y = py;
        return point;
    }

    /**
     * Same scaling as toViewPoint for both corners of a rectangle, returned as [x1, y1, x2, y2].
     */
    private float[] toViewRect(float x1, float y1, float x2, float y2) {
        float points[] = new float[4];
        float px1 = x1 * itemWidth / viewWidth;
        float py1 = y1 * itemHeight / viewHeight;
        float px2 = x2 * itemWidth / viewWidth;
        float py2 = y2 * itemHeight / viewHeight;
        points[0] = px1;
        points[1] = py1;
        points[2] = px2;
        points[3] = py2;
        return points;
    }

    /**
     * Scales a play-view point to the 640 by 360 reference; with viewWidth 1080, x 540 becomes
     * 320.
     */
    private PointF toRefPoint(float x, float y) {
        PointF point = new PointF();
        float px = x * 640 / viewWidth;
        float py = y * 360 / viewHeight;
        point.x = px;
        point.y = py;
        return point;
    }

    /**
     * Corner version of toRefPoint, returned as [x1, y1, x2, y2] in the 640 by 360 reference.
     */
    private float[] toRefRect(float x1, float y1, float x2, float y2) {
        float points[] = new float[4];
        float px1 = x1 * 640 / viewWidth;
        float py1 = y1 * 360 / viewHeight;
        float px2 = x2 * 640 / viewWidth;
        float py2 = y2 * 360 / viewHeight;
        points[0] = px1;
        points[1] = py1;
        points[2] = px2;
        points[3] = py2;
        return points;
    }

    /**
     * Keeps the unchecked areas, hides the overlays of checked ones, renumbers detectionTexts by
     * new position and uploads the rest. Example: areas 1, 2 and 3 with 2 checked leave [1, 3] and
     * the map {0: name of 1, 1: name of 3}; the upload then sends id 2 empty. An empty list
     * returns before anything changes.
     */
    void deleteSelected() {
        List<DetectionArea> lists = new ArrayList<>();
        detectionTexts = new HashMap<>();
        if (detections != null) {
            if (detections.size() > 0) {
                int num = 0;
                for (DetectionArea x : detections) {
                    if (!x.isChecked()) {
                        lists.add(x);
                        detectionTexts.put(num, x.getName());
                        num++;
                        continue;
                    }
                    int i = x.getId();
                    if (i == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                        dragPolygonView1.setVisibility(View.GONE);
                    } else if (i == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                        dragPolygonView2.setVisibility(View.GONE);
                    } else if (i == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                        dragPolygonView3.setVisibility(View.GONE);
                    }
                }
                if (lists.size() > 0) {
                    for (DetectionArea x : lists) {
                        if (x.isChecked()) {
                            x.setSelected(false);
                        }
                    }
                }
                detections = lists;
                detectionSeletecedAllImg.setImageResource(2131624085);
                exitEditMode();
                sortAndRefresh();

                // The loading dialog opened here is dismissed by onSaveMonitorRange only when an
                // exception occurs.
                LoadingDialog.show(this, 2131820972);
                uploadDetections();
            }
        }
    }

    /**
     * The positive button only closes the dialog; deleting runs from the negative button.
     */
    void confirmDelete() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(2131820776);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820700), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                deleteSelected();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Confirming uploads straight from the overlays, then commits the list locally with
     * collectDetections, so the upload also sees areas that the commit would drop.
     */
    void confirmSave() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(2131821296);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820700), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                LoadingDialog.show(LiveViewForTwoDetection.this, 2131820972);
                uploadDetectionsNow();
                collectDetections();
                exitEditMode();
                resetSelection();
                sortAndRefresh();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * The positive button leaves without saving; the negative one uploads the grid with enable 1
     * and stays on the screen.
     */
    void confirmExit() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(2131821296);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820700), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                exitPage();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                LoadingDialog.show(LiveViewForTwoDetection.this, 2131820972);
                uploadGrid(1);
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Same choice as confirmExit for the list modes; saving uploads and commits exactly as
     * confirmSave does.
     */
    void confirmExitAndSave() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(2131821296);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820700), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                exitPage();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                LoadingDialog.show(LiveViewForTwoDetection.this, 2131820972);
                uploadDetectionsNow();
                collectDetections();
                exitEditMode();
                resetSelection();
                sortAndRefresh();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sorts by ascending id so rows always appear as areas 1, 2, 3, then redraws the list.
     */
    public void sortAndRefresh() {
        Collections.sort(detections, new Comparator<DetectionArea>() {
            @Override
            public int compare(DetectionArea o1, DetectionArea o2) {
                if (o1.getId() < o2.getId()) {
                    return -1;
                }
                return 1;
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks only the area with id n as selected, so exactly one row is highlighted.
     */
    private void selectType(int n) {
        if (detections != null) {
            if (detections.size() > 0) {
                for (DetectionArea x : detections) {
                    if (x.getId() == n) {
                        x.setSelected(true);
                    } else {
                        x.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Shows only overlay n of the current mode, rectangle or polygon, with drawing enabled on it
     * and off on the others, and swaps the edit icon for the save button. selectAllChecked is set
     * to record that a selection is active.
     */
    private void selectArea(int n) {
        selectAllChecked = true;
        selectedArea = n;
        if (!polygonMode) {
            if (n == 1) {
                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (n == 2) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (n == 3) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);
            }
        } else {
            if (n == 1) {
                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (n == 2) {
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (n == 3) {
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
     * Applies the monitor_range fetched in initViews on the UI thread. A request that reports
     * success fills the grid from its hex list, or builds one area per entry and places its
     * overlay. Polygon points arrive as fractions of the view (0.5 with viewWidth 1080 gives 540);
     * rectangles arrive in the 640 by 360 reference (320 gives 540). Any exception dismisses the
     * loading dialog and, in grid mode, shows an empty 24 by 18 grid.
     */
    private void handleMonitorRange(final int code, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resultObj = (JSONObject) result;
                    // Requires a callback code other than -1, resultCode 0 and a content object;
                    // anything else falls through to the refresh and dismissal below.
                    if (code != -1 && resultObj.getInt("resultCode") == 0 && resultObj.has("content")) {
                        JSONObject contentObj = (JSONObject) resultObj.get("content");
                        if (contentObj != null && contentObj.has("monitor_range")) { // 监控范围
                            if (gridMode) { // 网格模式
                                JSONObject monitorObj = contentObj.getJSONObject("monitor_range");
                                if (monitorObj != null && monitorObj.has("list")) {
                                    try {
                                        String listStr = monitorObj.getString("list");
                                        final int grideEnable = monitorObj.getInt("enable");
                                        final int width = monitorObj.getInt("width");
                                        final int height = monitorObj.getInt("height");
                                        // DeviceInfo.toGridHex turns the stored list into the hex
                                        // form the grid view takes; a null result leaves the grid
                                        // unset.
                                        final String hexString = DeviceInfo.toGridHex(listStr);
                                        if (hexString != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    detectionGrideView.setGridData(gridWidth, gridHeight, 0, width, height, hexString, grideEnable);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            } else {
                                JSONArray arrays = contentObj.getJSONArray("monitor_range");
                                if (arrays != null) {
                                    for (int index = 0; index < arrays.length(); index++) {
                                        JSONObject obj = (JSONObject) arrays.get(index);
                                        if (obj != null) {
                                            final int id = Integer.valueOf(obj.get("id").toString());
                                            String name = "";
                                            if (obj.has("name")) {
                                                name = obj.get("name").toString();
                                            }
                                            if (polygonMode) { // 8点多边形方式
                                                if (obj.has("points")) {
                                                    // Points the server did not send stay at 0, so fewer
                                                    // than eight points leave the remaining corners at
                                                    // the view's origin.
                                                    float x1 = 0f, x2 = 0f, x3 = 0f, x4 = 0f, x5 = 0f, x6 = 0f, x7 = 0f, x8 = 0f;
                                                    float y1 = 0f, y2 = 0f, y3 = 0f, y4 = 0f, y5 = 0f, y6 = 0f, y7 = 0f, y8 = 0f;
                                                    JSONArray pointsArr = obj.getJSONArray("points");
                                                    if (pointsArr != null && pointsArr.length() > 0) {
                                                        for (int i = 0; i < pointsArr.length(); i++) {
                                                            JSONObject itemobj = (JSONObject) pointsArr.get(i);
                                                            if (itemobj != null) {
                                                                float px = Float.valueOf(itemobj.get("x").toString());
                                                                float py = Float.valueOf(itemobj.get("y").toString());
                                                                if (i == 0) {
                                                                    x1 = px * viewWidth;
                                                                    y1 = py * viewHeight;
                                                                } else if (i == 1) {
                                                                    x2 = px * viewWidth;
                                                                    y2 = py * viewHeight;
                                                                } else if (i == 2) {
                                                                    x3 = px * viewWidth;
                                                                    y3 = py * viewHeight;
                                                                } else if (i == 3) {
                                                                    x4 = px * viewWidth;
                                                                    y4 = py * viewHeight;
                                                                } else if (i == 4) {
                                                                    x5 = px * viewWidth;
                                                                    y5 = py * viewHeight;
                                                                } else if (i == 5) {
                                                                    x6 = px * viewWidth;
                                                                    y6 = py * viewHeight;
                                                                } else if (i == 6) {
                                                                    x7 = px * viewWidth;
                                                                    y7 = py * viewHeight;
                                                                } else if (i == 7) {
                                                                    x8 = px * viewWidth;
                                                                    y8 = py * viewHeight;
                                                                }
                                                            }
                                                        }
                                                        // Stored in view pixels, the same space the overlays
                                                        // and collectDetections use.
                                                        DetectionArea x = new DetectionArea();
                                                        x.setId(id);
                                                        x.setPolygon(true);
                                                        x.setName(name);
                                                        x.setX1(x1);
                                                        x.setY1(y1);
                                                        x.setX2(x2);
                                                        x.setY2(y2);
                                                        x.setX3(x3);
                                                        x.setY3(y3);
                                                        x.setX4(x4);
                                                        x.setY4(y4);
                                                        x.setX5(x5);
                                                        x.setY5(y5);
                                                        x.setX6(x6);
                                                        x.setY6(y6);
                                                        x.setX7(x7);
                                                        x.setY7(y7);
                                                        x.setX8(x8);
                                                        x.setY8(y8);
                                                        detections.add(x);
                                                        DragPolygonView.Polygon p = new DragPolygonView.Polygon();
                                                        p.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4)
                                                                , new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));
                                                        // Overlays show stored areas with drawing off until
                                                        // the user selects one.
                                                        if (id == 1) {
                                                            dragPolygonView1.setAllowDrawDetection(false);
                                                            dragPolygonView1.clearPolygons();
                                                            dragPolygonView1.addPolygon(p);
                                                            dragPolygonView1.setVisibility(View.VISIBLE);
                                                        } else if (id == 2) {
                                                            dragPolygonView2.setAllowDrawDetection(false);
                                                            dragPolygonView2.clearPolygons();
                                                            dragPolygonView2.addPolygon(p);
                                                            dragPolygonView2.setVisibility(View.VISIBLE);
                                                        } else if (id == 3) {
                                                            dragPolygonView3.setAllowDrawDetection(false);
                                                            dragPolygonView3.clearPolygons();
                                                            dragPolygonView3.addPolygon(p);
                                                            dragPolygonView3.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        // An entry with an empty points array adds no area
                                                        // and hides the rectangle overlay of that id.
                                                        if (id == 1) {
                                                            detectionCutView1.setVisibility(View.GONE);
                                                        } else if (id == 2) {
                                                            detectionCutView2.setVisibility(View.GONE);
                                                        } else if (id == 3) {
                                                            detectionCutView3.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            } else { // 两点矩形方式
                                                float x1 = Float.valueOf(obj.get("x1").toString());
                                                float y1 = Float.valueOf(obj.get("y1").toString());
                                                float x2 = Float.valueOf(obj.get("x2").toString());
                                                float y2 = Float.valueOf(obj.get("y2").toString());
                                                // A rectangle with no coordinate above 0 is how an
                                                // absent area is stored; uploadDetections writes
                                                // such entries for free ids, so they are hidden and
                                                // skipped here.
                                                if (!(x1 > 0.0F) && !(y1 > 0.0F) && !(x2 > 0.0F) && !(y2 > 0.0F)) {
                                                    mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (id == 1) {
                                                                detectionCutView1.setVisibility(View.GONE);
                                                            } else if (id == 2) {
                                                                detectionCutView2.setVisibility(View.GONE);
                                                            } else if (id == 3) {
                                                                detectionCutView3.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                                    continue;
                                                }
                                                // Example: with a 1080 by 607 view, x1 320 and y1
                                                // 180 become 540 and about 303.5.
                                                float px1 = x1 * viewWidth / 640.0F;
                                                float py1 = y1 * viewHeight / 360.0F;
                                                float px2 = x2 * viewWidth / 640.0F;
                                                float py2 = y2 * viewHeight / 360.0F;
                                                DetectionArea x = new DetectionArea();
                                                x.setId(id);
                                                x.setName(name);
                                                x.setX1(px1);
                                                x.setY1(py1);
                                                x.setX2(px2);
                                                x.setY2(py2);
                                                detections.add(x);
                                                if (id == 1) {
                                                    // The rectangle is set immediately, while showing
                                                    // the overlay is posted to the UI queue.
                                                    detectionCutView1.setCutRect(px1, py1, px2, py2);
                                                    mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            detectionCutView1.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                } else if (id == 2) {
                                                    detectionCutView2.setCutRect(px1, py1, px2, py2);
                                                    mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            detectionCutView2.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                } else if (id == 3) {
                                                    detectionCutView3.setCutRect(px1, py1, px2, py2);
                                                    mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            detectionCutView3.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Grid mode without a stored monitor_range shows an empty 24 by 18
                            // grid.
                            if (gridMode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        detectionGrideView.setGridData(gridWidth, gridHeight, 0, 24, 18, "", 0);
                                    }
                                });
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Returning here skips the fallback below, which only runs after an exception.
                    LoadingDialog.dismiss();
                    return;
                } catch (Exception e) {
                }
                LoadingDialog.dismiss();
                if (gridMode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detectionGrideView.setGridData(gridWidth, gridHeight, 0, 24, 18, "", 0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Closes every tracked swipe row; the list shrinks through onSwipeRemoved.
     */
    private void closeSwipes() {
        for (SwipeView swipe : openSwipeViews) {
            swipe.close();
        }
    }

    /**
     * On a successful save the same array is passed to DeviceApi.saveSetting, and the edit flags
     * are cleared whatever the result; the loading dialog is dismissed here only when an exception
     * occurs.
     */
    private void onSaveMonitorRange(final JSONArray arrays, int i, Object o) {
        try {
            JSONObject resultObj = (JSONObject) o;
            if (i != -1 && resultObj.getInt("resultCode") == 0) {
                DeviceApi.saveSetting(device.getSn(), "monitor_range", arrays);
            }
            editMode = false;
            selectAllChecked = false;
        } catch (Exception e) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Passes the saved grid to DeviceApi.saveSetting after a successful upload; the dialog closes
     * through uploadGrid's 5-second timer unless an exception occurs.
     */
    private void onSaveGrid(JSONObject grid, int i, Object o) {
        try {
            JSONObject resultObj = (JSONObject) o;
            if (i != -1 && resultObj.getInt("resultCode") == 0) {
                DeviceApi.saveSetting(device.getSn(), "monitor_range", grid);
            }
        } catch (Exception e) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Flips eraser mode on the grid view and swaps the button background to match.
     */
    private void toggleEraser() {
        eraserOn = !eraserOn;
        detectionGrideView.setRaser(eraserOn);
        if (eraserOn) {
            detectionRraserImg.setBackground(getResources().getDrawable(2131624239));
        } else {
            detectionRraserImg.setBackground(getResources().getDrawable(2131624238));
        }
    }

    /**
     * Rebuilds detections from what is drawn. Areas whose x1, y1, x2 and y2 are all 0 or less are
     * dropped. In rectangle mode kept areas are reused and their overlays shown; in polygon mode
     * each kept area is replaced by a fresh copy holding the overlay's current eight points and
     * its name, so its checked and selected flags start cleared. A polygon overlay without exactly
     * eight points drops its area.
     */
    private void collectDetections() {
        List<DetectionArea> lists = new ArrayList<>();
        if (detections != null) {
            if (detections.size() > 0) {
                for (DetectionArea x : detections) {
                    int i = x.getId();
                    String name = x.getName();
                    float px1 = x.getX1();
                    float py1 = x.getY1();
                    float px2 = x.getX2();
                    float py2 = x.getY2();
                    if (!polygonMode) {
                        // Hiding the overlay of a dropped rectangle keeps the screen in step with
                        // the list.
                        if (!(px1 > 0.0F) && !(py1 > 0.0F) && !(px2 > 0.0F) && !(py2 > 0.0F)) {
                            if (i == 1) {
                                detectionCutView1.setVisibility(View.GONE);
                            } else if (i == 2) {
                                detectionCutView2.setVisibility(View.GONE);
                            } else if (i == 3) {
                                detectionCutView3.setVisibility(View.GONE);
                            }
                            continue;
                        }
                        if (i == 1) {
                            detectionCutView1.setVisibility(View.VISIBLE);
                        } else if (i == 2) {
                            detectionCutView2.setVisibility(View.VISIBLE);
                        } else if (i == 3) {
                            detectionCutView3.setVisibility(View.VISIBLE);
                        }
                        lists.add(x);
                    } else {
                        if (!(px1 > 0.0F) && !(py1 > 0.0F) && !(px2 > 0.0F) && !(py2 > 0.0F)) {
                            continue;
                        }
                        DetectionArea detectionArea = new DetectionArea();
                        detectionArea.setId(i);
                        detectionArea.setName(name);
                        detectionArea.setPolygon(true);
                        PointF[] ps = {};
                        if (i == 1) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView1.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                            dragPolygonView1.setVisibility(View.VISIBLE);
                        } else if (i == 2) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView2.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                            dragPolygonView2.setVisibility(View.VISIBLE);
                        } else if (i == 3) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView3.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                            dragPolygonView3.setVisibility(View.VISIBLE);
                        }
                        if (ps != null && ps.length == 8) {
                            float x1 = ps[0].x;
                            float y1 = ps[0].y;
                            float x2 = ps[1].x;
                            float y2 = ps[1].y;
                            float x3 = ps[2].x;
                            float y3 = ps[2].y;
                            float x4 = ps[3].x;
                            float y4 = ps[3].y;
                            float x5 = ps[4].x;
                            float y5 = ps[4].y;
                            float x6 = ps[5].x;
                            float y6 = ps[5].y;
                            float x7 = ps[6].x;
                            float y7 = ps[6].y;
                            float x8 = ps[7].x;
                            float y8 = ps[7].y;
                            detectionArea.setX1(x1);
                            detectionArea.setY1(y1);
                            detectionArea.setX2(x2);
                            detectionArea.setY2(y2);
                            detectionArea.setX3(x3);
                            detectionArea.setY3(y3);
                            detectionArea.setX4(x4);
                            detectionArea.setY4(y4);
                            detectionArea.setX5(x5);
                            detectionArea.setY5(y5);
                            detectionArea.setX6(x6);
                            detectionArea.setY6(y6);
                            detectionArea.setX7(x7);
                            detectionArea.setY7(y7);
                            detectionArea.setX8(x8);
                            detectionArea.setY8(y8);
                            lists.add(detectionArea);
                        }
                    }
                }
            }
        }
        detections = lists;
    }

    /**
     * Called on touch-up from overlay areaId. The matching area takes the overlay's rectangle or
     * its eight points; polygon overlays of every other area are rebuilt from their stored points,
     * which discards any drag made on them without a touch-up. The list is then refreshed so
     * thumbnails follow.
     */
    private void applyDetectionPoints(int areaId) {
        if (detections != null && detections.size() > 0) {
            for (DetectionArea x : detections) {
                if (x == null) {
                    continue;
                }
                int i = x.getId();
                if (i == areaId) {
                    if (!polygonMode) {
                        float[] cutPoints = new float[4];
                        if (i == 1) {
                            cutPoints = detectionCutView1.getCutArr();
                        } else if (i == 2) {
                            cutPoints = detectionCutView2.getCutArr();
                        } else if (i == 3) {
                            cutPoints = detectionCutView3.getCutArr();
                        }
                        // The cut view's array is expected to hold at least four values in [x1,
                        // y1, x2, y2] order.
                        x.setX1(cutPoints[0]);
                        x.setY1(cutPoints[1]);
                        x.setX2(cutPoints[2]);
                        x.setY2(cutPoints[3]);
                    } else {
                        PointF[] ps = {};
                        if (i == 1) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView1.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                        } else if (i == 2) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView2.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                        } else if (i == 3) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView3.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                        }
                        if (ps != null && ps.length == 8) {
                            x.setX1(ps[0].x);
                            x.setY1(ps[0].y);
                            x.setX2(ps[1].x);
                            x.setY2(ps[1].y);
                            x.setX3(ps[2].x);
                            x.setY3(ps[2].y);
                            x.setX4(ps[3].x);
                            x.setY4(ps[3].y);
                            x.setX5(ps[4].x);
                            x.setY5(ps[4].y);
                            x.setX6(ps[5].x);
                            x.setY6(ps[5].y);
                            x.setX7(ps[6].x);
                            x.setY7(ps[6].y);
                            x.setX8(ps[7].x);
                            x.setY8(ps[7].y);
                        }
                    }
                } else {
                    // restore the stored outline of the other areas
                    DragPolygonView.Polygon p = new DragPolygonView.Polygon();
                    p.setPoints(new PointF(x.getX1(), x.getY1()), new PointF(x.getX2(), x.getY2()),
                            new PointF(x.getX3(), x.getY3()), new PointF(x.getX4(), x.getY4()),
                            new PointF(x.getX5(), x.getY5()), new PointF(x.getX6(), x.getY6()),
                            new PointF(x.getX7(), x.getY7()), new PointF(x.getX8(), x.getY8()));
                    if (i == 1) {
                        dragPolygonView1.clearPolygons();
                        dragPolygonView1.addPolygon(p);
                    } else if (i == 2) {
                        dragPolygonView2.clearPolygons();
                        dragPolygonView2.addPolygon(p);
                    } else if (i == 3) {
                        dragPolygonView3.clearPolygons();
                        dragPolygonView3.addPolygon(p);
                    }
                }
            }
        }
        sortAndRefresh();
    }

    /**
     * Adds the lowest free id among 1 to 3 and makes its overlay the only visible, drawable one;
     * with all three present nothing happens. detectionTexts is rebuilt by position first so
     * existing names stay attached to their rows. Example: ids 1 and 3 present gives new id 2. A
     * rectangle starts from the overlay's current cut array, and a polygon from the overlay's
     * current outline, which is the default octagon on first use.
     */
    private void createDetection() {
        detectionTexts = new HashMap<>();
        boolean hasOne = false;
        boolean hasTwo = false;
        boolean hasThree = false;
        if (detections != null && detections.size() > 0) {
            int index = 0;
            for (DetectionArea x : detections) {
                if (x.getId() == 1) {
                    detectionTexts.put(index, x.getName());
                    hasOne = true;
                } else if (x.getId() == 2) {
                    detectionTexts.put(index, x.getName());
                    hasTwo = true;
                } else if (x.getId() == 3) {
                    detectionTexts.put(index, x.getName());
                    hasThree = true;
                } else {
                    detectionTexts.put(index, "");
                }
                index++;
            }
        }
        if (!polygonMode) {
            float[] cutPoints;
            int newId;
            if (!hasOne) {
                newId = 1;
                selectedArea = 1;
                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
                cutPoints = detectionCutView1.getCutArr();
            } else if (!hasTwo) {
                newId = 2;
                selectedArea = 2;
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);
                cutPoints = detectionCutView2.getCutArr();
            } else {
                if (hasThree) {
                    return;
                }
                newId = 3;
                selectedArea = 3;
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);
                cutPoints = detectionCutView3.getCutArr();
            }
            // Keeps the starting rectangle of the new area.
            cutArr = cutPoints;
            if (cutPoints != null) {
                DetectionArea x = new DetectionArea();
                x.setChecked(false);
                x.setId(newId);
                x.setX1(cutPoints[0]);
                x.setY1(cutPoints[1]);
                x.setX2(cutPoints[2]);
                x.setY2(cutPoints[3]);
                detections.add(x);
            }
        } else {
            PointF[] ps = null;
            if (!hasOne) {
                selectedArea = 1;
                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);
                List<DragPolygonView.Polygon> polys1 = dragPolygonView1.getPolygons();
                if (polys1 != null && polys1.size() > 0) {
                    ps = polys1.get(0).getPoints();
                }
            } else if (!hasTwo) {
                selectedArea = 2;
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);
                List<DragPolygonView.Polygon> polys1 = dragPolygonView2.getPolygons();
                if (polys1 != null && polys1.size() > 0) {
                    ps = polys1.get(0).getPoints();
                }
            } else {
                if (hasThree) {
                    return;
                }
                selectedArea = 3;
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.VISIBLE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(true);
                List<DragPolygonView.Polygon> polys1 = dragPolygonView3.getPolygons();
                if (polys1 != null && polys1.size() > 0) {
                    ps = polys1.get(0).getPoints();
                }
            }
            // An overlay without exactly eight points adds no area, though the list still
            // refreshes.
            if (ps != null && ps.length == 8) {
                DetectionArea x = new DetectionArea();
                x.setChecked(false);
                x.setPolygon(true);
                x.setId(selectedArea);
                x.setX1(ps[0].x);
                x.setY1(ps[0].y);
                x.setX2(ps[1].x);
                x.setY2(ps[1].y);
                x.setX3(ps[2].x);
                x.setY3(ps[2].y);
                x.setX4(ps[3].x);
                x.setY4(ps[3].y);
                x.setX5(ps[4].x);
                x.setY5(ps[4].y);
                x.setX6(ps[5].x);
                x.setY6(ps[5].y);
                x.setX7(ps[6].x);
                x.setY7(ps[6].y);
                x.setX8(ps[7].x);
                x.setY8(ps[7].y);
                detections.add(x);
            }
        }
        sortAndRefresh();
    }

    /**
     * Flips select-all and applies it to every area's check box, then redraws the list.
     */
    private void toggleSelectAll() {
        if (selectAllChecked) {
            selectAllChecked = false;
            detectionSeletecedAllImg.setImageResource(2131624085);
        } else {
            selectAllChecked = true;
            detectionSeletecedAllImg.setImageResource(2131624083);
        }
        if (detections != null && detections.size() > 0) {
            for (DetectionArea x : detections) {
                x.setChecked(selectAllChecked);
            }
        }
        sortAndRefresh();
    }

    /**
     * Shows the checked icon only when every area is checked: 2 of 3 checked shows unchecked, and
     * an empty list shows checked because 0 >= 0.
     */
    private void updateSelectAllIcon() {
        int checkedCount = 0;
        if (detections != null && detections.size() > 0) {
            for (DetectionArea x : detections) {
                if (x.isChecked()) {
                    checkedCount++;
                }
            }
        }
        if (checkedCount >= detections.size()) {
            detectionSeletecedAllImg.setImageResource(2131624083);
        } else {
            detectionSeletecedAllImg.setImageResource(2131624085);
        }
    }

    /**
     * Uploads the grid as hex with a 24 by 18 size. An empty hex string sends nothing; a hex equal
     * to the fixed all-zero string is sent with enable 0 whatever was asked. The loading dialog is
     * always dismissed 5000 ms later, whatever the request does.
     */
    private void uploadGrid(int enable) {
        String grid = detectionGrideView.getHexString();
        if (grid != null && grid.length() > 0) {
            try {
                int gridEnable = grid.trim()
                        .equals("000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000")
                        ? 0 : enable;
                LoadingDialog.show(this, 2131820972);
                final JSONObject gridObj = new JSONObject();
                gridObj.put("enable", gridEnable);
                gridObj.put("list", grid.toUpperCase());
                gridObj.put("width", 24);
                gridObj.put("height", 18);
                DoorbellServerApi.instance.getInstance().updateDeviceSetting(this, ServerConfig.detectionAreaUrl, device.getSn(), "monitor_range", gridObj.toString(),
                        (i, o) -> onSaveGrid(gridObj, i, o));
            } catch (Exception e) {
                LoadingDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    }, 5000);
                }
            });
        }
    }

    /**
     * Builds and uploads the monitor_range array, always with one entry per id 1 to 3: drawn areas
     * carry their shapes, and free ids are sent empty so the server drops them. Polygon points are
     * divided by 640 or 360 and then scaled by toRefPoint, which together give a fraction of the
     * view: x 540 with viewWidth 1080 becomes 0.5. Rectangles are sent in the 640 by 360 reference
     * as integers. Any exception only dismisses the loading dialog.
     */
    private void uploadDetections() {
        try {
            JSONArray areaArrays = new JSONArray();
            JSONArray pointsArrays = new JSONArray();
            if (polygonMode) { // 8点多边形方式
                for (DetectionArea x : detections) {
                    JSONArray arrays = new JSONArray();
                    if (x != null) {
                        int i = x.getId();
                        PointF[] ps = null;
                        String name = x.getName();
                        if (i == 1) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView1.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                        } else if (i == 2) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView2.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                        } else if (i == 3) {
                            List<DragPolygonView.Polygon> polys1 = dragPolygonView3.getPolygons();
                            if (polys1 != null && polys1.size() > 0) {
                                ps = polys1.get(0).getPoints();
                            }
                        }
                        // Without exactly eight points the entry is still sent with an empty
                        // points array.
                        if (ps != null && ps.length == 8) {
                            float x1 = ps[0].x / 640.0F;
                            float y1 = ps[0].y / 360.0F;
                            float x2 = ps[1].x / 640.0F;
                            float y2 = ps[1].y / 360.0F;
                            float x3 = ps[2].x / 640.0F;
                            float y3 = ps[2].y / 360.0F;
                            float x4 = ps[3].x / 640.0F;
                            float y4 = ps[3].y / 360.0F;
                            float x5 = ps[4].x / 640.0F;
                            float y5 = ps[4].y / 360.0F;
                            float x6 = ps[5].x / 640.0F;
                            float y6 = ps[5].y / 360.0F;
                            float x7 = ps[6].x / 640.0F;
                            float y7 = ps[6].y / 360.0F;
                            float x8 = ps[7].x / 640.0F;
                            float y8 = ps[7].y / 360.0F;
                            // Any coordinate that is exactly 0 after the first division is
                            // replaced by one pixel before the reference scaling.
                            if (x1 == 0) {
                                x1 = 1f / 640;
                            }
                            if (y1 == 0) {
                                y1 = 1f / 360;
                            }
                            if (x2 == 0) {
                                x2 = 1f / 640;
                            }
                            if (y2 == 0) {
                                y2 = 1f / 360;
                            }
                            if (x3 == 0) {
                                x3 = 1f / 640;
                            }
                            if (y3 == 0) {
                                y3 = 1f / 360;
                            }
                            if (x4 == 0) {
                                x4 = 1f / 640;
                            }
                            if (y4 == 0) {
                                y4 = 1f / 360;
                            }
                            if (x5 == 0) {
                                x5 = 1f / 640;
                            }
                            if (y5 == 0) {
                                y5 = 1f / 360;
                            }
                            if (x6 == 0) {
                                x6 = 1f / 640;
                            }
                            if (y6 == 0) {
                                y6 = 1f / 360;
                            }
                            if (x7 == 0) {
                                x7 = 1f / 640;
                            }
                            if (y7 == 0) {
                                y7 = 1f / 360;
                            }
                            if (x8 == 0) {
                                x8 = 1f / 640;
                            }
                            if (y8 == 0) {
                                y8 = 1f / 360;
                            }
                            // A zero becomes 1/640 here, and toRefPoint turns it into 1 /
                            // viewWidth, one view pixel as a fraction: 1/1080 with a 1080-wide
                            // view.
                            PointF p1 = toRefPoint(x1, y1);
                            JSONObject ps1 = new JSONObject();
                            ps1.put("x", p1.x);
                            ps1.put("y", p1.y);
                            arrays.put(ps1);
                            PointF p2 = toRefPoint(x2, y2);
                            JSONObject ps2 = new JSONObject();
                            ps2.put("x", p2.x);
                            ps2.put("y", p2.y);
                            arrays.put(ps2);
                            PointF p3 = toRefPoint(x3, y3);
                            JSONObject ps3 = new JSONObject();
                            ps3.put("x", p3.x);
                            ps3.put("y", p3.y);
                            arrays.put(ps3);
                            PointF p4 = toRefPoint(x4, y4);
                            JSONObject ps4 = new JSONObject();
                            ps4.put("x", p4.x);
                            ps4.put("y", p4.y);
                            arrays.put(ps4);
                            PointF p5 = toRefPoint(x5, y5);
                            JSONObject ps5 = new JSONObject();
                            ps5.put("x", p5.x);
                            ps5.put("y", p5.y);
                            arrays.put(ps5);
                            PointF p6 = toRefPoint(x6, y6);
                            JSONObject ps6 = new JSONObject();
                            ps6.put("x", p6.x);
                            ps6.put("y", p6.y);
                            arrays.put(ps6);
                            PointF p7 = toRefPoint(x7, y7);
                            JSONObject ps7 = new JSONObject();
                            ps7.put("x", p7.x);
                            ps7.put("y", p7.y);
                            arrays.put(ps7);
                            PointF p8 = toRefPoint(x8, y8);
                            JSONObject ps8 = new JSONObject();
                            ps8.put("x", p8.x);
                            ps8.put("y", p8.y);
                            arrays.put(ps8);
                        }
                        JSONObject areaObj = new JSONObject();
                        areaObj.put("id", i);
                        areaObj.put("name", name);
                        areaObj.put("points", arrays);
                        pointsArrays.put(areaObj);
                    }
                }
            } else { // 两点矩形方式
                if (detections != null) {
                    if (detections.size() > 0) {
                        for (DetectionArea x : detections) {
                            if (x != null) {
                                int i = x.getId();
                                float[] cutPoints = new float[4];
                                String name = x.getName();
                                if (i == 1) {
                                    cutPoints = detectionCutView1.getCutArr();
                                } else if (i == 2) {
                                    cutPoints = detectionCutView2.getCutArr();
                                } else if (i == 3) {
                                    cutPoints = detectionCutView3.getCutArr();
                                }
                                // The overlay's current rectangle is also written back into the
                                // area, so the local list matches what is sent.
                                float[] refPoints = toRefRect(cutPoints[0], cutPoints[1], cutPoints[2], cutPoints[3]);
                                x.setX1(cutPoints[0]);
                                x.setY1(cutPoints[1]);
                                x.setX2(cutPoints[2]);
                                x.setY2(cutPoints[3]);
                                JSONObject pointsObj = new JSONObject();
                                float px1 = refPoints[0], py1 = refPoints[1], px2 = refPoints[2], py2 = refPoints[3];
                                // Only x1 and y1 of pointsObj get the zero-to-one substitution;
                                // areaObj below takes refPoints as they are.
                                if (px1 == 0) {
                                    px1 = 1;
                                }
                                if (py1 == 0) {
                                    py1 = 1;
                                }
                                pointsObj.put("x1", (int) px1);
                                pointsObj.put("y1", (int) py1);
                                pointsObj.put("x2", (int) px2);
                                pointsObj.put("y2", (int) py2);
                                areaArrays.put(pointsObj);
                                JSONObject areaObj = new JSONObject();
                                areaObj.put("id", x.getId());
                                areaObj.put("name", name);
                                // The int cast truncates, so 540.9 is sent as 540.
                                areaObj.put("x1", (int) refPoints[0]);
                                areaObj.put("y1", (int) refPoints[1]);
                                areaObj.put("x2", (int) refPoints[2]);
                                areaObj.put("y2", (int) refPoints[3]);
                                pointsArrays.put(areaObj);
                            }
                        }
                    }
                }
            }
            // Ids already present are recorded so that only the missing ones are added below.
            boolean hasOne = false;
            boolean hasTwo = false;
            boolean hasThree = false;
            if (detections != null) {
                if (detections.size() > 0) {
                    for (DetectionArea x : detections) {
                        if (x.getId() == 1) {
                            hasOne = true;
                        } else if (x.getId() == 2) {
                            hasTwo = true;
                        } else if (x.getId() == 3) {
                            hasThree = true;
                        }
                    }
                }
            }
            // Missing polygon ids are sent with an empty points array, which handleMonitorRange
            // reads back as no area.
            if (polygonMode) { // 8点多边形方式
                if (!hasOne) {
                    JSONObject areaObj = new JSONObject();
                    JSONArray arrays = new JSONArray();
                    areaObj.put("id", 1);
                    areaObj.put("name", "");
                    areaObj.put("points", arrays);
                    pointsArrays.put(areaObj);
                }
                if (!hasTwo) {
                    JSONObject areaObj = new JSONObject();
                    JSONArray arrays = new JSONArray();
                    areaObj.put("id", 2);
                    areaObj.put("name", "");
                    areaObj.put("points", arrays);
                    pointsArrays.put(areaObj);
                }
                if (!hasThree) {
                    JSONObject areaObj = new JSONObject();
                    JSONArray arrays = new JSONArray();
                    areaObj.put("id", 3);
                    areaObj.put("name", "");
                    areaObj.put("points", arrays);
                    pointsArrays.put(areaObj);
                }
            } else { // 两点矩形方式
                // Missing rectangle ids are sent with all four corners at 0, which
                // handleMonitorRange treats as hidden.
                if (!hasOne) {
                    JSONObject pointsObj = new JSONObject();
                    pointsObj.put("x1", 0);
                    pointsObj.put("y1", 0);
                    pointsObj.put("x2", 0);
                    pointsObj.put("y2", 0);
                    areaArrays.put(pointsObj);
                    JSONObject areaObj = new JSONObject();
                    areaObj.put("id", 1);
                    areaObj.put("name", "");
                    areaObj.put("x1", 0);
                    areaObj.put("y1", 0);
                    areaObj.put("x2", 0);
                    areaObj.put("y2", 0);
                    pointsArrays.put(areaObj);
                }
                if (!hasTwo) {
                    JSONObject pointsObj = new JSONObject();
                    pointsObj.put("x1", 0);
                    pointsObj.put("y1", 0);
                    pointsObj.put("x2", 0);
                    pointsObj.put("y2", 0);
                    areaArrays.put(pointsObj);
                    JSONObject areaObj = new JSONObject();
                    areaObj.put("id", 2);
                    areaObj.put("name", "");
                    areaObj.put("x1", 0);
                    areaObj.put("y1", 0);
                    areaObj.put("x2", 0);
                    areaObj.put("y2", 0);
                    pointsArrays.put(areaObj);
                }
                if (!hasThree) {
                    JSONObject pointsObj = new JSONObject();
                    pointsObj.put("x1", 0);
                    pointsObj.put("y1", 0);
                    pointsObj.put("x2", 0);
                    pointsObj.put("y2", 0);
                    areaArrays.put(pointsObj);
                    JSONObject areaObj = new JSONObject();
                    areaObj.put("id", 3);
                    areaObj.put("name", "");
                    areaObj.put("x1", 0);
                    areaObj.put("y1", 0);
                    areaObj.put("x2", 0);
                    areaObj.put("y2", 0);
                    pointsArrays.put(areaObj);
                }
            }

            String monitorRange = pointsArrays.toString();
            if (polygonMode) {
                monitorRange = pointsArrays.toString();
            }
            final JSONArray finalPointsArrays = pointsArrays;
            // The callback receives the same array object that was sent, for onSaveMonitorRange to
            // store through DeviceApi.
            DoorbellServerApi.instance.getInstance().updateDeviceSetting(this, ServerConfig.detectionAreaUrl, device.getSn(), "monitor_range", monitorRange,
                    (i, o) -> onSaveMonitorRange(finalPointsArrays, i, o));
        } catch (Exception e) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Delegates to uploadDetections; the dialogs call this name.
     */
    private void uploadDetectionsNow() {
        uploadDetections();
    }

    /**
     * Opening a new row closes the tracked rows first, so at most one row stays open.
     */
    @Override
    public void onSwipeOpened(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipes();
            openSwipeViews.add(view);
        }
    }

    /**
     * A row that closes without being tracked closes every tracked row.
     */
    @Override
    public void onSwipeClosed(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipes();
        }
    }

    @Override
    public void onSwipeRemoved(SwipeView view) {
        openSwipeViews.remove(view);
    }

/**
 * Waits until the worker flags allow teardown, then stops the streamer and closes the control
 * socket off the UI thread, and hands the flag-specific follow-up to the activity's handler. It
 * holds the activity in owner until it ends.
 */
static class StopWorkThread extends Thread {
    final LiveViewForTwoDetection owner;
    final int state;

    StopWorkThread(
            LiveViewForTwoDetection activity, int i) {
        owner = activity;
        state = i;
    }

    @Override
    public void run() {
        // Spin while every worker flag is still set.
        while (true) {
            boolean running = false;
            // The loop continues only while all ten flags are true; with paused false, for
            // example, the test fails on the first pass and teardown goes ahead at once.
            if (owner.landscapeAllowed && owner.pendingVideo && owner.audioRunning &&
                    owner.decoderRunning && owner.videoRunning && owner.paused &&
                    owner.heartbeatRunning && owner.keepAliveRunning &&
                    owner.replayActive && owner.receiverStarted) {
                running = true;
            }
            if (!running) break;
        }
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=1");
        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=2");

        AudioPlayer player = owner.streamer;
        if (player != null) {
            // Stopping the streamer ends the delivery of frames to the decode queue.
            player.stop();
        }

        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=4");
        DatagramSocket socket = owner.controlSocket;
        if (socket != null) {
            // Closing the socket also ends any blocked receive on the status thread.
            socket.close();
        }

        com.dravivia.doorbell.util.Logger.d("VVV", "stopWork: flag=5");
        // The follow-up touches views and may finish the activity, so it runs on the handler's
        // main thread.
        owner.handler.post(new PostStopRunnable(this));
    }

/**
 * Runs on the main thread after teardown and acts on the stop flag: 1 and any unknown flag show
 * the cover image, 2 and 4 finish the screen, and 5 reconnects. Every flag except 5 dismisses
 * ToastHelper first.
 */
static class PostStopRunnable implements Runnable {
    final StopWorkThread stopThread;

    PostStopRunnable(
            StopWorkThread stopwork) {
        stopThread = stopwork;
    }

    @Override
    public void run() {
        if (stopThread.state != 5) {
            ToastHelper.dismiss();
        }

        switch (stopThread.state) {
            case 1:
                stopThread.owner.mPlayBackground.setVisibility(View.VISIBLE);
                break;
            case 2:
                stopThread.owner.finish();
                break;
            case 4:
                stopThread.owner.finish();
                break;

            case 5:
                // Flag 5 comes from the stale-heartbeat checks, which cleared connectedFlag, so
                // the next successful wakeup can start a session again. The listener is added back
                // because stopStreaming removed it, and the peer is disconnected before connecting
                // again, all by peer id rather than serial.
                DeviceApi.wakeup(stopThread.owner.device.getPeerId());
                P2PSession.getInstance(stopThread.owner).addListener(
                        stopThread.owner);
                P2PSession.getInstance(stopThread.owner).disconnectToPeer(
                        stopThread.owner.device.getPeerId());
                P2PSession.getInstance(stopThread.owner).connectToPeer(
                        stopThread.owner.device.getPeerId());
                break;
            default:
                stopThread.owner.mPlayBackground.setVisibility(View.VISIBLE);
                break;
        }
    }
}
}
}
