package com.dravivia.doorbell.widget.SectorZoneView;

/**
 * The detection fans of the semicircle page, one per sensitivity level from 1 to maxLevel (the
 * array holds level L at L - 1): level 1 detects over the whole half circle, each level above it
 * narrows the fan evenly about straight ahead, and maxLevel, which the page sends as off, detects
 * nowhere.
 */
public class SectorZoneBuilder {

    /** One level's fan, in degrees clockwise from straight ahead, as MotionDetectionZoneView draws it. */
    public static class Sector {
        public final float startAngle;
        public final float endAngle;

        public Sector(float startAngle, float endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
        }
    }

    public Sector[] build(int maxLevel) {
        Sector[] sectors = new Sector[Math.max(maxLevel, 0)];
        for (int level = 1; level <= maxLevel; level++) {
            // Example with 26 levels: level 1 spans -90..90, level 14 -43.2..43.2, level 26 none.
            float half = maxLevel == 1 ? 90f : 90f * (maxLevel - level) / (maxLevel - 1);
            sectors[level - 1] = new Sector(-half, half);
        }
        return sectors;
    }
}
