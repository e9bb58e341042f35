/*
 * Daily question screen where the user picks one of five feeling images and may write an
 * explanation. BtnSaveClick passes the chosen score, the day and year extras and the explanation
 * to TodayFeelingActivity. On creation the screen finishes MainActivity.activity if it is set. If
 * the local database holds no user, it saves one built from the registration extras. It also holds
 * a login path: CheckAccessToInternet checks connectivity and calls the login service with the
 * stored credentials. SendDataToService then parses the JSON reply and opens MainPage when the
 * next page mentions calendar. The email, password, flag, response and progressDialog fields are
 * shared between these methods and the task.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import garnoria.com.feelinger.Tab.MainPage;

public class QuestionActivity extends ActionBarActivity {

    private String day, year;
    /**
     * Created during field initialisation, before onCreate runs, with the activity as its context;
     * CheckUser is its first use.
     */
    DatabaseManagement databaseManagement = new DatabaseManagement(this);
    private Boolean flag = false;
    private ProgressDialog progressDialog;
    private HttpResponse response;
    private String email = "", password = "";
    /**
     * -1 means no feeling is picked yet. ImageClick sets 0, 25, 50, 75 or 100, and BtnSaveClick
     * goes on only when the value is above -1.
     */
    private int motion = -1;
    /**
     * Static reference to the live instance, set at the end of onCreate, in the same way
     * MainActivity.activity is the reference this screen uses to finish that screen.
     */
    public static Activity activityQuestion;
    /**
     * Only today gets a starting value, a single space, which is what SaveUser stores for it; the
     * other fields stay null unless CheckUser fills them.
     */
    private String nickname, birthday, birthmonth, birthyear, timezone, today = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_question);
        //--------Finishes activities
        if (MainActivity.activity != null)
            MainActivity.activity.finish();
        //-------
        InitializeComponents();
        CheckUser();
        //--
        activityQuestion = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //--Private Functions--------------------------------------------------
    private void InitializeComponents() {
        //Text type Face
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu.ttf");

        //Question
        TextView txtQuestion = (TextView) findViewById(R.id.txtQuestion);
        //Explain
        TextView txtExplain = (TextView) findViewById(R.id.txtExplain);
        //Font Type Change
        txtQuestion.setTypeface(font);
        txtExplain.setTypeface(font);
        //btnSave
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(font);
        btnSave.setOnTouchListener(new BtnTouchListener());
        //--Gets day and year
        Intent in = getIntent();
        // Used only to forward to TodayFeelingActivity; each is null if the caller did not supply
        // it.
        day = in.getStringExtra("day");
        year = in.getStringExtra("year");
    }

    private void CheckUser() {
        Intent in = getIntent();
        Cursor c = databaseManagement.GetUser();
        // An existing row supplies the login credentials, with the last row winning if there are
        // several; only an empty table leads to saving a new user.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                email = c.getString(0);
                password = c.getString(1);
            }
        } else {

            //Gets email & password,newUser
            email = in.getStringExtra("email");
            password = in.getStringExtra("password");
            nickname = in.getStringExtra("nickname");
            birthyear = in.getStringExtra("birthyear");
            birthmonth = in.getStringExtra("birthmonth");
            birthday = in.getStringExtra("birthday");
            timezone = in.getStringExtra("timezone");
            // Joined as year/month/day with slashes; a missing extra appears as the text "null"
            // inside the string.
            String birthdate = birthyear + "/" + birthmonth + "/" + birthday;
            //Save User
            databaseManagement.SaveUser(email, password, nickname, birthdate, timezone, today);
        }
        // The cursor is closed on both branches, after its rows have been read.
        c.close();
    }


    //--Events-----------------------------------------------------
    public void BtnSaveClick(View view) throws InterruptedException {

        TextView txtExplain = (TextView) findViewById(R.id.txtExplain);
        //Edits value such as enter for sends to service
        String explainVal = String.valueOf(txtExplain.getText()).replaceAll("[\\t\\n\\r]", "@@@");
        // The intent is built before the check, but startActivity runs only once a feeling has
        // been picked; otherwise a toast asks for one and the screen stays open.
        Intent intent = new Intent(this, TodayFeelingActivity.class);
        intent.putExtra("truthemotion", motion);
        intent.putExtra("day", day);
        intent.putExtra("year", year);
        intent.putExtra("explain", explainVal);
        //Showing Message
        if (motion > -1) {
            startActivity(intent);
        } else
            Toast.makeText(getBaseContext(), "Please select feel", Toast.LENGTH_LONG).show();

    }

    //select Emotion
    public void ImageClick(View view) {
        // The tapped image is copied into imgEmpty as a preview; a view id not listed below
        // changes neither the preview nor motion.
        ImageView imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        switch (view.getId()) {
            case R.id.imgHappy:
                imgEmpty.setImageResource(R.drawable.ic_happy256);
                motion = 100;
                break;
            case R.id.imgSmile:
                imgEmpty.setImageResource(R.drawable.ic_smile256);
                motion = 75;
                break;
            case R.id.imgNormal:
                imgEmpty.setImageResource(R.drawable.ic_normal256);
                motion = 50;
                break;
            case R.id.imgSad:
                imgEmpty.setImageResource(R.drawable.ic_sad256);
                motion = 25;
                break;
            case R.id.imgAngry:
                imgEmpty.setImageResource(R.drawable.ic_angry256);
                motion = 0;
                break;
        }
    }

    /**
     * Same two-stage check as the nickname screen: a connected active network, then a 200 from an
     * HTTP GET within 3-second timeouts. The call blocks, which is why it runs inside
     * doInBackground.
     */
    public boolean isConnected(Context context) {
        //Is network available
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                //Is Internet access available
                URL url = new URL("http://www.google.com/");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(3000);
                urlc.setReadTimeout(3000);
                urlc.connect();
                boolean connected = urlc.getResponseCode() == 200;
                urlc.disconnect();
                if (connected) return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    private void SendDataToService(HttpResponse response) {
        try {
            // A null response or a non-200 status does nothing here and shows no toast; the caller
            // still dismisses the progress dialog.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                //Converts to JsonObject
                String result = StreamToString(response.getEntity().getContent());
                JSONObject jsonObject = ConvertToJSON(result);

                try {
                    //IF : Authenticate succeeded else : message
                    if (CheckAuthenticate(jsonObject)) {
                        //Navigating to Calendar
                        if (NavigateToPage(jsonObject).contains("calendar"))
                            startActivity(new Intent(this, MainPage.class));
                        // The screen closes after any successful authentication, whether or not
                        // MainPage was started.
                        finish();
                    } else {
                        Toast.makeText(this, "Invalid Username Or Password.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A missing "athenticate" or "nextpage" key ends up here, so the reply is
                    // dropped without any message.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators, so a reply spread over several lines becomes one
     * string; on a read error it returns what was read so far.
     */
    private String StreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bfr = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            while ((line = bfr.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private JSONObject ConvertToJSON(String result) {
        JSONObject jsonObject = null;
        try {
            // Takes the text from the first "{" to the last "}", so an object wrapped in other
            // text is still parsed; for example "<string>{"a":1}</string>" yields {"a":1}.
            jsonObject = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1));
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            // With no braces, indexOf returns -1 and substring throws; bad JSON throws
            // JSONException. Both cases give an empty object, so the later getString calls throw
            // JSONException.
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    private boolean CheckAuthenticate(JSONObject jsonObject) throws JSONException {
        // The value is read as text; parseBoolean gives true only for "true", ignoring case, and
        // false for anything else, including "1".
        boolean authenticate = Boolean.parseBoolean(jsonObject.getString("athenticate"));
        return authenticate;
    }

    private String NavigateToPage(JSONObject jsonObject) throws JSONException {
        String navigate = jsonObject.getString("nextpage");
        return navigate;
    }
    //----------------------------------------------------------------

    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(QuestionActivity.this);
            progressDialog.setMessage("Redirecting...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The credentials come from the email and password fields filled by CheckUser in
            // onCreate.
            flag = isConnected(getBaseContext());
            // When offline, no request is made and response keeps whatever value it had before.
            if (flag)
                response = MainActivity.GetResponse("http://feelinger.com/feelingerservice.asmx/login?txtemail=" + MainActivity.EncodeParameter(email) + "&txtpassword=" + MainActivity.EncodeParameter(password));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //Did we able to access to internet
            if (flag) {
                // SendDataToService does nothing for a null or non-200 response, so only the
                // offline case produces a toast here.
                SendDataToService(response);
            } else {
                Toast.makeText(QuestionActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    //-Inner Class---------------------------------------------------
    private class BtnTouchListener implements View.OnTouchListener {

        /**
         * Swaps between the pressed and released drawables; returning false lets the layout's
         * click handler still receive the tap.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_sign_in_up_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_sign_in_up_up);
            }
            return false;
        }
    }

}
