package com.dravivia.doorbell.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions.
 */
public class DisplayUtils {

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The height of the system status bar in pixels; 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Scaled pixels (text sizes, following the user's font size) to pixels. */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    /**
     * The settings pages draw on a light status bar with dark icons, as the other screens set it.
     * Nothing when the page has no activity.
     */
    public static void adjustForScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Same as adjustForScreen. */
    public static void setup(Activity activity) {
        adjustForScreen(activity);
    }

    /** The top margin that puts a block below the status bar and the title bar, plus extra dp. */
    public static int calcTopMargin(Context context, float extraDp) {
        return getStatusBarHeight(context) + dp2px(context, 48 + extraDp);
    }
}
