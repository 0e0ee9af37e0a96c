/*
 * Draws the fixed title in white and large type through a TextRenderer. setPosition must run
 * before draw, since that is where the renderer is made. The anchor moves x from offsetX by 0,
 * half the width or the full width, and the text's top sits a third of the way down the box.
 */
package com.sensiblemobiles.scrameBall;

import javax.microedition.lcdui.Graphics;

// the game's title, aligned in its box
public class TitleMenu {
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int anchor = Anchors.CENTER;
    private TextRenderer textRenderer;

    public void setPosition(int width, int height) {
        this.width = width;
        this.height = height;
        this.textRenderer = new TextRenderer(width);
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void draw(Graphics g) {
        int x = this.offsetX;
        // Example: width 240 and offsetX 0 with CENTER give x = 120.
        if (this.anchor == Anchors.CENTER) {
            x += this.width / 2;
        } else if (this.anchor == Anchors.RIGHT) {
            x += this.width;
        }
        g.setColor(16777215);
        this.textRenderer.drawText(g, "Scrame Ball", x, this.offsetY + this.height / 3, this.anchor, 2);
    }
}
