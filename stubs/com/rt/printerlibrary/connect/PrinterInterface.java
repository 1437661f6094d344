/*
 * Stand-in for the printer SDK com.rt.printerlibrary, which no registry serves. Only the members
 * that MainActivityFragmentBluetooth.printOnTheSameThreadDemo calls, writing plain ESC/POS bytes to
 * the printer's RFCOMM socket.
 */
package com.rt.printerlibrary.connect;

public interface PrinterInterface {
    void setConfigObject(Object config);

    Object getConfigObject();
}
