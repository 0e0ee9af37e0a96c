/*
 * Sizes square cells to fit the screen and scales the tile strip to that size once. It keeps a
 * Grid of kinds, fills it from level data and draws it cell by cell. load writes only the cells
 * marked 1, so prepare must run first to empty the grid of an earlier level. setCell changes a
 * cell and asks the callback to refresh. The effects read cellSize through getCellWidth.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the board: square cells fitted under the score line and above the back button, centred across
public class GameBoard {
    private static final int SCORE_LINE = 24;
    private int cols;
    private int rows;
    private int colorCount;
    private GameCallback callback;
    private Image tiles;
    private Grid grid;
    private int cellSize;
    private int x;
    private int y;

    public GameBoard(int width, int height, int cols, int rows, int colorCount, GameCallback callback, Image spriteSheet, int margin) {
        this.cols = cols;
        this.rows = rows;
        this.colorCount = colorCount;
        this.callback = callback;
        int backButtonHeight = (height * 12) / 100;
        // Example: on a 240 x 320 screen with margin 8 and 4 x 4 cells, the back button takes 38.
        // cellSize is then min(224 / 4 = 56, 250 / 4 = 62) = 56, and x = (240 - 224) / 2 = 8.
        this.cellSize = Math.min((width - 2 * margin) / cols, (height - SCORE_LINE - backButtonHeight - margin) / rows);
        this.x = (width - cols * this.cellSize) / 2;
        this.y = SCORE_LINE;
        // the sheet holds one square frame a kind, side by side
        int frameCount = spriteSheet.getWidth() / spriteSheet.getHeight();
        // Each frame is scaled to exactly cellSize square, so frame k starts at k * cellSize.
        this.tiles = ImageUtil.scaleImage(spriteSheet, frameCount * this.cellSize, this.cellSize);
        this.grid = new Grid(cols, rows);
    }

    public void prepare() {
        this.grid = new Grid(this.cols, this.rows);
    }

    // tiles on the cells the level marks 1, in pairs of one kind, kinds 1..colorCount in turn, shuffled
    public void load(int[][] levelData) {
        int[] kinds = new int[this.cols * this.rows];
        int count = 0;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
                if (levelData[row][col] == 1) {
                    // Tiles are counted in reading order and get kinds in pairs. With colorCount
                    // 3, tiles 0..7 get 1,1,2,2,3,3,1,1.
                    kinds[count] = ((count / 2) % this.colorCount) + 1;
                    count++;
                }
            }
        }
        Random random = new Random();
        // Fisher-Yates shuffle over the first count entries only. It keeps how many of each kind
        // there are and randomises which cell gets which.
        for (int i = count - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int kind = kinds[i];
            kinds[i] = kinds[j];
            kinds[j] = kind;
        }
        count = 0;
        // The second pass uses the same row-major order, so each cell marked 1 takes exactly one
        // shuffled kind.
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
                if (levelData[row][col] == 1) {
                    this.grid.setCell(col, row, kinds[count++]);
                }
            }
        }
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getCellWidth() {
        return this.cellSize;
    }

    public int getCellHeight() {
        return this.cellSize;
    }

    public Grid getGrid() {
        return this.grid;
    }

    public void setCell(int col, int row, int value) {
        this.grid.setCell(col, row, value);
        this.callback.refresh();
    }

    public void draw(Graphics g) {
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
                int kind = this.grid.getCell(col, row);
                if (kind > 0) {
                    // Kind k is drawn from the strip at x = (k - 1) * cellSize; kind 0 (empty) is
                    // skipped above.
                    g.drawRegion(this.tiles, (kind - 1) * this.cellSize, 0, this.cellSize, this.cellSize, 0,
                            this.x + col * this.cellSize, this.y + row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
