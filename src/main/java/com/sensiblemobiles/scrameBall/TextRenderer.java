package com.sensiblemobiles.scrameBall;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    private int screenWidth;

    public TextRenderer(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    // one line of text, its top edge at y, aligned at x by an Anchors code; size 2 and up is large
    public void drawText(Graphics g, String text, int x, int y, int anchor, int size) {
        // At size 1 or below, the font is medium on screens wider than 176 px and small otherwise.
        int fontSize = size > 1 ? Font.SIZE_LARGE : (this.screenWidth > 176 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize));
        // Anchors codes become Graphics anchors, always with TOP, so y is the text's top edge.
        int align = Graphics.LEFT;
        if (anchor == Anchors.CENTER) {
            align = Graphics.HCENTER;
        } else if (anchor == Anchors.RIGHT) {
            align = Graphics.RIGHT;
        }
        g.drawString(text, x, y, Graphics.TOP | align);
    }
}
