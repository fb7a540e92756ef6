package pellatia.com.earon;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the UBA pressure sensor (a Bluetooth LE device) on Robolectric's Bluetooth shadows.
 * Robolectric's BluetoothGatt answers each request at once; here the answers wait until rispondi(),
 * as a real link answers later. Values are encoded from the numbers given: pressure and
 * temperature times 100 as little-endian ints in 8 bytes, battery one byte.
 */
public class SensoreUba {

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic pressioneC;
    private final BluetoothGattCharacteristic batteriaC;
    private final BluetoothGattService[] servizi;
    private final ArrayList<Runnable> inAttesa = new ArrayList<>();
    private float pressione;
    private float temperatura;
    private final int batteria;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;

    public SensoreUba(String nome, String indirizzo, float pressione, float temperatura, int batteria) {
        this.pressione = pressione;
        this.temperatura = temperatura;
        this.batteria = batteria;
        device = ShadowBluetoothDevice.newInstance(indirizzo);
        shadowOf(device).setName(nome);
        pressioneC = caratteristica("AFF70001-A3EF-4753-957C-9750A82F3AB4");
        batteriaC = caratteristica("00002a19-0000-1000-8000-00805f9b34fb");
        servizi = new BluetoothGattService[]{
                servizio("AFF70000-A3EF-4753-957C-9750A82F3AB4", pressioneC),
                servizio("0000180f-0000-1000-8000-00805f9b34fb", batteriaC)};
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            callback = shadowOf(g).getGattCallback();
            for (BluetoothGattService s : servizi) {
                shadowOf(g).addDiscoverableService(s);
            }
            // The shadow calls this back at each request; the answers are queued.
            shadowOf(g).setGattCallback(new Richieste());
            inAttesa.add(() -> g.connect());
        });
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Reports the device to the scan callbacks registered on the LE scanner. */
    public void annuncia() {
        BluetoothManager bm = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        ScanResult r = new ScanResult(device, null, -50, 0);
        for (ScanCallback c : shadowOf(bm.getAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            c.onScanResult(1, r);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Answers the pending requests in order, including those the answers lead to. */
    public void rispondi() {
        ShadowLooper.idleMainLooper();
        while (!inAttesa.isEmpty()) {
            inAttesa.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    public void notifica(float pressione, float temperatura) {
        this.pressione = pressione;
        this.temperatura = temperatura;
        pressioneC.setValue(valore(pressioneC));
        callback.onCharacteristicChanged(gatt, pressioneC, pressioneC.getValue());
        ShadowLooper.idleMainLooper();
    }

    /** The link drops: answers still pending are lost. */
    public void disconnetti() {
        inAttesa.clear();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
    }

    private byte[] valore(BluetoothGattCharacteristic c) {
        if (c == batteriaC) {
            return new byte[]{(byte) batteria};
        }
        int p = Math.round(pressione * 100);
        int t = Math.round(temperatura * 100);
        byte[] v = new byte[8];
        for (int i = 0; i < 4; i++) {
            v[i] = (byte) (p >> (8 * i));
            v[4 + i] = (byte) (t >> (8 * i));
        }
        return v;
    }

    private BluetoothGattCharacteristic caratteristica(String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        // The shadow reads only a characteristic with a value; rispondi() sets the current one.
        c.setValue(new byte[1]);
        return c;
    }

    private static BluetoothGattService servizio(String uuid, BluetoothGattCharacteristic c) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(c);
        return s;
    }

    /** Queues, in order, the answers to what the app asked of the link. */
    private class Richieste extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int stato) {
            inAttesa.add(() -> callback.onConnectionStateChange(g, status, stato));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            inAttesa.add(() -> callback.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            inAttesa.add(() -> {
                c.setValue(valore(c));
                callback.onCharacteristicRead(g, c, c.getValue(), status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            inAttesa.add(() -> callback.onDescriptorWrite(g, d, status));
        }
    }
}
