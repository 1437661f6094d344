/*
 * Wraps a Bluetooth RFCOMM socket to the light meter, opened through the Serial Port Profile UUID.
 * The constructor connects at once and records success or failure in errorCode instead of
 * throwing. Reads poll the input stream until enough bytes are waiting and then copy them one by
 * one into a fixed buffer. That buffer keeps growing across reads until resetBuffer is called, so
 * callers can read a header and then its payload into one array. Each write flushes straight away.
 * Failures come back as negative codes or are only logged.
 */
package au.net.welvedor.bluetoothdownloader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public class ComPort {

    /**
     * The negative codes double as read results, so callers treat any value below zero as failure
     * and anything else as a byte count.
     */
    public final static int NoError = 0;
    public final static int ErrorConnectionClosed = -1;
    public final static int ErrorConnectionTimeoutReached = -2;

    private final String TAG = "ComPort";
    private BluetoothSocket mSocket;
    private InputStream comIn;
    private OutputStream comOut;
    private byte[] buffer;
    /**
     * Next free index in buffer and the running total of bytes stored by every read since the last
     * resetBuffer.
     */
    private int bytesReceived;
    private int bufferSize;
    private int errorCode;

    public ComPort(BluetoothDevice btDevice, int inBufferSize){
        try {
            // Starts as a failure code so that every path that does not reach a connected socket,
            // including an exception, leaves the port marked as failed.
            errorCode = ErrorConnectionTimeoutReached;
            buffer = new byte[inBufferSize];
            bufferSize = inBufferSize;
            //Serial Port Profile UUID
            mSocket = btDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            mSocket.connect();
            if (mSocket.isConnected()) {
                Log.v(TAG, "Socket has connected successfully");
                bytesReceived = 0;
                comIn = mSocket.getInputStream();
                comOut = mSocket.getOutputStream();
                errorCode = NoError;
            }
        }
        catch (Exception e) {
            Log.d(TAG, "ComPort connection attempt failed");
            e.printStackTrace();
            try {
                Log.d(TAG, "Closing ComPort");
                // No socket was made when creating it threw
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException ioe) {
                Log.d(TAG, "Closing bluetooth socket failed");
            }
        }
    }

    //Closes the ComPort
    public void close() {
        try {
            mSocket.close();
        } catch (Exception e) {
            Log.d(TAG, "ComPort socket closure has failed");
        }
    }

    /**
     * Returns the total bytes now held in the buffer, not just those from this call. For example,
     * after a 6-byte header, reading 10 more returns 16. It returns ErrorConnectionTimeoutReached
     * when the wait expires and ErrorConnectionClosed on a stream error.
     */
    public int read(long respLength, long maxTimeout) {
        int readBytes = ErrorConnectionClosed;
        try {
            readBytes = attemptReadComBytes(respLength, maxTimeout);
        } catch (IOException e) {
            Log.d(TAG, "read: Thread reading from bluetooth socket terminated prematurely\n"+ Arrays.toString(e.getStackTrace()));
            readBytes = ErrorConnectionClosed;
        } catch (InterruptedException e) {
            Log.d(TAG, "read: Expected data not found in time \n" + e.getMessage());
            readBytes = ErrorConnectionTimeoutReached;
        }
        return readBytes;
    }

    public void write(byte out) {
        try {
            comOut.write(out);
            comOut.flush();
        } catch (IOException ex) {
            Log.d(TAG, "Error writing byte out of ComPort");
        }
    }

    /**
     * The bytes are sent and flushed in one go. An IOException is only logged, so the caller is
     * not told the write failed.
     */
    public void write(byte[] out) {
        try {
            Log.d(TAG, "write: message to write = " + Arrays.toString(out));
            comOut.write(out);
            comOut.flush();
            Log.d(TAG, "write: writing to autolight done");
        } catch (IOException ex) {
            Log.d(TAG, "Error writing message out of ComPort");
        }
    }

    public void write(byte[] out, int offset, int length) {
        try {
            comOut.write(out, offset , length);
            comOut.flush();
        } catch (IOException ex) {
            Log.d(TAG, "Error writing fixed length message out of ComPort");
        }
    }

    /**
     * maxTimeout is counted in 10 ms sleep steps rather than measured on the clock. A 5000 ms
     * limit therefore allows at most 500 polls of available().
     */
    private int attemptReadComBytes(long respLength, long maxTimeout)
            throws IOException, InterruptedException
    {
        long readTimeout = 0;
        Log.d(TAG, "attemptReadComBytes: ======================================================================================");
        Log.d(TAG, "attemptReadComBytes: Attempting to read bytes from input stream");
        Log.d(TAG, "attemptReadComBytes: comIn.available = "+comIn.available()+" expectedRespSize = "+respLength +" time = "+readTimeout+" expiryTimeMs = "+maxTimeout);

        //Wait in 10 ms steps until enough bytes are available or the timeout is reached
        while((comIn.available() < respLength) && (readTimeout < maxTimeout)){
            readTimeout += 10;
            Thread.sleep(10);
        }
        Log.d(TAG, "attemptReadComBytes: time = "+readTimeout+" expiryTimeMs = "+maxTimeout);
        // The timeout travels as an InterruptedException, which read turns into
        // ErrorConnectionTimeoutReached.
        if (readTimeout >= maxTimeout) {
            throw new InterruptedException("Read Timeout Exceeded");
        }

        int bytesRead = 0;
        Log.d(TAG, "attemptReadComBytes: Reading bytes in from stream");

        // Exactly respLength bytes are appended at bytesReceived. If they would run past the end
        // of the buffer, the index exception is caught below and reported as
        // ErrorConnectionClosed.
        while (bytesRead < respLength) {
            try {
                int in = comIn.read();
                // A read result of -1 (end of stream) advances neither count.
                if (in != -1) {
                    buffer[bytesReceived++] = (byte) in;
                    bytesRead++;
                }
            }
            catch (Exception e) {
                e.getMessage().contains("closed");
                return ErrorConnectionClosed;
            }
        }

        Log.d(TAG, "attemptReadComBytes: bytesReceived = "+bytesReceived);
        return bytesReceived;
    }



    /**
     * Hands out the live array, not a copy. After resetBuffer, earlier references still point at
     * the old data.
     */
    public byte[] getBuffer(){
        return buffer;
    }

    /**
     * Allocates a fresh array of the constructor's size and rewinds the count. The next read
     * therefore starts at index 0.
     */
    public void resetBuffer(){
        buffer = new byte[bufferSize];
        bytesReceived = 0;
    }

    public boolean isConnected() {
        return mSocket.isConnected();
    }


    /**
     * Decodes the whole buffer and cuts it to bytesReceived characters, which matches the byte
     * count only for single-byte text such as ASCII. Returns null if UTF-8 decoding is
     * unavailable.
     */
    public String toString(){
        String returnedString = null;
        try {
            returnedString = new String(buffer,"UTF-8").substring(0, bytesReceived);
        }
        catch (UnsupportedEncodingException e){
            Log.e(TAG, "TO STRING EXCEPTION");
        }
        return returnedString;
    }

    public int getBytesReceived(){
        return bytesReceived;
    }
    public int getErrorCode(){
        return errorCode;
    }
}
