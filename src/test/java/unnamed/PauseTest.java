/*
 * Pauses and resumes a level through the emulator's host calls. Pausing shows state 6 and holds
 * the clock. Resuming keeps the same GameScreen, the left soft key restarts play and the clock,
 * and the right soft key leaves for the menu. Pausing on the menu leaves state 0 alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.scrameBall.LevelMenu;
import com.sensiblemobiles.scrameBall.ScrameBall;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void pausingAGameShowsThePausedScreenAndTheSoftKeysResumeOrLeave() throws Exception {
        LevelMenu.setMaxUnlocked(1);
        Game.play(1);
        GameScreen screen = Game.screen;
        MIDletAccess host = MIDletBridge.getMIDletAccess(ScrameBall.midlet);
        host.pauseApp();
        assertEquals(6, GameScreen.gameState);
        int left = Game.get("timeLeft");
        // Longer than one clock second, so a running clock would have dropped by now.
        Game.sleep(1200);
        assertEquals(left, Game.get("timeLeft"));
        host.startApp();
        assertSame(screen, GameScreen.instance);
        Game.keys(-6);
        assertEquals(1, GameScreen.gameState);
        Game.sleep(1200);
        assertTrue(Game.get("timeLeft") < left);
        host.pauseApp();
        Game.keys(-7);
        assertEquals(0, GameScreen.gameState);
        host.pauseApp();
        assertEquals(0, GameScreen.gameState);
    }
}
