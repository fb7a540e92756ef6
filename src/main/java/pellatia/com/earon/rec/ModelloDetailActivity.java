/*
 * Edits one interval template shown as a ModelloBarView. Tapping a segment records its index and
 * shows a number picker set to that interval's seconds; turning the picker writes the new value
 * into the bar's list, plus and minus add or remove intervals, and save stores the bar's list
 * under the edited title. The idModello extra picks the mode: -2 inserts a new template, and -1 is
 * the default, shown with its title disabled, save and delete hidden and plus and minus hidden.
 * Any other id updates or deletes that stored template.
 */
package pellatia.com.earon.rec;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import pellatia.com.earon.R;
import pellatia.com.earon.bluetooth.BluetoothActivity;
import pellatia.com.earon.db.Modello;
import pellatia.com.earon.utils.ModelloBarView;

public class ModelloDetailActivity extends AppCompatActivity{
    /**
     * Labels for picker values 1 to 180: index i-1 holds i seconds formatted, so 90 becomes
     * "01:30". setDisplayedValues needs the length to equal max minus min plus one.
     */
    private static final String[] valoriPicker = new String[180];
    static {
        for(int i=1; i<=180;i++){
            valoriPicker[i-1] = DateUtils.formatElapsedTime(i);
        }
    }
    private Long idModello;
    /**
     * Index into the bar's list that the picker edits, set by segment clicks.
     */
    private int indiceIntervalloSelezionato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modello_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cancel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ModelloBarView barra = (ModelloBarView) findViewById(R.id.modello_detail_barra);
        final NumberPicker np = (NumberPicker) findViewById(R.id.np_modello);
        np.setWrapSelectorWheel(false);
        np.setMinValue(1);
        np.setMaxValue(180);
        np.setDisplayedValues(valoriPicker);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The change goes into the bar's own list, which is then handed back through
                // setIntervalli, the same call that loads it.
                barra.getIntervalli().set(indiceIntervalloSelezionato,newVal);
                barra.setIntervalli(barra.getIntervalli());
            }
        });
        // Hidden until a segment click sets the index it edits.
        np.setVisibility(View.INVISIBLE);
        ArrayList<Integer> intervalli= null;
        String titoloModello = "";
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            intervalli = extras.getIntegerArrayList("modello");
            // titoloModello becomes null if the title extra is missing, and getLong gives 0 if
            // idModello is missing.
            titoloModello = extras.getString("titoloModello", null);
            idModello = extras.getLong("idModello");
        }

        ((EditText)findViewById(R.id.titolo_template)).setText(titoloModello);
        // The default template (id -1) keeps its title field disabled.
        if(idModello != null && Long.valueOf(-1).equals(idModello)){
            findViewById(R.id.titolo_template).setEnabled(false);
        }
        barra.setIntervalli(intervalli);
        barra.setActive(true, null);
        barra.setSegmentClickListener(new ModelloBarView.OnBarSegmentClickListener() {
            @Override
            public void cliccato(Integer indice) {
                indiceIntervalloSelezionato = indice;
                np.setVisibility(View.VISIBLE);
                np.setValue(barra.getIntervalli().get(indice));
            }
        });
        // With one interval the minus button is disabled, so a template keeps at least one
        // interval.
        if(intervalli.size()<=1){
            findViewById(R.id.minus_button).setClickable(false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothActivity.changeColorStatusBar(this, R.color.colorPrimary);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_modelli_detail, menu);
        // Here a missing id defaults to -1, so the screen is then treated as the default template.
        Long idM = getIntent().getLongExtra("idModello", -1L);
        if(idM != null && Long.valueOf(-1).equals(idM)){
            menu.findItem(R.id.action_save_modello).setVisible(false);
            menu.findItem(R.id.action_delete_modello).setVisible(false);
            findViewById(R.id.minus_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.plus_button).setVisibility(View.INVISIBLE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete_modello) {
            if(idModello != null && !idModello.equals(-1)){
                Modello.deleteModello(this, idModello);
                finish();
            }
        }else if(id == R.id.action_save_modello){
            String titolo = ((EditText)findViewById(R.id.titolo_template)).getText().toString();
            ModelloBarView bv = (ModelloBarView) findViewById(R.id.modello_detail_barra);
            // Built from the bar's current list, which holds every change made by the picker, plus
            // and minus.
            Modello m = new Modello(bv.getIntervalli(), titolo);
            // -2 marks a template opened through the add action and inserts it as new; with -1,
            // the default, neither branch runs, so the default is never saved.
            if(idModello == -2){
                m.inserisciModello(this);
                finish();
            }else if(idModello !=-1) {
                m.setId(idModello);
                m.salvaModello(this, idModello);
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void plusClicked(View v){
        ModelloBarView modelloBar = (ModelloBarView) findViewById(R.id.modello_detail_barra);
        modelloBar.addIntervallo(30);
        findViewById(R.id.minus_button).setClickable(true);
        // Simulates a tap on the last segment, so the new interval is selected and the picker
        // shows its 30 seconds.
        modelloBar.getChildAt(modelloBar.getChildCount() - 1).performClick();
    }

    public void minusClicked(View v){
        ModelloBarView modelloBar = (ModelloBarView) findViewById(R.id.modello_detail_barra);
        modelloBar.removeIntervallo();
        // When the selected interval was the removed one, the new last one is selected instead.
        if(indiceIntervalloSelezionato >= modelloBar.getIntervalli().size()){
            modelloBar.getChildAt(modelloBar.getChildCount() - 1).performClick();
        }

        // Disables minus once one interval is left; plusClicked makes it clickable again.
        if(modelloBar.getIntervalli().size() <=1){
            v.setClickable(false);
        }
    }
}
