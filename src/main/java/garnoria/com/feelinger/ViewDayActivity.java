/*
 * Shows one day's entry from the JSON string in the intent: an emotion image and the explanation
 * text.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewDayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_day);
        //The day's answer, as ListCalendarActivity got it from the service
        JSONObject jsonObject = MainActivity.ConvertToJSON(getIntent().getStringExtra("json"));
        try {
            // truthemotion is a string here, so it is parsed to an int for GetImage.
            String image = ListCalendarActivity.GetImage(Integer.parseInt(jsonObject.getString("truthemotion")));
            ImageView imgFeel = (ImageView) findViewById(R.id.imgFeel);
            // GetImage yields a drawable name, so the resource id is looked up by name.
            imgFeel.setImageResource(getResources().getIdentifier(image, "drawable", getPackageName()));
            TextView txtExplain = (TextView) findViewById(R.id.txtExplain);
            // The text uses @@@ where line breaks belong.
            txtExplain.setText(jsonObject.getString("explain").replaceAll("@@@", "\n"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
