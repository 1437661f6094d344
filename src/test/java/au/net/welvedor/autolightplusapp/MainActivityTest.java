package au.net.welvedor.autolightplusapp;

import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_HOME;
import static au.net.welvedor.autolightplusapp.view.OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import au.net.welvedor.autolightplusapp.model.Config;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentBluetooth;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentChangeLog;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentHome;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentSettingAbout;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentSettings;
import au.net.welvedor.autolightplusapp.view.MainActivityFragmentTestDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeWithLicenceNotActivated() {
        start();
        assertTrue(page() instanceof MainActivityFragmentHome);
        assertFalse(activity.mActivated);
        assertEquals("1.8", activity.mPackageInfo.versionName);
        WebView banner = (WebView) find(R.id.licensebar);
        assertEquals(View.VISIBLE, banner.getVisibility());
        String html = new String(Base64.decode(Shadows.shadowOf(banner).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(html, html.contains("license has not been activated yet"));
    }

    @Test
    public void homeButtons() {
        start();
        click(R.id.buttonOne);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("requires activation"));
        assertTrue(page() instanceof MainActivityFragmentHome);

        click(R.id.buttonTwo);
        assertTrue(page() instanceof MainActivityFragmentTestDatabase);

        open(MAIN_FRAGMENT_HOME);
        click(R.id.buttonThree);
        assertTrue(page() instanceof MainActivityFragmentSettings);
    }

    @Test
    public void settingsSaveBothChoicesAndOpenTheirItems() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UPDATE_PREFS", Context.MODE_PRIVATE);
        prefs.edit().putInt("updates", 1).commit();
        start();
        open(MAIN_FRAGMENT_SETTINGS);

        ((Spinner) find(R.id.spnLanguage)).setSelection(1);
        idle();
        assertEquals(1, MainActivityFragmentSettings.language_value);
        // A save leaves the other stored choices as they were: ask before clearing, updates on
        assertEquals(1, prefs.getInt("clear_meter", -1));
        assertEquals(1, prefs.getInt("updates", -1));

        click(R.id.cbClearMeter);
        Config config = new Config(prefs);
        config.load();
        assertEquals(1, config.getLanguage());
        assertEquals(0, config.getClearMeterAfterDownload());

        click(R.id.laySettingItemBluetooth);
        assertTrue(page() instanceof MainActivityFragmentBluetooth);
        open(MAIN_FRAGMENT_SETTINGS);
        click(R.id.laySettingItemAbout);
        assertTrue(page() instanceof MainActivityFragmentSettingAbout);
        open(MAIN_FRAGMENT_SETTINGS);
        click(R.id.laySettingItemChangeLog);
        assertTrue(page() instanceof MainActivityFragmentChangeLog);
        open(MAIN_FRAGMENT_SETTINGS);
        click(R.id.btnHome);
        assertTrue(page() instanceof MainActivityFragmentHome);
    }
}
