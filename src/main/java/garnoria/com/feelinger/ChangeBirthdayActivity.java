/*
 * Lets a signed-in user pick a new birth date from three spinners, sends it to the web service,
 * and saves it to the local database only when the service accepts it. A click starts a
 * CheckAccessToInternet task. Its onPreExecute shows a blocking dialog and reads the spinners, its
 * doInBackground checks the connection and calls the service, and its onPostExecute passes the
 * JSON reply to SendDataToService. The progressDialog and flag fields are shared by those steps,
 * which run on the main and background threads.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBirthdayActivity extends Activity {

    /**
     * Created by each task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by doInBackground on the background thread and read in onPostExecute; true means a
     * connection existed and the service was called.
     */
    private Boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_birthday);
        InitializeComponents();
    }

    //The same month, day and year lists as SignUpActivity
    private void InitializeComponents() {
        Spinner ddlMonth = (Spinner) findViewById(R.id.ddlMonth);
        Spinner ddlDay = (Spinner) findViewById(R.id.ddlDay);
        Spinner ddlYear = (Spinner) findViewById(R.id.ddlYear);
        // The month spinner's position, not its text, is what gets sent (see onPreExecute).
        ddlMonth.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.month)));
        ddlDay.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.day)));
        List<String> YearList = new ArrayList<String>();
        // Years run from 1940 through next year inclusive, so position p is year 1940 + p; for
        // example, position 45 is 1985.
        for (int i = 1940; i <= Calendar.getInstance().get(Calendar.YEAR) + 1; i++) {
            YearList.add(String.valueOf(i));
        }
        ddlYear.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, YearList));
    }

    /**
     * Starts a new task on every click, with no check of the chosen date.
     */
    public void BtnSaveBirthdayClick(View view) {
        new CheckAccessToInternet().execute();
    }

    /**
     * A null reply is ignored without a message. A missing "task" key throws JSONException, which
     * is only printed. Any value other than "true" (case ignored) counts as refusal.
     */
    private void SendDataToService(JSONObject jsonObject, String birthYear, String birthMonth, String birthDay) {
        if (jsonObject == null)
            return;
        try {
            if (Boolean.parseBoolean(jsonObject.getString("task"))) {
                // Kept unpadded as year/month/day; for example, 1985/3/15.
                new DatabaseManagement(this).ChangeBirthDay(birthYear + "/" + birthMonth + "/" + birthDay);
                Toast.makeText(this, "Success", Toast.LENGTH_LONG).show();
                // The screen closes only on success; after a refusal the user stays here.
                finish();
            } else
                Toast.makeText(this, "Invalid Username Or Password.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {
        private String birthYear, birthMonth, birthDay;
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ChangeBirthdayActivity.this);
            progressDialog.setMessage("Change Setting.Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Spinners are read here, on the main thread, because doInBackground must not touch
            // views.
            birthYear = ((Spinner) findViewById(R.id.ddlYear)).getSelectedItem().toString();
            // Position 0 (the first month) becomes "1"; position 2 becomes "3".
            birthMonth = String.valueOf(((Spinner) findViewById(R.id.ddlMonth)).getSelectedItemPosition() + 1);
            birthDay = ((Spinner) findViewById(R.id.ddlDay)).getSelectedItem().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = MainActivity.isConnected(getBaseContext());
            if (flag)
                jsonObject = MainActivity.CallService("http://service.example/feelingerservice.asmx/sendsettingbirthday?" + MainActivity.StoredUserParameters(ChangeBirthdayActivity.this)
                        + "&birthyear=" + birthYear + "&birthmonth=" + birthMonth + "&birthday=" + birthDay);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (flag)
                SendDataToService(jsonObject, birthYear, birthMonth, birthDay);
            else
                Toast.makeText(ChangeBirthdayActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            // Dismissed whatever the outcome, after the reply or the offline toast.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
