/*
 * Exercises the sign-up form in three tests. A new email must store the typed values both locally
 * and with the service, and open the question screen with the time-zone offset in minutes. A taken
 * email must keep the user on the form. The field checks run in the order nickname, email,
 * password, gender, and each is shown to fail while the fields before it pass.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivityTest extends AppTestCase {

    /**
     * Builds a fresh form and types only the three text fields, leaving the spinners and gender to
     * each test.
     */
    private SignUpActivity fill(String nickname, String email, String password) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.nickName)).setText(nickname);
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        return signUp;
    }

    @Test
    public void newEmailOpensTheQuestionAndStoresWhatWasTyped() {
        firstStart();
        SignUpActivity signUp = fill("Sara Lee", "new@mail.example", "my secret");
        ((Spinner) signUp.findViewById(R.id.ddlMonth)).setSelection(4);
        ((Spinner) signUp.findViewById(R.id.ddlDay)).setSelection(19);
        ((Spinner) signUp.findViewById(R.id.ddlYear)).setSelection(1990 - 1940);
        // The spinner positions above are zero-based. Month 4 is May, day 19 is the 20th, and the
        // year list starts at 1940, so position 50 is 1990. Together they give the 1990/5/20 read
        // back below.
        signUp.findViewById(R.id.imgFemale).performClick();
        TimeZone zone = TimeZone.getDefault();
        // GMT-03:30 is 210 minutes behind UTC, which both the intent and the service must carry as
        // -210; the finally restores the real zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        try {
            signUp.findViewById(R.id.signUpBtn).performClick();
            runTasks();
        } finally {
            TimeZone.setDefault(zone);
        }

        Intent question = nextStarted(signUp);
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("-210", question.getStringExtra("timezone"));
        Robolectric.buildActivity(QuestionActivity.class, question).setup();
        Cursor user = new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUserInformation();
        user.moveToFirst();
        assertEquals("new@mail.example", user.getString(0));
        assertEquals("Sara Lee", user.getString(2));
        assertEquals("1990/5/20", user.getString(3));
        // the stored password is the one the service keeps, so the next start signs in
        assertEquals("true", service.answer("login", params("txtemail", "new@mail.example", "txtpassword", user.getString(1))).get("athenticate"));
        // The service puts timezone only into an authenticated login answer, so this also shows
        // that the typed password is accepted.
        assertEquals("-210", service.answer("login", params("txtemail", "new@mail.example", "txtpassword", "my secret")).get("timezone"));
    }

    @Test
    public void takenEmailDoesNotOpenTheQuestion() {
        storedUser("taken@mail.example", "secret1");
        SignUpActivity signUp = fill("Other", "taken@mail.example", "secret2");
        signUp.findViewById(R.id.imgMale).performClick();
        signUp.findViewById(R.id.signUpBtn).performClick();
        runTasks();
        // A taken email starts nothing and leaves the form open (not finishing), so the user can
        // correct the address.
        assertNull(nextStarted(signUp));
        assertEquals("Email already exists.", ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void eachFieldIsCheckedBeforeTheServiceIsCalled() {
        firstStart();
        // A two-character nickname is refused, while four characters ("Sara") pass.
        SignUpActivity signUp = fill("Sa", "sara@mail.example", "secret1");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Invalid Nickname", ((EditText) signUp.findViewById(R.id.nickName)).getError().toString());

        // An address with no part after a dot in the domain is refused.
        signUp = fill("Sara", "sara@mail", "secret1");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Invalid Email", ((EditText) signUp.findViewById(R.id.email)).getError().toString());

        // A five-character password is refused, while seven ("secret1") pass.
        signUp = fill("Sara", "sara@mail.example", "12345");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Invalid Password", ((EditText) signUp.findViewById(R.id.password)).getError().toString());

        // All text is valid here but no gender image was clicked. The gender check runs before any
        // service call, so no runTasks is needed.
        signUp = fill("Sara", "sara@mail.example", "secret1");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(signUp));
    }
}
