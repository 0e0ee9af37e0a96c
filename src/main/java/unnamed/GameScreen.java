/*
 * Runs a full-screen grid puzzle: the player picks two cells with the keys or by touch, and two
 * cells holding the same value are both cleared. The static gameState selects what paint draws and
 * how keyPressed and pointerPressed respond. startTimer schedules a TickTask every 100 ms; tick
 * counts down the clock and ends the level-up pause. A match starts an Explosion that paint moves
 * toward the first cell, then clears that cell and launches a PopupEffect. Any exit from play
 * passes through the ad state, where nextState tells onAdAction which screen follows. startLevel
 * or onAdAction rebuilds the static gameBoard for each level.
 */
package unnamed;

import com.sensiblemobiles.scrameBall.Anchors;
import com.sensiblemobiles.scrameBall.GameAssets;
import com.sensiblemobiles.scrameBall.LevelLoader;
import com.sensiblemobiles.scrameBall.LevelMenu;
import com.sensiblemobiles.scrameBall.ScrameBall;
import com.sensiblemobiles.scrameBall.TextRenderer;
import com.sensiblemobiles.scrameBall.TitleMenu;

import smapps.AdBanner;
import smapps.AdCallback;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements GameCallback, CommandListener, AdCallback {
    /**
     * Codes for the static gameState, held in instance fields and compared by value; 0, the
     * default of gameState, is the menu.
     */
    private int stateMenu = 0;
    private int statePlaying = 1;
    private int stateGameOver = 2;
    private int stateAd = 3;
    private int stateLevelUp = 4;
    private int stateWin = 5;
    private int statePaused = 6;
    private Image pausedImage;
    private Image resumeImage;
    private Image winImage;
    /**
     * Set to 3 here and to 20 by resetGame.
     */
    private int delayFrames = 3;
    private boolean showIntro;
    private TitleMenu startMenu;
    private int score;
    private LevelMenu levelMenu;
    /**
     * Static and shared, so the state is the same for every reader of GameScreen.gameState; it
     * starts at 0, which is stateMenu.
     */
    public static int gameState;
    private int rows;
    private int cols;
    private Timer tickTimer;
    /**
     * Replaced by startLevel, and by the next-level path of onAdAction, each time a level is
     * built.
     */
    public static GameBoard gameBoard;
    private Image backgroundImage;
    private int screenWidth;
    private int screenHeight;
    private Image spriteSheet;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image backButtonImage;
    private Image retryImage;
    private LevelLoader levelLoader;
    /**
     * Indexed by currentLevel - 1 in onAdAction; its ten entries match levelCount.
     */
    private String[] levelPaths = {
        "/res/level/level_1.txt", "/res/level/level_2.txt", "/res/level/level_3.txt", "/res/level/level_4.txt", "/res/level/level_5.txt", "/res/level/level_6.txt", "/res/level/level_7.txt", "/res/level/level_8.txt", "/res/level/level_9.txt", "/res/level/level_10.txt"
    };
    /**
     * Highest level the player may choose; re-read from LevelMenu whenever a level is built, and
     * written back when the newest level is finished.
     */
    private int maxUnlocked = 1;
    private int currentLevel = 1;
    private int[][] levelData;
    private int levelCount = 10;
    private AdBanner adBanner;
    private ScrameBall gameApp;
    /**
     * Set by paint once the grid is empty and cleared by tick when the level-up screen ends; while
     * it is true, startLevel keeps the rows, cols and colorCount it was given.
     */
    private boolean levelComplete;
    /**
     * Counts ticks on the level-up screen; at 20 ticks of 100 ms, play resumes after about two
     * seconds.
     */
    private int levelUpTicks;
    private int menuSelection;
    private static int topBannerHeight;
    public static int bottomBannerHeight;
    public static GameScreen instance;
    private Image[] digitImages;
    private int pointerX;
    private int pointerY;
    /**
     * Decremented once every 10 ticks, so about once a second; reaching 0 ends the level through
     * the ad state.
     */
    private int timeLeft = 100;
    /**
     * Fixed pool of maxEffects slots, where null marks a free slot; a new popup or explosion is
     * dropped when every slot is taken.
     */
    private PopupEffect[] effects;
    private int maxEffects = 10;
    private Explosion[] explosions;
    // what to do once the ad screen is dismissed: 1 menu, 2 next level, 3 game over, 4 win
    private int nextState;
    private int colorCount = 6;
    private Command backCommand;
    private TextRenderer textRenderer;
    private int cursorRow = 0;
    private int cursorCol = 0;
    /**
     * firstTile and secondTile start unequal, so the match test and paint's connector lines stay
     * off until two picks hold the same value; 15 is written back to secondTile after each pair is
     * resolved or rejected.
     */
    private int firstTile = 20;
    private int secondTile = 15;
    /**
     * 0 before any pick, 1 after a valid first pick; reset to 0 by the second pick or by a first
     * pick on an empty cell.
     */
    private int pickCount;
    /**
     * Grid row and column of the first pick; paint clears this cell when the explosion arrives.
     */
    private int firstRow;
    private int firstCol;
    /**
     * Screen position of the first pick's cell, which the explosion travels toward.
     */
    int firstTileY;
    int firstTileX;
    /**
     * 0 when idle, 1 while the explosion moves toward the first cell, 2 once it arrives; picks are
     * accepted only at 0.
     */
    int matchState;
    /**
     * Copy of the first cell's position, used by paint as a fixed end of the connector lines.
     */
    private int pickX;
    /**
     * Starts at the second pick's cell; paint shifts it together with the explosion, so the
     * connector shrinks as the explosion moves.
     */
    int secondTileX;
    private int pickY;
    int secondTileY;
    /**
     * Counts ticks of play up to 10, then timeLeft drops by one.
     */
    private int tickCounter;

    public GameScreen(ScrameBall midlet) {
        // The canvas sizes are read right after going full screen, so layout uses the whole
        // display.
        setFullScreenMode(true);
        instance = this;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        // On this device a BACK soft command stands in for the drawn back button and is routed
        // through commandAction.
        if (ScrameBall.isNokiaAsha501()) {
            this.backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(this.backCommand);
            setCommandListener(this);
        }
        this.gameApp = midlet;
        this.cols = 12;
        this.rows = 12;
        this.startMenu = new TitleMenu();
        // The ad banner is created before any layout, because the top and bottom banner heights
        // decide the space left for the title menu.
        this.adBanner = AdBanner.create(this.gameApp, this.screenWidth, this.screenHeight, this, this, ScrameBall.isRFWP);
        topBannerHeight = this.adBanner.getTopHeight();
        bottomBannerHeight = this.adBanner.getBottomHeight();
        // Screen height minus both banners; the title menu fits into this space and sits 6 px
        // below the top banner.
        int usableHeight = this.screenHeight - (topBannerHeight + bottomBannerHeight);
        this.startMenu.setPosition(ImageUtil.scaledSize(this.screenWidth, 96), usableHeight - 10);
        this.startMenu.setOffset(ImageUtil.scaledSize(this.screenWidth, 2), topBannerHeight + 6);
        this.startMenu.setAnchor(Anchors.CENTER);
        this.levelMenu = new LevelMenu(this.screenWidth, this.screenHeight, this.rows, this.cols, this.levelCount);
        this.levelMenu.setLevelCount(this.levelCount);
        this.showIntro = true;
        this.maxUnlocked = LevelMenu.getMaxUnlocked();
        // An IOException from any image skips every later statement in this block, so the timer,
        // level loader, digit images and effect pools stay unset.
        try {
            this.spriteSheet = Image.createImage("/res/game/sprite.png");
            this.gameOverImage = Image.createImage("/res/game/gameover.png");
            // Overlay images are scaled to 60% of screen width and 20% of its height; on a 240x320
            // screen that is 144x64.
            this.gameOverImage = ImageUtil.scaleImage(this.gameOverImage, (this.screenWidth * 60) / 100, (this.screenHeight * 20) / 100);
            this.winImage = Image.createImage("/res/game/win.png");
            this.winImage = ImageUtil.scaleImage(this.winImage, (this.screenWidth * 60) / 100, (this.screenHeight * 20) / 100);
            this.levelUpImage = Image.createImage("/res/game/levelUp.png");
            this.levelUpImage = ImageUtil.scaleImage(this.levelUpImage, (this.screenWidth * 60) / 100, (this.screenHeight * 20) / 100);
            this.backButtonImage = Image.createImage("/res/menu/back.png");
            // Buttons take 20% of the width and 12% of the height, 48x38 on a 240x320 screen;
            // pointerPressed uses these same sizes as its tap areas.
            this.backButtonImage = ImageUtil.scaleImage(this.backButtonImage, (this.screenWidth * 20) / 100, (this.screenHeight * 12) / 100);
            this.retryImage = Image.createImage("/res/game/retry.png");
            this.retryImage = ImageUtil.scaleImage(this.retryImage, (this.screenWidth * 20) / 100, (this.screenHeight * 12) / 100);
            this.backgroundImage = Image.createImage("/res/game/background.png");
            // The background is stretched to fill the screen, so paint can draw it at 0,0 to erase
            // the previous frame.
            this.backgroundImage = ImageUtil.scaleImage(this.backgroundImage, this.screenWidth, this.screenHeight);
            this.pausedImage = Image.createImage("/res/game/paused.png");
            this.pausedImage = ImageUtil.scaleImage(this.pausedImage, (this.screenWidth * 60) / 100, (this.screenHeight * 20) / 100);
            this.resumeImage = Image.createImage("/res/game/Sresume.png");
            this.resumeImage = ImageUtil.scaleImage(this.resumeImage, (this.screenWidth * 20) / 100, (this.screenHeight * 12) / 100);
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // The timer starts here, so ticks run while the menu is still showing.
            startTimer();
            this.levelLoader = new LevelLoader();
            this.digitImages = new Image[4];
            loadDigitImages();
            this.effects = new PopupEffect[this.maxEffects];
            this.explosions = new Explosion[this.maxEffects];
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads /res/game/1.png to 4.png into slots 0 to 3, each scaled to 13% of the width and 10% of
     * the height; a failed image leaves its slot null and the loop goes on.
     */
    private void loadDigitImages() {
        for (int i = 0; i < 4; i++) {
            try {
                this.digitImages[i] = Image.createImage(new StringBuffer().append("/res/game/").append(i + 1).append(".png").toString());
                this.digitImages[i] = ImageUtil.scaleImage(this.digitImages[i], (this.screenWidth * 13) / 100, (this.screenHeight * 10) / 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the board for levelData. The grid size comes from the menu selection only when no
     * level was just completed; on the next-level path onAdAction has already set the size. For
     * example, selectedIndex 2 means level 3, which gives a 6x6 grid with 6 colors, and index 5 or
     * higher gives 12x12 with 12.
     */
    public final void startLevel(int[][] levelData) {
        this.levelData = levelData;
        if (!this.levelComplete) {
            if (this.levelMenu.selectedIndex + 1 == 1) {
                this.rows = 4;
                this.cols = 4;
                this.colorCount = 4;
            } else if (this.levelMenu.selectedIndex + 1 == 2) {
                this.rows = 4;
                this.cols = 5;
                this.colorCount = 5;
            } else if (this.levelMenu.selectedIndex + 1 == 3) {
                this.rows = 6;
                this.cols = 6;
                this.colorCount = 6;
            } else if (this.levelMenu.selectedIndex + 1 == 4) {
                this.rows = 6;
                this.cols = 7;
                this.colorCount = 7;
            } else if (this.levelMenu.selectedIndex + 1 == 5) {
                this.rows = 7;
                this.cols = 8;
                this.colorCount = 8;
            } else {
                this.cols = 12;
                this.rows = 12;
                this.colorCount = 12;
            }
        }
        this.levelMenu.setLevelCount(this.levelCount);
        this.maxUnlocked = LevelMenu.getMaxUnlocked();
        // Screens of 176x220 or smaller build the board with 40 extra pixels of height.
        if (this.screenWidth <= 176 && this.screenHeight <= 220) {
            gameBoard = new GameBoard(getWidth(), getHeight() + 40, this.cols, this.rows, this.colorCount, this, this.spriteSheet, 10);
        } else {
            gameBoard = new GameBoard(getWidth(), getHeight(), this.cols, this.rows, this.colorCount, this, this.spriteSheet, 10);
        }
        int width = getWidth();
        getHeight();
        this.textRenderer = new TextRenderer(width);
        // prepare runs before load, so the level data goes into a board that is already set up.
        gameBoard.prepare();
        gameBoard.load(this.levelData);
    }

    /**
     * Draws one frame for the current gameState. In the playing state it also runs the game's
     * animation and its match and level-end checks, so play moves forward only as fast as frames
     * are painted.
     */
    protected final void paint(Graphics g) {
        // Each paint sets this to 2; commandAction acts on BACK only at 2, and onAdAction forwards
        // to the full-screen ad listener only at 1.
        ScrameBall.midlet.fulladSkipAction = 2;
        g.drawImage(this.backgroundImage, 0, 0, 0);
        // While the menu shows, each paint restarts the timer if it was cancelled and sets
        // currentLevel back to 1.
        if (gameState == this.stateMenu) {
            startTimer();
            this.currentLevel = 1;
            // The intro with its title menu shows until the first key or touch; after that the
            // level menu is drawn.
            if (this.showIntro) {
                g.drawImage(GameAssets.overlayImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                this.startMenu.draw(g);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawString("Press any key / touch", this.screenWidth / 2, (this.screenHeight - this.adBanner.getBottomHeight()) - 5, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.setColor(16777215);
                this.levelMenu.draw(g);
            }
            this.adBanner.draw(g, 0, 0);
            this.adBanner.setVisible(false);
        } else if (gameState == this.statePlaying) {
            // startTimer does nothing while a timer exists, so calling it on every frame is cheap
            // and brings ticking back after a back press cancelled it.
            startTimer();
            try {
                int offsetX = gameBoard.getX();
                int offsetY = gameBoard.getY();
                int tileHeight = gameBoard.getCellHeight();
                int tileWidth = gameBoard.getCellWidth();

                // Walks the grid in pixel steps to find the cursor cell; getCell takes the column
                // first, then the row.
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++) {
                        if (i == cursorRow && j == cursorCol) {
                            // The blue box is a tenth of a cell wider and taller than the cell, so
                            // once the board is drawn over it only a rim remains; a 30 px cell
                            // gives a 33x33 box starting 1 px up and left.
                            int highlightPadding = gameBoard.getCellWidth() / 10;
                            // With GameAssets.onlyFilled set, empty cells get no highlight.
                            if (!GameAssets.onlyFilled || gameBoard.getGrid().getCell(j, i) > 0) {
                                g.setColor(0xFF);
                                g.fillRect(offsetX - (highlightPadding / 2), offsetY - (highlightPadding / 2), gameBoard.getCellWidth() + highlightPadding, gameBoard.getCellHeight() + highlightPadding);
                            }
                        }
                        offsetX += tileWidth;
                    }
                    offsetX = gameBoard.getX();
                    offsetY += tileHeight;
                }
            } catch (Exception e) {
                System.out.println("EEEeeeeeeeeeeeeeeeeee");
            }

            // Each popup moves 20 px down per frame until it reaches targetY minus its frame
            // height, the bottom banner and 20 px. It then cycles frames 0 to 2, one step every
            // second frame, and slides 15 px per frame: right for kinds 2, 3, 8 and 10, left for
            // every other kind.
            for (int i = 0; i < maxEffects; i++) {
                if (effects[i] != null) {
                    PopupEffect effect = effects[i];
                    effect.sprite.setPosition(effect.x, effect.y);
                    effect.sprite.setFrame(effect.frame);
                    effect.sprite.paint(g);

                    if (effect.y < effect.targetY - (effect.frames[0].getHeight() + bottomBannerHeight + 20)) {
                        effect.y += 20;
                    } else {
                        effect.tick++;
                        if (effect.tick % 2 == 0) {
                            effect.frame++;
                        }

                        if (effect.frame == 3) {
                            effect.frame = 0;
                            effect.tick = 0;
                        }

                        if (effect.kind != 2 && effect.kind != 8 && effect.kind != 10 && effect.kind != 3) {
                            effect.x -= 15;
                        } else {
                            effect.x += 15;
                        }
                    }

                    // A popup is freed once it is more than its half width plus 10 px past either
                    // screen edge.
                    if (effects[i].x < -effects[i].halfWidth - 10 || effects[i].x > screenWidth + effects[i].halfWidth + 10) {
                        effects[i] = null;
                    }
                }
            }

            // levelComplete is set further down in this method, so the level ends on the frame
            // after the empty grid is found. The last loop pass sends play to the ad with
            // nextState 2 for a further level, or 4 after the final one.
            if (this.levelComplete) {
                for (int i = 0; i < this.maxEffects; i++) {
                    if (effects[i] != null) {
                        effects[i] = null;
                    }

                    if (i == this.maxEffects - 1) {
                        gameState = stateAd;
                        if (currentLevel < levelCount) {
                            nextState = 2;
                        } else {
                            nextState = 4;
                        }
                    }
                }
            }

            // The break leaves only the column loop; the outer loop keeps scanning, but hasTiles
            // can only stay true.
            boolean hasTiles = false;

            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.cols; j++) {
                    if (gameBoard.getGrid().getCell(j, i) != 0) {
                        hasTiles = true;
                        break;
                    }
                }
            }

            if (!hasTiles) {
                this.levelComplete = true;
            }

            // The explosion has reached the first cell. That cell is cleared, every explosion is
            // dropped, a popup of the matched value starts there, and picks are allowed again.
            if (this.matchState == 2) {
                gameBoard.setCell(this.firstCol, this.firstRow, 0);

                for (int i = 0; i < this.maxEffects; i++) {
                    if (this.explosions[i] != null) {
                        this.explosions[i] = null;
                    }
                }

                for (int i = 0; i < this.maxEffects; i++) {
                    if (this.effects[i] == null) {
                        this.effects[i] = new PopupEffect(this.firstTileX, this.firstTileY, this.screenWidth, this.screenHeight, this.secondTile);
                        break;
                    }
                }

                this.secondTile = 15;
                this.matchState = 0;
            }

            if (gameBoard != null) {
                gameBoard.draw(g);
            }

            // Explosions change frame every 10 frames and cycle frames 0 to 2. While matchState is
            // 1 an explosion moves vertically until its y equals firstTileY, then horizontally
            // until x equals firstTileX, and only then is matchState set to 2. secondTileX and
            // secondTileY move by the same amount so the connector lines follow it.
            for (int i = 0; i < maxEffects; i++) {
                if (explosions[i] != null) {
                    Explosion explosion = explosions[i];
                    explosion.sprite.setPosition(explosion.x, explosion.y);
                    explosion.sprite.setFrame(explosion.frame);
                    explosion.sprite.paint(g);

                    explosion.tick++;
                    if (explosion.tick % 10 == 0) {
                        explosion.frame++;
                    }

                    if (explosion.frame == 3) {
                        explosion.frame = 0;
                        explosion.tick = 0;
                    }

                    if (instance.matchState == 1) {
                        if (explosion.y != instance.firstTileY) {
                            if (explosion.y > instance.firstTileY) {
                                explosion.y -= explosion.speed;
                                instance.secondTileY -= explosion.speed;
                            } else {
                                explosion.y += explosion.speed;
                                instance.secondTileY += explosion.speed;
                            }
                        } else if (explosion.x != instance.firstTileX) {
                            if (explosion.x > instance.firstTileX) {
                                explosion.x -= explosion.speed;
                                instance.secondTileX -= explosion.speed;
                            } else {
                                explosion.x += explosion.speed;
                                instance.secondTileX += explosion.speed;
                            }
                        } else {
                            instance.matchState = 2;
                        }
                    }
                }
            }

            g.setColor(16777215);
            // Score, level and time are drawn just below the top banner: left, centre and right.
            this.textRenderer.drawText(g, new StringBuffer().append("score:").append(this.score).toString(), 0, this.adBanner.getTopHeight() + 4, Anchors.LEFT, 1);
            this.textRenderer.drawText(g, new StringBuffer().append("l:").append(this.currentLevel).toString(), this.screenWidth / 2, this.adBanner.getTopHeight() + 4, Anchors.CENTER, 1);
            this.textRenderer.drawText(g, new StringBuffer().append("time:").append(this.timeLeft).toString(), this.screenWidth, this.adBanner.getTopHeight() + 4, Anchors.RIGHT, 1);
            this.adBanner.setLocked(false);
            this.adBanner.draw(g, 0, 0);
            this.adBanner.setVisible(false);

            // The drawn back button appears except on the device that has the BACK command
            // instead; pointerPressed tests taps against the same corner.
            if (!ScrameBall.isNokiaAsha501()) {
                g.drawImage(this.backButtonImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.setColor(16777215);
            }

            // While a pair matches, two lines join the cells: a vertical one down the second
            // cell's column from secondTileY to pickY, and a horizontal one along pickY's row from
            // secondTileX to pickX. Both are offset by half the cell height. As the explosion
            // moves vertically first, the vertical line shrinks first.
            if (firstTile == secondTile) {
                g.drawLine(
                    this.secondTileX + (gameBoard.getCellHeight() / 2), 
                    this.pickY + (gameBoard.getCellHeight() / 2), 
                    this.pickX + (gameBoard.getCellHeight() / 2), 
                    this.pickY + (gameBoard.getCellHeight() / 2)
                );
                g.drawLine(
                    this.secondTileX + (gameBoard.getCellHeight() / 2), 
                    this.secondTileY + (gameBoard.getCellHeight() / 2), 
                    this.secondTileX + (gameBoard.getCellHeight() / 2), 
                    this.pickY + (gameBoard.getCellHeight() / 2)
                );
            }

            // A level number past the last one shows the win screen.
            if (this.currentLevel >= this.levelCount + 1) {
                gameState = this.stateWin;
            }
        } else if (gameState == this.stateAd) {
            this.adBanner.setVisible(true);
            // When drawAd reports nothing drawn, the dismissal runs at once, so play moves on
            // without waiting for input.
            boolean isDrawn = this.adBanner.drawAd(g);
            if (!isDrawn) {
                onAdAction(AdBanner.ACTION_DISMISS);
            }
        } else if (gameState == this.stateGameOver) {
            // Game over shows the back button at the bottom right, 10 px in from the edge, and
            // retry at the bottom left; pointerPressed maps taps on these.
            g.drawImage(GameAssets.overlayImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (!ScrameBall.isNokiaAsha501()) {
                g.drawImage(this.backButtonImage, this.screenWidth - 10, this.screenHeight - this.backButtonImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
            }
            g.drawImage(this.retryImage, 0, this.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            this.adBanner.draw(g, 0, 0);
            this.adBanner.setVisible(false);
        } else if (gameState == this.stateLevelUp) {
            // tick returns play to the playing state after 20 ticks on this screen.
            g.drawImage(GameAssets.overlayImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.levelUpImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.adBanner.draw(g, 0, 0);
            this.adBanner.setVisible(false);
        } else if (gameState == this.stateWin) {
            g.drawImage(GameAssets.overlayImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.winImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.adBanner.draw(g, 0, 0);
            this.adBanner.setVisible(false);

            // On the device with the BACK command, a text label stands in for the back button.
            if (ScrameBall.isNokiaAsha501()) {
                g.setColor(16777215);
                g.drawString("Menu", this.screenWidth, this.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
            }
        } else if (gameState == this.statePaused) {
            g.drawImage(GameAssets.overlayImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.pausedImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.adBanner.draw(g, 0, 0);
            this.adBanner.setVisible(false);

            // Touch devices get image buttons; on the other device a black bar at the bottom
            // carries text labels for the soft keys, and keyPressed handles -6 as resume and -7 as
            // menu.
            if (!ScrameBall.isNokiaAsha501()) {
                g.drawImage(this.backButtonImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
                g.drawImage(this.resumeImage, 0, this.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            } else {
                g.setColor(0);
                g.fillRect(0, this.screenHeight - 15, this.screenWidth, 15);
                g.setColor(16777215);
                g.drawString("Menu", this.screenWidth, this.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
                g.drawString("Resume", 0, this.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            }
        }
    }

    /**
     * Key version of a pick at the cursor. It adds up cell sizes until it reaches the cursor cell,
     * so offsetX and offsetY end at that cell's screen position. For example, a first pick on a 3
     * and then a second pick on another 3 clears the second cell, sets matchState to 1, adds 10 to
     * the score and starts an explosion there; paint then clears the first cell.
     */
    private void pickTile() {
        int offsetX = gameBoard.getX();
        int offsetY = gameBoard.getY();
        int tileHeight = gameBoard.getCellHeight();
        int tileWidth = gameBoard.getCellWidth();

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (i == cursorRow && j == cursorCol) {
                    pickCount++;
                    if (pickCount == 1) {
                        firstTile = gameBoard.getGrid().getCell(cursorCol, cursorRow);
                        // Picking an empty cell undoes the first pick, though its position is
                        // still recorded below.
                        if (firstTile == 0) {
                            pickCount = 0;
                        }

                        firstTileY = offsetY;
                        pickY = offsetY;
                        firstTileX = offsetX;
                        pickX = offsetX;
                        firstRow = i;
                        firstCol = j;
                    } else if (pickCount == 2) {
                        secondTile = gameBoard.getGrid().getCell(cursorCol, cursorRow);
                        secondTileX = offsetX;
                        secondTileY = offsetY;
                        pickCount = 0;
                        // Picking the same cell twice cancels the pair without any other change.
                        if (firstRow == i && firstCol == j) {
                            secondTile = 15;
                            return;
                        }

                        // A mismatch copies the second value into firstTile and resets secondTile,
                        // so the pair is dropped; pickCount is already 0, so the next pick starts
                        // a new pair.
                        if (firstTile != secondTile) {
                            firstTile = secondTile;
                            secondTile = 15;
                        }
                    }

                    // False only when both values are 0; otherwise a match starts the animation,
                    // and anything else just keeps the cursor where it is.
                    if (firstTile != 0 || secondTile != 0) {
                        if (firstTile == secondTile) {
                            gameBoard.setCell(cursorCol, cursorRow, 0);
                            System.out.println("inside the collision key pressed==");
                            matchState = 1;
                            score += 10;

                            for (int k = 0; k < maxEffects; k++) {
                                if (explosions[k] == null) {
                                    explosions[k] = new Explosion(offsetX, offsetY, screenWidth, screenHeight, secondTile);
                                    break;
                                }
                            }
                        } else {
                            cursorRow = i;
                            cursorCol = j;
                        }
                    }
                    return;
                }
                offsetX += tileWidth;
            }
            offsetY += tileHeight;
            offsetX = gameBoard.getX();
        }
    }

    /**
     * Resets the score, the clock and the connector coordinates. It leaves pickCount, firstTile
     * and levelComplete alone, so the paths back to the menu reset those themselves.
     */
    private void resetGame() {
        this.score = 0;
        this.timeLeft = 100;
        this.secondTile = 15;
        this.delayFrames = 20;
        this.secondTileY = 0;
        this.pickY = 0;
        this.secondTileX = 0;
        this.pickX = 0;
    }



    /**
     * Key codes as this method handles them: -1 to -4 move the cursor up, down, left and right; -5
     * picks; -6 resumes or retries; -7 goes back. Every key is then passed to the ad banner and a
     * repaint follows.
     */
    protected final void keyPressed(int keyCode) {
        if (gameState == this.statePlaying) {
            if (keyCode == -1) {
                System.out.println(new StringBuffer().append("11111111111== ").append(this.cursorRow).toString());
                if (this.cursorRow > 0) {
                    this.cursorRow--;
                }
                // Moving onto the top row gives focus to the top banner, and onto the bottom row
                // to the bottom banner, so the next arrow press can reach the ads.
                if (this.cursorRow == 0) {
                    this.adBanner.setFocus(true, false);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            } else if (keyCode == -2) {
                if (this.cursorRow < this.rows - 1) {
                    this.cursorRow++;
                }
                if (this.cursorRow == this.rows - 1) {
                    this.adBanner.setFocus(false, true);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            } else if (keyCode == -3) {
                if (this.cursorCol > 0) {
                    this.cursorCol--;
                }
                this.adBanner.setFocus(false, false);
            } else if (keyCode == -4) {
                if (this.cursorCol < this.cols - 1) {
                    this.cursorCol++;
                }
                this.adBanner.setFocus(false, false);
            } else if (keyCode == -5 && this.matchState == 0) {
                pickTile();
            }
            System.out.println(new StringBuffer().append("22222222222222222== ").append(this.cursorRow).toString());
        } else if (gameState == this.stateMenu) {
            // The selection is read before handleKey, so banner focus follows the selection from
            // before this key press: above 8 focuses the bottom banner, 0 the top.
            int selectedIndex = this.levelMenu.getSelection();
            // The first key only closes the intro.
            if (this.showIntro) {
                this.showIntro = false;
            } else {
                this.levelMenu.handleKey(keyCode);
                this.currentLevel = this.levelMenu.selectedIndex + 1;
            }
            if (selectedIndex > 8) {
                this.adBanner.setFocus(false, true);
            } else if (selectedIndex > 0) {
                this.adBanner.setFocus(false, false);
            } else {
                this.adBanner.setFocus(true, false);
            }
        } else if (gameState == this.stateAd) {
            // the ad banner gets the key once, below
        } else if (gameState == this.stateGameOver | gameState == this.statePaused) {
            // menuSelection cycles 1 to 3 and wraps in both directions; 1 focuses the top banner,
            // 3 the bottom, and 2 leaves focus unchanged.
            if (keyCode == -1) {
                if (this.menuSelection <= 1) {
                    this.menuSelection = 3;
                } else {
                    this.menuSelection--;
                }
                if (this.menuSelection == 1) {
                    this.adBanner.setFocus(true, false);
                } else if (this.menuSelection == 2) {
                } else if (this.menuSelection == 3) {
                    this.adBanner.setFocus(false, true);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            } else if (keyCode == -2) {
                if (this.menuSelection >= 3) {
                    this.menuSelection = 1;
                } else {
                    this.menuSelection++;
                }
                if (this.menuSelection == 1) {
                    this.adBanner.setFocus(true, false);
                } else if (this.menuSelection == 2) {
                } else if (this.menuSelection == 3) {
                    this.adBanner.setFocus(false, true);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            }
        }
        if (keyCode == -7) {
            // Leaving play goes through the ad with nextState 1, so onAdAction returns to the
            // menu. The timer is cancelled unless an explosion is in flight; the menu's paint
            // restarts it.
            if (gameState == this.statePlaying) {
                gameState = this.stateAd;
                this.nextState = 1;
                if (this.matchState != 1) {
                    System.out.println("call logo");
                    if (this.tickTimer != null) {
                        this.tickTimer.cancel();
                        this.tickTimer = null;
                    }
                }
            } else if (gameState == this.statePaused || gameState == this.stateWin) {
                gameState = this.stateMenu;
                ScrameBall.midlet.callMainCanvas();
                this.score = 0;
                this.currentLevel = 1;
                startLevel(this.levelData);
                resetGame();
                this.pickCount = 0;
                this.secondTile = 15;
                this.firstTile = 20;
                this.levelComplete = false;
            } else if (gameState == this.stateGameOver) {
                gameState = this.stateMenu;
                ScrameBall.midlet.callMainCanvas();
                resetGame();
            } else {
                ScrameBall.midlet.callMainCanvas();
            }
        } else if (keyCode == -6) {
            // Resume from pause, or retry from game over, on the current board; after a time-out
            // onAdAction has already reset timeLeft to 100.
            if (gameState == this.statePaused) {
                gameState = this.statePlaying;
                startTimer();
            }
            if (gameState == this.stateGameOver) {
                gameState = this.statePlaying;
                startTimer();
            }
        }
        this.adBanner.handleKey(keyCode);
        repaint();
    }

    protected final void keyReleased(int keyCode) {
    }

    /**
     * Touch input: on the menu and on the end and pause screens, taps on the drawn buttons map to
     * key codes -6 or -7. During play a tap picks the cell under it, with the same pairing rules
     * as pickTile, and also moves banner focus. Except for the early returns on the back button
     * and resume, every tap is passed to the ad banner.
     */
    protected final void pointerPressed(int x, int y) {
        if (gameState == this.stateMenu) {
            // This corner counts as back on the menu only on the device that has the BACK command.
            if (y > this.screenHeight - this.backButtonImage.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backButtonImage.getWidth() && x < this.screenWidth && ScrameBall.isNokiaAsha501()) {
                keyPressed(-7);
                return;
            } else if (this.showIntro) {
                this.showIntro = false;
            } else {
                this.levelMenu.handlePointer(x, y);
                this.currentLevel = this.levelMenu.selectedIndex + 1;
            }
        } else if (gameState == this.stateGameOver) {
            // The bottom strip is split: its right part, as wide as the back button, leads to the
            // menu, and its left part, over the retry image, acts as -6.
            if (y > this.screenHeight - this.backButtonImage.getWidth()) {
                if (x > this.screenWidth - this.backButtonImage.getWidth()) {
                    gameState = this.stateMenu;
                    ScrameBall.midlet.callMainCanvas();
                    resetGame();
                } else if (x < this.retryImage.getWidth()) {
                    keyPressed(-6);
                }
            }
        } else if (gameState == this.stateAd) {
            // the ad banner gets the touch once, below
        } else if (gameState == this.statePaused) {
            if (y > this.screenHeight - this.resumeImage.getHeight() && y < this.screenHeight) {
                if (x > 0 && x < this.resumeImage.getWidth()) {
                    keyPressed(-6);
                    return;
                } else if (x > this.screenWidth - this.backButtonImage.getWidth() && x < this.screenWidth) {
                }
            }
        } else if (gameState == this.stateWin && y > this.screenHeight - this.resumeImage.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backButtonImage.getWidth() && x < this.screenWidth) {
            keyPressed(-7);
            return;
        }
        if (gameState == this.statePlaying) {
            this.pointerX = x;
            this.pointerY = y;
            if (this.matchState == 0) {
                int baseX = gameBoard.getX();
                int baseY = gameBoard.getY();
                int cellHeight = gameBoard.getCellHeight();
                int cellWidth = gameBoard.getCellWidth();
                outer:
                for (int row = 0; row < this.rows; row++) {
                    int column = 0;
                    while (column < this.cols) {
                        // Skips cells that do not contain the point; cell bounds end 1 px before
                        // the next cell, so no point lies in two cells.
                        if (this.pointerX < baseX || this.pointerX > (baseX + gameBoard.getCellWidth()) - 1 || this.pointerY < baseY || this.pointerY > (baseY + gameBoard.getCellHeight()) - 1) {
                            baseX += cellWidth;
                            column++;
                        } else {
                            this.pickCount++;
                            if (this.pickCount == 1) {
                                this.firstTile = gameBoard.getGrid().getCell(column, row);
                                // Unlike the key path, a touch moves the cursor to a valid first
                                // pick, so the highlight follows the finger.
                                if (this.firstTile != 0) {
                                    this.cursorRow = row;
                                    this.cursorCol = column;
                                }
                                if (this.firstTile == 0) {
                                    this.pickCount = 0;
                                }
                                this.firstTileY = baseY;
                                this.pickY = baseY;
                                this.firstTileX = baseX;
                                this.pickX = baseX;
                                this.firstRow = row;
                                this.firstCol = column;
                            } else if (this.pickCount == 2) {
                                this.secondTile = gameBoard.getGrid().getCell(column, row);
                                this.secondTileX = baseX;
                                this.secondTileY = baseY;
                                this.pickCount = 0;
                                // Touching the first cell again cancels the pair and stops the
                                // whole search.
                                if (this.firstRow == row && this.firstCol == column) {
                                    this.secondTile = 15;
                                    break outer;
                                } else if (this.firstTile != this.secondTile) {
                                    this.firstTile = this.secondTile;
                                    this.secondTile = 15;
                                }
                            }
                            if (this.firstTile != 0 || this.secondTile != 0) {
                                if (this.firstTile == this.secondTile) {
                                    gameBoard.setCell(column, row, 0);
                                    this.matchState = 1;
                                    this.score += 10;
                                    int i = 0;
                                    while (true) {
                                        if (i >= this.maxEffects) {
                                            break;
                                        } else if (this.explosions[i] == null) {
                                            this.explosions[i] = new Explosion(baseX, baseY, this.screenWidth, this.screenHeight, this.secondTile);
                                            break;
                                        } else {
                                            i++;
                                        }
                                    }
                                } else {
                                    this.cursorRow = row;
                                    this.cursorCol = column;
                                }
                            }
                            // This break leaves only the column loop; the remaining rows are
                            // scanned but none can contain the point.
                            break;
                        }
                    }
                    baseY += cellHeight;
                    baseX = gameBoard.getX();
                }
            }
            // A tap across the top or bottom banner, away from the back button's columns, moves
            // focus to that banner; a tap anywhere else clears focus.
            if (y > 0 && y < this.adBanner.getTopHeight()) {
                if (x > 0 && x < this.screenWidth - this.backButtonImage.getWidth()) {
                    this.adBanner.setFocus(true, false);
                }
            } else if (y > this.screenHeight - this.adBanner.getBottomHeight() && y < this.screenHeight) {
                if (x > 0 && x < this.screenWidth - this.backButtonImage.getWidth()) {
                    this.adBanner.setFocus(false, true);
                }
            } else {
                this.adBanner.setFocus(false, false);
            }
            // The back button corner acts as -7 and returns early, because keyPressed already
            // passes the key to the ad banner and repaints.
            if (y > this.screenHeight - this.backButtonImage.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backButtonImage.getWidth() && x < this.screenWidth) {
                keyPressed(-7);
                return;
            }
        }
        this.adBanner.handlePointer(x, y);
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        if (gameState == this.stateMenu) {
            // Only the vertical part of a drag is passed on, to scroll the level menu.
            this.levelMenu.handleDrag(y);
        }
    }

    /**
     * At most one timer exists at a time; after a cancel the field is null, so the next call makes
     * a fresh timer that fires at once and then every 100 ms.
     */
    private void startTimer() {
        if (this.tickTimer == null) {
            this.tickTimer = new Timer();
            this.tickTimer.schedule(new TickTask(this), 0, 100);
        }
    }

    /**
     * Advances the timed parts of the game, once per 100 ms timer period.
     */
    public final void tick() {
        // After 20 ticks the level-up screen gives way to play; clearing levelComplete here lets
        // paint test the new board for emptiness again.
        if (gameState == this.stateLevelUp) {
            this.levelUpTicks++;
            if (this.levelUpTicks == 20) {
                this.levelComplete = false;
                gameState = this.statePlaying;
                this.levelUpTicks = 0;
            }
        }
        if (gameState == this.statePlaying) {
            this.tickCounter++;
            if (this.tickCounter == 10) {
                this.timeLeft--;
                this.tickCounter = 0;
            }
            // Running out of time goes through the ad, with nextState 3 leading to game over.
            if (this.timeLeft <= 0) {
                gameState = this.stateAd;
                this.nextState = 3;
            }
        }
    }

    /**
     * Runs when the ad screen is dismissed and moves to the screen named by nextState. While
     * fulladSkipAction is 1, the event goes to the full-screen ad listener instead and nextState
     * is left as it is.
     */
    public final void onAdAction(int code) {
        if (ScrameBall.midlet.fulladSkipAction == 1) {
            GameAssets.fullAdListener.onAdAction(code);
            return;
        }
        if (this.nextState == 1) {
            gameState = this.stateMenu;
            ScrameBall.midlet.callMainCanvas();
            this.score = 0;
            this.currentLevel = 1;
            startLevel(this.levelData);
            resetGame();
            this.pickCount = 0;
            this.secondTile = 15;
            this.firstTile = 20;
            this.levelComplete = false;
        } else if (this.nextState == 2) {
            // The level bonus is (300 - timeLeft) * 10; with 40 seconds left it adds 2600. The
            // clock then resets to 100.
            this.score = this.score + ((300 - this.timeLeft) * 10);
            this.timeLeft = 100;
            GameScreen gameScreen = this;
            // The size is chosen for the next level, so finishing level 2 gives level 3 a 6x6 grid
            // with 6 colors. startLevel keeps it because levelComplete is still true.
            if (gameScreen.currentLevel + 1 == 1) {
                gameScreen.rows = 4;
                gameScreen.cols = 4;
                gameScreen.colorCount = 4;
            } else if (gameScreen.currentLevel + 1 == 2) {
                gameScreen.rows = 4;
                gameScreen.cols = 5;
                gameScreen.colorCount = 5;
            } else if (gameScreen.currentLevel + 1 == 3) {
                gameScreen.rows = 6;
                gameScreen.cols = 6;
                gameScreen.colorCount = 6;
            } else if (gameScreen.currentLevel + 1 == 4) {
                gameScreen.rows = 6;
                gameScreen.cols = 7;
                gameScreen.colorCount = 7;
            } else if (gameScreen.currentLevel + 1 == 5) {
                gameScreen.rows = 7;
                gameScreen.cols = 8;
                gameScreen.colorCount = 8;
            } else {
                gameScreen.rows = 12;
                gameScreen.cols = 12;
                gameScreen.colorCount = 12;
            }
            gameScreen.maxUnlocked = LevelMenu.getMaxUnlocked();
            // This board is made without the small-screen extra height; startLevel below replaces
            // it with one that has it.
            gameBoard = new GameBoard(gameScreen.getWidth(), gameScreen.getHeight(), gameScreen.cols, gameScreen.rows, gameScreen.colorCount, gameScreen, gameScreen.spriteSheet, 10);
            // Replaying an older level, or with every level already unlocked, only advances the
            // level. Finishing the newest unlocked level first raises maxUnlocked and saves it
            // through LevelMenu: with 3 unlocked and level 3 finished, 4 becomes unlocked and is
            // loaded.
            if (gameScreen.maxUnlocked >= gameScreen.levelCount || gameScreen.currentLevel != gameScreen.maxUnlocked) {
                gameScreen.currentLevel++;
                if (gameScreen.currentLevel > gameScreen.levelCount) {
                    gameState = gameScreen.stateWin;
                } else {
                    gameScreen.levelData = gameScreen.levelLoader.load(gameScreen.levelPaths[gameScreen.currentLevel - 1], gameScreen.cols, gameScreen.rows);
                    gameScreen.score += 100;
                    gameScreen.startLevel(gameScreen.levelData);
                }
            } else {
                // finishing the newest unlocked level unlocks the next one
                gameScreen.maxUnlocked++;
                gameScreen.currentLevel++;
                LevelMenu.setMaxUnlocked(gameScreen.maxUnlocked);
                // In this branch currentLevel was below levelCount before the increment, so
                // levelPaths[currentLevel - 1] is a valid index.
                gameScreen.levelData = gameScreen.levelLoader.load(gameScreen.levelPaths[gameScreen.currentLevel - 1], gameScreen.cols, gameScreen.rows);
                gameScreen.score += 100;
                gameScreen.startLevel(gameScreen.levelData);
            }
            // Every path through the next-level branch ends on the level-up screen; tick then
            // returns to play.
            gameState = this.stateLevelUp;
        } else if (this.nextState == 3) {
            gameState = this.stateGameOver;
            // The clock is reset here, so a retry with -6 starts with full time.
            this.timeLeft = 100;
        } else if (this.nextState == 4) {
            gameState = this.stateWin;
        }
        this.nextState = -1;
        repaint();
    }

    /**
     * Lets other code ask for a redraw.
     */
    public final void refresh() {
        repaint();
    }

    public final void commandAction(Command c, Displayable d) {
        // BACK acts like the -7 key only when this canvas's paint last set fulladSkipAction to 2.
        if (c == this.backCommand && ScrameBall.midlet.fulladSkipAction == 2) {
            keyPressed(-7);
        }
    }
}
