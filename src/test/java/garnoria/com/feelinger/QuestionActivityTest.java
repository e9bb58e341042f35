/*
 * Checks that the question screen refuses to save until a face is chosen. Once the smile is
 * chosen, saving must start TodayFeelingActivity with a score of 75 and the same day extra.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class QuestionActivityTest extends AppTestCase {

    @Test
    public void aFaceMustBeChosenBeforeSave() {
        storedUser("question@mail.example", "secret1");
        Intent in = new Intent().putExtra("day", "100").putExtra("year", "2026");
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, in).setup().get();
        question.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select feel", ShadowToast.getTextOfLatestToast());
        // A refused save starts no activity.
        assertNull(nextStarted(question));

        question.findViewById(R.id.imgSmile).performClick();
        question.findViewById(R.id.btnSave).performClick();
        Intent feeling = nextStarted(question);
        assertEquals(TodayFeelingActivity.class.getName(), feeling.getComponent().getClassName());
        // 75 is the score the smile face is expected to send; -1 is only the fallback for a
        // missing extra.
        assertEquals(75, feeling.getIntExtra("truthemotion", -1));
        assertEquals("100", feeling.getStringExtra("day"));
    }
}
