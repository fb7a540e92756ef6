/*
 * Lists nearby Bluetooth devices whose names start with "UBA" and connects to the one the user
 * taps. deviceFound receives scan results, appends new matches to lista and refreshes the adapter.
 * A tap passes the device to EaronApplication.connectToDevice, and the connectedToDevice callback
 * stores its address under "device" in prefs and closes the activity. Scanning restarts on every
 * resume, and the scan menu item switches between stopping it through disconnect and starting it
 * again.
 */
package pellatia.com.earon.impostazioni;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import pellatia.com.earon.MainActivity;
import pellatia.com.earon.R;
import pellatia.com.earon.application.EaronApplication;
import pellatia.com.earon.bluetooth.BluetoothActivity;
import pellatia.com.earon.bluetooth.ManagerBluetoothNoLocalization;

public class ListaDevicesActivity extends BluetoothActivity {

    /**
     * Backing list shared with listaAdapter. Click positions index it directly, and items are only
     * ever added by deviceFound.
     */
    public ArrayList<BluetoothDevice> lista = new ArrayList<>();
    public ArrayAdapter<BluetoothDevice> listaAdapter;
    /**
     * True while a scan is taken to be running; decides whether the scan item stops or restarts
     * scanning and which title it gets.
     */
    private boolean scanning=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_lista_title);

        ListView listaLv = (ListView) findViewById(R.id.lv_devices);
        // DeviceAdapter draws each row from device_list_item, so the simple_list_item_1 passed
        // here is not what appears on screen.
        listaAdapter = new DeviceAdapter(this, android.R.layout.simple_list_item_1, lista);
        listaAdapter.setNotifyOnChange(true);
        listaLv.setAdapter(listaAdapter);
        listaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches lista because the adapter wraps that same list.
                BluetoothDevice device = lista.get(position);
                ((EaronApplication)getApplication()).connectToDevice(device);


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Example: while scanning, a tap calls disconnect, sets scanning to false and relabels the
        // item startscan; the next tap calls scan(false) and relabels it stopscan. Every item,
        // this one included, is then passed on to the superclass.
        if(item.getItemId() == R.id.action_scan) {
            if(scanning) {
                disconnect();
                scanning=false;
                item.setTitle(R.string.startscan);
            }else {
                scan(false);
                scanning=true;
                item.setTitle(R.string.stopscan);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
       super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A scan starts every time the activity returns to the foreground, and the menu offers to
        // stop it.
        scan(false);
        scanning=true;
        // Rebuilds the menu after scanning is reset to true; the rebuilt item takes its title from
        // the menu resource, not from scanning.
        invalidateOptionsMenu();
    }

    @Override
    public void pressioneChanged(float value, float temperaturaValue, float pressioneRelativa) {
        Log.i("Lettore","LISTA ACTIVITY PRESSIONE CAMBIATA");

    }

    @Override
    public void batteriaChanged(long batteria) {

    }

    @Override
    public void deviceAlreadyConnected(BluetoothDevice device) {

    }

    @Override
    public void deviceNotAlreadyConnected() {

    }

    @Override
    public void deviceFound(BluetoothDevice device) {
        // Results are dropped unless the permission returned by connectPermission is granted,
        // since getName is read below.
        if (ActivityCompat.checkSelfPermission(this, ManagerBluetoothNoLocalization.connectPermission()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // contains compares BluetoothDevice by address, so a device seen again is skipped; unnamed
        // devices and names not starting with "UBA" are ignored.
        if(!lista.contains(device)) {
            if(device.getName() != null  && device.getName().startsWith("UBA")) {
                lista.add(device);
                if(listaAdapter!=null)
                    listaAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void disconnectedFromDevice() {

    }

    @Override
    public void connectedToDevice(BluetoothDevice device) {

        // Stores the connected device's address under "device" before finish closes the list.
        SharedPreferences prefs = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("device", device.getAddress());
        editor.commit();

        finish();

    }

    @Override
    public void noBluetooth() {
        Toast.makeText(this,R.string.bluetooth_error,Toast.LENGTH_LONG).show();
    }

    private class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {

        public DeviceAdapter(Context context, int textViewResourceId, ArrayList<BluetoothDevice> objects) {
            super(context, textViewResourceId, objects);

        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated for every position without reusing convertView; its text
            // comes from MainActivity.getDescrizioneDevice and is set only if the layout has
            // device_name_tv.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.device_list_item, null);

            BluetoothDevice device = getItem(position);

            TextView tv = (TextView) v.findViewById(R.id.device_name_tv);

            if(tv!=null)
                tv.setText(MainActivity.getDescrizioneDevice(getContext(), device));

            return v;

        }

    }
}
