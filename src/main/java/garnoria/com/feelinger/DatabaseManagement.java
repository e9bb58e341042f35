/*
 * Stores the signed-in user's profile, password and a per-day notification flag in the User table
 * of one on-device SQLite file. Most methods open that file by its absolute path instead of
 * through the helper's own getWritableDatabase, run one query or update, and close it again.
 * Methods that return a Cursor leave their connection open so the caller can still read the rows.
 * Updates find their row through GetUserName, which takes the UserName of the last row read. Date
 * holds a dd/MM/yyyy day and Notification holds "0" or "1" for that day.
 */
package garnoria.com.feelinger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class DatabaseManagement extends SQLiteOpenHelper{


    /**
     * Absolute location of the databases directory; every openDatabase call joins it with DB_NAME.
     */
    private static String DB_PATH = "/data/data/garnoria.com.feelinger/databases/";
    private static String DB_NAME = "feelinger";
    private SQLiteDatabase myDataBase;
    private final Context myContext;

    public DatabaseManagement(Context context) {
        // Schema version 1 is passed to the helper; onUpgrade runs only when this number is raised
        // above the stored version.
        super(context,DB_NAME,null,1);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old rows are read before the table is dropped so that they can be written back into the
        // new layout.
        if(oldVersion < newVersion){
            Cursor r = GetUserData();
            db.execSQL("DROP TABLE IF EXISTS User");
            db.execSQL("CREATE TABLE IF NOT EXISTS User([UserName] TEXT NOT NULL,Password TEXT NOT NULL,Today TEXT NOT NULL,[Date] TEXT,Notification TEXT)");
            // An empty old table skips the copy, and the new table starts empty.
            if(r.getCount() > 0)
            {
                // An old table with more than four columns already keeps date and notification in
                // separate columns, so its first five columns are copied as they are.
                if(r.getColumnCount() > 4)
                {
                    while(r.moveToNext())
                        db.execSQL("INSERT INTO User([UserName],Password,Today,[Date],Notification) VALUES(?,?,?,?,?)", new Object[]{r.getString(0), r.getString(1), r.getString(2), r.getString(3), r.getString(4)});
                }
                else
                    while(r.moveToNext())
                        db.execSQL("INSERT INTO User([UserName],Password,Today,[Date],Notification) VALUES(?,?,?,?,?)", new Object[]{r.getString(0), r.getString(1), r.getString(2), r.getString(3).split(",")[0], r.getString(3).split(",")[1]});

            }
            r.close();
        }
    }

    /**
     * Creates the databases directory if it is missing, then returns the path that Android
     * resolves for the same database name.
     */
    public File CheckPath() throws IOException{
        File f1 = new File(DB_PATH);
        File f2;
        if(!f1.exists()){
            f1.mkdir();
            f1.createNewFile();
        }
        f2=myContext.getDatabasePath("feelinger");
        return f2;
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams, so the
     * caller must not use either stream afterwards.
     */
    public void CopyDatabase(final InputStream myInput,final OutputStream myOutput) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myInput.close();
        myOutput.close();
    }

    /**
     * The projection string "UserName,Password" becomes two columns in the generated SELECT; the
     * caller owns the returned cursor and must close it.
     */
    public Cursor GetUser() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.query("User",new String[]{"UserName,Password"},"",null,null,null,null);
        return cursor;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the row is still inserted.
     */
    public void SaveUser(String Username,String Password,String Nickname,String Birthday,String CurrentTimeZone,String Today)  {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String selectQuery = "SELECT UserName FROM User Where UserName=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(Username)});
        // When the UserName already exists, a toast is shown and no row is added.
        if(c.getCount() > 0)
            Toast.makeText(myContext,"Fire",Toast.LENGTH_LONG).show();
        else
        {
            Long tsLong = System.currentTimeMillis() ;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String Date = simpleDateFormat.format(tsLong);
            // The new row gets seven bound values, with today's date last, followed by two literal
            // 0 values.
            db.execSQL("Insert into User values(?,?,?,?,?,?,?,0,0)",
                    new Object[]{String.valueOf(Username), String.valueOf(Password), String.valueOf(Nickname),
                            String.valueOf(Birthday), String.valueOf(CurrentTimeZone), String.valueOf(Today), Date});
        }
        c.close();
        db.close();
    }

    /**
     * Each row overwrites the result, so the last row decides. It returns true when the stored
     * Date is not today, or when it is today and Notification is "0". It returns false when today
     * is already marked "1" or the table is empty.
     */
    public boolean GetNotification(Context context) {
        boolean notif = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor c = db.query("User",new String[] {"Date","Notification"},"",null,null,null,null);
        if(c.getCount() > 0) {
            while (c.moveToNext()) {
                String notificationState = c.getString(1);
                String date = c.getString(0);
                Long tsLong = System.currentTimeMillis() ;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String currentDate = simpleDateFormat.format(tsLong);
                if(date.equals(currentDate))
                {
                    if(notificationState.equals("0"))
                        notif = true;
                    else
                        notif = false;
                }
                else
                    notif = true;
            }
        }
        else
            notif = false;
        c.close();
        db.close();
        return notif;
    }

    /**
     * Marks today as notified ("1") for the current user, which makes GetNotification return false
     * until the date changes.
     */
    public void SetNotification(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        ContentValues cv = new ContentValues();
        Long tsLong = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String Date = simpleDateFormat.format(tsLong);
        cv.put("Date",Date);
        cv.put("Notification", "1");
        String CurrentUser = GetUserName();
        db.update("User",cv,"UserName=?",new String[]{String.valueOf(CurrentUser)});
        db.close();
    }

    /**
     * Stores today's date with Notification "0", which makes GetNotification return true again.
     */
    public void SetNotification() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        ContentValues cv = new ContentValues();
        Long tsLong = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String Date = simpleDateFormat.format(tsLong);
        cv.put("Date",Date);
        cv.put("Notification","0");
        String CurrentUser = GetUserName();
        db.update("User",cv,"UserName=?",new String[]{String.valueOf(CurrentUser)});
        db.close();
    }

    /**
     * Returns the UserName of the last row, or "" when the table is empty. The updates that use it
     * then match only rows whose UserName is "".
     */
    private String GetUserName() {
        String UserName = "";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor c = db.query("User",new String[] {"UserName"},"",null,null,null,null);
        if(c.getCount() > 0) {
            while(c.moveToNext()){
                UserName = c.getString(0);
            }
        }
        c.close();
        db.close();
        return UserName;
    }

    /**
     * Returns every column of every row. onUpgrade uses it to read the old layout before the table
     * is rebuilt.
     */
    private Cursor GetUserData() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String selectQuery = "SELECT * FROM User";
        Cursor c = db.rawQuery(selectQuery, null);
        return c;
    }

    public Cursor GetUserInfo() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.query("User",new String[] {"UserName,Password"},"",null,null,null,null);
        return cursor;
    }

    /**
     * The last row decides: the result is true only when its SetAlarm text is "0". A null SetAlarm
     * value makes equals throw.
     */
    public boolean GetAlarm() {
        boolean alarm = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor c = db.query("User",new String[]{"SetAlarm"},"",null,null,null,null);
        if(c.getCount() > 0){
            while (c.moveToNext()){
                if(c.getString(0).equals("0"))
                    alarm = true;
                else
                    alarm = false;
            }
        }
        else
            alarm = false;
        c.close();
        db.close();
        return alarm;
    }

    /**
     * Because the first projection entry expands to two columns, the cursor holds UserName,
     * Password, NickName, Birthday and TimeZone at indices 0 to 4.
     */
    public Cursor GetUserInformation() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.query("User",new String[] {"UserName,Password","NickName","Birthday","TimeZone"},"",null,null,null,null);
        return cursor;
    }

    public void SaveNickName(String NickName) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        ContentValues cv = new ContentValues();
        cv.put("NickName", NickName);
        String CurrentUser = GetUserName();
        db.update("User",cv,"UserName=?",new String[]{String.valueOf(CurrentUser)});
        db.close();
    }

    /**
     * Removes every row of User; DeleteUserInfo does the same through raw SQL.
     */
    public void SignOut() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        db.delete("User", null, null);
        db.close();
    }

    public void ChangePassword(String NewPassword) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        ContentValues cv = new ContentValues();
        cv.put("Password", NewPassword);
        String CurrentUser = GetUserName();
        db.update("User",cv,"UserName=?",new String[]{String.valueOf(CurrentUser)});
        db.close();
    }

    public void ChangeBirthDay(String Birthday) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        ContentValues cv = new ContentValues();
        cv.put("Birthday",Birthday);
        String CurrentUser = GetUserName();
        db.update("User",cv,"UserName=?",new String[]{String.valueOf(CurrentUser)});
        db.close();
    }

    public void DeleteUserInfo(){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        db.execSQL("delete from " + "User");
        db.close();
    }

}
