/*
 * Sends forgot-password requests for a known address, an unknown address, and one without a dot
 * after the at sign. It checks the toast or field error each produces, and whether the screen
 * closes.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends AppTestCase {

    /**
     * Builds a fresh screen, types the email, clicks send, and runs any pending task.
     */
    private ForgotPasswordActivity send(String email) {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.txtForgotPasswordEmail)).setText(email);
        forgot.findViewById(R.id.btnSendPassword).performClick();
        runTasks();
        return forgot;
    }

    @Test
    public void knownUnknownAndMalformedEmails() {
        knownUser("forgot@mail.example", "secret1");
        ForgotPasswordActivity forgot = send("forgot@mail.example");
        assertEquals("Send new password to email.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
        // The service has replaced the password, so the old one no longer signs in.
        assertEquals("false", service.answer("login", params("txtemail", "forgot@mail.example", "txtpassword", "secret1")).get("athenticate"));

        forgot = send("nobody@mail.example");
        assertEquals("Email not exist.", ShadowToast.getTextOfLatestToast());
        // The screen stays open after an unknown address.
        assertFalse(forgot.isFinishing());

        forgot = send("nobody@mail");
        // The malformed address is marked on the field itself.
        assertEquals("Invalid Email.", ((EditText) forgot.findViewById(R.id.txtForgotPasswordEmail)).getError().toString());
    }
}
