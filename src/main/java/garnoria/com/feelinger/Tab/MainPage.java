/*
 * Builds a three-tab screen (Calendar, Chart and Setting), where each tab hosts its own activity,
 * launched through an Intent.
 */
package garnoria.com.feelinger.Tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class MainPage extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddTab("Calendar", CalendarTab.class);
        AddTab("Chart", CharTab.class);
        AddTab("Setting", SettingTab.class);
    }

    /**
     * Uses the title as both the tab's tag and its visible label.
     */
    private void AddTab(String title, Class<?> tab) {
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title).setContent(new Intent(this, tab)));
    }
}
