package com.sensiblemobiles.scrameBall;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import smapps.AdCallback;

public class GameAssets {
    // drawn centred under the title, menu and dialog screens
    public static Image overlayImage;
    // true: the cursor shows on filled cells only
    public static boolean onlyFilled = false;
    // hears a full-screen ad's actions while one runs
    public static AdCallback fullAdListener;

    static {
        // If the image cannot be read, the trace is printed and overlayImage stays null; loading
        // the class still succeeds.
        try {
            overlayImage = Image.createImage("/res/menu/overlay.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
