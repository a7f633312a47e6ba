/*
 * Draws a four-level vertical slider with the axis at a quarter of the width and labels to its
 * right, and lets touches pick a level that is reported through ValueCallBack. onMeasure sets
 * tickSpacing from the height and max (3 by default). onDraw lays the ticks from topPadding
 * downward and records the cursor's y. setValue maps device levels 15, 10, 5 and 1 to indices 3,
 * 2, 1 and 0. Touches pick the index by truncating y divided by the spacing, without subtracting
 * topPadding.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.DisplayUtils;

public class VerticalScaleViewNew extends View {

    Context context;

    private int viewWidth, viewHeight;
    private Paint linePaint;
    private Paint cursorPaint;
    private Paint labelPaint;
    private Paint offlineCursorPaint;
    private int strokeWidth;
    private int labelOffset;
    private int cursorRadius;
    private int tickRadius;
    private int topPadding;
    /**
     * Updated by onDraw only when the loop reaches value, so an out-of-range index keeps the last
     * drawn cursor position.
     */
    private int cursorY;
    int textHalfHeight;
    private int centerX;

    int min = 0;
    int max = 3;
    /**
     * A tick index from the top, 0 to max, not a device level.
     */
    int value = 1;

    private int textSize = 11;
    private int tickSpacing = 28;

    boolean touchable = true;
    /**
     * Y of the last tick drawn, used as the bottom end of the axis line.
     */
    protected int lastTickY;

    ValueCallBack callback;
    public interface ValueCallBack{
        void onValueChanged(int cureentValue);
    }

    /**
     * Time in milliseconds of the last offline toast, used to throttle repeats to one per 2000ms.
     */
    long lastToastTime = 0;

    public VerticalScaleViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initialize(context, attrs);
    }

    private void initialize(Context ctx, AttributeSet attrs) {

        this.context=ctx;
        labelOffset = DisplayUtils.dpToPx(ctx, 20);
        strokeWidth = DisplayUtils.dpToPx(context, 2);
        cursorRadius = DisplayUtils.dpToPx(context, 8);
        tickRadius = DisplayUtils.dpToPx(context, 5);
        topPadding = DisplayUtils.dpToPx(context, 10);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.line));
        linePaint.setStrokeWidth(strokeWidth);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.scale_cursor));
        cursorPaint.setTextSize( DisplayUtils.spToPx(context, textSize) );

        offlineCursorPaint= new Paint();
        offlineCursorPaint.setAntiAlias(true);
        offlineCursorPaint.setColor(getResources().getColor(R.color.tick));
        offlineCursorPaint.setTextSize( DisplayUtils.spToPx(context, textSize) );

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(getResources().getColor(R.color.line));
        labelPaint.setTextSize( DisplayUtils.spToPx(context, textSize) );



    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The axis is at a quarter of the width, e.g. 100 for 400px, leaving the rest for
        // left-aligned labels.
        centerX = this.getMeasuredWidth() / 4;

        int height = this.getMeasuredHeight();

        for (int i = min; i < max+1; ++i) {

            // Both branches add topPadding; with spacing 86 and padding 20 the ticks for 0 to 3
            // land at 20, 106, 192 and 278.
            int y = tickSpacing * (i - min);
            if( y == 0 ) y += topPadding;
            else y += topPadding;

            if (i == value) cursorY = y;

            lastTickY = y;

            if(y>0 || y < height){
                //a tick
                canvas.drawCircle(centerX, y, tickRadius, linePaint);
            }

            // Index 4 is labelled only when setMax raises max to 4 or more.
            if (i == 4) {
                // Labels start labelOffset right of the axis, with the baseline a quarter of the
                // text size below the tick.
                canvas.drawText("OFF", centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }else if (i == 3){
                canvas.drawText(context.getString(R.string.level_high), centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }
            else if (i == 2){
                canvas.drawText(context.getString(R.string.level_medium), centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }
            else if (i == 1){
                canvas.drawText(context.getString(R.string.level_low), centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }

            else if ( i == 0) {
                canvas.drawText(context.getString(R.string.level_mute), centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }

        }

        // Must follow the loop, which is what sets lastTickY.
        canvas.drawLine(centerX, topPadding, centerX, lastTickY, linePaint);
        if(showCursor) {
            if (offline) {
                canvas.drawCircle(centerX, cursorY, cursorRadius, offlineCursorPaint);
            } else {
                canvas.drawCircle(centerX, cursorY, cursorRadius, cursorPaint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            viewWidth = (int) (200 * density + 0.5);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(viewWidth, viewHeight);
        textHalfHeight = DisplayUtils.spToPx(context, textSize) / 2;
        // Integer division splits the padded height into max gaps, e.g. (300 - 40) / 3 = 86; max
        // must be non-zero.
        tickSpacing=(viewHeight-topPadding*2) / max;
        System.out.println("ddd space="+tickSpacing+"_height="+viewHeight);
    }

    public void setSetValueCallBack(ValueCallBack callBack){
        this.callback = callBack;
    }

    public void setMin(int mi){
        this.min = mi;
    }

    public void setTouchable(boolean isTouchable){
        this.touchable = isTouchable;
    }

    boolean showCursor = true;

    /**
     * Any level other than 0, 15, 10, 5 or 1 keeps the previous index with the cursor shown.
     */
    public void setValue(int value){
        showCursor = true;
        if(value == 0){
            // Level 0 hides the cursor but leaves the index as it was.
            showCursor = false;
        }
        else if(value == 15){
            this.value = 3;
        }else if(value == 10){
            this.value = 2;
        }else if(value == 5){
            this.value = 1;
        }else if(value == 1){
            this.value = 0;
        }
        invalidate();
    }

    public void setMax(int max){
        this.max = max;
    }

    boolean offline = false;
    public void setDeviceOffline(boolean offline){
        this.offline= offline;
        invalidate();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchable){
            return true;
        }
        if(offline){
            // At most one offline toast is shown every 2000ms, however many events arrive.
            if(System.currentTimeMillis() - lastToastTime> 2000) {
                Toast.makeText(context, R.string.device_offline, Toast.LENGTH_LONG).show();
                lastToastTime = System.currentTimeMillis();
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Truncates y over the spacing with no padding offset, e.g. y 100 with spacing 86
                // gives 1 and y 85 gives 0.
                value = (int) (event.getY() / tickSpacing);
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-read on each move so the index follows the finger; the value is clamped to
                // 0..max before it is reported.
                value = (int) (event.getY() / tickSpacing);
                invalidate();
                if(value <= 0){
                    value = 0;
                }
                if(value > max){
                    value = max;
                }
                // callback is called without a null check, so setSetValueCallBack must come before
                // any drag or release.
                callback.onValueChanged(value);
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                System.out.println("ddd value="+value);

                if(value <= 0){
                    value = 0;
                }
                if(value > max){
                    value = max;
                }
                // A tap without a drag reports the ACTION_DOWN index after the same clamping.
                callback.onValueChanged(value);
                break;
        }
        return true;
    }

}
