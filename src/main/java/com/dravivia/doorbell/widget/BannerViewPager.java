package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.dravivia.doorbell.DoorbellApplication;

/**
 * The banner pager of a device card; with several banners it turns to the next one every few
 * seconds while it is on screen and banners are not paused.
 */
public class BannerViewPager extends ViewPager {

    static final long PAGE_MS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private boolean scrolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!scrolling || activity == null || activity.isFinishing()) {
                return;
            }
            if (!DoorbellApplication.bannerPaused && getAdapter() != null) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, PAGE_MS);
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void startAutoScroll() {
        scrolling = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, PAGE_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        scrolling = false;
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
