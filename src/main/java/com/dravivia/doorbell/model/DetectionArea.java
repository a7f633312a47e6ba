/*
 * Holds one detection zone as a mutable bean with no logic. Every setter stores its argument
 * unchecked and every getter returns it, so the id range, the coordinate ranges and the choice
 * between rectangle and polygon hold only if whoever fills the object keeps them.
 */
package com.dravivia.doorbell.model;

/**
 * One motion-detection zone of a device, as the zone editor keeps it: its id (1 to 3) and name,
 * a rectangle (x1, y1, x2, y2) or an 8-point polygon (x1, y1 ... x8, y8) in the editor's overlay
 * pixels, and whether the list row has it checked or selected.
 */
public class DetectionArea {
    /**
     * Nothing here enforces the 1-to-3 range; any int is stored as given.
     */
    private int id;
    private String name;
    /**
     * Chooses which coordinates count. Changing it leaves all sixteen coordinates untouched, so
     * values set for the other shape stay in the fields.
     */
    private boolean polygon;
    /**
     * Checked and selected are separate flags, and setting one never changes the other.
     */
    private boolean checked;
    private boolean selected;
    /**
     * Every coordinate starts at 0, so a point that was never set sits at (0, 0).
     */
    private float x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPolygon() {
        return polygon;
    }

    public void setPolygon(boolean polygon) {
        this.polygon = polygon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getX1() {
        return x1;
    }

    /**
     * Coordinates may take any float, including negatives or points past the overlay's edge, and
     * nothing keeps x1 below x2.
     */
    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public float getX3() {
        return x3;
    }

    public void setX3(float x3) {
        this.x3 = x3;
    }

    public float getY3() {
        return y3;
    }

    public void setY3(float y3) {
        this.y3 = y3;
    }

    public float getX4() {
        return x4;
    }

    public void setX4(float x4) {
        this.x4 = x4;
    }

    public float getY4() {
        return y4;
    }

    public void setY4(float y4) {
        this.y4 = y4;
    }

    public float getX5() {
        return x5;
    }

    public void setX5(float x5) {
        this.x5 = x5;
    }

    public float getY5() {
        return y5;
    }

    public void setY5(float y5) {
        this.y5 = y5;
    }

    public float getX6() {
        return x6;
    }

    public void setX6(float x6) {
        this.x6 = x6;
    }

    public float getY6() {
        return y6;
    }

    public void setY6(float y6) {
        this.y6 = y6;
    }

    public float getX7() {
        return x7;
    }

    public void setX7(float x7) {
        this.x7 = x7;
    }

    public float getY7() {
        return y7;
    }

    public void setY7(float y7) {
        this.y7 = y7;
    }

    public float getX8() {
        return x8;
    }

    public void setX8(float x8) {
        this.x8 = x8;
    }

    public float getY8() {
        return y8;
    }

    /**
     * y8 is the last of the sixteen coordinates and pairs with x8 as the polygon's eighth point.
     */
    public void setY8(float y8) {
        this.y8 = y8;
    }
}
