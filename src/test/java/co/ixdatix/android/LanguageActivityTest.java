/*
 * Checks the font size screen. Picking a new size stores it, sets LoginActivity.flagNewFontSize
 * and restarts the screen; picking the size already kept does nothing. The first test also shows
 * that a banner on another screen is drawn at the stored size. The static flag is reset before
 * each test because it outlives a test.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import co.ixdatix.android.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Before
    public void reset() {
        LoginActivity.flagNewFontSize = false;
    }

    @Test
    public void keepsTheChosenFontSizeAndAppliesItToTheScreens() throws Exception {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        activity.findViewById(R.id.font3).performClick();

        // The font3 option stores a size of 15.
        assertEquals(15, Preferences.getInstance(activity).getFontSize());
        assertTrue(LoginActivity.flagNewFontSize);
        assertTrue(activity.isFinishing());
        // The screen restarts itself by starting a new instance of its own class.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), restart.getComponent().getClassName());

        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class, restart).setup().get();
        // The chosen size is highlighted in orange and the others stay black.
        assertEquals(Color.parseColor("#ffF68C1F"), ((TextView) again.findViewById(R.id.font3)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) again.findViewById(R.id.font2)).getCurrentTextColor());

        // The backend is set up before the incognito screen, whose tap then brings up the sign-in
        // refusal banner.
        Host.backend();
        IncognitoActivity screen = Robolectric.buildActivity(IncognitoActivity.class).setup().get();
        screen.findViewById(R.id.layoutIncognito).performClick();
        Host.await(() -> Host.banner(screen, "Please sign in to Main first.") != null);
        // 15 sp is converted to pixels with the screen's display metrics; the 0.01 delta absorbs
        // float rounding.
        float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, screen.getResources().getDisplayMetrics());
        assertEquals(expected, Host.banner(screen, "Please sign in to Main first.").getTextSize(), 0.01f);
    }

    @Test
    public void choosingTheKeptSizeChangesNothing() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // font2 starts highlighted, which makes it the kept size for this test.
        assertEquals(Color.parseColor("#ffF68C1F"), ((TextView) activity.findViewById(R.id.font2)).getCurrentTextColor());

        activity.findViewById(R.id.font2).performClick();

        assertFalse(activity.isFinishing());
        assertFalse(LoginActivity.flagNewFontSize);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
