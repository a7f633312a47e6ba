/*
 * Lets the user pick a device's time zone from a fixed resource list and send it to the server.
 * onCreate reads the Device from the intent, builds timeZones with the device's current zone
 * preselected, and shows it in a RecyclerView; the search button narrows the list by substring,
 * and clearing the text restores it. Picking an item records selectedTimeZone and moves the
 * selected flag within timeZones. Saving calls the server only when the choice differs from
 * originalTimeZone; on success it updates the matching entry in DoorbellApplication.devices,
 * broadcasts the change and finishes.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.callback.ApiCallback;
import app.net.callback.DoorbellServerApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.OptionListAdapter;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.OptionItem;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class SettingDeviceTimeZone extends BaseActivity {

    @BindView(2131296379)
    TextView title;
    @BindView(2131296534)
    Button mBtnRight;
    @BindView(2131297026)
    EditText mEditText;
    @BindView(2131296494)
    Button mButton;
    @BindView(2131298160)
    RecyclerView mWiFiListRV;
    LinearLayoutManager layoutManager;
    OptionListAdapter adapter;
    Device device;
    List<OptionItem> timeZones = new ArrayList<>();
    /**
     * filterTimeZones fills this with the same OptionItem objects as timeZones, not copies, so
     * selection flags set on one list show in the other.
     */
    List<OptionItem> filteredTimeZones = new ArrayList<>();
    /**
     * The device's zone at open or at the last successful save; saveProperty compares against it
     * to skip unchanged saves.
     */
    String originalTimeZone = "";
    /**
     * Empty until the user picks an item, and saveProperty does nothing while it is empty.
     */
    String selectedTimeZone = "";

    /**
     * Appends to timeZones without clearing it, so it runs once, from onCreate, after
     * originalTimeZone is set.
     */
    private void loadTimeZones() {
        String zoneArray[] = getResources().getStringArray(R.array.time_zones);
        if (zoneArray != null && zoneArray.length > 0) {
            for (int i = 0; i < zoneArray.length; i++) {
                OptionItem item = new OptionItem();
                // Exact, case-sensitive match against the device's stored zone string; if nothing
                // matches, every item stays unselected.
                if (zoneArray[i].equals(originalTimeZone)) {
                    item.setSelected(true);
                }
                item.setName(zoneArray[i]);
                timeZones.add(item);
            }
        }
    }
    private void setupViews() {
        title.setText(R.string.time_zone);
        mBtnRight.setText(R.string.text_save);
        // INVISIBLE hides the save button but keeps its space in the layout.
        if (!device.isEditable()){
            mBtnRight.setVisibility(View.INVISIBLE);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied field changes the list, restoring the full list; typing never
                // filters by itself, which happens only on the search button.
                if (TextUtils.isEmpty(s.toString())) {
                    adapter.setItems(timeZones);
                }
            }
        });
        adapter = new OptionListAdapter(this, new OptionListAdapter.OptionSelectListener() {

            @Override
            public void onOptionSelected(OptionItem item) {
                // Flags are reset across the full list, so every item with this name becomes
                // selected and all others are cleared, even while a filtered list is shown.
                selectedTimeZone = item.getName();
                for (int i = 0; i < timeZones.size(); i ++) {
                    if (timeZones.get(i).getName().equals(selectedTimeZone)) {
                        timeZones.get(i).setSelected(true);
                    } else {
                        timeZones.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        layoutManager = new LinearLayoutManager(this);
        mWiFiListRV.setLayoutManager(layoutManager);
        mWiFiListRV.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(this, 1f)));
        mWiFiListRV.setAdapter(adapter);
        // The adapter starts with the full list.
        adapter.setItems(timeZones);
    }

    /**
     * The view binding wires this to search_button. An empty keyword is ignored instead of showing
     * everything, and lowercasing both sides with Locale.US makes the match case-insensitive
     * whatever the device locale.
     */
    @OnClick
    void goSearch() {
        String keyword = mEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            filterTimeZones(keyword.toLowerCase(Locale.US));
        }
    }

    private void filterTimeZones(String keyword) {
        filteredTimeZones.clear();
        for (int i = 0; i < timeZones.size(); i++) {
            // Substring match: for example, the keyword "beij" keeps an entry named "GMT+08:00
            // Beijing".
            if (timeZones.get(i).getName().toLowerCase(Locale.US).contains(keyword)) {
                filteredTimeZones.add(timeZones.get(i));
            }
        }
        adapter.setItems(filteredTimeZones);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons.
        SettingDeviceTimeZone.this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_setting_device_time_zone);
        ButterKnife.bind(this);
        // DEVICE_EXTRA is required; without it device is null and the next line throws.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        originalTimeZone = device.getTimeZone();
        // Order matters: originalTimeZone must be set before loadTimeZones for preselection, and
        // loadTimeZones must run before setupViews hands timeZones to the adapter.
        loadTimeZones();
        setupViews();
    }

    @OnClick
    void back() {
        finish();
    }

    /**
     * The view binding wires this to btn_right. It returns with no call or message when nothing is
     * selected or the selection equals the current zone.
     */
    @OnClick
    void saveProperty() {
        if (TextUtils.isEmpty(selectedTimeZone)
                || selectedTimeZone.equals(originalTimeZone)) {
            return;
        }
        DoorbellServerApi.Companion.getInstance().setDeviceTimeZone(
                SettingDeviceTimeZone.this, device.getSn(),
                selectedTimeZone + "", new ApiCallback() {

                    @Override
                    public void onResult(int result, @Nullable Object data) {
                        if (result == 0) {
                            // originalTimeZone is updated first so the cached device and the
                            // broadcast below carry the new zone.
                            originalTimeZone = selectedTimeZone;
                            // Toasts and finish are posted through runOnUiThread; the rest of this
                            // callback runs on whatever thread delivers it.
                            runOnUiThread(() -> showSuccessToast());
                            if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
                                for (int i = 0; i < DoorbellApplication.devices.size(); i ++) {
                                    // Uses Device.equals to find the cached copy; because of the
                                    // break, only the first match is updated and broadcast.
                                    if (DoorbellApplication.devices.get(i).equals(device)) {
                                        DoorbellApplication.devices.get(i).setTimeZone(originalTimeZone);
                                        Intent intent = new Intent(DoorbellApplication.TIMEZONE_CHANGED_ACTION);
                                        intent.putExtra("timezone", originalTimeZone);
                                        intent.putExtra("sn", device.getSn());
                                        // Receivers get the new zone under "timezone" and the
                                        // value of device.getSn() under "sn".
                                        sendBroadcast(intent);
                                        break;
                                    }
                                }
                            }
                            // The page closes after a success even when no cached device matched;
                            // on failure it stays open.
                            runOnUiThread(() -> closePage());
                        } else {
                            runOnUiThread(() -> showFailedToast());
                        }
                    }

                    private void showSuccessToast() {
                        Toast.makeText(SettingDeviceTimeZone.this, R.string.success_hint, Toast.LENGTH_LONG).show();
                    }

                    private void closePage() {
                        finish();
                    }

                    private void showFailedToast() {
                        Toast.makeText(SettingDeviceTimeZone.this, R.string.failed_hint, Toast.LENGTH_LONG).show();
                    }

                });
    }
}
