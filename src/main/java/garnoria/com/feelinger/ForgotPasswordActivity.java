/*
 * Lets a user ask the web service to send a new password to an email address. A button press
 * checks the email format and, if it passes, starts a background task. The task shows a blocking
 * progress dialog, probes internet access, and then calls the forgetpassword endpoint through
 * MainActivity.GetResponse. Back on the UI thread, the JSON "task" field chooses between a success
 * toast that closes the screen and an "Email not exist." toast. The flag field carries the
 * reachability result from the background step to the post-execute step.
 */
package garnoria.com.feelinger;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends ActionBarActivity {

    /**
     * Created anew by each task run in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog _progressDialog;
    /**
     * Written in doInBackground and read in onPostExecute, so it always reflects the latest probe.
     */
    private Boolean flag = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_forgot_password);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        InitializeComponents();
    }

    private void InitializeComponents()
    {
        Typeface face = Typeface.createFromAsset(getAssets(),"fonts/Ubuntu.ttf");
        TextView textView = (TextView)findViewById(R.id.txtForgotPasswordEmail);
        textView.setTypeface(face);

        Button button = (Button)findViewById(R.id.btnSendPassword);
        button.setTypeface(face);
        button.setOnTouchListener(new BtnTouchListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items but the up button
        // still reaches onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isReturn = false;
        // The up arrow closes this screen; every other item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            isReturn = true;
        }
        return isReturn ? true : super.onOptionsItemSelected(item);
    }


    /**
     * An invalid address only shows a field error. The task reads the field again in onPreExecute
     * rather than taking this value.
     */
    public void BtnChangePassword(View view) throws InterruptedException {
        EditText txtEmail = (EditText)findViewById(R.id.txtForgotPasswordEmail);
        String email = String.valueOf(txtEmail.getText());
        if(!ValidationEmail(email))
            txtEmail.setError("Invalid Email.");
        else
        {
            new CheckAccessToInternet().execute();
        }
    }

    /**
     * Checks only that an active network exists, not that it can reach anything.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    /**
     * Needs a connected network and an HTTP 200 from the probe within 3-second connect and read
     * timeouts; any IOException leaves the result false. It performs network I/O, so it is called
     * from doInBackground and not on the main thread.
     */
    public boolean isConnected(Context context) {
        boolean connected = false;

        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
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

    private void ConnectToService(HttpResponse response) {
        try {
            // A null response becomes status 0 and so takes the same "Can not access to internet."
            // branch as any non-200 status.
            int status = response == null ? 0 : response.getStatusLine().getStatusCode();
            if(status == 200)
            {
                HttpEntity httpEntity = response.getEntity();
                String jsonWebServiceResult = StreamToString(httpEntity.getContent());
                JSONObject JSONResult = ConvertToJSON(jsonWebServiceResult);
                // If "task" is missing, CheckTask throws JSONException. That exception is caught
                // below and only logged, so no toast appears.
                boolean task = CheckTask(JSONResult);
                if(task)
                {
                    Toast.makeText(this,"Send new password to email.",Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                {
                    Toast.makeText(this,"Email not exist.",Toast.LENGTH_LONG).show();
                }
            }
            else
                Toast.makeText(this,"Can not access to internet.",Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines with no separator, so "a\nb" becomes "ab". On a read error it returns whatever
     * was read up to that point.
     */
    private String StreamToString(InputStream inputStream)
    {
        String string;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((string = bufferedReader.readLine()) != null)
            {
                stringBuilder.append(string);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private JSONObject ConvertToJSON(String jsonWebServiceResult)
    {
        JSONObject JSONRes = null;
        try {
            // Keeps only the text from the first "{" to the last "}", so a wrapped body such as
            // <string>{"task":"true"}</string> parses as {"task":"true"}.
            JSONRes = new JSONObject(jsonWebServiceResult.substring(jsonWebServiceResult.indexOf("{"),jsonWebServiceResult.lastIndexOf("}") + 1));
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            JSONRes = new JSONObject();
        }
        return JSONRes;
    }

    private boolean CheckTask(JSONObject result) throws JSONException {
        // parseBoolean ignores case and yields true only for "true"; any other text, such as "1",
        // gives false.
        boolean task = Boolean.parseBoolean(result.getString("task"));
        return task;
    }

    private boolean ValidationEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*" +
                "(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private class CheckAccessToInternet extends AsyncTask<Void,Void,Void>
    {
        private String email;
        private HttpResponse response;

        /**
         * Runs on the UI thread, so the dialog is shown and the email is read from the view here
         * before the background step starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
            _progressDialog.setMessage("Sending new password to email");
            _progressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled by the user, so it stays until onPostExecute
            // dismisses it.
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            EditText txtEmail = (EditText)findViewById(R.id.txtForgotPasswordEmail);
            email = String.valueOf(txtEmail.getText());
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = isConnected(getBaseContext());
            if(flag)
                response = MainActivity.GetResponse("http://moodservice.example/service.asmx/forgetpassword?txtemail=" + MainActivity.EncodeParameter(email));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(flag)
            {
                ConnectToService(response);
            }
            else
                Toast.makeText(ForgotPasswordActivity.this,"Can not access to internet.",Toast.LENGTH_LONG).show();
            // The dialog is dismissed after ConnectToService, which may already have called finish
            // on the activity.
            if(_progressDialog.isShowing())
                _progressDialog.dismiss();
        }
    }

    /**
     * Swaps between the pressed and released button backgrounds on down and up events.
     */
    private class BtnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_DOWN)
                v.setBackgroundResource(R.drawable.btn_sign_in_up_down);
            else if(event.getAction() == MotionEvent.ACTION_UP)
                v.setBackgroundResource(R.drawable.btn_sign_in_up_up);

            // Returning false lets the touch continue to the view's normal click handling.
            return false;
        }
    }
}
