package au.net.welvedor.autolightplusapp.view;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import au.net.welvedor.autolightplusapp.R;
import au.net.welvedor.autolightplusapp.model.BluetoothManager;
import au.net.welvedor.autolightplusapp.model.Config;
import au.net.welvedor.autolightplusapp.model.OpacityTestResult;

import java.util.Calendar;
import java.util.Date;

/**
 * Hosts every page. Loads the configuration and the licence state, and swaps the pages in its
 * container on changeFragment.
 */
public class MainActivity extends Activity implements OnFragmentInteractionListener {

    private final String TAG = "MainActivity";

    public static MainActivity ma;

    public PackageInfo mPackageInfo;
    public BluetoothManager mBluetoothManager;
    public OpacityTestResult mOpacityTestResult;
    public Config mConfig;

    public boolean mActivated;
    public boolean is1900;
    public double licenseDifference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ma = this;

        // The same preferences that the Download page and printing read
        mConfig = new Config(getSharedPreferences("UPDATE_PREFS", MODE_PRIVATE));
        mConfig.load();
        MainActivityFragmentSettings.language_value = mConfig.getLanguage();
        checkLicense();

        try {
            mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCreate: package info not found");
        }

        mBluetoothManager = new BluetoothManager();
        mBluetoothManager.setActivity(this);
        mBluetoothManager.initializeContainers();

        // Discovery needs location, and tests are saved to shared storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        if (savedInstanceState == null) {
            changeFragment(MAIN_FRAGMENT_HOME);
        }
    }

    @Override
    protected void onDestroy() {
        mBluetoothManager.unregisterReceiver();
        super.onDestroy();
    }

    // The licence is activated by a companion app; it runs one year from activation
    private void checkLicense() {
        Date activationDate = mConfig.getActivationDate();
        Calendar expiry = Calendar.getInstance();
        if (activationDate != null) {
            expiry.setTime(activationDate);
        }
        is1900 = activationDate == null || expiry.get(Calendar.YEAR) == 1900;

        if (!is1900) {
            expiry.add(Calendar.YEAR, 1);
            mConfig.setExpiryDate(expiry.getTime());
            licenseDifference = (expiry.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0;
        }

        mActivated = mConfig.getValidity() && !is1900 && licenseDifference > 0;
    }

    @Override
    public void changeFragment(int position) {
        Fragment fragment;

        switch (position) {
            case MAIN_FRAGMENT_DOWNLOAD:
                fragment = new MainActivityFragmentDownload();
                break;
            case MAIN_FRAGMENT_BLUETOOTH:
            case MAIN_FRAGMENT_SETTINGS_BLUETOOTH:
                fragment = new MainActivityFragmentBluetooth();
                break;
            case MAIN_FRAGMENT_TEST_DATABASE:
                fragment = new MainActivityFragmentTestDatabase();
                break;
            case MAIN_FRAGMENT_SETTINGS:
                fragment = new MainActivityFragmentSettings();
                break;
            case MAIN_FRAGMENT_SETTINGS_ABOUT:
                fragment = new MainActivityFragmentSettingAbout();
                break;
            case MAIN_FRAGMENT_OPACITY_TEST_RESULT:
                fragment = new MainActivityFragmentOpacityTestResult();
                break;
            case MAIN_FRAGMENT_CHANGELOG:
                fragment = new MainActivityFragmentChangeLog();
                break;
            default:
                fragment = new MainActivityFragmentHome();
                break;
        }

        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
