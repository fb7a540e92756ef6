/*
 * Robolectric tests that run MainActivity and RecActivity end to end. They record a session from
 * the simulated UBA sensor, list it in the diary and reopen it, delete by long press, and import
 * sessions from JSON. They also check the step and round arithmetic and the text form of Sessione
 * and Misura. salva writes sessions straight to storage. diario builds MainActivity and sets the
 * shared main field, which righe and importa then read, so each test calls diario before either of
 * them.
 */
package pellatia.com.earon.rec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pellatia.com.earon.MainActivity;
import pellatia.com.earon.R;
import pellatia.com.earon.SensoreUba;
import pellatia.com.earon.Telefono;
import pellatia.com.earon.application.EaronApplication;
import pellatia.com.earon.db.Modello;
import pellatia.com.earon.utils.ModelloBarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecTest {
    /**
     * Set by diario; righe, importa and the tests read the same controller, so it must be built
     * before they run.
     */
    private ActivityController<MainActivity> main;

    @SafeVarargs
    private static <T> ArrayList<T> lista(T... v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    /**
     * Every session stored this way gets steps [1, 1], and its measures are added in argument
     * order.
     */
    private static void salva(double inizio, boolean importata, String mode, Misura... dati) {
        Sessione s = new Sessione(Telefono.app());
        for (Misura m : dati) {
            s.addMisura(m);
        }
        s.setStartDate(inizio);
        s.setSteps(lista(1, 1));
        s.setMode(mode);
        s.setImported(importata);
        s.salvaSessione();
    }

    private ListView diario() {
        Telefono.pronto(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return righe();
    }

    private ListView righe() {
        // Runs posted main-thread work before reading, so rows loaded after setup or resume are
        // present.
        ShadowLooper.idleMainLooper();
        ListView lv = (ListView) main.get().findViewById(R.id.lv_diario);
        // The shadow makes the ListView create its child views; without it getChildAt would find
        // no rows.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String testo(View v, int id) {
        TextView tv = (TextView) v.findViewById(id);
        // Hidden text views (INVISIBLE or GONE) give null, so an assert can expect a header to be
        // absent.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    private static ArrayList<String> modi() {
        ArrayList<String> modi = new ArrayList<>();
        // Keeps the order returned by getSessioni, which ordineSessioni pins down.
        for (Sessione s : Sessione.getSessioni(Telefono.app())) {
            modi.add(s.getMode());
        }
        return modi;
    }

    @Test
    public void registraTrovaERivedi() {
        new Modello(lista(1, 1), "Breve").inserisciModello(Telefono.app());
        Telefono.prefs().edit().putInt("modelloId", 1).putString("titoloModello", "Breve").putInt("profilo", 1)
                .putString("soglia", "0.5").commit();
        SensoreUba sensore = new SensoreUba("UBA-1", "00:11:22:33:44:55", 1000, 20, 90);
        diario().getRootView().findViewById(R.id.fab).performClick();
        main.pause();
        RecActivity rec = Robolectric.buildActivity(RecActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Before any device is connected a dialog is showing; rispondi answers the queued GATT
        // requests and the dialog closes.
        Dialog nessuno = ShadowDialog.getLatestDialog();
        assertTrue(nessuno.isShowing());
        ((EaronApplication) Telefono.app()).connectToDevice(sensore.getDevice());
        sensore.rispondi();
        assertFalse(nessuno.isShowing());
        rec.findViewById(R.id.rec_btn).performClick();
        // The first pass idles 0 ms and later passes 500 ms each, so samples arrive at 0, 500,
        // 1000 and 1500 ms with raw pressures 1001 to 1004.
        for (int i = 1; i <= 4; i++) {
            ShadowLooper.idleMainLooper(i == 1 ? 0 : 500, TimeUnit.MILLISECONDS);
            sensore.notifica(1000 + i, 21);
        }
        TextView pressione = (TextView) rec.findViewById(R.id.pressione_tv);
        // The shown 4.00 is the raw 1004 less the 1000 the sensor held at connection; the expected
        // strings below show the same offset for every sample.
        assertEquals("4.00 Round 1 / 1", pressione.getText() + " " + testo(rec.getWindow().getDecorView(), R.id.giro_tv));
        // At 1500 ms with steps [1, 1] in seconds, the second step is running, which uses the
        // pause colour.
        assertEquals(rec.getColor(R.color.pausecolor), pressione.getCurrentTextColor());
        // 500 ms more reaches the total 2000 ms, and the activity finishes.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(rec.isFinishing());

        main.resume();
        View riga = righe().getChildAt(0);
        // The newest session is row 0; 00:02 s is the 2 s total of the template steps.
        assertEquals("00:02 s Profile: Frenzel", testo(riga, R.id.durata_tv) + " " + testo(riga, R.id.profilo_tv));
        assertEquals(lista(1, 1), ((ModelloBarView) riga.findViewById(R.id.modello_bar_diario)).getIntervalli());
        riga.performClick();
        ActivityController<RecActivity> letta = Robolectric.buildActivity(RecActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        View v = letta.get().getWindow().getDecorView();
        assertEquals(Arrays.asList(testo(riga, R.id.data_tv), "Breve", "Profile: Frenzel", "00:02 s"), Arrays.asList(testo(v, R.id.rec_data_tv),
                testo(v, R.id.rec_modello_tv), testo(v, R.id.rec_profilo_tv), testo(v, R.id.rec_durata_tv)));
        // Four samples give three line segments; the first falls in the blow step and the last in
        // the pause step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        v.findViewById(R.id.grafico).draw(canvas);
        ShadowLegacyCanvas tela = (ShadowLegacyCanvas) Shadow.extract(canvas);
        assertEquals(3, tela.getLinePaintHistoryCount());
        assertEquals(rec.getColor(R.color.soffiocolor), tela.getDrawnLine(0).paint.getColor());
        assertEquals(rec.getColor(R.color.pausecolor), tela.getDrawnLine(2).paint.getColor());
        ((TextView) v.findViewById(R.id.descr_et)).setText("Lago");
        // Pausing the reader saves the description typed just before.
        letta.pause();

        Sessione s = Sessione.getSessioni(rec).get(0);
        ArrayList<String> dati = new ArrayList<>();
        for (Misura m : s.getData()) {
            // Layout passes move the test clock a little, so the timestamps are checked to the half second.
            dati.add(m.creaStringa().replaceAll("\\d+$", "") + m.getTimestamp() / 500);
        }
        // Dividing by 500 maps the samples at 0, 500, 1000 and 1500 ms to 0 to 3; any time from
        // 1000 to 1499 ms gives 2.
        assertEquals(lista("1.0^1001.0^21.0^0", "2.0^1002.0^21.0^1", "3.0^1003.0^21.0^2", "4.0^1004.0^21.0^3"), dati);
        // No maximum pressure was set, so it stays null, while the threshold string 0.5 becomes
        // the compensation value.
        assertEquals(Arrays.asList("Lago", "UBA-1", "Breve", 0.5f, null), Arrays.asList(s.getDescr(), s.getPeripheralName(),
                s.getTemplateName(), s.getCompPressure(), s.getMaxPressure()));
    }

    @Test
    public void cancellaDalDiario() {
        // B has the later start date, so it is row 0 and is the one deleted.
        salva(1600000000, false, "A");
        salva(1700000000, false, "B");
        // A held press: the long press asks, and its release opens no session.
        View riga = diario().getChildAt(0);
        // Down, an idle of twice the long-press timeout, then up on the same row: the long press
        // fires and the release must not open anything.
        long t = SystemClock.uptimeMillis();
        riga.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        riga.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, righe().getAdapter().getCount());
        assertEquals(lista("A"), modi());
        // The page shown again after its last session left storage has no rows.
        Sessione.deleteSessione(Telefono.app(), Sessione.getSessioni(Telefono.app()).get(0).getId());
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        // Moving the pager away and back makes the diary page reload from storage.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(0, righe().getAdapter().getCount());
    }

    private void importa(String json) {
        MainActivity a = main.get();
        // The hash gives each JSON body its own URI, so a second import does not reuse the first
        // stream.
        Uri uri = Uri.parse("content://import/" + json.hashCode());
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(json.getBytes()));
        shadowOf(a).clickMenuItem(R.id.action_import);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Pausing before the result and resuming after it mirrors leaving the app for the picker,
        // and resume shows the new rows.
        main.pause();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        main.resume();
    }

    @Test
    public void importaSessioni() {
        salva(1500000000, false, "A");
        diario();
        String m = "{\"pressure\":1.5,\"rawPressure\":1001.5,\"temperature\":20,\"timestamp\":500}";
        // The first entry has a start and stop date, a template and one measure; the second has
        // one step, no data and no stop date.
        importa("[{\"startDate\":1600000000,\"stopDate\":1600000002,\"templateName\":\"T\",\"mode\":\"C\","
                + "\"steps\":[1,1],\"data\":[" + m + "]},\n{\"startDate\":1700000000,\"mode\":\"B\",\"steps\":[2],\"data\":[]}]");
        ListView lv = righe();
        // The app-made A comes first, then the imported ones newest first: B at 1700000000 before
        // C at 1600000000.
        assertEquals(lista("A", "B", "C"), modi());
        String imp = Telefono.app().getString(R.string.imported);
        // The imported header shows only on the first imported row.
        assertEquals(Arrays.asList(null, imp, null), Arrays.asList(testo(lv.getChildAt(0), R.id.header_diario_title),
                testo(lv.getChildAt(1), R.id.header_diario_title), testo(lv.getChildAt(2), R.id.header_diario_title)));
        Sessione c = Sessione.getSessioni(Telefono.app()).get(2);
        assertEquals(1001.5f, c.getData().get(0).getRawPressure(), 0);
        // A stop date 2 after the start gives 2000 ms, so dates in the JSON are in seconds.
        assertEquals(2000, c.getDFineSessione().getTime() - c.getDInizioSessione().getTime());

        // Malformed JSON adds nothing and shows the import error toast.
        importa("[{\"startDate\": oops");
        assertEquals(3, modi().size());
        assertEquals(Telefono.app().getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intervalliGiriTempo() {
        Sessione s = new Sessione(Telefono.app());
        // Steps in seconds: 5 + 3 + 4 gives 12000 ms, and three steps make two rounds, one per
        // pair with the last step starting its own.
        s.setSteps(lista(5, 3, 4));
        assertEquals(12000, s.getTempoTotale());
        assertEquals(2, s.getNGiriTotali());
        // 8000 ms starts the third step (index 2) in round 2; 12000 ms wraps back to step 0 in
        // round 1.
        long[] ms = {0, 4999, 5000, 7999, 8000, 11999, 12000};
        int[] passo = {0, 0, 1, 1, 2, 2, 0};
        int[] giro = {1, 1, 1, 1, 2, 2, 1};
        for (int i = 0; i < ms.length; i++) {
            assertEquals(passo[i], s.getIntervalloCorrente(ms[i]));
            assertEquals(giro[i], s.getNGiriTrascorsi(ms[i]));
        }
        Context c = Telefono.app();
        // At 5000 ms the odd step is in the pause colour; at 8000 ms the even step is in the blow
        // colour.
        assertEquals(c.getColor(R.color.pausecolor), s.getLineColor(5000));
        assertEquals(c.getColor(R.color.soffiocolor), s.getLineColor(8000));
        s.setSteps(lista(5, 3));
        assertEquals(1, s.getNGiriTotali());
        // With no steps the total is 0 and the step query gives 0 instead of failing.
        s.setSteps(new ArrayList<Integer>());
        assertEquals(0, s.getTempoTotale());
        assertEquals(0, s.getIntervalloCorrente(100));
    }

    @Test
    public void misureInTesto() {
        Misura m = new Misura();
        // Fields are pressure, raw pressure, temperature and timestamp, joined by ^.
        m.parsaStringa("1.5^1001.5^20.25^12345");
        assertEquals("1.5^1001.5^20.25^12345", m.creaStringa());
        // Empty fields keep the earlier values; only pressure and timestamp change here.
        m.parsaStringa("2^^^7");
        assertEquals("2.0^1001.5^20.25^7", m.creaStringa());
        // A string with fewer than four fields changes nothing.
        m.parsaStringa("3^4");
        assertEquals("2.0^1001.5^20.25^7", m.creaStringa());
        assertEquals("30_10_30", Sessione.intervalliToString(Sessione.staticStringToIntervalli("30_10_30")));

        Misura n = new Misura();
        // A timestamp beyond the int range must survive storage, and the 0 fields come back as
        // 0.0.
        n.parsaStringa("-0.5^0^0^1700000000123");
        // m still carries its last parsed values, which are the ones stored.
        salva(1600000000, false, "A", m, n);
        ArrayList<String> testi = new ArrayList<>();
        for (Misura d : Sessione.getSessioni(Telefono.app()).get(0).getData()) {
            testi.add(d.creaStringa());
        }
        assertEquals(lista("2.0^1001.5^20.25^7", "-0.5^0.0^0.0^1700000000123"), testi);
    }

    @Test
    public void ordineSessioni() {
        // The expected order puts the app-made sessions first by start date, newest first, then
        // the imported ones the same way.
        salva(1500000000, true, "I1");
        salva(1600000000, false, "A1");
        salva(1700000000, true, "I2");
        salva(1650000000, false, "A2");
        // A session with no steps is stored and listed too.
        Sessione vuota = new Sessione(Telefono.app());
        vuota.setStartDate(1550000000);
        vuota.setMode("V");
        vuota.salvaSessione();
        assertEquals(lista("A2", "A1", "V", "I2", "I1"), modi());
    }
}
