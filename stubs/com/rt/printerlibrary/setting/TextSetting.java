/*
 * Stand-in for the printer SDK com.rt.printerlibrary, which no registry serves. Only the members
 * that MainActivityFragmentBluetooth.printOnTheSameThreadDemo calls, writing plain ESC/POS bytes to
 * the printer's RFCOMM socket.
 */
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;

public class TextSetting {
    private ESCFontTypeEnum escFontType = ESCFontTypeEnum.FONT_A_12x24;

    public void setEscFontType(ESCFontTypeEnum fontType) {
        escFontType = fontType;
    }

    public ESCFontTypeEnum getEscFontType() {
        return escFontType;
    }
}
