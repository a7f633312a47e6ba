/*
 * Shows a device's recorded clips for one day, with a seven-day strip, a month calendar, type
 * filters, batch delete, and download-then-play of a chosen clip. Queries go out through DeviceApi
 * and their answers come back as broadcasts to DeviceEventReceiver, which turns file names into
 * DoorbellEvent items in allVideos. filterVideos then sorts and narrows them into filteredVideos,
 * the list the adapter draws. A tap leads to prepareDownload, then an ACTION_SD_DOWNLOAD broadcast
 * with endpoint and bucket, then playVideo, which plays a complete local file or fetches it with
 * VideoDownloader. The handler runs the heartbeat and delayed re-queries, and PlaybackCallback
 * records playbackState for the controls.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.HttpProtocol;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.Range;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.EventListAdapter;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.DayStatus;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DoorbellEvent;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.player.MediaPlayerHolder;
import com.dravivia.doorbell.player.PlaybackCallbackBase;
import com.dravivia.doorbell.player.VideoPlayer;
import com.dravivia.doorbell.sth.presenter.VideoDownloader;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.CircleProgressBar;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.util.DialogHelper;
import com.dravivia.doorbell.widget.DividerItemDecoration;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.SignCalendar;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalVideosSupportSDCardPro extends BaseActivity implements EventListAdapter.EventActionListener,
		VideoDownloader.DownloadListener {

	/**
	 * Handler message codes. MSG_KEEP_ALIVE re-posts itself every 8 s. Both query codes re-send
	 * the same query for selectedDate, and a file-list broadcast removes any that are still
	 * pending.
	 */
	private final int MSG_KEEP_ALIVE = 17;
	private final int MSG_QUERY_VIDEOS = 18;
	private final int MSG_QUERY_EVENTS = 19;

	@BindView(R.id.title)
	TextView mTitle;
	@BindView(R.id.title_views)
	RelativeLayout mTitleView;
	@BindView(R.id.right_btn)
	TextView mRightBtn;
	
	/**
	 * The seven-day strip. Each day_views_N, day_bg_N, day_tv_N and dot_N belongs to weekDays
	 * index N-1, where index 0 is six days ago and index 6 is today.
	 */
	@BindView(R.id.days_views)
	LinearLayout daysViews;
	
	@BindView(R.id.day_views_1)
	RelativeLayout mDayViews1;
	@BindView(R.id.day_views_2)
	RelativeLayout mDayViews2;
	@BindView(R.id.day_views_3)
	RelativeLayout mDayViews3;
	@BindView(R.id.day_views_4)
	RelativeLayout mDayViews4;
	@BindView(R.id.day_views_5)
	RelativeLayout mDayViews5;
	@BindView(R.id.day_views_6)
	RelativeLayout mDayViews6;
	@BindView(R.id.day_views_7)
	RelativeLayout mDayViews7;
	
	@BindView(R.id.dot_1)
	View mDot1;
	@BindView(R.id.dot_2)
	View mDot2;
	@BindView(R.id.dot_3)
	View mDot3;
	@BindView(R.id.dot_4)
	View mDot4;
	@BindView(R.id.dot_5)
	View mDot5;
	@BindView(R.id.dot_6)
	View mDot6;
	@BindView(R.id.dot_7)
	View mDot7;
	
	@BindView(R.id.rv_list)
	RecyclerView mRecycleView;
	@BindView(R.id.day_bg_1)
	ImageView mDayBG1;
	@BindView(R.id.day_bg_2)
	ImageView mDayBG2;
	@BindView(R.id.day_bg_3)
	ImageView mDayBG3;
	@BindView(R.id.day_bg_4)
	ImageView mDayBG4;
	@BindView(R.id.day_bg_5)
	ImageView mDayBG5;
	@BindView(R.id.day_bg_6)
	ImageView mDayBG6;
	@BindView(R.id.day_bg_7)
	ImageView mDayBG7;
	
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
	
	@BindView(R.id.edit_views)
	RelativeLayout mEditViews;
	@BindView(R.id.select_all)
	ImageButton mSelectAll;
	@BindView(R.id.category_views)
	RelativeLayout mCategoryViews;
	@BindView(R.id.action_views)
	RelativeLayout mActionViews;
	@BindView(R.id.type_all)
	ImageButton mTypeAll;
	@BindView(R.id.type_doorbell)
	ImageButton mTypeDoorbell;
	@BindView(R.id.type_pir)
	ImageButton mTypePir;
	@BindView(R.id.type_phone)
	ImageButton mTypePhone;
	
	@BindView(R.id.action_views_date)
	RelativeLayout mActionViewsDate;
	@BindView(R.id.action_views_devices)
	RelativeLayout mActionViewsDevices;
	@BindView(R.id.calendar)
	SignCalendar mCalendar;
	@BindView(R.id.calendar_views)
	LinearLayout mCalendarViews;
	@BindView(R.id.calendar_date)
	TextView mCalendarDate;
	@BindView(R.id.date_title)
	TextView mDateTitle;
	@BindView(R.id.video_count)
	TextView mVideoCount;
	@BindView(R.id.video_count_views)
	RelativeLayout mVideoCountViews;
	@BindView(R.id.event_month_last)
	ImageButton eventMonthLast;
	@BindView(R.id.event_month_next)
	ImageButton eventMonthNext;
	
	@BindView(R.id.img_device_inditor)
	ImageView mImgDeviceInditor;
	@BindView(R.id.img_date_inditor)
	ImageView  mImgDateInditor;

	@BindView(R.id.text_view_name)
	TextView mTextViewName;
	@BindView(R.id.loading)
	RelativeLayout mLoading;
	
	//播放区域
	@BindView(R.id.play_views)
	RelativeLayout mPlayViews;
	@BindView(R.id.click_view)
	View mClickView;
	@BindView(R.id.sf)
	SurfaceView mSF;
	@BindView(R.id.iv_play_img)
	ImageView mImageViewPlayImg;
	@BindView(R.id.full_screen)
	ImageButton mFullScreen;
	@BindView(R.id.play_bottom_views)
	RelativeLayout mPlayBottomViews;
	@BindView(R.id.play_or_pause)
	ImageButton  mPlayOrPause;
	@BindView(R.id.play_back_5)
	ImageButton  mPlayBack5;
	@BindView(R.id.play_font_5)
	ImageButton mPlayFont5;
	/**
	 * Its max is set to the clip duration in milliseconds in onDurationChanged, so progress values
	 * are millisecond positions.
	 */
	@BindView(R.id.seek_bar)
	SeekBar mSeekBar;
	@BindView(R.id.time_pro)
	TextView mTimePro;
	@BindView(R.id.duration)
	TextView mDuration;
	
	/**
	 * Month shown by the calendar. month is 1-based (Calendar.MONTH + 1), so July is 7. Both
	 * values feed reloadCalendarMonth, updateDateTitle and the month branch of the receiver.
	 */
	int year;
	int month;
	DeviceEventReceiver deviceReceiver;
	String deviceSn;
	DoorbellEvent currentItem;
	VideoFile currentVideo;
	AlertDialog noticeDialog;
	/**
	 * Created in the ACTION_SD_DOWNLOAD branch just before playVideo, which schedules its
	 * download. closeActivity and onDownloadDialogClick cancel it.
	 */
	VideoDownloader downloader;
	Dialog loadingDialog;
	/**
	 * Views of whichever progress dialog was inflated last. showLoadingDialog and
	 * showPlayLoadingDialog both reassign them, and the progress thread and download callbacks
	 * read them.
	 */
	CircleProgressBar progressCircle;
	TextView progressText;
	TextView progressTextAlt;
	TextView loadingTip;
	/**
	 * Set in surfaceCreated and handed to the player by startPlayer, so it stays null until the
	 * SurfaceView's surface exists.
	 */
	SurfaceHolder surfaceHolder;
	ImageButton cancelButton;
	Surface surface;
	ImageView loadingIcon;
	ImageView loadingIconAlt;
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Device list from the intent or from DoorbellApplication.deviceList. Nearly every request
	 * uses devices.get(0), and onCreate finishes when the list is empty.
	 */
	List<Device> devices;
	LinearLayoutManager layoutManager;
	private VideoPlayer player;
	EventListAdapter adapter;
	/**
	 * Clip length and playback position in milliseconds, fed by PlaybackCallback and the seek bar.
	 * The 5 s skip buttons read them and clamp to them.
	 */
	int duration;
	int currentPosition;
	/**
	 * Day being listed, as zero-padded yyyy-MM-dd. refreshDayHighlight removes the dashes and
	 * compares the result with the yyyyMMdd dates in weekDays.
	 */
	private String selectedDate;
	/**
	 * calendarVisible tracks the month panel shown by showWithAnimation. editMode turns list taps
	 * into selection toggles.
	 */
	boolean calendarVisible=false;
	boolean editMode=false;
	/**
	 * Main-thread handler created with the activity. The keep-alive message sends a heartbeat and
	 * re-posts itself every 8000 ms, so it runs until onDestroy clears all messages. It and the
	 * query messages address devices.get(0).
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			    case MSG_KEEP_ALIVE:
					DeviceApi.sendHeartbeat(PrefsUtils.getString(HistoricalVideosSupportSDCardPro.this,
							"login_username", ""), devices.get(0).getSn());
					handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 8000L);
				    break;
			    case MSG_QUERY_VIDEOS:
					DeviceApi.queryFiles(devices.get(0).getSn(),0, 10, 0, selectedDate);
					break;
			    case MSG_QUERY_EVENTS:
					DeviceApi.queryFiles(devices.get(0).getSn(),0, 10, 0, selectedDate);
					break;
			    default:break;
			}
		}
	};
	/**
	 * Current type filter. filterVideos applies it again whenever a new file list arrives.
	 */
	private VideoType videoType= VideoType.All;
	private Device selectedDevice=null;
	/**
	 * newEventPending is set when a new-event broadcast opens another screen; playOrPause then
	 * restarts the current file when the state is 1. listLoaded lets the first branch of
	 * startQueryLoop run only once.
	 */
	boolean newEventPending = false;
	boolean listLoaded = false;
	private List<DoorbellEvent> allVideos=new ArrayList<>();
	private List<DoorbellEvent> filteredVideos=new ArrayList<>();
	/**
	 * _mCurrentMonthKey is the yyyy-MM prefix that turns day numbers in a month result into dates,
	 * so it must name the month of the query in flight. _mCurrentMonthStr is today's month, set in
	 * initViews.
	 */
	private String _mCurrentMonthKey="";
	private String _mCurrentMonthStr="";
	/**
	 * Month of the oldest strip day when it differs from today's month, else empty. The receiver
	 * queries it once after the current month and then clears it.
	 */
	private String _mPreMonthStr="";
	/**
	 * yyyy-MM-dd dates that have recordings. They are gathered from month results and drawn as
	 * calendar marks; reloadCalendarMonth clears them.
	 */
	List<String> eventDates=new ArrayList<String>();
	/**
	 * fileNameFormat parses the date and time parts of a device file name. displayFormat both
	 * writes DoorbellEvent dates and parses them back in compareEventTimes.
	 */
	SimpleDateFormat fileNameFormat=new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
	SimpleDateFormat displayFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	int pageIndex=0;
	/**
	 * False until the first day list arrives. That arrival then asks once for today's month, so
	 * the strip can show its dots.
	 */
	boolean hasQueriedDays=false;
	boolean hasVideo=false;
	long lastClickTime=0;
	/**
	 * Cleared by the new-event broadcast so that onPause does not close this screen while another
	 * one opens. onResume sets it again.
	 */
	boolean resumed=true;
	/**
	 * saveToAlbum makes playOrDownload copy the file instead of playing it. downloadFileName is
	 * the remote name passed to requestDownload and used in playVideo's object key.
	 */
	private boolean saveToAlbum=false;
	private String downloadFileName="";
	/**
	 * calendarLoaded makes the first calendar open load its month only once. waitingOss lets only
	 * an ACTION_SD_DOWNLOAD result that follows prepareDownload start a download. finishing stops
	 * onDestroy from calling exitPlayback.
	 */
	boolean calendarLoaded=false;
	boolean waitingOss=false;
	boolean finishing=false;
	boolean allSelected=false;
	/**
	 * selectedVideos holds every item still to be deleted. selectedBatch is the part sent in the
	 * pending request; the delete broadcast removes it from all lists on success.
	 */
	List<DoorbellEvent> selectedVideos=new ArrayList<DoorbellEvent>();
	List<DoorbellEvent> selectedBatch=new ArrayList<DoorbellEvent>();
	boolean downloadDone=false;
	/**
	 * Both are set by showPlaybackError and reset by showPlayLoadingDialog. playbackStopped also
	 * ends the loop of the progress thread.
	 */
	boolean playbackError=false;
	boolean playbackStopped=false;
	int lastPosition=0;
	boolean progressTextVisible=true;
	int loadingElapsed=0;
	PlaybackCallback playbackCallback = new PlaybackCallback();
	/**
	 * True while the user drags the seek bar. PlaybackCallback skips position updates during the
	 * drag so the thumb does not jump back.
	 */
	private boolean seeking=false;
	/**
	 * Last state reported by PlaybackCallback. It is -1 until the first callback, or after a file
	 * the player could not open, and in that state playOrPause starts a download.
	 */
	int playbackState=-1;
	boolean controlsVisible=true;
	boolean playing=true;
	/**
	 * ossDownloading and the three OSS fields are set by playVideo, which passes the fields to
	 * downloader.download after a 2000 ms delay.
	 */
	boolean ossDownloading=false;
	OSSClient ossClient = null;
	GetObjectRequest ossRequest = null;
	File localFile = null;
	/**
	 * Posted 3000 ms after playback starts or the controls are touched. It is removed while
	 * seeking and when a clip completes.
	 */
	private Runnable hideControlsTask = new Runnable() {

		@Override
		public void run() {
			hideControls();
		}
		
	};
	/**
	 * Last video size given to adjustSurfaceSize. onConfigurationChanged reuses it to refit the
	 * surface after rotation.
	 */
	int videoWidth = 1280;
	int videoHeight = 720;
	/**
	 * Seven days ending today, oldest first. Each has a yyyyMMdd date and a count that is set to 1
	 * when a month result lists that day.
	 */
	List<DayStatus> weekDays=new ArrayList<DayStatus>();
	/**
	 * Its length is the size of the header that thumbnail files start with. filterVideos decodes
	 * the image from the byte after it.
	 */
	byte[] headerBytes = new String("LiveHome").getBytes();
	
	/**
	 * Appends today minus (6 - i) days for i = 0..6, so index 0 is six days ago and index 6 is
	 * today. If today is the 3rd, index 0 falls in the previous month and _mPreMonthStr keeps that
	 * yyyy-MM; otherwise it is emptied. initViews sets _mCurrentMonthStr before calling this, and
	 * the comparison needs that value.
	 */
	private void initWeekDays(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd",Locale.US);
		for(int i = 0; i < 7; i++){
			  Calendar calendar=Calendar.getInstance(Locale.US);
			  calendar.setTime(new Date());
			  calendar.add(Calendar.DAY_OF_MONTH,-(6-i));
			  Date futureDate=calendar.getTime();
			  String date=sdf.format(futureDate);
			  if(i==0){
				 _mPreMonthStr=new SimpleDateFormat("yyyy-MM", Locale.US).format(futureDate);
				 if(_mPreMonthStr.equals(_mCurrentMonthStr)){
					 _mPreMonthStr="";
				 }
			     Logger.debug("mPreMonthStr","mPreMonthStr="+_mPreMonthStr+" _mCurrentMonthStr="+_mCurrentMonthStr);
			  }
			  DayStatus day=new DayStatus();
			  day.setDate(date);
			  weekDays.add(day);
		   }
		 }
	
		  /**
		   * Builds yyyy-MM from year and month, padding months below 10 (7 gives -07). It clears
		   * the old marks and dates, then asks the device for that month. The answer arrives as an
		   * ACTION_SD_FILES broadcast whose type is not 1.
		   */
		  private void reloadCalendarMonth(){
			 String currentMonth = "" + year;
			 if (month < 10){
				 currentMonth = currentMonth + "-0" + month;
				 }else{
					 currentMonth = currentMonth + "-" + month;
				 }
			 eventDates.clear();
			 mCalendar.clearMarks();
			 DeviceApi.queryFiles(devices.get(0).getSn(),0, 10, 0,currentMonth);
			  }
		  
		/**
		 * Keeps only one dialog on screen at a time. Its OK button runs onNoticeConfirm, which
		 * finishes the screen.
		 */
		private void showNoticeDialog(){
			if(noticeDialog!=null){
				if(noticeDialog.isShowing()){
					return;
				}
			}
			noticeDialog=new AlertDialog.Builder(this).create();
			noticeDialog.setMessage(getString(R.string.msg_no_linked));
			noticeDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
					(dialog,which)-> onNoticeConfirm(dialog,which)
			);
			noticeDialog.setCanceledOnTouchOutside(true);
			noticeDialog.show();			
		}
		
		/**
		 * Asks the server for the storage config of the named file. Only a success tag of 0 is
		 * read, and a JSON error is printed and dropped. The endpoint and bucket that the download
		 * uses come from the ACTION_SD_DOWNLOAD broadcast.
		 */
		private void requestOssConfig(String sn,String fileName) {
			DoorbellServerApi.Companion.getInstance().queryOssConfig(this, fileName, sn, new ApiCallback() {
				@Override
				public void onResult(int tag, @Nullable Object data){
					if(tag == 0){
						try {
							JSONObject resp = (JSONObject) data;
							int resultCode =resp.getInt("resultCode");
							JSONObject content =resp.getJSONObject("content");
					        JSONObject conf =content.getJSONObject("oss_config");
							int ossFromId =conf.getInt("ossFromId");
							String endpoint =conf.getString("endpoint");
							String bucket =conf.getString("bucket");
                        } catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		/**
		 * Background loop that polls every 100 ms while the loading dialog shows and playback is
		 * not stopped. Each time 5000 ms has built up, it swaps which of the two progress texts is
		 * visible, on the UI thread, so the tips alternate every 5 s. On a normal exit it hides
		 * both texts; when showPlaybackError stopped it, it leaves the views as that method set
		 * them.
		 */
		private void startProgressAnimation() {
			loadingElapsed = 0;
			new Thread() {
				private void toggleTip() {
					if (progressTextVisible) {
						progressText.setVisibility(View.VISIBLE);
						progressTextAlt.setVisibility(View.INVISIBLE);
					}else {
						progressText.setVisibility(View.INVISIBLE);
						progressTextAlt.setVisibility(View.VISIBLE);
					}
					progressTextVisible = !progressTextVisible;
				}

				@Override
				public void run() {
					while (loadingDialog != null && loadingDialog.isShowing() && !playbackStopped) {
						try {
							if (loadingElapsed >= 5000) {
								runOnUiThread(() -> toggleTip());
								loadingElapsed = 0;
							}else {
								loadingElapsed += 100;
							}
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (playbackStopped) return;
					progressText.setVisibility(View.INVISIBLE);
					progressTextAlt.setVisibility(View.INVISIBLE);
				}
			}.start();
		}
		
		/**
		 * Fakes progress in steps of 10. Starting from 0 it shows 10, then re-posts itself through
		 * postProgress every 50 ms with the shown value, reaching 100 after nine delays, about 450
		 * ms. At 100 it shows the done icon and message and dismisses the dialog 500 ms later. The
		 * value comes from a timer, not from a transfer.
		 */
		private void updateProgress(int progress) {
			int compositeProgress = progress + 10;
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressCircle.setProgress(compositeProgress);
					progressText.setText(compositeProgress + "%");
				}
			});
			if (compositeProgress < 100) {
				handler.postDelayed(() -> postProgress(compositeProgress), 50);
			}else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressText.setVisibility(View.GONE);
						loadingIcon.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
						loadingTip.setText(R.string.msg_transfer_complete);
						Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.msg_transfer_complete, Toast.LENGTH_LONG).show();
					}
				});
				handler.postDelayed(() -> dismissLoadingDialog(), 500);
			}
		}
		
		/**
		 * Only surfaceCreated does any work: it records the holder that startPlayer passes to the
		 * player.
		 */
		private void initSurface() {
			mSF.getHolder().addCallback(new SurfaceHolder.Callback() {
						
						@Override
						public void surfaceDestroyed(SurfaceHolder holder) {

						}
						
						@Override
						public void surfaceCreated(SurfaceHolder holder) {
							surface = holder.getSurface();
							surfaceHolder = holder;
						}
						
						@Override
						public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

						}
					});
		}
		
		/**
		 * Starts downloads for the rows that fit on screen. The count is the list height divided
		 * by a 93 dp row, plus one for a partly shown row, capped at the list size. With a 930 px
		 * list and 93 dp = 279 px, that is 3 + 1 = 4 rows. Rows already Downloaded are skipped.
		 */
		private void downloadVisibleVideos(){
				int maxCount=mRecycleView.getHeight()/DisplayUtils.dpToPx(this,93f)+1;
				if(filteredVideos.size()<=maxCount){
					maxCount=filteredVideos.size();
				}
				for(int i=0;i<maxCount;i++){
					  if(filteredVideos.get(i).getDownloadState()!=DownloadState.Downloaded){
						    String path=String.format("download/%s/", devices.get(0).getSn());
						    downloadVideo(path+filteredVideos.get(i).getObjectName(),filteredVideos.get(i));
					  }
				}
		  }
		
		private void initCalendarListeners(){
			mCalendar.setOnCalendarClickListener((int year, int month, String day) ->
					onCalendarDayClick(year, month, day));
			mCalendar.setOnCalendarDateChangedListener((year, month) ->
					onCalendarMonthChanged(year, month));
		}
		
		/**
		 * Called from the ACTION_SD_DOWNLOAD branch after the downloader is created. A local file
		 * that exists and is complete plays after 500 ms. Otherwise it shows the play progress
		 * dialog, pauses any playing clip, strips the scheme from the endpoint and builds an OSS
		 * client from the STS values that queryOssCredentials stored in ServerConfig.
		 */
		private void playVideo(VideoFile item){
			  String localFilePath=FileUtils2.getLocalFilePath(HistoricalVideosSupportSDCardPro.this, item);
			  if(FileUtils2.fileExists(localFilePath) && FileUtils2.isFileComplete(localFilePath, item)){
				   handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						       startPlayer(localFilePath);
					}
				}, 500);
			  }else{
				  showPlayLoadingDialog(item);
				  if(player!=null){
				    if(player.isPlaying()){
					   playing=false;
					   player.pause();
					   mPlayOrPause.setImageResource(R.drawable.ic_play);
				    }
				  }
					 ossDownloading=true;
					 String endpoint=currentVideo.getEndpoint();
					 if(endpoint.contains("http://")){
					   endpoint=endpoint.replace("http://", "");
					 }
					 if(endpoint.contains("https://")){
					   endpoint=endpoint.replace("https://", "");
					 }
				OSSStsTokenCredentialProvider stsProvider = new OSSStsTokenCredentialProvider(
						ServerConfig.primaryHostAlt,
						ServerConfig.secondaryHostAlt,
						ServerConfig.tertiaryHost);
				ossClient = new OSSClient(HistoricalVideosSupportSDCardPro.this, 
						endpoint, stsProvider, plainHttpConf());
					 // Creates the target file up front if it is missing; a failure is only
					 // printed.
					 String filePath=FileUtils2.getLocalFilePath(HistoricalVideosSupportSDCardPro.this, item);
					 localFile=new File(filePath);
					 if(!localFile.exists()){
					   try {
						   localFile.createNewFile();
						  } catch (IOException e) {
							e.printStackTrace();
						  }
					 }
				// The object key is the device folder plus the downloadFileName set by
				// prepareDownload. The request reads from byte 0 up to the video length.
				ossRequest = new GetObjectRequest(item.getBucket(), String.format("download/%s/", devices.get(0).getSn())+downloadFileName);
					 ossRequest.setRange(new Range(0, currentVideo.getLength()));
					 // The download starts 2000 ms later, using the client, request and file held
					 // in fields.
					 handler.postDelayed(new Runnable() {
						@Override
						public void run() {
					downloader.download(
							ossClient, 
							ossRequest, 
							localFile, 
							String.format("download/%s/", devices.get(0).getSn()), 
							downloadFileName
							);
						}
					}, 2000);
			}
		}
		
		/**
		 * Sends at most one slice of selectedVideos. Above 15 items it takes subList(0, 14), the
		 * first 14; otherwise it takes all of them. With 20 selected, the first request carries 14
		 * and the remaining 6 go out after the success broadcast. The delete broadcast calls back
		 * here until selectedVideos is empty.
		 */
		private void sendDeleteRequest(){
				  selectedBatch.clear();
				  if(selectedVideos.size()>15){
						selectedBatch.addAll(selectedVideos.subList(0, 14));
					}else{
						selectedBatch.addAll(selectedVideos);
					}
				  JSONArray selectedIds=new JSONArray();
				  for(int i=0;i<selectedBatch.size();i++){
					  selectedIds.put(selectedBatch.get(i).getId());
				    }
				  DeviceApi.deleteFiles(devices.get(0).getSn(), selectedIds);
		   }
		
		/**
		 * Sizes the player area to 9/16 of the first value from getScreenSize, so 1080 gives 607
		 * px. It binds the adapter to filteredVideos itself, so list changes show after
		 * notifyDataSetChanged. It builds selectedDate as today's yyyy-MM-dd and _mCurrentMonthStr
		 * as its yyyy-MM, which initWeekDays needs, then hides the buttons this device does not
		 * support.
		 */
		private void initViews(){
			int height=DisplayUtils.getScreenSize(this)[0];
			int itemHeight=height*9/16;
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
			params.height=itemHeight;
			mPlayViews.setLayoutParams(params);
			adapter=new EventListAdapter(HistoricalVideosSupportSDCardPro.this,devices.get(0), filteredVideos,
					HistoricalVideosSupportSDCardPro.this,
					DoorbellApplication.supportsThumbnails(devices.get(0).getProductId(), devices.get(0).getProductKey()));
		    layoutManager=new LinearLayoutManager(this);
		    mRecycleView.setLayoutManager(layoutManager);
		    mRecycleView.addItemDecoration(new DividerItemDecoration(this, R.color.bg_color, 8));
		    mRecycleView.setAdapter(adapter);
		    if(DoorbellApplication.supportsThumbnails(devices.get(0).getProductId(), devices.get(0).getProductKey())){
		    	    // With thumbnail support, each time scrolling stops it downloads the visible
		    	    // rows that are not yet Downloaded. It does so only when more than one row is
		    	    // visible, because p2 - p1 must exceed 0.
		    	    mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
		    		@Override
		    		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if(newState==RecyclerView.SCROLL_STATE_IDLE){
                        	   int p1=layoutManager.findFirstVisibleItemPosition();
                        	   int p2=layoutManager.findLastVisibleItemPosition();
                        	   if( (p2-p1)>0){
                        		    for(int i=p1;i<=p2;i++){
                        		    	  if(filteredVideos.get(i).getDownloadState()!=DownloadState.Downloaded){
                        		    		 String path=String.format("download/%s/", devices.get(0).getSn());
										     downloadVideo(path+filteredVideos.get(i).getObjectName(),filteredVideos.get(i));
                        		    	    }
                        		      }
                        	      }
                           }
                      }

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}
				});
			}
			Calendar calendar= Calendar.getInstance(Locale.US);
			selectedDate=""+calendar.get(Calendar.YEAR);
			int currentMonth=calendar.get(Calendar.MONTH)+1;
			if(currentMonth<10){
				selectedDate+="-0"+currentMonth;
			}else{
				selectedDate+="-"+currentMonth;
			}
			_mCurrentMonthStr=selectedDate;
			int day=calendar.get(Calendar.DAY_OF_MONTH);
			if(day<10){
				selectedDate+="-0"+day;
			}else{
				selectedDate+="-"+day;
			}
			 year=calendar.get(Calendar.YEAR);
			 month=calendar.get(Calendar.MONTH)+1;
			 // updateDateTitle writes the month title; the next line replaces it with the full
			 // day.
			 updateDateTitle();
			 mDateTitle.setText(selectedDate.replace("-","/"));
			 initCalendarListeners();
			 initWeekDays();
			 refreshWeekView();
			 mRightBtn.setVisibility(devices.get(0).canEdit()?View.VISIBLE:View.GONE);
			 if(!devices.get(0).supportsDoorbell()){
				mTypeDoorbell.setVisibility(View.GONE);
			 }
			 if(!devices.get(0).supportsPir()){
				 mTypePir.setVisibility(View.GONE);
			 }
			 mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);
		}

		/**
		 * Stores the save flag, then goes straight to playOrDownload when a complete local copy
		 * exists. Otherwise it asks the device to send the clip. On devices that support timestamp
		 * names the upload is named id.millis, so each request gets its own name; on others the
		 * name is empty. waitingOss lets the reply broadcast through, and requestOssConfig is
		 * asked at the same time.
		 */
		private void prepareDownload(boolean saveToAlbum) {
			this.saveToAlbum = saveToAlbum;
			if (FileUtils2.fileExists(FileUtils2.getLocalFilePath(this, currentVideo))
					&& FileUtils2.isFileComplete(FileUtils2.getLocalFilePath(this, currentVideo), currentVideo)) {
				playOrDownload(true);
			}else{
				if(DoorbellApplication.supportsTimestampName(devices.get(0).getProductId(),devices.get(0).getProductKey())){
					downloadFileName=currentItem.getId()+"."+System.currentTimeMillis();
				}else{
					downloadFileName="";
				}
				DeviceApi.requestDownload(
						currentItem.getDeviceSn(),
						currentItem.getId(),
						devices.get(0).getServerUrl(),
						devices.get(0).getToken(),
						downloadFileName
						);
				waitingOss = true;
				requestOssConfig(currentItem.getDeviceSn(),downloadFileName);
			}
		}
		
		/**
		 * Builds a fresh MediaPlayerHolder wired to the shared playbackCallback. startPlayer
		 * releases the old player before calling this.
		 */
		private void initPlaybackController() {
			MediaPlayerHolder localPlayer = new MediaPlayerHolder(this);
			Log.d(">>>:HPlayback_2", "initializePlaybackController: created MediaPlayerHolder");
			localPlayer.setPlaybackCallback(playbackCallback);
			player = localPlayer;
			Log.d(">>>:HPlayback_2", "initializePlaybackController: MediaPlayerHolder progress callback set");
		}

		/**
		 * Each drag step seeks the player and updates the time text. The last user value is kept
		 * so that releasing the bar can seek to it and resume. All three handlers ignore input
		 * until a video and a player exist.
		 */
		private void initSeekBar(){
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress = 0;
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(currentVideo ==null || player == null){
						return;
					}
					seeking=false;
					player.seekTo(progress);
					player.play();
					mPlayOrPause.setImageResource(R.drawable.ic_pause);
					mTimePro.setText(FileUtils.formatTime(progress / 1000f));
					// The hide timer is armed again only in state 0, the same state in which
					// playOrPause pauses.
					if(playbackState == 0){
                        handler.postDelayed(hideControlsTask, 3000);
					  }
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if(currentVideo ==null || player == null){
						return;
					}
				    seeking=true;
					player.pause();
					mPlayOrPause.setImageResource(R.drawable.ic_play);
					handler.removeCallbacks(hideControlsTask);
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(currentVideo ==null || player == null){
						return;
					}
					currentPosition=progress;
					if(fromUser){
					  this.progress = progress;
					  player.seekTo(this.progress);
					  mTimePro.setText(FileUtils.formatTime(this.progress / 1000f));
					}
				}
			});
		}
		
		/**
		 * Returns true for an empty list, since nothing fails the check.
		 */
		private boolean isAllItemsSelected() {
			for (DoorbellEvent item : filteredVideos) {
				if (!item.isSelected()) {
					return false;
				}
			}
			return true;
		}

		private void dismissLoading(){
			loadingDialog.dismiss();
		}

		/**
		 * The calendar's day string becomes selectedDate as given, and the strip and the day list
		 * are refreshed for it.
		 */
		private void onCalendarDayClick(int y,int m,String day) {
			selectedDate=day;
			refreshWeekView();
			queryDay(day);
		}

		/**
		 * Stores the new page month, shows the spinner and queries that month's days. The spinner
		 * hides when a successful file result arrives.
		 */
		private void onCalendarMonthChanged(int yearNew,int monthNew) {
			year=yearNew;
			month=monthNew;
			mLoading.setVisibility(View.VISIBLE);
			reloadCalendarMonth();
			updateDateTitle();
		}

		/**
		 * Reached from onDownloadRetry. With the flag false, playOrDownload also shows completion
		 * and closes any dialog that is showing.
		 */
		private void retryPlay() {
			playOrDownload(false);
		}

		/**
		 * Switches the progress dialog to its failure look and sets playbackStopped, which ends
		 * the tip-swapping thread. Only the first failure since the dialog opened resets the
		 * circle and hides the spinner, because wasError holds the earlier value.
		 */
		private void showPlaybackError() {
			boolean wasError = playbackError;
			playbackError = true;
			playbackStopped = true;
			progressText.setVisibility(View.INVISIBLE);
			progressTextAlt.setVisibility(View.INVISIBLE);
			loadingIcon.setImageResource(R.drawable.ic_warn);
			loadingIcon.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			loadingTip.setText(R.string.msg_download_failed);
			Toast.makeText(this, R.string.msg_play_failed, Toast.LENGTH_LONG).show();
			if (!wasError && loadingDialog != null && loadingDialog.isShowing()) {
				progressCircle.setProgress(0);
				playbackError = true;
				mLoading.setVisibility(View.GONE);
			}
		}

		/**
		 * Drops updates when no dialog is showing or no video is chosen.
		 */
		private void updateDownloadProgress(int percent) {
			if (loadingDialog != null && loadingDialog.isShowing() && currentVideo != null) {
				progressCircle.setProgress(percent);
				progressText.setText(percent + "%");
			}
		}

		/**
		 * Sort comparator giving newest first: 1 when e1 is before e2, 0 when equal, otherwise -1.
		 * A date that fails to parse gives -1.
		 */
		private int compareEventTimes(DoorbellEvent e1, DoorbellEvent e2) {
			int result= -1;
			try {
				Date d1=displayFormat.parse(e1.getDate());
				Date d2=displayFormat.parse(e2.getDate());
				if(d1.before(d2)){
					result = 1;
				}else if(!d1.after(d2)){
					result = 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Cancel button of the save dialog: it only closes the dialog.
		 */
		private void onLoadingCancel(View view) {
			loadingDialog.dismiss();
		}

		/**
		 * Cancels the transfer on the device and locally. 150 ms later it resets the progress
		 * views and deletes the partial file.
		 */
		private void onDownloadDialogClick(VideoFile videoFile,View view) {
			loadingDialog.dismiss();
			mLoading.setVisibility(View.VISIBLE);
			DeviceApi.cancelDownload(currentVideo.getDownloadId());
			downloader.cancel();
			downloader.reset();
			// downloadDone becomes true only after the partial file is deleted.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLoading.setVisibility(View.GONE);
					progressCircle.setProgress(0);
					progressText.setText("0%");
					progressTextAlt.setText("0%");
					FileUtils2.deleteFile(FileUtils2.getLocalFilePath(HistoricalVideosSupportSDCardPro.this, videoFile));
					downloadDone = true;
				}
			}, 150);
		}

		/**
		 * Setting finishing keeps onDestroy from sending exitPlayback.
		 */
		private void onNoticeConfirm(DialogInterface dialogInterface, int which) {
			noticeDialog.dismiss();
			finishing = true;
			finish();
		}
		
		/**
		 * Target of the 50 ms re-post in updateProgress.
		 */
		private void postProgress(int percent) {
			updateProgress(percent);
		}

		private void dismissLoadingDialog() {
			loadingDialog.dismiss();
		}
		
		/**
		 * Lists every action that DeviceEventReceiver handles. From Android 13 on, the receiver is
		 * registered as not exported, so other apps cannot deliver to it. onDestroy unregisters
		 * it.
		 */
		private void registerEventReceiver() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(DoorbellApplication.ACTION_SD_FILES);
			intentFilter.addAction(DoorbellApplication.ACTION_SD_DOWNLOAD);
			intentFilter.addAction("ACTION_FINISH_ACTIVITY");
			intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_STATE);
			intentFilter.addAction(DoorbellApplication.ACTION_SD_DELETE);
			intentFilter.addAction("ACTION_NEW_EVENT_BD");
			intentFilter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(deviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(deviceReceiver, intentFilter);
			}
		}
		
		/**
		 * Copies the local clip to the album path unless a file is already there, then refreshes
		 * the list so the thumbnail shows. With shouldPlay true it opens the save dialog, whose
		 * timed progress ends in a completion toast; otherwise it shows the toast at once.
		 * prepareDownload(true) with a complete file reaches here through playOrDownload(true).
		 */
		private void saveToAlbum(boolean shouldPlay) {
			File f = new File(FileUtils2.getTempFilePath(currentVideo));
			if (!f.exists()) {
				FileUtils2.copyFile(this, new File(FileUtils2.getLocalFilePath(this, currentVideo)), f);
				currentItem.setThumbReady(true);
				adapter.notifyDataSetChanged();
			}
			if (shouldPlay) {
				showLoadingDialog();
			}else {
				Toast.makeText(this, R.string.msg_transfer_complete, Toast.LENGTH_LONG).show();
			}
		}
	
	    /**
	     * Clears both lists and refreshes the adapter before querying, so the old day's rows
	     * vanish while the spinner shows. It closes the calendar panel and brings back the day
	     * strip. The query itself uses selectedDate.
	     */
	    private void queryDay(String date){
		  mDateTitle.setText(selectedDate.replace("-","/"));
		  mCalendarViews.setVisibility(View.GONE);
		  mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);
		  allVideos.clear();
		  filteredVideos.clear();
		  adapter.notifyDataSetChanged();
		  mLoading.setVisibility(View.VISIBLE);
		  mVideoCountViews.setVisibility(View.GONE);
		  daysViews.setVisibility(View.VISIBLE);
		  eventMonthLast.setVisibility(View.INVISIBLE);
		  eventMonthNext.setVisibility(View.INVISIBLE);
		  mCalendarViews.setVisibility(View.GONE);
		  calendarVisible=false;
		  DeviceApi.queryFiles(devices.get(0).getSn(),0, 10, 0,selectedDate);
	    }
	     
	    /**
	     * Synchronized because the device-state broadcast also calls it. The first call queries
	     * the day, sends a heartbeat, starts the keep-alive loop and, when needsRetry says so,
	     * queries again after 5 s. Later calls act only for a device with status 2 and mode 3
	     * before any day list has arrived; they schedule one re-query in 5 s unless one is already
	     * pending.
	     */
	    private synchronized void startQueryLoop(){
		 if(!listLoaded){
		    DeviceApi.queryFiles(devices.get(0).getSn(),0, 10, 0,selectedDate);
		    DeviceApi.sendHeartbeat(PrefsUtils.getString(this,"login_username",""), devices.get(0).getSn());
		    listLoaded = true;
		    handler.sendEmptyMessage(MSG_KEEP_ALIVE);
		    if(DoorbellApplication.needsRetry(devices.get(0))){
		       handler.sendEmptyMessageDelayed(MSG_QUERY_VIDEOS, 5000);
		    }
		  }else{
			  if(devices.get(0).getStatus()==2 && devices.get(0).getMode()==3){
				  if(!hasQueriedDays){
					  if(!handler.hasMessages(MSG_QUERY_EVENTS)){
					     handler.sendEmptyMessageDelayed(MSG_QUERY_EVENTS, 5000);
					  }
				  }
			   }
		  }
	    }
	    
	    /**
	     * Pads months below 10, so month 7 gives year/07 in both titles and year-07 as the month
	     * key.
	     */
	    private void updateDateTitle(){
			 if (month < 10){
				  mCalendarDate.setText(year+"/0"+month);
				  _mCurrentMonthKey=year+"-0"+month;
				  mDateTitle.setText(year+"/0"+month);
				}else{
					mCalendarDate.setText(year+"/"+month);
					_mCurrentMonthKey=year+"-"+month;
					mDateTitle.setText(year+"/"+month);
				}
		    }
		    
			/**
			 * Sorts allVideos newest first with compareEventTimes, then copies the items of the
			 * chosen type into filteredVideos; All keeps every type. When selectedDevice is set,
			 * only that device's items are kept. With thumbnail support it starts downloads for
			 * the visible rows and makes the first row the current clip. It then flags the current
			 * row, updates the count and redraws.
			 */
			private void filterVideos(VideoType type){
		      Collections.sort(allVideos, (e1,e2)-> compareEventTimes(e1,e2));
		      filteredVideos.clear();
		      if(allVideos !=null && allVideos.size()>0){
		    	for(DoorbellEvent item:allVideos){
		    		switch (type) {
				     case All:
				       if(selectedDevice !=null){
				            if(item.getDeviceSn().equals(selectedDevice.getSn())){
				            	 filteredVideos.add(item);
					      	}
					   }else{
						    filteredVideos.add(item);
					   }
					  break;
					  case Doorbell:
				        if(selectedDevice !=null){
				          if(item.getDeviceSn().equals(selectedDevice.getSn())
								&&	item.getVideoType()== VideoType.Doorbell){
				        	  filteredVideos.add(item);
					       }
				        }else{
				          if(item.getVideoType()== VideoType.Doorbell){
				        	filteredVideos.add(item);
				          }
				        }
					    break;
					   case PIR:
						if(selectedDevice !=null){
				           if(item.getDeviceSn().equals(selectedDevice.getSn())
							 	&& item.getVideoType()== VideoType.PIR){
				        	 filteredVideos.add(item);
					           }
						}else{
							if(item.getVideoType()== VideoType.PIR){
					        	filteredVideos.add(item);
					        }
						}
					    break;
					   case Phone:
				        if(selectedDevice !=null){
				          if(item.getDeviceSn().equals(selectedDevice.getSn())
								&& item.getVideoType()== VideoType.Phone){
				        	filteredVideos.add(item);
					        }
					  }else{
						  if(item.getVideoType()== VideoType.Phone){
					        	filteredVideos.add(item);
					        }
					 }
					    break;
					   default: break;
					   }
				    }
		    }
		    if(DoorbellApplication.supportsThumbnails(devices.get(0).getProductId(), devices.get(0).getProductKey())){
			  downloadVisibleVideos();
			  if(filteredVideos!=null && filteredVideos.size()>0) {

			      hasVideo = true;
				  // The first, newest row becomes the clip that the play button and saveMedia act
				  // on.
				  currentItem = filteredVideos.get(0);
				  currentVideo = new VideoFile();
				  currentVideo.setDeviceSn(currentItem.getDeviceSn());
				  currentVideo.setBucket(devices.get(0).getBucketName());
				  currentVideo.setObjectKey(String.format("download/%s/%s", currentItem.getDeviceSn(), currentItem.getId()));
				  currentVideo.setEndpoint(devices.get(0).getEndpoint());
				  currentVideo.setSize(currentItem.getSize());
				  currentVideo.setDate(currentItem.getDate());
				  currentVideo.setDeviceName(devices.get(0).getName());
				  currentVideo.setFileName(currentItem.getFileName());
				  currentVideo.setVideoType(currentItem.getVideoType());
				  currentVideo.setSessionToken("");
				  mDuration.setText(FileUtils.formatTime(currentVideo.getDuration() / 1000L));
				  if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
					if (currentItem.getDownloadState() == DownloadState.Downloaded) {
			            byte[] data = FileUtils.readBytes(currentItem.getThumbPath());
						if (data != null) {
							// thumbnail files start with the header bytes, skip them before decoding
							byte[] header = headerBytes;
							// Decodes from after the header. With an n-byte header it decodes
							// data.length - n bytes from offset n, so 1000 bytes with a 10-byte
							// header give 990.
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, header.length, data.length - header.length);
							if (bitmap != null) {
								mImageViewPlayImg.setImageBitmap(bitmap);
							}
						}
						if (LoadingDialog.isShowing()) {
							LoadingDialog.dismiss();
						}
					}
				}
			}
		}
		try {
			// Marks as current only the row equal to currentItem; any error here is ignored.
			if(filteredVideos!=null && filteredVideos.size()>0 && currentItem != null){
			  for (int i = 0; i < filteredVideos.size(); i++) {
				   filteredVideos.get(i).setCurrent(currentItem.equals(filteredVideos.get(i)));
			  } 
			}
			}catch (Exception e){}
		int count = filteredVideos == null ? 0 : filteredVideos.size();
		mVideoCount.setText(String.format(getResources().getString(R.string.videos_count), count));
		adapter.notifyDataSetChanged();
	}
		
	    /**
	     * Closes the calendar first. Edit mode flips only when the list has rows, and then every
	     * item in allVideos gets the new editable flag. The edit bar and the button text follow
	     * editMode either way.
	     */
	    private void toggleEditMode() {
		   if (calendarVisible) {
			calendarVisible = false;
			hideWithAnimation(mCalendarViews);
			mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);
		    }
		    if (filteredVideos.size() > 0) {
			   editMode = !editMode;
			   for (DoorbellEvent item : allVideos) {
				    item.setEditable(editMode);
			  }
			  adapter.setSelectionMode(editMode);
			  adapter.notifyDataSetChanged();
		  }
		   if (editMode) {
			   mEditViews.setVisibility(View.VISIBLE);
			   mRightBtn.setText(R.string.action_cancel);
		    } else {
			   mRightBtn.setText(R.string.action_select);
			   mEditViews.setVisibility(View.GONE);
		   }
	 }

	    /**
	     * Resets all seven days to plain, then highlights the day whose yyyyMMdd equals
	     * selectedDate without dashes and hides its dot. A selectedDate ending -03-05 matches a
	     * strip date ending 0305.
	     */
	    private void refreshDayHighlight(){

			mDayBG1.setVisibility(View.GONE);
			mDayBG2.setVisibility(View.GONE);
			mDayBG3.setVisibility(View.GONE);
			mDayBG4.setVisibility(View.GONE);
			mDayBG5.setVisibility(View.GONE);
			mDayBG6.setVisibility(View.GONE);
			mDayBG7.setVisibility(View.GONE);
			
			mDayTV1.setTextColor(getResources().getColor(R.color.title_head_color));
			mDayTV2.setTextColor(getResources().getColor(R.color.title_head_color));
			mDayTV3.setTextColor(getResources().getColor(R.color.title_head_color));
			mDayTV4.setTextColor(getResources().getColor(R.color.title_head_color));
			mDayTV5.setTextColor(getResources().getColor(R.color.title_head_color));
			mDayTV6.setTextColor(getResources().getColor(R.color.title_head_color));
			mDayTV7.setTextColor(getResources().getColor(R.color.title_head_color));

			for(int i =0; i < 7;i++){
				if(!TextUtils.isEmpty(selectedDate)&&selectedDate.replace("-", "").equals(weekDays.get(i).getDate())){
					
					switch (i) {
						case 0:
							mDayBG1.setVisibility(View.VISIBLE);
							mDayTV1.setTextColor(getResources().getColor(R.color.white));
							mDot1.setVisibility(View.INVISIBLE);
							break;
						case 1:
							mDayBG2.setVisibility(View.VISIBLE);
							mDayTV2.setTextColor(getResources().getColor(R.color.white));
							mDot2.setVisibility(View.INVISIBLE);	
							break;
						case 2:
							mDayBG3.setVisibility(View.VISIBLE);
							mDayTV3.setTextColor(getResources().getColor(R.color.white));
							mDot3.setVisibility(View.INVISIBLE);	
							break;
						case 3:
							mDayBG4.setVisibility(View.VISIBLE);
							mDayTV4.setTextColor(getResources().getColor(R.color.white));
							mDot4.setVisibility(View.INVISIBLE);	
							break;
						case 4:
							mDayBG5.setVisibility(View.VISIBLE);
							mDayTV5.setTextColor(getResources().getColor(R.color.white));
							mDot5.setVisibility(View.INVISIBLE);
							break;
						case 5:
							mDayBG6.setVisibility(View.VISIBLE);
							mDayTV6.setTextColor(getResources().getColor(R.color.white));
							mDot6.setVisibility(View.INVISIBLE);	
							break;
						case 6:
							mDayBG7.setVisibility(View.VISIBLE);
							mDayTV7.setTextColor(getResources().getColor(R.color.white));
							mDot7.setVisibility(View.INVISIBLE);	
							break;

						default:break;
					}
				}

			}	  
	    }
	    
	    /**
	     * Difference in seconds between this device's clock and DoorbellApplication.serverTime,
	     * treated as seconds. A gap of more than 86,400 s, one day, in either direction shows a
	     * warning.
	     */
	    private void checkTimeOffset(){
			long uoff = System.currentTimeMillis() /1000L - DoorbellApplication.serverTime;
			Logger.debug("timeOff",     "timeOff=" + uoff);
			if(Math.abs(uoff) > 3600 *24){
				Toast.makeText(this, R.string.msg_time_error, Toast.LENGTH_LONG).show();
			}
		}
	    
	    /**
	     * Shows each day's number from characters 6 to 8 of yyyyMMdd, parsed so that 05 shows as
	     * 5, and turns on the dot of any day with a count. Dots are only turned on here;
	     * refreshDayHighlight hides the selected day's dot. Nothing happens unless weekDays holds
	     * exactly 7 entries.
	     */
	    private void refreshWeekView(){
	    	if(weekDays.size()==7){
			   mDayTV1.setText(""+Integer.parseInt(weekDays.get(0).getDate().substring(6, 8)));
			   if(weekDays.get(0).getCount()>0){
			      mDot1.setVisibility(View.VISIBLE);
			   }
			   mDayTV2.setText(""+Integer.parseInt(weekDays.get(1).getDate().substring(6, 8)));
			   if(weekDays.get(1).getCount()>0){
			    		mDot2.setVisibility(View.VISIBLE);
			    }
			   mDayTV3.setText(""+Integer.parseInt(weekDays.get(2).getDate().substring(6, 8)));
			    if(weekDays.get(2).getCount()>0){
			    	  mDot3.setVisibility(View.VISIBLE);
			    }
			    mDayTV4.setText(""+Integer.parseInt(weekDays.get(3).getDate().substring(6, 8)));
			    if(weekDays.get(3).getCount()>0){
			    	  mDot4.setVisibility(View.VISIBLE);
			    }
			    mDayTV5.setText(""+Integer.parseInt(weekDays.get(4).getDate().substring(6, 8)));
			    if(weekDays.get(4).getCount()>0){
			    	  mDot5.setVisibility(View.VISIBLE);
			     }
			    mDayTV6.setText(""+Integer.parseInt(weekDays.get(5).getDate().substring(6, 8)));
			    if(weekDays.get(5).getCount()>0){
			    	 mDot6.setVisibility(View.VISIBLE);
			    }
			    mDayTV7.setText(""+Integer.parseInt(weekDays.get(6).getDate().substring(6, 8)));
			    if(weekDays.get(6).getCount()>0){
			    	 mDot7.setVisibility(View.VISIBLE);
			    }
			    refreshDayHighlight();
	    	}
	    }
	    
		/**
		 * Turns the strip day's yyyyMMdd into yyyy-MM-dd, so a date ending 0305 gives one ending
		 * -03-05, then lists that day.
		 */
		private void onDayClick(int index){
			if(weekDays.size()==7){
			  DayStatus day=weekDays.get(index);
			  selectedDate=day.getDate().substring(0, 4)+"-"+day.getDate().substring(4, 6)+"-"+day.getDate().substring(6, 8);
			  Logger.debug(">>>s",selectedDate);
			  refreshWeekView();
			  queryDay(selectedDate);
			}
		}
		
		/**
		 * Runs when a clip ends. It stops auto-hide, shows the controls with the play icon and
		 * puts the bar at currentPosition, which the callback has set to the duration.
		 */
		private void onPlaybackComplete() {
			handler.removeCallbacks(hideControlsTask);
			controlsVisible = true;
			playing = false;
			mSeekBar.setProgress(currentPosition);
			mPlayOrPause.setImageResource(R.drawable.ic_play);
			if(currentVideo!=null){
				mTimePro.setText(FileUtils.formatTime(currentVideo.getDuration() / 1000L));
			}
			showControls();
		}
		
		/**
		 * Loads a new fade on each call, and clearAnimation drops any fade still running. When
		 * this fade ends, the panel is gone, the day strip is back and the month arrows are
		 * hidden.
		 */
		private void hideWithAnimation(View view){
			hideAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.event_hide_alpha);	
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					daysViews.setVisibility(View.VISIBLE);
					eventMonthLast.setVisibility(View.INVISIBLE);
					eventMonthNext.setVisibility(View.INVISIBLE);
					view.setVisibility(View.GONE);
				}
			});
			view.clearAnimation();
			view.startAnimation(hideAnimation);
		}

		private void hideControls() {
			mPlayBottomViews.setVisibility(View.GONE);
			mPlayOrPause.setVisibility(View.GONE);
			mPlayBack5.setVisibility(View.GONE);
			mPlayFont5.setVisibility(View.GONE);
		}
		
		private void showControls() {
			mPlayBottomViews.setVisibility(View.VISIBLE);
			mPlayOrPause.setVisibility(View.VISIBLE);
			mPlayBack5.setVisibility(View.VISIBLE);
			mPlayFont5.setVisibility(View.VISIBLE);
		}
		
		/**
		 * In save mode it copies the file and passes the flag on. Otherwise it returns if a clip
		 * is already playing, hides the poster and starts the local file. When a dialog is showing
		 * and the flag is false, it shows the done state after 10 ms and closes the dialog after
		 * 500 ms.
		 */
		private void playOrDownload(boolean downloadDialog) {
			if(saveToAlbum) {
				saveToAlbum(downloadDialog);
			} else {
				if (player != null && player.isPlaying()) {
					return;
				}
				if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
					mImageViewPlayImg.setVisibility(View.GONE);
				}
				startPlayer(FileUtils2.getLocalFilePath(this, currentVideo));
			}
			if (loadingDialog !=null && loadingDialog.isShowing() && !downloadDialog){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressText.setVisibility(View.INVISIBLE);
							progressTextAlt.setVisibility(View.INVISIBLE);
							loadingIconAlt.setVisibility(View.INVISIBLE);
							loadingIcon.setVisibility(View.VISIBLE);
							cancelButton.setVisibility(View.INVISIBLE);
							loadingTip.setText(R.string.msg_transfer_complete);
						}
					}, 10);
					handler.postDelayed(
							() -> dismissLoading(),
							500
							);
			}
		}

		/**
		 * Shows the controls and restarts the 3 s hide timer, arming it only in state 0.
		 */
		private void resetHideTimer() {
			showControls();
			handler.removeCallbacks(hideControlsTask);
			if (playbackState == 0) {
				handler.postDelayed(hideControlsTask, 3000);
			}
		}

		/**
		 * Stores the size, then returns for empty sizes where width times height is 0 or 1. It
		 * swaps the decor view's width and height when they disagree with the orientation, then
		 * fits the video inside. A 1280x720 clip on a 1080x1920 portrait view has a view ratio of
		 * 0.5625, below 1.78, so the height becomes 1080 / 1.78 = 607. On 2340x1080 the view ratio
		 * of 2.17 is larger, so the width becomes 1080 * 1.78 = 1920.
		 */
		private void adjustSurfaceSize(int width, int height) {
			videoWidth = width;
			videoHeight = height;
			if ((width * height) <= 1) return;
			int screenWidth = getWindow().getDecorView().getWidth();
			int screenHeight = getWindow().getDecorView().getHeight();
			boolean isPortrait = getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_PORTRAIT;
			if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
				int tmp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = tmp;
			}
			float aspectRatio = (float) videoWidth / (float) videoHeight;
			float viewRatio = (float) screenWidth / (float) screenHeight;
			if (viewRatio < aspectRatio) {
				screenHeight = (int)(screenWidth / aspectRatio);
			} else {
				screenWidth = (int)(screenHeight * aspectRatio);
			}
			if (surfaceHolder != null) {
				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}
			ViewGroup.LayoutParams layoutParams = mSF.getLayoutParams();
			layoutParams.width = screenWidth;
			layoutParams.height = screenHeight;
			mSF.setLayoutParams(layoutParams);
			mSF.invalidate();
		}
		
		/**
		 * Mirror of hideWithAnimation. When the fade ends, the panel and month arrows show and the
		 * day strip hides.
		 */
		private void showWithAnimation(View view){
			showAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.event_show_alpha);	
			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {

					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
					eventMonthLast.setVisibility(View.VISIBLE);
					eventMonthNext.setVisibility(View.VISIBLE);
					daysViews.setVisibility(View.GONE);
				}
			});
			view.clearAnimation();
			view.startAnimation(showAnimation);
		}
		
		/**
		 * The back key, onPause and several broadcasts end here. While a download dialog is up,
		 * the transfer is cancelled on both sides and the partial file is deleted.
		 */
		private void closeActivity() {
			if (mLoading.getVisibility() == View.VISIBLE){
				mLoading.setVisibility(View.GONE);
			}
			if (noticeDialog != null && noticeDialog.isShowing()) {
				noticeDialog.dismiss();
				finishing = true;
			}
				
			if (loadingDialog != null && loadingDialog.isShowing()) {
			   loadingDialog.dismiss();
			   downloader.cancel();
			   DeviceApi.cancelDownload(currentVideo.getDownloadId());
			   FileUtils2.deleteFile(FileUtils2.getLocalFilePath(this, currentVideo));
			   mLoading.setVisibility(View.GONE);
		    }
			finish();
		}
		
		/**
		 * Dialog for saving; it returns if one is already showing. It inflates the download layout
		 * at 200 dp square, rebinds the shared progress views, wires cancel to onLoadingCancel and
		 * starts the timed progress with updateProgress(0).
		 */
		private void showLoadingDialog(){
			if(loadingDialog!=null){
				if(loadingDialog.isShowing()){
					return;
				}
			}
			loadingDialog=new Dialog(this,R.style.ProgressDialog);
			loadingDialog.setCancelable(false);
			RelativeLayout progressView = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.download_progress_dialog, null);
			loadingDialog.setContentView(progressView);
			Window window = loadingDialog.getWindow();
			WindowManager.LayoutParams layoutParams =
					window.getAttributes();
			layoutParams.width = DisplayUtils.dpToPx(this, 200f);
			layoutParams.height = DisplayUtils.dpToPx(this, 200f);
			window.setAttributes(layoutParams);
			window.setGravity(Gravity.CENTER);
			progressCircle = progressView
					.findViewById(R.id.download_progress_circle);
			progressText = progressView.findViewById(R.id.download_percent);
		    cancelButton = progressView.findViewById(R.id.download_cancel);
		    loadingTip = progressView.findViewById(R.id.download_tip);
		    loadingIcon = progressView.findViewById(R.id.download_done);
			cancelButton.setOnClickListener(view->onLoadingCancel(view));
			loadingDialog.show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateProgress(0);
				}
			});
		}

		/**
		 * Returns when the device has no server URL. It uses a VideoFile only to build the cache
		 * key from download id, endpoint and channel. When DeviceInfo reports the cached
		 * credentials as expired, it fetches a new STS token, stores the four fields with the
		 * expiry converted to milliseconds, and copies key id, key secret and token into the
		 * ServerConfig fields that playVideo reads. Otherwise it loads the cached JSON into those
		 * fields, and missing fields give empty strings.
		 */
		private void queryOssCredentials() {
			String endpoint = devices.get(0).getServerUrl();
			if(endpoint==null) return;
			String channelStr="";
			endpoint = endpoint.replaceAll("http://", "");
			VideoFile credential = new VideoFile();
			credential.setBucket(devices.get(0).getToken());
			credential.setSource(1);
			credential.setEndpoint(endpoint);
			credential.setDeviceSn(devices.get(0).getSn());
			if (DeviceInfo.isCredentialExpired(credential,this)) {
				DoorbellServerApi.Companion.getInstance().queryStsToken(this, credential.getEndpoint(), "" + credential.getChannel(), new ApiCallback() {
					@Override
					public void onResult(int code, @Nullable Object data) {
						if (code == 0) {
							try {
								JSONObject json = ((JSONObject)data).getJSONObject("content");
								if(json != null){
									String accessKeyID =json.has("AccessKeyId") ? json.getString("AccessKeyId") : "";
									String accessKeySecret =json.has("AccessKeySecret") ? json.getString("AccessKeySecret") : "";
									String expiration =json.has("Expiration") ? json.getString("Expiration") : "";
									String secureToken =json.has("SecurityToken") ? json.getString("SecurityToken") : "";
									long expirationTime = DeviceInfo.parseTimeMillis(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
									JSONObject jo = new JSONObject();
									jo.put("AccessKeyId", accessKeyID);
									jo.put("AccessKeySecret", accessKeySecret);
									jo.put("Expiration", expirationTime);
									jo.put("SecurityToken", secureToken);
									PrefsUtils.putString(HistoricalVideosSupportSDCardPro.this, credential.getDownloadId() + credential.getEndpoint() + credential.getChannel(), jo.toString());
									ServerConfig.primaryHostAlt = accessKeyID;
									ServerConfig.secondaryHostAlt = accessKeySecret;
									ServerConfig.tertiaryHost = secureToken;
								}
							}catch(Exception e){

							}
						}
					}
				});
			} else {
				String userObj = PrefsUtils.getString(this, credential.getDownloadId() + credential.getEndpoint() + credential.getChannel(), "");
				try{
					JSONObject jo =new JSONObject(userObj);
					String accessKeyId = jo.has ("AccessKeyId") ? jo.getString("AccessKeyId") : "";
					String accessKeySecret = jo.has("AccessKeySecret") ? jo.getString("AccessKeySecret") : "";
					String securityToken = jo.has("SecurityToken") ? jo.getString("SecurityToken") : channelStr;
					ServerConfig.primaryHostAlt = accessKeyId;
					ServerConfig.secondaryHostAlt = accessKeySecret;
					ServerConfig.tertiaryHost = securityToken;
				} catch (JSONException e) {

				}
			}
		}
		
		/**
		 * Dialog for play downloads; it returns if one is already showing. It clears downloadDone,
		 * playbackError and playbackStopped before showing, because the loop in
		 * startProgressAnimation runs only while the dialog shows and playbackStopped is false.
		 * Cancel runs onDownloadDialogClick for this file.
		 */
		private void showPlayLoadingDialog(VideoFile videoFile){
			if(loadingDialog!=null){
				if(loadingDialog.isShowing()){
					return;
				}
			}
			loadingDialog=new Dialog(this,R.style.ProgressDialog);
			loadingDialog.setCancelable(false);
		    downloadDone=false;
			RelativeLayout progressView = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.player_progress_dialog, null);
			loadingDialog.setContentView(progressView);
			Window window = loadingDialog.getWindow();
			WindowManager.LayoutParams layoutParams =
					window.getAttributes();
			layoutParams.width = DisplayUtils.dpToPx(this, 200f);
			layoutParams.height = DisplayUtils.dpToPx(this, 200f);
			window.setAttributes(layoutParams);
			window.setGravity(Gravity.CENTER);
			progressCircle = progressView
					.findViewById(R.id.download_progress_circle);
			progressText = progressView.findViewById(R.id.download_percent);
			progressTextAlt = progressView.findViewById(R.id.loading_progress_alt);
			cancelButton = progressView.findViewById(R.id.download_cancel);
			loadingIcon = progressView.findViewById(R.id.download_done);
			loadingTip = progressView.findViewById(R.id.download_tip);
			loadingIconAlt = progressView.findViewById(R.id.IVLoadingAlt);
			cancelButton.setOnClickListener(view->onDownloadDialogClick(videoFile,view));
			playbackError = false;
			playbackStopped = false;
			loadingDialog.show();
			startProgressAnimation();
		}
		
		/**
		 * Always builds a new player and releases any old one first. The player draws on the
		 * surfaceHolder from surfaceCreated, and the controls hide 3 s after playback starts.
		 */
		void startPlayer(String localFilePath){
			Logger.debug("下载完成", "开始播放4");
			if(player!=null){
				player.release();
			}
			initPlaybackController();
			Logger.debug("下载完成", "开始播放5");
    		player.setDataSource(localFilePath);
    		player.setDisplay(surfaceHolder);
    		player.play();
			showControls();
			handler.postDelayed(hideControlsTask, 3000);
		} 

		/**
		 * Downloader callback; the error view is drawn on the UI thread.
		 */
		@Override
		public void onDownloadFailed() {
			runOnUiThread(() ->showPlaybackError());
		}
		
		@OnClick
		void back(){
		    finish();
		}

		/**
		 * The filter buttons map to types in selectDeviceType: all, doorbell, indoor as Phone, and
		 * PIR.
		 */
		@OnClick
		void clickActionDevicesAll(){
			selectDeviceType(R.id.ib_actions_devices_all);
		}

		@OnClick
		void clickActionDevicesDoor(){
			selectDeviceType(R.id.ib_actions_devices_doorbell);
		}

		@OnClick
		void clickActionDevicesPhone(){
			selectDeviceType(R.id.ib_actions_devices_indoor);
		}

		@OnClick
		void clickActionDevicesPir(){
			selectDeviceType(R.id.ib_actions_devices_pir);
		}

		/**
		 * Toggles the month panel. The first open sets the month key and loads the shown month
		 * once, guarded by calendarLoaded.
		 */
		@OnClick
		void clickActionViewsDate(){
		 if(calendarVisible){
		    calendarVisible=false;
		    hideWithAnimation(mCalendarViews);
		    mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);		
		}else{
			calendarVisible=true;
			showWithAnimation(mCalendarViews);
			mImgDateInditor.setImageResource(R.drawable.ic_arrow_down);	
			if(!calendarLoaded){
				calendarLoaded=true;
			if(month<10){
				_mCurrentMonthKey=year+"-0"+month;
			}else{
				_mCurrentMonthKey=year+"-"+month;
			}
			mLoading.setVisibility(View.VISIBLE);
			reloadCalendarMonth();
			   }
			}
	 }

		@OnClick
		void clickCalendarViewsBG(){
			mCalendarViews.setVisibility(View.INVISIBLE);
			mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);	
		}

		/**
		 * Asks for confirmation before running deleteSelectedVideos.
		 */
		@OnClick
		void clickDelete(){
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.delete_video);
			dialog.setMessage(getString(R.string.delete_video_msg)); 
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString( R.string.ok),
			new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface di, int which) {
				   deleteSelectedVideos();
				   dialog.dismiss();
			   }
			});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.action_cancel),
			   new DialogInterface.OnClickListener() {
						
				@Override
				public void onClick(DialogInterface di, int which) {
					dialog.dismiss();
				}
			  });
			dialog.show();
	  }

		/**
		 * Sets every filtered row to the new select-all state, whatever each row held before.
		 */
		@OnClick
		void clickSelectAll(){
			allSelected = !allSelected;
			if (allSelected) {
				mSelectAll.setImageResource(R.drawable.ic_select_all);
			}else {
				mSelectAll.setImageResource(R.drawable.ic_unselect_all);
			}
			for (DoorbellEvent item : filteredVideos) {
				item.setSelected(allSelected);
			}
			adapter.notifyDataSetChanged();
		}

		@OnClick
		void clickSelectBtn(){
			toggleEditMode();
		}

	@OnClick
	void dayViews1Click(){
		onDayClick(0);
	}

	@OnClick
	void dayViews2Click(){
		onDayClick(1);
	}

	@OnClick
	void dayViews3Click(){
		onDayClick(2);
	}

	@OnClick
	void dayViews4Click(){
		onDayClick(3);
	}

	@OnClick
	void dayViews5Click(){
		onDayClick(4);
		
	}

	@OnClick
	void dayViews6Click(){
		onDayClick(5);
	}

	@OnClick
	void dayViews7Click(){
		onDayClick(6);
		
	}

		/**
		 * The month arrows page the calendar view by one month.
		 */
		@OnClick
		void eventMonthLastClick(){
			mCalendar.previousMonth();

		}

		@OnClick
		void eventMonthNextClick(){
			mCalendar.nextMonth();

		}

	/**
	 * Builds currentVideo from the tapped row the same way onToggleClicked does, but without
	 * setting a source, then starts a save.
	 */
	@Override
	public void onSaveClicked(DoorbellEvent event) {
		currentItem = event;
		currentVideo = new VideoFile();
		currentVideo.setDeviceSn(currentItem.getDeviceSn());
		currentVideo.setBucket(devices.get(0).getBucketName());
		currentVideo.setObjectKey(String.format("download/%s/%s", currentItem.getDeviceSn(), currentItem.getId()));
		currentVideo.setEndpoint(devices.get(0).getEndpoint());
		currentVideo.setSize(currentItem.getSize());
		currentVideo.setDate(currentItem.getDate());
		currentVideo.setDeviceName(devices.get(0).getName());
		currentVideo.setFileName(currentItem.getFileName());
		currentVideo.setVideoType(currentItem.getVideoType());
		currentVideo.setSessionToken("");
		prepareDownload(true);
	}

	/**
	 * Downloader progress callback, moved to the UI thread.
	 */
	@Override
	public void updateDownloadProgressBar(int percent) {
		runOnUiThread(() -> updateDownloadProgress(percent));
	}
	
		/**
		 * Flips the requested orientation; onConfigurationChanged then lays out the player again.
		 */
		@OnClick
		@SuppressLint("SourceLockedOrientationActivity")
		void goFullScreen(){
			if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
	}

		/**
		 * Resets all four buttons to normal, highlights the one for viewID, filters again with the
		 * new type and closes the category panel. An unknown id keeps the last type.
		 */
		void selectDeviceType(int viewID){
		 mTypeAll.setBackgroundColor(getResources().getColor(R.color.bg_color));
		 mTypeAll.setImageResource(R.drawable.ic_actions_devices_all_normal);
		 mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.bg_color));
		 mTypeDoorbell.setImageResource(R.drawable.ic_actions_devices_doorbell_normal);
		 mTypePir.setBackgroundColor(getResources().getColor(R.color.bg_color));
		 mTypePir.setImageResource(R.drawable.ic_actions_devices_pir_normal);
		 mTypePhone.setBackgroundColor(getResources().getColor(R.color.bg_color));
		 mTypePhone.setImageResource(R.drawable.ic_actions_devices_indoor_normal);
			switch (viewID) {
		     case R.id.ib_actions_devices_all:
			  mTypeAll.setBackgroundResource(R.drawable.shape_actions_clicked);
			  mTypeAll.setImageResource(R.drawable.ic_actions_devices_all_click);
			  videoType= VideoType.All;
			 break;
		     case R.id.ib_actions_devices_doorbell:
			  mTypeDoorbell.setBackgroundResource(R.drawable.shape_actions_clicked);
			  mTypeDoorbell.setImageResource(R.drawable.ic_actions_devices_doorbell_click);
			  videoType= VideoType.Doorbell;
			 break;
		     case R.id.ib_actions_devices_indoor:
			  mTypePhone.setBackgroundResource(R.drawable.shape_actions_clicked);
			  mTypePhone.setImageResource(R.drawable.ic_actions_devices_indoor_click);
			  videoType= VideoType.Phone;
			 break;
		     case R.id.ib_actions_devices_pir:
			  mTypePir.setBackgroundResource(R.drawable.shape_actions_clicked);
			  mTypePir.setImageResource(R.drawable.ic_actions_devices_pir_click);
			  videoType= VideoType.PIR;
			 break;
			default:break;
		   }
		    filterVideos(videoType);
			mCategoryViews.setVisibility(View.GONE);
	 }

	/**
	 * Downloader retry callback; it runs retryPlay on the UI thread.
	 */
	@Override
	public void onDownloadRetry() {
		runOnUiThread(() -> retryPlay());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
		
		/**
		 * Tapping the video toggles the controls; they come back only once a clip is chosen.
		 */
		@OnClick
		void onClickViewClick() {
			if (mPlayBottomViews.getVisibility() == View.GONE) {
				if (currentVideo != null) {
					resetHideTimer();
				}
			}else {
				hideControls();
			}
		}

	/**
	 * In landscape it hides the system bars and the other panels and stretches the player to the
	 * full screen size, moving the skip buttons 90 dp from the centre. In portrait it restores the
	 * 9/16 height below the title and the 50 dp margins. Either way it refits the surface to the
	 * stored video size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isLandscape = newConfig.orientation ==
				Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			setSystemBarsVisible(false);
			RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
			int[] screenSize = DisplayUtils.getScreenSize(this);
			params.height = screenSize[1];
			params.width = screenSize[0];
			params.removeRule(RelativeLayout.BELOW);
			params.topMargin = 0;
			params.bottomMargin=0;
			mTitleView.setVisibility(View.GONE);
			mActionViews.setVisibility(View.GONE);
			mRecycleView.setVisibility(View.GONE);
			if (mCategoryViews.getVisibility() == View.VISIBLE) {
				mCategoryViews.setVisibility(View.GONE);
				mImgDeviceInditor.setImageResource(R.drawable.ic_device_indicator);
			}
			if (mCalendarViews.getVisibility() == View.VISIBLE){
					mCalendarViews.setVisibility(View.GONE);
					mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);
			}
			if (editMode) {
				mEditViews.setVisibility(View.GONE);
			}
			mFullScreen.setImageResource(R.drawable.ic_full_screen_out);
			RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
			params2.leftMargin=DisplayUtils.dpToPx(this, 90f);
			mPlayFont5.setLayoutParams(params2);

			RelativeLayout.LayoutParams params4=(RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
			params4.rightMargin=DisplayUtils.dpToPx(this, 90f);
			mPlayBack5.setLayoutParams(params4);
		}  else {
			setSystemBarsVisible(true);
			RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
			int height=DisplayUtils.getScreenSize(this)[0];
			int itemHeight=height*9/16;
			params.height = itemHeight;
			params.addRule(RelativeLayout.BELOW, R.id.title_views);
			mPlayViews.setLayoutParams(params);
			mTitleView.setVisibility(View.VISIBLE);
			mActionViews.setVisibility(View.VISIBLE);
			mRecycleView.setVisibility(View.VISIBLE);
			if (editMode) {
				mEditViews.setVisibility(View.VISIBLE);
			}
			mFullScreen.setImageResource(R.drawable.ic_full_screen_in);
			RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
			params2.leftMargin=DisplayUtils.dpToPx(this, 50f);
			mPlayFont5.setLayoutParams(params2);

			RelativeLayout.LayoutParams params4=(RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
			params4.rightMargin=DisplayUtils.dpToPx(this, 50f);
			mPlayBack5.setLayoutParams(params4);
		}
		adjustSurfaceSize(videoWidth, videoHeight);
	}

	/**
	 * The window feature is requested before setContentView, as the platform requires. Devices
	 * come from the intent or the global list, and the screen finishes before any devices.get(0)
	 * if there are none. Credentials are fetched early for later downloads. initViews sets
	 * selectedDate, which the first query in startQueryLoop needs, and the receiver is registered
	 * before that query so its answer is caught.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(201340160);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		if (FileUtils.hasNavigationBar(getApplicationContext())) {
			WindowManager.LayoutParams params =
					window.getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			window.setAttributes(params);
		}
		setContentView(R.layout.activity_history_event);
		ButterKnife.bind(this);

		Intent intent = getIntent();
		if (intent.hasExtra(DoorbellApplication.EXTRA_DEVICES)) {
			devices = intent.getParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES);
		}else {
			devices =DoorbellApplication.deviceList;
		}
		if (devices == null || devices.size() == 0) {
			finish();
			return;
		}
		queryOssCredentials();
		mTitle.setText(R.string.text_history_video);

		mTextViewName.setText(devices.get(0).getName());
		DoorbellServerApi.Companion.getInstance().requestDeviceConfig(this, devices.get(0).getSn());
		initSurface();
		initViews();
		initSeekBar();
		deviceReceiver=new DeviceEventReceiver();
		registerEventReceiver();
		mLoading.setVisibility(View.VISIBLE);
		startQueryLoop();
		hideControls();
		Intent activateIntent = new Intent(DoorbellApplication.ACTION_DEVICE_ACTIVE);
		activateIntent.putExtra("sn", devices.get(0).getSn());
		sendBroadcast(activateIntent);
		checkTimeOffset();
	}

	/**
	 * Tells the device to leave playback unless finishing was set by the notice dialog or a
	 * session end. Unregistering is wrapped because onCreate may finish before registering.
	 * Removing all messages ends the heartbeat loop.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!finishing && devices != null && devices.size() > 0){
			DeviceApi.exitPlayback(devices.get(0).getSn());
		}
		try{
			unregisterReceiver(deviceReceiver);
		}catch(Exception e){
			
		}
		handler.removeCallbacksAndMessages(null);
	 }
	
	/**
	 * The back key goes through closeActivity so a running download is cancelled; the key is
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving the screen closes it, unless a new-event broadcast cleared resumed to open
	 * IncomingTelegram.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(resumed){
			closeActivity();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed=true;
	}

	/**
	 * Releases the player, except when the screen is rotating while a clip plays.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (player == null) return;
		if(!isChangingConfigurations() || !player.isPlaying()){
			player.release();
		}
	}
		
		/**
		 * Moves back 5000 ms from currentPosition, clamped at 0, so 3200 becomes 0 rather than
		 * -1800. It then seeks, resumes and restarts the hide timer.
		 */
		@OnClick
		void playBack5(){
			if (currentVideo == null || player == null) return;
			int progress = currentPosition;
			progress = progress - 5000;
			if(progress <= 0){
				progress = 0;
			}
			mPlayOrPause.setImageResource(R.drawable.ic_play);
			player.pause();
			mSeekBar.setProgress(progress);
			player.seekTo(progress);
			player.play();
			mPlayOrPause.setImageResource(R.drawable.ic_pause);
			resetHideTimer();
		}
		
		/**
		 * Moves forward 5000 ms, clamped at the duration, so 58,000 in a 60,000 ms clip becomes
		 * 60,000.
		 */
		@OnClick
		void playFont5(){
			if (currentVideo == null || player == null) return;
			int progress = currentPosition;
			progress = progress + 5000;
			if(progress >= duration){
				progress = duration;
			}
			mPlayOrPause.setImageResource(R.drawable.ic_play);
			player.pause();
			mSeekBar.setProgress(progress);
			player.seekTo(progress);
			player.play();
			mPlayOrPause.setImageResource(R.drawable.ic_pause);
			resetHideTimer();
		}
		
		/**
		 * Acts on the player state: -1 downloads or plays the current clip, 3 and 1 resume, and 0
		 * pauses. A pending new event with state 1 instead restarts the current file from the
		 * beginning.
		 */
		@OnClick
		void playOrPause(){
			if(calendarVisible){
				calendarVisible=false;
				hideWithAnimation(mCalendarViews);
				mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);		
			}
			if(newEventPending && playbackState == 1) {
				newEventPending = false;
				startPlayer(FileUtils2.getLocalFilePath(HistoricalVideosSupportSDCardPro.this, currentVideo));
			} else if(playbackState == -1) {
				prepareDownload(false);
			}else if(playbackState == 3) {
				player.play();
				mPlayOrPause.setImageResource(R.drawable.ic_pause);
				resetHideTimer();
			}else if (playbackState == 0) {
				player.pause();
				mPlayOrPause.setImageResource(R.drawable.ic_play);
			}else if(playbackState == 1){
				player.play();
				resetHideTimer();
				mPlayOrPause.setImageResource(R.drawable.ic_pause);
			}
			
	}

	/**
	 * In edit mode a tap toggles the row and syncs the select-all icon. Otherwise, after the 600
	 * ms tap guard, it releases the player, builds currentVideo from the row with source 1 and
	 * starts the download-or-play path.
	 */
	@Override
	public void onToggleClicked(DoorbellEvent event) {
		if (calendarVisible) {
			calendarVisible = false;
			hideWithAnimation(mCalendarViews);
			mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);
		}
		if (editMode) {
			event.setSelected(!event.isSelected());
			adapter.notifyDataSetChanged();
			allSelected = isAllItemsSelected();
			if (allSelected) {
				mSelectAll.setImageResource(R.drawable.ic_select_all);
			} else {
				mSelectAll.setImageResource(R.drawable.ic_unselect_all);
			}
		} else {
			// ignore repeated taps within 600 ms
			if (System.currentTimeMillis() - lastClickTime < 600L) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			if (player != null) {
				player.release();
			}
			if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
				mImageViewPlayImg.setVisibility(View.GONE);
			}
			currentItem = event;
			currentVideo = new VideoFile();
			currentVideo.setDeviceSn(currentItem.getDeviceSn());
			currentVideo.setBucket(devices.get(0).getBucketName());
			currentVideo.setObjectKey(String.format("download/%s/%s", currentItem.getDeviceSn(), currentItem.getId()));
			currentVideo.setEndpoint(devices.get(0).getEndpoint());
			currentVideo.setSize(currentItem.getSize());
			currentVideo.setDate(currentItem.getDate());
			currentVideo.setDeviceName(devices.get(0).getName());
			currentVideo.setFileName(currentItem.getFileName());
			currentVideo.setVideoType(currentItem.getVideoType());
			currentVideo.setSource(1);
			currentVideo.setSessionToken("");
			prepareDownload(false);
		}
	}

		/**
		 * Saves currentVideo as already chosen, either by a tap or by filterVideos.
		 */
		@OnClick
		void saveMedia(){
			prepareDownload(true);
		}

	/**
	 * Closes the calendar panel and resets its arrow.
	 */
	@OnClick
	void setCalendarGone(){
		mCalendarViews.setVisibility(View.GONE);
		mImgDateInditor.setImageResource(R.drawable.ic_arrow_right);
	}
	
	@OnClick
	void setCategoryGone(){
		mCategoryViews.setVisibility(View.GONE);
		mImgDeviceInditor.setImageResource(R.drawable.ic_device_indicator);
	}
	
	/**
	 * Gathers the selected filtered rows. If the playing clip's file key contains any selected id,
	 * it refuses with a toast. Otherwise it shows the spinner and sends the first batch. With
	 * nothing selected it shows a different toast.
	 */
	void deleteSelectedVideos() {
		  selectedVideos.clear();
		   for (DoorbellEvent item : filteredVideos) {
			  if (item.isSelected()) {
				    selectedVideos.add(item);
			    }
		    }
		   boolean itemPlaying=false;
		   if(selectedVideos!=null && selectedVideos.size()>0){			
			  JSONArray selectedIds=new JSONArray();
			  for(int i=0;i<selectedVideos.size();i++){
				   selectedIds.put(selectedVideos.get(i).getId());
				   try{
					  if(currentVideo!=null){
					      if(player!=null){
						      if(player.isPlaying()){
						    	 String newFileKey=currentVideo.getFileKey();
								 if(newFileKey.contains(selectedVideos.get(i).getId())){
								    itemPlaying=true;
								   }
							   }
					       }
					  }
				  }catch(Exception e){
					  e.printStackTrace();
				  }
			   }
			  if(itemPlaying){
			    Toast.makeText(this,R.string.video_playing, Toast.LENGTH_SHORT).show();
			    return;
			  }
			 mLoading.setVisibility(View.VISIBLE);
			 sendDeleteRequest();
			}else{
			   Toast.makeText(this, R.string.msg_select_empty,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The endpoint is given without its scheme and is reached over https, unless the object store
	 * that ServerConfig.oss_region names is itself a plain http address.
	 */
	static ClientConfiguration plainHttpConf() {
		ClientConfiguration conf = new ClientConfiguration();
		conf.setHttpProtocol(ServerConfig.oss_region.startsWith("http://") ? HttpProtocol.HTTP : HttpProtocol.HTTPS);
		return conf;
	}

	/**
	 * Starts a new download thread on each call; filterVideos and the scroll listener may start
	 * several at once.
	 */
	public void downloadVideo(String path,DoorbellEvent event){
		new HistoricalVideosSupportSDCardProDownloadThread(this, path, event).start();
	}

	/**
	 * Visible applies a fixed flag set with a clear status bar; hidden applies immersive sticky
	 * full screen.
	 */
	void setSystemBarsVisible(boolean visible) {
		if (visible) {
			getWindow().getDecorView().setSystemUiVisibility(201331968);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}else {
			int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
			getWindow().getDecorView().setSystemUiVisibility(flag);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Player callbacks. Only position updates move to the UI thread, and they are skipped while
	 * seeking; the other callbacks set fields and views directly.
	 */
	public class PlaybackCallback extends PlaybackCallbackBase {

		private void updateSeekProgress(int position) {
			mSeekBar.setProgress(position);
			currentPosition = position;
			mTimePro.setText(FileUtils.formatTime(position / 1000f));
		}

		/**
		 * The duration arrives in milliseconds and becomes the seek bar max, so bar progress is a
		 * position in milliseconds.
		 */
		@Override
		public void onDurationChanged(int duration) {
			Logger.debug("下载完成", "开始播放 playback duration=" + duration);
			mSeekBar.setMax(duration);
			HistoricalVideosSupportSDCardPro.this.duration = duration;
			mPlayOrPause.setImageResource(R.drawable.ic_pause);
			mDuration.setText(FileUtils.formatTime(HistoricalVideosSupportSDCardPro.this.duration / 1000F));
		}

		@Override
		public void onPlaybackCompleted() {
			currentPosition = duration;
			onPlaybackComplete();
		}

		@Override
		public void onPositionChanged(int position) {
			if (!seeking) {
				runOnUiThread(() -> updateSeekProgress(position));
			}
		}

		@Override
		public void onStateChanged2(int state) {
			playbackState = state;
			logMessage(String.format("onStateChanged(%s)", PlaybackCallbackBase.stateName(state)));
		}

		@Override
		public void logMessage(String message) {

		}
	}

	/**
	 * Handles each broadcast that the screen registers for, chosen by action.
	 */
	class DeviceEventReceiver extends BroadcastReceiver{

		private void onSessionExpired(){
			mLoading.setVisibility(View.GONE);
			showNoticeDialog();
		}
		
		private void onDeviceError(){
			Toast.makeText(HistoricalVideosSupportSDCardPro.this,
					R.string.msg_dev_analysis_error, Toast.LENGTH_LONG).show();
			closeActivity();
		}
		
		private void refreshCalendarMarks(){
			mCalendar.markEventDays(eventDates, R.drawable.ic_select_bg);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(DoorbellApplication.ACTION_SD_FILES.equals(intent.getAction())){
				 handler.removeMessages(MSG_QUERY_VIDEOS);
				 handler.removeMessages(MSG_QUERY_EVENTS);
				 String result=intent.getStringExtra("result");
				 if(!TextUtils.isEmpty(result) && result.contains("err_no")){
					   try {
						if(new JSONObject(result).getInt("err_no")==-3){
							finishing = true;
							runOnUiThread(() -> onSessionExpired());
							return;
						  }
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				 if(!TextUtils.isEmpty(result) && result.contains("type")){
					try {
					   JSONObject obj=new JSONObject(result);
					   int errNo=obj.getInt("err_no");
					   if(errNo==0 || DoorbellApplication.needsRetry(devices.get(0)) && errNo==-3){
							 String udid=obj.getString("udid");
							 int type=obj.getInt("type");
							 mLoading.setVisibility(View.GONE);
							 if(type == 0) {
								runOnUiThread(() -> onDeviceError());
							}else if(type == 1){
								JSONArray array=obj.getJSONArray("files");
								Logger.info(">>>视频数组长度", "length="+array.length());
								if(array.length()>0){
									// Page 0 replaces the list; later pages are appended to it.
									if(obj.getInt("page")==0){
										allVideos.clear();
									}
									for(int a=0;a<array.length();a++){
										JSONObject video=array.getJSONObject(a);
										String fileName=video.getString("name");
										long fileSize=video.getLong("size");
										int dur=video.getInt("du");
										DoorbellEvent event = new DoorbellEvent();
										event.setDeviceSn(udid);
										event.setFileName(fileName);
										event.setSize(fileSize);
										event.setDuration(dur);
										// Names are lowercased, stripped of .mp4 and split on _.
										// For a name D_T_x_1_k.mp4, D+T is parsed as
										// yyyyMMddHHmmss, part 3 not being 0 turns audio on, and k
										// gives Doorbell. p gives PIR, w gives Phone, and any
										// other letter skips the file.
										String name = fileName.toLowerCase(Locale.US).replace(".mp4", "");
										String[] snaps = name.split("_");
										String time = snaps[0] + snaps[1];
										Date eventDate=fileNameFormat.parse(time);
										displayFormat.format(eventDate);
										event.setDate(displayFormat.format(eventDate));
										if("0".equals(snaps[3])){
											event.setAudioEnabled(false);
										}else{
											event.setAudioEnabled(true);
										}
										if("p".equals(snaps[4])){
											event.setVideoType(VideoType.PIR);
										}else if("w".equals(snaps[4])){
											event.setVideoType(VideoType.Phone);
										}else if("k".equals(snaps[4])){
											event.setVideoType(VideoType.Doorbell);
										}else{
											continue;
										}
										// The clip counts as Downloaded when its local cover file
										// exists. That file is named from the clip name without
										// underscores, the udid and .livehome.
										String localName = name.replace("_", "") + udid + ".livehome";
										String localPath = FileUtils.getSdcardRoot(HistoricalVideosSupportSDCardPro.this) + ServerConfig.msgCoverDir + localName;
										event.setLocalPath(localPath);
										if(new File(localPath).exists()){
											 event.setDownloadState(DownloadState.Downloaded);
										}
										event.setThumbName(snaps[0]+"_"+snaps[1]+".jpg");
										if (new File(FileUtils2.getThumbPath(devices.get(0).getSn(), event.getDate())).exists()) {
											event.setThumbReady(true);
										}
										// Duplicates, judged by equals, are skipped.
										if (!allVideos.contains(event)) {
											allVideos.add(event);
										}
									}
									// A new list leaves edit mode and select-all before filtering
									// again.
									editMode=false;
									allSelected = false;
									mSelectAll.setImageResource(R.drawable.ic_unselect_all);
									mEditViews.setVisibility(View.GONE);
									mRightBtn.setText(R.string.action_select);
									filterVideos(videoType);
								}else{
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											mVideoCount.setText(String.format(getResources().getString(R.string.videos_count), 0));
											Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.msg_video_empty, Toast.LENGTH_LONG).show();   
										}
				                    });
								}
								// The first day list also asks for today's month and sets the key
								// that turns its day numbers into dates.
								if(!hasQueriedDays){
								   DeviceApi.queryFiles(devices.get(0).getSn(), 0, 10, 0,_mCurrentMonthStr);
								   _mCurrentMonthKey=_mCurrentMonthStr;
								   hasQueriedDays=true;
								}
		           }else{
				 String currentMonth= ""+year;
				 if(month<10){
					 currentMonth = currentMonth+"-0"+month;
				 }else{
					 currentMonth = currentMonth+"-"+month;
				 }
				 JSONArray filesArray =obj.getJSONArray("files");
				 if(filesArray !=null && filesArray.length()>0){
		           for(int a=0;a<filesArray.length();a++){
						String fileName=filesArray.getJSONObject(a).getString("name");
						if(TextUtils.isEmpty(fileName)) continue;
						String date;
						// Day numbers become dates under the month key, with single digits padded,
						// so 5 gives key-05. A matching strip day gets count 1 so its dot shows.
						if(fileName.length()==1){
							date = _mCurrentMonthKey+"-0"+fileName;
						}else{
							date = _mCurrentMonthKey+"-"+fileName; 
						}
					 eventDates.add(date);
					 for(int i=0;i<weekDays.size();i++){
						 if(weekDays.get(i).getDate().equals(date.replace("-",""))){
							 weekDays.get(i).setCount(1); 
						   }
					  }
					 runOnUiThread(() -> refreshCalendarMarks());
		       }
		 }
				   // After today's month has been handled, the strip's earlier month is asked for
				   // once, with the key switched to it. year and month here are the calendar's
				   // fields.
				   if(_mCurrentMonthStr.equals(currentMonth) 
				      &&	!TextUtils.isEmpty(_mPreMonthStr)){
				       DeviceApi.queryFiles(devices.get(0).getSn(), 0, 10, 0,_mPreMonthStr);
				       _mCurrentMonthKey=_mPreMonthStr;
				       _mPreMonthStr="";
					}
				   refreshWeekView();
				}	
				DoorbellApplication.currentSn=devices.get(0).getSn();
			    }
			  } catch (Exception e) {
					// Any parse error drops the rest of the result.
					e.printStackTrace();
				}	
			  } 
			}else if(DoorbellApplication.ACTION_SD_DOWNLOAD.equals(intent.getAction())){
			   mLoading.setVisibility(View.GONE);
			 String result=intent.getStringExtra("result");
			  // Accepted only while waitingOss is set. An answer with an endpoint fills
			  // currentVideo, creates the downloader and starts playVideo.
			  if(!TextUtils.isEmpty(result) && waitingOss){
			   try {
			     JSONObject obj=new JSONObject(result);
			     if(obj.has("endpoint")){
			        String endpoint=obj.getString("endpoint");
			        String bucket=obj.getString("bucket");
			        waitingOss =false;
			        currentVideo.setEndpoint(endpoint);
			        currentVideo.setBucket(bucket);
			        downloader = new VideoDownloader(HistoricalVideosSupportSDCardPro.this, currentVideo,
			        		HistoricalVideosSupportSDCardPro.this);
			        playVideo(currentVideo);
				   }
			} catch (JSONException e) {
				  e.printStackTrace();
			  }
			  }
		   } else if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
				closeActivity();
		   }else if(intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE)){
				// Copies status and mode to each matching device and runs startQueryLoop again for
				// each one.
				ArrayList<Device> newDevices=intent.getParcelableArrayListExtra("devices");
				if(newDevices!=null && newDevices.size()>0){
				for(int i=0;i<newDevices.size();i++){
					Device deviceNew=newDevices.get(i);
					if(devices.contains(deviceNew)){
						int pos=devices.indexOf(deviceNew);
						devices.get(pos).setStatus(deviceNew.getStatus());
						devices.get(pos).setMode(deviceNew.getMode());
						startQueryLoop();
					  }
				  }
		    }
		} else if(intent.getAction().equals(DoorbellApplication.ACTION_SD_DELETE)){ 
			 // On success the sent batch leaves every list and the next batch goes out, until none
			 // remain. On failure the rest stay selected and a toast shows.
			 int errorCode=intent.getIntExtra("err_no", -1);
			mLoading.setVisibility(View.GONE);
			  if(errorCode==0){
				filteredVideos.removeAll(selectedBatch);
				allVideos.removeAll(selectedBatch);
				adapter.notifyDataSetChanged();
				selectedVideos.removeAll(selectedBatch);
				if(selectedVideos.size()==0){
					DialogHelper.showAllDeleted();
				}else{
					sendDeleteRequest();
				}
			}else{
				Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.msg_delete_error, Toast.LENGTH_LONG).show();
			 }
		}else if(intent.getAction().equals("ACTION_NEW_EVENT_BD")){
			// A new event pauses a playing clip and opens IncomingTelegram. resumed is cleared so
			// onPause does not close this screen, and newEventPending marks the current file for
			// restart.
			resumed = false;
			newEventPending = true;
			if(playbackState == 0) {
				player.pause();
				mPlayOrPause.setImageResource(R.drawable.ic_play);
			}
			deviceSn = intent.getStringExtra("sn");
			Intent newIntent = new Intent(HistoricalVideosSupportSDCardPro.this, IncomingTelegram.class);
			newIntent.putExtra("sn", deviceSn);
			startActivity(newIntent);
		} else if(intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")
				&& intent.getBooleanExtra("isClose", true)){
			// Finishes HistoricalVideosForPlayOnline through ActivityStack when isClose is true or
			// absent.
			ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline.class);
		}
	}
	}

}
