/*
 * Robolectric tests that drive the app's Bluetooth LE path from scan to data. They cover the
 * device list filtering and choosing sensors, the saved device connecting on its own, pressure
 * notifications reaching the main screen with a relative value, reads sent one at a time, the
 * adapter being switched off, scan restarts and link loss. The helpers share one address,
 * INDIRIZZO, and the preferences file behind Telefono.prefs. gatt takes the newest GATT
 * Robolectric recorded for a device, so after a reconnect it returns the new link, and scansioni
 * counts the scans currently registered on the LE scanner.
 */
package pellatia.com.earon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import pellatia.com.earon.application.EaronApplication;
import pellatia.com.earon.bluetooth.AbstractManagerBluetooth;
import pellatia.com.earon.bluetooth.ManagerBluetooth;
import pellatia.com.earon.db.DeviceName;
import pellatia.com.earon.impostazioni.ListaDevicesActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * One address for the saved device and for every sensor collega builds, so a connection
     * started from preferences matches the sensor the test announces.
     */
    static final String INDIRIZZO = "00:11:22:33:44:55";

    /** A phone where the device was chosen before: "device" is saved before onCreate reads it. */
    public static class AppConDevice extends EaronApplication {
        @Override
        public void onCreate() {
            // Written to the same file Telefono.prefs reads, and with commit so the value is
            // stored before super.onCreate runs.
            getSharedPreferences("com.example.app", MODE_PRIVATE).edit().putString("device", INDIRIZZO).commit();
            super.onCreate();
        }
    }

    /** The main screen, keeping the last pressure it was given. */
    public static class Schermo extends MainActivity {
        /**
         * Null until the first callback; holds pressure, temperature and relative pressure in the
         * order the assertions compare them.
         */
        float[] pressione;

        @Override
        public void pressioneChanged(float value, float temperaturaValue, float pressioneRelativa) {
            pressione = new float[]{value, temperaturaValue, pressioneRelativa};
        }
    }

    /**
     * pronto(true) marks the legal notes as accepted, so no other screen opens over the one
     * returned; setup runs it through create, start and resume.
     */
    private static Schermo avvia() {
        Telefono.pronto(true);
        return Robolectric.buildActivity(Schermo.class).setup().get();
    }

    /**
     * Connects straight through the application instead of through a scan, then lets the sensor
     * answer so the link is up before the test sends data; temperature 20 and battery 87 are
     * fixed.
     */
    private static SensoreUba collega(float pressione) {
        SensoreUba s = new SensoreUba("UBA-1", INDIRIZZO, pressione, 20f, 87);
        ((EaronApplication) Telefono.app()).connectToDevice(s.getDevice());
        s.rispondi();
        return s;
    }

    private static BluetoothGatt gatt(SensoreUba s) {
        // Every connection adds a GATT to this list, so the last one is the current link; an empty
        // list throws.
        List<BluetoothGatt> g = shadowOf(s.getDevice()).getBluetoothGatts();
        return g.get(g.size() - 1);
    }

    private static BluetoothGattCharacteristic caratteristica(BluetoothGatt g, String servizio, String uuid) {
        return g.getService(UUID.fromString(servizio)).getCharacteristic(UUID.fromString(uuid));
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int scansioni() {
        BluetoothManager bm = (BluetoothManager) Telefono.app().getSystemService(Context.BLUETOOTH_SERVICE);
        // Zero when no scan runs; a started scan adds a callback and a stopped one removes it.
        return shadowOf(bm.getAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }

    @Test
    public void laListaMostraIDeviceUbaEConnette() {
        Telefono.pronto(true);
        // A saved name for UBA-2, which the list must show instead of the advertised one, as the
        // second row asserts.
        new DeviceName("UBA-2", "Marco's sensor").salvaDeviceName(Telefono.app());
        ListaDevicesActivity a = Robolectric.buildActivity(ListaDevicesActivity.class).setup().get();
        SensoreUba uno = new SensoreUba("UBA-1", INDIRIZZO, 1000f, 20f, 90);
        SensoreUba due = new SensoreUba("UBA-2", "00:11:22:33:44:66", 1000f, 20f, 90);
        // Four announcements give two rows: the non-UBA name is left out, the repeated UBA-1 adds
        // no second row, and rows keep first-seen order.
        new SensoreUba("Headset", "00:11:22:33:44:77", 1000f, 20f, 90).annuncia();
        uno.annuncia();
        due.annuncia();
        uno.annuncia();
        ListView lv = (ListView) a.findViewById(R.id.lv_devices);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("UBA-1", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
        assertEquals("Marco's sensor", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The list started scanning on setup, so the first press stops it and sets the title back
        // to "Start scan", and the second press starts a new scan.
        menu.performIdentifierAction(R.id.action_scan, 0);
        assertEquals(0, scansioni());
        assertEquals("Start scan", menu.findItem(R.id.action_scan).getTitle().toString());
        menu.performIdentifierAction(R.id.action_scan, 0);
        assertEquals(1, scansioni());
        assertEquals("Stop scan", menu.findItem(R.id.action_scan).getTitle().toString());

        // Position 1 is UBA-2; once its connection answers, its address is saved as the device and
        // the list closes.
        lv.performItemClick(null, 1, 1);
        due.rispondi();
        assertEquals("00:11:22:33:44:66", Telefono.prefs().getString("device", null));
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(application = AppConDevice.class)
    public void ilDeviceSalvatoSiConnetteEMandaIDati() {
        // No connectToDevice call here: announcing the address saved by AppConDevice is enough for
        // the app to connect.
        Schermo a = avvia();
        SensoreUba sensore = new SensoreUba("UBA-1", INDIRIZZO, 1013.25f, 20.5f, 87);
        sensore.annuncia();
        sensore.rispondi();
        assertEquals("UBA-1", testo(a, R.id.periferica_connessa_tv));
        assertEquals("Battery 87%", testo(a, R.id.periferica_connessa_sub));
        // The last write is the notification-enable value, so notifications were switched on
        // through a descriptor write.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt(sensore)).getLatestWrittenBytes());
        sensore.notifica(1015.25f, 21f);
        // Relative pressure is measured against the pressure read at connection: 1015.25 − 1013.25
        // = 2.
        assertArrayEquals(new float[]{1015.25f, 21f, 2f}, a.pressione, 0.001f);

        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Leaving the settings page and coming back rebuilds it; meanwhile the battery text is
        // kept under "batteryLevel", and it is shown again on return.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals("Battery 87%", Telefono.prefs().getString("batteryLevel", null));
        pager.setCurrentItem(1);
        assertEquals("Battery 87%", testo(a, R.id.periferica_connessa_sub));
    }

    @Test
    public void leLettureUnaAllaVoltaEIlValoreRelativo() {
        // Two upper-case digits per byte, so 0xFF becomes "FF" rather than a sign-extended value,
        // and 0x00 keeps its leading zero.
        assertEquals("0AFF00", AbstractManagerBluetooth.bytesToHex(new byte[]{0x0A, (byte) 0xFF, 0x00}));
        Schermo a = avvia();
        // Baseline 1000, so a 1001 notification gives 1001 − 1000 = 1.
        SensoreUba s = collega(1000f);
        s.notifica(1001f, 20f);
        assertEquals(1f, a.pressione[2], 0.001f);

        // A new read waits while another read is in flight, then sets the baseline.
        BluetoothGatt g = gatt(s);
        AbstractManagerBluetooth mb = ((EaronApplication) a.getApplication()).mb;
        mb.tryRead(g, caratteristica(g, "AFF70000-A3EF-4753-957C-9750A82F3AB4", "AFF70001-A3EF-4753-957C-9750A82F3AB4"));
        mb.tryRead(g, caratteristica(g, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
        // With the first read still in flight, only it has gone out, and its answer is 8 bytes;
        // the 1-byte read goes out only after the sensor answers.
        assertEquals(8, shadowOf(g).getLatestReadBytes().length);
        s.rispondi();
        assertEquals(1, shadowOf(g).getLatestReadBytes().length);
        s.notifica(1003f, -2f);
        // The expected 2 means the baseline moved from 1000 to 1001, the last notified pressure:
        // 1003 − 1001 = 2; a negative temperature passes through unchanged.
        assertArrayEquals(new float[]{1003f, -2f, 2f}, a.pressione, 0.001f);

        // A characteristic read without the client configuration descriptor lets the next read go on.
        BluetoothGattCharacteristic senza = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // Gives the characteristic a parent service that the connected GATT does not have.
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(senza);
        senza.setValue(new byte[1]);
        mb.tryRead(g, senza);
        mb.tryRead(g, caratteristica(g, "AFF70000-A3EF-4753-957C-9750A82F3AB4", "AFF70001-A3EF-4753-957C-9750A82F3AB4"));
        s.rispondi();
        // An 8-byte latest read shows the queued read went out after the one without the
        // descriptor.
        assertEquals(8, shadowOf(g).getLatestReadBytes().length);
    }

    @Test
    public void ilBluetoothSpentoFermaLaScansione() {
        Telefono.pronto(true);
        BluetoothAdapter adapter = ((BluetoothManager) Telefono.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Both are switched off, so the list cannot scan and the test expects it to ask for
        // Bluetooth through ACTION_REQUEST_ENABLE.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        shadowOf(adapter).setEnabled(false);
        ActivityController<ListaDevicesActivity> c = Robolectric.buildActivity(ListaDevicesActivity.class).setup();
        Intent richiesta = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, richiesta.getAction());
        // The adapter is enabled before the OK result arrives, so the result handler can start the
        // scan the count then shows.
        shadowOf(adapter).setEnabled(true);
        shadowOf(c.get()).receiveResult(richiesta, Activity.RESULT_OK, null);
        assertEquals(1, scansioni());
        // Turned off during the scan, which is then stopped from the menu.
        shadowOf(adapter).setEnabled(false);
        Menu menu = ((Toolbar) c.get().findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_scan, 0);
        assertEquals("Start scan", menu.findItem(R.id.action_scan).getTitle().toString());
    }

    @Test
    public void unaScansioneFermataNonFermaLaSuccessiva() {
        Schermo a = avvia();
        ManagerBluetooth m = new ManagerBluetooth((EaronApplication) Telefono.app());
        m.activity = a;
        int prima = scansioni();
        m.startScanner(true);
        m.scanLeDevice(false, true);
        m.startScanner(false);
        // Ten seconds of idling runs any delayed task the earlier start queued; the count must
        // still show the last scan running.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(prima + 1, scansioni());
    }

    @Test
    public void unaDisconnessioneLiberaIlCollegamento() {
        Schermo a = avvia();
        SensoreUba s = collega(1000f);
        // The link drops while a read waits for its answer.
        BluetoothGatt g = gatt(s);
        ((EaronApplication) a.getApplication()).mb.tryRead(g, caratteristica(g, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
        s.disconnetti();
        // The pending read does not keep the dropped link alive: the screen shows no device and
        // its GATT is closed.
        assertEquals("No device connected", testo(a, R.id.periferica_connessa_tv));
        assertTrue(shadowOf(gatt(s)).isClosed());
        ((EaronApplication) a.getApplication()).connectToDevice(s.getDevice());
        s.rispondi();
        // Reconnecting makes a second GATT, and gatt now returns it; a recorded read on it shows
        // that reads resume on the new link.
        assertEquals(2, shadowOf(s.getDevice()).getBluetoothGatts().size());
        assertEquals("UBA-1", testo(a, R.id.periferica_connessa_tv));
        assertNotNull(shadowOf(gatt(s)).getLatestReadBytes());
    }
}
