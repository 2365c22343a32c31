/*
 * Robolectric tests of MyWidgetMiscService and of the alarm action of MyWidgetBroadcastReceiver.
 * start saves the sharing customizations, then creates the service and sends it one start command,
 * so each test sets up permissions and fake device state before calling it. The tests check the
 * item written to the table, the notifications for a missing permission or an unreachable
 * endpoint, the self-stop when sharing is off, and that the alarm starts the service only while
 * sharing is on.
 */
package com.dalsazo.a3in1widget.core;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.dalsazo.a3in1widget.AppTestBase;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.util.DAWSUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

public class MyWidgetMiscServiceTest extends AppTestBase {
    /**
     * Unique per test instance through System.nanoTime, so an item left in the table by an earlier
     * run is not mistaken for this one.
     */
    final String id = "me" + System.nanoTime();

    ServiceController<MyWidgetMiscService> start(String sharing) {
        // The arguments are key, value pairs, saved before the service is built so they are in
        // place when it is created and started.
        saveCustomizations("enableLocationSharing", sharing, "myLocationId", id, "name", "Ann",
                "locationShareFrequency", "Every 5 minutes");
        return Robolectric.buildService(MyWidgetMiscService.class, new Intent(app, MyWidgetMiscService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void sharingWritesMyItem() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, location);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // The sticky battery broadcast with EXTRA_PLUGGED 1 is what makes powerConnected read
        // "true" below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        ServiceController<MyWidgetMiscService> service = start("true");
        assertEquals(app.getString(R.string.youAreSharingYourLocation),
                shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());
        Map<String, AttributeValue> item = null;
        // Polls up to 100 times, 100 ms apart, so about 10 s; if the item never appears it stays
        // null and the first get below throws, failing the test.
        for (int t = 0; t < 100 && item == null; t++) {
            Thread.sleep(100);
            GetItemResult result = DAWSUtils.getDataFromDynamoDBTable("local", "local", "ap-south-1", "TIOWidget", "locationID", id);
            item = result == null ? null : result.getItem();
        }
        // Destroyed before the assertions so a failed assertion does not leave the service
        // running.
        service.destroy();
        assertEquals("12.5", item.get("latitude").getS());
        assertEquals("77.25", item.get("longitude").getS());
        assertEquals("57", item.get("batteryLevel").getS());
        assertFalse(item.get("time").getS().isEmpty());
        assertEquals("Ann", item.get("name").getS());
        assertEquals("true", item.get("powerConnected").getS());
        assertEquals("true", item.get("isWIFIOn").getS());
        assertEquals("Vibrate", item.get("ringerMode").getS());
    }

    @Test
    public void failuresNotifyAndDisabledSharingStops() throws Exception {
        ServiceController<MyWidgetMiscService> service = start("true");
        // No location permission has been granted yet at this point.
        assertTrue(notified(R.string.locationPermissionNotShared));
        service.destroy();
        grant(ACCESS_FINE_LOCATION);
        String endpoint = System.getProperty("dynamodb.endpoint");
        // With the endpoint on loopback port 1 the write cannot reach DynamoDB; the finally block
        // restores the endpoint for later tests.
        System.setProperty("dynamodb.endpoint", "http://127.0.0.1:1");
        try {
            service = start("true");
            assertTrue(notified(R.string.offInternetForLocationShared));
            service.destroy();
        } finally {
            System.setProperty("dynamodb.endpoint", endpoint);
        }
        assertTrue(shadowOf(start("false").get()).isStoppedBySelf());
    }

    @Test
    public void alarmRestartsSharingOnlyWhileEnabled() {
        Intent alarm = new Intent(app, MyWidgetBroadcastReceiver.class).setAction("AlarmIntent");
        saveCustomizations("enableLocationSharing", "false");
        app.sendBroadcast(alarm);
        // Runs the queued broadcast delivery on the main looper before checking what was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        saveCustomizations("enableLocationSharing", "true");
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyWidgetMiscService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
