// Bring-up placeholder: SetPIRForDistanceLevel3Frag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForDistanceLevel3Frag extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
