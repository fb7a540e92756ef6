/*
 * Base for screens that use the shared Bluetooth manager. EaronApplication puts the manager in mb,
 * and the manager calls the abstract methods back with connection, measurement and scan events.
 * Scanning restarts after the user enables Bluetooth or grants location permission, reusing the
 * auto-stop choice of the last scan call. The class also colors the status bar on resume and reads
 * text from a content URI.
 */
package pellatia.com.earon.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import pellatia.com.earon.R;
import pellatia.com.earon.jellyfish.JellyfishActivity;

public abstract class BluetoothActivity extends AppCompatActivity {

    /**
     * Set by EaronApplication's lifecycle callbacks on create and resume.
     */
    public AbstractManagerBluetooth mb;

    /**
     * Auto-stop choice from the latest scan call, reused when scanning restarts.
     */
    private boolean mAutoStop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A coloring failure is printed and ignored so resume goes on.
        try {
            // setStatusBarColor exists from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!(this instanceof JellyfishActivity)) {
                    changeColorStatusBar(this, R.color.colorPrimary);
                } else {
                    changeColorStatusBar(this, R.color.whitetext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scan(boolean stopDopoUnPeriodo) {
        mb.startScanner(stopDopoUnPeriodo);
        // Enable and permission results arrive after this returns, so restarts see this value.
        mAutoStop = stopDopoUnPeriodo;
    }

    public void disconnect() {
        Log.i("DISCONNECT1", "going to disconnect");
        mb.disconnect();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the enable-Bluetooth request sent by ManagerBluetooth.startScanner.
        if (requestCode == ManagerBluetooth.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) {
                //L'utente non ha alilitato il bluetooth.
                finish();
                return;
            }
            mb.startScanner(mAutoStop);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case AbstractManagerBluetooth.REQUEST_ACCESS_COARSE_LOCATION: {
                // The length check covers an empty result array from an interrupted request; a
                // denial leaves scanning off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mb.startScanner(mAutoStop);
                }
                break;
            }
            case AbstractManagerBluetooth.REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mb.startScanner(mAutoStop);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Passes false as stopDopoUnPeriodo, so no timed stop is scheduled for this scan.
                    mb.scanLeDevice(true, false);
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void changeColorStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        // Dropping the translucent flag and drawing bar backgrounds lets setStatusBarColor take
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, color));
    }


    //Metodi astratti
    public abstract void disconnectedFromDevice();

    /**
     * connectedToDevice and disconnectedFromDevice are called from GATT callbacks, which need not
     * run on the main thread.
     */
    public abstract void connectedToDevice(BluetoothDevice bluetoothDevice);

    /**
     * Called on each notification of the custom characteristic, with values already divided by
     * 100.
     */
    public abstract void pressioneChanged(float value, float temperaturaValue, float pressioneRelativa);

    /**
     * Called on each battery level read or notification.
     */
    public abstract void batteriaChanged(long battery);

    public abstract void deviceFound(BluetoothDevice bluetoothDevice);

    public abstract void noBluetooth();

    /**
     * This and deviceNotAlreadyConnected are called by EaronApplication on each resume, depending
     * on connectionState.
     */
    public abstract void deviceAlreadyConnected(BluetoothDevice mDevice);

    public abstract void deviceNotAlreadyConnected();

    /**
     * Lines are joined without separators, so "a\nb" gives "ab", and a null stream gives an empty
     * string; try-with-resources closes the reader and the stream.
     */
    public String readTextFromUri(Uri uri) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = getContentResolver().openInputStream(uri);
        if (inputStream != null) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        }
        return stringBuilder.toString();
    }
}
