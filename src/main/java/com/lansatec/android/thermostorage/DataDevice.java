/*
 * Holds process-wide maps, keyed by device address, of Bluetooth devices and hidden-device marks.
 * Both are reached through the instance that getInstance() creates on first use. Adding a device
 * whose address is already present replaces the earlier entry.
 */
package com.lansatec.android.thermostorage;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

/** デバイス用ＤＢ */
public class DataDevice {
  /** インスタンス */
  static DataDevice _instance;

  /** デバイス用 */
  Map<String, BluetoothDevice> deviceMap = new HashMap<>();
  /** 非表示デバイス用 */
  Map<String, String> hideMap = new HashMap<>();

  /**
   * インスタンス
   *
   */
  public static DataDevice getInstance() {
    if (_instance == null) {
      _instance = new DataDevice();
    }
    return _instance;
  }

  /**
   * デバイス追加
   *
   * @param device
   */
  public void addDevice(BluetoothDevice device) {
    deviceMap.put(device.getAddress(), device);
  }

  /**
   * デバイス取得
   *
   * @param address
   * @return
   */
  public BluetoothDevice getDevice(String address) {
    return deviceMap.get(address);
  }

  /**
   * 非表示デバイス追加
   *
   * @param address
   */
  public void addHideDevice(String address) {
    hideMap.put(address, "1");
  }

  /**
   * 非表示デバイス取得
   *
   * @param address
   * @return
   */
  public String getHideDevice(String address) {
    // This returns "1" for an address marked hidden and null otherwise. deleteHideDevice swaps in
    // a new empty map.
    return hideMap.get(address);
  }

  /**
   * 非表示デバイス初期化
   */
  public void deleteHideDevice() {
    hideMap = new HashMap<>();
  }
}
