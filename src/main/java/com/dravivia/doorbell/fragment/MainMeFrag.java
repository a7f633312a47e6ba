/*
 * Builds the account settings screen. On view creation it fills in the user's name and initial,
 * starts a background count of the cache size and sets up the support email row; after that, taps
 * bound through ButterKnife open dialogs, activities or server calls. Do-not-disturb changes go
 * through DoorbellServerApi callbacks that hop back to the UI thread, update the shared
 * DoorbellApplication.notifyMuted flag and redraw dndContent and dndImg. QR scanning starts
 * ScanQRCode for a result, checks the decoded code's hash in onActivityResult, then asks the
 * server for the products behind it. Cache sizing and clearing both work on the same three folders
 * under the cache root.
 */
package com.dravivia.doorbell.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.About;
import com.dravivia.doorbell.activity.ModifyPassword;
import com.dravivia.doorbell.activity.MyDevicesActivity;
import com.dravivia.doorbell.activity.ScanQRCode;
import com.dravivia.doorbell.activity.UserAccountLogoutActivity;
import com.dravivia.doorbell.activity.UserSupportActivity;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.util.ActivityStack;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.FileUtils;
import com.dravivia.doorbell.util.FileUtils2;
import com.dravivia.doorbell.util.Logger;
import com.dravivia.doorbell.util.OssUploader;
import com.dravivia.doorbell.util.PermissionUtil;
import com.dravivia.doorbell.util.PrefsUtils;
import com.dravivia.doorbell.util.ServerConfig;
import com.dravivia.doorbell.widget.LoadingDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMeFrag extends Fragment  {

    /**
     * These views are filled by ButterKnife.bind in onCreateView and set back to null by the
     * generated binding's unbind, so they can only be used between those two calls.
     */
    @BindView(R.id.me_dnd_content) TextView dndContent;
    @BindView(R.id.dnd_img) ImageView dndImg;
    @BindView(R.id.clear_cache_size) TextView mCacheSize;
    @BindView(R.id.me_email) TextView mEmail;
    @BindView(R.id.drawer_menu_email_layout) RelativeLayout drawerEmailLayout;
    @BindView(R.id.userNameTv) TextView userNameTv;
    @BindView(R.id.userNameLogo) TextView userNameLogo;
    @BindView(R.id.drawerUp) RelativeLayout drawerUp;
    @BindView(R.id.drawerScan) RelativeLayout drawerScan;
    /**
     * Holds the most recent mute dialog so its button listeners can dismiss it; each
     * showNotifyMuteDialog call replaces it.
     */
    Dialog dialog;
    /**
     * Created when the fragment is constructed; it posts the delayed logout step in
     * showLogoutDialog to that thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Last mute_time_diff from the server. It is passed to FileUtils.formatTime unchanged, and 0
     * means not muted.
     */
    int muteTimeDiff = 0;

    /**
     * Runs on the UI thread after a setMuteTime reply, where code 0 means success. A positive
     * duration marks notifications muted and shows the remaining time, built locally from minutes
     * rather than fetched from the server; 0 clears the label and shows the icon. On failure the
     * flag and the views stay as they were.
     */
    private void applyDndResult(int code, int minutes) {
        LoadingDialog.dismiss();
        if (code == 0) {
            Toast.makeText(getActivity(), R.string.setting_success, Toast.LENGTH_LONG).show();
            if (minutes > 0) {
                DoorbellApplication.notifyMuted = true;
                // Converts minutes to the unit formatTime receives, which is the same formatter
                // onDndStatusResult feeds mute_time_diff directly; for example, 30 minutes becomes
                // 1800.
                dndContent.setText(String.format(getString(R.string.notification_mute), FileUtils.formatTime(getActivity(), minutes * 60)));
                dndImg.setVisibility(View.GONE);
            } else {
                dndContent.setText("");
                dndImg.setVisibility(View.VISIBLE);
                DoorbellApplication.notifyMuted = false;
            }
        }else {
            Toast.makeText(getActivity(), R.string.common_set_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the result to the UI thread because the views are updated there; the object argument
     * is not read.
     */
    private void onDndResponse(final int minutes, final int code, Object object) {
        getActivity().runOnUiThread(() -> applyDndResult(code, minutes));
    }

    /**
     * Below API 23 nothing happens. Otherwise it opens the system prompt to exempt this package
     * from battery optimization, or only shows a success toast when the app is already exempt.
     */
    private void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        String packageName = getActivity().getPackageName();
        Intent intent = new Intent();
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
        Logger.d("aaaa","aaa:"+isIgnoring);
        if (!isIgnoring) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request action reads the package URI in the data field to know which app to
            // exempt.
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), R.string.setting_success, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a chooser for a mailto: message addressed to supportEmail with a fixed subject and
     * empty body; it does nothing when isEmailAppAvailable reports no handler.
     */
    private void sendEmailFeedback() {
        if (isEmailAppAvailable(getContext())) {
            Intent data = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{DoorbellApplication.supportEmail})
                    .putExtra(Intent.EXTRA_SUBJECT, "LiveHome app service request")
                    .putExtra(Intent.EXTRA_TEXT, ""), "LiveHome");
            if (data != null) {
                startActivity(data);
            }
        }
    }

    /**
     * Sends a plain mute of the given length in minutes, where 0 unmutes. The reply goes to
     * applyDndResult with the same minutes, so the label can be drawn without another query.
     */
    @SuppressLint("StringFormatInvalid")
    private void setDndDuration(int minute) {
        DoorbellServerApi.getInstance().setMuteTime(getActivity(), minute
                , (resultCode, data) -> onDndResponse(minute,resultCode,data));
    }

    @OnClick({R.id.linear_about})
    void about() {
        startActivity(new Intent(getActivity(), About.class));
    }

    /**
     * Confirming deletes the three cache folders on the UI thread, then sets the label to 0 MB
     * without counting again; cancelling only dismisses.
     */
    private void showClearCacheDialog() {
        boolean isDebug = DoorbellApplication.isDebug;
        AlertDialog aler = new AlertDialog.Builder(getContext()).create();
        aler.setTitle(R.string.clear_cache);
        aler.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCacheFiles();
                        mCacheSize.setText("0 MB");
                    }
                });
        aler.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.talk_cancel), new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        aler.dismiss();
                    }
                });

        aler.show();
    }

    @OnClick({R.id.linear_clear_cache})
    void clearCache() {
        showClearCacheDialog();
    }

    /**
     * Choosing yes sets the logout flag, clears the API session and shows a loader. Then, 500 ms
     * later on handler, it empties the stored session_id and MASTER values, dismisses the loader
     * and calls ActivityStack.logout.
     */
    private void showLogoutDialog() {
        AlertDialog aler = new AlertDialog.Builder(getContext()).create();
        aler.setTitle(R.string.talk_sign_out);
        aler.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DoorbellApplication.isLogout = true;
                        DeviceApi.clearSession(null);
                        aler.dismiss();
                        LoadingDialog.show(getActivity(), R.string.loading);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PrefsUtils.putString(getContext(), "session_id", "");
                                PrefsUtils.putString(getContext(), "MASTER", "");
                                LoadingDialog.dismiss();
                                ActivityStack.getInstance().logout(getContext());
                            }
                        }, 500);
                    }
                });
        aler.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        aler.dismiss();
                    }
                });

        aler.show();
    }

    @OnClick({R.id.linear_signout})
    void logout() {
        showLogoutDialog();
    }

    /**
     * Passes the saved login name to ModifyPassword only when one is stored, so the extra is
     * absent for an empty name.
     */
    @OnClick({R.id.passwordlayout})
    void modifyPasswordClick() {
        Intent modifyPwdIntent = new Intent(getActivity(), ModifyPassword.class);
        String username = PrefsUtils.getString(getActivity(), "login_username", "");
        if (!TextUtils.isEmpty(username)) {
            modifyPwdIntent.putExtra("username", username);
        }
        startActivity(modifyPwdIntent);
    }

    @OnClick({R.id.linear_my_device})
    void myDevice() {
        startActivity(new Intent(getActivity(), MyDevicesActivity.class));
    }

    @OnClick({R.id.linear_feedback})
    void mySupport() {
        startActivity(new Intent(getActivity(), UserSupportActivity.class));
    }

    /**
     * Asks the package manager for any activity handling ACTION_SEND with this type; a non-empty
     * list counts as available.
     */
    public boolean isEmailAppAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resInfo.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Sums the three cache folders on a new thread, converts bytes to MB, rounds up to two
     * decimals and posts the text back if the fragment still has an activity.
     */
    private void calculateCacheSize() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                String baseDir = com.dravivia.doorbell.util.FileUtils.getCacheRoot(getContext());
                long coverSize = com.dravivia.doorbell.util.FileUtils.getFolderSize(new File(baseDir + ServerConfig.msgCoverDir));
                long idrSize = com.dravivia.doorbell.util.FileUtils.getFolderSize(new File(baseDir + ServerConfig
                        .msgIrdDir));
                File videoFile = new File(baseDir + ServerConfig.videoCacheDir);
                FileUtils.prepareDir(videoFile);
                long videoSize = com.dravivia.doorbell.util.FileUtils.getFolderSize(videoFile);
                // Bytes to megabytes; for example, 1,572,864 bytes / 1024 / 1024 = 1.5.
                double cacheSize = (double) (coverSize + idrSize + videoSize) / 1024.0 / 1024.0;
                BigDecimal b = new BigDecimal(cacheSize);
                // RoundingMode.UP rounds away from zero, so 1.501 becomes 1.51 and any non-empty
                // cache shows at least 0.01.
                cacheSize = b.setScale(2, RoundingMode.UP).doubleValue();
                final double finalCacheSize = cacheSize;
                final Activity activity = getActivity();
                // The thread can finish after the fragment is detached; in that case nothing is
                // shown.
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Zero gets a fixed label. Otherwise the double is printed through string
                        // concatenation, for example "1.5 MB".
                        if (finalCacheSize == 0)
                            mCacheSize.setText("0 MB");
                        else
                            mCacheSize.setText(finalCacheSize + " MB");
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Deletes the same three folders calculateCacheSize counts, each built as the cache root plus
     * a ServerConfig suffix. The two lists must stay in step so that the 0 MB label set after
     * clearing matches a later count.
     */
    private void clearCacheFiles() {
        boolean isDebug = DoorbellApplication.isDebug;
        String baseDir = FileUtils.getCacheRoot(getContext());
        FileUtils.deleteDir(baseDir + ServerConfig.msgCoverDir, false);
        FileUtils.deleteDir(baseDir + ServerConfig.msgIrdDir, false);
        FileUtils.deleteDir(baseDir + ServerConfig.videoCacheDir, false);
    }

    /**
     * Needs the bound views, so it runs after bind in onCreateView. It shows the stored login name
     * and its first character as avatar text; an empty name leaves both views as laid out.
     */
    private void initUserInfo() {
        String email = PrefsUtils.getString(getContext(), "login_username", "");
        if (!TextUtils.isEmpty(email)) {
            userNameTv.setText(email);
            // The emptiness check above guarantees at least one character, so substring(0, 1)
            // cannot throw; for example, "abc" gives "a".
            email = email.substring(0, 1);
            userNameLogo.setText(email);
        }
        calculateCacheSize();

        // With a support email set, the address is underlined and the row gets a click listener
        // for sendEmailFeedback; in both branches the row ends up hidden.
        if (!TextUtils.isEmpty(DoorbellApplication.supportEmail)) {
            mEmail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            mEmail.setText(DoorbellApplication.supportEmail);
            drawerEmailLayout.setVisibility(View.GONE);
            drawerEmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmailFeedback();
                }
            });
        } else {
            drawerEmailLayout.setVisibility(View.GONE);
        }

        // Hides the log upload row whose click runs uploadFile.
        drawerUp.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout_ attributes on the layout's root are not
        // applied by a container.
        View view = inflater.inflate(R.layout.fragment_main_me, null);
        ButterKnife.bind(this, view);

        initUserInfo();
        return view;
    }

    /**
     * Fetches the remaining mute time from the server and passes it to onDndStatusResult;
     * applyDndStatusUpdate calls this after a successful timed mute.
     */
    @SuppressLint("StringFormatInvalid")
    private void queryDndStatus() {
        DoorbellServerApi.getInstance().getMuteStatus(getActivity()
                , (resultCode, data) -> onDndStatusResult(resultCode, data));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.drawerScan})
    void scanPage(){

        // Without camera permission it shows a hint and requests the permission, and the user has
        // to tap again after granting it.
        if (PermissionUtil.Companion.needsPermission(getActivity(), Manifest.permission.CAMERA)) {
            Toast.makeText(getActivity(), R.string.need_permission_open_camera, Toast.LENGTH_LONG).show();
            PermissionUtil.Companion.requestPermission(getActivity(), Manifest.permission.CAMERA);
        } else {
            Intent scanIntent = new Intent(getActivity(), ScanQRCode.class);
            scanIntent.putExtra("isMePage", true);
            // 49374 is also the value onActivityResult checks to match this scan's result.
            startActivityForResult(scanIntent, 49374);
        }

    }

    @OnClick({R.id.linear_battery_optimize})
    void setBattery() {
        requestIgnoreBatteryOptimization();
    }

    @OnClick({R.id.linear_notification_mute})
    void setNotifyMute() {
        // Passes the shared mute flag, so the dialog offers durations when unmuted and the living
        // mode option when muted.
        showNotifyMuteDialog(getActivity(), DoorbellApplication.notifyMuted);
    }

    @OnClick(R.id.drawerUp)
    void uploadFile(){
        // Logging is paused around the upload and turned back on after it.
        DoorbellApplication.closeLog();
        LoadingDialog.show(getActivity(), R.string.loading);
        // Click handlers already run on the UI thread, and runOnUiThread then runs the block at
        // once, so the upload call happens between showing and dismissing the loader.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The log path is the app files dir plus ServerConfig.logDir plus a fixed file
                // name.
                String logDir = getActivity().getFilesDir().getPath() + ServerConfig.logDir;
                String file = logDir + "log-xxx.log";
                File f = new File(file);
                OssUploader loader = new OssUploader(getActivity(),FileUtils2.toUri(getActivity(),f));
                loader.uploadLogFile(file);
                LoadingDialog.dismiss();
                DoorbellApplication.openLog();
            }
        });

    }

    @OnClick({R.id.userLogOutLayout})
    void userLogOutClick() {
        startActivity(new Intent(getActivity(), UserAccountLogoutActivity.class));
    }

    /**
     * Parses the server's product list for a scanned code on the UI thread. With code 0 and a
     * content array it logs each known field of each entry and skips missing keys; any parse or
     * cast error is logged instead of thrown. Nothing is stored or shown.
     */
    private void handleProductList(int code,Object content){
        getActivity().runOnUiThread(() -> {
            if (code == 0) {
                try {
                    JSONObject response = (JSONObject) content;
                    JSONArray arrContent = response.getJSONArray("content");
                    // getJSONArray throws on a missing key, which lands in the catch; an empty
                    // array just returns.
                    if (arrContent == null || arrContent.length() <= 0)
                        return;

                    for (int i = 0; i < arrContent.length(); i++) {
                        JSONObject jContent = arrContent.getJSONObject(i);
                        if (jContent == null)
                            continue;

                        if (jContent.has("product_name")) {
                            String productName = jContent.getString("product_name");
                            Logger.d("JJJ",""+productName);
                        }

                        if (jContent.has("packno")) {
                            String packno = jContent.getString("packno");
                            Logger.d("JJJ",""+packno);

                        }

                        if (jContent.has("have_bind_qty")) {
                            int have_bind_qty =(int) jContent.getInt("have_bind_qty");
                            Logger.d("JJJ",""+have_bind_qty);

                        }

                        if (jContent.has("send_qty")) {
                            int send_qty = (int)jContent.getInt("send_qty");
                            Logger.d("JJJ",""+send_qty);

                        }
                        if (jContent.has("shop_name")) {
                            String shop_name = jContent.getString("shop_name");
                            Logger.d("JJJ",""+shop_name);

                        }
                        if (jContent.has("state")) {
                            int state = (int)jContent.getInt("state");
                            Logger.d("JJJ",""+state);

                        }
                    }
                } catch (Exception e) {
                    Logger.d("JJJ", "product list parse error: " + e);
                }
            }
        });
    }

    /**
     * Sends the raw scanned text, not the decoded parts, to getProductsByQrCode.
     */
    private void bindQrCode(String qrCode){
        DoorbellServerApi.getInstance().getProductsByQrCode(getActivity(),qrCode,
                (code, content) -> handleProductList(code,content));
    }

    /**
     * Handles only the scan request code, and a null intent does nothing. An empty scan shows
     * unrecognized_code. The content is split into exactly three parts, and bindQrCode runs only
     * when the hash check passes. A wrong part count or a mismatched hash returns silently, while
     * a decode failure shows the toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 49374) {
            String qrCodeResult = "";
            if (data != null) {
                try {
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // Parse errors are swallowed, and a null getContents also ends in the
                    // empty-result branch below.
                    if (result != null)
                        qrCodeResult = result.getContents();
                } catch (Exception e) {
                }

                if (TextUtils.isEmpty(qrCodeResult)) {
                    Toast.makeText(getActivity(), R.string.unrecognized_code, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {
                        // Code content is Base64 of "SN_productCode_hash"; the hash is checked before binding
                        byte[] decodeQC = Base64.decode(qrCodeResult, Base64.DEFAULT);
                        // Uses the platform default charset to turn the decoded bytes into text.
                        String qcResult = new String(decodeQC);
                        String [] qcStrArr = qcResult.split("_");
                        // split drops trailing empty strings, so "A_B_" yields two parts and is
                        // rejected, while "A_B_C" yields three.
                        if (qcStrArr == null || qcStrArr.length!=3)
                            return ;

                        String SN = qcStrArr[0];
                        String prodCode = qcStrArr[1];
                        String encrypt = qcStrArr[2];

                        // Hashes SN and product code joined by underscores plus a fixed suffix,
                        // then compares the result to the third part with case-sensitive equals,
                        // so the hex case has to match what FileUtils.md5 produces.
                        String md = FileUtils.md5(SN + "_" + prodCode + "_QR_CODE_SALT_PLACEHOLDER");
                        if (md != null && md.equals(encrypt)){
                            bindQrCode(qrCodeResult);
                        }

                    }catch (Exception e){
                        Toast.makeText(getActivity(), R.string.unrecognized_code, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Builds a bottom-anchored, full-width dialog. When unmuted it wires 30, 120, 720 and 1440
     * minutes to setDndDuration and hides living mode; when muted it hides those and wires living
     * mode to a 15-minute setDndTimed. open_mute sends 0 and cancel only closes. Every choice
     * dismisses at once without waiting for the reply.
     */
    public void showNotifyMuteDialog(Activity activity, boolean isMute) {
        dialog = new Dialog(activity, R.style.CustomProgressDialog);
        dialog.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.dialog_notify_mute, null);
        dialog.setContentView(dialog_view);

        if (!isMute) {

            dialog_view.findViewById(R.id.mute_30_min).setOnClickListener(new
                                                                                  View.OnClickListener() {
                                                                                      @Override
                                                                                      public void onClick(View v) {
                                                                                          setDndDuration(30);
                                                                                          dialog.dismiss();
                                                                                      }
                                                                                  });
            dialog_view.findViewById(R.id.mute_2_hour).setOnClickListener(new
                                                                                  View.OnClickListener() {
                                                                                      @Override
                                                                                      public void onClick(View v) {
                                                                                          setDndDuration(120);
                                                                                          dialog.dismiss();
                                                                                      }
                                                                                  });
            dialog_view.findViewById(R.id.mute_half_day).setOnClickListener(new
                                                                                    View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            setDndDuration(720);
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });
            dialog_view.findViewById(R.id.mute_1_day).setOnClickListener(new
                                                                                 View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(View v) {
                                                                                         setDndDuration(1440);
                                                                                         dialog.dismiss();
                                                                                     }
                                                                                 });
            dialog_view.findViewById(R.id.mute_living_mode).setVisibility(View.GONE);

        } else {

            dialog_view.findViewById(R.id.mute_30_min).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.mute_2_hour).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.mute_half_day).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.mute_1_day).setVisibility(View.GONE);

            dialog_view.findViewById(R.id.mute_living_mode).setOnClickListener(new
                                                                                       View.OnClickListener() {
                                                                                           @Override
                                                                                           public void onClick(View v) {
                                                                                               setDndTimed(15);
                                                                                               dialog.dismiss();
                                                                                           }
                                                                                       });
        }


        dialog_view.findViewById(R.id.open_mute).setOnClickListener(new View.OnClickListener()
        // 单击事件
        {
            @Override
            public void onClick(View v) {
                setDndDuration(0);
                dialog.dismiss();
            }
        });

        dialog_view.findViewById(R.id.mute_cancel).setOnClickListener(new View.OnClickListener()
        {                                        // 单击事件
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Index 0 of DisplayUtils.getScreenSize is used as the width the dialog spans.
        int width = DisplayUtils.getScreenSize(getActivity())[0];

        lp.width = (int) (width);

        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        // Turning on cancel-on-touch-outside also makes the dialog cancelable again, overriding
        // setCancelable(false) above, so the back key and outside taps both close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Applies a getMuteStatus reply on the UI thread. mute_time_diff 0 clears the mute, and any
     * other value marks notifications muted and shows the formatted time. A missing key changes
     * nothing, a parse failure only sets the flag to false, and non-zero codes are ignored.
     */
    private void onDndStatusResult(int code,Object response){
        getActivity().runOnUiThread(() -> {
            if (code == 0) {
                try {
                    JSONObject jResponse = (JSONObject)response;
                    Logger.d("sssss","mute:"+response);
                    JSONObject content = jResponse.getJSONObject("content");
                    if (content != null) {
                        if (content.has("mute_time_diff")) {
                            muteTimeDiff = content.getInt("mute_time_diff");
                            if (muteTimeDiff == 0) {
                                DoorbellApplication.notifyMuted = false;
                                dndContent.setText("");
                                dndImg.setVisibility(View.VISIBLE);
                            } else {
                                DoorbellApplication.notifyMuted = true;
                                dndContent.setText(String.format(getResources().getString(R.string.notification_mute), FileUtils.formatTime(getActivity(), muteTimeDiff)));
                                dndImg.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    DoorbellApplication.notifyMuted = false;
                }
            }
        });
    }

    /**
     * Handles the timed mute reply. Unlike applyDndResult, on success with minutes > 0 it sets the
     * flag and calls queryDndStatus, so the label comes from the server's mute_time_diff instead
     * of local arithmetic.
     */
    private void applyDndStatusUpdate(int code, int minutes) {
        LoadingDialog.dismiss();
        if (code == 0) {
            Toast.makeText(getActivity(), R.string.setting_success, Toast.LENGTH_LONG).show();
            if (minutes > 0) {
                DoorbellApplication.notifyMuted = true;
                queryDndStatus();
            } else {
                dndContent.setText("");
                dndImg.setVisibility(View.VISIBLE);
                DoorbellApplication.notifyMuted = false;
            }
        }else {
            Toast.makeText(getActivity(), R.string.common_set_fail, Toast.LENGTH_LONG).show();
        }

    }

    private void onDndUpdateResult(final int minutes, final int code, Object object) {
        getActivity().runOnUiThread(() -> applyDndStatusUpdate(code, minutes));
    }

    /**
     * Only the muted branch of the dialog calls this, with 15; the reply goes through
     * onDndUpdateResult to applyDndStatusUpdate.
     */
    private void setDndTimed(int minutes){
        DoorbellServerApi.getInstance().setTimedMute(getActivity(),minutes,
                (code, content) -> onDndUpdateResult(minutes,code,content));
    }
}
