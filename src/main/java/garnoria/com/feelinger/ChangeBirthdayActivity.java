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

    private ProgressDialog progressDialog;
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
        ddlMonth.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.month)));
        ddlDay.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.day)));
        List<String> YearList = new ArrayList<String>();
        for (int i = 1940; i <= Calendar.getInstance().get(Calendar.YEAR) + 1; i++) {
            YearList.add(String.valueOf(i));
        }
        ddlYear.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, YearList));
    }

    public void BtnSaveBirthdayClick(View view) {
        new CheckAccessToInternet().execute();
    }

    private void SendDataToService(String birthYear, String birthMonth, String birthDay) {
        JSONObject jsonObject = MainActivity.CallService("http://service.example/feelingerservice.asmx/sendsettingbirthday?" + MainActivity.StoredUserParameters(this)
                + "&birthyear=" + birthYear + "&birthmonth=" + birthMonth + "&birthday=" + birthDay);
        if (jsonObject == null)
            return;
        try {
            if (Boolean.parseBoolean(jsonObject.getString("task"))) {
                new DatabaseManagement(this).ChangeBirthDay(birthYear + "/" + birthMonth + "/" + birthDay);
                Toast.makeText(this, "Success", Toast.LENGTH_LONG).show();
                finish();
            } else
                Toast.makeText(this, "Invalid Username Or Password.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ChangeBirthdayActivity.this);
            progressDialog.setMessage("Change Setting.Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = MainActivity.isConnected(getBaseContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Spinner year = (Spinner) findViewById(R.id.ddlYear);
            Spinner month = (Spinner) findViewById(R.id.ddlMonth);
            Spinner day = (Spinner) findViewById(R.id.ddlDay);
            if (flag)
                SendDataToService(year.getSelectedItem().toString(), String.valueOf(month.getSelectedItemPosition() + 1), day.getSelectedItem().toString());
            else
                Toast.makeText(ChangeBirthdayActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
