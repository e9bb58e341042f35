/*
 * Checks that a password under six characters is refused on the field without a request, and that
 * a valid new one is saved. After the change, the service rejects the old password and an
 * automatic start still reaches the question.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordActivityTest extends AppTestCase {

    @Test
    public void aShortPasswordIsRefusedAndANewOneStillSignsIn() {
        storedUser("password@mail.example", "secret1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText txtPassword = (EditText) change.findViewById(R.id.password);
        txtPassword.setText("12345");
        change.findViewById(R.id.btnSavePassword).performClick();
        // No task was started, so this runs nothing and no toast appears.
        runTasks();
        assertEquals("Invalid Password", txtPassword.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        txtPassword.setText("secret2");
        change.findViewById(R.id.btnSavePassword).performClick();
        runTasks();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // The old password now fails against the service.
        assertEquals("false", service.answer("login", params("txtemail", "password@mail.example", "txtpassword", "secret1")).get("athenticate"));

        // The next start signs in with the locally stored new password.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        assertEquals(QuestionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
