package com.ralbevio.photogallery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.adapters.SubImagesRecycleAdaptor;
import com.ralbevio.photogallery.interfaces.PermissionCallbacks;
import com.ralbevio.photogallery.interfaces.SubImagesRecycleAdaptorCallbacks;
import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.pojos.SubImage;
import com.ralbevio.photogallery.utilities.Constants.Extras;
import com.ralbevio.photogallery.utilities.Constants.Paths;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SubImagesActivity extends BaseActivity {

    private AdView mAdView;
    private SubImagesRecycleAdaptor mRecyclerAdapter;
    private List<SubImage> mSubImages;
    private Image mImage;
    private long mParentId;
    private int mDownloadSubImageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_images);

        // loading an ad
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view becomes visible only once an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null)
            mParentId = extras.getLong(Extras.IMAGE_ID_INTENT_EXTRA, 0);
        if (mParentId == 0) {
            Toast.makeText(mContext, "Invalid parent id.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mImage = mDatabaseHelper.getImage(mParentId);
            mSubImages = mImage.getSubImages();

            initViews();

            /*
            we will start downloading the missing sub images thumbnails when user will give permission
            */
            mOnPermissionGrantedWhenResume = new PermissionCallbacks() {
                @Override
                public void onPermissionGranted() {
                    downloadSubImagesThumbnailsAndSaveThemInDatabase();
                }
            };
        }
    }

    /**
     * This method helps to download the sub images thumbnails and save them to database.
     * It does nothing while a download is already running; otherwise it starts
     * downloadSubImagesThumbnails() from the first sub image.
     */
    private synchronized void downloadSubImagesThumbnailsAndSaveThemInDatabase() {
        // The check and the set sit under synchronized, so two callers cannot both start a walk.
        // Only the end of the walk clears the flag.
        if (!isDownloadingAlreadyStarted) {
            isDownloadingAlreadyStarted = true;
            mDownloadSubImageIndex = 0;
            downloadSubImagesThumbnails();
        }
    }

    /**
     * Walks the sub images one at a time, starting at mDownloadSubImageIndex. The index moves on
     * only after the current item is skipped or its download ends, so no two thumbnail
     * downloads run at once. Once the index passes the last item, the walk hides the progress
     * dialog, refreshes the grid and clears isDownloadingAlreadyStarted so that a later call can
     * start again.
     */
    private void downloadSubImagesThumbnails() {
        if (mDownloadSubImageIndex < mImage.getSubImages().size()) {
            final SubImage subImage = mImage.getSubImages().get(mDownloadSubImageIndex);

            // if thumb is already downloaded then skip downloading otherwise start downloading.
            if (TextUtils.isEmpty(subImage.getLocalThumbUrl()) || !new File(subImage.getLocalThumbUrl()).exists()) {
                final File imageFile;
                try {
                    imageFile = mUtility.getNewImageFile(subImage.getName(), subImage.getThumbFileNameOnServer());
                } catch (IOException e) {
                    showError(e);
                    // continue downloading another thumbnails
                    mDownloadSubImageIndex++;
                    downloadSubImagesThumbnails();
                    return;
                }
                setDownloadingProgressMessage(subImage.getName());
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();
                // Thumbnails live under parentDir/<parent upload date>/sub_images/<thumb file
                // name>. For example, a date of 2016_05_01 and a file t1.jpg give
                // parentDir/2016_05_01/sub_images/t1.jpg.
                storageRef.child(Paths.SERVER_PARENT_DIRECTORY_PATH + mImage.getImageUploadDateOnServer() + Paths.PATH_SEPARATOR
                        + Paths.SERVER_SUB_IMAGES_DIR + subImage.getThumbFileNameOnServer())
                        .getFile(imageFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Local file has been created
                                subImage.setLocalThumbUrl(imageFile.getAbsolutePath());
                                // The path is stored in the database so the thumbnail is not
                                // downloaded again on a later visit.
                                mDatabaseHelper.updateLocalThumbUrl(subImage);

                                // The index advances only once the download ends, here or on failure.
                                mDownloadSubImageIndex++;
                                downloadSubImagesThumbnails();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Handle any errors
                        showError(e);
                        // continue downloading another thumbnails
                        mDownloadSubImageIndex++;
                        downloadSubImagesThumbnails();
                    }
                });

            } else {
                // continue downloading another thumbnails
                mDownloadSubImageIndex++;
                downloadSubImagesThumbnails();
            }
        } else {
            hideProgressDialog();

            // refresh the list with the downloaded thumbnails
            mRecyclerAdapter.notifyDataSetChanged();

            isDownloadingAlreadyStarted = false;
        }
    }

    private void initViews() {
        // Underscores in the upload date become spaces for the title.
        String title = mImage.getImageUploadDateOnServer().replace("_", " ");
        setBackToolbar(" " + title);

        // Set up RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The grid has two columns and scrolls vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerAdapter = new SubImagesRecycleAdaptor(mContext, mImage, mSubImages, new SubImagesRecycleAdaptorListener());
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Returns true for every item, so no menu item reaches the default handling.
        return true;
    }

    private class SubImagesRecycleAdaptorListener implements SubImagesRecycleAdaptorCallbacks {

        @Override
        public void onImageClick(SubImage subImage) {
            Bundle args = new Bundle();
            args.putString(Extras.IMAGE_URL_INTENT_EXTRA, subImage.getLocalUrl());
            // The parent id is sent under the same image id key that this activity reads.
            args.putLong(Extras.IMAGE_ID_INTENT_EXTRA, subImage.getParentId());
            Intent intent = new Intent(mContext, ViewImageActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    }
}
