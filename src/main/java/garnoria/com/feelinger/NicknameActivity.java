/*
 * Lets the user change their nickname. The edit field starts with the "nickName" intent extra.
 * btnSaveNickName starts a background task that checks network and internet access, reads the
 * stored email and password from the local database, and sends the new nickname to the web
 * service. The nickname is saved locally and the screen closed only when that call answers with
 * status 200; every other outcome shows a toast instead. The task and the activity share the flag
 * and progressDialog fields, so the dialog created in onPreExecute is the one dismissed in
 * onPostExecute.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;

public class NicknameActivity extends Activity {

    private ProgressDialog progressDialog;
    /**
     * Written on the background thread by doInBackground and read later in onPostExecute; it stays
     * false until the first check runs.
     */
    private Boolean flag = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        int touch = event.getAction();
        // A touch reported as outside the window closes the screen and is consumed; every other
        // event gets the default handling.
        if (touch == MotionEvent.ACTION_OUTSIDE) {
            finish();
            result = true;
        } else result = super.onTouchEvent(event);

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Replaces the process-wide default handler, so an uncaught exception on any thread,
        // including the task's worker thread, is passed to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_nickname);
        // A tap on the Up arrow arrives as android.R.id.home in onOptionsItemSelected, which
        // closes the screen.
        getActionBar().setDisplayHomeAsUpEnabled(true);//-------action bar
        InitializeComponents();
    }

    private void InitializeComponents() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu.ttf");

        //btnSave
        Button btnSave = (Button) findViewById(R.id.btnSaveNicknameChanges);
        btnSave.setTypeface(font);
        btnSave.setOnTouchListener(new BtnTouchListener());
        //txtNickname
        TextView userNickname = (TextView) findViewById(R.id.txtNickname);
        userNickname.setTypeface(font);
        // If the caller passed no extra, getStringExtra returns null and the field starts empty.
        userNickname.setText(getIntent().getStringExtra("nickName"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {//------action bar
            case android.R.id.home://------action bar
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Swaps the button background between the pressed and released drawables. Returning false
     * leaves the event unconsumed, so normal click handling still runs.
     */
    private class BtnTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.btn_sign_in_up_down);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.btn_sign_in_up_up);
            }
            return false;
        }
    }

    /**
     * Only starts the task; the dialog, the checks, the request and the result handling all happen
     * in CheckAccessToInternet. The view argument is not used.
     */
    public void btnSaveNickName(View view) throws InterruptedException {
        //--Thread Check Internet.
        new CheckAccessToInternet().execute();
        //--End Thread/
    }

    /**
     * Returns true only when the device reports a connected active network and an HTTP GET to a
     * public site answers 200 within the 3-second connect and read timeouts. Any IOException, such
     * as a timeout or DNS failure, yields false. The call blocks on network I/O, which is why it
     * is called from doInBackground.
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
                // Any other status, for example 503, counts as no internet.
                boolean connected = urlc.getResponseCode() == 200;
                urlc.disconnect();
                if (connected) return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    private HttpResponse SendDataToService(String newNickName, Cursor cursorData) {
        // Tabs, newlines and carriage returns each become "@@@" before sending, so "a\nb" is sent
        // as "a@@@b".
        newNickName = newNickName.replaceAll("[\\t\\n\\r]", "@@@");
        String email = "", password = "";
        //Gets Email & Password
        if (cursorData.getCount() > 0) {
            // If the cursor holds several rows, the last row's email and password win; with no
            // rows both stay empty strings.
            while (cursorData.moveToNext()) {
                email = cursorData.getString(0);
                password = cursorData.getString(1);
            }
        }
        // The cursor is closed here, so the caller must not use the one it passed in afterwards.
        cursorData.close();
        // Each value goes through MainActivity.EncodeParameter before it enters the query string.
        // The return value is whatever GetResponse yields, and onPostExecute checks it for null.
        return MainActivity.GetResponse("http://feelinger.com/feelingerservice.asmx/sendsettingnickname?txtemail=" + MainActivity.EncodeParameter(email)
                + "&txtpassword=" + MainActivity.EncodeParameter(password) + "&inputnickname=" + MainActivity.EncodeParameter(newNickName));
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. The nickname is therefore read from the field in onPreExecute, before the background
     * step, which only uses the copied string.
     */
    class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {
        private String newNickName;
        private HttpResponse httpResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NicknameActivity.this);
            progressDialog.setMessage("Change Setting.Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog.show();
            //txtNickName
            newNickName = ((TextView) findViewById(R.id.txtNickname)).getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = isConnected(getBaseContext());
            // An empty nickname skips the request and leaves httpResponse null; onPostExecute then
            // reports the empty value rather than a network problem.
            if (flag && newNickName.length() > 0) {
                DatabaseManagement dbManagement = new DatabaseManagement(getBaseContext());
                httpResponse = SendDataToService(newNickName, dbManagement.GetUserInformation());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //Did we able to access to internet
            if (newNickName.length() > 0) {
                // Success needs all three: internet was reachable, a response came back, and its
                // status is 200. A non-200 reply from the service gets the same toast as no
                // connection.
                if (flag && httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                    //userNickname
                    DatabaseManagement databaseManagement = new DatabaseManagement(NicknameActivity.this);
                    databaseManagement.SaveNickName(newNickName);
                    Toast.makeText(NicknameActivity.this, "Success", Toast.LENGTH_LONG).show();
                    finish();
                } else Toast.makeText(NicknameActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            } else Toast.makeText(NicknameActivity.this, "Can not null value.", Toast.LENGTH_LONG).show();

            // Dismissed after the toast on every path, so after a failure the user stays on the
            // screen and can try again.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
