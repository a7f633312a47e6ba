package com.dravivia.doorbell.model;

/**
 * One choice of a list where a single item is picked (a time zone, say): its name and whether it
 * is the one chosen.
 */
public class OptionItem {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text the list shows: the name. */
    public String getLabel() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
