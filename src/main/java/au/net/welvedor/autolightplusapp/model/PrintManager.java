/*
 * Turns an OpacityTestResult into a list of printer-ready text entries and sends such a list to a
 * Bluetooth printer. generateReport chooses an English or Malaysian layout by language constant.
 * It builds each layout from three helpers: formatLine pads one message to a fixed width by
 * alignment, splitLine places left and right columns, and formatLines word-wraps a long paragraph.
 * The resulting list is handed to a PrintingThread, which connects over RFCOMM on a background
 * thread and writes each entry's bytes in list order.
 */
package au.net.welvedor.autolightplusapp.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import au.net.welvedor.autolightplusapp.view.MainActivityFragmentOpacityTestResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * This class deals with all the printing Ops related to the program, including but not limited to:
 * * opening communication streams to the bluetooth printer
 * * building a printer dataset from an existing opacitytestresult
 * * etc
 */
public class PrintManager {

    /**
     * These are the alignment codes formatLine understands; any other value makes it return null.
     */
    private static final int PRINT_ALIGN_CENTER = 0;
    private static final int PRINT_ALIGN_LEFT = 1;
    private static final int PRINT_ALIGN_RIGHT = 2;
    private static final String printerNamePrefix = "";
    private static final String printerNamePrefix2 = "";
    public static final String printerName = "";
    /**
     * Characters per line for normal and small text. generateReport uses 48 for the reading rows
     * and 64 for most other lines.
     */
    private static final int PRINTER_WIDTH_NORMAL = 48;
    private static final int PRINTER_WIDTH_SMALL = 64;

    /**
     * Builds the report top to bottom as separate string entries in print order. An unrecognised
     * language matches no case and yields an empty list. The English layout reads tests 0 to 4 and
     * the Malaysian layout reads tests 0 to 7, so a result with fewer readings throws
     * IndexOutOfBoundsException.
     */
    public static ArrayList<String> generateReport(OpacityTestResult otr, int language) {
        ArrayList<String> report = new ArrayList<String>();
        int line_width = PRINTER_WIDTH_NORMAL;

        int line_width_small = PRINTER_WIDTH_SMALL;
        //define text size
        String smalltext_ = new String (new byte[] {});
        String normal_ = new String (new byte[] {});
        String bold_ = new String (new byte[] {});
        switch (language) {
            case LanguageInterface.ENGLISH:

                report.add(bold_);
                // formatLine pads each header to its full width and adds a newline, so every such
                // entry is one printed line.
                report.add(formatLine("Sample Instruments Co", PRINT_ALIGN_CENTER, line_width));
                report.add(formatLine("AutoStop Lightmeter App", PRINT_ALIGN_LEFT, line_width));
                report.add(formatLine("", PRINT_ALIGN_CENTER, line_width));
                report.add(formatLine("Test Report Results", PRINT_ALIGN_LEFT, line_width));
                report.add(new String (new byte[] {}));
                // Bare newline entries add blank lines between sections without any padding.
                report.add("\n");
                report.add(formatLine("CERTIFICATE OF TEST RESULTS", PRINT_ALIGN_LEFT, line_width_small));
                report.add("\n");
                report.add(smalltext_);
                report.add(formatLine("Vehicle Rego: " + otr.getRego(), PRINT_ALIGN_LEFT, line_width_small));
                report.add(formatLine("Vehicle Model: " + otr.getModel(), PRINT_ALIGN_LEFT, line_width_small));
                // The printed date is the time the report is generated, with month abbreviations
                // from the default locale. The result's own date field is not used.
                report.add(formatLine("Date of Test: " + new SimpleDateFormat("dd/MMM/yyyy").format
                        (Calendar.getInstance().getTime()), PRINT_ALIGN_LEFT, line_width_small));
                report.add(formatLine("Location: " + otr.getLocation(), PRINT_ALIGN_LEFT, line_width_small));
                report.add(new String (new byte[] {}));
                //figure out a way to change font sizes using printer commands
                report.add(formatLine("Toolset is tested and calibrated", PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add(bold_);
                report.add("\n\n");
                report.add(new String (new byte[] {}));

                // The average row comes from the static total and total_list_size fields of
                // MainActivityFragmentOpacityTestResult, not from otr's average. It therefore
                // reflects whatever those fields hold when the report is built.
                float result = MainActivityFragmentOpacityTestResult.total
                / MainActivityFragmentOpacityTestResult.total_list_size;
                report.add(normal_);
                // Each row pairs a pane label with a reading by fixed index, in the order 0, 1, 4,
                // 3, 2. Rows use the 48-column width.
                report.add(splitLine("1. Front Pane", String.valueOf(otr.getTests().get(0)),
                        line_width));
                report.add(splitLine("2. Front Right Pane", String.valueOf(otr.getTests().get(1)),
                        line_width));
                report.add(splitLine("3. Front Left Side Pane", String.valueOf(otr.getTests().get(4)),
                        line_width));
                report.add(splitLine("4. Rear Pane", String.valueOf(otr.getTests().get(3)),
                        line_width));
                report.add(splitLine("5. Rear Right Side Pane", String.valueOf(otr.getTests().get(2)),
                        line_width));
                report.add(splitLine("Average: ", String.valueOf(result), line_width));

                report.add("\n");
                report.add(smalltext_);
                report.add(new String (new byte[] {}));
                report.add(formatLine("Name/address of registered owner:", PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add("\n\n");
                report.add(formatLine("Driver's name/address:", PRINT_ALIGN_LEFT, line_width_small));
                report.add("\n\n");
                report.add(formatLine("Driver/owner identitiy card number:", PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add("\n\n");
                report.add(formatLine("Signature: _______________", PRINT_ALIGN_LEFT, line_width_small));
                report.add(bold_);
                report.add("\n\n\n");

                break;

            // This layout uses the 64-column width for headings and body text, and keeps 48 only
            // for the reading rows.
            case LanguageInterface.MALAYSIAN_BAHASA:

                final String certNo = "";
                final String craftsName = "";

                report.add(bold_);
                report.add(formatLine("AKTA PENGANGKUTAN JALAN 1987", PRINT_ALIGN_CENTER,
                        line_width_small));
                report.add(formatLine(certNo, PRINT_ALIGN_CENTER, line_width_small));
                report.add(formatLine("(LARANGAN MENGENAI JENIS-JENIS KACA TERTENTU)(PINDAAN) 2016",
                        PRINT_ALIGN_CENTER, line_width_small));
                report.add("\n");
                report.add(smalltext_);
                report.add(formatLine(craftsName, PRINT_ALIGN_CENTER, line_width_small));
                report.add(bold_);
                report.add(formatLine("PERAKUAN KEPUTUSAN UJIAN", PRINT_ALIGN_CENTER,
                        line_width_small));
                report.add("\n");
                report.add(smalltext_);
                report.add(formatLine("Nombor pendaftaran kenderaan/Nombor Casis: " + otr.getRego(),
                        PRINT_ALIGN_LEFT, line_width_small));
                report.add(formatLine("Buatan/model: " + otr.getModel(), PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add(formatLine("Tarikh ujian dijalankan: " + new SimpleDateFormat
                        ("dd/MMM/yyyy").format(Calendar.getInstance().getTime()), PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add(formatLine("Tempat ujian dijalankan: " + otr.getLocation(),
                        PRINT_ALIGN_LEFT, line_width_small));
                report.add(formatLine("Buatan, model dan nombor siri alatan ditetapkan:",
                        PRINT_ALIGN_LEFT, line_width_small));
                report.add(formatLine("Tarikh alatan ditetapkan diuji dan ditentukur:",
                        PRINT_ALIGN_LEFT, line_width_small));
                report.add(bold_);
                report.add("\n\n");
                report.add(formatLine("PERATUSAN CAHAYA TAMPAK", PRINT_ALIGN_CENTER, line_width_small));
                report.add(smalltext_);
                report.add(formatLine("Cermin hadapan", PRINT_ALIGN_LEFT, line_width_small));
                // Threshold notes are right-aligned under their pane heading. This 34-character
                // note at width 64 gets 29 leading spaces and no trailing ones.
                report.add(formatLine("(>70%) untuk semua jenis kenderaan", PRINT_ALIGN_RIGHT,
                        line_width_small));
                report.add(formatLine("Cermin sisi kanan dan kiri hadapan", PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add(formatLine("(>50%) selain bas dan karav an", PRINT_ALIGN_RIGHT,
                        line_width_small));
                report.add(formatLine("(>70%) untuk bas dan karav an", PRINT_ALIGN_RIGHT,
                        line_width_small));
                report.add(formatLine("Cermin sisi kanan dan kiri belakang", PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add(formatLine("(>30%) selain bas dan karav an", PRINT_ALIGN_RIGHT,
                        line_width_small));
                report.add(formatLine("(>70%) untuk bas dan karav an", PRINT_ALIGN_RIGHT,
                        line_width_small));
                report.add("\n\n");
                report.add(formatLine("Keputusan Ujian", PRINT_ALIGN_RIGHT, line_width_small));
                report.add(normal_);
                // Readings map to rows in list order 0 to 5. Readings 6 and 7 follow in unlabeled
                // rows, where splitLine pushes the value alone to the far right.
                report.add(splitLine("1. Cermin Hadapan", String.valueOf(otr.getTests().get(0)),
                        line_width));
                report.add(splitLine("2. Cermin Sisi Kanan Hadapan", String.valueOf
                        (otr.getTests().get(1)), line_width));
                report.add(splitLine("3. Cermin Sisi Kanan Belakang", String.valueOf
                        (otr.getTests().get(2)), line_width));
                report.add(splitLine("4. Cermin Belakang", String.valueOf(otr.getTests().get(3)),
                        line_width));
                report.add(splitLine("5. Cermin Sisi Kiri Hadapan", String.valueOf
                        (otr.getTests().get(4)), line_width));
                report.add(splitLine("6. Cermin Sisi Kiri Belakang", String.valueOf
                        (otr.getTests().get(5)), line_width));
                report.add(splitLine("", String.valueOf((otr.getTests().get(6))), line_width));
                report.add(splitLine("", String.valueOf((otr.getTests().get(7))), line_width));
                report.add("\n");
                report.add(smalltext_);
                report.add(formatLine("Nama dan alamat pemunya berdaftar:", PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add("\n\n");
                report.add(formatLine("Nama dan alamat pemandu:", PRINT_ALIGN_LEFT, line_width_small));
                report.add("\n\n");
                report.add(formatLine("Nombor kad pengenalan pemandu /pemunya:", PRINT_ALIGN_LEFT,
                        line_width_small));
                report.add("\n\n");
                // The declaration paragraph is far longer than one line, so formatLines wraps it
                // at 64 columns and each wrapped line is added in order.
                String message = "Saya ______________________________________________ sebagai Pegawai diberikuasa seperti mana yang dinyatakan dalam kaedah 2 Kaedah-Kaedah Kenderaan Motor (Larangan Mengenai Jenis-Jenis Kaca Tertentu) 1991 telah menguji peratusan cahaya tampak cermin depan, kaca atau bahan utsinar pada sisi pemandu, sisi belakang dan belakang lain pada kenderaan motor yang tersebut di atas dengan menggunakan alatan ditetapkan. Saya sahkan bahawa keputusan ujian peratusan cahaya tampak adalah sebagalmana yang dinyatakan dia atas.";
                for (String m : formatLines(message, line_width_small)) {
                    report.add(m);
                }
                report.add(bold_);
                report.add("\n\n");
                // Signature headings are upper-cased in the default locale before padding.
                report.add(formatLine("Tandatangan Pegawai diberikuasa".toUpperCase(),
                        PRINT_ALIGN_LEFT, line_width_small));
                report.add("\n\n");
                report.add(formatLine("Tandatangan pemandu/pemunya".toUpperCase(), PRINT_ALIGN_LEFT,
                        line_width_small));
                // The three trailing line breaks feed blank paper after the last signature line.
                report.add("\n\n\n");

                break;
        }
        return report;
    }

    /**
     * In the case of a two column format, place the left column at the start
     * and the right column at the end of the line, padding the gap between
     * them with spaces.
     *
     * @param left left column
     * @param right right column
     * @param lineWidth number of characters for the paper in question
     * @return the line to be printed
     */
    private static String splitLine(String left, String right, int lineWidth) {


        StringBuilder sb = new StringBuilder();
        // When both columns fit, the output is exactly lineWidth characters plus a newline. For
        // example, "1. Front Pane" (13 characters) and "45.5" (4 characters) at width 48 get 31
        // spaces between them. If the columns together exceed lineWidth, the count is negative,
        // the loop adds nothing and the columns are joined directly.
        int whitespaceCount = lineWidth - (left.length() + right.length());

        sb.append(left);
        for (int i = 0; i < whitespaceCount; i++) {
            sb.append(" ");
        }
        sb.append(right);
        sb.append("\n");

        return sb.toString();
    }

    /**
     * return an ArrayList of String lines, wrapping the message on spaces.
     * length of line is determined by lineWidth.
     *
     * @param message the message to be formatted
     * @param lineWidth the line width for the printer being used.
     * @return the formatted lines to be formatted
     */
    private static ArrayList<String> formatLines(String message, int lineWidth) {
        // Walks the words, keeping charCount as the length of the current line including its
        // trailing space. A word that would push past lineWidth closes the current line first. The
        // closed line gets a newline only if it stopped short of lineWidth, so a line filled
        // exactly to the width is stored without one.
        ArrayList<String> lines = new ArrayList<String>();
        // Splitting on single spaces means consecutive spaces produce empty words, and each empty
        // word still adds a separating space.
        String[] words = message.split(" ");
        int charCount = 0;
        StringBuilder sb = new StringBuilder();

        for (String w : words) {
            // Example at width 10 with words aaaa, bbbb, cc: aaaa plus a space gives 5, and bbbb
            // plus a space gives 10. cc would then exceed the width, so "aaaa bbbb " is stored
            // without a newline and cc starts the next line.
            if (w.length() + charCount > lineWidth) {
                if (charCount < lineWidth) {
                    sb.append("\n");
                }
                lines.add(sb.toString());
                sb = new StringBuilder();
                charCount = 0;
            }
            // A word longer than lineWidth is still appended whole. If it comes first on a line, a
            // line holding only a newline is stored before it.
            sb.append(w);
            charCount += w.length();
            // check for space between words
            if (charCount < lineWidth) {
                sb.append(" ");
                charCount++;
            }
        }

        // sb will not be empty under any circumstances
        lines.add(sb.toString() + "\n");

        return lines;
    }

    /**
     * place your :message: text, for a receipt printer of width :lineWidth: into a String
     * with blank spaces added to left and or right depending on alignment
     *
     * @param message The text to be placed into the line
     * @param alignment one of three types of position, left / center / right
     * @param lineWidth the lineWidth of the printer in question
     * @return a string aligned according to :alignment:
     */
    private static String formatLine(String message, int alignment, int lineWidth) {

        // difference is the total padding to share out. When the message is longer than lineWidth,
        // difference is negative, both loops add nothing and the message prints unpadded.
        int difference = lineWidth - message.length();
        int leftPositionMargin;
        int rightPositionMargin;

        switch (alignment) {
            case PRINT_ALIGN_CENTER:
                // Centering puts the extra space of an odd difference on the right. A 21-character
                // message at width 48 gives a difference of 27, with 13 spaces on the left and 14
                // on the right.
                leftPositionMargin = difference / 2;
                rightPositionMargin = leftPositionMargin;
                if (difference % 2 == 1) {
                    rightPositionMargin++;
                }
                break;
            case PRINT_ALIGN_LEFT:
                leftPositionMargin = 0;
                rightPositionMargin = difference;
                break;
            case PRINT_ALIGN_RIGHT:
                // Right alignment pads one space less than difference and adds nothing after, so
                // the text ends one column short of lineWidth. For example, 34 characters at width
                // 64 get 29 leading spaces.
                leftPositionMargin = difference -1;
                rightPositionMargin = 0;
                break;
            default:
                // A null here would become a report entry, and PrintingThread would then hit a
                // NullPointerException at line.getBytes(), which its generic catch logs.
                return null;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < leftPositionMargin; i++) {
            sb.append(" ");
        }
        sb.append(message);

        for (int i = 0; i < rightPositionMargin; i++) {
            sb.append(" ");
        }
        sb.append("\n");

        return sb.toString();
    }



    /**
     * Responsible for printing to the bluetoothprinter.  Takes care of its
     * own bluetooth connections and outputting to streams.
     */
    public class PrintingThread extends Thread {

        /**
         * This is an inner, non-static class, so it must be created through a PrintManager
         * instance. messageList is sent in its stored order.
         */
        ArrayList<String> messageList;
        BluetoothDevice printer;
        BluetoothSocket socket;
        OutputStream outputStream;
        InputStream inputStream;
        /**
         * The constructor only stores the device and the lines; no connection is made until run
         * executes after start().
         */
        public PrintingThread(BluetoothDevice printer,
                              ArrayList<String> messageList) {
            this.messageList = messageList;
            this.printer = printer;
        }

        @Override
        public void run() {
            try {
                // The thread connects only when the device name starts with printerNamePrefix.
                // Otherwise run returns without sending anything.
                if (printer.getName().startsWith(printerNamePrefix)) {
                    // Opens an RFCOMM socket to the service with this fixed UUID. connect() blocks
                    // until the link is up or fails, so this work belongs off the UI thread.
                    socket = printer.createRfcommSocketToServiceRecord(
                            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                    socket.connect();
                    outputStream = socket.getOutputStream();
                    for(String line : messageList) {
                        // Each entry is encoded with the platform default charset and written
                        // as-is, so the raw size strings reach the printer interleaved with the
                        // text in list order.
                        outputStream.write(line.getBytes());
                    }
                    socket.close();
                }
            } catch (IOException e) {
            } catch (Exception e) {
                // Non-I/O exceptions are logged with the exception class as the tag. An
                // IOException from connecting or writing ends the job with nothing logged.
                Log.d(e.getClass().toString(), String.valueOf(e.getLocalizedMessage()));
            } finally {
                // Closes the connection when printing stopped partway, too
                try {
                    if (socket != null) socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
