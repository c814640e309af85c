/*
 * Robolectric tests of the screen that lists one picture's photos. setUp stores one Image with two
 * SubImages in the database and writes both thumbnail files into a fresh TestServer folder. open()
 * reaches the screen by clicking the first picture in MainActivity, then waits until the
 * activity's download flag clears, so the thumbnails are stored before any assertion. Tests then
 * reach rows by adapter position through row() and check toasts, files on disk and the paths kept
 * in the database. downloaded() gives the first photo a file, and press() drives the delete flow
 * on row 0.
 */
package com.ralbevio.photogallery.activities;

import static com.ralbevio.photogallery.activities.TestServer.image;
import static com.ralbevio.photogallery.activities.TestServer.subImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.dd.CircularProgressButton;
import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.database.DatabaseHelper;
import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.pojos.SubImage;
import com.ralbevio.photogallery.utilities.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubImagesActivityTest {

    /**
     * A new temporary folder per test, so files written to the server in one test are not there in
     * the next.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApplication;
    private DatabaseHelper mDatabaseHelper;
    private TestServer mServer;
    private Image mImage;

    @Before
    public void setUp() throws Exception {
        mApplication = Host.startApp(true);
        mDatabaseHelper = new DatabaseHelper(mApplication);
        mServer = new TestServer(mFolder.newFolder());
        mImage = image("2016_05_01", "Spring Festival", "spring.png",
                subImage("Opening", "opening.png", "opening_thumb.png"), subImage("Parade", "parade.png", "parade_thumb.png"));
        mDatabaseHelper.insertJson(Arrays.asList(mImage));
        // The path is parentDir, then the picture's upload date, then sub_images, then the
        // thumbnail's file name; the failure toasts checked below contain paths of this shape.
        mServer.write("parentDir/2016_05_01/sub_images/opening_thumb.png", "opening thumb");
        mServer.write("parentDir/2016_05_01/sub_images/parade_thumb.png", "parade thumb");
    }

    private SubImagesActivity open() throws Exception {
        // Storage permission is denied while MainActivity is built and its first picture is
        // clicked, and granted only before the next screen is taken, so the sub-images screen
        // starts with it granted.
        shadowOf(mApplication).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.image_view).performClick();
        shadowOf(mApplication).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SubImagesActivity activity = (SubImagesActivity) Host.follow(main);
        // The activity is final so the lambda can read its flag; false means the thumbnail
        // downloads started by the screen have ended.
        Host.runUntil(() -> !activity.isDownloadingAlreadyStarted);
        return activity;
    }

    /**
     * findViewByPosition gives null for a position that is not laid out; both rows of the two-item
     * grid are laid out here.
     */
    private static View row(SubImagesActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * Gives the first photo a downloaded file, as the download button would.
     */
    private SubImage downloaded() throws Exception {
        SubImage subImage = mImage.getSubImages().get(0);
        // getNewImageFile creates the file, as UtilityTest checks, so the stored local path names
        // an existing empty file that the delete test can watch.
        subImage.setLocalUrl(new Utility(mApplication).getNewImageFile("Opening", "opening.png").getAbsolutePath());
        mDatabaseHelper.updateLocalUrl(subImage);
        return subImage;
    }

    @Test
    public void tappingAPictureOpensItsPhotosInATwoColumnGridTitledWithItsDate() throws Exception {
        SubImagesActivity activity = open();
        // The title is the stored upload date with its underscores turned into spaces, with a
        // leading space.
        assertEquals(" 2016 05 01", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(2, ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(2, recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aMissingOrZeroParentIdClosesTheScreen() {
        // Two cases share the checks: an intent with no image_id extra at all, and one whose
        // image_id is 0.
        for (Intent intent : new Intent[]{new Intent(mApplication, SubImagesActivity.class),
                new Intent(mApplication, SubImagesActivity.class).putExtra("image_id", 0L)}) {
            SubImagesActivity activity = Robolectric.buildActivity(SubImagesActivity.class, intent).setup().get();
            assertEquals("Invalid parent id.", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void thumbnailsAreDownloadedAndStored() throws Exception {
        open();
        // No toast means that no thumbnail download failed.
        assertEquals(0, ShadowToast.shownToastCount());
        List<SubImage> subImages = mDatabaseHelper.getSubImages(mImage.getId());
        assertEquals("opening thumb", new String(Files.readAllBytes(new File(subImages.get(0).getLocalThumbUrl()).toPath())));
        assertEquals("parade thumb", new String(Files.readAllBytes(new File(subImages.get(1).getLocalThumbUrl()).toPath())));
    }

    @Test
    public void aFailedThumbnailIsSkippedAndTheOthersStillLoad() throws Exception {
        // Writing and then deleting the file leaves its folders in place but the file missing, so
        // only the first thumbnail fails.
        mServer.write("parentDir/2016_05_01/sub_images/opening_thumb.png", "").delete();
        open();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("sub_images/opening_thumb.png"));
        // Index 1 is the parade photo, whose thumbnail must still be stored after the first one
        // failed.
        String thumb = mDatabaseHelper.getSubImages(mImage.getId()).get(1).getLocalThumbUrl();
        assertEquals("parade thumb", new String(Files.readAllBytes(new File(thumb).toPath())));
    }

    @Test
    public void downloadButtonFetchesThePhotoAndRedrawsIt() throws Exception {
        // 10000 bytes make three chunks of 4096: after the first the button shows 4096 * 100 /
        // 10000 = 40.96, cut to 40; after the second, 8192 gives 81.
        String photo = new String(new char[10000]).replace('\0', 'x');
        mServer.write("parentDir/2016_05_01/sub_images/opening.png", photo);
        final SubImagesActivity activity = open();
        CircularProgressButton button = (CircularProgressButton) row(activity, 0).findViewById(R.id.image_downloader_btn);
        button.performClick();
        // Task by task, to see the progress of each 4096-byte chunk before the success resets it.
        List<Integer> progress = new ArrayList<>();
        // The loop ends when the button is hidden; the cap of 100000 tasks stops a run that never
        // hides it.
        while (button.getVisibility() == View.VISIBLE && progress.size() < 100000) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress.add(button.getProgress());
        }
        // The list is the assertion message, so a failure shows every progress value seen.
        assertTrue(progress.toString(), progress.containsAll(Arrays.asList(40, 81)));
        String localUrl = mDatabaseHelper.getSubImages(mImage.getId()).get(0).getLocalUrl();
        assertEquals(photo, new String(Files.readAllBytes(new File(localUrl).toPath())));

        // parade.png was never written to the server, so this download fails and its toast must
        // name the missing path.
        row(activity, 1).findViewById(R.id.image_downloader_btn).performClick();
        Host.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("parentDir/2016_05_01/sub_images/parade.png"));
    }

    /**
     * Long-presses the first photo, or taps its delete mark and answers, until the view shows.
     */
    private static void press(SubImagesActivity activity, int answer, int viewId, int visibility) throws Exception {
        // An answer of 0 means a long-press, because the dialog button constants BUTTON_POSITIVE
        // and BUTTON_NEGATIVE are -1 and -2 and never 0.
        if (answer == 0) {
            row(activity, 0).findViewById(R.id.image_view).performLongClick();
        } else {
            row(activity, 0).findViewById(R.id.delete_view).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(answer).performClick();
        }
        // Waits for the outcome, since the row may change after the click returns.
        Host.runUntil(() -> row(activity, 0).findViewById(viewId).getVisibility() == visibility);
    }

    @Test
    public void longPressMarksAPhotoForDeleteAndYesDeletesIt() throws Exception {
        SubImage subImage = downloaded();
        SubImagesActivity activity = open();
        // Each long-press toggles the delete mark: the first shows it and the second hides it
        // again.
        press(activity, 0, R.id.delete_view, View.VISIBLE);
        press(activity, 0, R.id.delete_view, View.GONE);
        press(activity, 0, R.id.delete_view, View.VISIBLE);
        // Answering no hides the mark and keeps the file.
        press(activity, DialogInterface.BUTTON_NEGATIVE, R.id.delete_view, View.GONE);
        assertTrue(new File(subImage.getLocalUrl()).exists());

        press(activity, 0, R.id.delete_view, View.VISIBLE);
        // Answering yes brings back the download button, removes the file and stores an empty
        // local path.
        press(activity, DialogInterface.BUTTON_POSITIVE, R.id.image_downloader_btn, View.VISIBLE);
        assertFalse(new File(subImage.getLocalUrl()).exists());
        assertEquals("", mDatabaseHelper.getSubImages(mImage.getId()).get(0).getLocalUrl());
    }

    @Test
    public void tappingADownloadedPhotoShowsItFullSize() throws Exception {
        SubImage subImage = downloaded();
        // A real PNG from the sample server replaces the empty file from downloaded(), since a
        // zero-byte file cannot be decoded into a BitmapDrawable.
        Files.copy(new File("stubs/server/parentDir/2016_05_01/sub_images/opening.png").toPath(),
                new File(subImage.getLocalUrl()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SubImagesActivity activity = open();
        row(activity, 0).findViewById(R.id.image_view).performClick();
        final ViewImageActivity view = (ViewImageActivity) Host.follow(activity);
        // The full-size screen receives the stored local path in the image_url extra.
        assertEquals(subImage.getLocalUrl(), view.getIntent().getStringExtra("image_url"));
        Host.runUntil(() -> ((ImageView) view.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
        // The home button in the action bar must finish the full-size screen.
        shadowOf(view).clickMenuItem(android.R.id.home);
        assertTrue(view.isFinishing());
    }
}
