package pellatia.com.earon.jellyfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LruCache;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game surface: MainThread calls update and draw once a frame while the surface exists.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private MainThread thread;
    private Sfondo sfondo;
    private Jellyfish jellyfish;

    public GameView(Context context, LruCache<String, Bitmap> mMemoryCache) {
        super(context);
        getHolder().addCallback(this);
        sfondo = new Sfondo(context, mMemoryCache);
        jellyfish = new Jellyfish(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        thread = new MainThread(getHolder(), this);
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Stops the loop and waits for it to end. Also called from JellyfishActivity.onPause, where
     * the surface may never have been created.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (thread == null) {
            return;
        }
        thread.setRunning(false);
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The jellyfish moves only while the sensor is connected and the round is on. A fish that
     * touches it ends the round.
     */
    public void update() {
        sfondo.update();
        if (JellyConstants.DEVICE_CONNECTED && !JellyfishActivity.gameOver) {
            jellyfish.update();
            // The fish rectangles are in window coordinates.
            int[] loc = new int[2];
            getLocationInWindow(loc);
            int left = loc[0] + (int) jellyfish.getX();
            int top = loc[1] + (int) jellyfish.getY();
            Rect medusa = new Rect(left, top, left + JellyConstants.JELLY_WIDTH, top + JellyConstants.JELLY_HEIGHT);
            for (Rect r : JellyfishActivity.getRectFromView()) {
                if (Rect.intersects(medusa, r)) {
                    JellyfishActivity.gameOver = true;
                    JellyfishActivity.die(this);
                    break;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        sfondo.draw(canvas);
        jellyfish.draw(canvas);
    }

    public Jellyfish getJellyfish() {
        return jellyfish;
    }

    public void setJellyAcceleration(double accelerazione) {
        jellyfish.setAccelerazione(accelerazione);
    }

    public void setJellyInterval(double interval) {
        jellyfish.setInterval(interval);
    }
}
