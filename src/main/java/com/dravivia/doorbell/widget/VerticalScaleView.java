/*
 * Draws a vertical ruler of ticks from min to max, with a filled arrow on a dashed spine marking
 * the current value. Ticks up to the value are drawn in a different colour from those after it.
 * Tick 0 is dashed, the max tick becomes a rounded OFF label, and every interval-th tick is longer
 * and numbered. onMeasure fixes the tick spacing from the view height and max. A touch's y
 * position becomes a value, clamped to 1..max and passed to the listener while dragging and on
 * release. While the device is marked offline, touches only show a notice.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.Logger;

public class VerticalScaleView extends View {

    Context context;

    private Paint textPaint;
    private Paint dashPaint;
    private Paint linePaint;
    private Paint arrowPaint;

    private Paint offPaint;// lable 背景
    private Paint offTextPaint;// off text字体

    /**
     * Also the horizontal distance from the middle to the dashed spine and the arrow, in pixels.
     */
    private int centerX;// 刻度线的起始轴线
    private int longTickLength;// 长刻度
    private int mediumTickLength;// 短刻度
    private int textGap;// 文字与短刻度的间隔
    private int strokeWidth;// 刻度画笔宽高
    private int arrowSize;// 箭头的大小
    private int textSize = 13;// 刻度文字字体的大小

    private int offLabelHeight;// off文字的高度
    private int offLabelWidth;// off文字的宽度
    private int offLabelPadding = 15;
    private int offLabelGap = 5;
    long lastTouchTime = 0;

    boolean deviceOffline = false;

    boolean reservedFlag = false;

    /**
     * Must not be 0, since onDraw takes i % interval.
     */
    private int interval = 5;// 刻度之间的间隔 ，如1 2 3 4 5之间的间隔

    /**
     * Both ends are drawn: with min 0 and max 26 the loop draws 27 ticks, while the spacing
     * divides the height by max.
     */
    int max = 26;// 最大刻度,包括刻度0
    int min = 0;// 最小刻度0 代表刻度0
    int value = 1;// 当前值

    /**
     * Pixels from a tick down to the baseline of its number.
     */
    private int textOffset = 25;
    private int tickSpacing = 28;

    boolean touchableFlag = true;

    protected int lastY;// 刻度最后一个的位置

    /**
     * Y of the tick equal to value, found during onDraw; if value lies outside min..max it keeps
     * the last position found.
     */
    private int currentSelectedY;

    ValueChangedListener valueListener;

    public interface ValueChangedListener {
        void onValueChanged(int value);
    }

    private int viewWidth;
    private int viewHeight;

    public VerticalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context, attrs);
    }

    private void initPaints(final Context context, AttributeSet attrs) {
        this.context = context;
        centerX = DisplayUtils.dip2px(context, 35);

        longTickLength = DisplayUtils.dip2px(this.context, 25);
        mediumTickLength = DisplayUtils.dip2px(this.context, 20);
        textGap = DisplayUtils.dip2px(this.context, 8);

        offLabelPadding = DisplayUtils.dip2px(this.context, 4);

        offLabelGap = DisplayUtils.dip2px(this.context, 1);
        strokeWidth = DisplayUtils.dip2px(this.context, 2);
        arrowSize = DisplayUtils.dip2px(this.context, 12);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.cffbbdefb));
        linePaint.setStrokeWidth(strokeWidth);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(getResources().getColor(R.color.cffbbdefb));
        dashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dashPaint.setStrokeWidth(5);
        // Dashes of 20 pixels with gaps of 8, at phase 1.
        DashPathEffect effects = new DashPathEffect(new float[]{20, 8}, 1);
        dashPaint.setPathEffect(effects);

        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setColor(getResources().getColor(R.color.c333b44));
        arrowPaint.setTextSize(DisplayUtils.sp2px(this.context, textSize));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.cffbbdefb));
        textPaint.setTextSize(DisplayUtils.sp2px(this.context, textSize));

        offTextPaint = new Paint();
        offTextPaint.setAntiAlias(true);
        offTextPaint.setColor(Color.WHITE);
        offTextPaint.setStyle(Paint.Style.FILL);
        offTextPaint.setTextSize(DisplayUtils.sp2px(this.context, 10));

        // The OFF label's size is measured once from its 10 sp paint and reused for the rounded
        // box.
        offLabelHeight = (int) (offTextPaint.descent() - offTextPaint.ascent());
        offLabelWidth = (int) offTextPaint.measureText("OFF");
        Logger.log("OFF ", "高度=" + offLabelHeight + "__宽度=" + offLabelWidth);

        offPaint = new Paint();
        offPaint.setAntiAlias(true);
        offPaint.setColor(getResources().getColor(R.color.grey));
        offPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        int tickLength;
        // 刻尺
        // 1 绘制竖线
        // 2 数字
        // 3 短刻度线
        for (int i = min; i < max + 1; i++) {
            // Ticks above value get the first colour pair and the rest the second. Because the
            // shared paints are recoloured on each pass, the OFF box, which uses linePaint, turns
            // grey only when value reaches max.
            if (i > value) {
                textPaint.setColor(getResources().getColor(R.color.cffbbdefb));
                linePaint.setColor(getResources().getColor(R.color.cffbbdefb));
            } else {
                textPaint.setColor(
                        getResources().getColor(R.color.ceeeeeeee_2));
                linePaint.setColor(getResources().getColor(R.color.grey));
            }
            tickLength = mediumTickLength;
            // Ticks run down from y = 0, tickSpacing apart: with spacing 36, tick 5 sits at 180.
            int currentMarkY = (i - min) * tickSpacing;
            // 长刻度，绘制刻度文字

            if (i % interval == 0) {
                // Numbered ticks take centerX as their half-length, and their numbers start
                // tickLength + textGap right of the middle.
                tickLength = centerX;
                if (currentMarkY > 0 || currentMarkY < height) {
                    String text = String.valueOf(i);
                    if (i != 0) {// 数字0单独处理; offset
                        canvas
                                .drawText(text, width / 2
                                                + tickLength + textGap,
                                        currentMarkY + textOffset, textPaint);
                    }
                }
            } else if (i % 5 == 0) {
                tickLength = longTickLength;
            } else if (i == 1) {
                // Tick 1 gets a number even when it is not a multiple of interval.
                canvas.drawText("1", width / 2 + centerX + textGap,
                        currentMarkY + textOffset, textPaint);
            }
            currentMarkY = (i - min) * tickSpacing;
            if (i == value) {
                currentSelectedY = currentMarkY;
            }
            lastY = currentMarkY;
            // 绘制刻尺
            if (currentMarkY > 0 || currentMarkY < height) {
                // Tick 0 uses the dashed paint; the loop stops at max, so the OFF branch only
                // draws the last tick.
                if (i == 0) {
                    canvas.drawLine(width / 2 - tickLength,
                            currentMarkY, width / 2 + tickLength,
                            currentMarkY, dashPaint);
                } else if (i >= max) {// 画圆角矩形的 OFF
                    // A pill centred on the tick: the OFF text width plus padding on both sides,
                    // one text height tall, with a corner radius of half that height.
                    RectF oval = new RectF((width / 2 - offLabelWidth / 2
                            - offLabelPadding),
                            currentMarkY - offLabelHeight / 2,
                            width / 2 + offLabelWidth / 2 + offLabelPadding,
                            currentMarkY + offLabelHeight / 2);

                    canvas.drawRoundRect(oval, offLabelHeight / 2,
                            offLabelHeight / 2, linePaint);
                    // 绘制最大值标签
                    canvas.drawText("OFF",
                            (width / 2 - offLabelWidth / 2),
                            currentMarkY + offLabelHeight / 2
                                    - offLabelGap * 2,
                            offTextPaint);
                } else {
                    canvas.drawLine(width / 2 - tickLength,
                            currentMarkY, width / 2 + tickLength,
                            currentMarkY, linePaint);
                }
            }

        }

        // 中间大刻度线
        canvas.drawLine(width / 2 - centerX, 0, width / 2 - centerX, lastY,
                dashPaint);

        // 中间指示线 实心箭头
        Path pathForward = new Path();
        // A triangle pointing right at the selected tick: its base is arrowSize tall and sits 0.6
        // × arrowSize left of the spine, and its tip is the same distance to the right.
        pathForward.moveTo((float) (width / 2 - centerX - arrowSize * 1.2 / 2),
                currentSelectedY - arrowSize / 2);
        pathForward.lineTo((float) (width / 2 - centerX - arrowSize * 1.2 / 2),
                currentSelectedY + arrowSize / 2);
        pathForward.lineTo(
                (float) (width / 2 - centerX + arrowSize * 1.2 / 2),
                currentSelectedY);
        pathForward.close();
        canvas.drawPath(pathForward, arrowPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量view 宽度，高度
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Without an exact width the view takes 200 dp rounded to whole pixels; without an
            // exact height it takes the full screen height.
            viewWidth = (int) (200 * context.getResources().getDisplayMetrics().density + 0.5);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(viewWidth, viewHeight);
        int offset = DisplayUtils.sp2px(context, textSize) / 2;
        // Leaves half a text height above and below: with height 1000 and an offset of 20, (1000 -
        // 40) / 26 = 36 pixels. Later changes to max or min do not recompute it.
        tickSpacing = (viewHeight - offset * 2) / max;
        System.out.println("ddd space=" + tickSpacing + "_height=" + viewHeight);
        // Scrolling to -offset moves the content down by offset, so tick 0 at y = 0 is not clipped
        // at the top edge.
        scrollTo(0, -offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While not touchable, every event is consumed and ignored.
        if (!touchableFlag) {
            return true;
        }

        if (deviceOffline) {
            // The offline notice shows at most once every two seconds, and every event is still
            // consumed.
            if (System.currentTimeMillis() - lastTouchTime > 2000) {
                Toast.makeText(context, R.string.device_is_offline, Toast.LENGTH_LONG)
                        .show();
                lastTouchTime = System.currentTimeMillis();
            }

            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch y is divided by the spacing and truncated: y 100 with spacing 36 gives 2 +
                // min. DOWN only records the value, with no redraw or callback until a move or
                // release.
                value = (int) (event.getY() / tickSpacing) + min;
                break;
            case MotionEvent.ACTION_MOVE:
                value = (int) (event.getY() / tickSpacing) + min;
                invalidate();
                // Values below 1 become 1. The redraw is only scheduled, so it sees the adjusted
                // value. Values past the last tick become max.
                if (value <= 0) {
                    value = 1;
                }
                if (value > max) {
                    value = max;
                }
                // valueListener has to be set through setSetValueCallBack before touches reach
                // this call.
                valueListener.onValueChanged(value);
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                if (value <= 0) {
                    value = 1;
                }
                if (value > max) {
                    value = max;
                }
                // The release reports the clamped value as well, so the listener hears a final
                // value even after a tap with no movement.
                valueListener.onValueChanged(value);

                break;
        }

        return true;
    }

    public void setDeviceOffline(boolean deviceOffline) {
        this.deviceOffline = deviceOffline;
        invalidate();
    }

    /**
     * setInterval, setMax and setMin do not redraw or remeasure, so set them before the view is
     * measured and drawn.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setSetValueCallBack(ValueChangedListener callBack) {
        valueListener = callBack;
    }

    public void setTextOffset(int textOffset) {
        this.textOffset = textOffset;
    }

    public void setTouchable(boolean touchable) {
        this.touchableFlag = touchable;
    }

    /**
     * Not clamped, unlike touch input; a value outside min..max leaves the arrow at the last tick
     * position found.
     */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

}
