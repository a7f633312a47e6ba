package com.dravivia.doorbell.model;

/**
 * One region of interest the device found in a picture (a person, say): its box in percent of the
 * picture's width and height, as SurfaceViewDrawShape draws it over the video.
 */
public class RoiObject {
    private int x;
    private int y;
    private int width;
    private int height;
    /** How sure the device is, in percent. */
    private int conf;

    /** Left edge, in percent of the picture's width. */
    public int getX() {
        return x;
    }

    /** Top edge, in percent of the picture's height. */
    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setW(int width) {
        this.width = width;
    }

    public void setH(int height) {
        this.height = height;
    }

    public void setConf(int conf) {
        this.conf = conf;
    }
}
