/*
 * Draws a rounded triangle whose height is its width times √3/2, with a circle near each corner
 * and a label bent along an arc beside each circle. Touches are reported to a listener, naming the
 * circle that was pressed and then released. onMeasure derives every size and centre from the
 * measured width and rebuilds the triangle path; onDraw only reads those values. Each circle has a
 * thick round-capped line from its centre to a stop point held in fields. The stop points start at
 * the centres, the setters move them, and the getters give the point where the lines meet. A bell
 * bitmap appears at that point while closed is false.
 */
package com.dravivia.doorbell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.DisplayUtils;
import com.dravivia.doorbell.util.Logger;

public class TriangleView extends View {
    private String logTag = "TriangleView";

    private ModeSelectedListener modeListener;
    /**
     * Mode numbers passed to the listener; onDraw compares selectedMode with the literals 1, 2 and
     * 3, which match these.
     */
    public static int CIRCLE_A_MODE = 1;
    public static int CIRCLE_B_MODE = 2;
    public static int CIRCLE_C_MODE = 3;
    public int selectedMode = 0;

    private Paint circleNormalPaint;
    private Paint circleSelectedPaint;
    private Paint trianglePaint;
    private Paint linePaint;

    private Paint guidePaint;

    private Paint bitmapPaint;
    private Paint textPaint;

    /**
     * Moves the drawn circles and lines up by this many pixels; the hit-test centres set in
     * onMeasure leave it out.
     */
    private int verticalOffset = 0;// 三角形偏移量
    private int bottomPadding = 0;

    private Context context;
    private int circleRadius = 100;
    private int textPadding = 15;

    private float viewX;
    private float viewY;

    int[] viewLocation = new int[2];
    int viewWidth;
    int viewHeight;

    private float circleACenterX;
    private float circleACenterY;

    private float circleBCenterX;
    private float circleBCenterY;

    private float circleCCenterX;
    private float circleCCenterY;

    /**
     * Stop points of the three connector lines; onMeasure sets each to its circle's centre, so the
     * lines start with zero length.
     */
    float circleALineStopY;

    float circleBLineStopX;
    float circleBLineStopY;

    float circleCLineStopX;
    float circleCLineStopY;

    float cornerRadius;

    CornerPathEffect cornerEffect;

    Path trianglePath = new Path();

    float touchDownX, touchDownY;

    /**
     * A message with what == 1 schedules a redraw; the handler runs on the looper of the thread
     * that built the view.
     */
    private Handler handler = new Handler(msg -> {
        if (msg.what == 1) {
            invalidate();
        }
        return false;
    });

    boolean closed = true;

    Bitmap closedIcon;

    private void initPaints() {
        circleRadius = DisplayUtils.dip2px(context, 32);
        bottomPadding = DisplayUtils.dip2px(context, 10);
        textPadding = DisplayUtils.dip2px(context, 5);

        circleNormalPaint = new Paint();
        circleNormalPaint.setAntiAlias(true);
        circleNormalPaint.setColor(getResources().getColor(R.color.cigcap));

        circleSelectedPaint = new Paint();

        circleSelectedPaint.setAntiAlias(true);
        circleSelectedPaint.setColor(getResources().getColor(R.color.c41ded40));

        trianglePaint = new Paint();
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(getResources().getColor(R.color.green));
        trianglePaint.setShadowLayer(DisplayUtils.dip2px(context, 10), 0, 0,
                getResources().getColor(R.color.c1a1c1c1c));

        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(getResources().getColor(R.color.c14ffffff));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.cigcap_2));
        // A stroke as wide as a circle's diameter with round caps makes each connector look like
        // its circle stretched toward the stop point; at zero length it draws a disc the size of
        // the circle.
        linePaint.setStrokeWidth(circleRadius * 2);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.cffffffff));
        textPaint.setTextSize(DisplayUtils.sp2px(context, 12));
        textPaint.setShadowLayer(DisplayUtils.dip2px(context, 0.5f), 0, 0,
                getResources().getColor(R.color.cffffffff));

        closedIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bell);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Hit-tests the square around each circle rather than the disc, checking A, then B, then C,
     * and reports only the first match; touches outside all three are ignored. modeListener has to
     * be set through setOnTouchListener before the first touch.
     */
    private void dispatchTouch(float touchDownX, float touchDownY, int action) {

        if (touchDownX > circleACenterX - circleRadius
                && touchDownX < circleACenterX + circleRadius) {
            if (touchDownY > circleACenterY - circleRadius
                    && touchDownY < circleACenterY + circleRadius) {
                modeListener.onModeSelected(CIRCLE_A_MODE, action);
                return;
            }
        }
        if (touchDownX > circleBCenterX - circleRadius
                && touchDownX < circleBCenterX + circleRadius) {
            if (touchDownY > circleBCenterY - circleRadius
                    && touchDownY < circleBCenterY + circleRadius) {

                modeListener.onModeSelected(CIRCLE_B_MODE, action);
                return;
            }
        }

        if (touchDownX > circleCCenterX - circleRadius
                && touchDownX < circleCCenterX + circleRadius) {
            if (touchDownY > circleCCenterY - circleRadius
                    && touchDownY < circleCCenterY + circleRadius) {

                modeListener.onModeSelected(CIRCLE_C_MODE, action);

                return;
            }
        }
    }

    /**
     * This works out to 2h/3 - 1.5 × verticalOffset. For width 600 and offset 0, h is 519, circle
     * A sits at 173, and the result is 173 + 173 = 346, where the bell is also centred.
     */
    public float getCircleALineStopY() {
        return viewHeight / 3f - verticalOffset
                + (viewHeight - viewHeight / 3f - verticalOffset) / 2f;
    }

    public float getCircleBLineStartX() {
        return viewWidth / 4f;
    }

    /**
     * Besides returning circle B's centre y, this writes it into circleBLineStopY, which onDraw
     * uses as the end of line B. On the next draw, the end of that line moves back to the height
     * of its start.
     */
    public float getCircleBLineStartY() {
        circleBLineStopY = 5 * viewHeight / 6f - verticalOffset;
        return circleBLineStopY;
    }

    public float getCircleBLineStopX() {
        // w/4 + w/4 = w/2, the x of circle A; for width 600 that is 300.
        return viewWidth / 4f + viewWidth / 4f;
    }

    /**
     * This works out to 2h/3 - offset - offset/2 in integer halves, which equals
     * getCircleALineStopY for any even verticalOffset, so line B ends where line A does. It also
     * stores the result in circleBLineStopY.
     */
    public float getCircleBLineStopY() {
        circleBLineStopY = 5 * viewHeight / 6f - verticalOffset - viewHeight
                / 6f - verticalOffset / 2;
        return circleBLineStopY;
    }

    public float getCircleCLineStartX() {
        return 3 * viewWidth / 4f;
    }

    /**
     * Like the B start getter, this also writes into the field that ends line C, pulling that end
     * back to the start's height.
     */
    public float getCircleCLineStartY() {
        circleCLineStopY = 5 * viewHeight / 6f - verticalOffset;
        return circleCLineStopY;
    }

    public float getCircleCLineStopX() {
        // 3w/4 - w/4 = w/2, the same x as B's stop and circle A.
        return 3 * viewWidth / 4f - viewWidth / 4f;
    }

    public float getCircleCLineStopY() {
        return 5 * viewHeight / 6f - (viewHeight / 6f) - verticalOffset
                - verticalOffset / 2;
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    public float getStartY() {
        return viewHeight / 3f - (verticalOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The triangle is drawn first, so the lines, circles, labels and bell paint over it; the
        // corner effect set in onMeasure rounds its corners.
        canvas.drawPath(trianglePath, trianglePaint);

        // circle A
        canvas.drawLine(viewWidth / 2f, viewHeight / 3f - (verticalOffset),
                viewWidth / 2f, circleALineStopY, linePaint);

        // circle B
        canvas.drawLine(viewWidth / 4f, 5 * viewHeight / 6f - verticalOffset,
                circleBLineStopX, circleBLineStopY, linePaint);

        // circle c
        canvas.drawLine(3 * viewWidth / 4f, 5 * viewHeight / 6f - verticalOffset,
                circleCLineStopX, circleCLineStopY, linePaint);

        // circle A
        if (selectedMode == 1) {

            canvas.drawCircle(viewWidth / 2f, viewHeight / 3f - (verticalOffset),
                    circleRadius, circleSelectedPaint);
        } else {
            canvas.drawCircle(viewWidth / 2f, viewHeight / 3f - (verticalOffset),
                    circleRadius, circleNormalPaint);
        }

        String strA = getResources().getString(R.string.click_here_to_preset);
        int textWidthA = (int) textPaint.measureText(strA);
        // The label's angle in degrees is estimated from a circle of radius circleRadius + 10.
        // With a 64-pixel radius, the circumference is (int)(2π × 74) = 464, so a 100-pixel label
        // spans 100 × 360 / 464 = 77 degrees in integer arithmetic.
        int circumferenceA = (int) (2 * Math.PI * (circleRadius + 10));
        int angleCircleA = (textWidthA * 360 / circumferenceA);

        // The arc's box is the circle's bounds grown by textPadding on each side, and the text
        // follows the arc at that radius.
        RectF rectFA = new RectF((int) (viewWidth / 2f - circleRadius - textPadding),
                (int) (viewHeight / 3f - (verticalOffset) - circleRadius - textPadding),
                (int) (viewWidth / 2f + circleRadius + textPadding),
                (int) (viewHeight / 3f - verticalOffset + circleRadius + textPadding));

        Path pathA = new Path();
        // Android arc angles run clockwise from three o'clock, so starting at 270 - angle/2
        // centres the label on 270 degrees, above circle A.
        pathA.addArc(rectFA, 180 - angleCircleA / 2 + 90, angleCircleA);
        canvas.drawTextOnPath(strA, pathA, 0, 0, textPaint);

        // circle B
        if (selectedMode == 2) {
            canvas.drawCircle(viewWidth / 4f, (5 * viewHeight / 6f - verticalOffset),
                    circleRadius, circleSelectedPaint);
        } else {
            canvas.drawCircle(viewWidth / 4f, (5 * viewHeight / 6f - verticalOffset),
                    circleRadius, circleNormalPaint);
        }

        String text = getResources().getString(R.string.air_alarm);
        int textWidth = (int) textPaint.measureText(text);
        int circumference = (int) (2 * Math.PI * (circleRadius + 10));
        int angleCircle = (textWidth * 360 / circumference);
        RectF rectF = new RectF(
                (int) (viewWidth / 4f - circleRadius - textPadding),
                (int) (5 * viewHeight / 6f - verticalOffset - circleRadius - textPadding),
                (int) (viewWidth / 4f + circleRadius + textPadding),
                (int) (5 * viewHeight / 6f - verticalOffset + circleRadius + textPadding));

        Path path = new Path();
        // A start of 495 - angle/2 is 135 - angle/2 modulo 360, which centres the label at the
        // lower left of circle B. A label wider than the circle's diameter starts at 70 degrees
        // instead.
        path.addArc(rectF,
                textWidth > 2 * circleRadius ? 70 : 180 - angleCircle / 2 + 315,
                angleCircle);

        canvas.drawTextOnPath(text, path, 0, 0, textPaint);

        if (selectedMode == 3) {
            canvas.drawCircle(3 * viewWidth / 4f, (5 * viewHeight / 6f - verticalOffset),
                    circleRadius, circleSelectedPaint);
        } else {
            canvas.drawCircle(3 * viewWidth / 4f, (5 * viewHeight / 6f - verticalOffset),
                    circleRadius, circleNormalPaint);
        }
        String strCircleC = getResources().getString(R.string.user_guide);

        int textWidthC = (int) textPaint.measureText(strCircleC);
        int circumferenceC = (int) (2 * Math.PI * (circleRadius + 10));
        int angleCircleC = (textWidthC * 360 / circumferenceC);

        RectF rectFC = new RectF(
                (int) (3 * viewWidth / 4f - circleRadius - textPadding),
                (int) (5 * viewHeight / 6f - verticalOffset - circleRadius - textPadding),
                (int) (3 * viewWidth / 4f + circleRadius + textPadding),
                (int) (5 * viewHeight / 6f - verticalOffset + circleRadius + textPadding));

        Path pathC = new Path();

        // A start of 395 - angle/2 centres the label on 35 degrees, to the lower right of circle
        // C.
        pathC.addArc(rectFC, 180 - angleCircleC / 2 + 215, angleCircleC);
        canvas.drawTextOnPath(strCircleC, pathC, 0, 0, textPaint);

        if (!closed) {
            // The bell's centre y uses the same expression as getCircleALineStopY, so it sits
            // where the connector lines meet.
            canvas.drawBitmap(closedIcon,
                    viewWidth / 2f - closedIcon.getWidth() / 2,
                    viewHeight
                            / 3f
                            - verticalOffset
                            + (viewHeight - viewHeight / 3f - verticalOffset)
                            / 2f - closedIcon.getHeight() / 2, bitmapPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Screen position of the view's top-left corner, read after each layout pass.
        getLocationOnScreen(viewLocation);
        viewX = viewLocation[0];
        viewY = viewLocation[1];

        Logger.log(logTag, "mViewX=" + viewX + "  mViewY=" + viewY);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = 0;
        // Only an exact width is used; any other mode leaves the width, the height and every
        // derived position at 0.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }
        viewWidth = widthSize;
        // Height of an equilateral triangle: width 600 gives (int)(600 × 0.866) = 519.
        viewHeight = (int) (widthSize * Math.sqrt(3) / 2);
        // The stops reset to the circle centres on every measure, so a line extended through the
        // setters shrinks back to zero length.
        circleALineStopY = viewHeight / 3f - verticalOffset;

        circleBLineStopX = viewWidth / 4f;
        circleBLineStopY = 5 * viewHeight / 6f - verticalOffset;

        circleCLineStopX = 3 * viewWidth / 4f;
        circleCLineStopY = 5 * viewHeight / 6f - verticalOffset;

        circleACenterX = viewWidth / 2f;
        circleACenterY = viewHeight / 3f;

        circleBCenterX = viewWidth / 4f;
        circleBCenterY = 5 * viewHeight / 6f;

        circleCCenterX = 3 * viewWidth / 4f;
        circleCCenterY = 5 * viewHeight / 6f;

        // A radius of a third of the width rounds the corners heavily; the effect is rebuilt on
        // each measure to follow the new width.
        cornerRadius = viewWidth / 3f;

        cornerEffect = new CornerPathEffect(cornerRadius);
        trianglePaint.setPathEffect(cornerEffect);

        trianglePath.reset();
        trianglePath.moveTo(viewWidth / 2f, 0);
        trianglePath.lineTo(viewWidth, viewHeight);
        trianglePath.lineTo(0, viewHeight);
        trianglePath.close();

        // bottomPadding adds blank height below the triangle.
        setMeasuredDimension(viewWidth, viewHeight + bottomPadding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            // Returning true below keeps the gesture coming to this view, so ACTION_UP arrives.
            // The release reuses the press coordinates, so it is reported for the circle that was
            // pressed, wherever the finger lifts.
            dispatchTouch(touchDownX, touchDownY, event.getAction());

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dispatchTouch(touchDownX, touchDownY, event.getAction());
        }

        return true;
    }

    /**
     * Each stop setter redraws at once, so repeated calls animate a connector toward the values
     * from the getters.
     */
    public void setCircleALineStopY(float circleALineStopY) {
        this.circleALineStopY = circleALineStopY;
        invalidate();
    }

    public void setCircleBLineStopX(float circleBLineStopX) {
        this.circleBLineStopX = circleBLineStopX;
        invalidate();
    }

    public void setCircleBLineStopY(float circleBLineStopY) {
        this.circleBLineStopY = circleBLineStopY;
        invalidate();

    }

    public void setCircleCLineStopX(float circleCLineStopX) {
        this.circleCLineStopX = circleCLineStopX;
        invalidate();
    }

    public void setCircleCLineStopY(float circleCLineStopY) {
        this.circleCLineStopY = circleCLineStopY;
        invalidate();
    }

    /** Whether detection is off: the bell is then not drawn. */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Redraws so the bell appears or disappears immediately.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
        invalidate();
    }

    /**
     * Overloads View.setOnTouchListener by parameter type; it sets the listener for circle hits,
     * not a View.OnTouchListener.
     */
    public void setOnTouchListener(ModeSelectedListener l) {
        this.modeListener = l;
    }

    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
        invalidate();
    }

    public interface ModeSelectedListener {
        public void onModeSelected(int mode, int action);
    }

}
