/*
 * Finds nearby Bluetooth devices and passes each one to app.deviceFound, using a low-latency BLE
 * scan and, while a scan is on, a receiver for ACTION_FOUND broadcasts. startScanner is the entry
 * point: it checks the connect permission, fetches the adapter, asks the user to turn Bluetooth on
 * if needed, prepares the scan settings and then calls scanLeDevice(true, ...). scanLeDevice
 * checks the scan permission, registers the receiver, optionally posts a timed stop and starts the
 * scan. scanLeDevice(false) or that timer undoes these steps. Which permission is checked depends
 * on the Android version, as chosen by connectPermission and scanPermission.
 */
package pellatia.com.earon.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import pellatia.com.earon.application.EaronApplication;

public class ManagerBluetoothNoLocalization extends AbstractManagerBluetooth {
    /**
     * True from startScan until scanLeDevice(false) or the 10 s timer clears it, so the same
     * callback is not started twice. scanLeDevice(false) also cancels that timer.
     */
    private boolean mScanning;
    /**
     * Non-null only while registered with app; unregisterAppReceiver resets it, so the next scan
     * registers a new receiver.
     */
    private SingBroadcastReceiver mReceiver;

    public ManagerBluetoothNoLocalization(EaronApplication app) {
        super(app);
    }

    // Device scan callback.
    private ScanCallback leScanCallback = new ScanCallback() {
        // One callback instance serves the whole life of the manager, because stopScan finds the
        // scan to stop by the callback that started it.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // On Android 12 and later, reading the device name needs BLUETOOTH_CONNECT, so results
            // are dropped, not reported, while that permission is missing.
            if (ActivityCompat.checkSelfPermission(app, getConnectPermission()) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Devices that advertise no name are still reported; only the log line is skipped.
            if (device.getName() != null) {
                Log.i("device", "device " + device.getName() + " " + EaronApplication.TAG);
            }
            app.deviceFound(device);
        }
    };

    /**
     * Android 11 (R) and lower have no BLUETOOTH_CONNECT, so fine location is the permission
     * checked there; newer versions use the runtime Bluetooth permission. It is static, so it can
     * be asked without an instance.
     */
    public static String connectPermission(){
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.R ?
                Manifest.permission.ACCESS_FINE_LOCATION :
                Manifest.permission.BLUETOOTH_CONNECT;
    }
    private String getConnectPermission() {
        return connectPermission();
    }

    /**
     * Same split as connectPermission: up to R, fine location covers the scan; above R,
     * BLUETOOTH_SCAN does.
     */
    public static String scanPermission(){
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.R ?
                Manifest.permission.ACCESS_FINE_LOCATION :
                Manifest.permission.BLUETOOTH_SCAN;
    }

    private String getScanPermission() {
        return scanPermission();
    }
    /**
     * checkSelfPermission returns only GRANTED or DENIED, so the two cases cover every result.
     * When permission is denied, the request is sent and this call returns without scanning.
     */
    @Override
    public void startScanner(boolean stopDopoUnPeriodo) {
        int result = ContextCompat.checkSelfPermission(app, getConnectPermission());
        switch (result) {
            case PackageManager.PERMISSION_DENIED:
                Log.e("PERMESSO", "permesso negato");
                // On Android 11 and lower, both requested entries name the same permission, fine
                // location.
                if (ContextCompat.checkSelfPermission(app,
                        getConnectPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    // REQUEST_ACCESS_FINE_LOCATION is also used by scanLeDevice when it asks for
                    // the scan permission.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{
                                    getConnectPermission(),
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_ACCESS_FINE_LOCATION);
                }
                break;
            case PackageManager.PERMISSION_GRANTED:
                Log.e("PERMESSO", "permesso concesso");
                // If the system has no Bluetooth service, mBluetoothAdapter keeps whatever value
                // it already held.
                final BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                }
                // The enable dialog is asynchronous; the scan waits for the user's answer, which
                // BluetoothActivity.onActivityResult turns into a new startScanner.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBtIntent,
                            REQUEST_ENABLE_BT);
                    break;
                }
                // mLEScanner, settings and filters are inherited fields; the filter list is left
                // empty.
                mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                ScanSettings.Builder b = new ScanSettings.Builder();
                b.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                settings = b.build();
                filters = new ArrayList<ScanFilter>();
                scanLeDevice(true, stopDopoUnPeriodo);
                break;
        }
    }

    @Override
    public void pause() {
        // Only classic discovery is cancelled here; a running BLE scan, its timer and the receiver
        // are left to scanLeDevice(false). Nothing happens without an adapter, with Bluetooth off,
        // or without the scan permission, which cancelDiscovery needs on Android 12 and later.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (ActivityCompat.checkSelfPermission(app, getScanPermission()) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Without the scan permission, neither starting nor stopping goes ahead: the permission is
     * requested and the call returns.
     */
    @Override
    public void scanLeDevice(final boolean enable, final boolean stopDopoUnPeriodo) {
        if (ActivityCompat.checkSelfPermission(app, getScanPermission()) != PackageManager.PERMISSION_GRANTED) {
            Log.e("PERMESSO", "permesso negato");
            ActivityCompat.requestPermissions(activity, new String[]{getScanPermission()}, 3);
            return;
        }
        if (enable) {
            // While mScanning is true, a second enable call does nothing, so the receiver, the
            // timer and the scan are not set up twice.
            if (mScanning == false) {
                Log.e("SCAN", EaronApplication.TAG + " scan start");
                if (mReceiver == null) {
                    mReceiver = new SingBroadcastReceiver();
                    // Register the BroadcastReceiver
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    app.registerReceiver(mReceiver, filter);
                }
                // Only when stopDopoUnPeriodo is true does the scan stop by itself after
                // SCAN_PERIOD (10 s); otherwise it runs until scanLeDevice(false).
                if (stopDopoUnPeriodo)
                    // Stops scanning after a pre-defined scan period.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared before the permission check, so even when the
                            // stop cannot run, a later scanLeDevice(true) is not blocked.
                            mScanning = false;
                            if (ActivityCompat.checkSelfPermission(app, getScanPermission()) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // The scanner is null once Bluetooth has been turned off.
                            if (mBluetoothAdapter.getBluetoothLeScanner() != null)
                                mBluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);
                            // Unregistering here means ACTION_FOUND broadcasts stop being reported
                            // when the timed scan ends.
                            unregisterAppReceiver();
                        }
                    }, SCAN_PERIOD);

                // The request with REQUEST_ACCESS_FINE_LOCATION also asks for fine location.
                int result = ContextCompat.checkSelfPermission(app, getScanPermission());
                if (result == PackageManager.PERMISSION_DENIED) {
                    if (ContextCompat.checkSelfPermission(app,
                            getScanPermission())
                            != PackageManager.PERMISSION_GRANTED) {
                        //richiedo i permessi
                        ActivityCompat.requestPermissions(activity,
                                new String[]{
                                        getScanPermission(),
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                },
                                REQUEST_ACCESS_FINE_LOCATION);
                    }
                } else {
                    mScanning = true;
                    mBluetoothAdapter.getBluetoothLeScanner().startScan(leScanCallback);
                }
            }
        } else {
            // Undoes the enable branch: it clears the flag, removes every pending message on
            // mHandler (including the timed stop), stops the scan and unregisters the receiver.
            mScanning = false;
            Log.e("SCAN", EaronApplication.TAG + " scan stop");
            // A pending timed stop belongs to this scan and must not end the next one.
            mHandler.removeCallbacksAndMessages(null);
            // The scanner is null once Bluetooth has been turned off.
            if (mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null)
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);
            unregisterAppReceiver();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The null check and the reset to null let this be called twice, from the timer and then from
     * scanLeDevice(false), without throwing.
     */
    public void unregisterAppReceiver() {
        if (mReceiver != null) {
            app.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    // Create a BroadcastReceiver for ACTION_FOUND.
    public class SingBroadcastReceiver extends BroadcastReceiver {
        /**
         * It is an inner class, not static, so it reads app and getConnectPermission from the
         * enclosing manager.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the GRANTED case has a branch, so devices found while the connect
                // permission is missing are ignored.
                int result = ContextCompat.checkSelfPermission(context, getConnectPermission());
                switch (result) {
                    case PackageManager.PERMISSION_GRANTED:
                        if (device.getName() != null) {
                            Log.i("device", "device " + device.getName() + " " + EaronApplication.TAG);
                        }
                        app.deviceFound(device);
                        break;
                }
            }
        }
    }
}
