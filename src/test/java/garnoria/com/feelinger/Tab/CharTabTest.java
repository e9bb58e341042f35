/*
 * Checks that Open on the chart tab starts a view intent for the chart page, passing the stored
 * email and password as the u and p query parameters.
 */
package garnoria.com.feelinger.Tab;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import garnoria.com.feelinger.AppTestCase;
import garnoria.com.feelinger.R;

public class CharTabTest extends AppTestCase {

    @Test
    public void openShowsTheChartPageInTheBrowser() {
        storedUser("chart@mail.example", "secret&1");
        CharTab chart = Robolectric.buildActivity(CharTab.class).setup().get();
        chart.findViewById(R.id.btnOpen).performClick();
        Intent browser = nextStarted(chart);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertEquals("www.app.example/default.aspx", page.getHost() + page.getPath());
        assertEquals("chart@mail.example", page.getQueryParameter("u"));
        // getQueryParameter decodes its value, so getting back "secret&1" means the '&' was
        // encoded in the URL rather than starting a new parameter.
        assertEquals("secret&1", page.getQueryParameter("p"));
    }
}
