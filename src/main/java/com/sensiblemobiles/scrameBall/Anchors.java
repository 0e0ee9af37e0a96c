package com.sensiblemobiles.scrameBall;

// the alignment codes of TextRenderer.drawText and TitleMenu.setAnchor
public class Anchors {
    /**
     * Only CENTER and RIGHT are checked by readers; any other code draws left-aligned.
     */
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int CENTER = 5;
}
