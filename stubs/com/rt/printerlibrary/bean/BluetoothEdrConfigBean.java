/*
 * Stand-in for the printer SDK com.rt.printerlibrary, which no registry serves. Only the members
 * that MainActivityFragmentBluetooth.printOnTheSameThreadDemo calls, writing plain ESC/POS bytes to
 * the printer's RFCOMM socket.
 */
package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

public class BluetoothEdrConfigBean {
    public final BluetoothDevice mBluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice device) {
        mBluetoothDevice = device;
    }

    @Override
    public String toString() {
        return "BluetoothEdrConfigBean " + mBluetoothDevice.getAddress();
    }
}
