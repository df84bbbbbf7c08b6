/*
 * Contract for an indexed collection of T items that has an id and a device type, and whose
 * entries and handle-keyed properties are read or written as Settings2 values.
 */
package com.belvomex.capture.engine;

import com.belvomex.capture.Settings2;

import java.util.ArrayList;

public interface DeviceCollection <T> {
  String getId();

  T getItem(int i);

  void setItem(int index, Settings2 element);

  void updateItem(int i, Settings2 device);

  ArrayList getItems(int i);

  int indexOf(T dev);

  int getDeviceType();

  void getProperty(int handle, Settings2 property);

  void setProperty(int handle, Settings2 property);
}
