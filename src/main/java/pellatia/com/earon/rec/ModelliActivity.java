/*
 * Lists the saved interval templates, with a built-in default template at the top, and lets the
 * user pick, inspect or create one. onResume reloads the list from Modello each time, so changes
 * made in ModelloDetailActivity show on return. Tapping a row returns the chosen intervals and
 * title as this activity's result and stores the title and row position in shared preferences. The
 * row's detail button opens ModelloDetailActivity for that template and the add action opens it
 * for a new one, with -1 marking the default, -2 a new template, and otherwise the stored id.
 */
package pellatia.com.earon.rec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import pellatia.com.earon.R;
import pellatia.com.earon.bluetooth.BluetoothActivity;
import pellatia.com.earon.db.Modello;
import pellatia.com.earon.utils.ModelloBarView;

public class ModelliActivity extends AppCompatActivity {
    /**
     * Request code passed with the add action's startActivityForResult.
     */
    private final int REQUEST_DETAIL = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modelli);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_modelli_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ListView lv = (ListView) findViewById(R.id.lv_modelli);
        // Rebuilt on each resume, and the default is inserted at index 0, so saved templates start
        // at position 1.
        ArrayList<Modello> modelli = Modello.getModelli(this);
        modelli.add(0, getModelloDefault(this));
        lv.setAdapter(new ModelliAdapter(modelli));
        try {
            // The status bar color is changed only on Lollipop and later; any exception there is
            // printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothActivity.changeColorStatusBar(this, R.color.colorPrimary);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The default holds one 120-second interval, and its id of -1 makes ModelloDetailActivity show
     * it read-only.
     */
    public static Modello getModelloDefault(AppCompatActivity activity){
        ArrayList<Integer> intervalli = new ArrayList<Integer>();
        intervalli.add(120);
        Modello m = new Modello(intervalli, activity.getResources().getString(R.string.default_template_title));
        m.setId(-1L);
        return m;
    }

    /**
     * Rows map straight to positions in oggetti, so position 0 is the default template inserted in
     * onResume.
     */
    private class ModelliAdapter extends BaseAdapter{
        ArrayList<Modello> oggetti = null;
        public ModelliAdapter(ArrayList<Modello> oggetti){
            super();
            this.oggetti = oggetti;
        }

        @Override
        public int getCount() {
            return oggetti.size();
        }

        @Override
        public Object getItem(int position) {
            return oggetti.get(position);
        }

        @Override
        public long getItemId(int position) {
            // For the default row this is -1.
            return oggetti.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(ModelliActivity.this);
            // A new row is inflated on every call; convertView is not reused.
            View v = inflater.inflate(R.layout.modello_list_item, null);
            String titolo = oggetti.get(position).getNomeTemplate();
            ArrayList<Integer> intervalli =oggetti.get(position).getIntervalli();
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.modello_list_item_container);
            // The position is stored as a tag so the click handlers can find the row's template
            // from the clicked view.
            ll.setTag(position);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //carico il modello selezionato
                    Intent i = getIntent();
                    // getIntent returns the same Intent held in i, so these extras end up in the
                    // result set below.
                    getIntent().putExtra("modello", oggetti.get((Integer) v.getTag()).getIntervalli());
                    getIntent().putExtra("titoloModello", oggetti.get((Integer) v.getTag()).getNomeTemplate());
                    setResult(RESULT_OK, i);
                    SharedPreferences sp =getSharedPreferences("com.example.app", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("titoloModello", oggetti.get((Integer) v.getTag()).getNomeTemplate());
                    // Stores the list position, not the template's id, so 0 means the default.
                    editor.putInt("modelloId",(Integer) v.getTag());
                    // commit writes synchronously, so the values are saved before finish closes
                    // the screen.
                    editor.commit();
                    finish();
                }
            });
            ImageButton button = (ImageButton) v.findViewById(R.id.button_modello_detail);
            button.setTag(position);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ModelliActivity.this, ModelloDetailActivity.class);
                    i.putExtra("modello", oggetti.get((Integer) v.getTag()).getIntervalli());
                    i.putExtra("titoloModello", oggetti.get((Integer) v.getTag()).getNomeTemplate());
                    // Passes -1 for the default row, which makes the detail screen read-only.
                    i.putExtra("idModello", oggetti.get((Integer) v.getTag()).getId());
                    startActivity(i);
                }
            });
            TextView tvTitolo = (TextView) v.findViewById(R.id.modello_list_item_title);
            tvTitolo.setText(titolo);
            TextView tvDurata = (TextView) v.findViewById(R.id.modello_list_item_durata);
            tvDurata.setText(getTotalTime(intervalli));
            ModelloBarView barra = (ModelloBarView) v.findViewById(R.id.modello_list_item_barra);
            barra.setIntervalli(intervalli);
            barra.setActive(false, ll);
            v.invalidate();

            return v;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_modelli, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add_modello) {
            Intent i = new Intent(this, ModelloDetailActivity.class);
            ArrayList<Integer> a = new ArrayList<Integer>();
            // A new template starts with one 30-second interval, and id -2 makes
            // ModelloDetailActivity insert it on save.
            a.add(30);
            i.putExtra("modello", a);
            i.putExtra("titoloModello", getResources().getString(R.string.nuovo_template));
            i.putExtra("idModello", -2L);
            startActivityForResult(i, REQUEST_DETAIL);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sums the intervals in seconds, and an empty list gives 0; for example [120, 30] gives 150.
     */
    public static Integer getTotalTimeSec(ArrayList<Integer> intervalli){
        Integer totale = 0;
        for(Integer intervallo : intervalli){
            totale += intervallo;
        }
        return totale;
    }

    public static String getTotalTime(ArrayList<Integer> intervalli){
        // formatElapsedTime turns seconds into minutes and seconds, so 150 becomes "02:30".
        return DateUtils.formatElapsedTime(getTotalTimeSec(intervalli));
    }
}
