package unnamed;

// what the board and the timer call back on the game's canvas
public interface GameCallback {
    /**
     * TickTask calls this on the timer thread, before refresh.
     */
    void tick();

    void refresh();
}
