package pellatia.com.earon;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The user's part on a phone, shared by the tests and AppStart: Bluetooth on and the manifest's
 * permissions granted.
 */
public final class Telefono {

    private Telefono() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
    }

    /**
     * Grants the permissions and turns the adapter on; with accepted true the legal notes count as
     * already accepted, so MainActivity opens no other screen.
     */
    public static void pronto(boolean accepted) {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        if (accepted) {
            prefs().edit().putBoolean("firstTime", false).commit();
        }
    }
}
