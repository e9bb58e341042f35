/*
 * Handles uncaught exceptions: logs each one with its stack trace under the Feelinger tag, then
 * finishes the activity given at construction.
 */
package garnoria.com.feelinger;

import android.app.Activity;
import android.util.Log;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity myContext;

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e("Feelinger", "Uncaught exception", exception);
        myContext.finish();
    }
}
