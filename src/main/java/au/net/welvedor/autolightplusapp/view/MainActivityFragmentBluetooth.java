/*
 * Shows the device's paired and discovered Bluetooth devices in two lists whose adapters come from
 * the host activity's BluetoothManager, and lets the user scan, pair, unpair or test-print through
 * long-press dialogs. Home and Settings clicks store the clicked id and start a slide-out, and
 * only when that animation ends does the host listener switch fragments, so mClickedId must be set
 * before the slide-out finishes. All three buttons stay unclickable while either slide animation
 * runs. A Handler loop repeats every 250 ms from onCreateView until onDestroyView removes it. The
 * remaining helpers build demo receipt text padded to a 32-character printer line and send it as
 * ESC commands through the printer library.
 */
package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import au.net.welvedor.autolightplusapp.R;
import au.net.welvedor.autolightplusapp.model.BluetoothManager;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.cmd.EscCmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.connect.PIFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.factory.printer.UniversalPrinterFactory;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display and manage a Bluetooth setting.
 */
public class MainActivityFragmentBluetooth extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private View mView;
    /**
     * Id of the last clicked button, written by onClick and read by onAnimationEnd to pick the
     * next fragment once the slide-out completes.
     */
    private int mClickedId;

    private OnFragmentInteractionListener mListener;
    private BluetoothManager mBluetoothManager;
    /**
     * Both animations report to this fragment, which compares the callback's animation with these
     * fields to tell a slide-in from a slide-out.
     */
    private Animation mPageSlideIn, mPageSlideOut;

    private ListView mPairedList, mAvailableList;

    /**
     * Request code sent with the enable-Bluetooth prompt so its result can be told apart from
     * other activity results.
     */
    private final static int REQUEST_ENABLE_BT = 10;

    /**
     * Characters per printed line; formatLine pads every message up to this width.
     */
    private final int PRINTER_WIDTH = 32;
    /**
     * Only a flag compared in formatLine's switch: this value centres, while any other value, such
     * as the PRINT_ALIGN_CENTER + 1 used below, left-aligns.
     */
    private final int PRINT_ALIGN_CENTER = 10;

    private Handler mRefreshHandler;
    private Runnable mRefreshRunnable;
    private static final long REFRESHER_TIME_MS = 250L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_main_bluetooth, container, false);

        // Requires the host to be MainActivity. The manager belongs to the activity and this
        // fragment only reads and drives it, so the list adapters set below are the manager's own.
        mBluetoothManager = ((MainActivity) getActivity()).mBluetoothManager;

        // Find the important views for the Activity and add listeners.
        mView.findViewById(R.id.btnHome).setOnClickListener(this);
        mView.findViewById(R.id.btnSetting).setOnClickListener(this);

        mView.findViewById(R.id.btnScan).setOnClickListener(this);
        mPairedList = mView.findViewById(R.id.layPairedList);
        mAvailableList = mView.findViewById(R.id.layAvailableList);
        mPairedList.setAdapter(mBluetoothManager.getPairedListAdapter());
        mAvailableList.setAdapter(mBluetoothManager.getAvailableListAdapter());

        // Enable Bluetooth
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // The prompt is asynchronous: setup carries on at once without waiting for the user's
            // answer.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // Get paired devices.
        mBluetoothManager.findPairedDevices();

        // Must come after mPairedList and mAvailableList are found, since it attaches listeners to
        // them.
        enableListClickingEvents();

        // Setup the Page animations.
        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);

        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);

        // Animate the Page In
        animationShow();

        // Created on the thread running onCreateView, the UI thread, so the refresher's posts run
        // on that thread's looper.
        mRefreshHandler = new Handler();
        beginRefresher();

        return mView;
    }

    @Override
    public void onClick(View v) {
        mClickedId = v.getId();
        // btnHome has no break and falls through to btnSetting, so both start the slide-out, and
        // the page that follows is decided later in onAnimationEnd from mClickedId. btnScan only
        // starts discovery and leaves the page in place.
        switch (mClickedId) {
            case R.id.btnScan: // Request a Discovery.
                mBluetoothManager.findUnpairedDevices();
                break;
            case R.id.btnHome:
                // Then Animate the Page Out
            case R.id.btnSetting:
                animationHide();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads both lists each time the fragment returns to the foreground, for example after
        // another activity covered it.
        mBluetoothManager.refreshPairedList();
        mBluetoothManager.refreshAvailableList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the 250 ms loop. The runnable reposts itself on every run, so without this it
        // would keep running after the view is gone.
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts getActivity() rather than the activity argument. The host must be MainActivity,
        // which the assignment shows implements OnFragmentInteractionListener.
        mListener = (MainActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Disables the buttons for the whole slide so a second click cannot start another slide or
        // overwrite mClickedId mid-animation.
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the slide-in re-enables the buttons; after a slide-out they stay disabled because
        // this page is being replaced.
        if (animation.equals(mPageSlideIn)) {
            enableButton(true);
        }

        if (animation.equals(mPageSlideOut)) {
            // btnHome goes home and every other id goes to the settings. btnScan never starts a
            // slide-out, so in practice only btnSetting reaches the default.
            switch (mClickedId) {
                case R.id.btnHome:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME); break;
                default:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS); break;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    private void animationShow() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideIn);
        mView.findViewById(R.id.layPage).setVisibility(View.VISIBLE);
    }

    private void animationHide() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    private void enableButton(Boolean enable) {
        mView.findViewById(R.id.btnHome).setClickable(enable);
        mView.findViewById(R.id.btnSetting).setClickable(enable);
        mView.findViewById(R.id.btnScan).setClickable(enable);
    }

    private void enableListClickingEvents() {

        // Paired devices get Unpair, plus Test Printer when the manager recognises the device as a
        // printer. An option's index in the array is the which value the dialog listener switches
        // on, so reordering an array means reordering its cases.
        mPairedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, final int position, long id) {
                // The position is final so the dialog listener, which runs later, can use it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());

                // Fetched once at long-press time and captured as final, so a later Test Printer
                // choice prints to this device. Unpairing, by contrast, passes the stored row
                // position again.
                final BluetoothDevice selectedDevice = mBluetoothManager.getPairedDevice(position);
                if (BluetoothManager.isValidPrinter(selectedDevice)) {
                    String[] options = {"Unpair", "Test Printer"};
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Unpair this device...
                                    try {
                                        mBluetoothManager.unpairDevice(position);
                                        Toast.makeText(getActivity(), "Unpairing Device", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Log.e("0x0007","");
                                    }
                                    break;
                                case 1:
                                    // Print a demo report...
                                    try {
                                        mBluetoothManager.demoPrint(selectedDevice, 0);
                                        Toast.makeText(getActivity(), "Commencing print", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Log.e("0x0007","");
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    String[] options = {"Unpair"};
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Unpair this device...
                                    try {
                                        mBluetoothManager.unpairDevice(position);
                                        Toast.makeText(getActivity(), "Unpairing Device", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Log.e("0x0007","");
                                    }
                                    break;
                            }
                        }
                    });
                }
                AlertDialog alert = builder.create();
                alert.show();
                // Returning true consumes the long press so no ordinary item click fires after it.
                return true;
            }
        });

        // Discovered devices offer only Pair. bondDevice is given the row position captured at
        // long-press time, not a device object.
        mAvailableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());

                String[] options = {"Pair"};
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Pair this device...
                                try {
                                    mBluetoothManager.bondDevice(position);
                                    Toast.makeText(getActivity(), "Pairing Device", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Log.e("0x0008","");
                                }
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });

    }

    /**
     * Connects to the given device through the printer library's factory chain: config bean,
     * Bluetooth interface, then universal printer. It then builds one ESC command buffer of
     * header, UTF-8 charset, line spacing, the demo text in a 12x24 font, a line feed and a cut,
     * and sends it with writeMsgAsync. A failed connect is only logged, and the buffer is still
     * built and sent. It blocks the calling thread for one second, so calling it on the UI thread
     * would freeze the screen for that second.
     */
    private void printOnTheSameThreadDemo(final BluetoothDevice selectedDevice) throws InterruptedException {
        Log.d("MainActivityFragmentBluetooth", "printOnTheSameThread is starting");
        Log.d("MainActivityFragmentBluetooth", "printOnTheSameThread: selectedDevice.name = " + selectedDevice.getName() + " selectedDevice.address = " + selectedDevice.getAddress());

        //Model
        BluetoothEdrConfigBean bluetoothEdrConfigBean = new BluetoothEdrConfigBean(selectedDevice);

        //Factory pattern
        PIFactory piFactory = new BluetoothFactory();
        PrinterInterface printerInterface = piFactory.create();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);

        PrinterFactory printerFactory = new UniversalPrinterFactory();
        RTPrinter rtPrinter = printerFactory.create();
        // The printer writes through the interface configured above, so setConfigObject has to
        // happen before connect.
        rtPrinter.setPrinterInterface(printerInterface);

        //Connect printer
        try {
            rtPrinter.connect(bluetoothEdrConfigBean);
        } catch (Exception e) {
            Log.e("MainActivityFragmentBluetooth", "printOnTheSameThread: " + Arrays.toString(e.getStackTrace()));
        }

        // Gives the Bluetooth link a second to come up before the buffer is written; an
        // interruption propagates to the caller as InterruptedException.
        Thread.sleep(1000);

        //print
        Log.d("MainActivityFragmentBluetooth", "printOnTheSameThread: printerInterface.getConfigObject() = " + printerInterface.getConfigObject().toString());

        Log.d("MainActivityFragmentBluetooth", "printOnTheSameThread: rtPrinter.getConnectState() = " + rtPrinter.getConnectState());

        EscFactory escFactory = new EscFactory();
        Position position;
        EscCmd escCmd = escFactory.create();
        escCmd.append(escCmd.getHeaderCmd());
        // Set before getTextCmd so the text below is encoded as UTF-8. If that encoding fails, the
        // text is skipped but the line feed and cut are still appended.
        escCmd.setChartsetName("UTF-8");//print content encoding
        CommonSetting commonSetting = new CommonSetting();
        position = new Position(0, 0);
        TextSetting textSetting = new TextSetting();
        textSetting.setEscFontType(ESCFontTypeEnum.FONT_A_12x24);
        commonSetting.setEscLineSpacing(30);//line spacing
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting));
        String printDemoText = getPrintDemoText2();
        try {
            escCmd.append(escCmd.getTextCmd(textSetting, printDemoText));
        } catch (UnsupportedEncodingException e) {
            Log.e("MainActivityFragmentBluetooth", "printOnTheSameThread: " + Arrays.toString(e.getStackTrace()));
        }

        escCmd.append(escCmd.getLFCRCmd());
        escCmd.append(escCmd.getCmdCutNew());
        Log.d("MainActivityFragmentBluetooth", "printOnTheSameThread: calling writeMsgAsync");
        // The whole appended buffer goes out in one call; the getIsPrinting log after it records
        // the state at send time, not at completion.
        rtPrinter.writeMsgAsync(escCmd.getAppendCmds());
        Log.d("MainActivityFragmentBluetooth", "printOnTheSameThread: rtPrinter.getIsPrinting() = " + rtPrinter.getIsPrinting());
        Log.d("MainActivityFragmentBluetooth", "printOnTheSameThread is exiting");
    }

    /**
     * Assembles a fixed sample report: a raw '=' rule with blank lines, centred titles and
     * dividers, then left-aligned fields. Each line passed through formatLine comes back padded to
     * 32 characters plus a newline.
     */
    private String getPrintDemoText() {
        ArrayList<String> reportLines = new ArrayList<>();

        // Get and Format the datetime for the report.
        Date dtime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String tStartDate = dateFormat.format(dtime);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String tStartTime = timeFormat.format(dtime);

        // 30 '=' plus two newlines is 32 characters, so it already fills the width and is added
        // without formatLine.
        final String reportHeader = "==============================\n\n";
        reportLines.add(reportHeader);

        reportLines.add(formatLine("Brightline Products", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("AutoStop LightPro App", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("Test Report Results", PRINT_ALIGN_CENTER));

        final String reportLineBreak = "------------------------------";
        // The 30-character divider leaves a difference of 2, so formatLine adds one space on each
        // side.
        reportLines.add(formatLine(reportLineBreak, PRINT_ALIGN_CENTER));
        reportLines.add(formatLine(reportLineBreak, PRINT_ALIGN_CENTER));

        reportLines.add(formatLine("Vehicle Reg. No: SAMPLE", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Vehicle Model: SAMPLE", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Place: SAMPLE", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Tests: SAMPLE", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Average: SAMPLE", PRINT_ALIGN_CENTER + 1));

        reportLines.add(formatLine("", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("Signature: _______________", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("\nS/N: 12345, Ver.: 1.X.X", PRINT_ALIGN_CENTER + 1));
        // reportHeader plus two more newlines is 34 characters, over the 32 width, so formatLine
        // adds no padding, only the final newline.
        reportLines.add(formatLine(reportHeader + "\n\n", PRINT_ALIGN_CENTER + 1));

        return returnStringFromArrayList(reportLines);
    }

    /**
     * Same layout as getPrintDemoText with fuller sample content. The only live value printed is
     * today's date as dd/MM/yyyy in the default locale.
     */
    private String getPrintDemoText2() {
        ArrayList<String> reportLines = new ArrayList<>();

        // Get and Format the datetime for the report.
        Date dtime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String tStartDate = dateFormat.format(dtime);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String tStartTime = timeFormat.format(dtime);

        final String reportHeader = "==============================\n\n";
        reportLines.add(reportHeader);

        reportLines.add(formatLine("Brightline Products", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("AutoStop LightPro App", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("Demo Test Report Results", PRINT_ALIGN_CENTER));

        // 28 dashes give a difference of 4, so two spaces on each side.
        final String reportLineBreak = "----------------------------";
        reportLines.add(formatLine(reportLineBreak, PRINT_ALIGN_CENTER));
        reportLines.add(formatLine(reportLineBreak, PRINT_ALIGN_CENTER));

        reportLines.add(formatLine("Vehicle Reg. No: SAMPLE", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Vehicle Model: SAMPLE", PRINT_ALIGN_CENTER + 1));
        // "Date of Test: " is 14 characters; with a 10-character date that makes 24, so left
        // alignment appends 8 spaces.
        reportLines.add(formatLine("Date of Test: " + tStartDate, PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Location: SAMPLE", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Toolset is tested and calibrated\n\n", PRINT_ALIGN_CENTER + 1));


        // Embedded newlines count toward the length: 14 + 1 + 10 + 2 + 1 = 28, so 4 spaces are
        // appended after the last newline and land at the start of the next printed line.
        reportLines.add(formatLine("1. Front Pane:\n          15\n", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("2. Front Right Pane:\n          16\n", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("3. Front Left Side Pane:\n          17\n", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("4. Rear Pane:\n          18\n", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("5. Rear Right Side Pane:\n          19\n", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("Average:\n          17\n\n", PRINT_ALIGN_CENTER + 1));


        reportLines.add(formatLine("Name/address of \nregistered owner:\nBrightline", PRINT_ALIGN_CENTER + 1));

        // Raw blank lines bypass formatLine and are not padded.
        reportLines.add("\n\n");
        reportLines.add(formatLine("Driver's name/address:\nBrightline", PRINT_ALIGN_CENTER + 1));
        reportLines.add("\n\n");
        reportLines.add(formatLine("Driver/owner identity \ncard number:\n123456", PRINT_ALIGN_CENTER + 1));
        reportLines.add("\n\n");

        reportLines.add(formatLine("Signature: _______________", PRINT_ALIGN_CENTER + 1));
        reportLines.add(formatLine("\nS/N: 12345, Ver.: 1.X.X\n\n", PRINT_ALIGN_CENTER + 1));
        reportLines.add(reportHeader);

        return returnStringFromArrayList(reportLines);
    }

    /**
     * Concatenates the lines in list order with no separator, since formatted lines already end in
     * a newline, and logs each line with its index. An empty list yields an empty string.
     */
    private String returnStringFromArrayList(ArrayList<String> reportLines) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i<reportLines.size(); i++) {
            String line = reportLines.get(i);
            Log.d("DemoPrint", "returnStringFromArrayList: reportLines[" + i + "] = " + line);
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Places left at the start and right at the end of a lineWidth-wide line. Example: "Tests:"
     * (6) and "5" (1) at width 32 give 25 spaces. When the two texts together exceed lineWidth the
     * count is negative, the loop adds nothing and they are simply joined.
     */
    private static String splitLine(String left, String right, int lineWidth) {
        StringBuilder sb = new StringBuilder();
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
     * Pads message with spaces to PRINTER_WIDTH (32) and ends it with a newline. PRINT_ALIGN_CENTER
     * centres; any other value puts all spare space on the right, which left-aligns. Example:
     * "Brightline Products" is 19 characters, so difference is 13, giving 6 spaces, the text, then
     * 7 spaces. Length counts any embedded newline characters, so multi-line messages are padded
     * by their total length, not line by line. A message longer than 32 gives a negative
     * difference: no padding is added and the line is returned as is.
     */
    public String formatLine(String message, int alignment) {
        int marginLeft = 0;
        int marginRight = 0;
        int difference = PRINTER_WIDTH - message.length();

        switch (alignment) {
            case PRINT_ALIGN_CENTER:
                marginRight = marginLeft = difference/2;

                // With a negative odd difference the remainder is -1, not 1, so no extra space is
                // added; both margins are then negative and the loops below add nothing.
                if (difference %2 == 1) {
                    marginRight ++;
                }
                break;
            default:
                marginRight = difference;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i<marginLeft; i++) {
            sb.append(" ");
        }
        sb.append(message);
        for(int i = 0; i<marginRight; i++){
            sb.append(" ");
        }
        sb.append("\n");

        return sb.toString();
    }

    private void updateUi() {

    }

    /**
     * The runnable calls updateUi at once and then reposts itself after REFRESHER_TIME_MS on each
     * run. It keeps repeating every 250 ms until onDestroyView removes it from mRefreshHandler.
     */
    private synchronized void beginRefresher() {
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                updateUi();
                // Reposts the same instance, so the removeCallbacks call in onDestroyView, which
                // targets mRefreshRunnable, still matches the pending post.
                mRefreshHandler.postDelayed(this, REFRESHER_TIME_MS);
            }
        };
        // Zero delay queues the first run at once instead of after 250 ms.
        mRefreshHandler.postDelayed(mRefreshRunnable, 0L);
    }

}
