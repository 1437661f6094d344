package au.net.welvedor.autolightplusapp;

import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_OPACITY_TEST_RESULT;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_TEST_DATABASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.net.welvedor.autolightplusapp.model.OpacityTestResult;
import au.net.welvedor.autolightplusapp.model.PrintManager;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentBluetooth;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentHome;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentOpacityTestResult;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentTestDatabase;
import au.net.welvedor.bluetoothdownloader.DownloadResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test Database, Test Result and printing (with PrintManager). */
public class TestResultTest extends AppTestBase {

    /** A test as Download builds it, with these values in page order. */
    private static OpacityTestResult result(Float... values) {
        List<Float> reversed = new ArrayList<>(Arrays.asList(values));
        Collections.reverse(reversed);
        return new OpacityTestResult(new DownloadResult("M0042", values.length * 2, reversed, DownloadResult.OK), ANSWERS);
    }

    private void showResult(Float... values) {
        activity.mOpacityTestResult = result(values);
        open(MAIN_FRAGMENT_OPACITY_TEST_RESULT);
    }

    /** Left and right texts of the result rows. */
    private Map<String, String> rows() {
        ViewGroup report = (ViewGroup) ((ViewGroup) find(R.id.testResultWindow)).getChildAt(0);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < report.getChildCount(); i++) {
            String left = ((TextView) report.getChildAt(i).findViewById(R.id.rowLeft)).getText().toString();
            rows.put(left, ((TextView) report.getChildAt(i).findViewById(R.id.rowRight)).getText().toString());
        }
        return rows;
    }

    private void saveTest(String rego) throws Exception {
        download(meterReplies("received 4 characters", 4, 2, 5, 1, 255));
        answerPrompts(rego, "Falcon", "Perth", "Ann Müller", "Dan Driver", "C-42");
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private String row(int position) {
        return ((ListView) find(R.id.layTestList)).getItemAtPosition(position).toString();
    }

    @Test
    public void testDatabaseListsNewestFirstOpensAndDeletes() throws Exception {
        start();
        saveTest("OLD111");
        Thread.sleep(1100);
        saveTest("NEW222");
        open(MAIN_FRAGMENT_TEST_DATABASE);
        ListView list = (ListView) find(R.id.layTestList);
        assertEquals(2, list.getCount());
        assertTrue(row(0), row(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d NEW222"));
        assertTrue(row(1).endsWith(" OLD111"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        choose(0);
        assertTrue(page() instanceof MainActivityFragmentOpacityTestResult);
        assertEquals("OLD111", activity.mOpacityTestResult.getRego());

        open(MAIN_FRAGMENT_TEST_DATABASE);
        list = (ListView) find(R.id.layTestList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        choose(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertTrue(row(0).endsWith(" OLD111"));
        String dir = activity.getExternalFilesDir(null).toString().split("/Android")[0] + "/AutoLightPro";
        assertEquals(1, new File(dir).list().length);
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("OLD111", activity.mOpacityTestResult.getRego());
    }

    @Test
    public void testResultShowsTheTestAndItsButtons() {
        start();
        showResult(10.0f, 51.7f);
        Map<String, String> rows = rows();
        assertEquals("ABC123", rows.get("Registration"));
        assertEquals("Falcon", rows.get("Model"));
        assertEquals("Perth", rows.get("Location"));
        assertEquals("Ann Müller", rows.get("Name/address of registered owner"));
        assertEquals("Dan Driver", rows.get("Name/address of driver"));
        assertEquals("C-42", rows.get("Driver/owner identity card number"));
        assertEquals("10.0", rows.get("Test 1"));
        assertEquals("51.7", rows.get("Test 2"));
        assertEquals("30.9", rows.get("Average"));

        click(R.id.btnPrint);
        assertEquals("You need a minimum of 5 tests to print test results", ShadowToast.getTextOfLatestToast());

        // Opened again without Home or Test list, the page numbers and averages only its own test
        showResult(20.0f);
        assertEquals("20.0", rows().get("Test 1"));
        assertEquals("20.0", rows().get("Average"));
        click(R.id.btnTestList);
        assertTrue(page() instanceof MainActivityFragmentTestDatabase);
        open(MAIN_FRAGMENT_OPACITY_TEST_RESULT);
        click(R.id.btnHome);
        assertTrue(page() instanceof MainActivityFragmentHome);
        // The pages left keep no timer running
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void englishPrintWritesTheChosenTestsToThePrinter() throws Exception {
        start();
        BluetoothSocket socket = socket(bond("MPT-II", "66:55:44:33:22:11"));
        showResult(10.0f, 20.0f, 30.0f, 40.0f, 50.0f, 60.0f);
        click(R.id.btnPrint);
        assertEquals("Choose Tests", shadowOf(dialog()).getTitle().toString());
        Spinner rearRight = (Spinner) shadowOf(dialog()).getView().findViewById(R.id.rearRightSidePane);
        assertEquals("1st: 10.0", rearRight.getItemAtPosition(0));
        assertEquals(4, rearRight.getSelectedItemPosition());
        rearRight.setSelection(5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Choose printer:", shadowOf(dialog()).getTitle().toString());
        choose(0);

        String report = printed(socket);
        assertTrue(report, report.contains("1. Front Pane:\n          10.0\n"));
        assertTrue(report, report.contains("5. Rear Right Side Pane:\n          60.0\n"));
        assertTrue(report, report.contains("Average:\n          32.0\n"));
        // The whole owner line, though "ü" takes two bytes
        assertTrue(report, report.contains("Ann Müller" + " ".repeat(22) + "\n\n\nSignature"));
        assertTrue(report, report.contains("Signature: _______________"));
    }

    private String printIn(int language, Float... values) throws Exception {
        BluetoothSocket socket = socket(bond("RPP300", "66:55:44:33:22:11"));
        open(MAIN_FRAGMENT_SETTINGS);
        ((Spinner) find(R.id.spnLanguage)).setSelection(language);
        idle();
        showResult(values);
        click(R.id.btnPrint);
        assertEquals("Choose printer:", shadowOf(dialog()).getTitle().toString());
        choose(0);
        return printed(socket);
    }

    @Test
    public void malayPrintWritesEveryTest() throws Exception {
        start();
        String report = printIn(1, 10.0f, 20.0f, 30.0f, 40.0f, 50.0f, 60.0f, 70.0f, 80.0f);
        assertTrue(report, report.contains("Nombor siri meter cahaya: M0042"));
        assertTrue(report, report.contains("1. Cermin Hadapan                     10.0"));
        assertTrue(report, report.contains("6. Cermin Sisi Kiri Belakang          60.0"));
        assertTrue(report, report.contains("\n70.0"));
        assertTrue(report, report.contains("\n80.0"));
    }

    @Test
    public void bosnianPrintWritesItsTests() throws Exception {
        start();
        String report = printIn(2, 10.0f, 20.0f, 30.0f, 40.0f, 50.0f);
        assertTrue(report, report.contains("REZULTAT MJERENJA"));
        assertTrue(report, report.contains("1. PREDNJE VJETR STAKLO"));
        assertTrue(report, report.contains("30.0 %"));
    }

    @Test
    public void printWithoutPrinterRedirectsToBluetooth() {
        start();
        showResult(10.0f, 20.0f, 30.0f, 40.0f, 50.0f);
        click(R.id.btnPrint);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((TextView) shadowOf(dialog()).getView()).getText().toString().startsWith("Must be connected"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page() instanceof MainActivityFragmentBluetooth);

        activity.getSharedPreferences("UPDATE_PREFS", Context.MODE_PRIVATE).edit().putInt("language", 1).commit();
        showResult(10.0f, 20.0f, 30.0f, 40.0f, 50.0f);
        click(R.id.btnPrint);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page() instanceof MainActivityFragmentBluetooth);
    }

    @Test
    public void printManagerBuildsReportsAndPrintsThem() throws Exception {
        OpacityTestResult otr = result(10.0f, 20.0f, 30.0f, 40.0f, 50.0f, 60.0f, 70.0f, 80.0f);
        String english = String.join("", PrintManager.generateReport(otr, 0));
        assertTrue(english, english.contains("Vehicle Rego: ABC123"));
        assertTrue(english, english.contains("3. Front Left Side Pane"));
        String malay = String.join("", PrintManager.generateReport(otr, 1));
        assertTrue(malay, malay.contains("Nombor pendaftaran kenderaan/Nombor Casis: ABC123"));
        assertTrue(malay, malay.contains("80.0"));

        BluetoothSocket socket = socket(bond("MPT-II", "66:55:44:33:22:11"));
        Thread printing = new PrintManager().new PrintingThread(bonded.iterator().next(), PrintManager.generateReport(otr, 0));
        printing.start();
        assertEquals(english, printed(socket));
    }
}
