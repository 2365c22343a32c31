/*
 * Starts the main activity from the launcher intent and checks the welcome text, the banner ad,
 * the first permission request, moving an old settings file into app storage, and the premium
 * path. Each test builds a fresh activity through start.
 */
package com.dalsazo.a3in1widget.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalsazo.a3in1widget.AppTestBase;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.util.TIOWConstants;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        // Uses the launcher intent the manifest declares, so the activity starts as it would from
        // the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private String welcome(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.welcomeTextView)).getText().toString();
    }

    @Test
    public void launcherStartShowsWelcomeAndAsksPermissions() {
        MainActivity activity = start();

        assertNotNull(activity.getSupportActionBar());
        assertEquals(app.getString(R.string.welcome), welcome(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainPageBannerAdView).getVisibility());
        // POST_NOTIFICATIONS is the only permission in the latest request.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void oldSettingsFileMovedItsFolderRemovedAndUserWelcomedBack() throws Exception {
        File old = new File(TIOWConstants.CUSTOMIZATION_JSON_OLD_FILE_PATH);
        old.getParentFile().mkdirs();
        Files.writeString(old.toPath(), "{\"widgetName\":\"Old\"}");
        // The app's folder cannot be made (a file stands in its place): the move fails and the old file stays
        File folder = app.getExternalFilesDir(null);
        folder.delete();
        Files.writeString(folder.toPath(), "");
        start();
        assertTrue(old.exists());
        // With the blocking file removed, the next start can create the folder and the move
        // succeeds.
        folder.delete();

        MainActivity activity = start();

        // After a successful move the old file's whole parent folder is gone, its widgetName can
        // be read from the new location, and the greeting changes to welcome back.
        assertFalse(old.getParentFile().exists());
        assertEquals("Old", TIOWUtils.readCustomizationJsonFile(app).get("widgetName"));
        assertEquals(app.getString(R.string.welcomeBack), welcome(activity));
    }

    @Test
    public void premiumUserHasNoBannerAndLetsStartOpensSettings() {
        // The premium flag is written before start, so the banner is hidden from the first layout.
        app.getSharedPreferences("com.dalsazo.a3in1widget.prefs", 0).edit().putBoolean("IS_PREMIUM_USER", true).commit();
        MainActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.mainPageBannerAdView).getVisibility());
        activity.findViewById(R.id.letsStartButton).performClick();
        assertEquals(CustomizationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
