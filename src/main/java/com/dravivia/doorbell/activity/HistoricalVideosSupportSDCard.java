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
import com.dravivia.doorbell.b.VideoListAdapter;
import com.dravivia.doorbell.c.Device;
import com.dravivia.doorbell.c.HistoricalVideoMessage;
import com.dravivia.doorbell.c.DeviceType;
import com.dravivia.doorbell.c.VideoFile;
import com.dravivia.doorbell.d.CloudApi;
import com.dravivia.doorbell.f.ApiClient;
import com.dravivia.doorbell.f.BaseActivity;
import com.dravivia.doorbell.f.FileUtils;
import com.dravivia.doorbell.f.Logger;
import com.dravivia.doorbell.f.Preferences;
import com.dravivia.doorbell.widget.ItemDividerDecoration;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.dravivia.doorbell.widget.SignCalendar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalVideosSupportSDCard extends BaseActivity implements VideoListAdapter.VideoClickListener {
    @BindView(2131296349)
    TextView mTitle;
    @BindView(2131296337)
    RelativeLayout mActionViewsDevices;
    @BindView(2131296336)
    ImageView mImgDeviceInditor;
    @BindView(2131296335)
    TextView textViewForDevice;
    @BindView(2131296468)
    RelativeLayout mCategoryViews;
    @BindView(2131297317)
    ImageButton mTypeAll;
    @BindView(2131297320)
    ImageButton mTypeDoorbell;
    @BindView(2131297329)
    ImageButton mTypePir;
    @BindView(2131297327)
    ImageButton mTypePhone;
    @BindView(2131297318)
    View mTypeAllLine;
    @BindView(2131297321)
    View mTypeDoorbellLine;
    @BindView(2131297330)
    View mTypePirLine;
    @BindView(2131297328)
    View mTypePhoneLine;
    @BindView(2131296334)
    RelativeLayout mActionViewsDate;
    @BindView(2131296333)
    ImageView mImgDateInditor;
    @BindView(2131296332)
    TextView mDateTitle;
    @BindView(2131296448)
    RelativeLayout mCalendarViews;//绑定日历视图布局
    @BindView(2131296444)
    SignCalendar mCalendar;//绑定日历
    @BindView(2131296446)
    TextView mCalendarDate;//绑定日历月份
    @BindView(2131296428)
    ImageButton mRightBtn;//绑定编辑按钮
    @BindView(2131297147)
    ImageButton mSelectAll;//绑定全选按钮
    @BindView(2131297086)
    RecyclerView mRecyclerView;//绑定列表
    @BindView(2131296678)
    RelativeLayout mEditViews;//绑定删除、全选视图布局
    @BindView(2131297322)
    RelativeLayout mTypeDoorbellViews;
    AlertDialog confirmDialog;
    private List<Device> devices;
    private Device selectedDevice;
    DoorbellReceiver receiver;
    List<VideoFile> selectedItems = new ArrayList<VideoFile>();
    HistoricalVideoMessage hisVideo;
    private static final int DELAY_KEEP_ALIVE = 17;
    @SuppressLint("HandlerLeak")
    Handler keepAliveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_KEEP_ALIVE:
                    String appid = Preferences.getString(HistoricalVideosSupportSDCard.this, "login_username", "");
                    CloudApi.keepAlive(appid, devices.get(0).getSn());
                    // The message re-queues itself, so keep-alives repeat every 8000 ms until the
                    // handler's messages are removed in onDestroy.
                    keepAliveHandler.sendEmptyMessageDelayed(DELAY_KEEP_ALIVE, 8000);
                    break;
            }
        }
    };
    LinearLayoutManager layoutManager;//控制列表布局
    VideoListAdapter adapter;//适配器

    private DeviceType category = DeviceType.All;//默认显示列表类型为全部

    int year;//日历当前年
    int month;//日历当前月
    VideoFile selectedFile;//选中的视频文件
    private List<VideoFile> allFiles = new ArrayList<VideoFile>();//所有的文件
    private List<VideoFile> filteredFiles = new ArrayList<VideoFile>();//过滤后的文件
    List<String> calendarDates = new ArrayList<String>();//文件日期列表，只包含有记录的文件的日期

    boolean hasSendListFiles = false;
    private String selectedDate;//选中的日期

    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//文件名时间格式
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间显示格式

    boolean hasOpennedCalendar = false;
    boolean hasGetOssConfig = false;

    boolean closed = false;
    boolean needClose = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(2131492918);
        ButterKnife.bind(this);

        Intent i = getIntent();
        // The list passed in the intent takes precedence over the app-wide current devices. Only
        // the first device is used anywhere on this screen.
        if(i.hasExtra(DoorbellApplication.EXTRA_DEVICES)) {
            devices = i.getParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES);
        } else {
            devices = DoorbellApplication.currentDevices;
        }

        // Returns before the views, receiver and requests are set up, so nothing needs undoing in
        // onDestroy except the guarded calls there.
        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }

        mTitle.setText(2131755365);
        textViewForDevice.setText(devices.get(0).getName());

        initViews();

        receiver = new DoorbellReceiver();
        registerReceivers();

        LoadingDialog.show(this, 0);

        sendListRequestIfNeeded();
        // Sent after the first list request, carrying the sn of the device whose SD card history
        // is now open.
        Intent intent = new Intent(DoorbellApplication.BROADCAST_SDCARD_HISTORY_OPENED);
        intent.putExtra("sn", devices.get(0).getSn());
        this.sendBroadcast(intent);
    }

    private void initViews() {
        adapter = new VideoListAdapter(this, devices.get(0), filteredFiles, this,
                DoorbellApplication.getModelConfig(devices.get(0).getProductCode(), devices.get(0).getModel()));
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ItemDividerDecoration(this, 2131099789, 1));
        mRecyclerView.setAdapter(adapter);

        Calendar c = Calendar.getInstance();
        // Builds today's date as yyyy-MM-dd with zero padding, for example month 3 and day 7 give
        // "yyyy-03-07". Calendar.MONTH counts from 0, hence the +1.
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

        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH) + 1;
        mDateTitle.setText(selectedDate);

        updateCalendarDateText();

        registerCalendarListeners();

        mRightBtn.setVisibility(devices.get(0).isEditable() ? View.VISIBLE : View.GONE);

        boolean supportsDoorbellCall = DoorbellApplication.supportsDoorbellCall(devices.get(0).getModel());
        if (!supportsDoorbellCall) {
            mTypeDoorbellViews.setVisibility(View.GONE);
        }
    }


    //初始化日历组件，选取日期和翻页按钮监听
    private void registerCalendarListeners() {
        mCalendar.setOnCalendarClickListener((year, month, date) -> onDateSelected(year, month, date));
        mCalendar.setOnCalendarDateChangedListener((year, month) -> onMonthChanged(year, month));
    }

    // 选中日期监听
    @SuppressLint("SetTextI18n")
    private void onDateSelected(int year, int month, String date) {
        // selectedDate is assigned before the check below, so it changes even when the tap is then
        // ignored.
        selectedDate = date;
        String[] datePart = date.split("-");
        int monthTime = Integer.parseInt(datePart[1]);
        int yearTime = Integer.parseInt(datePart[0]);
        // Taps on days outside the month currently shown are ignored. date must be "yyyy-MM-dd".
        if (monthTime != this.month || yearTime != this.year) {
            return;
        }
        mDateTitle.setText(selectedDate);
        //折叠、收起日期日历视图
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(2131558402);

        //查询所有的视频文件列表请求
        allFiles.clear();
        filteredFiles.clear();
        LoadingDialog.show(HistoricalVideosSupportSDCard.this, 0);
        // A day request passes "yyyy-MM-dd". requestFileList passes "yyyy-MM" for the whole month.
        CloudApi.listFiles(devices.get(0).getSn(), 0, 10, 0, selectedDate);
    }

    //翻页日历监听
    @SuppressLint("SetTextI18n")
    private void onMonthChanged(int year, int month) {
        this.year = year;
        this.month = month;
        LoadingDialog.show(HistoricalVideosSupportSDCard.this, 0);
        requestFileList();
        updateCalendarDateText();
    }

    // 按文件时间倒序比较
    private int compareByTime(VideoFile lhs, VideoFile rhs) {
        // Newest first. Equal times give 1, and a time that fails to parse gives -1, so this never
        // returns 0.
        int result = -1;
        try {
            if (sdf1.parse(lhs.getTime()).after(sdf1.parse(rhs.getTime()))) {
                result = -1;
            } else {
                result = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Marks the screen closed so that onDestroy does not send stopSession.
     */
    private void onErrorDialogConfirm(DialogInterface dialog, int which) {
        confirmDialog.dismiss();
        closed = true;
        finish();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.BROADCAST_CLOUD_FILES);
        filter.addAction(DoorbellApplication.BROADCAST_CLOUD_OSS_CONFIG);

        filter.addAction("ACTION_FINISH_ACTIVITY");

        // receive device state broadcast
        filter.addAction(DoorbellApplication.BROADCAST_DEVICE_STATE);
        filter.addAction(DoorbellApplication.BROADCAST_CLOUD_DELETE_RESULT);
        registerReceiver(receiver, filter);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It handles file lists, OSS config,
     * finish requests, device state and delete results.
     */
    class DoorbellReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.BROADCAST_CLOUD_FILES.equals(intent.getAction())) {
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errNo = jsonObject.getInt("err_no");
                        if (errNo == 0) {
                            String udid = jsonObject.getString("udid");
                            jsonObject.getString("appid");
                            jsonObject.getInt("state");
                            jsonObject.getInt("mode");
                            int type = jsonObject.getInt("type");

                            LoadingDialog.dismiss();

                            // Type 0 closes the screen. Type 1 is a page of video files. Any other
                            // type is a list of day numbers used to mark the calendar.
                            if (type == 0) {
                                runOnUiThread(() -> showErrorAndExit());
                            } else {
                                JSONArray files = jsonObject.getJSONArray("files");
                                if (files != null && files.length() > 0) {
                                    if (type == 1) {
                                        int page = jsonObject.getInt("page");
                                        // Only page 0 clears allFiles, so later pages append to
                                        // what is already there.
                                        if (page == 0) {
                                            allFiles.clear();
                                        }
                                        for (int i = 0; i < files.length(); i++) {
                                            JSONObject fileObj = files.getJSONObject(i);
                                            String fileName = fileObj.getString("name");
                                            long fileSize = fileObj.getLong("size");
                                            int fileDuration = fileObj.getInt("du");

                                            VideoFile vf = new VideoFile();
                                            vf.setSn(udid);
                                            vf.setFileName(fileName);
                                            vf.setSize(fileSize);
                                            vf.setDuration(fileDuration);

                                            // The name is lowercased and ".mp4" is stripped, then
                                            // split on "_". Part 0 (yyyyMMdd) and part 1 (HHmmss)
                                            // are joined to match sdf. Part 3 "0" means not
                                            // flagged, and part 4 picks the type. A name with
                                            // fewer than five parts, or a date that does not
                                            // parse, throws, and the catch at the end of onReceive
                                            // then stops handling this whole reply.
                                            fileName = fileName.toLowerCase(Locale.US).replace(".mp4", "");
                                            String[] params = fileName.split("_");
                                            String fileDate = params[0] + params[1];
                                            Date date = sdf.parse(fileDate);
                                            sdf1.format(date);
                                            vf.setTime(sdf1.format(date));
                                            if ("0".equals(params[3])) {
                                                vf.setFlagged(false);
                                            } else {
                                                vf.setFlagged(true);
                                            }
                                            if ("p".equals(params[4])) {
                                                vf.setType(DeviceType.PIR);
                                            } else if ("w".equals(params[4])) {
                                                vf.setType(DeviceType.Phone);
                                            } else if ("k".equals(params[4])) {
                                                vf.setType(DeviceType.Doorbell);
                                            } else {
                                                // Files whose type letter is not p, w or k are
                                                // skipped and never reach allFiles.
                                                continue;
                                            }
                                            allFiles.add(vf);
                                        }
                                        // The file list was rebuilt, so edit mode and select-all
                                        // are reset to match the new rows.
                                        editMode = false;
                                        allSelectTwo = false;
                                        mSelectAll.setImageResource(2131558560);
                                        mEditViews.setVisibility(View.GONE);
                                        mRightBtn.setImageResource(2131558745);
                                        filterByCategory(category);
                                    } else {
                                        for (int i = 0; i < files.length(); i++) {
                                            JSONObject fileObj = files.getJSONObject(i);
                                            String dateObj = fileObj.getString("name");
                                            if (!TextUtils.isEmpty(dateObj)) {
                                                String yearMonth;
                                                // Day replies carry only the day of month. They are
                                                // completed with the year and month shown when the
                                                // reply arrives, so "5" becomes "yyyy-MM-05". A
                                                // reply for another month would be marked under the
                                                // shown one.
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
                                                // calendarDates keeps growing across replies and is
                                                // cleared only in requestFileList. Each call to
                                                // markCalendarDates passes the whole list again.
                                                calendarDates.add(dateObj);
                                                runOnUiThread(() -> markCalendarDates());
                                            }
                                        }
                                    }
                                } else {
                                    // An empty day or month list only toasts for type 1. Empty
                                    // calendar replies leave the marks unchanged.
                                    if(type == 1) {
                                        Toast.makeText(HistoricalVideosSupportSDCard.this,
                                                2131755356, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            // Recorded after every reply with err_no 0, whatever its type.
                            DoorbellApplication.currentSdCardSn = devices.get(0).getSn();
                        } else if (errNo == -3) {
                            showSdCardErrorDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(DoorbellApplication.BROADCAST_CLOUD_OSS_CONFIG.equals(intent.getAction())) {
                LoadingDialog.dismiss();
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Only an OSS config that follows a successful fetchOssConfig is acted on.
                        // The flag is cleared here, so each fetch opens playback at most once.
                        if (hasGetOssConfig) {
                            JSONObject jsonObject = new JSONObject(result);
                            String endpoint = jsonObject.getString("endpoint");
                            String bucket = jsonObject.getString("bucket");
                            hasGetOssConfig = false;

                            hisVideo.setEndpoint(endpoint);
                            hisVideo.setBucket(bucket);

                            Intent i = new Intent(HistoricalVideosSupportSDCard.this, HistoricalVideosSupportSDCardPlayback.class);
                            i.putExtra("extra_playback_his_msg", hisVideo);
                            startActivity(i);
                            // Set so that the onPause caused by the playback screen does not
                            // finish this activity.
                            needClose = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
                closeActivity();
            } else if(intent.getAction().equals(DoorbellApplication.BROADCAST_DEVICE_STATE)) {
                ArrayList<Device> deviceList = intent.getParcelableArrayListExtra("devices");
                if (deviceList != null && deviceList.size() > 0) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device device = deviceList.get(i);
                        // Matching relies on Device.equals. Only state and mode are copied into
                        // the held device.
                        if (devices.contains(device)) {
                            int index = devices.indexOf(device);
                            devices.get(index).setState(device.getState());
                            devices.get(index).setMode(device.getMode());
                            // A state or mode change can make sendListRequestIfNeeded pass its
                            // check now, even if it did not at startup.
                            sendListRequestIfNeeded();
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.BROADCAST_CLOUD_DELETE_RESULT)) {
                int errNo = intent.getIntExtra("err_no", -1);
                LoadingDialog.dismiss();
                //errNo 0 删除成功；非0 删除失败
                if (errNo == 0) {
                    // Removal relies on VideoFile.equals matching the objects gathered in
                    // clickDelete. selectedItems is emptied afterwards.
                    filteredFiles.removeAll(selectedItems);
                    allFiles.removeAll(selectedItems);
                    adapter.notifyDataSetChanged();
                    selectedItems.removeAll(selectedItems);
                } else {
                    Toast.makeText(HistoricalVideosSupportSDCard.this, 2131755406, Toast.LENGTH_LONG).show();
                }
            }
        }

        private void showErrorAndExit() {
            Toast.makeText(HistoricalVideosSupportSDCard.this, 2131755224, Toast.LENGTH_LONG).show();
            closeActivity();
        }

        private void markCalendarDates() {
            mCalendar.addMarks(calendarDates, 2131558563);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closed is set only when the screen was shut through the SD card error dialog. In that
        // case no stopSession is sent.
        if (!closed && devices != null && devices.size() > 0) {
            CloudApi.stopSession(devices.get(0).getSn());
        }
        // onCreate can finish before the receiver is registered when there are no devices.
        // Unregistering would then throw, so the exception is swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }

        // Stops the 8 second keep-alive loop, which otherwise keeps rescheduling itself and would
        // reach devices after the activity is gone.
        keepAliveHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through closeActivity, which dismisses the loading and error dialogs
        // before finishing. onBackPressed is not reached for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause other than opening playback finishes this screen, for example leaving the app.
        // onResume clears needClose again.
        if(!needClose) {
            closeActivity();
        }
    }

    private void closeActivity() {
        if(LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        // closed is set only if the error dialog was still open, which skips stopSession in
        // onDestroy.
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            closed = true;
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        needClose = false;
    }

    @Override
    public void onVideoItemClick(VideoFile vfile) {
        // In edit mode a tap selects only that file and clears every other visible file.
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
            hisVideo = new HistoricalVideoMessage();
            hisVideo.setSn(selectedFile.getSn());
            hisVideo.setBucket(selectedFile.getBucket());
            hisVideo.setDownloadPath(String.format("download/%s/%s", selectedFile.getSn(), selectedFile.getFileName()));
            hisVideo.setEndpoint(selectedFile.getEndpoint());
            hisVideo.setPreview(selectedFile.getPreview());
            hisVideo.setTime(selectedFile.getTime());
            hisVideo.setDeviceName(devices.get(0).getName());
            hisVideo.setDuration(selectedFile.getDuration());
            hisVideo.setType(selectedFile.getType());
            hisVideo.setExtra("");

            // A complete local copy plays at once. Otherwise the OSS config is fetched and
            // playback waits for the BROADCAST_CLOUD_OSS_CONFIG broadcast.
            if (FileUtils.fileExists(FileUtils.getLocalPath(this, hisVideo))
                    && FileUtils.isComplete(FileUtils.getLocalPath(this, hisVideo), hisVideo)) {
                Intent intent = new Intent(this, HistoricalVideosSupportSDCardPlayback.class);
                intent.putExtra("extra_playback_his_msg", hisVideo);
                startActivity(intent);
                needClose = true;
            } else {
                fetchOssConfig(vfile.getSn(), vfile.getFileName());
            }
        }
    }


    private void fetchOssConfig(String udid, String fileName) {
        String sessionId = Preferences.getString(this, "session_id", "");

        String url = String.format("%s%s/%s/%s", ApiClient.OSS_CONFIG_URL, sessionId, fileName, udid);

        Request request = ApiClient.newRequestBuilder()
                .url(url)
                .get()
                .build();
        // 会话ID不写入日志
        Logger.d(">>>*", "request:path" + String.format("%s%s/%s/%s", ApiClient.OSS_CONFIG_URL, "***", fileName, udid));
        ApiClient.getClient(this).newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, not the UI thread. The body can be read
                // only once.
                String body = response.body().string();
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(body);
                    Logger.d(">>>:*", "onResponse: jsonObject" + jsonObject.toString());
                    int retCode = jsonObject.getInt("resultCode");
                    if (retCode == 0) {
                        JSONObject contentObj = jsonObject.getJSONObject("content");
                        JSONObject ossConfigObject = contentObj.getJSONObject("oss_config");
                        ossConfigObject.getInt("ossFromId");
                        String endpoint = ossConfigObject.getString("endpoint");
                        String bucket = ossConfigObject.getString("bucket");
                        // Without a non-empty endpoint and bucket no upload is requested and
                        // hasGetOssConfig stays false, so no playback follows.
                        if (!TextUtils.isEmpty(endpoint) && !TextUtils.isEmpty(bucket)) {
                            // The upload timestamp uses sdf, the same yyyyMMddHHmmss format as the
                            // file names.
                            CloudApi.requestFileUpload(udid, fileName, endpoint, bucket, sdf.format(new Date()));
                            hasGetOssConfig = true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    boolean allSelectTwo = false;//全选

    boolean editMode = false;

    private void showSdCardErrorDialog() {
        // Only one SD card error dialog is shown at a time. Repeated -3 replies are ignored while
        // it is open.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new AlertDialog.Builder(HistoricalVideosSupportSDCard.this).create();
        confirmDialog.setMessage(getString(2131755213));
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131755008),
                (dialog, which) -> onErrorDialogConfirm(dialog, which));
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    @Override
    public void onVideoItemSelected(VideoFile vfile) {
    }

    /**
     * Every tab is first reset to its unselected look, then only the chosen one is highlighted.
     * That chosen type becomes category for later list refreshes.
     */
    void selectCategory(int type) {
        mTypeAll.setBackgroundColor(getResources().getColor(2131099960));
        mTypeAll.setImageResource(2131558573);
        mTypeAllLine.setVisibility(View.INVISIBLE);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(2131099960));
        mTypeDoorbell.setImageResource(2131558575);
        mTypeDoorbellLine.setVisibility(View.INVISIBLE);
        mTypePir.setBackgroundColor(getResources().getColor(2131099960));
        mTypePir.setImageResource(2131558582);
        mTypePirLine.setVisibility(View.INVISIBLE);
        mTypePhone.setBackgroundColor(getResources().getColor(2131099960));
        mTypePhone.setImageResource(2131558580);
        mTypePhoneLine.setVisibility(View.INVISIBLE);
        switch (type) {
            case R.id.doorbell_type_all:
                mTypeAll.setBackgroundColor(getResources().getColor(2131099798));
                mTypeAll.setImageResource(2131558574);
                mTypeAllLine.setVisibility(View.VISIBLE);

                category = DeviceType.All;
                break;
            case R.id.doorbell_type_doorbell:
                mTypeDoorbell.setBackgroundColor(getResources().getColor(2131099798));
                mTypeDoorbell.setImageResource(2131558577);
                mTypeDoorbellLine.setVisibility(View.VISIBLE);

                category = DeviceType.Doorbell;
                break;
            case R.id.doorbell_type_phone:
                mTypePhone.setBackgroundColor(getResources().getColor(2131099798));
                mTypePhone.setImageResource(2131558581);
                mTypePhoneLine.setVisibility(View.VISIBLE);

                category = DeviceType.Phone;
                break;
            case R.id.doorbell_type_pir:
                mTypePir.setBackgroundColor(getResources().getColor(2131099798));
                mTypePir.setImageResource(2131558584);
                mTypePirLine.setVisibility(View.VISIBLE);

                category = DeviceType.PIR;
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
        // Marks are cleared before asking, so the calendar shows only days from the new month's
        // reply.
        calendarDates.clear();
        mCalendar.removeAllMarks();
        CloudApi.listFiles(devices.get(0).getSn(), 0, 10, 0, monthStr);
    }

    private synchronized void sendListRequestIfNeeded() {
        Logger.log(">>>>>>>>>>>>>:", "hasSendListFiles=" + hasSendListFiles);
        // State 2 sends a list request on every call. Mode 5 sends only the first time, guarded by
        // hasSendListFiles. Each send also starts a keep-alive and queues the next one.
        if (devices.get(0).getState() == 2 || (devices.get(0).getMode() == 5 && !hasSendListFiles)) {
            Logger.log(">>>>>>>>>>>>>:", "hasSendListFiles=" + hasSendListFiles);
            CloudApi.listFiles(devices.get(0).getSn(), 0, 10, 0, selectedDate);
            String appid = Preferences.getString(HistoricalVideosSupportSDCard.this, "login_username", "");
            CloudApi.keepAlive(appid, devices.get(0).getSn());
            hasSendListFiles = true;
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

    @OnClick(2131296423)
    void back() {
        finish();
    }

    @OnClick(2131296445)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(2131558402);
    }

    @OnClick(2131296464)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(2131558402);
    }

    @OnClick(2131297317)
    void clickActionDevicesAll() {
        selectCategory(R.id.doorbell_type_all);
    }

    @OnClick(2131297320)
    void clickActionDevicesDoor() {
        selectCategory(R.id.doorbell_type_doorbell);
    }

    @OnClick(2131297327)
    void clickActionDevicesPhone() {
        selectCategory(R.id.doorbell_type_phone);
    }

    @OnClick(2131297329)
    void clickActionDevicesPir() {
        selectCategory(R.id.doorbell_type_pir);
    }

    @OnClick(2131296334)
    void clickActionViewsDate() {
        if (mCalendarViews.getVisibility() == View.VISIBLE) {
            mCalendarViews.setVisibility(View.GONE);
            mImgDateInditor.setImageResource(2131558402);
        } else {
            mCalendarViews.setVisibility(View.VISIBLE);
            mCategoryViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(2131558402);
            mImgDateInditor.setImageResource(2131558403);
            // The month's day marks are loaded the first time the calendar opens. Later months
            // load through onMonthChanged.
            if (!hasOpennedCalendar) {
                hasOpennedCalendar = true;
                LoadingDialog.show(this, 0);

                requestFileList();
            }
        }
    }

    @OnClick(2131296555)
    void clickDelete() {
        selectedItems.clear();
        // Only files visible under the current filter can be selected for deletion.
        for (VideoFile ss : filteredFiles
        ) {
            if (ss.isSelected()) {
                selectedItems.add(ss);
            }

        }

        if (null != selectedItems && selectedItems.size() > 0) {
            LoadingDialog.show(this, 2131755336);
            JSONArray fns = new JSONArray();
            for (int i = 0; i < selectedItems.size(); i++) {
                fns.put(selectedItems.get(i).getFileName());
            }
            CloudApi.deleteFiles(devices.get(0).getSn(), fns);
        } else {
            Toast.makeText(this, 2131755347, Toast.LENGTH_SHORT).show();
        }
    }


    @OnClick(2131296428)
    void clickSelectBtn() {
        toggleEditMode();
    }

    private void toggleEditMode() {
        // Does nothing when no file is visible. Edit mode is set on allFiles, not just the visible
        // ones, so files shown after a filter change match it.
        if (filteredFiles.size() > 0) {
            editMode = !editMode;
            for (VideoFile vf : allFiles) {
                vf.setEditMode(editMode);

            }
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();

            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
                mRightBtn.setImageResource(2131558744);
            } else {
                mRightBtn.setImageResource(2131558745);
                mEditViews.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(2131297147)
    void clickSelectAll() {
        allSelectTwo = !allSelectTwo;
        if (allSelectTwo) {
            mSelectAll.setImageResource(2131558559);
        } else {
            mSelectAll.setImageResource(2131558560);
        }
        // Select-all affects only the visible files. Hidden ones keep their previous selection.
        for (VideoFile vf : filteredFiles) {
            vf.setSelected(allSelectTwo);

        }
        adapter.notifyDataSetChanged();
    }

    // 对文件按时间排序，并按设备和类型筛选
    private void filterByCategory(DeviceType category) {
        // Sorts allFiles in place, then refills filteredFiles. filteredFiles is the list the
        // adapter was built with, so it must be changed in place and never reassigned.
        Collections.sort(allFiles, (o1, o2) -> compareByTime(o1, o2));
        filteredFiles.clear();
        if (null != allFiles && allFiles.size() > 0) {
            for (VideoFile vf : allFiles) {
                switch (category) {
                    case All:
                        // With no selected device, files from every sn are kept and only the type
                        // is checked.
                        if (null != selectedDevice) {
                            if (vf.getSn().equals(selectedDevice.getSn())) {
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
                            if (vf.getSn().equals(selectedDevice.getSn())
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
        adapter.notifyDataSetChanged();
    }
}
