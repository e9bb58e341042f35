/*
 * Shows a settings list built from the rows of the local SQLite "User" table, and routes taps to
 * screens for editing the nickname, password or birthday, or to a confirmed sign-out. Each time
 * the activity resumes, bindData opens the database, converts each stored Gregorian birthday to a
 * Persian date with Roozh, adds five SettingItem rows per user row, closes the cursor and
 * database, and installs a new MyAdapter. onItemClick relies on the order in which bindData adds
 * rows. Creating the screen also finishes the activity held in MainActivity.activity, if one is
 * set.
 */
package garnoria.com.feelinger.Tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import garnoria.com.feelinger.ChangeBirthdayActivity;
import garnoria.com.feelinger.ChangePasswordActivity;
import garnoria.com.feelinger.DatabaseManagement;
import garnoria.com.feelinger.DateManagement;
import garnoria.com.feelinger.MainActivity;
import garnoria.com.feelinger.NicknameActivity;
import garnoria.com.feelinger.R;
import garnoria.com.feelinger.Roozh;
import garnoria.com.feelinger.Setting.SettingItem;

public class SettingTab extends Activity implements AdapterView.OnItemClickListener{
    ListView listView;
    ArrayList<SettingItem> settingItems;
    MyAdapter myAdapter;
    /**
     * Assigned in GetUserInfo and closed at the end of bindData, after the cursor that reads from
     * it is closed.
     */
    SQLiteDatabase myDataBase;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here, not only in onCreate, shows changes made in the edit screens when the
        // user returns to this one.
        bindData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        listView = (ListView)findViewById(R.id.lstSetting);

        if (MainActivity.activity != null)
        {
            MainActivity.activity.finish();
        }
    }

    /**
     * An empty selection means no WHERE clause, so every row of User is returned; the caller must
     * close both the cursor and myDataBase.
     */
    private Cursor GetUserInfo(){
        String myPath = "/data/data/garnoria.com.feelinger/databases/feelinger";
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // "UserName,Password" expands to two columns: 0 UserName, 1 Password, 2 NickName, 3 Birthday, 4 TimeZone
        Cursor cursor = myDataBase.query("User", new String[] {"UserName,Password", "NickName", "Birthday", "TimeZone"}, "", null, null, null, null);
        return cursor;
    }

    private String GetPersianDate(int year, int month, int day){
        DateManagement dateManagement = new DateManagement(year, month, day);
        return dateManagement.getIranianDate();
    }

    private void bindData(){
        Cursor cursor = GetUserInfo();
        settingItems = new ArrayList<SettingItem>();
        Roozh roozh = new Roozh();

        // With zero rows nothing is added, and the adapter is built over an empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Birthday must be stored as slash-separated integers, year first: "1990/3/21"
                // gives year 1990, month 3 and day 21. A missing part or a non-number throws here.
                String[] bir = cursor.getString(3).split("/");
                int year = Integer.parseInt(bir[0]);
                int month = Integer.parseInt(bir[1]);
                int day = Integer.parseInt(bir[2]);

                // The converted date is kept inside roozh and read back through its getters just
                // below.
                roozh.GregorianToPersian(year,month,day);
                String mYear = String.valueOf(roozh.getYear());
                String mMonth = String.valueOf(roozh.getMonth());
                String mDay = String.valueOf(roozh.getDay());

                // There is no zero padding, so a month of 3 appears as "3".
                String date = mYear + "/"+ mMonth + "/" + mDay;

                // These adds fix positions 0 to 4 for onItemClick: Email from column 0, NickName,
                // Password with an empty description, Birthday, and Sign Out. Rows built from a
                // second user start at position 5, which onItemClick ignores.
                settingItems.add(new SettingItem("Email", false, cursor.getString(0)));
                settingItems.add(new SettingItem("NickName", false, cursor.getString(2)));
                settingItems.add(new SettingItem("Password", false, ""));
                settingItems.add(new SettingItem("Birthday", false, date));
                settingItems.add(new SettingItem("Sign Out", false, "sign out and exit from application"));
            }
        }
        cursor.close();
        myDataBase.close();

        // Each bind replaces the previous adapter and its list.
        myAdapter = new MyAdapter(getBaseContext(), settingItems);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(this);
    }

    class MyAdapter extends ArrayAdapter<SettingItem>{
        ArrayList<SettingItem> data=null;
        Context context;
        private LayoutInflater inflater=null;

        public MyAdapter(Context context, ArrayList<SettingItem> data) {
            super(context, 0, data);
            this.data = data;
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The typeface is loaded from assets on every call, once for each row drawn.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/calibrii.ttf");
            SettingItem objectItems=data.get(position);

            View vi;
            // A new row view is inflated on every call, and convertView is not reused.
            vi = inflater.inflate(R.layout.setting_listview_item, null);
            TextView title=(TextView)vi.findViewById(R.id.txtTitle);
            TextView description=(TextView)vi.findViewById(R.id.txtDescription);

            title.setTypeface(font);
            description.setTypeface(font);

            title.setText(objectItems.Title);
            description.setText(objectItems.Description);

            return vi;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The description is read from the tapped view, so the nickname passed on is the text
        // currently shown.
        TextView tvItemDescription = (TextView)view.findViewById(R.id.txtDescription);
        // Position 0 (Email) and any position above 4 fall through to default and do nothing.
        switch (position){
            case 1:
                ChangeNickName(tvItemDescription);
                break;
            case 2:
                ChangePassword();
                break;
            case 3:
                ChangeBirthday();
                break;
            case 4:
                ShowSignOutDialog();
                break;
            default:
                break;
        }
    }

    private void ChangeNickName(TextView tvItemDescription){
        String nickNameValue = tvItemDescription.getText().toString();
        Intent nickName = new Intent(this,NicknameActivity.class);
        // NicknameActivity receives the current value under the "nickName" key.
        nickName.putExtra("nickName", nickNameValue);
        startActivity(nickName);
    }

    private void ChangePassword(){
        Intent changePassword = new Intent(this, ChangePasswordActivity.class);
        startActivity(changePassword);
    }
    private void ChangeBirthday(){
        Intent changeBirthday = new Intent(this, ChangeBirthdayActivity.class);
        startActivity(changeBirthday);
    }
    /**
     * Hands the sign-out work to DatabaseManagement, then closes this screen.
     */
    private void SignOut(){
        DatabaseManagement databaseManagement = new DatabaseManagement(getBaseContext());
        databaseManagement.SignOut();
        finish();
    }
    private void ShowSignOutDialog(){
        getLayoutInflater();
        AlertDialog dialog;
        // Only the Yes button calls SignOut. The No listener is empty, so that button simply
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SignOut();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog = builder.create();
        dialog.show();
    }
}
