/*
 * Checks the settings tab for a stored user. Its list must show five rows in a fixed order, with
 * the email, nickname and birthday as descriptions. Picking Sign Out and then the positive button
 * must remove the stored user.
 */
package garnoria.com.feelinger.Tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import garnoria.com.feelinger.AppTestCase;
import garnoria.com.feelinger.DatabaseManagement;
import garnoria.com.feelinger.R;
import garnoria.com.feelinger.Setting.Setting;
import garnoria.com.feelinger.Setting.SettingData;
import garnoria.com.feelinger.Setting.SettingItem;

public class SettingTabTest extends AppTestCase {

    /**
     * Builds a new SettingTab on each call, so the list reflects whatever is stored at that
     * moment.
     */
    private ListView settings() {
        return (ListView) Robolectric.buildActivity(SettingTab.class).setup().get().findViewById(R.id.lstSetting);
    }

    @Test
    public void listsTheStoredUsersSettings() {
        storedUser("setting@mail.example", "secret1");
        ListAdapter list = settings().getAdapter();
        String[] titles = {"Email", "NickName", "Password", "Birthday", "Sign Out"};
        // 1369/2/30 is 20 May 1990 in the Iranian calendar; the Password row's description is
        // empty.
        String[] descriptions = {"setting@mail.example", "Sara", "", "1369/2/30", "sign out and exit from application"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((SettingItem) list.getItem(i)).Title);
            assertEquals(descriptions[i], ((SettingItem) list.getItem(i)).Description);
        }
        // SettingData, read directly, must agree with the list at index 1 (nickname) and index 3
        // (birthday).
        List<Setting> data = new SettingData().getSettings();
        assertEquals("Sara", data.get(1).getItemDescription());
        assertEquals("1369/2/30", data.get(3).getItemDescription());
    }

    @Test
    public void signOutAndYesForgetTheStoredUser() {
        storedUser("signout@mail.example", "secret1");
        // Row 4 is Sign Out; clicking it shows an AlertDialog, and its positive button confirms.
        shadowOf(settings()).performItemClick(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        // An empty GetUser cursor shows that the stored user was removed after the confirmation.
        assertEquals(0, new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUser().getCount());
    }
}
