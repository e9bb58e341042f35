package garnoria.com.feelinger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.FeelingerService;

// A fresh install for each test, the service stand-in running, AsyncTasks run on demand
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * One service for the whole run, started once; each test uses its own email so users left by
     * earlier tests do not collide.
     */
    protected static FeelingerService service;
    private final PausedExecutorService executor = new PausedExecutorService();

    // Android refuses the network on the main thread of an app that targets Honeycomb or later; so do the tests
    private static final SecurityManager NETWORK_ON_MAIN_THREAD = new SecurityManager() {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkConnect(String host, int port) {
            if (Looper.getMainLooper().isCurrentThread())
                throw new NetworkOnMainThreadException();
        }
    };

    @Before
    public void install() throws IOException {
        // The code opens /data/data/garnoria.com.feelinger/databases/feelinger: it names this test's data directory
        Path app = Paths.get("/data/data/garnoria.com.feelinger");
        Files.createDirectories(app.getParent());
        // Files.deleteIfExists removes the previous test's link, not the directory it pointed to;
        // the new link names this test's data directory.
        Files.deleteIfExists(app);
        Files.createSymbolicLink(app, RuntimeEnvironment.getApplication().getDataDir().toPath());
        if (service == null)
            service = FeelingerService.start();
        // Installed once and never replaced, so it stays for the rest of the run.
        if (System.getSecurityManager() == null)
            System.setSecurityManager(NETWORK_ON_MAIN_THREAD);
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs the pending AsyncTasks and what they post to the main thread. */
    protected void runTasks() {
        // Background work first, then the main looper, so onPostExecute and anything it starts
        // have run when this returns.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first start, which copies the bundled database. */
    protected MainActivity firstStart() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A user known to the service and stored on the device, as sign up leaves them. */
    protected void storedUser(String email, String password) {
        // The database must be copied before SaveUser writes to it.
        firstStart();
        knownUser(email, password);
        // Matches what knownUser signed up: nickname Sara, birthday 1990/5/20, timezone 210.
        new DatabaseManagement(RuntimeEnvironment.getApplication()).SaveUser(email, password, "Sara", "1990/5/20", "210", " ");
    }

    /** A user known to the service only. */
    protected void knownUser(String email, String password) {
        service.answer("signup", params("txtemail", email, "txtpassword", password, "nickname", "Sara",
                "truthtimezone", "210", "truthgender", "female", "birthyear", "1990", "birthmonth", "5", "birthday", "20"));
    }

    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
