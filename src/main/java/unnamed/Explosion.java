package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// the tile that flies from the second pick to the first; speed is the cell size, so it lands on the first
public class Explosion {
    public Sprite sprite;
    public int x;
    public int y;
    public int frame;
    public int tick;
    public int speed;

    public Explosion(int x, int y, int screenWidth, int screenHeight, int kind) {
        this.x = x;
        this.y = y;
        // This reads GameScreen.gameBoard, so a board must exist before any Explosion is made.
        this.speed = GameScreen.gameBoard.getCellWidth();
        try {
            Image strip = Image.createImage("/res/game/explosion.png");
            // The strip is scaled to three cell-sized square frames side by side.
            this.sprite = new Sprite(ImageUtil.scaleImage(strip, 3 * this.speed, this.speed), this.speed, this.speed);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
