/*
 * Robolectric tests for the template list and editor: choosing a template from the settings page,
 * building, saving and deleting a new one, and the default template opening read-only. riga asks
 * the list adapter for a fresh row view at a position, not the one on screen. apri taps that row's
 * detail button and starts the editor with the intent it produced.
 */
package pellatia.com.earon.rec;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import pellatia.com.earon.MainActivity;
import pellatia.com.earon.R;
import pellatia.com.earon.Telefono;
import pellatia.com.earon.db.Modello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelliTest {

    private static View riga(ModelliActivity a, int posizione) {
        ListView lv = (ListView) a.findViewById(R.id.lv_modelli);
        // convertView is null, so the adapter builds a new view, whose listeners still fire on the
        // clicks the tests make.
        return lv.getAdapter().getView(posizione, null, lv);
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Opens the editor from the row's detail button.
    private static ModelloDetailActivity apri(ModelliActivity a, int posizione) {
        riga(a, posizione).findViewById(R.id.button_modello_detail).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(ModelloDetailActivity.class, i).setup().get();
    }

    @Test
    public void sceltoModelloSulleImpostazioni() {
        Telefono.pronto(true);
        Telefono.prefs().edit().putInt("viewpager_position", 1).commit();
        // Row 0 is the default template, so this one, the first inserted, becomes row 1 with id 1.
        new Modello(new ArrayList<>(Arrays.asList(30, 10, 30)), "Apnea").inserisciModello(Telefono.app());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((View) main.get().findViewById(R.id.modello_impost).getParent()).performClick();
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        ModelliActivity a = Robolectric.buildActivity(ModelliActivity.class, i).setup().get();
        // A tap on the inactive bar selects its row.
        ((ViewGroup) riga(a, 1).findViewById(R.id.modello_list_item_barra)).getChildAt(1).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, Telefono.prefs().getInt("modelloId", 0));
        // Pause and resume make the settings page reread the chosen template.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Apnea", testo(main.get().getWindow().getDecorView(), R.id.modello_impost));
    }

    @Test
    public void nuovoModelloSalvatoEdEliminato() {
        ActivityController<ModelliActivity> lista = Robolectric.buildActivity(ModelliActivity.class).setup();
        shadowOf(lista.get()).clickMenuItem(R.id.action_add_modello);
        Intent i = shadowOf(lista.get()).getNextStartedActivity();
        // -2 is the id the list passes for a new template.
        assertEquals(-2L, i.getLongExtra("idModello", 0));
        ModelloDetailActivity d = Robolectric.buildActivity(ModelloDetailActivity.class, i).setup().get();
        ViewGroup barra = (ViewGroup) d.findViewById(R.id.modello_detail_barra);
        barra.getChildAt(0).performClick();
        NumberPicker np = (NumberPicker) d.findViewById(R.id.np_modello);
        assertEquals(30, np.getValue());
        // The listener is called directly because setting a NumberPicker's value in code does not
        // fire it; the first interval goes from 30 to 45.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 30, 45);
        d.findViewById(R.id.plus_button).performClick();
        d.findViewById(R.id.plus_button).performClick();
        d.findViewById(R.id.minus_button).performClick();
        // Two plus presses and one minus press leave two bars.
        assertEquals(2, barra.getChildCount());
        // The picker still shown after the selected last interval went turns the new last one.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 30, 40);
        ((TextView) d.findViewById(R.id.titolo_template)).setText("Apnea");
        shadowOf(d).clickMenuItem(R.id.action_save_modello);
        assertTrue(d.isFinishing());

        lista.pause().resume();
        View r = riga(lista.get(), 1);
        assertEquals("Apnea", testo(r, R.id.modello_list_item_title));
        // 45 + 40 = 85 seconds, shown as 01:25.
        assertEquals("01:25", testo(r, R.id.modello_list_item_durata));

        // Row 1 is the new template; deleting it from its editor leaves only the default.
        shadowOf(apri(lista.get(), 1)).clickMenuItem(R.id.action_delete_modello);
        lista.pause().resume();
        assertEquals(1, ((ListView) lista.get().findViewById(R.id.lv_modelli)).getCount());
    }

    @Test
    public void modelloDefaultSoloLettura() {
        ModelliActivity a = Robolectric.buildActivity(ModelliActivity.class).setup().get();
        ModelloDetailActivity d = apri(a, 0);
        // Idles first so the menu items' visibility is checked after any posted menu setup.
        ShadowLooper.idleMainLooper();
        Toolbar t = (Toolbar) d.findViewById(R.id.toolbar);
        assertFalse(t.getMenu().findItem(R.id.action_save_modello).isVisible());
        assertFalse(t.getMenu().findItem(R.id.action_delete_modello).isVisible());
    }
}
