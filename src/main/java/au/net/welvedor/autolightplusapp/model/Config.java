/*
 * Holds the app's settings and activation state in memory and copies them to and from
 * SharedPreferences under fixed keys. load fills the fields from the stored values, and save
 * writes them back with an asynchronous apply, so a setter changes only memory until save runs.
 * The serial is kept as a Base64 string, which getSerial and setSerial convert to and from bytes.
 * expiryDate and checkForUpdates are never stored. The debug getters map indexes 0 to 2 to a label
 * and a value for display.
 */
package au.net.welvedor.autolightplusapp.model;

import android.content.SharedPreferences;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Config {
    private String serial;                      // Serial number
    private String android_id;
    private Date activationDate;
    /**
     * Number of indexes the debug getters answer; any other index returns an empty string.
     */
    public static final int CONFIG_ITEM_TOTAL = 3;
    private static final int CONFIG_ITEM_VALID = 0;
    private static final int CONFIG_ITEM_SERIAL = 1;
    private static final int CONFIG_ITEM_ACTIVATION_DATE = 2;
    private int updates;
    private int clearMeterAfterDownload;
    private boolean valid;
    /**
     * Default serial bytes, which load Base64-encodes when no serial is stored.
     */
    public final byte[] INIT_VAL = {65, 85, 84, 79, 84, 69, 83, 84};
    private Date expiryDate;
    private int language;
    private SharedPreferences mSharedPreferences;
    private Boolean checkForUpdates;

    /**
     * Only sets defaults; nothing is read until load is called, and updates and
     * clearMeterAfterDownload start at 0.
     */
    public Config(SharedPreferences sh) {
        mSharedPreferences = sh;
        android_id = "";
        valid = false;
        serial = "";
        activationDate = null;
        expiryDate = null;
        language = 0;
    }

    // Loads the configuration from the Shared Preferences
    public synchronized void load() {
        valid = mSharedPreferences.getBoolean("valid", false);
        // A missing serial falls back to the encoded INIT_VAL, so getSerial then returns those
        // bytes.
        serial = mSharedPreferences.getString("serial", Base64.encodeToString(INIT_VAL, Base64.DEFAULT));
        android_id = mSharedPreferences.getString("android_id", "");
        long dateStamp = mSharedPreferences.getLong("activationDate", 0);
        // When the key is absent, language and updates keep their current in-memory values.
        language = mSharedPreferences.getInt("language", language);
        // Asks before clearing the meter unless a choice is stored, as the Download page reads it
        clearMeterAfterDownload = mSharedPreferences.getInt("clear_meter", 1);
        updates = mSharedPreferences.getInt("updates", updates);

        // Zero or a missing key leaves activationDate as it was, so a date saved as null (written
        // as 0) reloads as null.
        if (dateStamp > 0) {
            activationDate = new Date(dateStamp);
        }
    }

    // Saves the configuration to the Shared Preferences
    public synchronized void save() {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("valid", valid);
        edit.putString("serial", serial);
        edit.putString("android_id", android_id);
        edit.putInt("language", language);
        edit.putInt("updates", updates);
        edit.putInt("clear_meter", clearMeterAfterDownload);

        if (activationDate != null) {
            edit.putLong("activationDate", activationDate.getTime());
        } else {
            edit.putLong("activationDate", 0);
        }

        // apply writes in the background and reports no failure; the in-memory values are already
        // current.
        edit.apply();
    }

    public String getDebugItemName(int i) {
        String name = "";

        switch (i) {
            case (CONFIG_ITEM_VALID):
                name = "Valid";
                break;
            case (CONFIG_ITEM_SERIAL):
                name = "Serial";
                break;
            case (CONFIG_ITEM_ACTIVATION_DATE):
                name = "Activation date";
                break;
        }

        return name;
    }

    public String getDebugItemValue(int i) {
        String value = "";
        // Uses the 12-hour hh field with no AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss", Locale.getDefault());

        switch (i) {
            case (CONFIG_ITEM_VALID):
                value = String.valueOf(valid);
                break;
            case (CONFIG_ITEM_SERIAL):
                value = String.valueOf(serial);
                break;
            case (CONFIG_ITEM_ACTIVATION_DATE):
                if (activationDate != null)
                    value = String.valueOf(sdf.format(activationDate));
                else
                    value = "N/A";
                break;
        }

        return value;
    }

    // Get device serial number
    public byte[] getSerial() {
        return Base64.decode(serial, Base64.DEFAULT);
    }

    // Set device serial number
    public void setSerial(byte[] s) {
        // Base64.DEFAULT ends the encoded text with a newline, which decode accepts when reading
        // it back.
        serial = Base64.encodeToString(s, Base64.DEFAULT);
    }

    // Return the device language
    public int getLanguage() {
        return language;
    }

    // Sets the language
    public void setLanguage(int l) {
        language = l;
    }

    // Return the updates value
    public int getUpdates() {
        return updates;
    }

    // Sets the updates value
    public void setUpdates(int s) {
        updates = s;
    }

    // Return clearMeter value
    public int getClearMeterAfterDownload() { return clearMeterAfterDownload; }

    //Set clearMeter value
    public void setClearMeterAfterDownload(int newValue) { clearMeterAfterDownload = newValue; }

    // Return activation date
    public Date getActivationDate() {
        return activationDate;
    }

    // Set the activation date
    public void setActivationDate(Date t) {
        activationDate = t;
    }

    // Get the expiry date
    public Date getExpiryDateDate() {
        // Never saved or loaded, so it stays null in a new Config until setExpiryDate is called.
        return expiryDate;
    }

    // Set the expiry date
    public void setExpiryDate(Date t) {
        expiryDate = t;
    }

    // Get the validity
    public boolean getValidity() {
        return valid;
    }

    // Set the android ID
    public void setAndroid_id(String s) {
        android_id = s;
    }

    // Get the android ID
    public String getAndroid_id() {
        return android_id;
    }

    // Set the validity
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Boolean getCheckForUpdates() {
        return checkForUpdates;
    }
}
