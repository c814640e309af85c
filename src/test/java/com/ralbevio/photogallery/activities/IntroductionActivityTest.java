/*
 * Checks both paths through the introduction with storage left ungranted. On a first launch the
 * intro text shows, and its button records the tutorial as seen, starts MainActivity and finishes.
 * A later launch forwards at once without inflating the layout. When opened with the TYPE extra,
 * the screen stays up even after the tutorial is seen, and its button only closes it.
 */
package com.ralbevio.photogallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    private Application mApplication;

    @Before
    public void setUp() throws Exception {
        // Registers the manifest's providers. False leaves storage ungranted, which these checks
        // do not need.
        mApplication = Host.startApp(false);
    }

    @Test
    public void firstLaunchShowsTheIntroductionAndALaterOneGoesStraightToTheGallery() {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        assertTrue(Host.texts(intro).contains(intro.getString(R.string.intro_text)));
        intro.findViewById(R.id.intro_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // A separate helper reads the stored flag, which shows the click wrote it to the database.
        assertEquals(1, new DatabaseHelper(mApplication).getTutorialData().getIsTutorial());

        IntroductionActivity again = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // Null because the early return in onCreate skips setContentView.
        assertNull(again.findViewById(R.id.intro_button));
    }

    @Test
    public void fromTheDrawerItShowsAgainAndItsButtonOnlyClosesIt() {
        // The tutorial is marked as seen first, so a screen that stays up proves the TYPE extra
        // overrides the skip.
        new DatabaseHelper(mApplication).updateTutorialTable();
        Intent intent = new Intent(mApplication, IntroductionActivity.class).putExtra("TYPE", true);
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.intro_button).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
