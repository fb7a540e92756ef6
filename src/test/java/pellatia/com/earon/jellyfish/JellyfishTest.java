package pellatia.com.earon.jellyfish;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pellatia.com.earon.R;
import pellatia.com.earon.Telefono;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JellyfishTest {

    @Test
    public void calculateInSampleSize() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 1000;
        o.outHeight = 2000;
        assertEquals(4, JellyConstants.calculateInSampleSize(o, 250, 500));
        assertEquals(2, JellyConstants.calculateInSampleSize(o, 251, 400));
        assertEquals(1, JellyConstants.calculateInSampleSize(o, 1000, 2001));
    }

    @Test
    public void medusaTraMargineEFondo() {
        Telefono.pronto(true);
        GameView g = Robolectric.buildActivity(JellyfishActivity.class).setup().get().findViewById(R.id.gameId);
        Jellyfish j = g.getJellyfish();
        j.setInterval(0.1);
        j.setAccelerazione(-1e5);
        j.update();
        j.update();
        assertEquals(JellyConstants.TOP_MARGIN, j.getY(), 0);
        j.setAccelerazione(1e5);
        j.update();
        j.update();
        assertEquals(JellyConstants.SCREEN_HEIGHT - JellyConstants.JELLY_HEIGHT, j.getY(), 0);
    }
}
