/*
 * Keeps a scrolling list of levelCount entries and turns keys, touches and drags into a selection
 * and a level start. The shared scrollY makes drawing and hit-testing agree. handlePointer records
 * the dragY that handleDrag measures from, so a drag must follow a press. Starting a level loads
 * the level file for selectedIndex + 1 at this menu's cols and rows, hands the grid to
 * GameScreen.instance and sets gameState to 1.
 */
package com.sensiblemobiles.scrameBall;

import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;

// the level list: up/down or a touch select, fire or a touch on the selection starts an unlocked level
public class LevelMenu {
    /**
     * The highest level number, counted from 1, that may start. It is static, so every menu and
     * every test in one JVM shares it.
     */
    private static int maxUnlocked = 1;
    public int selectedIndex;
    private int screenWidth;
    private int screenHeight;
    private int rows;
    private int cols;
    private int levelCount;
    private int entryHeight;
    private int top;
    private int scrollY;
    private int dragY;

    public LevelMenu(int screenWidth, int screenHeight, int rows, int cols, int levelCount) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.rows = rows;
        this.cols = cols;
        this.levelCount = levelCount;
        // For example, a 320-pixel-high screen gives entries 40 high and a list starting at y =
        // 32.
        this.entryHeight = screenHeight / 8;
        this.top = screenHeight / 10;
    }

    public static int getMaxUnlocked() {
        return maxUnlocked;
    }

    public static void setMaxUnlocked(int level) {
        maxUnlocked = level;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public int getSelection() {
        return this.selectedIndex;
    }

    public void draw(Graphics g) {
        int x = this.screenWidth / 5;
        int width = (this.screenWidth * 3) / 5;
        // Clipping to the area below top stops entries scrolled upward from drawing over the area
        // above the list.
        g.setClip(0, this.top, this.screenWidth, this.screenHeight - this.top);
        for (int i = 0; i < this.levelCount; i++) {
            // Example: with top 32, entry 40 and scrollY 40, entry 2 is drawn at 32 + 80 - 40 =
            // 72.
            int y = (this.top + i * this.entryHeight) - this.scrollY;
            String text = new StringBuffer().append("Level ").append(i + 1).append(i + 1 > maxUnlocked ? " locked" : "").toString();
            g.setColor(16777215);
            if (i == this.selectedIndex) {
                g.fillRect(x, y + 2, width, this.entryHeight - 4);
                g.setColor(0);
            } else {
                g.drawRect(x, y + 2, width, this.entryHeight - 4);
            }
            // The label sits vertically centred within its entry.
            g.drawString(text, this.screenWidth / 2, y + (this.entryHeight - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public void handleKey(int keyCode) {
        // Selection stays within 0..levelCount-1; at either end the key only re-runs the scroll
        // check below.
        if (keyCode == -1 && this.selectedIndex > 0) {
            this.selectedIndex--;
        } else if (keyCode == -2 && this.selectedIndex < this.levelCount - 1) {
            this.selectedIndex++;
        } else if (keyCode == -5) {
            startSelected();
        }
        // Keeps the selected entry's top within [scrollY, scrollY + view]; view leaves room for
        // one full entry. With height 320, top 32 and entry 40, view is 248, so selecting entry 7
        // (y 280) sets scrollY to 32.
        int y = this.selectedIndex * this.entryHeight;
        int view = this.screenHeight - this.top - this.entryHeight;
        if (y < this.scrollY) {
            this.scrollY = y;
        } else if (y > this.scrollY + view) {
            this.scrollY = y - view;
        }
    }

    public void handlePointer(int x, int y) {
        // Recorded before the bounds check, so a drag scrolls from this point even when the press
        // hit no entry.
        this.dragY = y;
        // Integer division rounds toward zero, so a y a little above top would still give index 0;
        // the explicit y < top test below is what rejects it.
        int index = ((y - this.top) + this.scrollY) / this.entryHeight;
        // The x limits match the drawn boxes, which run from a fifth to four fifths of the width.
        if (y < this.top || index >= this.levelCount || x < this.screenWidth / 5 || x > (this.screenWidth * 4) / 5) {
            return;
        }
        if (index == this.selectedIndex) {
            startSelected();
        } else {
            this.selectedIndex = index;
        }
    }

    public void handleDrag(int y) {
        // Scrolling stops when the last entry's bottom meets the screen bottom, and is 0 when the
        // list fits. With 10 entries of 40, top 32 and height 320, the limit is 112.
        int max = Math.max(0, this.top + this.levelCount * this.entryHeight - this.screenHeight);
        // Moving the finger up (y falling) raises scrollY by the same distance, clamped to [0,
        // max].
        this.scrollY = Math.min(max, Math.max(0, this.scrollY + this.dragY - y));
        this.dragY = y;
    }

    private void startSelected() {
        if (this.selectedIndex + 1 > maxUnlocked) {
            return;
        }
        // Entry index 2 loads "/res/level/level_3.txt".
        String path = new StringBuffer().append("/res/level/level_").append(this.selectedIndex + 1).append(".txt").toString();
        GameScreen.instance.startLevel(new LevelLoader().load(path, this.cols, this.rows));
        GameScreen.gameState = 1;
    }
}
