package pellatia.com.earon.rec;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pellatia.com.earon.R;
import pellatia.com.earon.bluetooth.BluetoothActivity;
import pellatia.com.earon.db.Modello;

/**
 * Records a session along the chosen template and profile, or, with the extra "readonly", shows a
 * saved one ("sessioneId") with its data and an editable description.
 */
public class RecActivity extends BluetoothActivity {

    private Sessione sessione;
    private boolean readonly;
    private volatile boolean inCorso = false;
    // Elapsed time base of the measures' timestamps.
    private long inizio;
    private FullScreenDialog dialog;
    private String nomeDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fineTempo = new Runnable() {
        @Override
        public void run() {
            fineSessione();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec);
        readonly = getIntent().getBooleanExtra("readonly", false);
        if (readonly) {
            sessione = Sessione.getSessione(this, getIntent().getLongExtra("sessioneId", -1));
            mostraSessione();
        } else {
            sessione = nuovaSessione();
            dialog = new FullScreenDialog(this);
        }
    }

    private Sessione nuovaSessione() {
        SharedPreferences prefs = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        // "modelloId" is the position in ModelliActivity's list, where 0 is the default template.
        int posizione = prefs.getInt("modelloId", 0);
        Modello modello = posizione == 0 ? ModelliActivity.getModelloDefault(this) : Modello.getModelli(this).get(posizione - 1);
        ProfiliActivity.Profili profilo = ProfiliActivity.Profili.values()[prefs.getInt("profilo", 0)];
        Sessione s = new Sessione(this);
        s.setSteps(new ArrayList<>(modello.getIntervalli()));
        s.setTemplateName(prefs.getString("titoloModello", getString(R.string.default_template_title)));
        s.setMode(getString(ProfiliActivity.titoli.get(profilo)));
        s.setCompPressure(leggiSoglia(prefs, "soglia"));
        s.setMaxPressure(leggiSoglia(prefs, "limsup"));
        s.setMinPressure(leggiSoglia(prefs, "liminf"));
        return s;
    }

    // SoglieActivity stores the typed text, and empty means unset.
    private static Float leggiSoglia(SharedPreferences prefs, String chiave) {
        String valore = prefs.getString(chiave, "");
        return "".equals(valore) ? null : Float.valueOf(valore);
    }

    private void mostraSessione() {
        findViewById(R.id.layout_rec).setVisibility(View.GONE);
        findViewById(R.id.layout_readonly).setVisibility(View.VISIBLE);
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyyyyHHmm");
        ((TextView) findViewById(R.id.rec_data_tv)).setText(new SimpleDateFormat(pattern).format(sessione.getDInizioSessione()));
        ((TextView) findViewById(R.id.rec_modello_tv)).setText(sessione.getTemplateName());
        ((TextView) findViewById(R.id.rec_profilo_tv)).setText(getString(R.string.profilo) + ": " + sessione.getMode());
        // The template's total time, as the diary shows it.
        ((TextView) findViewById(R.id.rec_durata_tv)).setText(ModelliActivity.getTotalTime(sessione.getSteps()) + getString(R.string.secondi_um));
        ((GraficoView) findViewById(R.id.grafico)).setSessione(sessione);
        ((EditText) findViewById(R.id.descr_et)).setText(sessione.getDescr());
    }

    // Start, then stop, of the recording.
    public void recClicked(View v) {
        if (inCorso) {
            fineSessione();
            return;
        }
        sessione.setDInizioSessione(new Date());
        sessione.setPeripheralName(nomeDevice);
        inizio = SystemClock.elapsedRealtime();
        inCorso = true;
        ((Button) v).setText(R.string.stop);
        handler.postDelayed(fineTempo, sessione.getTempoTotale());
    }

    private void fineSessione() {
        if (!inCorso) {
            return;
        }
        inCorso = false;
        handler.removeCallbacks(fineTempo);
        sessione.setDFineSessione(new Date());
        sessione.salvaSessione();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (readonly && sessione != null) {
            sessione.setDescr(((EditText) findViewById(R.id.descr_et)).getText().toString());
            sessione.salvaDescrizioneSessione();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(fineTempo);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    // The manager calls back from the bluetooth thread, so the dialog is handled on the UI thread.
    private void mostraDialog(final boolean mostra) {
        if (dialog == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mostra) {
                    dialog.dismiss();
                } else if (!dialog.isShowing() && !isFinishing()) {
                    dialog.show();
                    dialog.setText(getString(R.string.no_dispositivo_connesso));
                }
            }
        });
    }

    @Override
    public void disconnectedFromDevice() {
        mostraDialog(true);
    }

    @Override
    public void connectedToDevice(BluetoothDevice d) {
        nomeDevice = d.getName();
        mostraDialog(false);
    }

    @Override
    public void pressioneChanged(float value, float temperaturaValue, float pressioneRelativa) {
        if (!inCorso) {
            return;
        }
        final long ms = SystemClock.elapsedRealtime() - inizio;
        Misura m = new Misura();
        m.setPressure(pressioneRelativa);
        m.setRawPressure(value);
        m.setTemperature(temperaturaValue);
        m.setTimestamp(ms);
        sessione.addMisura(m);
        final String testo = String.format(Locale.getDefault(), "%.2f", pressioneRelativa);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) findViewById(R.id.pressione_tv);
                tv.setText(testo);
                tv.setTextColor(sessione.getLineColor(ms));
                ((TextView) findViewById(R.id.giro_tv)).setText(getString(R.string.giro, sessione.getNGiriTrascorsi(ms), sessione.getNGiriTotali()));
            }
        });
    }

    @Override
    public void batteriaChanged(long battery) {
    }

    @Override
    public void deviceFound(BluetoothDevice d) {
    }

    @Override
    public void noBluetooth() {
    }

    @Override
    public void deviceAlreadyConnected(BluetoothDevice d) {
        connectedToDevice(d);
    }

    @Override
    public void deviceNotAlreadyConnected() {
        mostraDialog(true);
    }
}
