// Bring-up placeholder: MainDeviceListFrag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

import androidx.fragment.app.Fragment;

import com.dravivia.doorbell.model.Device;

import java.util.ArrayList;

public class MainDeviceListFrag extends Fragment {

    public static ArrayList<Device> getDeviceList() {
        return new ArrayList<>();
    }
}
