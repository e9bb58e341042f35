/*
 * Sends a new password of at least six characters to the web service and, once the service accepts
 * it, stores it in the local database and closes. A click checks the length, then starts a
 * CheckAccessToInternet task. Its onPreExecute shows a blocking dialog and reads the field, its
 * doInBackground checks the connection and calls the service, and its onPostExecute hands the
 * reply to SendDataToService. The fields progressDialog and flag carry state between those steps.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

    private ProgressDialog progressDialog;
    /**
     * True once doInBackground found a connection and called the service.
     */
    private Boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }

    public void BtnSavePasswordClick(View view) {
        EditText txtPassword = (EditText) findViewById(R.id.password);
        // Fewer than six characters marks the field and starts no task; for example, "12345" is
        // refused and "secret2" passes.
        if (String.valueOf(txtPassword.getText()).length() < 6)
            txtPassword.setError("Invalid Password");
        else
            new CheckAccessToInternet().execute();
    }

    /**
     * A null reply is ignored. On "task" true, the local copy is replaced so that later automatic
     * sign-ins send the new password.
     */
    private void SendDataToService(JSONObject jsonObject, String newPassword) {
        if (jsonObject == null)
            return;
        try {
            if (Boolean.parseBoolean(jsonObject.getString("task"))) {
                new DatabaseManagement(this).ChangePassword(newPassword);
                Toast.makeText(this, "Success", Toast.LENGTH_LONG).show();
                // Closing happens only on success.
                finish();
            } else
                Toast.makeText(this, "Invalid Username Or Password.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {
        private String newPassword;
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ChangePasswordActivity.this);
            progressDialog.setMessage("Change Setting.Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Read on the main thread before the background step.
            newPassword = String.valueOf(((EditText) findViewById(R.id.password)).getText());
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = MainActivity.isConnected(getBaseContext());
            if (flag)
                jsonObject = MainActivity.CallService("http://service.example/feelingerservice.asmx/sendsettingpassword?" + MainActivity.StoredUserParameters(ChangePasswordActivity.this)
                        + "&inputpassword=" + MainActivity.EncodeParameter(newPassword));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (flag)
                SendDataToService(jsonObject, newPassword);
            else
                Toast.makeText(ChangePasswordActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            // The dialog is dismissed after either outcome.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
