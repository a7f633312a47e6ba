/*
 * Draws a vertical slider with its axis at one third of the width, left-aligned labels to the
 * right of the ticks, and a cursor dot overlaid by three short white horizontal bars. At
 * construction the bar sizes are read from the ArcSeekBar styleable's handleSize attribute.
 * onMeasure then fixes tickSpacing from the height and max, and onDraw places ticks, labels and
 * cursor from that spacing. setValue maps device levels 15, 5 and 1 to indices 2, 1 and 0; touches
 * pick an index directly and report it through ValueCallBack, while the offline flag greys the
 * cursor and blocks touches.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.DisplayUtils;

public class VerticalScaleViewByDistanceForPicDoorbell extends View {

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
     * Written by onDraw only when the loop meets the index in value, so an index outside min..max
     * keeps the previous cursor position.
     */
    private int cursorY;
    int textHalfHeight;
    private int centerX;

    int min = 0;
    int max = 2;
    /**
     * A tick index from the top, not a device level.
     */
    int value = 1;

    private int textSize = 11;
    private int tickSpacing = 28;

    boolean touchable = true;

    private int handleSize =10;

    // 箭头 paint / size / y offset
    private Paint topArmPaint, middleArmPaint, bottomArmPaint;
    private float armHalfWidth;   // Half width of the arms
    /**
     * Vertical gap between the centre bar and each outer bar, in pixels.
     */
    private float armOffsetY;

    boolean showCursor = true;
    boolean offline = false;

    /**
     * Y of the last tick drawn; the axis line ends here.
     */
    protected int lastTickY;

    ValueCallBack callback;
    public interface ValueCallBack{
        void onValueChanged(int cureentValue);
    }

    /**
     * Convert dp to pixels
     */
    private int dpToPx(int dp) {
        // The cast truncates the scaled value, e.g. 3dp at density 2.75 is 8.25 and becomes 8.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()
        );
    }

    /**
     * Time in milliseconds of the last offline toast; used to allow one toast per 2000ms.
     */
    long lastToastTime = 0;

    public VerticalScaleViewByDistanceForPicDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initialize(context, attrs);
    }

    private void initialize(Context ctx, AttributeSet attrs) {

        this.context=ctx;
        labelOffset = DisplayUtils.dpToPx(ctx, 15);
        strokeWidth = DisplayUtils.dpToPx(context, 2);
        topPadding = DisplayUtils.dpToPx(context, 10);

        // Ticks here are larger (8dp) and the cursor is 10dp, so the cursor only slightly covers
        // its tick.
        tickRadius = DisplayUtils.dpToPx(context, 8);
        cursorRadius = DisplayUtils.dpToPx(context, 10);

        handleSize = DisplayUtils.dpToPx(context, 13);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);//防止边缘的锯齿
        linePaint.setColor(getResources().getColor(R.color.line));
        linePaint.setStrokeWidth(strokeWidth);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setTextSize(DisplayUtils.spToPx(context,textSize) );
        cursorPaint.setColor(getResources().getColor(R.color.circle));
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);

        offlineCursorPaint= new Paint();
        offlineCursorPaint.setAntiAlias(true);
        offlineCursorPaint.setTextSize(DisplayUtils.spToPx(context,textSize));
        offlineCursorPaint.setColor(getResources().getColor(R.color.tick));
        offlineCursorPaint.setStyle(Paint.Style.FILL);
        offlineCursorPaint.setStrokeCap(Paint.Cap.ROUND);


        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(getResources().getColor(R.color.line));
        labelPaint.setTextSize( DisplayUtils.spToPx(context, textSize) );


        // 箭头

        TypedArray typedArray;
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcSeekBar);
        int defaultValue = dpToPx(3);
        // Both bar sizes come from the same handleSize attribute with the same 3dp default, so the
        // gap between bars always equals their half width.
        armHalfWidth = typedArray.getDimensionPixelSize(R.styleable.ArcSeekBar_handleSize, defaultValue);

        defaultValue = dpToPx(3);
        armOffsetY = typedArray.getDimensionPixelSize(R.styleable.ArcSeekBar_handleSize, defaultValue);
        // The TypedArray is released once both values are read; nothing may read from it after
        // this.
        typedArray.recycle();

        initCursorPaints();

    }

    /**
     * Creates three identical white 5px stroke paints, one per bar; square caps make each bar
     * extend by half the stroke width past its end points.
     */
    private void initCursorPaints() {
        // 箭头paint
        topArmPaint = new Paint();
        topArmPaint.setAntiAlias(true);
        topArmPaint.setColor(Color.WHITE);
        topArmPaint.setStrokeWidth(5);
        topArmPaint.setStrokeCap(Paint.Cap.SQUARE);
        topArmPaint.setStyle(Paint.Style.STROKE);

        middleArmPaint = new Paint();
        middleArmPaint.setAntiAlias(true);
        middleArmPaint.setColor(Color.WHITE);
        middleArmPaint.setStrokeWidth(5);
        middleArmPaint.setStrokeCap(Paint.Cap.SQUARE);
        middleArmPaint.setStyle(Paint.Style.STROKE);


        bottomArmPaint = new Paint();
        bottomArmPaint.setAntiAlias(true);
        bottomArmPaint.setColor(Color.WHITE);
        bottomArmPaint.setStrokeWidth(5);
        bottomArmPaint.setStrokeCap(Paint.Cap.SQUARE);
        bottomArmPaint.setStyle(Paint.Style.STROKE);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The axis sits a third of the way across, e.g. 120 for a 360px width, which leaves room
        // for labels on the right.
        centerX = this.getMeasuredWidth() / 3;

        int height = this.getMeasuredHeight();

        for (int i = min; i < max+1; ++i) {

            // Both branches add topPadding; with spacing 130 and padding 20 the ticks fall at 20,
            // 150 and 280.
            int y = tickSpacing * (i - min);
            if( y == 0 ) y += topPadding;
            else y += topPadding;

            if (i == value) cursorY = y;

            lastTickY = y;

            if(y>0 || y < height){
                //a tick

                canvas.drawCircle(centerX, y, tickRadius, linePaint);
            }

            if (i == 3) {
                // labelPaint is left-aligned, so labels start labelOffset to the right of the
                // axis; the baseline sits a quarter of the text size below the tick.
                canvas.drawText("OFF", centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }else if (i == 2){
                canvas.drawText(context.getResources().getString(R.string.high), centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }
            else if (i == 1){
                canvas.drawText(context.getResources().getString(R.string.low), centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }

            else if ( i == 0) {
                canvas.drawText(context.getResources().getString(R.string.mute), centerX+labelOffset, y + textHalfHeight/2, labelPaint);
            }

        }

        // Drawn after the loop because lastTickY is only known once every tick has been placed.
        canvas.drawLine(centerX, topPadding, centerX, lastTickY, linePaint);
        // showCursor controls both the circle and the three bars, so setShowCursorCircle(false)
        // hides all of them.
        if(showCursor) {
            // Only the circle colour depends on offline; the bars stay white either way.
            if (offline) {
                canvas.drawCircle(centerX, cursorY, cursorRadius, offlineCursorPaint);
            } else {
                canvas.drawCircle(centerX, cursorY, cursorRadius, cursorPaint);

            }

            // 箭头
            //top
            canvas.drawLine(centerX - armHalfWidth, cursorY - armOffsetY,
                    centerX + armHalfWidth, cursorY - armOffsetY, topArmPaint);
            // middle
            canvas.drawLine(centerX - armHalfWidth, cursorY, centerX + armHalfWidth, cursorY,
                    middleArmPaint);
            // bottom
            canvas.drawLine(centerX - armHalfWidth, cursorY + armOffsetY,
                    centerX + armHalfWidth, cursorY + armOffsetY, bottomArmPaint);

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
        // Width falls back to 200dp and height to the screen height when the spec is not exact.
        setMeasuredDimension(viewWidth, viewHeight);
        textHalfHeight = DisplayUtils.spToPx(context, textSize) / 2;
        // The padded height is split into max equal gaps, e.g. (300 - 40) / 2 = 130; a max of 0
        // would divide by zero.
        tickSpacing=(viewHeight-topPadding*2) / max;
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


    /**
     * Levels 15, 5 and 1 select indices 2, 1 and 0; every other level keeps the current index and
     * the cursor shown.
     */
    public void setValue(int value){
        showCursor = true;
        if(value == 0){
            // the cursor stays shown for 0
        }
        else if(value == 15){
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

    /**
     * Marks the device as offline or online and redraws.
     *
     */
    public void setDeviceOffline(boolean offline){
        this.offline= offline;
        invalidate();
    }

    /**
     * Lets the caller hide or show the cursor independently of setValue, which always turns it
     * back on.
     */
    public void setShowCursorCircle(boolean show){
        showCursor = show;
        invalidate();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchable){
            // Returning true swallows the touch so parent views do not receive it while the slider
            // is locked.
            return true;
        }
        if(offline){
            if(System.currentTimeMillis() - lastToastTime> 2000) {
                Toast.makeText(context, R.string.device_offline, Toast.LENGTH_LONG).show();
                lastToastTime = System.currentTimeMillis();
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The top padding is subtracted and the result rounded to the nearest tick, e.g.
                // y 270 with padding 20 and spacing 130 gives index 2.
                value = Math.round((event.getY() - topPadding) / tickSpacing);
                // The tap only records an index here; nothing is redrawn or reported until a move
                // or release.
                break;

            case MotionEvent.ACTION_MOVE:
                // The same rounding as on touch-down is applied on every move, so the cursor snaps
                // to the nearest tick while dragging.
                value = Math.round((event.getY() - topPadding) / tickSpacing);
                invalidate();
                // Only drags more than half a spacing above the first tick go negative, e.g.
                // (-200 - 20) / 130 rounds to -2.
                if(value <= 0){  //min 0
                    value = 0;
                } else if(value > max){
                    value = max;
                }
                // callback has no null check, so it must be set before the user drags or releases.
                callback.onValueChanged(value);
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                System.out.println("ddd value="+value);

                // A tap without a drag reports the ACTION_DOWN index, raised to 0 or lowered to
                // max.
                if(value <= 0){
                    value = 0;
                } else if(value > max){
                    value = max;
                }
                callback.onValueChanged(value);
                break;
        }
        return true;
    }

}
