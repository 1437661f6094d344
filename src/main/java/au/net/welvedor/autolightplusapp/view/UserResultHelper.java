/*
 * Builds text pieces for a printed test report. The constructor prepares separator lines
 * PRINTER_WIDTH (32) characters wide, getReportForBluetooth returns the opening entries for a
 * chosen language, and formatLine pads a message to that width, either centred or left-aligned.
 * The three escape-byte strings are placed ahead of text to set the external printer's text style.
 */
package au.net.welvedor.autolightplusapp.view;

import java.util.ArrayList;

public class UserResultHelper {
    private static final int PRINTER_WIDTH_NORMAL = 48;
    private static final int PRINTER_WIDTH_SMALL = 64;

    private final MainActivity ma;

    private final int PRINTER_WIDTH = 32;
    private final int PRINT_ALIGN_CENTER = 0x0A;
    private final String mPrintReportHeader;
    private final String mPrintReportLineBreak;
    //to set printing with external printer
    final String SMALLTEXT = new String(new byte[]{27, 33, 1});
    final String NORMALTEXT = new String(new byte[]{27, 33, 0});
    final String BOLDSMALL = new String(new byte[]{27, 33, 9});

    /**
     * The header is 32 '=' characters followed by a newline. The line break is 32 '-' characters
     * with no newline.
     */
    UserResultHelper(MainActivity ma) {
        this.ma = ma;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PRINTER_WIDTH; i++) {
            sb.append("=");
        }
        sb.append("\n");
        this.mPrintReportHeader = sb.toString();

        sb = new StringBuilder();
        for (int i = 0; i < PRINTER_WIDTH; i++) {
            sb.append("-");
        }

        this.mPrintReportLineBreak = sb.toString();
    }


    // sending data via bluetooth printer
    ArrayList<String> getReportForBluetooth(int testLanguage) {

        ArrayList<String> report = new ArrayList<>();

        // Languages 0 to 2 each add the bold-small style string and then a title. Only language 1
        // adds a trailing newline entry, and any other value returns an empty list.
        switch (testLanguage) {
            case 0:
                report.add(BOLDSMALL);
                report.add("AUTOTEST ENGLISH");
                break;
            case 1:
                report.add(BOLDSMALL);
                report.add("AUTOTEST MALAYSIA");
                report.add("\n");
                break;
            case 2:
                report.add(BOLDSMALL);
                report.add("AUTOTEST BOSNIAN");
                break;
        }

        return report;
    }

    /**
     * Pads the message with spaces to PRINTER_WIDTH and adds a newline. When centred, a
     * 21-character message leaves 11 spare columns, so 5 spaces go on the left and 6 on the right.
     * Any other alignment puts all the spare space on the right. A message longer than 32
     * characters gives a negative difference, so no padding is added.
     */
    private String formatLine(String message, int alignment) {
        int difference = PRINTER_WIDTH - message.length();
        int marginLeft = 0;
        int marginRight = difference;

        switch (alignment) {
            case PRINT_ALIGN_CENTER:
                marginLeft = difference / 2;
                marginRight = marginLeft;
                if (difference % 2 == 1) {
                    marginRight++;
                }
                break;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < marginLeft; i++) {
            sb.append(" ");
        }

        sb.append(message);

        for (int i = 0; i < marginRight; i++) {
            sb.append(" ");
        }

        sb.append("\n");
        return sb.toString();
    }


}
