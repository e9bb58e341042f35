/*
 * Drives a nickname change from start to finish. It opens the nickname screen from the settings
 * list and saves an edited name. It then checks that the local user row and the service's login
 * answer both carry the new value.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garnoria.com.feelinger.Tab.SettingTab;

public class NicknameActivityTest extends AppTestCase {

    @Test
    public void theNewNicknameIsKeptHereAndByTheService() {
        storedUser("nickname@mail.example", "secret1");
        SettingTab settings = Robolectric.buildActivity(SettingTab.class).setup().get();
        // Row 1 of the settings list is the NickName row, and clicking it starts the screen that
        // nextStarted hands to buildActivity.
        shadowOf((ListView) settings.findViewById(R.id.lstSetting)).performItemClick(1);
        NicknameActivity nickname = Robolectric.buildActivity(NicknameActivity.class, nextStarted(settings)).setup().get();
        EditText txtNickname = (EditText) nickname.findViewById(R.id.txtNickname);
        assertEquals("Sara", txtNickname.getText().toString());

        // The ampersand checks that the name reaches the service in one piece, because the service
        // splits its query on '&'.
        txtNickname.setText("Sara & Lee");
        nickname.findViewById(R.id.btnSaveNicknameChanges).performClick();
        runTasks();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // Column 2 of the local user row holds the nickname, as the sign-in tests also read it.
        Cursor user = new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUserInformation();
        user.moveToFirst();
        assertEquals("Sara & Lee", user.getString(2));
        assertEquals("Sara & Lee", service.answer("login", params("txtemail", "nickname@mail.example", "txtpassword", "secret1")).get("nickname"));
    }
}
