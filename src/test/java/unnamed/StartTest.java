/*
 * The first launch opens on the title: state 0 with showIntro set, and the game canvas becomes
 * current. With showIntro forced back on, a fire key or a touch only clears it and the game stays
 * on the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.scrameBall.ScrameBall;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void opensOnTheTitleAndAKeyOrATouchLeavesItForTheMenu() {
        GameScreen screen = Game.start();
        assertTrue(Game.openedOnTitle);
        // Polls for up to about one second (50 × 20 ms) for the canvas to become current.
        for (int i = 0; i < 50 && Display.getDisplay(ScrameBall.midlet).getCurrent() == null; i++) {
            Game.sleep(20);
        }
        assertSame(screen, Display.getDisplay(ScrameBall.midlet).getCurrent());
        Game.toMenu();
        Game.set("showIntro", Boolean.TRUE);
        Game.keys(-5);
        assertEquals(0, GameScreen.gameState);
        assertEquals(Boolean.FALSE, Game.read("showIntro"));
        Game.set("showIntro", Boolean.TRUE);
        Game.press(10, 10);
        assertEquals(0, GameScreen.gameState);
        assertEquals(Boolean.FALSE, Game.read("showIntro"));
    }
}
