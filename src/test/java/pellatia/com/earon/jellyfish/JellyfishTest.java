/*
 * Robolectric tests for the jellyfish game driven by pressure. They cover the jellyfish rising or
 * sinking, the elapsed time and score shown, a fish collision ending the game and keeping the best
 * score, the fish's wait, bitmap sample sizes and the jellyfish held on screen. gioca opens the
 * game through the main menu with threshold 0.5 and a chosen record, then connects a sensor at
 * 1000 hPa, so campioni's relativa is the relative pressure. discesa steps five frames and returns
 * the change in y, where positive means downward.
 */
package pellatia.com.earon.jellyfish;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pellatia.com.earon.MainActivity;
import pellatia.com.earon.R;
import pellatia.com.earon.SensoreUba;
import pellatia.com.earon.Telefono;
import pellatia.com.earon.application.EaronApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JellyfishTest {
    private ActivityController<JellyfishActivity> c;
    private GameView g;
    private SensoreUba sensore;
    private ViewGroup second;

    // The game opened from the main menu, threshold 0.5, the sensor connected at 1000 hPa.
    private void gioca(int record) {
        Telefono.pronto(true);
        // "score" is the stored record that the game shows and updates.
        Telefono.prefs().edit().putString("soglia", "0.5").putInt("score", record).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(m).clickMenuItem(R.id.action_game);
        // Built from the intent the menu item started rather than from a bare one.
        c = Robolectric.buildActivity(JellyfishActivity.class, shadowOf(m).getNextStartedActivity()).setup();
        g = c.get().findViewById(R.id.gameId);
        // The fish onResume placed would swim on connection; the test places its own.
        second = c.get().findViewById(R.id.secondLayout);
        // Index count − 2 assumes that fish sits just before the last child.
        second.removeViewAt(second.getChildCount() - 2);
        sensore = new SensoreUba("UBA 01", "00:11:22:33:44:55", 1000f, 20f, 80);
        ((EaronApplication) Telefono.app()).connectToDevice(sensore.getDevice());
        sensore.rispondi();
    }

    // n samples at 1000 + relativa hPa
    private void campioni(int n, float relativa) {
        for (int i = 0; i < n; i++) {
            sensore.notifica(1000 + relativa, 20f);
        }
    }

    // How far the jellyfish moves down in five frames.
    private float discesa() {
        float y = g.getJellyfish().getY();
        for (int i = 0; i < 5; i++) {
            g.update();
        }
        return g.getJellyfish().getY() - y;
    }

    private String testo(int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    @Test
    public void pressioneSollevaLaMedusaFinchePesceLaTocca() {
        gioca(0);
        assertEquals(View.GONE, c.get().findViewById(R.id.progressBar).getVisibility());
        campioni(1, 0f);
        // At relative 0 the jellyfish sinks; at 3 it rises.
        assertTrue(discesa() > 0);
        campioni(1, 3f);
        assertTrue(discesa() < 0);
        assertEquals("1 s", testo(R.id.tempo_jelly));
        assertEquals("3 hPa", testo(R.id.pressione_jelly));
        assertEquals("50", testo(R.id.punteggio_jelly));
        // Samples 2 to 8 keep "1 s" and the ninth shows "2 s", adding 30 points: 50 + 30 = 80.
        campioni(7, 3f);
        assertEquals("1 s", testo(R.id.tempo_jelly));
        campioni(1, 2.25f);
        assertEquals("2 s", testo(R.id.tempo_jelly));
        assertEquals("2.25 hPa", testo(R.id.pressione_jelly));
        assertEquals("80", testo(R.id.punteggio_jelly));

        View pesce = JellyfishActivity.createNewFish(c.get(), true, second.getChildCount() - 1);
        // Runs the work posted while adding the fish before the fish is moved onto the jellyfish.
        ShadowLooper.idleMainLooper();
        pesce.setX(g.getJellyfish().getX());
        pesce.setY(g.getJellyfish().getY());
        g.update();
        assertTrue(JellyfishActivity.gameOver);
        // The activity is seen finishing only after the main looper has run.
        ShadowLooper.idleMainLooper();
        assertTrue(c.get().isFinishing());
        c.pause();
        // The score of 80 beats the record of 0 and is saved when the game pauses.
        assertEquals(80, Telefono.prefs().getInt("score", 0));
    }

    @Test
    public void ilPesceAspettaSenzaFermareLoSchermo() {
        gioca(0);
        ImageView pesce = JellyfishActivity.createNewFish(c.get(), true, second.getChildCount() - 1);
        JellyfishActivity.animateFish(c.get(), pesce);
        long pausa = pesce.animate().getStartDelay();
        // The fish's wait is a start delay on its view animation, between 100 and 2000 ms, rather
        // than a pause of the screen.
        assertTrue(pausa >= 100 && pausa <= 2000);
    }

    @Test
    public void puntiPerScartoDallaSoglia() {
        gioca(200);
        float[] scarti = {2, 3, 5, 10, 15, 15.5f, 0};
        // punti[i] is the award for deviation scarti[i] above the 0.5 threshold; the final 0 batch
        // only triggers the report for 15.5, which earns 0.
        int[] punti = {50, 30, 18, 13, 5, 0};
        int punteggio = 0;
        campioni(1, 0.5f + scarti[0]);
        // Each report counts the largest deviation of the eight samples before it.
        for (int i = 1; i < scarti.length; i++) {
            campioni(8, 0.5f + scarti[i]);
            punteggio += punti[i - 1];
            assertEquals(String.valueOf(punteggio), testo(R.id.punteggio_jelly));
        }
        c.pause();
        assertEquals("200", testo(R.id.max_punteggio_jelly));
        // The total 50 + 30 + 18 + 13 + 5 + 0 = 116 stays below the record of 200, so the record
        // is unchanged.
        assertEquals(200, Telefono.prefs().getInt("score", 0));
    }

    @Test
    public void calculateInSampleSize() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 1000;
        o.outHeight = 2000;
        // A 1000 × 2000 image requested at 250 × 500 gives 4; widening the request to 251 gives 2;
        // a request larger than the image gives 1.
        assertEquals(4, JellyConstants.calculateInSampleSize(o, 250, 500));
        assertEquals(2, JellyConstants.calculateInSampleSize(o, 251, 400));
        assertEquals(1, JellyConstants.calculateInSampleSize(o, 1000, 2001));
    }

    @Test
    public void medusaTraMargineEFondo() {
        Telefono.pronto(true);
        GameView g = Robolectric.buildActivity(JellyfishActivity.class).setup().get().findViewById(R.id.gameId);
        Jellyfish j = g.getJellyfish();
        // Huge accelerations with a 0.1 interval push the jellyfish past either edge within two
        // updates, so the checks see the clamped position: TOP_MARGIN at the top, SCREEN_HEIGHT −
        // JELLY_HEIGHT at the bottom.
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
