// Bring-up placeholder: SetPIRForHumanDetectionTriangleBostonTypeFrag2New comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForHumanDetectionTriangleBostonTypeFrag2New extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
