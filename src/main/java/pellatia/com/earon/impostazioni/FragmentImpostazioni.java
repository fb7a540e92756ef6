/*
 * Shows a settings summary built from the "com.example.app" shared preferences: the selected
 * profile's title and logo, the template title, the connected device's subtitle text and the
 * stored thresholds. onViewCreated fills the device subtitle and the threshold line once, and
 * onResume refreshes the profile and template each time the fragment returns. The activity's
 * subtitle text is saved under "batteryLevel" when the fragment pauses or is hidden. It is
 * restored through MainActivity when the fragment becomes visible again, so the text survives
 * switching between fragments. The host is cast to MainActivity, so it must be one.
 */
package pellatia.com.earon.impostazioni;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pellatia.com.earon.MainActivity;
import pellatia.com.earon.R;
import pellatia.com.earon.application.EaronApplication;
import pellatia.com.earon.bluetooth.BluetoothActivity;
import pellatia.com.earon.rec.ProfiliActivity;

public class FragmentImpostazioni extends Fragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, and that callback clears the shared menu,
        // so no menu items show while this fragment is displayed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_settings, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The condition guards only the scan call: a scan starts only when the host is a
        // BluetoothActivity and this fragment is the visible one, while the fab lines below run on
        // every resume.
        if(getActivity()!=null && BluetoothActivity.class.isAssignableFrom(getActivity().getClass()) && getUserVisibleHint())
            ((BluetoothActivity)getActivity()).scan(false);

            View fab = getActivity().findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);

        SharedPreferences prefs = getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);

        // The stored int is an ordinal into ProfiliActivity.Profili, and with nothing saved it is
        // 0, the first profile; a value at or beyond values().length throws here.
        int indexProfilo = prefs.getInt("profilo", 0);
        ProfiliActivity.Profili profilo = ProfiliActivity.Profili.values()[indexProfilo];
        // The profile maps to a string resource through ProfiliActivity.titoli, and further down
        // to a drawable through ProfiliActivity.loghi.
        String titoloProfilo = getResources().getString(ProfiliActivity.titoli.get(profilo));

        TextView tvProfilo = (TextView) getView().findViewById(R.id.profilo_impost);
        tvProfilo.setText(titoloProfilo);

        ImageView iv = (ImageView)getView().findViewById(R.id.img_logo_profilo);
        // Below API 21 the one-argument getDrawable is used; from API 21 on, the themed overload
        // gets the activity's theme.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            iv.setImageDrawable(getResources().getDrawable(ProfiliActivity.loghi.get(profilo)));
        } else {
            iv.setImageDrawable(getResources().getDrawable(ProfiliActivity.loghi.get(profilo),getActivity().getTheme()));

        }

        // Falls back to the default template title string when no "titoloModello" has been saved.
        String modelTitle=prefs.getString("titoloModello",getResources().getString(R.string.default_template_title));
        TextView textViewModel = (TextView) getView().findViewById(R.id.modello_impost);
        textViewModel.setText(modelTitle);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(getActivity()!=null && BluetoothActivity.class.isAssignableFrom(getActivity().getClass())) {
            if (isVisibleToUser) {
                View fab = getActivity().findViewById(R.id.fab);
                fab.setVisibility(View.VISIBLE);

                SharedPreferences prefs = getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);

                // Becoming visible restores the subtitle text that was saved when the fragment was
                // last hidden or paused.
                MainActivity.setBatteryFromPrefs((MainActivity) getActivity(), prefs);

            } else {
                // Becoming hidden saves the current subtitle text so that the branch above can
                // restore it later.
                putBatteryLevelIntoPrefs();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity()!=null && BluetoothActivity.class.isAssignableFrom(getActivity().getClass())) {
            Log.i("ON PAUSE", "going to disconnect FRAGMENT");
        }
        // Saved on every pause, whatever the host type, so prefs hold the latest subtitle text
        // before the fragment leaves the screen.
        putBatteryLevelIntoPrefs();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with the no-device text. The subtitle then shows either the stored "batteryLevel"
        // text or a prompt to pick a device, depending on the application's connection state.
        TextView tv = (TextView) view.findViewById(R.id.periferica_connessa_tv);
        tv.setText(R.string.no_dispositivo_connesso);

        final TextView subTitoloPeriferCollegataTv= (TextView) view.findViewById(R.id.periferica_connessa_sub);

        MainActivity act = (MainActivity) getActivity();

        if(((EaronApplication)act.getApplication()).isConnected()){
            SharedPreferences prefs = act.getSharedPreferences("com.example.app", Context.MODE_PRIVATE);

            String batteryLevelString = prefs.getString("batteryLevel","");
            // The subtitle is looked up through the activity and is set only if it is found.
            TextView tvSub = (TextView) act.findViewById(R.id.periferica_connessa_sub);
            if(tvSub!=null)
                tvSub.setText(batteryLevelString);
        }
        else    subTitoloPeriferCollegataTv.setText(getActivity().getResources().getString(R.string.sel_dispositivo));



        SharedPreferences prefs = getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);

        String sogliaString = prefs.getString("soglia","");
        String limSupString = prefs.getString("limsup","");
        String limInfString = prefs.getString("liminf","");

        // The threshold line is written only when at least one of the three values was stored, and
        // each empty value is left out. Example: soglia "50" and limsup "80" with liminf empty
        // gives the soglia_des text, " 50 ", the max text, " 80 ".
        if(!("".equals(sogliaString))||!("".equals(limInfString)) |!("".equals(limSupString))) {
            TextView tvSoglia = (TextView) view.findViewById(R.id.soglia_impost);
            String soglie="";
            if(!"".equals(sogliaString))
                soglie = getString(R.string.soglia_des)+" "+sogliaString+" ";
            if(!"".equals(limSupString))
                soglie += getString(R.string.max)+" "+limSupString+" ";
            if(!"".equals(limInfString))
                soglie += getString(R.string.min)+" "+limInfString;
            tvSoglia.setText(soglie);
        }

    }


    /**
     * Copies whatever the activity's subtitle shows (the battery text or the device prompt) into
     * "batteryLevel". commit writes synchronously, so the value is stored before the fragment
     * moves on, and nothing is stored if the view is absent.
     */
    private void putBatteryLevelIntoPrefs() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        //store the battery level shown in the subtitle into prefs
        TextView tvSub = (TextView) getActivity().findViewById(R.id.periferica_connessa_sub);
        if(tvSub!=null) {
            String batteryLevelString = tvSub.getText().toString();
            prefs.edit().putString("batteryLevel", batteryLevelString).commit();
        }
    }
}
