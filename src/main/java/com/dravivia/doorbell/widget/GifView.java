package com.dravivia.doorbell.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dravivia.doorbell.R;

/**
 * Plays a device's cover animation in place of its still cover; when it ends the still cover and
 * the title come back. Bound to no cover (the pan-tilt reset button), it keeps its picture and
 * stays shown until stop().
 */
public class GifView extends AppCompatImageView {

    static final long PLAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView title;
    private ImageView cover;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews(TextView title, ImageView cover, GifView gif) {
        this.title = title;
        this.cover = cover;
    }

    /** Plays the animated GIF resource over and over. */
    public void setGifResource(int resId) {
        com.bumptech.glide.Glide.with(this).asGif().load(resId).into(this);
    }

    public void play() {
        setVisibility(View.VISIBLE);
        if (cover == null) return;
        setImageResource(R.drawable.cover);
        if (title != null) title.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::stop, PLAY_MS);
    }

    /** Ends the animation now: the still cover and the title come back. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (cover == null) return;
        setVisibility(View.GONE);
        cover.setVisibility(View.VISIBLE);
        if (title != null) title.setVisibility(View.VISIBLE);
    }
}
