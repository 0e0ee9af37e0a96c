/*
 * MIDlet entry point. The constructor stores itself in the static midlet. startApp builds one
 * GameScreen on the first start and only re-shows it on later resumes, so a paused game keeps its
 * state. pauseApp turns the playing state 1 into 6 and leaves every other state unchanged.
 */
package com.sensiblemobiles.scrameBall;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class ScrameBall extends MIDlet {
    public static ScrameBall midlet;
    // handed to the ad SDK
    public static boolean isRFWP;
    // 1 while a full-screen ad runs, 2 once the game's canvas paints
    public int fulladSkipAction;
    private GameScreen gameScreen;

    public ScrameBall() {
        midlet = this;
    }

    protected void startApp() {
        if (this.gameScreen == null) {
            this.gameScreen = new GameScreen(this);
        }
        callMainCanvas();
    }

    protected void pauseApp() {
        if (GameScreen.gameState == 1) {
            GameScreen.gameState = 6;
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void callMainCanvas() {
        Display.getDisplay(this).setCurrent(this.gameScreen);
    }

    public static boolean isNokiaAsha501() {
        // Null is checked because the property may be absent. The test needs both a "Nokia" prefix
        // and "501" somewhere in the value.
        String platform = System.getProperty("microedition.platform");
        return platform != null && platform.startsWith("Nokia") && platform.indexOf("501") != -1;
    }
}
