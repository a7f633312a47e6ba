// Bring-up placeholder: SetPIRForHumanDetectionTriangleT8WNewTypeFrag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForHumanDetectionTriangleT8WNewTypeFrag extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
