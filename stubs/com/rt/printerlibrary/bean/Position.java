/*
 * Stand-in for the printer SDK com.rt.printerlibrary, which no registry serves. Only the members
 * that MainActivityFragmentBluetooth.printOnTheSameThreadDemo calls, writing plain ESC/POS bytes to
 * the printer's RFCOMM socket.
 */
package com.rt.printerlibrary.bean;

public class Position {
    public final int x;
    public final int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
