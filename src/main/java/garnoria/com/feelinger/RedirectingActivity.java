/*
 * Launches MainActivity and finishes immediately, so pressing back from MainActivity does not
 * return to this screen.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RedirectingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
