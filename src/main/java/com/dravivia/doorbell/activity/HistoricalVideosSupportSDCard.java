/*
 * Shows the SD-card recordings of the first device in a device list, lets the user filter them by
 * type and by day, delete a selection, and start playback. onCreate takes the devices from an
 * intent extra or the application list, builds the list and calendar, registers DoorbellReceiver
 * and sends a file query when the device state allows it. Replies arrive as broadcasts: day
 * replies are parsed into allFiles, then filterByCategory sorts and copies the matching rows into
 * filteredFiles, which the adapter displays; month replies mark days on the calendar. Tapping a
 * row plays a complete local copy at once, or fetches an OSS config, asks the device to upload the
 * file and opens playback when ACTION_SD_DOWNLOAD arrives. Any pause other than launching playback
 * finishes the screen, and onDestroy stops the heartbeat.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.EventListAdapter;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DoorbellEvent;
import com.dravivia.doorbell.model.VideoFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.widget.DividerItemDecoration;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.SignCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EventActionListener so the adapter reports row taps through onToggleClicked and
 * onSaveClicked.
 */
public class HistoricalVideosSupportSDCard extends BaseActivity implements EventListAdapter.EventActionListener {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.action_views_devices)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.img_device_inditor)
    ImageView mImgDeviceInditor;
    @BindView(R.id.text_view_name)
    TextView textViewForDevice;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.type_all_line)
    View mTypeAllLine;
    @BindView(R.id.type_doorbell_line)
    View mTypeDoorbellLine;
    @BindView(R.id.type_pir_line)
    View mTypePirLine;
    @BindView(R.id.type_phone_line)
    View mTypePhoneLine;
    @BindView(R.id.action_views_date)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.img_date_inditor)
    ImageView mImgDateInditor;
    @BindView(R.id.date_title)
    TextView mDateTitle;
    @BindView(R.id.calendar_views)
    RelativeLayout mCalendarViews;//绑定日历视图布局
    @BindView(R.id.calendar)
    SignCalendar mCalendar;//绑定日历
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;//绑定日历月份
    @BindView(R.id.right_btn)
    ImageButton mRightBtn;//绑定编辑按钮
    @BindView(R.id.select_all)
    ImageButton mSelectAll;//绑定全选按钮
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;//绑定列表
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;//绑定删除、全选视图布局
    @BindView(R.id.type_doorbell_views)
    RelativeLayout mTypeDoorbellViews;
    /**
     * The SD-card error dialog. closeActivity and onErrorDialogConfirm set closed when they
     * dismiss it, and that makes onDestroy skip exitPlayback.
     */
    AlertDialog confirmDialog;
    /**
     * Every request uses element 0 only. onCreate finishes the screen when the list is null or
     * empty, so code that runs after setup can index it.
     */
    private List<Device> devices;
    private Device selectedDevice;
    DoorbellReceiver receiver;
    /**
     * Filled by clickDelete with the rows to delete. When ACTION_SD_DELETE reports success, these
     * rows are removed from both lists and then this list is emptied.
     */
    List<DoorbellEvent> selectedItems = new ArrayList<DoorbellEvent>();
    /**
     * Built in onToggleClicked. fetchOssConfig may replace its object key, and the
     * ACTION_SD_DOWNLOAD branch fills in the endpoint and bucket before it is passed to the
     * playback screen.
     */
    VideoFile hisVideo;
    /**
     * The message code keepAliveHandler reacts to; other codes are ignored.
     */
    private static final int DELAY_KEEP_ALIVE = 17;
    @SuppressLint("HandlerLeak")
    Handler keepAliveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_KEEP_ALIVE:
                    String appid = PrefsUtils.getString(HistoricalVideosSupportSDCard.this, "login_username", "");
                    DeviceApi.sendHeartbeat(appid, devices.get(0).getSn());
                    // The message reschedules itself, so the chain runs until
                    // removeCallbacksAndMessages in onDestroy.
                    keepAliveHandler.sendEmptyMessageDelayed(DELAY_KEEP_ALIVE, 8000);
                    break;
            }
        }
    };
    LinearLayoutManager layoutManager;//控制列表布局
    EventListAdapter adapter;//适配器

    /**
     * Kept across refreshes, so the same filter is applied again after each day list arrives.
     */
    private VideoType category = VideoType.All;//默认显示列表类型为全部

    /**
     * The calendar page the user is on, with a 1-based month. onDateSelected ignores days outside
     * this page, and month replies build their dates from it.
     */
    int year;//日历当前年
    int month;//日历当前月
    DoorbellEvent selectedFile;//选中的视频文件
    /**
     * Every event parsed from day replies. A reply with page 0 clears it, and later pages append
     * to it.
     */
    private List<DoorbellEvent> allFiles = new ArrayList<DoorbellEvent>();//所有的文件
    /**
     * The same list object is given to the adapter in initViews, so it is changed in place with
     * clear and add and must never be reassigned.
     */
    private List<DoorbellEvent> filteredFiles = new ArrayList<DoorbellEvent>();//过滤后的文件
    /**
     * Days of the shown month that have recordings, as yyyy-MM-dd strings. requestFileList clears
     * them before each month query.
     */
    List<String> calendarDates = new ArrayList<String>();//文件日期列表，只包含有记录的文件的日期

    /**
     * Lets the mode-5 branch of sendListRequestIfNeeded send only one query. The state-2 branch
     * ignores this flag.
     */
    boolean hasSendListFiles = false;
    /**
     * A yyyy-MM-dd day used for day queries. initViews sets it to today.
     */
    private String selectedDate;//选中的日期

    /**
     * Parses the first two underscore fields of a file name joined together, and names the upload
     * object in fetchOssConfig after the current time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//文件名时间格式
    /**
     * Formats each event's date for display. parseTime parses it back with this same pattern for
     * sorting.
     */
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间显示格式

    /**
     * The month list is requested only the first time the calendar opens; later pages are loaded
     * through onMonthChanged.
     */
    boolean hasOpennedCalendar = false;
    /**
     * Set once requestDownload has been sent. ACTION_SD_DOWNLOAD broadcasts are acted on only
     * while it is true, and it is cleared after one use, so each request opens playback at most
     * once.
     */
    boolean hasGetOssConfig = false;

    /**
     * True once the SD-card error dialog was dismissed through onErrorDialogConfirm or
     * closeActivity; onDestroy then skips exitPlayback.
     */
    boolean closed = false;
    /**
     * Set when the playback screen starts, so the onPause it causes does not finish this screen.
     * onResume clears it.
     */
    boolean needClose = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_history_sdcard);
        ButterKnife.bind(this);

        // A device list passed in the intent takes precedence over the application-wide list.
        Intent i = getIntent();
        if(i.hasExtra(DoorbellApplication.EXTRA_DEVICES)) {
            devices = i.getParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES);
        } else {
            devices = DoorbellApplication.deviceList;
        }

        // With no device nothing is set up, and the receiver is never created or registered.
        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }

        mTitle.setText(R.string.text_history_video);
        textViewForDevice.setText(devices.get(0).getName());

        initViews();

        receiver = new DoorbellReceiver();
        registerReceivers();

        // Stays up until an ACTION_SD_FILES reply with err_no 0 arrives or closeActivity runs.
        LoadingDialog.show(this, 0);

        sendListRequestIfNeeded();
        // Announces the first device's serial as the active device through a broadcast with the
        // extra "sn".
        Intent intent = new Intent(DoorbellApplication.ACTION_DEVICE_ACTIVE);
        intent.putExtra("sn", devices.get(0).getSn());
        this.sendBroadcast(intent);
    }

    private void initViews() {
        // The adapter is bound to filteredFiles, and whether it shows thumbnails depends on the
        // first device's product id and key.
        adapter = new EventListAdapter(this, devices.get(0), filteredFiles, this,
                DoorbellApplication.supportsThumbnails(devices.get(0).getProductId(), devices.get(0).getProductKey()));
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.color.colorDivider, 1));
        mRecyclerView.setAdapter(adapter);

        Calendar c = Calendar.getInstance();
        // Builds today's date as yyyy-MM-dd with zero padding; for example month 3 and day 7
        // become "-03-07" after the year.
        selectedDate = c.get(Calendar.YEAR) + "";
        int month = c.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedDate += "-" + "0" + month;
        } else {
            selectedDate += "-" + month;
        }
        int day = c.get(Calendar.DATE);
        if (day < 10) {
            selectedDate += "-" + "0" + day;
        } else {
            selectedDate += "-" + day;
        }

        // The calendar page starts at the current month, which matches the day in selectedDate.
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH) + 1;
        mDateTitle.setText(selectedDate);

        updateCalendarDateText();

        registerCalendarListeners();

        // The edit button appears only for editable devices, and toggleEditMode is reachable only
        // through it.
        mRightBtn.setVisibility(devices.get(0).isEditable() ? View.VISIBLE : View.GONE);

        boolean supportsDoorbellCall = devices.get(0).supportsDoorbell();
        // Devices without doorbell calls hide the doorbell category, but the filter code is
        // unchanged.
        if (!supportsDoorbellCall) {
            mTypeDoorbellViews.setVisibility(View.GONE);
        }
    }


    //初始化日历组件，选取日期和翻页按钮监听
    private void registerCalendarListeners() {
        // The calendar's year and month arguments are not used; onDateSelected reads them from the
        // date string instead.
        mCalendar.setOnCalendarClickListener((year, month, date) -> onDateSelected(year, month, date));
        mCalendar.setOnCalendarDateChangedListener((year, month) -> onMonthChanged(year, month));
    }

    // 选中日期监听
    @SuppressLint("SetTextI18n")
    private void onDateSelected(int year, int month, String date) {
        // selectedDate is assigned before the page check, so a day tapped outside the shown month
        // still becomes the day used by later queries from sendListRequestIfNeeded, even though no
        // query is sent now.
        selectedDate = date;
        // Expects yyyy-MM-dd; for example a string ending in "-04-15" gives a month part of "04",
        // which parses to 4.
        String[] datePart = date.split("-");
        int monthTime = Integer.parseInt(datePart[1]);
        int yearTime = Integer.parseInt(datePart[0]);
        if (monthTime != this.month || yearTime != this.year) {
            return;
        }
        mDateTitle.setText(selectedDate);
        //折叠、收起日期日历视图
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.ic_history_arrow_down);

        //查询所有的视频文件列表请求
        allFiles.clear();
        filteredFiles.clear();
        adapter.notifyDataSetChanged();
        LoadingDialog.show(HistoricalVideosSupportSDCard.this, 0);
        // A day query passes the full date, while requestFileList passes only yyyy-MM for a month
        // query.
        DeviceApi.queryFiles(devices.get(0).getSn(), 0, 10, 0, selectedDate);
    }

    //翻页日历监听
    @SuppressLint("SetTextI18n")
    private void onMonthChanged(int year, int month) {
        // Stores the new page first, because requestFileList and the month reply build their
        // yyyy-MM strings from these fields.
        this.year = year;
        this.month = month;
        LoadingDialog.show(HistoricalVideosSupportSDCard.this, 0);
        requestFileList();
        updateCalendarDateText();
    }

    // 按文件时间倒序比较
    private int compareByTime(DoorbellEvent lhs, DoorbellEvent rhs) {
        // Newest first. Equal times give 0, and a time that fails to parse sorts after all parsed
        // ones.
        Date l = parseTime(lhs);
        Date r = parseTime(rhs);
        if (l == null || r == null) {
            // For example, if lhs fails to parse and rhs parses, this gives 1 - 0 = 1, so lhs
            // sorts after rhs. If neither parses it gives 0.
            return (l == null ? 1 : 0) - (r == null ? 1 : 0);
        }
        // Comparing r to l reverses the natural order, so later times come first.
        return r.compareTo(l);
    }

    /**
     * Returns null instead of throwing, so compareByTime can place unparseable rows last.
     */
    private Date parseTime(DoorbellEvent event) {
        try {
            return sdf1.parse(event.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onErrorDialogConfirm(DialogInterface dialog, int which) {
        confirmDialog.dismiss();
        // Marking the screen as closed makes onDestroy skip exitPlayback.
        closed = true;
        finish();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SD_FILES);
        filter.addAction(DoorbellApplication.ACTION_SD_DOWNLOAD);

        // A plain string action; any broadcast with this action finishes the screen through
        // closeActivity.
        filter.addAction("ACTION_FINISH_ACTIVITY");

        // receive device state broadcast
        filter.addAction(DoorbellApplication.ACTION_DEVICES_STATE);
        filter.addAction(DoorbellApplication.ACTION_SD_DELETE);
        // Registered once in onCreate and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * Dispatches on the intent action. ACTION_SD_FILES carries a JSON reply with a type field: 0
     * is a device error, 1 is a day's file list and any other value is a month's recording days.
     */
    class DoorbellReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.ACTION_SD_FILES.equals(intent.getAction())) {
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any missing key or unparseable value below throws, and the catch at the
                        // end drops the whole reply, leaving the loading dialog shown.
                        int errNo = jsonObject.getInt("err_no");
                        if (errNo == 0) {
                            String udid = jsonObject.getString("udid");
                            // These values are read and discarded, but the keys must be present or
                            // the reply is dropped.
                            jsonObject.getString("appid");
                            jsonObject.getInt("state");
                            jsonObject.getInt("mode");
                            int type = jsonObject.getInt("type");

                            LoadingDialog.dismiss();

                            if (type == 0) {
                                runOnUiThread(() -> showErrorAndExit());
                            } else {
                                JSONArray files = jsonObject.getJSONArray("files");
                                // getJSONArray throws instead of returning null when "files" is
                                // missing, so only an empty array reaches the else branch.
                                if (files != null && files.length() > 0) {
                                    if (type == 1) {
                                        int page = jsonObject.getInt("page");
                                        // Page 0 starts a new list; other pages add to the rows
                                        // already collected.
                                        if (page == 0) {
                                            allFiles.clear();
                                        }
                                        for (int i = 0; i < files.length(); i++) {
                                            JSONObject fileObj = files.getJSONObject(i);
                                            String fileName = fileObj.getString("name");
                                            long fileSize = fileObj.getLong("size");
                                            int fileDuration = fileObj.getInt("du");

                                            DoorbellEvent vf = new DoorbellEvent();
                                            vf.setDeviceSn(udid);
                                            vf.setFileName(fileName);
                                            vf.setSize(fileSize);
                                            vf.setDuration(fileDuration);

                                            // The name is lowercased and ".mp4" is removed before
                                            // splitting on "_". For example, a name shaped like
                                            // yyyyMMdd_HHmmss_x_0_k.mp4 gives a time from fields 0
                                            // and 1, audio off from field 3 and Doorbell from
                                            // field 4. Field 2 is not read.
                                            fileName = fileName.toLowerCase(Locale.US).replace(".mp4", "");
                                            String[] params = fileName.split("_");
                                            String fileDate = params[0] + params[1];
                                            // A name with fewer than five fields, or with a
                                            // malformed time, throws here or below, and the outer
                                            // catch then abandons the rest of this reply.
                                            Date date = sdf.parse(fileDate);
                                            // The result of this call is discarded; the next line
                                            // formats the date again and stores it.
                                            sdf1.format(date);
                                            vf.setDate(sdf1.format(date));
                                            if ("0".equals(params[3])) {
                                                vf.setAudioEnabled(false);
                                            } else {
                                                vf.setAudioEnabled(true);
                                            }
                                            if ("p".equals(params[4])) {
                                                vf.setVideoType(VideoType.PIR);
                                            } else if ("w".equals(params[4])) {
                                                vf.setVideoType(VideoType.Phone);
                                            } else if ("k".equals(params[4])) {
                                                vf.setVideoType(VideoType.Doorbell);
                                            } else {
                                                // A type letter other than p, w or k drops the
                                                // entry, so it never reaches allFiles.
                                                continue;
                                            }
                                            allFiles.add(vf);
                                        }
                                        // The list has just been replaced, so edit mode and the
                                        // select-all icon are reset before the rows are sorted and
                                        // filtered.
                                        editMode = false;
                                        allSelectTwo = false;
                                        mSelectAll.setImageResource(R.drawable.ic_unselect_all);
                                        mEditViews.setVisibility(View.GONE);
                                        mRightBtn.setImageResource(R.mipmap.ic_history_edit);
                                        filterByCategory(category);
                                    } else {
                                        // Each name is a day of the month, padded against the
                                        // shown page; for example month 4 and name "7" give
                                        // "<year>-04-07".
                                        for (int i = 0; i < files.length(); i++) {
                                            JSONObject fileObj = files.getJSONObject(i);
                                            String dateObj = fileObj.getString("name");
                                            if (!TextUtils.isEmpty(dateObj)) {
                                                String yearMonth;
                                                if (month < 10) {
                                                    yearMonth = year + "-0" + month;
                                                } else {
                                                    yearMonth = year + "-" + month;
                                                }
                                                if (dateObj.length() == 1) {
                                                    dateObj = yearMonth + "-0" + dateObj;
                                                } else {
                                                    dateObj = yearMonth + "-" + dateObj;
                                                }
                                                calendarDates.add(dateObj);
                                                // Marks are redrawn after every added day, each time
                                                // using all the dates collected so far.
                                                runOnUiThread(() -> markCalendarDates());
                                            }
                                        }
                                    }
                                } else {
                                    // An empty month list is silent; an empty day list shows a
                                    // toast.
                                    if(type == 1) {
                                        Toast.makeText(HistoricalVideosSupportSDCard.this,
                                                R.string.msg_video_empty, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            // Records the first device as current after every reply with err_no 0,
                            // whatever its type.
                            DoorbellApplication.currentSn = devices.get(0).getSn();
                        } else if (errNo == -3) {
                            // err_no -3 shows the SD-card error dialog; other error codes are
                            // ignored.
                            showSdCardErrorDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(DoorbellApplication.ACTION_SD_DOWNLOAD.equals(intent.getAction())) {
                // The loading dialog is dismissed before the payload is checked, even when the
                // broadcast is ignored.
                LoadingDialog.dismiss();
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        if (hasGetOssConfig) {
                            JSONObject jsonObject = new JSONObject(result);
                            String endpoint = jsonObject.getString("endpoint");
                            String bucket = jsonObject.getString("bucket");
                            hasGetOssConfig = false;

                            // The endpoint and bucket from this broadcast replace the device
                            // defaults set in onToggleClicked.
                            hisVideo.setEndpoint(endpoint);
                            hisVideo.setBucket(bucket);

                            Intent i = new Intent(HistoricalVideosSupportSDCard.this, HistoricalVideosSupportSDCardPlayback.class);
                            i.putExtra("extra_playback_his_msg", hisVideo);
                            startActivity(i);
                            // Prevents the onPause caused by the playback screen from finishing
                            // this one.
                            needClose = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
                closeActivity();
            } else if(intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE)) {
                // Copies state and mode onto matching devices, using Device.equals to find them.
                // The query check then runs once per match, so a device that reaches state 2
                // triggers a new day query and heartbeat.
                ArrayList<Device> deviceList = intent.getParcelableArrayListExtra("devices");
                if (deviceList != null && deviceList.size() > 0) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device device = deviceList.get(i);
                        if (devices.contains(device)) {
                            int index = devices.indexOf(device);
                            devices.get(index).setState(device.getState());
                            devices.get(index).setMode(device.getMode());
                            sendListRequestIfNeeded();
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_SD_DELETE)) {
                // When the extra is missing, the default of -1 is treated as a failed delete.
                int errNo = intent.getIntExtra("err_no", -1);
                LoadingDialog.dismiss();
                //errNo 0 删除成功；非0 删除失败
                if (errNo == 0) {
                    // Removal relies on DoorbellEvent.equals matching the objects gathered in
                    // clickDelete. selectedItems is emptied afterwards.
                    filteredFiles.removeAll(selectedItems);
                    allFiles.removeAll(selectedItems);
                    adapter.notifyDataSetChanged();
                    // Removing the list from itself empties it, ready for the next delete.
                    selectedItems.removeAll(selectedItems);
                } else {
                    Toast.makeText(HistoricalVideosSupportSDCard.this, R.string.msg_delete_error, Toast.LENGTH_LONG).show();
                }
            }
        }

        private void showErrorAndExit() {
            Toast.makeText(HistoricalVideosSupportSDCard.this, R.string.msg_dev_analysis_error, Toast.LENGTH_LONG).show();
            closeActivity();
        }

        private void markCalendarDates() {
            // Marks every collected date with the same background drawable.
            mCalendar.markEventDays(calendarDates, R.drawable.ic_select_bg);
        }
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes the activity; the explicit finish has no further effect.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exitPlayback is sent for the first device unless the error dialog closed the screen.
        if (!closed && devices != null && devices.size() > 0) {
            DeviceApi.exitPlayback(devices.get(0).getSn());
        }
        // When onCreate stopped early the receiver was never registered, and the exception thrown
        // on unregistering is swallowed here.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }

        // Removing the pending heartbeat ends the keep-alive chain so it does not outlive the
        // screen.
        keepAliveHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through closeActivity, which dismisses open dialogs first;
            // returning true consumes the key.
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause except the one caused by starting playback, such as going to the home screen,
        // finishes this screen.
        if(!needClose) {
            closeActivity();
        }
    }

    private void closeActivity() {
        if(LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        // closed is set only when the error dialog was still open, which keeps exitPlayback from
        // being sent in onDestroy.
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            closed = true;
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from playback, a later pause should close the screen again.
        needClose = false;
    }

    @Override
    public void onToggleClicked(DoorbellEvent vfile) {
        // In edit mode a tap selects only that row and clears every other visible row by equals,
        // so a tap never deselects a row.
        if (editMode) {// 编辑状态下单击视频缩略图
            vfile.setSelected(true);
            for (int i = 0; i < filteredFiles.size(); i++) {
                if (!filteredFiles.get(i).equals(vfile)) {
                    filteredFiles.get(i).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {// 非编辑状态下单击视频缩略图 播放
            selectedFile = vfile;
            hisVideo = new VideoFile();
            hisVideo.setDeviceSn(selectedFile.getDeviceSn());
            hisVideo.setBucket(devices.get(0).getBucketName());
            hisVideo.setObjectKey(String.format("download/%s/%s", selectedFile.getDeviceSn(), selectedFile.getFileName()));
            hisVideo.setEndpoint(devices.get(0).getEndpoint());
            hisVideo.setThumbPath(selectedFile.getThumbPath());
            hisVideo.setDate(selectedFile.getTime());
            hisVideo.setDeviceName(devices.get(0).getName());
            hisVideo.setDuration(selectedFile.getDuration());
            hisVideo.setVideoType(selectedFile.getType());
            // An empty session token is sent with the playback request.
            hisVideo.setSessionToken("");

            // A complete local copy plays at once. Otherwise the OSS config is fetched and
            // playback waits for the ACTION_SD_DOWNLOAD broadcast.
            if (FileUtils2.fileExists(FileUtils2.getLocalFilePath(this, hisVideo))
                    && FileUtils2.isFileComplete(FileUtils2.getLocalFilePath(this, hisVideo), hisVideo)) {
                Intent intent = new Intent(this, HistoricalVideosSupportSDCardPlayback.class);
                intent.putExtra("extra_playback_his_msg", hisVideo);
                startActivity(intent);
                needClose = true;
            } else {
                fetchOssConfig(vfile.getDeviceSn(), vfile.getFileName());
            }
        }
    }


    /**
     * Asks the server for an OSS config. A nonzero callback code, a nonzero resultCode or an empty
     * endpoint or bucket ends the flow without feedback, and no upload is requested.
     */
    private void fetchOssConfig(String udid, String fileName) {
        DoorbellServerApi.Companion.getInstance().queryOssConfig(this, fileName, udid, new ApiCallback() {
            @Override
            public void onResult(int code, @Nullable Object data) {
                if (code != 0) {
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    Logger.d(">>>:*", "onResponse: jsonObject" + jsonObject.toString());
                    int retCode = jsonObject.getInt("resultCode");
                    if (retCode == 0) {
                        JSONObject contentObj = jsonObject.getJSONObject("content");
                        JSONObject ossConfigObject = contentObj.getJSONObject("oss_config");
                        // The value is discarded, but a missing key throws and aborts the request.
                        ossConfigObject.getInt("ossFromId");
                        String endpoint = ossConfigObject.getString("endpoint");
                        String bucket = ossConfigObject.getString("bucket");
                        if (!TextUtils.isEmpty(endpoint) && !TextUtils.isEmpty(bucket)) {
                            // Fourteen digits from the current time in yyyyMMddHHmmss form, giving
                            // each request its own object name.
                            String objectName = sdf.format(new Date());
                            // the device uploads it under that name: the player fetches that
                            hisVideo.setObjectKey(String.format("download/%s/%s", udid, objectName));
                            DeviceApi.requestDownload(udid, fileName, endpoint, bucket, objectName);
                            // Arms the ACTION_SD_DOWNLOAD branch, which then opens playback once.
                            hasGetOssConfig = true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Select-all state; each new day list resets it to false.
     */
    boolean allSelectTwo = false;//全选

    /**
     * Edit state. toggleEditMode flips it, and each new day list resets it.
     */
    boolean editMode = false;

    /**
     * Only one error dialog is shown at a time. Touching outside dismisses it without setting
     * closed, so onDestroy still sends exitPlayback.
     */
    private void showSdCardErrorDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new AlertDialog.Builder(HistoricalVideosSupportSDCard.this).create();
        confirmDialog.setMessage(getString(R.string.msg_no_linked));
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                (dialog, which) -> onErrorDialogConfirm(dialog, which));
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * Required by the listener interface; a save tap does nothing on this screen.
     */
    @Override
    public void onSaveClicked(DoorbellEvent vfile) {
    }

    /**
     * All four buttons are reset to normal, then the one matching the view id is highlighted and
     * category updated. An unknown id leaves none highlighted and keeps the previous category. The
     * list is then filtered again and the panel hidden.
     */
    void selectCategory(int type) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.bg_color));
        mTypeAll.setImageResource(R.drawable.ic_actions_devices_all_normal);
        mTypeAllLine.setVisibility(View.INVISIBLE);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.bg_color));
        mTypeDoorbell.setImageResource(R.drawable.ic_actions_devices_doorbell_normal);
        mTypeDoorbellLine.setVisibility(View.INVISIBLE);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.bg_color));
        mTypePir.setImageResource(R.drawable.ic_actions_devices_pir_normal);
        mTypePirLine.setVisibility(View.INVISIBLE);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.bg_color));
        mTypePhone.setImageResource(R.drawable.ic_actions_devices_indoor_normal);
        mTypePhoneLine.setVisibility(View.INVISIBLE);
        switch (type) {
            case R.id.type_all:
                mTypeAll.setBackgroundColor(getResources().getColor(R.color.white));
                mTypeAll.setImageResource(R.drawable.ic_actions_devices_all_click);
                mTypeAllLine.setVisibility(View.VISIBLE);

                category = VideoType.All;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.white));
                mTypeDoorbell.setImageResource(R.drawable.ic_actions_devices_doorbell_click);
                mTypeDoorbellLine.setVisibility(View.VISIBLE);

                category = VideoType.Doorbell;
                break;
            case R.id.type_phone:
                mTypePhone.setBackgroundColor(getResources().getColor(R.color.white));
                mTypePhone.setImageResource(R.drawable.ic_actions_devices_indoor_click);
                mTypePhoneLine.setVisibility(View.VISIBLE);

                category = VideoType.Phone;
                break;
            case R.id.type_pir:
                mTypePir.setBackgroundColor(getResources().getColor(R.color.white));
                mTypePir.setImageResource(R.drawable.ic_actions_devices_pir_click);
                mTypePirLine.setVisibility(View.VISIBLE);

                category = VideoType.PIR;
                break;
        }
        filterByCategory(category);
        mCategoryViews.setVisibility(View.GONE);
    }

    //加载所有的视频列表，目前已当前月内所有文件的列表
    private void requestFileList() {
        String monthStr = year + "-";
        if (month < 10) {
            monthStr += "0" + month;
        } else {
            monthStr += month;
        }
        calendarDates.clear();
        mCalendar.removeAllMarks();
        DeviceApi.queryFiles(devices.get(0).getSn(), 0, 10, 0, monthStr);
    }

    private synchronized void sendListRequestIfNeeded() {
        Logger.log(">>>>>>>>>>>>>:", "hasSendListFiles=" + hasSendListFiles);
        // State 2 sends a list request on every call. Mode 5 sends only the first time, guarded by
        // hasSendListFiles. Each send also sends a keep-alive and requeues the single next one.
        if (devices.get(0).getState() == 2 || (devices.get(0).getMode() == 5 && !hasSendListFiles)) {
            Logger.log(">>>>>>>>>>>>>:", "hasSendListFiles=" + hasSendListFiles);
            // Queries selectedDate, so a device-state broadcast refreshes the day currently
            // chosen.
            DeviceApi.queryFiles(devices.get(0).getSn(), 0, 10, 0, selectedDate);
            String appid = PrefsUtils.getString(HistoricalVideosSupportSDCard.this, "login_username", "");
            DeviceApi.sendHeartbeat(appid, devices.get(0).getSn());
            hasSendListFiles = true;
            // Removing before scheduling keeps at most one pending keep-alive, so repeated calls
            // do not start parallel heartbeat chains.
            keepAliveHandler.removeMessages(DELAY_KEEP_ALIVE);
            keepAliveHandler.sendEmptyMessageDelayed(DELAY_KEEP_ALIVE, 8000);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCalendarDateText() {
        if (month < 10) {
            mCalendarDate.setText(year + "-" + "0" + month);
        } else {
            mCalendarDate.setText(year + "-" + month);
        }
    }

    @OnClick(R.id.back)
    void back() {
        // Finishes directly, without the dialog dismissal done by closeActivity.
        finish();
    }

    @OnClick(R.id.calendar_done)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.ic_history_arrow_down);
    }

    @OnClick(R.id.category_done)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.ic_history_arrow_down);
    }

    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
        selectCategory(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor() {
        selectCategory(R.id.type_doorbell);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone() {
        selectCategory(R.id.type_phone);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir() {
        selectCategory(R.id.type_pir);
    }

    @OnClick(R.id.action_views_date)
    void clickActionViewsDate() {
        // Opening the calendar closes the category panel. The first opening also requests the
        // month's recording days, with a loading dialog.
        if (mCalendarViews.getVisibility() == View.VISIBLE) {
            mCalendarViews.setVisibility(View.GONE);
            mImgDateInditor.setImageResource(R.mipmap.ic_history_arrow_down);
        } else {
            mCalendarViews.setVisibility(View.VISIBLE);
            mCategoryViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(R.mipmap.ic_history_arrow_down);
            mImgDateInditor.setImageResource(R.mipmap.ic_history_arrow_up);
            if (!hasOpennedCalendar) {
                hasOpennedCalendar = true;
                LoadingDialog.show(this, 0);

                requestFileList();
            }
        }
    }

    @OnClick(R.id.delete)
    void clickDelete() {
        // Only visible rows are collected, so rows hidden by the category filter are never
        // deleted. The file names are sent as a JSON array, and the result arrives as
        // ACTION_SD_DELETE.
        selectedItems.clear();
        for (DoorbellEvent ss : filteredFiles
        ) {
            if (ss.isSelected()) {
                selectedItems.add(ss);
            }

        }

        if (null != selectedItems && selectedItems.size() > 0) {
            LoadingDialog.show(this, R.string.please_wait);
            JSONArray fns = new JSONArray();
            for (int i = 0; i < selectedItems.size(); i++) {
                fns.put(selectedItems.get(i).getFileName());
            }
            DeviceApi.deleteFiles(devices.get(0).getSn(), fns);
        } else {
            Toast.makeText(this, R.string.msg_select_empty, Toast.LENGTH_SHORT).show();
        }
    }


    @OnClick(R.id.right_btn)
    void clickSelectBtn() {
        toggleEditMode();
    }

    private void toggleEditMode() {
        // Does nothing while the list is empty. Rows hidden by the filter are also flagged
        // editable, because the loop runs over allFiles.
        if (filteredFiles.size() > 0) {
            editMode = !editMode;
            for (DoorbellEvent vf : allFiles) {
                vf.setEditable(editMode);

            }
            adapter.setSelectionMode(editMode);
            adapter.notifyDataSetChanged();

            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
                mRightBtn.setImageResource(R.mipmap.ic_download_cancel);
            } else {
                mRightBtn.setImageResource(R.mipmap.ic_history_edit);
                mEditViews.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.select_all)
    void clickSelectAll() {
        // Selection is applied to visible rows only.
        allSelectTwo = !allSelectTwo;
        if (allSelectTwo) {
            mSelectAll.setImageResource(R.drawable.ic_select_all);
        } else {
            mSelectAll.setImageResource(R.drawable.ic_unselect_all);
        }
        for (DoorbellEvent vf : filteredFiles) {
            vf.setSelected(allSelectTwo);

        }
        adapter.notifyDataSetChanged();
    }

    // 对文件按时间排序，并按设备和类型筛选
    private void filterByCategory(VideoType category) {
        // Sorts allFiles in place, newest first, and then rebuilds filteredFiles from it. All
        // keeps every row and the other types keep rows whose getType equals category. When
        // selectedDevice is set, rows must also carry that device's serial.
        Collections.sort(allFiles, (o1, o2) -> compareByTime(o1, o2));
        filteredFiles.clear();
        if (null != allFiles && allFiles.size() > 0) {
            for (DoorbellEvent vf : allFiles) {
                switch (category) {
                    case All:
                        if (null != selectedDevice) {
                            if (vf.getDeviceSn().equals(selectedDevice.getSn())) {
                                filteredFiles.add(vf);
                            }
                        } else {
                            filteredFiles.add(vf);
                        }
                        break;
                    case Doorbell:
                    case PIR:
                    case Phone:
                        if (null != selectedDevice) {
                            if (vf.getDeviceSn().equals(selectedDevice.getSn())
                                    && vf.getType() == category) {
                                filteredFiles.add(vf);
                            }
                        } else {
                            if (vf.getType() == category) {
                                filteredFiles.add(vf);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Needed because the adapter reads filteredFiles directly, so the list changes without the
        // adapter being told.
        adapter.notifyDataSetChanged();
    }
}
