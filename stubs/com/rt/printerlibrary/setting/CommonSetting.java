/*
 * Stand-in for the printer SDK com.rt.printerlibrary, which no registry serves. Only the members
 * that MainActivityFragmentBluetooth.printOnTheSameThreadDemo calls, writing plain ESC/POS bytes to
 * the printer's RFCOMM socket.
 */
package com.rt.printerlibrary.setting;

public class CommonSetting {
    private int escLineSpacing = 30;

    public void setEscLineSpacing(int dots) {
        escLineSpacing = dots;
    }

    public int getEscLineSpacing() {
        return escLineSpacing;
    }
}
