/*
 * After each layout it measures the text and lowers the text size one pixel at a time until the
 * text fits inside the padding or the size reaches 8 px.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line label that shrinks its text until it fits its width.
 */
public class AutoFitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_PX = 8f;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single line means the width of the whole string is the only thing that has to fit.
        setMaxLines(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // With no width yet, or padding that fills it, there is nothing to fit against.
        if (available <= 0) {
            return;
        }
        float size = getTextSize();
        String text = getText().toString();
        while (size > MIN_TEXT_SIZE_PX && getPaint().measureText(text) > available) {
            // Example: 20 px text measuring 130 px in 120 px of room drops to 19, then 18, and so
            // on until it fits; this loop only ever shrinks the size.
            size -= 1f;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
