/*
 * Runs the sign-up screen: it collects nickname, email, password, gender and birth date, checks
 * them locally, then uses a background task to confirm internet access and call the signup web
 * service. The gender handlers fill the shared sex field, and SignUpBtn refuses to start the task
 * until it is set. CheckAccessToInternet reads the views on the UI thread, makes the network calls
 * in the background and hands the reply to ConnectToService. That method parses it and either
 * opens QuestionActivity or shows a toast. The flag and progressDialog fields link the task's
 * stages.
 */
package garnoria.com.feelinger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends ActionBarActivity {

    /**
     * Created in onPreExecute and dismissed in onPostExecute; it is a field so that both stages
     * can reach it.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until a gender icon is tapped, and the last tap wins. It is sent unencoded as the
     * truthgender query value.
     */
    private String sex;
    /**
     * Written on the background thread by doInBackground and read back in onPostExecute to choose
     * between parsing the reply and showing the no-internet toast.
     */
    private Boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sign_up);
        // The up arrow shown here is handled in onOptionsItemSelected, which finishes this screen.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        InitializeComponents();
    }

    private void InitializeComponents() {
        // One font loaded from assets is shared by the three text fields and the button.
        Typeface fontUbuntu = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu.ttf");

        TextView txtNickname = (TextView) findViewById(R.id.nickName);
        TextView txtemail = (TextView) findViewById(R.id.email);
        TextView txtPassword = (TextView) findViewById(R.id.password);
        txtNickname.setTypeface(fontUbuntu);
        txtemail.setTypeface(fontUbuntu);
        txtPassword.setTypeface(fontUbuntu);

        Button btnSignUp = (Button) findViewById(R.id.signUpBtn);
        btnSignUp.setTypeface(fontUbuntu);
        // Swaps the button background on press and release; it does not consume the touch, so the
        // click still reaches its handler.
        btnSignUp.setOnTouchListener(new BtnTouchListener());


        Spinner ddlMonth = (Spinner) findViewById(R.id.ddlMonth);
        Spinner ddlDay = (Spinner) findViewById(R.id.ddlDay);
        Spinner ddlYear = (Spinner) findViewById(R.id.ddlYear);

        // Month labels come from a resource array, but the month that is sent is derived from the
        // selected position, not from this text.
        String[] month = getResources().getStringArray(R.array.month);
        String[] day = getResources().getStringArray(R.array.day);
        ArrayAdapter<String> monthArray = new ArrayAdapter<String>(SignUpActivity.this, android.R.layout.simple_spinner_item, month);
        ArrayAdapter<String> dayArray = new ArrayAdapter<String>(SignUpActivity.this, android.R.layout.simple_spinner_item, day);
        ddlMonth.setAdapter(monthArray);
        ddlDay.setAdapter(dayArray);

        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        List<String> YearList = new ArrayList<String>();
        // Fills years from 1940 up to the year after the current one inclusive, which is current
        // year minus 1938 entries.
        for (int i = 1940; i <= year + 1; i++) {
            YearList.add(String.valueOf(i));
        }
        ArrayAdapter<String> yearArray = new ArrayAdapter<String>(SignUpActivity.this, android.R.layout.simple_spinner_item, YearList );
        ddlYear.setAdapter(yearArray);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any menu, so the action bar offers only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        if (item.getItemId() == android.R.id.home) {
            finish();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure, either as an error on
     * its field or, for gender, as a toast. The sign-up task starts only when every check passes.
     */
    public void SignUpBtn(View view) throws InterruptedException {
        EditText txtemail = (EditText) findViewById(R.id.email);
        EditText txtpassword = (EditText) findViewById(R.id.password);
        EditText txtNickname = (EditText) findViewById(R.id.nickName);
        String emailValue = String.valueOf(txtemail.getText());
        String passwordValue = String.valueOf(txtpassword.getText());
        String nicknameValue = String.valueOf(txtNickname.getText());
        if (nicknameValue == null || nicknameValue.length() < 3) {
            txtNickname.setError("Invalid Nickname");
        } else if (!ValidationEmail(emailValue)) {
            txtemail.setError("Invalid Email");
        } else if (!ValidationPassword(passwordValue)) {
            txtpassword.setError("Invalid Password");
        } else if (sex == null) {
            Toast.makeText(SignUpActivity.this, "Please select gender", Toast.LENGTH_LONG).show();
        } else {
            new CheckAccessToInternet().execute();
        }
    }

    private boolean ValidationEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private boolean ValidationPassword(String password) {
        boolean flag = false;
        // A password must be non-null and at least 6 characters long; nothing else is checked.
        if (password != null && password.length() >= 6) {
            flag = true;
        }
        return flag;
    }

    public void BtnMaleClick(View view) {
        ImageView imgMale = (ImageView) findViewById(R.id.imgMale);
        ImageView imgFemale = (ImageView) findViewById(R.id.imgFemale);
        // The chosen icon gets its _p drawable and the other gets _m, so the pair always shows
        // which gender is selected.
        imgMale.setImageResource(R.drawable.ic_male_p);
        imgFemale.setImageResource(R.drawable.ic_female_m);
        sex = "male";
    }

    public void BtnFemaleClick(View view) {
        ImageView imgMale = (ImageView) findViewById(R.id.imgMale);
        ImageView imgFemale = (ImageView) findViewById(R.id.imgFemale);
        imgMale.setImageResource(R.drawable.ic_male_m);
        imgFemale.setImageResource(R.drawable.ic_female_p);
        sex = "female";
    }

    /**
     * Reports true only when there is an active connected network and an HTTP request to a public
     * site returns 200. Connect and read each time out after 3 seconds. Any IOException leaves
     * false. This does blocking network I/O, so it is called from doInBackground and not from the
     * UI thread.
     */
    public boolean isConnected(Context context) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                try {
                    URL url = new URL("http://www.google.com/");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setRequestProperty("User-Agent", "test");
                    urlc.setRequestProperty("Connection", "close");
                    urlc.setConnectTimeout(3000);
                    urlc.setReadTimeout(3000);
                    urlc.connect();
                    flag = (urlc.getResponseCode() == 200);
                    urlc.disconnect();
                } catch (IOException ex) {

                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Runs on the UI thread from onPostExecute. A missing or non-200 response shows the internet
     * toast. If "task" is not true, it reports an existing email. A reply with no usable JSON
     * becomes an empty object, so reading "task" throws JSONException and shows "Can not sign up."
     * An IOException is only printed, with no toast.
     */
    private void ConnectToService(HttpResponse response, String email, String passwordEncode, String nickName, String timezone, String birthYear, String birthMonth, String birthDay) {
        try {
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = StreamToString(response.getEntity().getContent());
                JSONObject jsonObject = ConvertToJSON(result);
                if (CheckTask(jsonObject)){
                    Intent question = new Intent(this, QuestionActivity.class);
                    question.putExtra("email", email);
                    // Passes on the password with tab and line-break characters already replaced,
                    // not the URL-encoded form.
                    question.putExtra("password", passwordEncode);
                    // Year and day come from the server reply, unlike the birth values, which come
                    // from the spinners.
                    question.putExtra("year", jsonObject.getString("year"));
                    question.putExtra("day", jsonObject.getString("day"));
                    question.putExtra("nickname", nickName);
                    question.putExtra("birthyear", birthYear);
                    question.putExtra("birthmonth", birthMonth);
                    question.putExtra("birthday", birthDay);
                    question.putExtra("timezone", timezone);
                    startActivity(question);
                    // Finishing removes sign-up from the back stack, so pressing back on the
                    // question screen does not return here.
                    finish();
                } else
                    Toast.makeText(SignUpActivity.this, "Email already exists.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SignUpActivity.this, "Cannot access to internet", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SignUpActivity.this, "Can not sign up.", Toast.LENGTH_LONG).show();
        }
    }

    private String StreamToString(InputStream is) {
        StringBuilder builder = new StringBuilder();
        // Uses the platform default charset and joins lines with no separator, so line breaks in
        // the body are dropped.
        BufferedReader bfr = new BufferedReader(new InputStreamReader(is));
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

    private JSONObject ConvertToJSON(String result) {
        JSONObject jsonObject;
        try {
            // Keeps the text from the first '{' to the last '}' inclusive, so a wrapper such as
            // <string>{"task":"true"}</string> becomes {"task":"true"}. With no braces the
            // substring throws, and an empty object is returned instead.
            jsonObject = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1));
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    private int CalculateTimezone(String timezone) {
        // Expects the "Z" format of sign plus four digits: "+0330" gives 3*60+30 = 210 and "-0500"
        // gives -300.
        int hour = Integer.parseInt(timezone.substring(1, 3));//chand sate
        int min = Integer.parseInt(timezone.substring(3, 5));//chand daghighe
        int sum = hour * 60 + min; // tadad daghighe
        return timezone.startsWith("-") ? -sum : sum;

    }

    private boolean CheckTask(JSONObject result) throws JSONException {
        // parseBoolean is true only for "true" in any letter case; any other value counts as
        // false. A missing key throws JSONException to the caller.
        boolean task = Boolean.parseBoolean(result.getString("task"));
        return task;
    }

    /**
     * Runs in three stages: onPreExecute reads the inputs on the UI thread, doInBackground does
     * the network work, and onPostExecute shows the result back on the UI thread.
     */
    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {
        private String emailValue, passwordValue, nicknameValue, yearValue, monthValue, dayValue, timezone;
        private HttpResponse response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SignUpActivity.this);
            progressDialog.setMessage("Signing up");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            EditText txtemail = (EditText) findViewById(R.id.email);
            EditText txtpassword = (EditText) findViewById(R.id.password);
            EditText txtNickname = (EditText) findViewById(R.id.nickName);
            emailValue = String.valueOf(txtemail.getText());
            // Each tab, CR or LF becomes "@@@", so "ab\tc" is sent as "ab@@@c".
            passwordValue = String.valueOf(txtpassword.getText()).replaceAll("[\\t\\n\\r]", "@@@");
            nicknameValue = String.valueOf(txtNickname.getText());

            Spinner year = (Spinner) findViewById(R.id.ddlYear);
            Spinner month = (Spinner) findViewById(R.id.ddlMonth);
            Spinner day = (Spinner) findViewById(R.id.ddlDay);

            yearValue = year.getSelectedItem().toString();
            // Month is the 1-based spinner position, so the first entry is sent as "1" whatever
            // its label. Year and day are sent as their item text.
            monthValue = String.valueOf(month.getSelectedItemPosition() + 1);
            dayValue = day.getSelectedItem().toString();

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // Formats the device's current UTC offset, which CalculateTimezone turns into signed
            // minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("Z");

            String timezoneString = sdf.format(cal.getTime());
            timezone = String.valueOf(CalculateTimezone(timezoneString));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // response is assigned only when this check succeeds; otherwise it keeps its earlier
            // value, null on a fresh task.
            flag = isConnected(getBaseContext());
            // Email, password and nickname go through MainActivity.EncodeParameter. Timezone,
            // gender and birth values are appended as they are.
            if (flag)
                response = MainActivity.GetResponse("http://api.example/appservice.asmx/signup?" + "txtemail=" + MainActivity.EncodeParameter(emailValue) + "&txtpassword=" + MainActivity.EncodeParameter(passwordValue)
                        + "&nickname=" + MainActivity.EncodeParameter(nicknameValue) + "&truthtimezone=" + timezone + "&truthgender=" + sex + "&birthyear=" + yearValue + "&birthmonth=" + monthValue + "&birthday=" + dayValue);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (flag) {
                ConnectToService(response, emailValue, passwordValue, nicknameValue, timezone, yearValue, monthValue, dayValue);
            } else {
                Toast.makeText(SignUpActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            }

            // Dismissed only after ConnectToService has run, so the dialog stays up through
            // parsing and any activity launch.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class BtnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_sign_in_up_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_sign_in_up_up);
            }
            // Returning false lets the view go on handling the event, so the normal click still
            // fires.
            return false;
        }
    }
}
