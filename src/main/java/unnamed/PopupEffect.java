/*
 * Holds a sprite cut into cell-square frames from popup.png, scaled to three cells by one. It also
 * keeps counters and a target at the screen's height. GameScreen.gameBoard must already exist,
 * since the size comes from its cell width. If the image fails to load, frames and sprite stay
 * null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// the cleared pair: it falls to the bottom of the screen, then leaves it sideways
public class PopupEffect {
    public Sprite sprite;
    public Image[] frames;
    public int x;
    public int y;
    public int frame;
    public int tick;
    public int kind;
    public int targetY;
    public int halfWidth;

    public PopupEffect(int x, int y, int screenWidth, int screenHeight, int kind) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.targetY = screenHeight;
        int size = GameScreen.gameBoard.getCellWidth();
        this.halfWidth = size / 2;
        try {
            this.frames = new Image[] {ImageUtil.scaleImage(Image.createImage("/res/game/popup.png"), 3 * size, size)};
            this.sprite = new Sprite(this.frames[0], size, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
