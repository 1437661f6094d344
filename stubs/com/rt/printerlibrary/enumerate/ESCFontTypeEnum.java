/*
 * Stand-in for the printer SDK com.rt.printerlibrary, which no registry serves. Only the members
 * that MainActivityFragmentBluetooth.printOnTheSameThreadDemo calls, writing plain ESC/POS bytes to
 * the printer's RFCOMM socket.
 */
package com.rt.printerlibrary.enumerate;

public enum ESCFontTypeEnum {
    // ESC M n selects the font; font A is 12x24 dots
    FONT_A_12x24(0);

    public final int value;

    ESCFontTypeEnum(int value) {
        this.value = value;
    }
}
