/*
 * Saves the feeling carried in its starting intent to the web service and then closes, with no
 * layout of its own. onCreate starts a CheckAccessToInternet task at once. The task shows a
 * dialog, sends the feeling with the stored user's parameters in the background, and on the main
 * thread hands the JSON reply to SendDataToService, which on success closes the open question and
 * shows the main page.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import garnoria.com.feelinger.Tab.MainPage;

public class TodayFeelingActivity extends Activity {

    private ProgressDialog progressDialog;
    private Boolean flag = false;
    /**
     * Written by doInBackground and read in onPostExecute.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; the task begins as soon as the activity is created.
        new CheckAccessToInternet().execute();
    }

    /**
     * A null reply does nothing. Only "task" true closes the question screen held in
     * QuestionActivity.activityQuestion and opens MainPage.
     */
    private void SendDataToService(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        try {
            if (Boolean.parseBoolean(jsonObject.getString("task"))) {
                //Closes the question and shows the calendar
                if (QuestionActivity.activityQuestion != null)
                    QuestionActivity.activityQuestion.finish();
                // The main page opens on top of this activity, which finishes right after in
                // onPostExecute.
                startActivity(new Intent(this, MainPage.class));
            } else
                Toast.makeText(this, "Can not save your feeling.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class CheckAccessToInternet extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TodayFeelingActivity.this);
            progressDialog.setMessage("Saving...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            flag = MainActivity.isConnected(getBaseContext());
            // The intent's extras are read here on the background thread; only views must stay on
            // the main thread.
            Intent in = getIntent();
            if (flag)
                jsonObject = MainActivity.CallService("http://service.example/feelingerservice.asmx/sendtruthemotion?" + MainActivity.StoredUserParameters(TodayFeelingActivity.this)
                        + "&truthemotion=" + in.getIntExtra("truthemotion", -1) + "&explain=" + MainActivity.EncodeParameter(in.getStringExtra("explain"))
                        + "&d=" + in.getStringExtra("day") + "&y=" + in.getStringExtra("year"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (flag)
                SendDataToService(jsonObject);
            else
                Toast.makeText(TodayFeelingActivity.this, "Can not access to internet.", Toast.LENGTH_LONG).show();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Finishing on every outcome means that after a failure or no connection, the user
            // lands back on the previous screen with only a toast.
            finish();
        }
    }
}
