/*
 * Robolectric tests of DatabaseHelper against the test application. Pictures built with
 * TestServer.image() and subImage() go in through insertJson, and each test reads them back
 * through the helper's queries to check stored fields, the order of rows, the removal of a
 * picture's photos with it, the lookup of stored paths in all three path columns, and that the
 * rating table holds a single row.
 */
package com.ralbevio.photogallery.database;

import static com.ralbevio.photogallery.activities.TestServer.image;
import static com.ralbevio.photogallery.activities.TestServer.subImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.pojos.SubImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper mDatabaseHelper;

    @Before
    public void setUp() {
        mDatabaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void insertedPicturesComeBackWithTheirPhotos() {
        Image first = image("2016_05_01", "first", "first.png", subImage("a", "a.png", "a_t.png"), subImage("b", "b.png", "b_t.png"));
        mDatabaseHelper.insertJson(Arrays.asList(first, image("2016_05_01", "second", "second.png", subImage("c", "c.png", "c_t.png"))));
        List<Image> images = mDatabaseHelper.getAllImages();
        // Pictures come back in the order they were inserted, so index 0 is the first one.
        assertEquals(2, images.size());
        assertEquals(first.getId(), images.get(0).getId());
        assertEquals("first.png", images.get(0).getFileNameOnServer());
        assertEquals("2016_05_01", images.get(0).getImageUploadDateOnServer());

        Image stored = mDatabaseHelper.getImage(first.getId());
        assertEquals("first", stored.getName());
        assertEquals(2, stored.getSubImages().size());
        // Photos also keep their insertion order, so index 1 is "b", linked back to its picture
        // through getParentId.
        SubImage subImage = stored.getSubImages().get(1);
        assertEquals(first.getId(), subImage.getParentId());
        assertEquals("b", subImage.getName());
        assertEquals("b.png", subImage.getFileNameOnServer());
        assertEquals("b_t.png", subImage.getThumbFileNameOnServer());
        assertEquals("1 KB", subImage.getSize());
        assertEquals(1, images.get(1).getSubImages().size());
    }

    @Test
    public void deletingAPictureRemovesItsPhotosToo() {
        Image first = image("2016_05_01", "first", "first.png", subImage("a", "a.png", "a_t.png"));
        Image second = image("2016_05_01", "second", "second.png", subImage("b", "b.png", "b_t.png"));
        mDatabaseHelper.insertJson(Arrays.asList(first, second));
        mDatabaseHelper.deleteImageFromDatabase(first);
        assertEquals(1, mDatabaseHelper.getAllImages().size());
        // After the delete no photo of the first picture is left, while the second picture keeps
        // its one photo.
        assertTrue(mDatabaseHelper.getSubImages(first.getId()).isEmpty());
        assertEquals(1, mDatabaseHelper.getSubImages(second.getId()).size());
    }

    @Test
    public void storedPathsAreFoundInEachColumnEvenWithAQuote() {
        Image image = image("2016_05_01", "first", "first.png", subImage("a", "a.png", "a_t.png"));
        mDatabaseHelper.insertJson(Arrays.asList(image));
        // The quote in the path must not stop the lookup below from finding it.
        image.setLocalUrl("/sd/O'Brien.png");
        mDatabaseHelper.updateLocalUrl(image);
        SubImage subImage = image.getSubImages().get(0);
        subImage.setLocalUrl("/sd/photo.png");
        subImage.setLocalThumbUrl("/sd/thumb.png");
        mDatabaseHelper.updateLocalUrl(subImage);
        mDatabaseHelper.updateLocalThumbUrl(subImage);

        // The three paths sit in three columns: the picture's local path, the photo's local path
        // and the photo's thumbnail path, and each must be found.
        assertTrue(mDatabaseHelper.isImageUrlExistsInDatabase("/sd/O'Brien.png"));
        assertTrue(mDatabaseHelper.isImageUrlExistsInDatabase("/sd/photo.png"));
        assertTrue(mDatabaseHelper.isImageUrlExistsInDatabase("/sd/thumb.png"));
        assertFalse(mDatabaseHelper.isImageUrlExistsInDatabase("/sd/other.png"));
        // A string shaped like an SQL condition must match no row.
        assertFalse(mDatabaseHelper.isImageUrlExistsInDatabase("' OR '1'='1"));
    }

    @Test
    public void rateRowIsInsertedOnceAndUpdated() {
        // With no rating row stored yet, the review status reads false.
        assertFalse(mDatabaseHelper.getRateReviewData().isReviewStatus());
        mDatabaseHelper.insertRateAndReviewedDate("01-Jan-2026", 0);
        // A second insert must not add a second row; the row count at the end checks this.
        mDatabaseHelper.insertRateAndReviewedDate("02-Jan-2026", 0);
        mDatabaseHelper.updateRateAndReviewedDate("03-Jan-2026", 1);
        assertTrue(mDatabaseHelper.getRateReviewData().isReviewStatus());
        assertEquals("03-Jan-2026", mDatabaseHelper.getRateReviewData().getDialogDate());
        assertEquals(1, mDatabaseHelper.getRateReviewData().getReviewed());
        // An array holds the counter because the lambda cannot assign a local variable; it counts
        // the callbacks for the rating table, which must be exactly 1.
        final int[] rows = {0};
        new Database(RuntimeEnvironment.getApplication()).getData(DatabaseContract.TableRateReview.TABLE_NAME, cursor -> rows[0]++);
        assertEquals(1, rows[0]);
    }
}
