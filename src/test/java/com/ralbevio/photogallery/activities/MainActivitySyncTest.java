/*
 * Runs MainActivity's sync against a TestServer rooted in a temporary folder, with storage granted
 * unless a test takes it back. Each test fills in the server's list and files, launches the
 * activity and waits in sync() until isDownloadingAlreadyStarted drops. It then reads the outcome
 * through a separate DatabaseHelper, the activity's preferences, the latest toast and the latest
 * progress dialog. The cases cover stored pictures shown before any network work, a first full
 * download, keeping or replacing entries, the refresh-date branches, a missing picture file and a
 * missing or empty list.
 */
package com.ralbevio.photogallery.activities;

import static com.ralbevio.photogallery.activities.TestServer.entry;
import static com.ralbevio.photogallery.activities.TestServer.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.database.DatabaseHelper;
import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.utilities.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncTest {

    /**
     * Gives each test its own server root, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private TestServer mServer;
    private Application mContext;
    private DatabaseHelper mDatabaseHelper;

    @Before
    public void setUp() throws Exception {
        // Granting storage here means onResume starts the sync at once.
        mContext = Host.startApp(true);
        mDatabaseHelper = new DatabaseHelper(mContext);
        mServer = new TestServer(mFolder.newFolder());
        // Starts every test with a well-formed refresh date; refreshDateBranches swaps in other
        // values.
        mServer.refreshDate("15/Dec/2026");
    }

    private MainActivity sync() throws Exception {
        // setup() runs create, start and resume, so the permission check in onResume has already
        // started the sync before runUntil polls.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every end of a sync, a failed one too, clears the flag, so that the next resume syncs again.
        Host.runUntil(() -> !activity.isDownloadingAlreadyStarted);
        return activity;
    }

    @Test
    public void galleryShowsStoredPicturesBeforeAnyNetworkWork() throws Exception {
        // Denied before launch, so onResume asks for the permission instead of syncing.
        shadowOf((Application) mContext).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes the row straight to the database, so the list can only come from storage.
        mDatabaseHelper.insertJson(Arrays.asList(image("2016_05_01", "Spring Festival", "spring.png")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Spring Festival", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Underscores in the stored date show as spaces in the list item.
        assertEquals("2016 05 01", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.date)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(activity.isDownloadingAlreadyStarted);

        // The sync starts once the user grants.
        shadowOf(mContext).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no permission dialog, so the test delivers the answer itself, using
        // the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The flag is already set, so the grant alone started the sync, with no resume in between.
        assertTrue(activity.isDownloadingAlreadyStarted);
    }

    @Test
    @Config(qualifiers = "fr")
    public void syncDownloadsTheListAndEachPicture() throws Exception {
        // Two list entries, each with its own folder and file under parentDir.
        mServer.json(entry("2016_05_01", "Spring Festival", "spring.png"), entry("2016_08_15", "Summer Camp", "summer.png"));
        mServer.write("parentDir/2016_05_01/spring.png", "spring");
        mServer.write("parentDir/2016_08_15/summer.png", "summer");
        MainActivity activity = sync();

        assertNull(ShadowToast.getLatestToast());
        List<Image> images = mDatabaseHelper.getAllImages();
        assertEquals(2, images.size());
        // The test expects getAllImages to follow the list order, so index 1 is the summer entry,
        // and its local file to hold the bytes the server wrote.
        assertEquals("summer", new String(Files.readAllBytes(new File(images.get(1).getLocalUrl()).toPath())));
        assertEquals(1, images.get(1).getSubImages().size());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The server's refresh date ends up in the activity's own preferences under refresh_date
        // after a successful sync.
        assertEquals("15/Dec/2026", activity.getPreferences(Context.MODE_PRIVATE).getString("refresh_date", null));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        // Each download overwrites the message, so the last picture's name is what remains.
        assertEquals("Downloading Summer Camp", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void syncKeepsUnchangedPicturesAndReplacesChangedRemovedAndNewOnes() throws Exception {
        // A real file for Kept, so the sync finds a local copy it can keep.
        File keptFile = new Utility(mContext).getNewImageFile("kept", "kept.png");
        Image kept = image("2016_05_01", "Kept", "kept.png");
        // Three stored rows. Changed will get a different server file name, and Removed is left
        // out of the list.
        mDatabaseHelper.insertJson(Arrays.asList(kept, image("2016_05_01", "Changed", "old.png"),
                image("2016_05_01", "Removed", "removed.png")));
        kept.setLocalUrl(keptFile.getAbsolutePath());
        mDatabaseHelper.updateLocalUrl(kept);
        // A file in the images folder that no row points to. The sync is expected to delete it.
        File stray = new Utility(mContext).getNewImageFile("stray", "stray.png");
        mServer.json(entry("2016_08_15", "New", "new.png"), entry("2016_05_01", "Changed", "new.png"),
                entry("2016_05_01", "Kept", "kept.png"));
        mServer.write("parentDir/2016_08_15/new.png", "new");
        mServer.write("parentDir/2016_05_01/new.png", "changed");
        sync();

        assertNull(ShadowToast.getLatestToast());
        Set<String> names = new HashSet<>();
        Set<String> files = new HashSet<>();
        for (Image image : mDatabaseHelper.getAllImages()) {
            names.add(image.getName() + ":" + image.getFileNameOnServer());
            files.add(image.getLocalUrl());
            if (image.getName().equals("Kept")) {
                // The same id and path show that the unchanged entry was neither inserted again
                // nor downloaded again.
                assertEquals(kept.getId(), image.getId());
                assertEquals(keptFile.getAbsolutePath(), image.getLocalUrl());
            }
        }
        // Changed is matched by name and now carries the new server file name. Removed is gone.
        assertEquals(new HashSet<>(Arrays.asList("Kept:kept.png", "Changed:new.png", "New:new.png")), names);
        assertFalse(stray.exists());
        Set<String> onDisk = new HashSet<>();
        for (File file : new Utility(mContext).getImagesFolder().listFiles()) {
            onDisk.add(file.getAbsolutePath());
        }
        // The images folder must hold exactly the files the rows point to.
        assertEquals(files, onDisk);
    }

    @Test
    public void refreshDateBranches() throws Exception {
        // Unparsable: nothing changes.
        mDatabaseHelper.insertJson(Arrays.asList(image("2016_05_01", "Spring Festival", "spring.png")));
        mServer.write("parentDir/2016_05_01/spring.png", "spring");
        // A date that does not fit dd/MMM/yyyy, so the sync stops with a toast before any
        // download.
        mServer.refreshDate("2016-12-15");
        MainActivity activity = sync();
        assertEquals("Please correct the refresh date format to dd/mmm/yyyy", ShadowToast.getTextOfLatestToast());
        assertNull(mDatabaseHelper.getAllImages().get(0).getLocalUrl());
        // The unparsable date is not saved.
        assertNull(activity.getPreferences(Context.MODE_PRIVATE).getString("refresh_date", null));

        // Equal to the saved date: the list is not fetched (there is none), the picture is.
        ShadowToast.reset();
        mServer.refreshDate("15/Dec/2026");
        // Only create() runs here, so the saved date is in place before onResume starts the sync.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // commit writes synchronously, so the value is stored before resume reads it.
        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("refresh_date", "15/Dec/2026").commit();
        final MainActivity equal = controller.start().resume().visible().get();
        // A toast also ends the wait, so a failing sync does not run into the timeout.
        Host.runUntil(() -> !equal.isDownloadingAlreadyStarted || ShadowToast.getLatestToast() != null);
        assertNull(ShadowToast.getLatestToast());
        // With the dates equal, the stored entry's picture is still fetched and written to disk.
        assertTrue(new File(mDatabaseHelper.getAllImages().get(0).getLocalUrl()).exists());
    }

    @Test
    public void missingFileOnTheServerShowsTheError() throws Exception {
        mServer.json(entry("2016_05_01", "Spring Festival", "spring.png"), entry("2016_08_15", "Summer Camp", "summer.png"));
        // Only the second file exists on the server.
        mServer.write("parentDir/2016_08_15/summer.png", "summer");
        sync();
        // The error toast names the missing file's server path.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("parentDir/2016_05_01/spring.png"));
        // showError hid the dialog on the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The next picture is still downloaded.
        assertTrue(new File(mDatabaseHelper.getAllImages().get(1).getLocalUrl()).exists());
    }

    @Test
    public void aMissingOrEmptyListEndsTheSync() throws Exception {
        // No list has been written yet, so the toast names the missing list path.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.runUntil(() -> !controller.get().isDownloadingAlreadyStarted);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("main/image_json.json"));

        // Serves an empty list.
        mServer.json();
        // Pausing and resuming runs onResume again, and the flag cleared by the failed sync lets a
        // new one start.
        controller.pause().resume();
        Host.runUntil(() -> !controller.get().isDownloadingAlreadyStarted);
        // An empty list ends the sync with the dialog hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
