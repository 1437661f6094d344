package au.net.welvedor.autolightplusapp;

import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_DOWNLOAD;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_TEST_DATABASE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import au.net.welvedor.autolightplusapp.model.OpacityTestResult;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentBluetooth;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentHome;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentOpacityTestResult;
import au.net.welvedor.bluetoothdownloader.DownloadHandler;
import au.net.welvedor.bluetoothdownloader.DownloadResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class DownloadTest extends AppTestBase {
    private static final String HANDSHAKE = "received 4 characters";

    @Test
    public void downloadSavesTheTestAndShowsIt() throws Exception {
        start();
        // 2,5 is 51.7; 1,255 is 51.1; 0,100 is 10.0. They come back in reverse order.
        BluetoothSocket socket = download(meterReplies(HANDSHAKE, 6, 2, 5, 1, 255, 0, 100));
        answerPrompts();
        assertEquals("Clear Light Meter Memory?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("HSHKpdY", sent(socket));

        assertTrue(page() instanceof MainActivityFragmentOpacityTestResult);
        String dir = activity.getExternalFilesDir(null).toString().split("/Android")[0] + "/AutoLightPro";
        String[] saved = new File(dir).list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".dat"));

        // The saved file, as the Test Database page reads it back
        open(MAIN_FRAGMENT_TEST_DATABASE);
        ListView list = (ListView) find(R.id.layTestList);
        assertTrue(list.getItemAtPosition(0).toString().endsWith(" ABC123"));
        list.performItemClick(null, 0, 0);
        idle();
        OpacityTestResult otr = activity.mOpacityTestResult;
        assertArrayEquals(ANSWERS, new String[]{otr.getRego(), otr.getModel(), otr.getLocation(),
                otr.getRegisteredOwner(), otr.getDriver(), otr.getCardNumber()});
        assertEquals("M0042", otr.getLightMeterId());
        assertEquals("[10.0, 51.1, 51.7]", otr.getTests().toString());
        assertEquals(37.6f, otr.getAverage(), 0.01f);
    }

    @Test
    public void noKeepsTheMeterMemory() throws Exception {
        start();
        BluetoothSocket socket = download(meterReplies(HANDSHAKE, 2, 2, 5));
        answerPrompts();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("HSHKpdN", sent(socket));
        assertTrue(page() instanceof MainActivityFragmentOpacityTestResult);
    }

    @Test
    public void clearsWithoutAskingWhenTheSettingIsOff() throws Exception {
        start();
        activity.getSharedPreferences("UPDATE_PREFS", Context.MODE_PRIVATE).edit().putInt("clear_meter", 0).commit();
        BluetoothSocket socket = download(meterReplies(HANDSHAKE, 2, 2, 5));
        answerPrompts();
        assertEquals("HSHKpdY", sent(socket));
        assertEquals("Light Meter Memory Cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof MainActivityFragmentOpacityTestResult);
    }

    @Test
    public void noMeterRedirectsToBluetooth() {
        start();
        open(MAIN_FRAGMENT_DOWNLOAD);
        TextView message = (TextView) shadowOf(dialog()).getView();
        assertTrue(message.getText().toString().startsWith("You must be connected"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page() instanceof MainActivityFragmentBluetooth);
    }

    @Test
    public void wrongHandshakeTimesOut() throws Exception {
        start();
        download(meterReplies("received 5 characters", 2, 2, 5));
        assertEquals("Connection Timeout Reached", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof MainActivityFragmentHome);
    }

    @Test
    public void emptyMeterGoesHome() throws Exception {
        start();
        download(meterReplies(HANDSHAKE, 0));
        assertEquals("There are no test data in the light meter", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof MainActivityFragmentHome);
    }

    /** A meter that stops answering, or a link that cannot open, fails the download: no empty meter, no partial test. */
    @Test
    public void failedDownloadsReportTheFailure() throws Exception {
        start();
        download(HANDSHAKE.getBytes(StandardCharsets.US_ASCII));
        assertEquals("Connection Timeout Reached", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof MainActivityFragmentHome);

        download(meterReplies(HANDSHAKE, 6, 2, 5));
        assertEquals("Connection Timeout Reached", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof MainActivityFragmentHome);

        BluetoothDevice meter = bonded.iterator().next();
        shadowOf(meter).setShouldThrowSecurityExceptions(true);
        assertFalse(new DownloadHandler(meter).requestAutoLightHandshake());
    }

    /** A count byte of 128 or more, and data bytes of 0xFF, are read unsigned. */
    @Test
    public void meterWith65ValuesReadsEveryByte() throws Exception {
        int[] data = new int[130];
        for (int i = 0; i < data.length; i += 2) {
            data[i] = 1;
            data[i + 1] = 255 - i;
        }
        BluetoothSocket socket = socket(bond("ALP 1001", "00:11:22:33:44:55"));
        shadowOf(socket).getInputStreamFeeder().write(meterReplies(HANDSHAKE, 130, data));
        DownloadHandler handler = new DownloadHandler(bonded.iterator().next());
        assertTrue(handler.requestAutoLightHandshake());
        DownloadResult result = handler.downloadAutoLightTests();
        assertEquals(DownloadResult.OK, result.getStatus());
        assertEquals(65, result.getOpacityTestList().size());
        assertEquals(51.1f, result.getTestResult(64), 0.001f);
        assertEquals(38.3f, result.getTestResult(0), 0.001f);
    }
}
