/*
 * Lists a day's cloud-recorded videos for one or more devices and lets the user play, save or
 * delete them. A date chosen in the day strip or month calendar is sent to the server by
 * loadVideos. handleVideoList turns each item into a VideoFile through parseHistoryVideo and
 * appends it to allVideos. filterAndShowVideos then copies the rows that match the device and type
 * filters, newest first, into shownVideos, which backs the list. Playing a row builds a new player
 * in preparePlayerSurface and feeds it from a local cache file or an OSS fetch. Saving and
 * broadcast events reach this screen through callbacks.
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
import android.media.MediaCodecInfo;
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

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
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
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.pay.SkuFreeTrial;
import com.dravivia.doorbell.sth.presenter.VideoDownloadPresenter;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.CircleProgressBar;
import com.dravivia.doorbell.widget.DownloadDialog;
import com.dravivia.doorbell.widget.ListDividerDecoration;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线播放云视频
 */
public class HistoricalVideosForPlayOnlineBak extends BaseActivity
        implements RecordListAdapter.RecordActionListener
        , FilterListAdapter.FilterListener, VideoDownloadPresenter.DownloadView {
    // hidden transient status/navigation bar flags of View
    private static final int TRANSIENT_BAR_FLAGS = 0x0C000000;

    public final String tag = ">>>*HMS";
    /**
     * Replaced in onCreate by the FROM_WHERE intent extra, which may be null. initViews only
     * compares it with "FROM_CUSTOMER_SERVICE", putting the constant on the left, so a null value
     * just gives the adapter flag false.
     */
    private String fromWhere = "FROM_DEVICES";
    int deviceIndex;
    String fromDeviceSn;
    /**
     * Selected day as yyyy-MM-dd with zero padding. Dashes are stripped to yyyyMMdd before the
     * value is sent to the server or compared with DayStatus dates, so both sides must keep that
     * eight-digit form.
     */
    private String date;
    /**
     * Year and 1-based month currently shown by the month calendar. updateDateTitle and
     * updateMonthStatus pad the month to two digits, so month 3 becomes "03".
     */
    int year;
    int month;
    /**
     * Player area. Its height is screen width × 9 / 16 in portrait and the full screen in
     * landscape; initViews and onConfigurationChanged set it.
     */
    @BindView(R.id.historical_video_list_viewgroup_play_date)
    RelativeLayout mPlayViews;

    @BindView(R.id.historical_video_list_surfaceview)
    SurfaceView mSF;

    @BindView(R.id.historical_video_list_play_time)
    TextView mTimePro;

    @BindView(R.id.historical_video_list_play_duration)
    TextView mDuration;

    @BindView(R.id.historical_video_list_full_screen)
    ImageButton mFullScreen;

    @BindView(R.id.historical_video_list_playOrPause)
    ImageButton mPlayOrPause;

    /**
     * Primary progress is the playback percentage from updatePlayProgress. Secondary progress is
     * cacheProgress scaled to 0..100.
     */
    @BindView(R.id.historical_videos_play_bar)
    ProgressBar mPlayProgressBar;

    /**
     * Skip buttons are hidden in initViews, but onConfigurationChanged still moves their margins
     * on each rotation.
     */
    @BindView(R.id.historical_videos_play_btn_back_5)
    ImageButton mPlayBack5;

    @BindView(R.id.historical_videos_play_btn_font_5)
    ImageButton mPlayFont5;

    @BindView(R.id.historical_video_list_rl_time)
    RelativeLayout mPlayBottomViews;

    @BindView(R.id.lior_title)
    RelativeLayout mTitleView;

    @BindView(R.id.lior_action)
    RelativeLayout mActionViews;

    @BindView(R.id.like_action_date)
    RelativeLayout mActionViewsDate;

    @BindView(R.id.like_action_devices)
    RelativeLayout mActionViewsDevices;

    @BindView(R.id.lior_video_count_views)
    RelativeLayout mVideoCountViews;

    @BindView(R.id.like_edit_views)
    RelativeLayout mEditViews;

    @BindView(R.id.historical_videos_viewgroup_calendar)
    LinearLayout mCalendarViews;

    @BindView(R.id.historical_videos_viewgroup_category)
    RelativeLayout mCategoryViews;

    @BindView(R.id.historical_videos_viewgroup_top)
    RelativeLayout mTopViews;

    @BindView(R.id.historical_videos_calendar_month)
    SignCalendar mCalendar;

    @BindView(R.id.virtual_video)
    LinearLayout videoLayout;

    @BindView(R.id.historical_videos_recycle_view)
    RecyclerView mRecycleView;

    @BindView(R.id.historical_videos_recycle_view_for_devices)
    RecyclerView mRecycleViewForDevices;

    @BindView(R.id.historical_videos_title)
    TextView mTitle;

    @BindView(R.id.historical_videos_title_edit)
    TextView mRightBtn;

    @BindView(R.id.images_devices)
    ImageView mImageViewPlayImg;

    @BindView(R.id.historical_videos_calendar_date)
    TextView mCalendarDate;

    @BindView(R.id.lior_action_date)
    TextView mDateTitle;

    @BindView(R.id.lior_action_devices)
    TextView mCategoryTitle;

    @BindView(R.id.img_video_count)
    TextView mVideoCount;

    @BindView(R.id.img_select_all)
    ImageButton mSelectAll;

    @BindView(R.id.img_select_all_all)
    ImageButton mTypeAll;

    @BindView(R.id.img_select_all_doorbell)
    ImageButton mTypeDoorbell;

    @BindView(R.id.img_select_all_pir)
    ImageButton mTypePir;

    @BindView(R.id.img_select_all_phone)
    ImageButton mTypePhone;

    @BindView(R.id.img_action_devices)
    ImageView mImgDeviceInditor;

    @BindView(R.id.img_action_date)
    ImageView mImgDateInditor;

    @BindView(R.id.historical_videos_action_mask)
    View mClickView;

    /**
     * Two rows of seven day cells. onCreate shows the second row for the two-week strip, and the
     * calendar animations hide and show both rows.
     */
    @BindView(R.id.day_views1)
    LinearLayout daysViews;

    @BindView(R.id.day_views2)
    LinearLayout daysViews2;

    /**
     * Dot under a day cell, switched on when that day has a non-zero record count and drawn green
     * when the day is highlighted. Dot n pairs with entry n - 1 of weekDays or twoWeekDays.
     */
    @BindView(R.id.week_status_dot1)
    View mDot1;
    @BindView(R.id.week_status_dot2)
    View mDot2;
    @BindView(R.id.week_status_dot3)
    View mDot3;
    @BindView(R.id.week_status_dot4)
    View mDot4;
    @BindView(R.id.week_status_dot5)
    View mDot5;
    @BindView(R.id.week_status_dot6)
    View mDot6;
    @BindView(R.id.week_status_dot7)
    View mDot7;

    @BindView(R.id.week_status_dot8)
    View mDot8;
    @BindView(R.id.week_status_dot9)
    View mDot9;
    @BindView(R.id.week_status_dot10)
    View mDot10;
    @BindView(R.id.week_status_dot11)
    View mDot11;
    @BindView(R.id.week_status_dot12)
    View mDot12;
    @BindView(R.id.week_status_dot13)
    View mDot13;
    @BindView(R.id.week_status_dot14)
    View mDot14;

    /**
     * Selection backgrounds behind the day numbers. updateDayViewsOneWeek and
     * updateDayViewsTwoWeeks hide them all, then show only the one whose date equals the selected
     * date.
     */
    @BindView(R.id.weekdays_img1)
    ImageView mDayBG1;
    @BindView(R.id.weekdays_img2)
    ImageView mDayBG2;
    @BindView(R.id.weekdays_img3)
    ImageView mDayBG3;
    @BindView(R.id.weekdays_img4)
    ImageView mDayBG4;
    @BindView(R.id.weekdays_img5)
    ImageView mDayBG5;
    @BindView(R.id.weekdays_img6)
    ImageView mDayBG6;
    @BindView(R.id.weekdays_img7)
    ImageView mDayBG7;

    @BindView(R.id.weekdays_img8)
    ImageView mDayBG8;
    @BindView(R.id.weekdays_img9)
    ImageView mDayBG9;
    @BindView(R.id.weekdays_img10)
    ImageView mDayBG10;
    @BindView(R.id.weekdays_img11)
    ImageView mDayBG11;
    @BindView(R.id.weekdays_img12)
    ImageView mDayBG12;
    @BindView(R.id.weekdays_img13)
    ImageView mDayBG13;
    @BindView(R.id.weekdays_img14)
    ImageView mDayBG14;
    /**
     * Day-of-month labels, filled from the yyyyMMdd dates of the status lists.
     */
    @BindView(R.id.weekday_tv1)
    TextView mDayTV1;
    @BindView(R.id.weekday_tv2)
    TextView mDayTV2;
    @BindView(R.id.weekday_tv3)
    TextView mDayTV3;
    @BindView(R.id.weekday_tv4)
    TextView mDayTV4;
    @BindView(R.id.weekday_tv5)
    TextView mDayTV5;
    @BindView(R.id.weekday_tv6)
    TextView mDayTV6;
    @BindView(R.id.weekday_tv7)
    TextView mDayTV7;

    @BindView(R.id.weekday_tv8)
    TextView mDayTV8;
    @BindView(R.id.weekday_tv9)
    TextView mDayTV9;
    @BindView(R.id.weekday_tv10)
    TextView mDayTV10;
    @BindView(R.id.weekday_tv11)
    TextView mDayTV11;
    @BindView(R.id.weekday_tv12)
    TextView mDayTV12;
    @BindView(R.id.weekday_tv13)
    TextView mDayTV13;
    @BindView(R.id.weekday_tv14)
    TextView mDayTV14;

    @BindView(R.id.event_month_left_arrow)
    ImageButton eventMonthLast;

    @BindView(R.id.event_month_right_arrow)
    ImageButton eventMonthNext;

    /**
     * Overlay above the video that draws the detected regions from onRenderNNInfo.
     * adjustSurfaceSize gives it the same size as mSF so the boxes line up with the picture.
     */
    @BindView(R.id.shape_drawing)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    RecordListAdapter videoAdapter;
    LinearLayoutManager layoutManager;
    LinearLayoutManager videoLayoutManager;
    DownloadListAdapter downloadAllAdapter;
    VideoDownloadPresenter presenter;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation slideAnimation;
    SurfaceHolder surfaceHolder;
    Surface surface;
    /**
     * Handle of the latest OSS video fetch started by loadVideoFile, kept so cancelDownloadTask
     * can stop it when another clip starts.
     */
    OSSAsyncTask downloadTask;
    /**
     * Single-video progress dialog and its child views. showDownloadDialog and
     * showLoadingDownloadDialog rebuild all of them each time, so they describe only the dialog
     * built last.
     */
    Dialog downloadDialog;
    CircleProgressBar downloadProgress;
    TextView downloadPercent;
    ImageButton downloadCancel;
    ImageView downloadDone;
    TextView downloadTip;
    /**
     * Created while the activity's fields are initialised, on the thread that builds the activity.
     * It carries UI updates, the delayed control hide and the simulated progress steps.
     */
    Handler handler = new Handler() {
    };
    /**
     * True while the month calendar is open. Each path that slides the calendar out resets it
     * before starting the animation.
     */
    boolean calendarVisible = false;
    boolean editMode = false;
    /**
     * playing is true while frames advance. paused is true before the first frame of a clip and
     * after resetPlayback, and it makes playOrPause rebuild the player instead of resuming it.
     */
    boolean playing = false;
    boolean paused = true;
    boolean allSelected = false;
    /**
     * Filled by deleteSelectedVideos with the rows being deleted, then read back by
     * handleDeleteResult when the server answers.
     */
    List<VideoFile> selectedVideos = new ArrayList<>();
    private List<Device> devices = new ArrayList<>();
    /**
     * allVideos holds every parsed video of the selected date, and shownVideos holds the filtered
     * subset. Both lists hold the same VideoFile objects, so a flag set through one is seen
     * through the other.
     */
    private List<VideoFile> allVideos = new ArrayList<>();
    private List<VideoFile> shownVideos = new ArrayList<>();
    private VideoType videoType = VideoType.All;
    /**
     * Lets handleVideoList call loadNewEvent at most once for this activity.
     */
    boolean triedFallback = false;
    /**
     * Null means every device is shown. Otherwise filterAndShowVideos keeps rows whose device name
     * equals this device's name.
     */
    private Device selectedDevice = null;
    /**
     * While false, the next filterAndShowVideos makes the first shown row the current video and
     * shows its cover. handleDeleteResult clears it when the current video is deleted.
     */
    boolean firstLoaded = false;
    List<String> calendarDates = new ArrayList<>();
    /**
     * Cover files begin with these bytes before the image data. filterAndShowVideos skips
     * thumbHeader.length bytes, eight for this string, before decoding the bitmap.
     */
    byte[] thumbHeader = new String("LiveHome").getBytes();
    /**
     * Parses the time built from a file name in parseHistoryVideo. No time zone is set, so the
     * device's default zone applies.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    ArrayList<SkuFreeTrial> trialPlans = new ArrayList<SkuFreeTrial>();

    /**
     * Set false by the new-event broadcast, which has already released playback and opened another
     * screen. While false, onPause and onStop skip their teardown; onResume sets it back to true.
     */
    boolean receiverActive = true;
    /**
     * Once the purchase screen has been launched, onPause stops finishing this activity, so the
     * user can come back to it.
     */
    boolean purchaseStarted = false;
    DeviceEventReceiver eventReceiver = new DeviceEventReceiver();

    /**
     * Replaced for each clip by createPlayer and set to null by releasePlayer. The feeding loops
     * in loadVideoFile compare the player they captured with this field to know when to stop.
     */
    EZCloudStoragePlayer player;
    Dialog resultDialog;
    boolean hardwareDecodeChecked = false;
    /**
     * Last known video size, 1280×720 until adjustSurfaceSize receives another.
     * onConfigurationChanged reuses it to lay out the surface again after a rotation.
     */
    int videoWidth = 1280;
    int videoHeight = 720;

    /**
     * Posted with a 3000 ms delay to hide the play controls. Callers remove any pending copy
     * before posting a new one, so only one hide is pending at a time.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hidePlayControls();
        }
    };
    AudioTrack audioTrack;
    /**
     * Makes onDayClicked and onCalendarDayClicked use the 14-day strip in twoWeekDays instead of
     * the 7-day strip in weekDays.
     */
    boolean twoWeekMode = false;
    /**
     * Filled by the week and two-week status callbacks. The update methods act only when the list
     * holds exactly 7 or 14 entries.
     */
    List<DayStatus> weekDays = new ArrayList<DayStatus>();
    List<DayStatus> twoWeekDays = new ArrayList<DayStatus>();
    /**
     * YUV420 planar unless checkHardwareDecode finds semi-planar among the AVC decoder's formats.
     */
    int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    /**
     * Timer and task are created and cleared as a pair. cancelPlayTimer clears both, and
     * startPlayTimer builds new ones only when both are null.
     */
    private Timer playTimer;
    private TimerTask playOrDownload;
    /**
     * Milliseconds of playback counted by the play timer, in 20 ms steps.
     */
    private long playedMs = 0;
    /**
     * Video the download paths work on, kept apart from playingVideo. A batch download moves it
     * along downloadList.
     */
    VideoFile currentVideo;
    /**
     * playBase is the first position the player reports for a clip, and playPosition is each later
     * report minus that base. Reports of 3.2 then 5.7 give positions 0 then 2.5.
     */
    float playBase = 0;
    float playPosition = 0;
    /**
     * Fraction of the current clip received, from 0 to 1. Download threads write it and
     * updatePlayProgress reads it for the secondary bar.
     */
    float cacheProgress = 0;
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Rows queued by allDownload. A progress of 0 means not started and 100 means done; this value
     * decides which row downloads next.
     */
    List<VideoFile> downloadList = new ArrayList<>();
    /**
     * Last video whose OSS fetch started, so cancelDownloadTask knows which cache file to delete.
     */
    VideoFile lastDownloadVideo = null;
    String incomingSn;
    /**
     * Video loaded in the player area, which may differ from currentVideo used by downloads.
     */
    VideoFile playingVideo;

    /**
     * Opens the purchase screen for the first device. The trial plans from the last list response
     * are attached only when there are any. Setting purchaseStarted keeps onPause from finishing
     * this screen while the purchase screen is shown.
     */
    private void startPurchase() {
        if (null != trialPlans && trialPlans.size() > 0) {
            Intent purchaseIntent = new Intent(this, PurchaseOnlineActivity.class);
            purchaseIntent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", this.trialPlans);
            purchaseIntent.putExtra("DEVICE_EXTRA", devices.get(0));
            startActivity(purchaseIntent);
        } else {
            Intent purchaseIntent = new Intent(this, PurchaseOnlineActivity.class);
            purchaseIntent.putExtra("DEVICE_EXTRA", devices.get(0));
            startActivity(purchaseIntent);
        }
        purchaseStarted = true;
    }

    /**
     * Fills the seven day cells from weekDays and does nothing unless exactly seven entries are
     * present. Each label is characters 6–7 of the yyyyMMdd date parsed as an int, so a day part
     * "05" shows as "5". Dots are only switched on here, green when highlighted; a cell with a
     * zero count keeps its earlier dot state. updateDayViewsOneWeek then marks the selected date.
     */
    private void updateOneWeekDayDots() {

        if (weekDays.size() == 7) {
            mDayTV1.setText(Integer.parseInt(weekDays.get(0).getDate().substring(6, 8)) + "");
            if (0 < weekDays.get(0).getCount()) {
                mDot1.setVisibility(View.VISIBLE);
                if(weekDays.get(0).isHighlighted()){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                }else{
                    mDot1.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }
            }

            mDayTV2.setText(Integer.parseInt(weekDays.get(1).getDate().substring(6, 8)) + "");
            if (0 < weekDays.get(1).getCount()) {
                mDot2.setVisibility(View.VISIBLE);
                if(weekDays.get(1).isHighlighted()){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                }else{
                    mDot2.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }
            }

            mDayTV3.setText(Integer.parseInt(weekDays.get(2).getDate().substring(6, 8)) + "");
            if (0 < weekDays.get(2).getCount()) {
                mDot3.setVisibility(View.VISIBLE);
                if(weekDays.get(2).isHighlighted()){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                }else{
                    mDot3.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }
            }

            mDayTV4.setText(Integer.parseInt(weekDays.get(3).getDate().substring(6, 8)) + "");
            if (0 < weekDays.get(3).getCount()) {
                mDot4.setVisibility(View.VISIBLE);
                if(weekDays.get(3).isHighlighted()){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                }else{
                    mDot4.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }
            }
            mDayTV5.setText(Integer.parseInt(weekDays.get(4).getDate().substring(6, 8)) + "");
            if (0 < weekDays.get(4).getCount()) {
                mDot5.setVisibility(View.VISIBLE);
                if(weekDays.get(4).isHighlighted()){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                }else{
                    mDot5.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }
            }
            mDayTV6.setText(Integer.parseInt(weekDays.get(5).getDate().substring(6, 8)) + "");
            if (0 < weekDays.get(5).getCount()) {
                mDot6.setVisibility(View.VISIBLE);
                if(weekDays.get(5).isHighlighted()){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                }else{
                    mDot6.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }
            }
            mDayTV7.setText(Integer.parseInt(weekDays.get(6).getDate().substring(6, 8)) + "");
            if (0 < weekDays.get(6).getCount()) {
                mDot7.setVisibility(View.VISIBLE);
                if(weekDays.get(6).isHighlighted()){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                }else{
                    mDot7.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }
            }

            updateDayViewsOneWeek();
        }
    }


    /**
     * Called whenever the player reports PCM parameters, so an earlier track is stopped if playing
     * and then released. A channel count above 1 gives stereo, otherwise mono. The buffer is the
     * platform minimum for these settings. play() starts at once, so samples written in
     * onPCMCallback are heard right away.
     */
    private void initAudioTrack(int sampleRateInHz, int channelConfig, int audioFormat) {
        if (null != audioTrack) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
        }
        int nChannelConfig;
        if (channelConfig > 1) {
            nChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            nChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, nChannelConfig, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, nChannelConfig,
                audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * Hides the bottom time bar and the play button. showPlayControls undoes this.
     */
    private void hidePlayControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * Shows the loading dialog and requests the current day's list on a worker thread. The answer
     * comes back through onVideoListCallback on the UI thread. With fewer than two devices the
     * device arrow is hidden, which matches clickActionViewsDevices opening the list only for more
     * than one device.
     */
    private void loadInitialVideos() {
        LoadingDialog.show(this, R.string.loading_tip_refeshing);
        new Thread() {
            @Override
            public void run() {
                if (null != devices) {
                    loadVideos(date.replace("-", ""), devices);
                }
            }
        }.start();
        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }
    }

    private void showPlayControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    /**
     * Sends calendar day taps to onCalendarDayClicked and month changes to onCalendarMonthChanged.
     */
    private void setupCalendarListeners() {
        mCalendar.setOnCalendarClickListener((y, m, dateStr) -> onCalendarDayClicked(y, m, dateStr));
        mCalendar.setOnCalendarDateChangedListener((y, m) -> onCalendarMonthChanged(y, m));
    }

    /**
     * Shows the controls and restarts the 3 s auto-hide, but only while playing, so the controls
     * of a paused clip stay on screen.
     */
    private void showPlayControlsTemporarily() {
        showPlayControls();
        handler.removeCallbacks(hideControlsRunnable);
        if (playing) {
            handler.postDelayed(hideControlsRunnable, 3000L);
        }
    }

    /**
     * Stores w×h as the video size, then resizes the surface and the overlay to the largest box of
     * that aspect ratio that fits the decor view.
     */
    private void adjustSurfaceSize(int w, int h) {
        int width;
        int height;
        videoWidth = w;
        videoHeight = h;

        // A product of 1 or less, such as 0×0 before the size is known, leaves the layout alone.
        if (videoWidth * videoHeight <= 1) return;
        // The sizes come from the decor view, so this gives a useful result only after the window
        // has been laid out.
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        int isCreate = getResources().getConfiguration().orientation;
        boolean isPortrait = isCreate == Configuration.ORIENTATION_PORTRAIT;
        // The decor size may still describe the previous orientation. Swapping makes width the
        // long side in landscape and the short side in portrait.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        width = screenWidth;
        height = screenHeight;
        // Both ratios are width over height; 1280×720 gives about 1.78.
        float videoRatio = (float) videoWidth / videoHeight;
        float screenRatio = (float) screenWidth / screenHeight;

        // On a 1080×2340 portrait screen with 1280×720 video, the screen ratio 0.46 is below 1.78,
        // so height = 1080 / 1.78 ≈ 607 and width stays 1080. On a 2340×1080 landscape screen the
        // ratio is 2.17, so width = 1080 × 1.78 = 1920 and height stays 1080.
        if (screenRatio < videoRatio)
            height = (int) ((float) screenWidth / videoRatio);
        else
            width = (int) ((float) screenHeight * videoRatio);

        // The buffer keeps the video's own size, and the view size set below scales it on screen.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mSF.setLayoutParams(lp);
        mSF.invalidate();

        // The overlay takes the same size as the surface, so shape coordinates map onto the same
        // area.
        ViewGroup.LayoutParams daLp = mSurfaceViewDrawShape.getLayoutParams();
        daLp.width = width;
        daLp.height = height;
        mSurfaceViewDrawShape.setLayoutParams(daLp);
        mSurfaceViewDrawShape.invalidate();
    }

    /**
     * Sets the player height, today's date, both lists and the filters. It reads devices.get(0),
     * so it must run only with a non-empty device list, as onCreate ensures. The 16:9 height is
     * screen width × 9 / 16; a width of 1080 gives 607.
     */
    private void initViews() {
        int playRatio = DisplayUtils.getScreenSize(this)[0] * 9 / 16;
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        playParams.height = playRatio;
        mPlayViews.setLayoutParams(playParams);
        // Builds today as yyyy-MM-dd, padding a month or day below 10 with a leading zero.
        Calendar calendar = Calendar.getInstance();
        date = calendar.get(Calendar.YEAR) + "";
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            date += "-0" + month;
        } else {
            date += "-" + month;
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            date += "-0" + day;
        } else {
            date += "-" + day;
        }
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        // updateDateTitle writes year/month into mDateTitle, and the next line overwrites that
        // with the full date.
        updateDateTitle();
        mDateTitle.setText(date.replace("-", "/"));
        // The fourth argument is true only when this screen was opened from customer service.
        videoAdapter = new RecordListAdapter(this, shownVideos, this,
                "FROM_CUSTOMER_SERVICE".equals(fromWhere), false);
        videoLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new ListDividerDecoration(HistoricalVideosForPlayOnlineBak.this,
                R.color.color_transparent, 8));
        mRecycleView.setLayoutManager(videoLayoutManager);
        mRecycleView.setAdapter(videoAdapter);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // When scrolling stops, covers are fetched for the visible rows not yet Downloaded.
            // The loop runs only when at least two rows are visible. Rows shown right after a
            // reload are handled by loadVisibleThumbnails instead.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItemPosition = videoLayoutManager.findFirstVisibleItemPosition();
                    int lastItemPosition = videoLayoutManager.findLastVisibleItemPosition();
                    if ((lastItemPosition - firstItemPosition) > 0) {
                        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                            if (shownVideos.get(i).getDownloadState() != DownloadState.Downloaded) {//如果没有下载过，就下载
                                String name = shownVideos.get(i).getFileName();

                                // The thumbnail object name is the video name with its extension
                                // swapped for ".jpg". Any name without .v6ts, .ts2, .ts3, .ts4 or
                                // .js2 goes through the ".mAudioTS" replace.
                                if (name.contains(".v6ts")) {
                                    name = name.replace(".v6ts", ".jpg");
                                } else if (name.contains(".ts2")) {
                                    name = name.replace(".ts2", ".jpg");
                                } else if (name.contains(".ts3")) {
                                    name = name.replace(".ts3", ".jpg");
                                } else if (name.contains(".ts4")) {
                                    name = name.replace(".ts4", ".jpg");
                                } else if (name.contains(".js2")) {
                                    name = name.replace(".js2", ".jpg");
                                } else {
                                    name = name.replace(".mAudioTS", ".jpg");
                                }

                                // Each row's cover is fetched on its own thread.
                                loadThumbnail(name, shownVideos.get(i));
                            }
                        }
                    }
                }
            }
        });

        deviceAdapter = new FilterListAdapter(this, devices, this);
        layoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(layoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 1)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);
        // A single device the user does not own hides the edit button. parseHistoryVideo makes
        // such rows non-deletable, and deleteSelectedVideos refuses them.
        if (null != devices && devices.size() == 1 && !devices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        setupCalendarListeners();
        // The Doorbell and PIR filters appear only when the first device has a doorbell button or
        // a PIR sensor.
        if (!devices.get(0).hasDoorbellButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }

        if (!devices.get(0).hasPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        // Warns about a skewed clock, then requests the calendar marks for the current month.
        checkTimeOffset();
        updateMonthStatus(devices);
    }

    /**
     * Opens a two-button dialog for the given row and ignores the call while one is already
     * showing. The positive button returns the video to the caller as extra "msg" with result code
     * 10001 and finishes the screen; the negative button only closes the dialog.
     */
    private void showVideoResultDialog(final VideoFile historicalMsg) {
        if (resultDialog != null && resultDialog.isShowing()) {
            return;
        }
        resultDialog = new Dialog(this, R.style.Common_Dialog);
        resultDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_result, null);
        resultDialog.setContentView(view);
        Window dialogWindow = resultDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = DisplayUtils.dp2px(this, 300);
        p.height = DisplayUtils.dp2px(this, 140);
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER);

        // The negative button only dismisses, through dismissResultDialog.
        Button button = (Button) view.findViewById(R.id.btn_negative);
        button.setOnClickListener(v -> dismissResultDialog(v));

        Button btnPositive = (Button) view.findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", historicalMsg);
                setResult(10001, intent);
                finish();
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }


    /**
     * True when every shown row is selected. An empty list also gives true, since no row fails the
     * check.
     */
    private boolean areAllSelected() {
        for (VideoFile h : shownVideos) {
            if (!h.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used when the file is already on the device. Instead of real progress,
     * simulateDownloadProgress runs the dialog from 0 to 100 and then closes it.
     */
    private void showDownloadDialog() {

        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(HistoricalVideosForPlayOnlineBak.this, R.style.Common_Dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(HistoricalVideosForPlayOnlineBak.this).inflate(R.layout.dialog_operation_progress, null);
        downloadDialog.setContentView(view);
        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = DisplayUtils.dp2px(this, 200);
        p.height = DisplayUtils.dp2px(this, 200);
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER);

        downloadProgress = (CircleProgressBar) view.findViewById(R.id.operation_progress);
        downloadPercent = (TextView) view.findViewById(R.id.operation_percent);
        downloadCancel = (ImageButton) view.findViewById(R.id.btn_cancel_op);
        downloadTip = (TextView) view.findViewById(R.id.operation_tip);
        downloadDone = (ImageView) view.findViewById(R.id.downlod_done_img);

        downloadCancel.setOnClickListener(v -> onDownloadCancelClicked(v));

        downloadDialog.show();
        // The first step is posted so it runs after show() has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                simulateDownloadProgress(0);
            }
        });
    }

    /**
     * On errno 0 the selected rows are removed from both lists. If the current video was among
     * them, the preview is reset and the list filtered again; clearing firstLoaded lets that
     * refilter choose a new first video. Edit mode is then toggled and the selection cleared. Any
     * other errno only closes the loading dialog and keeps the selection.
     */
    private void handleDeleteResult(int errno) {
        LoadingDialog.dismiss();
        switch (errno) {
            case 0:
                allVideos.removeAll(selectedVideos);
                shownVideos.removeAll(selectedVideos);
                if (selectedVideos.contains(playingVideo)) {
                    firstLoaded = false;
                    updatePlayProgress(0, 0);
                    playingVideo = null;
                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                    mImageViewPlayImg.setImageResource(R.drawable.default_history_thumb);
                    videoAdapter.notifyDataSetChanged();
                    if (allVideos.size() >= 0) {
                        filterAndShowVideos(videoType);
                    }
                }
                // toggleEditMode flips the mode only while rows are still shown.
                toggleEditMode();
                selectedVideos.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Dialog for a real download. Progress arrives through onDownloadProgress, and its cancel
     * button stops the presenter and deletes the partial file.
     */
    private void showLoadingDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(HistoricalVideosForPlayOnlineBak.this, R.style.Common_Dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(HistoricalVideosForPlayOnlineBak.this).inflate(R.layout.dialog_operation_progress, null);
        downloadDialog.setContentView(view);
        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = DisplayUtils.dp2px(this, 200);
        p.height = DisplayUtils.dp2px(this, 200);
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER);

        downloadProgress = (CircleProgressBar) view.findViewById(R.id.operation_progress);
        downloadPercent = (TextView) view.findViewById(R.id.operation_percent);
        downloadCancel = (ImageButton) view.findViewById(R.id.btn_cancel_op);
        downloadTip = (TextView) view.findViewById(R.id.operation_tip);
        downloadDone = (ImageView) view.findViewById(R.id.downlod_done_img);

        downloadCancel.setOnClickListener(v -> cancelDownload(v));

        downloadDialog.show();
    }

    /**
     * Moves the dialog forward by 10 each step and schedules the next step 50 ms later through
     * continueDownloadProgress. Starting from 0 it shows 10, 20 … 100 over ten steps, about half a
     * second. It then shows the done state and a toast, and closes the dialog 500 ms later.
     */
    private void simulateDownloadProgress(int progress) {
        final int next = progress + 10;
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress.setProgress(next);
                downloadPercent.setText(next + "%");
            }
        });
        if (next < 100) {
            handler.postDelayed(() -> continueDownloadProgress(next), 50);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadPercent.setVisibility(View.GONE);
                    downloadDone.setVisibility(View.VISIBLE);
                    downloadCancel.setVisibility(View.GONE);
                    downloadTip.setText(R.string.receive_suc);
                    Toast.makeText(HistoricalVideosForPlayOnlineBak.this, R.string.receive_suc, Toast.LENGTH_LONG).show();
                }
            });
            handler.postDelayed(() -> dismissDownloadDialogLater(), 500);
        }
    }

    /**
     * The API callback may arrive off the main thread, so the result is handled on the UI thread.
     */
    private void onDeleteResponse(int errno, Object data) {
        runOnUiThread(() -> handleDeleteResult(errno));
    }

    /**
     * Estimates the rows that fit by a 93 dp row height plus one for a partly visible row, capped
     * at the list size. A 900 px list at 3× density gives 900 / 279 + 1 = 4. Covers for those rows
     * are fetched unless already Downloaded.
     */
    private void loadVisibleThumbnails() {
        int showedCount = (mRecycleView.getHeight() / DisplayUtils.dp2px(this, 93)) + 1;
        if (shownVideos.size() <= showedCount) {
            showedCount = shownVideos.size();
        }
        for (int i = 0; i < showedCount; i++) {
            if (shownVideos.get(i).getDownloadState() != DownloadState.Downloaded) {//如果没有下载过，就下载
                String name = shownVideos.get(i).getFileName();

                // Same extension-to-.jpg mapping as the scroll listener, so both paths request the
                // same cover object.
                if (name.contains(".v6ts")) {
                    name = name.replace(".v6ts", ".jpg");
                } else if (name.contains(".ts2")) {
                    name = name.replace(".ts2", ".jpg");
                } else if (name.contains(".ts3")) {
                    name = name.replace(".ts3", ".jpg");
                } else if (name.contains(".ts4")) {
                    name = name.replace(".ts4", ".jpg");
                } else if (name.contains(".js2")) {
                    name = name.replace(".js2", ".jpg");
                } else {
                    name = name.replace(".mAudioTS", ".jpg");
                }

                loadThumbnail(name, shownVideos.get(i));
            }
        }
    }

    /**
     * If a valid copy of currentVideo exists, it is copied to the album unless already there,
     * marked saved in both lists, and the simulated dialog runs. Otherwise the real dialog opens,
     * playback pauses, and the presenter starts the download. onDownloadProgress,
     * onDownloadFinished and onDownloadDone take over from there.
     */
    private void downloadCurrentVideo() {
        String path = FileUtils2.getVideoPath(this, currentVideo);
        if (FileUtils2.isValidFile(path)) {
            File newFile = new File(FileUtils2.getAlbumPath(currentVideo));
            if (!newFile.exists()) {
                FileUtils2.copyToAlbum(this, new File(path), newFile);
                int index = shownVideos.indexOf(currentVideo);
                if (index > -1) {
                    shownVideos.get(index).setSaved(true);
                    allVideos.get(allVideos.indexOf(currentVideo)).setSaved(true);
                    videoAdapter.notifyDataSetChanged();
                }
            }
            showDownloadDialog();
        } else {
            showLoadingDownloadDialog();
            // Playback is paused with the same player so the clip can be resumed after the
            // download.
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_2);
            }
            presenter.download(currentVideo, true);
        }
    }

    /**
     * One step of the batch save. A file already on the device is copied to the album, its row set
     * to 100, and the first row still at 0 is taken next by recursion, once per local file. A file
     * not on the device starts a presenter download, and onDownloadDone continues the chain when
     * it ends. A toast appears for each local file.
     */
    private void downloadBatchNext() {
        String path = FileUtils2.getVideoPath(this, currentVideo);
        if (FileUtils2.isValidFile(path)) {
            File newFile = new File(FileUtils2.getAlbumPath(currentVideo));
            if (!newFile.exists()) {
                FileUtils2.copyToAlbum(this, new File(path), newFile);
            }

            // Progress and chaining happen only while the batch dialog is open; the single-video
            // flow skips this block.
            if (DownloadDialog.isShowing() && downloadAllAdapter != null) {
                int from = downloadList.indexOf(currentVideo);
                if (from > -1) {
                    downloadList.get(from).setProgress(100);
                    downloadAllAdapter.notifyDataSetChanged();
                    for (VideoFile h : downloadList) {
                        if (h.getProgress() == 0) {
                            currentVideo = h;
                            downloadBatchNext();
                            break;
                        }
                    }
                }
            }
            Toast.makeText(this, R.string.receive_suc, Toast.LENGTH_LONG).show();
        } else {
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_2);
            }
            presenter.download(currentVideo, true);
        }
    }

    /**
     * May be called off the main thread, so the toast is posted to it.
     */
    @Override
    public void onOpenFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnlineBak.this, R.string.cannot_open_msg, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Queues the selected shown rows and opens the batch dialog, doing nothing when none is
     * selected. Cancel empties downloadList, so the next onDownloadDone finds no index for
     * currentVideo and the chain stops.
     */
    @OnClick
    void allDownload() {
        downloadList.clear();
        if (null == shownVideos || shownVideos.size() < 1) {
            return;
        }
        for (VideoFile historicalMessage : shownVideos) {
            if (historicalMessage.isSelected()) {
                downloadList.add(historicalMessage);
            }
        }
        if (downloadList.size() <= 0) {
            return;
        }
        downloadAllAdapter = new DownloadListAdapter(HistoricalVideosForPlayOnlineBak.this, downloadList);
        DownloadDialog.show(this, downloadAllAdapter, new DownloadDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                downloadList.clear();
                DownloadDialog.dismiss();
            }
        });
        // The chain starts at the first queued row.
        currentVideo = downloadList.get(0);
        downloadBatchNext();
    }

    @OnClick
    void back() {
        finishActivity();
    }

    /**
     * Each type button passes its own view id, so selectDeviceType can highlight it and set
     * videoType.
     */
    @OnClick
    void clickActionDevicesAll() {
        selectDeviceType(R.id.img_select_all_all);
    }

    @OnClick
    void clickActionDevicesDoor() {
        selectDeviceType(R.id.img_select_all_doorbell);
    }

    @OnClick
    void clickActionDevicesPhone() {
        selectDeviceType(R.id.img_select_all_phone);
    }

    @OnClick
    void clickActionDevicesPir() {
        selectDeviceType(R.id.img_select_all_pir);
    }

    /**
     * Toggles the calendar with a slide animation. Opening it also turns the device arrow down and
     * the date arrow up.
     */
    @OnClick
    void clickActionViewsDate() {
        if (calendarVisible) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
        } else {
            calendarVisible = true;
            animateCalendarIn(mCalendarViews, videoLayout);
            mImgDeviceInditor.setImageResource(R.drawable.btn_add_dev_down);
            mImgDateInditor.setImageResource(R.drawable.btn_add_dev_up);
        }
    }

    /**
     * Opens or closes the device list only when there is more than one device. Opening it hides
     * the calendar at once, without the slide.
     */
    @OnClick
    void clickActionViewsDevices() {
        if (devices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.drawable.btn_add_dev_down);
            } else {
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.drawable.btn_add_dev_up);
                mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
            }
        }

    }

    /**
     * Asks for confirmation; only the positive button calls deleteSelectedVideos.
     */
    @OnClick
    void clickDelete() {
        AlertDialog finalDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnlineBak.this).create();
        finalDialog.setTitle(R.string.tip);
        finalDialog.setMessage(getString(R.string.delete_message_confirm));
        finalDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedVideos();
                        finalDialog.dismiss();
                    }
                });
        finalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finalDialog.dismiss();
                    }
                });
        finalDialog.show();
    }

    @OnClick
    void clickDownload() {
        downloadCurrentVideo();
    }

    /**
     * Flips the select-all state and applies it to every shown row. Rows hidden by the filters
     * keep their own selection.
     */
    @OnClick
    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.drawable.img_select);
        } else {
            mSelectAll.setImageResource(R.drawable.img_not_select);
        }
        for (VideoFile h : shownVideos) {
            h.setSelected(allSelected);
        }
        videoAdapter.notifyDataSetChanged();
    }

    @OnClick
    void clickSelectBtn() {
        toggleEditMode();
    }

    /**
     * Day cells 1–14 call onDayClicked with a zero-based index, so cell 10 passes 9.
     */
    @OnClick
    void dayViews10Click() {
        onDayClicked(9);
    }

    @OnClick
    void dayViews11Click() {
        onDayClicked(10);
    }

    @OnClick
    void dayViews12Click() {
        onDayClicked(11);
    }

    @OnClick
    void dayViews13Click() {
        onDayClicked(12);
    }

    @OnClick
    void dayViews14Click() {
        onDayClicked(13);
    }

    @OnClick
    void dayViews1Click() {
        onDayClicked(0);
    }

    @OnClick
    void dayViews2Click() {
        onDayClicked(1);
    }

    @OnClick
    void dayViews3Click() {
        onDayClicked(2);
    }

    @OnClick
    void dayViews4Click() {
        onDayClicked(3);
    }

    @OnClick
    void dayViews5Click() {
        onDayClicked(4);
    }

    @OnClick
    void dayViews6Click() {
        onDayClicked(5);
    }

    @OnClick
    void dayViews7Click() {
        onDayClicked(6);
    }

    @OnClick
    void dayViews8Click() {
        onDayClicked(7);
    }

    @OnClick
    void dayViews9Click() {
        onDayClicked(8);
    }

    /**
     * Called by the presenter when a download ends. State updates go through onDownloadDone on the
     * UI thread. If the single-video dialog is up, it shows the done state after 10 ms and closes
     * after 500 ms.
     */
    @Override
    public void onDownloadFinished(String path, boolean hasDownloaded) {
        runOnUiThread(() -> onDownloadDone(hasDownloaded));

        if (null != downloadDialog && downloadDialog.isShowing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadPercent.setVisibility(View.GONE);
                    downloadDone.setVisibility(View.VISIBLE);
                    downloadCancel.setVisibility(View.GONE);
                    downloadTip.setText(R.string.receive_suc);
                }
            }, 10);
            handler.postDelayed(() -> dismissDownloadDialog(), 500);
        }
    }

    /**
     * The arrows only move the calendar. This activity refreshes marks and title in
     * onCalendarMonthChanged, registered as the calendar's date-changed listener.
     */
    @OnClick
    void eventMonthLastClick() {
        mCalendar.showLastMonth();
    }

    @OnClick
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    /**
     * Requests the other orientation. onConfigurationChanged then rearranges the layout.
     */
    @OnClick
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Progress from the presenter, moved onto the UI thread.
     */
    @Override
    public void onDownloadProgress(int dlProgress) {
        runOnUiThread(() -> updateDownloadProgress(dlProgress));
    }

    /**
     * Tapping play on a row downloads that row rather than playing it; an expired row opens the
     * purchase screen instead.
     */
    @Override
    public void onRecordPlay(VideoFile historicalMsg) {
        if (historicalMsg.isExpired()) {
            startPurchase();
        } else {
            currentVideo = historicalMsg;
            downloadCurrentVideo();
        }
    }

    /**
     * Closes the calendar if it is open, then shows the result dialog for that row.
     */
    @Override
    public void onRecordDelete(VideoFile historicalMsg) {
        if (calendarVisible) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
        }
        showVideoResultDialog(historicalMsg);
    }

    /**
     * Collects the selected shown rows and joins their file names with commas, so names a and b
     * give "a,b". The checks run in order. Any non-deletable row shows the locked message;
     * otherwise a selected row that is playing shows a message; otherwise the request is sent;
     * with nothing selected a no-record toast appears.
     */
    void deleteSelectedVideos() {
        selectedVideos.clear();
        StringBuilder fileNames = new StringBuilder();
        boolean atLeast1Locked = false;
        boolean atLeast1Playing = false;
        for (VideoFile h : shownVideos) {
            if (h.isSelected()) {
                if (!h.isDeletable()) {
                    atLeast1Locked = true;
                }
                // The first name goes in without a leading comma.
                if ("".equals(fileNames.toString())) {
                    fileNames.append(h.getFileName());
                } else {
                    fileNames.append("," + h.getFileName());
                }
                // A row counts as playing only while a player exists and playing is true, so a
                // paused current clip can still be deleted.
                if (null != playingVideo && null != player && playing) {
                    if (h.equals(playingVideo)) {
                        atLeast1Playing = true;
                    }
                }
                selectedVideos.add(h);
            }
        }
        if (atLeast1Locked) {
            Toast.makeText(this, R.string.locked_msg, Toast.LENGTH_SHORT).show();
        } else if (atLeast1Playing) {
            Toast.makeText(this, R.string.downloading_msg, Toast.LENGTH_SHORT).show();
        } else if (selectedVideos.size() > 0) {
            // The loading dialog stays until handleDeleteResult closes it.
            LoadingDialog.show(this, R.string.loading_tip_refeshing);
            deleteRecords(fileNames.toString());
        } else {
            Toast.makeText(this, R.string.no_record_to_delete, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In landscape, back returns to portrait first, and a second press closes the screen.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        } else {
            finishActivity();
        }
    }

    /**
     * Tapping the video toggles the controls; showing them also starts the auto-hide.
     */
    @OnClick
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            showPlayControlsTemporarily();
        } else {
            hidePlayControls();
        }
    }

    /**
     * Landscape stretches the player area to the whole screen and removes it from under the title.
     * It hides the title, the actions, the list, any open panel and the edit bar. Portrait
     * restores the 16:9 height below the title and brings those views back. The skip buttons move
     * to 90 dp or 50 dp margins, and the surface is resized last with the stored video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenFlags(false);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();

            int[] view_params = DisplayUtils.getScreenSize(HistoricalVideosForPlayOnlineBak.this);
            p.height = view_params[1];
            p.width = view_params[0];
            // The landscape branch edits the existing layout params object in place.
            p.removeRule(RelativeLayout.BELOW);
            p.topMargin = 0;
            p.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.drawable.btn_add_dev_down);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
            }
            if (editMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.drawable.btn_his_video_full_screen_exit);
            RelativeLayout.LayoutParams p1 =
                    (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            p1.leftMargin = DisplayUtils.dp2px(this, 90);
            mPlayFont5.setLayoutParams(p1);
            RelativeLayout.LayoutParams p2 =
                    (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            p2.rightMargin = DisplayUtils.dp2px(this, 90);
            mPlayBack5.setLayoutParams(p2);
        } else {
            setFullScreenFlags(true);

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int playRatio = DisplayUtils.getScreenSize(HistoricalVideosForPlayOnlineBak.this)[0] * 9 / 16;
            p.height = playRatio;
            p.addRule(RelativeLayout.BELOW, R.id.lior_title);
            mPlayViews.setLayoutParams(p);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.drawable.btn_his_video_full_screen);
            RelativeLayout.LayoutParams p1 =
                    (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            p1.leftMargin = DisplayUtils.dp2px(this, 50);
            mPlayFont5.setLayoutParams(p1);
            RelativeLayout.LayoutParams p2 =
                    (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            p2.rightMargin = DisplayUtils.dp2px(this, 50);
            mPlayBack5.setLayoutParams(p2);
        }
        adjustSurfaceSize(videoWidth, videoHeight);
    }

    /**
     * Order matters here. The window feature must be requested before setContentView,
     * ButterKnife.bind must run before any view field is used, and the device list must be known
     * before initViews reads its first entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout extends under a transparent status bar with the light-status-bar flag,
            // which gives dark icons.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | TRANSIENT_BAR_FLAGS
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Only when a navigation bar is present do the window attributes also ask for sticky
        // immersive mode.
        if (FileUtils.hasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(attrs);
        }
        setContentView(R.layout.activity_historical_videos);

        ButterKnife.bind(this);
        // Pushes the top bar down by the status bar height, because the content is drawn behind
        // the status bar.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();

        params1.topMargin = DoorbellApplication.statusBarHeight;

        mTopViews.setLayoutParams(params1);

        Intent intent = getIntent();
        // Devices come from the intent when it carries them, otherwise from the application-wide
        // list. If the result is null or empty, the screen finishes below.
        if (intent.hasExtra(DoorbellApplication.EXTRA_DEVICES)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES);
        } else {
            devices = DoorbellApplication.devices;
        }
        if(devices != null && devices.size() > 0 && devices.get(0).getStorageDays() >= 7 ){
            twoWeekMode = true;
            daysViews2.setVisibility(View.VISIBLE);
        }
        // These two lines turn on two-week mode and show the second row regardless of the
        // storage-day check above.
        twoWeekMode = true;
        daysViews2.setVisibility(View.VISIBLE);
        // The presenter reports back through this activity's DownloadView methods and posts
        // through the shared handler.
        presenter = new VideoDownloadPresenter(this, handler, this);
        // Runs before any playback; a decoder that cannot be created throws out of onCreate.
        checkHardwareDecode();
        fromWhere = intent.getStringExtra("FROM_WHERE");
        if (null == devices || devices.size() == 0) {
            finish();
        } else {
            // The first device starts as the device filter and supplies the sn for the status
            // requests below.
            selectedDevice = devices.get(0);
            mCategoryTitle.setText(selectedDevice.getName());
            mTitle.setText(R.string.action_history_videos);
            DoorbellServerApi.Companion.getInstance().requestDeviceConfig(this, selectedDevice.getSn());
            initViews();
            // Two-week mode loads 14 day statuses, otherwise 7.
            if(twoWeekMode) {
                loadDayStatusFromServer();
            }else{
                loadWeekStatusFromServer();
            }
            //        prepare dir
            File coverDir = new File(FileUtils.getAppDir(this) + ServerConfig.msgCoverDir);
            // Covers are written into this directory. The other directory created here is deleted
            // again in onDestroy.
            if (!coverDir.exists()) {
                coverDir.mkdirs();
            }
            File idrDir = new File(FileUtils.getAppDir(this) + ServerConfig.msgIdrDir);
            if (!idrDir.exists()) {
                idrDir.mkdirs();
            }

            // The receiver is registered before loading starts, so events arriving during loading
            // are handled. onDestroy unregisters it.
            registerEventReceiver();
            loadInitialVideos();
            surfaceHolder = mSF.getHolder();
            // The surface is stored only in surfaceCreated. preparePlayerSurface passes whatever
            // is stored, so a clip started before creation gets null.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surface = holder.getSurface();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
            // Announces that history for the first device is open.
            Intent intent2 = new Intent(DoorbellApplication.ACTION_HISTORY_OPENED);
            intent2.putExtra("sn", devices.get(0).getSn());
            HistoricalVideosForPlayOnlineBak.this.sendBroadcast(intent2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The play timer is cancelled first, so no tick runs after teardown.
        cancelPlayTimer();
        // unregisterReceiver throws IllegalArgumentException for a receiver never registered, as
        // happens when onCreate finished early for lack of devices, so the call is wrapped.
        try {
            unregisterReceiver(eventReceiver);
        } catch (Exception e) {

        }
        // Removes the directory that onCreate created next to the cover directory.
        File fdir = new File(FileUtils.getAppDir(this) + ServerConfig.msgIdrDir);
        if (fdir.exists()) {
            FileUtils.deleteDir(FileUtils.getAppDir(this) + ServerConfig.msgIdrDir);
        }

    }

    /**
     * Skipped after a new-event broadcast, which already did this work. Otherwise playback is
     * released, an open single-video download is cancelled and its partial file deleted. The
     * screen then finishes unless the purchase screen was started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!receiverActive) {
            return;
        }
        releasePlayer();
        if (null != downloadDialog && downloadDialog.isShowing()) {
            presenter.cancelDownload();
            FileUtils2.deleteFile(FileUtils2.getVideoPath(this, currentVideo));
            downloadDialog.dismiss();
        }
        if (!purchaseStarted) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiverActive = true;
    }

    /**
     * Stops the overlay drawing when the screen is no longer visible, except on the new-event
     * path.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!receiverActive) {
            return;
        }
        stopShapeDrawing();
    }

    /**
     * Each call starts its own thread that issues the OSS request for the cover object.
     */
    public void loadThumbnail(String fileName, VideoFile videoFile) {
        new DownloadThread(this, videoFile, fileName).start();
    }

    /**
     * Neither skip button seeks. They only set the playing icon and show the controls.
     */
    @OnClick
    void playBack5() {
        mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_1);
        showPlayControlsTemporarily();
    }

    @OnClick
    void playFont5() {
        mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_1);
        showPlayControlsTemporarily();
    }

    /**
     * Closes the calendar first, and does nothing more when no video is loaded. A paused clip,
     * including one never started or already finished, is rebuilt through onVideoSelected. A
     * running clip toggles pause on the same player.
     */
    @OnClick
    void playOrPause() {
        if (calendarVisible) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
        }
        if (null == playingVideo) {
            return;
        }
        if (paused) {//开始播放
            if (null == playingVideo) {
                return;
            }
            onVideoSelected(playingVideo);
        } else {//播放状态
            if (playing) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_2);
                showPlayControls();
                handler.removeCallbacks(hideControlsRunnable);
            } else {
                mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_1);
                playing = true;
                player.pause(false);
                showPlayControlsTemporarily();
            }
        }
    }

    /**
     * Feeds one clip to the current player, either from its cache file or from OSS, writing the
     * cache while the data arrives.
     */
    public void loadVideoFile(String fileName, VideoFile h) {
        // The player this clip was made for; a later clip's player never takes its bytes.
        final EZCloudStoragePlayer feed = player;
        String name = FileUtils2.getCachePath(this, h);
        File file = new File(name);
        // A cache file over 100 bytes is replayed from disk; anything smaller is fetched again.
        if (file.exists() && file.length() > 100) {
            final File f = file;
            new Thread() {
                @Override
                public void run() {
                    byte[] bs = new byte[2048];
                    int len;
                    try {
                        // Waits 200 ms, then sends 2048-byte chunks to the player until end of
                        // file. cacheProgress is set to 1 because the whole file is already local.
                        Thread.sleep(200);
                        InputStream in = new FileInputStream(f);
                        cacheProgress = 1.0f;
                        while (true) {
                            len = in.read(bs);
                            if (len == -1) {
                                break;
                            }
                            // releasePlayer() nulls the player and the next clip replaces it. The
                            // feed loop checks this on every chunk and stops once it is not feed.
                            if (feed == player) {
                                feed.readData(bs, len);
                                Logger.debug(">><>:", "下载完成，len=" + len);
                            } else {
                                break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // Remembered so cancelDownloadTask can delete this clip's cache file if the fetch is
            // cut off.
            lastDownloadVideo = h;
            // Requests the object named fileName from the video's bucket; the progress callback
            // only logs.
            GetObjectRequest get = new GetObjectRequest(h.getBucket(), fileName);
            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
                }
            });
            // Each request is signed with OSSUtils.sign, using values that ServerConfig picks for
            // the video's ossFromId.
            OSSCustomSignerCredentialProvider ossSignProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    String sign = OSSUtils.sign(ServerConfig.hostForType(h.getOssFromId()), ServerConfig.hostForKind(h.getOssFromId()), content);
                    return sign;
                }
            };
            // A new client is made for each request on the video's endpoint, and downloadTask
            // keeps the handle for cancelling.
            OSSClient os = new OSSClient(getApplicationContext(), h.getEndpoint(), ossSignProvider);
            downloadTask = os.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    InputStream in = null;
                    FileOutputStream fos = null;
                    try {
                        in = result.getObjectContent();
                        byte[] buffer = new byte[2048];
                        int len;
                        int total = 0;
                        fos = new FileOutputStream(file);
                        while (true) {
                            len = in.read(buffer);
                            if (len == -1) {
                                break;
                            }
                            // Each chunk goes both to the player and to the cache file.
                            // cacheProgress is bytes so far over the video length, so 1,048,576 of
                            // 4,194,304 gives 0.25.
                            if (feed == player) {
                                feed.readData(buffer, len);
                                fos.write(buffer, 0, len);
                                total += len;
                                cacheProgress = total * 1.0f / h.getLength();
                            } else {
                                // A fetch cut short leaves no cache file to be replayed as whole.
                                file.delete();
                                break;
                            }
                        }
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error deletes the cache file, so a half-written file is not
                        // replayed later.
                        file.delete();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // On failure the cache file is deleted and the error logged, and the player
                // receives no data.
                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    String localName = FileUtils2.getCachePath(HistoricalVideosForPlayOnlineBak.this, h);
                    File localFile = new File(localName);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        Logger.error("ErrorCode", serviceException.getErrorCode());
                        Logger.error("RequestId", serviceException.getRequestId());
                        Logger.error("HostId", serviceException.getHostId());
                        Logger.error("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    /**
     * 选择设备类型
     */
    void selectDeviceType(int id) {
        // Resets the four type buttons to unselected, then highlights the one whose id was passed
        // and sets videoType. It refilters and closes the category panel. An unknown id keeps the
        // previous type but still refilters.
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        mTypeAll.setImageResource(R.drawable.btn_video_select_all_unselected);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        mTypeDoorbell.setImageResource(R.drawable.btn_video_select_doorbell_unselected);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        mTypePir.setImageResource(R.drawable.btn_video_select_pir_unselected);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        mTypePhone.setImageResource(R.drawable.btn_video_select_phone_unselected);
        switch (id) {
            case R.id.img_select_all_all:
                mTypeAll.setBackgroundResource(R.drawable.day_select_bg);
                mTypeAll.setImageResource(R.drawable.btn_video_select_all_selected);
                videoType = VideoType.All;
                break;
            case R.id.img_select_all_doorbell:
                mTypeDoorbell.setBackgroundResource(R.drawable.day_select_bg);
                mTypeDoorbell.setImageResource(R.drawable.btn_video_select_doorbell_selected);
                videoType = VideoType.Doorbell;
                break;
            case R.id.img_select_all_pir:
                mTypePir.setBackgroundResource(R.drawable.day_select_bg);
                mTypePir.setImageResource(R.drawable.btn_video_select_pir_selected);
                videoType = VideoType.PIR;
                break;
            case R.id.img_select_all_phone:
                mTypePhone.setBackgroundResource(R.drawable.day_select_bg);
                mTypePhone.setImageResource(R.drawable.btn_video_select_phone_selected);
                videoType = VideoType.Phone;
                break;
            default:
                break;
        }
        filterAndShowVideos(videoType);
        mCategoryViews.setVisibility(View.GONE);
    }

    /**
     * Creates an AVC decoder only to read its color formats, switches colorFormat to semi-planar
     * when that format is listed, and releases the decoder.
     */
    public void checkHardwareDecode() {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo mediaCodecInfo = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities =
                    mediaCodecInfo.getCapabilitiesForType("video/avc");
            for (int c : capabilities.colorFormats) {
                if (c == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
            }
            codec.release();
        } catch (IOException e) {
            // An IOException from creating the decoder is rethrown unchecked.
            throw new RuntimeException("failed init encoder", e);
        }
    }

    /**
     * Turns one list item into a VideoFile, or returns null. deviceSn, fileName, length and type
     * are required; if one is missing, getString throws and null is returned. Type "pir" maps to
     * PIR, "wifi" to Phone, and anything else to Doorbell. The cover path, time and saved flag are
     * then derived from the file name.
     */
    VideoFile parseHistoryVideo(JSONObject obj) {
        VideoFile msg;
        String sn;
        String name;
        try {
            msg = new VideoFile();
            sn = obj.getString("deviceSn");
            msg.setDeviceSn(sn);
            Device d = new Device();
            d.setSn(sn);
            // The deletable flag copies the owner flag of the matching app-wide device. The lookup
            // uses indexOf with a Device holding only the sn, so the match depends on
            // Device.equals.
            if (null != DoorbellApplication.devices && DoorbellApplication.devices.size() > 0) {
                int index = DoorbellApplication.devices.indexOf(d);
                if (index >= 0) {
                    msg.setDeletable(DoorbellApplication.devices.get(index).isOwner());

                }
            }
            if (obj.has("deviceName")) {
                msg.setDeviceName(obj.getString("deviceName"));
            }
            name = obj.getString("fileName");
            msg.setFileName(name);
            msg.setLength(obj.getLong("length"));
            if ("pir".equals(obj.getString("type"))) {
                msg.setType(VideoType.PIR);
            } else if ("wifi".equals(obj.getString("type"))) {
                msg.setType(VideoType.Phone);
            } else {
                msg.setType(VideoType.Doorbell);
            }
            if (obj.has("duration")) {
                msg.setDuration(obj.getLong("duration"));
            }
            if (obj.has("pk")) {
                msg.setPKey(obj.getString("pk"));
            }
            if(obj.has("bucket")){
                msg.setBucket(obj.getString("bucket"));
            }
            if (obj.has("endpoint")) {
                msg.setEndpoint(obj.getString("endpoint"));
            }
            if (obj.has("accept")) {
                msg.setAccept(obj.getInt("accept"));
            }
            // expire equal to 1 marks the row expired, which sends play attempts to the purchase
            // screen.
            if (obj.has("expire")) {
                msg.setExpired(obj.getInt("expire") == 1);
            }
            if (obj.has("is_vip")) {
                msg.setVip(obj.getBoolean("is_vip"));
            }
            if (obj.has("ossFromId")) {
                msg.setOssFromId(obj.getInt("ossFromId"));
            }
        } catch (JSONException e) {
            return null;
        }
        String dateStr = "";
        try {
            // Only the last path segment is used. Its extension is swapped for ".livehome" and the
            // sn is put in front to form the cover path. If a file exists there, the cover counts
            // as Downloaded.
            String[] str = name.split("/");
            Logger.debug(">>>str", name);
            String v6ts = "";
            if(str[str.length - 1].contains(".v6ts")){
                v6ts = str[str.length - 1].replace(".v6ts", ".livehome");
            }else if(str[str.length - 1].contains(".ts2")){
                v6ts = str[str.length - 1].replace(".ts2", ".livehome");
            }else if(str[str.length - 1].contains(".js2")){
                v6ts = str[str.length - 1].replace(".js2", ".livehome");
            }else{
                v6ts = str[str.length - 1].replace(".mAudioTS", ".livehome");
            }
            String path = sn + v6ts;
            msg.setCoverPath(FileUtils.getAppDir(HistoricalVideosForPlayOnlineBak.this)
                    + ServerConfig.msgCoverDir + path);
            if (new File(FileUtils.getAppDir(HistoricalVideosForPlayOnlineBak.this)
                    + ServerConfig.msgCoverDir + path).exists()) {
                msg.setDownloadState(DownloadState.Downloaded);
            }
            // The segment without its extension must start with fourteen digits, YYYYMMDDhhmmss,
            // which become "YYYY-MM-DD hh:mm:ss". A shorter value, or an extension not listed,
            // which leaves second empty, makes substring throw, and the item is dropped.
            String second = "";
            if(str[str.length - 1].contains(".v6ts")){
                second = str[str.length - 1].replace(".v6ts", "");
            }
            if(str[str.length - 1].contains(".ts2")){
                second = str[str.length - 1].replace(".ts2", "");
            }
            if(str[str.length - 1].contains(".ts3")){
                second = str[str.length - 1].replace(".ts3", "");
            }
            if(str[str.length - 1].contains(".ts4")){
                second = str[str.length - 1].replace(".ts4", "");
            }
            if(str[str.length - 1].contains(".mAudioTS")){
                second = str[str.length - 1].replace(".mAudioTS", "");
            }
            if(str[str.length - 1].contains(".js2")){
                second = str[str.length - 1].replace(".js2", "");
            }
            dateStr = second.substring(0, 4) + "-" + second.substring(4, 6)
                    + "-" + second.substring(6, 8) + " " + second.substring(8, 10)
                    + ":" + second.substring(10, 12) + ":" + second.substring(12, 14);
            msg.setTime(dateStr);
        } catch (Exception e) {
            return null;
        }
        try {
            try {
                // A time string the formatter cannot parse also drops the item.
                Date dateGMT0 = dateTimeFormat.parse(dateStr);
                msg.setDate(dateGMT0);
                msg.setDisplayTime(displayDateFormat.format(dateGMT0));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            // The row is marked saved when a saved copy exists under the device sn and the video's
            // save name.
            String url = FileUtils2.getSavedVideoPath(msg.getDeviceSn(), msg.getSaveName());
            if (new File(url).exists()) {
                msg.setSaved(true);
            }
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    @OnClick
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
    }

    @OnClick
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.drawable.btn_add_dev_down);
    }

    /**
     * Listens for device deletion, new events and the request to close after an event.
     */
    public void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");//new event
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");//dismiss dialog
        registerReceiver(eventReceiver, filter);
    }

    FilterListAdapter deviceAdapter;
    /**
     * Position 0 means all devices; other positions are offset by one, so position 2 selects
     * devices.get(1). The list is then refiltered with the current type.
     */
    @Override
    public void onFilterSelected(int position) {
        if (position == 0) {
            selectedDevice = null;
            mCategoryTitle.setText(R.string.select_all);
        } else {
            selectedDevice = devices.get(position - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.drawable.btn_add_dev_down);
        filterAndShowVideos(videoType);
    }

    /**
     * In edit mode a tap flips the row's selection and updates the select-all icon; otherwise the
     * tap plays the row.
     */
    @Override
    public void onRecordSelect(VideoFile historicalMsg) {
        if (calendarVisible) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
        }
        if (editMode) {
            historicalMsg.setSelected(!historicalMsg.isSelected());
        } else {
            onVideoSelected(historicalMsg);
            return;
        }

        videoAdapter.notifyDataSetChanged();
        // Recomputed after each tap so the select-all icon matches the rows.
        allSelected = areAllSelected();
        if (allSelected) {
            mSelectAll.setImageResource(R.drawable.img_select);
        } else {
            mSelectAll.setImageResource(R.drawable.img_not_select);
        }
    }


    void finishActivity() {
        finish();
    }

    @OnClick
    void clickCalendarViewsBG() {

    }

    @Override
    public void onDownloadStarted() {
    }


    /**
     * Handles three broadcasts. Deletion acts only when this screen has one device whose sn equals
     * udid. If this activity is on top, a dialog names the device before finishing; otherwise the
     * screen just finishes. A new event stops playback and downloads, clears receiverActive and
     * opens the incoming screen.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                final String udid = intent.getStringExtra("udid");
                if (devices != null && devices.size() == 1 && devices.get(0).getSn().equals(udid)) {
                    Activity topActivity = ActivityStack.getInstance().currentActivity();

                    if (topActivity != null && topActivity instanceof HistoricalVideosForPlayOnlineBak) {
                        final AlertDialog dialog = new AlertDialog.Builder(HistoricalVideosForPlayOnlineBak.this).create();
                        String name = "";
                        if (null != DoorbellApplication.devices && DoorbellApplication.devices.size() > 0) {
                            Device d = new Device();
                            d.setSn(udid);
                            int index = DoorbellApplication.devices.indexOf(d);
                            if (index >= 0) {
                                name = DoorbellApplication.devices.get(index).getName();
                            }
                        }
                        // The device name is looked up in the app-wide list; an unknown device
                        // shows the tip alone.
                        dialog.setTitle(getResources().getString(R.string.device_deleted_tip) + name);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog2, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // Cleared first so the onPause and onStop that follow startActivity skip their own
                // teardown.
                receiverActive = false;
                releasePlayer();
                if (null != downloadDialog && downloadDialog.isShowing()) {
                    presenter.cancelDownload();
                    FileUtils2.deleteFile(FileUtils2.getVideoPath(HistoricalVideosForPlayOnlineBak.this, currentVideo));
                    downloadDialog.dismiss();
                }
                incomingSn = intent.getStringExtra("sn");
                Intent intent2 = new Intent(HistoricalVideosForPlayOnlineBak.this, IncomingTelegram.class);
                intent2.putExtra("sn", incomingSn);
                startActivity(intent2);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                // The close request finishes this activity when isClose is true, which is also its
                // default.
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if (isClose) {
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineBak.class);
                }
            }
        }
    }

    private void dismissDownloadDialog() {
        downloadDialog.dismiss();
    }

    private void dismissResultDialog(View v) {
        resultDialog.dismiss();
    }

    /**
     * Closes the calendar, then flips edit mode only when rows are shown. Editing is set on
     * allVideos, so rows hidden by the filters follow too. The edit bar and the right button text
     * always follow the resulting mode.
     */
    private void toggleEditMode() {
        if (calendarVisible) {
            calendarVisible = false;
            animateCalendarOut(mCalendarViews);
            mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
        }
        if (shownVideos.size() > 0) {
            editMode = !editMode;
            for (VideoFile h : allVideos) {
                h.setEditing(editMode);
            }
            videoAdapter.setEditMode(editMode);
            videoAdapter.notifyDataSetChanged();
        }
        if (editMode) {
            mEditViews.setVisibility(View.VISIBLE);
            mRightBtn.setText(R.string.cancel);
        } else {
            mRightBtn.setText(R.string.action_edit);
            mEditViews.setVisibility(View.GONE);
        }
    }
    /**
     * Compares the device clock with the server time in seconds and warns when they differ by more
     * than a day, 86,400 s. A clock two days off gives 172,800 and shows the toast.
     */
    private void checkTimeOffset() {
        long timeOffset = (System.currentTimeMillis() / 1000) - DoorbellApplication.serverTime;
        Logger.debug("timeOff", "timeOff=" + timeOffset);
        if (Math.abs(timeOffset) > 3600 * 24) {
            Toast.makeText(this, R.string.check_the_time, Toast.LENGTH_LONG).show();
        }
    }

    private void onDownloadCancelClicked(View v) {
        downloadDialog.dismiss();
    }

    /**
     * index is 0..13 from the cell clicks. The entry's yyyyMMdd date is rewritten as yyyy-MM-dd,
     * the strip refreshed, and the list reloaded. When the status list is not complete, date stays
     * as it was and the same day is reloaded.
     */
    private void onDayClicked(int index){
        if (twoWeekMode) {
            if (twoWeekDays.size() == 14) {//两周模式，显示当天视频
                DayStatus twoWeek = twoWeekDays.get(index);
                date = twoWeek.getDate().substring(0, 4) + "-" + twoWeek.getDate().substring(4, 6) + "-" + twoWeek.getDate().substring(6, 8);
                Logger.debug(">>>s", date);
                updateTwoWeekDayViews();
            }
        } else {//一周模式，显示当天视频
            if (weekDays.size() == 7) {
                DayStatus oneWeek = weekDays.get(index);
                date = oneWeek.getDate().substring(0, 4) + "-" + oneWeek.getDate().substring(4, 6) + "-" + oneWeek.getDate().substring(6, 8);
                Logger.debug(">>>s", date);
                updateOneWeekDayDots();
            }
        }
        reloadVideos();
    }

    /**
     * Slides the calendar out. Only when the animation ends is it hidden, with the day rows shown
     * again and the month arrows hidden. clearAnimation first stops a slide-in that is still
     * running.
     */
    private void animateCalendarOut(View calendar) {
        fadeOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_out_up);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                daysViews2.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                calendar.setVisibility(View.GONE);
            }
        });
        calendar.clearAnimation();
        calendar.startAnimation(fadeOutAnimation);
    }

    /**
     * Cancels the presenter's download and deletes the partial file for currentVideo, then closes
     * the dialog.
     */
    private void cancelDownload(View v) {
        presenter.cancelDownload();
        FileUtils2.deleteFile(FileUtils2.getVideoPath(HistoricalVideosForPlayOnlineBak.this, currentVideo));
        downloadDialog.dismiss();
    }

    private void deleteRecords(String fileNames) {
        DoorbellServerApi.Companion.getInstance().deleteVideos(this, fileNames, (errno, data) -> onDeleteResponse(errno, data));
    }

    private void continueDownloadProgress(int progress) {
        simulateDownloadProgress(progress);
    }

    /**
     * An expired row opens purchase. Otherwise a loading dialog is shown and dismissed 800 ms
     * later whatever the player's state, and playback starts.
     */
    private void onVideoSelected(VideoFile historicalMessageToPlay) {
        if (historicalMessageToPlay.isExpired()) {
            startPurchase();
        } else {
            LoadingDialog.show(this, 0);
            handler.postDelayed(() -> LoadingDialog.dismiss(), 800);
            playVideo(historicalMessageToPlay);
        }
    }

    private void dismissDownloadDialogLater() {
        downloadDialog.dismiss();
    }

    /**
     * Starts the slide-in. When it ends, the calendar and arrows become visible and the day rows
     * hide.
     */
    private void animateCalendarIn(View calendar, View videoLayout) {
        fadeInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_in_up);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                calendar.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
                daysViews2.setVisibility(View.GONE);
            }
        });

        calendar.startAnimation(fadeInAnimation);

        slideAnimation = AnimationUtils.loadAnimation(HistoricalVideosForPlayOnlineBak.this, R.anim.slide_up);
    }

    /**
     * Fetches 14 day statuses for the selected device. Each entry is a string like
     * "[YYYYMMDD,3,1]"; brackets are removed and it is split on commas into date, count and an
     * optional highlight flag, where 1 means highlighted. A missing or bad flag is ignored.
     * Entries are appended without clearing the list, and an array of any other length is skipped.
     */
    private void loadDayStatusFromServer() {
        DoorbellServerApi.Companion.getInstance().getTwoWeekStatus(this, selectedDevice.getSn(), new ApiCallback() {
            @Override
            public void onResult(int resultCode, @Nullable Object data) {
                try {
                    // The data is cast to JSONObject; null or another type throws and is caught
                    // below.
                    JSONObject jsonObject = ((JSONObject) data);
                    if (jsonObject.has("content")) {
                        JSONArray array = jsonObject.getJSONArray("content");
                        if(array.length() == 14){
                            for(int i=0; i<14; i++){
                                String item = array.getString(i);
                                String[] params = item.replace("[","").replace("]","").split(",");
                                Logger.debug(">>>s",item);
                                DayStatus day = new DayStatus();
                                day.setDate(params[0]);
                                day.setCount(Integer.parseInt(params[1]));
                                try{
                                    if(Integer.parseInt(params[2]) == 1){
                                        day.setHighlighted(true);
                                    }else{
                                        day.setHighlighted(false);
                                    }
                                }catch (Exception e){

                                }
                                twoWeekDays.add(day);
                            }

                            // The strip is refreshed on the main thread once all 14 entries are
                            // in.
                            runOnUiThread(()-> updateTwoWeekDayViews());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same parsing as loadDayStatusFromServer, but for a seven-entry array that fills weekDays.
     */
    private void loadWeekStatusFromServer() {
        DoorbellServerApi.Companion.getInstance().getWeekStatus(this, selectedDevice.getSn(), new ApiCallback() {
            @Override
            public void onResult(int resultCode, @Nullable Object data) {
                try {
                    JSONObject jsonObject = ((JSONObject) data);
                    if (jsonObject.has("content")) {
                        JSONArray array = jsonObject.getJSONArray("content");
                        if(array.length() == 7){
                            for(int i=0; i<7; i++){
                                String item = array.getString(i);
                                String[] params = item.replace("[","").replace("]","").split(",");
                                Logger.debug(">>>s",item);
                                DayStatus day = new DayStatus();
                                day.setDate(params[0]);
                                day.setCount(Integer.parseInt(params[1]));
                                try{
                                    if(Integer.parseInt(params[2]) == 1){
                                        day.setHighlighted(true);
                                    }else{
                                        day.setHighlighted(false);
                                    }
                                }catch (Exception e){

                                }
                                weekDays.add(day);
                            }
                            runOnUiThread(()-> updateOneWeekDayDots());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears both lists, shows loading, returns the strip to its day-row state and requests the
     * list for date. handleVideoList then appends the answer into the now empty allVideos.
     */
    private void reloadVideos() {
        mDateTitle.setText(date.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.drawable.btn_add_dev_down);
        allVideos.clear();
        shownVideos.clear();
        LoadingDialog.show(this, R.string.loading_tip_refeshing);
        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);
        daysViews2.setVisibility(View.VISIBLE);
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        calendarVisible = false;
        // Called from the UI thread, unlike loadInitialVideos, which makes the same request on a
        // worker thread.
        loadVideos(date.replace("-", ""), devices);
    }

    private void loadNewEvent(String fromSid) {
        DoorbellServerApi.Companion.getInstance().getLatestVideo(this, fromSid, (errno, data) -> onNewEventReceived(errno, data));
    }

    /**
     * A month below 10 gets a leading zero, so month 3 shows as year followed by "/03".
     */
    private void updateDateTitle() {
        if (month < 10) {
            mCalendarDate.setText(year + "/0" + month);
            mDateTitle.setText(year + "/0" + month);
        } else {
            mCalendarDate.setText(year + "/" + month);
            mDateTitle.setText(year + "/" + month);
        }
    }

    /**
     * Asks which days of the shown month have videos for all devices, sending the year with a
     * two-digit month and the device sns joined by commas. Every date in content.normal is marked,
     * with flag 0 when it also appears in content.exp and 1 otherwise. A missing exp or normal
     * array throws, and the month stays unmarked.
     */
    private void updateMonthStatus(List<Device> devices) {
        String dateParam = "" + year;
        if (month < 10) {
            dateParam += "0" + month;
        } else {
            dateParam += month;
        }
        // Old marks are cleared before the request, so a failed request leaves the month without
        // marks.
        calendarDates.clear();
        mCalendar.clearMarks();
        StringBuilder udIds = new StringBuilder();
        for (Device d : devices) {
            if ("".equals(udIds.toString())) {
                udIds.append(d.getSn());
            } else {
                udIds.append("," + d.getSn());
            }
        }
        DoorbellServerApi.Companion.getInstance().getMonthStatus(this, dateParam, udIds.toString(), new ApiCallback() {
            @Override
            public void onResult(int resultCode, @Nullable Object data) {
                if (0 == resultCode) {
                    try {
                        JSONObject jsonObject = ((JSONObject) data);
                        List<String> dates = new ArrayList<String>();

                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONArray exp = content.getJSONArray("exp");
                        if (null != exp && exp.length() > 0) {
                            for (int i = 0; i < exp.length(); i++) {
                                dates.add(exp.getString(i));
                            }
                        }

                        JSONArray normal = content.getJSONArray("normal");
                        if (null != normal && normal.length() > 0) {
                            int[] flags = new int[normal.length()];
                            for (int i = 0; i < normal.length(); i++) {
                                String s = normal.getString(i);
                                // Server dates arrive as yyyyMMdd and are stored in calendarDates
                                // as yyyy-MM-dd.
                                String dateStr = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
                                calendarDates.add(dateStr);

                                if (dates.contains(s)) {
                                    flags[i] = 0;
                                } else {
                                    flags[i] = 1;
                                }
                            }
                            // Marks are added on the UI thread; flags[i] belongs to the i-th date
                            // added.
                            runOnUiThread(() -> mCalendar.addMarks(calendarDates, flags));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Resets the seven backgrounds and text colors, then marks the cell whose date equals the
     * selected date. It gets white text, its dot hidden, and a green background when the day is
     * highlighted. weekDays must hold seven entries, which the caller checks.
     */
    private void updateDayViewsOneWeek() {
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);

        mDayTV1.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV2.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV3.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV4.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV5.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV6.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV7.setTextColor(getResources().getColor(R.color.color_text_1));

        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(date) && date.replace("-", "").equals(weekDays.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white));
                        mDot1.setVisibility(View.INVISIBLE);

                        try{
                            if(weekDays.get(i).isHighlighted()){
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white));
                        mDot2.setVisibility(View.INVISIBLE);

                        try{
                            if(weekDays.get(i).isHighlighted()){
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG2.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(R.color.white));
                        mDot3.setVisibility(View.INVISIBLE);

                        try{
                            if(weekDays.get(i).isHighlighted()){
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG3.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(R.color.white));
                        mDot4.setVisibility(View.INVISIBLE);

                        try{
                            if(weekDays.get(i).isHighlighted()){
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG4.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(R.color.white));
                        mDot5.setVisibility(View.INVISIBLE);

                        try{
                            if(weekDays.get(i).isHighlighted()){
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG5.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white));
                        mDot6.setVisibility(View.INVISIBLE);

                        try{
                            if(weekDays.get(i).isHighlighted()){
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG6.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(R.color.white));
                        mDot7.setVisibility(View.INVISIBLE);

                        try{
                            if(weekDays.get(i).isHighlighted()){
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Same marking as updateDayViewsOneWeek, applied to all 14 cells from twoWeekDays.
     */
    private void updateDayViewsTwoWeeks() {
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

        mDayTV1.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV2.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV3.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV4.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV5.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV6.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV7.setTextColor(getResources().getColor(R.color.color_text_1));

        mDayTV8.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV9.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV10.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV11.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV12.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV13.setTextColor(getResources().getColor(R.color.color_text_1));
        mDayTV14.setTextColor(getResources().getColor(R.color.color_text_1));

        for (int i = 0; i < 14; i++) {
            if (!TextUtils.isEmpty(date) && date.replace("-", "").equals(twoWeekDays.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white));
                        mDot1.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white));
                        mDot2.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG2.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(R.color.white));
                        mDot3.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG3.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(R.color.white));
                        mDot4.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG4.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(R.color.white));
                        mDot5.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG5.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white));
                        mDot6.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG6.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(R.color.white));
                        mDot7.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    case 7:
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(R.color.white));
                        mDot8.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG8.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    case 8:
                        mDayBG9.setVisibility(View.VISIBLE);
                        mDayTV9.setTextColor(getResources().getColor(R.color.white));
                        mDot9.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG9.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;

                    case 9:
                        mDayBG10.setVisibility(View.VISIBLE);
                        mDayTV10.setTextColor(getResources().getColor(R.color.white));
                        mDot10.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG10.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    case 10:
                        mDayBG11.setVisibility(View.VISIBLE);
                        mDayTV11.setTextColor(getResources().getColor(R.color.white));
                        mDot11.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG11.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    case 11:
                        mDayBG12.setVisibility(View.VISIBLE);
                        mDayTV12.setTextColor(getResources().getColor(R.color.white));
                        mDot12.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG12.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    case 12:
                        mDayBG13.setVisibility(View.VISIBLE);
                        mDayTV13.setTextColor(getResources().getColor(R.color.white));
                        mDot13.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG13.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    case 13:
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(R.color.white));
                        mDot14.setVisibility(View.INVISIBLE);

                        try{
                            if(twoWeekDays.get(i).isHighlighted()){
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.day_select_bg_green));
                            }else{
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                            }
                        }catch (Exception e){
                            mDayBG14.setBackground(getResources().getDrawable(R.drawable.day_select_bg));
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The date parameter hides the field and must already be yyyyMMdd. Device sns are joined with
     * commas, so two devices give "sn1,sn2".
     */
    private void loadVideos(final String date, List<Device> devices) {
        StringBuilder deviceSns = new StringBuilder();
        for (Device device : devices) {
            if ("".equals(deviceSns.toString())) {
                deviceSns.append(device.getSn());
            } else {
                deviceSns.append("," + device.getSn());
            }
        }
        requestVideos(date, deviceSns.toString());
    }

    /**
     * Sorts allVideos newest first and rebuilds shownVideos from the rows that match the device
     * filter and videoType. It then fetches visible covers, picks the current row on the first
     * load, flags that row as playing, updates the count label and refreshes the list.
     */
    private void filterAndShowVideos(VideoType et) {
        // Comparing rhs with lhs reverses the Date order, so later recordings come first.
        Collections.sort(allVideos, (lhs, rhs) -> rhs.getDate().compareTo(lhs.getDate()));

        shownVideos.clear();
        if (null != allVideos && allVideos.size() > 0) {
            for (VideoFile h : allVideos) {
                switch (et) {
                    case All:
                        // The device filter compares names, not sns.
                        if (selectedDevice != null) {
                            if (h.getDeviceName().equals(selectedDevice.getName())) {
                                shownVideos.add(h);
                            }
                        } else {
                            shownVideos.add(h);
                        }
                        break;
                    case PIR:
                    case Doorbell:
                    case Phone:
                        if (selectedDevice != null) {
                            if (h.getDeviceName().equals(selectedDevice.getName()) && h.getType() == et) {
                                shownVideos.add(h);
                            }
                        } else {
                            if (h.getType() == et) {
                                shownVideos.add(h);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        loadVisibleThumbnails();

        // On the first load the newest shown row becomes playingVideo and its duration is shown.
        // If its cover is on disk, the bytes after the header are decoded into the preview.
        if (null != shownVideos && shownVideos.size() > 0 && !firstLoaded) {
            firstLoaded = true;
            playingVideo = shownVideos.get(0);
            mDuration.setText(FileUtils.formatDuration(playingVideo.getDuration() / 1000));
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                if (playingVideo.getDownloadState() == DownloadState.Downloaded) {
                    byte[] imageData = FileUtils.readFile(playingVideo.getCoverPath());
                    if (imageData != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(
                                imageData, thumbHeader.length, imageData.length - thumbHeader.length);
                        if (bmp != null) {
                            mImageViewPlayImg.setImageBitmap(bmp);
                        }
                    }
                    if (LoadingDialog.isShowing()) {
                        LoadingDialog.dismiss();
                    }
                }
            }
        } else {
            // Outside the first load, the loading dialog is dismissed on the UI thread.
            runOnUiThread(() -> LoadingDialog.dismiss());
        }
        // Only the row equal to playingVideo is flagged as playing, so the adapter can highlight
        // it.
        try {
            if (null != shownVideos && shownVideos.size() > 0) {
                if (null != playingVideo) {
                    for (int i = 0; i < shownVideos.size(); i++) {
                        if (playingVideo.equals(shownVideos.get(i))) {
                            shownVideos.get(i).setPlaying(true);
                        } else {
                            shownVideos.get(i).setPlaying(false);
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
        mVideoCountViews.setVisibility(View.VISIBLE);
        int videoCount = shownVideos == null ? 0 : shownVideos.size();
        String showLabel = String.format(getResources().getString(R.string.video_count), videoCount);
        mVideoCount.setText(showLabel);

        videoAdapter.notifyDataSetChanged();
    }

    /**
     * The account id is sent with the date and sns; the answer returns through
     * onVideoListCallback.
     */
    private void requestVideos(String date, String deviceSns) {
        DoorbellServerApi.Companion.getInstance().getVideoList(this, date, deviceSns, DoorbellApplication.accountId, (errno, data) -> onVideoListCallback(errno, data));
    }

    /**
     * Fills the 14 day cells like updateOneWeekDayDots and does nothing unless all 14 entries are
     * present. The first cell turns green only when the first device's service type is 1 and the
     * day is highlighted; the other cells check the highlight alone. An exception while choosing a
     * color falls back to the plain dot.
     */
    private void updateTwoWeekDayViews() {
        if (twoWeekDays.size() == 14) {
            mDayTV1.setText(Integer.parseInt(twoWeekDays.get(0).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(0).getCount()) {
                mDot1.setVisibility(View.VISIBLE);
                try{
                    if(devices.get(0).getServiceType() == 1){
                        if(twoWeekDays.get(0).isHighlighted()){
                            mDot1.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                        }else{
                            mDot1.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                        }
                    }else{
                        mDot1.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }

            mDayTV2.setText(Integer.parseInt(twoWeekDays.get(1).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(1).getCount()) {
                mDot2.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(1).isHighlighted()){
                        mDot2.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot2.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }

            mDayTV3.setText(Integer.parseInt(twoWeekDays.get(2).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(2).getCount()) {
                mDot3.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(2).isHighlighted()){
                        mDot3.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot3.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }

            mDayTV4.setText(Integer.parseInt(twoWeekDays.get(3).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(3).getCount()) {
                mDot4.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(3).isHighlighted()){
                        mDot4.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot4.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV5.setText(Integer.parseInt(twoWeekDays.get(4).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(4).getCount()) {
                mDot5.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(4).isHighlighted()){
                        mDot5.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot5.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV6.setText(Integer.parseInt(twoWeekDays.get(5).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(5).getCount()) {
                mDot6.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(5).isHighlighted()){
                        mDot6.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot6.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV7.setText(Integer.parseInt(twoWeekDays.get(6).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(6).getCount()) {
                mDot7.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(6).isHighlighted()){
                        mDot7.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot7.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }

            mDayTV8.setText(Integer.parseInt(twoWeekDays.get(7).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(7).getCount()) {
                mDot8.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(7).isHighlighted()){
                        mDot8.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot8.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot8.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV9.setText(Integer.parseInt(twoWeekDays.get(8).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(8).getCount()) {
                mDot9.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(8).isHighlighted()){
                        mDot9.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot9.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot9.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV10.setText(Integer.parseInt(twoWeekDays.get(9).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(9).getCount()) {
                mDot10.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(9).isHighlighted()){
                        mDot10.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot10.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot10.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV11.setText(Integer.parseInt(twoWeekDays.get(10).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(10).getCount()) {
                mDot11.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(10).isHighlighted()){
                        mDot11.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot11.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot11.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV12.setText(Integer.parseInt(twoWeekDays.get(11).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(11).getCount()) {
                mDot12.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(11).isHighlighted()){
                        mDot12.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot12.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot12.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV13.setText(Integer.parseInt(twoWeekDays.get(12).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(12).getCount()) {
                mDot13.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(12).isHighlighted()){
                        mDot13.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot13.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot13.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }
            mDayTV14.setText(Integer.parseInt(twoWeekDays.get(13).getDate().substring(6, 8)) + "");
            if (0 < twoWeekDays.get(13).getCount()) {
                mDot14.setVisibility(View.VISIBLE);
                try{
                    if(twoWeekDays.get(13).isHighlighted()){
                        mDot14.setBackground(getResources().getDrawable(R.drawable.week_status_dot_green));
                    }else{
                        mDot14.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                    }
                }catch (Exception e){
                    mDot14.setBackground(getResources().getDrawable(R.drawable.week_status_dot));
                }

            }

            updateDayViewsTwoWeeks();
        }
    }

    /**
     * createPlayer must run before loadVideoFile, which captures the current player as the only
     * one allowed to receive the bytes. The surface is toggled invisible and visible,
     * cacheProgress reset, and the controls shown with their 3 s hide. The overlay is stopped and
     * restarted 30 ms later.
     */
    void preparePlayerSurface() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        cacheProgress = 0;

        createPlayer();
        player.setSurface(surface);
        loadVideoFile(playingVideo.getFileName(), playingVideo);
        showPlayControls();
        handler.postDelayed(hideControlsRunnable, 3000L);
        stopShapeDrawing();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startShapeDrawing();
            }
        },30);

    }

    /**
     * Builds a player for playingVideo with its cache path and wires the callbacks. onPlaying
     * updates position and buttons on the UI thread, and onComplete resets without filling the
     * bar. The PCM callbacks feed audioTrack, and detection info becomes overlay shapes.
     */
    void createPlayer() {
        player = new EZCloudStoragePlayer(
                ServerConfig.hostForType(playingVideo.getOssFromId()),
                ServerConfig.hostForKind(playingVideo.getOssFromId()),
                FileUtils2.getCachePath(this, playingVideo),false);
        player.setListener(new EZCloudStoragePlayer.Listener() {
            @Override
            public void onPerpare() {
                Logger.info(">>>>>$$", "onPerpare");
            }

            // A new start clears playBase so the first onPlaying report becomes the base, and
            // restarts the 20 ms play timer.
            @Override
            public void onStart() {
                playBase = 0;
                startPlayTimer();
                Logger.info(">>>>>$$", "onStart");
            }

            // Called on the player's side; updatePlayProgress reads the value later on the UI
            // thread.
            @Override
            public void onCached(float s) {
                cacheProgress = s;
            }

            @Override
            public void onPlaying(float s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first report of a clip becomes the base, so positions count from
                        // zero.
                        if (playBase == 0) {
                            playBase = s;
                        }
                        playPosition = s - playBase;
                        paused = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;
                        mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_1);
                        updatePlayProgress(playPosition, playBase);
                    }
                });
            }

            @Override
            public void onStop() {
                Logger.info(">>>>>$$", "onStop");
            }

            @Override
            public void onComplete() {
                Logger.info(">>>>>$$", "onComplete_1");
                Logger.debug("....", "restProgress false onComplete");
                resetPlayback(false);
            }

            private void updateProgress(float s) {
                updatePlayProgress(s, 0);
            }

            // The reported duration, divided by 1000 only for the log, is passed as the position
            // argument of updatePlayProgress.
            @Override
            public void onCheckoutInfo(int all, int index, float duration) {
                Logger.info(">>>>>$$", "onCheckoutInfo duration=" + duration / 1000.0f);
                runOnUiThread(() -> updateProgress(duration));
            }

            @Override
            public void onError(int errno, String errtxt) {
                Logger.info(">>>>>", "errno=" + errno + "——onError,errtxt=" + errtxt);
            }

            // Writes the whole buffer, not dataSize bytes, and only once a track exists.
            @Override
            public void onPCMCallback(byte[] data, int dataSize, float position) {
                Logger.debug("onPCMCallback",
                        "data size = " + data.length + "_dataSize=" + dataSize + "_position=" + position);
                if (null != audioTrack && data.length > 0) {
                    audioTrack.write(data, 0, data.length);
                }
            }

            @Override
            public void onPCMParamCallback(int sampleRateInHz, int channelConfig, int audioFormat) {
                Logger.debug("onPCMParamCallback", "sampleRateInHz = " + sampleRateInHz + "_channelConfig="
                        + channelConfig + "_audioFormat=" + audioFormat);
                initAudioTrack(sampleRateInHz, channelConfig, audioFormat);
            }

            // Parses JSON with obj_num and a roi array of x, y, w, h and conf into RoiObject
            // entries. A list reaches the overlay only when it is non-empty, so a frame without
            // objects keeps the last shapes. Bad JSON is logged and ignored.
            @Override
            public void onRenderNNInfo(String nnInfo) {
                Logger.info("onRenderNNInfo", nnInfo);
                try {
                    JSONObject jsonObject = new JSONObject(nnInfo);
                    int objNum = jsonObject.getInt("obj_num");
                    if(objNum > 0){
                        List<RoiObject> list = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("roi");
                        if(array != null && array.length()>0){
                            for(int i=0; i< array.length(); i++){
                                RoiObject roiObject = new RoiObject();
                                JSONObject item = array.getJSONObject(i);
                                roiObject.setX(item.getInt("x"));
                                roiObject.setY(item.getInt("y"));
                                roiObject.setWidth(item.getInt("w"));
                                roiObject.setHeight(item.getInt("h"));
                                roiObject.setConfidence(item.getInt("conf"));
                                list.add(roiObject);
                            }
                        }
                        if(list.size()>0){
                            mSurfaceViewDrawShape.setShapes(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * true restores the portrait flags, with the layout drawn behind a transparent status bar.
     * false hides the status bar for landscape. Both keep sticky immersive mode.
     */
    void setFullScreenFlags(boolean restore) {
        if (restore) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | TRANSIENT_BAR_FLAGS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Stops and releases the current player, then sets the field to null. The feeding loops in
     * loadVideoFile see the change and stop. Clearing playing also stops the play timer from
     * counting.
     */
    protected void releasePlayer() {
        playing = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        System.gc();
    }

    /**
     * position is in seconds and the duration is in milliseconds. A 30,500 ms clip clamps the
     * label at 30 s through long division. The bar is position × 100,000 / duration, so 12 s of
     * 30,000 ms gives 40. The secondary bar is cacheProgress × 100 clamped to 0..100. Reaching
     * 100, or equal time and duration labels, ends playback through resetPlayback(true).
     */
    void updatePlayProgress(float position, float duration) {
        int playP = 0;
        int playFloor = 0;
        if (null != playingVideo) {
            if (position > playingVideo.getDuration() / 1000) {
                position = playingVideo.getDuration() / 1000;
            }
            mTimePro.setText(FileUtils.formatDuration(position));
            playP = (int) (position * 1000.0f * 100.0f / playingVideo.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
        }
        playFloor = (int) (100.0f * cacheProgress);
        if (playFloor < 0) {
            playFloor = 0;
        }
        if (playFloor > 100) {
            playFloor = 100;
        }
        mPlayProgressBar.setSecondaryProgress(playFloor);

        if (playP > 100) {
            playP = 100;
        }
        mPlayProgressBar.setProgress(playP);
        String playTime = mTimePro.getText().toString();
        String durationTime = mDuration.getText().toString();
        if (mPlayProgressBar.getProgress() == 100 || (!TextUtils.isEmpty(durationTime) && durationTime.equals(playTime))) {
            resetPlayback(true);
        }
    }

    private void stopShapeDrawing() {
        mSurfaceViewDrawShape.setRunning(false);
        mSurfaceViewDrawShape.stopDrawing();
    }

    private void startShapeDrawing() {
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDrawing();
    }

    /**
     * Replaces any running timer with one that ticks every 20 ms. While playing, each tick adds 20
     * to playedMs, and reaching the video's duration calls resetPlayback(true). Ticks run on the
     * timer's own thread; resetPlayback posts its work to the UI thread.
     */
    private void startPlayTimer() {
        cancelPlayTimer();
        if(null == playTimer && null == playOrDownload) {
            playTimer = new Timer();
            playedMs = 0;
            playOrDownload = new TimerTask() {
                @Override
                public void run() {
                    if (playing) {

                        playedMs += 20;
                        if (playedMs >= playingVideo.getDuration()) {
                            resetPlayback(true);
                        }
                    }
                }
            };
        }
        playTimer.schedule(playOrDownload, 0, 20L);
    }

    /**
     * Clears newEventTime, parses content when it has deviceSn and fileName, and selects that
     * video on the UI thread if it is in the shown list.
     */
    private void onNewEventReceived(int errno, Object data) {
        DoorbellApplication.newEventTime = 0L;
        try {
            JSONObject jsonObject = ((JSONObject) data);
            JSONObject content = jsonObject.getJSONObject("content");
            if(null != content){
                if(content.has("deviceSn") && content.has("fileName")) {

                    VideoFile historicalMsg = parseHistoryVideo(content);
                    if (null != historicalMsg) {
                        runOnUiThread(()-> selectNewVideo(historicalMsg));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both objects are cancelled and cleared together, so startPlayTimer can build a new pair.
     */
    private void cancelPlayTimer(){
        if(null != playTimer && null != playOrDownload) {
            playTimer.cancel();
            playOrDownload.cancel();
            playTimer = null;
            playOrDownload = null;
        }
    }

    /**
     * Releases the previous player and cancels any unfinished OSS fetch, deleting its partial
     * cache, before building the new player. The format flag comes from the extension: .v6ts gives
     * 3, .ts2 1, .ts3 2 and .ts4 5; other extensions set none. The key and the endpoint, bucket
     * and file name then go to play.
     */
    private void playVideo(VideoFile historicalMsg) {
        releasePlayer();
        cancelDownloadTask();


        mImageViewPlayImg.setVisibility(View.GONE);
        Logger.info(">>>*", "historicalMsg.pk=***");
        playingVideo = historicalMsg;
        preparePlayerSurface();
        Device dd = new Device();
        dd.setSn(historicalMsg.getDeviceSn());
        mDuration.setText(FileUtils.formatDuration(playingVideo.getDuration() / 1000));
        if (playingVideo.getFileName().contains(".v6ts")) {
            player.setFormatFlag(3);
        } else if (playingVideo.getFileName().contains(".ts2")) {
            player.setFormatFlag(1);
        } else if (playingVideo.getFileName().contains(".ts3")) {
            player.setFormatFlag(2);
        }else if (playingVideo.getFileName().contains(".ts4")) {
            player.setFormatFlag(5);
        }
        player.setPKey(playingVideo.getPKey());
        Logger.info(">>>*","historicalMsg.Endpoint="+historicalMsg.getEndpoint()
                +"__historicalMsg.getBucket="+historicalMsg.getBucket()+"__historicalMsg.getFileName()="+historicalMsg.getFileName());
        player.play(historicalMsg.getEndpoint(),historicalMsg.getBucket(),historicalMsg.getFileName());
    }

    /**
     * Only an unfinished task is cancelled. Its cache file is deleted so the 100-byte check in
     * loadVideoFile does not replay a cut-off file later.
     */
    private void cancelDownloadTask(){
        if (null != downloadTask && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (null != lastDownloadVideo) {
                String filePath = FileUtils2.getCachePath(this, lastDownloadVideo);
                File localFile = new File(filePath);
                Logger.debug("stopDownloadFileFromOSS", filePath);
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
        }
    }

    /**
     * On errno 0 each item goes through parseHistoryVideo and non-null results are appended. Edit
     * mode is then reset and the list refiltered; with no items the count shows 0 and a toast
     * appears. Trial plans are rebuilt from trial_cloud_storage, each key copied into the setter
     * written beside it. A missing key stops the loop and keeps the entries already parsed.
     */
    private void handleVideoList(int errno, Object data) {
        LoadingDialog.dismiss();
        switch (errno) {
            case 0:
                try {
                    JSONObject jo = ((JSONObject) data).getJSONObject("content");
                    if (jo.has("items") && null != jo.getJSONArray("items") && jo.getJSONArray("items").length() > 0) {
                        JSONArray items = jo.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            VideoFile msg = parseHistoryVideo(items.getJSONObject(i));
                            if (null != msg) {
                                allVideos.add(msg);
                            }
                        }
                        editMode = false;
                        allSelected = false;
                        mSelectAll.setImageResource(R.drawable.img_not_select);
                        mEditViews.setVisibility(View.GONE);
                        mRightBtn.setText(R.string.action_edit);
                        filterAndShowVideos(videoType);
                    } else {
                        mVideoCountViews.setVisibility(View.VISIBLE);
                        String showLabel = String.format(getResources().getString(R.string.video_count), 0);
                        mVideoCount.setText(showLabel);
                        Toast.makeText(HistoricalVideosForPlayOnlineBak.this, R.string.no_video, Toast.LENGTH_LONG).show();
                        LoadingDialog.dismiss();
                    }

                    trialPlans.clear();
                    if (jo.has("trial_cloud_storage") && null != jo.getJSONArray("trial_cloud_storage") && jo.getJSONArray("trial_cloud_storage").length() > 0) {
                        JSONArray tPlans = jo.getJSONArray("trial_cloud_storage");
                        for (int i = 0; i < tPlans.length(); i++) {
                            JSONObject obj = tPlans.getJSONObject(i);
                            SkuFreeTrial sku = new SkuFreeTrial();
                            sku.setSku(obj.getString("title"));
                            sku.setName(obj.getString("info"));
                            sku.setTrialDays(obj.getInt("cycle_days"));
                            sku.setQuantity(obj.getInt("trial_days"));
                            sku.setCycleDays(obj.getInt("service_days"));
                            sku.setSubscriptionId(obj.getString("os_pay_id"));
                            sku.setPeriod(obj.getString("price"));
                            sku.setLeftDays(obj.getInt("is_subscribe"));
                            sku.setDaysUsed(obj.getInt("hot"));
                            sku.setMaxCount(obj.getInt("group"));
                            trialPlans.add(sku);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Requests the latest video for fromDeviceSn at most once, guarded by
                // triedFallback.
                if (deviceIndex < 0 && !TextUtils.isEmpty(fromDeviceSn) && !triedFallback) {
                    if (deviceIndex < 0) {
                        triedFallback = true;
                        loadNewEvent(fromDeviceSn);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The list callback may run off the main thread.
     */
    private void onVideoListCallback(int errno, Object data) {
        runOnUiThread(() -> handleVideoList(errno, data));
    }

    /**
     * dateStr from the calendar replaces date and must be yyyy-MM-dd. The day strip is refreshed
     * and the list reloaded.
     */
    private void onCalendarDayClicked(int y, int m, String dateStr) {
        date = dateStr;
        if (twoWeekMode) {
            updateTwoWeekDayViews();
        } else {
            updateOneWeekDayDots();
        }
        reloadVideos();
    }

    /**
     * Runs its work on the UI thread, since the timer and the player callbacks call it. Setting
     * paused makes the next play press rebuild the player. With restProgress the auto-hide is
     * cancelled and the bar filled; in both cases the controls are shown and overlay drawing
     * stops.
     */
    private void resetPlayback(boolean restProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != playingVideo) {
                    mTimePro.setText(FileUtils.formatDuration(playingVideo.getDuration() / 1000));
                }
                paused = true;
                playing = false;
                mPlayOrPause.setImageResource(R.drawable.btn_history_video_playing_play_2);
                Logger.debug("....", "restProgress=" + restProgress);
                if (restProgress) {
                    handler.removeCallbacks(hideControlsRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                showPlayControls();
                stopShapeDrawing();
            }
        });
    }

    /**
     * Stores the calendar's new month, requests its marks and updates the titles.
     */
    private void onCalendarMonthChanged(int y, int m) {
        year = y;
        month = m;
        updateMonthStatus(devices);
        updateDateTitle();
    }

    /**
     * Updates whichever dialog is open: the single-video dialog, and the batch row matching
     * currentVideo.
     */
    private void updateDownloadProgress(int dlProgress) {
        if (null != downloadDialog && downloadDialog.isShowing() && null != currentVideo) {
                downloadProgress.setProgress(dlProgress);
                downloadPercent.setText(dlProgress + "%");

        }

        if (DownloadDialog.isShowing() && null != downloadAllAdapter) {
            int from = downloadList.indexOf(currentVideo);
            if (from > -1) {
                downloadList.get(from).setProgress(dlProgress);
                downloadAllAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A successful download marks the row saved and fills the single-video dialog to 100. In a
     * batch the finished row is set to 100, and the first row still at 0 becomes currentVideo and
     * continues through downloadBatchNext.
     */
    private void onDownloadDone(boolean hasDownloaded) {
        if (hasDownloaded) {
            int index = shownVideos.indexOf(currentVideo);
            if (index > -1) {
                shownVideos.get(index).setSaved(true);
                allVideos.get(allVideos.indexOf(currentVideo)).setSaved(true);
                videoAdapter.notifyDataSetChanged();
            }
            if (null != downloadDialog && downloadDialog.isShowing() && null != downloadProgress && null != downloadPercent) {
                downloadProgress.setProgress(100);
                downloadPercent.setText("100%");
            }
        }
        if (DownloadDialog.isShowing() && null != downloadAllAdapter) {
            int from = downloadList.indexOf(currentVideo);
            if (from > -1) {
                downloadList.get(from).setProgress(100);
                downloadAllAdapter.notifyDataSetChanged();
                for (VideoFile h : downloadList) {
                    if (h.getProgress() == 0) {
                        currentVideo = h;
                        downloadBatchNext();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Selects the row equal to the given video when it is in the shown list.
     */
    private void selectNewVideo(VideoFile historicalMsg) {
        if (null != shownVideos && shownVideos.size() > 0) {
            int index = shownVideos.indexOf(historicalMsg);
            if (index >= 0) {
                videoAdapter.selectItem(index);
            }
        }
    }

    /**
     * Each instance fetches one cover. The OSS call is asynchronous, so the thread only issues the
     * request and the SDK's callback handles the result.
     */
    private class DownloadThread extends Thread {
        private VideoFile mVideoFile;
        private String mOssPath;
        private Context context;

        public DownloadThread(Context con, VideoFile videoFile, String fileName) {
            mVideoFile = videoFile;
            mOssPath = fileName;
            context = con;
        }

        @Override
        public void run() {
            downloadFileFromOSS(mVideoFile, mOssPath);
        }

        // 下载第一帧图片
        public void downloadFileFromOSS(final VideoFile videoFile, String fileName) {
            // fileName is the .jpg object name computed by the caller.
            GetObjectRequest get = new GetObjectRequest(videoFile.getBucket(),
                    fileName);
            OSSCustomSignerCredentialProvider ossSignProvider = new OSSCustomSignerCredentialProvider() {

                @Override
                public String signContent(String content) {
                    String sign = OSSUtils.sign(ServerConfig.hostForType(videoFile.getOssFromId()),
                            ServerConfig.hostForKind(videoFile.getOssFromId()),content);
                    return sign;
                }
            };

            OSSClient oss = new OSSClient(
                    context.getApplicationContext(),
                    videoFile.getEndpoint(),
                    ossSignProvider);
            oss.asyncGetObject(get,
                    new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        @Override
                        public void onSuccess(
                                GetObjectRequest request,
                                GetObjectResult result) {

                            InputStream inputStream = result.getObjectContent();

                            FileOutputStream outputStream = null;
                            try {
                                String name = videoFile.getFileName();

                                if (name.contains(".v6ts")) {
                                    name = name.replace(".v6ts", ".jpg");
                                } else if (name.contains(".ts2")) {
                                    name = name.replace(".ts2", ".jpg");
                                } else if (name.contains(".ts3")) {
                                    name = name.replace(".ts3", ".jpg");
                                } else if (name.contains(".ts4")) {
                                    name = name.replace(".ts4", ".jpg");
                                } else if (name.contains(".js2")) {
                                    name = name.replace(".js2", ".jpg");
                                } else {
                                    name = name.replace(".mAudioTS", ".jpg");
                                }

                                // The local file name is the device sn followed by the video name
                                // with its extension swapped for .jpg and slashes replaced by
                                // dashes.
                                File file = new File(
                                        FileUtils.getAppDir(context)
                                                + ServerConfig.msgCoverDir
                                                + videoFile.getDeviceSn()
                                                + name.replace("/", "-"));

                                outputStream = new FileOutputStream(
                                        file);
                                byte[] buffer = new byte[2048];
                                int num = 0;
                                int totalBytes = 0;
                                while ((num = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, num);
                                    totalBytes = totalBytes + num;
                                }
                                // The cover path is set only when the bytes written equal the
                                // reported content length, so a short read leaves the row's cover
                                // path unchanged.
                                if (totalBytes == (int) result
                                        .getContentLength()) {
                                    videoFile.setCoverPath(file
                                            .getAbsolutePath());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (outputStream != null) {
                                    try {
                                        outputStream.flush();
                                        outputStream.close();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Failure is only logged, and the row keeps its earlier cover state.
                        @Override
                        public void onFailure(GetObjectRequest request,
                                              ClientException clientExcepion,
                                              ServiceException serviceException) {
                            if (clientExcepion != null) {
                                clientExcepion.printStackTrace();
                            }
                            if (serviceException != null) {
                                Logger.error("ErrorCode",
                                        serviceException.getErrorCode());
                                Logger.error(
                                        "RequestId",
                                        serviceException.getRequestId());
                                Logger.error("HostId",
                                        serviceException.getHostId());
                                Logger.error("RawMessage",
                                        serviceException.getRawMessage());
                            }
                        }
                    });
        }
    }

}
