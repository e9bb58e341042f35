/*
 * Signs a user in with email and password against the web service. On success it stores the
 * account in the local database and opens either the day's question or the main page. A click
 * starts a CheckAccessToInternet task: onPreExecute shows a dialog and reads both fields,
 * doInBackground checks the connection and calls the login service, and onPostExecute hands the
 * reply to SendDataToService. The progressDialog and flag fields are shared across those steps.
 */
package garnoria.com.feelinger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import garnoria.com.feelinger.Tab.MainPage;

public class SignInActivity extends ActionBarActivity {

    private ProgressDialog progressDialog;
    /**
     * Set by doInBackground; when false, no request was made.
     */
    private Boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
    }

    public void BtnSignInClick(View view) {
        new CheckAccessToInternet().execute();
    }

    /**
     * Opens the forgot-password screen without closing this one.
     */
    public void TxtForgotPasswordClick(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    private void SendDataToService(JSONObject jsonObject, String email, String password) {
        // A null reply ends the sign-in silently, leaving the dialog to be dismissed by
        // onPostExecute.
        if (jsonObject == null)
            return;
        try {
            // The key is spelled "athenticate", exactly as the reply carries it; any value but
            // "true" counts as a failed sign-in.
            if (Boolean.parseBoolean(jsonObject.getString("athenticate"))) {
                // The birth date is rebuilt as year/month/day from three reply fields, the same
                // form the birthday screen stores.
                String birthdate = jsonObject.getString("birthyear") + "/" + jsonObject.getString("birthmonth") + "/" + jsonObject.getString("birthday");
                // The password the user typed is what gets stored.
                new DatabaseManagement(this).SaveUser(email, password, jsonObject.getString("nickname"), birthdate, jsonObject.getString("timezone"), " ");
                //Navigating as MainActivity does for a stored user
                if (jsonObject.getString("nextpage").contains("today")) {
                    // When the reply's "nextpage" contains "today", the question screen gets the
                    // reply's year and day as string extras.
                    Intent question = new Intent(this, QuestionActivity.class);
                    question.putExtra("year", jsonObject.getString("year"));
                    question.putExtra("day", jsonObject.getString("day"));
                    startActivity(question);
                } else
                    startActivity(new Intent(this, MainPage.class));
                // Finishing only after a success keeps this screen off the back stack once signed
                // in.
                finish();
            } else
                Toast.makeText(this, "Invalid Username Or Password.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {
        private String email, password;
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SignInActivity.this);
            progressDialog.setMessage("Signing in...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            email = String.valueOf(((EditText) findViewById(R.id.email)).getText());
            password = String.valueOf(((EditText) findViewById(R.id.password)).getText());
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = MainActivity.isConnected(getBaseContext());
            if (flag)
                jsonObject = MainActivity.CallService("http://service.example/feelingerservice.asmx/login?txtemail=" + MainActivity.EncodeParameter(email) + "&txtpassword=" + MainActivity.EncodeParameter(password));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (flag)
                SendDataToService(jsonObject, email, password);
            else
                Toast.makeText(SignInActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            // The dialog is dismissed after the reply is handled or the offline toast is shown.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
