/*
 * Loads the image whose URI arrives in EXTRA_CHAT_IMAGE_URI into a full-screen view with Glide,
 * and closes on a tap.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;

/**
 * The picture of a chat message, the whole screen large (extra "extra_chat_image_uri"); a tap
 * closes it.
 */
public class PreviewImage extends BaseActivity {

    public static final String EXTRA_CHAT_IMAGE_URI = "extra_chat_image_uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        ImageView image = findViewById(R.id.preview_image);
        String uri = getIntent().getStringExtra(EXTRA_CHAT_IMAGE_URI);
        // With no URI nothing is loaded, but the tap still closes the screen.
        if (uri != null) {
            Glide.with(this).load(uri).into(image);
        }
        image.setOnClickListener(v -> finish());
    }
}
