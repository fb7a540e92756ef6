package pellatia.com.earon.rec;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.EnumMap;
import java.util.Map;

import pellatia.com.earon.R;

/**
 * Lists the equalisation techniques. A tap stores the chosen one under "profilo", as its position
 * in Profili, and closes the screen.
 */
public class ProfiliActivity extends AppCompatActivity {

    public enum Profili {FREE, FRENZEL, AD_FRENZEL, AD_FRENZEL_2, REV_PACK, MOUTHFILL, MOUTHFILL_REFILL}

    // String id of each profile's title.
    public static final Map<Profili, Integer> titoli = new EnumMap<>(Profili.class);
    // Drawable id of each profile's logo.
    public static final Map<Profili, Integer> loghi = new EnumMap<>(Profili.class);

    static {
        titoli.put(Profili.FREE, R.string.free);
        titoli.put(Profili.FRENZEL, R.string.frenzel);
        titoli.put(Profili.AD_FRENZEL, R.string.ad_frenzel);
        titoli.put(Profili.AD_FRENZEL_2, R.string.ad_frenzel_2);
        titoli.put(Profili.REV_PACK, R.string.rev_pack);
        titoli.put(Profili.MOUTHFILL, R.string.mouthfill);
        titoli.put(Profili.MOUTHFILL_REFILL, R.string.mouthfill_refill);
        loghi.put(Profili.FREE, R.drawable.free_new);
        loghi.put(Profili.FRENZEL, R.drawable.frenzel_new);
        loghi.put(Profili.AD_FRENZEL, R.drawable.advanced_frenzel_new);
        loghi.put(Profili.AD_FRENZEL_2, R.drawable.advanced_frenzel_2_new);
        loghi.put(Profili.REV_PACK, R.drawable.reverse_packing_new);
        loghi.put(Profili.MOUTHFILL, R.drawable.mouthfill_new);
        loghi.put(Profili.MOUTHFILL_REFILL, R.drawable.mouthfill_refill_new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profili);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_profili_title);

        ListView lv = (ListView) findViewById(R.id.lv_profili);
        lv.setAdapter(new ProfiliAdapter(this));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getSharedPreferences("com.example.app", MODE_PRIVATE).edit().putInt("profilo", position).commit();
                finish();
            }
        });
    }

    private class ProfiliAdapter extends ArrayAdapter<Profili> {
        public ProfiliAdapter(Context context) {
            super(context, R.layout.profilo_list_item, Profili.values());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.profilo_list_item, parent, false);
            Profili profilo = getItem(position);
            ((ImageView) v.findViewById(R.id.logo_profilo)).setImageResource(loghi.get(profilo));
            ((TextView) v.findViewById(R.id.titolo_profilo)).setText(titoli.get(profilo));
            return v;
        }
    }
}
