/*
 * Scanning for the Bluetooth manager: the adapter scan runs below API 21, and BluetoothLeScanner
 * from 21 on. startScanner checks that Bluetooth is on and, from API 23, that location permission
 * is granted. When either is missing, it asks the user through the current activity. scanLeDevice
 * then starts or stops the scan, with an optional timed stop. Each result goes to
 * EaronApplication.deviceFound, and connection handling comes from AbstractManagerBluetooth.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import pellatia.com.earon.application.EaronApplication;

public class ManagerBluetooth extends AbstractManagerBluetooth {


    /**
     * Cached so startScan and stopScan get the same callback object, which stopScan needs to end
     * that scan.
     */
    ScanCallback sc;

    /**
     * The pre-21 path uses this one object to both start and stop.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Log.i("onLeScan", device.toString());
                    app.deviceFound(device);
                }
            };

    //Se API >= 21
    private Object getScanCallback() {
        // Returns null below 21, where callers take the adapter path and never cast it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sc != null) {
                return sc;
            }
            return sc = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    if (device.getName() != null) {
                        Log.i("device", "device " + device.getName() + " " + EaronApplication.TAG);
                    }
                    // Each result goes on, including repeats of one device and unnamed devices.
                    app.deviceFound(device);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Only logged; the settings set no report delay, so results come through
                    // onScanResult.
                    for (ScanResult sr : results) {
                        Log.i("ScanResult - Results", sr.toString());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.e("Scan Failed", "Error Code: " + errorCode);
                }
            };
        }
        return null;
    }


    public ManagerBluetooth(EaronApplication app) {
        super(app);
        BluetoothManager mBluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // May be null without Bluetooth hardware; startScanner then requests enabling instead of
        // scanning.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }


    @Override
    public void startScanner(boolean stopDopoUnPeriodo) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                // An empty filter list matches every advertising device.
                filters = new ArrayList<ScanFilter>();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // activity must already be set by EaronApplication, as context and permission
                // request target.
                int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                // On a denial the user is asked, and BluetoothActivity restarts the scanner once
                // permission is granted.
                if (hasCoarseLocationPermission == PackageManager.PERMISSION_DENIED) {
                    Log.e("PERMESSO", "permesso negato");
                    if (ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                AbstractManagerBluetooth.REQUEST_ACCESS_COARSE_LOCATION);
                    }
                } else if (hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMESSO", "permesso concesso");
                    scanLeDevice(true, stopDopoUnPeriodo);
                }

            } else {
                scanLeDevice(true, stopDopoUnPeriodo);
            }
        } else {
            Intent enableBleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // BluetoothActivity.onActivityResult restarts the scanner on success or finishes on
            // cancel.
            activity.startActivityForResult(enableBleIntent, REQUEST_ENABLE_BT);
        }
    }


    @Override
    public void pause() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // Stops scanning only while Bluetooth is on.
            scanLeDevice(false, true);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void scanLeDevice(final boolean enable, boolean stopDopoUnPeriodo) {
        if (enable) {
            Log.e("SCAN", EaronApplication.TAG + " start");
            // Stops scanning after a pre-defined scan period.
            if (stopDopoUnPeriodo) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread 10 s later, using mLEScanner as it is then.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        } else {
                            mLEScanner.stopScan((ScanCallback) getScanCallback());
                        }
                    }
                }, SCAN_PERIOD);
            }
            // From 21, mLEScanner, filters and settings come from startScanner, so startScanner
            // must have run first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mLEScanner.startScan(filters, settings, (ScanCallback) getScanCallback());
            }
        } else {
            Log.e("SCAN", EaronApplication.TAG + " stop");
            // A pending timed stop belongs to this scan and must not end the next one.
            mHandler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The null checks let a stop arrive before any start, as connectToDevice and
                // onActivityResumed may send one.
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            } else {
                if (mLEScanner != null) {
                    mLEScanner.stopScan((ScanCallback) getScanCallback());
                }
            }
        }
    }


}
