// Stand-in for the mesh device library (no radio): the mesh service, keeping what is asked of it.
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.util.MeshLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The event handler given to init is kept but never called, so unlike the library no scan,
 * provisioning, binding or update event arrives; calls only store their argument or a flag.
 */
public class MeshService {
    private static final MeshService INSTANCE = new MeshService();

    private Context context;
    private EventHandler eventHandler;
    private MeshConfiguration meshConfiguration;
    private final List<MeshMessage> sentMessages = new ArrayList<>();
    private boolean scanning;
    private GattOtaParameters gattOtaParameters;
    private ProvisioningDevice provisioningDevice;
    private BindingDevice bindingDevice;

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EventHandler eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;
        meshConfiguration = null;
        sentMessages.clear();
        scanning = false;
        gattOtaParameters = null;
        provisioningDevice = null;
        bindingDevice = null;
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        this.meshConfiguration = configuration;
    }

    public MeshConfiguration getMeshConfiguration() {
        return meshConfiguration;
    }

    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean sendMeshMessage(MeshMessage message) {
        if (meshConfiguration == null) {
            return false;
        }
        sentMessages.add(message);
        return true;
    }

    public List<MeshMessage> getSentMessages() {
        return sentMessages;
    }

    /**
     * Ignores disconnect, which in the library drops the connection when true; only the scanning
     * flag is cleared.
     */
    public void idle(boolean disconnect) {
        scanning = false;
    }

    public void startGattOta(GattOtaParameters parameters) {
        this.gattOtaParameters = parameters;
    }

    public GattOtaParameters getGattOtaParameters() {
        return gattOtaParameters;
    }

    public void removeDevice(int meshAddress) {
        MeshLogger.d("remove device: " + meshAddress);
    }

    public void startScan() {
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startProvisioning(ProvisioningDevice device) {
        scanning = false;
        this.provisioningDevice = device;
    }

    public ProvisioningDevice getProvisioningDevice() {
        return provisioningDevice;
    }

    public void startBinding(BindingDevice device) {
        this.bindingDevice = device;
    }

    public BindingDevice getBindingDevice() {
        return bindingDevice;
    }
}
