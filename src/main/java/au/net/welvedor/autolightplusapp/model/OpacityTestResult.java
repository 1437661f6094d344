/*
 * Holds one opacity test: vehicle and people details as strings, the per-pane readings as floats,
 * and a count and average derived from those readings. The two-argument constructor fills every
 * field from a download result plus a fixed-order array of prompt answers. The no-argument
 * constructor and the setters let other code fill the object field by field, and in that case the
 * count and average are not recomputed from the list.
 */
package au.net.welvedor.autolightplusapp.model;

import au.net.welvedor.bluetoothdownloader.DownloadResult;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Object representation of an opacity test
 */

public class OpacityTestResult {
    /**
     * Every string defaults to empty rather than null, so toString and report lines print blanks
     * for fields that were never set.
     */
    String lightMeterId = "";
    String rego = "";
    String model = "";
    String registeredOwner = "";
    String driver = "";
    String cardNumber = "";
    String date = "";
    String location = "";

    /**
     * The count and average are stored values, not computed on read, and setTests does not update
     * them.
     */
    int testCount = 0;
    float average = 0f;

    ArrayList<Float> tests = new ArrayList<Float>();


    public OpacityTestResult() {

    }

    /***
     * Builds the OpacityTestResult using the prompt responses
     * as well as the tests and light meter id
     * directly from the DownloadResult
     *
     * @param dr DownloadResult, contains the tests and light meter id
     * @param promptResponses Array of Strings containing the prompt responses
     */
    public OpacityTestResult(DownloadResult dr, String[] promptResponses) {
        // promptResponses must hold at least six entries in this order: rego, model, location,
        // registered owner, driver, card number. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        this.rego = promptResponses[0];
        this.model = promptResponses[1];
        this.location = promptResponses[2];
        this.registeredOwner = promptResponses[3];
        this.driver = promptResponses[4];
        this.cardNumber = promptResponses[5];
        // The date does not come from the download result and stays empty until setDate is called.
        this.date = "";
        this.tests = new ArrayList<>();
        this.lightMeterId = dr.getLightMeterId();

        float total = 0;

        // Readings are copied into the fresh list made above. For example, readings 40, 50 and 60
        // give a total of 150, a count of 3 and an average of 50.
        for (float f : dr.getOpacityTestList()) {
            this.tests.add(f);
            total += f;
        }

        // The count is the download list's size, so it always matches the number of readings
        // copied into tests.
        this.testCount = dr.getOpacityTestList().size();
        // A result with no tests has no average to divide out
        this.average = testCount > 0 ? total/testCount : 0f;
    }

    public String getLightMeterId() {
        return lightMeterId;
    }

    public void setLightMeterId(String lightMeterId) {
        this.lightMeterId = lightMeterId;
    }

    public String getRego() {
        return rego;
    }

    public void setRego(String rego) {
        this.rego = rego;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the live list, so a caller that adds readings changes this result without updating
     * testCount or average.
     */
    public ArrayList<Float> getTests() {
        return tests;
    }

    public void setTests(ArrayList<Float> tests) {
        this.tests = tests;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public String getRegisteredOwner() {
        return registeredOwner;
    }

    public void setRegisteredOwner(String registeredOwner) {
        this.registeredOwner = registeredOwner;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Override
    public String toString() {
        // Prints the rego, a space, then the date. With rego ABC123 and an empty date it gives
        // "ABC123 " with a trailing space.
        return String.format(Locale.getDefault(), "%s %s", rego, date);
    }
}
