/*
 * Drives the level menu of the running MIDlet with keys, touches and drags. It checks which levels
 * start and what size and tile pairs each lays, and what clearing a level unlocks or shows. Each
 * test sets LevelMenu's shared unlock count first, since it outlives a single test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.scrameBall.LevelMenu;

import org.junit.Test;

public class MenuTest {
    @Test
    public void keysMoveTheSelectionAndOnlyAnUnlockedLevelStarts() {
        Game.toMenu();
        LevelMenu.setMaxUnlocked(1);
        LevelMenu menu = (LevelMenu) Game.read("levelMenu");
        // Ten ups reach entry 0 from anywhere in a ten-level list.
        for (int i = 0; i < 10; i++) {
            Game.keys(-1);
        }
        Game.keys(-2);
        assertEquals(1, menu.getSelection());
        // Level 2 is locked, so fire leaves the game on the menu.
        Game.keys(-5);
        assertEquals(0, GameScreen.gameState);
        Game.keys(-1, -5);
        assertEquals(1, GameScreen.gameState);
        assertEquals(4, Game.get("rows"));
        assertEquals(4, Game.get("cols"));
    }

    @Test
    public void aTouchSelectsWhereTheDraggedListStandsAndASecondStarts() {
        Game.toMenu();
        LevelMenu.setMaxUnlocked(10);
        // y is the middle of entry 2 while the list is unscrolled.
        int entry = Game.screen.getHeight() / 8;
        int y = Game.screen.getHeight() / 10 + entry * 2 + entry / 2;
        int x = Game.screen.getWidth() / 2;
        Game.press(x, y);
        assertEquals(2, ((LevelMenu) Game.read("levelMenu")).selectedIndex);
        // Dragging up by two entries scrolls the list by two entries, so the same y now falls on
        // entry 4.
        Game.run(() -> Game.screen.pointerDragged(x, y - entry * 2));
        Game.press(x, y);
        assertEquals(4, ((LevelMenu) Game.read("levelMenu")).selectedIndex);
        assertEquals(0, GameScreen.gameState);
        Game.press(x, y);
        assertEquals(1, GameScreen.gameState);
        assertEquals(7, Game.get("rows"));
        assertEquals(8, Game.get("cols"));
    }

    @Test
    public void everyLevelLaysPairsOfItsKindsAtItsSize() {
        // The rows and columns each level must have, in order.
        int[][] sizes = {{4, 4}, {4, 5}, {6, 6}, {6, 7}, {7, 8}, {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}};
        LevelMenu.setMaxUnlocked(10);
        for (int level = 1; level <= 10; level++) {
            Game.play(level);
            assertEquals(sizes[level - 1][0], Game.get("rows"));
            assertEquals(sizes[level - 1][1], Game.get("cols"));
            // One slot per kind 0..12; slot 0 counts empty cells.
            int[] kinds = new int[13];
            for (int row = 0; row < Game.get("rows"); row++) {
                for (int col = 0; col < Game.get("cols"); col++) {
                    kinds[Game.cell(col, row)]++;
                }
            }
            for (int kind = 1; kind <= 12; kind++) {
                // Every kind must appear an even number of times, and kinds above colorCount not
                // at all.
                assertTrue("level " + level + " kind " + kind, kinds[kind] % 2 == 0 && (kind <= Game.get("colorCount") || kinds[kind] == 0));
            }
            assertTrue(kinds[1] > 0);
        }
    }

    @Test
    public void clearingTheNewestLevelUnlocksTheNextAtItsSize() {
        LevelMenu.setMaxUnlocked(1);
        Game.play(1);
        Game.clearBoard();
        // The expected score: the score on reaching state 3, plus ten times (300 - timeLeft), plus
        // 100. States 4 and later must show this same value.
        int score = Game.paintUntil(3, 5) + (300 - Game.get("timeLeft")) * 10 + 100;
        assertEquals(score, Game.paintUntil(4, 5));
        assertEquals(score, Game.paintUntil(-1, 3));
        long shown = System.currentTimeMillis();
        // State 4 must stay at least 1.5 s before level 2 starts on its own.
        Game.waitWhile(4, 4000);
        assertEquals(1, GameScreen.gameState);
        assertTrue(System.currentTimeMillis() - shown >= 1500);
        assertEquals(2, LevelMenu.getMaxUnlocked());
        assertEquals(2, Game.get("currentLevel"));
        Game.play(2);
        assertEquals(4, Game.get("rows"));
        assertEquals(5, Game.get("cols"));
    }

    @Test
    public void clearingLevelTenEndsOnTheWinScreenAndTheRightSoftKeyGoesToTheMenu() {
        LevelMenu.setMaxUnlocked(10);
        Game.play(10);
        Game.clearBoard();
        Game.paintUntil(5, 5);
        assertEquals(5, GameScreen.gameState);
        // The right soft key leaves the win screen for the menu with the score reset.
        Game.keys(-7);
        assertEquals(0, GameScreen.gameState);
        assertEquals(0, Game.get("score"));
    }
}
