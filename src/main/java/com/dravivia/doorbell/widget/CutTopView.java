package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One rectangular detection zone drawn over the device's picture. While drawing is allowed, a
 * finger on a corner resizes the rectangle and a finger inside it moves it, within the view; the
 * listener hears when the finger lifts. Coordinates are the view's pixels.
 */
public class CutTopView extends View {

    /** Told when a finger that moved the shape lifts. */
    public interface OnTouchUpListener {
        void onTouchUp();
    }

    /** Line colours of zones 1 to 3; the fill is the same colour, translucent. */
    private static final int[] COLORS = {Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0x15, 0x65, 0xC0), Color.rgb(0xE6, 0x51, 0x00)};
    /** How near a corner a finger must land to take it, in dp. */
    private static final float CORNER_DP = 24f;
    /** The smallest side of the rectangle, in dp. */
    private static final float MIN_SIDE_DP = 24f;

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint();
    private final RectF cut = new RectF();
    private boolean cutSet;
    private int viewWidth;
    private int viewHeight;
    private boolean allowDraw;
    private OnTouchUpListener onTouchUp;
    /** The corner being dragged (0 top left, 1 top right, 2 bottom right, 3 bottom left), 4 the whole rectangle, -1 none. */
    private int dragging = -1;
    private float lastX;
    private float lastY;

    public CutTopView(Context context) {
        this(context, null);
    }

    public CutTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setColorValues(1);
    }

    /** The size of the picture the rectangle lies on, in pixels. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        invalidate();
    }

    /** The zone's colour: 1, 2 or 3. */
    public void setColorValues(int index) {
        int color = COLORS[Math.max(0, Math.min(COLORS.length - 1, index - 1))];
        line.setColor(color);
        fill.setColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    public void setCutRect(float x1, float y1, float x2, float y2) {
        cut.set(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        cutSet = true;
        invalidate();
    }

    /**
     * The rectangle as {x1, y1, x2, y2}. One never set is the middle half of the picture, where a
     * new zone starts.
     */
    public float[] getCutArr() {
        if (!cutSet) {
            float w = width(), h = height();
            cut.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
            cutSet = true;
        }
        return new float[]{cut.left, cut.top, cut.right, cut.bottom};
    }

    public void setAllowDrawDetection(boolean allow) {
        allowDraw = allow;
        invalidate();
    }

    public void setOnTouchUp(OnTouchUpListener listener) {
        onTouchUp = listener;
    }

    private float width() {
        return viewWidth > 0 ? viewWidth : getWidth();
    }

    private float height() {
        return viewHeight > 0 ? viewHeight : getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cutSet) getCutArr();
        canvas.drawRect(cut, fill);
        canvas.drawRect(cut, line);
        if (allowDraw) {
            float r = 5 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(cut.left, cut.top, r, line);
            canvas.drawCircle(cut.right, cut.top, r, line);
            canvas.drawCircle(cut.right, cut.bottom, r, line);
            canvas.drawCircle(cut.left, cut.bottom, r, line);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowDraw) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getCutArr();
                dragging = cornerAt(x, y);
                if (dragging < 0 && cut.contains(x, y)) dragging = 4;
                lastX = x;
                lastY = y;
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) return false;
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging < 0) return false;
                dragging = -1;
                if (onTouchUp != null) onTouchUp.onTouchUp();
                return true;
            default:
                return dragging >= 0;
        }
    }

    private int cornerAt(float x, float y) {
        float reach = CORNER_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{cut.left, cut.top}, {cut.right, cut.top}, {cut.right, cut.bottom}, {cut.left, cut.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) return i;
        }
        return -1;
    }

    /** Moves the rectangle or its corner by dx, dy, keeping it inside the picture and not too small. */
    private void drag(float dx, float dy) {
        float w = width(), h = height();
        float min = MIN_SIDE_DP * getResources().getDisplayMetrics().density;
        if (dragging == 4) {
            dx = Math.max(-cut.left, Math.min(w - cut.right, dx));
            dy = Math.max(-cut.top, Math.min(h - cut.bottom, dy));
            cut.offset(dx, dy);
            return;
        }
        if (dragging == 0 || dragging == 3) cut.left = Math.max(0, Math.min(cut.right - min, cut.left + dx));
        if (dragging == 1 || dragging == 2) cut.right = Math.min(w, Math.max(cut.left + min, cut.right + dx));
        if (dragging == 0 || dragging == 1) cut.top = Math.max(0, Math.min(cut.bottom - min, cut.top + dy));
        if (dragging == 2 || dragging == 3) cut.bottom = Math.min(h, Math.max(cut.top + min, cut.bottom + dy));
    }
}
