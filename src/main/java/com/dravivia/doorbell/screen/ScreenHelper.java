package com.dravivia.doorbell.screen;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Fits a screen drawn for a 360 dp wide phone to the phone's width: the activity's density
 * becomes the width in pixels over 360, the text keeping the user's scale.
 */
public class ScreenHelper {
    private static final float DESIGN_WIDTH_DP = 360f;

    public static void adapt(Activity activity) {
        DisplayMetrics system = activity.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (system.widthPixels <= 0) {
            return;
        }
        float density = Math.min(system.widthPixels, system.heightPixels) / DESIGN_WIDTH_DP;
        float textScale = system.scaledDensity / system.density;
        metrics.density = density;
        metrics.scaledDensity = density * textScale;
        metrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
    }
}
