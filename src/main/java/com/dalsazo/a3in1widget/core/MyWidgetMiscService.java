/*
 * Runs a foreground service of the location type that, while the customizations have
 * enableLocationSharing set to "true", writes one DynamoDB item on each scheduled tick.
 * onStartCommand checks that flag, posts the ongoing notification, and creates a fresh
 * single-thread scheduler that calls shareLocation at once and then every getFrequencyInMinutes
 * minutes. shareLocation gathers the location, battery, wifi and ringer state. It reports each
 * failed step through a notification instead of throwing. The scheduler field is the state shared
 * between onStartCommand and onDestroy, which shuts it down.
 */
package com.dalsazo.a3in1widget.core;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.util.DAWSUtils;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that shares the phone's location, battery, wifi and ringer state into DynamoDB
 * on every tick of the chosen frequency, while location sharing is enabled
 */
public class MyWidgetMiscService extends Service {

    /**
     * The same id on every start makes startForeground update the one ongoing notification instead
     * of adding another.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    /**
     * Set once a start passes the enabled check and replaced on each later start. It runs
     * shareLocation on its own background thread, not the main thread.
     */
    private ScheduledExecutorService locationShareScheduler;


    /**
     * The DynamoDB access key in Base64, taken from the "dynamodb.accessKey" setting
     *
     * @return Base64 form of the access key
     */
    public static String getNativeKey1() {
        // Reads a JVM system property; callers decode the Base64 result back to the plain string
        // before building the client.
        return Base64.encodeToString(System.getProperty("dynamodb.accessKey", "").getBytes(), Base64.NO_WRAP);
    }


    /**
     * The DynamoDB secret key in Base64, taken from the "dynamodb.secretKey" setting
     *
     * @return Base64 form of the secret key
     */
    public static String getNativeKey2() {
        return Base64.encodeToString(System.getProperty("dynamodb.secretKey", "").getBytes(), Base64.NO_WRAP);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, Object> customizations = TIOWUtils.readCustomizationJsonFile(getApplicationContext());
        // A start while sharing is disabled stops the service before any notification is posted,
        // and START_NOT_STICKY keeps the system from recreating it.
        if (!"true".equals(customizations.get("enableLocationSharing"))) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Notification notification = new NotificationCompat.Builder(this, TIOWUtils.createNotificationChannel(this))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.youAreSharingYourLocation))
                .setOngoing(true)
                .build();
        // From API 29 the location foreground-service type is declared with startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }

        // A new start replaces the earlier schedule, so a changed frequency takes effect
        if (locationShareScheduler != null) {
            // Stops the previous schedule so ticks at the old frequency do not go on beside the
            // new ones.
            locationShareScheduler.shutdownNow();
        }
        locationShareScheduler = Executors.newSingleThreadScheduledExecutor();
        long frequencyInMinutes = getFrequencyInMinutes((String) customizations.get("locationShareFrequency"));
        // The initial delay of 0 shares immediately. At a fixed rate, a tick that overruns delays
        // the next one rather than overlapping it. If shareLocation throws, the executor runs it
        // no more.
        locationShareScheduler.scheduleAtFixedRate(this::shareLocation, 0, frequencyInMinutes, TimeUnit.MINUTES);
        // START_STICKY lets the system recreate the service, which then reads the customizations
        // again; the intent, unused here, may be null then.
        return START_STICKY;
    }


    /**
     * Minutes between two shares, from a frequency like "Every 5 minutes" or "Every 1 hour"
     *
     * @param frequency Frequency chosen by the user
     * @return Minutes, 5 when no frequency is chosen
     */
    private long getFrequencyInMinutes(String frequency) {
        // Strips every non-digit, so "Every 15 minutes" gives "15" and "Every 1 hour" gives "1". A
        // null frequency, or one with no digits, falls back to 5 minutes.
        String number = null == frequency ? "" : frequency.replaceAll("\\D+", "");
        if (number.isEmpty()) {
            return 5;
        }
        long minutes = Long.parseLong(number);
        // Only text containing "hour" is multiplied, so "Every 1 hour" yields 60; anything else is
        // taken as minutes.
        return frequency.contains("hour") ? minutes * 60 : minutes;
    }


    /**
     * Write the phone's current location and state for the user's location ID into DynamoDB
     */
    private void shareLocation() {
        Context context = getApplicationContext();
        // Each failed check below posts a notification and skips only this tick; the schedule
        // keeps running. The check opens a socket, which is why it runs on the scheduler thread.
        if (!TIOWUtils.isConnectedToInternet()) {
            TIOWUtils.notify(context, context.getString(R.string.offInternetForLocationShared), true);
            return;
        }
        // Either fine or coarse permission is enough; the tick is skipped only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            TIOWUtils.notify(context, context.getString(R.string.locationPermissionNotShared), true);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            TIOWUtils.notify(context, context.getString(R.string.off_location), true);
            return;
        }

        // The newest last known location over the enabled providers
        Location location = null;
        // getProviders(true) lists only enabled providers. No new fix is requested; the cached fix
        // with the largest getTime wins, e.g. one stamped 2000 ms beats one stamped 1000 ms.
        for (String provider : locationManager.getProviders(true)) {
            Location providerLocation = locationManager.getLastKnownLocation(provider);
            if (providerLocation != null && (location == null || providerLocation.getTime() > location.getTime())) {
                location = providerLocation;
            }
        }
        if (location == null) {
            TIOWUtils.notify(context, context.getString(R.string.cantGetLocation), true);
            return;
        }

        // Read again on every tick, so a changed name or location ID applies without a restart.
        // The frequency is only read in onStartCommand.
        Map<String, Object> customizations = TIOWUtils.readCustomizationJsonFile(context);
        Map<String, AttributeValue> item = new HashMap<>();
        // locationID is the key that getDataFromDynamoDBTable looks items up by, so each put
        // replaces that ID's previous item. Every attribute, booleans and numbers included, is
        // stored as a string, which is what readers compare against "true".
        item.put("locationID", new AttributeValue().withS((String) customizations.get("myLocationId")));
        item.put("latitude", new AttributeValue().withS(String.valueOf(location.getLatitude())));
        item.put("longitude", new AttributeValue().withS(String.valueOf(location.getLongitude())));
        item.put("batteryLevel", new AttributeValue().withS(getBatteryLevel(context)));
        // Uses the phone's locale and time zone with a 12-hour clock and an AM/PM marker, stored
        // as plain text.
        item.put("time", new AttributeValue().withS(new SimpleDateFormat("dd MMM yyyy, hh:mm:ss a", Locale.getDefault()).format(new Date())));
        item.put("name", new AttributeValue().withS((String) customizations.get("name")));
        item.put("powerConnected", new AttributeValue().withS(String.valueOf(isPowerConnected(context))));
        item.put("isWIFIOn", new AttributeValue().withS(String.valueOf(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled())));
        item.put("ringerMode", new AttributeValue().withS(getRingerMode(context)));

        // A false return is reported with the same message as the failed connectivity check.
        if (!DAWSUtils.putDataIntoDynamoDBTable(new String(Base64.decode(getNativeKey1(), Base64.DEFAULT)), new String(Base64.decode(getNativeKey2(), Base64.DEFAULT)), "ap-south-1", "TIOWidget", item)) {
            TIOWUtils.notify(context, context.getString(R.string.offInternetForLocationShared), true);
        }
    }


    /**
     * Battery charge in percent
     */
    private String getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The remaining charge as a whole percent, e.g. 87 becomes "87".
        return String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }


    /**
     * Whether the phone is plugged in, from the sticky battery broadcast
     */
    private boolean isPowerConnected(Context context) {
        // A null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent. EXTRA_PLUGGED is 0 on battery and nonzero for any
        // charger.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryStatus != null && batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }


    /**
     * The ringer mode as "Normal", "Vibrate" or "Silent"
     */
    private String getRingerMode(Context context) {
        int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return "Vibrate";
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return "Silent";
        }
        // RINGER_MODE_NORMAL and any other value end here.
        return "Normal";
    }


    @Override
    public void onDestroy() {
        // Null when every start so far took the disabled branch.
        if (locationShareScheduler != null) {
            locationShareScheduler.shutdownNow();
        }
        // STOP_FOREGROUND_REMOVE also takes down the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
