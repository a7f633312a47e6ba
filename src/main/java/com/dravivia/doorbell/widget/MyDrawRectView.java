package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture with one detection zone drawn over it as a rectangle in the zone's colour (zones 1 to
 * 3); the zone list shows each rectangular zone on the device's picture this way.
 */
public class MyDrawRectView extends ImageView {

    /** Line colours of zones 1 to 3, as CutTopView draws them. */
    private static final int[] COLORS = {Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0x15, 0x65, 0xC0), Color.rgb(0xE6, 0x51, 0x00)};

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint();
    private float left, top, right, bottom;
    private boolean hasRect;

    public MyDrawRectView(Context context) {
        this(context, null);
    }

    public MyDrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The rectangle in this view's pixels, and the zone (1 to 3) whose colour it takes. */
    public void setRect(float left, float top, float right, float bottom, int id) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        int color = COLORS[Math.max(0, Math.min(COLORS.length - 1, id - 1))];
        line.setColor(color);
        fill.setColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)));
        hasRect = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasRect) return;
        canvas.drawRect(left, top, right, bottom, fill);
        canvas.drawRect(left, top, right, bottom, line);
    }
}
