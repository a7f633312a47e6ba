package app.menu.device.model;

import com.dravivia.doorbell.model.ChildNote;

/**
 * One tile of the add-device menu's grid: a kind of device of a group. A tile without a name only
 * fills its row.
 */
public class ChildItem {
    private final String groupName;
    private final String name;
    private final String menuImg;
    private final ChildNote childNote;

    public ChildItem(String groupName, String name, String menuImg, String staticImg, String gifImg,
                     int bluetooth, int isReset, int isRedledDisplay, ChildNote childNote) {
        this.groupName = groupName;
        this.name = name;
        this.menuImg = menuImg;
        this.childNote = childNote;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return name;
    }

    public String getMenuImg() {
        return menuImg;
    }

    public ChildNote getChildNote() {
        return childNote;
    }
}
