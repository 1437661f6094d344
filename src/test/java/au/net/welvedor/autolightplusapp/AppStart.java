package au.net.welvedor.autolightplusapp;

import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Shadows;

/** The README's start command: launches MainActivity and prints what the home page shows. */
public class AppStart extends AppTestBase {

    @Test
    public void show() {
        start();
        System.out.println("Page: " + page().getClass().getSimpleName());
        for (int id : new int[]{R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree}) {
            System.out.println("Button: " + ((Button) find(id)).getText());
        }
        String data = Shadows.shadowOf((WebView) find(R.id.licensebar)).getLastLoadData().data;
        String html = new String(Base64.decode(data, Base64.DEFAULT));
        System.out.println("Licence: " + html.replaceAll("<[^>]*>", ""));
    }
}
