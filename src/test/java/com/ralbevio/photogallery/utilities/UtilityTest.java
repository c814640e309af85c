/*
 * Robolectric tests of Utility's static text and date helpers, its permission filter and its app
 * folders. The time tests build dates relative to the current clock through ago(), and each
 * expected text leaves a margin so that the milliseconds passing before the call do not change it.
 * The file tests use one Utility on the test application and check which files exist in its json
 * and images folders after each call.
 */
package com.ralbevio.photogallery.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private Application mApplication;
    private Utility mUtility;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        mUtility = new Utility(mApplication);
    }

    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void displayDateNamesTodayAndYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Noon keeps the time inside today and, after subtracting one day, inside yesterday.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        assertEquals("Today records", Utility.getDisplayDate(calendar.getTime()));
        calendar.add(Calendar.DATE, -1);
        assertEquals("Yesterday records", Utility.getDisplayDate(calendar.getTime()));
        // Setting year, month and day keeps the noon time of day.
        calendar.set(2016, Calendar.MAY, 1);
        assertEquals("01/05/2016", Utility.getDisplayDate(calendar.getTime()));
        assertEquals("", Utility.getDisplayDate(null));
    }

    @Test
    public void durationAndElapsedTimeTexts() {
        // 3725000 ms is 3725 s, so 62 min 5 s: minutes are not rolled into hours. 59999 ms cuts
        // down to 59 s.
        assertEquals("62:05", Utility.getDisplayDuration(3725000));
        assertEquals("00:59", Utility.getDisplayDuration(59999));
        // Each expected text shows only the two largest units: 25 h plus 1 min gives "1d 1h", and
        // 184500 ms is 184.5 s, which gives "3m 4s".
        assertEquals("1d 1h ago", Utility.getDisplaySpentTime(ago(25 * HOUR + 60000)));
        assertEquals("2h 5m ago", Utility.getDisplaySpentTime(ago(2 * HOUR + 5 * 60000 + 500)));
        assertEquals("3m 4s ago", Utility.getDisplaySpentTime(ago(184500)));
        assertEquals("5s ago", Utility.getDisplaySpentTime(ago(5500)));
        assertEquals("", Utility.getDisplaySpentTime(null));
    }

    @Test
    public void dayDifferenceCountsWholeDaysEitherWay() {
        // Whole days, cut down: 47 h back gives 1; 49 h ahead gives 2, so the sign of the
        // difference does not matter.
        assertEquals(1, Utility.getDayDifference(ago(47 * HOUR)));
        assertEquals(2, Utility.getDayDifference(ago(-49 * HOUR)));
        // For null the helper gives -6.
        assertEquals(-6, Utility.getDayDifference(null));
        assertTrue(Utility.isDateSame(new Date(), Utility.getMidnightDate()));
        assertFalse(Utility.isDateSame(new Date(), null));
    }

    @Test
    public void notGrantedPermissionsKeepTheirOrder() {
        shadowOf(mApplication).grantPermissions(Manifest.permission.INTERNET);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Utility.getNotGrantedPermissions(mApplication, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET, Manifest.permission.CAMERA));
        shadowOf(mApplication).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(Collections.emptyList(), Utility.getNotGrantedPermissions(mApplication, Manifest.permission.CAMERA));
    }

    @Test
    public void newJsonFileClearsTheOldOnesAndImageFilesKeepTheirExtension() throws Exception {
        File first = mUtility.getNewJsonFile();
        // The pause makes the two calls run in different milliseconds.
        Thread.sleep(2);
        File second = mUtility.getNewJsonFile();
        assertFalse(first.exists());
        assertTrue(second.exists());
        // The second call leaves only its own file in the json folder.
        assertEquals(Collections.singletonList(second), Arrays.asList(mUtility.getJsonFolder().listFiles()));
        assertEquals(new File(mUtility.getFileDirectory(), "json"), second.getParentFile());

        // The name has two dots, and the whole ".thumb.png" after the first dot must survive as
        // the extension.
        File image = mUtility.getNewImageFile("Opening", "opening.thumb.png");
        assertTrue(image.exists());
        assertTrue(image.getName().startsWith("IMG_Opening_"));
        assertTrue(image.getName().endsWith(".thumb.png"));
        assertEquals(mUtility.getImagesFolder(), image.getParentFile());
    }

    @Test
    public void uriGoesThroughTheFileProviderAuthority() throws Exception {
        // The Uri uses the file-provider authority and the "gallery" path segment.
        assertEquals("content://" + Constants.Paths.AUTHORITY + "/gallery/photo.jpg", mUtility.getUri("photo.jpg").toString());
    }
}
