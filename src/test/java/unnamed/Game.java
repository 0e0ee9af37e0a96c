package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.scrameBall.ScrameBall;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// starts the real MIDlet once per test JVM and plays GameScreen.instance as a player would
final class Game {
    /**
     * The emulator starts once per JVM, so tests share this screen and its state. Each test
     * therefore starts with toMenu or play.
     */
    static GameScreen screen;
    // what the MIDlet showed once started: the title with "Press any key / touch"
    static boolean openedOnTitle;

    private Game() {
    }

    static synchronized GameScreen start() {
        if (screen == null) {
            Headless.main(new String[] {"--usesystemclassloader", "com.sensiblemobiles.scrameBall.ScrameBall"});
            screen = GameScreen.instance;
            // Read right after start, before any key or touch can clear the title.
            openedOnTitle = GameScreen.gameState == 0 && Boolean.TRUE.equals(read("showIntro"));
        }
        return screen;
    }

    // runs on the display's event thread, where the emulator paints and delivers keys too
    static void run(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially orders test actions with the emulator's own painting and key delivery.
        Display.getDisplay(ScrameBall.midlet).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // Fails after 10 s instead of hanging when the event thread is stuck.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void paint() {
        paintUntil(-1, 1);
    }

    // paints until the game is in the state, and gives the score at that moment
    static int paintUntil(int state, int most) {
        // An array carries the score out of the lambda.
        int[] score = new int[1];
        run(() -> {
            // Paints off screen at most `most` times, stopping early once the state is reached.
            // State -1 never matches, so paint() paints exactly once.
            for (int i = 0; i < most && GameScreen.gameState != state; i++) {
                screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
            }
            // The score is read in the same event-thread step as the last paint.
            score[0] = get("score");
        });
        return score[0];
    }

    static int get(String name) {
        return ((Integer) read(name)).intValue();
    }

    /**
     * Private fields are reached by name, so renaming a GameScreen field breaks these tests only
     * when they run.
     */
    static Object read(String name) {
        try {
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(screen, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void keys(int... codes) {
        for (int code : codes) {
            run(() -> screen.keyPressed(code));
        }
    }

    static void press(int x, int y) {
        run(() -> screen.pointerPressed(x, y));
    }

    // the level menu, from wherever the game is
    static void toMenu() {
        start();
        // State 4 ends on its own, so it is waited out for up to 4 s before leaving by key.
        waitWhile(4, 4000);
        if (GameScreen.gameState != 0) {
            // The -7 key followed by one paint brings any other state back to the menu.
            keys(-7);
            paint();
        }
        assertEquals(0, GameScreen.gameState);
        set("showIntro", Boolean.FALSE);
    }

    // level n from the menu, chosen by its keys
    static void play(int level) {
        toMenu();
        // Ten ups reach the first level from anywhere in a ten-level list.
        for (int i = 0; i < 10; i++) {
            keys(-1);
        }
        // Level n is n-1 steps down from the first.
        for (int i = 1; i < level; i++) {
            keys(-2);
        }
        keys(-5);
        assertEquals(1, GameScreen.gameState);
        paint();
    }

    static int cell(int col, int row) {
        return GameScreen.gameBoard.getGrid().getCell(col, row);
    }

    static void touch(int col, int row) {
        GameBoard board = GameScreen.gameBoard;
        // One pixel inside the cell's corner, so the touch falls in the cell and not on its edge.
        press(board.getX() + col * board.getCellWidth() + 1, board.getY() + row * board.getCellHeight() + 1);
    }

    // the arrows from the top left corner to the cell, then fire
    static void pickByKeys(int col, int row) {
        // Twelve up-and-left pairs reach the corner of a board of up to 12x12.
        for (int i = 0; i < 12; i++) {
            keys(-1, -3);
        }
        for (int i = 0; i < col; i++) {
            keys(-4);
        }
        for (int i = 0; i < row; i++) {
            keys(-2);
        }
        keys(-5);
    }

    // paints until the picked pair has flown together and left the board
    static void land() {
        // Gives up after 100 paints and lets the assert fail.
        for (int i = 0; i < 100 && screen.matchState != 0; i++) {
            paint();
        }
        assertEquals(0, screen.matchState);
    }

    // clears the board pair by pair with touches
    static void clearBoard() {
        int rows = get("rows");
        int cols = get("cols");
        // Cells are scanned in reading order. The inner loop stops once cell a has been cleared,
        // and a cleared a is skipped.
        for (int a = 0; a < rows * cols; a++) {
            for (int b = a + 1; b < rows * cols && cell(a % cols, a / cols) != 0; b++) {
                if (cell(b % cols, b / cols) == cell(a % cols, a / cols)) {
                    touch(a % cols, a / cols);
                    touch(b % cols, b / cols);
                    land();
                }
            }
        }
    }

    // the clock run out, on to the game-over screen
    static void timeUp() {
        run(() -> {
            // 1100 beats of 100 ms is 110 s, more than level 1's 100 s clock. The loop stops as
            // soon as the game leaves state 1.
            for (int i = 0; i < 1100 && GameScreen.gameState == 1; i++) {
                screen.tick();
            }
        });
        paintUntil(2, 5);
        assertEquals(2, GameScreen.gameState);
    }

    static void waitWhile(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Returns on a state change or at the deadline; it asserts nothing.
        while (GameScreen.gameState == state && System.currentTimeMillis() < end) {
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
