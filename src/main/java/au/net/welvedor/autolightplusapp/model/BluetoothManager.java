/*
 * Finds, pairs and prints to Bluetooth printers on behalf of one Android activity. setActivity
 * must be called before initializeContainers builds the two list adapters, and before any scan,
 * pairing or print, because receivers, dialogs and toasts go through that activity. A scan fills
 * mAvailableDevices and its rows through the shared mReceiver, and the paired rows are rebuilt
 * from the adapter's bonded set; a list position indexes the matching device list. Pairing and
 * printing each run on a new thread that opens an RFCOMM socket, while a HandlerThread polls the
 * scan deadline. mPairingDevice tells the receiver which device's PIN request to answer.
 */
package au.net.welvedor.autolightplusapp.model;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import au.net.welvedor.autolightplusapp.R;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

// Manages all Bluetooth devices
public class BluetoothManager {

    /**
     * Characters per printed line: formatLine pads to this width, and both banner strings are
     * built this many characters wide.
     */
    private final int PRINTER_WIDTH = 32;
    /**
     * Alignment code that formatLine centres on; any other code pads on the right only.
     */
    private final int PRINT_ALIGN_CENTER = 10;
    /**
     * Default adapter, fetched once in the constructor; every bond query, scan start and scan
     * cancel goes through it.
     */
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Rows for bonded devices, shown as name, newline, address; findPairedDevices fills it at the
     * same positions as mPairedDevices, so a row position selects a device.
     */
    private ArrayAdapter<String> mPairedListAdapter;
    /**
     * The receiver appends a row here and a device to mAvailableDevices for each found printer, so
     * bondDevice(position) maps a row to its device.
     */
    private ArrayAdapter<String> mAvailableListAdapter;
    /**
     * Backing list of mPairedListAdapter, so adding to or clearing the adapter changes this same
     * list.
     */
    private ArrayList<String> mPairedList;
    private ArrayList<String> mAvailableList;
    /**
     * Null until setActivity is called; initializeContainers, receiver registration, the enable
     * request and the toasts all use it.
     */
    private Activity mainActivity;
    private final ArrayList<BluetoothDevice> mAvailableDevices;
    private final ArrayList<BluetoothDevice> mPairedDevices;
    /**
     * Name prefixes that isValidPrinter accepts as printers.
     */
    public static final String printerNamePrefix = "MPT";
    public static final String printerNamePrefix2 = "MTP";
    public static final String printerNamePrefix3 = "RPP";

    /**
     * Thirty-two '=' followed by a newline, built in the constructor.
     */
    public final String mPrintReportHeader;
    /**
     * Thirty-two '-' with no trailing newline, unlike the header.
     */
    public final String mPrintReportLineBreak;

    /**
     * Bound to the BluetoothThread looper started in the constructor; the TimedRunner polls are
     * posted here rather than to the main thread.
     */
    private final Handler mHandler;

    // Device that the app is currently connecting to; only its pairing requests are answered
    private volatile BluetoothDevice mPairingDevice;

    // Actions that mReceiver is registered for. registerReceiverOnce registers each once, so that
    // no broadcast is handled twice; unregisterReceiver drops them all when the activity is destroyed.
    private final Set<String> mReceiverActions = ConcurrentHashMap.newKeySet();

    /**
     * Builds the banner strings and starts the handler thread. No activity is needed yet, so
     * initializeContainers creates the list adapters later.
     */
    public BluetoothManager() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mAvailableDevices = new ArrayList<>();
        mPairedDevices = new ArrayList<>();

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < PRINTER_WIDTH; i++) {
            sb.append("=");
        }

        sb.append("\n");
        mPrintReportHeader = sb.toString();

        sb = new StringBuilder();

        for (int i = 0; i < PRINTER_WIDTH; i++) {
            sb.append("-");
        }

        mPrintReportLineBreak = sb.toString();

        HandlerThread mHandlerThread = new HandlerThread("BluetoothThread");
        // The thread is started before its looper is read, since getLooper waits until the thread
        // has one.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Must run after setActivity, because the adapters need it as a context. A second call
     * replaces both lists and adapters with empty ones, which any view must then be given again.
     */
    public void initializeContainers() {
        mPairedList = new ArrayList<>();
        mAvailableList = new ArrayList<>();
        mPairedListAdapter = new ArrayAdapter<>(mainActivity, R.layout.listview_bluetooth_row, mPairedList);
        mAvailableListAdapter = new ArrayAdapter<>(mainActivity, R.layout.listview_bluetooth_row, mAvailableList);
    }

    /**
     * index is a row of the paired list; ArrayList.get throws IndexOutOfBoundsException if
     * findPairedDevices has not filled that position.
     */
    public BluetoothDevice getPairedDevice(int index) {
        return mPairedDevices.get(index);
    }

    /**
     * Queries the adapter on each call, so the count reflects bonds made or removed since the list
     * was built; unpairDevice polls it.
     */
    public Set<BluetoothDevice> getPairedDevices() {
        return mBluetoothAdapter.getBondedDevices();
    }

    public ArrayAdapter<String> getAvailableListAdapter() {
        return mAvailableListAdapter;
    }

    public ArrayAdapter<String> getPairedListAdapter() {
        return mPairedListAdapter;
    }

    public void setActivity(Activity a) {
        mainActivity = a;
    }

    // Registers mReceiver for the filter's action unless it already is
    private void registerReceiverOnce(IntentFilter filter) {
        // Keyed by the filter's first action: Set.add returns false when the action is already
        // present, so a second filter with the same action is skipped. Every action shares the one
        // receiver object.
        if (mReceiverActions.add(filter.getAction(0)))
            mainActivity.registerReceiver(mReceiver, filter);
    }

    // Called when the activity is destroyed
    public void unregisterReceiver() {
        // A single unregister call removes every filter the receiver holds, so the set is cleared
        // with it. The guard avoids unregistering a receiver that was never registered, which
        // throws IllegalArgumentException.
        if (!mReceiverActions.isEmpty()) {
            mainActivity.unregisterReceiver(mReceiver);
            mReceiverActions.clear();
        }
    }

    // Unpairs currently paired Bluetooth device
    public synchronized void unpairDevice(int index) {
        BluetoothDevice partner = mPairedDevices.get(index);
        int initialDevices;
        // The bonded count is taken before removeBond so that the loop below can see it change.
        initialDevices = getPairedDevices().size();

        try {
            // removeBond is looked up and called by reflection. Any failure, including a missing
            // method, lands in the catch and leaves the paired list unrefreshed.
            final Method m = partner.getClass().getMethod("removeBond", (Class[]) null);
            // False when the unbond could not start, and then the bonded count will not change
            final boolean removing = (Boolean) m.invoke(partner, (Object[]) null);

            // Sleeps in 50 ms steps on the calling thread while the bonded count still equals the
            // starting count; a change from any other bond also ends the wait.
            while (removing && getPairedDevices().size() == initialDevices) {
                Thread.sleep(50L);
            }

            // Rebuilds the paired rows from the adapter so that row positions match mPairedDevices
            // again.
            refreshPairedList();
        } catch (final Exception e) {
            Log.e("0x0050", "");
        }
    }

    public synchronized void findUnpairedDevices() {
        // Clears earlier results first, so rows from this scan don't sit at positions that still
        // point to old entries in mAvailableDevices.
        refreshAvailableList();

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the user to turn Bluetooth on; the scan below starts without waiting for the
            // answer.
            mainActivity.startActivityForResult(enableBT, 0);
        }

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiverOnce(filter);

        // Each result arrives as an ACTION_FOUND broadcast to mReceiver.
        mBluetoothAdapter.startDiscovery();

        // Polls every 50 ms from now and cancels the scan once 12000 ms (12 s) have passed.
        startTimedDiscovery(Calendar.getInstance().getTime(), 12000);
    }

    public void findPairedDevices() {
        // Appends to both lists without clearing them; refreshPairedList clears them first so that
        // rows and devices stay at matching positions.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                mPairedListAdapter.add(device.getName() + "\n" + device.getAddress());
                mPairedDevices.add(device);
            }
        }

        mPairedListAdapter.notifyDataSetChanged();
    }

    public void refreshAvailableList() {

        // The device list and the rows are cleared together so that positions stay aligned.
        mAvailableDevices.clear();
        mAvailableList.clear();
        mAvailableListAdapter.clear();
        mAvailableListAdapter.notifyDataSetChanged();
    }

    /**
     * synchronized on the same lock as unpairDevice, which calls it while already holding that
     * lock.
     */
    public synchronized void refreshPairedList() {

        mPairedDevices.clear();
        mPairedList.clear();
        mPairedListAdapter.clear();
        mPairedListAdapter.notifyDataSetChanged();

        findPairedDevices();
    }

    /**
     * Returns at once: a new PrintingThread writes the lines. A device whose name has none of the
     * printer prefixes is dropped without any notice.
     */
    public synchronized void sendMessage(ArrayList<String> messageList, BluetoothDevice bluetoothdevice) {
        if (isValidPrinter(bluetoothdevice)) {
            PrintingThread printThread = new PrintingThread(messageList, bluetoothdevice);
            printThread.start();
        }
    }

    /**
     * connectionCounter is not read; the fixed sample report is printed through sendMessage.
     */
    public void demoPrint(BluetoothDevice device, int connectionCounter) {
        ArrayList<String> demoTextArray = getSampleDemoPrintTest();
        sendMessage(demoTextArray, device);
    }

    // Returns the ArrayList for Demo printing to the printer
    private ArrayList<String> getSampleDemoPrintTest() {
        // Local alignment codes. Neither one equals PRINT_ALIGN_CENTER, so formatLine pads both on
        // the right.
        final int PRINT_ALIGN_LEFT_2 = 11;
        final int PRINT_ALIGN_LEFT = 1;
        ArrayList<String> reportLines = new ArrayList<>();

        Date dtime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String tStartDate = sdf.format(dtime);

        sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        // Local banner: 30 '=' followed by two newlines, not the 32-wide field.
        String reportHeader = "==============================\n\n";
        reportLines.add(reportHeader);

        // Centring in 32 columns: a 17-character title leaves 15 spaces, 7 on the left and 8 on
        // the right.
        reportLines.add(formatLine("AutoTest Products", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("AutoStop LightPro App", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("", PRINT_ALIGN_CENTER));
        reportLines.add(formatLine("Demo Test Report Results", PRINT_ALIGN_CENTER));

        String reportLineBreak = "----------------------------";
        // The dash rule is shorter than the 32-wide mPrintReportLineBreak, so formatLine centres
        // it with spaces.
        reportLines.add(formatLine(reportLineBreak, PRINT_ALIGN_CENTER));
        reportLines.add(formatLine(reportLineBreak, PRINT_ALIGN_CENTER));

        reportLines.add(formatLine("Vehicle Reg. No: SAMPLE", PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("Vehicle Model: SAMPLE", PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("Date of Test: " + tStartDate, PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("Location: SAMPLE", PRINT_ALIGN_LEFT_2));
        // formatLine counts embedded newlines as characters. This 32-character sentence plus two
        // newlines is 34 long, so difference is -2 and no padding is added.
        reportLines.add(formatLine("Toolset is tested and calibrated\n\n", PRINT_ALIGN_LEFT_2));

        // The value sits on its own line, after ten spaces of indent written into the string.
        reportLines.add(formatLine("1. Front Pane:\n          15\n", PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("2. Front Right Pane:\n          16\n", PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("3. Front Left Side Pane:\n          17\n", PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("4. Rear Pane:\n          18\n", PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("5. Rear Right Side Pane:\n          19\n", PRINT_ALIGN_LEFT_2));

        reportLines.add(formatLine("Average:\n          17\n\n", PRINT_ALIGN_LEFT_2));
        reportLines.add(formatLine("Name/address of \nregistered owner:\nAutoTest", PRINT_ALIGN_LEFT));
        // Added raw, without formatLine, so it gets no padding and no extra newline.
        reportLines.add("\n\n");
        reportLines.add(formatLine("Driver's name/address:\nAutoTest", PRINT_ALIGN_LEFT));
        reportLines.add("\n\n");
        reportLines.add(formatLine("Driver/owner identity \ncard number:\n123456", PRINT_ALIGN_LEFT));
        reportLines.add("\n\n");
        reportLines.add(formatLine("Signature: _______________", PRINT_ALIGN_LEFT_2));

        reportLines.add(formatLine("\nS/N: 12345, Ver.: 1.X.X\n\n", PRINT_ALIGN_LEFT_2));
        // The same 30-'=' banner closes the report.
        reportLines.add(reportHeader);
        return reportLines;
    }

    /**
     * Connects to one printer and writes the lines to it. Each instance is used once and holds its
     * own socket and retry count.
     */
    private class PrintingThread extends Thread {
        private final String TAG = "PrintingThread";
        /**
         * RFCOMM service UUID, the same one ConnectingThread uses.
         */
        final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        BluetoothSocket mmSocket;
        /**
         * Sent once at the start of every print job, before any line.
         */
        final byte[] charSet = {0x1b, 0x74, 0x10};
        final byte exponentTwo = (byte)0xb2;
        OutputStream mmOutputStream;
        final ArrayList<String> messageList;
        final BluetoothDevice mmDevice;
        /**
         * Counts failed connects for this instance; run stops retrying once the count reaches 500.
         */
        int connectionCounter;

        PrintingThread(ArrayList<String> messageList, BluetoothDevice device) {
            this.messageList = messageList;
            mmDevice = device;

            connectionCounter = 0;
        }

        @Override
        public void run () {
            Log.d(TAG, "run: PrintingThread is starting");
            try {
                if (isValidPrinter(mmDevice)) {
                    // Marks this device as the one whose PIN request mReceiver answers, before
                    // connect can start pairing.
                    mPairingDevice = mmDevice;
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
                    registerReceiverOnce(filter);
                    // An active scan slows an RFCOMM connect, so discovery is stopped first.
                    mBluetoothAdapter.cancelDiscovery();

                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    // Blocks until the socket is connected or throws IOException.
                    mmSocket.connect();
                }
            } catch (IOException e1) {
                // The failed socket is closed before the next try opens another
                try {
                    mmSocket.close();
                } catch (Exception e) {
                    Log.d("0x0055", "");
                }
                // Retries by calling run() recursively, up to 500 times. Each retry adds a stack
                // frame.
                if (connectionCounter == 500) {
                    Log.e("0x0052","");
                    return;
                } else
                    connectionCounter++;
                // Each retry creates a fresh socket. Failures at counts 0 through 500 give up to
                // 501 connect attempts in all.
                run();

                return;
            }

            try {
                mmOutputStream = mmSocket.getOutputStream();
                // The charset bytes go first, then each line encoded in the platform default
                // charset.
                mmOutputStream.write(charSet);

                for (String line : messageList) {
                    // Waits 10 ms before each line, so a 20-line report spends at least 200 ms
                    // sleeping.
                    Thread.sleep(10);
                    mmOutputStream.write(line.getBytes());
                    mmOutputStream.flush();
                }
                mmOutputStream.close();
            } catch (IOException e) {
                Log.d("0x0054", "");
            } catch (InterruptedException e) {
                Log.e(TAG, "run: " + e.getMessage());
            }

            try{
                // Reached whether or not the write succeeded, because both catches above fall
                // through to here.
                mmSocket.close();
            } catch (IOException e){
                Log.d("0x0055", "");
            }

            Log.d(TAG, "run: PrintingThread has finished");
        }

        private String returnStringFromArrayList(ArrayList<String> reportLines) {
            StringBuilder sb = new StringBuilder();
            String line;

            for (int i = 0; i < reportLines.size(); i++) {
                line = reportLines.get(i);
                Log.d("DemoPrint", "returnStringFromArrayList: reportLines[" + i + "] = " + line);
                sb.append(line);
            }

            return sb.toString();
        }
    }

    // Timed Runner class. Used for finding Bluetooth devices.
    private class TimedRunner extends Thread {
        /**
         * Scan timeout in milliseconds, measured from tStartTime. Each reposted runner keeps the
         * same start time, so the deadline doesn't move.
         */
        final long ms;
        final Date tStartTime;
        Date tCurrentTime;

        TimedRunner(Date tStartTime, long ms) {
            this.ms = ms;
            this.tStartTime = tStartTime;
        }

        @Override
        public void run() {

            // Each run checks once and then either ends the scan or posts a new runner 50 ms
            // later. With 12000 ms this gives about 240 polls unless discovery stops first.
            tCurrentTime = Calendar.getInstance().getTime();
            long difference = tCurrentTime.getTime() - tStartTime.getTime();

            if (difference > ms) {
                mBluetoothAdapter.cancelDiscovery();
                Toast.makeText(mainActivity, "Scan complete", Toast.LENGTH_SHORT).show();
            } else if (!mBluetoothAdapter.isDiscovering()) {
                Toast.makeText(mainActivity, "Scan Stopped", Toast.LENGTH_SHORT).show();
            } else
                mHandler.postDelayed(new TimedRunner(tStartTime, ms), 50);
        }
    }

    /**
     * The first check runs 50 ms after posting, on the handler thread.
     */
    private synchronized void startTimedDiscovery(Date tStartTime, long ms) {
        Runnable runner = new TimedRunner(tStartTime, ms);
        mHandler.postDelayed(runner, 50);
    }

    // Handles pairing requests, bond state changes and discovered devices
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Tests the action against each handled case in turn; this one receiver serves all three
        // registered actions.
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int pin;

                // The variant is read by its string key. Integer.MIN_VALUE is the default when the
                // extra is absent, and it matches no variant.
                pin = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", Integer.MIN_VALUE);

                // Only PIN-variant requests from mPairingDevice get an answer; this code leaves
                // any other request alone.
                if (pin == BluetoothDevice.PAIRING_VARIANT_PIN && isRequestedDevice(device)) {

                    try {
                        // Fixed PIN sent as UTF-8 bytes; getBytes with a charset name declares
                        // UnsupportedEncodingException, which the outer catch covers.
                        device.setPin("0000".getBytes("UTF-8"));
                        try {
                            device.setPairingConfirmation(true);     // Accept pairing request
                        } catch (SecurityException e) {
                            // Needs a privilege that only system apps hold; the PIN answers the request
                            Log.d("0x0048", "pairing confirmation refused");
                        }
                        // Requests the bond, then listens for bond state changes so that the
                        // paired list refreshes as the state moves.
                        device.createBond();    // Pair with device
                        IntentFilter pairFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                        registerReceiverOnce(pairFilter);
                    } catch (Exception e) {
                        Log.e("0x0048", "");
                    }

                }
            }

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Any bond state change, for any device, rebuilds the paired list.
                refreshPairedList();
            }

            //Check for all printer devices and refresh
            //available device list
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The device class is compared for equality with these two values, not masked with
                // them.
                int printerClassBitMask = 0x0680;  // 1664 in decimal
                int alpClassBitMask = 0x1F1C;    // 7964

                BluetoothDevice bt;

                bt = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                BluetoothClass btc = bt.getBluetoothClass();
                int deviceClass = btc.getDeviceClass();

                //Has it already been paired
                if (bt.getBondState() != BluetoothDevice.BOND_NONE)
                    return;

                if (deviceClass != printerClassBitMask && deviceClass != alpClassBitMask)
                    return;    // Return if it is not a printer or ALP

                try {
                    // A missing name and the literal text "null" both show as "unknown" above the
                    // address.
                    if (bt.getName() == null || bt.getName().equals("null"))
                        mAvailableListAdapter.add("unknown" + "\n" + bt.getAddress());
                    else
                        mAvailableListAdapter.add(bt.getName() + "\n" + bt.getAddress());

                    // If adding the row throws, the device is not added either, so rows and
                    // devices stay at matching positions.
                    mAvailableDevices.add(bt);
                    mAvailableListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("0x0049", "");
                }
            }
        }
    };

    /**
     * Compares by address, because each broadcast extra carries a new BluetoothDevice instance.
     * The volatile field is read once, so the null check and the compare see the same device.
     */
    private boolean isRequestedDevice(BluetoothDevice device) {
        BluetoothDevice requested = mPairingDevice;
        return device != null && requested != null
                && requested.getAddress().equals(device.getAddress());
    }

    /**
     * Case-sensitive substring match on paired device names. A device with no name never matches.
     */
    public boolean checkForPairedDevice(String name) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if(device.getName() != null && device.getName().contains(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Case-sensitive prefix match. A device with no name is no printer. The non-short-circuit '|'
     * still evaluates all three, with the same result.
     */
    public static boolean isValidPrinter(BluetoothDevice device) {
        String deviceName = device.getName();

        return deviceName != null && (deviceName.startsWith(printerNamePrefix) |
                deviceName.startsWith(printerNamePrefix2) |
                deviceName.startsWith(printerNamePrefix3));
    }

    /**
     * Returns true at the first bonded device that passes isValidPrinter; an empty bonded set
     * gives false.
     */
    public boolean checkForPairedPrinter() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {

                if (isValidPrinter(device))
                    return true;
            }
        }

        return false;
    }

    /**
     * position is a row of the available list; pairing runs on a ConnectingThread so the caller
     * doesn't block on connect.
     */
    public void bondDevice(int position) {
        BluetoothDevice pairingDevice;
        pairingDevice = mAvailableDevices.get(position);
        Thread connectionThread = new ConnectingThread(pairingDevice);
        connectionThread.start();
    }

    // Pair with the printer
    private class ConnectingThread extends Thread {
        final BluetoothDevice mmRemoteDevice;
        BluetoothSocket mmSocket;

        ConnectingThread(BluetoothDevice mRemoteDevice) {
            mmRemoteDevice = mRemoteDevice;
        }

        /**
         * Pairs by connecting: an RFCOMM connect to an unbonded device makes the platform ask for
         * pairing, which mReceiver answers. The socket is closed right after.
         */
        @Override
        public void run() {
            try {
                mPairingDevice = mmRemoteDevice;
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
                // A high priority lets this receiver see the pairing broadcast before
                // lower-priority receivers. registerReceiverOnce ignores this filter if an earlier
                // print already registered the action without a priority.
                filter.setPriority(999);
                registerReceiverOnce(filter);
                mBluetoothAdapter.cancelDiscovery();

                // Create a socket instance for the device
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                mmSocket = mmRemoteDevice.createRfcommSocketToServiceRecord(uuid);
                mmSocket.connect();

                try {
                    mmSocket.getOutputStream().close();
                    mmSocket.getInputStream().close();

                } catch (IOException e) {
                    Log.d("0x0054", "");
                }

                try {
                    mmSocket.close();
                } catch (IOException e) {
                    Log.d("0x0055", "");
                }
            } catch (Exception e) {
                Log.e("0x0053", "");
            }
        }
    }

    /**
     * Returns the live list itself, so callers see scan results as they arrive.
     */
    public ArrayList<BluetoothDevice> getAvailableDevices() {
        return mAvailableDevices;
    }

    /**
     * Pads message to PRINTER_WIDTH and appends a newline. For centring, a 5-character message
     * gives difference 27: 13 spaces on the left and 14 on the right. Any other code puts all 27
     * spaces on the right. A message of 32 or more characters gets no padding, because the loops
     * don't run for zero or negative margins.
     */
    public String formatLine(String message, int alignment) {
        int lineWidth = PRINTER_WIDTH;
        int marginRight = 0;
        int marginLeft = 0;
        StringBuilder sb;
        boolean uneven = false;
        int difference = lineWidth - message.length();

        //Left spaces should be floored, Right spaces should be ceilinged

        switch (alignment) {

            case PRINT_ALIGN_CENTER:

                if (difference % 2 == 1) {
                    uneven = true;
                }

                marginRight = difference / 2;
                marginLeft = marginRight;

                if (uneven) {
                    marginRight++;
                }

                break;
            default:

                marginRight = difference;

                break;
        }

        sb = new StringBuilder();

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

    /**
     * Word-wraps on single spaces, and charCount includes each trailing space. With width 10 and
     * "aaaa bbbb cc", the first line reaches "aaaa bbbb" at count 9, gets a space to make 10, and
     * is then flushed without a newline because 10 is not below 10. The result is "aaaa bbbb " and
     * "cc \n".
     */
    public ArrayList<String> formatLines(String message, int lineWidth) {
        ArrayList<String> lines = new ArrayList<>();
        String[] words;
        words = message.split(" ");
        int charCount = 0;
        StringBuilder sb = new StringBuilder();

        for (String word : words) {

            //Is the word too long to fit in current line
            if (word.length() + charCount > lineWidth) {

                //Does the line contain any words
                if (charCount < lineWidth)
                    sb.append("\n");

                //The word is too long to fit into the
                //character width of the printer
                //Write the line as is and create a new line
                lines.add(sb.toString());
                sb = new StringBuilder();
                charCount = 0;
            }

            sb.append(word);
            charCount += word.length();

            //Add a space to the end of the word if we can
            if (charCount < lineWidth) {
                sb.append(" ");
                charCount++;
            }
        }

        // The last line always gets a newline, so an empty message gives a single " \n".
        lines.add(sb.toString() + "\n");
        return lines;
    }

}
