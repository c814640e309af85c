/*
 * Shows the main gallery screen, with a navigation drawer, an ad banner and a vertical list of
 * images that is first filled from the local database and then kept in step with cloud storage.
 * When the permission callback runs, Remote Config is fetched and its refresh date is compared
 * with the one saved in the activity's preferences. If the dates differ, the server JSON index is
 * downloaded, parsed and merged into the list and database; if they match, the merge is skipped.
 * In both cases, image files not recorded in the database are deleted, and the missing images are
 * then downloaded one at a time. The inherited isDownloadingAlreadyStarted flag covers this whole
 * asynchronous chain, and a dated database record decides when the rate-and-review prompt appears.
 */
package com.ralbevio.photogallery.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.adapters.MainRecyclerAdapter;
import com.ralbevio.photogallery.customcontrols.RateAndReviewDialog;
import com.ralbevio.photogallery.interfaces.MainRecyclerAdapterCallbacks;
import com.ralbevio.photogallery.interfaces.PermissionCallbacks;
import com.ralbevio.photogallery.interfaces.RateDialogClickListener;
import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.pojos.RateAndReview;
import com.ralbevio.photogallery.pojos.SubImage;
import com.ralbevio.photogallery.utilities.Constants;
import com.ralbevio.photogallery.utilities.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
    /**
     * Adapter over mAllImagesList. The list is changed in place and the adapter is told through
     * notifyDataSetChanged, so the list object itself must not be replaced.
     */
    private MainRecyclerAdapter mRecyclerAdapter;
    /**
     * Target file of the JSON index download. It is set by downloadReadSaveJsonFile and read back
     * by readJsonFile inside the download's success callback.
     */
    private File mJsonFile;
    /**
     * Position in mAllImagesList of the image that downloadMainImages handles next. It is reset to
     * 0 before each pass.
     */
    private int mDownloadImageIndex;
    /**
     * Refresh date string read from Remote Config. It is kept here so that exactly this string can
     * be written to preferences once a merge has finished.
     */
    private String mRefreshDateStr;
    /**
     * List shared with the adapter. It starts with the database rows and is then pruned and
     * extended by the JSON merge.
     */
    private List<Image> mAllImagesList = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private AdView mAdView;
    private NavigationView navigationView;
    /**
     * Set by the first back press and cleared 2000 ms later, so the activity is left only by a
     * second press within that window.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Application context, used for the package name in the store links.
     */
    private Context context;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Starts at 60 seconds. initFirebaseRemoteConfig lowers it to 0 when developer mode is on.
     */
    private long cacheExpirationSeconds = TimeUnit.MINUTES.toSeconds( 1 );
    private boolean startActivity = false;

    /**
     * Sets up the window, ad, views and sync callback. The list is filled from the database before
     * any network work, so stored images show at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // It will make the Statusbar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, so the flag is added first.
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            getWindow().setStatusBarColor( Color.TRANSPARENT );
        }
        super.onCreate( savedInstanceState );
        Log.d( "online", "onCreate MainActivity" );

        setContentView( R.layout.activity_main );

        mAdView = findViewById( R.id.adView );
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd( adRequest );

        // The banner is made visible only after an ad has loaded. If loading fails, it keeps
        // whatever visibility the layout gives it.
        mAdView.setAdListener( new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                mAdView.setVisibility( View.VISIBLE );
            }
        } );
        context = getApplicationContext();
        // Filled before initViews so the adapter built there receives the stored images
        // immediately.
        mAllImagesList.addAll( mDatabaseHelper.getAllImages() );

        initViews();

        // Stored in an inherited field. When it runs, it shows a progress dialog only if nothing
        // is cached yet, then starts the sync chain.
        mOnPermissionGrantedWhenResume = new PermissionCallbacks()
        {
            @Override
            public void onPermissionGranted()
            {
                Log.d( "online", "in onPermissionGranted of MA" );
                if( mAllImagesList.size() == 0 )
                {
                    showProgressDialog();
                }
                initFirebaseRemoteConfig();
            }
        };
        // Runs on every creation, so the prompt check and the first-run scheduling happen each
        // time the screen is built.
        rateAndReview();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d( "online", "onResume MainActivity" );
    }

    /**
     * Wires the drawer menu, the toolbar and the recycler view. The adapter is handed the shared
     * image list, so later changes to that list reach the screen through notifyDataSetChanged.
     */
    private void initViews()
    {
        navigationView = findViewById( R.id.navigation_view );
        navigationView.setNavigationItemSelectedListener( new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menu)
            {
                int id = menu.getItemId();
                switch ( id )
                {
                    case R.id.navigation_intro:
                        Intent i = new Intent( MainActivity.this, IntroductionActivity.class );
                        // The boolean extra is read by IntroductionActivity; its meaning is set
                        // there.
                        i.putExtra( "TYPE", true );
                        startActivity( i );
                        break;
                    case R.id.navigation_tellfriend:
                        Intent share = new Intent( Intent.ACTION_SEND );
                        share.setType( "text/*" );
                        String subject = getResources().getString( R.string.email_invitation_subject );
                        String message = getResources().getString( R.string.invitation_message );
                        share.putExtra( Intent.EXTRA_SUBJECT, subject );
                        share.putExtra( Intent.EXTRA_TEXT, message );
                        startActivity( Intent.createChooser( share, "Tell a friend" ) );
                        break;
                    case R.id.navigation_rate_us:
                        RateAndReviewDialog dialog = new RateAndReviewDialog( MainActivity.this, new RateAndReviewListner() );
                        dialog.showOptionDialog();
                        break;
                    // The mail chooser is wrapped in a try block, so a device with no handler gets
                    // a toast instead of a crash.
                    case R.id.navigation_contact:
                        Intent intent = new Intent( Intent.ACTION_SEND );
                        intent.setType( "message/rfc822" );
                        intent.putExtra( Intent.EXTRA_EMAIL, new String[]{"feedback@gallery.example"} );
                        intent.putExtra( Intent.EXTRA_SUBJECT, "Ralbevio Photo Gallery feedback" );
                        intent.putExtra( Intent.EXTRA_TEXT, "Please write your valuable feedback here" );
                        try
                        {
                            startActivity( Intent.createChooser( intent, "Send mail..." ) );
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            Toast.makeText( MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT ).show();
                        }
                        break;
                    case R.id.navigation_about_us:
                        Intent newIntent = new Intent( MainActivity.this, AboutPageActivity.class );
                        startActivity( newIntent );
                        break;

                }

                // After any item, the drawer is closed and the item unchecked, so no entry stays
                // highlighted when the drawer is opened again.
                mDrawerLayout.closeDrawers();
                menu.setChecked( false );
                return true;
            }
        } );

        mDrawerLayout = findViewById( R.id.drawer_layout );
        // Both drawer events invalidate the options menu, so the toolbar menu is rebuilt whenever
        // the drawer opens or closes.
        mDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close )
        {
            @Override
            public void onDrawerClosed(View view)
            {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener( mDrawerToggle );

        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        toolbar.setTitleTextColor( ContextCompat.getColor( mContext, R.color.white ) );
        ActionBar actionBar = getSupportActionBar();
        // The home button shows the menu icon. onOptionsItemSelected turns a tap on it into
        // opening the drawer.
        actionBar.setHomeAsUpIndicator( R.drawable.toolbar_menu );
        actionBar.setDisplayHomeAsUpEnabled( true );
        toolbar.setTitle( "Online Gallery" );

        RecyclerView recyclerView = findViewById( R.id.recycler_view );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( mContext, LinearLayoutManager.VERTICAL, false );
        recyclerView.setLayoutManager( linearLayoutManager );
        mRecyclerAdapter = new MainRecyclerAdapter( mContext, mAllImagesList, new MainRecyclerAdapterListener() );
        recyclerView.setAdapter( mRecyclerAdapter );
    }

    /**
     * The home id opens the drawer from its start edge; every other item is left to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();
        boolean handled;
        switch ( id )
        {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected( item );
                break;
        }
        return handled;
    }

    private synchronized void initFirebaseRemoteConfig()
    {
        // The flag keeps a second permission callback from starting a parallel sync. It is cleared
        // when the download chain reaches its end, or when the sync stops on an error.
        if( !isDownloadingAlreadyStarted )
        {
            isDownloadingAlreadyStarted = true;
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Developer mode is enabled just above, so the check that follows always sets
            // cacheExpirationSeconds to 0 and every fetch ignores cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled( true ).build();
            mFirebaseRemoteConfig.setConfigSettings( configSettings );
            mFirebaseRemoteConfig.setDefaults( R.xml.remote_config_defaults );
            if ( mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ) {
                cacheExpirationSeconds = 0;
            }
            // fetchJson runs whether or not the fetch succeeds. After a failure, getString returns
            // the values already active or the XML defaults.
            mFirebaseRemoteConfig.fetch( cacheExpirationSeconds )
                    .addOnCompleteListener( this, new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(Task<Void> task)
                        {
                            Log.d( "config", "SUCCESS: " + task.isSuccessful() );
                            if ( task.isSuccessful() ) {
                                mFirebaseRemoteConfig.activateFetched();
                            }
                            else {
                                Log.d( "config", "ERROR: " + task.getException().getMessage() );
                            }
                            fetchJson();
                        }
                    } );
        }
    }

    /**
     * Decides whether the JSON index must be downloaded again. It parses the remote refresh date
     * and the saved one with the same format, passes both through changeToMidnight, and downloads
     * only when they differ. Either parse failure shows a toast, hides the dialog, clears the flag
     * and stops the chain.
     */
    private void fetchJson()
    {
        mRefreshDateStr = mFirebaseRemoteConfig.getString( Constants.FirebaseConfig.REFRESH_DATE );
        // Month names are parsed in English on every device, as in the default 01/Jan/1969.
        SimpleDateFormat dateFormat = new SimpleDateFormat( Constants.DateFormats.REFRESH_DATE_FORMAT, Locale.ENGLISH );
        Date refreshDate;
        try
        {
            refreshDate = dateFormat.parse( mRefreshDateStr );
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            Toast.makeText( mContext, "Please correct the refresh date format to dd/mmm/yyyy",
                    Toast.LENGTH_SHORT ).show();
            hideProgressDialog();
            isDownloadingAlreadyStarted = false;
            return;
        }
        // On first run no date has been saved, so the default constant is parsed instead.
        String preRefreshDateStr = getPreferences( Context.MODE_PRIVATE ).getString( Constants.FirebaseConfig.REFRESH_DATE,
                Constants.DEFAULT_PRE_REFRESH_DATE );
        Date preRefreshDate;
        try
        {
            preRefreshDate = dateFormat.parse( preRefreshDateStr );
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            Toast.makeText( mContext, "Incorrect refresh date format in preferences.", Toast.LENGTH_SHORT ).show();
            hideProgressDialog();
            isDownloadingAlreadyStarted = false;
            return;
        }
        preRefreshDate = Utility.changeToMidnight( preRefreshDate );
        if( !Utility.changeToMidnight( refreshDate ).equals( preRefreshDate ) )
        {
            try
            {
                showProgressDialog();
                // An IOException here can come only from creating the local JSON file, since the
                // download itself reports failures through its listener.
                downloadReadSaveJsonFile();
            }
            catch ( IOException e )
            {
                showError( e );
                isDownloadingAlreadyStarted = false;
            }
        } else
        {
            // Same refresh date: the index is not fetched again, but stale files are still removed
            // and any missing images are still downloaded.
            downloadMainImagesAndSaveThemInDatabase();
        }
    }

    /**
     * Downloads the index into a new local file, parses it and merges it with the shared list. The
     * merge deletes local images the server no longer lists and appends new ones, then saves the
     * refresh date and starts the image downloads.
     */
    private void downloadReadSaveJsonFile() throws IOException
    {
        mJsonFile = mUtility.getNewJsonFile();
        FirebaseStorage storage = FirebaseStorage.getInstance( );
        StorageReference storageReference = storage.getReference().child( Constants.Paths.SERVER_JSON_FILE_PATH );
        storageReference.getFile( mJsonFile )
                .addOnSuccessListener( new OnSuccessListener<FileDownloadTask.TaskSnapshot>()
                {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
                    {
                        // readJsonFile returns null after a read or parse error, which it has
                        // already reported. In that case, or when the index is empty, the local
                        // list is left as it is and the sync ends.
                        List<Image> imageList = readJsonFile();
                        if( imageList == null || imageList.size() == 0 )
                        {
                            hideProgressDialog();
                            isDownloadingAlreadyStarted = false;
                            return;
                        }
                        // A local image matches a server entry only when name, server file name
                        // and upload date are all equal. Each match is removed from imageList, so
                        // afterwards imageList holds only entries that are new to this device.
                        for( int i = 0; i < mAllImagesList.size(); i++ )
                        {
                            Image image = mAllImagesList.get( i );
                            boolean isFind = false;
                            for( int j = 0; j < imageList.size(); j++ )
                            {
                                Image serverImage = imageList.get( j );
                                if( image.getName().equals( serverImage.getName() ) &&
                                        image.getFileNameOnServer().equals(
                                                serverImage.getFileNameOnServer() ) &&
                                        image.getImageUploadDateOnServer().equals(
                                                serverImage.getImageUploadDateOnServer() ) )
                                {
                                    imageList.remove( j);
                                    isFind = true;
                                    break;
                                }
                            }
                            if( !isFind )
                            {
                                // The post-decrement keeps the loop on the element that moved into
                                // this slot. For example, with local images A, B and C where B has
                                // no match, B is removed at index 1, i drops to 0 and the loop
                                // increment brings it back to 1, which is now C.
                                mAllImagesList.remove( i-- );
                                mRecyclerAdapter.notifyDataSetChanged();
                                mDatabaseHelper.deleteImageFromDatabase( image );
                            }
                        }

                        // The adapter is not notified of these additions here; downloadMainImages
                        // notifies it once the whole download pass has finished.
                        mDatabaseHelper.insertJson( imageList );
                        mAllImagesList.addAll( imageList );
                        // The date is saved only after the merge, so any failure before this point
                        // makes the next sync download the index again.
                        getPreferences( Context.MODE_PRIVATE ).edit().putString(
                                Constants.FirebaseConfig.REFRESH_DATE, mRefreshDateStr ).commit();
                        downloadMainImagesAndSaveThemInDatabase();
                    }
                })
                .addOnFailureListener( new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception exception)
                    {
                        // On failure, clearing the flag lets a later permission callback start the
                        // sync again.
                        showError( exception );
                        isDownloadingAlreadyStarted = false;
                    }
                });
    }

    /**
     * Expects a top-level object whose parentDir array holds entries with imageUploadDate, name,
     * fileName and a subImages array; each sub-image needs name, size, fileName and thumbFileName.
     * Any missing key raises JSONException, and the method then returns null.
     */
    private List<Image> readJsonFile()
    {
        List<Image> imageList;
        try
        {
            BufferedReader in = new BufferedReader( new FileReader( mJsonFile ) );
            String line;
            StringBuilder json = new StringBuilder();
            while( (line = in.readLine() ) != null ) json.append( line );
            in.close();

            JSONObject jsonObject = new JSONObject( json.toString() );
            JSONArray parentDir = jsonObject.getJSONArray( "parentDir" );
            imageList = new ArrayList<>();
            for( int i = 0; i < parentDir.length(); i++ )
            {
                Image image = new Image();
                JSONObject imagesJSONObject = parentDir.getJSONObject( i );
                image.setImageUploadDateOnServer( imagesJSONObject.getString( "imageUploadDate" ) );
                image.setName( imagesJSONObject.getString( "name" ) );
                image.setFileNameOnServer( imagesJSONObject.getString( "fileName" ) );
                // Sub-images are added to the list that getSubImages returns, so that list must
                // accept additions.
                List<SubImage> subImageList = image.getSubImages();
                JSONArray subImages = imagesJSONObject.getJSONArray( "subImages" );
                for( int j = 0; j < subImages.length(); j++ )
                {
                    SubImage subImage  = new SubImage();
                    JSONObject subImagesJSONObject = subImages.getJSONObject( j );
                    subImage.setName( subImagesJSONObject.getString( "name" ) );
                    subImage.setSize( subImagesJSONObject.getString( "size" ) );
                    subImage.setFileNameOnServer( subImagesJSONObject.getString( "fileName" ) );
                    subImage.setThumbFileNameOnServer( subImagesJSONObject.getString( "thumbFileName" ) );
                    subImageList.add( subImage );
                }
                imageList.add( image );
            }
        }
        catch ( IOException | JSONException e )
        {
            imageList = null;
            showError( e );
        }
        return imageList;
    }

    /**
     * On a background thread, deletes every file in the images folder whose absolute path is not
     * stored in the database, which removes files left by images the merge dropped. onPostExecute
     * runs on the main thread and starts the download pass from index 0.
     */
    private void downloadMainImagesAndSaveThemInDatabase()
    {
        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                File imagesDir = mUtility.getImagesFolder();
                for( File file : imagesDir.listFiles() )
                {
                    if( !mDatabaseHelper.isImageUrlExistsInDatabase( file.getAbsolutePath() ) )
                    {
                        file.delete();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                mDownloadImageIndex = 0;
                downloadMainImages();
            }
        };
        task.execute();
    }

    /**
     * Images are downloaded one at a time. Each success or failure advances the index and calls
     * this method again, so downloads never overlap.
     */
    private void downloadMainImages()
    {
        // Past the last index, the pass is finished and the else branch closes it.
        if( mDownloadImageIndex < mAllImagesList.size() )
        {
            final Image image = mAllImagesList.get( mDownloadImageIndex );
            // An image with a recorded local path whose file still exists is skipped without any
            // network call.
            if( !TextUtils.isEmpty( image.getLocalUrl() ) &&
                    (new File( image.getLocalUrl() )).exists() )
            {
                mDownloadImageIndex++;
                downloadMainImages();
            } else
            {
                showProgressDialog();
                final File imageFile;
                try
                {
                    imageFile = mUtility.getNewImageFile( image.getName(), image.getFileNameOnServer() );
                }
                catch (IOException e)
                {
                    showError( e );
                    mDownloadImageIndex++;
                    downloadMainImages();
                    return;
                }
                setDownloadingProgressMessage( image.getName() );
                FirebaseStorage storage = FirebaseStorage.getInstance( );
                StorageReference storageReference = storage.getReference();
                // The storage path is built as parent directory, then upload date, then separator,
                // then server file name.
                storageReference.child( Constants.Paths.SERVER_PARENT_DIRECTORY_PATH + image.getImageUploadDateOnServer()
                    + Constants.Paths.PATH_SEPARATOR + image.getFileNameOnServer() )
                    .getFile( imageFile )
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>()
                    {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
                        {
                            // The path is stored both on the object and in the database. The next
                            // pass then skips this image, and the cleanup task keeps its file.
                            image.setLocalUrl( imageFile.getAbsolutePath() );
                            mDatabaseHelper.updateLocalUrl( image );
                            mDownloadImageIndex++;
                            downloadMainImages();
                        }
                    })
                    .addOnFailureListener( new OnFailureListener()
                    {
                        @Override
                        public void onFailure(@NonNull Exception exception)
                        {
                            showError( exception );
                            // As when no target file can be created, the image is skipped.
                            mDownloadImageIndex++;
                            downloadMainImages();
                        }
                    } );
            }
        } else
        {
            // Hides the dialog, refreshes the list once for every change made during the sync, and
            // clears the flag so a new sync can start.
            hideProgressDialog();
            mRecyclerAdapter.notifyDataSetChanged();
            isDownloadingAlreadyStarted = false;
        }
    }

    /**
     * When getRateReviewData reports isReviewStatus false, a record is created dated 15 days ahead
     * with reviewed set to 0. Otherwise the dialog is shown only while reviewed is 0 and today is
     * on or after the stored date.
     */
    public void rateAndReview()
    {
        if( mDatabaseHelper.getRateReviewData().isReviewStatus() )
        {
            RateAndReview rateAndReview = mDatabaseHelper.getRateReviewData();
            String dialogDate = rateAndReview.getDialogDate();
            int reviwedStatus = rateAndReview.getReviewed();
            boolean compareDate = compareDate( dialogDate );
            if( reviwedStatus ==0 && compareDate )
            {
                RateAndReviewDialog dialog = new RateAndReviewDialog( MainActivity.this, new RateAndReviewListner() );
                dialog.showOptionDialog();
            }
        } else
        {
            String rateAndReviewDate = rateAndReviewDate( 15 );
            mDatabaseHelper.insertRateAndReviewedDate( rateAndReviewDate, 0 );

        }
    }

    /**
     * Returns true when today is on or after the given date. It returns false when today is
     * earlier or when parsing throws. Both dates use the same day-level pattern with no time, so
     * two values for the same day compare equal and give true.
     */
    public boolean compareDate(String date)
    {
        try
        {
            // Uses the same pattern and default locale as rateAndReviewDate, so the strings that
            // method produces parse back here.
            SimpleDateFormat sdf = new SimpleDateFormat( "dd-MMM-yyyy" );
            String currentDate = rateAndReviewDate( 0 );
            Date todayDate = sdf.parse( currentDate );
            Date dailogDate = sdf.parse( date );
            if( todayDate.compareTo( dailogDate ) > 0 )
            {
                return true;
            } else if( todayDate.compareTo( dailogDate ) < 0 )
            {
                return false;
            } else if( todayDate.compareTo( dailogDate ) == 0 )
            {
                return true;
            }

        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Formats today plus the given number of days. Calendar.add carries past the month end, so 15
     * days after the 20th of a 30-day month gives the 5th of the next month.
     */
    private String rateAndReviewDate(int number)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add( Calendar.DAY_OF_MONTH, number );
        DateFormat df = new SimpleDateFormat( "dd-MMM-yyyy" );
        return df.format( calendar.getTime() );
    }

    /**
     * The cross and maybe-later actions push the prompt 15 days ahead and keep reviewed at 0.
     * Rating stores today with reviewed set to 1, after which rateAndReview no longer shows the
     * dialog.
     */
    class RateAndReviewListner implements RateDialogClickListener
    {
        @Override
        public void onCrossClick()
        {
            String rateAndReviewDate = rateAndReviewDate( 15 );
            mDatabaseHelper.updateRateAndReviewedDate( rateAndReviewDate, 0 );
        }

        @Override
        public void onRateAppClick()
        {
            String rateAndReviewDate = rateAndReviewDate( 0 );
            mDatabaseHelper.updateRateAndReviewedDate( rateAndReviewDate, 1 );
            // Tries the store app first. If no activity handles the market scheme,
            // ActivityNotFoundException triggers the web page fallback.
            Uri uri = Uri.parse( "market://details?id=" + context.getPackageName() );
            Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
            // These flags open the store in its own document task and keep it out of the history,
            // so going back returns to the gallery.
            goToMarket.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT );
            try
            {
                startActivity( goToMarket );
            }
            catch ( ActivityNotFoundException e )
            {
                startActivity( new Intent( Intent.ACTION_VIEW,
                        Uri.parse( "http://play.google.com/store/apps/details?id="
                                + context.getPackageName() ) ) );
            }
        }


        @Override
        public void onMaybeLaterClick()
        {
            String rateAndReviewDate = rateAndReviewDate( 15 );
            mDatabaseHelper.updateRateAndReviewedDate( rateAndReviewDate, 0 );
        }
    }

    @Override
    public void onBackPressed()
    {
        if ( doubleBackToExitPressedOnce )
        {
            super.onBackPressed();
        }
        else
        {
            doubleBackToExitPressedOnce = true;
            Toast.makeText( this, "Please click BACK Twice to exit", Toast.LENGTH_SHORT ).show();
            // The Handler binds to the main looper here, so the reset runs on the UI thread and
            // cannot race the flag check above.
            new Handler().postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000 );
        }
    }

    /**
     * Opens SubImagesActivity for a tapped image, passing only its database id in the extras.
     */
    private class MainRecyclerAdapterListener implements MainRecyclerAdapterCallbacks
    {
        @Override
        public void onImageClick(Image image)
        {
            Bundle bundle = new Bundle();
            bundle.putLong( Constants.Extras.IMAGE_ID_INTENT_EXTRA, image.getId() );

            Intent subImageActivityIntent = new Intent( mContext, SubImagesActivity.class );
            subImageActivityIntent.putExtras( bundle );
            startActivity( subImageActivityIntent );

        }
    }
}
