package com.dravivia.doorbell.adapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.doorbell.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForArgus2Channel;
import com.dravivia.doorbell.activity.LiveViewForPanTiltDevice;
import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;
import com.dravivia.doorbell.activity.OTAUpgrade;
import com.dravivia.doorbell.activity.UpgradeSDCardToCloudStorage;
import com.dravivia.doorbell.activity.UserOnelineH5Activity;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.ExpandItem;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.PermissionUtil;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.BannerViewPager;
import com.dravivia.doorbell.widget.DeviceInfo;
import com.dravivia.doorbell.widget.DeviceTouchCallback;
import com.dravivia.doorbell.widget.GifView;
import com.dravivia.doorbell.widget.LedTextView;
import com.dravivia.doorbell.widget.roundimageview.RoundedImageView;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ItemSwipeListener so a touch helper can drive moves, dismissals and the end of a
 * drag, while every position is inflated from the same item_card layout into one holder type.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DeviceTouchCallback.ItemSwipeListener {

    /**
     * View type for device cards; VIEW_TYPE_ADD is reported only for the position equal to the
     * list size, and only when the list is nonempty.
     */
    private final int VIEW_TYPE_DEVICE = 0;
    private final int VIEW_TYPE_ADD = 1;
    /**
     * Replaced in the constructor by the caller's own list, so onMove and onItemDismiss change the
     * caller's list as well as this adapter's view of it.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Receives the device after onCloudClick has launched a customer-service screen; onCloudClick
     * calls it without a null check, so a listener must be supplied when share clicks are wired.
     */
    private DeviceActionListener confirmListener;
    ItemActionListener itemListener;
    /**
     * Height in pixels given to the cover, GIF and overlay views, a 16:9 share of the screen
     * width; on a 1080 px wide screen it is 1080 * 9 / 16 = 607.
     */
    private int itemHeight = 0;
    /**
     * Base banner height in pixels, half the screen width, so 540 on a 1080 px wide screen.
     */
    private int halfItemHeight = 0;
    /**
     * Added to the banner height when the first ad carries extra text; 90 dp converted to pixels,
     * for example 270 px at density 3.
     */
    private int extraHeight = 0;
    private Activity activity;
    /**
     * Holds only the animator returned by the latest createBlinkAnimator call, not one per card;
     * the animator tied to a particular view is found through that view's tag instead.
     */
    ObjectAnimator blinkAnimator;
    /**
     * Paged forward by refreshTask whenever it is not null and DoorbellApplication.bannerPaused is
     * false.
     */
    ViewPager viewPager;
    private int selectedPage = 0;
    /**
     * The forced-upgrade prompt; showConfirmDialog checks it so a second prompt is not stacked on
     * a visible one, and startOtaUpgrade dismisses it.
     */
    AlertDialog upgradeDialog;
    /**
     * Callback taking a single device; onCloudClick calls start after it has launched the
     * customer-service activity.
     */
    public interface DeviceActionListener {
        void start(Device device);
    }

    /**
     * 是否是宽屏
     */
    boolean isWideScreen = false;
    /**
     * Screen width in pixels, kept for the plan cards, which are sized to this width minus 20 dp.
     */
    int screenWidth = 0;
    /**
     * Keeps the caller's list and listeners and precomputes sizes from the screen. isWideScreen
     * becomes true when width divided by height is at least 0.5625 (9/16): 1080 x 1920 gives
     * exactly 0.5625 and sets it, while 1080 x 2340 gives about 0.46 and leaves it false. The
     * ratio check is skipped if getScreenSize returns fewer than two values.
     */
    public DeviceListAdapter(Activity context, List<Device> devices, DeviceActionListener listener,ItemActionListener itemListener) {
        this.activity = context;
        this.devices = devices;
        this.confirmListener = listener;
        this.itemListener=itemListener;

        int[] screenSize = DisplayUtils.getScreenSize(context);
        screenWidth = screenSize[0];
        // The multiply runs before the integer divide, so 1080 * 9 / 16 yields 607 and only the
        // final fraction is dropped.
        itemHeight = (int) screenWidth * 9 / 16;
        //设置广告部分订阅部分的部分的高度
        halfItemHeight = (int) screenWidth * 1 / 2;
        extraHeight = DisplayUtils.dp2px(activity, 90);
        if(screenSize.length >= 2) {
            float screenRatio = (float) screenSize[0] / screenSize[1];
            if(screenRatio>=0.5625) {
                isWideScreen = true;
            }
        }

    }
    /**
     * Host callbacks: onStartDrag fires on a long press of a card's outer layout, cover image or
     * cover layout, and onOrderChanged receives the JSON order string built in onItemMoveFinished.
     */
    public interface ItemActionListener{
        public void onOrderChanged(String positionList);
        public void onStartDrag(RecyclerView.ViewHolder holder);
    }

    @Override
    public int getItemViewType(int position){
        if(devices.size()>0 && position == devices.size()){
            return VIEW_TYPE_ADD;
        }else{
            return VIEW_TYPE_DEVICE;
        }
    }
    /**
     * Shared by onDeviceClick (1000 ms gap) and onCloudClick (200 ms gap), so a tap on one of
     * these controls also starts the quiet period for the other.
     */
    long lastClickTime = 0;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        RelativeLayout root = null;
            root = (RelativeLayout) (LayoutInflater
                    .from(this.activity)
                    .inflate(R.layout.item_card, viewGroup, false));

        return new DeviceViewHolder(root);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final DeviceViewHolder holder1 = (DeviceViewHolder) holder;
            final Device device = devices.get(position);
            Logger.debug("onBindViewHolder", "device name=" + device.getName());
            if (!DoorbellApplication.isH5Oem(device.getOem())) {
                DoorbellApplication.isJs2Oem(device.getOem());
            }
            // LED controls appear only for an LED-capable OEM whose device reports LED support 1;
            // for any other device the switch, countdown, background and dot are all hidden.
            if(DoorbellApplication.isLedOem(device.getOem()) && device.getLedSupport() == 1){
                Logger.debug("onBindViewHolder","device oem="+ device.getOem() +"_device name="+device.getName()+"_device.getLedState() == 1="+(device.getLedState() == 1) );
                holder1.ledSwitch.setVisibility(View.VISIBLE);
                // The switch mirrors the stored LED state before any click handler is attached
                // further down, so setting it here does not send anything to the device.
                holder1.ledSwitch.setChecked( device.getLedState() == 1);

                holder1.ledTextView.setContext(activity);
                holder1.ledTextView.setVisibility(View.VISIBLE);
                holder1.ledBackground.setVisibility(View.VISIBLE);
                if (device.getLedState() == 1){
                    holder1.ledBackground.setBackground(activity.getDrawable(R.drawable.icon_led_success));
                    holder1.ledDot.setVisibility(View.VISIBLE);
                }else{
                    holder1.ledBackground.setBackground(activity.getDrawable(R.drawable.icon_led_grey));
                    holder1.ledDot.setVisibility(View.GONE);
                }

                // Shows the stored remaining seconds as text first; a running countdown, if one is
                // started or moved below, then takes over the text.
                holder1.ledTextView.setText(DeviceInfo.formatDuration(device.getLedSeconds()));
                // While the LED is on, a countdown already registered for this serial is moved
                // onto this card: its timer value is read, the old view stopped and removed from
                // the map, and this card's view restarted from the same value and registered in
                // its place, so rebinding does not restart the countdown from the full duration.
                if (device.getLedState() == 1){
                    if (ledViewByDevice != null){
                        LedTextView ledTextView = ledViewByDevice.get(device.getSn());
                        if (ledTextView != null){
                            long timer = ledTextView.getTimer();
                            ledTextView.stop();
                            ledViewByDevice.remove(device.getSn());
                            holder1.ledTextView.setDevice(device);
                            holder1.ledTextView.setTimer(timer);
                            holder1.ledTextView.start();
                            holder1.ledTextView.setVisibility(View.VISIBLE);
                            ledViewByDevice.put(device.getSn(),holder1.ledTextView);
                        }
                    }
                    // A new countdown starts only when the device is not already timing and has
                    // seconds left, and the started view is registered under the serial.
                    if (!device.ledTiming && device.getLedSeconds() > 0){
                        holder1.ledTextView.setDevice(device);
                        holder1.ledTextView.start();
                        holder1.ledTextView.setVisibility(View.VISIBLE);
                        ledViewByDevice.put(device.getSn(),holder1.ledTextView);
                    }
                }else{
                    // With the LED off, timing is cleared and the text emptied; when seconds
                    // remain, any countdown registered for this serial and this card's own view
                    // are stopped, the map entry is dropped and the countdown is hidden.
                    device.setLedTiming(false);
                    holder1.ledTextView.setText("");
                    if (device.getLedSeconds() > 0) {
                        if (ledViewByDevice.get(device.getSn()) != null){
                            ledViewByDevice.get(device.getSn()).stop();
                            holder1.ledTextView.stop();
                            ledViewByDevice.remove(device.getSn());
                        }

                        holder1.ledTextView.setVisibility(View.GONE);
                    }
                }
            }else{
                holder1.ledSwitch.setVisibility(View.GONE);
                holder1.ledTextView.setVisibility(View.GONE);
                holder1.ledBackground.setVisibility(View.GONE);
                holder1.ledDot.setVisibility(View.GONE);
            }
            // Cover image, cover layout, GIF and overlay all get the 16:9 itemHeight; coverLayout
            // receives the very same LayoutParams instance as the cover image, so a change to one
            // object affects both views.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder1.roundedImage.getLayoutParams();
            param.height = itemHeight;
            holder1.roundedImage.setLayoutParams(param);
            holder1.coverLayout.setLayoutParams(param);
            param = (RelativeLayout.LayoutParams) holder1.gifView.getLayoutParams();
            param.height = itemHeight;
            holder1.gifView.setLayoutParams(param);
            param = (RelativeLayout.LayoutParams) holder1.overlayLayout.getLayoutParams();
            param.height = itemHeight;
            holder1.overlayLayout.setLayoutParams(param);
            param = (RelativeLayout.LayoutParams) holder1.headerLayout.getLayoutParams();
            param = (RelativeLayout.LayoutParams) holder1.itemContainer.getLayoutParams();
            // Long-pressing the outer card, the cover image or the cover layout hands this holder
            // to the host to start a drag, and returning true keeps the long press from also
            // counting as a click.
            holder1.outerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onStartDrag(holder);
                    return true;
                }
            });

            holder1.roundedImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onStartDrag(holder);
                    return true;
                }
            });

            holder1.coverLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onStartDrag(holder);
                    return true;
                }
            });

            //adLayout
            if (device.getAds() !=null && device.getAds().size() > 0){
                holder1.bannerLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder1.bannerLayout.getLayoutParams();
                // the banner is taller when the first item carries extra text
                if (!TextUtils.isEmpty(device.getAds().get(0).getExtraText())){
                    layoutParams.height = halfItemHeight + extraHeight;
                }else{
                    layoutParams.height = halfItemHeight;
                }
                holder1.bannerLayout.setLayoutParams(layoutParams);

                // A new BannerViewPager with 10 dp side and 15 dp top and bottom margins is
                // created on every bind; removeAllViews drops the pager from any earlier bind so
                // only one pager sits in the banner layout.
                RelativeLayout.LayoutParams sliderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                sliderLayoutParams.leftMargin = DisplayUtils.dp2px(activity, 10);
                sliderLayoutParams.rightMargin = DisplayUtils.dp2px(activity, 10);
                sliderLayoutParams.topMargin = DisplayUtils.dp2px(activity, 15);
                sliderLayoutParams.bottomMargin = DisplayUtils.dp2px(activity, 15);

                BannerViewPager sliderLayout = new BannerViewPager(activity);
                sliderLayout.setBackground(activity.getDrawable(R.drawable.shape_background_banner_tips_center));
                sliderLayout.setLayoutParams(sliderLayoutParams);
                holder1.bannerLayout.removeAllViews();
                holder1.bannerLayout.addView(sliderLayout);

                // Each bind builds a fresh BannerPagerAdapter from the device, so the pages follow
                // the device's current ad list.
                BannerPagerAdapter adapter = new BannerPagerAdapter(activity,device);

                sliderLayout.setAdapter(adapter);
                // Restores the page the user last saw, which the listener below stores on the
                // Device.
                sliderLayout.setCurrentItem(device.getBannerIndex(), true);
                sliderLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Records the page on this Device and on the matching entry of
                        // DoorbellApplication.deviceList, located with indexOf, so the page is
                        // kept even when the card is later bound from that list's object; an index
                        // of -1 means no match and only this Device is updated.
                        device.setBannerIndex(i);
                        int idx = DoorbellApplication.deviceList.indexOf(device);
                        if (idx > -1){
                            DoorbellApplication.deviceList.get(idx).setBannerIndex(i);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // auto-scroll when there is more than one banner
                if (device.getAds().size() > 1){
                    sliderLayout.setContext(activity);
                    sliderLayout.startAutoScroll();

                }
                holder1.adLayout.setVisibility(View.VISIBLE);
                // A positive unread ad count shows a blinking badge; counts below 10 use 11 sp
                // text and larger counts 8 sp, so for example 3 shows at 11 sp and 12 at 8 sp.
                if (device.getAdUnreadCount() > 0){
                    ObjectAnimator adAnimator = createBlinkAnimator(holder1.adCountText);
                    holder1.adCountText.setText("" + device.getAdUnreadCount());
                    if (device.getAdUnreadCount() < 10){
                        holder1.adCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }else{
                        holder1.adCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    }
                    holder1.adCountText.setVisibility(View.VISIBLE);
                    adAnimator.start();
                }else{
                    holder1.adCountText.setText("");
                    holder1.adCountText.setVisibility(View.GONE);
                }
            }else{
                holder1.adLayout.setVisibility(View.GONE);
                holder1.adCountText.setText("");
                holder1.adCountText.setVisibility(View.GONE);
                holder1.bannerLayout.removeAllViews();
                holder1.bannerLayout.setVisibility(View.GONE);
            }

            // The title comes from a per-user rename stored under the key
            // rename_for_<login>_<serial>; with no login saved, or no rename for that key, the
            // device's own name is used.
            String userEmail = PrefsUtils.getString(activity, "login_username", "");
            String renameTitle="";
            if(!TextUtils.isEmpty(userEmail)){
                String key = "rename_for_" + userEmail + "_" + device.getSn();
                renameTitle = PrefsUtils.getString(activity, key, "");
            }

            if(TextUtils.isEmpty(renameTitle)) {
                renameTitle = device.getName();
            }
            //adLayout end

            if (device.getUnreadCount() < 10){
                holder1.unreadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }else{
                holder1.unreadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }

            if(device.getDayCount() < 10){
                holder1.dayCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }else {
                holder1.dayCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            }

            // An SD-card device with neither cloud days nor trial days shows the hint icon in
            // place of the unread badge; any other device shows the badge only for a positive
            // unread count, capped as 99+ so that 150 reads 99+ while 42 reads 42.
            if (device.isSdCardDevice() && device.getCloudDays() <= 0 && device.getCloudTrialDays() <= 0 ) {
                holder1.hintIcon.setVisibility(View.VISIBLE);
                holder1.unreadText.setVisibility(View.GONE);
            }else{
                holder1.hintIcon.setVisibility(View.GONE);
                if (device.getUnreadCount() > 0) {
                    holder1.unreadText.setVisibility(View.VISIBLE);
                    if (device.getUnreadCount() > 99){
                        holder1.unreadText.setText("99+");
                    }else{
                        holder1.unreadText.setText("" + device.getUnreadCount());
                    }
                } else {
                    holder1.unreadText.setVisibility(View.GONE);
                    holder1.unreadText.setText("");
                }
            }

            if (device.getAudioChannel() == 0){
                holder1.positionText.setText(renameTitle + activity.getResources().getString(R.string.profile_audio_channel_tips));
            }else{
                holder1.positionText.setText(renameTitle);

            }
            holder1.positionText.setText(renameTitle);

            device.getLedState();

            // The switch is made unclickable while the device reports online status 0; for any
            // other status a click handler is installed that acts on the switch's new checked
            // state.
            if(device.getOnlineStatus() == 0){
                holder1.ledSwitch.setClickable(false);
            }else{
                holder1.ledSwitch.setClickable(true);
                holder1.ledSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Status is read again at click time because the Device object can change
                        // after the card was bound.
                        if(device.getOnlineStatus() == 0){
                            return;
                        }
                        // The new checked state maps to LED value 1 with a 300-second timer when
                        // turned on, and to value 0 with a timer of 0 when turned off.
                        int ledColor = holder1.ledSwitch.isChecked() ? 1 : 0;
                        int ledTime = ledColor == 1 ? 300 : 0;

                        if (DoorbellApplication.isIrLightTipsOem(device.getOem()) && ledColor != 0){
                            Toast.makeText(activity, R.string.txt_live_view_for_ir_light_tips, Toast.LENGTH_SHORT).show();
                        }

                        // Icons change immediately, before either of the server calls below has
                        // returned.
                        if (ledColor == 1){
                            holder1.ledBackground.setBackground(activity.getDrawable(R.drawable.icon_led_success));
                            holder1.ledDot.setVisibility(View.VISIBLE);
                        }else{
                            holder1.ledBackground.setBackground(activity.getDrawable(R.drawable.icon_led_grey));
                            holder1.ledDot.setVisibility(View.GONE);

                        }
                        // The LED state is sent through DeviceApi under the key ir_led, while the
                        // timer goes separately through DoorbellServerApi further down.
                        DeviceApi.setDeviceValue(device.getSn(),"ir_led",ledColor);

                        // Turning the LED off stops and hides this card's countdown when seconds
                        // remain, and also stops and drops any countdown registered for the
                        // serial, which may belong to another card view.
                        if (ledColor == 0){
                            device.setLedTiming(false);
                            if (device.getLedSeconds() > 0) {
                                holder1.ledTextView.stop();
                                holder1.ledTextView.setVisibility(View.GONE);
                            }
                            if (ledViewByDevice.get(device.getSn()) != null){
                                ledViewByDevice.get(device.getSn()).stop();
                                ledViewByDevice.remove(device.getSn());
                            }
                        }

                        // Broadcasts ledStatusAction carrying the new state as led_status and the
                        // serial as sn.
                        Intent intent = new Intent();
                        intent.setAction(DoorbellApplication.ledStatusAction);
                        intent.putExtra("led_status",ledColor);
                        intent.putExtra("sn",device.getSn());
                        activity.sendBroadcast(intent);

                        // When setLedTime reports back, whatever its result code, the device
                        // stores 300 seconds only if the LED was turned on and its timer mode is
                        // 1; the card is not rebound here, so the countdown shows the new value on
                        // the next bind.
                        DoorbellServerApi.Companion.getInstance().setLedTime(activity,
                                device.getSn(), ledTime, new ApiCallback() {
                                    @Override
                                    public void onResult(int i, Object obj) {
                                        if(ledColor == 1 && device.getLedTimerMode() == 1){
                                            device.setLedSeconds(ledTime);
                                        }
                                    }
                                });


                    }
                });
            }

            // Tapping the placeholder cover hides the static image and shows the GIF, binding the
            // title, cover and GIF views to it before play starts.
            holder1.coverLayout.setOnClickListener(v -> {
                holder1.coverImage.setVisibility(View.GONE);
                holder1.gifView.setVisibility(View.VISIBLE);
                GifView gifView = holder1.gifView;
                gifView.bindViews(holder1.titleText, holder1.coverImage, gifView);
                holder1.gifView.play();
            });
            // Tapping the cover image goes through all of onDeviceClick's checks before any live
            // view opens.
            holder1.roundedImage.setOnClickListener(v -> onDeviceClick(device, v));

            if (device.isHighlighted()){
                holder1.arrowIcon.setVisibility(View.VISIBLE);
            }else{
                holder1.arrowIcon.setVisibility(View.GONE);
            }
            Bitmap videoCover = null;
            // The saved cover for a serial is "<cache dir><cover dir><serial>.livehome".
            String homeCoverFile = FileUtils.getCachePath(activity) + ServerConfig.liveViewCoverDir + device.getSn() + ".livehome";
            if (new File(homeCoverFile).exists()) {
                try {
                    byte[] bytes = FileUtils.readFile(homeCoverFile);
                    // Decoding starts after the liveHomeMarker bytes at the front of the file, so
                    // with the 8-byte marker a 10000-byte file decodes bytes 8 to 9999. A missing
                    // file, a read error or undecodable data leaves videoCover null.
                    videoCover = BitmapFactory.decodeByteArray(bytes, liveHomeMarker.length, bytes.length - liveHomeMarker.length);
                }catch (Exception e){}
            }
            // For H5 OEMs the saved cover is shown only while online, and the previous image stays
            // if none was saved; offline devices show the placeholder cover layout and make the
            // image INVISIBLE, which keeps its space in the layout.
            if(DoorbellApplication.isH5Oem(device.getOem()))
            {
                if(device.getOnlineStatus()  == 1) {
                    holder1.roundedImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (videoCover!=null) {
                        holder1.roundedImage.setImageBitmap(videoCover);
                    }
                    holder1.coverLayout.setVisibility(View.GONE);
                    holder1.roundedImage.setVisibility( View.VISIBLE );
                }
                else {
                    holder1.coverLayout.setVisibility(View.VISIBLE);
                    holder1.roundedImage.setVisibility(View.INVISIBLE);
                }
            }else {
                holder1.roundedImage.setVisibility( View.VISIBLE );
                holder1.coverLayout.setVisibility(View.GONE);
                if (videoCover == null) {
                    holder1.roundedImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder1.roundedImage.setImageResource(R.drawable.cover);
                }else{
                    holder1.roundedImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (device.getOnlineStatus() < 1) {
                        holder1.roundedImage.setImageBitmap(blurBitmap(videoCover));
                    } else {
                        holder1.roundedImage.setImageBitmap(videoCover);
                    }
                }
            }
            // The status icon is hidden in work state 6, shown for H5 OEMs only while online, and
            // shown for every other device.
            if(device.getWorkState() == 6){
                holder1.statusIcon.setVisibility(View.GONE);

            }else if(DoorbellApplication.isH5Oem(device.getOem())){
                if(device.getOnlineStatus()  == 1) {
                    holder1.statusIcon.setVisibility(View.VISIBLE);
                }else{
                    holder1.statusIcon.setVisibility(View.GONE);
                }
            }else{
                holder1.statusIcon.setVisibility(View.VISIBLE);
            }

            // A blink animator is built for the day counter on every bind, which also cancels one
            // left on that view by an earlier bind; it runs only for a positive day count and is
            // cancelled otherwise.
            ObjectAnimator countAnimator = createBlinkAnimator(holder1.dayCountText);
            if(device.getDayCount() > 0){
                holder1.thumbMarker.setVisibility(View.VISIBLE);
                holder1.dayCountText.setVisibility(View.VISIBLE);
                holder1.dayCountText.setText("" + device.getDayCount());
                countAnimator.start();
            }else{
                holder1.thumbMarker.setVisibility(View.GONE);
                holder1.dayCountText.setVisibility(View.GONE);
                countAnimator.cancel();
            }

            holder1.settingsButton.setOnClickListener(v -> onSettingsClick(device, v) );
            // Opens the history screen for this single device. SD-card devices are checked in
            // order: work state 6, online status 3, upgrading (online with work state 2 on a
            // non-AMBA device), then status 0 or below, each stopping with its own toast; only a
            // device passing all four opens the SD-card history. Other H5 or JS2 OEM devices use
            // the JS2 player and the rest use the online player.
            holder1.recordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ArrayList<Device> deviceList = new ArrayList<>();
                    deviceList.add(device);
                    Intent intent = new Intent();

                    if(device.isSdCardDevice()) {
                        if (device.getWorkState() == 6) {
                            Toast.makeText(activity, R.string.txt_offline, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (device.getOnlineStatus() == 3) {
                            Toast.makeText(activity, R.string.txt_cannot_connect, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(device.getOnlineStatus() == 1 && device.getWorkState() == 2 && !DoorbellApplication.isAmbaDevice(device)) {
                            Toast.makeText(activity, R.string.txt_upgrade_status_tips, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (device.getOnlineStatus() <= 0) {
                            Toast.makeText(activity, R.string.txt_device_is_offline, Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent.setClass(activity, HistoricalVideosSupportSDCardPro.class);
                    }else if(DoorbellApplication.isH5Oem( device.getOem() ) || DoorbellApplication.isJs2Oem(device.getOem()) ) {
                        intent.setClass(activity, HistoricalVideosForPlayOnlineJs2.class);
                    }else {
                        intent.setClass(activity, HistoricalVideosForPlayOnline.class);
                    }
                    // The device travels as a one-element list, with FROM_WHERE set to
                    // FROM_DEVICES.
                    intent.putParcelableArrayListExtra(DoorbellApplication.devicesExtra, deviceList);
                    intent.putExtra("FROM_WHERE","FROM_DEVICES");
                    activity.startActivity( intent);
                }
            });

            // The share layout gets a click handler only in full app mode; whether it is visible
            // is decided further down from chatServiceEnabled.
            if( DoorbellApplication.appMode == DoorbellApplication.appModeFull ) {
                holder1.shareLayout.setOnClickListener(v -> onCloudClick(device, v));
            }

            // The avatar loads through Glide with the same drawable as placeholder and error
            // image: face8 for alternate-avatar OEMs, face7 for everyone else.
            RequestOptions options = new RequestOptions();
            if( DoorbellApplication.isAltAvatarOem(device.getOem())) {
                options.placeholder(R.drawable.face8);
                options.error(R.drawable.face8);
            }else {
                options.placeholder(R.drawable.face7);
                options.error(R.drawable.face7);
            }
            Glide.with(activity).load(device.getImageUrl()).apply(options).into(holder1.thumbImage);

            // Work state 6 shows the online-style label with progress text: upgrade steps 3 and 4
            // show the txt_upgrading string followed by ... and the percentage, for example
            // ...42%, and steps 16 and 18 show the just-installed string; any other step leaves
            // the text the view already had.
            if (device.getWorkState() == 6){
                holder1.statusLabel.setBackgroundResource(R.drawable.shape_background_txt_online);
                holder1.statusLabel.setVisibility(View.VISIBLE);
                holder1.statusLayout.setVisibility(View.VISIBLE);

                holder1.progressText.setVisibility(View.VISIBLE);
                if (device.getUpgradeStep() ==3 || device.getUpgradeStep() == 4){
                    holder1.progressText.setText(activity.getResources().getString(R.string.txt_upgrading)
                            +"..."+ device.getUpgradeProgress()+"%");
                }else if(device.getUpgradeStep() == 16 || device.getUpgradeStep() == 18){
                    holder1.progressText.setText(activity.getResources().getString(R.string.txt_upgrades_just_installed));
                }

            }else{
                holder1.progressText.setVisibility(View.GONE);
                // Outside work state 6 the label follows online status: -1 and 3 show the spinner
                // and hide the label, 1 uses the online background, 2 the cellular background, and
                // any other value, 0 included, the offline background.
                switch (device.getOnlineStatus()){
                    case -1:
                    case 3:
                        // The spinner is only made visible here and never hidden in this switch,
                        // so a card that once showed it keeps it until the H5 branch below hides
                        // it.
                        if (holder1.loadingView.getVisibility() != View.VISIBLE){
                            holder1.loadingView.setVisibility(View.VISIBLE);
                        }
                        if(holder1.statusLabel.getVisibility() != View.INVISIBLE) {
                            holder1.statusLayout.setVisibility(View.INVISIBLE);
                            holder1.statusLabel.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        holder1.statusLabel.setBackgroundResource( R.drawable.shape_background_txt_online);
                        holder1.statusLabel.setVisibility(View.VISIBLE);
                        holder1.statusLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder1.statusLabel.setBackgroundResource(R.drawable.shape_background_txt_cellular);
                        holder1.statusLabel.setVisibility(View.VISIBLE);
                        holder1.statusLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder1.statusLabel.setBackgroundResource( R.drawable.shape_background_txt_offline );
                        holder1.statusLabel.setVisibility(View.VISIBLE);
                        holder1.statusLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // H5 OEMs override the label chosen above: online shows the online background, any
            // other status hides the whole status area and the spinner.
            if( DoorbellApplication.isH5Oem(device.getOem())){

                if(device.getOnlineStatus()  == 1) {
                    holder1.statusLabel.setBackgroundResource( R.drawable.shape_background_txt_online);
                    holder1.statusLabel.setVisibility(View.VISIBLE);
                    holder1.statusLayout.setVisibility(View.VISIBLE);
                }else{
                    holder1.statusLayout.setVisibility(View.GONE);
                    holder1.loadingView.setVisibility(View.GONE);
                }

            }
            // The upgrade button (videoButton) appears only for non-H5 devices outside work state
            // 6 that have MCU version, firmware version and download URL, and only when the app is
            // in OTA upgrade mode.
            if (!DoorbellApplication.isH5Oem(device.getOem()) && device.getWorkState() != 6
                    && !TextUtils.isEmpty(device.getMcuVersion()) && !TextUtils.isEmpty(device.getFirmwareVersion())
                    && !TextUtils.isEmpty(device.getDownloadUrl())
                    && DoorbellApplication.upgradeMode == DoorbellApplication.upgradeModeOta ){
                holder1.videoButton.setVisibility(View.VISIBLE);
            }else{
                holder1.videoButton.setVisibility(View.GONE);
            }
            // The help button is shown while DoorbellApplication reports an upgrade in progress;
            // it opens the app download URL.
            if (DoorbellApplication.isUpgrading(device, activity)){
                holder1.previewButton.setVisibility(View.VISIBLE);
            }else{
                holder1.previewButton.setVisibility(View.GONE);
            }
            // With chat service enabled in full app mode the share layout is shown; otherwise it
            // is hidden and the LED switch visibility is recomputed with the same LED check used
            // at the top of the bind.
            if (DoorbellApplication.chatServiceEnabled == 1 && DoorbellApplication.appMode == DoorbellApplication.appModeFull){
                holder1.shareLayout.setVisibility( View.VISIBLE);

            }else{
                holder1.shareLayout.setVisibility(View.GONE);

                if(DoorbellApplication.isLedOem(device.getOem()) && device.getLedSupport() == 1){
                    holder1.ledSwitch.setVisibility(View.VISIBLE);
                }else{
                    holder1.ledSwitch.setVisibility(View.GONE);
                }
            }
            // Both a nonzero subscription status and a nonempty subscription id are needed to
            // count as subscribed; if either is missing the plan cards below are considered.
            if (device.getSubscriptionStatus() != 0 && !TextUtils.isEmpty(device.getSubscriptionId())){
                // with a subscription no plan card is shown
                holder1.planLayout1.setVisibility(View.GONE);
                holder1.planLayout2.setVisibility(View.GONE);
                holder1.planLayout3.setVisibility(View.GONE);
                holder1.planLayout4.setVisibility(View.GONE);
            }else{
                // The ExpandItem type picks exactly one card: 2 the trial-price card, 1 and 3 the
                // two loop-recording cards, 4 the customer-service banner; any other type, or no
                // item at all, hides all four.
                ExpandItem expand = device.getExpandItem();
                if (expand != null){
                    ExpandItem.ExpandItemData data = expand.getData();
                    if (expand.getType() == 2){
                        holder1.planLayout1.setVisibility(View.VISIBLE);
                        holder1.planLayout2.setVisibility(View.GONE);
                        holder1.planLayout3.setVisibility(View.GONE);
                        holder1.planLayout4.setVisibility(View.GONE);

                        if (data != null){
                            // Price and plan name plus unit are filled only when the item carries
                            // data, but the card still opens the purchase screen without it.
                            holder1.planPriceText.setText(""+data.getTrialPrice());
                            holder1.planDetailText.setText(data.getPlanName()+ data.getPlanUnit());
                        }
                        holder1.planLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPurchase(device);
                            }
                        });
                    }else if (expand.getType() == 1){
                        holder1.planLayout1.setVisibility(View.GONE);
                        holder1.planLayout2.setVisibility(View.VISIBLE);
                        holder1.planLayout3.setVisibility(View.GONE);
                        holder1.planLayout4.setVisibility(View.GONE);
                        if (data != null){
                            // For example 30 days gives the title 30-Day Loop Recording and 30 in
                            // the days field.
                            holder1.loopTitle1.setText(String.format("%s-Day Loop Recording", "" + data.getDays()));
                            holder1.loopDays1.setText(""+data.getDays());
                        }
                        // The card is as wide as the screen less 20 dp and as tall as that width
                        // divided by 2.54; on a 1080 px screen at density 3 that is 1080 - 60 =
                        // 1020 px wide and 1020 / 2.54 = 401 px high. runOnUiThread runs the block
                        // at once when binding is already on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) holder1.planLayout2.getLayoutParams();
                                param1.width = screenWidth - DisplayUtils.dp2px(activity, 20);
                                param1.height = Integer.valueOf((int) (param1.width / 2.54 ));
                                holder1.planLayout2.setLayoutParams(param1);
                            }
                        });
                        // The loop image is loaded center-cropped as a bitmap from the bundled
                        // subscribe_01 drawable.
                        Glide.with(activity).asBitmap().load(R.drawable.subscribe_01).centerCrop().into(holder1.loopImage1);
                        holder1.planLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPurchase(device);

                            }
                        });
                    }else if (expand.getType() == 3){
                        holder1.planLayout1.setVisibility(View.GONE);
                        holder1.planLayout2.setVisibility(View.GONE);
                        holder1.planLayout3.setVisibility(View.VISIBLE);
                        holder1.planLayout4.setVisibility(View.GONE);
                        if (data != null){
                            holder1.loopTitle2.setText(String.format("%s-Day Loop Recording", "" + data.getDays()));
                            holder1.loopDays2.setText(""+data.getDays());
                        }

                        // Same sizing as the type 1 card, applied to planLayout3.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) holder1.planLayout3.getLayoutParams();
                                param2.width = screenWidth - DisplayUtils.dp2px(activity, 20);
                                param2.height = Integer.valueOf((int) (param2.width / 2.54 ));
                                holder1.planLayout3.setLayoutParams(param2);
                            }
                        });

                        Glide.with(activity).asBitmap().load(R.drawable.subscribe_02).centerCrop().into(holder1.loopImage2);

                        holder1.planLayout3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPurchase(device);

                            }
                        });
                    }else if (expand.getType() == 4){
                        holder1.planLayout1.setVisibility(View.GONE);
                        holder1.planLayout2.setVisibility(View.GONE);
                        holder1.planLayout3.setVisibility(View.GONE);
                        holder1.planLayout4.setVisibility(View.VISIBLE);
                        // Type 4 sizes the bottom image to a 4:1 strip of that same width, 1020 x
                        // 255 px in the example above, and loads travel_01 into it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) holder1.bottomImage.getLayoutParams();
                                param3.width = screenWidth - DisplayUtils.dp2px(activity, 20);
                                param3.height = param3.width /4 ;
                                holder1.bottomImage.setLayoutParams(param3);

                                Glide.with(activity).asBitmap().load(R.drawable.travel_01).centerCrop().into(holder1.bottomImage);

                            }
                        });
                        // Both the card and its bottom image open customer service with
                        // DEVICE_ITEM_PURCHASE set.
                        holder1.planLayout4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCustomerService(device);
                            }
                        });
                        holder1.bottomImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCustomerService(device);
                            }
                        });


                    }else{
                        holder1.planLayout1.setVisibility(View.GONE);
                        holder1.planLayout2.setVisibility(View.GONE);
                        holder1.planLayout3.setVisibility(View.GONE);
                        holder1.planLayout4.setVisibility(View.GONE);
                    }
                }else{
                    holder1.planLayout1.setVisibility(View.GONE);
                    holder1.planLayout2.setVisibility(View.GONE);
                    holder1.planLayout3.setVisibility(View.GONE);
                    holder1.planLayout4.setVisibility(View.GONE);
                }
            }

            // The upgrade button leads to onDeviceSettingsClick, which shows the forced-upgrade
            // prompt or opens settings with the upgrade values.
            holder1.videoButton.setOnClickListener(v -> onDeviceSettingsClick(device, v));
            // The SD-card upgrade button shows when the device's SD upgrade flag is 1 and it is
            // not in work state 6.
            if (device.getSdUpgradeFlag() == 1 && device.getWorkState() != 6) {
                holder1.cameraButton.setVisibility(View.VISIBLE);
            } else {
                holder1.cameraButton.setVisibility(View.GONE);
            }
            holder1.cameraButton.setOnClickListener(v -> openSdCardUpgrade(device, v));
            holder1.previewButton.setOnClickListener(v -> openHelp(v));
            // Network icon on the left and power icon on the right are always set and shown here,
            // after which updateStatusLabel may hide the power text and icon again.
            holder1.iconLeft.setImageResource(FileUtils.getNetworkIcon(device.getNetworkType()));
            holder1.iconRight.setImageResource(FileUtils.getPowerIcon(device));
            holder1.rightLabel.setVisibility(View.VISIBLE);
            holder1.iconRight.setVisibility(View.VISIBLE);
            updateStatusLabel(holder1.rightLabel, holder1.iconRight, device);

            // The marquee text shows only when the device's label flag is 1.
            holder1.marqueeText.setVisibility(device.getLabelFlag()==1?View.VISIBLE:View.GONE);

        } catch (Exception ex) {
            Logger.debug("adapter", ex.getMessage());
        }
    }

    /**
     * Opens ServerConfig.appDownloadUrl through DoorbellApplication.openUrl.
     */
    private void openHelp(View v) {
        DoorbellApplication.openUrl(ServerConfig.appDownloadUrl, activity);
    }
    /**
     * Closes the forced-upgrade prompt and opens the OTA screen with the device, its MCU and
     * firmware versions, its download URL, and extra_upgrade_state set to false. upgradeDialog
     * must already be set, which holds because showConfirmDialog assigns it before wiring this to
     * the OK button.
     */
    private void startOtaUpgrade(Device device, DialogInterface dialog, int whichButton) {
        upgradeDialog.dismiss();
        Intent intent = new Intent(activity, OTAUpgrade.class);
        intent.putExtra( "DEVICE_EXTRA", device);
        intent.putExtra( "MCU_VER_EXTRA", device.getMcuVersion());
        intent.putExtra( "FIRMWARE_VER_EXTRA", device.getFirmwareVersion());
        intent.putExtra( "DOWNLOAD_URL_EXTRA", device.getDownloadUrl());
        intent.putExtra( "extra_upgrade_state", false);
        activity.startActivity( intent);
    }
    /**
     * Opens the purchase screen for the device with DEVICE_ITEM_PURCHASE set to true.
     */
    private void openPurchase(Device device) {
        Intent intent = new Intent( activity, PurchaseOnlineActivity.class);
        //设备信息
        intent.putExtra("DEVICE_EXTRA",  device);
        intent.putExtra("DEVICE_ITEM_PURCHASE", true);
        activity.startActivity( intent);
    }
    /**
     * The low-power prompt built by showUpgradeDialog; handleDeviceAction checks it so a second
     * prompt is not opened over a visible one.
     */
    AlertDialog confirmDialog;

    /**
     * Asks before opening live view: the positive button dismisses the dialog and calls
     * openLiveView, the negative button only dismisses. Each call builds a new dialog and replaces
     * confirmDialog.
     */
    private void showUpgradeDialog(Device device){
        confirmDialog = new AlertDialog.Builder( this.activity).create();
        confirmDialog.setTitle( R.string.raw_doorbell );
        // YES
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.txt_continue_live_view), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                confirmDialog.dismiss();
                openLiveView(device);
            }
        });
        //NO
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows a non-cancelable prompt with a single OK button that leads to startOtaUpgrade, and
     * returns at once if one is already showing so repeated taps do not stack dialogs. With
     * setCancelable(false) and no other button, back presses and outside touches do not close it.
     */
    private void showConfirmDialog(Device device){
        if (upgradeDialog != null && upgradeDialog.isShowing()){
            return;
        }
        upgradeDialog = new AlertDialog.Builder( activity).create();
        upgradeDialog.setCancelable(false);
        upgradeDialog.setTitle( activity.getResources().getString(R.string.txt_device_upgrade_tips) );
        // YES
        upgradeDialog.setButton(AlertDialog.BUTTON_POSITIVE,  activity.getResources().getString(R.string.ok), (dialog, whichButton)->startOtaUpgrade(device,dialog, whichButton) );

        upgradeDialog.show();
    }

    /**
     * Splits the packed power value: bits 8 to 15 nonzero mark a battery device and the low byte
     * is read as a number. A non-battery device whose low byte is 10 or less gets the confirmation
     * prompt first; every other device goes straight to live view, and a value of -2 does nothing.
     * For example 0x0105 is a battery device and opens directly, while 0x0008 is non-battery with
     * 8 and prompts.
     */
    private void handleDeviceAction(Device device) {
        int status = device.getPowerValue();
        if (status != -2) {
            boolean isBatDev = (((status >> 8) & 0xFF) != 0);
            int bat = status & 0xFF;
            if (!isBatDev && bat <= 10) {
                if (confirmDialog != null && confirmDialog.isShowing()){
                    return;
                }
                showUpgradeDialog(device);
            } else {
                openLiveView(device);
            }
        }
    }

    /**
     * H5 OEMs skip the other checks: online goes to handleDeviceAction, any other status shows a
     * toast. Other devices are throttled to one tap per 1000 ms, then checked in order (upgrading,
     * work state 6, status 3, forced upgrade pending, status 0), with the first match showing a
     * toast or the upgrade prompt.
     */
    private void onDeviceClick(Device selDevice, View v) {
        if (DoorbellApplication.isH5Oem(selDevice.getOem())) {
            if (selDevice.getOnlineStatus() == 1) {
                handleDeviceAction(selDevice);
            } else {
                Toast.makeText(activity, R.string.txt_h5_empty_tips, Toast.LENGTH_LONG).show();
            }
        } else {
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (DoorbellApplication.isUpgrading(selDevice, activity)) {
                Toast.makeText(activity, R.string.txt_device_is_upgrading_tips, Toast.LENGTH_LONG).show();
            }else if(selDevice.getWorkState() == 6){
                Toast.makeText(activity, R.string.txt_upgrade_status_tips, Toast.LENGTH_LONG).show();
            }else if(selDevice.getOnlineStatus() == 3) {
                Toast.makeText(activity, R.string.txt_cannot_connect, Toast.LENGTH_LONG).show();
            } else if (!TextUtils.isEmpty(selDevice.getMcuVersion()) && !TextUtils.isEmpty(selDevice.getFirmwareVersion()) && !TextUtils.isEmpty(selDevice.getDownloadUrl()) && selDevice.getForceUpgrade() == 1) {
                showConfirmDialog(selDevice);
            } else if (selDevice.getOnlineStatus() == 0) {
                Toast.makeText(activity, R.string.txt_device_is_offline, Toast.LENGTH_LONG).show();
            } else {
                // Live view opens only when RECORD_AUDIO is already granted; otherwise the tap
                // shows a toast and requests the permission, and the user has to tap again after
                // granting it.
                PermissionUtil.Companion permissionCompanion = PermissionUtil.Companion;
                if (permissionCompanion.needsPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(activity, R.string.txt_please_turn_on_microphone_permission, Toast.LENGTH_LONG).show();
                    permissionCompanion.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                } else {
                    handleDeviceAction(selDevice);
                }
            }


        }
    }

    /**
     * A pending forced upgrade shows the upgrade prompt instead of settings. Otherwise settings
     * open with the device and its track-mode flag, plus the three upgrade extras only when MCU
     * version, firmware version and download URL are all present.
     */
    private void onSettingsClick(Device selDevice, View v) {
        if (!TextUtils.isEmpty(selDevice.getMcuVersion()) && !TextUtils.isEmpty(selDevice.getFirmwareVersion()) && !TextUtils.isEmpty(selDevice.getDownloadUrl()) && selDevice.getForceUpgrade() == 1)
        {
            showConfirmDialog(selDevice);
        }
        else
        {
            Intent intent = new Intent(activity, DeviceSettingActivity.class);
            intent.putExtra("DEVICE_EXTRA", selDevice);
            intent.putExtra("BSTRACKMODEENABLED", selDevice.getTrackModeEnabled());
            if (!TextUtils.isEmpty(selDevice.getMcuVersion()) && !TextUtils.isEmpty(selDevice.getFirmwareVersion()) && !TextUtils.isEmpty(selDevice.getDownloadUrl()))
            {
                intent.putExtra("MCU_VER_EXTRA", selDevice.getMcuVersion());
                intent.putExtra("FIRMWARE_VER_EXTRA", selDevice.getFirmwareVersion());
                intent.putExtra("DOWNLOAD_URL_EXTRA", selDevice.getDownloadUrl());
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Ignores taps within 200 ms of the last recorded click, then opens the native
     * customer-service screen or the H5 one depending on DoorbellApplication.useH5Service, and in
     * both cases finally hands the device to confirmListener.
     */
    private void onCloudClick(Device device, View v) {
        long current = System.currentTimeMillis();
        long gap = current - lastClickTime;
        if (gap < 200){
            return;
        }
        lastClickTime = current;

        if ( !DoorbellApplication.useH5Service ){
          Intent intent = new Intent(activity, CustomerServiceCenter.class);
            intent.putExtra( "DEVICE_EXTRA", device);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnreadCounts());
            activity.startActivity( intent);
        }else{

            // The version is sent dash-joined, so parts {2, 1, 0, 7} become 2-1-0-7; null or any
            // count other than four falls back to 1-0-0-0.
            int[] version = device.getVersionParts();
            String deviceVersion = "1-0-0-0";
            if(version != null && version.length == 4) {
                deviceVersion = version[0] + "-" + version[1] + "-" + version[2] + "-" + version[3];
            }
            Intent h5Intent = new Intent(activity, UserOnelineH5Activity.class);
            h5Intent.putExtra( DoorbellApplication.snExtra, device.getSn());
            h5Intent.putExtra( DoorbellApplication.versionExtra, deviceVersion);
            h5Intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnreadCounts());
            h5Intent.putExtra( "DEVICE_EXTRA", device);
            // src is 0 for this share entry and 1 when openCustomerService opens the same H5
            // screen from a plan card.
            h5Intent.putExtra( "src", "0");
            activity.startActivity( h5Intent);
        }

        confirmListener.start( device);
    }

    /**
     * Acts only when MCU version, firmware version and download URL are all present: a forced
     * upgrade then shows the prompt, and anything else opens settings with those values and the
     * cloud-visible flag. With any of the three missing the tap does nothing.
     */
    private void onDeviceSettingsClick(Device selDevice, View v) {
        if (!TextUtils.isEmpty(selDevice.getMcuVersion()) && !TextUtils.isEmpty(selDevice.getFirmwareVersion()) && !TextUtils.isEmpty(selDevice.getDownloadUrl())) {

            if (selDevice.getForceUpgrade() == 1)
            {
                showConfirmDialog(selDevice);
            }
            else
            {
                Intent intent = new Intent(activity, DeviceSettingActivity.class);
                intent.putExtra("DEVICE_EXTRA", selDevice);
                intent.putExtra("MCU_VER_EXTRA", selDevice.getMcuVersion());
                intent.putExtra("FIRMWARE_VER_EXTRA", selDevice.getFirmwareVersion());
                intent.putExtra("DOWNLOAD_URL_EXTRA", selDevice.getDownloadUrl());
                intent.putExtra("CLOUD_VISIBLE_EXTRA", selDevice.getCloudVisible());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Opens the SD-card-to-cloud-storage screen for the device.
     */
    private void openSdCardUpgrade(Device device, View v) {
        Intent intent = new Intent(activity, UpgradeSDCardToCloudStorage.class);
        //设备信息
        intent.putExtra( "DEVICE_EXTRA",  device);
        activity.startActivity( intent);
    }

    /**
     * Picks the live view screen. Non-Argus devices always use LiveView. Argus SD-card devices
     * check AMBA first, then work state 5 (toast, nothing opened), pan-tilt, two-way intercom, and
     * fall back to the plain Argus view. Argus devices without SD card check AMBA, pan-tilt,
     * two-channel OEM, two-way intercom, then the plain Argus view, in that order, so a pan-tilt
     * device on a two-channel OEM gets the pan-tilt screen.
     */
    private void openLiveView(Device selDevice) {
        Intent intent = new Intent();
        intent.putExtra("DEVICE_EXTRA", selDevice);
        if(DoorbellApplication.isArgusDevice( selDevice )) {
            if(selDevice.isSdCardDevice()) {
                if (DoorbellApplication.isAmbaDevice(selDevice)) {
                    intent.setClass(activity, LiveViewForAMBADevice.class);
                    activity.startActivity( intent);
                } else {
                    if(selDevice.getWorkState() == 5 ){
                        Toast.makeText(activity, R.string.txt_upgrade_status_tips, Toast.LENGTH_LONG).show();

                    }else if(selDevice.getPanTilt() ==1) {
                        intent.setClass( activity, LiveViewForPanTiltDevice.class);
                        activity.startActivity( intent);
                    }else if(selDevice.getTwoWayIntercom() ==1) {
                        intent.setClass( activity, LiveViewForTwoWayIntercom.class);
                        activity.startActivity( intent);
                    }else {
                        intent.setClass(activity, LiveViewForArgus.class);
                        activity.startActivity( intent);
                    }
                }
            }else {
                if (DoorbellApplication.isAmbaDevice(selDevice)) {
                    intent.setClass(activity, LiveViewForAMBADevice.class);
                }else if(selDevice.getPanTilt() ==1) {
                    intent.setClass( activity, LiveViewForPanTiltDevice.class);
                }else if( DoorbellApplication.isTwoChannelOem( selDevice.getOem())) {
                    intent.setClass(activity, LiveViewForArgus2Channel.class);
                }else if(selDevice.getTwoWayIntercom() ==1){
                    intent.setClass( activity, LiveViewForTwoWayIntercom.class);
                }else {
                    intent.setClass(activity, LiveViewForArgus.class);
                }
                activity.startActivity( intent);
            }

        }else{
            intent.setClass(activity, LiveView.class);
            activity.startActivity( intent);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Looks up every card view once by id. Some fields differ from their ids: videoButton is the
     * show-message button, cameraButton the online-states button, previewButton the help button,
     * bannerLayout is ad_layout and adLayout is ad_background_layout.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemContainer;
        RelativeLayout headerLayout;
        RelativeLayout itemLayout;
        ImageView coverImage;
        RelativeLayout coverLayout;
        RelativeLayout overlayLayout;
        TextView positionText;
        RoundedImageView roundedImage;
        GifView gifView;
        TextView titleText;
        ImageView arrowIcon;
        ImageButton settingsButton;
        TextView statusLabel;
        ImageButton videoButton;
        ImageButton cameraButton;
        ImageButton previewButton;
        SpinKitView loadingView;
        View thumbMarker;
        TextView dayCountText;
        TextView unreadText;
        RelativeLayout recordLayout;
        ImageView iconLeft;
        ImageView iconRight;
        TextView rightLabel;
        ImageView hintIcon;
        TextView progressText;
        View progressView;
        Switch ledSwitch;
        LedTextView ledTextView;
        ImageView ledBackground;
        ImageView ledDot;
        RelativeLayout shareLayout;
        ImageButton cloudUpgradeButton;
        RelativeLayout statusLayout;
        ImageView thumbImage;
        ImageView statusIcon;
        TextView marqueeText;
        RelativeLayout outerLayout;
        RelativeLayout bannerLayout;
        RelativeLayout rightPanel;
        RelativeLayout adLayout;
        TextView adCountText;

        //订阅
        RelativeLayout planLayout1;
        RelativeLayout planLayout2;
        RelativeLayout planLayout3;
        RelativeLayout planLayout4;
        TextView planPriceText;
        TextView planDetailText;
        ImageView loopImage1;
        ImageView loopImage2;

        TextView loopTitle1;
        TextView loopTitle2;
        TextView loopDays1;
        TextView loopDays2;
        ImageView bottomImage;

        private DeviceViewHolder(View itemView) {
            super(itemView);
            // Marks the holder as not recyclable, so RecyclerView does not put it back in its pool
            // for reuse at another position.
            setIsRecyclable(false);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_container);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.header_layout);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.img_device_type_cover);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.cover_layout);
            overlayLayout = (RelativeLayout) itemView.findViewById(R.id.overlay_layout);
            positionText = (TextView) itemView.findViewById(R.id.position);
            roundedImage = (RoundedImageView) itemView.findViewById(R.id.iv_headerImage);
            gifView = (GifView) itemView.findViewById(R.id.image_gif);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            arrowIcon = (ImageView) itemView.findViewById(R.id.icon_arrow);
            settingsButton = (ImageButton) itemView.findViewById(R.id.btn_setting);
            statusLabel = (TextView) itemView.findViewById(R.id.txt_status);
            videoButton = (ImageButton) itemView.findViewById(R.id.ab_toolbar_im_show_message);
            cameraButton = (ImageButton) itemView.findViewById(R.id.ab_toolbar_im_show_online_states);
            previewButton = (ImageButton) itemView.findViewById(R.id.ab_toolbar_im_show_help);
            loadingView = (SpinKitView) itemView.findViewById(R.id.spin_kit);
            thumbMarker = itemView.findViewById(R.id.thumb_bg);
            dayCountText = (TextView) itemView.findViewById(R.id.txt_day);
            unreadText = (TextView) itemView.findViewById(R.id.txt_notification_unread);
            recordLayout = (RelativeLayout) itemView.findViewById(R.id.video_history_background);
            iconLeft = (ImageView) itemView.findViewById(R.id.left_status_icon);
            iconRight = (ImageView) itemView.findViewById(R.id.middle_status_img);
            rightLabel = (TextView) itemView.findViewById(R.id.middle_status_txt);
            hintIcon = (ImageView) itemView.findViewById(R.id.img_hint);
            progressText = (TextView) itemView.findViewById(R.id.progress_tips);
            progressView = itemView.findViewById(R.id.background_progress_bar);
            ledSwitch = (Switch) itemView.findViewById(R.id.led_switch);
            ledTextView = (LedTextView) itemView.findViewById(R.id.led_text);
            ledBackground = (ImageView) itemView.findViewById(R.id.img_led);
            ledDot = (ImageView) itemView.findViewById(R.id.led_dot);
            shareLayout = (RelativeLayout) itemView.findViewById(R.id.share_layout);
            cloudUpgradeButton = (ImageButton) itemView.findViewById(R.id.cloud_upgrage);
            statusLayout = (RelativeLayout) itemView.findViewById(R.id.status_layout);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumb_img);
            statusIcon = (ImageView) itemView.findViewById(R.id.online_status_img);
            marqueeText = (TextView) itemView.findViewById(R.id.status_marquee);
            outerLayout = (RelativeLayout) itemView.findViewById(R.id.outer_layout);
            bannerLayout = (RelativeLayout) itemView.findViewById(R.id.ad_layout);
            rightPanel =  (RelativeLayout) itemView.findViewById(R.id.device_right_layout);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.ad_background_layout);
            adCountText = (TextView) itemView.findViewById(R.id.txt_ad);

            planLayout1 = (RelativeLayout) itemView.findViewById(R.id.plan_layout1);
            planLayout2 = (RelativeLayout) itemView.findViewById(R.id.plan_layout2);
            planLayout3 = (RelativeLayout) itemView.findViewById(R.id.plan_layout3);
            planLayout4 = (RelativeLayout) itemView.findViewById(R.id.plan_layout4);
            planPriceText = (TextView) itemView.findViewById(R.id.trial_price);
            planDetailText = (TextView) itemView.findViewById(R.id.plan_msg);
            loopImage1 = (ImageView) itemView.findViewById(R.id.loop_img1);
            loopImage2 = (ImageView) itemView.findViewById(R.id.loop_img2);
            loopTitle1 = (TextView) itemView.findViewById(R.id.loop_title1);
            loopTitle2 = (TextView) itemView.findViewById(R.id.loop_title2);
            loopDays1 = (TextView) itemView.findViewById(R.id.loop_days1);
            loopDays2 = (TextView) itemView.findViewById(R.id.loop_days2);
            bottomImage = (ImageView) itemView.findViewById(R.id.advice_image);
        }
    }

    private List<LedTextView> ledViews = new ArrayList<>();
    /**
     * Maps a serial number to the LedTextView currently running its countdown; binding moves
     * entries between card views, and turning the switch off or binding an unlit device removes
     * them.
     */
    private Map<String,LedTextView> ledViewByDevice = new HashMap<>();

    /**
     * Returns a blurred copy with radius 20, below the RenderScript intrinsic's maximum of 25,
     * leaving the input bitmap untouched. The copy is mutable so the output allocation can be
     * written back into it, and the U8_4 element expects four bytes per pixel, as in ARGB_8888.
     * Each call creates and then destroys its own RenderScript context, script and allocations.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {

        //Copy the bitmap to blur into a mutable one
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);
        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(activity);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, outBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation allOut = Allocation.createTyped(rs, allIn.getType());

        //Set the radius of the blur
        blurScript.setRadius(20.f);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();

        return outBitmap;


    }

    /**
     * Stops every countdown in ledViewByDevice. Does nothing when the map is empty.
     */
    public void stopLedTimers() {
        // Stopped views stay in the map, so a later bind of a lit device still finds the entry and
        // restarts the countdown from its timer value.
        if (ledViewByDevice != null && ledViewByDevice.size() > 0){
            for (LedTextView ledTextView:ledViewByDevice.values()){
                ledTextView.stop();
            }
        }
    }

    /**
     * Leading bytes skipped when decoding a saved cover file; getBytes uses the platform default
     * charset, which gives 8 bytes for this ASCII text under UTF-8.
     */
    byte[] liveHomeMarker = new String("LiveHome").getBytes();

    @Override
    public void onItemMoveFinished() {
        try {
            JSONArray deviceOrder = new JSONArray();
            for (int i = 0; i < devices.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("order", i);
                object.put("deviceId", devices.get(i).getDeviceId());
                deviceOrder.put(object);
            }
            if (itemListener != null) {
                itemListener.onOrderChanged( deviceOrder.toString());
            }
        }catch (JSONException e) {

        }
    }

    @Override
    public void onItemDismiss(int idx) {
        devices.remove(idx);
        notifyItemRemoved(idx);
    }

    /**
     * Fades the view's alpha from 0.1 to 1.0 and back every 500 ms, forever. Each call also
     * replaces blinkAnimator and cancels the animator made earlier for the same view.
     */
    private ObjectAnimator createBlinkAnimator(View elem) {
        // The earlier animator is kept in the view's tag under the txt_day id, which here serves
        // only as a tag key; cancelling it keeps a rebound view from running two blinks at once.
        Object previous = elem.getTag(R.id.txt_day);
        if (previous instanceof ObjectAnimator) {
            ((ObjectAnimator) previous).cancel();
        }
        blinkAnimator = ObjectAnimator.ofFloat( elem, "alpha", 0.1f, 1.0f );
        elem.setTag(R.id.txt_day, blinkAnimator);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.addListener( new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        blinkAnimator.setDuration(500);
        return blinkAnimator;
    }

    /**
     * Created as a non-daemon timer, so once a task is scheduled its thread keeps running until
     * cancel is called.
     */
    public Timer refreshTimer = new Timer(false);
    /**
     * Each run moves to the UI thread and advances viewPager by one page, skipped when viewPager
     * is null or DoorbellApplication.bannerPaused is true.
     */
    TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(viewPager != null && !DoorbellApplication.bannerPaused) {
                        int next = viewPager.getCurrentItem()+1;
                        viewPager.setCurrentItem(next);
                    }
                }
            });
        }
    };

    /** Redraws every card from the list as it now stands. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public int getSelectedPage(){
        return selectedPage;
    }

    /**
     * Writes a percentage from the packed power value: invalidPowerValue shows -, a non-battery
     * value shows its low byte, and a battery value shows FileUtils.getPowerPercent, both clamped
     * to 0..100, so a low byte of 200 reads 100%. OEM rules may then hide the text, and sometimes
     * the icon: battery below 100 for low-power-hiding OEMs, all battery text for power-hiding
     * OEMs, offline battery devices for offline-hiding OEMs, and lastly the no-power, hide-text
     * and hide-percent OEMs for any value.
     */
    private void updateStatusLabel(TextView holder,ImageView statusIcon,Device device) {
        holder.setVisibility(View.VISIBLE);
        int status = device.getPowerValue();
        if (status == DoorbellApplication.invalidPowerValue) {
            holder.setText("-");
        } else {
            boolean isBatDev = (((status >> 8) & 0xFF) != 0);
            if (!isBatDev) { //非电池机
                int cellSignal = status & 0xFF;
                if (cellSignal < 0) {
                    cellSignal = 0;
                }

                if (cellSignal > 100) {
                    cellSignal = 100;
                }

                holder.setText("" + cellSignal + "%");
            } else { //电池机!
                int bat = FileUtils.getPowerPercent(status);
                if (bat < 0) {
                    bat = 0;
                }

                if (bat > 100) {
                    bat = 100;
                }

                holder.setText("" + bat + "%");
                if (bat < 100 && DoorbellApplication.isHideLowPowerOem(device.getOem())
                        ) {
                    holder.setVisibility(View.GONE);
                }else if( DoorbellApplication.isHidePowerOem( device.getOem())) {
                    holder.setVisibility(View.GONE);
                }
                if (device.getOnlineStatus() == 0 && DoorbellApplication.isHideOfflinePowerOem( device.getOem())) {
                    holder.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                }
            }
        }

        // This chain runs after the value checks, so for these OEMs the text is hidden whatever
        // was decided above, and no-power OEMs lose the icon too.
        if( DoorbellApplication.isNoPowerOem(device.getOem())) {
            holder.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
        }else if( DoorbellApplication.isHidePowerTextOem(device.getOem())) {
            holder.setVisibility(View.GONE);
        }else if( DoorbellApplication.isHidePowerPercentOem(device.getOem())) {
            holder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMove(int source, int target){
        if (source < 0 || target < 0 ||
                source >= devices.size() ||
                target >= devices.size()) {
            return;
        }

        if (source < target) {
            for (int i = source; i < target; i++) {
                if (i < 0 || i >= devices.size()) {
                    continue;
                }
                Collections.swap(devices, i, i + 1);
            }
        } else {
            for (int i = source; i > target; i--) {
                if (i < 0 || i >= devices.size()) {
                    continue;
                }
                Collections.swap(devices, i, i - 1);
            }
        }

        notifyItemMoved(source, target);
    }

    /**
     * Same native or H5 split as onCloudClick, but sets DEVICE_ITEM_PURCHASE to true, sends src 1
     * instead of 0, has no 200 ms throttle and does not notify confirmListener.
     */
    private void openCustomerService(Device device) {
        if ( !DoorbellApplication.useH5Service ){
            Intent intent = new Intent(activity, CustomerServiceCenter.class);
            intent.putExtra( "DEVICE_EXTRA", device);
            intent.putExtra("DEVICE_ITEM_PURCHASE", true);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnreadCounts());
            activity.startActivity( intent);
        }else{

            int[] version = device.getVersionParts();
            String deviceVersion = "1-0-0-0";
            if(version != null && version.length == 4) {
                deviceVersion = version[0] + "-" + version[1] + "-" + version[2] + "-" + version[3];
            }
            Intent h5Intent = new Intent(activity, UserOnelineH5Activity.class);
            h5Intent.putExtra( DoorbellApplication.snExtra, device.getSn());
            h5Intent.putExtra( DoorbellApplication.versionExtra, deviceVersion);
            h5Intent.putExtra("DEVICE_ITEM_PURCHASE", true);
            h5Intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnreadCounts());
            h5Intent.putExtra( "DEVICE_EXTRA", device);
            h5Intent.putExtra( "src", "1");
            activity.startActivity( h5Intent);
        }
    }
}
