/*
 * Runs a GATT firmware update for one mesh device using a firmware image bundled as a raw
 * resource, through one shared instance. canUpgrade picks and stores the target device and must
 * run before startOta, which loads the image, checks its pid against the target and starts the
 * update. Progress, success and failure arrive in performed as events registered in the
 * constructor and are passed to the OtaCallback. Success also writes the image's vid into the
 * target's composition data and saves the network.
 */
package com.galnetia.mesh.control;

import android.os.Handler;

import com.galnetia.mesh.R;
import com.galnetia.mesh.TelinkMeshApplication;
import com.galnetia.mesh.model.MeshDevice;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.config.CompositionDataStatusMessage;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.entity.ConnectionFilter;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.MeshLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class OtaUpdater
    implements EventListener<String> {
  /**
   * getInstance creates it on the first call with no locking.
   */
  private static OtaUpdater instance;

  private OtaCallback listener;
  private Handler handler;
  private MeshDevice targetDevice = null;
  private byte[] firmware;
  /**
   * Keeps canUpgrade from returning true while an update runs; set by startOta, cleared by the
   * success and failure events.
   */
  private boolean updating = false;
  /**
   * Read from the image by loadFirmware each time startOta runs.
   */
  private int binPid;
  private int binVid;
  public interface OtaCallback {
    void onProgress(int progress);

    void onFinished(boolean success);
  }

  /**
   * The four listeners are added once and stay for the singleton's lifetime.
   */
  private OtaUpdater() {
    handler = new Handler();
    TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_SUCCESS", this);
    TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_PROGRESS", this);
    TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_FAIL", this);
    TelinkMeshApplication.getInstance().addEventListener(CompositionDataStatusMessage.class.getName(), this);
  }


  public static OtaUpdater getInstance() {
    if (instance == null)
      instance = new OtaUpdater();
    return instance;
  }

  /**
   * Sizes the buffer from available() and reads once; on IOException firmware is null, so startOta
   * stops. Example: bytes C9 00 at offset 2 read little-endian as 201, the pid canUpgrade
   * requires.
   */
  private void loadFirmware() {
    try {
      InputStream inputStream = TelinkMeshApplication.getInstance().getResources()
          .openRawResource(R.raw.b12_n1e_v11);
      firmware = new byte[inputStream.available()];
      inputStream.read(firmware);
      inputStream.close();

      // pid and vid are stored little-endian at offsets 2 and 4 of the image
      byte[] binPidByte = new byte[2];
      byte[] binVidByte = new byte[2];
      System.arraycopy(firmware,2,binPidByte,0,2);
      System.arraycopy(firmware,4,binVidByte,0,2);


      binPid = MeshUtils.bytes2Integer(binPidByte, ByteOrder.LITTLE_ENDIAN);
      binVid = MeshUtils.bytes2Integer(binVidByte, ByteOrder.LITTLE_ENDIAN);
      MeshLogger.e("binPid - "+binPid + " == binVid - "+binVid );

      // Used only for logging.
      String binInfo = " pid-"+Arrays.bytesToHexString(binPidByte,":") +" vid-"+Arrays.bytesToHexString(binVidByte,":");
      MeshLogger.e("bin info == "+binInfo);

    } catch (IOException e) {
      e.printStackTrace();
      firmware = null;
    }
  }

  /**
   * Does nothing without a target; otherwise the stored vid becomes the image's, the name is
   * cleared and the network saved.
   */
  private void updateDeviceVid(){
    if (targetDevice != null) {
      targetDevice.compositionData.vid = binVid;
      targetDevice.setName("");
      TelinkMeshApplication.getInstance().getMeshNetwork().save(TelinkMeshApplication.getInstance());
    }
  }

  public void setListener(OtaCallback listener) {
    this.listener = listener;
  }

  /**
   * Stores the looked-up device as the target even when it returns false. It returns true only for
   * an existing device with no update running, on/off not -1, vid not 11 and pid 201.
   */
  public boolean canUpgrade(int meshAddress) {
    targetDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(meshAddress);
    if (targetDevice != null && !updating
        && targetDevice.getOnOff() != -1
        && targetDevice.compositionData.vid != 11
        && targetDevice.compositionData.pid == 201){

      return true;
    }
    return false;
  }

  /**
   * targetDevice must already be set by canUpgrade, since its pid is read directly. The method
   * returns without any callback when the image fails to load or its pid does not match.
   */
  public void startOta() {

    loadFirmware();

    if (firmware == null) {
      return;
    }
    if (binPid != targetDevice.compositionData.pid) {
      return;
    }

    MeshService.getInstance().idle(false);



    updating = true;
    ConnectionFilter connectionFilter = new ConnectionFilter(0, targetDevice.meshAddress);
    GattOtaParameters otaParameters = new GattOtaParameters(connectionFilter, firmware);
    MeshService.getInstance().startGattOta(otaParameters);
  }

  @Override
  public void performed(Event<String> event) {
    // Only the device that canUpgrade picked last takes the composition data; replies from any
    // other address are ignored.
    if(event.getType().equals(CompositionDataStatusMessage.class.getName())){
      MeshLogger.e("getCPSDATE=======");
      StatusNotificationEvent e = (StatusNotificationEvent) event;
      CompositionDataStatusMessage statusMessage = (CompositionDataStatusMessage) e.getNotificationMessage().getStatusMessage();

      CompositionData compositionData = statusMessage.getCompositionData();
      // Only the device that canUpgrade selected last takes the composition data it sends.
      if (targetDevice == null || targetDevice.meshAddress != e.getNotificationMessage().getSrc()) return;
      targetDevice.compositionData = compositionData;
      TelinkMeshApplication.getInstance().getMeshNetwork().save(TelinkMeshApplication.getInstance());
      return;
    }
    switch (event.getType()) {
      case "com.telink.sig.mesh.OTA_SUCCESS":
        MeshLogger.e("EVENT_TYPE_OTA_SUCCESS");
        updateDeviceVid();
        // Success calls idle(false) and failure idle(true); both clear updating before notifying
        // the listener.
        MeshService.getInstance().idle(false);
        updating = false;
        if (listener != null)
          listener.onFinished(true);
        break;
      case "com.telink.sig.mesh.OTA_FAIL":
        MeshLogger.e("EVENT_TYPE_OTA_FAIL");
        updating = false;
        MeshService.getInstance().idle(true);
        if (listener != null)
          listener.onFinished(false);
        break;
      case "com.telink.sig.mesh.OTA_PROGRESS":
        // Progress events are cast to GattOtaEvent and the value is passed through unchanged.
        GattOtaEvent e = (GattOtaEvent) event;
        int progress = e.getProgress();
        if (listener != null)
          listener.onProgress(progress);
        break;
    }

  }
}
