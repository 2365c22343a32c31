package com.dalsazo.a3in1widget.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.dalsazo.a3in1widget.AppTestBase;
import com.dalsazo.a3in1widget.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherStartShowsWelcomeAndAsksPermissions() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertNotNull(activity.getSupportActionBar());
        assertEquals(app.getString(R.string.welcome), ((TextView) activity.findViewById(R.id.welcomeTextView)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
