/*
 * Coordinates the app's single Bluetooth manager with whichever BluetoothActivity is in front.
 * onCreate loads the saved device address and picks the manager by Android version. Lifecycle
 * callbacks then link the manager and each activity both ways, and on every resume they report the
 * link state. Scan results come back through deviceFound. It either hands them to the device list
 * screen or connects on its own to the saved device. mDevice keeps the chosen device for later
 * resumes.
 */
package pellatia.com.earon.application;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import pellatia.com.earon.MainActivity;
import pellatia.com.earon.bluetooth.AbstractManagerBluetooth;
import pellatia.com.earon.bluetooth.BluetoothActivity;
import pellatia.com.earon.bluetooth.ManagerBluetooth;
import pellatia.com.earon.bluetooth.ManagerBluetoothNoLocalization;
import pellatia.com.earon.impostazioni.ListaDevicesActivity;

public class EaronApplication extends Application {

    /**
     * Set on each resume and not cleared on pause, so it holds the most recently resumed activity;
     * deviceFound checks it to route scan results.
     */
    private Activity mActivity;
    /*
    Binding in corso con il device
     */
    private BluetoothDevice mDevice;
    /**
     * Read from preferences key "device"; when it is null, deviceFound never connects on its own.
     */
    private String savedDeviceAddress;


    public static final String TAG = "EARON_APPLICATION";
    public AbstractManagerBluetooth mb;


    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPref = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        savedDeviceAddress = sharedPref.getString("device", null);
        // deviceFound relies on this split when it casts mb on API 23 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mb = new ManagerBluetooth(this);
        } else {
            mb = new ManagerBluetoothNoLocalization(this);
        }

        registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Linked both ways: manager callbacks reach this activity, and the
                        // activity can drive scans.
                        if (activity instanceof BluetoothActivity) {
                            BluetoothActivity ba = (BluetoothActivity) activity;
                            mb.activity = ba;
                            ba.mb = mb;
                        }
                        if (activity instanceof MainActivity) {
                            // false schedules no timed stop, so this scan runs until something
                            // stops it.
                            EaronApplication.this.mb.startScanner(false);
                        }

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        mActivity = activity;
                        // Relinked on resume because several activities share mb, so callbacks go
                        // to the one in front.
                        if (activity instanceof BluetoothActivity) {
                            BluetoothActivity ba = (BluetoothActivity) activity;
                            mb.activity = ba;
                            ba.mb = mb;
                            if (activity instanceof ListaDevicesActivity) {
                                // enable false stops any running scan when the device list comes
                                // to the front.
                                mb.scanLeDevice(false, true);
                            }
                            // connectionState starts at 0, which is STATE_DISCONNECTED, so before
                            // any link the activity gets deviceNotAlreadyConnected; connecting or
                            // disconnecting states call neither method.
                            if (mb.connectionState == BluetoothProfile.STATE_CONNECTED) {
                                ba.deviceAlreadyConnected(mDevice);
                            } else if (mb.connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                                ba.deviceNotAlreadyConnected();
                            }
                        }

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                }
        );
    }


    @Override
    public void onTerminate() {
        mb.destroy();
        super.onTerminate();
    }

    public void deviceFound(BluetoothDevice d) {
        // While the device list is in front, every result goes there and nothing connects
        // automatically.
        if (mActivity != null && mActivity instanceof ListaDevicesActivity) {
            ((ListaDevicesActivity) mActivity).deviceFound(d);
        } else {
            if (savedDeviceAddress != null) {
                if (savedDeviceAddress.equals(d.getAddress())) {
                    // Needs a matching address and an advertised name starting with "UBA"; unnamed
                    // results are skipped. Repeats after connecting reach mb.connectToDevice,
                    // which ignores them while a connection exists.
                    if (d.getName() != null && d.getName().startsWith("UBA")) {
                        mDevice = d;
                        mb.connectToDevice(d);
                        // The cast holds because onCreate creates ManagerBluetoothNoLocalization
                        // on exactly these versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((ManagerBluetoothNoLocalization) mb).unregisterAppReceiver();
                        }
                    }
                }
            }
        }
    }

    public void connectToDevice(BluetoothDevice d) {
        // Recorded first so a later resume can pass it to deviceAlreadyConnected.
        mDevice = d;
        mb.connectToDevice(d);
    }

    /**
     * Only checks that a device was recorded; it does not consult mb.connectionState.
     */
    public boolean isConnected() {
        return mDevice != null;
    }

}
