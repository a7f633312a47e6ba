/*
 * Draws rounded outline rectangles on a transparent surface that sits above the window, using a
 * background thread started by startDrawing. Callers pass lists of RoiObject to enqueueShapes. On
 * each pass of roughly 40 ms, the thread takes at most one list, wipes the surface and strokes
 * each shape. Each shape's position and size are percentages of the surface size recorded in
 * surfaceChanged. setRunning(true) has to come before startDrawing, and stopDrawing or
 * setRunning(false) ends the loop after its current pass.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.RoiObject;
import com.dravivia.doorbell.util.DisplayUtils;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class SurfaceViewDrawShape extends SurfaceView implements
        SurfaceHolder.Callback {
    SurfaceHolder holder;

    private volatile boolean running = false;

    private int viewWidth;
    private int viewHeight;
    private int cornerRadius = 10;

    /**
     * Each entry is one frame of shapes. The no-argument LinkedBlockingDeque has no practical
     * bound, and the draw thread removes one entry per pass, so lists queued faster than about 25
     * per second wait their turn until clearShapes drops them.
     */
    private BlockingDeque<List<RoiObject>> drawQueue = new LinkedBlockingDeque<List<RoiObject>>();

    public SurfaceViewDrawShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        holder = this.getHolder();
        holder.addCallback(this);
        // A transparent format together with setZOrderOnTop(true) puts the surface above the
        // window, so pixels left cleared show the views underneath.
        holder.setFormat(PixelFormat.TRANSPARENT);
        // Replaces the field's starting 10 before any drawing, so the corner radius used for
        // drawing is 5 dp converted to pixels.
        cornerRadius = DisplayUtils.dip2px(context, 5);
        this.setZOrderOnTop(true);
    }

    public void enqueueShapes(List<RoiObject> shapes) {
        try {
            drawQueue.put(shapes);
        } catch (Exception e) {
        }
    }

    /** Drops the lists not drawn yet, so the next frames are clear. */
    public void clearShapes() {
        drawQueue.clear();
    }

    public void stopDrawing() {
        running = false;
    }

    /**
     * The loop only runs while running is true when the thread checks it, so calling this without
     * a prior setRunning(true) ends the thread at once. Each call starts a separate thread.
     */
    public void startDrawing() {
        new Thread() {

            @Override
            public void run() {
                // Lists queued before this start are dropped, so the first frames show only shapes
                // enqueued afterwards.
                drawQueue.clear();
                Canvas c = null;
                while (running) {
                    try {
                        try {
                            c = holder.lockCanvas();
                            // drawColor with a transparent colour blends over the old pixels and
                            // leaves them unchanged; the CLEAR paint below is what wipes the
                            // previous frame.
                            c.drawColor(Color.TRANSPARENT);

                            Paint clearPaint = new Paint();
                            clearPaint
                                    .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            c.drawPaint(clearPaint);

                            Paint drawPaint = new Paint();
                            // SRC makes stroke pixels replace the cleared pixels instead of
                            // blending with them.
                            drawPaint.setXfermode(new PorterDuffXfermode(
                                    PorterDuff.Mode.SRC));

                            // poll() returns null at once on an empty queue, so the loop never
                            // waits on an empty queue. An empty queue simply yields a cleared
                            // frame.
                            List<RoiObject> drawShapes = drawQueue.poll();
                            if (drawShapes != null) {

                                drawPaint.setColor(ContextCompat
                                        .getColor(getContext(), R.color.red));
                                drawPaint.setStrokeWidth(6);
                                drawPaint.setStyle(Paint.Style.STROKE);

                                if (drawShapes != null && drawShapes.size() > 0) {
                                    for (int i = 0; i < drawShapes.size(); i++) {
                                        RoiObject shape = drawShapes.get(i);
                                        // Shape fields are percentages: with a 1000-pixel-wide
                                        // view, x 25 and width 50 give left 250 and right 750.
                                        // Integer division drops fractions, and before
                                        // surfaceChanged both sizes are 0, so every rectangle
                                        // collapses onto the origin.
                                        int left = viewWidth * shape.getX() / 100;
                                        int top = viewHeight * shape.getY() / 100;
                                        int right = viewWidth * shape.getWidth() / 100 + left;
                                        int bottom = viewHeight * shape.getHeight() / 100 + top;
                                        RectF rectF = new RectF(left, top,
                                                right, bottom);
                                        c.drawRoundRect(rectF, cornerRadius,
                                                cornerRadius, drawPaint);
                                    }
                                }
                            }
                            // This pause happens while the canvas is still locked, and it holds
                            // the loop to about 25 frames per second at most.
                            Thread.sleep(40);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // do this in a finally so that if an exception is
                            // thrown during the above, we don't leave the
                            // Surface in an inconsistent state
                            if (c != null) {
                                holder.unlockCanvasAndPost(c);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                               int height) {
        // The draw thread scales every shape's percentages by these two sizes.
        viewWidth = width;
        viewHeight = height;
    }
}
