// Bring-up placeholder: SetPIRForSemicircleAndScaleFrag comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForSemicircleAndScaleFrag extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
