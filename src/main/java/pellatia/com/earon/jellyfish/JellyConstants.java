package pellatia.com.earon.jellyfish;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Sizes and physics shared by the game classes. JellyfishActivity fills the screen size, the
 * threshold and the mass before the game runs.
 */
public class JellyConstants {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static boolean DEVICE_CONNECTED;
    public static float SOGLIA_COMPENSAZIONE;
    public static float MASSA;
    // Gravity in pixels per second squared.
    public static double G_PIXEL;
    public static int targetFPS = 30;
    public static int JELLY_WIDTH;
    public static int JELLY_HEIGHT;
    // The highest y the jellyfish may reach.
    public static int TOP_MARGIN;

    /**
     * The screen height stands for 20 m of water, so a jellyfish left to fall crosses it in
     * about 2 s.
     */
    public static void setgPixel(int screenHeight) {
        G_PIXEL = 9.81 * screenHeight / 20;
    }

    // Seconds per frame.
    public static double getInterval() {
        return 1.0 / targetFPS;
    }

    /**
     * The largest power of two that keeps both sides at least the requested size, e.g. 1000×2000
     * to 250×500 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The top tenth of the background is the sky above the water line, where the jellyfish may
     * not go.
     */
    public static void setTopMargin(Bitmap sfondo) {
        TOP_MARGIN = sfondo.getHeight() / 10;
    }
}
