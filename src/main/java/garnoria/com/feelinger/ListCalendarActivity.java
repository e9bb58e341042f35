/*
 * Shows one month of the user's recorded feelings as a scrolling list of days, then fetches the
 * details of a tapped day. The launching intent supplies the month, a first and last day number,
 * and a JSON text that maps each day number to a feeling value or state word. Each list row takes
 * its icon from that value and its weekday and converted date from the current year. A tap starts
 * a background request for that day, which shares the flag and progressDialog fields with its
 * result step. On a positive answer the raw reply is handed on to ViewDayActivity.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three ints are copied from the intent so that a tapped row position can later be turned back
 * into a day number.
 */
public class ListCalendarActivity extends Activity implements AdapterView.OnItemClickListener {
    private int monthSelected, firstDayBack, lastDayBack;
    private Boolean flag = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Installs the handler for every thread of the process that has no handler of its own, not
        // just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                this));
        setContentView(R.layout.activity_list_calendar);
        InitializeComponents();
    }

    /**
     * Each missing extra falls back to 0, and a missing month leaves the list's default
     * background.
     */
    private void InitializeComponents() {
        Intent intent = getIntent();
        int month = intent.getIntExtra("Month", 0);
        monthSelected = month;
        int firstDay = intent.getIntExtra("First", 0);
        firstDayBack = firstDay;
        int lastDay = intent.getIntExtra("Last", 0);
        lastDayBack = lastDay;

        String result = intent.getStringExtra("json");
        JSONObject jsonObject = ConvertToJSON(result);

        ListView listView = (ListView) findViewById(R.id.lstDay);
        ArrayList<HashMap<String, String>> listItem = new ArrayList<>();

        // counter is the day of the month shown on the row, starting at 1, while i is the key
        // looked up in the JSON. With First=32 the row for key "32" is day 1, and the row for key
        // "33" is day 2.
        int counter = 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        switch (month) {
            case 1:
                listView.setBackgroundColor(Color.parseColor("#5b91ff"));
                break;
            case 2:
                listView.setBackgroundColor(Color.parseColor("#00c8dd"));
                break;
            case 3:
                listView.setBackgroundColor(Color.parseColor("#54cbff"));
                break;
            case 4:
                listView.setBackgroundColor(Color.parseColor("#00c166"));
                break;
            case 5:
                listView.setBackgroundColor(Color.parseColor("#69e43f"));
                break;
            case 6:
                listView.setBackgroundColor(Color.parseColor("#92dd32"));
                break;
            case 7:
                listView.setBackgroundColor(Color.parseColor("#de4233"));
                break;
            case 8:
                listView.setBackgroundColor(Color.parseColor("#f74b46"));
                break;
            case 9:
                listView.setBackgroundColor(Color.parseColor("#f57070"));
                break;
            case 10:
                listView.setBackgroundColor(Color.parseColor("#ff9732"));
                break;
            case 11:
                listView.setBackgroundColor(Color.parseColor("#F58634"));
                break;
            case 12:
                listView.setBackgroundColor(Color.parseColor("#FFCC29"));
                break;

            default:
                break;
        }
        // The list stops at the first day number with no entry in the JSON, because getString
        // throws, motion stays null and the loop breaks. With First=32, Last=59 and keys only up
        // to "40", nine rows are built.
        for (int i = firstDay; i <= lastDay; i++) {
            String motion = null;
            try {
                motion = GetMotion(jsonObject, String.valueOf(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (motion == null) {
                break;
            } else {
                int level;
                // The state words are tested before parsing, so only other text reaches parseInt,
                // which expects a number such as 0, 25, 50, 75 or 100.
                if (motion.contains("Editable") || motion.contains("Blank"))
                    level = -1;
                else if (motion.contains("Future"))
                    level = -10;
                else if (motion.contains("Burned"))
                    level = -20;
                else
                    level = Integer.parseInt(motion);
                String mDrawableName = GetImage(level);
                // GetImage returns null for any level it has no case for.
                int resID = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());

                HashMap<String, String> map = new HashMap<>();
                map.put("img", String.valueOf(resID));
                map.put("dayName", GetDayName(year, month, counter));
                map.put("day", String.valueOf(counter));
                map.put("date", GetPersianDate(year, month, counter));

                listItem.add(map);
                counter++;
            }
        }
        // The two arrays pair up by index, so each map key fills the view with the same position.
        SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.list_calendar_item, new String[]{
                "img", "dayName", "day", "date"
        }, new int[]{
                R.id.imgFeel, R.id.txtListDayTitle, R.id.txtDay, R.id.txtDate
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetData(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts the current-year Gregorian date to the Iranian calendar text through
     * DateManagement.
     */
    private String GetPersianDate(int year, int month, int day) {
        DateManagement dateManagement = new DateManagement(year, month, day);
        return dateManagement.getIranianDate();
    }

    /**
     * Shared with other classes in the package, since it is package-visible and static. The
     * negative cases are the markers set in InitializeComponents for the Editable or Blank, Future
     * and Burned states.
     */
    static String GetImage(int motion) {
        String imgName = null;
        switch (motion) {
            case -1:
                imgName = "white";
                break;
            case -10:
                imgName = "ic_future256";
                break;
            case -20:
                imgName = "ic_burn256";
                break;
            case 0:
                imgName = "ic_angry256";
                break;
            case 25:
                imgName = "ic_sad256";
                break;
            case 50:
                imgName = "ic_normal256";
                break;
            case 75:
                imgName = "ic_smile256";
                break;
            case 100:
                imgName = "ic_happy256";
                break;
            default:
                break;
        }
        return imgName;
    }

    /**
     * Only the text from the first '{' through the last '}' is parsed, so anything around the
     * object is dropped. With "x{"a":1}y" the parsed text is {"a":1}. If there is no brace, or the
     * JSON is invalid, an empty object is returned instead.
     */
    private JSONObject ConvertToJSON(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1));
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Throws JSONException when the day key is absent, which InitializeComponents treats as the
     * end of the data.
     */
    private String GetMotion(JSONObject result, String day) throws JSONException {
        String motion = result.getString(day);
        return motion;
    }

    private String GetDayName(int year, int month, int day) {
        // Parsing "5-3-2024" with the pattern "dd-MM-yyyy" still succeeds, because
        // SimpleDateFormat accepts single-digit fields.
        SimpleDateFormat inFormat = new SimpleDateFormat("dd-MM-yyyy");
        String stringDate = String.valueOf(day) + "-" + String.valueOf(month) + "-" + String.valueOf(year);
        Date date = null;
        try {
            date = inFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // "EEEE" gives the full weekday name in the device's default locale.
        SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");
        String goal = outFormat.format(date);
        return goal;
    }

    private void GetData(int position) {
        new GetDataFromWebService(position).execute();
    }

    class GetDataFromWebService extends AsyncTask<Void, Void, Void> {
        private int selectedDay;
        private HttpResponse response;

        /**
         * Holds the list position. It is turned into a day number only in doInBackground.
         */
        public GetDataFromWebService(int position) {
            selectedDay = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ListCalendarActivity.this);
            progressDialog.setMessage("Getting data...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This performs network access, so it has to run here, off the main thread. The result
            // is kept in the shared field for onPostExecute.
            flag = isConnected(ListCalendarActivity.this);
            String email = null;
            String password = null;
            if (flag) {
                DatabaseManagement databaseManagement = new DatabaseManagement(ListCalendarActivity.this);
                Cursor cursor = databaseManagement.GetUser();
                if (cursor.getCount() > 0) {
                    // If several user rows exist, the last one supplies the credentials.
                    while (cursor.moveToNext()) {
                        email = cursor.getString(0);
                        password = cursor.getString(1);
                    }
                    // Adds the first day back to the row position. With First=32, tapping position
                    // 3 requests d=35, the same key that row was built from.
                    selectedDay = firstDayBack + selectedDay;
                    // When there is no stored user, response stays null, and SendDataToService
                    // then reports no internet access.
                    response = MainActivity.GetResponse("http://service.example/feelingerservice.asmx/getviewday?txtemail=" + EncodeParameter(email) + "&txtpassword=" + EncodeParameter(password)
                            + "&d=" + selectedDay + "&y=" + Calendar.getInstance().get(Calendar.YEAR));
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (flag) {
                SendDataToService(response);
            } else {
                Toast.makeText(ListCalendarActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed only after the result has been handled, so a following
            // screen starts while it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Having an active network is not enough: the method also needs a 200 status from a probe
     * request to a fixed web address, within 3-second connect and read limits. Any IOException
     * gives false.
     */
    public boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.isConnected()) {
                try {
                    URL url = new URL("http://www.google.com/");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setRequestProperty("User-Agent", "test");
                    urlc.setRequestProperty("Connection", "close");
                    urlc.setConnectTimeout(3000);
                    urlc.setReadTimeout(3000);
                    urlc.connect();
                    boolean connected = urlc.getResponseCode() == 200;
                    urlc.disconnect();
                    return connected;
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    // Escapes a value for use in the query string
    private String EncodeParameter(String value) {
        // A null value is returned unchanged and is never encoded.
        if (value == null) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Only a 200 reply is read. A null or non-200 response shows the no-internet toast.
     */
    private void SendDataToService(HttpResponse response) {
        try {
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                String result = StreamToString(response.getEntity().getContent());
                JSONObject jsonObject = ConvertToJSON(result);
                try {
                    // A missing "task" key throws, and the exception text is shown as a toast.
                    if (!CheckTask(jsonObject)) {
                        ShowDialog();
                    } else {
                        Intent viewDay = new Intent(this, ViewDayActivity.class);
                        // Passes on the full raw reply, not the trimmed JSON.
                        viewDay.putExtra("json", result);
                        startActivity(viewDay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, String.valueOf(e), Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(this, "Can not access to internet.", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines with no separator, so line breaks in the body are lost. Bytes are decoded
     * with the platform default charset.
     */
    private String StreamToString(InputStream data) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bfr = new BufferedReader(new InputStreamReader(data));
        try {
            String line;
            while ((line = bfr.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    private boolean CheckTask(JSONObject result) throws JSONException {
        // parseBoolean gives true only for "true", ignoring case. Any other text counts as no
        // information for the day.
        boolean task = Boolean.parseBoolean(result.getString("task"));
        return task;
    }

    private void ShowDialog() {
        // The OK button has an empty handler, so the dialog just closes.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("To this day, there is no information").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        alertDialog.show();
    }
}
