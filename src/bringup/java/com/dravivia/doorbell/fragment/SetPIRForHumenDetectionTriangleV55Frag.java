// Bring-up placeholder: SetPIRForHumenDetectionTriangleV55Frag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForHumenDetectionTriangleV55Frag extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
