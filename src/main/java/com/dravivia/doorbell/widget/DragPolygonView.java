/*
 * Turns touches into edits of the listed polygons and draws them each frame. A touch down calls
 * take, which records the grabbed polygon in dragged and its corner index in corner. Each move
 * passes the change since the last event (lastX, lastY) to move, which edits the polygon's points
 * in place. A lift clears dragged and calls the listener. Draw colours depend on dragged and
 * allowDraw, so every touch step invalidates.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygonal detection zones drawn over the device's picture (the editor keeps one 8-point polygon
 * per view). While drawing is allowed, a finger on a corner moves that corner and a finger inside
 * a polygon moves the polygon, within the view; the listener hears when the finger lifts.
 */
public class DragPolygonView extends View {

    /** One polygon: its corners in the view's pixels, in order. */
    public static class Polygon {
        /**
         * Starts empty rather than null, so getPoints never returns null before setPoints is
         * called.
         */
        private PointF[] points = new PointF[0];

        public Polygon() {
        }

        public void setPoints(PointF... points) {
            // Each point is copied, so later drags change this polygon's own PointF objects and
            // not the caller's.
            this.points = new PointF[points.length];
            for (int i = 0; i < points.length; i++) this.points[i] = new PointF(points[i].x, points[i].y);
        }

        /**
         * The live array: move shifts these points in place, so a caller reading it sees the
         * edited corners.
         */
        public PointF[] getPoints() {
            return points;
        }
    }

    /** How near a corner a finger must land to take it, in dp. */
    private static final float CORNER_DP = 24f;

    /**
     * Order matters: polygons are drawn in list order, so later ones cover earlier ones, and take
     * checks them in this order, so the first match wins.
     */
    private final List<Polygon> polygons = new ArrayList<>();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineNormalColor = Color.GREEN;
    private int lineSelectedColor = Color.GREEN;
    private int linePressedColor = Color.GREEN;
    private boolean allowDraw;
    private boolean drawCircle = true;
    private CutTopView.OnTouchUpListener onTouchUp;
    private Polygon dragged;
    /** The corner being dragged, or -1 while the whole polygon moves. */
    private int corner = -1;
    private float lastX;
    private float lastY;

    public DragPolygonView(Context context) {
        this(context, null);
    }

    public DragPolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(Color.argb(0x40, 0, 0xFF, 0));
    }

    public void addPolygon(Polygon polygon) {
        polygons.add(polygon);
        invalidate();
    }

    public void clearPolygons() {
        polygons.clear();
        invalidate();
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public void setAllowDrawDetection(boolean allow) {
        allowDraw = allow;
        invalidate();
    }

    /** Whether the corners are drawn as handles. */
    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
        invalidate();
    }

    public void setLineNormalColor(int color) {
        lineNormalColor = color;
        invalidate();
    }

    /** The fill; give it a translucent colour so the picture shows through. */
    public void setFillNormalColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    /** The line while the zone can be edited. */
    public void setLineSelectedColor(int color) {
        lineSelectedColor = color;
        invalidate();
    }

    /** The line while a finger drags the zone. */
    public void setLinePressedColor(int color) {
        linePressedColor = color;
        invalidate();
    }

    public void setOnTouchUp(CutTopView.OnTouchUpListener listener) {
        onTouchUp = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Handle radius of 5 dp, for example 10 px at density 2.
        float r = 5 * getResources().getDisplayMetrics().density;
        for (Polygon p : polygons) {
            Path path = path(p);
            if (path == null) continue;
            // A dragged polygon takes the pressed colour; otherwise editability chooses between
            // selected and normal.
            line.setColor(p == dragged ? linePressedColor : allowDraw ? lineSelectedColor : lineNormalColor);
            canvas.drawPath(path, fill);
            canvas.drawPath(path, line);
            if (drawCircle) {
                for (PointF point : p.getPoints()) canvas.drawCircle(point.x, point.y, r, line);
            }
        }
    }

    private static Path path(Polygon p) {
        PointF[] points = p.getPoints();
        // Fewer than three points makes no closed shape, so such a polygon is neither drawn nor
        // hit by a touch inside it; its corners can still be taken.
        if (points == null || points.length < 3) return null;
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) path.lineTo(points[i].x, points[i].y);
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowDraw) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                take(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // A down that hits nothing returns false, so the rest of that gesture goes to
                // views beneath.
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) return false;
                move(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == null) return false;
                // Cleared before invalidate, so the redraw drops the pressed colour; the listener
                // is called only when something was being dragged.
                dragged = null;
                invalidate();
                if (onTouchUp != null) onTouchUp.onTouchUp();
                return true;
            default:
                // Other actions, such as a second finger, are claimed only while a drag is under
                // way.
                return dragged != null;
        }
    }

    /** Takes the corner under the finger, or else the polygon the finger is inside. */
    private void take(float x, float y) {
        // Corner hit test uses a square, not a circle: with 24 dp at density 3, the finger must be
        // within 72 px on each axis.
        float reach = CORNER_DP * getResources().getDisplayMetrics().density;
        dragged = null;
        corner = -1;
        // Corners of every polygon are tried before any interior, so a corner lying inside another
        // polygon still wins.
        for (Polygon p : polygons) {
            PointF[] points = p.getPoints();
            for (int i = 0; i < points.length; i++) {
                if (Math.abs(x - points[i].x) <= reach && Math.abs(y - points[i].y) <= reach) {
                    dragged = p;
                    corner = i;
                    return;
                }
            }
        }
        for (Polygon p : polygons) {
            Path path = path(p);
            if (path == null) continue;
            Region region = new Region();
            // The clip is the view's bounds, kept at least 1×1 so a view not yet laid out still
            // yields a valid region; the touch is truncated to whole pixels.
            region.setPath(path, new Region(0, 0, Math.max(getWidth(), 1), Math.max(getHeight(), 1)));
            if (region.contains((int) x, (int) y)) {
                dragged = p;
                return;
            }
        }
    }

    private void move(float dx, float dy) {
        PointF[] points = dragged.getPoints();
        float w = getWidth(), h = getHeight();
        if (corner >= 0) {
            // Each axis is clamped to the view: with w = 500, x = 490 and dx = 30, the corner
            // stops at 500.
            points[corner].set(Math.max(0, Math.min(w, points[corner].x + dx)), Math.max(0, Math.min(h, points[corner].y + dy)));
            return;
        }
        // Shrinks the step so every point stays inside: with points at x = 10 and 480, w = 500 and
        // dx = −30, the first point limits dx to −10.
        for (PointF point : points) {
            dx = Math.max(-point.x, Math.min(w - point.x, dx));
            dy = Math.max(-point.y, Math.min(h - point.y, dy));
        }
        // All points move by the same clamped step, so the shape keeps its form.
        for (PointF point : points) point.offset(dx, dy);
    }
}
