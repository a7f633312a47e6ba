// Bring-up placeholder: SetPIRForHumanDetectionTriangleBostonNewTypeFrag2 comes into the build with its own issue.
package com.dravivia.doorbell.fragment;

public class SetPIRForHumanDetectionTriangleBostonNewTypeFrag2 extends androidx.fragment.app.Fragment {
    public com.dravivia.doorbell.activity.DeviceSettingActivity.SaveCallback getSaveCallback() {
        return null;
    }
}
