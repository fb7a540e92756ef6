package pellatia.com.earon.jellyfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private Jellyfish jellyfish = new Jellyfish();
    public GameView(Context context, LruCache<String, Bitmap> cache) { super(context); }
    public void surfaceCreated(SurfaceHolder holder) { }
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
    public void surfaceDestroyed(SurfaceHolder holder) { }
    public void update() { }
    public Jellyfish getJellyfish() { return jellyfish; }
    public void setJellyAcceleration(double a) { }
    public void setJellyInterval(double i) { }
}
