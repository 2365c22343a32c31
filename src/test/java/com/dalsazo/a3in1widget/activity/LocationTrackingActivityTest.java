/*
 * Tests the tracked-locations screen, opened with an intent whose locationIdsData extra is a JSON
 * list of per-ID maps and whose fireBaseID is "me". Rows of the RecyclerView are laid out by hand
 * and then read or clicked. Premium state comes from purchased SKUs set on BillingClient and
 * cleared after each test, from the special_user_list remote-config value, or from IS_PREMIUM_USER
 * in the app preferences, and premium hides the banner ad. Free map opens are limited per
 * location, and the limit stops blocking once the UpdatedTime preference is more than a day old.
 * The swipe test writes items to a DynamoDB table and waits for the screen to show the outcome.
 */
package com.dalsazo.a3in1widget.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.android.billingclient.api.BillingClient;
import com.dalsazo.a3in1widget.AppTestBase;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.util.DAWSUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationTrackingActivityTest extends AppTestBase {
    /**
     * nanoTime makes the ID differ on each test instance, so DynamoDB items from earlier runs do
     * not match it.
     */
    final String id = "id" + System.nanoTime();
    /**
     * Holds the latest built controller, so a test can pause and resume the activity.
     */
    ActivityController<LocationTrackingActivity> controller;

    @After
    public void unpaid() {
        // Clearing purchased SKUs after each test stops premium state from carrying into the next
        // test.
        BillingClient.setPurchasedSkusForTest(null);
    }

    /**
     * A complete valid entry with fixed values; these produce expected texts such as "40%" and the
     * map URL with q=1.5,2.5.
     */
    Map<String, String> row(String locId, String time) {
        return m("locId", locId, "validId", "true", "name", "Ann", "time", time, "latitude", "1.5",
                "longitude", "2.5", "batteryLevel", "40", "currentActivity", "Still", "powerConnected", "false",
                "isWIFIOn", "true", "ringerMode", "Vibrate");
    }

    /**
     * Reads arguments as alternating key and value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    Map<String, String> m(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    LocationTrackingActivity open(String special, Map<String, String>... rows) throws Exception {
        Intent intent = new Intent(app, LocationTrackingActivity.class)
                .putExtra("locationIdsData", new Gson().toJson(List.of(rows))).putExtra("fireBaseID", "me");
        // The activity is only created here, so the config value can be put in before start and
        // resume run.
        ActivityController<LocationTrackingActivity> c = controller = Robolectric.buildActivity(LocationTrackingActivity.class, intent).create();
        if (special != null) { // the stand-in has no setter: its defaults map, by reflection
            Field f = FirebaseRemoteConfig.class.getDeclaredField("values");
            f.setAccessible(true);
            ((Map<String, String>) f.get(FirebaseRemoteConfig.getInstance())).put("special_user_list", special);
        }
        return c.start().resume().visible().get();
    }

    View row(LocationTrackingActivity a, int position) {
        // Pending work is run first, then the list is measured and laid out in a 1000 by 5000 box,
        // so the asked position has a bound view holder; without a layout,
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.locIdsRecyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    int banner(LocationTrackingActivity a) {
        // Idles first so any posted change to the banner has been applied.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.locationTrackBannerAdView).getVisibility();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    SharedPreferences prefs() {
        // Mode 0 is private mode; the file name must match the one the app writes.
        return app.getSharedPreferences("com.dalsazo.a3in1widget.prefs", 0);
    }

    @Test
    public void listShowsEachIdAndAdsUnlessPremium() throws Exception {
        // The second entry has validId "false" and none of the other fields.
        LocationTrackingActivity a = open(null, row(id, "t1"), m("locId", "gone", "validId", "false"));
        View r = row(a, 0);
        // Any dialog shown while loading is no longer showing once the rows are bound.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ann", text(r, R.id.locIdNameTextView));
        // endsWith because the ID text carries a prefix before the ID itself.
        assertTrue(text(r, R.id.locIdTextView).endsWith(id));
        assertEquals("t1", text(r, R.id.locIdTimeTextView));
        assertEquals("40%", text(r, R.id.locIdBattery));
        assertEquals("Still", text(r, R.id.locIdCurrentActivity));
        assertEquals(app.getString(R.string.wifiOn), text(r, R.id.locIdWIFI));
        assertEquals("Vibrate", text(r, R.id.locIdRingerState));
        // An invalid entry shows the "does not exist" text in its name field.
        assertEquals(app.getString(R.string.locationIdTrackDoesnotExist), text(row(a, 1), R.id.locIdNameTextView));
        assertEquals(View.VISIBLE, banner(a));

        BillingClient.setPurchasedSkusForTest(List.of("unlimited_locations_tracking"));
        // Owning the unlimited tracking SKU hides the banner and stores IS_PREMIUM_USER as true.
        assertEquals(View.GONE, banner(open(null, row(id, "t1"))));
        assertTrue(prefs().getBoolean("IS_PREMIUM_USER", false));

        // Without extras the activity shows an error toast and finishes.
        a = Robolectric.buildActivity(LocationTrackingActivity.class).create().get();
        assertEquals(app.getString(R.string.somethingWentWrong), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapOpensMapWithinFreeLimitsElseBuyDialogThatLaunchesBilling() throws Exception {
        LocationTrackingActivity a = open(null, row(id, "t"), row("b", "t"));
        for (int i = 0; i < 5; i++) {
            assertTrue(a.isPerLocationFreebiesRemaining(app, true));
        }
        for (int i = 0; i < 3; i++) {
            // Location "b" opens the map three times; the fourth tap opens nothing and shows the
            // buy dialog for the first pack.
            row(a, 1).performClick();
            assertEquals("https://maps.google.com/maps?q=1.5,2.5", shadowOf(a).getNextStartedActivity().getDataString());
        }
        row(a, 1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pack1Name), ((TextView) buy.findViewById(R.id.packNameTextView)).getText().toString());
        // The other row still opens its map, so the limit is counted per location.
        row(a, 0).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        buy.findViewById(R.id.buyButton).performClick();
        // Buying starts the billing flow for unlimited_locations_tracking; no purchase completes,
        // so the user stays non-premium.
        assertEquals("launchBillingFlow unlimited_locations_tracking", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        assertFalse(prefs().getBoolean("IS_PREMIUM_USER", false));

        // An UpdatedTime 1441 minutes old is one minute over a day, after which the blocked row
        // opens the map again.
        prefs().edit().putLong("UpdatedTime", System.currentTimeMillis() - 1441 * 60000L).commit();
        row(a, 1).performClick();
        assertNotNull(shadowOf(a).getNextStartedActivity());

        View r = row(a, 0);
        controller.pause().resume(); // onResume's notifyDataSetChanged: no position until the next layout
        r.performClick();
        // A click on a row that has no adapter position is ignored instead of opening a map.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void specialUserIsPremiumOnWholeEntryOnly() throws Exception {
        // "me" counts only as a whole comma-separated entry: "xme,me" holds it and hides the
        // banner, while "xmey" merely contains it and shows the banner.
        assertEquals(View.GONE, banner(open("xme,me", row(id, "t"))));
        assertEquals(View.VISIBLE, banner(open("xmey", row(id, "t"))));
    }

    @Test
    public void swipeLeftRereadsRow() throws Exception {
        // The first ID gets a newer time than the intent's "t1", the second the same time, and the
        // third has no item, so the three swipes give refreshed, no updates, and something went
        // wrong.
        put(id, "t2");
        put(id + "s", "t1");
        LocationTrackingActivity a = open(null, row(id, "t1"), row(id + "s", "t1"), m("locId", id + "x", "validId", "false"));
        RecyclerView rv = a.findViewById(R.id.locIdsRecyclerView);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        // The swipe callback is taken by reflection from the ItemTouchHelper added as the first
        // item decoration, so onSwiped can be called without a touch gesture.
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(0));
        int[] messages = {R.string.refreshed, R.string.no_updates_to_location, R.string.somethingWentWrong};
        for (int i = 0; i < 3; i++) {
            swipe.onSwiped(rv.getChildViewHolder(row(a, i)), ItemTouchHelper.LEFT);
            // Waits up to 100 rounds of 100 ms, both idling the main looper and sleeping, so work
            // on other threads can finish and post its result.
            for (int t = 0; t < 100 && !shows(a.getWindow().getDecorView(), app.getString(messages[i])); t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue(shows(a.getWindow().getDecorView(), app.getString(messages[i])));
        }
        assertEquals("t2", text(row(a, 0), R.id.locIdTimeTextView));
        // After the refresh, the first row shows the stored item: time "t2" and battery "9%".
        assertEquals("9%", text(row(a, 0), R.id.locIdBattery));
    }

    void put(String locId, String time) {
        Map<String, AttributeValue> item = new HashMap<>();
        // Every item has the same coordinates and battery and differs only in ID and time.
        String[] kv = {"locationID", locId, "latitude", "3", "longitude", "4", "batteryLevel", "9", "time", time};
        for (int i = 0; i < kv.length; i += 2) item.put(kv[i], new AttributeValue(kv[i + 1]));
        // Written with "local" credentials in region ap-south-1 to the TIOWidget table; the test
        // fails at once if the write does not succeed.
        assertTrue(DAWSUtils.putDataIntoDynamoDBTable("local", "local", "ap-south-1", "TIOWidget", item));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals s exactly.
     */
    boolean shows(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }
}
