package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A detection grid over the device's picture: cols x rows cells, each watched or not. A finger
 * drawn over the cells marks them (or, with the eraser, unmarks them). The cells read and write
 * as a hex string, four cells a digit, row by row from the top left, the first cell in a digit's
 * highest bit: a 24 x 18 grid is 108 digits.
 */
public class CutGrideView extends View {

    /** Told each time a finger moves over the grid, drawing or not. */
    public interface OnTouchMoveListener {
        void onTouchMove();
    }

    private final Paint gridLine = new Paint();
    private final Paint cellFill = new Paint();
    private int viewWidth;
    private int viewHeight;
    /** Where the grid starts from the view's left edge, in pixels. */
    private int offsetX;
    private int cols;
    private int rows;
    private boolean[] cells = new boolean[0];
    private boolean eraser;
    private boolean drawEnabled = true;
    private OnTouchMoveListener onTouchMove;

    public CutGrideView(Context context) {
        this(context, null);
    }

    public CutGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridLine.setStyle(Paint.Style.STROKE);
        gridLine.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        cellFill.setColor(Color.argb(0x66, 0xC6, 0x28, 0x28));
    }

    /**
     * The grid to show: its size in pixels, where it starts from the left, its columns and rows,
     * its cells as a hex string, and whether it is switched on (with 0 no cell is marked).
     */
    public void setGridData(int width, int height, int offsetX, int cols, int rows, String hex, int enable) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.offsetX = offsetX;
        this.cols = cols;
        this.rows = rows;
        cells = new boolean[Math.max(0, cols * rows)];
        if (enable != 0 && hex != null) {
            for (int i = 0; i < cells.length && i / 4 < hex.length(); i++) {
                int digit = Character.digit(hex.charAt(i / 4), 16);
                cells[i] = digit > 0 && (digit & (8 >> (i % 4))) != 0;
            }
        }
        invalidate();
    }

    /** The cells as lower-case hex, four cells a digit; empty before a grid is set. */
    public String getHexString() {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < cells.length; i += 4) {
            int digit = 0;
            for (int b = 0; b < 4; b++) {
                if (i + b < cells.length && cells[i + b]) digit |= 8 >> b;
            }
            hex.append(Character.forDigit(digit, 16));
        }
        return hex.toString();
    }

    /** Marks the unmarked cells and unmarks the marked. */
    public void reverse() {
        for (int i = 0; i < cells.length; i++) cells[i] = !cells[i];
        invalidate();
    }

    public void clear() {
        for (int i = 0; i < cells.length; i++) cells[i] = false;
        invalidate();
    }

    /** With the eraser on, a finger unmarks the cells it passes. */
    public void setRaser(boolean eraser) {
        this.eraser = eraser;
    }

    /** Whether a finger changes the cells. */
    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    public void setOnTouchMove(OnTouchMoveListener listener) {
        onTouchMove = listener;
    }

    private float gridWidth() {
        return (getWidth() > 0 ? getWidth() : viewWidth) - offsetX;
    }

    private float gridHeight() {
        return getHeight() > 0 ? getHeight() : viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cols <= 0 || rows <= 0) return;
        float cw = gridWidth() / cols, ch = gridHeight() / rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                float left = offsetX + c * cw, top = r * ch;
                if (cells[r * cols + c]) canvas.drawRect(left, top, left + cw, top + ch, cellFill);
                canvas.drawRect(left, top, left + cw, top + ch, gridLine);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        // The listener hears the move first: it may switch drawing off for a device the user
        // cannot edit.
        if (onTouchMove != null) onTouchMove.onTouchMove();
        if (!drawEnabled || cols <= 0 || rows <= 0) return true;
        int c = (int) ((event.getX() - offsetX) / (gridWidth() / cols));
        int r = (int) (event.getY() / (gridHeight() / rows));
        if (c >= 0 && c < cols && r >= 0 && r < rows && cells[r * cols + c] == eraser) {
            cells[r * cols + c] = !eraser;
            invalidate();
        }
        return true;
    }
}
