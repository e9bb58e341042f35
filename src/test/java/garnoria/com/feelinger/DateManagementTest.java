/*
 * Checks three Gregorian-to-Persian conversions, one of them the last day of a Persian leap year.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateManagementTest {

    @Test
    public void gregorianDatesBecomePersianDates() {
        assertEquals("1405/1/1", new DateManagement(2026, 3, 21).getIranianDate());
        assertEquals("1405/9/19", new DateManagement(2026, 12, 10).getIranianDate());
        // the last day of a Persian leap year
        assertEquals("1403/12/30", new DateManagement(2025, 3, 20).getIranianDate());
    }
}
