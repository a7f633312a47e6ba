/*
 * Shows a device's live-view screen where up to three rectangular detection areas, with ids 1 to
 * 3, are drawn on three CutTopView overlays and listed in a ListView with editable names. On
 * create the play area is measured first, and only then is the saved monitor_range fetched,
 * because the server's 640x360 coordinates are scaled into view pixels and kept in the shared
 * detections list that the adapter, the overlays and the save path all read and write. Saving
 * reads the overlays' rectangles back, scales them to 640x360 and sends them, padding unused ids
 * with zeros. The class also holds UDP and P2P streaming code: receive threads, sync and heartbeat
 * senders, a session receiver and a MediaCodec decode thread, which loop while their stream flags
 * are set and this activity is on top, and stopWork clears those flags to end them.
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
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.p2p.P2PSession;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements P2PSession.P2PClientCall so P2P packets arrive in p2pReceiveDataCall, and
 * SwipeView.SwipeListener so that opening or starting to swipe one list row closes the rows
 * already tracked in swipeViews.
 */
public class LiveViewForTwoDetectionBak extends BaseActivity implements P2PSession.P2PClientCall, SwipeView.SwipeListener {

    Device device;
    DeviceReceiver deviceReceiver;

    final String logTag8 = "VVV";
    final String rdLogTag = ">>>:RDSession:";

    /**
     * Read by DeviceReceiver together with finishing: when set and the device reports a status
     * other than 1, a device that is not always-on closes this screen.
     */
    boolean wasStopped = false;
    boolean haveConnect = false;

    /**
     * Timing stamps in ms. createTime is set in readConfiguration and is the base for wakeupTime,
     * previewTime and fastStreamTime; fastStreamStart is the wall-clock time of the fast-stream
     * broadcast, and firstFrameDelay becomes now minus fastStreamStart on the first rendered frame
     * after it.
     */
    long createTime = 0;
    long previewTime = 0;
    long wakeupTime = 0;
    long fastStreamTime = 0;
    long fastStreamStart = 0;
    long firstFrameDelay = 0;

    int threshold = 16000;
    /**
     * Last known video size, 1280x720 until changed; onConfigurationChanged passes these to
     * setVideoSize to refit the SurfaceView after rotation.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    int screenWidth;

    boolean wakeupPending = false;
    boolean connectPending = false;
    long lastHeartbeat = 0;
    boolean exiting = false;
    /**
     * Chooses how DeviceReceiver handles a device-heartbeat broadcast: when true the 10 s
     * staleness check runs at once, otherwise it runs 5 s later on uiHandler.
     */
    private boolean heartbeatTimeoutOn = false;
    private boolean paused = false;
    /**
     * Pending StopPeerTask on uiHandler; StopWorkThread removes it and posts a fresh one, so
     * repeated stops leave one stopPeer call queued.
     */
    StopPeerTask stopTask = new StopPeerTask();
    /**
     * sessionActive marks that frames arrive through the P2P session, streaming that the direct
     * UDP path is in use; p2pReceiveDataCall moves from the second to the first. The heartbeat,
     * session receiver, keep-alive and decode loops run while either is true, while the UDP
     * receive threads need streaming itself.
     */
    boolean sessionActive = false;
    Boolean connected = Boolean.FALSE;

    /**
     * Encoded video frames waiting for the decoder: onVideoFrame appends under frameLock and the
     * decode thread takes index 0 under the same lock, so the list works as a FIFO shared by two
     * threads.
     */
    List<EncodedFrame> frameList = new ArrayList<>();
    /**
     * Created in startDecoder; the decode thread stops it, releases it and sets it to null when
     * its loop ends.
     */
    MediaCodec videoDecoder;
    /**
     * Count of frames rendered to the surface; heartbeats report it as both parser_video_count and
     * surface_video_count.
     */
    int decodedFrames = 0;

    @BindView(R.id.fullscreen_back)
    ImageView fullBack;
    @BindView(R.id.fullscreen_delete)
    ImageView fullDelete;
    @BindView(R.id.fullscreen_save)
    ImageView fullSave;
    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;
    @BindView(R.id.title_views)
    RelativeLayout mTitleViews;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.play_background)
    ImageView mPlayBackground;
    @BindView(R.id.surfaceview)
    SurfaceView mSurfaceView;
    @BindView(R.id.progress_bar)
    RelativeLayout mProgressBar;
    @BindView(R.id.ken_title)
    TextView mTitle;
    @BindView(R.id.id_detection_add_layout)
    RelativeLayout detectionAddLayout;
    @BindView(R.id.id_detection_delete_layout)
    RelativeLayout detectionDeleteLayout;
    @BindView(R.id.id_detection_save)
    ImageView detectionSave;
    @BindView(R.id.id_detection_edit_layout)
    RelativeLayout detectionEditLayout;
    @BindView(R.id.id_detection_edit_img)
    ImageView detectionEditImg;
    @BindView(R.id.id_detection_edit)
    EditText detectionEdit;
    @BindView(R.id.id_detection_selected_all_img)
    ImageView detectionSeletecedAllImg;
    @BindView(R.id.setting_tips)
    TextView settingTips;
    @BindView(R.id.detection_list)
    ListView detectionListView;
    @BindView(R.id.id_detection_view1)
    CutTopView detectionCutView1;
    @BindView(R.id.id_detection_view2)
    CutTopView detectionCutView2;
    @BindView(R.id.id_detection_view3)
    CutTopView detectionCutView3;

    @BindView(R.id.dpv1)
    DragPolygonView dragPolygonView1;
    @BindView(R.id.dpv2)
    DragPolygonView dragPolygonView2;
    @BindView(R.id.dpv3)
    DragPolygonView dragPolygonView3;

    DetectionAdapter detectionAdapter;
    List<DetectionArea> detections = new ArrayList<>();
    boolean firstLoad = true;
    AlertDialog deviceDeletedDialog;
    AlertDialog offlineDialog;

    Surface surface;
    private SurfaceHolder surfaceHolder;
    private Bitmap cachedBitmap = null;
    boolean videoRunning = false;
    boolean audioRunning = false;
    boolean speakRunning = false;
    private ConcurrentLinkedQueue<byte[]> byteQueue = new ConcurrentLinkedQueue<>();
    AudioPlayer streamSession;
    boolean recordingEnabled = false;
    boolean cloudActive = false;
    boolean saveEnabled = false;
    boolean timeoutStarted = false;
    boolean timeoutRunning = false;
    boolean heartbeatRunning = false;
    boolean heartbeatAlive = false;
    boolean sessionReceiving = false;
    boolean stopped = false;
    boolean finishing = false;
    /**
     * stopWork type codes; callers also pass 2 as a literal. Type 2 runs even when a stop already
     * happened, and types 4 and 5 skip DeviceApi.stopLive.
     */
    private final int typeNormal = 1;
    private final int typeForce = 2;
    private final int typeFinish = 4;
    private final int typeReconnect = 5;

    Thread heartbeatThread;
    Thread videoThread;
    Thread audioThread;
    Thread timeoutThread;
    Thread sessionThread;
    DatagramSocket videoSocket;
    DatagramSocket speakSocket;
    DatagramSocket heartbeatSocket;
    StreamReceiver videoRelay;
    StreamReceiver audioRelay;

    String deviceIp;
    String deviceArea;
    String peerKey;
    int videoPort;
    int audioPort;
    int speakPort;
    InetAddress deviceAddress;
    int speakBitrate = 12200;

    long firstVideoTime = 0;
    long videoBytes;
    long audioBytes;
    int videoPackets;
    int audioPackets;
    /**
     * Device-side video packet count taken by the session receiver from video_packets; heartbeats
     * send remoteVideoPackets minus videoPackets as miss_video_count, e.g. 500 - 480 = 20.
     */
    long remoteVideoPackets = 0;
    /**
     * Rewritten by the heartbeat thread on every tick: 5000 while sessionActive, 1000 otherwise.
     */
    int heartbeatInterval = 1000; // ms

    boolean streaming = false;
    boolean playing = true;

    boolean paramsSent = false;
    /**
     * Incremented by p2pReceiveDataCall for packet types 95, 96, 100 and 105.
     */
    int keyFrameCount = 0;
    boolean deviceBusy = false;
    Thread decodeThread;
    long decodeDelay = 0;
    boolean decoderRunning = false;

    /**
     * Set on the first parsed packet of type 100 on any receive path, UDP, KCP or P2P.
     */
    boolean iFrameReceived = false;
    boolean loading = false;
    private ReentrantLock frameLock = new ReentrantLock();
    /**
     * Set by the first audio-config callback after a start unless stopped is set; stopWork clears
     * it again.
     */
    boolean firstFrameReady = false;
    /**
     * Created during construction on the main thread, so its posts run there; StopWorkThread and
     * the loading-finished broadcast drop every pending post with
     * removeCallbacksAndMessages(null).
     */
    Handler uiHandler = new Handler();
    boolean audioSyncing = false;
    boolean videoSyncing = false;
    /**
     * Snapshot loaded from the .livehome file; list thumbnails use it as their image and fall back
     * to live_home_bg while it is null.
     */
    Bitmap previewBitmap = null;
    /**
     * Measured play-area size in pixels, set by the runnable in setupSurface; both are 0 until
     * then, and every conversion between view pixels and the 640x360 server frame multiplies or
     * divides by them.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Size of one list thumbnail, measured on the first bind; toViewRect scales overlay
     * coordinates by itemWidth/viewWidth and itemHeight/viewHeight.
     */
    int itemWidth = 0;
    int itemHeight = 0;
    /**
     * Id of the area whose overlay is currently editable; set by showDetectionView and
     * addDetectionView and used by onItemClick to mark that row checked.
     */
    private int selectedType = 1;
    /**
     * Holds the array returned by getCutArr for the most recently added area.
     */
    private float[] lastCutRect = new float[0];
    /**
     * Tracks the select-all toggle, but showDetectionView also sets it when a row is tapped;
     * enterEditMode and backOnClick treat true as pending edits to reset.
     */
    boolean selectAll = false;
    int[] screenSize = new int[0];

    boolean portrait = true;
    boolean editMode = false;
    /**
     * Horizontal margin for the landscape back, save and delete buttons, computed in
     * setupScreenSize.
     */
    int fullMargin = 0;

    /**
     * Rows that SwipeView reported as open; while non-empty, taps and scrolls close them first.
     */
    private ArrayList<SwipeView> swipeViews = new ArrayList<>();

    /**
     * Names being typed, keyed by list position; the adapter seeds an entry from the area name on
     * the first bind of a position and the TextWatcher overwrites it on each edit.
     */
    private HashMap<Integer, String> detectionNames = new HashMap<>();

    int screenWidthPx = 0, screenHeightPx = 0;

    /**
     * Binds the outer detections list to rows with a thumbnail of the area's rectangle, an
     * editable name and a selection icon. It reads the detections field on every call, so
     * replacing that list and calling notifyDataSetChanged is enough to show the change.
     */
    class DetectionAdapter extends BaseAdapter {

        private Context context;
        private boolean loaded = true;

        public DetectionAdapter(Context mContext) {
            this.context = mContext;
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
         * Rows are bound in three states: edit mode shows the selection tick, a checked row
         * outside edit mode is highlighted and takes focus with the keyboard, and other rows are
         * plain with focus disabled.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_detection_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The thumbnail size is unknown until the first row is laid out, so this bind returns
            // the row unfilled and the posted runnable records the size and rebinds every row.
            // Without it toViewRect would multiply by 0 and draw every rectangle at the origin.
            if (itemWidth == 0 || itemHeight == 0) {
                final ViewHolder h = holder;
                holder.rectView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemWidth = h.rectView.getWidth();
                        itemHeight = h.rectView.getHeight();
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }

            // A position at or past the end of detections leaves the row as it is.
            if (i < detections.size()) {
                final DetectionArea area = detections.get(i);
                String name = area.getName();
                holder.nameText.setText(name);
                // The position stored as the tag is how the TextWatcher later finds which area and
                // which detectionNames entry to update.
                holder.nameEdit.setTag(Integer.valueOf(i));
                holder.nameEdit.clearFocus();
                // detectionNames is keyed by list position, not by area id. Once a position has an
                // entry, that text overrides the area name at that position on every bind, until
                // refreshDetectionList renumbers the list and clears it.
                if (detectionNames.get(i) != null) {
                    holder.nameEdit.setText(detectionNames.get(i));
                    detections.get(i).setName(detectionNames.get(i));
                    final ViewHolder h = holder;
                    // On focus the cursor goes after the stored name, e.g. to index 5 for a
                    // five-letter name.
                    holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                h.nameEdit.setSelection(detectionNames.get(i).length());
                            }
                        }
                    });
                } else {
                    // First bind of this position: show the area's own name and seed
                    // detectionNames with it, so later binds show the map's entry rather than the
                    // area name.
                    holder.nameEdit.setText(name);
                    detectionNames.put(i, name);
                }

                final ViewHolder h = holder;
                // Each edit is written both to detectionNames and to the area itself, so
                // sendMonitorRange sends the typed name even if the row is never rebound.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        int ii = (Integer) h.nameEdit.getTag();
                        detectionNames.put(ii, editable.toString());
                        detections.get(ii).setName(editable.toString());
                    }
                };
                holder.nameEdit.removeTextChangedListener(textWatcher);
                holder.nameEdit.addTextChangedListener(textWatcher);

                float x1 = area.getX1();
                float y1 = area.getY1();
                float x2 = area.getX2();
                float y2 = area.getY2();
                // Area coordinates are kept in play-area pixels; toViewRect rescales them to the
                // thumbnail, e.g. x1 = 540 with viewWidth 1080 and itemWidth 270 becomes 135.
                float[] rects = toViewRect(x1, y1, x2, y2);
                holder.rectView.drawRect(rects[0], rects[1], rects[2], rects[3],
                        area.getId());
                if (previewBitmap != null) {
                    holder.rectView.setImageBitmap(previewBitmap);
                } else {
                    holder.rectView.setImageResource(R.mipmap.live_home_bg);
                }

                holder.nameEdit.setBackgroundColor(0);
                holder.nameEdit.setVisibility(View.VISIBLE);

                // In edit mode the icon shows red_true or red_false from isSelected; outside it, a
                // row whose area is checked gets the selected background, focus and the soft
                // keyboard so its name can be typed.
                if (editMode) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    if (area.isSelected()) {
                        holder.selectIcon.setImageResource(R.mipmap.red_true);
                    } else {
                        holder.selectIcon.setImageResource(R.mipmap.red_false);
                    }
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                    if (area.isChecked()) {
                        holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.bg_detection_select));
                        holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    if (detectionNames.get(i) != null) {
                                        h.nameEdit.setSelection(detectionNames.get(i).length());
                                    }
                                }
                            }
                        });
                        holder.nameEdit.setFocusable(true);
                        holder.nameEdit.setFocusableInTouchMode(true);
                        holder.nameEdit.requestFocus();
                        DeviceInfo.showKeyboard(holder.nameEdit);
                    } else {
                        holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.monitor_list_item_background));
                        holder.nameEdit.setVisibility(View.VISIBLE);
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.nameEdit.setFocusable(false);
                        DeviceInfo.hideKeyboard(holder.nameEdit);
                    }
                }
                // Whichever branch ran above, the TextView ends up hidden here, so the EditText is
                // the only visible name.
                holder.nameText.setVisibility(View.GONE);
                // Taps on the row and on the name field both go through onItemClick with the area
                // bound here.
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

        /**
         * Handles a row tap: closes any open swipe row, refuses with a toast when the device does
         * not allow settings, then either toggles the area's selection in edit mode or makes its
         * overlay the only visible, drawable one and marks its row checked. The list is refreshed
         * whenever the settings check passes.
         */
        private void onItemClick(DetectionArea area) {

            if (hasSwipeViews()) {
                resetSwipeViews();
            }
            if (!device.isSettingAllowed()) {
                Toast.makeText(LiveViewForTwoDetectionBak.this, R.string.error_device_gzip_mode, Toast.LENGTH_SHORT).show();
                return;
            }
            if (editMode) {
                boolean select = !area.isSelected();
                area.setSelected(select);
                // Keeps the select-all icon in line with how many rows are selected.
                updateSelectAllIcon();
            } else {
                showDetectionView(area.getId());
                checkDetectionType(selectedType);
            }
            refreshDetectionList();
        }

        /**
         * Finds the row's child views once per inflated row; the adapter keeps it in the row's tag
         * for reuse.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout itemLayout;
            private MyDrawRectView rectView;
            private TextView nameText;
            private ImageView selectIcon;
            private ImageView editIcon;
            private EditText nameEdit;

            public ViewHolder(View itemView) {
                super(itemView);
                setIsRecyclable(false);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.id_item_layout);
                rectView = (MyDrawRectView) itemView.findViewById(R.id.id_iv_detection);
                nameText = (TextView) itemView.findViewById(R.id.id_detection_name);
                nameEdit = (EditText) itemView.findViewById(R.id.id_detection_name_edit);
                editIcon = (ImageView) itemView.findViewById(R.id.id_detection_edit);
                selectIcon = (ImageView) itemView.findViewById(R.id.id_detection_selected_img);
            }
        }
    }

    private boolean hasSwipeViews() {
        return swipeViews.size() > 0;
    }

    /**
     * A newly opened row closes the rows already tracked before joining the list; a row already
     * tracked changes nothing.
     */
    @Override
    public void onSwipeAdded(SwipeView view) {
        if (!swipeViews.contains(view)) {
            resetSwipeViews();
            swipeViews.add(view);
        }
    }

    @Override
    public void onSwipeRemoved(SwipeView view) {
        swipeViews.remove(view);
    }

    /**
     * Starting to swipe a row that is not tracked closes the tracked ones, so only the row under
     * the finger stays open.
     */
    @Override
    public void onSwipeStart(SwipeView view) {
        if (!swipeViews.contains(view)) {
            resetSwipeViews();
        }
    }

    /**
     * Closes every tracked row but leaves it in the list; entries leave the list only through
     * onSwipeRemoved.
     */
    private void resetSwipeViews() {
        for (SwipeView view : swipeViews) {
            view.close();
        }
    }

    /**
     * Posted by StopWorkThread one second after a stop, so DeviceApi.stopPeer for this device runs
     * on the handler's thread.
     */
    class StopPeerTask implements Runnable {
        @Override
        public void run() {
            DeviceApi.stopPeer(device.getSn());
        }
    }

    /**
     * Re-syncs the three overlays with detections: an area with any positive coordinate sets its
     * overlay's rectangle and shows it, an all-zero area hides it. Areas with ids other than 1 to
     * 3 are ignored, and overlays whose id has no area keep their current state.
     */
    private void refreshDetectionViews() {
        if (detections != null && detections.size() > 0) {
            int type;
            float x1, y1, x2, y2;
            for (DetectionArea area : detections) {
                type = area.getId();
                x1 = area.getX1();
                y1 = area.getY1();
                x2 = area.getX2();
                y2 = area.getY2();
                if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                    if (type == 1) {
                        detectionCutView1.setCutRect(x1, y1, x2, y2);
                        detectionCutView1.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        detectionCutView2.setCutRect(x1, y1, x2, y2);
                        detectionCutView2.setVisibility(View.VISIBLE);
                    } else if (type == 3) {
                        detectionCutView3.setCutRect(x1, y1, x2, y2);
                        detectionCutView3.setVisibility(View.VISIBLE);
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

    /**
     * Makes the overlay for one id the only visible and drawable one and switches the toolbar to
     * show save instead of edit. An id outside 1 to 3 leaves the overlays as they are but still
     * sets selectAll, selectedType and the toolbar.
     */
    private void showDetectionView(int type) {
        selectAll = true;
        selectedType = type;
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
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
    }

    /**
     * Sets the title and the play-area background from <root>/LIVE_HOME_PATH/<sn>.livehome. A
     * missing file gives the default image; a file that fails to decode leaves the background as
     * laid out and previewBitmap unchanged.
     */
    private void loadHomeBackground() {
        mTitle.setText(device.getName());
        String home = FileUtils.getRootPath(this);
        String livehome = home + ServerConfig.LIVE_HOME_PATH + device.getSn() +
                ".livehome";
        if (new File(livehome).exists()) {
            byte[] data = FileUtils.readFile(livehome);
            byte[] localHome = "LiveHome".getBytes();
            try {
                // The file starts with the "LiveHome" marker, followed by the image data
                Bitmap homeBitmap = BitmapFactory
                        .decodeByteArray(data, localHome.length, data.length
                                - localHome.length);
                if (homeBitmap != null) {
                    previewBitmap = homeBitmap;
                    mPlayBackground.setImageBitmap(homeBitmap);
                }
            } catch (Exception e) {
            }
        } else {
            mPlayBackground.setImageResource(R.mipmap.live_home_bg);
        }
    }

    /**
     * Swaps the requested orientation; anything other than landscape, including unspecified, goes
     * to landscape.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Scales play-area pixels to thumbnail pixels per axis. Example: play area 1080x607 and
     * thumbnail 270x152 map (540, 303.5) to (135, 76). Both sizes must be measured first; a
     * viewWidth or viewHeight of 0 yields infinite or NaN values.
     */
    private float[] toViewRect(float x1, float y1, float x2, float y2) {
        float[] ret = new float[4];
        ret[0] = x1 * itemWidth / viewWidth;
        ret[1] = y1 * itemHeight / viewHeight;
        ret[2] = x2 * itemWidth / viewWidth;
        ret[3] = y2 * itemHeight / viewHeight;
        return ret;
    }

    /**
     * Inverse of the scaling in onMonitorRangeResponse, from play-area pixels to the 640x360
     * server frame. Example with a 1080x607 play area: (540, 303.5) becomes (320, 180); callers
     * truncate the results to int when writing JSON.
     */
    private float[] toStandardRect(float x1, float y1, float x2, float y2) {
        float[] ret = new float[4];
        ret[0] = x1 * 640f / viewWidth;
        ret[1] = y1 * 360f / viewHeight;
        ret[2] = x2 * 640f / viewWidth;
        ret[3] = y2 * 360f / viewHeight;
        return ret;
    }

    /**
     * Sorts detections by id, attaches the adapter and makes any scroll-state change close open
     * swipe rows. It runs before the settings request is sent, so the list normally starts empty
     * and is filled when onMonitorRangeResponse notifies the adapter.
     */
    private void setupDetectionList() {
        detectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (hasSwipeViews()) {
                    resetSwipeViews();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int j, int k) {

            }
        });


        Collections.sort(detections, new Comparator<DetectionArea>() {
            @Override
            public int compare(DetectionArea item1, DetectionArea item2) {
                if (item1.getId() < item2
                        .getId()) {
                    return -1;
                }
                return 1;
            }
        });

        detectionAdapter = new DetectionAdapter(LiveViewForTwoDetectionBak.this);
        detectionListView.setAdapter(detectionAdapter);
    }

    /**
     * Shows the loading dialog, attaches the list and asks the server for the device's settings;
     * onMonitorRangeResponse handles the reply and dismisses the dialog. It is called from
     * setupSurface's posted runnable, after viewWidth and viewHeight are known, because the reply
     * is scaled with them.
     */
    private void loadMonitorRange() {
        LoadingDialog.show(this, R.string.loading);
        setupDetectionList();
        DoorbellServerApi.instance.getInstance().getDeviceSetting(this,
                ServerConfig.GET_DEVICE_SETTING_URL, device.getSn(),
                (httpStatus, responseObj) -> onMonitorRangeResponse(httpStatus, responseObj));
    }

    /**
     * Creates the AudioPlayer that receives parsed frames and wires its callbacks: video frames go
     * to frameList for the decode thread, codec parameters start the decoder, and the audio-config
     * callbacks only set firstFrameReady once unless stopWork has run.
     */
    private void setupStreamListener() {
        streamSession = new AudioPlayer();
        streamSession.setStreamListener(new AudioPlayer.StreamListener() {
            @Override
            public void onAudioConfig(EncodedFrame frame) {
                if (!firstFrameReady && !stopped) {
                    if (threshold == 16000) {
                    }
                    firstFrameReady = true;
                }
            }

            @Override
            public void onPcmConfig(EncodedFrame frame) {
                if (!firstFrameReady && !stopped) {
                    firstFrameReady = true;
                }
            }

            @Override
            public void onVideoFrame(EncodedFrame frame) {
                // The lock is needed because the decode thread removes from the same ArrayList
                // concurrently.
                frameLock.lock();
                if (frameList != null && frame != null) {
                    frameList.add(frame);
                }
                frameLock.unlock();
            }

            @Override
            public void onAudioFrame(EncodedFrame frame) {
                if (!playing) {
                }
            }

            @Override
            public void onCodecConfig(byte[] sps, byte[] pps) {
                if (sps != null) {
                    Logger.d(logTag8, "sps: " + AudioPlayer.toHexString(sps, sps.length));
                }
                if (pps != null) {
                    Logger.d(logTag8, "pps: " + AudioPlayer.toHexString(pps, pps.length));
                }
                // A null pps selects the HEVC branch of startDecoder; otherwise sps and pps become
                // csd-0 and csd-1 of an AVC decoder.
                startDecoder(sps, pps);
            }

            @Override
            public void onAacConfig(EncodedFrame frame) {

                if (!firstFrameReady && !stopped) {
                    firstFrameReady = true;
                }
            }

            @Override
            public void onUlawConfig(EncodedFrame frame) {
                if (!firstFrameReady && !stopped) {
                    firstFrameReady = true;
                }
            }
        });
    }

    /**
     * Stores the screen size, also in DoorbellApplication.screenSize, and derives the landscape
     * button margin as half the height left over after a 16:9 picture of screen width. Example:
     * 1080x2340 gives (2340 - 1920) / 2 = 210; a screen at 16:9 or wider gives 0 or less and falls
     * back to 20.
     */
    private void setupScreenSize() {
        screenSize = DisplayUtils.getScreenSize(this);
        DoorbellApplication.screenSize = screenSize;
        screenWidthPx = screenSize[0];
        screenHeightPx = screenSize[1];
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Status bar height is taken as screen height minus the visible window frame height, and
        // is added only to the back button's left margin.
        int statusBarHeight = screenSize[1] - frame.height();
        fullMargin = (screenSize[1] - screenSize[0] * 16 / 9) / 2;
        if (fullMargin <= 0) {
            fullMargin = 20;
        }
        // Posted so the buttons' layout params exist and the margins apply after the first layout
        // pass.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) fullBack.getLayoutParams();
                layoutParams.leftMargin = fullMargin + statusBarHeight;
                fullBack.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)
                        fullSave.getLayoutParams();
                layoutParams.rightMargin = fullMargin;
                fullSave.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)
                        fullDelete.getLayoutParams();
                layoutParams.rightMargin = fullMargin;
                fullDelete.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Adds this device's sn to DoorbellApplication.livingDevices, stamps createTime for the timing
     * fields, and lays the screen out for the current orientation; orientations other than
     * landscape or portrait change nothing.
     */
    private void readConfiguration() {
        DoorbellApplication.livingDevices.add(device.getSn());
        createTime = System.currentTimeMillis();
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyOrientation(configuration);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyOrientation(configuration);
        } else {
            int hardKeyboardHidden = configuration.hardKeyboardHidden;
        }
    }

    /**
     * After layout the runnable gives the play area a 16:9 height from its width, e.g. 1080 wide
     * gives 1080 * 9 / 16 = 607, stores both as viewWidth/viewHeight, passes them to the three
     * overlays and only then requests the saved areas. The holder callback keeps the Surface that
     * startDecoder renders into.
     */
    private void setupSurface() {
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                int w = mPlayViews.getWidth();
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                params.height = w * 9 / 16;
                viewWidth = w;
                viewHeight = params.height;
                detectionCutView1.setViewSize(viewWidth, viewHeight);
                detectionCutView2.setViewSize(viewWidth, viewHeight);
                detectionCutView3.setViewSize(viewWidth, viewHeight);
                mPlayViews.setLayoutParams(params);
                loadMonitorRange();
            }
        });
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(logTag8, "surfaceCreated");
                // startDecoder configures the codec with whatever surface is stored at the moment
                // it runs.
                surface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(logTag8, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(logTag8, "surfaceDestroyed");
            }
        });
    }

    /**
     * Parses content.monitor_range from the settings reply. Entries with any positive coordinate
     * are scaled into play-area pixels, added to detections and set on the overlay for their id;
     * all-zero entries, which sendMonitorRange writes for unused ids, only hide that overlay.
     * Visibility changes go through mPlayBackground.post so they run on the UI thread.
     */
    private void onMonitorRangeResponse(int httpStatus, Object responseObj) {
        try {
            JSONObject response = (JSONObject) responseObj;
            // httpStatus -1 or a non-zero resultCode skips parsing but still reaches the final
            // post that refreshes the list and dismisses the loading dialog.
            if (httpStatus != -1 && response.getInt("resultCode") == 0) {
                if (response.has("content")) {
                    JSONObject localData = (JSONObject) response.get("content");
                    if (localData != null) {
                        if (localData.has("monitor_range")) {
                            JSONArray monitorRange = localData.getJSONArray("monitor_range");
                            if (monitorRange != null) {
                                for (int index = 0; index < monitorRange.length(); index++) {
                                    JSONObject obj = (JSONObject) monitorRange.get(index);
                                    if (obj != null) {
                                        // Id and coordinates are read through toString, so numbers
                                        // and numeric strings both parse; a missing key or
                                        // non-numeric text throws, and the catch below then ends
                                        // parsing before the final post, leaving the loading
                                        // dialog shown.
                                        final int id = Integer.valueOf(obj.get("id").toString());
                                        String name = "";
                                        if (obj.has("name")) {
                                            name = obj.get("name").toString();
                                        }
                                        float x1 = Float.valueOf(obj.get("x1").toString());
                                        float y1 = Float.valueOf(obj.get("y1").toString());
                                        float x2 = Float.valueOf(obj.get("x2").toString());
                                        float y2 = Float.valueOf(obj.get("y2").toString());
                                        if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {

                                            // Server coordinates are based on a 640x360 frame
                                            x1 = x1 * viewWidth / 640f;
                                            // Example with a 1080x607 play area: server (320, 180)
                                            // becomes (540, 303.5).
                                            y1 = y1 * viewHeight / 360f;
                                            x2 = x2 * viewWidth / 640f;
                                            y2 = y2 * viewHeight / 360f;

                                            DetectionArea item = new DetectionArea();
                                            item.setId(id);
                                            item.setName(name);
                                            item.setX1(x1);
                                            item.setY1(y1);
                                            item.setX2(x2);
                                            item.setY2(y2);
                                            // Entries are appended in server order; the final post
                                            // only notifies the adapter, so the list is re-sorted
                                            // by id when refreshDetectionList next runs.
                                            detections.add(item);

                                            if (id == 1) {
                                                detectionCutView1.setCutRect(x1, y1, x2, y2);
                                                mPlayBackground.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        detectionCutView1.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                            } else if (id == 2) {
                                                detectionCutView2.setCutRect(x1, y1, x2, y2);
                                                mPlayBackground.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        detectionCutView2.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                            } else if (id == 3) {
                                                detectionCutView3.setCutRect(x1, y1, x2, y2);
                                                mPlayBackground.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        detectionCutView3.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                            }
                                        } else {
                                            if (id == 1) {
                                                mPlayBackground.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        detectionCutView1.setVisibility(View.GONE);
                                                    }
                                                });
                                            } else if (id == 2) {
                                                mPlayBackground.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        detectionCutView2.setVisibility(View.GONE);
                                                    }
                                                });
                                            } else if (id == 3) {
                                                mPlayBackground.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        detectionCutView3.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Posted so the adapter update and dialog dismissal run on the UI thread after all
            // entries are added.
            mPlayBackground.post(new Runnable() {
                @Override
                public void run() {
                    detectionAdapter.notifyDataSetChanged();
                    LoadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * On success the coordinate-only array is handed to DeviceApi.saveSetting under monitor_range;
     * the server already received the array with ids and names. editMode and selectAll are cleared
     * whether or not the save succeeded, unless reading the response throws first.
     */
    private void onSaveMonitorRangeResponse(final JSONArray monitorRange, int httpStatus, Object responseObj) {
        try {
            JSONObject response = (JSONObject) responseObj;
            if (httpStatus != -1 && response.getInt("resultCode") == 0) {
                DeviceApi.saveSetting(device.getSn(), "monitor_range", monitorRange);
            }
            editMode = false;
            selectAll = false;
        } catch (Exception e) {
        }
    }

    /**
     * Loop on the heartbeat socket: it wakes every 100 ms and, on every tenth wake, waits up to
     * the socket's 100 ms timeout for a packet from the device. A packet starting with '{' is
     * parsed as JSON and its video_packets value becomes remoteVideoPackets for the heartbeat's
     * miss count. Timeouts and parse errors are logged and the loop continues.
     */
    private void startSessionReceiver(final DatagramSocket socket, final int address) {
        sessionThread = new Thread() {
            @Override
            public void run() {
                int count = 0;
                byte[] data = new byte[1600];
                while (true) {
                    // Same stop conditions as the other worker loops: no active stream, no top
                    // activity, or another activity on top.
                    if (!(streaming || sessionActive) || ActivityStack
                            .getInstance().getTopActivity() == null) {
                        return;
                    } else if (!(ActivityStack
                            .getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak)) {
                        return;
                    }
                    try {
                        sleep(100);
                        count += 100;
                        if (count >= 1000) {
                            count = 0;
                            DatagramPacket datagramPacket = new
                                    DatagramPacket(data, data.length,
                                    deviceAddress, address);
                            socket.receive(datagramPacket);
                            data = datagramPacket
                                    .getData();
                            // Only the first byte decides whether the packet is JSON; other
                            // packets are ignored.
                            String s = new String(new byte[]{data[0]});
                            if (s.equals("{")) {
                                JSONObject recJson = new
                                        JSONObject(new String(data));
                                Logger.d(logTag8, ">>>>数据 RDSession 收到的=" + recJson.toString());
                                remoteVideoPackets = recJson.getLong("video_packets");
                                // These getters discard their values, but each throws
                                // JSONException when its field is missing, which is then logged.
                                recJson.getInt("video_data_speed");
                                recJson.getLong("video_data");
                                recJson.getLong("audio_packets");
                                recJson.getInt("audio_data_speed");
                                recJson.getLong("audio_data");
                                if (recJson.has("could_storge_disable")) {
                                    recJson.getInt("could_storge_disable");
                                }
                            }
                            count = 0;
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

                    sessionReceiving = false;
                }
            }
        };
        sessionReceiving = true;
        sessionThread.start();
    }

    /**
     * Builds two arrays from the overlays' current rectangles: monitorRange, coordinates only, for
     * the device, and detectionArr, with id and name, for the server. Each area's coordinates are
     * first refreshed from its overlay in play-area pixels, then converted to the 640x360 frame
     * and truncated to int. Ids 1 to 3 with no area are appended as all-zero entries, e.g.
     * detections holding only id 2 sends ids in the order 2, 1, 3. Any exception ends the method
     * without a request.
     */
    private void sendMonitorRange() {
        try {
            JSONArray monitorRange = new JSONArray();
            JSONArray detectionArr = new JSONArray();
            if (detections != null && detections.size() > 0) {
                int type;
                JSONObject arrayItem;
                JSONObject serverObj;
                String name;
                for (DetectionArea area : detections) {
                    if (area != null) {
                        float[] cutArr = new float[4];
                        type = area.getId();
                        name = area.getName();
                        if (type == 1) {
                            // An id outside 1 to 3 keeps the zero-filled array created above.
                            cutArr = detectionCutView1.getCutArr();
                        } else if (type == 2) {
                            cutArr = detectionCutView2.getCutArr();

                        } else if (type == 3) {
                            cutArr = detectionCutView3.getCutArr();

                        }
                        float[] rects = toStandardRect(cutArr[0], cutArr[1], cutArr[2],
                                cutArr[3]);


                        area.setX1(cutArr[0]);
                        area.setY1(cutArr[1]);
                        area.setX2(cutArr[2]);
                        area.setY2(cutArr[3]);

                        arrayItem = new JSONObject();
                        float x1 = rects[0], y1 = rects[1], x2 = rects[2], y2 = rects[3];
                        // Only the device array has a 0 for x1 or y1 raised to 1, which keeps a
                        // real area from ever matching the all-zero padding entries; the server
                        // array keeps the exact truncated values. Example: a rectangle touching
                        // the left edge sends x1 1 to the device and 0 to the server.
                        if (x1 == 0) {
                            x1 = 1;
                        }
                        if (y1 == 0) {
                            y1 = 1;
                        }
                        arrayItem.put("x1", (int) x1);
                        arrayItem.put("y1", (int) y1);
                        arrayItem.put("x2", (int) x2);
                        arrayItem.put("y2", (int) y2);
                        monitorRange.put(arrayItem);

                        serverObj = new JSONObject();
                        serverObj.put("id", area.getId());
                        serverObj.put("name", name);
                        serverObj.put("x1", (int) rects[0]);
                        serverObj.put("y1", (int) rects[1]);
                        serverObj.put("x2", (int) rects[2]);
                        serverObj.put("y2", (int) rects[3]);
                        detectionArr.put(serverObj);
                    }
                }
            }

            // Records which ids are already present, so only the missing ones are padded.
            boolean flag = false, flag2 = false, flag3 = false;
            if (detections != null && detections.size() > 0) {
                for (DetectionArea area : detections) {
                    if (area.getId() == 1) {
                        flag = true;
                    } else if (area.getId() == 2) {
                        flag2 = true;
                    } else if (area.getId() == 3) {
                        flag3 = true;
                    }
                }
            }

            if (!flag) {
                JSONObject arrayItem = new JSONObject();
                arrayItem.put("x1", 0);
                arrayItem.put("y1", 0);
                arrayItem.put("x2", 0);
                arrayItem.put("y2", 0);
                monitorRange.put(arrayItem);

                JSONObject serverObj = new JSONObject();
                serverObj.put("id", 1);
                serverObj.put("name", "");
                serverObj.put("x1", 0);
                serverObj.put("y1", 0);
                serverObj.put("x2", 0);
                serverObj.put("y2", 0);
                detectionArr.put(serverObj);
            }

            if (!flag2) {
                JSONObject arrayItem = new JSONObject();
                arrayItem.put("x1", 0);
                arrayItem.put("y1", 0);
                arrayItem.put("x2", 0);
                arrayItem.put("y2", 0);
                monitorRange.put(arrayItem);

                JSONObject serverObj = new JSONObject();
                serverObj.put("id", 2);
                serverObj.put("name", "");
                serverObj.put("x1", 0);
                serverObj.put("y1", 0);
                serverObj.put("x2", 0);
                serverObj.put("y2", 0);
                detectionArr.put(serverObj);
            }

            if (!flag3) {
                JSONObject arrayItem = new JSONObject();
                arrayItem.put("x1", 0);
                arrayItem.put("y1", 0);
                arrayItem.put("x2", 0);
                arrayItem.put("y2", 0);
                monitorRange.put(arrayItem);
                JSONObject serverObj = new JSONObject();
                serverObj.put("id", 3);
                serverObj.put("name", "");
                serverObj.put("x1", 0);
                serverObj.put("y1", 0);
                serverObj.put("x2", 0);
                serverObj.put("y2", 0);
                detectionArr.put(serverObj);
            }


            // The server receives detectionArr as a JSON string; monitorRange is captured for the
            // callback, which stores it on success.
            DoorbellServerApi.instance.getInstance().updateDeviceSetting(this, ServerConfig.UPDATE_DEVICE_SETTING_URL,
                    device.getSn(), "monitor_range", detectionArr.toString(),
                    (httpStatus, responseObj) -> onSaveMonitorRangeResponse(monitorRange, httpStatus, responseObj));
        } catch (Exception e) {

        }
    }

    /**
     * Used by both confirm dialogs; all the work is in sendMonitorRange.
     */
    private void saveMonitorRange() {
        sendMonitorRange();
    }

    /**
     * Shows red_true when every area is selected. Because the test is >=, an empty list also shows
     * red_true (0 >= 0), while 2 of 3 selected shows red_false.
     */
    private void updateSelectAllIcon() {
        int selectedCount = 0;
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                if (area.isSelected()) {
                    selectedCount++;
                }
            }
        }
        if (selectedCount >= detections.size()) {
            detectionSeletecedAllImg.setImageResource(R.mipmap.red_true);
        } else {
            detectionSeletecedAllImg.setImageResource(R.mipmap.red_false);
        }
    }

    /**
     * Marks the areas whose id equals type as checked and clears the flag on every other area; the
     * adapter uses the flag to highlight and focus that row.
     */
    private void checkDetectionType(int type) {
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                if (area.getId() == type) {
                    area.setChecked(true);
                } else {
                    area.setChecked(false);
                }
            }
        }
    }

    /**
     * Keep-alive loop: every 500 ms it checks the usual stop conditions, and after 20 ticks (10 s)
     * sends DeviceApi.sendKeepAlive with the saved login_username and this device's sn.
     * timeoutRunning is cleared when it ends, while timeoutStarted stays set until stopWork, so
     * startVideoThread starts one watcher per session.
     */
    private void startTimeoutWatch() {
        timeoutRunning = true;
        timeoutStarted = true;
        timeoutThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    int timeoutCount = 0;
                    while (true) {
                        if (!(streaming || sessionActive)) {
                            timeoutRunning = false;
                            return;
                        } else if (ActivityStack.getInstance().getTopActivity() == null) {
                            timeoutRunning = false;
                            return;
                        } else if (!(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak)) {
                            timeoutRunning = false;
                            return;
                        }

                        try {
                            sleep(500);
                            timeoutCount += 500;
                            if (timeoutCount < 10000) {
                                continue;
                            }

                            timeoutCount = 0;
                            if (streaming || sessionActive) {
                                String username = PrefsUtils.getString(
                                        LiveViewForTwoDetectionBak.this,
                                        "login_username", "");
                                DeviceApi.sendKeepAlive(username, device.getSn());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        timeoutThread.start();
    }

    /**
     * Sends one rdsession-heartbeat JSON datagram to port address on the device. speed is
     * (videoBytes - last1) / 1024 / 5 in integer arithmetic, e.g. 512000 new bytes give 100.
     * packet_loss is pack[0] / pack[1] from the AudioPlayer's packet stats, read and then reset,
     * e.g. {3, 100} gives 0.03, and a zero pack[1] gives 0. net_mode is 1 while streaming, 2
     * otherwise.
     */
    private void sendHeartbeat(long last1, long last2, long last3, long last4,
                               long last5, DatagramSocket socket, int address)
            throws JSONException, IOException {
        JSONObject request = new JSONObject();
        request.put("cmd", "rdsession-heartbeat");
        request.put("udid", DoorbellApplication.getUdid());
        request.put("peer", device.getSn());
        request.put("type", "udp");
        int[] pack = null;
        float percent = 0;
        if (streamSession != null) {
            pack = streamSession.getPacketStats();
            streamSession.resetPacketStats();
        }
        if (pack[1] != 0) {
            percent = (float) pack[0] / (float) pack[1];
        }
        if (streaming) {
            request.put("net_mode", 1);
        } else {
            request.put("net_mode", 2);
        }
        request.put("speed", (videoBytes - last1) / 1024 / 5);
        request.put("packet_loss", percent);
        request.put("receive_video_count", last2);
        request.put("miss_video_count", last3);
        request.put("parser_video_count", last4);
        request.put("surface_video_count", last5);

        String content = request.toString();
        byte[] temp = content.getBytes();
        // The JSON bytes are wrapped by PacketPrefixer in NO_PRE mode at offset 0, the same
        // framing sendSync uses.
        PacketPrefixer prefixer = new PacketPrefixer(temp);
        byte[] buf = prefixer.applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        DatagramPacket packet = new DatagramPacket(buf, buf.length, deviceAddress, address);
        socket.send(packet);
    }

    /**
     * Heartbeat loop: ticks every 100 ms, picks a 5000 ms interval while sessionActive and 1000 ms
     * otherwise, and sends when the tick total reaches it. Each send reports bytes since the
     * previous send, packets received, remote minus local packets as missed, and decodedFrames for
     * both decode counts. Send failures are swallowed, and the usual stop conditions end the loop
     * and clear heartbeatAlive.
     */
    private void startHeartbeatThread(final DatagramSocket socket, final int address) {
        heartbeatAlive = true;
        heartbeatRunning = true;
        heartbeatThread = new Thread() {
            @Override
            public void run() {
                // Start close to the interval so the first heartbeat goes out early
                int timeCount = 4500;
                // Taking lastSend here makes the first speed value count only bytes received after
                // the thread started.
                long lastSend = videoBytes;
                while (true) {
                    if (!(streaming || sessionActive)) {
                        heartbeatAlive = false;
                        return;
                    } else if (ActivityStack
                            .getInstance().getTopActivity() == null) {
                        heartbeatAlive = false;
                        return;
                    } else if (!(ActivityStack
                            .getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak)) {
                        heartbeatAlive = false;
                        return;
                    }
                    try {
                        sleep(100);
                        timeCount += 100;
                        if (sessionActive) {
                            heartbeatInterval = 5000;
                        } else {
                            heartbeatInterval = 1000;
                        }
                        // With the count starting at 4500, the first send comes after 5 ticks (500
                        // ms) in session mode, or after 1 tick (100 ms) in UDP mode since 4600
                        // already exceeds 1000.
                        if (timeCount < heartbeatInterval) {
                            continue;
                        }
                        timeCount = 0;
                        sendHeartbeat(lastSend,
                                videoPackets,
                                remoteVideoPackets - videoPackets,
                                decodedFrames,
                                decodedFrames,
                                socket,
                                address);
                        lastSend = videoBytes;
                    } catch (InterruptedException e) {
                    } catch (UnknownHostException e) {
                    } catch (JSONException e) {
                    } catch (IOException e) {
                    }
                }
            }
        };
        heartbeatThread.start();
    }

    /**
     * Binds a UDP socket to any free local port with a 100 ms receive timeout, so receive calls
     * return regularly and the loops can re-check their stop flags. Returns null if the socket
     * cannot be created.
     */
    public DatagramSocket createSocket() {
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
     * Sends one sync request to port address: cmd sync with udid, peer sn, type udp, kcp_enable 1
     * when KCP is on, from (1 for video, 2 for audio), and k, which is "0" followed by the MD5 of
     * appSecret + udid + "sync".
     */
    private void sendSync(int address, DatagramSocket socket, int from)
            throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("cmd", "sync");
        json.put("udid", DoorbellApplication.getUdid());
        json.put("peer", device.getSn());
        json.put("type", "udp");
        if (DoorbellApplication.kcpEnabled) {
            json.put("kcp_enable", 1);
        }
        String key = FileUtils.md5(DoorbellApplication.appSecret + DoorbellApplication.getUdid() + "sync");
        json.put("k", "0" + key);
        json.put("from", from);
        String content = json.toString();
        byte[] temp = content.getBytes();
        PacketPrefixer prefixer = new PacketPrefixer(temp);
        byte[] buf = prefixer.applyPrefix(PacketPrefixer.PrefixMode.NO_PRE, 0);
        DatagramPacket packet = new DatagramPacket(buf, buf.length, deviceAddress, address);
        // The key is left out of the log
        JSONObject logJson = new JSONObject(json.toString());
        logJson.remove("k");
        Logger.d(logTag8, "发送的数据" + "sync" + "=" + logJson.toString());
        socket.send(packet);
    }

    /**
     * Repeats sendSync with from = 2 every 2 s on the given socket until audioSyncing or streaming
     * is cleared; p2pReceiveDataCall clears audioSyncing when the session path takes over, and
     * stopWork clears streaming. Any send error ends the thread.
     */
    public void startSpeakSync(final int address, final DatagramSocket socket) {
        audioSyncing = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (audioSyncing && streaming) {
                            sendSync(address, socket, 2);
                            sleep(2000);
                        } else {
                            break;
                        }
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
     * Video counterpart of startSpeakSync: sends from = 1 every 2 s until videoSyncing or
     * streaming is cleared, and any send error ends the thread.
     */
    public void startVideoSync(final int address, final DatagramSocket socket) {
        videoSyncing = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (videoSyncing && streaming) {
                            sendSync(address, socket, 1);
                            sleep(2000);
                        } else {
                            break;
                        }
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
     * Landscape shows the full-screen buttons and editing bar, hides the title, enters fullscreen
     * and sizes the play area as a 16:9 box on the short screen side. Portrait reverses this and
     * places the play area below the title at full width with a 16:9 height, e.g. 1080 x 607.
     */
    private void applyOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullBack.setVisibility(View.VISIBLE);
            fullSave.setVisibility(View.VISIBLE);
            fullDelete.setVisibility(View.VISIBLE);
            detectionEditLayout.setVisibility(View.VISIBLE);
            setFullScreen(false);
            portrait = false;
            mTitleViews.setVisibility(View.GONE);
            mPlayViews.post(new Runnable() {
                @Override
                public void run() {
                    // With screenSize 1080x2340, width is 1080 and height 1920; they are assigned
                    // crosswise, so the play area becomes 1920 wide and 1080 tall with a left
                    // margin of (2340 - 1920) / 2 = 210.
                    int width = screenSize[0], height = width * 16 / 9;
                    int margin = (screenSize[1] - height) / 2;
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    layoutParams.height = width;
                    layoutParams.width = height;
                    layoutParams.leftMargin = margin;
                    mPlayViews.setLayoutParams(layoutParams);
                }
            });
        } else {
            DeviceInfo.exitFullScreen(this);
            fullBack.setVisibility(View.GONE);
            fullSave.setVisibility(View.GONE);
            fullDelete.setVisibility(View.GONE);
            detectionEditLayout.setVisibility(View.GONE);
            setFullScreen(true);
            portrait = true;
            mTitleViews.setVisibility(View.VISIBLE);
            // All three overlays are shown here whether or not an area exists for them.
            detectionCutView1.setVisibility(View.VISIBLE);
            detectionCutView2.setVisibility(View.VISIBLE);
            detectionCutView3.setVisibility(View.VISIBLE);
            mPlayViews.post(new Runnable() {
                @Override
                public void run() {
                    int width = screenSize[0], height = width * 9 / 16;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    params.height = height;
                    params.width = width;
                    params.leftMargin = 0;
                    params.addRule(RelativeLayout.BELOW, R.id.title_views);
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayViews.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Flips selectAll, sets the icon to match, applies the new value to every area's selected flag
     * and refreshes the list.
     */
    private void toggleSelectAll() {
        if (selectAll) {
            selectAll = false;
            detectionSeletecedAllImg.setImageResource(R.mipmap.red_false);
        } else {
            selectAll = true;
            detectionSeletecedAllImg.setImageResource(R.mipmap.red_true);
        }

        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                area.setSelected(selectAll);
            }
        }

        refreshDetectionList();
    }

    /**
     * Fits the SurfaceView inside the window while keeping the video's aspect ratio. Example:
     * 1280x720 video in a 1080x2340 portrait window gives ratio 1.78; 1080 / 2340 is smaller, so
     * the height becomes 1080 / 1.78 = 607 and the width stays 1080. A size whose product is 1 or
     * less is stored but not applied.
     */
    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (width * height <= 1) {
            return;
        }
        int surfaceWidth = getWindow().getDecorView().getWidth();
        int surfaceHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // The decor size is swapped when its shape disagrees with the configuration's orientation,
        // so the fit always uses the new orientation's width and height.
        if ((surfaceWidth > surfaceHeight && isPortrait)
                || (surfaceWidth < surfaceHeight && !isPortrait)) {
            int temp = surfaceHeight;
            surfaceHeight = surfaceWidth;
            surfaceWidth = temp;
        }
        float ratio = (float) videoWidth / videoHeight;
        float w = surfaceWidth;
        float h = surfaceHeight;
        if (w / h < ratio) {
            surfaceHeight = (int) (w / ratio);
        } else {
            surfaceWidth = (int) (h * ratio);
        }
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams layoutParams =
                mSurfaceView.getLayoutParams();
        layoutParams.width = surfaceWidth;
        layoutParams.height = surfaceHeight;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();
    }

    /**
     * Returns at once while a deleted-device dialog is showing. The title appends the device's
     * name, looked up in DoorbellApplication.deviceList through indexOf with a Device carrying
     * only the sn, and left empty when not found. Confirming calls stopWork(2), which runs even
     * after an earlier stop.
     */
    private void showDeviceDeletedDialog(String udid) {
        if (deviceDeletedDialog != null && deviceDeletedDialog.isShowing()) {
            return;
        }
        deviceDeletedDialog = new AlertDialog.Builder(this).create();
        String deviceName = "";
        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
            Device temp = new Device();
            temp.setSn(udid);
            int index = DoorbellApplication.deviceList.indexOf(temp);
            if (index >= 0) {
                deviceName = DoorbellApplication.deviceList.get(index).getName();
            }
        }
        // Setting Dialog Title
        deviceDeletedDialog.setTitle(getResources()
                .getString(R.string.devie_did_been_deleted)
                + deviceName);

        deviceDeletedDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deviceDeletedDialog.dismiss();
                        stopWork(2);
                    }
                });
        // Showing Alert Dialog
        deviceDeletedDialog.setCanceledOnTouchOutside(false);
        deviceDeletedDialog.show();
    }

    /**
     * Non-cancellable offline notice whose OK button runs stopWork(2). Unlike the deleted-device
     * dialog it has no showing check, so each call creates a new dialog.
     */
    private void showOfflineDialog() {
        offlineDialog = new AlertDialog.Builder(this).create();
        offlineDialog.setMessage(getResources().getString(
                R.string.device_offline_message));
        offlineDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        offlineDialog.dismiss();
                        stopWork(2);
                        Logger.i(">>>p2p", "3304");
                    }
                });
        offlineDialog.setCanceledOnTouchOutside(false);
        offlineDialog.show();
    }

    /**
     * Picks id 1 if no area has it, else id 2, else goes to the id-3 branch. The chosen overlay
     * becomes the only visible, drawable one and the new area takes that overlay's current
     * rectangle in play-area pixels, with no name yet. addDetection rejects the call beforehand
     * once three areas exist.
     */
    private void addDetectionView() {
        boolean has1 = false, has2 = false, has3 = false;
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                if (area.getId() == 1) {
                    has1 = true;
                } else if (area.getId() == 2) {
                    has2 = true;
                } else if (area.getId() == 31) {
                    has3 = true;
                }
            }
        }
        float[] cutArr;
        float x1, y1, x2, y2;
        DetectionArea item;
        if (!has1) {
            selectedType = 1;
            detectionCutView1.setVisibility(View.VISIBLE);
            detectionCutView2.setVisibility(View.GONE);
            detectionCutView3.setVisibility(View.GONE);
            detectionCutView1.setAllowDrawDetection(true);
            detectionCutView2.setAllowDrawDetection(false);
            detectionCutView3.setAllowDrawDetection(false);

            cutArr = detectionCutView1.getCutArr();
            lastCutRect = cutArr;
            // A null rectangle from the overlay adds no area, though the overlay has already been
            // switched on.
            if (cutArr != null) {
                x1 = cutArr[0];
                y1 = cutArr[1];
                x2 = cutArr[2];
                y2 = cutArr[3];

                item = new DetectionArea();
                item.setSelected(false);
                item.setId(1);
                item.setX1(x1);
                item.setY1(y1);
                item.setX2(x2);
                item.setY2(y2);
                detections.add(item);
            }
        } else if (!has2) {
            selectedType = 2;
            detectionCutView1.setVisibility(View.GONE);
            detectionCutView2.setVisibility(View.VISIBLE);
            detectionCutView3.setVisibility(View.GONE);
            detectionCutView1.setAllowDrawDetection(false);
            detectionCutView2.setAllowDrawDetection(true);
            detectionCutView3.setAllowDrawDetection(false);
            cutArr = detectionCutView2.getCutArr();
            lastCutRect = cutArr;
            if (cutArr != null) {
                x1 = cutArr[0];
                y1 = cutArr[1];
                x2 = cutArr[2];
                y2 = cutArr[3];

                item = new DetectionArea();
                item.setSelected(false);
                item.setId(2);
                item.setX1(x1);
                item.setY1(y1);
                item.setX2(x2);
                item.setY2(y2);
                detections.add(item);
            }
        } else {
            if (has3) {
                return;
            }

            selectedType = 3;
            detectionCutView1.setVisibility(View.GONE);
            detectionCutView2.setVisibility(View.GONE);
            detectionCutView3.setVisibility(View.VISIBLE);
            detectionCutView1.setAllowDrawDetection(false);
            detectionCutView2.setAllowDrawDetection(false);
            detectionCutView3.setAllowDrawDetection(true);
            cutArr = detectionCutView3.getCutArr();
            lastCutRect = cutArr;
            if (cutArr != null) {
                x1 = cutArr[0];
                y1 = cutArr[1];
                x2 = cutArr[2];
                y2 = cutArr[3];

                item = new DetectionArea();
                item.setSelected(false);
                item.setId(3);
                item.setX1(x1);
                item.setY1(y1);
                item.setX2(x2);
                item.setY2(y2);
                detections.add(item);
            }
        }
        refreshDetectionList();
    }

    /**
     * Configures a MediaCodec decoder for the stored surface and starts a thread that feeds it
     * from frameList. A non-null pps selects video/avc with sps and pps as csd-0 and csd-1; a null
     * pps selects video/hevc with sps alone as csd-0. 720x400 is only the initial format size, and
     * an INFO_OUTPUT_FORMAT_CHANGED result hides the loading views. Any setup failure is printed
     * and no thread starts.
     */
    private void startDecoder(byte[] sps, byte[] pps) {
        try {
            MediaFormat mediaFormat = null;
            if (pps != null) {
                mediaFormat = MediaFormat.createVideoFormat("video/avc", 720, 400);
                mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                videoDecoder = MediaCodec
                        .createDecoderByType("video/avc");
            } else {
                mediaFormat = MediaFormat.createVideoFormat("video/hevc", 720, 400);
                videoDecoder = MediaCodec
                        .createDecoderByType("video/hevc");
            }
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            videoDecoder.configure(mediaFormat, surface, null, 0);
            videoDecoder.start();
            decoderRunning = true;
            decodeThread = (new Thread() {
                @Override
                public void run() {
                    try {
                        boolean inputDone = false;
                        int inputIndex = -1;
                        EncodedFrame frame;
                        int count = 0;
                        long time = 0;
                        // The loop stops when neither stream flag is set, when playing is cleared
                        // (finishWithDelay does that), or when this activity is no longer on top;
                        // the codec is then stopped and released.
                        while (true) {
                            if (!(streaming || sessionActive)) {
                                break;
                            } else if (ActivityStack
                                    .getInstance().getTopActivity() == null) {
                                break;
                            } else if (!playing) {
                                break;
                            } else if (!(ActivityStack
                                    .getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak)) {
                                break;
                            }
                            // An input slot is requested only when none is held, so a slot
                            // obtained while frameList is empty is kept for the next frame instead
                            // of requested again.
                            if (-1 == inputIndex) {
                                inputIndex = videoDecoder.dequeueInputBuffer(10000);
                            }
                            if (inputIndex >= 0) {
                                byte[] buf;
                                if (streaming || sessionActive) {
                                    if (frameList.size() > 0) {
                                        frameLock.lock();
                                        frame = frameList.get(0);
                                        frameList.remove(0);
                                        frameLock.unlock();
                                        if (frame != null) {
                                            // The whole backing array of the frame's ByteBuffer is
                                            // copied in, so the queued size is that array's
                                            // length.
                                            buf = frame.getData().array();
                                            ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inputIndex);
                                            inputBuffer.put(buf);
                                            videoDecoder.queueInputBuffer(inputIndex, 0, buf.length,
                                                    frame.timestamp,
                                                    frame.flags);
                                            inputDone = true;
                                            inputIndex = -1;
                                        }
                                        // Decode faster when frames are piling up
                                        int sleepTime = 0;
                                        // Examples: 8 frames still waiting sleeps 30 ms, 3 waiting
                                        // sleeps 60 ms, 1 or 0 waiting sleeps 100 ms, counted
                                        // after the frame just queued was removed.
                                        if (frameList.size() > 7) {
                                            sleepTime = 30;
                                        } else if (frameList.size() > 1) {
                                            sleepTime = 60;
                                        } else {
                                            sleepTime = 100;
                                        }
                                        try {
                                            sleep(sleepTime);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    videoDecoder.queueInputBuffer(inputIndex, 0, 0, 0,
                                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                            }
                            // Output is polled only once at least one frame has been queued;
                            // inputDone stays true afterwards, so every later pass polls for
                            // output with a 10 ms wait.
                            if (!inputDone) {
                                continue;
                            } else {
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                int outputIndex = videoDecoder.dequeueOutputBuffer(info, 10000);
                                if (outputIndex < 0) {
                                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                        hideLoading();
                                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                                    } else {
                                        Logger.d(logTag8, "mediacodec onError " + outputIndex);
                                    }
                                    continue;
                                }
                                if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == info.flags) {
                                    break;
                                }
                                // Buffers holding data are rendered to the surface; empty ones are
                                // released without rendering.
                                boolean render = info.size != 0;
                                if (render) {
                                    videoDecoder.releaseOutputBuffer(outputIndex, true);
                                    // Measured only after a fast-streaming broadcast has set
                                    // fastStreamTime, and only while firstFrameDelay is still 0.
                                    if (fastStreamTime > 0 && firstFrameDelay == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.d(">>>Time view w =", "" + (System.currentTimeMillis() - createTime));
                                                firstFrameDelay = System.currentTimeMillis() - fastStreamStart;
                                            }
                                        });
                                    }
                                    count++;
                                    decodedFrames++;
                                    // decodeDelay is refreshed every 15 rendered frames as the ms
                                    // elapsed since time, which is stamped again when count
                                    // returns to 0.
                                    if (count >= 15) {
                                        long delta = System.currentTimeMillis() - time;
                                        decodeDelay = delta;
                                        time = 0;
                                        count = 0;
                                    }
                                    if (count == 0) {
                                        time = System.currentTimeMillis();
                                    }

                                } else {
                                    videoDecoder.releaseOutputBuffer(outputIndex,
                                            false);
                                }
                            }
                        }
                        // Exit path of the loop: stop and release the codec and clear
                        // decoderRunning; an exception anywhere in the thread ends it without
                        // logging.
                        Logger.d(logTag8, "开始释放videoDecoder");
                        if (videoDecoder != null) {
                            try {
                                videoDecoder.stop();
                            } catch (IllegalStateException e) {
                                videoDecoder = null;
                                try {
                                    if (pps != null) {
                                        videoDecoder = MediaCodec
                                                .createDecoderByType("video/avc");
                                    } else {
                                        videoDecoder = MediaCodec
                                                .createDecoderByType("video/hevc");
                                    }
                                } catch (IOException ioException) {
                                }
                            }
                            videoDecoder.release();
                            videoDecoder = null;
                        }
                        decoderRunning = false;
                        Logger.d(logTag8, "释放videoDecoder了");
                    } catch (Exception e) {

                    }
                }
            });
            decodeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a finger lifts from overlay type: copies that overlay's rectangle into the area
     * with the same id, still in play-area pixels, then refreshes the list so the thumbnail is
     * redrawn.
     */
    private void onCutTouchUp(int type) {
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                if (area != null) {
                    int type_ = area.getId();
                    if (type_ == type) {
                        float[] cutArr = new float[4];
                        if (type_ == 1) {
                            cutArr = detectionCutView1.getCutArr();
                        } else if (type_ == 2) {
                            cutArr = detectionCutView2.getCutArr();
                        } else if (type_ == 3) {
                            cutArr = detectionCutView3.getCutArr();
                        }
                        area.setX1(cutArr[0]);
                        area.setY1(cutArr[1]);
                        area.setX2(cutArr[2]);
                        area.setY2(cutArr[3]);
                    }
                }
            }
        }
        refreshDetectionList();
    }

    /**
     * Called from the decode thread, so it hops to the UI thread: the progress bar hides at once
     * and the background snapshot 5 ms later on uiHandler. The delayed part is dropped if
     * uiHandler is cleared before it runs.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayBackground.setVisibility(View.GONE);
                    }
                }, 5);
            }
        });
    }

    /**
     * Clears the checked flag so no row is highlighted or given focus on the next bind.
     */
    private void clearCheckedItems() {
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area : detections) {
                if (area.isChecked()) {
                    area.setChecked(false);
                }
            }
        }
    }

    private void connectDevice() {
        Boolean started = Boolean.TRUE;
        connected = started;
        // Streaming is disabled here; the code below is never reached
        if (started) {
            return;
        }
        playing = true;
        connected = started;
        streaming = true;
        stopped = false;
        firstFrameReady = false;
        try {
            // deviceIp and the ports come from the wakeup broadcast; every socket send and receive
            // targets deviceAddress, so it is resolved before the threads start.
            deviceAddress = InetAddress.getByName(deviceIp);
            setupStreamListener();
            startVideoThread(videoPort);
            startAudioThread(audioPort);
            if (wasStopped) {
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the live session. A repeat call returns at once unless type is 2. It stops cloud
     * recording when active, asks the device to stop the live stream unless nothing was streaming
     * or type is 4 or 5, and clears streaming, sessionActive and the thread flags, which the
     * worker loops see on their next tick. It then disconnects the P2P peer, removes this activity
     * as a P2PSession listener and lets StopWorkThread schedule stopPeer.
     */
    private void stopWork(int type) {
        Logger.d(logTag8, "stopWork: type=" + type);
        if (stopped && type != 2) {
            return;
        }
        if (cloudActive) {
            DeviceApi.stopCloudRecord(device.getSn());
        }
        stopped = true;
        if ((streaming || sessionActive) && typeFinish != type
                && typeReconnect != type) {
            DeviceApi.stopLive(device.getSn());
        }
        streaming = false;
        sessionActive = false;
        heartbeatRunning = false;
        timeoutStarted = false;
        recordingEnabled = false;
        firstFrameReady = false;
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).removeListener(this);
        Logger.d(">>>p2p", "stopWork: flag=" + "P2PSession.getInstance removeListener");
        new StopWorkThread(this, type).start();
    }

    /**
     * Clears both selected and checked flags on every area and resets the select-all icon; it does
     * not rebind the list, so callers follow it with refreshDetectionList.
     */
    private void clearSelection() {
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
        detectionSeletecedAllImg.setImageResource(R.mipmap.red_false);
    }

    /**
     * Must run before setContentView, since requestFeature throws once content has been set. On
     * Lollipop and later the layout extends under a transparent status bar and the navigation
     * area.
     */
    private void setupWindow() {
        Window window = getWindow();
        //去除标题栏
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //取消设置透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //需要设置这个才能设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * Finishes stopWork off the UI thread: closing heartbeatSocket makes later sends and receives
     * on it throw, every pending uiHandler post is dropped, and a fresh StopPeerTask is posted to
     * run one second later.
     */
    class StopWorkThread extends Thread {
        private Context mContext;
        private int type;

        public StopWorkThread(Context context, int type) {
            this.mContext = context;
            this.type = type;
        }

        @Override
        public void run() {
            if (heartbeatSocket != null) {
                heartbeatSocket.close();
                heartbeatSocket = null;
            }
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(stopTask);
            stopTask = new StopPeerTask();
            uiHandler.postDelayed(stopTask, 1000);
        }
    }

    /**
     * Starts the UDP audio receiver for port address. With KCP on, every datagram goes to a
     * StreamReceiver whose onData parses reassembled data with peerKey and whose onSend sends back
     * on speakSocket; without KCP only datagrams whose first byte is -128 are parsed directly.
     * Parsed audio reaches streamSession only while recordingEnabled is set. The loop starts the
     * audio sync sender while audioSyncing is false and closes the socket when streaming stops or
     * the activity leaves the top.
     */
    private void startAudioThread(final int address) {
        audioRunning = true;
        if (DoorbellApplication.kcpEnabled) {
            audioRelay = new StreamReceiver(device.getSn(),
                    new StreamReceiver.StreamCallback() {
                        @Override
                        public void onData(String sn, byte[] data, int type) {
                            if (data != null && data.length >= 1) {
                                if (streaming) {
                                    ByteUtils result = ByteUtils.parse(data, peerKey);
                                    if (result != null && recordingEnabled) {
                                        streamSession.addFrame(result);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSend(byte[] data, int type) {
                            if (streaming) {
                                try {
                                    DatagramPacket datagramPacket = new
                                            DatagramPacket(data, data.length,
                                            deviceAddress, address);
                                    speakSocket.send(datagramPacket);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
        audioThread = new Thread() {
            @Override
            public void run() {
                speakSocket = createSocket();
                audioBytes = 0;
                audioPackets = 0;
                byte[] data = new byte[1600];
                while (streaming && ActivityStack.getInstance().getTopActivity() != null
                        && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak) {
                    try {
                        System.currentTimeMillis();
                        if (!audioSyncing) {
                            startSpeakSync(address, speakSocket);
                        }
                        DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, address);
                        speakSocket.receive(packet);
                        int length = packet.getLength();
                        byte[] temp = packet.getData();
                        if (temp != null) {
                            byte[] buf = new byte[length];
                            System.arraycopy(temp, 0, buf, 0, length);
                            if (DoorbellApplication.kcpEnabled) {
                                audioRelay.input(buf, length);
                                // With KCP every datagram counts toward audioBytes and
                                // audioPackets; without it only datagrams that parse are counted.
                                audioBytes += length;
                                audioPackets++;
                            } else {
                                if (temp[0] == -128) {
                                    ByteUtils result = ByteUtils.parse(buf, peerKey);
                                    if (result != null) {
                                        audioPackets++;
                                        audioBytes += length;
                                        if (recordingEnabled) {
                                            streamSession.addFrame(result);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                audioRunning = false;
                if (audioRelay != null) {
                    audioRelay = null;
                }
                if (speakSocket != null) {
                    speakSocket.close();
                }
            }
        };
        audioThread.start();
    }

    /**
     * Starts the UDP video receiver for port address, mirroring the audio thread but always
     * passing parsed frames to streamSession and flagging the first type-100 frame. Its thread
     * also creates heartbeatSocket and starts the heartbeat and session receiver toward speakPort
     * when no heartbeat is running, and the keep-alive watch once per session.
     */
    private void startVideoThread(final int address) {
        videoRunning = true;
        if (DoorbellApplication.kcpEnabled) {
            videoRelay = new StreamReceiver(device.getSn(),
                    new StreamReceiver.StreamCallback() {
                        @Override
                        public void onData(String sn, byte[] data, int type) {
                            if (data != null && data.length >= 1) {
                                if (streaming) {
                                    ByteUtils result = ByteUtils.parse(data, peerKey);
                                    if (result != null) {
                                        if (!iFrameReceived && result.getType() == 100) {
                                            iFrameReceived = true;
                                        }
                                        streamSession.addFrame(result);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSend(byte[] data, int type) {
                            if (streaming) {
                                try {
                                    DatagramPacket datagramPacket = new
                                            DatagramPacket(data, data.length,
                                            deviceAddress, address);
                                    videoSocket.send(datagramPacket);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

        videoThread = new Thread() {
            @Override
            public void run() {
                videoSocket = createSocket();
                if (!heartbeatRunning) {
                    heartbeatSocket = createSocket();
                    startHeartbeatThread(heartbeatSocket, speakPort);
                    startSessionReceiver(heartbeatSocket, speakPort);
                }
                if (!timeoutStarted) {
                    startTimeoutWatch();
                }
                firstVideoTime = 0;
                videoBytes = 0;
                videoPackets = 0;
                byte[] data = new byte[1600];
                while (streaming && ActivityStack.getInstance().getTopActivity() != null && ActivityStack
                        .getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak) {
                    try {
                        System.currentTimeMillis();
                        if (!videoSyncing) {
                            startVideoSync(address, videoSocket);
                        }
                        if (firstVideoTime == 0) {
                            firstVideoTime = System.currentTimeMillis();
                        }
                        DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, address);
                        videoSocket.receive(packet);
                        int length = packet.getLength();
                        byte[] temp = packet.getData();
                        if (temp != null) {
                            byte[] buf = new byte[length];
                            System.arraycopy(temp, 0, buf, 0, length);
                            if (DoorbellApplication.kcpEnabled) {
                                videoRelay.input(buf, length);
                                videoBytes += length;
                                videoPackets++;
                            } else {
                                if (buf[0] == -128) {
                                    ByteUtils result = ByteUtils.parse(buf, peerKey);
                                    if (result != null) {
                                        if (!iFrameReceived && result.getType() == 100) {
                                            iFrameReceived = true;
                                        }
                                        streamSession.addFrame(result);
                                        videoBytes += length;
                                        videoPackets++;
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                videoRunning = false;
                if (videoRelay != null) {
                    videoRelay = null;
                }
                if (videoSocket != null) {
                    videoSocket.close();
                }
            }
        };
        videoThread.start();
    }

    /**
     * Clears playing, which ends the decode loop, hides the progress bar and finishes the activity
     * 220 ms later through uiHandler.
     */
    private void finishWithDelay() {
        playing = false;
        mProgressBar.setVisibility(View.GONE);
        uiHandler.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      finish();
                                  }
                              }
                , 220);
    }

    /**
     * Drops every selected area, hides the overlays of the removed ids, replaces detections with
     * the remaining areas, leaves edit mode and sends the new set, in which sendMonitorRange
     * writes the removed ids as all-zero entries. An empty list does nothing, not even leaving
     * edit mode.
     */
    void deleteSelectedDetections() {
        List<DetectionArea> filteredDetections = new ArrayList<>();
        if (detections != null && detections.size() > 0) {
            for (DetectionArea area1 : detections) {
                if (!area1.isSelected()) {
                    filteredDetections.add(area1);
                } else {
                    int type_ = area1.getId();
                    if (type_ == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                    } else if (type_ == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                    } else if (type_ == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                    }
                }
            }

            if (filteredDetections.size() > 0) {
                for (DetectionArea area1 : filteredDetections) {
                    if (area1.isSelected()) {
                        area1.setChecked(false);
                    }
                }
            }
            detections = filteredDetections;
            detectionSeletecedAllImg.setImageResource(R.mipmap.red_false);
            exitEditMode();
            refreshDetectionList();
            LoadingDialog.show(this, R.string.loading);
            sendMonitorRange();
        }
    }

    /**
     * The positive button, labelled back, only closes the dialog; the negative button, labelled
     * confirm, runs the delete.
     */
    void showDeleteConfirm() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        alertDialog.setTitle(R.string.te_confirm_delete);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        deleteSelectedDetections();
                    }
                });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Switches the bar back to the edit and add buttons and hides save and delete; selections and
     * overlays are left for the caller to reset.
     */
    void exitEditMode() {
        editMode = false;
        detectionSave.setVisibility(View.GONE);
        detectionEditImg.setVisibility(View.VISIBLE);
        detectionAddLayout.setVisibility(View.VISIBLE);
        detectionDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to multi-select: a pending single-area edit (selectAll set by showDetectionView)
     * has its checked flag cleared, the bar shows save and delete, and all overlays stop accepting
     * drags, so taps only toggle selection.
     */
    void enterEditMode() {
        editMode = true;
        if (selectAll) {
            selectAll = false;
            clearCheckedItems();
        }
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
        detectionAddLayout.setVisibility(View.GONE);
        detectionDeleteLayout.setVisibility(View.VISIBLE);
        detectionCutView1.setAllowDrawDetection(false);
        detectionCutView2.setAllowDrawDetection(false);
        detectionCutView3.setAllowDrawDetection(false);
    }

    /**
     * Keeps detections in ascending id order, which the adapter relies on because positions index
     * both detections and detectionNames. Call this after every add, delete or coordinate change.
     * The areas hold the names typed so far, so detectionNames starts again from them.
     */
    public void refreshDetectionList() {
        Collections.sort(detections, (item1, item2) -> {
            if (item1.getId() < item2.getId()) {
                return -1;
            }
            return 1;
        });
        detectionNames.clear();

        detectionAdapter.notifyDataSetChanged();
    }

    /**
     * The filter holds a single action, so this receiver is delivered only broadcasts with
     * ACTION_LOADING_FINISHED.
     */
    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_LOADING_FINISHED);
        registerReceiver(deviceReceiver, filter);
    }

    /**
     * With pending edits (editMode, or selectAll set by tapping a row) it clears selection state,
     * re-syncs the overlays with detections and asks whether to save before leaving; otherwise
     * landscape returns to portrait and portrait finishes.
     */
    @OnClick(R.id.back)
    void backOnClick() {
        if (editMode || selectAll) {
            editMode = false;
            selectAll = false;
            exitEditMode();
            clearSelection();
            clearCheckedItems();
            refreshDetectionViews();
            refreshDetectionList();
            showExitConfirm();
            return;
        }

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishWithDelay();
        }
    }

    /**
     * The fullscreen back button only swaps orientation; it never finishes the screen.
     */
    @OnClick(R.id.back_screen)
    void backScreen() {
        toggleOrientation();
    }

    /**
     * Allows at most three areas: with three present (size > 2) it shows device_limit. After
     * adding it leaves edit mode and shows save in place of edit, since the new area is not yet
     * sent.
     */
    @OnClick(R.id.id_detection_add_layout)
    void addDetection() {
        if (!device.isSettingAllowed()) {
            Toast.makeText(this, R.string.error_device_gzip_mode, Toast.LENGTH_SHORT).show();
            return;
        }
        if (detections != null && detections.size() > 2) {
            Toast.makeText(this, R.string.device_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        addDetectionView();
        exitEditMode();
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
    }

    /**
     * Deleting needs settings allowed and a device status other than 0; the removal itself waits
     * for the dialog.
     */
    @OnClick(R.id.id_detection_delete_layout)
    void deleteMoreDetection() {
        if (!device.isSettingAllowed()) {
            Toast.makeText(this, R.string.error_device_gzip_mode, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(this, R.string.device_offline_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        showDeleteConfirm();
    }

    /**
     * Enters multi-select after the same two checks, then rebinds rows so they show selection
     * icons.
     */
    @OnClick(R.id.id_detection_edit_img)
    void goEditDetection() {
        if (!device.isSettingAllowed()) {
            Toast.makeText(this, R.string.error_device_gzip_mode, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(this, R.string.device_offline_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        enterEditMode();
        refreshDetectionList();
    }

    /**
     * In edit mode the save button acts as done: overlays are re-synced, selections cleared and
     * nothing is sent. Outside edit mode it asks before sending the areas.
     */
    @OnClick(R.id.id_detection_save)
    void goSaveDetection() {
        if (!device.isSettingAllowed()) {
            Toast.makeText(this, R.string.error_device_gzip_mode, Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.getStatus() == 0) {
            Toast.makeText(this, R.string.device_offline_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        if (editMode) {
            refreshDetectionViews();
            exitEditMode();
            clearSelection();
            refreshDetectionList();
            return;
        }
        showSaveConfirm();
    }

    /**
     * Confirm shows the loading dialog and sends the areas, then resets the edit UI at once
     * without waiting for the reply. sendMonitorRange reads the overlays before
     * refreshDetectionViews runs, so the rectangles as last drawn are what is sent.
     */
    void showSaveConfirm() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        alertDialog.setTitle(R.string.quit_muti_select_confirm);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        LoadingDialog.show(LiveViewForTwoDetectionBak.this, R.string.loading);
                        saveMonitorRange();
                        refreshDetectionViews();
                        exitEditMode();
                        clearSelection();
                        refreshDetectionList();
                    }
                });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.id_detection_selected_all_tv, R.id.id_detection_selected_all_img})
    void goSelectView() {
        toggleSelectAll();
    }

    /**
     * Reached from back with pending edits: back discards them and leaves after 220 ms, while
     * confirm saves like showSaveConfirm and stays on the screen.
     */
    void showExitConfirm() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        alertDialog.setTitle(R.string.quit_muti_select_confirm);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        finishWithDelay();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        LoadingDialog.show(LiveViewForTwoDetectionBak.this, R.string.loading);
                        saveMonitorRange();
                        refreshDetectionViews();
                        exitEditMode();
                        clearSelection();
                        refreshDetectionList();
                    }
                });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * true clears FLAG_FULLSCREEN and restores a transparent status bar; false hides it with
     * sticky immersive fullscreen. applyOrientation passes false for landscape and true for
     * portrait.
     */
    void setFullScreen(boolean flag) {
        if (flag) {
            // Show the status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Back from landscape only returns to portrait; from portrait the activity finishes after 220
     * ms without the pending-edit prompt that backOnClick shows.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        finishWithDelay();
    }

    /**
     * Only hides the progress bar; no stream or worker thread is stopped here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Re-lays out for the new orientation and refits the surface to the stored video size.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        applyOrientation(config);
        setVideoSize(videoWidth, videoHeight);
    }

    /**
     * Order matters: setupWindow precedes setContentView, views are bound before setupScreenSize
     * and setupSurface use them, and the overlays start hidden and non-drawable until saved areas
     * arrive or a row is tapped. A missing DEVICE_EXTRA finishes the activity after the receiver
     * is registered. Each overlay's touch-up listener passes its own id, 1 to 3, to onCutTouchUp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_live_detection);

        ButterKnife.bind(this);


        Intent intent = getIntent();
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = (Device) intent.getParcelableExtra("DEVICE_EXTRA");
        }
        setupScreenSize();
        setupSurface();
        deviceReceiver = new DeviceReceiver();
        registerDeviceReceiver();
        if (device == null) {
            finish();
            return;
        }
        loadHomeBackground();
        readConfiguration();
        screenWidth = DisplayUtils.getScreenSize(this)[0];
        detectionCutView1.setColorValues(1);
        detectionCutView2.setColorValues(2);
        detectionCutView3.setColorValues(3);
        detectionCutView1.setVisibility(View.GONE);
        detectionCutView2.setVisibility(View.GONE);
        detectionCutView3.setVisibility(View.GONE);
        detectionCutView1.setAllowDrawDetection(false);
        detectionCutView2.setAllowDrawDetection(false);
        detectionCutView3.setAllowDrawDetection(false);
        detectionCutView1.setOnTouchUp(new CutTopView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                onCutTouchUp(1);
            }
        });
        detectionCutView2.setOnTouchUp(new CutTopView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                onCutTouchUp(2);
            }
        });
        detectionCutView3.setOnTouchUp(new CutTopView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                onCutTouchUp(3);
            }
        });

        // Devices that do not allow settings show settingTips, and every edit entry point refuses
        // them with a toast.
        if (!device.isSettingAllowed()) {
            settingTips.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Connection state changes are not acted on.
     */
    @Override
    public void p2pConnected(String peerName, boolean connect) {
    }

    /**
     * Handles one P2P packet, parsed with peerKey and dropped when there is no key or parsing
     * fails. A heartbeat thread and session receiver start if none is running, bytes and packets
     * are counted by type, and the frame goes to streamSession.
     */
    @Override
    public void p2pReceiveDataCall(String peer, byte[] b, int channel)
            throws IOException, JSONException {
        if (b != null) {
            String key = peerKey;
            if (key != null) {
                ByteUtils result = ByteUtils.parse(b, key);
                if (result == null) {
                    return;
                }
                if (!iFrameReceived && result.getType() == 100) {
                    iFrameReceived = true;
                }
                if (result.getType() == 96 || result.getType() == 95
                        || result.getType() == 100 || result.getType() == 105) {
                    keyFrameCount++;
                }

                // The first packet seen while streaming switches to session mode: sessionActive is
                // set, streaming and both sync loops stop, and one heartbeat is sent at once on a
                // new socket.
                if (streaming) {
                    sessionActive = true;
                    streaming = false;
                    videoSyncing = false;
                    audioSyncing = false;
                    heartbeatSocket = createSocket();
                    sendHeartbeat(videoBytes, videoPackets,
                            remoteVideoPackets - videoPackets, decodedFrames,
                            decodedFrames, heartbeatSocket, speakPort);
                }

                if (!heartbeatRunning) {
                    heartbeatRunning = true;
                    heartbeatSocket = createSocket();
                    startHeartbeatThread(heartbeatSocket, speakPort);
                    if (!sessionReceiving) {
                        startSessionReceiver(heartbeatSocket, speakPort);
                    }
                }
                // Types 96, 100 and 105 count as video and 97, 101 and 103 as audio; other types
                // are passed on without being counted.
                if (result.getType() == 96 || result.getType() == 100 || result.getType() == 105) {
                    videoBytes += b.length;
                    videoPackets++;
                } else if (result.getType() == 97 || result.getType() == 101 || result.getType() == 103) {
                    audioBytes += b.length;
                    audioPackets++;
                } else if (result.getType() == 95 && result.getPayload() != null) {
                    result.getPayload().size();
                }
                if (streamSession != null) {
                    streamSession.addFrame(result);
                }
                // streaming stays false after any P2P packet, so the UDP receive threads stop at
                // their next check.
                streaming = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reacts to broadcasts about this screen's device: status updates and heartbeat staleness,
     * exit, availability and rename, wakeup results carrying the stream address, deletion, timing
     * stamps and loading completion. The chain starting with the wakeup action is checked
     * independently of the chain above it.
     */
    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DoorbellApplication.ACTION_DEVICE_LIST_UPDATE)) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                String action = intent.getStringExtra("cmd");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device temp = devices.get(i);
                        // Only the entry with this device's sn is applied, and the loop stops
                        // after it.
                        if (temp.getSn().equals(device.getSn())) {
                            device.setStatus(temp.getStatus());
                            device.setDeviceState(temp.getDeviceState());

                            // After a stop, a device that is not always-on closes the screen once
                            // it reports a status other than 1; finishing keeps this from running
                            // twice.
                            if (wasStopped && !finishing && temp.getStatus() != 1) {
                                if (!DoorbellApplication.isAlwaysOnType(device.getDeviceType())) {
                                    finishing = true;
                                    finish();
                                }
                            }
                            // Status 0 skips the heartbeat check.
                            if (temp.getStatus() == 0) {
                                break;
                            }
                            // A device-heartbeat update triggers a reconnect stop (type 5) when
                            // more than 10 s have passed since lastHeartbeat; with
                            // heartbeatTimeoutOn the check is immediate and also needs exiting to
                            // be false, otherwise it runs 5 s later.
                            if ("device-heartbeat".equals(action)) {
                                if (heartbeatTimeoutOn) {
                                    if (System.currentTimeMillis()
                                            - lastHeartbeat > 10000 && !exiting) {
                                        connected = Boolean.FALSE;
                                        stopWork(typeReconnect);
                                        Logger.d(">>>:=", "开始重新换新1");
                                    }
                                } else {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (System.currentTimeMillis()
                                                    - lastHeartbeat > 10000) {
                                                connected = Boolean.FALSE;
                                                stopWork(typeReconnect);
                                                Logger.d(">>>:=", "开始重新换新1");
                                            }
                                        }
                                    }, 5000);
                                }
                            }
                            break;
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_EXIT_LIVE
                    .equals(intent.getAction())) {
                // An exit-live broadcast finishes the activity without calling stopWork.
                finish();
            } else if (DoorbellApplication.ACTION_DEVICE_UNAVAILABLE.equals(intent.getAction())) {
                device.setAvailable(false);
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                String deviceName = intent.getStringExtra("name");
                device.setName(deviceName);
                mTitle.setText(device.getName());
            }

            // Wakeup results are handled only while this activity is on top, and the loading
            // dialog closes 3 s later in every case. err_no 0 for this device stores ip, area,
            // ports and pk and connects once ip is set and all three ports are non-zero; -3 shows
            // the offline dialog and -4 shows a toast and forces a stop.
            if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
                Activity targetActivity = ActivityStack.getInstance().getTopActivity();
                if (targetActivity != null && targetActivity instanceof LiveViewForTwoDetectionBak) {
                    int errNo = intent.getIntExtra("err_no", 0);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    }, 3000);
                    if (errNo == 0) {
                        DeviceInfo.cancelWakeupTimeout();
                        String peer = intent.getStringExtra("peer");
                        if (device.getSn().equals(peer)) {
                            deviceIp = intent
                                    .getStringExtra("ip");
                            deviceArea = intent.getStringExtra("area");
                            videoPort = intent.getIntExtra("video_port", 0);
                            audioPort = intent.getIntExtra("audio_port", 0);
                            speakPort = intent.getIntExtra("speak_port", 0);
                            peerKey = intent.getStringExtra("pk");
                            if (!TextUtils.isEmpty(deviceIp)
                                    && videoPort != 0 && audioPort != 0
                                    && speakPort != 0) {
                                wakeupTime = System.currentTimeMillis() - createTime;
                                Logger.d(">>>Time wakeup back=", "" + wakeupTime);
                                connectDevice();
                            }
                        }
                    } else if (errNo == -3) {
                        showOfflineDialog();
                    } else if (errNo == -4) {
                        Toast.makeText(LiveViewForTwoDetectionBak.this,
                                R.string.sleeping_device_overrun, Toast.LENGTH_LONG)
                                .show();
                        stopWork(2);
                    }
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED"
                    .equals(intent.getAction())) {
                // A deletion of this device shows the dialog when this screen is on top and
                // finishes silently otherwise.
                String peer = intent.getStringExtra("udid");
                if (device.getSn().equals(peer)) {
                    Activity activity = ActivityStack
                            .getInstance().getTopActivity();
                    if (activity != null
                            && activity instanceof LiveViewForTwoDetectionBak) {
                        showDeviceDeletedDialog(peer);
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                // fastStreamTime is ms since create; fastStreamStart is the wall-clock base for
                // firstFrameDelay in the decode thread.
                String peer = intent.getStringExtra("sn");
                if (device.getSn().equals(peer)) {
                    fastStreamTime = System.currentTimeMillis() - createTime;
                    Logger.d(">>>Time fastStream=", "" + fastStreamTime);
                    fastStreamStart = System.currentTimeMillis();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                String peer = intent.getStringExtra("sn");
                if (device.getSn().equals(peer)) {
                    Logger.d(">>>Time preview=", "" + (System.currentTimeMillis() - createTime));
                    previewTime = System.currentTimeMillis() - createTime;
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_LOADING_FINISHED)) {
                mProgressBar.setVisibility(View.GONE);
                uiHandler.removeCallbacksAndMessages(null);
                LoadingDialog.dismiss();
            }
        }
    }
}
