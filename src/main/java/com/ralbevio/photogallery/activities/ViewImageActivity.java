/*
 * Loads the file path passed in the IMAGE_URL_INTENT_EXTRA extra into the image view with Picasso,
 * under an untitled back toolbar.
 */
package com.ralbevio.photogallery.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;

import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.utilities.Constants.Extras;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows one downloaded photo full size from the image url extra.
 */
public class ViewImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        setBackToolbar("");

        AppCompatImageView imageView = findViewById(R.id.image_view);
        String imageUrl = getIntent().getStringExtra(Extras.IMAGE_URL_INTENT_EXTRA);
        // The extra holds a local file path, so it becomes a file Uri. A missing extra makes new
        // File throw.
        Picasso.with(mContext).load(Uri.fromFile(new File(imageUrl))).into(imageView);
    }
}
