// Bring-up placeholder: DeviceShareFragment comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class DeviceShareFragment extends androidx.fragment.app.Fragment {
}
