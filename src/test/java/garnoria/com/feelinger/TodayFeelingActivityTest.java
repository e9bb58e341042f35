/*
 * Follows one answer from the question screen into TodayFeelingActivity for today's day of the
 * year. It then checks that the main page opens and the question screen is finishing. Finally it
 * checks that the service now holds the explanation and that its login points to the calendar.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

import garnoria.com.feelinger.Tab.MainPage;

public class TodayFeelingActivityTest extends AppTestCase {

    @Test
    public void theFeelingIsKeptByTheServiceAndTheCalendarOpens() {
        storedUser("feeling@mail.example", "secret1");
        // Today's date is needed because the service returns nextpage "calendar" only when an
        // answer is stored under its own current year and day.
        String day = String.valueOf(LocalDate.now().getDayOfYear()), year = String.valueOf(LocalDate.now().getYear());
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class,
                new Intent().putExtra("day", day).putExtra("year", year)).setup().get();
        question.findViewById(R.id.imgSmile).performClick();
        ((TextView) question.findViewById(R.id.txtExplain)).setText("Tea & cake");
        question.findViewById(R.id.btnSave).performClick();
        TodayFeelingActivity feeling = Robolectric.buildActivity(TodayFeelingActivity.class, nextStarted(question)).setup().get();
        runTasks();

        assertEquals(MainPage.class.getName(), nextStarted(feeling).getComponent().getClassName());
        assertTrue(question.isFinishing());
        assertEquals("calendar", service.answer("login", params("txtemail", "feeling@mail.example", "txtpassword", "secret1")).get("nextpage"));
        // getviewday returns the explanation only for an authenticated user with an answer stored
        // under that year and day.
        assertEquals("Tea & cake", service.answer("getviewday", params("txtemail", "feeling@mail.example", "txtpassword", "secret1", "d", day, "y", year)).get("explain"));
    }
}
