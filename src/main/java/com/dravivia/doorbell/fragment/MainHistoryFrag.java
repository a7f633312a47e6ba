package com.dravivia.doorbell.fragment;

import androidx.fragment.app.Fragment;

import com.dravivia.doorbell.adapter.DeviceListAdapter2;

/**
 * Implements DeviceListAdapter2.OnDeviceClickListener, so it can be passed wherever that listener
 * is expected.
 */
public class MainHistoryFrag extends Fragment implements DeviceListAdapter2.OnDeviceClickListener {
}
