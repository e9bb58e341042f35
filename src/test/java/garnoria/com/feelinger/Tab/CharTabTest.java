package garnoria.com.feelinger.Tab;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import garnoria.com.feelinger.AppTestCase;
import garnoria.com.feelinger.R;

public class CharTabTest extends AppTestCase {

    @Test
    public void openShowsTheChartPageInTheBrowser() {
        storedUser("chart@mail.example", "secret1");
        CharTab chart = Robolectric.buildActivity(CharTab.class).setup().get();
        chart.findViewById(R.id.btnOpen).performClick();
        Intent browser = nextStarted(chart);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app.example/default.aspx?u=chart@mail.example&p=secret1", browser.getDataString());
    }
}
