// Bring-up placeholder: SetPIRForDistanceLevel4Frag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForDistanceLevel4Frag extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
