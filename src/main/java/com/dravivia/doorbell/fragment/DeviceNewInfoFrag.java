/*
 * Holds one purchase layout view, assigned and cleared by its binding class.
 */
package com.dravivia.doorbell.fragment;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class DeviceNewInfoFrag extends Fragment {
    LinearLayout purchaseLayout;
}
