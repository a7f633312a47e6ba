/*
 * Lists the cloud-recorded clips of one or more devices for a chosen day, filters them by device
 * and event type, and plays a picked clip, with expired clips limited to a preview followed by a
 * purchase prompt. The day strips, the month calendar and the type buttons all lead to
 * requestVideoList; its reply is parsed by parseVideoFile into allVideos, and after a credential
 * step filterVideos fills shownVideos, the list behind recordAdapter. Playback runs preparePlay,
 * playOrPrompt, playVideo, startPlayer: initPlayer builds a fresh player and downloadFile streams
 * the clip bytes into it from a cache file or object storage. Storage credentials sit in static
 * ServerConfig fields, which the token handlers overwrite before any player or download reads
 * them.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.DownloadListAdapter;
import com.dravivia.doorbell.adapter.FilterListAdapter;
import com.dravivia.doorbell.adapter.RecordListAdapter;
import com.dravivia.doorbell.model.DayStatus;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.RoiObject;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.pay.SkuDetailItem;
import com.dravivia.doorbell.pay.SkuFreeTrial;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.pay.billing.PurchaseManager;
import com.dravivia.doorbell.sth.presenter.VideoPresenter;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.CircleProgressBar;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.DownloadDialog;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.PlaybackGate;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is also the callback target for the clip rows (select, delete, play), for the device
 * filter list and for VideoPresenter, which reports download percent, completion, an empty list
 * and network errors. Nearly all state is plain fields read and written on the UI thread. The
 * exceptions are the download threads, the OSS callback and the play timer, which read player,
 * playing and playingVideo from their own threads.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements RecordListAdapter.RecordActionListener, FilterListAdapter.FilterListener, VideoPresenter.Callback {

    /**
     * Header prepended to cached thumbnails; skipped when decoding.
     */
    byte[] headerMarker = new String("LiveHome").getBytes();

    /**
     * Main video surface. Its Surface is captured only in surfaceCreated and handed to the player
     * in startPlayer. If playback starts before the surface exists, the player receives null.
     */
    @BindView(R.id.mSF)
    SurfaceView mSF;
    /**
     * Second video surface. It gets a holder callback and becomes visible only when the first
     * device's model is dual-lens, and startPlayer hands it to the player only in that case.
     */
    @BindView(R.id.mSF2)
    SurfaceView mSF2;
    /**
     * Overlay that draws detection boxes. onRenderNNInfo fills it with shapes, and startDrawing,
     * stopDrawing and setRunning switch its drawing on and off around each clip.
     */
    @BindView(R.id.mSurfaceViewDrawShape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    /**
     * Cover image laid over the video. It shows the cached thumbnail until the first onPlaying
     * callback hides it one second later, and it shows again when the playing clip is deleted or
     * the purchase prompt has stopped playback.
     */
    @BindView(R.id.imageViewPlayImg)
    ImageView mImageViewPlayImg;

    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.video_layout)
    LinearLayout videoLayout;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_or_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_bottom_views)
    RelativeLayout mPlayBottomViews;
    /**
     * Primary progress is the played percentage computed in updatePlayProgress. Secondary progress
     * is bufferedPercent scaled to 0–100.
     */
    @BindView(R.id.progress_bar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.time_pro)
    TextView mTimePro;
    @BindView(R.id.duration)
    TextView mDuration;
    /**
     * Cloud-purchase button. It becomes visible once SKU details load and is hidden in
     * customer-service mode.
     */
    @BindView(R.id.right_cloud)
    ImageButton rightCloud;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;

    @BindView(R.id.editViews)
    RelativeLayout mEditViews;
    @BindView(R.id.selectAll)
    ImageButton mSelectAll;
    @BindView(R.id.right_btn)
    ImageButton mRightBtn;
    @BindView(R.id.right_service_btn)
    ImageButton mRightServiceBtn;

    /**
     * Shows the server's item_count for the current query, or zero when a page comes back without
     * items.
     */
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.videoCountViews)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.video_date)
    TextView mVideoDate;

    @BindView(R.id.m_title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.actionViewsDevices)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.img_device_inditor)
    ImageView mImgDeviceInditor;
    @BindView(R.id.actionViewsDate)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.img_date_inditor)
    ImageView mImgDateInditor;
    @BindView(R.id.calendarViews)
    LinearLayout mCalendarViews;
    @BindView(R.id.categoryViews)
    RelativeLayout mCategoryViews;
    @BindView(R.id.categoryTitle)
    TextView mCategoryTitle;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.recycle_view_for_devices)
    RecyclerView mRecycleViewForDevices;

    /**
     * Month calendar. Clicking a day sets currentDate and reloads the list, and changing the month
     * re-requests the day marks through loadCalendarDays.
     */
    @BindView(R.id.calendarView)
    SignCalendar mCalendar;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.dateTitle)
    TextView mDateTitle;
    @BindView(R.id.onclick_view)
    View mClickView;

    /**
     * First day strip, with cells 1–7. It is hidden while the calendar is open.
     */
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    /**
     * Second day strip, with cells 8–14. It is visible only when hasTwoWeeks is true, so its click
     * handlers can only fire for devices with more than one channel.
     */
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;

    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    /**
     * Day-number labels. Label n shows the day-of-month of status entry n-1, taken from characters
     * 6–8 of its yyyyMMdd date.
     */
    @BindView(R.id.day_tv1)
    TextView mDayTV1;
    @BindView(R.id.day_tv2)
    TextView mDayTV2;
    @BindView(R.id.day_tv3)
    TextView mDayTV3;
    @BindView(R.id.day_tv4)
    TextView mDayTV4;
    @BindView(R.id.day_tv5)
    TextView mDayTV5;
    @BindView(R.id.day_tv6)
    TextView mDayTV6;
    @BindView(R.id.day_tv7)
    TextView mDayTV7;
    @BindView(R.id.day_tv8)
    TextView mDayTV8;
    @BindView(R.id.day_tv9)
    TextView mDayTV9;
    @BindView(R.id.day_tv10)
    TextView mDayTV10;
    @BindView(R.id.day_tv11)
    TextView mDayTV11;
    @BindView(R.id.day_tv12)
    TextView mDayTV12;
    @BindView(R.id.day_tv13)
    TextView mDayTV13;
    @BindView(R.id.day_tv14)
    TextView mDayTV14;
    /**
     * Selected-day backgrounds. updateWeekDayViews and updateTwoWeekDayViews hide all of them,
     * then show the one whose date equals currentDate.
     */
    @BindView(R.id.bg1)
    ImageView mDayBG1;
    @BindView(R.id.bg2)
    ImageView mDayBG2;
    @BindView(R.id.bg3)
    ImageView mDayBG3;
    @BindView(R.id.bg4)
    ImageView mDayBG4;
    @BindView(R.id.bg5)
    ImageView mDayBG5;
    @BindView(R.id.bg6)
    ImageView mDayBG6;
    @BindView(R.id.bg7)
    ImageView mDayBG7;
    @BindView(R.id.bg8)
    ImageView mDayBG8;
    @BindView(R.id.bg9)
    ImageView mDayBG9;
    @BindView(R.id.bg10)
    ImageView mDayBG10;
    @BindView(R.id.bg11)
    ImageView mDayBG11;
    @BindView(R.id.bg12)
    ImageView mDayBG12;
    @BindView(R.id.bg13)
    ImageView mDayBG13;
    @BindView(R.id.bg14)
    ImageView mDayBG14;
    /**
     * Per-day dots. A dot is shown for a day with a positive clip count and is made invisible on
     * the selected day, where the background takes its place.
     */
    @BindView(R.id.dot1)
    View mDot1;
    @BindView(R.id.dot2)
    View mDot2;
    @BindView(R.id.dot3)
    View mDot3;
    @BindView(R.id.dot4)
    View mDot4;
    @BindView(R.id.dot5)
    View mDot5;
    @BindView(R.id.dot6)
    View mDot6;
    @BindView(R.id.dot7)
    View mDot7;
    @BindView(R.id.dot8)
    View mDot8;
    @BindView(R.id.dot9)
    View mDot9;
    @BindView(R.id.dot10)
    View mDot10;
    @BindView(R.id.dot11)
    View mDot11;
    @BindView(R.id.dot12)
    View mDot12;
    @BindView(R.id.dot13)
    View mDot13;
    @BindView(R.id.dot14)
    View mDot14;

    @BindView(R.id.top_views)
    RelativeLayout mTopViews;

    public final String TAG = ">>>*HMS";

    /**
     * Event-type code sent with every list request. updateTypeFilter sets 0 for all, 1 for phone,
     * 2 for PIR and 3 for doorbell, so filtering happens on the server as well as in filterVideos.
     */
    int typeFilter = 0;

    boolean calendarVisible = false;
    /**
     * True while the player is rendering. onStart and onPlaying set it; pausing, stopPlayback,
     * resetPlayback and the download paths clear it. The play timer only counts while it is true.
     */
    boolean playing = false;
    /**
     * Starts true. onPlaying clears it and resetPlayback sets it again. While it is true, the play
     * button restarts the clip through preparePlay instead of resuming.
     */
    boolean paused = true;
    boolean allSelected = false;

    /**
     * Every clip parsed for the current query, across all loaded pages. filterVideos sorts it
     * newest first. Edit flags and downloaded flags are set on it as well as on shownVideos.
     */
    private List<VideoFile> allVideos = new ArrayList<>();
    /**
     * The adapter keeps a reference to this exact list. It is therefore cleared and refilled in
     * place and never reassigned; a new list object would leave the adapter showing stale rows.
     */
    private List<VideoFile> shownVideos = new ArrayList<>();
    private VideoType videoType = VideoType.All;
    /**
     * Multi-select mode for deleting and batch downloading. Tapping a row then toggles its
     * selection instead of playing it.
     */
    boolean editMode = false;
    AlertDialog promptDialog;
    Dialog newEventDialog;

    /**
     * Set true when billing is enabled and cleared five seconds after prepareVideoList shows the
     * loading dialog. While it and purchaseDone are both true, list results neither dismiss the
     * loading dialog nor refilter the list.
     */
    boolean loadingSuppressed = false;
    /**
     * Starts true and is set false once the billing callback delivers SKU details or a purchase
     * result. From then on, list results dismiss the loading dialog and refilter again.
     */
    boolean purchaseDone = true;

    /**
     * Read from the FROM_WHERE extra and possibly null. The value FROM_CUSTOMER_SERVICE hides the
     * purchase, service and edit buttons and is passed to the row adapter.
     */
    private String fromWhere = "FROM_DEVICES";
    /**
     * Device whose clips are shown. Null means every device, which is what choosing position 0 in
     * the filter list does.
     */
    private Device currentDevice = null;
    /**
     * Filled in the surface callbacks and read by startPlayer. They stay null until surfaceCreated
     * runs.
     */
    Surface surface, surface2;
    SurfaceHolder surfaceHolder, surfaceHolder2;
    /**
     * Created with the activity on the main thread, so everything posted here runs on the UI
     * thread. It carries the control auto-hide, icon updates and the download animation.
     */
    Handler handler = new Handler() {
    };
    /**
     * Used only for promptRunnable, so removing its callbacks cancels a pending purchase prompt
     * without touching the UI handler's work.
     */
    Handler delayHandler = new Handler();
    /**
     * Receives billing results from PurchaseManager. It may fill skuDetails, open the purchase
     * gate once per allowed quota, record the popup limits and close the screen after a purchase
     * result of 100.
     */
    private PurchaseManager.QuerySkuCallback querySkuCallback = new PurchaseManager.QuerySkuCallback() {
        @Override
        public void onProductsLoaded(List<SkuDetailItem> skus) {
        }

        @Override
        public void onSkuDetailsLoaded(int type, List<SkuDetailItem> skus) {
            // Only type 0 replaces the SKU list. Other types leave the previous skuDetails
            // untouched.
            if (type == 0 && skus != null) {
                skuDetails.clear();
                skuDetails.addAll(skus);
            }

            // The callback changes views, so the work moves to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightCloud.setVisibility(View.VISIBLE);

                    LoadingDialog.dismiss();
                    // hasPurchaseQuota depends on purchaseTotal and purchaseLeft, which
                    // onPopupConfig sets. While both are still 0 it returns false and no gate
                    // opens.
                    boolean canPurchase = hasPurchaseQuota();
                    if (canPurchase && skuDetails.size() > 0) {
                        purchaseStarted = true;

                        // Marks the purchase as started so onPause does not finish this screen
                        // while the gate is in front.
                        PlaybackGate.start(HistoricalVideosForPlayOnline.this, skuDetails, devices.get(0), purchaseManager, canPurchase);
                    }
                }
            });

            // Flipped on the calling thread once any SKU result arrives, which re-enables loading
            // dismissal and refiltering in the list handlers.
            purchaseDone = false;
        }

        @Override
        public void onPurchaseResult(int result, List<SkuDetailItem> skus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss();
                }
            });
            purchaseDone = false;
            // A purchase result of 100 closes this screen.
            if (result == 100)
                finish();
        }

        @Override
        public void onPopupConfig(int totalCount, int remainingCount) {
            // Server-side popup limits that hasPurchaseQuota compares with the persisted counters.
            purchaseTotal = totalCount;
            purchaseLeft = remainingCount;
        }

        @Override
        public void onServiceInfoUpdated(String sn, int a, int b, int c, int d) {
        }
    };

    /**
     * Set false around the permission request and when an incoming-event screen is opened. onPause
     * and onStop then skip stopping and finishing, so those transitions keep the screen alive.
     */
    boolean isActive = true;
    /**
     * Set by every purchase or service navigation. onPause finishes the activity only while this
     * is still false.
     */
    boolean purchaseStarted = false;

    /**
     * Popup quota from the server: total popups and how many remain.
     */
    int purchaseTotal = 0;
    int purchaseLeft = 0;
    /**
     * Persisted copy of the quota as total_left_time. delayTime is in seconds since the epoch and
     * marks the last popup or the last reset.
     */
    int delayTotal = 0;
    int delayLeft = 0;
    long delayTime = 0L;
    /**
     * One-based number of the last page requested. Pages hold 30 items, which is what the scroll
     * listener's thresholds assume.
     */
    int pageNumber = 0;
    /**
     * Total clip count reported by the server. Paging only triggers when it exceeds 30.
     */
    int totalItems = 0;
    int pageOffset = 0;
    /**
     * Preview length in milliseconds for expired clips, taken from the first device's preview
     * seconds in onCreate. A value of 0 sends expired clips straight to purchase.
     */
    private long promptDelayMs = 5000L;

    /**
     * Locale.US keeps digit parsing and formatting stable whatever the user's locale.
     * dateTimeFormat parses the date built from the file name, and timeFormat produces the HH:mm
     * row label.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Dates marked on the calendar as yyyy-MM-dd, kept in the same order as the states array
     * passed to addMarks.
     */
    List<String> calendarDates = new ArrayList<String>();
    /**
     * currentVideo is the target of the single download and the pointer that walks the batch list.
     * playingVideo is the clip loaded in the player, or the one the play button will start.
     */
    VideoFile currentVideo, playingVideo;
    /**
     * Snapshot of the selection sent with the last delete request, used when the result arrives to
     * remove exactly those clips.
     */
    List<VideoFile> deletingVideos = new ArrayList<>();

    private List<SkuDetailItem> skuDetails = new ArrayList<>();

    private PurchaseManager purchaseManager = null;
    /**
     * Holds the end date of the last list request as yyyyMMdd, not a serial. loadNextPage and
     * updateTypeFilter reuse it.
     */
    String lastSn = "";
    /**
     * Comma-joined serials of the last list request, reused by loadNextPage.
     */
    String lastSnList = "";
    DownloadListAdapter downloadAdapter;
    /**
     * Selected clips for a batch download. A clip's progress reaching 100 marks it done, and
     * progress 0 marks the next one to fetch.
     */
    List<VideoFile> downloadList = new ArrayList<>();
    /**
     * Trial plans parsed from the latest list response. goToPurchase passes them on when no SKU
     * details exist.
     */
    ArrayList<SkuFreeTrial> trialPlans = new ArrayList<>();

    RecordListAdapter recordAdapter;
    FilterListAdapter filterAdapter;

    LinearLayoutManager recordLayoutManager;
    LinearLayoutManager deviceLayoutManager;

    private List<Device> devices = new ArrayList<>();
    /**
     * Time of the last accepted row tap. Taps within 600 ms of it are ignored.
     */
    long lastClickTime = 0L;

    /**
     * Highest playback time shown so far, so the progress display never moves backwards when the
     * player reports an earlier position.
     */
    float lastProgress = 0.0F;
    AudioTrack audioTrack;
    /**
     * Last known video size. The 1280×720 defaults let adjustSurfaceSize lay out a 16:9 view on
     * rotation before any clip reports its size.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    /**
     * Day status entries, oldest first: 7 for single-channel devices and 14 otherwise. Their dates
     * are yyyyMMdd strings, which the strip code slices and compares with currentDate.
     */
    List<DayStatus> weekStatus = new ArrayList<DayStatus>();
    List<DayStatus> twoWeekStatus = new ArrayList<DayStatus>();

    /**
     * Month shown by the calendar, with a 1-based month, used for the marks request and the title
     * text.
     */
    int currentYear;
    int currentMonth;
    /**
     * Selected day as yyyy-MM-dd. The list request strips the dashes, and the day strips compare
     * against the stripped form.
     */
    private String currentDate;

    /**
     * When pendingPosition is negative and pendingSn is non-empty, the first list result triggers
     * a single getNewEventDetail query, and the returned clip is selected in the list.
     */
    int pendingPosition;
    String pendingSn;
    /**
     * Ensures that query runs at most once.
     */
    boolean querySnDone = false;
    /**
     * Ensures the newest shown clip becomes playingVideo only the first time the list fills. It is
     * reset after the playing clip is deleted so the next newest takes over.
     */
    boolean videosLoaded = false;
    String lastPrice = "";
    VideoPresenter presenter;

    /**
     * Replaced for every clip by initPlayer and nulled by stopPlayback. The download threads
     * compare their captured reference with this field to learn that their clip is no longer
     * current.
     */
    EZCloudStoragePlayer player;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Milliseconds counted by the play timer in 20 ms steps. It is compared with the clip duration
     * to detect the end.
     */
    private long playedMillis = 0L;
    /**
     * First position reported by onPlaying. elapsed is the current position minus this value, so
     * progress starts at zero whatever timestamp the stream begins with.
     */
    float startOffset = 0.0F;
    float elapsed = 0.0F;
    /**
     * Buffered fraction from 0 to 1. The download loop sets it to received bytes over clip size,
     * the cache path sets it to 1, and onCached overwrites it.
     */
    float bufferedPercent = 0.0F;
    DeviceEventReceiver deviceEventReceiver = new DeviceEventReceiver();
    boolean shouldReload = false;
    String newEventSn;
    /**
     * Set when the preview of an expired clip ends in the purchase prompt. Progress updates are
     * then ignored and the play button opens the purchase flow.
     */
    boolean paymentPrompted = false;

    /**
     * Posted three seconds after controls appear during playback. It is removed again whenever the
     * controls must stay visible.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    /**
     * Scheduled by playOrPrompt after the preview window to stop playback and ask for a purchase.
     */
    private Runnable promptRunnable = new Runnable() {
        @Override
        public void run() {
            showPurchasePrompt();
        }
    };
    /**
     * True when the first device reports more than one channel. This selects the 14-day strip and
     * its status requests over the 7-day one.
     */
    boolean hasTwoWeeks = false;
    private Animation closeCalendarAnimation;
    private Animation openCalendarAnimation;
    private Animation slideOutAnimation;

    /**
     * Sets up the window and layout, reads the device list, then starts every initial load: the
     * device config, the placeholder and real day statuses, the calendar marks and the first clip
     * list. It also hooks up the video surfaces and broadcasts that the history screen is open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // requestFeature must come before setContentView; Android rejects it once content has been
        // added.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Tablets keep sticky immersive mode.
        if (FileUtils.isTablet(getApplicationContext())) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(attributes);
        }
        setContentView(2131492934);

        ButterKnife.bind(this);
        // Pushes the top views below the status bar, since the window draws behind it with a
        // transparent status bar.
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();
        layoutParams4.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(layoutParams4);
        Intent intent = getIntent();
        // A list passed in the intent wins over the app-wide device list. Only the first device
        // drives the preview length, the strip size, billing and the dual-lens check.
        if (intent.hasExtra(DoorbellApplication.EXTRA_DEVICE_LIST))
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICE_LIST);
        else
            devices = DoorbellApplication.deviceList;
        // An absent or empty device list leaves nothing to show, so the screen closes here.
        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }
        // Converts preview seconds to milliseconds; 10 seconds becomes 10000 ms.
        promptDelayMs = devices.get(0).getPreviewSeconds() * 1000;
        // Devices with more than one channel get the second strip of seven days and 14-day status
        // requests.
        if (devices.get(0).getChannelCount() > 1) {
            hasTwoWeeks = true;
            daysViews2.setVisibility(View.VISIBLE);
        } else {
            hasTwoWeeks = false;
            daysViews2.setVisibility(View.GONE);
        }

        // The presenter reports back through this activity's VideoPresenter.Callback methods, for
        // example onDownloadPercent and onDownloadComplete.
        presenter = new VideoPresenter(this, handler, this);
        // Probes the AVC decoder. If the decoder cannot be created, the IOException is rethrown as
        // a RuntimeException that ends onCreate.
        checkEncoderFormat();

        fromWhere = intent.getStringExtra("FROM_WHERE");

        if (devices == null || devices.size() == 0) {
            finish();
            return;
        } else {
            // The screen starts filtered to the first device.
            currentDevice = devices.get(0);
            mCategoryTitle.setText(currentDevice.getName());
            mTitle.setText(2131821024);

            DoorbellServerApi.getInstance().requestDeviceConfig(this, currentDevice.getSerialNumber());

            // Placeholder days with zero counts fill the strip at once. At this point currentDate
            // is still null, so no day is highlighted until initViews sets it.
            loadInitialStatus();
            // initViews sets currentDate, which prepareVideoList reads below, so this call must
            // stay ahead of it.
            initViews();

            // The real status request replaces the placeholder list before it is sent. The strips
            // redraw only if the reply has the full 7 or 14 entries.
            if (hasTwoWeeks) {
                loadTwoWeekStatus();
            } else {
                loadWeekStatus();
            }

            // Creates the cover and IDR folders used by parseVideoFile and the thumbnail threads.
            // onDestroy deletes the IDR folder again.
            File playTempFolderFile = new File(FileUtils.getStorageRoot(this) + ServerConfig.msgCoverDir);
            if (!playTempFolderFile.exists()) {
                playTempFolderFile.mkdirs();
            }
            File playIdrsFolderFile = new File(FileUtils.getStorageRoot(this) + ServerConfig.msgIdrDir);
            if (!playIdrsFolderFile.exists()) {
                playIdrsFolderFile.mkdirs();
            }
            // Paired with unregisterReceiver in onDestroy.
            registerEventReceiver();
            // Starts the first list request for today and restores the persisted popup counters.
            prepareVideoList();
            // The surface is only captured here. surfaceChanged and surfaceDestroyed do nothing,
            // so a destroyed surface keeps its stale reference until it is created again.
            surfaceHolder = mSF.getHolder();
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    surface = surfaceHolder.getSurface();
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                }
            });

            // Only dual-lens models get the second surface wired and shown.
            if (DoorbellApplication.isDualLens(devices.get(0).getModel())) {
                surfaceHolder2 = mSF2.getHolder();
                surfaceHolder2.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        surface2 = surfaceHolder.getSurface();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                    }
                });
                mSF2.setVisibility(View.VISIBLE);
            }

        }
        // Tells listeners that history is being viewed for the first device's serial.
        Intent INTENT_ALARM_RECEIVER = new Intent(DoorbellApplication.ACTION_VIEWING_HISTORY);
        INTENT_ALARM_RECEIVER.putExtra("sn", devices.get(0).getSerialNumber());
        sendBroadcast(INTENT_ALARM_RECEIVER);
    }

    /**
     * Sizes the player to 16:9, fills the date fields from today, builds both lists with their
     * scroll and paging behaviour, hides buttons that do not apply, and starts the month marks and
     * billing setup.
     */
    private void initViews() {
        // Index 0 of the screen size is the width; for example, 1080 px wide gives 1080*9/16 = 607
        // px after integer division.
        int playHeight = DisplayUtils.getScreenSize(this)[0] * 9 / 16;
        RelativeLayout.LayoutParams playLayoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        playLayoutParams.height = playHeight;
        mPlayViews.setLayoutParams(playLayoutParams);

        Calendar calendar = Calendar.getInstance();
        // Builds yyyy-MM-dd with zero padding, so month 3 and day 7 become -03 and -07.
        currentDate = "" + calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            currentDate = currentDate + "-0" + month;
        } else {
            currentDate = currentDate + "-" + month;
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            currentDate = currentDate + "-0" + day;
        } else {
            currentDate = currentDate + "-" + day;
        }
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to get the shown month.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        // updateDateTitle writes yyyy/MM into the title fields, and the next two lines overwrite
        // two of them with the full day.
        updateDateTitle();
        mDateTitle.setText(currentDate.replace("-", "/"));
        mVideoDate.setText(currentDate.replace("-", "/"));

        // The adapter gets shownVideos itself, not a copy, and a flag for customer-service mode.
        recordAdapter = new RecordListAdapter(this, shownVideos, this, "FROM_CUSTOMER_SERVICE".equals(fromWhere), false);
        recordLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(recordLayoutManager);
        mRecycleView.setAdapter(recordAdapter);
        // When scrolling stops, load missing thumbnails and request the next page near the end
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Work happens only once scrolling stops, so a fling does not start a thumbnail
                // thread for every row it passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = recordLayoutManager.findFirstVisibleItemPosition();
                    int last = recordLayoutManager.findLastVisibleItemPosition();
                    // Thumbnails load only when at least two rows are visible, and only for rows
                    // whose cover is not already on disk.
                    if (last - first > 0) {
                        for (; first <= last; first++) {
                            if (shownVideos != null && shownVideos.size() > 0 && shownVideos.size() > first
                                    && shownVideos.get(first).getDownloadState() != DownloadState.Downloaded) {
                                String fileName = shownVideos.get(first).getFileName();
                                // The cover is fetched as the clip name with its extension swapped
                                // for ".jpg"; "a/b.ts2" becomes "a/b.jpg". Any name other than
                                // .v6ts, .ts2, .ts4, .ts3 or .js2 is treated as ".mAudioTS".
                                String thumbName = fileName.contains(".v6ts") ? fileName.replace(".v6ts", ".jpg")
                                        : fileName.contains(".ts2") ? fileName.replace(".ts2", ".jpg")
                                        : fileName.contains(".ts4") ? fileName.replace(".ts4", ".jpg")
                                        : fileName.contains(".ts3") ? fileName.replace(".ts3", ".jpg")
                                        : fileName.contains(".js2") ? fileName.replace(".js2", ".jpg")
                                        : fileName.replace(".mAudioTS", ".jpg");
                                loadThumbnail(thumbName, shownVideos.get(first));
                            }
                        }
                    }
                    // Paging applies only when the server reports more than 30 clips. On page 1 a
                    // last visible position of 27 or more requests page 2, and on page 2 the
                    // threshold becomes 57.
                    if (totalItems > 30) {
                        int page = pageNumber;
                        if (last >= page * 30 - 3) {
                            page++;
                            pageNumber = page;
                            loadNextPage(page);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Position 0 in this list means all devices, and position p maps to devices[p-1], as
        // onFilterSelected reads it.
        filterAdapter = new FilterListAdapter(this, devices, this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(this, 1.0F)));
        mRecycleViewForDevices.setAdapter(filterAdapter);
        // A single shared device that the user does not own gets no edit button.
        if (devices != null && devices.size() == 1 && !devices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }
        if (fromWhere != null && fromWhere.equals("FROM_CUSTOMER_SERVICE")) {
            mRightBtn.setVisibility(View.GONE);
            rightCloud.setVisibility(View.GONE);
            mRightServiceBtn.setVisibility(View.GONE);
        }
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);

        bindCalendarListeners();

        // Type buttons are hidden for features the first device lacks.
        if (!devices.get(0).supportsDoorbell()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!devices.get(0).supportsPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        checkTimeOffset();
        // Requests the day marks for the current month across all listed devices.
        loadCalendarDays(devices);
        // With billing on, loading stays suppressed while the SKU query runs.
        if (DoorbellApplication.isBillingEnabled) {
            loadingSuppressed = true;
            initPurchaseManager();
        }
        mImgDateInditor.setImageResource(2131623941);
    }

    /**
     * Shows the loading dialog for at most five seconds, sends today's list request from a worker
     * thread, hides the device indicator for a single device, and reloads the popup counters saved
     * for the first device.
     */
    private void prepareVideoList() {
        LoadingDialog.show(this, 2131820972);
        // This timer dismisses the dialog and clears loadingSuppressed even if no reply has come.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                loadingSuppressed = false;
            }
        }, 5000L);

        new Thread() {
            @Override
            public void run() {
                // The worker thread only builds the serial string and hands it to the asynchronous
                // API; the reply is moved back to the UI thread in handleVideoListLater.
                if (devices != null) {
                    HistoricalVideosForPlayOnline.this.requestVideoList(currentDate.replace("-",
                            ""), HistoricalVideosForPlayOnline.this.devices, false);
                }
            }
        }.start();
        if (devices.size() < 2)
            mImgDeviceInditor.setVisibility(View.GONE);
        // Saved as total_left_time, for example 3_2_ followed by the seconds of the last popup.
        // Any other number of parts leaves the counters at 0, and a non-numeric part throws
        // NumberFormatException here.
        String delayData = PrefsUtils.getString(this, "Purchase_Delay_" + devices.get(0).getSerialNumber(), "");
        if (delayData != null && delayData.length() > 0) {

            String[] delays = delayData.split("_");
            if (delays != null && delays.length == 3) {
                delayTotal = Integer.parseInt(delays[0]);
                delayLeft = Integer.parseInt(delays[1]);
                delayTime = Long.parseLong(delays[2]);
            }

        }

    }

    /**
     * Decides whether the purchase popup may be shown now, limited to a number of
     * popups per period; the state is persisted per device.
     */
    private boolean hasPurchaseQuota() {
        // Times are in seconds. delayTotal doubles as the number of hours that must pass between
        // popups.
        long now = System.currentTimeMillis() / 1000L;
        boolean allowed = false;
        // With no server quota, or none left, no popup is allowed.
        if (purchaseTotal > 0 && purchaseLeft > 0) {
            // This branch applies while a saved window is less than a day old and holds non-zero
            // counters.
            if (now - delayTime <= 86400L && (delayTotal != 0 || delayLeft != 0)) {
                // Example: stored 2_2_T and server values 2 and 2. One hour after T, 3600 is not
                // above 7200, so the popup is refused. Three hours after T the popup is allowed
                // and 2_1_ plus the new time is stored.
                if (delayLeft > 0 && delayTotal > 0 && now - delayTime > delayTotal * 60 * 60) {
                    delayLeft = delayLeft - 1;
                    // If the server total has changed, the counters restart from the server's
                    // numbers minus the popup now being granted.
                    if (purchaseTotal != delayTotal) {
                        delayTotal = purchaseTotal;
                        delayLeft = purchaseLeft - 1;
                    }
                    delayTime = now;
                    String delayData = delayTotal + "_" + delayLeft + "_" + delayTime;
                    PrefsUtils.putString(this, "Purchase_Delay_" + devices.get(0).getSerialNumber(), delayData);
                } else {
                    return false;
                }
            } else {
                // With no saved window, or one older than a day, the server quota is taken as is
                // and stamped with the current time, and the popup is allowed.
                delayTotal = purchaseTotal;
                delayLeft = purchaseLeft;
                delayTime = now;
                String delayData = delayTotal + "_" + delayLeft + "_" + delayTime;
                PrefsUtils.putString(this, "Purchase_Delay_" + devices.get(0).getSerialNumber(), delayData);
            }
            allowed = true;
        }
        return allowed;
    }

    /**
     * Picks the purchase path: the SKU gate when SKU details exist, the purchase screen with trial
     * plans when those exist, and the plain purchase screen otherwise.
     */
    private void goToPurchase() {
        if (skuDetails.size() > 0) {
            purchaseStarted = true;
            // Passes false for canPurchase, unlike the automatic popup, which passes the quota
            // result.
            PlaybackGate.start(HistoricalVideosForPlayOnline.this, skuDetails, devices.get(0), purchaseManager, false);
        } else if (trialPlans != null && trialPlans.size() > 0) {
            Intent intent = new Intent(HistoricalVideosForPlayOnline.this, PurchaseOnlineActivity.class);
            intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", trialPlans);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            startActivity(intent);
        } else {
            Intent intent = new Intent(HistoricalVideosForPlayOnline.this, PurchaseOnlineActivity.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            startActivity(intent);
        }
        // Keeps onPause from finishing this screen while the purchase screen is in front.
        purchaseStarted = true;
    }

    /**
     * Opens either the native support screen or the web support screen for the first device. The
     * web variant also receives the unread alarm counts joined with dashes.
     */
    private void openCustomerService() {
        if (!DoorbellApplication.useH5Service) {
            Intent intent = new Intent(HistoricalVideosForPlayOnline.this, CustomerServiceCenter.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnreadCounts());
            startActivity(intent);
        } else {
            String unreadCount = "1-0-0-0";
            int[] alarmCounts = devices.get(0).getAlarmCounts();
            // Only a four-element alarm array is used; for example, {2,0,1,0} becomes 2-0-1-0.
            // Anything else falls back to the fixed default.
            if (alarmCounts != null && alarmCounts.length == 4) {
                unreadCount = alarmCounts[0] + "-" + alarmCounts[1] + "-" + alarmCounts[2] + "-" + alarmCounts[3];
            }
            Intent intent = new Intent(HistoricalVideosForPlayOnline.this, UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.EXTRA_SERIAL, devices.get(0).getSerialNumber());
            intent.putExtra(DoorbellApplication.EXTRA_UNREAD, unreadCount);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnreadCounts());
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("src", "0");
            startActivity(intent);
        }
        purchaseStarted = true;
    }

    /**
     * Fills the strip with one zero-count entry per day ending today, before the server answers,
     * so the strip has day numbers at once.
     */
    private void loadInitialStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                int dayCount;
                if (hasTwoWeeks) {
                    twoWeekStatus = new ArrayList<DayStatus>();
                    dayCount = 14;
                } else {
                    weekStatus = new ArrayList<DayStatus>();
                    dayCount = 7;
                }

                long oneDayMillis = 24 * 60 * 60 * 1000;
                // Counts down so the list runs oldest first: with 7 days the offsets are 6, 5, …,
                // 0 days before now.
                for (int i = dayCount; i > 0; i--) {
                    String date = DeviceInfo.formatDate(currentTimeMillis - (i - 1) * oneDayMillis);
                    DayStatus dayStatus = new DayStatus();
                    dayStatus.setDate(date);
                    dayStatus.setCount(0);
                    if (hasTwoWeeks) {
                        twoWeekStatus.add(dayStatus);
                    } else {
                        weekStatus.add(dayStatus);
                    }
                }

                if (hasTwoWeeks) {
                    updateTwoWeekDots();
                } else {
                    updateWeekDots();
                }
            }
        });

    }

    /**
     * Sorts allVideos newest first, copies into shownVideos the clips that match the current
     * device and the given type, restores the playing mark, then refreshes the adapter and
     * thumbnails. It has to run on the UI thread because it touches views directly.
     */
    private void filterVideos(VideoType type) {

        Collections.sort(allVideos, new Comparator<VideoFile>() {
            @Override
            public int compare(VideoFile o1, VideoFile o2) {
                // Descending by date. Clips without a date would fail here, but parseVideoFile
                // returns null before adding such clips.
                return o2.getDate().compareTo(o1.getDate());
            }
        });
        shownVideos.clear();
        if (allVideos != null && allVideos.size() > 0) {
            for (VideoFile video : allVideos) {
                switch (type) {
                    // "All" matches the selected device by name, or takes every clip when none is
                    // selected.
                    case All:
                        if (currentDevice != null) {
                            if (Objects.equals(video.getDeviceName(), currentDevice.getName())) {
                                shownVideos.add(video);
                            }
                        } else {
                            shownVideos.add(video);
                        }
                        break;

                    // For the three concrete types, both the device name and the clip type must
                    // match.
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (currentDevice != null) {
                            if (video.getDeviceName().equals(currentDevice.getName())
                                    && video.getVideoType() == type) {
                                shownVideos.add(video);
                            }
                        } else {
                            if (video.getVideoType() == type) {
                                shownVideos.add(video);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        // Picks the first playingVideo the first time a list arrives, or dismisses the loading
        // dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateVideoDuration();
            }
        });
        try {
            // Marks which row is playing, matched by VideoFile.equals. The catch guards a failure
            // inside this loop.
            if (shownVideos != null && shownVideos.size() > 0 && playingVideo != null)
                for (int i = 0; i < shownVideos.size(); i++) {
                    shownVideos.get(i).setPlaying(playingVideo.equals(shownVideos.get(i)));
                }
        } catch (Exception e) {

        }

        mVideoCountViews.setVisibility(View.VISIBLE);
        recordAdapter.notifyDataSetChanged();
        // Loads covers for the first screenful of rows; later rows are handled by the scroll
        // listener.
        loadThumbnails();

    }

    /**
     * Runs the first time shownVideos is non-empty: it makes the newest shown clip the
     * playingVideo, shows its duration, and shows its cached cover if the cover image is visible.
     * Otherwise it only dismisses the loading dialog.
     */
    private void updateVideoDuration() {
        if (shownVideos != null && shownVideos.size() > 0 && !videosLoaded) {
            videosLoaded = true;
            playingVideo = shownVideos.get(0);
            // Durations are in milliseconds, while formatDuration takes seconds.
            mDuration.setText(FileUtils.formatDuration(playingVideo.getDuration() / 1000L));
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && playingVideo
                    .getDownloadState() == DownloadState.Downloaded) {
                byte[] bitmapImg = FileUtils.readBytes(playingVideo.getThumbPath());

                if (null != bitmapImg) {
                    // Cached covers start with the header bytes of headerMarker, so decoding
                    // begins after them.
                    Bitmap bm = BitmapFactory.decodeByteArray(bitmapImg, headerMarker.length, bitmapImg.length - headerMarker.length);
                    if (bm != null) {
                        mImageViewPlayImg.setImageBitmap(bm);
                    }
                }
                if (LoadingDialog.isShowing() && !loadingSuppressed)
                    LoadingDialog.dismiss();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * The dialog stays up only while both loadingSuppressed and purchaseDone are true.
     */
    private void dismissLoading() {
        if (!purchaseDone || !loadingSuppressed)
            LoadingDialog.dismiss();
    }

    /**
     * An empty list counts as all selected.
     */
    private boolean isAllSelected() {
        boolean selected = true;
        for (VideoFile video : shownVideos) {
            if (!video.isSelected()) {
                selected = false;
                break;
            }
        }

        return selected;
    }

    /**
     * Closes the calendar, stops the overlay, then flips edit mode only when there are rows to
     * edit. The edit bar follows the resulting flag.
     */
    private void toggleSelectMode() {
        if (calendarVisible == true) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        }
        mSurfaceViewDrawShape.setRunning(false);
        if (shownVideos.size() > 0) {
            editMode = !editMode;
            // allVideos is updated so clips hidden by the filter keep the same editable state when
            // the filter changes.
            for (VideoFile video : allVideos) {
                video.setEditable(editMode);
            }

            recordAdapter.setMultiSelect(editMode);
            recordAdapter.notifyDataSetChanged();
        }
        if (editMode == true) {
            mEditViews.setVisibility(View.VISIBLE);
        } else {
            mEditViews.setVisibility(View.GONE);
        }
    }

    @BindView(R.id.main_title)
    TextView mTitle;

    /**
     * Replaces weekStatus with an empty list, then fills it from the server's seven-day status.
     * The strip redraws on the UI thread whether or not parsing succeeded.
     */
    private void loadWeekStatus() {
        weekStatus = new ArrayList<DayStatus>();
        DoorbellServerApi.getInstance().getWeekStatus(this, currentDevice.getSerialNumber(), new ApiCallback() {
            private void reload() {
                updateWeekDots();
            }

            @Override
            public void onResult(int retCode, @Nullable Object result) {
                try {
                    JSONObject json = (JSONObject) result;
                    // content holds entries like "[yyyyMMdd,count,highlight]"
                    if (json.has("content")) {
                        JSONArray jsonArray2 = json.getJSONArray("content");
                        // Any length other than 7 is ignored, and the strip then keeps its old
                        // views because updateWeekDots needs exactly seven entries.
                        if (jsonArray2.length() == 7) {
                            for (int i = 0; i < 7; i++) {
                                String s = jsonArray2.getString(i);
                                // An entry such as [yyyyMMdd,3,1] splits into the date, a count of
                                // 3 and a highlight flag of 1.
                                String[] a = s.replace("[", "").replace("]", "").split(",");
                                Logger.debug(">>>s", s);
                                DayStatus dayStatus = new DayStatus();
                                dayStatus.setDate(a[0]);
                                dayStatus.setCount(Integer.parseInt(a[1]));
                                // A missing or unreadable third field leaves the highlight flag at
                                // its default.
                                try {
                                    if (Integer.parseInt(a[2]) == 1) {
                                        dayStatus.setHighlighted(true);
                                    } else dayStatus.setHighlighted(false);
                                } catch (Exception e) {

                                }
                                weekStatus.add(dayStatus);
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    reload();
                });
            }
        });


    }

    /**
     * Writes the day numbers and shows a dot for each day with clips, choosing the highlighted or
     * plain dot background, then marks the selected day. Dots are only ever turned on here, never
     * hidden.
     */
    private void updateWeekDots() {
        if (weekStatus.size() == 7) {

            // Characters 6–8 of yyyyMMdd hold the day, and parsing drops the leading zero, so 07
            // is shown as 7.
            mDayTV1.setText("" + Integer.parseInt(weekStatus.get(0).getDate().substring(6, 8)));
            if (weekStatus.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                if (weekStatus.get(0).isHighlighted())
                    mDot1.setBackground(getResources().getDrawable(2131231199));
                else
                    mDot1.setBackground(getResources().getDrawable(2131230828));
            }
            mDayTV2.setText("" + Integer.parseInt(weekStatus.get(1).getDate().substring(6, 8)));
            if (weekStatus.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                if (weekStatus.get(1).isHighlighted())
                    mDot2.setBackground(getResources().getDrawable(2131231199));
                else
                    mDot2.setBackground(getResources().getDrawable(2131230828));
            }
            mDayTV3.setText("" + Integer.parseInt(weekStatus.get(2).getDate().substring(6, 8)));
            if (weekStatus.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                if (weekStatus.get(2).isHighlighted())
                    mDot3.setBackground(getResources().getDrawable(2131231199));
                else
                    mDot3.setBackground(getResources().getDrawable(2131230828));
            }
            mDayTV4.setText("" + Integer.parseInt(weekStatus.get(3).getDate().substring(6, 8)));
            if (weekStatus.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                if (weekStatus.get(3).isHighlighted())
                    mDot4.setBackground(getResources().getDrawable(2131231199));
                else
                    mDot4.setBackground(getResources().getDrawable(2131230828));
            }
            mDayTV5.setText("" + Integer.parseInt(weekStatus.get(4).getDate().substring(6, 8)));
            if (weekStatus.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                if (weekStatus.get(4).isHighlighted())
                    mDot5.setBackground(getResources().getDrawable(2131231199));
                else
                    mDot5.setBackground(getResources().getDrawable(2131230828));
            }
            mDayTV6.setText("" + Integer.parseInt(weekStatus.get(5).getDate().substring(6, 8)));
            if (weekStatus.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                if (weekStatus.get(5).isHighlighted())
                    mDot6.setBackground(getResources().getDrawable(2131231199));
                else
                    mDot6.setBackground(getResources().getDrawable(2131230828));
            }
            mDayTV7.setText("" + Integer.parseInt(weekStatus.get(6).getDate().substring(6, 8)));
            if (weekStatus.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                if (weekStatus.get(6).isHighlighted())
                    mDot7.setBackground(getResources().getDrawable(2131231199));
                else
                    mDot7.setBackground(getResources().getDrawable(2131230828));
            }
            updateWeekDayViews();
        }

    }

    /**
     * Turns the tapped cell's yyyyMMdd entry into currentDate, redraws the strip and reloads the
     * list for that day. If the status list is not full, the date stays unchanged but the reload
     * still runs.
     */
    private void selectDay(int pickedIndex) {

        if (hasTwoWeeks) {
            if (twoWeekStatus.size() == 14) {
                DayStatus dayStatus = twoWeekStatus.get(pickedIndex);
                // yyyyMMdd becomes yyyy-MM-dd by slicing at 4, 6 and 8.
                currentDate = dayStatus.getDate().substring(0, 4) + "-" + dayStatus.getDate().substring(4, 6) + "-" + dayStatus.getDate().substring(6, 8);
                Logger.debug(">>>s", currentDate);
                updateTwoWeekDots();
            }
        } else {
            if (weekStatus.size() == 7) {
                DayStatus dayStatus = weekStatus.get(pickedIndex);
                currentDate = dayStatus.getDate().substring(0, 4) + "-" + dayStatus.getDate().substring(4, 6) + "-" + dayStatus.getDate().substring(6, 8);
                Logger.debug(">>>s", currentDate);
                updateWeekDots();
            }
        }


        // Clears both lists and requests the clips of the new currentDate.
        resetCalendarView();
    }

    /**
     * Same as loadWeekStatus with 14 entries, except that the strip is redrawn only when a
     * complete reply parsed without error.
     */
    private void loadTwoWeekStatus() {
        twoWeekStatus = new ArrayList<DayStatus>();
        DoorbellServerApi.getInstance().getTwoWeekStatus(this, currentDevice.getSerialNumber(), new ApiCallback() {
            private void reload() {
                updateTwoWeekDots();
            }

            @Override
            public void onResult(int retCode, @Nullable Object result) {
                try {
                    JSONObject json = (JSONObject) result;
                    // content holds entries like "[yyyyMMdd,count,highlight]"
                    if (json.has("content")) {
                        JSONArray jsonArray2 = json.getJSONArray("content");
                        if (jsonArray2.length() == 14) {
                            for (int i = 0; i < 14; i++) {
                                String s = jsonArray2.getString(i);
                                String[] a = s.replace("[", "").replace("]", "").split(",");
                                Logger.debug(">>>s", s);
                                DayStatus dayStatus = new DayStatus();
                                dayStatus.setDate(a[0]);
                                dayStatus.setCount(Integer.parseInt(a[1]));
                                try {
                                    if (Integer.parseInt(a[2]) == 1) {
                                        dayStatus.setHighlighted(true);
                                    } else dayStatus.setHighlighted(false);
                                } catch (Exception e) {

                                }
                                twoWeekStatus.add(dayStatus);
                            }
                            runOnUiThread(() -> {
                                reload();
                            });


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fourteen-day version of updateWeekDots. Only the first day consults the first device's kind;
     * the highlighted dot appears on day one only when that kind is 1.
     */
    private void updateTwoWeekDots() {
        if (twoWeekStatus.size() == 14) {

            mDayTV1.setText("" + Integer.parseInt(twoWeekStatus.get(0).getDate().substring(6, 8)));
            if (twoWeekStatus.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);

                try {
                    if (devices.get(0).getDeviceKind() == 1) {
                        if (twoWeekStatus.get(0).isHighlighted()) {
                            mDot1.setBackground(getResources().getDrawable(2131231199));
                        } else
                            mDot1.setBackground(getResources().getDrawable(2131230828));
                    } else
                        mDot1.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot1.setBackground(getResources().getDrawable(2131230828));
                }

            }
            mDayTV2.setText("" + Integer.parseInt(twoWeekStatus.get(1).getDate().substring(6, 8)));

            if (twoWeekStatus.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(1).isHighlighted()) {
                        mDot2.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot2.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot2.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV3.setText("" + Integer.parseInt(twoWeekStatus.get(2).getDate().substring(6, 8)));

            if (twoWeekStatus.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(2).isHighlighted()) {
                        mDot3.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot3.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot3.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV4.setText("" + Integer.parseInt(twoWeekStatus.get(3).getDate().substring(6, 8)));

            if (twoWeekStatus.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(3).isHighlighted()) {
                        mDot4.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot4.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot4.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV5.setText("" + Integer.parseInt(twoWeekStatus.get(4).getDate().substring(6, 8)));

            if (twoWeekStatus.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(4).isHighlighted()) {
                        mDot5.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot5.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot5.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV6.setText("" + Integer.parseInt(twoWeekStatus.get(5).getDate().substring(6, 8)));

            if (twoWeekStatus.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(5).isHighlighted()) {
                        mDot6.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot6.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot6.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV7.setText("" + Integer.parseInt(twoWeekStatus.get(6).getDate().substring(6, 8)));

            if (twoWeekStatus.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(6).isHighlighted()) {
                        mDot7.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot7.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot7.setBackground(getResources().getDrawable(2131230828));
                }
            }

            mDayTV8.setText("" + Integer.parseInt(twoWeekStatus.get(7).getDate().substring(6, 8)));

            if (twoWeekStatus.get(7).getCount() > 0) {
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(7).isHighlighted()) {
                        mDot8.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot8.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot8.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV9.setText("" + Integer.parseInt(twoWeekStatus.get(8).getDate().substring(6, 8)));

            if (twoWeekStatus.get(8).getCount() > 0) {
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(8).isHighlighted()) {
                        mDot9.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot9.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot9.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV10.setText("" + Integer.parseInt(twoWeekStatus.get(9).getDate().substring(6, 8)));

            if (twoWeekStatus.get(9).getCount() > 0) {
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(9).isHighlighted()) {
                        mDot10.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot10.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot10.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV11.setText("" + Integer.parseInt(twoWeekStatus.get(10).getDate().substring(6, 8)));

            if (twoWeekStatus.get(10).getCount() > 0) {
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(10).isHighlighted()) {
                        mDot11.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot11.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot11.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV12.setText("" + Integer.parseInt(twoWeekStatus.get(11).getDate().substring(6, 8)));

            if (twoWeekStatus.get(11).getCount() > 0) {
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(11).isHighlighted()) {
                        mDot12.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot12.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot12.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV13.setText("" + Integer.parseInt(twoWeekStatus.get(12).getDate().substring(6, 8)));

            if (twoWeekStatus.get(12).getCount() > 0) {
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(12).isHighlighted()) {
                        mDot13.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot13.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot13.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV14.setText("" + Integer.parseInt(twoWeekStatus.get(13).getDate().substring(6, 8)));

            if (twoWeekStatus.get(13).getCount() > 0) {
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if (twoWeekStatus.get(13).isHighlighted()) {
                        mDot14.setBackground(getResources().getDrawable(2131231199));
                    } else
                        mDot14.setBackground(getResources().getDrawable(2131230828));
                } catch (Exception e) {
                    mDot14.setBackground(getResources().getDrawable(2131230828));
                }
            }
            updateTwoWeekDayViews();
        }

    }

    /**
     * Resets all seven cells to the plain look, then gives the cell matching currentDate the
     * selected background and text color and hides its dot.
     */
    private void updateWeekDayViews() {

        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);

        mDayTV1.setTextColor(getResources().getColor(2131099697));
        mDayTV2.setTextColor(getResources().getColor(2131099697));
        mDayTV3.setTextColor(getResources().getColor(2131099697));
        mDayTV4.setTextColor(getResources().getColor(2131099697));
        mDayTV5.setTextColor(getResources().getColor(2131099697));
        mDayTV6.setTextColor(getResources().getColor(2131099697));
        mDayTV7.setTextColor(getResources().getColor(2131099697));

        for (int i = 0; i < 7; i++) {

            // currentDate is compared without dashes against the yyyyMMdd entry dates. An empty or
            // null currentDate highlights nothing.
            if (!TextUtils.isEmpty(currentDate) && currentDate.replace("-", "").equals(weekStatus.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(2131100112));
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (weekStatus.get(i).isHighlighted()) {
                                mDayBG1.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG1.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG1.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(2131100112));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (weekStatus.get(i).isHighlighted()) {
                                mDayBG2.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG2.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG2.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(2131100112));
                        mDot3.setVisibility(View.INVISIBLE);
                        try {
                            if (weekStatus.get(i).isHighlighted()) {
                                mDayBG3.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG3.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG3.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(2131100112));
                        mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (weekStatus.get(i).isHighlighted()) {
                                mDayBG4.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG4.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG4.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(2131100112));
                        mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (weekStatus.get(i).isHighlighted()) {
                                mDayBG5.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG5.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG5.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(2131100112));
                        mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (weekStatus.get(i).isHighlighted()) {
                                mDayBG6.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG6.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG6.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(2131100112));
                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (weekStatus.get(i).isHighlighted()) {
                                mDayBG7.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG7.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fourteen-cell version of updateWeekDayViews.
     */
    private void updateTwoWeekDayViews() {

        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);
        mDayBG8.setVisibility(View.GONE);
        mDayBG9.setVisibility(View.GONE);
        mDayBG10.setVisibility(View.GONE);
        mDayBG11.setVisibility(View.GONE);
        mDayBG12.setVisibility(View.GONE);
        mDayBG13.setVisibility(View.GONE);
        mDayBG14.setVisibility(View.GONE);
        mDayTV1.setTextColor(getResources().getColor(2131099697));
        mDayTV2.setTextColor(getResources().getColor(2131099697));
        mDayTV3.setTextColor(getResources().getColor(2131099697));
        mDayTV4.setTextColor(getResources().getColor(2131099697));
        mDayTV5.setTextColor(getResources().getColor(2131099697));
        mDayTV6.setTextColor(getResources().getColor(2131099697));
        mDayTV7.setTextColor(getResources().getColor(2131099697));
        mDayTV8.setTextColor(getResources().getColor(2131099697));
        mDayTV9.setTextColor(getResources().getColor(2131099697));
        mDayTV10.setTextColor(getResources().getColor(2131099697));
        mDayTV11.setTextColor(getResources().getColor(2131099697));
        mDayTV12.setTextColor(getResources().getColor(2131099697));
        mDayTV13.setTextColor(getResources().getColor(2131099697));
        mDayTV14.setTextColor(getResources().getColor(2131099697));


        for (int i = 0; i < 14; i++) {

            if (!TextUtils.isEmpty(currentDate) && currentDate.replace("-", "").equals(twoWeekStatus.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(2131100112));
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG1.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG1.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG1.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(2131100112));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG2.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG2.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG2.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(2131100112));
                        mDot3.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG3.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG3.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG3.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(2131100112));
                        mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG4.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG4.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG4.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(2131100112));
                        mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG5.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG5.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG5.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(2131100112));
                        mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG6.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG6.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG6.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(2131100112));
                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG7.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG7.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 7:
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(2131100112));
                        mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG8.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG8.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG8.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 8:
                        mDayBG9.setVisibility(View.VISIBLE);
                        mDayTV9.setTextColor(getResources().getColor(2131100112));
                        mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG9.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG9.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG9.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 9:
                        mDayBG10.setVisibility(View.VISIBLE);
                        mDayTV10.setTextColor(getResources().getColor(2131100112));
                        mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG10.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG10.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG10.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 10:
                        mDayBG11.setVisibility(View.VISIBLE);
                        mDayTV11.setTextColor(getResources().getColor(2131100112));
                        mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG11.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG11.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG11.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 11:
                        mDayBG12.setVisibility(View.VISIBLE);
                        mDayTV12.setTextColor(getResources().getColor(2131100112));
                        mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG12.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG12.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG12.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 12:
                        mDayBG13.setVisibility(View.VISIBLE);
                        mDayTV13.setTextColor(getResources().getColor(2131100112));
                        mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG13.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG13.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG13.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    case 13:
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(2131100112));
                        mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekStatus.get(i).isHighlighted()) {
                                mDayBG14.setBackground(getResources().getDrawable(2131231200));
                            } else
                                mDayBG14.setBackground(getResources().getDrawable(2131230830));

                        } catch (Exception e) {
                            mDayBG14.setBackground(getResources().getDrawable(2131230830));

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets all four type buttons to their plain icons, highlights the tapped one, sets both the
     * local videoType and the server typeFilter, then re-requests the last date's list and clears
     * the old clips.
     */
    void updateTypeFilter(int resId) {
        mTypeAll.setBackgroundColor(getResources().getColor(2131100096));
        mTypeAll.setImageResource(2131624288);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(2131100096));
        mTypeDoorbell.setImageResource(2131624293);
        mTypePir.setBackgroundColor(getResources().getColor(2131100096));
        mTypePir.setImageResource(2131624306);
        mTypePhone.setBackgroundColor(getResources().getColor(2131100096));
        mTypePhone.setImageResource(2131624301);
        switch (resId) {
            case 2131298223:
                mTypeAll.setImageResource(2131624290);
                videoType = VideoType.All;
                typeFilter = 0;
                break;
            case 2131298226:
                mTypeDoorbell.setImageResource(2131624295);
                videoType = VideoType.Doorbell;
                typeFilter = 3;
                break;
            case 2131298233:
                mTypePhone.setImageResource(2131624303);
                videoType = VideoType.Phone;
                typeFilter = 1;
                break;
            case 2131298235:
                mTypePir.setImageResource(2131624308);
                videoType = VideoType.PIR;
                typeFilter = 2;
                break;
            default:
                break;
        }

        mCategoryViews.setVisibility(View.GONE);

        // When called from a click this is already the UI thread, so the request is sent at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HistoricalVideosForPlayOnline.this.devices != null) {

                    // lastSn holds the last end date, so the type change keeps the selected day.
                    HistoricalVideosForPlayOnline.this.requestVideoList(lastSn,
                            HistoricalVideosForPlayOnline.this.devices, true);

                }
            }
        });
    }


    @Override
    public void onListEmpty() {

    }

    @Override
    public void onNetworkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnline.this, 2131821196,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Nulling player is what makes the feeding threads in downloadFile stop, because their
     * captured reference no longer equals the field.
     */
    protected void stopPlayback() {
        playing = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        cancelPlayTimer();
        System.gc();
    }

    private void checkTimeOffset() {
        // serverTime is in seconds, as is the local clock value it is subtracted from.
        long timeOff = System.currentTimeMillis() / 1000L - DoorbellApplication.serverTime;
        Logger.debug("timeOff", "timeOff=" + timeOff);
        // warn when the device clock differs from the server by more than a day
        if (Math.abs(timeOff) > 86400L)
            Toast.makeText(HistoricalVideosForPlayOnline.this, 2131821392, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows at most one non-cancelable dialog for the clip. Its confirm button returns the clip as
     * the msg extra with result code 10001 and closes the screen.
     */
    private void showNewEventDialog(VideoFile message) {
        if (newEventDialog != null && newEventDialog.isShowing())
            return;

        newEventDialog = new Dialog(this, 2131886887);
        newEventDialog.setCancelable(false);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(2131493025, null);
        newEventDialog.setContentView(relativeLayout);

        Window window = newEventDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DisplayUtils.dpToPx(this, 300.0F);
        attributes.height = DisplayUtils.dpToPx(this, 140.0F);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        ((Button) relativeLayout.findViewById(2131296576)).setOnClickListener(v -> dismissNewEventDialog(v));

        ((Button) relativeLayout.findViewById(2131296660)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", message);
                setResult(10001, intent);
                finish();
                newEventDialog.dismiss();

            }
        });
        newEventDialog.show();
    }

    /**
     * Color format chosen for the AVC decoder. 21 replaces the default 19 when the platform
     * decoder lists it.
     */
    int encoderColorFormat = 19;

    /**
     * Creates a platform AVC decoder only to read its supported color formats. The finally block
     * releases it on every path, including the early return.
     */
    public void checkEncoderFormat() {

        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType("video/avc");
            int[] colorFormats = codec
                    .getCodecInfo()
                    .getCapabilitiesForType("video/avc")
                    .colorFormats;
            for (int flag : colorFormats) {
                if (flag == 21) {
                    encoderColorFormat = 21;
                    return;
                }
            }

        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }

    /**
     * Plays the open animation. The month arrows appear and the day strips are hidden only when it
     * ends, so both never show at once.
     */
    private void animateCalendarIn(final View calendarLayoutView, View dimmerView) {
        openCalendarAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.calendar_open);
        openCalendarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                calendarLayoutView.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
                daysViews2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        calendarLayoutView.startAnimation(openCalendarAnimation);
        slideOutAnimation = AnimationUtils.loadAnimation(HistoricalVideosForPlayOnline.this,
                R.anim.day_strip_out);
    }

    /**
     * clearAnimation first drops a still-running open animation, so its end handler cannot hide
     * the strips after this one restores them.
     */
    private void animateCalendarOut(final View calendarLayoutView) {
        closeCalendarAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.calendar_close);
        closeCalendarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                if (hasTwoWeeks)
                    daysViews2.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                calendarLayoutView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        calendarLayoutView.clearAnimation();
        calendarLayoutView.startAnimation(closeCalendarAnimation);
    }

    private void bindCalendarListeners() {
        // The calendar passes three values, and only the third, the clicked day, is used as
        // currentDate.
        mCalendar.setOnCalendarClickListener((row, col, day) -> onCalendarClick(row, col, day));
        mCalendar.setOnCalendarDateChangedListener((year, month) -> onCalendarDateChanged(year, month));
    }

    /**
     * day becomes currentDate as given, so the calendar must report it as yyyy-MM-dd for the strip
     * comparison and the list request to work.
     */
    private void onCalendarClick(int year, int month, String day) {
        currentDate = day;
        if (hasTwoWeeks) {
            updateTwoWeekDots();
        } else {
            updateWeekDots();
        }

        resetCalendarView();
    }

    /**
     * Moving to another month reloads that month's marks and updates the title.
     */
    private void onCalendarDateChanged(int year, int month) {
        currentYear = year;
        currentMonth = month;
        loadCalendarDays(devices);
        updateDateTitle();
    }

    /**
     * Asks the server which days of the shown month have clips for all devices, then marks them:
     * normal days get state 1, and days that also appear in the exp list get state 0.
     */
    private void loadCalendarDays(List<Device> deviceList) {
        String yearStr = "" + currentYear;
        // Builds yyyyMM, so month 3 becomes the year followed by 03.
        String month = currentMonth < 10 ? yearStr + "0" + currentMonth : yearStr + currentMonth;
        calendarDates.clear();
        // Old marks go before the request is sent, so a failed reply leaves the month unmarked.
        mCalendar.removeAllMarks();
        StringBuilder serials = new StringBuilder();
        // Joins serials with commas and no trailing comma; devices A and B give A,B.
        for (Device device : deviceList) {
            if ("".equals(serials.toString())) {
                serials.append(device.getSerialNumber());
                continue;
            }
            serials.append("," + device.getSerialNumber());
        }
        DoorbellServerApi.getInstance().getMonthVideoDays(this, month, serials.toString(), new ApiCallback() {
            private void showMarks(int[] states) {
                mCalendar.addMarks(calendarDates, states);
            }

            @Override
            public void onResult(int retCode, @Nullable Object result) {
                if (retCode == 0) {
                    try {
                        JSONObject json = (JSONObject) result;
                        List<String> expiredDays = new ArrayList<>();
                        // A reply without content, exp or normal throws JSONException, and nothing
                        // is marked.
                        JSONObject content = json.getJSONObject("content");
                        JSONArray expArray = content.getJSONArray("exp");
                        if (expArray != null && expArray.length() > 0) {
                            for (int i = 0; i < expArray.length(); i++) {
                                expiredDays.add(expArray.getString(i));
                            }
                        }
                        JSONArray normalArray = content.getJSONArray("normal");
                        if (normalArray != null && normalArray.length() > 0) {
                            int[] states = new int[normalArray.length()];
                            for (int i = 0; i < normalArray.length(); i++) {
                                String day = normalArray.getString(i);
                                String date = day.substring(0, 4) + "-" + day.substring(4, 6) + "-"
                                        + day.substring(6, 8);
                                calendarDates.add(date);
                                if (expiredDays.contains(day)) {
                                    states[i] = 0;
                                } else {
                                    states[i] = 1;
                                }
                            }
                            // states is final and filled before the post, so the UI thread sees
                            // the complete array.
                            runOnUiThread(() -> showMarks(states));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void dismissNewEventDialog(View view) {
        newEventDialog.dismiss();
    }

    /**
     * Writes yyyy/MM, padded to two digits, into the calendar header and both title fields.
     */
    private void updateDateTitle() {
        if (currentMonth < 10) {
            mCalendarDate.setText(currentYear + "/0" + currentMonth);
            mDateTitle.setText(currentYear + "/0" + currentMonth);
            mVideoDate.setText(currentYear + "/0" + currentMonth);
        } else {
            mCalendarDate.setText(currentYear + "/" + currentMonth);
            mDateTitle.setText(currentYear + "/" + currentMonth);
            mVideoDate.setText(currentYear + "/" + currentMonth);
        }
    }

    /**
     * Feeds one clip's bytes into the player captured at call time: from the local cache file when
     * one exists, otherwise streamed from object storage while also writing that cache file. It
     * runs from startPlayer right after a new player is built.
     */
    public void downloadFile(final String fileName, final VideoFile historicalMsg) {
        // The player this clip was made for; a later clip's player never takes its bytes.
        final EZCloudStoragePlayer feed = player;
        String playTempPath = FileUtils2.getFilePath(this, historicalMsg);
        final File fMP3 = new File(playTempPath);
        // A file of 100 bytes or less is not trusted as a cache and is fetched again.
        if (fMP3.exists() && fMP3.length() > 100L) {
            // cached locally: feed the file to the player instead of downloading
            new Thread() {
                @Override
                public void run() {
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    FileInputStream in = null;
                    try {
                        // Waits 200 ms before the first read, then pushes 2048-byte chunks.
                        Thread.sleep(200L);
                        in = new FileInputStream(fMP3);
                        // The whole clip is local, so the buffer bar shows full.
                        bufferedPercent = 1.0F;
                        while ((len = in.read(buffer)) != -1) {

                            // The loop ends as soon as player is nulled by stopPlayback or
                            // replaced for the next clip, so a stopped clip stops reading the file.
                            if (feed == player) {
                                try {
                                    feed.readData(buffer, len);
                                } catch (Exception e) {

                                }
                                Logger.debug(">><>:", "\u4e0b\u8f7d\u5b8c\u6210\uff0clen=" + len);
                            } else break;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }.start();

        } else {
            // Remembered so cancelDownloadTask can delete this clip's partial file.
            downloadingVideo = historicalMsg;

            // Uses the key id, secret and security token that the last token handler copied into
            // ServerConfig.
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ServerConfig.primaryHostAlt, ServerConfig.secondaryHostAlt, ServerConfig.tertiaryHost);
            OSSClient oss = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), credentialProvider);

            final GetObjectRequest get = new GetObjectRequest(historicalMsg.getBucket(), fileName);

            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                }
            });

            // onSuccess runs on the SDK's worker thread and reads the whole object there. The
            // stored task lets playVideo cancel it when another clip starts.
            downloadTask = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    InputStream in = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(fMP3);
                        int temp = 0;
                        int totalReceiveLen1 = 0;
                        while ((temp = in.read(buffer)) != -1) {
                            // Each chunk goes to the player and to the cache file in the same
                            // step. Once the player is gone or replaced the copy stops, and the
                            // partial file is deleted so it is not kept as a cache.
                            if (feed == player) {
                                feed.readData(buffer, temp);
                                out.write(buffer, 0, temp);
                                totalReceiveLen1 += temp;
                                // Example: 512000 of 1024000 bytes received gives 0.5, shown as 50
                                // on the secondary bar.
                                bufferedPercent = (totalReceiveLen1 * 1.0F) / historicalMsg.getSize();
                            } else {
                                fMP3.delete();
                                break;
                            }
                        }
                        out.flush();
                    } catch (IOException e) {
                        // A read or write failure removes the partial cache file.
                        fMP3.delete();
                    } finally {
                        if (null != in) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // A failed request leaves no file behind for the cache path to pick up next
                    // time.
                    String playTempPath = FileUtils2.getFilePath(HistoricalVideosForPlayOnline.this, historicalMsg);

                    final File fMP3 = new File(playTempPath);
                    if (fMP3.exists()) {
                        fMP3.delete();
                    }

                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        Logger.warn("ErrorCode", serviceException.getErrorCode());
                        Logger.warn("RequestId", serviceException.getRequestId());
                        Logger.warn("HostId", serviceException.getHostId());
                        Logger.warn("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    OSSAsyncTask downloadTask;

    VideoFile downloadingVideo = null;

    /**
     * Shows elapsed and total time and both progress layers. The clip is treated as ended once the
     * bar reaches 100 or the elapsed text equals the duration text.
     */
    void updatePlayProgress(float playTime, float startTime) {
        if (paymentPrompted)
            return;

        // Keeps the display monotonic when the player reports an earlier position.
        if (playTime < lastProgress)
            playTime = lastProgress;

        lastProgress = playTime;
        int percentage;
        if (playingVideo != null) {
            // Clamps to the duration in whole seconds; durations are stored in milliseconds.
            if (playTime > playingVideo.getDuration() / 1000L)
                playTime = playingVideo.getDuration() / 1000L;

            mTimePro.setText(FileUtils.formatDuration(playTime));
            // Example: 5 s into a 20000 ms clip gives 5*1000*100/20000 = 25.
            percentage = (int) (playTime * 1000.0F * 100.0F / playingVideo.getDuration());
        } else {
            // With no clip both labels read 00:00, so the equality check below resets playback.
            mTimePro.setText("00:00");

            mDuration.setText("00:00");
            percentage = 0;
        }
        int secondaryPercentage = (int) (bufferedPercent * 100.0F);
        secondaryPercentage = secondaryPercentage < 0 ? 0 : secondaryPercentage;
        secondaryPercentage = secondaryPercentage > 100 ? 100 : secondaryPercentage;
        mPlayProgressBar.setSecondaryProgress(secondaryPercentage);

        percentage = percentage > 100 ? 100 : percentage;
        mPlayProgressBar.setProgress(percentage);
        String totalTime = mTimePro.getText().toString();
        String fileDuration = mDuration.getText().toString();

        // Comparing formatted text ends the clip when both labels show the same second, for
        // example 00:20 and 00:20.
        if (mPlayProgressBar.getProgress() == 100 || (!TextUtils.isEmpty(fileDuration) && fileDuration.equals(totalTime))) {
            resetPlayback(true);
        }
    }

    /**
     * Listens for device deletion, new events and the dismiss request handled by
     * DeviceEventReceiver.
     */
    public void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        registerReceiver(deviceEventReceiver, filter);
    }

    /**
     * Play button with three paths. From paused, or with no player, it starts the clip again
     * through preparePlay; while playing it pauses; otherwise it resumes. After the purchase
     * prompt it opens the purchase flow instead.
     */
    @OnClick
    void playOrPause() {

        if (paymentPrompted) {
            // Cancels a prompt that is still pending, since the purchase flow opens right away.
            delayHandler.removeCallbacks(promptRunnable);
            goToPurchase();
            return;
        }
        if (calendarVisible == true) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        }

        // Nothing is done before a clip has been chosen or picked by updateVideoDuration.
        if (playingVideo == null)
            return;

        if (paused || player == null) {

            if (playingVideo == null)
                return;

            // Restarts from the beginning: preparePlay refreshes the credentials, and playVideo
            // then builds a new player.
            preparePlay(playingVideo);

        } else if (playing) {
            playing = false;
            player.pause(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(2131624593);
                }
            });

            // Controls stay up while paused, so the auto-hide is cancelled.
            showControls();
            handler.removeCallbacks(hideControlsRunnable);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(2131624592);
                }
            });

            playing = true;
            player.pause(false);
            // Controls show again and hide after three seconds, because playing is now true.
            showControlsTimed();
        }
    }

    void exitActivity() {
        finish();
    }

    @OnClick
    void back() {
        exitActivity();
    }

    @OnClick
    void clickDelete() {
        // Asks for confirmation before deleteSelected sends the delete request.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(2131820779);
        alertDialog.setMessage(getString(2131820772));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(2131820544)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131820700)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    @OnClick
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        // Only toggles the requested orientation. The layout change is done in
        // onConfigurationChanged.
        boolean isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    void setSystemBars(boolean showSystemBars) {
        if (showSystemBars) {
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(4100);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @OnClick
    void clickSelectAll() {
        // Applies the new state to every shown clip; clips hidden by the filter keep theirs.
        this.allSelected = !this.allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(2131624266);
        } else {
            mSelectAll.setImageResource(2131624267);
        }
        for (VideoFile videoFile : shownVideos) {
            videoFile.setSelected(allSelected);
        }
        recordAdapter.notifyDataSetChanged();
    }

    @OnClick
    void clickSelectBtn() {
        toggleSelectMode();
    }

    @OnClick
    void allDownload() {
        // Collects the selected shown clips, opens the batch dialog and starts the chain with the
        // first one. onDownloadFinished and downloadNextInList move it along.
        downloadList.clear();
        if (shownVideos == null || shownVideos.size() < 1)
            return;

        for (VideoFile video : shownVideos) {
            if (video.isSelected())
                downloadList.add(video);
        }


        if (downloadList.size() > 0) {

            downloadAdapter = new DownloadListAdapter(this, downloadList);

            DownloadDialog.show(this, downloadAdapter, new DownloadDialog.Listener() {
                @Override
                public void onCancel() {
                    // Emptying the list ends the chain, because the finished clip is no longer
                    // found by indexOf.
                    downloadList.clear();

                    DownloadDialog.dismiss();
                }
            });

            currentVideo = downloadList.get(0);
            downloadNextInList();
        }
    }

    @OnClick
    void setCalendarGone() {
        // Hides the calendar without the animation and without clearing calendarVisible.
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(2131623941);
    }

    @OnClick
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(2131623941);
    }

    @OnClick
    void clickActionDevicesAll() {
        updateTypeFilter(2131298223);
    }

    @OnClick
    void clickActionDevicesDoor() {
        updateTypeFilter(2131298226);
    }

    @OnClick
    void clickActionDevicesPhone() {
        updateTypeFilter(2131298233);
    }

    @OnClick
    void clickActionDevicesPir() {
        updateTypeFilter(2131298235);
    }

    @OnClick
    void clickActionViewsDevices() {
        // The device picker opens only when there is more than one device. Opening it closes the
        // calendar.
        if (devices.size() > 1) {
            boolean isVisible = mCategoryViews.getVisibility() == View.VISIBLE;
            if (isVisible) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(2131623941);
            } else {
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(2131623943);
                mImgDateInditor.setImageResource(2131623941);
            }
        }

    }

    @OnClick
    void eventMonthLastClick() {
        mCalendar.prevMonth();
    }

    @OnClick
    void eventMonthNextClick() {
        mCalendar.nextMonth();
    }

    /**
     * Each day cell passes its 0-based index. Cells 8–14 exist only in the second strip.
     */
    @OnClick
    void dayViews1Click() {
        selectDay(0);
    }

    @OnClick
    void dayViews2Click() {
        selectDay(1);
    }

    @OnClick
    void dayViews3Click() {
        selectDay(2);
    }

    @OnClick
    void dayViews4Click() {
        selectDay(3);
    }

    @OnClick
    void dayViews5Click() {
        selectDay(4);
    }

    @OnClick
    void dayViews6Click() {
        selectDay(5);
    }

    @OnClick
    void dayViews7Click() {
        selectDay(6);
    }

    @OnClick
    void dayViews8Click() {
        selectDay(7);
    }

    @OnClick
    void dayViews9Click() {
        selectDay(8);
    }

    @OnClick
    void dayViews10Click() {
        selectDay(9);
    }

    @OnClick
    void dayViews11Click() {
        selectDay(10);
    }

    @OnClick
    void dayViews12Click() {
        selectDay(11);
    }

    @OnClick
    void dayViews13Click() {
        selectDay(12);
    }

    @OnClick
    void dayViews14Click() {
        selectDay(13);
    }


    /**
     * Position 0 selects all devices and shows the generic title. The list is refiltered locally,
     * without a new request.
     */
    @Override
    public void onFilterSelected(int position) {
        if (position == 0) {
            currentDevice = null;
            mCategoryTitle.setText(2131820994);
        } else {
            currentDevice = devices.get(position - 1);
            mCategoryTitle.setText(currentDevice.getName());
        }

        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(2131623941);
        filterVideos(videoType);
    }

    /**
     * Toggles the calendar with its animations and swaps the two indicator arrows.
     */
    @OnClick
    void clickActionViewsDate() {
        if (calendarVisible) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        } else {
            calendarVisible = true;
            animateCalendarIn(mCalendarViews, videoLayout);
            mImgDeviceInditor.setImageResource(2131623941);
            mImgDateInditor.setImageResource(2131623943);
        }
    }

    @OnClick
    void clickCalendarViewsBG() {
    }

    /**
     * Closes the calendar, shows the chosen day in both titles, empties both clip lists and
     * requests the clips for currentDate. handleVideoListResult dismisses the loading dialog.
     */
    private void resetCalendarView() {
        mDateTitle.setText(currentDate.replace("-", "/"));
        mVideoDate.setText(currentDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(2131623941);
        allVideos.clear();
        shownVideos.clear();
        LoadingDialog.show(this, 2131820972);

        daysViews.setVisibility(View.VISIBLE);
        if (hasTwoWeeks)
            daysViews2.setVisibility(View.VISIBLE);
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        calendarVisible = false;

        requestVideoList(currentDate.replace("-", ""), HistoricalVideosForPlayOnline.this.devices, false);
    }


    /**
     * The row's delete action closes the calendar and opens the new-event dialog for that clip.
     */
    @Override
    public void onRecordDelete(VideoFile videoFile) {
        if (calendarVisible == true) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        }
        showNewEventDialog(videoFile);
    }

    /**
     * In edit mode a tap toggles the clip's selection and syncs the select-all icon. Otherwise it
     * shows the clip's cached cover and starts it through preparePlay after a 600 ms debounce.
     */
    @Override
    public void onRecordSelect(VideoFile videoFile) {
        if (calendarVisible == true) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        }
        // Clears the stop state of a previous prompt so the new clip's progress is shown.
        lastProgress = 0.0F;
        paymentPrompted = false;
        if (editMode) {
            videoFile.setSelected(!videoFile.isSelected());
            recordAdapter.notifyDataSetChanged();

            allSelected = isAllSelected();
            if (allSelected) {
                mSelectAll.setImageResource(2131624266);
            } else {
                mSelectAll.setImageResource(2131624267);
            }
        } else {
            long millis = System.currentTimeMillis();
            // Example: a tap 400 ms after the last accepted one is dropped.
            if (millis - lastClickTime < 600L)
                return;
            lastClickTime = System.currentTimeMillis();

            if (mImageViewPlayImg.getVisibility() == View.GONE) {
                mImageViewPlayImg.setVisibility(View.VISIBLE);
            }
            if (videoFile.getDownloadState() == DownloadState.Downloaded) {
                byte[] bitmapImg = FileUtils.readBytes(videoFile.getThumbPath());

                if (null != bitmapImg) {
                    Bitmap bm = BitmapFactory.decodeByteArray(bitmapImg, headerMarker.length, bitmapImg.length - headerMarker.length);
                    if (bm != null) {
                        mImageViewPlayImg.setImageBitmap(bm);
                    }
                }
            }

            preparePlay(videoFile);

        }
    }

    /**
     * On API levels 23–28 the storage permission is requested first. Otherwise a non-expired VIP
     * clip is downloaded and anything else opens the purchase flow.
     */
    @Override
    public void onRecordPlay(VideoFile video) {
        int sdkInt = Build.VERSION.SDK_INT;
        PermissionUtil.Companion permissionUtil = PermissionUtil.Companion;
        if (sdkInt >= 23 && sdkInt < 29 && permissionUtil.needsPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(this, 2131821109, Toast.LENGTH_LONG).show();
            permissionUtil.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            // The permission dialog pauses the activity; isActive stays false for 200 ms so
            // onPause neither stops playback nor finishes the screen.
            isActive = false;
            new Handler().postDelayed(() -> restoreActive(), 200L);
        } else {
            delayHandler.removeCallbacks(promptRunnable);
            if (!video.isExpired() && video.isVip()) {
                currentVideo = video;
                downloadVideo();
            } else {
                goToPurchase();
            }
        }
        mSurfaceViewDrawShape.setRunning(false);
    }

    private void restoreActive() {
        isActive = true;
    }

    /**
     * Collects the selected shown clips and their comma-joined file names, then refuses if any is
     * still unplayable or is the playing clip. Otherwise it sends the delete request.
     */
    void deleteSelected() {

        deletingVideos.clear();

        boolean downloading = false;
        StringBuilder fileNames = new StringBuilder();
        for (VideoFile video : shownVideos) {
            if (video.isSelected()) {
                if (!video.isPlayable())
                    downloading = true;

                // Produces names joined by commas, such as a.ts2,b.ts2, with no trailing comma.
                if ("".equals(fileNames.toString())) {
                    fileNames.append(video.getFileName());
                } else {
                    fileNames.append("," + video.getFileName());
                }

                deletingVideos.add(video);
            }
        }

        // the clip currently playing cannot be deleted
        boolean playingSelected = false;
        if (playingVideo != null && player != null && playing) {
            for (VideoFile video : deletingVideos) {
                if (video.equals(playingVideo)) {
                    playingSelected = true;
                    break;
                }
            }
        }
        // The checks run in order: an unplayable clip wins over the playing clip, which wins over
        // an empty selection.
        if (downloading) {
            Toast.makeText(HistoricalVideosForPlayOnline.this, 2131821006, Toast.LENGTH_SHORT).show();
        } else if (playingSelected) {
            Toast.makeText(HistoricalVideosForPlayOnline.this, 2131821008,
                    Toast.LENGTH_SHORT).show();
        } else if (deletingVideos.size() > 0) {
            LoadingDialog.show(this, 2131820972);
            requestDelete(fileNames.toString());
        } else {
            Toast.makeText(HistoricalVideosForPlayOnline.this, 2131820996, Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Tears down the previous player and any storage download, then builds and starts a player for
     * the clip. playingVideo is set before startPlayer because initPlayer and downloadFile read
     * it.
     */
    private void playVideo(VideoFile video) {
        stopPlayback();
        cancelDownloadTask();
        playingVideo = video;
        startPlayer();
        new Device().setSerialNumber(video.getDeviceSn());

        mDuration.setText(FileUtils.formatDuration(playingVideo.getDuration() / 1000L));

        // The extension selects the player's format flag: .v6ts is 3, .ts2 is 1, .ts4 is 5 and
        // .ts3 is 2. Other names keep the player's default.
        if (playingVideo.getFileName().contains(".v6ts"))
            player.setFormatFlag(3);
        else if (playingVideo.getFileName().contains(".ts2"))
            player.setFormatFlag(1);
        else if (playingVideo.getFileName().contains(".ts4"))
            player.setFormatFlag(5);
        else if (playingVideo.getFileName().contains(".ts3"))
            player.setFormatFlag(2);

        player.setPKey(playingVideo.getPk());
        Logger.error(">>>*", "__historicalMsg" +
                ".Endpoint=" + video.getEndpoint() + "__historicalMsg" +
                ".getBucket=" + video.getBucket() + "__historicalMsg.getFileName()=" + video
                .getFileName());

        // Both the player here and downloadFile, started from startPlayer, receive the same
        // endpoint, bucket and file name.
        player.play(video.getEndpoint(), video.getBucket(), video.getFileName());
    }

    /**
     * Fits the video into the window while keeping its aspect ratio. The surface buffer is fixed
     * to the video size, and the surface, cover and overlay views are resized to the fitted size.
     */
    private void adjustSurfaceSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        // A size of 1×1 or smaller is stored but not applied.
        if (w * h <= 1)
            return;

        int owidth = getWindow().getDecorView().getWidth();
        int oheight = getWindow().getDecorView().getHeight();
        boolean isP = getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT;

        // Swaps the decor sizes when they do not match the reported orientation yet.
        if ((owidth > oheight && isP) || (owidth < oheight && !isP)) {
            int buf = oheight;
            oheight = owidth;
            owidth = buf;
        }

        float videoAspectRatio = (float) videoWidth / videoHeight;
        float displayWidth = owidth;
        float displayHeight = oheight;

        // Example: a 2340×1080 landscape window and 1280/720 ≈ 1.78. Since 2.17 is not below 1.78,
        // the width becomes 1080*1.78 = 1920 and the height stays 1080.
        if (displayWidth / displayHeight < videoAspectRatio) {
            oheight = (int) (displayWidth / videoAspectRatio);
        } else {
            owidth = (int) (displayHeight * videoAspectRatio);
        }
        if (surfaceHolder != null)
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        // Only dual-lens models size the second surface.
        if (DoorbellApplication.isDualLens(devices.get(0).getModel()))
            if (surfaceHolder2 != null)
                surfaceHolder2.setFixedSize(videoWidth, videoHeight);

        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = owidth;
        lp.height = oheight;
        mSF.setLayoutParams(lp);
        mSF.invalidate();
        mImageViewPlayImg.setLayoutParams(lp);


        ViewGroup.LayoutParams lp2 = mSurfaceViewDrawShape.getLayoutParams();
        lp2.width = owidth;
        lp2.height = oheight;
        mSurfaceViewDrawShape.setLayoutParams(lp2);
        mSurfaceViewDrawShape.invalidate();
    }

    /**
     * Tapping the video toggles the controls. Showing them starts the three-second auto-hide only
     * while playing.
     */
    @OnClick
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            showControlsTimed();
        } else {
            hideControls();
        }
    }

    private void hideControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    private void showControlsTimed() {
        showControls();
        handler.removeCallbacks(hideControlsRunnable);
        if (playing) {
            handler.postDelayed(hideControlsRunnable, 3000L);
        }
    }

    /**
     * Cancel button of the single-download dialog opened from downloadVideo. It deletes the local
     * file for currentVideo.
     */
    private void cancelDownload(View view) {
        // Stops the presenter's download before deleting the partly written local file.
        presenter.cancelDownload();
        FileUtils2.deleteFile(FileUtils2.getLocalPath(this, currentVideo));
        downloadDialog.dismiss();
    }


    /**
     * The server deletes every name in the comma-joined list, and onDeleteResult moves the result
     * to the UI thread.
     */
    private void requestDelete(final String fileNames) {

        DoorbellServerApi.getInstance().deleteVideos(this, fileNames, (retCode, result) -> HistoricalVideosForPlayOnline.this.onDeleteResult(retCode, result));

    }

    @Override
    public void onDownloadPercent(int percent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDownloadPercent(percent);
            }
        });
    }

    /**
     * Updates the single-download dialog, and the batch list entry of currentVideo when the batch
     * dialog is active.
     */
    private void updateDownloadPercent(int percent) {
        if (downloadDialog != null && downloadDialog.isShowing() && currentVideo != null) {
            downloadProgress.setProgress(percent);
            downloadPercent.setText(percent + "%");
        }
        if (DownloadDialog.isActive() && downloadAdapter != null) {
            int index = downloadList.indexOf(currentVideo);
            if (index > -1) {
                downloadList.get(index).setProgress(percent);
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick
    void clickDownload() {
        downloadVideo();
    }

    /**
     * If the clip is already saved locally, the copy at the temp path is made if missing, the clip
     * is marked downloaded and the finish is only animated. Otherwise a progress dialog opens,
     * playback pauses and the presenter downloads it.
     */
    private void downloadVideo() {
        String localPath = FileUtils2.getLocalPath(this, currentVideo);
        if (FileUtils2.exists(localPath)) {
            File encryptedFile = new File(FileUtils2.getTempPath(currentVideo));
            if (!encryptedFile.exists()) {
                FileUtils2.copyFile(this, new File(localPath), encryptedFile);

                int index = shownVideos.indexOf(currentVideo);
                if (index > -1) {
                    shownVideos.get(index).setDownloaded(true);
                    allVideos.get(allVideos.indexOf(currentVideo)).setDownloaded(true);
                    recordAdapter.notifyDataSetChanged();
                }
            }

            showDownloadDialog();
        } else {
            showDeleteDialog();
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(2131624593);

            }
            presenter.requestDownload(currentVideo, true);
        }
    }

    /**
     * Batch step. A clip already saved locally gets its temp copy and progress 100, and the method
     * calls itself for the next clip with progress 0. The first clip that is not local is handed
     * to the presenter, and onDownloadFinished resumes the chain after it.
     */
    private void downloadNextInList() {
        String localPath = FileUtils2.getLocalPath(this, currentVideo);
        if (FileUtils2.exists(localPath)) {
            File encryptedFile = new File(FileUtils2.getTempPath(currentVideo));
            if (!encryptedFile.exists()) {
                FileUtils2.copyFile(this, new File(localPath), encryptedFile);
            }
            // The chain advances whether the temp copy was just made or already existed.
            if (DownloadDialog.isActive() && downloadAdapter != null) {
                int index = downloadList.indexOf(currentVideo);
                if (index > -1) {
                    downloadList.get(index).setProgress(100);
                    downloadAdapter.notifyDataSetChanged();
                    for (VideoFile video : downloadList) {
                        if (video.getProgress() == 0) {
                            currentVideo = video;
                            downloadNextInList();
                            break;
                        }
                    }
                }
            }
            // The toast is shown once for each local clip passed in the chain.
            Toast.makeText(this, 2131821113, Toast.LENGTH_LONG).show();
        } else {
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(2131624593);
            }
            presenter.requestDownload(currentVideo, true);
        }
    }

    /**
     * Cancels only an unfinished storage download and removes its partial cache file, so the cache
     * check in downloadFile never sees a truncated clip.
     */
    private void cancelDownloadTask() {
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingVideo != null) {
                String path = FileUtils2.getFilePath(this, downloadingVideo);
                File encryptedFile = new File(path);
                Logger.debug("stopDownloadFileFromOSS", path);
                if (encryptedFile.exists()) {
                    encryptedFile.delete();
                }
            }
        }
    }


    @OnClick
    void clickCloudBtn() {
        goToPurchase();
    }

    @OnClick
    void clickServiceBtn() {
        openCustomerService();
    }

    private void dismissDownloadDialogSimple() {
        downloadDialog.dismiss();
    }

    private void cancelPlayTimer() {
        if (timer != null && timerTask != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Counts playback time in 20 ms ticks on a timer thread. Example: a 15000 ms clip ends after
     * 750 counted ticks, and pauses do not count.
     */
    private void startPlayTimer() {
        cancelPlayTimer();
        if (timer == null && timerTask == null) {
            timer = new Timer();
            playedMillis = 0L;
            // ends playback when the elapsed time reaches the clip duration
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // playingVideo is read on the timer thread. resetPlayback posts its work to
                    // the UI thread.
                    if (playing) {
                        playedMillis += 20L;
                        if (playedMillis >= playingVideo.getDuration()) {
                            resetPlayback(true);
                        }
                    }
                }
            };
        }
        timer.schedule(timerTask, 0L, 20L);
    }

    /**
     * Puts the UI into the stopped state: full time shown (unless the prompt has stopped the
     * preview), play icon, controls visible and overlay cleared. With needToHideController the bar
     * is forced to 100 and the auto-hide cancelled.
     */
    private void resetPlayback(boolean needToHideController) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (playingVideo != null && !paymentPrompted)
                    mTimePro.setText(FileUtils.formatDuration(playingVideo.getDuration() / 1000L));
                paused = true;
                playing = false;

                mPlayOrPause.setImageResource(2131624593);

                Logger.debug("....", "restProgress=" + needToHideController);
                if (needToHideController) {
                    handler.removeCallbacks(hideControlsRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                mSurfaceViewDrawShape.setRunning(false);
                showControls();
                stopDrawing();
            }

        });
    }

    private void showControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    private void animateDownloadProgress(final int previousPercent) {
        animateDownload(previousPercent);
    }

    /**
     * Estimates the visible rows as the list height over the 93 dp row height plus one, then loads
     * covers for those rows that lack one. Example: 1200 px over 279 px gives 4 + 1 = 5 rows.
     */
    private void loadThumbnails() {
        int lastPos = mRecycleView.getHeight() / DisplayUtils.dpToPx(this, 93.0F) + 1;
        if (shownVideos.size() <= lastPos)
            lastPos = shownVideos.size();
        for (int i = 0; i < lastPos; i++) {
            if (shownVideos.get(i).getDownloadState() != DownloadState.Downloaded) {
                String fileName = shownVideos.get(i).getFileName();
                if (fileName.contains(".v6ts")) {
                    fileName = fileName.replace(".v6ts", ".jpg");
                } else if (fileName.contains(".ts2")) {
                    fileName = fileName.replace(".ts2", ".jpg");
                } else if (fileName.contains(".ts4")) {
                    fileName = fileName.replace(".ts4", ".jpg");
                } else if (fileName.contains(".ts3")) {
                    fileName = fileName.replace(".ts3", ".jpg");
                } else if (fileName.contains(".js2")) {
                    fileName = fileName.replace(".js2", ".jpg");
                } else {
                    fileName = fileName.replace(".mAudioTS", ".jpg");
                }

                loadThumbnail(fileName, shownVideos.get(i));
            }
        }
    }

    /**
     * Nothing is fetched while ServerConfig.tertiaryHost is empty. That field receives the
     * security token in preparePlay and handleVideoListResult.
     */
    public void loadThumbnail(String fileName, VideoFile historicalMsg) {

        if (ServerConfig.tertiaryHost.equals("")) {
            return;
        }

        new HistoricalVideosForPlayOnlineDownloadThread(this, historicalMsg, fileName).start();
    }

    TextView downloadTip;

    /**
     * Progress dialog for a real download. Its cancel button stops the presenter and deletes the
     * partial file. It shares the dialog fields with showDownloadDialog, and neither opens while
     * the other is showing.
     */
    void showDeleteDialog() {
        if (downloadDialog != null && downloadDialog.isShowing())
            return;
        downloadDialog = new Dialog(this, 2131886887);
        downloadDialog.setCancelable(false);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(2131493032, null);
        downloadDialog.setContentView(relativeLayout);

        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DisplayUtils.dpToPx(this, 200.0F);
        attributes.height = DisplayUtils.dpToPx(this, 200.0F);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);

        downloadProgress = (CircleProgressBar) relativeLayout.findViewById(2131297736);
        downloadPercent = (TextView) relativeLayout.findViewById(2131297740);
        downloadCancel = (ImageButton) relativeLayout.findViewById(2131296894);
        downloadTip = (TextView) relativeLayout.findViewById(2131297916);
        downloadDone = (ImageView) relativeLayout.findViewById(2131296944);

        downloadCancel.setOnClickListener(view -> cancelDownload(view));

        downloadDialog.show();
    }

    /**
     * Marks the finished clip as downloaded in both lists and fills the single dialog. In batch
     * mode it sets the clip's progress to 100 and starts the next clip whose progress is still 0.
     */
    private void onDownloadFinished(boolean completeSuccess) {

        if (completeSuccess) {
            int index = shownVideos.indexOf(currentVideo);
            if (index > -1) {
                shownVideos.get(index).setDownloaded(true);
                allVideos.get(allVideos.indexOf(currentVideo)).setDownloaded(true);
                recordAdapter.notifyDataSetChanged();
            }
            if (downloadDialog != null && downloadDialog.isShowing() && downloadProgress != null && downloadPercent != null) {
                downloadProgress.setProgress(100);
                downloadPercent.setText("100%");
            }
        }
        if (DownloadDialog.isActive() && downloadAdapter != null) {
            int index = downloadList.indexOf(currentVideo);
            if (index > -1) {
                downloadList.get(index).setProgress(100);
                downloadAdapter.notifyDataSetChanged();

                for (VideoFile video : downloadList) {
                    if (video.getProgress() == 0) {
                        currentVideo = video;
                        downloadNextInList();
                        break;
                    }
                }
            }
        }
    }

    Dialog downloadDialog;
    CircleProgressBar downloadProgress;
    TextView downloadPercent;
    ImageButton downloadCancel;
    ImageView downloadDone;

    /**
     * Dialog for a clip that is already local. The percent is animated instead of tracked, and
     * cancel only closes it.
     */
    void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing())
            return;

        downloadDialog = new Dialog(this, 2131886887);
        downloadDialog.setCancelable(false);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(2131493032, null);
        downloadDialog.setContentView(relativeLayout);

        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DisplayUtils.dpToPx(this, 200.0F);
        attributes.height = DisplayUtils.dpToPx(this, 200.0F);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);

        downloadProgress = (CircleProgressBar) relativeLayout.findViewById(2131297736);
        downloadPercent = (TextView) relativeLayout.findViewById(2131297740);
        downloadCancel = (ImageButton) relativeLayout.findViewById(2131296894);
        downloadTip = (TextView) relativeLayout.findViewById(2131297916);
        downloadDone = (ImageView) relativeLayout.findViewById(2131296944);

        downloadCancel.setOnClickListener(view -> dismissDownloadDialog(view));

        downloadDialog.show();

        handler.post(new Runnable() {
            @Override
            public void run() {
                animateDownload(0);
            }
        });
    }

    // the file is already local, so the progress is only animated
    private void animateDownload(final int previousPercent) {
        // Advances by 10 every 50 ms, reaching 100 after ten steps, then shows the done state and
        // closes 500 ms later.
        final int percentage = previousPercent + 10;
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress.setProgress(percentage);
                downloadPercent.setText(percentage + "%");
            }
        });

        if (percentage < 100) {
            handler.postDelayed(() -> animateDownloadProgress(percentage), 50L);

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadPercent.setVisibility(View.GONE);
                    downloadDone.setVisibility(View.VISIBLE);
                    downloadCancel.setVisibility(View.GONE);
                    downloadTip.setText(2131821113);
                    Toast.makeText(HistoricalVideosForPlayOnline.this, 2131821113, Toast.LENGTH_LONG).show();
                }
            });
            handler.postDelayed(() -> dismissDownloadDialogNow(), 500L);
        }
    }

    private void dismissDownloadDialogNow() {
        downloadDialog.dismiss();
    }

    private void dismissDownloadDialog(View view) {
        downloadDialog.dismiss();
    }

    /**
     * Called after the preview window: pauses, stops the player and any download, sets
     * paymentPrompted, then asks whether to buy. playOrPause has to run before the flag is set, or
     * it would open the purchase flow instead of pausing.
     */
    private void showPurchasePrompt() {
        playOrPause();
        stopPlayback();
        cancelDownloadTask();
        paymentPrompted = true;
        // A dialog that is already showing is reused; the flag is set either way.
        if (promptDialog != null && promptDialog.isShowing())
            return;
        promptDialog = new AlertDialog.Builder(this).create();
        promptDialog.setTitle(2131820759);
        promptDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131820700), (dialog, which) -> dismissPromptDialog(dialog, which));
        promptDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToPurchase();
            }
        });
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.show();
    }

    private void dismissPromptDialog(DialogInterface dialog, int which) {
        promptDialog.dismiss();
    }

    private void onDeleteResult(int retCode, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDeleteDone(retCode);
            }
        });
    }

    /**
     * On success the deleted clips leave both lists. If the playing clip was among them, the
     * player area shows the placeholder and filterVideos lets updateVideoDuration pick the newest
     * remaining clip. Edit mode is then toggled off when clips remain.
     */
    private void onDeleteDone(int retCode) {
        LoadingDialog.dismiss();
        if (retCode == 0) {
            allVideos.removeAll(deletingVideos);
            shownVideos.removeAll(deletingVideos);
            if (deletingVideos.contains(playingVideo)) {
                videosLoaded = false;
                updatePlayProgress(0.0F, 0.0F);
                playingVideo = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(2131624808);
                recordAdapter.notifyDataSetChanged();
                if (allVideos.size() >= 0) {
                    filterVideos(videoType);
                }
            }
            toggleSelectMode();

            deletingVideos.clear();
        }
    }

    /**
     * Joins the serials of all given devices with commas and starts a fresh page-1 query ending at
     * endDate.
     */
    private void requestVideoList(String endDate, List<Device> devices, boolean clearAll) {
        StringBuilder serials = new StringBuilder();
        for (Device device : devices) {

            if ("".equals(serials.toString())) {
                serials.append(device.getSerialNumber());
                continue;
            }
            serials.append("," + device.getSerialNumber());
        }

        requestVideoPage(endDate, serials.toString(), clearAll);
    }

    /**
     * Resets paging and remembers the date and serials, so loadNextPage can ask for later pages of
     * the same query.
     */
    private void requestVideoPage(String endDate, String deviceSn, boolean clearAll) {
        lastSn = endDate;
        pageNumber = 1;
        lastSnList = deviceSn;
        DoorbellServerApi.getInstance().getVideoList(this, endDate, deviceSn, pageNumber, typeFilter, (retCode, result) -> HistoricalVideosForPlayOnline.this.handleVideoListLater(clearAll, retCode, result));
    }

    /**
     * Requests a further page of the stored query, and its items are appended to allVideos.
     */
    private void loadNextPage(int page) {
        pageNumber = page;
        DoorbellServerApi.getInstance().getVideoList(this, lastSn, lastSnList, pageNumber, typeFilter, (retCode, result) -> HistoricalVideosForPlayOnline.this.handleNextPageLater(retCode, result));
    }

    private void handleVideoListLater(boolean clearAll, int retCode, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleVideoListResult(retCode, result, clearAll);
            }
        });

    }

    private void handleNextPageLater(int retCode, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleNextPageResult(retCode, result);
            }
        });
    }

    /**
     * Parses a first-page reply. It stores the total, replaces or extends allVideos, rebuilds the
     * trial plans and runs a pending event lookup. It then obtains storage credentials for the
     * first clip, and only after that refilters the list.
     */
    private void handleVideoListResult(int retCode, Object result, boolean clearAll) {
        if (!purchaseDone || !loadingSuppressed)
            LoadingDialog.dismiss();

        if (retCode == 0) {
            try {
                final JSONObject content = ((JSONObject) result).getJSONObject("content");
                if (content != null && content.has("item_count")) {
                    // Already on the UI thread; the post just defers the count update until after
                    // this method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                totalItems = content.getInt("item_count");
                                mVideoCount.setText(String.format(getResources().getString(2131820921), Integer.valueOf(totalItems)));
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
                if (clearAll) {
                    allVideos.clear();
                }
                // Unparsable items are skipped, and any successful page leaves edit mode.
                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                    JSONArray jsonArray = content.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VideoFile video = parseVideoFile(jsonArray.getJSONObject(i));
                        if (video != null)
                            allVideos.add(video);
                    }
                    editMode = false;
                    allSelected = false;
                    mSelectAll.setImageResource(2131624267);
                    mEditViews.setVisibility(View.GONE);
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(2131820921), Integer.valueOf(0)));
                    Toast.makeText(this, 2131821005, Toast.LENGTH_LONG).show();
                }
                // Each key is copied into the setter named beside it. For example, cycle_days goes
                // to setTrialDays and trial_days to setQuantity, so both sides must change
                // together.
                trialPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null
                        && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray jsonArray = content.getJSONArray("trial_cloud_storage");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SkuFreeTrial plan = new SkuFreeTrial();
                        plan.setSku(jsonObject.getString("title"));
                        plan.setName(jsonObject.getString("info"));
                        plan.setTrialDays(jsonObject.getInt("cycle_days"));
                        plan.setQuantity(jsonObject.getInt("trial_days"));
                        plan.setCycleDays(jsonObject.getInt("service_days"));
                        plan.setSubscriptionId(jsonObject.getString("os_pay_id"));
                        plan.setPeriod(jsonObject.getString("price"));
                        plan.setLeftDays(jsonObject.getInt("is_subscribe"));
                        plan.setDaysUsed(jsonObject.getInt("hot"));
                        plan.setMaxCount(jsonObject.getInt("group"));
                        if (jsonObject.has("price2")) {
                            plan.setOrderId(jsonObject.getString("price2"));
                            lastPrice = jsonObject.getString("price");
                        }
                        if (jsonObject.has("discount")) {
                            plan.setSortOrder(jsonObject.getInt("discount"));
                        }
                        if (jsonObject.has("is_first_sale")) {
                            plan.setPosition(jsonObject.getInt("is_first_sale"));
                        }
                        trialPlans.add(plan);
                    }
                } else {
                    LoadingDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pendingPosition < 0 && !TextUtils.isEmpty(pendingSn) && !querySnDone && pendingPosition < 0) {
                querySnDone = true;
                queryDeviceInfo(pendingSn);
            }

            // Encrypted first clip: a fresh token is requested and stored under serial + endpoint
            // + file id. Otherwise the cached token is reused; when none is cached, the parse
            // fails and the ServerConfig fields keep their values.
            if (allVideos != null && allVideos.size() > 0) {
                boolean encrypt = DeviceInfo.isCloudEncrypted(allVideos.get(0), this);
                if (encrypt) {
                    DoorbellServerApi.getInstance().getStsToken(this, allVideos.get(0).getEndpoint(), "" + allVideos.get(0).getFileId(), new ApiCallback() {
                        private void reload() {
                            filterVideos(videoType);
                        }

                        @Override
                        public void onResult(int retCode, @Nullable Object result) {
                            if (retCode == 0) {
                                try {
                                    JSONObject json_2 = ((JSONObject) result).getJSONObject("content");
                                    if (json_2 != null) {
                                        String AccessKeyId = "";
                                        String AccessKeySecret = "";
                                        String Expiration = "";
                                        String SecurityToken = "";
                                        if (json_2.has("AccessKeyId")) {
                                            AccessKeyId = json_2.get("AccessKeyId").toString();
                                        }
                                        if (json_2.has("AccessKeySecret")) {
                                            AccessKeySecret = json_2.get("AccessKeySecret").toString();
                                        }
                                        if (json_2.has("Expiration")) {
                                            Expiration = json_2.get("Expiration").toString();
                                        }
                                        if (json_2.has("SecurityToken")) {
                                            SecurityToken = json_2.get("SecurityToken").toString();
                                        }
                                        long expiration_long = DeviceInfo.parseTime(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                                        JSONObject stsJsonObject = new JSONObject();
                                        stsJsonObject.put("AccessKeyId", AccessKeyId);
                                        stsJsonObject.put("AccessKeySecret", AccessKeySecret);
                                        stsJsonObject.put("Expiration", expiration_long);
                                        stsJsonObject.put("SecurityToken", SecurityToken);

                                        PrefsUtils.putString(HistoricalVideosForPlayOnline.this, allVideos.get(0).getDeviceSn() + allVideos.get(0).getEndpoint() + allVideos.get(0).getFileId(), stsJsonObject.toString());

                                        ServerConfig.primaryHostAlt = AccessKeyId;
                                        ServerConfig.secondaryHostAlt = AccessKeySecret;
                                        ServerConfig.tertiaryHost = SecurityToken;
                                    }
                                } catch (Exception e) {
                                }
                                // The list is shown only here and in the branch below, after the
                                // credentials are in place and only while loading is not
                                // suppressed.
                                if (!purchaseDone || !loadingSuppressed)
                                    runOnUiThread(() -> reload());
                            }
                        }
                    });
                } else {
                    String jsonStr = PrefsUtils.getString(this, allVideos.get(0).getDeviceSn() + allVideos.get(0).getEndpoint() + allVideos.get(0).getFileId(), "");
                    try {

                        JSONObject jsonObject = new JSONObject(jsonStr);

                        String AccessKeyId = "";
                        String AccessKeySecret = "";
                        String SecurityToken = "";
                        if (jsonObject.has("AccessKeyId")) {
                            AccessKeyId = jsonObject.getString("AccessKeyId");
                        }
                        if (jsonObject.has("AccessKeySecret")) {
                            AccessKeySecret = jsonObject.getString("AccessKeySecret");
                        }
                        if (jsonObject.has("SecurityToken")) {
                            SecurityToken = jsonObject.getString("SecurityToken");
                        }

                        ServerConfig.primaryHostAlt = AccessKeyId;
                        ServerConfig.secondaryHostAlt = AccessKeySecret;
                        ServerConfig.tertiaryHost = SecurityToken;
                    } catch (JSONException e) {
                    }
                    if (!purchaseDone || !loadingSuppressed)
                        runOnUiThread(() -> {
                            refreshVideos();
                        });
                }
            } else if (clearAll) {
                shownVideos.clear();
                recordAdapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Appends a later page and refilters. The trial plans are rebuilt from this page too.
     */
    private void handleNextPageResult(int retCode, Object result) {
        if (!purchaseDone || !loadingSuppressed)
            LoadingDialog.dismiss();

        if (retCode == 0) {
            try {
                JSONObject content = ((JSONObject) result).getJSONObject("content");
                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                    JSONArray jsonArray = content.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VideoFile video = parseVideoFile(jsonArray.getJSONObject(i));
                        if (video != null)
                            allVideos.add(video);
                    }
                    editMode = false;
                    allSelected = false;
                    mSelectAll.setImageResource(2131624267);
                    mEditViews.setVisibility(View.GONE);
                    filterVideos(videoType);
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(2131820921), Integer.valueOf(0)));
                    Toast.makeText(this, 2131821005, Toast.LENGTH_LONG).show();
                    // An empty later page still refilters unless loading is suppressed.
                    if (!purchaseDone || !loadingSuppressed)
                        filterVideos(videoType);
                }
                trialPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null
                        && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray jsonArray = content.getJSONArray("trial_cloud_storage");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SkuFreeTrial plan = new SkuFreeTrial();
                        plan.setSku(jsonObject.getString("title"));
                        plan.setName(jsonObject.getString("info"));
                        plan.setTrialDays(jsonObject.getInt("cycle_days"));
                        plan.setQuantity(jsonObject.getInt("trial_days"));
                        plan.setCycleDays(jsonObject.getInt("service_days"));
                        plan.setSubscriptionId(jsonObject.getString("os_pay_id"));
                        plan.setPeriod(jsonObject.getString("price"));
                        plan.setLeftDays(jsonObject.getInt("is_subscribe"));
                        plan.setDaysUsed(jsonObject.getInt("hot"));
                        plan.setMaxCount(jsonObject.getInt("group"));
                        if (jsonObject.has("price2")) {
                            plan.setOrderId(jsonObject.getString("price2"));
                            lastPrice = jsonObject.getString("price");
                        }
                        if (jsonObject.has("discount")) {
                            plan.setSortOrder(jsonObject.getInt("discount"));
                        }
                        if (jsonObject.has("is_first_sale")) {
                            plan.setPosition(jsonObject.getInt("is_first_sale"));
                        }
                        trialPlans.add(plan);
                    }
                } else {
                    LoadingDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pendingPosition < 0 && !TextUtils.isEmpty(pendingSn) && !querySnDone && pendingPosition < 0) {
                querySnDone = true;
                queryDeviceInfo(pendingSn);
            }
        }
    }

    private void refreshVideos() {
        filterVideos(videoType);
    }

    private void queryDeviceInfo(final String deviceSn) {
        DoorbellServerApi.getInstance().getNewEventDetail(HistoricalVideosForPlayOnline.this, deviceSn, (retCode, result) -> HistoricalVideosForPlayOnline.this.handleNewEventResult(retCode, result));
    }

    /**
     * Clears the app's pending time, parses the returned event clip and selects its row, matched
     * by VideoFile.equals, if it is shown.
     */
    private void handleNewEventResult(int retCode, Object result) {
        DoorbellApplication.pendingTime = 0L;
        try {
            JSONObject json_2 = ((JSONObject) result).getJSONObject("content");
            if (json_2 != null && json_2.has("deviceSn") && json_2.has("fileName")) {
                final VideoFile video = parseVideoFile(json_2);
                if (video != null) {
                    runOnUiThread(() -> selectVideoInList(video));
                }
            }
        } catch (JSONException e) {
        }
    }

    private void selectVideoInList(VideoFile video) {
        if (shownVideos != null && shownVideos.size() > 0) {
            int index = shownVideos.indexOf(video);
            if (index >= 0) {
                recordAdapter.selectItem(index);
            }
        }
    }

    /**
     * Replaces any previous track with a streaming track sized to the platform minimum buffer.
     * More than one channel means stereo, and pcmBit is passed as the encoding. play() starts it
     * so the PCM written later is heard.
     */
    private void initAudioTrack(int sampleRate, int channelCount, int pcmBit) {
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.stop();

            audioTrack.release();
        }

        int channelConfig;
        if (channelCount > 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else channelConfig = AudioFormat.CHANNEL_OUT_MONO;

        int strBufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, channelConfig, pcmBit);
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                pcmBit,
                strBufferSizeInBytes,
                AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * Billing is set up for the first device and the SKU query starts at once.
     */
    private void initPurchaseManager() {
        purchaseManager = new PurchaseManager();
        purchaseManager.setDevice(devices.get(0));
        queryPurchases();
    }

    private void queryPurchases() {
        // A pay result of 100 closes this screen, as in querySkuCallback.
        purchaseManager.startCloudStorageQuery(this, querySkuCallback, new PurchaseManager.PayResultCallback() {
            @Override
            public void onPayResult(int result, Objects objects) {
                runOnUiThread(() -> LoadingDialog.dismiss());
                if (result == 100) {
                    finish();
                }
            }
        });
    }

    /**
     * Expired clips play only for the preview window, after which promptRunnable fires; with a
     * window of 0 they go straight to purchase. For example, a 10000 ms window shows the prompt
     * ten seconds after this call. The loading dialog shows for 800 ms in both playing cases.
     */
    private void playOrPrompt(VideoFile video) {
        if (video.isExpired()) {
            // expired clips play as a preview, then the purchase prompt appears
            if (promptDelayMs > 0L) {
                delayHandler.removeCallbacks(promptRunnable);
                delayHandler.postDelayed(promptRunnable, promptDelayMs);
                LoadingDialog.show(this, 0);
                handler.postDelayed(() -> LoadingDialog.dismiss(), 800L);
                playVideo(video);
            } else {
                goToPurchase();
            }
        } else {
            LoadingDialog.show(this, 0);
            handler.postDelayed(() -> LoadingDialog.dismiss(), 800L);
            playVideo(video);
        }
    }

    /**
     * Sets up storage credentials for the clip before playing it. Encrypted clips fetch a token
     * and play only after a successful reply; other clips reuse the cached token for serial +
     * endpoint + file id.
     */
    private void preparePlay(VideoFile video) {
        boolean encrypt = DeviceInfo.isCloudEncrypted(video, this);
        if (encrypt) {
            DoorbellServerApi.getInstance().getStsToken(this, video.getEndpoint(), "" + video.getFileId(), new ApiCallback() {
                private void play(VideoFile target) {
                    playOrPrompt(target);
                }

                @Override
                public void onResult(int retCode, @Nullable Object result) {
                    if (retCode == 0) {
                        try {
                            JSONObject json_2 = ((JSONObject) result).getJSONObject("content");
                            if (json_2 != null) {
                                String AccessKeyId = "";
                                String AccessKeySecret = "";
                                String Expiration = "";
                                String SecurityToken = "";
                                if (json_2.has("AccessKeyId")) {
                                    AccessKeyId = json_2.get("AccessKeyId").toString();
                                }
                                if (json_2.has("AccessKeySecret")) {
                                    AccessKeySecret = json_2.get("AccessKeySecret").toString();
                                }
                                if (json_2.has("Expiration")) {
                                    Expiration = json_2.get("Expiration").toString();
                                }
                                if (json_2.has("SecurityToken")) {
                                    SecurityToken = json_2.get("SecurityToken").toString();
                                }
                                // The expiry text is parsed as an ISO UTC timestamp before it is
                                // cached with the keys.
                                long expiration_long = DeviceInfo.parseTime(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                                JSONObject stsJsonObject = new JSONObject();
                                stsJsonObject.put("AccessKeyId", AccessKeyId);
                                stsJsonObject.put("AccessKeySecret", AccessKeySecret);
                                stsJsonObject.put("Expiration", expiration_long);
                                stsJsonObject.put("SecurityToken", SecurityToken);

                                PrefsUtils.putString(HistoricalVideosForPlayOnline.this, video.getDeviceSn() + video.getEndpoint() + video.getFileId(), stsJsonObject.toString());

                                ServerConfig.primaryHostAlt = AccessKeyId;
                                ServerConfig.secondaryHostAlt = AccessKeySecret;
                                ServerConfig.tertiaryHost = SecurityToken;
                            }
                        } catch (Exception e) {
                        }
                        // A failed token request plays nothing.
                        runOnUiThread(() -> play(video));
                    }
                }
            });
        } else {
            String jsonStr = PrefsUtils.getString(this, video.getDeviceSn() + video.getEndpoint() + video.getFileId(), "");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                String AccessKeyId = "";
                String AccessKeySecret = "";
                String SecurityToken = "";
                if (jsonObject.has("AccessKeyId")) {
                    AccessKeyId = jsonObject.getString("AccessKeyId");
                }
                if (jsonObject.has("AccessKeySecret")) {
                    AccessKeySecret = jsonObject.getString("AccessKeySecret");
                }
                if (jsonObject.has("SecurityToken")) {
                    SecurityToken = jsonObject.getString("SecurityToken");
                }

                ServerConfig.primaryHostAlt = AccessKeyId;
                ServerConfig.secondaryHostAlt = AccessKeySecret;
                ServerConfig.tertiaryHost = SecurityToken;
            } catch (JSONException e) {
            }
            playOrPrompt(video);
        }
    }

    /**
     * Builds the player for playingVideo with the current key id and secret and its cache path,
     * and connects its callbacks to progress, end of clip, detection boxes and audio.
     */
    void initPlayer() {

        player = null;
        player = new EZCloudStoragePlayer(ServerConfig.primaryHostAlt,
                ServerConfig.secondaryHostAlt, FileUtils2.getFilePath(this, playingVideo), false);
        player.setListener(new EZCloudStoragePlayer.Listener() {

            private void showProgress(float progress) {
                updatePlayProgress(progress, 0.0F);
            }

            @Override
            public void onPerpare() {
                Logger.error(">>>>>$$", "onPerpare");
            }

            @Override
            public void onCheckoutInfo(int reqSerialNum, int byte_total, float per_total) {
                // per_total is passed as the playing time.
                runOnUiThread(() -> showProgress(per_total));
            }

            @Override
            public void onStart() {
                // Resets the offsets and starts the end-of-clip timer for the new clip.
                startOffset = 0.0F;
                elapsed = 0.0F;
                lastProgress = 0.0F;
                playing = true;
                startPlayTimer();
                Logger.error(">>>>>$$", "onStart");
            }

            @Override
            public void onPlaying(float position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000L);
                        }
                        // The first reported position becomes the offset. Example: positions 3.2
                        // then 4.2 give elapsed values 0 and 1.0.
                        if (startOffset == 0.0F)
                            startOffset = position;

                        elapsed = position - startOffset;
                        paused = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;
                        mPlayOrPause.setImageResource(2131624592);
                        updatePlayProgress(elapsed, startOffset);
                    }
                });

            }

            @Override
            public void onCached(float percent) {
                bufferedPercent = percent;
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onComplete() {
                Logger.debug("....", "restProgress false onComplete");
                // Passing false leaves the bar where it is and keeps the auto-hide pending.
                resetPlayback(false);
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onRenderNNInfo(String rendInfo) {
                try {
                    // detected objects: {"obj_num":n,"roi":[{"x":..,"y":..,"w":..,"h":..,"conf":..}]}
                    JSONObject json_2 = new JSONObject(rendInfo);
                    // Boxes are queued only when the message reports at least one object and
                    // parsing gives a non-empty list.
                    if (json_2.getInt("obj_num") > 0) {
                        List<RoiObject> roiObjectList = new ArrayList<>();
                        JSONArray jsonArray = json_2.getJSONArray("roi");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RoiObject roiObject = new RoiObject();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                roiObject.setX(jsonObject.getInt("x"));
                                roiObject.setY(jsonObject.getInt("y"));
                                roiObject.setW(jsonObject.getInt("w"));
                                roiObject.setH(jsonObject.getInt("h"));
                                roiObject.setConf(jsonObject.getInt("conf"));
                                roiObjectList.add(roiObject);
                            }
                        }
                        if (roiObjectList.size() > 0)
                            mSurfaceViewDrawShape.enqueueShapes(roiObjectList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPCMParamCallback(int sampleRate, int channelCount, int pcmBit) {
                initAudioTrack(sampleRate, channelCount, pcmBit);
            }

            @Override
            public void onPCMCallback(byte[] data, int len, float pos) {
                // The field is copied once so a concurrent replacement in initAudioTrack cannot
                // change it between the check and the write.
                AudioTrack track = audioTrack;
                if (track != null && data != null && len > 0) {
                    track.write(data, 0, len);
                }
            }
        });
    }

    /**
     * Makes a new player for playingVideo, attaches the surfaces, starts feeding bytes, shows the
     * controls for three seconds and restarts the overlay 30 ms later with no old boxes.
     */
    void startPlayer() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        bufferedPercent = 0.0F;
        // The player must exist before downloadFile, which captures it as the target for the
        // bytes.
        initPlayer();
        player.setSurface(surface);

        if (DoorbellApplication.isDualLens(devices.get(0).getModel()))
            player.setSurface2(surface2);

        downloadFile(playingVideo.getFileName(), playingVideo);

        showControls();
        handler.postDelayed(hideControlsRunnable, 3000L);
        mSurfaceViewDrawShape.setRunning(false);
        stopDrawing();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawing();
            }
        }, 30L);

    }

    void startDrawing() {
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDrawing();
    }

    /**
     * Clearing is posted to the UI thread, and failures are ignored.
     */
    void stopDrawing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSurfaceViewDrawShape.clearShapes();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds a clip from one list item. It returns null when deviceSn, fileName, length or type is
     * missing, or when the file name does not start with a 14-digit timestamp.
     */
    VideoFile parseVideoFile(JSONObject json) {
        VideoFile video;
        String deviceSn;
        String fileName;
        try {
            video = new VideoFile();
            deviceSn = json.getString("deviceSn");
            video.setDeviceSn(deviceSn);
            Device device = new Device();
            device.setSerialNumber(deviceSn);
            List<Device> knownDevices = DoorbellApplication.deviceList;
            if (knownDevices != null && knownDevices.size() > 0) {
                int index = DoorbellApplication.deviceList.indexOf(device);
                if (index >= 0) {
                    video.setOwner(DoorbellApplication.deviceList.get(index).isOwner());
                }
            }
            if (json.has("deviceName")) {
                video.setDeviceName(json.getString("deviceName"));
            }
            fileName = json.getString("fileName");
            video.setFileName(fileName);
            video.setSize(json.getLong("length"));
            // pir maps to PIR and wifi to Phone; any other type string counts as Doorbell.
            if ("pir".equals(json.getString("type"))) {
                video.setVideoType(VideoType.PIR);
            } else if ("wifi".equals(json.getString("type"))) {
                video.setVideoType(VideoType.Phone);
            } else {
                video.setVideoType(VideoType.Doorbell);
            }
            if (json.has("duration")) {
                video.setDuration(json.getLong("duration"));
            }
            if (json.has("pk")) {
                video.setPk(json.getString("pk"));
            }
            if (json.has("bucket")) {
                video.setBucket(json.getString("bucket"));
            }
            if (json.has("endpoint")) {
                video.setEndpoint(json.getString("endpoint"));
            }
            if (json.has("accept")) {
                video.setAccept(json.getInt("accept"));
            }
            if (json.has("expire")) {
                video.setExpired(json.getInt("expire") == 1);
            }
            if (json.has("is_vip")) {
                video.setVip(json.getBoolean("is_vip"));
            }
            if (json.has("ossFromId")) {
                video.setFileId(json.getInt("ossFromId"));
            }
        } catch (JSONException e) {
            return null;
        }
        String dateStr;
        try {
            // Only the last path segment is used. The cover path is the serial followed by that
            // segment with the clip extension swapped for the cover extension.
            String[] parts = fileName.split("/");
            Logger.debug(">>>str", fileName);
            String last = parts[parts.length - 1];
            String coverName = deviceSn + (last.contains(".v6ts") ? last.replace(".v6ts", ".livehome")
                    : last.contains(".ts2") ? last.replace(".ts2", ".livehome")
                    : last.contains(".ts4") ? last.replace(".ts4", ".livehome")
                    : last.contains(".js2") ? last.replace(".js2", ".livehome")
                    : last.replace(".mAudioTS", ".livehome"));
            video.setThumbPath(FileUtils.getStorageRoot(this) + ServerConfig.msgCoverDir + coverName);
            // An existing cover file marks the thumbnail as downloaded, so no thumbnail thread is
            // started for it.
            if (new File(FileUtils.getStorageRoot(this) + ServerConfig.msgCoverDir + coverName).exists()) {
                video.setDownloadState(DownloadState.Downloaded);
            }
            // the file name starts with the recording time as yyyyMMddHHmmss
            String timePart;
            if (last.contains(".v6ts")) {
                timePart = last.replace(".v6ts", "");
            } else {
                timePart = "";
            }
            if (last.contains(".ts2")) {
                timePart = last.replace(".ts2", "");
            }
            if (last.contains(".ts4")) {
                timePart = last.replace(".ts4", "");
            }
            if (last.contains(".ts3")) {
                timePart = last.replace(".ts3", "");
            }
            if (last.contains(".mAudioTS")) {
                timePart = last.replace(".mAudioTS", "");
            }
            if (last.contains(".js2")) {
                timePart = last.replace(".js2", "");
            }
            // Example: yyyyMMddHHmmss.ts2 becomes yyyy-MM-dd HH:mm:ss. A name shorter than 14
            // characters throws and the clip is dropped.
            dateStr = timePart.substring(0, 4) + "-" + timePart.substring(4, 6) + "-" + timePart.substring(6, 8) + " " + timePart.substring(8, 10)
                    + ":" + timePart.substring(10, 12) + ":" + timePart.substring(12, 14);
            video.setDateStr(dateStr);
        } catch (Exception e) {
            return null;
        }
        try {
            try {
                Date date = dateTimeFormat.parse(dateStr);
                video.setDate(date);
                video.setTimeStr(timeFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            // A file already at the download path marks the clip as saved.
            String downloadPath = FileUtils2.getDownloadPath(video.getDeviceSn(), video.getFileTime());
            if (new File(downloadPath).exists()) {
                video.setDownloaded(true);
            }
            return video;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only sets the play icon and shows the controls. The seek buttons are hidden in initViews.
     */
    @OnClick
    void playFont5() {
        mPlayOrPause.setImageResource(2131624592);
        showControlsTimed();
    }

    @OnClick
    void playBack5() {
        mPlayOrPause.setImageResource(2131624592);
        showControlsTimed();
    }

    /**
     * Landscape makes the player fill the screen and hides the title, actions, list and pickers.
     * Portrait restores the 16:9 player below the title and shows the edit bar again if edit mode
     * is on. Both cases end by re-fitting the video.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSystemBars(false);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screenSize = DisplayUtils.getScreenSize(this);
            layoutParams.height = screenSize[1];
            layoutParams.width = screenSize[0];
            // Without removing the rule, the player would stay positioned below the title view.
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(2131623941);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(2131623941);
            }
            if (editMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(2131624277);
            RelativeLayout.LayoutParams fontParams = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            fontParams.leftMargin = DisplayUtils.dpToPx(this, 90.0F);
            mPlayFont5.setLayoutParams(fontParams);
            RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            backParams.rightMargin = DisplayUtils.dpToPx(this, 90.0F);
            mPlayBack5.setLayoutParams(backParams);
        } else {
            setSystemBars(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            layoutParams.height = DisplayUtils.getScreenSize(this)[0] * 9 / 16;
            layoutParams.addRule(RelativeLayout.BELOW, 2131298179);
            mPlayViews.setLayoutParams(layoutParams);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(2131624274);
            RelativeLayout.LayoutParams fontParams = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            fontParams.leftMargin = DisplayUtils.dpToPx(this, 50.0F);
            mPlayFont5.setLayoutParams(fontParams);
            RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            backParams.rightMargin = DisplayUtils.dpToPx(this, 50.0F);
            mPlayBack5.setLayoutParams(backParams);
        }
        adjustSurfaceSize(videoWidth, videoHeight);
    }

    /**
     * After a purchase prompt the cached cover replaces the surface. This reads playingVideo,
     * which is set whenever a prompt has been shown.
     */
    @Override
    protected void onResume() {

        super.onResume();
        isActive = true;
        if (paymentPrompted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bitmapImg = FileUtils.readBytes(playingVideo.getThumbPath());

                            if (null != bitmapImg) {
                                Bitmap bm = BitmapFactory.decodeByteArray(bitmapImg, headerMarker.length, bitmapImg.length - headerMarker.length);
                                if (bm != null) {
                                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                                    mSF.setVisibility(View.GONE);
                                    mImageViewPlayImg.setImageBitmap(bm);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Unless a permission request or an event screen caused the pause, playback and any single
     * download stop and the partial file is deleted. The screen closes unless a purchase or
     * service screen was opened.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isActive) {
            stopPlayback();
            if (downloadDialog != null && downloadDialog.isShowing()) {
                presenter.cancelDownload();
                FileUtils2.deleteFile(FileUtils2.getLocalPath(this, currentVideo));
                downloadDialog.dismiss();
            }
            if (!purchaseStarted)
                finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isActive)
            return;

        mSurfaceViewDrawShape.setRunning(false);
        stopDrawing();
    }

    /**
     * Unregisters the receiver and ends billing in one try block. When billing is off,
     * purchaseManager is null and the resulting exception is swallowed. It also deletes the IDR
     * folder, cancels the prompt and timer, and releases audio.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(deviceEventReceiver);
            purchaseManager.endConnection();
        } catch (Exception e) {
        }
        if (new File(FileUtils.getStorageRoot(this) + ServerConfig.msgIdrDir).exists()) {
            FileUtils.deleteFolder(FileUtils.getStorageRoot(this) + ServerConfig.msgIdrDir);
        }
        delayHandler.removeCallbacks(promptRunnable);
        cancelPlayTimer();
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Updates the lists on the UI thread first. The single dialog, if showing, switches to the
     * done state after 10 ms and closes after 500 ms.
     */
    @Override
    public void onDownloadComplete(String localPath, boolean completeSuccess) {
        runOnUiThread(() -> onDownloadFinished(completeSuccess));

        if (downloadDialog == null || !downloadDialog.isShowing())
            return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPercent.setVisibility(View.GONE);
                downloadDone.setVisibility(View.VISIBLE);
                downloadCancel.setVisibility(View.GONE);

                downloadTip.setText(2131821113);
            }
        }, 10L);

        handler.postDelayed(() -> dismissDownloadDialogSimple(), 500L);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        // In landscape, back returns to portrait before it closes the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        exitActivity();
    }

    /**
     * Handles three broadcasts. Deletion of the only listed device closes the screen, with a
     * notice when this screen is on top. A new event stops playback and opens the incoming-event
     * screen. A dismiss request with isClose finishes this activity through the stack.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                // Only a single-device list whose device matches the deleted serial reacts.
                if (devices != null && devices.size() == 1 && devices.get(0).getSerialNumber().equals(udid)) {
                    Activity activity = ActivityStack.getInstance().currentActivity();
                    if (activity != null && activity instanceof HistoricalVideosForPlayOnline) {
                        AlertDialog alertDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnline.this).create();
                        List<Device> knownDevices = DoorbellApplication.deviceList;
                        String deviceName;
                        if (knownDevices != null && knownDevices.size() > 0) {
                            Device device = new Device();
                            device.setSerialNumber(udid);
                            int index = DoorbellApplication.deviceList.indexOf(device);
                            if (index >= 0) {
                                deviceName = DoorbellApplication.deviceList.get(index).getName();
                            } else {
                                deviceName = "";
                            }
                        } else {
                            deviceName = "";
                        }
                        alertDialog.setTitle(getResources().getString(2131820792) + deviceName);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820544),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        finish();
                                    }
                                });
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // isActive is cleared so the pause caused by the incoming screen does not finish
                // this one.
                isActive = false;
                stopPlayback();
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    presenter.cancelDownload();
                    FileUtils2.deleteFile(FileUtils2.getLocalPath(HistoricalVideosForPlayOnline.this, currentVideo));
                    downloadDialog.dismiss();
                }
                newEventSn = intent.getStringExtra("sn");
                Intent incomingIntent = new Intent(HistoricalVideosForPlayOnline.this, IncomingTelegram.class);
                incomingIntent.putExtra("sn", newEventSn);
                startActivity(incomingIntent);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")
                    && intent.getBooleanExtra("isClose", true)) {
                ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline.class);
            }
        }
    }
}
