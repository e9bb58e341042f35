/*
 * Shows the chart layout with a button that opens a web page in the device browser, passing the
 * stored user's first two columns as the u and p query parameters. InitializeComponents only
 * applies the bundled font; the real work happens in BtnOpenClick.
 */
package garnoria.com.feelinger.Tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garnoria.com.feelinger.DatabaseManagement;
import garnoria.com.feelinger.MainActivity;
import garnoria.com.feelinger.R;

public class CharTab extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comeing_soon_chart);
        InitializeComponents();
    }

    private void InitializeComponents() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu.ttf");
        TextView txtChart = (TextView) findViewById(R.id.txtChart);
        txtChart.setTypeface(font);
        Button btnChart = (Button) findViewById(R.id.btnOpen);
        btnChart.setTypeface(font);
    }

    /**
     * Starts one ACTION_VIEW browser intent for each row that GetUserInfo returns, with each value
     * encoded through MainActivity.EncodeParameter. With no rows nothing opens, and the cursor is
     * closed either way.
     */
    public void BtnOpenClick(View v) {
        DatabaseManagement databaseManagement = new DatabaseManagement(this);
        Cursor _cursor = databaseManagement.GetUserInfo();
        if (_cursor.getCount() > 0) {
            while (_cursor.moveToNext()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.app.example/default.aspx?u=" + MainActivity.EncodeParameter(_cursor.getString(0)) + "&p=" + MainActivity.EncodeParameter(_cursor.getString(1))));
                startActivity(browserIntent);
            }
        }
        _cursor.close();
    }
}
