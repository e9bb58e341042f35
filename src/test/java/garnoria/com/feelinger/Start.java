package garnoria.com.feelinger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The app's start on its host: Robolectric launches the manifest's launcher activity on a fresh install
// and this prints what the first screen shows. Run: mvn -q test -Dtest=Start
public class Start extends AppTestCase {

    @Test
    public void launch() throws ClassNotFoundException {
        // This is the manifest's launcher intent, so the test follows a change of start activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("garnoria.com.feelinger");
        // asSubclass throws if the launcher class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("== " + screen.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only non-empty text is printed. Buttons are marked because they extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
        // Children are walked depth-first in child order, so the output follows the layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
