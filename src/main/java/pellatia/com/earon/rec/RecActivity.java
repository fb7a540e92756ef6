package pellatia.com.earon.rec;

import android.bluetooth.BluetoothDevice;

import pellatia.com.earon.bluetooth.BluetoothActivity;

public class RecActivity extends BluetoothActivity {
    public void disconnectedFromDevice() { }
    public void connectedToDevice(BluetoothDevice d) { }
    public void pressioneChanged(float value, float temperaturaValue, float pressioneRelativa) { }
    public void batteriaChanged(long battery) { }
    public void deviceFound(BluetoothDevice d) { }
    public void noBluetooth() { }
    public void deviceAlreadyConnected(BluetoothDevice d) { }
    public void deviceNotAlreadyConnected() { }
}
