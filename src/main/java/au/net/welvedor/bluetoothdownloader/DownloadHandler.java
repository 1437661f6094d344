/*
 * Runs the light meter's download protocol over a ComPort that it opens and then keeps. A
 * handshake opens the port, sends the start command, checks the echoed text and answers with the
 * positive reply. A download sends the download command and reads a six-byte header holding a
 * meter ident and a byte count. It then reads that many data bytes and decodes them in pairs into
 * opacity values, which come back in a DownloadResult. On failure paths the port is closed. On
 * success it stays open so the meter's memory-clear prompt can be answered afterwards.
 */
package au.net.welvedor.bluetoothdownloader;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadHandler {

    BluetoothDevice autoLightMeter;
    /**
     * Null until requestAutoLightHandshake runs. downloadAutoLightTests and clearLightMeterMemory
     * use it directly, so a handshake must come first.
     */
    ComPort comPort;
    private final String TAG = "DownloadHandler";

    public DownloadHandler(BluetoothDevice btDevice){
        autoLightMeter = btDevice;
    }

    public ComPort getComPort(){
        return comPort;
    }

    /**
     * Only drops the reference. The socket itself is not closed here.
     */
    public void setComPortToNull() {
        Log.d(TAG, "setComPortToNull called");
        comPort = null;
    }

    /**
     * Tries up to three times to open a port, but retries only when the connection itself fails.
     * Once a port opens, this attempt alone decides the result.
     */
    public boolean requestAutoLightHandshake() {

        int maxReadTimeoutMs = 5000;
        String expectedResponseStr = convertBytesToUTF8(AutoLightCommands.ConnectionExpectedResponse);

        if (expectedResponseStr == null) {
            throw new AssertionError();
        }
        int maxConnectionAttempts = 3;
        int connectionAttempts = 0;
        // The read waits for exactly as many bytes as the expected reply has characters.
        int expectedRespSize = expectedResponseStr.length();

        do {
            comPort = new ComPort(autoLightMeter, 4096);
            if (comPort.getErrorCode() == ComPort.NoError) {
                Log.d(TAG, "requestAutoLightHandshake: writing handshake to AutoLight Plus");
                Log.d(TAG, "requestAutoLightHandshake: AutoLightCommands.ConnectionStartCommand = "+ Arrays.toString(AutoLightCommands.ConnectionStartCommand)
                        + " AutoLightCommands.ConnectionStartCommand.length = "+AutoLightCommands.ConnectionStartCommand.length);

                comPort.write(AutoLightCommands.ConnectionStartCommand);
                // Clears the buffer so the comparison below sees only the meter's reply.
                comPort.resetBuffer();
                int readAttempts = 0;
                Log.d(TAG, "requestAutoLightHandshake: reading response from AutoLight Plus");
                // The third failed read returns false; before that, each failure resends the start
                // command. That allows at most three reads of up to 5000 ms each.
                while (comPort.read(expectedRespSize, maxReadTimeoutMs) < 0) {
                    readAttempts++;
                    if (readAttempts == 3){
                        Log.d(TAG, "requestAutoLightHandshake: no proper response from AutoLight Plus");
                        return false;
                    }
                    comPort.write(AutoLightCommands.ConnectionStartCommand);
                }
                if(comPort.toString().equals(expectedResponseStr)){
                    Log.d(TAG, "requestAutoLightHandshake: writing 'p' to AutoLight Plus. Handshake Complete");
                    comPort.write(AutoLightCommands.ConnectionPositiveReply);
                    return true;
                }
                else{
                    Log.d(TAG, "requestAutoLightHandshake: no positive reply from AutoLight Plus");
                    return false;
                }
            }
            // Reached only when the ComPort could not connect, so the next pass builds a new one.
            connectionAttempts++;
        } while (connectionAttempts < maxConnectionAttempts);

        return false;
    }

    public DownloadResult downloadAutoLightTests(){
        int maxReadTimeoutMs =  10000;
        int readBytes;
        ArrayList<Float> opacityTestList = new ArrayList<Float>();
        int testCount = 0;

        // Clears the buffer so the header lands at indices 0 to 5.
        comPort.resetBuffer();
        Log.d(TAG, "downloadAutoLightTests: writing 'd' to AutoLightPlus");
        comPort.write(AutoLightCommands.ConnectionDownloadCmd);

        int expectedRespSize = 6;
        Log.d(TAG, "downloadAutoLightTests: reading response from to AutoLightPlus command = 'd'");
        readBytes = comPort.read(expectedRespSize, maxReadTimeoutMs);

        Log.d(TAG, "downloadAutoLightTests: readBytes = "+readBytes);
        // A negative value is one of ComPort's error codes, not a byte count.
        if (readBytes < 0) {
            Log.d(TAG, "downloadAutoLightTests: no answer from lightmeter");
            comPort.close();
            return new DownloadResult(DownloadResult.ErrorNoMeasurementData);
        }
        StringBuilder ident = new StringBuilder();
        String meterID;

        Log.d(TAG, "downloadAutoLightTests: expectedRespSize = "+expectedRespSize);
        //First five bytes identify the light meter, the sixth holds the test count
        for (int i = 0; i < expectedRespSize; i++){

            byte bufferByte = comPort.getBuffer()[i];
            switch(i) {
                case 5:
                    // Read unsigned, so counts range from 0 to 255.
                    testCount = bufferByte & 0xFF;
                    break;
                default:
                    ident.append((char) bufferByte);
                    break;
            }
        }
        Log.d(TAG, "downloadAutoLightTests: testCount = "+testCount);
        // A count of zero closes the port and reports EMPTY, not an error.
        if (testCount == 0) {
            Log.d(TAG, "downloadAutoLightTests: no tests from lightmeter");
            comPort.close();
            return new DownloadResult(DownloadResult.EMPTY);
        }

        meterID = ident.toString();
        Log.d(TAG, "downloadAutoLightTests: lightMeterID = "+meterID);

        maxReadTimeoutMs = 8000;
        // bytesReceived is not reset, so the data is appended after the header. With a count of 4,
        // for example, the total becomes 10.
        expectedRespSize = testCount;

        if (comPort.read(expectedRespSize, maxReadTimeoutMs) < 0) {
            Log.d(TAG, "downloadAutoLightTests: test data incomplete");
            comPort.close();
            return new DownloadResult(DownloadResult.ErrorNotEnoughData);
        }
        Log.d(TAG, "downloadAutoLightTests: getBytesReceived = "+comPort.getBytesReceived() + " expectedRespSize = "+expectedRespSize);

        int testIndex = (comPort.getBytesReceived() - expectedRespSize);

        Log.d(TAG, "downloadAutoLightTests: testIndex = "+testIndex);
        // Takes only the data bytes from index 6 up to the total received. Math.max keeps the
        // range valid if the total is below 6.
        byte[] testData = Arrays.copyOfRange(comPort.getBuffer(), 6, Math.max(6, comPort.getBytesReceived()));

        Log.d(TAG, "downloadAutoLightTests: comPort.getBuffer() = "+ Arrays.toString(comPort.getBuffer())
                +"\ncomPort.getBuffer().length = "+comPort.getBuffer().length);

        Log.d(TAG, "downloadAutoLightTests: testData = "+ Arrays.toString(testData)
                +"\ntestData.length = "+ testData.length);

        int i = 0;
        // Counts raw bytes left, and each value consumes two. With a count of 5, two values are
        // decoded and the odd fifth byte is skipped, because the (i + 1) check stops the loop.
        int remainingBytes = testCount;

        //Each test value is encoded in two bytes
        while (remainingBytes > 0 && (i + 1) < testData.length)
        {
            Log.d(TAG, "downloadAutoLightTests: remainingBytes = "+remainingBytes);

            Log.d(TAG, "downloadAutoLightTests: firstByte [i] = "+i);
            byte firstByte = testData[i];
            Log.d(TAG, "downloadAutoLightTests: firstByte signed = "+firstByte);

            int firstByteUnsigned = firstByte & 0xFF;
            Log.d(TAG, "downloadAutoLightTests: firstByte unsigned = "+firstByteUnsigned);
            // The first byte counts in steps of 25.6 and the second in steps of 0.1. Bytes 3 and 5
            // give 76.8 plus 0.5, which is 77.3.
            BigDecimal firstByteValue = BigDecimal.valueOf(firstByteUnsigned*25.6f);
            Log.d(TAG, "downloadAutoLightTests: firstByteValue = "+firstByteValue);

            i++;

            Log.d(TAG, "downloadAutoLightTests: secondByte [i] = "+i);
            byte secondByte = testData[i];
            Log.d(TAG, "downloadAutoLightTests: secondByte = "+secondByte);

            int secondByteUnsigned = secondByte & 0xFF;
            Log.d(TAG, "downloadAutoLightTests: secondByte unsigned = "+secondByteUnsigned);
            BigDecimal secondByteValue = BigDecimal.valueOf(secondByteUnsigned*0.1f);
            Log.d(TAG, "downloadAutoLightTests: secondByteValue = "+secondByteValue);

            i++;

            // Rounding to one decimal removes the float error carried in from the 25.6f and 0.1f
            // products.
            BigDecimal testResult = firstByteValue.add(secondByteValue).setScale(1, RoundingMode.HALF_EVEN);
            Log.d(TAG, "downloadAutoLightTests: testValue = "+testResult.floatValue());

            opacityTestList.add(testResult.floatValue());

            remainingBytes -= 2;
        }

        Log.d(TAG, "downloadAutoLightTests: remainingBytes = "+remainingBytes);


        Log.d(TAG, "downloadAutoLightTests: opacityTestList.size = "+opacityTestList.size());

        Log.d(TAG, "downloadAutoLightTests: return DownloadResults");
        // The count is the header's byte count, not the number of values. Each value uses two of
        // those bytes.
        return new DownloadResult(meterID, testCount, opacityTestList, DownloadResult.OK);

    }

    /**
     * Sends a single Y or N byte and does not read any reply.
     */
    public void clearLightMeterMemory(boolean yesOption) {
        comPort.resetBuffer();
        if (yesOption)
            comPort.write((byte) 'Y');
        else
            comPort.write((byte) 'N');
    }

    /**
     * Returns null if UTF-8 is unsupported; requestAutoLightHandshake turns that into an
     * AssertionError.
     */
    private String convertBytesToUTF8(byte[] inBytes) {
        String returnedString = null;
        final String CONVERSIONTAG = "CONVERSION FUNC";
        try {
            returnedString = new String(inBytes,"UTF-8");
        }
        catch (UnsupportedEncodingException e){
            Log.e(CONVERSIONTAG, "CONVERTBYTES EXCEPTION");
        }
        return returnedString;
    }
}
