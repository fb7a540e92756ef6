/*
 * Robolectric tests for the main screen and the settings it links to. They cover the first start
 * opening the legal notes, the pager titles, the floating button and menu targets, and accepting
 * the notes. They also check each settings row's target screen and the chosen profile and
 * thresholds coming back to the settings page. avvia stores the pager page before launching and
 * idles the main looper so posted work has run. classe turns a started intent into the class of
 * its target for comparison.
 */
package pellatia.com.earon;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pellatia.com.earon.application.EaronApplication;
import pellatia.com.earon.bluetooth.ManagerBluetoothNoLocalization;
import pellatia.com.earon.impostazioni.ListaDevicesActivity;
import pellatia.com.earon.impostazioni.NoteLegaliActivity;
import pellatia.com.earon.impostazioni.SoglieActivity;
import pellatia.com.earon.jellyfish.JellyfishActivity;
import pellatia.com.earon.rec.ModelliActivity;
import pellatia.com.earon.rec.ProfiliActivity;
import pellatia.com.earon.rec.RecActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity avvia(int pagina) {
        // Saved before the build so MainActivity opens on this page; page 1 is titled "Settings".
        Telefono.prefs().edit().putInt("viewpager_position", pagina).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static String testo(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Class<?> classe(Intent i) {
        try {
            // Works only for explicit intents: an intent without a component throws here, which is
            // why the document-open intent is checked by its action instead.
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void primoAvvioApreNoteLegaliPoiPagineFabEMenu() {
        // pronto(false) leaves firstTime unset, so the first start opens the legal notes.
        Telefono.pronto(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((EaronApplication) a.getApplication()).mb instanceof ManagerBluetoothNoLocalization);
        // Each getNextStartedActivity call takes the oldest intent still queued, so this one,
        // started on create, must be consumed before the button and menu checks.
        assertEquals(NoteLegaliActivity.class, classe(shadowOf(a).getNextStartedActivity()));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals("Diary", pager.getAdapter().getPageTitle(0));
        assertEquals("Settings", pager.getAdapter().getPageTitle(1));
        a.findViewById(R.id.fab).performClick();
        assertEquals(RecActivity.class, classe(shadowOf(a).getNextStartedActivity()));
        shadowOf(a).clickMenuItem(R.id.action_game);
        assertEquals(JellyfishActivity.class, classe(shadowOf(a).getNextStartedActivity()));
        shadowOf(a).clickMenuItem(R.id.action_import);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void noteLegaliSoloAccettandoPoiFrecciaSu() {
        Telefono.pronto(false);
        ActivityController<NoteLegaliActivity> c = Robolectric.buildActivity(NoteLegaliActivity.class).setup();
        NoteLegaliActivity n = c.get();
        // Before accepting, back does not close the screen.
        n.onBackPressed();
        assertFalse(n.isFinishing());
        View accetta = n.findViewById(R.id.button_accept);
        assertEquals(View.VISIBLE, accetta.getVisibility());
        accetta.performClick();
        assertTrue(n.isFinishing());
        // Accepting stores firstTime false, which the second opening below reads to hide the
        // button and show the up arrow leading to MainActivity.
        assertFalse(Telefono.prefs().getBoolean("firstTime", true));

        NoteLegaliActivity dopo = Robolectric.buildActivity(NoteLegaliActivity.class).setup().get();
        assertEquals(View.GONE, dopo.findViewById(R.id.button_accept).getVisibility());
        int opzioni = dopo.getSupportActionBar().getDisplayOptions();
        assertTrue((opzioni & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(dopo).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class, classe(dopo.getSupportParentActivityIntent()));
    }

    @Test
    public void impostazioniMostranoValoriEApronoLeSchermate() {
        Telefono.pronto(true);
        MainActivity a = avvia(1);
        // Defaults on a fresh install with no profile, template or device chosen.
        assertEquals("Free", testo(a, R.id.profilo_impost));
        assertEquals("Default template", testo(a, R.id.modello_impost));
        assertEquals("Select a device", testo(a, R.id.periferica_connessa_sub));
        int[] righe = {R.id.profilo_impost, R.id.modello_impost, R.id.soglia_impost, R.id.periferica_connessa_tv};
        Class<?>[] schermate = {ProfiliActivity.class, ModelliActivity.class, SoglieActivity.class, ListaDevicesActivity.class};
        for (int i = 0; i < righe.length; i++) {
            ((View) a.findViewById(righe[i]).getParent()).performClick();
            assertEquals(schermate[i], classe(shadowOf(a).getNextStartedActivity()));
        }
    }

    @Test
    public void profiloESoglieScelteTornanoNelleImpostazioni() {
        Telefono.pronto(true);
        ProfiliActivity p = Robolectric.buildActivity(ProfiliActivity.class).setup().get();
        ListView lv = (ListView) p.findViewById(R.id.lv_profili);
        // Row 2 is the profile that later appears as "Advanced Frenzel".
        shadowOf(lv).performItemClick(2);
        assertTrue(p.isFinishing());

        ActivityController<SoglieActivity> c = Robolectric.buildActivity(SoglieActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.soglia_et)).setText("5");
        ((EditText) c.get().findViewById(R.id.liminf_et)).setText("2");
        // The typed thresholds are stored when the screen pauses, so no save button is pressed.
        c.pause();

        MainActivity a = avvia(1);
        assertEquals("Advanced Frenzel", testo(a, R.id.profilo_impost));
        assertEquals("Threshold 5 Min 2", testo(a, R.id.soglia_impost));
        // The upper limit left empty is stored as an empty string, not left out.
        assertEquals("", Telefono.prefs().getString("limsup", null));
    }
}
