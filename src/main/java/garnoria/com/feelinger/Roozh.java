package garnoria.com.feelinger;

// Converts a Gregorian date to the Persian (Jalali) calendar
public class Roozh {
    private int year, month, day;

    public void GregorianToPersian(int year, int month, int day) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int leapYear = (month > 2) ? year + 1 : year;
        //Days counted from a fixed day before the Persian epoch
        int days = 355666 + 365 * year + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + day + daysBeforeMonth[month - 1];
        //33 year cycles of 12053 days, then 4 year cycles of 1461 days
        this.year = -1595 + 33 * (days / 12053);
        days %= 12053;
        this.year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            this.year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        //The first six months have 31 days, the next ones 30
        if (days < 186) {
            this.month = 1 + days / 31;
            this.day = 1 + days % 31;
        } else {
            this.month = 7 + (days - 186) / 30;
            this.day = 1 + (days - 186) % 30;
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
