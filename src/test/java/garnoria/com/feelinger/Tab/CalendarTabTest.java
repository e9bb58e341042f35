/*
 * Clicks March on the calendar tab and follows the started intent into ListCalendarActivity. It
 * checks that the intent carries March 1 as a day of the year. It also checks that the list has 31
 * rows, the first naming March 1 of the current year with its weekday and Iranian date.
 */
package garnoria.com.feelinger.Tab;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import garnoria.com.feelinger.AppTestCase;
import garnoria.com.feelinger.DateManagement;
import garnoria.com.feelinger.ListCalendarActivity;
import garnoria.com.feelinger.R;

public class CalendarTabTest extends AppTestCase {

    @Test
    public void aMonthButtonListsThatMonthsDays() {
        storedUser("calendar@mail.example", "secret&1");
        CalendarTab calendar = Robolectric.buildActivity(CalendarTab.class).setup().get();
        calendar.findViewById(R.id.btnMarch).performClick();
        runTasks();

        Intent month = nextStarted(calendar);
        assertEquals(ListCalendarActivity.class.getName(), month.getComponent().getClassName());
        // The First extra counts from the start of the year: 31 days of January, plus 28 of
        // February, plus 1, gives 60.
        assertEquals(60, month.getIntExtra("First", 0));
        ListView days = (ListView) Robolectric.buildActivity(ListCalendarActivity.class, month).setup().get().findViewById(R.id.lstDay);
        assertEquals(31, days.getAdapter().getCount());
        int year = LocalDate.now().getYear();
        Map<?, ?> first = (Map<?, ?>) days.getAdapter().getItem(0);
        assertEquals("1", first.get("day"));
        // The weekday is the full name in the default locale, and the date comes from
        // DateManagement, so the expected values are computed rather than fixed.
        assertEquals(LocalDate.of(year, 3, 1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()), first.get("dayName"));
        assertEquals(new DateManagement(year, 3, 1).getIranianDate(), first.get("date"));
    }
}
