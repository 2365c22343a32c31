package com.dalsazo.a3in1widget.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.installations.FirebaseInstallations;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.util.TIOWConstants;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    public static final String[] firebaseUniqueId = {""};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkForPermissions();
        populateLocationId();
        setupToolBar();
        migrateFilesToScopedStorage(getApplicationContext());
        showWelcomeMessage(getApplicationContext());
        setupLetsStartButton();
        setupAds();
    }


    /**
     * Check for permissions; READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, POST_NOTIFICATIONS
     */
    private void checkForPermissions() {
        File oldCustomizationJsonFile = new File(TIOWConstants.CUSTOMIZATION_JSON_OLD_FILE_PATH);
        File customizationJsonFile = new File(TIOWUtils.getCustomizationJsonFilePath(getApplicationContext()));
        // Below Q, file read, write and delete need the storage permissions
        // From Q on, they are only needed to read the old file if it exists and is not yet migrated
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || (oldCustomizationJsonFile.exists() && !customizationJsonFile.exists())) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted; So, Request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }

        // POST_NOTIFICATIONS is needed for the notifications shown from the widget, which has no activity of its own,
        // and permission needs to be requested within an Activity context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage permission may only now be granted, so the old file can be migrated on this launch
        migrateFilesToScopedStorage(getApplicationContext());
    }


    /**
     * Populate the Firebase's unique ID, which will be our locationId of user, which is used by LocationTracker
     */
    private void populateLocationId() {
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(id -> firebaseUniqueId[0] = id);
    }


    /**
     * Setup the parent toolbar for this activity
     */
    private void setupToolBar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }


    /**
     * Migrate any existing customizations.json file to scoped storage as needed
     *
     * @param context Context
     */
    private void migrateFilesToScopedStorage(Context context) {
        File oldCustomizationJsonFile = new File(TIOWConstants.CUSTOMIZATION_JSON_OLD_FILE_PATH);
        File customizationJsonFile = new File(TIOWUtils.getCustomizationJsonFilePath(context));
        // if customizations.json doesn't exist but old one exists, move the old one to the new path
        if (oldCustomizationJsonFile.exists() && !customizationJsonFile.exists()) {
            if (oldCustomizationJsonFile.renameTo(customizationJsonFile)) {
                oldCustomizationJsonFile.delete();
                oldCustomizationJsonFile.getParentFile().delete();
            }
        }
    }


    /**
     * Show appropriate welcome message on which screen we are
     *
     * @param context Context
     */
    private void showWelcomeMessage(Context context) {
        File customizationJsonFile = new File(TIOWUtils.getCustomizationJsonFilePath(context));
        TextView welcomeTextView = findViewById(R.id.welcomeTextView);
        // If any customizations.json file doesn't exist. That means this is the first time the app is being ran, so set welcome text
        // If one exists, then the user is coming back, so set welcome back message.
        if (!customizationJsonFile.exists()) {
            welcomeTextView.setText(R.string.welcome);
        } else {
            welcomeTextView.setText(R.string.welcomeBack);
        }
    }


    /**
     * For the let's start button in the screen, set OnClick method to redirect to the customizations page
     */
    private void setupLetsStartButton() {
        Button letsStartButton = findViewById(R.id.letsStartButton);
        letsStartButton.setOnClickListener(v -> {
            Intent i = new Intent(v.getContext(), CustomizationsActivity.class);
            startActivity(i);
        });
    }


    /**
     * Setup ads based upon the user type
     */
    private void setupAds() {
        SharedPreferences prefs = getSharedPreferences("com.dalsazo.a3in1widget.prefs", MODE_PRIVATE);
        boolean isPremiumUser = prefs.getBoolean("IS_PREMIUM_USER", false);
        AdView bannerAdView = findViewById(R.id.mainPageBannerAdView);
        if (!isPremiumUser) {
            // Initialize the Google Mobile Ads SDK
            MobileAds.initialize(this, initializationStatus -> {
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }
}
