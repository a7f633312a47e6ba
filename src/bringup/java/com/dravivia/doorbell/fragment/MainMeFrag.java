// Bring-up placeholder: MainMeFrag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class MainMeFrag extends Fragment {

    public void showNotifyMuteDialog(Activity activity, boolean isMute) {
    }
}
