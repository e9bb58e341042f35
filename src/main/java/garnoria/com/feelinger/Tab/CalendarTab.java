/*
 * Shows twelve month buttons and, when one is tapped, fetches that month's calendar from a web
 * service and opens ListCalendarActivity with it. BtnMonthClick turns the tapped button into a
 * day-of-year range and month number held in fields, then starts GetDataFromWebService. The task's
 * background step checks connectivity, reads the stored email and password, and requests that
 * range for the current year. Its UI-thread step then hands the response to SendDataToService. The
 * fields flag and response carry results from the background step to the UI step, so they are only
 * read after doInBackground has finished.
 */
package garnoria.com.feelinger.Tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import garnoria.com.feelinger.DatabaseManagement;
import garnoria.com.feelinger.ListCalendarActivity;
import garnoria.com.feelinger.MainActivity;
import garnoria.com.feelinger.R;

public class CalendarTab extends Activity {
    /**
     * First and last day of the year for the selected month, counted from 1. BtnMonthClick sets
     * them before each request, and they are sent both as query parameters and as intent extras.
     */
    private int firstDay;
    private int lastDay;
    /**
     * Month number 1 to 12 of the last tapped month button. It stays 0 until a month is tapped,
     * which also keeps the leap-year shift from applying.
     */
    private int monthSelected;
    /**
     * Created anew in each onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Result of isConnected from the latest background run; onPostExecute reads it to choose
     * between handling the response and showing the offline toast.
     */
    private Boolean flag = false;
    /**
     * Last web-service response. It is assigned only when connectivity succeeded and a user row
     * exists; otherwise it keeps its previous value, which is null before the first request.
     */
    private HttpResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setTextSize(25);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText("This Is Tab1 Activity");
        // The layout must contain the twelve month buttons that InitializeComponents looks up by
        // id.
        setContentView(R.layout.fragment_calendar);
        InitializeComponents();
    }

    /**
     * Gives every month button the shared font, its own touch listener for the pressed and
     * released background, and a separate BtnMonthClick instance. The click handler tells months
     * apart by view id, so all those instances behave alike.
     */
    private void InitializeComponents() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu.ttf");
        Button btnJanuary = (Button) findViewById(R.id.btnJanuary);
        btnJanuary.setOnTouchListener(new BtnJanuaryOnTouch());
        btnJanuary.setTypeface(font);
        btnJanuary.setOnClickListener(new BtnMonthClick());
        Button btnFebruary = (Button) findViewById(R.id.btnFebruary);
        btnFebruary.setOnTouchListener(new BtnFebruaryOnTouch());
        btnFebruary.setTypeface(font);
        btnFebruary.setOnClickListener(new BtnMonthClick());
        Button btnMarch = (Button) findViewById(R.id.btnMarch);
        btnMarch.setOnTouchListener(new BtnMarchOnTouch());
        btnMarch.setTypeface(font);
        btnMarch.setOnClickListener(new BtnMonthClick());
        Button btnApril = (Button) findViewById(R.id.btnApril);
        btnApril.setOnTouchListener(new BtnAprilOnTouch());
        btnApril.setTypeface(font);
        btnApril.setOnClickListener(new BtnMonthClick());
        Button btnMay = (Button) findViewById(R.id.btnMay);
        btnMay.setOnTouchListener(new BtnMayOnTouch());
        btnMay.setTypeface(font);
        btnMay.setOnClickListener(new BtnMonthClick());
        Button btnJune = (Button) findViewById(R.id.btnJune);
        btnJune.setOnTouchListener(new BtnJuneOnTouch());
        btnJune.setTypeface(font);
        btnJune.setOnClickListener(new BtnMonthClick());
        Button btnJuly = (Button) findViewById(R.id.btnJuly);
        btnJuly.setOnTouchListener(new BtnJulyOnTouch());
        btnJuly.setTypeface(font);
        btnJuly.setOnClickListener(new BtnMonthClick());
        Button btnAugust = (Button) findViewById(R.id.btnAugust);
        btnAugust.setOnTouchListener(new BtnAugustOnTouch());
        btnAugust.setTypeface(font);
        btnAugust.setOnClickListener(new BtnMonthClick());
        Button btnSeptember = (Button) findViewById(R.id.btnSeptember);
        btnSeptember.setOnTouchListener(new BtnSeptemberOnTouch());
        btnSeptember.setTypeface(font);
        btnSeptember.setOnClickListener(new BtnMonthClick());
        Button btnOctober = (Button) findViewById(R.id.btnOctober);
        btnOctober.setOnTouchListener(new BtnOctoberOnTouch());
        btnOctober.setTypeface(font);
        btnOctober.setOnClickListener(new BtnMonthClick());
        Button btnNovember = (Button) findViewById(R.id.btnNovember);
        btnNovember.setOnTouchListener(new BtnNovemberOnTouch());
        btnNovember.setTypeface(font);
        btnNovember.setOnClickListener(new BtnMonthClick());
        Button btnDecember = (Button) findViewById(R.id.btnDecember);
        btnDecember.setOnTouchListener(new BtnDecemberOnTouch());
        btnDecember.setTypeface(font);
        btnDecember.setOnClickListener(new BtnMonthClick());
    }

    /**
     * An AsyncTask instance can run only once, so a new task is created for every tap.
     */
    private void GetData() {
        new GetDataFromWebService().execute();
    }

    /**
     * Returns true only when the device reports an active, connected network and a real HTTP
     * request answers with status 200 within the 3-second connect and read timeouts. Any
     * IOException leaves the result false. Because it does network I/O, it is called from
     * doInBackground rather than on the UI thread.
     */
    public boolean isConnected(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            try {
                URL url = new URL("http://www.google.com/");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(3000);
                urlc.setReadTimeout(3000);
                urlc.connect();
                connected = (urlc.getResponseCode() == 200);
                urlc.disconnect();
            } catch (IOException e) {
            }
        }
        return connected;
    }

    /**
     * Runs on the UI thread after the request. On HTTP 200 it reads the whole body into a string
     * and starts ListCalendarActivity with it under the extra "json", along with the month number
     * and the day range. A null response or any other status shows the offline toast. If
     * getContent throws, the error is only logged and no activity starts.
     */
    private void SendDataToService(HttpResponse response, int first, int last) {
        try {
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String XML = StreamToString(response.getEntity().getContent());
                Intent lstShowCalendar = new Intent(this, ListCalendarActivity.class);
                lstShowCalendar.putExtra("Month", monthSelected);
                lstShowCalendar.putExtra("json", XML);
                lstShowCalendar.putExtra("First", first);
                lstShowCalendar.putExtra("Last", last);
                startActivity(lstShowCalendar);
            } else
                Toast.makeText(this, "Can not access to internet.", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * readLine strips line breaks and the lines are appended with nothing between them, so "a\nb"
     * becomes "ab". A read error is logged, and the text read up to that point is returned.
     */
    private String StreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader bfr = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = bfr.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Cuts the text down to the span from the first "{" to the last "}" inclusive before parsing,
     * so <string>{"k":1}</string> becomes {"k":1}. Malformed JSON is logged and yields null.
     */
    private JSONObject ConvertToJSON(String contentJson) {
        try {
            JSONObject jsonObject = new JSONObject(
                    contentJson.substring(contentJson.indexOf("{"),
                            contentJson.lastIndexOf("}") + 1
                    ));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the "athenticate" field as text. Boolean.parseBoolean gives true only for "true" in
     * any letter case, and a missing key throws JSONException to the caller.
     */
    private boolean CheckAuthenticate(JSONObject jsonobject) throws JSONException {
        boolean status = Boolean.parseBoolean(jsonobject.getString("athenticate"));
        return status;

    }

    /**
     * Returns the "nextpage" string; a missing key throws JSONException to the caller.
     */
    private String NavigateToPage(JSONObject obj) throws JSONException {
        String nextPage = obj.getString("nextpage");
        return nextPage;
    }

    /**
     * Blocks the screen with a progress dialog while the worker step talks to the network.
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread.
     */
    class GetDataFromWebService extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CalendarTab.this);
            progressDialog.setMessage("Get calendar...");
            // Turning off both kinds of cancel means neither touches nor the back key close the
            // dialog, so it stays up until onPostExecute.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = isConnected(CalendarTab.this);
            String email = null;
            String password = null;
            if (flag) {
                DatabaseManagement databaseManagement = new DatabaseManagement(CalendarTab.this);
                Cursor _cursor = databaseManagement.GetUser();
                // If several user rows exist, the loop keeps the last row's email and password.
                // With no rows no request is made, and response keeps its earlier value.
                if (_cursor.getCount() > 0) {
                    while (_cursor.moveToNext()) {
                        email = _cursor.getString(0);
                        password = _cursor.getString(1);
                    }
                    // Both credentials pass through MainActivity.EncodeParameter. The day range
                    // and the current year from the device clock complete the query.
                    response = MainActivity.GetResponse("http://app.example/service.asmx/getcalendar?txtemail=" + MainActivity.EncodeParameter(email) + "&txtpassword=" + MainActivity.EncodeParameter(password)
                            + "&first=" + firstDay + "&last=" + lastDay + "&getyear=" + Calendar.getInstance().get(Calendar.YEAR));
                }
                _cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A false flag means no usable network, so the response is not inspected at all. The
            // dialog is dismissed in both cases.
            if (flag)
                SendDataToService(response, firstDay, lastDay);
            else
                Toast.makeText(CalendarTab.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            // The isShowing check keeps dismiss from being called on a dialog that is no longer
            // shown.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Maps the tapped button's view id to that month's day-of-year range in a 365-day year. For
     * example, February is 32 to 59 because January takes days 1 to 31 and February adds 28 more.
     * An id not listed leaves the previous range and month unchanged but still starts a request.
     */
    public class BtnMonthClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnJanuary:
                    firstDay = 1;
                    lastDay = 31;
                    monthSelected = 1;
                    break;
                case R.id.btnFebruary:
                    firstDay = 32;
                    lastDay = 59;
                    monthSelected = 2;
                    break;
                case R.id.btnMarch:
                    firstDay = 60;
                    lastDay = 90;
                    monthSelected = 3;
                    break;
                case R.id.btnApril:
                    firstDay = 91;
                    lastDay = 120;
                    monthSelected = 4;
                    break;
                case R.id.btnMay:
                    firstDay = 121;
                    lastDay = 151;
                    monthSelected = 5;
                    break;
                case R.id.btnJune:
                    firstDay = 152;
                    lastDay = 181;
                    monthSelected = 6;
                    break;
                case R.id.btnJuly:
                    firstDay = 182;
                    lastDay = 212;
                    monthSelected = 7;
                    break;
                case R.id.btnAugust:
                    firstDay = 213;
                    lastDay = 243;
                    monthSelected = 8;
                    break;
                case R.id.btnSeptember:
                    firstDay = 244;
                    lastDay = 273;
                    monthSelected = 9;
                    break;
                case R.id.btnOctober:
                    firstDay = 274;
                    lastDay = 304;
                    monthSelected = 10;
                    break;
                case R.id.btnNovember:
                    firstDay = 305;
                    lastDay = 334;
                    monthSelected = 11;
                    break;
                case R.id.btnDecember:
                    firstDay = 335;
                    lastDay = 365;
                    monthSelected = 12;
                    break;
                default:
                    break;
            }
            //A leap year's February has 29 days: it ends a day later, and each later month starts and ends a day later
            if (new GregorianCalendar().isLeapYear(Calendar.getInstance().get(Calendar.YEAR)) && monthSelected > 1) {
                // Worked through for a leap year: February only gains a later end, becoming 32 to
                // 60, while March moves both ends to 61 to 91. January is excluded by the
                // monthSelected > 1 test.
                if (monthSelected > 2)
                    firstDay++;
                lastDay++;
            }
            // The adjusted range is what gets sent; the year for the request is read again from
            // the device clock inside the task.
            GetData();
        }
    }

    /**
     * Each month has its own listener that swaps the button background to the pressed image on
     * ACTION_DOWN and back to the released image on ACTION_UP. Other actions leave the background
     * as it is.
     */
    public class BtnDecemberOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_december_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_december_up);
            }
            // Returning false leaves the touch event unconsumed, so the button's normal click
            // handling still reaches BtnMonthClick.
            return false;
        }
    }

    public class BtnNovemberOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_november_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_november_up);
            }
            return false;
        }
    }

    public class BtnOctoberOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_october_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_october_up);
            }
            return false;
        }
    }

    public class BtnSeptemberOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_september_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_september_up);
            }
            return false;
        }
    }

    public class BtnAugustOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_august_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_august_up);
            }
            return false;
        }
    }

    public class BtnJulyOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_july_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_july_up);
            }
            return false;
        }
    }

    public class BtnJuneOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_june_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_june_up);
            }
            return false;
        }
    }

    public class BtnMayOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_may_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_may_up);
            }
            return false;
        }
    }

    public class BtnAprilOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_april_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_april_up);
            }
            return false;
        }
    }

    public class BtnMarchOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_march_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_march_up);
            }
            return false;
        }
    }

    public class BtnFebruaryOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_february_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_february_up);
            }
            return false;
        }
    }

    /**
     * Same pattern as the other month listeners, using January's pressed and released images.
     */
    public class BtnJanuaryOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_january_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_january_up);
            }
            return false;
        }
    }
}
