/*
 * Stand-in for the printer SDK com.rt.printerlibrary, which no registry serves. Only the members
 * that MainActivityFragmentBluetooth.printOnTheSameThreadDemo calls, writing plain ESC/POS bytes to
 * the printer's RFCOMM socket.
 */
package com.rt.printerlibrary.cmd;

import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class EscCmd {
    private final ByteArrayOutputStream appended = new ByteArrayOutputStream();
    private String charsetName = "UTF-8";

    public void append(byte[] cmd) {
        appended.write(cmd, 0, cmd.length);
    }

    public byte[] getAppendCmds() {
        return appended.toByteArray();
    }

    public void setChartsetName(String name) {
        charsetName = name;
    }

    // ESC @: initialise the printer
    public byte[] getHeaderCmd() {
        return new byte[]{0x1b, 0x40};
    }

    // ESC 3 n: line spacing in dots
    public byte[] getCommonSettingCmd(CommonSetting setting) {
        return new byte[]{0x1b, 0x33, (byte) setting.getEscLineSpacing()};
    }

    // ESC M n selects the font, then the text in the chosen charset
    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(charsetName);
        byte[] cmd = new byte[bytes.length + 3];
        cmd[0] = 0x1b;
        cmd[1] = 0x4d;
        cmd[2] = (byte) setting.getEscFontType().value;
        System.arraycopy(bytes, 0, cmd, 3, bytes.length);
        return cmd;
    }

    public byte[] getLFCRCmd() {
        return new byte[]{0x0a, 0x0d};
    }

    // GS V 66 0: feed and cut
    public byte[] getCmdCutNew() {
        return new byte[]{0x1d, 0x56, 0x42, 0x00};
    }
}
