/*
 * Image sizing helpers: a percentage of a length, and nearest-pixel resizing done through ARGB
 * pixel arrays.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageUtil {
    public static int scaledSize(int size, int percent) {
        // Rounds down, e.g. 12% of 320 is 38.
        return (size * percent) / 100;
    }

    // a copy resized to width x height, nearest pixel, alpha kept
    public static Image scaleImage(Image image, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each target pixel takes the source pixel at the proportional position. Scaling
                // 30 wide to 90, target x 45 reads source x 45 * 30 / 90 = 15.
                scaled[y * width + x] = source[((y * sourceHeight) / height) * sourceWidth + (x * sourceWidth) / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }
}
