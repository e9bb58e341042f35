package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivityTest extends AppTestCase {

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
        SignUpActivity signUp = fill("Sara", "new@mail.example", "secret1");
        ((Spinner) signUp.findViewById(R.id.ddlMonth)).setSelection(4);
        ((Spinner) signUp.findViewById(R.id.ddlDay)).setSelection(19);
        ((Spinner) signUp.findViewById(R.id.ddlYear)).setSelection(1990 - 1940);
        signUp.findViewById(R.id.imgFemale).performClick();
        signUp.findViewById(R.id.signUpBtn).performClick();
        runTasks();

        Intent question = nextStarted(signUp);
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        Robolectric.buildActivity(QuestionActivity.class, question).setup();
        Cursor user = new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUserInformation();
        user.moveToFirst();
        assertEquals("new@mail.example", user.getString(0));
        assertEquals("Sara", user.getString(2));
        assertEquals("1990/5/20", user.getString(3));
    }

    @Test
    public void takenEmailDoesNotOpenTheQuestion() {
        storedUser("taken@mail.example", "secret1");
        SignUpActivity signUp = fill("Other", "taken@mail.example", "secret2");
        signUp.findViewById(R.id.imgMale).performClick();
        signUp.findViewById(R.id.signUpBtn).performClick();
        runTasks();
        assertNull(nextStarted(signUp));
    }

    @Test
    public void eachFieldIsCheckedBeforeTheServiceIsCalled() {
        firstStart();
        SignUpActivity signUp = fill("Sa", "sara@mail.example", "secret1");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Invalid Nickname", ((EditText) signUp.findViewById(R.id.nickName)).getError().toString());

        signUp = fill("Sara", "sara@mail", "secret1");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Invalid Email", ((EditText) signUp.findViewById(R.id.email)).getError().toString());

        signUp = fill("Sara", "sara@mail.example", "12345");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Invalid Password", ((EditText) signUp.findViewById(R.id.password)).getError().toString());

        signUp = fill("Sara", "sara@mail.example", "secret1");
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(signUp));
    }
}
