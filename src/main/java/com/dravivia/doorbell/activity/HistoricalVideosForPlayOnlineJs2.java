/*
 * Shows the cloud-recorded clips of the given devices for one day and plays a chosen clip as a
 * slideshow of decrypted JPEG frames. queryVideos and loadMoreVideos fetch pages of clip data,
 * parseVideo turns each item into a VideoFile in allVideos, and applyFilter copies the matches for
 * selectedDevice and videoType into shownVideos, which the list adapter draws. A tap prepares
 * storage credentials in ServerConfig and has VideoPresenter download the clip; onVideoData
 * reassembles and decrypts frames into frameQueue, and updateFlipper shows them, advanced every
 * three seconds by controlHandler. Day strips, a month calendar, edit mode and PurchaseManager
 * prompts surround this flow.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.DownloadListAdapter;
import com.dravivia.doorbell.adapter.FilterListAdapter;
import com.dravivia.doorbell.adapter.RecordListAdapter;
import com.dravivia.doorbell.util.ByteConverter;
import com.dravivia.doorbell.model.DayStatus;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.pay.SkuDetailItem;
import com.dravivia.doorbell.pay.SkuFreeTrial;
import com.dravivia.doorbell.pay.billing.PurchaseManager;
import com.dravivia.doorbell.sth.presenter.VideoPresenter;
import com.dravivia.doorbell.widget.CircleProgressBar;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.DividerItemDecoration;
import com.dravivia.doorbell.widget.DownloadDialog;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.PlaybackGate;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces: RecordListAdapter reports row actions (play, select,
 * delete), FilterListAdapter reports the device filter choice, and VideoPresenter delivers
 * download errors, raw clip bytes and the signal that frames are ready. Many methods read and
 * write the same list, selection and playback fields, so the order in which these callbacks run
 * matters more than the split into methods.
 */
public class HistoricalVideosForPlayOnlineJs2 extends BaseActivity implements RecordListAdapter.RecordActionListener, FilterListAdapter.FilterListener, VideoPresenter.PresenterCallback {
    /**
     * Guards frameQueue wherever addFrame, clearFrames and the copy in updateFlipper touch it;
     * because it is static, the lock is shared by every instance of this activity.
     */
    private static final Object FRAME_LOCK = new Object();

    /**
     * Handles the three actions added in registerEventReceiver; it is registered from onCreate and
     * unregistered in onDestroy, so it only reacts while this activity exists.
     */
    private class VideoEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A deletion only matters when the screen shows exactly one device whose serial equals
            // the broadcast udid; with several devices, or with another serial, the broadcast is
            // ignored.
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (devices != null && devices.size() == 1) {
                    if (devices.get(0).getSn().equals(udid)) {
                        // If this activity is the one on top of ActivityStack, the user gets a
                        // non-cancelable alert whose single button dismisses it and finishes the
                        // screen; otherwise the activity finishes without asking.
                        Activity mCon = ActivityStack.getInstance().currentActivity();
                        if (mCon != null && mCon instanceof HistoricalVideosForPlayOnlineJs2) {
                            final AlertDialog alert = new AlertDialog.Builder(HistoricalVideosForPlayOnlineJs2.this).create();
                            String title = "";
                            // The device name for the title is found by building a Device that
                            // holds only the serial and calling indexOf, so the lookup depends on
                            // how Device.equals compares; when nothing matches, the suffix stays
                            // an empty string.
                            if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                                Device mDev = new Device();
                                mDev.setSn(udid);
                                int index = DoorbellApplication.deviceList.indexOf(mDev);
                                if (index >= 0) {
                                    title = DoorbellApplication.deviceList.get(index).getName();
                                }
                            }
                            alert.setTitle(getResources().getString(2131820792) + title);
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131820544),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            alert.dismiss();
                                            finish();
                                        }
                                    });
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        } else {
                            finish();
                        }
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // Clearing isForeground stops onPause from cancelling and finishing this screen
                // when the IncomingTelegram activity started below comes to the front.
                isForeground = false;
                //收到第一个信息，收起对话框
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    // A running download is abandoned: the presenter is cancelled and the partly
                    // written local file of selectedVideo is removed before the dialog closes,
                    // since the new event screen takes over.
                    videoPresenter.cancel();
                    FileUtils2.deleteFile(FileUtils2.getLocalPath(HistoricalVideosForPlayOnlineJs2.this, selectedVideo));
                    downloadDialog.dismiss();
                }
                //收到新信息后新启动转接页
                newEventSn = intent.getStringExtra("sn");
                Intent transferIntent = new Intent(HistoricalVideosForPlayOnlineJs2.this, IncomingTelegram.class);
                transferIntent.putExtra("sn", newEventSn);
                startActivity(transferIntent);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                // The isClose extra defaults to true, so a broadcast without it also closes every
                // instance of this activity tracked by ActivityStack.
                if (intent.getBooleanExtra("isClose", true)) {
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2.class);
                }
            }
        }
    }

    @BindView(R.id.video_layout)
    LinearLayout videoLayout;

    public final String LOG_TAG = ">>>*HMS";
    @BindView(R.id.title_15up)
    RelativeLayout mTitleView;
    @BindView(R.id.action_date_txt)
    TextView mTitle;
    @BindView(R.id.btn_eidt_select_time)
    ImageButton mRightBtn;
    @BindView(R.id.btn_eidt_service)
    ImageButton mRightServiceBtn;

    @BindView(R.id.btn_cloud)
    ImageButton rightCloud;
    @BindView(R.id.devices_recycler_view)
    RecyclerView mRecycleViewForDevices;
    @BindView(R.id.device_layout_views)
    RelativeLayout mTopViews;

    private GestureDetector gestureDetector;
    @BindView(R.id.categoryPV)
    RelativeLayout mCategoryViews;
    @BindView(R.id.action_bar_devices_txt)
    TextView mCategoryTitle;
    @BindView(R.id.history_video_event_sort_item_icon)
    ImageButton mTypeAll;
    @BindView(R.id.history_video_event_sort_item_phone)
    ImageButton mTypePhone;
    @BindView(R.id.history_video_event_sort_item_pir)
    ImageButton mTypePir;
    @BindView(R.id.history_video_event_sort_item_door)
    ImageButton mTypeDoorbell;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.action_views_devices)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.action_views_date)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.img_video_devices)
    ImageView mImgDeviceInditor;
    @BindView(R.id.img_video_date)
    ImageView mImgDateInditor;
    @BindView(R.id.action_bar_date_txt)
    TextView mDateTitle;
    @BindView(R.id.textView_jpg_date)
    TextView mVideoDate;
    @BindView(R.id.clndrVw_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.calendar_layout_date_Txt)
    TextView mCalendarDate;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.calendar_layout)
    SignCalendar mCalendar;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.imageView_play_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.download)
    ImageButton download;

    @BindView(R.id.vf_main_image)
    ViewFlipper vf_main_image;

    @BindView(R.id.layout_indicator)
    LinearLayout indicatorLayout;

    @BindView(R.id.image_jpg_view)
    ImageView jpegImg;
    /**
     * daysViews is the first strip of seven day cells; daysViews2 holds the second seven and is
     * shown only when isTwoWeekView is true.
     */
    @BindView(R.id.days_1_7)
    LinearLayout daysViews;
    @BindView(R.id.days_8_14)
    LinearLayout daysViews2;
    /**
     * Year and one-based month currently shown by the month calendar; refreshCalendarMarks and
     * updateDateText format them, padding months below 10 with a leading zero.
     */
    int calendarYear;
    int calendarMonth;
    /**
     * The fourteen day backgrounds, labels and dots are numbered 1 to 14 in the order of the
     * server's day list: mDayBG1, mDayTV1 and mDot1 belong to entry 0 and the number-14 views to
     * entry 13, whatever their view ids are.
     */
    @BindView(R.id.background_flit_1_7)
    ImageView mDayBG1;
    @BindView(R.id.background_flit_2_1)
    ImageView mDayBG2;
    @BindView(R.id.background_flit_2_2)
    ImageView mDayBG3;
    @BindView(R.id.background_flit_2_3)
    ImageView mDayBG4;
    @BindView(R.id.background_flit_2_4)
    ImageView mDayBG5;
    @BindView(R.id.background_flit_2_5)
    ImageView mDayBG6;
    @BindView(R.id.background_flit_2_6)
    ImageView mDayBG7;
    @BindView(R.id.background_flit_1_6)
    ImageView mDayBG8;
    @BindView(R.id.background_flit_2_7)
    ImageView mDayBG9;
    @BindView(R.id.background_flit_1_5)
    ImageView mDayBG10;
    @BindView(R.id.background_flit_1_4)
    ImageView mDayBG11;
    @BindView(R.id.background_flit_1_3)
    ImageView mDayBG12;
    @BindView(R.id.background_flit_1_2)
    ImageView mDayBG13;
    @BindView(R.id.background_flit_1_1)
    ImageView mDayBG14;
    @BindView(R.id.comm_01)
    TextView mDayTV1;
    @BindView(R.id.comm_02)
    TextView mDayTV2;
    @BindView(R.id.comm_03)
    TextView mDayTV3;
    @BindView(R.id.comm_04)
    TextView mDayTV4;
    @BindView(R.id.comm_05)
    TextView mDayTV5;
    @BindView(R.id.comm_06)
    TextView mDayTV6;
    @BindView(R.id.comm_07)
    TextView mDayTV7;
    @BindView(R.id.comm_08)
    TextView mDayTV8;
    @BindView(R.id.comm_09)
    TextView mDayTV9;
    @BindView(R.id.comm_10)
    TextView mDayTV10;
    @BindView(R.id.comm_11)
    TextView mDayTV11;
    @BindView(R.id.comm_12)
    TextView mDayTV12;
    @BindView(R.id.comm_13)
    TextView mDayTV13;
    @BindView(R.id.comm_14)
    TextView mDayTV14;
    @BindView(R.id.view_dot_1)
    View mDot1;
    @BindView(R.id.view_dot_2)
    View mDot2;
    @BindView(R.id.view_dot_3)
    View mDot3;
    @BindView(R.id.view_dot_4)
    View mDot4;
    @BindView(R.id.view_dot_5)
    View mDot5;
    @BindView(R.id.view_dot_6)
    View mDot6;
    @BindView(R.id.view_dot_7)
    View mDot7;
    @BindView(R.id.view_dot_8)
    View mDot8;
    @BindView(R.id.view_dot_9)
    View mDot9;
    @BindView(R.id.view_dot_10)
    View mDot10;
    @BindView(R.id.view_dot_11)
    View mDot11;
    @BindView(R.id.view_dot_12)
    View mDot12;
    @BindView(R.id.view_dot_13)
    View mDot13;
    @BindView(R.id.view_dot_14)
    View mDot14;

    @BindView(R.id.view_jpg_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.textView_jpg_count)
    TextView mVideoCount;
    @BindView(R.id.time_recycler_view)
    RecyclerView mRecycleView;
    /**
     * Adapter built over shownVideos itself, so every refresh works by changing that list in place
     * and calling notifyDataSetChanged; assigning a new list to the field would leave the adapter
     * drawing the old one.
     */
    RecordListAdapter videoAdapter;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.selectAll)
    ImageButton mSelectAll;
    /**
     * Last cover bitmap decoded in applyFilter; saveSnapshot falls back to it when no slideshow
     * frames exist.
     */
    Bitmap currentBitmap = null;
    /**
     * Set to 8 dp in onCreate and used as width and height of every indicator dot, while
     * indicatorMargin, 4 dp, is the gap on each side of a dot.
     */
    int thumbnailSize = 0;
    int indicatorMargin = 0;
    /**
     * Drawable resource ids used as background of the dot for the displayed frame and of every
     * other dot.
     */
    int indicatorSelectedRes = 2131231009;
    int indicatorNormalRes = 2131231010;
    //Filter Type
    //0 All
    //1 Phone
    //2 PIR
    //3 Doorbell
    int categoryType = 0;
    boolean calendarVisible = false;
    /**
     * True while rows show checkboxes; toggleEditMode flips it and copies it to every VideoFile
     * and to the adapter.
     */
    boolean editMode = false;
    boolean isPlayingSelected = false;
    boolean autoPlayEnabled = true;
    /**
     * Mirrors the select-all button; it is true when every shown row is checked.
     */
    boolean selectAllChecked = false;
    /**
     * Clips checked at the time of the last delete request; onDeleteResult removes exactly these
     * from both lists when the server accepts.
     */
    List<VideoFile> selectedVideos = new ArrayList<>();
    /**
     * Target of the current export, batch download or playback download; onVideoData takes the
     * decryption key from its pk, so it must point at the clip being streamed.
     */
    VideoFile pendingVideo;
    /**
     * Clip currently shown in the player; applyFilter marks the matching row as playing, and
     * onPause and the new-event broadcast delete its local file when a download is abandoned.
     */
    VideoFile selectedVideo;
    private Animation calendarShowAnim;
    private Animation calendarHideAnim;
    private Animation calendarHideAnimB;
    LinearLayoutManager videoLayoutManager;
    LinearLayoutManager deviceLayoutManager;
    FilterListAdapter deviceAdapter;
    /**
     * Day being browsed, as "yyyy-MM-dd"; queries and the week strips use it with the dashes
     * removed, which gives the "yyyyMMdd" form the server returns for days.
     */
    private String selectedDate;
    private List<Device> devices = new ArrayList<>();
    /**
     * allVideos holds every parsed clip of the day across loaded pages; shownVideos is the
     * filtered, newest-first subset rebuilt by applyFilter.
     */
    private List<VideoFile> allVideos = new ArrayList<>();
    private List<VideoFile> shownVideos = new ArrayList<>();

    private VideoType videoType = VideoType.All;
    /**
     * Origin of the launch; onCreate overwrites it with the FROM_WHERE extra, which may be null,
     * and the value "FROM_CUSTOMER_SERVICE" hides the edit, cloud and service buttons and changes
     * the adapter mode.
     */
    private String fromWhere = "FROM_DEVICES";
    int purchaseState;
    String pendingSn;
    VideoPresenter videoPresenter;

    /**
     * Keeps queryCredentials to a single call per activity, however many list responses arrive.
     */
    boolean credentialRequested = false;

    List<Bitmap> frameBitmaps = new ArrayList<>();

    /**
     * Store products from onSkuDetailsLoaded; goToPurchase opens PlaybackGate with them whenever
     * the list is not empty.
     */
    private List<SkuDetailItem> purchaseList = new ArrayList<>();
    /**
     * Created only when billing is enabled; otherwise it stays null for the life of the activity.
     */
    private PurchaseManager purchaseManager = null;
    /**
     * Server popup settings stored by onPopupConfig: purchaseCountA seeds delayHours, the minimum
     * hours between prompts, and purchaseCountB seeds delayQuota, the number of repeat prompts;
     * while either is 0, checkPurchaseDelay reports no prompt due.
     */
    int purchaseCountA = 0;
    int purchaseCountB = 0;

    /**
     * Prompt state saved under "Purchase_Delay_" plus the first device's serial as
     * "hours_quota_seconds"; lastDelayTime is in epoch seconds, the unit checkPurchaseDelay
     * compares against.
     */
    int delayHours = 0;
    int delayQuota = 0;
    long lastDelayTime = 0;

    /**
     * Created on first use by decodeBitmap and reused for every later frame.
     */
    BitmapFactory.Options decodeOptions;

    String newEventSn;

    /**
     * Drives the slideshow: message 0 shows the next frame and reposts itself after 3000 ms,
     * message 1 does the same backwards. The loop runs until both messages are removed, which
     * updateFlipper, onFling and onDestroy do before starting another direction or leaving.
     */
    Handler controlHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    controlHandler.sendEmptyMessageDelayed(0, 3000);
                    showNextImage();
                    break;
                case 1:
                    controlHandler.sendEmptyMessageDelayed(1, 3000);
                    showPrevImage();
                    break;
            }
        }
    };

    /**
     * While true, list responses leave the loading dialog up (see the !initialLoadDone ||
     * !loadingHold checks); setupViews sets it when billing is enabled and initPurchaseDelay
     * clears it after 5 seconds.
     */
    boolean loadingHold = false;

    /**
     * Device filter used by applyFilter; null means all devices. onCreate starts with the first
     * device and onFilterSelected changes it.
     */
    private Device selectedDevice = null;

    /**
     * Once true, applyFilter stops picking the first row as selectedVideo, so later pages and
     * filter changes keep the current clip; onDeleteResult resets it when the playing clip is
     * deleted.
     */
    boolean isPlaying = false;
    List<String> calendarMarkedDates = new ArrayList<>();
    /**
     * Frame parser state: headerFound says parseFrameHeader located a header, frameSize is the
     * padded length of the body that follows, and frameReady lets onVideoData collect body bytes.
     */
    boolean headerFound = false;

    /**
     * Only the length of these bytes is used: applyFilter skips that many leading bytes of a cover
     * file, 8 for this ASCII text, before decoding the image.
     */
    byte[] liveHomeMarker = "LiveHome".getBytes();
    /**
     * Locale.US keeps digits and separators fixed, because parseVideo builds "yyyy-MM-dd HH:mm:ss"
     * text itself and parses it back with this format.
     */
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Free-trial offers parsed from the trial_cloud_storage array of each list response;
     * goToPurchase passes them to PurchaseOnlineActivity when no store products are loaded.
     */
    ArrayList<SkuFreeTrial> trialPlans = new ArrayList<>();
    /**
     * Time of the last accepted row tap; onRecordSelect drops taps that come within 600 ms of it.
     */
    long lastClickTime = 0;

    Dialog messageDialog;
    /**
     * When true, onPause treats leaving as final: it abandons a running download and finishes.
     * Code that deliberately opens another screen or a system dialog clears it first, and onResume
     * or allowResume sets it again.
     */
    boolean isForeground = true;
    /**
     * Set whenever a purchase, gate or service screen is opened, so the onPause that follows does
     * not finish this activity.
     */
    boolean returningFromPurchase = false;
    VideoEventReceiver eventReceiver = new VideoEventReceiver();
    /**
     * Shared by showProgressDialog and showDownloadDialog; both return early while it is showing,
     * so only one of these dialogs exists at a time.
     */
    Dialog downloadDialog;

    /**
     * Views of the current downloadDialog, looked up again each time one of the two dialog
     * builders runs; updateProgress writes to whichever dialog built them last.
     */
    CircleProgressBar progressBar;
    TextView progressText;
    TextView statusText;
    ImageButton cancelButton;
    ImageView successIcon;

    boolean frameReady = false;
    /**
     * Bytes carried over between onVideoData calls: either the start of a header not yet complete
     * or the body of the frame being assembled. startPlay empties it before each clip.
     */
    byte[] frameBuffer = new byte[0];
    int frameSize = 0;

    ViewPager.OnPageChangeListener pageChangeListener = null;
    /**
     * Decoded slideshow frames in arrival order; onJpegFrame appends, startPlay clears, and
     * updateFlipper renders a copy taken under FRAME_LOCK.
     */
    private LinkedList<Bitmap> frameQueue = new LinkedList<>();

    /**
     * Chosen once in onCreate; selects between the 7-day and 14-day strips and the matching load
     * and update methods.
     */
    boolean isTwoWeekView = false;

    List<DayStatus> weekDays7 = new ArrayList<>();
    List<DayStatus> weekDays14 = new ArrayList<>();

    /**
     * Starts as YUV420 planar and is switched to semi-planar by detectColorFormat when the
     * device's AVC decoder lists that format.
     */
    int encoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Checked clips queued for batch download; DownloadListAdapter shows this same list, so
     * progress set on its items appears in the dialog after notifyDataSetChanged.
     */
    List<VideoFile> downloadList = new ArrayList<>();
    DownloadListAdapter downloadAdapter;
    /**
     * Starts true and is set false by either purchase callback; together with loadingHold it
     * decides whether list responses may dismiss the loading dialog.
     */
    boolean initialLoadDone = true;

    /**
     * Paging state of the current query: queryDate and queryDeviceSns are reused by
     * loadMoreVideos, queryPage starts at 1 and grows while the list is scrolled, and
     * totalVideoCount holds the server's item_count for the day.
     */
    String queryDate = "";
    String queryDeviceSns = "";
    int queryPage = 0;
    int totalVideoCount = 0;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; it is handed to VideoPresenter and used for dialog steps and delayed dismissals.
     */
    Handler uiHandler = new Handler() {
    };

    /**
     * Receives billing results from PurchaseManager; its methods move dialog and view work to the
     * UI thread but set plain fields directly.
     */
    private PurchaseManager.QuerySkuCallback purchaseListener = new PurchaseManager.QuerySkuCallback() {
        // A result code of 100 closes this screen, the same code the payment callback in
        // initPayment treats as final; the loading dialog is dismissed for every result.
        @Override
        public void onPurchaseResult(int code, List<SkuDetailItem> listInventory) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss();
                }
            });
            initialLoadDone = false;
            // Any result ends the billing wait, so later list responses may dismiss the loading
            // dialog again.
            if (code == 100) {
                finish();
            }
        }

        // Replaces purchaseList only on code 0 with a non-null list; on any other result the
        // previous products stay. The cloud button then appears and, if checkPurchaseDelay says a
        // prompt is due, PlaybackGate opens for the first device.
        @Override
        public void onSkuDetailsLoaded(int code, List<SkuDetailItem> listInventory) {
            if (code == 0 && listInventory != null) {
                purchaseList.clear();
                purchaseList.addAll(listInventory);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightCloud.setVisibility(View.VISIBLE);
                    LoadingDialog.dismiss();
                    // checkPurchaseDelay also updates and saves the prompt counters, so each call
                    // that returns true counts as one prompt.
                    boolean ci = checkPurchaseDelay();
                    if (ci) {
                        returningFromPurchase = true;
                        PlaybackGate.show(HistoricalVideosForPlayOnlineJs2.this, purchaseList, devices.get(0), purchaseManager, ci);
                    }
                }
            });
            initialLoadDone = false;
        }

        // The server's prompt configuration arrives here; checkPurchaseDelay reads both values, so
        // a prompt is possible only after this callback has stored non-zero counts.
        @Override
        public void onPopupConfig(int purchaseCount, int delayQuota) {
            purchaseCountA = purchaseCount;
            purchaseCountB = delayQuota;
        }

        @Override
        public void onServiceInfoUpdated(String result, int first, int second, int third, int fourth) {
        }

        @Override
        public void onProductsLoaded(List<SkuDetailItem> listInventory) {
        }
    };

    /**
     * Exports pendingVideo: if the clip is already stored locally it is copied to its export path
     * once, its row and allVideos entry are marked saved, and the progress dialog plays its short
     * animation; otherwise the download dialog opens and the presenter downloads the clip.
     */
    private void saveToGallery() {
        String path = FileUtils2.getLocalPath(this, pendingVideo);
        if (FileUtils2.exists(path)) {
            File f = new File(FileUtils2.getTempPath(pendingVideo));
            if (!f.exists()) {
                FileUtils2.copyFile(this, new File(path), f);
                // Only clips still in the shown list get the saved mark and the row refresh.
                int index = shownVideos.indexOf(pendingVideo);
                if (index > -1) {
                    shownVideos.get(index).setSaved(true);
                    allVideos.get(allVideos.indexOf(pendingVideo)).setSaved(true);
                    videoAdapter.notifyDataSetChanged();
                }
            }
            // The progress dialog is shown both after a fresh copy and when the export file
            // already existed.
            showProgressDialog();
        } else {
            showDownloadDialog();
            videoPresenter.download(pendingVideo, true);
        }

    }

    /**
     * Works through downloadList one clip at a time, starting from pendingVideo. A local clip is
     * copied for export, marked 100 percent, and the next entry with progress 0 becomes
     * pendingVideo for a recursive call; a clip not yet local starts a presenter download and the
     * method returns. With three checked clips of which the first two are local, the first call
     * marks clip 1 and recurses, the second marks clip 2 and recurses, and the third starts
     * downloading clip 3.
     */
    private void downloadAll() {
        String path = FileUtils2.getLocalPath(this, pendingVideo);
        if (FileUtils2.exists(path)) {
            File f = new File(FileUtils2.getTempPath(pendingVideo));
            if (!f.exists()) {
                FileUtils2.copyFile(this, new File(path), f);
            }
            // The chain only continues while the batch dialog is open; once onDismiss empties
            // downloadList, indexOf finds nothing and no further clip is picked.
            if (DownloadDialog.isShowing() && downloadAdapter != null) {
                int index = downloadList.indexOf(pendingVideo);
                if (index > -1) {
                    downloadList.get(index).setDownloadProgress(100);
                    downloadAdapter.notifyDataSetChanged();
                    for (VideoFile v : downloadList) {
                        if (v.getDownloadProgress() == 0) {
                            pendingVideo = v;
                            downloadAll();
                            break;
                        }
                    }
                }
            }
            // Each local clip, including those handled by deeper recursive calls, shows its own
            // completion toast as the calls unwind.
            Toast.makeText(this, 2131821113, Toast.LENGTH_LONG).show();
        } else {
            videoPresenter.download(pendingVideo, true);
        }
    }


    /**
     * Closes an open calendar first, then asks for confirmation; confirming returns the clip to
     * the calling activity with result code 10001 under the "msg" extra and finishes this screen.
     */
    @Override
    public void onRecordDelete(VideoFile video) {
        if (calendarVisible) {
            calendarVisible = false;
            hideCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        }
        showEventDialog(video);
    }

    /**
     * Exports a clip, or leads to the purchase flow when the clip is expired or not downloadable.
     */
    @Override
    public void onRecordPlay(VideoFile video) {
        // Only API levels 23 to 28 need the runtime write permission for exporting; from API 29 on
        // the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PermissionUtil.Companion.needsPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, 2131821109, Toast.LENGTH_LONG).show();
                PermissionUtil.Companion.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                // The permission dialog pauses this activity, so isForeground is cleared first to
                // keep onPause from finishing it and is restored 200 ms later; the tap itself is
                // dropped and must be repeated after granting.
                isForeground = false;
                new Handler().postDelayed(() -> allowResume(), 200);
                return;
            }
        }
        // Only clips that are neither expired nor blocked from download are exported; every other
        // clip leads to goToPurchase.
        if (!video.isExpired() && video.isDownloadable()) {
            pendingVideo = video;
            saveToGallery();
        } else {
            goToPurchase();
        }
    }

    /**
     * In edit mode a tap toggles the row's check and syncs the select-all icon; otherwise the tap
     * starts playback, at most once per 600 ms.
     */
    @Override
    public void onRecordSelect(VideoFile video) {
        if (calendarVisible) {
            calendarVisible = false;
            hideCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        }
        if (editMode) {
            video.setChecked(!video.isChecked());
            videoAdapter.notifyDataSetChanged();
            // allVideosDownloaded returns whether every shown row is checked, so the select-all
            // button turns on exactly when the last unchecked row gets checked.
            selectAllChecked = allVideosDownloaded();
            if (selectAllChecked) {
                mSelectAll.setImageResource(2131624266);
            } else {
                mSelectAll.setImageResource(2131624267);
            }
        } else {
            // Ignore repeated clicks within a short interval
            if (System.currentTimeMillis() - lastClickTime < 600) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            loadVideoFile(video);
        }
    }

    /**
     * Runs from setupViews only when billing is enabled; the manager is bound to the first device
     * and the cloud storage query starts at once.
     */
    void initPurchaseFlow() {
        purchaseManager = new PurchaseManager();
        purchaseManager.setDevice(devices.get(0));
        initPayment();
    }

    /**
     * True when every clip in shownVideos is checked, which includes an empty list.
     */
    private boolean allVideosDownloaded() {
        for (VideoFile v : shownVideos) {
            if (!v.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Flips edit mode only when rows exist; the layout part below then follows the resulting
     * value, adding 48 dp of bottom margin so the edit bar does not cover the last rows, or
     * removing it.
     */
    void toggleEditMode() {
        if (calendarVisible) {
            calendarVisible = false;
            hideCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        }
        if (shownVideos.size() > 0) {
            editMode = !editMode;
            // The flag is copied to every clip in allVideos, not just the shown ones, so rows that
            // reappear after a filter change use the same mode.
            for (VideoFile v : allVideos) {
                v.setEditMode(editMode);
            }
            videoAdapter.setEditMode(editMode);
            videoAdapter.notifyDataSetChanged();
        }
        if (editMode) {
            mEditViews.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecycleView.getLayoutParams();
            layoutParams.bottomMargin = DisplayUtils.dp2px(this, 48.0F);
            mRecycleView.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecycleView.getLayoutParams();
            layoutParams.bottomMargin = DisplayUtils.dp2px(this, 0.0F);
            mRecycleView.setLayoutParams(layoutParams);
            mEditViews.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate; onDestroy unregisters the same receiver instance.
     */
    public void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        registerReceiver(eventReceiver, filter);
    }

    private void closeDownloadDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Used by the cancel button of the real download dialog: stops the presenter and deletes the
     * partly written local file of pendingVideo.
     */
    private void cancelDownload(final View view) {
        videoPresenter.cancel();
        FileUtils2.deleteFile(FileUtils2.getLocalPath(this, pendingVideo));
        downloadDialog.dismiss();
    }

    /**
     * Built from the same layout and size as showDownloadDialog but used when the clip is already
     * local: cancel only closes it, and updateProgress animates the ring up to 100 percent before
     * showing success.
     */
    private void showProgressDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, 2131886887);
        downloadDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(2131493032, null);
        downloadDialog.setContentView(view);
        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixed 200 by 200 dp window, converted with DisplayUtils.dp2px so it keeps its physical
        // size on every screen density.
        lp.width = DisplayUtils.dp2px(this, 200.0F);
        lp.height = DisplayUtils.dp2px(this, 200.0F);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        progressBar = view.findViewById(R.id.download_progress_circle);
        progressText = view.findViewById(R.id.download_percent);
        cancelButton = view.findViewById(R.id.download_cancel);
        statusText = view.findViewById(R.id.download_tip);
        successIcon = view.findViewById(R.id.download_done);
        // In this dialog the cancel button only closes the window; no transfer is running that
        // would need stopping.
        cancelButton.setOnClickListener(v -> dismissDownloadDialog(v));
        downloadDialog.show();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(0);
            }
        });
    }

    /**
     * Shown while VideoPresenter downloads a clip that is not yet local; its cancel button runs
     * cancelDownload, which also stops the transfer and deletes the partial file.
     */
    private void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, 2131886887);
        downloadDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(2131493032, null);
        downloadDialog.setContentView(view);
        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtils.dp2px(this, 200.0F);
        lp.height = DisplayUtils.dp2px(this, 200.0F);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        progressBar = view.findViewById(R.id.download_progress_circle);
        progressText = view.findViewById(R.id.download_percent);
        cancelButton = view.findViewById(R.id.download_cancel);
        statusText = view.findViewById(R.id.download_tip);
        successIcon = view.findViewById(R.id.download_done);
        cancelButton.setOnClickListener(v -> cancelDownload(v));
        downloadDialog.show();
    }

    private void dismissDownloadDialog(final View view) {
        downloadDialog.dismiss();
    }

    /**
     * Advances the ring by 10 per step: each call shows progress + 10 and, below 100, schedules
     * the next call 50 ms later through progressStep. Starting from 0, calls for 0, 10 up to 90
     * show 10 through 100 in about 450 ms; the call that shows 100 swaps in the success icon and
     * text, shows a toast and closes the dialog 500 ms later.
     */
    private void updateProgress(final int progress) {
        int progressIncrement = 10;
        // 计算下一步进度
        int nextProgress = progress + progressIncrement;
        // 更新 UI 进度
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(nextProgress);
                progressText.setText(nextProgress + "%");
            }
        });

        // 如果还未到达 100%，继续更新
        if (nextProgress < 100) {
            uiHandler.postDelayed(() -> progressStep(nextProgress), 50);
        } else {
            // 进度完成，显示下载成功
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    successIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    statusText.setText(2131821113);
                    Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, 2131821113, Toast.LENGTH_LONG).show();
                }
            });
            // 延迟关闭 dialog
            uiHandler.postDelayed(() -> closeDownloadDialog(), 500);
        }
    }

    /**
     * Target of the delayed post, so that updateProgress is re-entered with the value just shown.
     */
    private void progressStep(int progress) {
        updateProgress(progress);
    }

    /**
     * Requests event details for the given serial; onVideoEvent parses the answer as a clip and
     * refreshes its row if it is shown.
     */
    private void queryCredentials(String sn) {
        DoorbellServerApi.instance.getInstance().getNewEventDetail(this, sn, (i, o) -> onVideoEvent(i, o));
    }

    /**
     * Callback for loadMoreVideos; moves handling of a later page to the UI thread.
     */
    private void onDayVideosResult(int i, Object obj) {
        runOnUiThread(() -> handleDayVideos(i, obj));
    }

    /**
     * Handles a later page: unlike handleVideoList it never clears allVideos and does not prepare
     * credentials; new items are appended and applyFilter re-sorts and re-filters the whole list.
     */
    private void handleDayVideos(int i, Object obj) {
        // The loading dialog is dismissed unless both flags are true, that is unless billing set
        // loadingHold and no billing callback has arrived yet.
        if (!initialLoadDone || !loadingHold) {
            LoadingDialog.dismiss();
        }

        if (i == 0) {
            try {
                JSONObject result = (JSONObject) obj;
                JSONObject content = result.getJSONObject("content");

                // Each item goes through parseVideo, and items that fail to parse are skipped
                // instead of aborting the page.
                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                    JSONArray items = content.getJSONArray("items");
                    for (int z = 0; z < items.length(); z++) {
                        VideoFile v = parseVideo(items.getJSONObject(z));
                        if (v != null) {
                            allVideos.add(v);
                        }
                    }

                    // A loaded page leaves edit mode and resets the select-all icon, so no stale
                    // selection state shows over the new rows.
                    editMode = false;
                    selectAllChecked = false;
                    mSelectAll.setImageResource(2131624267);
                    mEditViews.setVisibility(View.GONE);

                    applyFilter(videoType);
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(2131820921), 0));
                    Toast.makeText(this, 2131821005, Toast.LENGTH_LONG).show();
                }

                // The trial list is rebuilt from every response; a card missing one of its keys
                // throws, which stops parsing with the cards read so far kept.
                trialPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray ts = content.getJSONArray("trial_cloud_storage");
                    for (int z = 0; z < ts.length(); z++) {
                        JSONObject oneCard = ts.getJSONObject(z);
                        SkuFreeTrial trial = new SkuFreeTrial();
                        trial.setSku(oneCard.getString("title"));
                        trial.setName(oneCard.getString("info"));
                        trial.setTrialDays(oneCard.getInt("cycle_days"));
                        trial.setQuantity(oneCard.getInt("trial_days"));
                        trial.setCycleDays(oneCard.getInt("service_days"));
                        trial.setSubscriptionId(oneCard.getString("os_pay_id"));
                        trial.setPeriod(oneCard.getString("price"));
                        trial.setLeftDays(oneCard.getInt("is_subscribe"));
                        trial.setDaysUsed(oneCard.getInt("hot"));
                        trial.setMaxCount(oneCard.getInt("group"));

                        trialPlans.add(trial);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The follow-up detail request for pendingSn goes out at most once, after the first
            // response that meets these conditions.
            if (purchaseState < 0 && !TextUtils.isEmpty(pendingSn) && !credentialRequested) {
                if (purchaseState < 0) {
                    credentialRequested = true;
                    queryCredentials(pendingSn);
                }
            }

        }
    }

    /**
     * videoKeys is the comma-joined list of file names built by deleteSelected.
     */
    private void requestDelete(String videoKeys) {
        DoorbellServerApi.instance.getInstance().deleteVideos(this, videoKeys, (i, o) -> onDeleteCallback(i, o));
    }

    private void onDeleteCallback(int i, Object obj) {
        runOnUiThread(() -> {
            onDeleteResult(i);
        });
    }

    /**
     * On success the checked clips leave both lists; if the playing clip was among them, playback
     * state is cleared, the placeholder image returns and applyFilter picks a new first clip.
     * toggleEditMode then flips edit mode, and the checked list is emptied. On failure only the
     * loading dialog closes.
     */
    private void onDeleteResult(int i) {
        LoadingDialog.dismiss();
        if (i == 0) {
            allVideos.removeAll(selectedVideos);
            shownVideos.removeAll(selectedVideos);
            if (selectedVideos.contains(selectedVideo)) {
                isPlaying = false;
                selectedVideo = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(2131624808);
                videoAdapter.notifyDataSetChanged();
                if (allVideos.size() >= 0) {
                    applyFilter(videoType);
                }
            }
            toggleEditMode();
            selectedVideos.clear();
        }
    }

    /**
     * Runs when a filter yields no rows, so a loading dialog started for the query does not stay
     * up, subject to the same loadingHold rule as the list handlers.
     */
    private void resetPlayFlag() {
        if (!initialLoadDone || !loadingHold) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Rebuilds shownVideos from allVideos and refreshes the player and the count. The list is
     * sorted newest first, then filtered by device name and, unless type is All, by event type; if
     * nothing is playing yet the first row becomes selectedVideo and its cover is shown when
     * already downloaded.
     */
    @SuppressLint("StringFormatInvalid")
    private void applyFilter(VideoType type) {
        // parseVideo sets a date on every clip it returns, so both sides of the comparison have a
        // value; comparing second to first gives descending order.
        Collections.sort(allVideos, (first, second) -> {
            return second.getDate().compareTo(first.getDate());
        });
        shownVideos.clear();
        if (allVideos != null && allVideos.size() > 0) {
            for (VideoFile v : allVideos) {
                switch (type) {
                    case All:
                        // Devices are matched by display name, not serial, so two devices sharing
                        // a name show each other's clips under either filter.
                        if (selectedDevice != null) {
                            if (v.getDeviceName().equals(selectedDevice.getName())) {
                                shownVideos.add(v);
                            }
                        } else {
                            shownVideos.add(v);
                        }
                        break;
                    case Doorbell:
                    case Phone:
                    case PIR:
                        if (selectedDevice != null) {
                            if (v.getDeviceName().equals(selectedDevice.getName())) {
                                if (v.getType() == type) {
                                    shownVideos.add(v);
                                }
                            }
                        } else {
                            if (v.getType() == type) {
                                shownVideos.add(v);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }
        prefetchThumbnails();
        // Only the first filter after a load selects a clip; later calls keep the current
        // selection because isPlaying stays true.
        if (shownVideos != null && shownVideos.size() > 0 && !isPlaying) {
            isPlaying = true;
            selectedVideo = shownVideos.get(0);
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && selectedVideo.getDownloadState() == DownloadState.Downloaded) {
                byte[] bytesDT = FileUtils.readBytes(selectedVideo.getCoverPath());
                if (bytesDT != null) {
                    // The cover file starts with a prefix as long as liveHomeMarker; decoding
                    // begins after it and uses the rest of the bytes.
                    Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(bytesDT, liveHomeMarker.length, bytesDT.length - liveHomeMarker.length);
                    currentBitmap = thumbnailBitmap;
                    if (thumbnailBitmap != null) {
                        mImageViewPlayImg.setImageBitmap(thumbnailBitmap);
                    }
                }
                if (LoadingDialog.isShowing() && (!loadingHold)) {
                    LoadingDialog.dismiss();
                }
            }
        } else {
            // This already runs on the UI thread, so runOnUiThread executes resetPlayFlag
            // immediately.
            runOnUiThread(() -> resetPlayFlag());
        }
        try {
            if (shownVideos != null && shownVideos.size() > 0 && selectedVideo != null) {
                for (int i = 0; i < shownVideos.size(); i++) {
                    // Only the row equal to selectedVideo gets the playing mark; every other row
                    // loses it.
                    shownVideos.get(i).setPlaying(selectedVideo.equals(shownVideos.get(i)));
                }
            }
        } catch (Exception ex) {

        }
        mVideoCountViews.setVisibility(View.VISIBLE);
        // For All the label shows the server total even when fewer pages are loaded: with
        // item_count 45 and 30 clips loaded it reads 45. For one type it counts the filtered rows
        // present, for example 7 PIR clips among those 30.
        if (type == VideoType.All) {
            mVideoCount.setText(String.format(getResources().getString(2131820921), totalVideoCount));
        } else {
            int count = 0;
            if (shownVideos == null) {
                count = 0;
            } else {
                count = shownVideos.size();
            }

            mVideoCount.setText(String.format(getResources().getString(2131820921), count));
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Starts thumbnail loads for the rows likely to be on screen. The estimate is the list height
     * divided by a 93 dp row, plus one: a 1860 px list at density 3, with 279 px rows, gives 6 + 1
     * = 7 rows, capped at the list size. Before layout the height is 0 and only the first row is
     * loaded.
     */
    private void prefetchThumbnails() {
        int N = mRecycleView.getHeight() / DisplayUtils.dp2px(this, 93.0F) + 1;
        if (shownVideos.size() <= N) {
            N = shownVideos.size();
        }
        for (int i = 0; i < N; i++) {
            if (shownVideos.get(i).getDownloadState() != DownloadState.Downloaded) {
                String fileName = shownVideos.get(i).getFileName();
                // The thumbnail name is the clip name with its extension swapped for ".jpg"; a
                // name without .v6ts, .ts2 or .js2 is treated as an .mAudioTS clip.
                if (fileName.contains(".v6ts")) {
                    fileName = fileName.replace(".v6ts", ".jpg");
                } else if (fileName.contains(".ts2")) {
                    fileName = fileName.replace(".ts2", ".jpg");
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
     * Each call starts a separate HistoricalVideosForPlayOnlineJs2DownloadThread with this
     * activity, the clip and the thumbnail name.
     */
    public void loadThumbnail(String b, VideoFile v) {
        new HistoricalVideosForPlayOnlineJs2DownloadThread(this, v, b).start();
    }

    private void loadVideoFile(VideoFile video) {
        // Playback needs the storage credentials of this video's bucket. They are fetched when
        // DeviceInfo.isCloudEncrypted says so; otherwise they are restored from the prefs
        // cache.
        if (DeviceInfo.isCloudEncrypted(video, this)) {
            // The token request names the clip's endpoint and storage source; its content holds a
            // key id, key secret, expiry and session token, each read as an empty string when
            // absent.
            DoorbellServerApi.instance.getInstance().getStsToken(this, video.getEndpoint(), "" + video.getOssFromId(), new ApiCallback() {
                @Override
                public void onResult(int i, @Nullable Object obj) {
                    if (i == 0) {
                        try {
                            JSONObject result = (JSONObject) obj;
                            JSONObject content = result.getJSONObject("content");
                            if (content != null) {
                                String accessKeyId = "";
                                if (content.has("AccessKeyId")) {
                                    accessKeyId = content.get("AccessKeyId").toString();
                                }
                                String accessKeySecret = "";
                                if (content.has("AccessKeySecret")) {
                                    accessKeySecret = content.get("AccessKeySecret").toString();
                                }
                                String expiration = "";
                                if (content.has("Expiration")) {
                                    expiration = content.get("Expiration").toString();
                                }
                                String securityToken = "";
                                if (content.has("SecurityToken")) {
                                    securityToken = content.get("SecurityToken").toString();
                                }
                                // The expiry arrives as an ISO UTC string and is stored as the
                                // value DeviceInfo.parseTime returns for that pattern, beside the
                                // three string fields.
                                long expTime = DeviceInfo.parseTime(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject credential = new JSONObject();
                                credential.put("AccessKeyId", accessKeyId);
                                credential.put("AccessKeySecret", accessKeySecret);
                                credential.put("Expiration", expTime);
                                credential.put("SecurityToken", securityToken);

                                // Uses the same cache key as handleVideoList, deviceSn + endpoint +
                                // ossFromId, so videos from one endpoint and source share one cached
                                // credential.
                                PrefsUtils.putString(HistoricalVideosForPlayOnlineJs2.this, video.getDeviceSn() + video.getEndpoint() + video.getOssFromId(), credential.toString());

                                // These static ServerConfig fields hold the credentials used for
                                // the next storage access; each clip load overwrites them, so
                                // whichever load ran last decides their contents.
                                ServerConfig.primaryHostAlt = accessKeyId;
                                ServerConfig.secondaryHostAlt = accessKeySecret;
                                ServerConfig.tertiaryHost = securityToken;

                            }
                        } catch (Exception e) {

                        }
                        // Playback starts only after a successful token response; with a failure
                        // code the tap has no visible effect.
                        runOnUiThread(() -> handleVideoClick(video));
                    }
                }
            });
        } else {
            // With no cached entry the empty string fails to parse, the exception is swallowed,
            // ServerConfig keeps its previous credentials, and playback still starts.
            String credential = PrefsUtils.getString(this, video.getDeviceSn() + video.getEndpoint() + video.getOssFromId(), "");
            try {
                JSONObject c = new JSONObject(credential);
                String accessKeyId = "";
                if (c.has("AccessKeyId")) {
                    accessKeyId = c.getString("AccessKeyId");
                }
                String accessKeySecret = "";
                if (c.has("AccessKeySecret")) {
                    accessKeySecret = c.getString("AccessKeySecret");
                }
                String securityToken = "";
                if (c.has("SecurityToken")) {
                    securityToken = c.getString("SecurityToken");
                }

                ServerConfig.primaryHostAlt = accessKeyId;
                ServerConfig.secondaryHostAlt = accessKeySecret;
                ServerConfig.tertiaryHost = securityToken;
            } catch (JSONException ex) {

            }
            handleVideoClick(video);
        }

    }

    /**
     * Expired clips go to the purchase flow; otherwise a loading dialog covers up to 800 ms while
     * startPlay resets the frame state and starts the download.
     */
    private void handleVideoClick(VideoFile video) {
        if (video.isExpired()) {
            goToPurchase();
        } else {
            LoadingDialog.show(this, 0);
            uiHandler.postDelayed(() -> LoadingDialog.dismiss(), 800);
            startPlay(video);
        }
    }

    @OnClick(R.id.btn_eidt_service)
    void clickServiceBtn() {
        openService();
    }

    // Warns when the local clock differs from the server clock by more than one day.
    private void checkTimeOffset() {
        // serverTime is compared in seconds: with a server value of 1,000,000 and a local
        // 1,090,000 the offset is 90,000 s, more than the 86,400 s of a day, so the warning
        // appears; the sign does not matter.
        long timeOff = System.currentTimeMillis() / 1000L - DoorbellApplication.serverTime;
        Logger.debug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 86400L) {
            Toast.makeText(this, 2131821392, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the cloud storage product query; product and popup results arrive through
     * purchaseListener, and a payment result of 100 closes this screen.
     */
    private void initPayment() {
        purchaseManager.startCloudStorageQuery(this, purchaseListener, new PurchaseManager.PayResultCallback() {
            @Override
            public void onPayResult(int state, Objects data) {
                runOnUiThread(() -> LoadingDialog.dismiss());
                if (state == 100) {
                    finish();
                }
            }
        });
    }

    /**
     * Starts a first-page query for the given "yyyyMMdd" day over all devices, whose serials are
     * joined with commas, so serials A and B give "A,B". Day, serial list and page 1 are stored so
     * loadMoreVideos can request later pages. keepSelection reaches handleVideoList as its reset
     * flag: true makes it clear allVideos before adding the page.
     */
    private void queryVideos(String date, boolean keepSelection) {
        StringBuilder builder = new StringBuilder();
        for (Device d : devices) {
            String dt = d.getSn();
            if ("".equals(builder.toString())) {
                builder.append(dt);
            } else {
                builder.append("," + dt);
            }
        }
        String snStr = builder.toString();
        queryDate = date;
        queryPage = 1;
        queryDeviceSns = snStr;
        // Called from a background thread by initPurchaseDelay as well as from the UI thread; the
        // callback moves handling to the UI thread in both cases.
        DoorbellServerApi.instance.getInstance().getVideoList(this, date, snStr, queryPage, categoryType, (i, o) -> handleQueryResult(keepSelection, i, o));
    }

    private void handleQueryResult(boolean keepSelection, int i, Object obj) {
        runOnUiThread(() -> handleVideoList(i, obj, keepSelection));
    }

    /**
     * Handles the first page of a query: stores the server total, appends parsed clips (after
     * clearing when reset is true), rebuilds trial offers, then prepares storage credentials for
     * the first clip's bucket before refreshVideos runs applyFilter.
     */
    private void handleVideoList(int i, Object o, boolean reset) {
        if (!initialLoadDone || !loadingHold) {
            LoadingDialog.dismiss();
        }
        if (i == 0) {
            try {
                JSONObject jo = (JSONObject) o;
                JSONObject content = jo.getJSONObject("content");
                // The total is written through another runOnUiThread; since this already runs on
                // the UI thread it executes at once.
                if (content != null && content.has("item_count")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                totalVideoCount = content.getInt("item_count");
                                mVideoCount.setText(String.format(getResources().getString(2131820921), totalVideoCount));
                            } catch (JSONException e) {

                            }
                        }
                    });
                }
                if (reset) {
                    allVideos.clear();
                }
                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                    JSONArray items = content.getJSONArray("items");
                    for (int z = 0; z < items.length(); z++) {
                        VideoFile v = parseVideo(items.getJSONObject(z));
                        if (v != null) {
                            allVideos.add(v);
                        }
                    }
                    editMode = false;
                    selectAllChecked = false;
                    mSelectAll.setImageResource(2131624267);
                    mEditViews.setVisibility(View.GONE);
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(2131820921), 0));
                    Toast.makeText(this, 2131821005, Toast.LENGTH_LONG).show();
                }
                trialPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray ts = content.getJSONArray("trial_cloud_storage");
                    for (int z = 0; z < ts.length(); z++) {
                        JSONObject oneCard = ts.getJSONObject(z);
                        SkuFreeTrial trial = new SkuFreeTrial();
                        trial.setSku(oneCard.getString("title"));
                        trial.setName(oneCard.getString("info"));
                        trial.setTrialDays(oneCard.getInt("cycle_days"));
                        trial.setQuantity(oneCard.getInt("trial_days"));
                        trial.setCycleDays(oneCard.getInt("service_days"));
                        trial.setSubscriptionId(oneCard.getString("os_pay_id"));
                        trial.setPeriod(oneCard.getString("price"));
                        trial.setLeftDays(oneCard.getInt("is_subscribe"));
                        trial.setDaysUsed(oneCard.getInt("hot"));
                        trial.setMaxCount(oneCard.getInt("group"));

                        trialPlans.add(trial);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (purchaseState < 0 && !TextUtils.isEmpty(pendingSn) && !credentialRequested) {
                if (purchaseState < 0) {
                    credentialRequested = true;
                    queryCredentials(pendingSn);
                }
            }
            // Only the first clip's endpoint and source are used here; clips from another bucket
            // get their credentials when loadVideoFile runs for them.
            if (allVideos != null && allVideos.size() > 0) {
                if (DeviceInfo.isCloudEncrypted(allVideos.get(0), this)) {
                    // Same credential handling as loadVideoFile, keyed on the first clip; when the
                    // token request fails, refreshVideos is not called and shownVideos keeps its
                    // previous contents.
                    DoorbellServerApi.instance.getInstance().getStsToken(this, allVideos.get(0).getEndpoint(), "" + allVideos.get(0).getOssFromId(), new ApiCallback() {
                        @Override
                        public void onResult(int i, @Nullable Object obj) {
                            if (i == 0) {
                                try {
                                    JSONObject result = (JSONObject) obj;
                                    JSONObject content = result.getJSONObject("content");
                                    if (content != null) {
                                        String accessKeyId = "";
                                        if (content.has("AccessKeyId")) {
                                            accessKeyId = content.get("AccessKeyId").toString();
                                        }
                                        String accessKeySecret = "";
                                        if (content.has("AccessKeySecret")) {
                                            accessKeySecret = content.get("AccessKeySecret").toString();
                                        }
                                        String expiration = "";
                                        if (content.has("Expiration")) {
                                            expiration = content.get("Expiration").toString();
                                        }
                                        String securityToken = "";
                                        if (content.has("SecurityToken")) {
                                            securityToken = content.get("SecurityToken").toString();
                                        }
                                        long expTime = DeviceInfo.parseTime(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                        JSONObject credential = new JSONObject();
                                        credential.put("AccessKeyId", accessKeyId);
                                        credential.put("AccessKeySecret", accessKeySecret);
                                        credential.put("Expiration", expTime);
                                        credential.put("SecurityToken", securityToken);

                                        // Cached in prefs under deviceSn + endpoint + ossFromId.
                                        // Expiration is stored as the value parsed from the ISO
                                        // UTC string, presumably so that
                                        // DeviceInfo.isCloudEncrypted can compare it later.
                                        PrefsUtils.putString(HistoricalVideosForPlayOnlineJs2.this, allVideos.get(0).getDeviceSn() + allVideos.get(0).getEndpoint() + allVideos.get(0).getOssFromId(), credential.toString());

                                        ServerConfig.primaryHostAlt = accessKeyId;
                                        ServerConfig.secondaryHostAlt = accessKeySecret;
                                        ServerConfig.tertiaryHost = securityToken;

                                    }
                                } catch (Exception e) {

                                }
                                runOnUiThread(() -> refreshVideos());
                            }
                        }
                    });
                } else {
                    String credential = PrefsUtils.getString(this, allVideos.get(0).getDeviceSn() + allVideos.get(0).getEndpoint() + allVideos.get(0).getOssFromId(), "");
                    try {
                        JSONObject c = new JSONObject(credential);
                        String accessKeyId = "";
                        if (c.has("AccessKeyId")) {
                            accessKeyId = c.getString("AccessKeyId");
                        }
                        String accessKeySecret = "";
                        if (c.has("AccessKeySecret")) {
                            accessKeySecret = c.getString("AccessKeySecret");
                        }
                        String securityToken = "";
                        if (c.has("SecurityToken")) {
                            securityToken = c.getString("SecurityToken");
                        }

                        ServerConfig.primaryHostAlt = accessKeyId;
                        ServerConfig.secondaryHostAlt = accessKeySecret;
                        ServerConfig.tertiaryHost = securityToken;
                    } catch (JSONException ex) {

                    }
                    // The list is refreshed in every case; applyFilter keeps the loading rule.
                    runOnUiThread(() -> refreshVideos());

                }
            } else {
                // An empty first page with reset set clears the visible rows; without reset the
                // caller has already cleared both lists.
                if (reset) {
                    shownVideos.clear();
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void refreshVideos() {
        applyFilter(videoType);
    }

    /**
     * Resets all four type buttons to their plain icons, highlights the chosen one and maps it to
     * videoType and the server code: icon gives All and 0, phone Phone and 1, PIR PIR and 2, door
     * Doorbell and 3. The panel closes and the last queried day is requested again with the list
     * cleared first.
     */
    void selectCategory(int selectedIndex) {
        mTypeAll.setBackgroundColor(getResources().getColor(2131100096));
        mTypeAll.setImageResource(2131624288);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(2131100096));
        mTypeDoorbell.setImageResource(2131624293);
        mTypePir.setBackgroundColor(getResources().getColor(2131100096));
        mTypePir.setImageResource(2131624306);
        mTypePhone.setBackgroundColor(getResources().getColor(2131100096));
        mTypePhone.setImageResource(2131624301);

        switch (selectedIndex) {
            case R.id.history_video_event_sort_item_icon:
                mTypeAll.setImageResource(2131624290);
                videoType = VideoType.All;
                categoryType = 0;
                break;
            case R.id.history_video_event_sort_item_door:
                mTypeDoorbell.setImageResource(2131624295);
                videoType = VideoType.Doorbell;
                categoryType = 3;
                break;
            case R.id.history_video_event_sort_item_phone:
                mTypePhone.setImageResource(2131624303);
                videoType = VideoType.Phone;
                categoryType = 1;
                break;
            case R.id.history_video_event_sort_item_pir:
                mTypePir.setImageResource(2131624308);
                videoType = VideoType.PIR;
                categoryType = 2;
                break;
            default:
                break;
        }
        mCategoryViews.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (devices != null) {
                    queryVideos(queryDate, true);
                }
            }
        });
    }

    /**
     * Turns one server item into a VideoFile, or returns null when it cannot be used. deviceSn,
     * fileName, length and type are required; the other keys are optional. The file name also
     * yields the cover path, the local download state and the clip time, so a name that does not
     * follow the expected pattern drops the clip.
     */
    VideoFile parseVideo(JSONObject jVideo) {
        VideoFile video;
        String deviceSn;
        String fileName;
        try {
            video = new VideoFile();

            deviceSn = jVideo.getString("deviceSn");
            video.setDeviceSn(deviceSn);
            Device mDevice = new Device();
            mDevice.setSn(deviceSn);
            // cloudEnabled mirrors the owner flag of the matching known device; for a serial not
            // in DoorbellApplication.deviceList it keeps its default.
            if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                int index = DoorbellApplication.deviceList.indexOf(mDevice);
                if (index >= 0) {
                    video.setCloudEnabled(DoorbellApplication.deviceList.get(index).isOwner());
                }
            }
            if (jVideo.has("deviceName")) {
                String devName = jVideo.getString("deviceName");
                video.setDeviceName(devName);
            }

            fileName = jVideo.getString("fileName");
            video.setFileName(fileName);
            video.setLength(jVideo.getLong("length"));

            // Only "pir" and "wifi" have their own types; every other value, including an unknown
            // one, becomes Doorbell.
            if ("pir".equals(jVideo.getString("type"))) {
                video.setType(VideoType.PIR);
            } else if ("wifi".equals(jVideo.getString("type"))) {
                video.setType(VideoType.Phone);
            } else {
                video.setType(VideoType.Doorbell);
            }
            if (jVideo.has("duration")) {
                video.setDuration(jVideo.getLong("duration"));
            }
            if (jVideo.has("pk")) {
                video.setPk(jVideo.getString("pk"));
            }
            if (jVideo.has("bucket")) {
                video.setBucket(jVideo.getString("bucket"));
            }
            if (jVideo.has("endpoint")) {
                video.setEndpoint(jVideo.getString("endpoint"));
            }
            if (jVideo.has("accept")) {
                video.setAccept(jVideo.getInt("accept"));
            }

            // Only the value 1 marks a clip expired.
            if (jVideo.has("expire")) {
                video.setExpired(jVideo.getInt("expire") == 1);
            }
            //视频标识是否vip
            if (jVideo.has("is_vip")) {
                video.setVip(jVideo.getBoolean("is_vip"));
            }
            if (jVideo.has("ossFromId")) {
                video.setOssFromId(jVideo.getInt("ossFromId"));
            }

        } catch (JSONException e) {
            return null;
        }
        String s = null;
        try {
            String[] str = fileName.split("/");
            Logger.debug(">>>str", fileName);
            // The cover name is the device serial followed by the last path segment with its clip
            // extension replaced by ".livehome": serial "SN1" and "dir/ABC.js2" give
            // "SN1ABC.livehome" in the cover directory.
            String cover = deviceSn + (str[str.length - 1].contains(".v6ts") ? str[str.length - 1].replace(".v6ts", ".livehome") : str[str.length - 1].contains(".ts2") ? str[str.length - 1].replace(".ts2", ".livehome") : str[str.length - 1].contains(".js2") ? str[str.length - 1].replace(".js2", ".livehome") : str[str.length - 1].replace(".mAudioTS", ".livehome"));

            video.setCoverPath(FileUtils.getStorageRoot(this) + ServerConfig.msgCoverDir + cover);

            File fileD = new File(FileUtils.getStorageRoot(this) + ServerConfig.msgCoverDir + cover);
            // An existing cover file marks the clip Downloaded, which lets applyFilter show the
            // cover and keeps the thumbnail prefetch from loading it again.
            if (fileD.exists()) {
                video.setDownloadState(DownloadState.Downloaded);
            }

            // t becomes the last segment without its extension; later checks override earlier
            // ones, and a segment with none of the four extensions leaves t empty, so the
            // substring calls below throw and the clip is dropped.
            String t = str[str.length - 1].contains(".v6ts") ? str[str.length - 1].replace(".v6ts", "") : "";
            if (str[str.length - 1].contains(".ts2")) {
                t = str[str.length - 1].replace(".ts2", "");
            }
            if (str[str.length - 1].contains(".mAudioTS")) {
                t = str[str.length - 1].replace(".mAudioTS", "");
            }
            if (str[str.length - 1].contains(".js2")) {
                t = str[str.length - 1].replace(".js2", "");
            }

            // The first 14 characters are grouped 4-2-2-2-2-2 into "yyyy-MM-dd HH:mm:ss"; anything
            // after them is ignored, and a shorter name throws and drops the clip.
            s = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
            video.setDateTime(s);
        } catch (Exception ex) {
            return null;
        }
        try {
            try {
                // The rebuilt text is parsed back into a Date for sorting and formatted as "HH:mm"
                // for the row label; a parse failure drops the clip.
                Date d = fullDateFormat.parse(s);
                video.setDate(d);
                video.setTime(timeFormat.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            // A file at the download path for this serial and time marks the clip as already
            // exported.
            String local = FileUtils2.getDownloadPath(video.getDeviceSn(), video.getDateTime());
            File f = new File(local);
            if (f.exists()) {
                video.setSaved(true);
            }
        } catch (Exception e) {
            return null;
        }

        return video;
    }

    @OnClick(R.id.btn_back_15up)
    void back() {
        finishActivity();
    }

    void finishActivity() {
        finish();
    }

    /**
     * The device panel opens only when there are several devices; opening it hides the calendar at
     * once and resets the date arrow.
     */
    @OnClick(R.id.action_views_devices)
    void clickActionViewsDevices() {
        if (devices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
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

    /**
     * Toggles the calendar with the open or close animation and swaps the two arrow indicators to
     * match.
     */
    @OnClick(R.id.action_views_date)
    void clickActionViewsDate() {
        if (calendarVisible) {
            calendarVisible = false;
            hideCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(2131623941);
        } else {
            calendarVisible = true;
            showCalendar(mCalendarViews, videoLayout);
            mImgDeviceInditor.setImageResource(2131623941);
            mImgDateInditor.setImageResource(2131623943);
        }
    }

    @OnClick(R.id.btn_cloud)
    void clickCloudBtn() {
        goToPurchase();
    }

    /**
     * Chooses the purchase path: loaded store products open PlaybackGate for the first device;
     * otherwise PurchaseOnlineActivity opens, carrying the trial offers when any were parsed.
     * returningFromPurchase is set so the pause caused by the new screen does not finish this one.
     */
    private void goToPurchase() {
        if (purchaseList.size() > 0) {
            returningFromPurchase = true;
            PlaybackGate.show(this, purchaseList, devices.get(0), purchaseManager, false);
        } else if (trialPlans != null && trialPlans.size() > 0) {
            Intent intent = new Intent(HistoricalVideosForPlayOnlineJs2.this,
                    PurchaseOnlineActivity.class);
            intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", trialPlans);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            startActivity(intent);
        } else {
            Intent intent = new Intent(HistoricalVideosForPlayOnlineJs2.this,
                    PurchaseOnlineActivity.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            startActivity(intent);
        }
        returningFromPurchase = true;
    }

    /**
     * Opens support for the first device, either the native CustomerServiceCenter or the web page,
     * depending on DoorbellApplication.useH5Service; returningFromPurchase keeps this screen alive
     * underneath.
     */
    private void openService() {
        if (!DoorbellApplication.useH5Service) {
            Intent intent = new Intent(this, CustomerServiceCenter.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnreadCounts());
            startActivity(intent);
        } else {
            // The web page gets the four alarm counts joined with dashes, so [2, 0, 1, 0] becomes
            // "2-0-1-0"; an array that is null or not exactly four long sends "1-0-0-0".
            int[] b = devices.get(0).getAlarmCounts();
            String d = "1-0-0-0";
            if (b != null && b.length == 4) {
                d = b[0] + "-" + b[1] + "-" + b[2] + "-" + b[3];
            }
            Intent intent = new Intent(HistoricalVideosForPlayOnlineJs2.this, UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.EXTRA_SERIAL, devices.get(0).getSn());
            intent.putExtra(DoorbellApplication.EXTRA_UNREAD, d);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnreadCounts());
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("src", "0");
            startActivity(intent);
        }
        returningFromPurchase = true;
    }


    @OnClick(R.id.btn_eidt_select_time)
    void clickSelectBtn() {
        toggleEditMode();
    }

    /**
     * Flips select-all and applies it to every shown row; clips hidden by the filter keep their
     * checks.
     */
    @OnClick(R.id.selectAll)
    void clickSelectAll() {
        selectAllChecked = !selectAllChecked;
        if (selectAllChecked) {
            mSelectAll.setImageResource(2131624266);
        } else {
            mSelectAll.setImageResource(2131624267);
        }
        for (VideoFile v : shownVideos) {
            v.setChecked(selectAllChecked);
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before deleteSelected runs; the negative button only closes the alert.
     */
    @OnClick(R.id.click_delete)
    void clickDelete() {
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(2131820779);
        alert.setMessage(getString(2131820772));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(2131820544), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
                alert.dismiss();
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131820700), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }


    @OnClick(R.id.history_video_event_sort_item_icon)
    void clickActionDevicesAll() {
        selectCategory(R.id.history_video_event_sort_item_icon);
    }

    @OnClick(R.id.history_video_event_sort_item_phone)
    void clickActionDevicesPhone() {
        selectCategory(R.id.history_video_event_sort_item_phone);
    }

    @OnClick(R.id.history_video_event_sort_item_pir)
    void clickActionDevicesPir() {
        selectCategory(R.id.history_video_event_sort_item_pir);
    }

    @OnClick(R.id.history_video_event_sort_item_door)
    void clickActionDevicesDoor() {
        selectCategory(R.id.history_video_event_sort_item_door);
    }

    /**
     * The day cells map to list indexes in strip order rather than id order: comm_16 is index 0,
     * comm_22 to comm_29 are 1 to 8, and comm_17 to comm_21 are 9 to 13.
     */
    @OnClick(R.id.comm_16)
    void dayViews1Click() {
        onDayClick(0);
    }

    @OnClick(R.id.comm_22)
    void dayViews2Click() {
        onDayClick(1);
    }

    @OnClick(R.id.comm_23)
    void dayViews3Click() {
        onDayClick(2);
    }

    @OnClick(R.id.comm_24)
    void dayViews4Click() {
        onDayClick(3);
    }

    @OnClick(R.id.comm_25)
    void dayViews5Click() {
        onDayClick(4);
    }

    @OnClick(R.id.comm_26)
    void dayViews6Click() {
        onDayClick(5);
    }

    @OnClick(R.id.comm_27)
    void dayViews7Click() {
        onDayClick(6);
    }

    @OnClick(R.id.comm_28)
    void dayViews8Click() {
        onDayClick(7);
    }

    @OnClick(R.id.comm_29)
    void dayViews9Click() {
        onDayClick(8);
    }

    @OnClick(R.id.comm_17)
    void dayViews10Click() {
        onDayClick(9);
    }

    @OnClick(R.id.comm_18)
    void dayViews11Click() {
        onDayClick(10);
    }

    @OnClick(R.id.comm_19)
    void dayViews12Click() {
        onDayClick(11);
    }

    @OnClick(R.id.comm_20)
    void dayViews13Click() {
        onDayClick(12);
    }

    @OnClick(R.id.comm_21)
    void dayViews14Click() {
        onDayClick(13);
    }

    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.showPreviousMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    /**
     * An empty click handler still makes the calendar container clickable, so taps on its
     * background are consumed there instead of reaching the views behind it.
     */
    @OnClick(R.id.clndrVw_views)
    void clickCalendarViewsBG() {

    }

    /**
     * Hides the calendar at once, without the close animation, and resets the date arrow.
     */
    @OnClick(R.id.calendar_cancel_btn)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(2131623941);
    }

    @OnClick(R.id.btnCancel)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(2131623941);
    }

    /**
     * Runs at the end of onCreate, after setupViews has set selectedDate. It shows a loading
     * dialog that closes itself after 5 s and clears loadingHold, starts the first query for today
     * on a background thread, hides the device arrow for a single device, and restores the prompt
     * state saved by checkPurchaseDelay.
     */
    private void initPurchaseDelay() {
        LoadingDialog.show(this, 2131820972);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                loadingHold = false;
            }
        }, 5000);
        new Thread() {
            public void run() {
                if (devices != null) {
                    String day = selectedDate.replace("-", "");
                    queryVideos(day, false);
                }
            }
        }.start();
        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }

        String info = PrefsUtils.getString(this, "Purchase_Delay_" + devices.get(0).getSn(), "");
        if (info != null && info.length() > 0) {
            // The saved value has the form "hours_quota_seconds": "6_3_1000" restores delayHours
            // 6, delayQuota 3 and lastDelayTime 1000; a value with another number of parts is
            // ignored.
            String[] parts = info.split("_");
            if (parts != null && parts.length == 3) {
                delayHours = Integer.parseInt(parts[0]);
                delayQuota = Integer.parseInt(parts[1]);
                lastDelayTime = Long.parseLong(parts[2]);
            }
        }
    }

    /**
     * The toast is posted to the UI thread so this callback can arrive from any thread.
     */
    @Override
    public void onDownloadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, 2131821196, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Confirmation dialog for a row's delete action: accepting returns the clip to the caller with
     * result 10001 and finishes; cancelling only closes it. An open dialog blocks a second one.
     */
    private void showEventDialog(VideoFile video) {
        if (messageDialog != null && messageDialog.isShowing()) {
            return;
        }
        messageDialog = new Dialog(this, 2131886887);
        messageDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(2131493025, null);
        messageDialog.setContentView(view);
        Window dialogWindow = messageDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtils.dp2px(this, 300.0F);
        lp.height = DisplayUtils.dp2px(this, 140.0F);

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_clip_cancel);
        Button btnAccept = (Button) view.findViewById(R.id.dialog_clip_send);
        btnCancel.setOnClickListener(v -> dismissMessageDialog(v));
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent("from video list");
                resultIntent.putExtra("msg", video);
                setResult(10001, resultIntent);
                finish();
                messageDialog.dismiss();
            }
        });

        messageDialog.show();
    }

    private void dismissMessageDialog(View v) {
        messageDialog.dismiss();
    }

    /**
     * Handles the event detail response: pendingTime is reset first, then content with both
     * deviceSn and fileName is parsed like a list item and the matching row is refreshed on the UI
     * thread. The result code is not checked; a missing content object is caught and logged.
     */
    private void onVideoEvent(int i, Object obj) {
        DoorbellApplication.pendingTime = 0L;
        try {
            JSONObject content = ((JSONObject) obj).getJSONObject("content");
            if (content != null) {
                if (content.has("deviceSn") && content.has("fileName")) {
                    VideoFile v = parseVideo(content);
                    if (v != null) {
                        runOnUiThread(() -> removeVideoItem(v));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 0 is the all-devices entry and sets the filter to null; position n selects
     * devices[n - 1]. The list is refiltered locally without a new query.
     */
    @Override
    public void onFilterSelected(int position) {
        if (position == 0) {
            selectedDevice = null;
            mCategoryTitle.setText(2131820994);
        } else {
            selectedDevice = devices.get(position - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(2131623941);
        applyFilter(videoType);
    }

    /**
     * Finds the row equal to the given clip and asks the adapter to update that single position;
     * clips that are not shown are ignored.
     */
    private void removeVideoItem(VideoFile v) {
        if (shownVideos != null && shownVideos.size() > 0) {
            int index = shownVideos.indexOf(v);
            if (index >= 0) {
                videoAdapter.updateItem(index);
            }
        }
    }

    /**
     * Collects the checked shown clips into downloadList, opens the batch dialog over that list
     * and starts downloadAll with the first one. Closing the dialog empties the list, which ends
     * the chain.
     */
    @OnClick(R.id.all_download)
    void allDownload() {
        downloadList.clear();
        if (shownVideos != null && shownVideos.size() >= 1) {
            for (VideoFile v : shownVideos) {
                if (v.isChecked()) {
                    downloadList.add(v);
                }
            }
            if (downloadList.size() > 0) {
                DownloadDialog.show(HistoricalVideosForPlayOnlineJs2.this, downloadAdapter = new DownloadListAdapter(HistoricalVideosForPlayOnlineJs2.this, downloadList), new DownloadDialog.Callback() {
                    @Override
                    public void onDismiss() {
                        downloadList.clear();
                        DownloadDialog.dismiss();
                    }
                });
                pendingVideo = downloadList.get(0);
                downloadAll();
            }
        }
    }

    /**
     * Sets up the window, binds views, picks the devices and starts every load; the order matters
     * because later steps read state set by earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // The title feature must be requested before setContentView, which is why window setup
        // comes first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(0);
        }
        // Notched screens get a different system UI visibility value and are excluded from the
        // two-week layout below.
        boolean notch = FileUtils.hasNotch(getApplicationContext());
        if (notch) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = 0x00001000;
            window.setAttributes(lp);
        }
        setContentView(2131492935);
        ButterKnife.bind(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();
        layoutParams.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(layoutParams);

        Intent intent = getIntent();
        // The device list comes from the launching intent when present, otherwise from the
        // application's global list; with no devices there is nothing to show and the activity
        // closes.
        if (intent.hasExtra(DoorbellApplication.EXTRA_DEVICE_LIST)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICE_LIST);
        } else {
            devices = DoorbellApplication.deviceList;
        }
        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }

        int windowWidth = DisplayUtils.getScreenSize(this)[0];
        // Fourteen days are shown only on screens without a notch, wider than 1080 px, when the
        // first device has more than one channel.
        if (!notch && devices.get(0).getChannelCount() > 1 && windowWidth > 1080) {
            isTwoWeekView = true;
            daysViews2.setVisibility(View.VISIBLE);
        } else {
            isTwoWeekView = false;
            daysViews2.setVisibility(View.GONE);
        }

        // The presenter gets uiHandler and this activity as the receiver of errors, clip bytes and
        // frame readiness.
        videoPresenter = new VideoPresenter(this, uiHandler, this);
        detectColorFormat();

        // May be null when the launcher passed no FROM_WHERE extra; setupViews checks for that
        // before comparing.
        fromWhere = intent.getStringExtra("FROM_WHERE");

        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }

        // The first device is the initial filter, so the list opens on its clips even when several
        // devices were passed.
        selectedDevice = devices.get(0);
        mCategoryTitle.setText(selectedDevice.getName());
        mTitle.setText(2131821024);

        DoorbellServerApi.instance.getInstance().requestDeviceConfig(this, selectedDevice.getSn());
        // setupViews must run before initPurchaseDelay, which reads the selectedDate set there,
        // and before the week data arrives, whose highlight compares against it.
        setupViews();

        if (isTwoWeekView) {
            loadTwoWeekData();
        } else {
            loadOneWeekData();
        }

        // The cover directory is where parseVideo looks for existing covers; the msgIdrDir folder
        // created next is deleted again in onDestroy.
        File fl = new File(FileUtils.getStorageRoot(this) + ServerConfig.msgCoverDir);
        if (!fl.exists()) {
            fl.mkdirs();
        }
        File fl_i = new File(FileUtils.getStorageRoot(this) + ServerConfig.msgIdrDir);
        if (!fl_i.exists()) {
            fl_i.mkdirs();
        }

        registerEventReceiver();

        initPurchaseDelay();

        // Announces which device's history is being viewed, using the first device's serial.
        Intent orientationIntent = new Intent(DoorbellApplication.ACTION_VIEWING_HISTORY);
        orientationIntent.putExtra("sn", devices.get(0).getSn());
        this.sendBroadcast(orientationIntent);

        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // A horizontal fling of more than 200 px changes frames when there are at least two: a
            // right swipe goes back and restarts the loop backwards, a left swipe goes forward and
            // restarts it forwards. Both loop messages are removed first so only one direction
            // runs.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (frameQueue.size() <= 1)
                    return false;
                controlHandler.removeMessages(0);
                controlHandler.removeMessages(1);
                if (e2.getX() - e1.getX() > 200) {
                    showPrevImage();
                    controlHandler.sendEmptyMessageDelayed(1, 3000);
                } else if (e1.getX() - e2.getX() > 200) {
                    showNextImage();
                    controlHandler.sendEmptyMessageDelayed(0, 3000);
                }
                return false;
            }
        });

        // Indicator dots are 8 dp squares with 4 dp on each side.
        thumbnailSize = DisplayUtils.dp2px(this, 8.0F);
        indicatorMargin = DisplayUtils.dp2px(this, 4.0F);

        download.setOnClickListener((view -> onDownloadClick(view)));
    }

    // Decides whether the purchase prompt is due and stores the delay state per device.
    private boolean checkPurchaseDelay() {
        // With server values 6 hours and 3 prompts, the first call saves "6_3_now" and returns
        // true. Two hours later less than 6 hours have passed, so it returns false; seven hours
        // after the prompt the quota drops to 2, the time is saved and it returns true. After more
        // than 24 hours, or with a stored state of zeros, the state resets to the server values
        // and a prompt is due again.
        long now = System.currentTimeMillis() / 1000;
        if (purchaseCountA > 0 && purchaseCountB > 0) {
            if (now - lastDelayTime <= 24 * 60 * 60 && (delayHours != 0 || delayQuota != 0)) {
                if (delayQuota > 0 && delayHours > 0 && now - lastDelayTime > delayHours * 60 * 60) {
                    delayQuota--;
                    // If the server's hour setting differs from the stored one, the stored hours
                    // follow it and the quota restarts at the server value minus the prompt just
                    // counted.
                    if (purchaseCountA != delayHours) {
                        delayHours = purchaseCountA;
                        delayQuota = purchaseCountB - 1;
                    }
                    lastDelayTime = now;
                    String info = delayHours + "_" + delayQuota + "_" + lastDelayTime;
                    PrefsUtils.putString(this, "Purchase_Delay_" + devices.get(0).getSn(), info);
                    return true;
                }
                return false;
            }
            delayHours = purchaseCountA;
            delayQuota = purchaseCountB;
            lastDelayTime = now;
            String info = delayHours + "_" + delayQuota + "_" + lastDelayTime;
            PrefsUtils.putString(this, "Purchase_Delay_" + devices.get(0).getSn(), info);
            return true;
        }
        return false;
    }

    /**
     * Loads the 14-day summary for the filter device. Each entry is text like
     * "[date,count,alert]": brackets are stripped and parts split on commas, alert 1 marks an
     * alert day, and a missing or bad third part leaves the default. Responses with another length
     * are ignored; the list is only appended to, so it relies on being loaded once.
     */
    private void loadTwoWeekData() {
        DoorbellServerApi.instance.getInstance().getTwoWeekStatus(this, selectedDevice.getSn(), new ApiCallback() {
            @Override
            public void onResult(int i, @Nullable Object o) {
                try {
                    JSONObject jo = (JSONObject) o;
                    if (jo.has("content")) {
                        JSONArray ja = jo.getJSONArray("content");
                        if (ja.length() == 14) {
                            for (int i2 = 0; i2 < 14; i2++) {
                                String d = ja.getString(i2);
                                String n = d.replace("[", "");
                                n = n.replace("]", "");
                                String[] nn = n.split(",");

                                Logger.debug(">>>s", d);

                                DayStatus ds = new DayStatus();
                                ds.setDate(nn[0]);
                                ds.setCount(Integer.parseInt(nn[1]));
                                try {
                                    if (Integer.parseInt(nn[2]) == 1) {
                                        ds.setAlert(true);
                                    } else {
                                        ds.setAlert(false);
                                    }
                                } catch (Exception exception) {

                                }

                                weekDays14.add(ds);
                            }
                            // Drawing happens on the UI thread once all 14 entries are parsed.
                            runOnUiThread(() -> updateTwoWeekDots());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Seven-day version of loadTwoWeekData: same entry format, exactly 7 entries required, results
     * appended to weekDays7 and drawn by updateOneWeekDots.
     */
    private void loadOneWeekData() {
        DoorbellServerApi.instance.getInstance().getWeekStatus(this, selectedDevice.getSn(), new ApiCallback() {
            @Override
            public void onResult(int i, @Nullable Object o) {
                try {
                    JSONObject jo = (JSONObject) o;
                    if (jo.has("content")) {
                        JSONArray ja = jo.getJSONArray("content");
                        if (ja.length() == 7) {
                            for (int i2 = 0; i2 < 7; i2++) {
                                String d = ja.getString(i2);
                                String n = d.replace("[", "");
                                n = n.replace("]", "");
                                String[] nn = n.split(",");

                                Logger.debug(">>>s", d);

                                DayStatus ds = new DayStatus();
                                ds.setDate(nn[0]);
                                ds.setCount(Integer.parseInt(nn[1]));
                                try {
                                    if (Integer.parseInt(nn[2]) == 1) {
                                        ds.setAlert(true);
                                    } else {
                                        ds.setAlert(false);
                                    }
                                } catch (Exception exception) {

                                }

                                weekDays7.add(ds);
                            }
                            runOnUiThread(() -> updateOneWeekDots());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Labels the 14 cells with the day of month from characters 6 to 8 of each "yyyyMMdd" date,
     * parsed so "07" shows as 7, and shows a dot for days with clips, using the alert drawable on
     * alert days. Dots of days without clips keep their current state. updateTwoWeekView then
     * hides the selected day's dot again, so running both moves the highlight.
     */
    private void updateTwoWeekDots() {
        if (weekDays14.size() == 14) {
            mDayTV1.setText(Integer.parseInt(weekDays14.get(0).getDate().substring(6, 8)) + "");
            if (weekDays14.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                try {
                    // Only the first cell additionally requires device kind 1 before using the
                    // alert drawable; any exception falls back to the normal dot.
                    if (devices.get(0).getDeviceKind() == 1) {
                        if (weekDays14.get(0).isAlert()) {
                            mDot1.setBackground(getResources().getDrawable(2131231199));
                        } else {
                            mDot1.setBackground(getResources().getDrawable(2131230828));
                        }
                    } else {
                        mDot1.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot1.setBackground(getResources().getDrawable(2131230828));
                }

            }
            mDayTV2.setText(Integer.parseInt(weekDays14.get(1).getDate().substring(6, 8)) + "");
            if (weekDays14.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(1).isAlert()) {
                        mDot2.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot2.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot2.setBackground(getResources().getDrawable(2131230828));
                }

            }
            mDayTV3.setText(Integer.parseInt(weekDays14.get(2).getDate().substring(6, 8)) + "");
            if (weekDays14.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(2).isAlert()) {
                        mDot3.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot3.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot3.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV4.setText(Integer.parseInt(weekDays14.get(3).getDate().substring(6, 8)) + "");
            if (weekDays14.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(3).isAlert()) {
                        mDot4.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot4.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot4.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV5.setText(Integer.parseInt(weekDays14.get(4).getDate().substring(6, 8)) + "");
            if (weekDays14.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(4).isAlert()) {
                        mDot5.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot5.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot5.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV6.setText(Integer.parseInt(weekDays14.get(5).getDate().substring(6, 8)) + "");
            if (weekDays14.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(5).isAlert()) {
                        mDot6.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot6.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot6.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV7.setText(Integer.parseInt(weekDays14.get(6).getDate().substring(6, 8)) + "");
            if (weekDays14.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(6).isAlert()) {
                        mDot7.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot7.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot7.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV8.setText(Integer.parseInt(weekDays14.get(7).getDate().substring(6, 8)) + "");
            if (weekDays14.get(7).getCount() > 0) {
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(7).isAlert()) {
                        mDot8.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot8.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot8.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV9.setText(Integer.parseInt(weekDays14.get(8).getDate().substring(6, 8)) + "");
            if (weekDays14.get(8).getCount() > 0) {
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(8).isAlert()) {
                        mDot9.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot9.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot9.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV10.setText(Integer.parseInt(weekDays14.get(9).getDate().substring(6, 8)) + "");
            if (weekDays14.get(9).getCount() > 0) {
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(9).isAlert()) {
                        mDot10.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot10.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot10.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV11.setText(Integer.parseInt(weekDays14.get(10).getDate().substring(6, 8)) + "");
            if (weekDays14.get(10).getCount() > 0) {
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(10).isAlert()) {
                        mDot11.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot11.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot11.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV12.setText(Integer.parseInt(weekDays14.get(11).getDate().substring(6, 8)) + "");
            if (weekDays14.get(11).getCount() > 0) {
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(11).isAlert()) {
                        mDot12.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot12.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot12.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV13.setText(Integer.parseInt(weekDays14.get(12).getDate().substring(6, 8)) + "");
            if (weekDays14.get(12).getCount() > 0) {
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(12).isAlert()) {
                        mDot13.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot13.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot13.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV14.setText(Integer.parseInt(weekDays14.get(13).getDate().substring(6, 8)) + "");
            if (weekDays14.get(13).getCount() > 0) {
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if (weekDays14.get(13).isAlert()) {
                        mDot14.setBackground(getResources().getDrawable(2131231199));
                    } else {
                        mDot14.setBackground(getResources().getDrawable(2131230828));
                    }
                } catch (Exception e) {
                    mDot14.setBackground(getResources().getDrawable(2131230828));
                }
            }
            updateTwoWeekView();
        }
    }

    /**
     * Clears every highlight, then marks the cell whose date equals selectedDate without dashes:
     * its background shows, in alert style on alert days, its text takes the highlight color and
     * its dot is hidden. If the selected day lies outside the strip, no cell is highlighted.
     */
    private void updateTwoWeekView() {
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

            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(weekDays14.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(2131100112));
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG1.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG1.setBackground(getResources().getDrawable(2131230830));
                        }

                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(2131100112));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG2.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG2.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG2.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(2131100112));
                        mDot3.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG3.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG3.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG3.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(2131100112));
                        mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG4.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG4.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG4.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(2131100112));
                        mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG5.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG5.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG5.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(2131100112));
                        mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG6.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG6.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG6.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(2131100112));
                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG7.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG7.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 7:
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(2131100112));
                        mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG8.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG8.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG8.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 8:
                        mDayBG9.setVisibility(View.VISIBLE);
                        mDayTV9.setTextColor(getResources().getColor(2131100112));
                        mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG9.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG9.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG9.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 9:
                        mDayBG10.setVisibility(View.VISIBLE);
                        mDayTV10.setTextColor(getResources().getColor(2131100112));
                        mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG10.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG10.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG10.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 10:
                        mDayBG11.setVisibility(View.VISIBLE);
                        mDayTV11.setTextColor(getResources().getColor(2131100112));
                        mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG11.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG11.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG11.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 11:
                        mDayBG12.setVisibility(View.VISIBLE);
                        mDayTV12.setTextColor(getResources().getColor(2131100112));
                        mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG12.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG12.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG12.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 12:
                        mDayBG13.setVisibility(View.VISIBLE);
                        mDayTV13.setTextColor(getResources().getColor(2131100112));
                        mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG13.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG13.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG13.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 13:
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(2131100112));
                        mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays14.get(i).isAlert()) {
                                mDayBG14.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG14.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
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
     * Seven-day version of updateTwoWeekDots, used when isTwoWeekView is false; cells 1 to 7
     * follow weekDays7 entries 0 to 6.
     */
    private void updateOneWeekDots() {
        if (weekDays7.size() == 7) {
            mDayTV1.setText(Integer.parseInt(weekDays7.get(0).getDate().substring(6, 8)) + "");
            if (weekDays7.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);

                if (weekDays7.get(0).isAlert()) {
                    mDot1.setBackground(getResources().getDrawable(2131231199));
                } else {
                    mDot1.setBackground(getResources().getDrawable(2131230828));
                }

            }
            mDayTV2.setText(Integer.parseInt(weekDays7.get(1).getDate().substring(6, 8)) + "");
            if (weekDays7.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                if (weekDays7.get(1).isAlert()) {
                    mDot2.setBackground(getResources().getDrawable(2131231199));
                } else {
                    mDot2.setBackground(getResources().getDrawable(2131230828));
                }

            }
            mDayTV3.setText(Integer.parseInt(weekDays7.get(2).getDate().substring(6, 8)) + "");
            if (weekDays7.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                if (weekDays7.get(2).isAlert()) {
                    mDot3.setBackground(getResources().getDrawable(2131231199));
                } else {
                    mDot3.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV4.setText(Integer.parseInt(weekDays7.get(3).getDate().substring(6, 8)) + "");
            if (weekDays7.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                if (weekDays7.get(3).isAlert()) {
                    mDot4.setBackground(getResources().getDrawable(2131231199));
                } else {
                    mDot4.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV5.setText(Integer.parseInt(weekDays7.get(4).getDate().substring(6, 8)) + "");
            if (weekDays7.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                if (weekDays7.get(4).isAlert()) {
                    mDot5.setBackground(getResources().getDrawable(2131231199));
                } else {
                    mDot5.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV6.setText(Integer.parseInt(weekDays7.get(5).getDate().substring(6, 8)) + "");
            if (weekDays7.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                if (weekDays7.get(5).isAlert()) {
                    mDot6.setBackground(getResources().getDrawable(2131231199));
                } else {
                    mDot6.setBackground(getResources().getDrawable(2131230828));
                }
            }
            mDayTV7.setText(Integer.parseInt(weekDays7.get(6).getDate().substring(6, 8)) + "");
            if (weekDays7.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                if (weekDays7.get(6).isAlert()) {
                    mDot7.setBackground(getResources().getDrawable(2131231199));
                } else {
                    mDot7.setBackground(getResources().getDrawable(2131230828));
                }
            }
            updateOneWeekView();
        }
    }

    /**
     * Seven-day version of updateTwoWeekView; only the first seven backgrounds and labels are
     * reset and compared.
     */
    private void updateOneWeekView() {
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

            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(weekDays7.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(2131100112));
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays7.get(i).isAlert()) {
                                mDayBG1.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG1.setBackground(getResources().getDrawable(2131230830));
                        }

                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(2131100112));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays7.get(i).isAlert()) {
                                mDayBG2.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG2.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG2.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(2131100112));
                        mDot3.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays7.get(i).isAlert()) {
                                mDayBG3.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG3.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG3.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(2131100112));
                        mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays7.get(i).isAlert()) {
                                mDayBG4.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG4.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG4.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(2131100112));
                        mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays7.get(i).isAlert()) {
                                mDayBG5.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG5.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG5.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(2131100112));
                        mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays7.get(i).isAlert()) {
                                mDayBG6.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG6.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
                            mDayBG6.setBackground(getResources().getDrawable(2131230830));
                        }
                        break;
                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(2131100112));
                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (weekDays7.get(i).isAlert()) {
                                mDayBG7.setBackground(getResources().getDrawable(2131231200));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(2131230830));
                            }
                        } catch (Exception ex) {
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
     * Sizes the player, sets today as selectedDate, wires the clip list with its scroll paging,
     * the device filter and the calendar listeners, hides buttons that do not apply, and starts
     * the calendar marks, the clock check and the billing flow.
     */
    private void setupViews() {
        // The width is only known after layout, so the height is set in a posted runnable to three
        // quarters of it: a 1080 px wide player becomes 810 px high.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                int videoWidth = mPlayViews.getWidth();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                params.height = videoWidth * 3 / 4;
                mPlayViews.setLayoutParams(params);
            }
        });
        // Today's date is assembled as "yyyy-MM-dd" with month and day padded to two digits.
        selectedDate = "";
        Calendar cd = Calendar.getInstance();
        selectedDate = selectedDate + cd.get(Calendar.YEAR);
        String month = (cd.get(Calendar.MONTH) + 1) + "";
        if (cd.get(Calendar.MONTH) + 1 < 10) {
            selectedDate = selectedDate + "-0" + month;
        } else {
            selectedDate = selectedDate + "-" + month;
        }
        String day = cd.get(Calendar.DAY_OF_MONTH) + "";
        if (cd.get(Calendar.DAY_OF_MONTH) < 10) {
            selectedDate = selectedDate + "-0" + day;
        } else {
            selectedDate = selectedDate + "-" + day;
        }

        calendarYear = cd.get(Calendar.YEAR);
        calendarMonth = cd.get(Calendar.MONTH) + 1;
        // updateDateText writes year and month into both date titles, and the two lines below then
        // replace them with the full day.
        updateDateText();
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));

        videoAdapter = new RecordListAdapter(this, shownVideos, HistoricalVideosForPlayOnlineJs2.this,
                "FROM_CUSTOMER_SERVICE".equals(fromWhere), true);
        videoLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new DividerItemDecoration(this, 2131100096, 8));
        mRecycleView.setLayoutManager(videoLayoutManager);
        mRecycleView.setAdapter(videoAdapter);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, visible rows without a downloaded cover get a thumbnail
                // load; this only runs when at least two rows are visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = videoLayoutManager.findFirstVisibleItemPosition();
                    int last = videoLayoutManager.findLastVisibleItemPosition();
                    int len = last - first;
                    if (len > 0) {
                        for (int i = first; i <= last; i++) {
                            if (shownVideos.get(i).getDownloadState() != DownloadState.Downloaded) {
                                String fileName = shownVideos.get(i).getFileName();
                                if (fileName.contains(".v6ts")) {
                                    fileName = fileName.replace(".v6ts", ".jpg");
                                } else if (fileName.contains(".ts2")) {
                                    fileName = fileName.replace(".ts2", ".jpg");
                                } else if (fileName.contains(".js2")) {
                                    fileName = fileName.replace(".js2", ".jpg");
                                } else {
                                    fileName = fileName.replace(".mAudioTS", ".jpg");
                                }
                                loadThumbnail(fileName, shownVideos.get(i));
                            }
                        }

                    }
                    // With more than 30 clips in total, reaching within 3 rows of 30 times the
                    // current page loads the next one: on page 1 the request goes out when the
                    // last visible index reaches 27, on page 2 at 57.
                    if (totalVideoCount > 30) {
                        if (last >= 30 * queryPage - 3) {
                            queryPage += 1;
                            loadMoreVideos(queryPage);
                        }
                    }
                }
            }
        });
        deviceAdapter = new FilterListAdapter(this, devices, HistoricalVideosForPlayOnlineJs2.this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 1.0F)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);

        // A single device that the user does not own hides the edit button.
        if (devices != null && devices.size() == 1 && !devices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }

        if (fromWhere != null) {
            if (fromWhere.equals("FROM_CUSTOMER_SERVICE")) {
                mRightBtn.setVisibility(View.GONE);
                rightCloud.setVisibility(View.GONE);
                mRightServiceBtn.setVisibility(View.GONE);
            }
        }
        bindCalendarListeners();

        // Type buttons disappear when the first device does not support that event kind, or when
        // its model hides phone events.
        if (!devices.get(0).supportsDoorbell()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!devices.get(0).supportsPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        if (DoorbellApplication.isPhoneHidden(devices.get(0).getModel())) {
            mTypePhone.setVisibility(View.GONE);
        }
        checkTimeOffset();
        refreshCalendarMarks(devices);

        // loadingHold is set before the billing query so list responses keep the loading dialog up
        // until a billing callback or the 5 s timer.
        if (DoorbellApplication.isBillingEnabled) {
            loadingHold = true;
            initPurchaseFlow();
        }

        mImgDateInditor.setImageResource(2131623941);
    }

    /**
     * set refresh events date calendar
     */
    private void refreshCalendarMarks(List<Device> devices) {
        // The month key is "yyyyMM", padding months below 10, so year Y and month 3 give Y
        // followed by "03".
        String calendarYear2 = calendarYear + "";
        String calendarMonth2 = calendarMonth < 10 ? (calendarYear2 + "0" + calendarMonth) : (calendarYear2 + calendarMonth);
        calendarMarkedDates.clear();
        mCalendar.clearMarks();
        StringBuilder builder = new StringBuilder();
        for (Device d : devices) {
            String dt = d.getSn();
            if ("".equals(builder.toString())) {
                builder.append(dt);
            } else {
                builder.append("," + dt);
            }
        }
        String snStr = builder.toString();
        // Requests the days of this month that have clips for all devices. "normal" lists those
        // days as "yyyyMMdd" and "exp" the expired ones; each normal day becomes "yyyy-MM-dd" with
        // indicator 0 when also expired and 1 otherwise. A response missing either array throws
        // and leaves the calendar without marks.
        DoorbellServerApi.instance.getInstance().getMonthVideoDays(this, calendarMonth2, snStr, new ApiCallback() {
            @Override
            public void onResult(int i, @Nullable Object o) {
                if (i == 0) {
                    try {
                        JSONObject jo = (JSONObject) o;
                        List<String> exp = new ArrayList<>();
                        JSONObject content = jo.getJSONObject("content");
                        JSONArray expArray = content.getJSONArray("exp");
                        if (expArray != null && expArray.length() > 0) {
                            for (int index = 0; index < expArray.length(); index++) {
                                exp.add(expArray.getString(index));
                            }
                        }
                        JSONArray jArray = content.getJSONArray("normal");
                        if (jArray != null && jArray.length() > 0) {
                            int indicatorInt[] = new int[jArray.length()];
                            List<String> markedDates = new ArrayList<>();
                            for (int index = 0; index < jArray.length(); index++) {
                                String d = jArray.getString(index);
                                String dd = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
                                markedDates.add(dd);
                                if (exp.contains(d)) {
                                    indicatorInt[index] = 0;//Expired
                                } else {
                                    indicatorInt[index] = 1;//Not Expired
                                }
                            }
                            runOnUiThread(() -> {
                                String currentMonth = calendarMonth < 10 ? (calendarYear + "0" + calendarMonth) : (calendarYear + "" + calendarMonth);
                                // Marks are applied only if the calendar still shows the requested
                                // month, so a slow response for a month the user has left cannot
                                // overwrite the current one.
                                if (!calendarMonth2.equals(currentMonth)) {
                                    return;
                                }
                                calendarMarkedDates.clear();
                                calendarMarkedDates.addAll(markedDates);
                                mCalendar.setMarks(calendarMarkedDates, indicatorInt);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests a later page of the stored query; the category argument is 0 and the result goes to
     * onDayVideosResult, which appends instead of replacing.
     */
    private void loadMoreVideos(int page) {
        queryPage = page;
        DoorbellServerApi.instance.getInstance().getVideoList(this, queryDate, queryDeviceSns, queryPage, 0, (i, o) -> onDayVideosResult(i, o));
    }

    /**
     * Switches the screen to selectedDate: updates both titles, closes the calendar without
     * animation, empties both lists, shows the loading dialog and queries the first page. The
     * lists are cleared here, so the query is sent with reset false.
     */
    private void reloadDay() {
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(2131623941);
        allVideos.clear();
        shownVideos.clear();
        LoadingDialog.show(this, 2131820972);
        daysViews.setVisibility(View.VISIBLE);
        if (isTwoWeekView) {
            daysViews2.setVisibility(View.VISIBLE);
        }
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        calendarVisible = false;
        queryVideos(selectedDate.replace("-", ""), false);
    }

    /**
     * Shows the calendar month as "yyyy/MM" in the calendar header and both date titles, padding
     * months below 10.
     */
    private void updateDateText() {
        if (calendarMonth < 10) {
            mCalendarDate.setText(calendarYear + "/0" + calendarMonth);
            mDateTitle.setText(calendarYear + "/0" + calendarMonth);
            mVideoDate.setText(calendarYear + "/0" + calendarMonth);
        } else {
            mCalendarDate.setText(calendarYear + "/" + calendarMonth);
            mDateTitle.setText(calendarYear + "/" + calendarMonth);
            mVideoDate.setText(calendarYear + "/" + calendarMonth);
        }
    }

    /**
     * Builds the delete request from the checked shown clips, joining their file names with
     * commas, so "a.js2" and "b.js2" give "a.js2,b.js2". The request is refused with a toast when
     * any checked clip is not deletable, when the playing clip is checked, or when nothing is
     * checked.
     */
    void deleteSelected() {
        selectedVideos.clear();
        StringBuilder builder = new StringBuilder();
        boolean isAllDownloaded = false;
        boolean isSelectedPlaying = false;
        for (VideoFile v : shownVideos) {
            if (v.isChecked()) {
                if (!v.isDeletable()) {
                    isAllDownloaded = true;
                }
                String vk = v.getFileName();
                if ("".equals(builder.toString())) {
                    builder.append(vk);
                } else {
                    builder.append("," + vk);
                }
                if (selectedVideo != null && isPlayingSelected && v.equals(selectedVideo)) {
                    isSelectedPlaying = true;
                }
                selectedVideos.add(v);
            }
        }
        if (isAllDownloaded) {
            Toast.makeText(this, 2131821006, Toast.LENGTH_SHORT).show();
        } else {
            if (isSelectedPlaying) {
                Toast.makeText(this, 2131821008, Toast.LENGTH_SHORT).show();
            } else {
                if (selectedVideos.size() > 0) {
                    LoadingDialog.show(this, 2131820972);
                    requestDelete(builder.toString());
                } else {
                    Toast.makeText(this, 2131820996, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Rebuilds the indicator row with the dot at position highlighted; with one frame or none no
     * dots are drawn.
     */
    private void updateIndicator(int position) {
        if (frameQueue.size() <= 1) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                indicatorLayout.removeAllViews();
                for (int i = 0; i < frameQueue.size(); i++) {
                    ImageView view = new ImageView(HistoricalVideosForPlayOnlineJs2.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    params.leftMargin = indicatorMargin;
                    params.rightMargin = indicatorMargin;
                    params.width = thumbnailSize;
                    params.height = thumbnailSize;
                    if (i == position) {
                        view.setBackgroundResource(indicatorSelectedRes);
                    } else {
                        view.setBackgroundResource(indicatorNormalRes);
                    }
                    indicatorLayout.addView(view, params);
                }
            }
        });
    }

    /**
     * Both this and addFrame hold FRAME_LOCK because frames are appended from the decode path
     * while updateFlipper copies the queue.
     */
    public void clearFrames() {
        synchronized (FRAME_LOCK) {
            frameQueue.clear();
        }
    }

    public void addFrame(Bitmap bitmap) {
        synchronized (FRAME_LOCK) {
            frameQueue.addLast(bitmap);
        }
    }

    /**
     * Resets the frame parser and drops old frames before starting the download, so bytes from an
     * earlier clip never join the new stream. pendingVideo is set as well because onVideoData
     * decrypts with its pk.
     */
    private void startPlay(VideoFile video) {
        clearFrames();
        frameBuffer = new byte[0];
        frameSize = 0;
        headerFound = false;
        frameReady = false;
        Logger.error(">>>*", "historicalMsg.pk=***");

        selectedVideo = video;
        Device device = new Device();
        device.setSn(video.getDeviceSn());

        pendingVideo = video;
        videoPresenter.download(video, true);
    }

    /**
     * Flips to the previous frame with the left-in, right-out animation and moves the indicator;
     * with fewer than two frames nothing happens.
     */
    private void showPrevImage() {
        if (vf_main_image != null && frameQueue.size() > 1) {
            vf_main_image.setInAnimation(this, R.anim.frame_in_left);
            vf_main_image.setOutAnimation(this, R.anim.frame_out_right);
            vf_main_image.showPrevious();
            updateIndicator(vf_main_image.getDisplayedChild());
        }
    }

    private void showNextImage() {
        if (vf_main_image != null && frameQueue.size() > 1) {
            vf_main_image.setInAnimation(this, R.anim.frame_in_right);
            vf_main_image.setOutAnimation(this, R.anim.frame_out_left);
            vf_main_image.showNext();
            updateIndicator(vf_main_image.getDisplayedChild());
        }
    }

    /**
     * Plays the close animation and, when it ends, brings back the day strips, hides the month
     * arrows and hides the calendar.
     */
    private void hideCalendar(View view) {
        calendarHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.calendar_close);
        calendarHideAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                if (isTwoWeekView) {
                    daysViews2.setVisibility(View.VISIBLE);
                }
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);
            }
        });
        view.clearAnimation();
        view.startAnimation(calendarHideAnim);
    }

    /**
     * Plays the open animation on the calendar and, when it ends, shows it with the month arrows
     * and hides both day strips.
     */
    private void showCalendar(View viewall, View view) {
        calendarShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.calendar_open);
        calendarShowAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                viewall.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
                daysViews2.setVisibility(View.GONE);
            }
        });
        viewall.startAnimation(calendarShowAnim);
        calendarHideAnimB = AnimationUtils.loadAnimation(this, R.anim.day_strip_out);
    }

    /**
     * Posted 200 ms after a permission request so onPause behaves normally again.
     */
    private void allowResume() {
        isForeground = true;
    }

    /**
     * Saves the frame currently shown by the flipper, or the cover bitmap when there are no
     * frames, as a JPEG named after the current time in milliseconds. A failed save closes the
     * loading dialog without a message; a successful one shows a toast after 800 ms.
     */
    private void saveSnapshot() {
        String fileName = ServerConfig.FILE_LIVE_HOME_SDCARD_DIRECTORY + System.currentTimeMillis() + ".jpg";
        if (frameQueue != null && frameQueue.size() > 0 && vf_main_image != null && vf_main_image.getDisplayedChild() >= 0) {
            // The displayed child index is checked against the queue length before it picks the
            // bitmap.
            if (frameQueue.size() > vf_main_image.getDisplayedChild()) {
                LoadingDialog.show(this, 2131820972);
                Bitmap saveBitmap = frameQueue.get(vf_main_image.getDisplayedChild());
                try {
                    FileUtils2.saveBitmap(this, saveBitmap, fileName);
                } catch (Exception ex) {
                    LoadingDialog.dismiss();
                    return;
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, 2131821298, Toast.LENGTH_LONG).show();
                    }
                }, 800);
            }
        } else if (currentBitmap != null) {
            LoadingDialog.show(this, 2131820972);
            try {
                FileUtils2.saveBitmap(this, currentBitmap, fileName);
            } catch (Exception ex) {
                LoadingDialog.dismiss();
                return;
            }

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss();
                    Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, 2131821298, Toast.LENGTH_LONG).show();
                }
            }, 800);
        }

    }

    /**
     * Connects the month calendar's day clicks and month changes to onCalendarClick and
     * onCalendarDateChanged.
     */
    void bindCalendarListeners() {
        mCalendar.setOnCalendarClickListener((clickType, clickValue, date) -> onCalendarClick(clickType, clickValue, date));
        mCalendar.setOnCalendarDateChangedListener((year, month) -> onCalendarDateChanged(year, month));
    }

    /**
     * this function is aimed to process the event of calendar when it is clicked
     */
    private void onCalendarClick(int clickType, int clickValue, String date) {
        // The clicked date becomes selectedDate; the strips are redrawn so a matching cell
        // highlights, and reloadDay queries that day.
        selectedDate = date;
        if (isTwoWeekView) {
            updateTwoWeekDots();
        } else {
            updateOneWeekDots();
        }
        reloadDay();
    }

    /**
     * Frame display touches views, so it is moved to the UI thread.
     */
    @Override
    public void onFramesReady() {
        runOnUiThread(() -> updateFlipper());
    }

    /**
     * Turns the tapped cell's "yyyyMMdd" date into "yyyy-MM-dd" and reloads. If the week data has
     * not arrived yet, selectedDate is unchanged and the current day is reloaded.
     */
    void onDayClick(int index) {
        if (isTwoWeekView) {
            if (weekDays14.size() == 14) {
                String day = weekDays14.get(index).getDate();
                selectedDate = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8);
                Logger.debug(">>>s", selectedDate);
                updateTwoWeekDots();
            }
        } else if (weekDays7.size() == 7) {
            String day = weekDays7.get(index).getDate();
            selectedDate = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8);
            Logger.debug(">>>s", selectedDate);
            updateOneWeekDots();
        }
        reloadDay();
    }

    /**
     * this function is aimed to process the event of calendar when date is changed
     */
    private void onCalendarDateChanged(int year, int month) {
        // Stores the calendar's new year and month, requests that month's marks and updates the
        // date labels.
        calendarYear = year;
        calendarMonth = month;
        refreshCalendarMarks(devices);
        updateDateText();
    }

    /**
     * In landscape, back first returns to portrait; only a further press leaves the screen.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    /**
     * Leaving while isForeground is true is treated as final: a running download is cancelled, the
     * partial file of selectedVideo deleted, and the activity finishes unless a purchase or
     * service screen was opened.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isForeground) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                videoPresenter.cancel();
                FileUtils2.deleteFile(FileUtils2.getLocalPath(this, selectedVideo));
                downloadDialog.dismiss();
            }
            if (!returningFromPurchase) {
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isForeground) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and closing billing share one try, so a failure in the first skips the
        // second; the catch also covers billing never having been set up, when purchaseManager is
        // still null.
        try {
            unregisterReceiver(eventReceiver);
            purchaseManager.endConnection();
        } catch (Exception ex) {
        }
        // The msgIdrDir folder created in onCreate is deleted with its contents.
        File dir_idr = new File(FileUtils.getStorageRoot(this) + ServerConfig.msgIdrDir);
        if (dir_idr.exists()) {
            FileUtils.deleteFolder(FileUtils.getStorageRoot(this) + ServerConfig.msgIdrDir);
        }
        // Pending slideshow messages are dropped so the handler does not touch views after
        // destruction.
        controlHandler.removeMessages(0);
        controlHandler.removeMessages(1);
    }

    /**
     * Touches not consumed by child views reach the gesture detector, which handles frame
     * navigation by fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void onDownloadClick(View view) {
        saveSnapshot();
    }

    /**
     * Rebuilds the slideshow from a snapshot of frameQueue taken under FRAME_LOCK. Several frames
     * fill the flipper with one image and one dot each, first dot highlighted, and start the
     * forward loop; a single frame is shown alone without the loop; no frames restore the
     * placeholder and hide the save button.
     */
    void updateFlipper() {
        controlHandler.removeMessages(0);
        controlHandler.removeMessages(1);
        vf_main_image.removeAllViews();
        indicatorLayout.removeAllViews();
        if (frameQueue != null) {
            List<Bitmap> frames;
            synchronized (FRAME_LOCK) {
                frames = new ArrayList<>(frameQueue);
            }
            // Images in a multi-frame slideshow are stretched with FIT_XY, while a single frame
            // uses CENTER_CROP.
            if (frames.size() > 1) {
                mImageViewPlayImg.setVisibility(View.GONE);
                if (download.getVisibility() == View.GONE) {
                    download.setVisibility(View.VISIBLE);
                }
                vf_main_image.setEnabled(true);
                controlHandler.sendEmptyMessageDelayed(0, 3000);
                for (int i = 0; i < frames.size(); i++) {
                    ImageView iv = new ImageView(this);
                    iv.setImageBitmap(frames.get(i));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    vf_main_image.addView(iv);
                    ImageView dot = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    params.leftMargin = indicatorMargin;
                    params.rightMargin = indicatorMargin;
                    params.width = thumbnailSize;
                    params.height = thumbnailSize;
                    if (i == 0) {
                        dot.setBackgroundResource(indicatorSelectedRes);
                    } else {
                        dot.setBackgroundResource(indicatorNormalRes);
                    }
                    indicatorLayout.addView(dot, params);
                }
            } else if (frames.size() > 0) {
                mImageViewPlayImg.setVisibility(View.GONE);
                if (download.getVisibility() == View.GONE) {
                    download.setVisibility(View.VISIBLE);
                }
                vf_main_image.setEnabled(false);
                ImageView iv = new ImageView(this);
                iv.setImageBitmap(frames.get(0));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vf_main_image.addView(iv);
            } else {
                download.setVisibility(View.GONE);
                mImageViewPlayImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reassembles encrypted frames from chunks of any size. Without a pending header the chunk,
     * joined to carried-over bytes, is searched for one. With a header, bytes are collected until
     * frameSize is reached; exactly frameSize bytes are decrypted with pendingVideo's pk and
     * passed to onJpegFrame, and the surplus is searched for the next header. Any exception drops
     * the chunk.
     */
    @Override
    public void onVideoData(byte[] data) {
        if (data == null) return;
        try {
            if (frameReady && headerFound) {
                // 数据缓冲区拼接逻辑
                byte[] temp = new byte[frameBuffer.length + data.length];
                System.arraycopy(frameBuffer, 0, temp, 0, frameBuffer.length);
                System.arraycopy(data, 0, temp, frameBuffer.length, data.length);
                // With frameSize 32, 10 body bytes buffered and a 30-byte chunk, temp holds 40
                // bytes; 40 is not below 32, so the first 32 form the frame and the remaining 8
                // are scanned for the next header.
                if ((frameBuffer.length + data.length) < frameSize) {
                    frameBuffer = temp;
                } else {
                    byte[] frame = new byte[frameSize];
                    System.arraycopy(temp, 0, frame, 0, frameSize);
                    byte[] decryData = EZMediaUtils.decryptAESData(frame, pendingVideo.getPk(), frameSize);
                    onJpegFrame(decryData);
                    headerFound = false;
                    int remain = temp.length - frameSize;
                    byte[] rest = new byte[remain];
                    System.arraycopy(temp, frameSize, rest, 0, remain);
                    frameBuffer = rest;
                    parseFrameHeader(frameBuffer);
                    frameReady = headerFound;
                }
            } else {
                headerFound = false;
                if (frameBuffer.length > 0) {
                    byte[] buf = new byte[frameBuffer.length + data.length];
                    System.arraycopy(frameBuffer, 0, buf, 0, frameBuffer.length);
                    System.arraycopy(data, 0, buf, frameBuffer.length, data.length);
                    parseFrameHeader(buf);
                } else {
                    parseFrameHeader(data);
                }
                frameReady = headerFound;
            }
        } catch (Exception e) {
        }
    }

    /*解架得到文件头*/
    private void parseFrameHeader(byte[] data) {
        // Scans for the three-byte marker D1 1D 03 that starts a 28-byte header. The body length
        // comes from header bytes 8 to 11, taken in reverse order and converted by
        // ByteConverter.toInt, and is rounded up to a multiple of 16, the AES block size. Bytes
        // after the header become frameBuffer and headerFound is set.
        frameSize = 0;
        // 文件头特征检测
        for (int i = 0; i < data.length - 2; ++i) {
            if (data[i] == (byte) 0xD1 && data[i + 1] == 0x1D && data[i + 2] == 0x03) {
                // A marker with fewer than 28 bytes after it cannot be read yet; the bytes from
                // the marker on are kept in frameBuffer and headerFound stays false, so the next
                // chunk is appended and the scan repeats.
                if (data.length - i < 28) {
                    frameBuffer = Arrays.copyOfRange(data, i, data.length);
                    break;
                }
                byte[] lenBytes = new byte[]{data[i + 11], data[i + 10], data[i + 9], data[i + 8]};
                int size = ByteConverter.toInt(lenBytes, 0);
                // Non-positive lengths, or lengths too close to Integer.MAX_VALUE to round up, are
                // treated as false matches and the scan continues past this position.
                if (size <= 0 || size > Integer.MAX_VALUE - 15) {
                    continue;
                }
                // Adding 15 and clearing the low four bits rounds up: (100 + 15) & ~15 = 112,
                // while 32 stays 32.
                frameSize = (size + 15) & ~0xF;
                byte[] remain = new byte[data.length - i - 28];
                frameBuffer = remain;
                System.arraycopy(data, i + 28, frameBuffer, 0, remain.length);
                headerFound = true;
                break;
            }
        }
        if (!headerFound) {
            if (frameBuffer.length == 0)
                frameBuffer = data;
        }
    }

    /**
     * Accepts only data longer than 4 bytes that begins with the JPEG start marker FF D8; anything
     * else is dropped. Decoded frames are queued, and the presenter's onFramesReady call leads to
     * their display.
     */
    public void onJpegFrame(byte[] data) {
        if (data == null || data.length <= 4) return;
        // JPEG文件头检测
        if (data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) {
            Bitmap bmp = decodeBitmap(data);
            if (bmp != null) {
                addFrame(bmp);
            }
        }
    }

    /**
     * Decodes at full resolution, with inSampleSize 1 and inJustDecodeBounds false, keeping the
     * options for later calls; a null result means the bytes were not a decodable image.
     */
    public Bitmap decodeBitmap(byte[] data) {
        if (decodeOptions == null) {
            // 配置解码参数
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1; // 不采样
            decodeOptions.inJustDecodeBounds = false;
        }
        if (data != null && decodeOptions != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else if (data != null)
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        else
            return null;
    }

    /**
     * Asks the decoder the platform picks for "video/avc" for its color formats, releasing it
     * right away, and switches encoderColorFormat to semi-planar when listed. An IOException from
     * creating the decoder is rethrown unchecked and so propagates out of onCreate.
     */
    public void detectColorFormat() {
        try {
            MediaCodec decoder = MediaCodec.createDecoderByType("video/avc");
            int[] colorFormats;
            try {
                colorFormats = decoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc").colorFormats;
            } finally {
                decoder.release();
            }
            for (int fmt : colorFormats) {
                if (fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    encoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    return;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }
}
