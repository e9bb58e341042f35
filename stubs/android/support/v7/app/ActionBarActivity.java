/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry we reach serves.
 * A plain Activity: the screens use only what Activity itself has (getActionBar() included).
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
