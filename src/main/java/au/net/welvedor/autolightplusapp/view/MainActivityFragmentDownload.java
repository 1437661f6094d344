/*
 * Runs the download screen. It asks the user to pick a paired Bluetooth meter whose name starts
 * with "ALP", then pulls its stored tests on a background DownloadThread. On the UI thread it asks
 * six text prompts in a chain, builds an OpacityTestResult from the download and the answers, and
 * saves it as Base64 text of AES-encrypted JSON. It then clears the meter's memory, after asking
 * if the preference says so, and moves to the result screen. The download result sits in a static
 * field: the worker thread writes it and the later UI callbacks read it.
 */
package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import au.net.welvedor.autolightplusapp.R;
import au.net.welvedor.autolightplusapp.model.JsonFileManager;
import au.net.welvedor.autolightplusapp.model.OpacityTestResult;
import au.net.welvedor.bluetoothdownloader.DownloadHandler;
import au.net.welvedor.bluetoothdownloader.DownloadResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and its own listener for the two page animations, so the
 * home button and the slide transitions meet in onClick and onAnimationEnd.
 */
public class MainActivityFragmentDownload extends Fragment
        implements View.OnClickListener, Animation.AnimationListener{

    private final String  TAG = "FRAGMENT_DOWNLOAD" ;
    private OnFragmentInteractionListener mListener;

    private Animation mPageSlideIn;
    private Animation mPageSlideOut;
    /**
     * Records the id of the last clicked view. onAnimationEnd reads it when the slide-out ends to
     * decide whether to go home.
     */
    private int     mClickedId;

    private View mView;

    private ImageView spinner;

    /**
     * Static, so it is shared by every instance of the fragment. DownloadThread sets it off the UI
     * thread; generateOpacityTestResult reads it later on the UI thread when it builds the result.
     */
    private static DownloadResult mDownloadResult;

    public JsonFileManager mFileManager;

    private MainActivity ma;
    /**
     * The prompt chain starts at index 0, which is PROMPTREGO.
     */
    private static final int PROMPTFIRSTINDEX = 0;
    public static final int PROMPTREGO = 0;
    public static final int PROMPTMODEL = 1;
    public static final int PROMPTPLACE = 2;
    public static final int PROMPTNAMEOWNER = 3;
    public static final int PROMPTDRIVER = 4;
    public static final int PROMPTCARDNUMBER = 5;

    /**
     * Holds one answer per prompt, indexed by the PROMPT constants: PROMPTCARDNUMBER + 1 gives 6
     * slots, indexes 0 to 5.
     */
    private String[] promptResponses = new String[PROMPTCARDNUMBER+1];
    Context context;

    BluetoothAdapter bluetoothAdapter;

    public MainActivityFragmentDownload() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        mView = inflater.inflate(R.layout.fragment_main_download, container, false);

        // Later code uses ma for the Bluetooth manager, fragment changes and the stored test
        // result, so it must be set before runDownload is called below.
        ma = (MainActivity) getActivity();

        try {
            // If the manager cannot be created, the process exits at once and the download screen
            // never appears.
            mFileManager = new JsonFileManager(ma);
        } catch (IOException e) {
            /**
             * creation of JsonFileManager failed
             * Quit application
             * This is a fatal error
             */
            System.exit(0);
        }

        // This view shows the animated dial loaded by Glide below. It stays invisible until the
        // user picks a device.
        spinner = mView.findViewById(R.id.imageView);

        mView.findViewById(R.id.btnHome).setOnClickListener(this);

        //Start spinner from library
        Glide.with(mView)
                .load(R.drawable.autotestdial)
                .apply(new RequestOptions().override(200, 200).dontTransform())
                .into(spinner);
        // The dial is hidden here and shown only in the device-selection callback.
        spinner.setVisibility(View.INVISIBLE);

        // The download flow starts as the view is created: the dialogs are built here, but the
        // page animation starts after this call returns.
        runDownload();

        // Both animations report to this fragment, which turns the home button off while either
        // one plays.
        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);
        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);
        animationShow();

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only sets the thread's interrupt flag. Whether a transfer in progress stops depends on
        // how DownloadHandler responds to interruption.
        if(downloadThread != null)
            downloadThread.interrupt();
    }

    /**
     * Set only when the user picks a device. It stays null if the dialog is cancelled or no device
     * is paired, which is why onDestroy checks for null.
     */
    public DownloadThread downloadThread;

    /**
     * Lets the user pick a paired compatible device and starts a download thread for it.
     * Warning 1 is shown when no compatible device is paired and sends the user to another screen.
     * Warning 2 reminds the user to set the device into pairing mode while the download runs.
     */
    private void runDownload() {
        // Any exception from building or showing the dialogs is logged and swallowed, so the user
        // stays on this screen with no dialog.
        try {
            // run a check to see if the user has paired with a compatible device
            if (!ma.mBluetoothManager.checkForPairedDevice("ALP")) {
                // Warning 1 - create alert dialog to let user know they are not connected to any suitable devices
                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                TextView messageText = new TextView(mView.getContext());
                messageText.setText("You must be connected\nto an AutoLight Plus device.\nYou will be redirected now.");
                messageText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                builder.setView(messageText);
                // The dialog cannot be dismissed with back or an outside tap, so OK is the only
                // way out, and it always leads to the Bluetooth screen.
                builder.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                animationHide();
                                // Navigation goes through the activity directly; the slide-out
                                // started just before does not navigate, unless the last click was
                                // the home button.
                                ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_BLUETOOTH);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {

                /*
                  Get the compatible paired devices list and prepare list items for a new dialog interface list.
                  Also create a reference devices list.
                 */
                Set<BluetoothDevice> pairedDevices = ma.mBluetoothManager.getPairedDevices();
                // Sized for every paired device but filled only with "ALP" devices, in the same
                // order as valuesList. A list position chosen by the user therefore indexes the
                // matching device. Trailing slots can stay null, but the list never offers them.
                final BluetoothDevice[] devicesArray = new BluetoothDevice[pairedDevices.size()];
                ArrayList<CharSequence> valuesList = new ArrayList<CharSequence>();
                int index = 0;
                for (BluetoothDevice bt : pairedDevices) {
                    // A null name is skipped before startsWith is called. Each entry shows the
                    // name and address on two lines.
                    if (bt.getName() != null && bt.getName().startsWith("ALP")) {
                        valuesList.add(bt.getName() + "\n" + bt.getAddress());
                        devicesArray[index++] = bt;
                    }
                }
                // setItems needs an array, so the list is copied in order. For example, two
                // matches give values[0] and values[1], paired with devicesArray[0] and
                // devicesArray[1].
                CharSequence[] values = new CharSequence[valuesList.size()];
                index = 0;
                for (CharSequence c : valuesList) {
                    values[index++] = c;
                }

                // Warning 2 - create alert dialog reminding the user to set the device to pairing mode
                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                TextView messageText = new TextView(mView.getContext());
                messageText.setText("\n Please make sure \n your AutoLight Plus device is set to Pairing mode.\n If not you will be redirected to the home screen.\n");
                messageText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                builder.setView(messageText);
                builder.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // Built here but shown only after a device is chosen. The OK button merely cancels
                // it; each outcome of the download thread dismisses it if it is still showing.
                final AlertDialog warning = builder.create();


                // Create alert dialog to let user choose a compatible device.
                AlertDialog.Builder deviceListBuilder = new AlertDialog.Builder(mView.getContext());
                deviceListBuilder.setTitle("Select AutoLight Plus to download:");
                // which is the tapped row's position in values, and so the same position in
                // devicesArray.
                deviceListBuilder.setItems(values, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A compatible device has been selected now present a warning explaining downloading process.
                            warning.show();
                            // Start the spinners.
                            spinner.setVisibility(View.VISIBLE);
                            // Start up a new download thread using the selected device.
                            downloadThread = new DownloadThread(devicesArray[which], warning);
                            // The thread reaches back into the fragment through runOnUiThread, and
                            // it uses the fragment's static mDownloadResult and the warning
                            // dialog.
                            downloadThread.start();
                        } catch (Exception e) {
                            Log.e(TAG, "RUNDOWNLOAD ALERT EXCEPTION");
                        }
                    }
                });
                // if the user cancels the dialog return to the home screen.
                deviceListBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Goes home through the attached listener rather than through ma.
                        mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                    }
                });
                AlertDialog alert = deviceListBuilder.create();
                alert.show();
            }

        } catch (Exception e) {
            Log.e(TAG, "RUNDOWNLOAD EXCEPTION");

        }
    }

    /**
     * A thread to run a download on.
     */
    class DownloadThread extends Thread{

        private DownloadHandler dHandler;
        MainActivity ma;
        AlertDialog warning;

        /**
         * Creates a new download handler instance using a bluetooth device and also gets the main activity as this
         * can not be referenced back to from here.
         * @param btd Bluetooth Device to create the download handler with.
         */
        DownloadThread(BluetoothDevice btd, AlertDialog warning){
            // One handler per thread, bound to the chosen device. It is later passed to the prompt
            // chain so the meter memory can be cleared after saving.
            dHandler = new DownloadHandler(btd);
            // Captured on the UI thread while the fragment is attached, since run() needs the
            // activity to post UI work.
            ma = (MainActivity) getActivity();
            this.warning = warning;
        }
        @Override
        public void run() {
            // The com port is reset before the handshake so that each download attempt starts with
            // a new connection.
            try {
                // Reset the comport of the download handler.
                dHandler.setComPortToNull();
                // A failed handshake leads to the timeout branch at the end. A successful one
                // continues only if the activity was captured and the port reports connected.
                if(dHandler.requestAutoLightHandshake()) {
                    // When ma is null after a successful handshake, no branch runs, so no toast,
                    // navigation or warning dismissal happens.
                    if ( ma != null ) {
                        if (dHandler.getComPort().isConnected()) {
                            // This blocks the worker thread for the whole transfer. The result is
                            // stored in the static field before any UI runnable is posted, so
                            // those runnables can read it.
                            mDownloadResult = dHandler.downloadAutoLightTests();

                            Log.d(TAG, "run: mDownloadResult.getStatus = " + mDownloadResult.getStatus());
                            // Only DownloadResult.OK leads to the prompt chain. Any other status
                            // shows a message and returns home.
                            if (mDownloadResult.getStatus() == DownloadResult.OK) {
                                ma.runOnUiThread( new Runnable() {
                                    public void run() {

                                        try {
                                            if (warning.isShowing()){
                                                warning.dismiss();
                                            }
                                            Toast.makeText(MainActivityFragmentDownload.this.getActivity(), "Successfully downloaded tests from the light meter", Toast.LENGTH_LONG).show();

                                            // Starts the prompt chain at index 0 on the UI thread,
                                            // since it builds dialogs. Saving and clearing the
                                            // meter happen only after all six prompts are
                                            // answered.
                                            generateOpacityTestResult(PROMPTFIRSTINDEX, dHandler);

                                        } catch (Exception e) {
                                            Log.e(TAG, "run: " + Arrays.toString(e.getStackTrace()));
                                        }
                                    }
                                });
                            } else {
                                ma.runOnUiThread( new Runnable() {
                                    public void run() {
                                        if (warning.isShowing()){
                                            warning.dismiss();
                                        }
                                        // Error statuses are negative: the meter stopped answering
                                        Toast.makeText(MainActivityFragmentDownload.this.getActivity(), mDownloadResult.getStatus() < 0 ? "Connection Timeout Reached" : "There are no test data in the light meter", Toast.LENGTH_LONG).show();
                                        // The failure branches return home through mListener,
                                        // which is null if the fragment has been detached by now.
                                        mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                                    }
                                });
                            }
                        } else {
                            // Reached when the handshake succeeded but the port does not report
                            // connected. The user sees the same timeout message as when the
                            // handshake fails.
                            ma.runOnUiThread(new Runnable() {
                                public void run() {

                                    if (warning.isShowing()){
                                        warning.dismiss();
                                    }

                                    Toast.makeText(MainActivityFragmentDownload.this.getActivity(), "Connection Timeout Reached", Toast.LENGTH_LONG).show();
                                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);

                                }
                            });
                        }
                    }
                } else {
                    // Handshake failure. Unlike the branches above, this one posts through ma
                    // without a null check.
                    ma.runOnUiThread(new Runnable() {
                        public void run() {

                            if (warning.isShowing()){
                                warning.dismiss();
                            }

                            Toast.makeText(ma, "Connection Timeout Reached", Toast.LENGTH_LONG).show();
                            mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);

                        }
                    });
                }
            }catch (IllegalThreadStateException e){
                // Only IllegalThreadStateException is caught here. Other exceptions from the
                // handler end the thread without any UI update.
                Log.e("exit->Run", e.toString());
            }
        }
    }

    private void clearResults(DownloadHandler dHandler) {
        /**
         * Check value of app preferences for Clear Meter option setting
         * if selectedValue = 1, show dialog, clear memory options
         * otherwise clear memory without asking
         */
        int selectedValue = getActivity().getSharedPreferences("UPDATE_PREFS", Context.MODE_PRIVATE).getInt("clear_meter", 1);
        Log.d(TAG, "run: selectedValue = " + selectedValue);
        // The preference defaults to 1, so the user is asked unless it was saved with another
        // value. Any value other than 1 clears without asking.
        if(selectedValue == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
            builder.setMessage("Clear Light Meter Memory?");
            builder.setPositiveButton(
                    "YES",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // true asks the handler to clear the meter memory; the NO button
                            // passes false. Both answers then move on to the result screen.
                            dHandler.clearLightMeterMemory(true);
                            Toast.makeText(ma, "Light Meter Memory Cleared", Toast.LENGTH_SHORT).show();

                            ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_OPACITY_TEST_RESULT);
                            animationHide();

                        }
                    });


            builder.setNegativeButton(
                    "NO",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dHandler.clearLightMeterMemory(false);
                            ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_OPACITY_TEST_RESULT);
                            animationHide();
                        }
                    });
            AlertDialog clearResultDialog = builder.create();
            clearResultDialog.show();
        }else{
            // The no-prompt path does the same as the YES button.
            dHandler.clearLightMeterMemory(true);
            Toast.makeText(ma, "Light Meter Memory Cleared", Toast.LENGTH_SHORT).show();

            ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_OPACITY_TEST_RESULT);
            animationHide();
        }
    }


    /**
     * Asks one prompt per call and recurses from the OK handler with the next index, so the calls
     * run 0 through 5 with a dialog between each. At index 6 no prompt matches, and the default
     * branch builds, saves and clears instead. For example, after the card-number prompt (index
     * 5), OK calls this with 6, which falls to default.
     */
    private void generateOpacityTestResult(final int messageIndex, DownloadHandler dH) throws JSONException, IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {

        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        final EditText messageText = new EditText(mView.getContext());
        messageText.setPadding(25,50,25,50);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        messageText.setSingleLine();
        builder.setView(messageText);

        // Each case only sets the hint; the dialog is built and shown after the switch. The
        // default case returns before that, so no dialog is shown for it.
        switch (messageIndex) {
            case PROMPTREGO:
                messageText.setHint("Registration of Vehicle");
                break;
            case PROMPTMODEL:
                messageText.setHint("Model of Vehicle");
                break;
            case PROMPTPLACE:
                messageText.setHint("Location of Test");
                break;
            case PROMPTNAMEOWNER:
                messageText.setHint("Name/address of registered owner");
                break;
            case PROMPTDRIVER:
                messageText.setHint("Driver's name/address");
                break;
            case PROMPTCARDNUMBER:
                messageText.setHint("Driver/owner identity card number");
                break;
            default:
                // The result is stored on the activity so the result screen opened by clearResults
                // can read it. It uses the static download result and all six answers.
                ma.mOpacityTestResult = new OpacityTestResult(mDownloadResult, promptResponses);
                // The date is formatted with the pattern from the string resources. getFileName
                // later parses it as "yyyy-MM-dd HH:mm:ss", so the two must agree for the file
                // name to be built.
                ma.mOpacityTestResult.setDate(new SimpleDateFormat(getString(R.string.timePattern), Locale.getDefault()).format(Calendar.getInstance().getTime()));
                // The test is saved before the meter is cleared. An exception here goes up to the
                // OK handler's catch, and then clearResults is not reached.
                saveTest(ma.mOpacityTestResult);
                clearResults(dH);
                return;
        }


        // Not cancelable, and outside taps are also turned off below, so the chain moves on only
        // through OK.
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Stores the answer before recursing, so by index 6 every slot 0 to 5 has
                        // been filled.
                        promptResponses[messageIndex] = messageText.getText().toString();
                        try {
                            generateOpacityTestResult(messageIndex + 1, dH);
                        } catch (Exception e) {
                            Log.e(TAG, "onClick: " + Arrays.toString(e.getStackTrace()));
                        }
                    }
                });
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false); //force an input to be clicked
        ad.show();
    }



    private void saveTest(OpacityTestResult mOpacityTestResult) throws JSONException, IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {


        // Uses the part of the app's external files path before "/Android" as the root. For
        // example, "<root>/Android/data/<pkg>/files" becomes "<root>/AutoLightPro".
        String autolightProLocationString = ma.getExternalFilesDir(null).toString().split("/Android")[0] + "/AutoLightPro";
        Log.d(TAG, "saveTest: autolightProLocationString = " + autolightProLocationString);

        File autolightProDirectory = new File(autolightProLocationString);
        if(!autolightProDirectory.exists()){
            autolightProDirectory.mkdirs();
        }

        // The file name comes from the test's date. When parsing fails, getFileName gives an empty
        // name, and this File then resolves to the directory itself.
        File newTest = new File(autolightProDirectory, getFileName(mOpacityTestResult));
        // An existing file with the same name, meaning a test saved in the same second, is left
        // alone and nothing is written.
        if(!newTest.exists()) {
            // convert mOpacityTestResult to Json, encrypt and save
                String jsonString = convertJsonStringFromOpacity(mOpacityTestResult);
                String encryptedJsonString = encryptJsonString(jsonString);

                // Closed even when the write fails
                try (FileOutputStream fileOutputStream = new FileOutputStream(newTest)) {
                    // Writes the Base64 text as UTF-8. It is ASCII only, so its bytes are the same
                    // as the characters.
                    fileOutputStream.write(encryptedJsonString.getBytes(StandardCharsets.UTF_8));
                    fileOutputStream.flush();
                }

        }
    }

    /**
     * Encrypts the JSON with AES in CBC mode with PKCS5 padding. init draws a random IV because
     * none is supplied. Output is Base64 of IV followed by cipher text, so a reader takes the
     * first 16 bytes as the IV.
     */
    private String encryptJsonString(String jsonString) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        SecretKeySpec key = generateKey();
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Encrypting after init fills in the IV, so getIV below returns the one actually used.
        byte[] encryptJsonStringByteArray = cipher.doFinal(jsonString.getBytes());
        // the IV is stored in front of the cipher text
        int totalBufferSize = cipher.getIV().length + encryptJsonStringByteArray.length;
        // Sized exactly for the IV plus the cipher text. For example, 16 bytes of IV and 48 bytes
        // of cipher text give 64 bytes, and array() returns the whole backing array.
        ByteBuffer byteBuffer = ByteBuffer.allocate(totalBufferSize);

        byteBuffer.put(cipher.getIV());
        byteBuffer.put(encryptJsonStringByteArray);
        return Base64.getEncoder().encodeToString(byteBuffer.array());

    }

    // generate a key
    private SecretKeySpec generateKey() throws NoSuchAlgorithmException {
        // A SHA-256 digest is 32 bytes, so the key is used as an AES-256 key. The same key must be
        // derived again to decrypt the saved files.
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] key = digest.digest();
        SecretKeySpec secretKeySpec = new SecretKeySpec(key,"AES");
        return secretKeySpec;
    }


    /**
     * Keys in this JSON are the field names a reader of the saved file must expect. tests is
     * copied one element at a time into a JSONArray in list order.
     */
    private String convertJsonStringFromOpacity(OpacityTestResult mOpacityTestResult) throws JSONException {
        JSONObject opacity = new JSONObject();
        opacity.put("lightMeterId",mOpacityTestResult.getLightMeterId());
        opacity.put("rego", mOpacityTestResult.getRego());
        opacity.put("model", mOpacityTestResult.getModel());
        opacity.put("location", mOpacityTestResult.getLocation());
        opacity.put("registeredOwner", mOpacityTestResult.getRegisteredOwner());
        opacity.put("driver", mOpacityTestResult.getDriver());
        opacity.put("cardNumber", mOpacityTestResult.getCardNumber());
        opacity.put("date", mOpacityTestResult.getDate() );
        JSONArray tests = new JSONArray();
        // getTests() is called on every pass, so its list must not change while this runs.
        for (int i=0; i<mOpacityTestResult.getTests().size(); i++){
            tests.put(mOpacityTestResult.getTests().get(i));
        }
        opacity.put("tests", tests);
        opacity.put("testCount", mOpacityTestResult.getTestCount());
        opacity.put("average", mOpacityTestResult.getAverage());

        // Compact JSON with no whitespace, which encryptJsonString then encrypts.
        return opacity.toString();

    }

    /**
     * Converts the stored date into a file name for the file system. It puts the day first and
     * replaces the colons with hyphens, then adds ".dat". For example, "yyyy-MM-dd HH:mm:ss"
     * becomes "dd-MM-yyyy HH-mm-ss.dat".
     */
    private String getFileName(OpacityTestResult mOpacityTestResult) {
        try {
            Log.d(TAG, "getFileName: mOpacityTestResult.getDate = " + mOpacityTestResult.getDate());
            // Both formats use the device's default locale, since no Locale is passed.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date testDate = dateFormat.parse(  mOpacityTestResult.getDate() );
            SimpleDateFormat fileNameFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
            String fileNameString = fileNameFormat.format(testDate);
            return fileNameString + ".dat";
        } catch (Exception e) {
            e.printStackTrace();
            // An unparseable or null date gives an empty name rather than an exception.
            return "";
        }


    }



    @Override
    public void onClick(View v) {
        // Saved so that onAnimationEnd knows, once the slide-out finishes, which button started
        // it.
        mClickedId = v.getId();
        switch(v.getId()) {
            case R.id.btnHome:
                // Only starts the slide-out. The move to home happens in onAnimationEnd when it
                // finishes.
                animationHide();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the listener. Otherwise the cast fails, and the
            // rethrow names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity. Callbacks that run later and use
        // mListener need it to be attached.
        mListener = null;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The button is turned off while either page animation plays, so a second click cannot
        // start another transition.
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The button is turned on again only after slide-in. After slide-out it stays off, because
        // the page is leaving.
        if (animation.equals(mPageSlideIn)) {
            enableButton(true);
        }
        if (animation.equals(mPageSlideOut)) {
            // Only a slide-out started by the home button navigates here. Other callers of
            // animationHide change the fragment themselves, and mClickedId then does not match
            // btnHome unless that button was clicked before.
            switch (mClickedId) {
                case R.id.btnHome:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void animationShow() {
        // Clearing any running animation first lets a new slide start at once, even if the
        // previous one has not finished.
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideIn);
        mView.findViewById(R.id.layPage).setVisibility(View.VISIBLE);
    }

    private void animationHide() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    private void enableButton(Boolean enable) {
        // Only clickability changes; the button keeps its look.
        mView.findViewById(R.id.btnHome).setClickable(enable);
    }

}
