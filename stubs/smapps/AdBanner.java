/*
 * Stand-in for the smapps ad SDK's banner, which is not available here.
 * It shows no ad and reaches no network: no banners take room (heights 0),
 * drawAd answers false so the game moves straight on, and the rest does nothing.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdBanner {
    public static int ACTION_DISMISS = 1;

    public static AdBanner create(MIDlet midlet, int width, int height, Canvas canvas, AdCallback callback, boolean rfwp) {
        return new AdBanner();
    }

    public int getTopHeight() {
        return 0;
    }

    public int getBottomHeight() {
        return 0;
    }

    public void draw(Graphics g, int x, int y) {
    }

    public boolean drawAd(Graphics g) {
        return false;
    }

    public void setVisible(boolean visible) {
    }

    public void setLocked(boolean locked) {
    }

    public void setFocus(boolean top, boolean bottom) {
    }

    public void handleKey(int keyCode) {
    }

    public void handlePointer(int x, int y) {
    }
}
