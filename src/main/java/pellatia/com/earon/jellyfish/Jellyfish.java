package pellatia.com.earon.jellyfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import pellatia.com.earon.R;

/**
 * The player: it starts in the middle of the screen and moves only vertically, driven by the
 * acceleration that the pressure gives (positive is downward).
 */
public class Jellyfish implements CharacterGame {
    private Bitmap image;
    private float x, y;
    // Pixels per second, positive downward.
    private double velocita;
    private double accelerazione;
    private double interval;

    public Jellyfish(Context context) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.medusa);
        // A fifth of the screen width, keeping the drawable's proportions.
        JellyConstants.JELLY_WIDTH = JellyConstants.SCREEN_WIDTH / 5;
        JellyConstants.JELLY_HEIGHT = JellyConstants.JELLY_WIDTH * b.getHeight() / b.getWidth();
        image = Bitmap.createScaledBitmap(b, JellyConstants.JELLY_WIDTH, JellyConstants.JELLY_HEIGHT, true);
        x = (JellyConstants.SCREEN_WIDTH - JellyConstants.JELLY_WIDTH) / 2f;
        y = (JellyConstants.SCREEN_HEIGHT - JellyConstants.JELLY_HEIGHT) / 2f;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setAccelerazione(double accelerazione) {
        this.accelerazione = accelerazione;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(image, x, y, null);
    }

    /**
     * One step of interval seconds. At the top margin or the bottom of the screen the jellyfish
     * stops there.
     */
    public void update() {
        velocita += accelerazione * interval;
        y += velocita * interval;
        if (y < JellyConstants.TOP_MARGIN) {
            y = JellyConstants.TOP_MARGIN;
            velocita = 0;
        } else if (y > JellyConstants.SCREEN_HEIGHT - JellyConstants.JELLY_HEIGHT) {
            y = JellyConstants.SCREEN_HEIGHT - JellyConstants.JELLY_HEIGHT;
            velocita = 0;
        }
    }
}
