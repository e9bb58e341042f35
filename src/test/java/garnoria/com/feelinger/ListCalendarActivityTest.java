/*
 * Checks that ListCalendarActivity draws each day's image from the JSON reply passed in its
 * intent. It also checks that tapping a day asks the service for that day's entry: an answered day
 * opens ViewDayActivity and an empty day shows an alert.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListCalendarActivityTest extends AppTestCase {

    /**
     * Mimics the service's reply, which wraps a JSON map from day number to a state or number
     * inside an XML string element.
     */
    private static final String ANSWER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
            + "{\"1\":\"75\",\"2\":\"Editable\",\"3\":\"Future\",\"4\":\"Burned\",\"5\":\"Blank\"}</string>";

    private ListCalendarActivity fiveDaysOfJanuary() {
        return daysOfJanuary(5);
    }

    private ListCalendarActivity daysOfJanuary(int last) {
        // The extras give the month and the first and last days to list, plus the raw reply.
        Intent in = new Intent().putExtra("Month", 1).putExtra("First", 1).putExtra("Last", last).putExtra("json", ANSWER);
        return Robolectric.buildActivity(ListCalendarActivity.class, in).setup().get();
    }

    @Test
    public void eachDaysImageFollowsItsAnswer() {
        ListView days = (ListView) fiveDaysOfJanuary().findViewById(R.id.lstDay);
        // Expected image per day for the answer: "75" gives ic_smile256, Editable and Blank give
        // white, Future gives ic_future256, and Burned gives ic_burn256.
        String[] images = {"ic_smile256", "white", "ic_future256", "ic_burn256", "white"};
        for (int i = 0; i < images.length; i++) {
            String image = ((Map<?, ?>) days.getAdapter().getItem(i)).get("img").toString();
            assertEquals(images[i], days.getResources().getResourceEntryName(Integer.parseInt(image)));
        }
        // the answer holds no sixth day: the five before it are still listed
        assertEquals(5, ((ListView) daysOfJanuary(6).findViewById(R.id.lstDay)).getAdapter().getCount());
    }

    @Test
    public void anAnsweredDayOpensItsViewAndAnEmptyDayTellsSo() {
        storedUser("view@mail.example", "secret1");
        // Records an answer for day 3 of this year with feeling 100 and an explanation containing
        // "@@@".
        service.answer("sendtruthemotion", params("txtemail", "view@mail.example", "txtpassword", "secret1", "truthemotion", "100",
                "explain", "A@@@good day", "d", "3", "y", String.valueOf(LocalDate.now().getYear())));
        ListCalendarActivity list = fiveDaysOfJanuary();
        ListView days = (ListView) list.findViewById(R.id.lstDay);
        // Position 2 is day 3, the answered day.
        shadowOf(days).performItemClick(2);
        runTasks();
        ViewDayActivity view = Robolectric.buildActivity(ViewDayActivity.class, nextStarted(list)).setup().get();
        assertEquals(R.drawable.ic_happy256, shadowOf(((ImageView) view.findViewById(R.id.imgFeel)).getDrawable()).getCreatedFromResId());
        // The "@@@" in the saved explanation is shown as a line break.
        assertEquals("A\ngood day", ((TextView) view.findViewById(R.id.txtExplain)).getText().toString());

        // Day 1 shows an image from the passed reply, yet the service holds nothing for it for
        // this user, so the tap ends in the alert.
        shadowOf(days).performItemClick(0);
        runTasks();
        assertEquals("To this day, there is no information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
