/*
 * Base Bluetooth Low Energy manager: it connects to one GATT device, reads two characteristics and
 * turns their bytes into values for the current BluetoothActivity. Subclasses supply scanning.
 * connectToDevice stops the scan and opens the connection, and gattCallback then discovers
 * services and queues reads of the custom characteristic and the standard battery level. Each read
 * is followed by enabling notifications for that characteristic. Reads and descriptor writes run
 * one at a time, with tryRead, onCharacteristicRead, registerToNotification and onDescriptorWrite
 * sharing one flag and one queue. The first read of the custom characteristic sets a baseline that
 * later notifications are measured against.
 */
package pellatia.com.earon.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pellatia.com.earon.application.EaronApplication;

public abstract class AbstractManagerBluetooth {

    /**
     * Set by EaronApplication's lifecycle callbacks; GATT callbacks dereference it, so it must be
     * set before connecting.
     */
    public BluetoothActivity activity;

    /**
     * BluetoothActivity.onRequestPermissionsResult matches these codes to restart scanning.
     */
    static final int REQUEST_ACCESS_COARSE_LOCATION = 1;
    static final int REQUEST_ACCESS_FINE_LOCATION = 2;
    static int REQUEST_ENABLE_BT = 1;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothLeScanner mLEScanner;
    ScanSettings settings;
    List<ScanFilter> filters;
    /**
     * Milliseconds, as passed to Handler.postDelayed: timed scans stop after 10 seconds.
     */
    static final long SCAN_PERIOD = 10000;
    /**
     * Set by connectToDevice and cleared by the disconnect callback, so at most one connection
     * exists at a time.
     */
    private BluetoothGatt mGatt;
    /**
     * True while a read or descriptor write is outstanding; Android GATT takes one such operation
     * at a time, so further reads wait in charQueue.
     */
    private boolean waitWhileWritingDescriptor = false;
    private ArrayList<BluetoothGattCharacteristic> charQueue = new ArrayList<>();
    /**
     * Baseline from the first read of the custom characteristic; every notification also reports
     * its difference from it.
     */
    private float pressioneTara = 0;
    /**
     * Bound to the main looper, so timed scan stops run on the main thread.
     */
    Handler mHandler;


    public EaronApplication app;


    /**
     * Last newState from onConnectionStateChange, as a BluetoothProfile state; it starts at 0.
     */
    public int connectionState;


    public AbstractManagerBluetooth(EaronApplication app) {
        this.app = app;
        mHandler = new Handler(Looper.getMainLooper());
        // Only warns; construction goes on without BLE.
        if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(app, "BLE Not Supported", Toast.LENGTH_SHORT).show();
        }
    }


    public abstract void startScanner(boolean stopDopoUnPeriodo);




    public abstract void pause();

    public void destroy() {
        if (mGatt == null) {
            return;
        }
        // Only disconnects; closing and cleanup happen when STATE_DISCONNECTED arrives.
        mGatt.disconnect();
    }


    public abstract void scanLeDevice(boolean enable, boolean stopDopoUnPeriodo);

    /**
     * @param device
     *
     *               Si connette all'oggetto BluetoothDevice.
     */
    public void connectToDevice(BluetoothDevice device) {
        // Ignored while a connection object exists, including repeated calls from scan results.
        if (mGatt == null) {
            scanLeDevice(false, true);
            Log.e("CONNETTO GATT","device "+device.getName()+" "+EaronApplication.TAG + " HO CHIUSO SCAN");
            // autoConnect false requests a direct connection; events arrive on gattCallback.
            mGatt = device.connectGatt(app, false, gattCallback);
        }
    }


    public void disconnect() {
        // The scan stops even when there is no connection.
        scanLeDevice(false, true);
        if (mGatt == null) {
            Log.i("MGATT", "null");
            return;
        }
        Log.i("MGATT", "going to disconnect");
        // The resulting STATE_DISCONNECTED callback closes the connection and clears the queue.
        mGatt.disconnect();
    }


    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Log.i("onLeScan", device.toString());
                    app.deviceFound(device);
                }
            };


    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Log.i("onConnectionStateChange", "Status: " + status);
                    // Stored before the switch so EaronApplication also sees states handled by
                    // default.
                    AbstractManagerBluetooth.this.connectionState = newState;
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            Log.i("gattCallback", "STATE_CONNECTED " + EaronApplication.TAG + " " + gatt.getDevice());
                            // Reads begin only once discovery finishes, in onServicesDiscovered.
                            gatt.discoverServices();
                            AbstractManagerBluetooth.this.activity.connectedToDevice(gatt.getDevice());
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            Log.e("gattCallback", "STATE_DISCONNECTED");
                            if (mGatt != null) {
                                Log.i("MGATT", "going to close");
                                mGatt.close();
                                Log.i("MGATT", "lista = " + mGatt.getDevice());
                            }
                            Log.i("MGATT", "closed");
                            // Cleared so connectToDevice can open a new connection, whose reads
                            // must not wait for answers that this link no longer brings.
                            mGatt = null;
                            waitWhileWritingDescriptor = false;
                            charQueue.clear();
                            AbstractManagerBluetooth.this.activity.disconnectedFromDevice();
                            break;
                        default:
                            Log.e("gattCallback", "STATE_OTHER");
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    List<BluetoothGattService> services = gatt.getServices();
                    Log.i("onServicesDiscovered", services.toString());
                    // Each match goes through tryRead: the first read is sent now and the rest are
                    // queued.
                    for (BluetoothGattService s : services) {
                        if (s.getUuid().equals(UUID.fromString("AFF70000-A3EF-4753-957C-9750A82F3AB4"))) {
                            List<BluetoothGattCharacteristic> caratteristiche = s.getCharacteristics();
                            for (BluetoothGattCharacteristic c : caratteristiche) {
                                if (c.getUuid().equals(UUID.fromString("AFF70001-A3EF-4753-957C-9750A82F3AB4"))) {
                                    tryRead(gatt, c);
                                }
                            }
                        } else if (s.getUuid().equals(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"))) {
                            List<BluetoothGattCharacteristic> caratteristiche = s.getCharacteristics();
                            for (BluetoothGattCharacteristic c : caratteristiche) {
                                if (c.getUuid().equals(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))) {
                                    tryRead(gatt, c);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    leggiCaratteristiche(characteristic, false);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // leggi true makes this value the baseline instead of reporting it.
                    leggiCaratteristiche(characteristic, true);
                    // Notifications are enabled after each read, and the finished descriptor write
                    // starts the next queued read.
                    registerToNotification(gatt, characteristic);
                    Log.i("onCharacteristicRead", characteristic.toString());
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);

                    // Queued reads are sent in the order tryRead added them.
                    if (charQueue.size() > 0) {
                        BluetoothGattCharacteristic c = charQueue.remove(0);
                        gatt.readCharacteristic(c);
                    } else {
                        // With the queue empty, the next tryRead may send at once.
                        waitWhileWritingDescriptor = false;
                    }
                }
            };

    /**
     * Legge la stringa esadecimale a coppie di cifre (little endian) e divide il valore per 100.
     */
    private float readParam(String hex) {
        int l = hex.length();
        int i = 0;
        String bigEndian = "";
        while (i + 2 <= l) {
            bigEndian = hex.substring(i, i + 2) + bigEndian;
            i = i + 2;
        }
        // Example: "1027" becomes "2710", 0x2710 = 10000, result 100.0. An odd trailing digit is
        // dropped. Eight digits are a signed 32-bit value, so "38FFFFFF" gives -200, result -2.0.
        return ((float) (int) Long.parseLong(bigEndian, 16)) / 100;
    }

    /**
     * leggi is true for a read and false for a notification. The custom value holds two 4-byte
     * little-endian fields, reported as pressione and temperatura, each divided by 100.
     */
    private void leggiCaratteristiche(BluetoothGattCharacteristic characteristic, boolean leggi) {
        if (characteristic.getUuid().equals(UUID.fromString("AFF70001-A3EF-4753-957C-9750A82F3AB4"))) {
            String s = bytesToHex(characteristic.getValue());
            String pressioneHex = s.substring(0, 8);
            // Digits 8 to 15 are bytes 4 to 7, so the value must hold at least 8 bytes or
            // substring throws.
            String temperaturaHex = s.substring(8, 16);


            float pressione = readParam(pressioneHex);
            float temperatura = readParam(temperaturaHex);
            if (leggi) {
                pressioneTara = pressione;
            } else {
                // Example: baseline 100.0 and a notified 101.5 give pressioneRelativa 1.5.
                activity.pressioneChanged(pressione, temperatura, pressione - pressioneTara);
            }
        }
        if (characteristic.getUuid().equals(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))) {
            String b = bytesToHex(characteristic.getValue());
            // The whole value is parsed as one big-endian hex number, so a single byte 0x64 gives
            // 100.
            Long battery = Long.parseLong(b, 16);
            activity.batteriaChanged(battery);
        }
    }

    public void registerToNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Turns on local delivery to onCharacteristicChanged; the device also needs the descriptor
        // write below.
        gatt.setCharacteristicNotification(characteristic, true);
        // Client Characteristic Configuration descriptor, the standard switch for notifications.
        UUID clientConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfig);
        // The descriptor is optional (battery level may lack it); then there is no write to wait
        // for, and the next queued read starts at once.
        if (descriptor == null) {
            gattCallback.onDescriptorWrite(gatt, null, BluetoothGatt.GATT_SUCCESS);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public void tryRead(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        // Sends at once when nothing is outstanding; otherwise the characteristic waits until
        // onDescriptorWrite takes it.
        if (!waitWhileWritingDescriptor) {
            waitWhileWritingDescriptor = true;
            gatt.readCharacteristic(c);
        } else {
            charQueue.add(c);
        }
    }


    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        // Two uppercase digits per byte, high nibble first: {0x10, 0x27} gives "1027", and an
        // empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking maps a negative byte into 0..255, so -1 becomes 255 and "FF" rather than a
            // negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
