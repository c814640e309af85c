/*
 * Gives every screen a database helper and a Utility built in onCreate, a storage-permission check
 * on each resume, one lazily made progress dialog and a toolbar whose home button acts as back. A
 * subclass that assigns mOnPermissionGrantedWhenResume before onResume runs gets one of two
 * outcomes on each resume. If WRITE_EXTERNAL_STORAGE is held, the callback runs straight away. If
 * not, the permission is requested again, and onRequestPermissionsResult runs the callback once
 * the user grants it. showError hides the dialog before it logs and toasts, so a failed step does
 * not leave the dialog up.
 */
package com.ralbevio.photogallery.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.database.DatabaseHelper;
import com.ralbevio.photogallery.interfaces.PermissionCallbacks;
import com.ralbevio.photogallery.utilities.Utility;

import java.util.List;

/**
 * What every screen shares: the database and file helpers, the storage permission, one progress
 * dialog and a home button that goes back.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * onRequestPermissionsResult matches this request code, so answers to any other request are
     * ignored.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 1;

    protected Context mContext;
    protected DatabaseHelper mDatabaseHelper;
    protected Utility mUtility;

    /**
     * Called on each resume while the storage permission is granted, and once the user grants it.
     * Screens that set none are left alone.
     */
    protected PermissionCallbacks mOnPermissionGrantedWhenResume;

    /**
     * Set and cleared by the subclasses around their download chains.
     */
    protected boolean isDownloadingAlreadyStarted;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is this activity. Each activity instance builds its own helpers here, so
        // nothing is shared between screens.
        mContext = this;
        mDatabaseHelper = new DatabaseHelper(this);
        mUtility = new Utility(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOnPermissionGrantedWhenResume != null) {
            // Only the storage permission is checked. An empty list is taken to mean it is held.
            List<String> notGranted = Utility.getNotGrantedPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (notGranted.isEmpty()) {
                mOnPermissionGrantedWhenResume.onPermissionGranted();
            } else {
                // While the permission is denied, this asks again on every resume. The answer
                // comes back in onRequestPermissionsResult, not here.
                ActivityCompat.requestPermissions(this, notGranted.toArray(new String[0]), STORAGE_PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches the single permission asked for in
        // onResume. An empty grantResults, which Android sends when the request is cancelled, does
        // nothing.
        if (requestCode == STORAGE_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mOnPermissionGrantedWhenResume != null) {
            mOnPermissionGrantedWhenResume.onPermissionGranted();
        }
    }

    /**
     * Sets the layout's Toolbar as the action bar, with a home button that goes back.
     */
    protected void setBackToolbar(CharSequence title) {
        // Needs a layout with R.id.toolbar already set. Without one, toolbar is null and the next
        // line throws.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mContext, R.color.white));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the id the home button reports. It runs the same path as the back
        // key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The dialog is made once per activity on first use. setCancelable(false) stops the back key
     * from dismissing it.
     */
    private ProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        return mProgressDialog;
    }

    protected void showProgressDialog() {
        // The guard keeps show from being called on a dialog that is already visible.
        if (!getProgressDialog().isShowing()) {
            // mProgressDialog is non-null here because getProgressDialog just created it if
            // needed.
            mProgressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        // The null check lets hide run before any show without creating a dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void setDownloadingProgressMessage(String name) {
        // The message can be set while the dialog is hidden. For example, the name Summer Camp
        // gives "Downloading Summer Camp".
        getProgressDialog().setMessage("Downloading " + name);
    }

    protected void showError(Exception e) {
        // The dialog is hidden first, since it cannot be cancelled and would otherwise stay on
        // screen after the failure.
        hideProgressDialog();
        Log.e(getClass().getSimpleName(), e.getMessage(), e);
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
