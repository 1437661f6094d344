package au.net.welvedor.autolightplusapp;

import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_BLUETOOTH;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_CHANGELOG;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_HOME;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS_ABOUT;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS_BLUETOOTH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import au.net.welvedor.autolightplusapp.view.MainActivityFragmentHome;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.HashSet;

/** Bluetooth (2 and 5), About (6) and Change Log (8) pages. */
public class PagesTest extends AppTestBase {

    private BluetoothDevice found(String name, String address, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        return device;
    }

    private void requestPin(BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN));
        idle();
    }

    private int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(name + "\n")) {
                return i;
            }
        }
        return -1;
    }

    private void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    /** Setting opens the Settings page and Home the home page, after the slide-out. */
    private void settingAndHomeOf(int page) {
        open(page);
        click(R.id.btnSetting);
        assertTrue(page() instanceof MainActivityFragmentSettings);
        open(page);
        click(R.id.btnHome);
        assertTrue(page() instanceof MainActivityFragmentHome);
    }

    @Test
    public void scanListsUnpairedPrintersAndMetersAndPairsOne() throws Exception {
        BluetoothDevice bondedPrinter = bond("MPT-II", "66:55:44:33:22:11");
        start();
        open(MAIN_FRAGMENT_BLUETOOTH);
        ListView paired = (ListView) find(R.id.layPairedList);
        assertEquals(1, paired.getCount());
        assertEquals("MPT-II\n66:55:44:33:22:11", paired.getItemAtPosition(0));

        // A second scan starts the list afresh, and each device found is listed once
        click(R.id.btnScan);
        click(R.id.btnScan);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice printer = found("RPP300", "00:00:00:00:06:80", 0x0680);
        found("ALP 2002", "00:00:00:00:1F:1C", 0x1F1C);
        found("Headset", "00:00:00:00:04:04", 0x0404);
        found("MPT-II", bondedPrinter.getAddress(), 0x0680);
        ListView available = (ListView) find(R.id.layAvailableList);
        assertEquals(2, available.getCount());
        assertEquals("RPP300\n00:00:00:00:06:80", available.getItemAtPosition(0));
        assertEquals("ALP 2002\n00:00:00:00:1F:1C", available.getItemAtPosition(1));

        longPress(available, 0);
        choose(0);
        Intent pairingRequest = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
        for (int i = 0; i < 500 && !shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(pairingRequest); i++) {
            Thread.sleep(10);
        }
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:1F:1C");
        requestPin(other);
        assertNull(shadowOf(other).getPin());
        requestPin(printer);
        assertArrayEquals("0000".getBytes("UTF-8"), shadowOf(printer).getPin());

        // Once the PIN is answered, the bond's change refreshes the paired list
        bond("RPP300", printer.getAddress());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        idle();
        assertEquals("RPP300\n00:00:00:00:06:80", paired.getItemAtPosition(rowOf(paired, "RPP300")));

        // The page leaves nothing running behind it
        open(MAIN_FRAGMENT_HOME);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void pairedRowsUnpairAndTestThePrinter() throws Exception {
        bond("MPT-II", "66:55:44:33:22:11");
        BluetoothDevice meter = bond("ALP 1001", "00:11:22:33:44:55");
        shadowOf(meter).setCreatedBond(true);
        start();
        open(MAIN_FRAGMENT_SETTINGS_BLUETOOTH);
        ListView paired = (ListView) find(R.id.layPairedList);

        // The Bluetooth stack drops the bond once the app asks it to
        Thread stack = new Thread(() -> {
            while (meter.getBondState() != BluetoothDevice.BOND_NONE) {
                Thread.yield();
            }
            bonded.remove(meter);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(bonded));
        });
        stack.start();
        longPress(paired, rowOf(paired, "ALP 1001"));
        choose(0);
        assertEquals(1, paired.getCount());
        assertEquals(-1, rowOf(paired, "ALP 1001"));

        BluetoothSocket socket = socket(bonded.iterator().next());
        longPress(paired, rowOf(paired, "MPT-II"));
        choose(1);
        assertTrue(printed(socket).contains("Demo Test Report Results"));

        // A printer out of reach: every try to connect fails, and the pairing receiver stays registered once
        longPress(paired, rowOf(paired, "MPT-II"));
        choose(1);
        Thread.sleep(500);
        Intent pairingRequest = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(pairingRequest).size());

        // The stack refuses to unbond the printer: the page goes on and still lists it
        longPress(paired, rowOf(paired, "MPT-II"));
        choose(0);
        assertEquals(0, rowOf(paired, "MPT-II"));

        settingAndHomeOf(MAIN_FRAGMENT_BLUETOOTH);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheSite() {
        start();
        open(MAIN_FRAGMENT_SETTINGS_ABOUT);
        assertEquals("1.8", ((TextView) find(R.id.tvAboutVersion)).getText().toString());
        for (int id : new int[]{R.id.ibAutotestLogo, R.id.tvWebsite}) {
            click(id);
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals("http://www.vendor.example", site.getDataString());
        }
        settingAndHomeOf(MAIN_FRAGMENT_SETTINGS_ABOUT);
    }

    @Test
    public void changeLogShowsTheLog() {
        start();
        open(MAIN_FRAGMENT_CHANGELOG);
        assertEquals(activity.getString(R.string.changelog), ((TextView) find(R.id.changeLogTV)).getText().toString());
        settingAndHomeOf(MAIN_FRAGMENT_CHANGELOG);
    }
}
