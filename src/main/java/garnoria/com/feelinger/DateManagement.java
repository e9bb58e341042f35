/*
 * Converts a Gregorian year, month and day to Persian once, at construction, then formats it as
 * year/month/day.
 */
package garnoria.com.feelinger;

public class DateManagement {
    private Roozh roozh = new Roozh();

    public DateManagement(int year, int month, int day) {
        roozh.GregorianToPersian(year, month, day);
    }

    public String getIranianDate() {
        return roozh.getYear() + "/" + roozh.getMonth() + "/" + roozh.getDay();
    }
}
