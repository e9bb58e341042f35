/*
 * Checks that the main page's tab host holds the Calendar, Chart and Setting tabs. Each tab must
 * be labelled by its own tag and must start its own activity class.
 */
package garnoria.com.feelinger.Tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

import garnoria.com.feelinger.AppTestCase;

public class MainPageTest extends AppTestCase {

    @Test
    public void showsTheCalendarChartAndSettingTabs() {
        TabHost tabHost = Robolectric.buildActivity(MainPage.class).setup().get().getTabHost();
        ShadowTabHost tabs = shadowOf(tabHost);
        String[] tags = {"Calendar", "Chart", "Setting"};
        Class<?>[] screens = {CalendarTab.class, CharTab.class, SettingTab.class};
        // tags and screens are parallel arrays: index i pairs each tag with the activity class
        // that its tab's content intent must name.
        for (int i = 0; i < 3; i++) {
            TabHost.TabSpec tab = tabs.getSpecByTag(tags[i]);
            assertEquals(tags[i], shadowOf(tab).getIndicatorLabel());
            assertEquals(screens[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
        }
    }
}
