/*
 * Checks what MainActivity does at start. A first start copies the database and offers sign-in and
 * sign-up. A stored user whose day is unanswered gets the question, and one who answered today
 * gets the main page. Offline, the buttons return with a toast. A stored password the service now
 * refuses is deleted and SignInActivity opens.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.io.File;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garnoria.com.feelinger.Tab.MainPage;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstStartCopiesTheDatabaseAndOffersSignInAndSignUp() {
        MainActivity main = firstStart();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSignUp).getVisibility());
        // The bundled database is copied to the fixed path that AppTestCase links to this test's
        // data directory.
        assertTrue(new File("/data/data/garnoria.com.feelinger/databases/feelinger").exists());
    }

    /**
     * Builds MainActivity, runs its sign-in task, and returns the activity it started.
     */
    private Intent startSignedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        return nextStarted(main);
    }

    @Test
    public void aStoredUserWhoseDayIsUnansweredGetsTheQuestion() {
        storedUser("start@mail.example", "secret1");
        Intent question = startSignedIn();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        // The question is for today's day of the year.
        assertEquals(String.valueOf(LocalDate.now().getDayOfYear()), question.getStringExtra("day"));
    }

    @Test
    public void aStoredUserWhoAnsweredTodayGetsTheCalendar() {
        storedUser("answered@mail.example", "secret1");
        // An answer for today makes the service send the user to the calendar instead.
        service.answer("sendtruthemotion", params("txtemail", "answered@mail.example", "txtpassword", "secret1", "truthemotion", "50",
                "explain", "", "d", String.valueOf(LocalDate.now().getDayOfYear()), "y", String.valueOf(LocalDate.now().getYear())));
        assertEquals(MainPage.class.getName(), startSignedIn().getComponent().getClassName());
    }

    @Test
    public void offlineAStoredUserIsOfferedSignInAndSignUpAgain() {
        storedUser("offline@mail.example", "secret1");
        // With no active network, isConnected reports false and no request is made.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        assertEquals("Can not access to internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSignUp).getVisibility());
    }

    @Test
    public void aRefusedStoredPasswordIsForgottenAndSignInOpens() {
        storedUser("refused@mail.example", "secret1");
        // The password is changed on the service only, so the one stored on the device is refused.
        service.answer("sendsettingpassword", params("txtemail", "refused@mail.example", "txtpassword", "secret1", "inputpassword", "changed"));
        assertEquals(SignInActivity.class.getName(), startSignedIn().getComponent().getClassName());
        assertEquals("Invalid Username Or Password.", ShadowToast.getTextOfLatestToast());
        // The refused user is removed from the local database.
        assertEquals(0, new DatabaseManagement(RuntimeEnvironment.getApplication()).GetUser().getCount());
    }
}
