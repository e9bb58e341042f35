/*
 * Checks that a new birthday chosen on ChangeBirthdayActivity is saved both in the local database
 * and by the service.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChangeBirthdayActivityTest extends AppTestCase {

    @Test
    public void theNewBirthdayIsKeptHereAndByTheService() {
        storedUser("birthday@mail.example", "secret1");
        ChangeBirthdayActivity change = Robolectric.buildActivity(ChangeBirthdayActivity.class).setup().get();
        ((Spinner) change.findViewById(R.id.ddlMonth)).setSelection(2);
        ((Spinner) change.findViewById(R.id.ddlDay)).setSelection(14);
        ((Spinner) change.findViewById(R.id.ddlYear)).setSelection(1985 - 1940);
        // Spinner positions map to values: month position 2 gives "3", day position 14 gives 15,
        // and year position 45 gives 1985.
        change.findViewById(R.id.btnSaveBirthday).performClick();
        runTasks();

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        Cursor user = new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUserInformation();
        user.moveToFirst();
        // Column 3 of the user row holds the birth date as year/month/day.
        assertEquals("1985/3/15", user.getString(3));
        // A fresh login to the service reports the new month.
        assertEquals("3", service.answer("login", params("txtemail", "birthday@mail.example", "txtpassword", "secret1")).get("birthmonth"));
    }
}
