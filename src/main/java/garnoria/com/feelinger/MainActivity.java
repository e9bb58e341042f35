/*
 * Serves as the start screen. It makes sure the local database exists, and when a user is stored
 * it signs in with the service in the background and moves to the page the service names. If the
 * bundled database is missing, it is first copied from the app assets. With a stored user, the
 * sign-in and sign-up buttons are hidden while a login request runs. The reply decides between
 * QuestionActivity, MainPage or a return to SignInActivity after the stored user is deleted. The
 * static helpers for connectivity checks, URL encoding, HTTP GET and JSON trimming are also used
 * by other screens of the package.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import garnoria.com.feelinger.Tab.MainPage;

public class MainActivity extends ActionBarActivity {
    /**
     * Both are filled from a successful login reply and read through the class rather than an
     * instance.
     */
    public static String NewVersionName;
    public static String DownloadLink;
    /**
     * Set at the end of onCreate, after the sign-in task may already have been started.
     */
    public static Activity activity;
    private ProgressDialog progressDialog;
    private String userName, password;
    private Boolean flag = false;
    private HttpResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, and setContentView has to
        // run before the two checks below, which look up the buttons.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        ShowNotification();
        CheckDatabaseAndUser();
        InitializeComponents();

        activity = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (keyCode) {
            // Consuming the menu key keeps the default menu handling from running.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    public void BtnSignInClick(View view) {
        startActivity(new Intent(this, SignInActivity.class));
    }

    public void BtnSignUpClick(View view) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    public void ShowNotification() {
        // An explicit broadcast to NotificationReceiver with a custom action, sent on every launch
        // of this screen.
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setAction("garnoria.com.feelinger.SET_ALARM");
        this.sendBroadcast(intent);
    }

    public void CheckDatabaseAndUser() {
        DatabaseManagement databaseManagement = new DatabaseManagement(this);
        try {
            // On the first run only the database is copied, and the buttons keep their layout
            // visibility. The stored-user check waits for a later launch.
            File database = databaseManagement.CheckPath();
            if (!database.exists())
                databaseManagement.CopyDatabase(getBaseContext().getAssets().open("feelinger"), new FileOutputStream("/data/data/" + getPackageName() + "/databases/feelinger"));
            else {
                Button signIn = (Button) findViewById(R.id.btnSignIn);
                Button signUp = (Button) findViewById(R.id.btnSignUp);

                Cursor cursor = databaseManagement.GetUser();
                if (cursor.getCount() > 0) {
                    // Starts one sign-in task for each stored user row.
                    while (cursor.moveToNext()) {
                        userName = cursor.getString(0);
                        password = cursor.getString(1);

                        signIn.setVisibility(View.INVISIBLE);
                        signUp.setVisibility(View.INVISIBLE);

                        new CheckAccessToInternet().execute();
                    }
                } else {
                    signIn.setVisibility(View.VISIBLE);
                    signUp.setVisibility(View.VISIBLE);
                }
                cursor.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, String.valueOf(e), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void InitializeComponents() {
        Typeface font = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/Ubuntu.ttf");
        TextView txtFeelinger = (TextView) findViewById(R.id.txtFeelinger);
        txtFeelinger.setTypeface(font);

        Button signIn = (Button) findViewById(R.id.btnSignIn);
        Button signUp = (Button) findViewById(R.id.btnSignUp);

        signIn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu.ttf"));
        signUp.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu.ttf"));

        signIn.setOnTouchListener(new BtnTouchListener());
        signUp.setOnTouchListener(new BtnTouchListener());
    }

    public class BtnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the button's normal click handling still run after the
            // background swap.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setBackgroundResource(R.drawable.btn_touch_down);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                v.setBackgroundResource(R.drawable.btn_touch_up);
            return false;
        }
    }

    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Signing in...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The network probe and the login call both run here, off the main thread. The shared
            // fields carry their results to onPostExecute.
            flag = isConnected(getBaseContext());
            if (flag)
                response = GetResponse("http://service.example/feelingerservice.asmx/login?txtemail=" + EncodeParameter(userName) + "&txtpassword=" + EncodeParameter(password));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (flag)
                SendDataToService(response);
            else
                Toast.makeText(MainActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            //Not signed in: sign in and sign up are offered again
            if (!isFinishing()) {
                findViewById(R.id.btnSignIn).setVisibility(View.VISIBLE);
                findViewById(R.id.btnSignUp).setVisibility(View.VISIBLE);
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Requires a connected active network and a 200 status from a probe request, with 3-second
     * connect and read limits. IOException gives false, and the method must not run on the main
     * thread.
     */
    public static boolean isConnected(Context ctx) {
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
    public static String EncodeParameter(String value) {
        // null passes through unencoded. Otherwise "a b" becomes "a+b".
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
     * A null or non-200 response, or a reply missing any key read here, leaves the user on this
     * screen with no message.
     */
    private void SendDataToService(HttpResponse response) {
        try {
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                String result = StreamToString(response.getEntity().getContent());
                JSONObject jsonObject = ConvertToJSON(result);
                try {
                    // The key is read exactly as "athenticate". Its value counts as true only for
                    // "true", ignoring case.
                    if (CheckAuthenticate(jsonObject)) {
                        NewVersionName = jsonObject.getString("lastappversion");
                        DownloadLink = jsonObject.getString("lastappurl");
                        // The value is matched by substring, with "today" checked first. If it
                        // contains neither word, no page is opened, but the screen still finishes.
                        if (NavigateToPage(jsonObject).contains("today")) {
                            Intent question = new Intent(this, QuestionActivity.class);
                            question.putExtra("year", jsonObject.getString("year"));
                            question.putExtra("day", jsonObject.getString("day"));
                            question.putExtra("birthyear", jsonObject.getString("birthyear"));
                            question.putExtra("birthmonth", jsonObject.getString("birthmonth"));
                            question.putExtra("birthday", jsonObject.getString("birthday"));
                            question.putExtra("nickname", jsonObject.getString("nickname"));
                            question.putExtra("timezone", jsonObject.getString("timezone"));
                            startActivity(question);
                        } else if (NavigateToPage(jsonObject).contains("calendar")) {
                            startActivity(new Intent(this, MainPage.class));
                        }
                        finish();
                    } else {
                        DatabaseManagement databaseManagement = new DatabaseManagement(getBaseContext());
                        // A rejected login removes the stored credentials, so the next launch
                        // shows the sign-in and sign-up buttons instead of retrying.
                        databaseManagement.DeleteUserInfo();
                        Toast.makeText(this, "Invalid Username Or Password.", Toast.LENGTH_LONG).show();
                        Intent signIn = new Intent(this, SignInActivity.class);
                        startActivity(signIn);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Line breaks are dropped between lines, and decoding uses the platform default charset.
     */
    static String StreamToString(InputStream data) {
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

    /**
     * Keeps only the text from the first '{' to the last '}'. If there is no brace, or the JSON is
     * invalid, an empty object is returned rather than null.
     */
    static JSONObject ConvertToJSON(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1));
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    // The service's response to a call, its content read here, off the main thread; null when it does not answer
    public static HttpResponse GetResponse(String url) {
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The service's answer to a call, or null when it does not answer
    static JSONObject CallService(String url) {
        HttpResponse response = GetResponse(url);
        try {
            // Gives null for no response or a non-200 status. A 200 reply without a JSON object
            // gives an empty object, not null.
            if (response != null && response.getStatusLine().getStatusCode() == 200)
                return ConvertToJSON(StreamToString(response.getEntity().getContent()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // The stored user's email and password, as the first parameters of a call
    static String StoredUserParameters(Context context) {
        // The empty defaults mean that with no stored user both values are sent empty. With
        // several rows, the last one wins.
        String email = "", password = "";
        Cursor cursor = new DatabaseManagement(context).GetUser();
        while (cursor.moveToNext()) {
            email = cursor.getString(0);
            password = cursor.getString(1);
        }
        cursor.close();
        // Gives a text such as "txtemail=x%2By&txtpassword=p", to which callers append the call's
        // own parameters.
        return "txtemail=" + EncodeParameter(email) + "&txtpassword=" + EncodeParameter(password);
    }

    private boolean CheckAuthenticate(JSONObject result) throws JSONException {
        boolean checkAuthenticate = Boolean.parseBoolean(result.getString("athenticate"));
        return checkAuthenticate;
    }

    private String NavigateToPage(JSONObject result) throws JSONException {
        String nextPage = result.getString("nextpage");
        return nextPage;
    }
}
