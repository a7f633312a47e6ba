// Bring-up placeholder: SetPIRForHumanDetectionTriangleTypeFrag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForHumanDetectionTriangleTypeFrag extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
