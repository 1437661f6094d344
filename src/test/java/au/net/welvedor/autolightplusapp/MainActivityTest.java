package au.net.welvedor.autolightplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import au.net.welvedor.autolightplusapp.view.MainActivityFragmentHome;

import org.junit.Test;
import org.robolectric.Shadows;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeWithLicenceNotActivated() {
        start();
        assertTrue(page() instanceof MainActivityFragmentHome);
        assertEquals("1.8", activity.mPackageInfo.versionName);
        WebView banner = (WebView) find(R.id.licensebar);
        assertEquals(View.VISIBLE, banner.getVisibility());
        String html = new String(Base64.decode(Shadows.shadowOf(banner).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(html, html.contains("license has not been activated yet"));
    }
}
