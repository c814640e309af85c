/*
 * Shows the about layout under a back toolbar titled with the about-us string; BaseActivity makes
 * home go back.
 */
package com.ralbevio.photogallery.activities;

import android.os.Bundle;

import com.ralbevio.photogallery.R;

public class AboutPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_page);
        // Must come after setContentView, because setBackToolbar looks up the toolbar inside the
        // inflated layout.
        setBackToolbar(getString(R.string.navigation_about_us));
    }
}
