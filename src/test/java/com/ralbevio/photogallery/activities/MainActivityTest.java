/*
 * Launches MainActivity under Robolectric without the storage permission, so onResume requests it
 * instead of syncing. Each screen action is checked through the intents the activity starts, its
 * dialogs and its toasts. Rate-prompt dates come from day(), which shifts today by whole days and
 * formats the result the way the tests compare it with the values DatabaseHelper stores. The
 * back-press test moves the main looper's clock forward to step past the two-second window.
 */
package com.ralbevio.photogallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.database.DatabaseHelper;
import com.ralbevio.photogallery.pojos.RateAndReview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/**
 * The gallery's drawer, rate prompt and back press; the sync is in MainActivitySyncTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application mApplication;
    private DatabaseHelper mDatabaseHelper;

    @Before
    public void setUp() throws Exception {
        mApplication = Host.startApp(false);
        mDatabaseHelper = new DatabaseHelper(mApplication);
    }

    /**
     * Today shifted by shift days, in the default locale. For example, 15 gives the day fifteen
     * days ahead and -1 gives yesterday.
     */
    private static String day(int shift) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, shift);
        return new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime());
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The share and contact items go through a chooser. This checks that wrapper and returns the
     * intent it carries in EXTRA_INTENT.
     */
    private static Intent chosen(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void drawerOpensFromHomeAndEachItemDoesItsJob() throws Exception {
        MainActivity activity = launch();
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The gallery's home button opens the drawer instead of going back.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Robolectric draws no frames, so the test draws them for the drawer's slide.
        final View decor = activity.getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Host.runUntil(() -> {
            // Each draw moves the slide animation forward until the drawer reports itself open.
            decor.draw(canvas);
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);

        // performIdentifierAction runs the item's selection handler without tapping the view.
        navigationView.getMenu().performIdentifierAction(R.id.navigation_intro, 0);
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        // The TYPE extra makes the introduction show again, even after the tutorial has been seen.
        assertTrue(intro.getBooleanExtra("TYPE", false));

        navigationView.getMenu().performIdentifierAction(R.id.navigation_tellfriend, 0);
        Intent share = chosen(activity);
        assertEquals(activity.getString(R.string.email_invitation_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.invitation_message), share.getStringExtra(Intent.EXTRA_TEXT));

        navigationView.getMenu().performIdentifierAction(R.id.navigation_rate_us, 0);
        // From the drawer, the rate dialog shows on demand, whatever the stored prompt date.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rate_the_app_button) != null);

        navigationView.getMenu().performIdentifierAction(R.id.navigation_contact, 0);
        // The contact item asks for an email app through the message/rfc822 type.
        assertEquals("message/rfc822", chosen(activity).getType());
        // With checkActivities(true), Robolectric only starts intents that some installed activity
        // resolves. None does here, so the contact item falls back to a toast.
        shadowOf(mApplication).checkActivities(true);
        navigationView.getMenu().performIdentifierAction(R.id.navigation_contact, 0);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        navigationView.getMenu().performIdentifierAction(R.id.navigation_about_us, 0);
        assertEquals(AboutPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutPageShowsTheAppAndHomeGoesBack() throws Exception {
        MainActivity activity = launch();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_about_us, 0);
        // Starts the about screen from the intent the drawer item recorded.
        AboutPageActivity about = (AboutPageActivity) Host.follow(activity);
        assertTrue(Host.texts(about).contains(about.getString(R.string.about_text)));
        // BaseActivity maps home to onBackPressed, which finishes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void ratePromptIsDueFifteenDaysAfterTheFirstLaunchUntilRated() {
        // A first launch stores a prompt date fifteen days ahead with reviewed 0, and shows no
        // dialog.
        launch();
        RateAndReview rate = mDatabaseHelper.getRateReviewData();
        assertEquals(day(15), rate.getDialogDate());
        assertEquals(0, rate.getReviewed());
        assertNull(ShadowDialog.getLatestDialog());

        // Moving the prompt date to today makes it due on the next launch.
        mDatabaseHelper.updateRateAndReviewedDate(day(0), 0);
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_the_app_button).performClick();
        assertFalse(dialog.isShowing());
        // Rating marks the app reviewed, which stops later prompts.
        assertEquals(1, mDatabaseHelper.getRateReviewData().getReviewed());
        assertEquals("market://details?id=com.ralbevio.photogallery",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // Reset, so the check below sees only what the third launch does.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void maybeLaterAndTheCrossPostponeFifteenDays() {
        for (int button : new int[]{R.id.may_be_later_button, R.id.close_popup}) {
            // Yesterday's date makes the prompt due at launch.
            mDatabaseHelper.insertRateAndReviewedDate(day(-1), 0);
            launch();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            // The new date counts fifteen days from today, not from the old prompt date.
            assertEquals(day(15), mDatabaseHelper.getRateReviewData().getDialogDate());
            assertEquals(0, mDatabaseHelper.getRateReviewData().getReviewed());
        }
    }

    @Test
    public void rateTheAppOpensTheBrowserWhenNoStoreAppIsThere() {
        mDatabaseHelper.insertRateAndReviewedDate(day(0), 0);
        MainActivity activity = launch();
        // No store app resolves now, so only the browser intent added below can be started.
        shadowOf(mApplication).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.ralbevio.photogallery"));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "browser";
        resolveInfo.activityInfo.name = "Browser";
        shadowOf(mApplication.getPackageManager()).addResolveInfoForIntent(browser, resolveInfo);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_the_app_button).performClick();
        // The rate button falls back to the web page when no store app can open the link.
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void compareDateIsTrueFromTheGivenDayOn() {
        MainActivity activity = launch();
        // True for today and earlier days, false for a later day or an unparsable string.
        assertTrue(activity.compareDate(day(-3)));
        assertTrue(activity.compareDate(day(0)));
        assertFalse(activity.compareDate(day(1)));
        assertFalse(activity.compareDate("not a date"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Please click BACK Twice to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moves 2100 ms past the first press, outside the two-second window, so the next press
        // counts as a first again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second press inside the window finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
