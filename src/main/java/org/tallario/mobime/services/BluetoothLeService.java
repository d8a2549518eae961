/*
 * Keeps one BLE GATT connection to one device, chosen by its address, inside a bound Android
 * service. A client binds through LocalBinder, calls initialize() to get the manager and adapter,
 * and then calls connect(address). The GATT callback then moves the shared connection state
 * between disconnected, connecting and connected. While the auto-reconnect flag is set, an error
 * status or a disconnect event calls connect() again with the last address, so retries go on until
 * a connection is confirmed; the flag is then cleared. disconnect(), close() and clearResources()
 * release the GATT handle and switch retries off, and stopService() also stops the service itself.
 */
package org.tallario.mobime.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * These are the values held in mConnectionState; they are this class's own codes, not the
     * BluetoothProfile constants that the callback receives.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * This is static, so every instance of this service class shares it. It becomes CONNECTING
     * when connect() issues connectGatt and CONNECTED only in onStateConnected. It becomes
     * DISCONNECTED at the start of connect(), and when a drop or error arrives with auto-reconnect
     * off.
     */
    private static int mConnectionState = STATE_DISCONNECTED;

    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGatt mBluetoothGatt;

    /**
     * This is the last address for which connectGatt was issued, and the callback reconnects to
     * it. It is set only after connectGatt returns, so a failed attempt leaves the previous value
     * in place.
     */
    private String mBluetoothDeviceAddress;

    /**
     * While this is true, errors and disconnect events trigger another connect(). connect() sets
     * it; a confirmed connection, disconnect() and close() clear it.
     */
    private boolean mAutoConnect = true;

    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Log.d(TAG, "Connection state changed: newState = " + newState);

                    // Any non-zero status counts as an error before newState is looked at, so a
                    // disconnect reported with an error status goes through handleGattError rather
                    // than onStateDisconnected.
                    if (BluetoothLeServiceGattError.isGattError(status)) {
                        handleGattError(status);
                    }
                    else if (newState == BluetoothProfile.STATE_CONNECTED) {
                        onStateConnected();
                    }
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onStateDisconnected();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                }

                // Whether to retry depends only on mAutoConnect; the connection-error check
                // changes only what is logged. For example, GATT_ERROR arriving with
                // auto-reconnect on calls connect() again with the stored address.
                private void handleGattError(int status) {
                    Log.e(TAG, "Gatt error: status = " + status);

                    if (BluetoothLeServiceGattError.isConnectionError(status)) {
                        Log.e(TAG, "Gatt connection error");
                    }

                    if (mAutoConnect) {
                        Log.d(TAG, "Trying to reconnect");
                        connect(mBluetoothDeviceAddress);
                    }
                    else {
                        mConnectionState = STATE_DISCONNECTED;
                        Log.d(TAG, "Connection state: Disconnected");
                    }
                }

                // Checks the manager's reported GATT state for the device before marking it
                // connected. Clearing mAutoConnect here means later drops are recorded as
                // DISCONNECTED instead of being retried.
                private void onStateConnected() {
                    if (mBluetoothDevice != null && BluetoothProfile.STATE_CONNECTED == mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT)) {
                        mConnectionState = STATE_CONNECTED;
                        Log.d(TAG, "Connection state: Connected");
                        mAutoConnect = false;
                    }
                }

                private void onStateDisconnected() {
                    if (mAutoConnect) {
                        Log.d(TAG, "Trying to reconnect");
                        connect(mBluetoothDeviceAddress);
                    }
                    else {
                        mConnectionState = STATE_DISCONNECTED;
                        Log.d(TAG, "Connection state: Disconnected");
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Creating BluetoothService.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Starting BluetoothService");
        // START_NOT_STICKY means the system does not recreate the service if its process is
        // killed; a client must start and bind it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying BluetoothService.");
        clearResources();
        super.onDestroy();
    }

    /**
     * Releases the GATT connection before stopSelf(). connect() also calls this when the address
     * is null or getRemoteDevice throws.
     */
    public void stopService() {
        Log.d(TAG, "Stopping BluetoothService.");
        clearResources();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Binding BluetoothService.");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "Rebinding BluetoothService.");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Unbinding BluetoothService.");
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind() when a client binds again after all
        // clients have unbound.
        return true;
    }

    /**
     * Fetches the BluetoothManager and the adapter lazily, once; later calls skip both steps.
     * connect() refuses to run without an adapter, so this must succeed first. enable() only
     * requests power-on, so true can be returned while the adapter is still turning on.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Log.d(TAG, "Forcing BluetoothAdapter to enable.");
                mBluetoothAdapter.enable();
            }
        }

        return true;
    }

    public void close() {
        Log.d(TAG,"Closing Gatt");
        // Auto-reconnect is switched off before the null check, so even with no GATT handle no
        // later callback retries.
        mAutoConnect=false;
        if (mBluetoothGatt == null) {
            Log.e(TAG, "Unable to close Gatt. BluetoothAdapter is not initialized");
            return;
        }
        try {
            mBluetoothGatt.close();
            // The handle is nulled only if close() did not throw.
            mBluetoothGatt = null;
        } catch (Exception e) {
            Log.e(TAG, "Exception: Disconnecting from Gatt. BluetoothGatt may have been destroyed by OS");
        }
    }

    /**
     * Asks for a GATT disconnect but keeps the handle. The resulting disconnect event finds
     * auto-reconnect off and records DISCONNECTED.
     */
    public void disconnect() {
        Log.d(TAG,"Disconnecting from Gatt");
        mAutoConnect=false;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "Unable to disconnect from Gatt. BluetoothAdapter is not initialized");
            return;
        }
        try {
            mBluetoothGatt.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "Exception: Disconnecting from Gatt. BluetoothGatt may have been destroyed by OS");
        }
    }

    public void clearResources(){
        // Acts only when a GATT handle with a device exists. connect() calls this before each new
        // connectGatt, and onDestroy and stopService call it too.
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null){
            Log.d(TAG,"Clearing connected device resources");
            disconnect();
            close();
        }
    }

    /**
     * The parameter shadows the field of the same name. A null address, or one that
     * getRemoteDevice throws on, stops the whole service. Returning true only means an attempt was
     * issued; the result arrives through mGattCallback.
     */
    public boolean connect(String mBluetoothDeviceAddress) {
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to connect. BluetoothAdapter not initialized or unspecified address");
            return false;
        }

        if(mBluetoothDeviceAddress == null ){
            Log.e(TAG, "Unable to connect. Unspecified mac address");
            stopService();
            return false;
        }

        // Reset so that a failed attempt below does not leave a CONNECTED state behind from an
        // earlier link.
        mConnectionState = STATE_DISCONNECTED;

        try {
            Log.d(TAG, "Trying to create a new BluetoothDevice from mac address.");
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
        } catch (Exception e) {
            Log.e(TAG, "Exception: Invalid Mac Address");
            Crashlytics.logException(e);
            mBluetoothDevice = null;
            stopService();
        }

        // After the exception path above, the device is null here and the service has already been
        // stopped.
        if (mBluetoothDevice == null) {
            Log.e(TAG, "Device not found. Unable to connect.");
            return false;
        }
        else{
            Log.d(TAG, "New BluetoothDevice created from mac address.");
        }

        // This must run before mAutoConnect is set to true below, because disconnect() and close()
        // inside it set the flag back to false.
        clearResources();

        try {
            Log.d(TAG, "Trying to connect to device.");
            mAutoConnect=true;
            // Passing false asks for a direct connection attempt. Retries come instead from this
            // class's own mAutoConnect flag in the callback.
            mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, mGattCallback);
            // The field is copied from the parameter only now, so reconnects from the callback
            // target the address of the last attempt that was issued.
            this.mBluetoothDeviceAddress = mBluetoothDeviceAddress;
            mConnectionState = STATE_CONNECTING;
        } catch (Exception e) {
            Log.e(TAG, "Exception: Unable to connect.");
            Crashlytics.logException(e);
            stopService();
            return false;
        }

        return true;
    }

    // Calls the hidden "refresh" method of BluetoothGatt through reflection
    public boolean refreshGatt(BluetoothGatt gatt) {
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");

            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: Unable to refresh Gatt");
        }

        return false;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Returns null when no GATT handle or no device is held. The address comes from the live
     * handle, not from mBluetoothDeviceAddress.
     */
    public String getDeviceMacAddress() {
        String macAddress=null;
        if (mBluetoothGatt != null){
            BluetoothDevice device = mBluetoothGatt.getDevice();
            if (device != null){
                macAddress=device.getAddress();
            }
        }
        return macAddress;
    }

    /**
     * Reads the shared static state, so this is true only after onStateConnected has confirmed the
     * link.
     */
    public boolean isDeviceConnected(){
        return (mConnectionState==STATE_CONNECTED);
    }

    /**
     * True when the held handle's device has exactly this address and the state is CONNECTING or
     * CONNECTED. The comparison uses equals, so letter case must match the address the device
     * reports.
     */
    public boolean isDeviceOnConnection(String macAddress){
        boolean onConnection=false;
        if (mBluetoothGatt != null) {
            BluetoothDevice device = mBluetoothGatt.getDevice();
            if (device != null) {
                String deviceMacAddress = device.getAddress();
                if (macAddress != null && macAddress.equals(deviceMacAddress) && mConnectionState != STATE_DISCONNECTED) {
                    onConnection = true;
                }
            }
        }
        return onConnection;
    }

    /**
     * Lets a client in the same process get the service instance itself from the IBinder passed to
     * onServiceConnected.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
}
