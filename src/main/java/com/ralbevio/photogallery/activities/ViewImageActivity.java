package com.ralbevio.photogallery.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;

import com.ralbevio.photogallery.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows one downloaded photo full size from the "image_url" extra.
 */
public class ViewImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        setBackToolbar("");

        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        String imageUrl = getIntent().getStringExtra("image_url");
        Picasso.with(mContext).load(Uri.fromFile(new File(imageUrl))).into(imageView);
    }
}
