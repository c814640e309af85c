package com.ralbevio.photogallery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralbevio.photogallery.R;

/**
 * The launcher. The introduction shows until its button is pressed once; later launches go
 * straight to the gallery. Opened from the drawer ("TYPE" true) it shows again and its button
 * only closes it.
 */
public class IntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean isFromDrawer = getIntent().getBooleanExtra("TYPE", false);
        if (!isFromDrawer && mDatabaseHelper.getTutorialData().getIsTutorial() == 1) {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_introduction);

        findViewById(R.id.intro_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFromDrawer) {
                    mDatabaseHelper.updateTutorialTable();
                    startActivity(new Intent(mContext, MainActivity.class));
                }
                finish();
            }
        });
    }
}
