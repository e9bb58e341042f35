/*
 * Reads the user row from the local SQLite database into a list of label/value Setting entries
 * that getSettings returns. The constructor opens the database through GetUserInfo, which keeps
 * the handle in myDB. It builds the list, then closes the cursor and the database.
 */
package garnoria.com.feelinger.Setting;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import garnoria.com.feelinger.DateManagement;

public class SettingData {
    private List<Setting> settings;
    private SQLiteDatabase myDB;

    public SettingData() {
        settings = new ArrayList<Setting>();
        Cursor _cursor = GetUserInfo();
        if (_cursor.getCount() > 0) {
            while (_cursor.moveToNext()) {
                // Birthday is stored as year/month/day separated by slashes, so "1990/5/20" gives
                // 1990, 5, 20. Each row adds the same six entries.
                String[] birthday = _cursor.getString(3).split("/");
                settings.add(new Setting("Email", _cursor.getString(0), false));
                settings.add(new Setting("Nickname", _cursor.getString(2), false));
                settings.add(new Setting("Password", "", false));
                settings.add(new Setting("Birthday", GetPersianDate(Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1]), Integer.parseInt(birthday[2])), false));
                settings.add(new Setting("Sign out", "sign out and exit from app", false));
                settings.add(new Setting("About", "about", false));
            }
        }
        _cursor.close();
        myDB.close();

    }

    public List<Setting> getSettings() {
        return settings;
    }

    private Cursor GetUserInfo() {
        myDB = SQLiteDatabase.openDatabase("/data/data/garnoria.com.feelinger/databases/feelinger", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // "UserName,Password" lands in the SQL select list as two columns, so the indexes run 0
        // UserName, 1 Password, 2 NickName, 3 Birthday.
        Cursor _cursor = myDB.query("User", new String[]{"UserName,Password", "NickName", "Birthday", "TimeZone"}, "", null, null, null, null);
        return _cursor;
    }

    private String GetPersianDate(int year, int month, int day) {
        DateManagement dateManagement = new DateManagement(year, month, day);
        return dateManagement.getIranianDate();
    }
}
