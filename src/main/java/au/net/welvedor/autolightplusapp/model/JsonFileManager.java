package au.net.welvedor.autolightplusapp.model;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import au.net.welvedor.autolightplusapp.view.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * This class deals with reading and writing the
 * json datafile and backup.
 */

public class JsonFileManager {

    private final String TAG = "JsonFileManager";

    private File directory;
    private File datafile;
    private File backupfile;
    private MainActivity mainActivity;
    private OutputStreamWriter streamWriter;
    private JsonWriter jsonWriter;
    private boolean isBackedUp = false;

    public JsonFileManager(MainActivity mainActivity) throws IOException {

        this.mainActivity = mainActivity;

        directory = mainActivity.getExternalFilesDir(null);
        Log.d(TAG, "JsonFileManager: directory = " + directory.getAbsolutePath());

        datafile = new File(directory, "test_info.json");
    }

    /**
     * Creates a new file at the path given
     *
     * @param file the path to the file
     * @return true if datafile can write, false if not
     */
    private boolean createNewFile(File file) {
        boolean canCreateFile = false;
        try {
            file.createNewFile();
            canCreateFile = true;
        } catch (IOException e) {}
        return canCreateFile;
    }

    /**
     * closes the remaining opened streams and resources that have
     * been brought over from other objects.
     */
    public void close() {
        try {
            jsonWriter.close();
        } catch (IOException e) {
            Log.d("", "JsonWriter failed to close");
        }
        try {
            streamWriter.close();
        } catch (IOException e) {
            Log.d("", "streamWriter failed to close");
        }
    }


    public File getDatafile() {
        return datafile;
    }

    /**
     * Takes the list of floats passed and writes it out to the json file
     * @param testValues the list of floats that were tested during this test
     */
    private void writeArray(ArrayList<Float> testValues) {
        try {
            jsonWriter.beginArray();
        } catch (IOException e) {
            Log.e("", "writer threw exception beginning array for test values");
            return;
        }
        for(Float test : testValues) {
            try {
                jsonWriter.value(test);
            } catch (IOException e) {
                Log.e("", "exception writing test values out to file");
                return;
            }
        }
        try {
            jsonWriter.endArray();
        } catch (IOException e) {
            Log.e("", "writer threw exception ending array for test values");
            return;
        }
    }

    private ArrayList<Float> readTestArray(JsonReader reader) throws IOException {
        ArrayList<Float> testList = new ArrayList<>();
        reader.beginArray();
        while(reader.hasNext()) {
            testList.add((float)reader.nextDouble());
        }
        reader.endArray();
        return testList;
    }

    public OutputStreamWriter getStreamWriter() {
        return streamWriter;
    }

    public void setStreamWriter(OutputStreamWriter streamWriter) {
        this.streamWriter = streamWriter;
    }

    public JsonWriter getJsonWriter() {
        return jsonWriter;
    }

    public void setJsonWriter(JsonWriter jsonWriter) {
        this.jsonWriter = jsonWriter;
    }

    public void setDatafile(File datafile) {
        this.datafile = datafile;
    }

    public File getBackupfile() {
        return backupfile;
    }

    public void setBackupfile(File backupfile) {
        this.backupfile = backupfile;
    }
}
