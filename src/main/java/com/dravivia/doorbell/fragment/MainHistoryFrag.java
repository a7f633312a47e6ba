package com.dravivia.doorbell.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.adapter.DeviceListAdapter2;
import com.dravivia.doorbell.model.Device;

import java.util.ArrayList;

/**
 * Implements DeviceListAdapter2.OnDeviceClickListener, so it can be passed wherever that listener
 * is expected. The history page of home: the account's devices, as the device list keeps them, each
 * opening its recordings in the cloud.
 */
public class MainHistoryFrag extends Fragment implements DeviceListAdapter2.OnDeviceClickListener {
    RecyclerView mRecyclerView;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_history, container, false);
        unbinder = ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new DeviceListAdapter2(DoorbellApplication.deviceList, this));
        return view;
    }

    /** The device list may have changed while the page was away. */
    @Override
    public void onResume() {
        super.onResume();
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /** Opens the device's recordings, with the one-device list the device card hands them. */
    @Override
    public void onItemClick(Device item) {
        ArrayList<Device> devices = new ArrayList<>();
        devices.add(item);
        Intent intent = new Intent(getActivity(), HistoricalVideosForPlayOnline.class);
        intent.putParcelableArrayListExtra(DoorbellApplication.devicesExtra, devices);
        intent.putExtra("FROM_WHERE", "FROM_DEVICES");
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
