/*
 * Signs in through the real form against the service. A right password must store the user locally
 * and open the question screen. A wrong one must show an error, store nothing and still let the
 * forgot-password link open its screen.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInActivityTest extends AppTestCase {

    /**
     * Fills and submits the form, then calls runTasks so that callers check the result only after
     * the sign-in has finished.
     */
    private SignInActivity signIn(String email, String password) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.btnSignIn).performClick();
        runTasks();
        return signIn;
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensTheQuestion() {
        firstStart();
        knownUser("signin@mail.example", "secret1");
        SignInActivity signIn = signIn("signin@mail.example", "secret1");
        assertEquals(QuestionActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
        Cursor user = new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUserInformation();
        user.moveToFirst();
        // Columns 0, 2 and 3 hold the email, nickname and birthday, with the birthday written as
        // year/month/day.
        assertEquals("signin@mail.example", user.getString(0));
        assertEquals("Sara", user.getString(2));
        assertEquals("1990/5/20", user.getString(3));
    }

    @Test
    public void wrongPasswordIsRefusedAndForgotPasswordIsOffered() {
        firstStart();
        knownUser("wrong@mail.example", "secret1");
        SignInActivity signIn = signIn("wrong@mail.example", "secret2");
        assertEquals("Invalid Username Or Password.", ShadowToast.getTextOfLatestToast());
        // A GetUser count of 0 shows that a refused sign-in writes no local row.
        assertEquals(0, new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUser().getCount());

        signIn.findViewById(R.id.txtForgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
    }
}
