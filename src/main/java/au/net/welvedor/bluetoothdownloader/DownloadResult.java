/*
 * Holds the outcome of one download: a status code and, on success, the meter ident, the header's
 * byte count and the decoded values. The status-only constructor fills in placeholder data: ident
 * "-1", a count of zero and an empty list. The full constructor stores the values in reverse
 * order.
 */
package au.net.welvedor.bluetoothdownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadResult {
    public int getStatus() {
        return status;
    }

    public static final int OK = 1;
    public static final int EMPTY = 2;

    // The following are error codes; they should all be negative
    public static final int ErrorNoMeasurementData = -10;
    // insufficient data found in the download from the lightmeter 
    public static final int ErrorNotEnoughData = -11;
    public static final int ErrorVerificationFailed = -12;
    public static final int ErrorInvalidVerificationResponse = -13;

    /**
     * One of the OK, EMPTY or negative error constants above.
     */
    int status;
    String lightMeterId;
    int testCount;
    ArrayList<Float> opacityTestList;


    public DownloadResult(int status) {
        this.lightMeterId = "-1";
        this.testCount = 0;
        this.opacityTestList = new ArrayList<>();

        this.status = status;
    }

    public DownloadResult(String lightMeterID, int testCount, List<Float> opacityTestList, int status) {
        this.lightMeterId = lightMeterID;
        this.testCount = testCount;

        final int testListSize = opacityTestList.size();
        this.opacityTestList = new ArrayList<>();

        // Copy the tests in reverse order
        int c = testListSize;
        // Walks the source list from its end, so [a, b, c] is stored as [c, b, a].
        while (c > 0) {
            this.opacityTestList.add(opacityTestList.get(--c));
        }

        this.status = status;
    }

    public String getLightMeterId() {
        return lightMeterId;
    }

    /**
     * The index refers to the reversed order, so index 0 is the last value decoded.
     */
    public Float getTestResult(int index) {
        return opacityTestList.get(index);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Float> getOpacityTestList() {
        return opacityTestList;
    }

    public int getTestCount() {
        return testCount;
    }
}
