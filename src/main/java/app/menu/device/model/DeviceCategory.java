package app.menu.device.model;

/**
 * A group of the add-device menu (doorbells, cameras, ...) with its icons when picked and not.
 */
public class DeviceCategory {
    private final String name;
    private final String selectedImg;
    private final String defaultImg;

    public DeviceCategory(String name, String selectedImg, String defaultImg) {
        this.name = name;
        this.selectedImg = selectedImg;
        this.defaultImg = defaultImg;
    }

    public String getName() {
        return name;
    }

    public String getSelectedImg() {
        return selectedImg;
    }

    public String getDefaultImg() {
        return defaultImg;
    }
}
