package unnamed;

import java.util.TimerTask;

// the game's 100 ms beat: the clock and the animations move on it
public class TickTask extends TimerTask {
    private GameCallback callback;

    public TickTask(GameScreen screen) {
        this.callback = screen;
    }

    /**
     * tick comes before refresh so the repaint shows the new state.
     */
    public void run() {
        this.callback.tick();
        this.callback.refresh();
    }
}
