package pellatia.com.earon.jellyfish;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class JellyConstants {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static boolean DEVICE_CONNECTED;
    public static float SOGLIA_COMPENSAZIONE;
    public static float MASSA;
    public static double G_PIXEL;
    public static int targetFPS = 30;
    public static int JELLY_WIDTH;
    public static int JELLY_HEIGHT;
    public static void setgPixel(int screenHeight) { }
    public static double getInterval() { return 1.0 / targetFPS; }
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { return 1; }
    public static void setTopMargin(Bitmap sfondo) { }
}
