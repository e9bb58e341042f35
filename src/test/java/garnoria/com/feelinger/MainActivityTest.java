package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstStartCopiesTheDatabaseAndOffersSignInAndSignUp() {
        MainActivity main = firstStart();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSignUp).getVisibility());
        assertTrue(new File("/data/data/garnoria.com.feelinger/databases/feelinger").exists());
    }
}
