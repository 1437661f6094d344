/*
 * Shows the saved opacity test results as a list and lets the user open or delete them. When the
 * view is created, getAllTestList reads each file whose name contains .dat in the AutoLightPro
 * folder, newest first. It decrypts each file with AES and parses the JSON into OpacityTestResult
 * objects, and getTList turns those into the "date rego" rows the adapter shows. fileList,
 * opacityTestResults and the adapter rows share positions, so a tap on row n opens or deletes
 * entry n in all three. Going home waits for the slide-out animation: onClick stores the home
 * button's id and onAnimationEnd acts on it.
 */
package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.net.welvedor.autolightplusapp.R;
import au.net.welvedor.autolightplusapp.model.JsonFileManager;
import au.net.welvedor.autolightplusapp.model.OpacityTestResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityFragmentTestDatabase extends Fragment implements View.OnClickListener, Animation.AnimationListener {
    private final String TAG = "MainActivityFragmentTestDatabase";
    private OnFragmentInteractionListener mListener;
    /**
     * Id of the last clicked view. onAnimationEnd reads it after the slide-out to decide which
     * page to open.
     */
    private int mClickedId;
    private View mView;
    private ArrayAdapter<String> tListAdapter;
    private Animation mPageSlideIn;
    private Animation mPageSlideOut;
    private MainActivity ma;
    private ListView layTestList;
    /**
     * Parsed results, one for each file that could be read. Index i matches fileList index i and
     * adapter row i.
     */
    private ArrayList<OpacityTestResult> opacityTestResults;
    private ArrayList<String> tList;
    /**
     * This has to be a resizable list, because entries are removed both when a file fails to read
     * and when a file is deleted, and it must stay aligned with opacityTestResults.
     */
    private List<File> fileList;
    private JsonFileManager fileManager;
    private OpacityTestResult mOpacityTestResult;

    public MainActivityFragmentTestDatabase() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_test_database, container, false);
        ma = (MainActivity) getActivity();

        mView.findViewById(R.id.btnHome).setOnClickListener(this);

        // Files are read here on the UI thread before the adapter exists. tList is built from the
        // same results, so row positions line up with the result list.
        this.opacityTestResults = getAllTestList();
        this.tList = getTList(opacityTestResults);

        tListAdapter = new ArrayAdapter<>(mView.getContext(), R.layout.listview_test_row, tList);
        layTestList = mView.findViewById(R.id.layTestList);
        layTestList.setAdapter(tListAdapter);
        enableListClick();


        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);
        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);

        // The page slides in each time the view is created, and the home button stays unclickable
        // until the slide ends.
        animationShow();
        return mView;
    }

    private ArrayList<String> getTList(ArrayList<OpacityTestResult> opacityTestResults) {
        ArrayList<String> tList = new ArrayList<>();
        for (int i = 0; i < opacityTestResults.size(); i++) {
            tList.add(opacityTestResults.get(i).getDate() + " " + opacityTestResults.get(i).getRego());
        }
        return tList;
    }

    private ArrayList<OpacityTestResult> getAllTestList() {

        ArrayList<OpacityTestResult> opacityTestResults = new ArrayList<>();
        // The app folder sits beside Android, not inside it:
        // "/storage/emulated/0/Android/data/pkg/files" is cut at "/Android" to give
        // "/storage/emulated/0/AutoLightPro".
        String autoLightProPathString = ma.getExternalFilesDir(null).toString().split("/Android")[0] + "/AutoLightPro";
        File autoLightProDirectory = new File(autoLightProPathString);

        File file;
        try {
            // listFiles returns null when the folder is missing, which makes asList throw. The
            // outer catch then returns an empty list and leaves fileList unset.
            List<File> initialFileList = Arrays.asList(autoLightProDirectory.listFiles());

            Log.d(TAG, "getAllTestList: initialFileList.size = " + initialFileList.size());
            //order by latest to old
            initialFileList.sort(new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // trimFileList copies the files into an ArrayList, so the later remove calls work. The
            // list from asList has a fixed size and cannot shrink.
            this.fileList = trimFileList(initialFileList);

            Log.d(TAG, "getAllTestList: final fileList.size = " + fileList.size());

            //foreach json file:
            for (int i = 0; i < fileList.size(); i++) {
                file = fileList.get(i);
                try {
                    Log.d(TAG, "getAllTestList: file.name = " + file.getName());
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                    String data;
                    StringBuilder sb = new StringBuilder();
                    while ((data = bufferedReader.readLine()) != null) {
                        sb.append(data);
                    }
                    bufferedReader.close();
                    Log.d(TAG, "getAllTestList: sb.toString = " + sb);
                    String decryptedString = decryptStringFromFile(sb.toString());

                    JSONObject opacityJson = new JSONObject(decryptedString);
                    OpacityTestResult opacityTestResult = getOpacityResultFromJson(opacityJson);

                    opacityTestResults.add(opacityTestResult);
                } catch (Exception e) {
                    // A file that cannot be read is left out, and the rest are still listed
                    e.printStackTrace();
                    // Decrementing i makes the next pass read the file that shifted into this
                    // slot, so fileList keeps exactly one entry for each result added.
                    fileList.remove(i--);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return opacityTestResults;
    }

    /**
     * The decoded bytes hold a 16-byte IV followed by the ciphertext. For example, 48 decoded
     * bytes give a 16-byte IV and 32 bytes (two AES blocks) to decrypt. Input shorter than 16
     * bytes, a wrong key or bad padding makes this throw, and the caller drops that file.
     */
    private String decryptStringFromFile(String string) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.getDecoder().decode(string));
        byte[] ivValue = new byte[16];
        byteBuffer.get(ivValue, 0, ivValue.length);

        byte[] realText = new byte[byteBuffer.remaining()];
        byteBuffer.get(realText);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

        SecretKey key = generateKey();

        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivValue));
        return buildString(cipher.doFinal(realText));
    }

    // The Download page encrypts the UTF-8 bytes of the JSON
    private String buildString(byte[] text) {
        return new String(text, StandardCharsets.UTF_8);
    }

    /**
     * SHA-256 gives 32 bytes, which makes a 256-bit AES key. Nothing is fed to the digest before
     * digest(), so every call returns the same key.
     */
    private SecretKeySpec generateKey() throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digest.digest();
        SecretKeySpec key = new SecretKeySpec(bytes, "AES");
        return key;
    }

    /**
     * Keeps any file whose name contains .dat anywhere, so "a.dat.old" passes too. The input
     * order, newest first, is kept.
     */
    private List<File> trimFileList(List<File> fileList) {

        List<File> newFileList = new ArrayList<>();
        File file;
        for (int i = 0; i < fileList.size(); i++) {
            file = fileList.get(i);
            if (file.getName().contains(".dat")) {
                newFileList.add(file);
            }
        }
        return newFileList;
    }

    /**
     * Every key read here must be present and of the right type, or getString, getInt or getDouble
     * throws JSONException and the caller skips the file. testCount and average are taken as
     * stored, not worked out from tests.
     */
    private OpacityTestResult getOpacityResultFromJson(JSONObject opacityJson) throws JSONException {
        OpacityTestResult opacityTestResult = new OpacityTestResult();
        String lightMeterId = opacityJson.getString("lightMeterId");
        opacityTestResult.setLightMeterId(lightMeterId);

        String rego = opacityJson.getString("rego");
        opacityTestResult.setRego(rego);

        String model = opacityJson.getString("model");
        opacityTestResult.setModel(model);

        String location = opacityJson.getString("location");
        opacityTestResult.setLocation(location);

        String registeredOwner = opacityJson.getString("registeredOwner");
        opacityTestResult.setRegisteredOwner(registeredOwner);

        String driver = opacityJson.getString("driver");
        opacityTestResult.setDriver(driver);

        String cardNumber = opacityJson.getString("cardNumber");
        opacityTestResult.setCardNumber(cardNumber);

        String date = opacityJson.getString("date");
        opacityTestResult.setDate(date);

        JSONArray testsJsonArray = opacityJson.getJSONArray("tests");

        //create an arraylist of floats and put it in as the final tests
        ArrayList<Float> tests = new ArrayList<>();
        String value;
        for (int i = 0; i < testsJsonArray.length(); i++) {
            // Each element is turned into text and then parsed, so the number 12.5 and the string
            // "12.5" both give 12.5f. A non-numeric entry throws NumberFormatException.
            value = testsJsonArray.get(i).toString();

            Log.d(TAG, "getOpacityResultFromJson: value[" + i + "] = " + value);
            tests.add(Float.valueOf(value));
        }

        opacityTestResult.setTests(tests);

        int testCount = opacityJson.getInt("testCount");
        opacityTestResult.setTestCount(testCount);

        float average = (float) opacityJson.getDouble("average");
        opacityTestResult.setAverage(average);

        return opacityTestResult;
    }

    private void enableListClick() {

        // The chosen result is handed over through MainActivity before the page switch, so the
        // result page can read it.
        layTestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //load opacity fragment

                ma.mOpacityTestResult = opacityTestResults.get(position);

                ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_OPACITY_TEST_RESULT);
                // This slide-out does not navigate a second time, because onAnimationEnd only acts
                // when mClickedId is the home button.
                animationHide();
            }
        });

        layTestList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A long press offers View (index 0) or Delete (index 1). The which argument in
                // the item handler is that index into options.
                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                final String[] options = {
                        "View Test",
                        "Delete Test"
                };
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                try {
                                    ma.mOpacityTestResult = opacityTestResults.get(position);

                                    ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_OPACITY_TEST_RESULT);
                                    animationHide();

                                } catch (Exception e) {
                                    Log.e("0x0003", "");
                                }
                                break;
                            case 1:
                                try {
                                    // The options dialog is closed before a confirmation dialog
                                    // takes its place.
                                    dialog.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                                    builder.setMessage("Are you sure?");
                                    builder.setCancelable(true);

                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // position is the long-pressed row, captured when the
                                            // options dialog was built.
                                            File toBeDeleted = fileList.get(position);

                                            Log.d(TAG, "onClick: toBeDeleted.position = " + position);
                                            Log.d(TAG, "onClick: toBeDeleted.path = " + toBeDeleted.getAbsolutePath());

                                            //delete the file and its contents; the row stays while the file does
                                            if (!toBeDeleted.delete()) {
                                                return;
                                            }
                                            //delete the list
                                            tListAdapter.remove(tListAdapter.getItem(position));
                                            // keep the backing lists aligned with the adapter positions
                                            fileList.remove(position);
                                            opacityTestResults.remove(position);


                                        }
                                    });

                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.show();

                                } catch (Exception e) {
                                    Log.e("0x0003", "");
                                }
                                break;
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                // Returning true consumes the long press, so the short-click handler does not also
                // open the result.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        mClickedId = v.getId();
        switch (mClickedId) {
            case R.id.btnHome:
                animationHide();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Home is disabled during either slide, so a second tap cannot start another transition
        // part-way through.
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(mPageSlideIn)) {
            enableButton(true);
        }
        // Navigation home only happens after the page has finished sliding out.
        if (animation.equals(mPageSlideOut)) {
            switch (mClickedId) {
                //BUTTONS ONCLICK
                case R.id.btnHome:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                    break;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * clearAnimation stops any slide still running, so the new one starts from its first frame.
     */
    private void animationShow() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideIn);
        mView.findViewById(R.id.layPage).setVisibility(View.VISIBLE);
    }

    private void animationHide() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        // Visibility is set straight away, so the page stays hidden once the slide-out finishes.
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    private void enableButton(Boolean enable) {
        mView.findViewById(R.id.btnHome).setClickable(enable);
    }

    class ListEntity {

        final String filename;
        final String filepath;

        ListEntity(String filename, String filepath) {
            this.filename = filename;
            this.filepath = filepath;
        }

        @Override
        public String toString() {
            return filename;
        }
    }
}
