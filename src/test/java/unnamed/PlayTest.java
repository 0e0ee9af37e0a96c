/*
 * Plays level 1, which is 4 columns wide, so index i is cell (i % 4, i / 4). It covers picking by
 * keys and touches, matching and scoring, the clock, the game-over choices and the back button.
 * HeldAd stands in for the screen's banner to see where input goes while an ad is up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.scrameBall.LevelMenu;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import smapps.AdBanner;

public class PlayTest {
    // an ad that stays on screen and counts what it is handed
    static final class HeldAd extends AdBanner {
        int keys;
        int touches;

        /**
         * While this ad is set the test sees state 3 held, and the menu once the real banner is
         * back.
         */
        public boolean drawAd(Graphics g) {
            return true;
        }

        public void handleKey(int keyCode) {
            keys++;
        }

        public void handlePointer(int x, int y) {
            touches++;
        }
    }

    /**
     * Counts the entries of the screen's effects array that are not null.
     */
    private static int popups() {
        int count = 0;
        for (Object effect : (Object[]) Game.read("effects")) {
            count += effect == null ? 0 : 1;
        }
        return count;
    }

    // the first cell after (0, 0) whose kind is (same) or is not (!same) that of (0, 0)
    private static int find(boolean same) {
        int cols = Game.get("cols");
        // Starts at 1 so (0, 0) is never returned; the loop has no bound and ends only when a
        // matching cell exists.
        for (int i = 1; ; i++) {
            if ((Game.cell(i % cols, i / cols) == Game.cell(0, 0)) == same) {
                return i;
            }
        }
    }

    @Test
    public void arrowsAndFirePickPairsAndAPairOfOneKindClears() {
        LevelMenu.setMaxUnlocked(1);
        Game.play(1);
        int kind = Game.cell(0, 0);
        int other = find(false);
        int pair = find(true);
        int score = Game.get("score");
        // (0, 0) is picked three times, then a tile of another kind. Neither the repeated pick nor
        // the mismatched pair may clear a tile or score.
        Game.pickByKeys(0, 0);
        Game.pickByKeys(0, 0);
        Game.pickByKeys(0, 0);
        Game.pickByKeys(other % 4, other / 4);
        Game.paint();
        assertEquals(kind, Game.cell(0, 0));
        assertTrue(Game.cell(other % 4, other / 4) != 0);
        assertEquals(score, Game.get("score"));

        Game.pickByKeys(0, 0);
        Game.pickByKeys(pair % 4, pair / 4);
        // A matching pair scores 10 and empties the second pick at once. The first is emptied only
        // after land, once the flying tile arrives.
        assertEquals(score + 10, Game.get("score"));
        assertEquals(0, Game.cell(pair % 4, pair / 4));
        Game.land();
        assertEquals(0, Game.cell(0, 0));
        // Effects appear once the pair lands and are all gone within 40 paints.
        assertTrue(popups() > 0);
        Game.paintUntil(-1, 40);
        assertEquals(0, popups());
    }

    @Test
    public void touchingTwoTilesOfOneKindClearsThem() {
        LevelMenu.setMaxUnlocked(1);
        Game.play(1);
        int pair = find(true);
        int score = Game.get("score");
        Game.touch(0, 0);
        Game.touch(pair % 4, pair / 4);
        Game.land();
        assertEquals(score + 10, Game.get("score"));
        assertEquals(0, Game.cell(0, 0));
        assertEquals(0, Game.cell(pair % 4, pair / 4));
    }

    @Test
    public void theClockLosesASecondEachSecondAndEndsTheGameAtZero() {
        LevelMenu.setMaxUnlocked(1);
        Game.play(1);
        assertEquals(100, Game.get("timeLeft"));
        Game.sleep(1500);
        int left = Game.get("timeLeft");
        // Depending on where the 100 ms ticks fall in the 1.5 s, the clock has lost one or two
        // seconds.
        assertTrue(left == 99 || left == 98);
        Game.timeUp();
        // The clock stands at 100 again once the game is over.
        assertEquals(100, Game.get("timeLeft"));
    }

    @Test
    public void gameOverPlaysOnByTheLeftSoftKeyOrRetryAndLeavesByTheRightOrBack() {
        LevelMenu.setMaxUnlocked(1);
        Game.play(1);
        int width = Game.screen.getWidth();
        int height = Game.screen.getHeight();
        Game.timeUp();
        Game.keys(-6);
        assertEquals(1, GameScreen.gameState);
        Game.timeUp();
        // A touch at the bottom left retries; the one at the bottom right below leaves for the
        // menu.
        Game.press(2, height - 2);
        assertEquals(1, GameScreen.gameState);
        Game.timeUp();
        Game.keys(-7);
        assertEquals(0, GameScreen.gameState);
        Game.play(1);
        Game.timeUp();
        Game.press(width - 2, height - 2);
        assertEquals(0, GameScreen.gameState);
    }

    @Test
    public void backWhilePlayingGoesToTheMenuWithTheScoreAtZero() {
        LevelMenu.setMaxUnlocked(1);
        Game.play(1);
        int pair = find(true);
        Game.touch(0, 0);
        Game.touch(pair % 4, pair / 4);
        Game.land();
        assertEquals(10, Game.get("score"));
        Object banner = Game.read("adBanner");
        HeldAd ad = new HeldAd();
        Game.set("adBanner", ad);
        // With the held ad set, the back key leads to state 3 and stays there.
        Game.keys(-7);
        Game.paint();
        assertEquals(3, GameScreen.gameState);
        // Clears any count left by the back key, so only the next key is measured.
        ad.keys = 0;
        Game.keys(-5);
        Game.press(10, 10);
        // Both the fire key and the touch went to the ad.
        assertEquals(1, ad.keys);
        assertEquals(1, ad.touches);
        Game.set("adBanner", banner);
        Game.paint();
        assertEquals(0, GameScreen.gameState);
        assertEquals(0, Game.get("score"));
        Game.play(1);
        // In play, a touch at the bottom right acts as back and returns to the menu.
        Game.press(Game.screen.getWidth() - 2, Game.screen.getHeight() - 2);
        Game.paint();
        assertEquals(0, GameScreen.gameState);
    }
}
