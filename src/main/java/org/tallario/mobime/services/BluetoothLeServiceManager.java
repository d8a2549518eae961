/*
 * A process-wide singleton that starts and binds BluetoothLeService, remembers the target device
 * address and asks the service to connect to it. getInstance with an Activity binds once through
 * the application context and registers a receiver for adapter state changes. A connect request
 * made before binding completes is replayed in onServiceConnected, and again whenever the adapter
 * turns back on. wakeUpMDC turns an asset's Bluetooth address into a colon-separated one before
 * connecting. A timer can give up after a set number of seconds; finish() tears down the timer,
 * service, binding, receiver and singleton, so the next getInstance starts fresh.
 */
package org.tallario.mobime.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.models.assets.Asset;

public class BluetoothLeServiceManager {
    private final static String TAG = BluetoothLeServiceManager.class.getSimpleName();
    private static BluetoothLeServiceManager instance = null;
    private BluetoothLeService mBluetoothLeService;
    private BluetoothManager mBluetoothManager;
    private Context mContext;

    /**
     * Set once initialize() succeeds in onServiceConnected; isDeviceConnected requires it.
     */
    private boolean mServiceConnected = false;
    /**
     * The pending or current target address. It is replayed on binding and when the adapter powers
     * on, and finish() clears it.
     */
    private String mDeviceMacAddress;
    /**
     * Timer length in seconds; 0 means no timer is started.
     */
    private int mDevicePollingTime = 0;

    /**
     * -1 means unknown: no service or adapter was available, or finish() reset it.
     */
    private int mBluetoothAdapterState = -1;

    private CountDownTimer mConnectionTimer;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private int getBluetoothAdapterState(){
        if (mBluetoothLeService != null){
            BluetoothAdapter bluetoothAdapter = mBluetoothLeService.getBluetoothAdapter();
            if (bluetoothAdapter != null){
                return bluetoothAdapter.getState();
            }
        }
        Log.e(TAG,"Unable to get BluetoothAdapter state");
        return -1;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // If initialize fails, mServiceConnected stays false and the stored address is not
            // replayed, but the binding is kept.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize BluetoothLeService");
            }
            else{
                Log.d(TAG, "BluetoothLeService started");
                mServiceConnected = true;

                if (mDeviceMacAddress != null){
                    connect(mDeviceMacAddress,mDevicePollingTime);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "BluetoothLeService stopped");
            // Losing the service, for example because its process died, tears down the whole
            // manager, singleton included.
            finish();
        }
    };

    private final BroadcastReceiver mBluetoothAdapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                mBluetoothAdapterState=getBluetoothAdapterState();
                // This check also means mBluetoothLeService is non-null below, since
                // getBluetoothAdapterState returns -1 without it.
                if (mBluetoothAdapterState != -1){
                    if (mBluetoothAdapterState == BluetoothAdapter.STATE_TURNING_OFF){
                        Log.d(TAG, "BluetoothAdapter is TURNING OFF");
                        // Drops the GATT handle before the radio goes off; clearResources also
                        // switches off auto-reconnect.
                        mBluetoothLeService.clearResources();
                    }
                    if (mBluetoothAdapterState == BluetoothAdapter.STATE_OFF){
                        Log.d(TAG, "BluetoothAdapter is OFF");
                    }
                    if (mBluetoothAdapterState == BluetoothAdapter.STATE_TURNING_ON){
                        Log.d(TAG, "BluetoothAdapter is TURNING ON");
                    }
                    if (mBluetoothAdapterState == BluetoothAdapter.STATE_ON){
                        Log.d(TAG, "BluetoothAdapter is ON");
                        // Reconnects to the remembered device once the radio is back, using the
                        // same polling time as before.
                        if (mDeviceMacAddress != null){
                            connect(mDeviceMacAddress,mDevicePollingTime);
                        }
                    }
                }
            }
        }
    };

    /**
     * Only Activity contexts trigger binding. The first such call binds the service and registers
     * the receiver on the application context; finish() releases both.
     */
    public static BluetoothLeServiceManager getInstance(Context context) {
        if (BluetoothLeServiceManager.instance == null) {
            BluetoothLeServiceManager.instance = new BluetoothLeServiceManager();
        }

        if ( context instanceof Activity ) {
            BluetoothLeServiceManager.instance.bindService(context);
        }

        return BluetoothLeServiceManager.instance;
    }

    private void bindService(Context context){
        // Binding happens at most once per instance: once mContext is set, later calls return
        // here.
        if (mContext != null){
            return;
        }
        mContext = context.getApplicationContext();
        final Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
        // startService keeps the service alive beyond the binding until it calls stopSelf. It is
        // skipped when a service reference is already held.
        if (mBluetoothLeService == null){
            mContext.startService(gattServiceIntent);
        }
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mContext.registerReceiver(mBluetoothAdapterStateReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Also runs when the service disconnects or the timer expires. Afterwards this object is
     * detached and getInstance creates a new one. Unbinding and unregistering happen only while
     * mContext is set, so a second call skips them.
     */
    public void finish(){
        Log.d(TAG, "Finishing BluetoothLeService");
        if (mBluetoothLeService != null){
            stopConnectionTimer();
            mBluetoothLeService.stopService();
            mBluetoothLeService = null;
        }
        if (mContext != null){
            mContext.unbindService(mServiceConnection);
            mContext.unregisterReceiver(mBluetoothAdapterStateReceiver);
            mContext = null;
        }
        mBluetoothAdapterState = -1;
        mDeviceMacAddress = null;
        mDevicePollingTime = 0;
        BluetoothLeServiceManager.instance = null;
    }

    private void startConnectionTimer(int devicePollingTime){
        Log.d(TAG, "Connection timer started");
        // The duration is seconds times 1000, with a one-second tick; for example, 30 gives 30000
        // ms and about 30 checks. Once connected, the timer cancels itself; otherwise onFinish
        // calls finish().
        mConnectionTimer = new CountDownTimer(devicePollingTime*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isDeviceConnected()){
                    Log.d(TAG,"Connection timer stopped");
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Checked again here because the connection may have completed after the last
                // tick.
                if (!isDeviceConnected()) {
                    Log.d(TAG, "Connection timer finished");
                    finish();
                }
            }
        }.start();
    }

    private void stopConnectionTimer(){
        if (mConnectionTimer != null){
            Log.d(TAG, "Stopping existing connection timer");
            mConnectionTimer.cancel();
            mConnectionTimer = null;
        }
    }

    private void connect(String deviceMacAddress){
        connect(deviceMacAddress, 0);
    }

    private void connect(String deviceMacAddress, int devicePollingTime){
        // Kept even while the service is not bound yet, so onServiceConnected replays it.
        mDeviceMacAddress = deviceMacAddress;
        mDevicePollingTime = devicePollingTime;
        // Skips the service call when the service is already connecting or connected to this
        // address. For example, a second wakeUpMDC for the same asset while connecting does
        // nothing more.
        if (mBluetoothLeService != null && !mBluetoothLeService.isDeviceOnConnection(deviceMacAddress)) {
            // A positive polling time replaces any running timer; with 0, an earlier timer keeps
            // running.
            if (devicePollingTime > 0){
                stopConnectionTimer();
                startConnectionTimer(devicePollingTime);
            }
            mBluetoothLeService.connect(deviceMacAddress);
        }
    }

    private boolean isDeviceConnected(){
        // Needs the service reference, a successful initialize and the service's CONNECTED state.
        return (mBluetoothLeService != null && isServiceConnected() && mBluetoothLeService.isDeviceConnected());
    }

    private boolean isServiceConnected(){
        return mServiceConnected;
    }

    /**
     * Does nothing unless the app configuration enables it and the asset has a non-empty address.
     * An address still invalid after reformatting only shows an error toast. For example,
     * "A1B2C3D4E5F6" fails validation, becomes "A1:B2:C3:D4:E5:F6" and is connected. The service
     * need not be bound yet, because connect() stores the address for replay.
     */
    public void wakeUpMDC(Asset asset) {
        if (AppConfiguration.getInstance().isWakeUpMDC()) {
            Asset.Bluetooth bluetooth = asset.getBluetooth();
            if (bluetooth != null) {
                String macAddress = bluetooth.getMacAddress();
                if (!TextUtils.isEmpty(macAddress)) {
                    if (!validateMacAddress(macAddress)) {
                        macAddress = buildMacAddress(macAddress);
                    }
                    if (validateMacAddress(macAddress)) {
                        connect(macAddress);
                    } else {
                        ToastEvent.show(R.string.bluetoothleservice_generic_error);
                    }
                }
            }
        }
    }

    private boolean validateMacAddress(String macAddress) {
        // Six two-digit hex groups, each of the first five followed by ':' or '-'. Separators may
        // be mixed, so "A1-B2:C3-D4:E5-F6" matches.
        String macPattern = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
        Pattern pattern = Pattern.compile(macPattern);
        Matcher matcher = pattern.matcher(macAddress);
        return matcher.matches();
    }

    // Inserts ':' between every pair of characters
    public String buildMacAddress(String macAddress) {
        // Capacity is the length plus one separator per pair plus one, which covers the output for
        // even and odd lengths.
        StringBuilder sb = new StringBuilder(macAddress.length() + ":".length() * (macAddress.length() / 2) + 1);
        String divider = "";
        for (int i = 0; i < macAddress.length(); i = i + 2) {
            sb.append(divider);
            // Math.min lets an odd-length input end in a single character, so "ABC" becomes
            // "AB:C"; an empty string gives "".
            sb.append(macAddress.substring(i, Math.min(i + 2, macAddress.length())));
            divider = ":";
        }
        return sb.toString();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isBLESupported(Context context) {
        // BLE APIs start at JELLY_BEAN_MR2 (API 18), so older devices get false without querying
        // the package manager.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
